package supplier;

import iy.a_2;

/**
 * Returns helper value of the target.
 *
 * @see Component#getHelper(Component)
 */
class HelperSupplier implements a_2 {
    private final Component target;

    public HelperSupplier(Component target) {
        this.target = target;
    }

    @Override
    public Object invoke() {
        // The target is fixed at construction, but its helper is read anew on each call.
        return Component.getHelper(target);
    }
}
