/*
 * Returns the injected override store when the Optional holds one, and otherwise a new
 * FeatureFlagStoreImpl.
 */
package app.di

import app.caldanor.repository.FeatureFlagStore
import app.caldanor.repository.FeatureFlagStoreImpl
import java.util.Optional

class FeatureFlagRepositoryModule {

    fun provideFeatureFlagRepository(overrideRepository: Optional<FeatureFlagStore>): FeatureFlagStore {
        return if (overrideRepository.isPresent)
            overrideRepository.get()
        else
            FeatureFlagStoreImpl()
    }
}
