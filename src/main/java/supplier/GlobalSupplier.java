/*
 * Each invoke returns GlobalState.getInstance() typed as Object; the shared INSTANCE keeps no
 * state of its own.
 */
package supplier;

import iy.a_2;

/**
 * Supplies the shared {@link GlobalState} instance.
 */
class GlobalSupplier implements a_2 {
    public static final GlobalSupplier INSTANCE = new GlobalSupplier();

    public GlobalSupplier() {
    }

    @Override
    public Object invoke() {
        return GlobalState.getInstance();
    }
}
