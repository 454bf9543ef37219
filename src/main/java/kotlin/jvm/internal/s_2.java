/*
 * Abstract base for a mutable property reference that takes one receiver. invoke(receiver) goes to
 * get(receiver), which subclasses such as t_2 supply by calling the getter. computeReflected
 * passes this object to g0_2.e.
 */
package kotlin.jvm.internal;

public abstract class s_2 extends u_2 implements kotlin.reflect.KMutableProperty1 {
    public s_2() {
    }

    /**
     * Every accessor forwards to the object from getReflected, cast to kotlin.reflect.KMutableProperty1; any other type
     * there fails with ClassCastException.
     */
    public Object getDelegate(Object receiver) {
        return ((kotlin.reflect.KMutableProperty1)this.getReflected()).getDelegate(receiver);
    }

    public kotlin.reflect.KProperty1.Getter getGetter() {
        return ((kotlin.reflect.KMutableProperty1)this.getReflected()).getGetter();
    }

    public kotlin.reflect.KMutableProperty1.Setter getSetter() {
        return ((kotlin.reflect.KMutableProperty1)this.getReflected()).getSetter();
    }

    public Object invoke(Object receiver) {
        return this.get(receiver);
    }

    protected kotlin.reflect.KCallable computeReflected() {
        return g0_2.e(this);
    }

    public s_2(Object receiver) {
        super(receiver);
    }

    /**
     * Passes the receiver and owner metadata unchanged to u_2.
     */
    public s_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
