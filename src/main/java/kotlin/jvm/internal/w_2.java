/*
 * Abstract property reference with no receiver argument: getGetter forwards to getReflected cast
 * to KProperty0, invoke() calls get(), and computeReflected passes this object to g0_2.f.
 */
package kotlin.jvm.internal;

public abstract class w_2 extends a0_2 implements kotlin.reflect.KProperty0 {
    public w_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }

    public kotlin.reflect.KProperty0.Getter getGetter() {
        return ((kotlin.reflect.KProperty0)this.getReflected()).getGetter();
    }

    public Object invoke() {
        return this.get();
    }

    protected kotlin.reflect.KCallable computeReflected() {
        return g0_2.f(this);
    }
}
