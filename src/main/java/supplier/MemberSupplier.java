package supplier;

import iy.a_2;

/**
 * Returns member value of the target.
 *
 * @see Component#getMember(Component)
 */
class MemberSupplier implements a_2 {
    private final Component target;

    public MemberSupplier(Component target) {
        this.target = target;
    }

    @Override
    public Object invoke() {
        // The target is fixed at construction, but its member is read anew on each call.
        return Component.getMember(target);
    }
}
