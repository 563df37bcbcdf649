/*
 * Returns a new DefaultSimulatorIntentFactory on each call, and no instance is cached.
 */
package simulator

fun create(): SimulatorIntentFactory {
    return DefaultSimulatorIntentFactory()
}
