package kotlin.jvm.internal;

public abstract class s_2 extends u_2 implements gk.j_2 {
    public s_2() {
    }

    /**
     * Every accessor forwards to the object from getReflected, cast to gk.j_2; any other type
     * there fails with ClassCastException.
     */
    public Object getDelegate(Object receiver) {
        return ((gk.j_2)this.getReflected()).getDelegate(receiver);
    }

    public gk.n_2.a_2 getGetter() {
        return ((gk.j_2)this.getReflected()).getGetter();
    }

    public gk.j_2.a_2 getSetter() {
        return ((gk.j_2)this.getReflected()).getSetter();
    }

    /**
     * Invoking the reference with a receiver is a read of the property.
     */
    public Object invoke(Object receiver) {
        return this.get(receiver);
    }

    protected gk.c computeReflected() {
        return g0_2.e(this);
    }

    public s_2(Object receiver) {
        super(receiver);
    }

    public s_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
