/*
 * Each invoke returns Environment.Companion.getInstance() typed as Object; INSTANCE keeps no state
 * and can be shared by every caller.
 */
package supplier;

import iy.a_2;

/**
 * Supplies the shared {@link Environment} instance.
 */
class SingletonSupplier implements a_2 {
    public static final SingletonSupplier INSTANCE = new SingletonSupplier();

    public SingletonSupplier() {
    }

    @Override
    public Object invoke() {
        return Environment.Companion.getInstance();
    }
}
