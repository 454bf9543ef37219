/*
 * Abstract base that only declares KMutableProperty; its constructors pass the receiver and owner
 * metadata unchanged to a0_2.
 */
package kotlin.jvm.internal;

public abstract class u_2 extends a0_2 implements kotlin.reflect.KMutableProperty {
    public u_2() {
    }

    public u_2(Object receiver) {
        super(receiver);
    }

    public u_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
