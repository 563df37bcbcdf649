/*
 * Builds the recent-effects objects: a preference-backed store, and a manager that combines that
 * store with the default effect-type lookup. Each call creates a new instance.
 */
package app.filter.injection

import app.effect.DefaultEffectTypes
import app.effect.PreferenceRecentEffectStore
import app.effect.RecentEffectStore
import app.effect.RecentEffectsManager
import app.prefs.AppPreferences

class FilterModule {

    fun provideEffectIdsDataSource(userPreferences: AppPreferences): RecentEffectStore {
        return PreferenceRecentEffectStore(userPreferences)
    }

    fun provideEffectTypesUseCase(
        effectIdsDataSource: RecentEffectStore
    ): RecentEffectsManager {
        // The lookup is passed as a function reference, so the manager calls it when it needs the
        // types rather than receiving a fixed list.
        return RecentEffectsManager(effectIdsDataSource, DefaultEffectTypes::getEffectTypes)
    }
}
