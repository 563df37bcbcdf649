package supplier;

import yy.ConfigSource;

import iy.a_2;

/**
 * Returns the value resolved from the config source.
 *
 * @see ConfigResolver#resolve(ConfigSource)
 */
class ConfigSupplier implements a_2 {
    private final ConfigSource source;

    public ConfigSupplier(ConfigSource source) {
        this.source = source;
    }

    @Override
    public Object invoke() {
        // Resolution runs on each call, so every call resolves the same source again.
        return ConfigResolver.resolve(source);
    }
}
