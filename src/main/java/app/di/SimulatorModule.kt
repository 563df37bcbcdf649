package app.di

import simulator.SimulatorIntentFactory
import simulator.create

/**
 * Provides the simulator screen's intent factory (animated stickers). It was AppModule2's first
 * provider; it stands apart so that AppModule2 builds before the animated-sticker screens do.
 */
class SimulatorModule {
    fun provideSettingsStore(
    ): SimulatorIntentFactory = create()
}
