package kotlin.jvm.internal;

public abstract class w_2 extends a0_2 implements gk.m_2 {
    public w_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }

    public gk.m_2.a_2 getGetter() {
        return ((gk.m_2)this.getReflected()).getGetter();
    }

    /**
     * Invoking the reference takes no receiver and is the same as get().
     */
    public Object invoke() {
        return this.get();
    }

    protected gk.c computeReflected() {
        return g0_2.f(this);
    }
}
