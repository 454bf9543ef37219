package kotlin.jvm.internal;

public abstract class y_2 extends a0_2 implements gk.n_2 {
    public y_2() {
    }

    /**
     * Like s_2 but without getSetter. Accessors forward to getReflected cast to gk.n_2.
     */
    public Object getDelegate(Object receiver) {
        return ((gk.n_2)this.getReflected()).getDelegate(receiver);
    }

    public gk.n_2.a_2 getGetter() {
        return ((gk.n_2)this.getReflected()).getGetter();
    }

    public Object invoke(Object receiver) {
        return this.get(receiver);
    }

    protected gk.c computeReflected() {
        return g0_2.g(this);
    }

    public y_2(Object receiver) {
        super(receiver);
    }

    public y_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
