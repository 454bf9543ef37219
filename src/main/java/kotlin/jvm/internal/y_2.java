/*
 * Abstract read-only property reference that takes one receiver. Its constructors hand the
 * receiver and owner metadata to a0_2, and computeReflected passes this object to g0_2.g.
 */
package kotlin.jvm.internal;

public abstract class y_2 extends a0_2 implements kotlin.reflect.KProperty1 {
    public y_2() {
    }

    /**
     * Like s_2 but without getSetter. Accessors forward to getReflected cast to kotlin.reflect.KProperty1.
     */
    public Object getDelegate(Object receiver) {
        return ((kotlin.reflect.KProperty1)this.getReflected()).getDelegate(receiver);
    }

    public kotlin.reflect.KProperty1.Getter getGetter() {
        return ((kotlin.reflect.KProperty1)this.getReflected()).getGetter();
    }

    /**
     * get is abstract here; z_2 implements it by calling the getter with the receiver.
     */
    public Object invoke(Object receiver) {
        return this.get(receiver);
    }

    protected kotlin.reflect.KCallable computeReflected() {
        return g0_2.g(this);
    }

    public y_2(Object receiver) {
        super(receiver);
    }

    public y_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
