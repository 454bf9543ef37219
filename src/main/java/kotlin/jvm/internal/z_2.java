package kotlin.jvm.internal;

public class z_2 extends y_2 {
    public z_2(Class ownerClass, String name, String signature, int flags) {
        super(d_2.NO_RECEIVER, ownerClass, name, signature, flags);
    }

    public z_2(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }

    public z_2(kotlin.reflect.KDeclarationContainer owner, String name, String signature) {
        // The owner must be an e, or the cast throws. Flags become 1 unless the owner is a kotlin.reflect.KClass.
        super(d_2.NO_RECEIVER, ((e)owner).e(), name, signature, !(owner instanceof kotlin.reflect.KClass) ? 1 : 0);
    }

    /**
     * Reads call the getter taken from getReflected with this receiver.
     */
    public Object get(Object receiver) {
        return this.getGetter().call(receiver);
    }
}
