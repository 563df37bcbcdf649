package app.di

import simulator.SimulatorIntentFactory
import simulator.create

/**
 * Provides the simulator screen's intent factory (animated stickers).
 */
class SimulatorModule {
    fun provideSimulatorIntentFactory(
    ): SimulatorIntentFactory = create()
}
