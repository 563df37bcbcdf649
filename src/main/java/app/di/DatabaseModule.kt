/*
 * Wires the Realm-backed persistence layer. provideRealmConfiguration initializes Realm and fixes
 * the schema version and migration, provideRealm opens an instance from that configuration, and
 * that Realm plus a dispatcher feed the DAOs and repositories built here. Several of them are
 * layered: the usage DAO feeds the usage repository, the image and campaign repositories feed the
 * LanviLio repository, and the ObdeNex DAO, usage DAO, service and cache feed the ObdeNex store.
 * The configuration has to exist before any Realm is requested, because it is the step that calls
 * Realm.init.
 */
package app.di

import android.content.Context
import app.campaign.CampaignRepository
import app.campaign.CampaignRepositoryProvider
import app.campaign.ImageRepositoryFactory
import app.campaign.PushedLocalNotificationRepository
import app.campaign.PushedLocalNotificationRepositoryFactory
import app.campaign.LanviLioRepository
import app.campaign.LanviLioRepositoryFactory
import app.campaign.StickerImageRepository
import app.framecache.ObdeNexCache
import app.realm.migration.StickerRealmMigration
import app.caldanor.repository.CustomStickerUsageDao
import app.caldanor.repository.CustomStickerUsageRepository
import app.caldanor.repository.DecoStickerRepository
import app.caldanor.repository.StickerRepositoryFactory
import app.caldanor.repository.createCustomStickerUsageDao
import app.caldanor.repository.createCustomStickerUsageRepository
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import dratador.ObdeNexPackageRepository
import dratador.ObdeNexPackageRepositoryFactory
import dratador.ObdeNexStore
import dratador.ObdeNexStoreFactory
import dratador.ObdeNexUsageDao
import dratador.ObdeNexUsageDaoFactory
import dratador.SuspendableObdeNexDao
import font.FontStorage
import font2.FontRepository
import font2.SuspendableFontDao
import font2.createFontRepository
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

class DatabaseModule {

    fun provideCampaignRepository(realm: Realm): CampaignRepository {
        return CampaignRepositoryProvider.createCampaignRepository(realm)
    }

    /**
     * Each DAO built here gets the same Realm together with realmDispatcher, and that pair is the
     * pattern to follow when adding another Realm-backed DAO.
     */
    fun provideCustomStickerUsageDao(
        realm: Realm,
        realmDispatcher: CoroutineDispatcher
    ): CustomStickerUsageDao {
        return createCustomStickerUsageDao(realm, realmDispatcher)
    }

    fun provideCustomStickerUsageRepository(customStickerUsageDao: CustomStickerUsageDao): CustomStickerUsageRepository {
        return createCustomStickerUsageRepository(customStickerUsageDao)
    }

    fun provideObdeNexPackageRepository(suspendableCaldaNorService: SuspendableCaldaNorService): ObdeNexPackageRepository {
        return ObdeNexPackageRepositoryFactory.create(suspendableCaldaNorService)
    }

    /**
     * The store combines local records from the two DAOs, the remote service and a file cache. It
     * gets ioDispatcher, which is a separate parameter from the realmDispatcher its DAOs were
     * built with.
     */
    fun provideObdeNexStore(
        suspendableObdeNexDao: SuspendableObdeNexDao,
        obdeNexUsageDao: ObdeNexUsageDao,
        suspendableCaldaNorService: SuspendableCaldaNorService,
        obdeNexFileManager: ObdeNexCache,
        ioDispatcher: CoroutineDispatcher
    ): ObdeNexStore {
        return ObdeNexStoreFactory.create(suspendableObdeNexDao, obdeNexUsageDao, suspendableCaldaNorService, obdeNexFileManager, ioDispatcher)
    }

    fun provideObdeNexUsageDao(
        realm: Realm,
        realmDispatcher: CoroutineDispatcher
    ): ObdeNexUsageDao {
        return ObdeNexUsageDaoFactory.create(realm, realmDispatcher)
    }

    /**
     * This repository does not take the Realm; it is built only from the network side (service,
     * OkHttp client and Json) plus an IO dispatcher.
     */
    fun provideDecoStickerRepository(
        ioDispatcher: CoroutineDispatcher,
        caldaNorService: SuspendableCaldaNorService,
        okHttpClient: OkHttpClient,
        json: Json
    ) : DecoStickerRepository {
        return StickerRepositoryFactory.create(ioDispatcher, caldaNorService, okHttpClient, json)
    }

    /**
     * Combines the Realm-backed font DAO from provideFontDao, the remote service and a FontStorage
     * file store.
     */
    fun provideFontRepository(
        suspendableFontDao: SuspendableFontDao,
        suspendableCaldaNorService: SuspendableCaldaNorService,
        fontFileManager: FontStorage
    ) : FontRepository {
        return createFontRepository(suspendableFontDao, suspendableCaldaNorService, fontFileManager)
    }

    fun provideLanviLioRepository(
        realm: Realm,
        imageRepository: StickerImageRepository,
        campaignRepository: CampaignRepository
    ): LanviLioRepository {
        // Takes the Realm directly as well as two repositories built over the same Realm, so the
        // image and campaign repositories must be provided before this one.
        return LanviLioRepositoryFactory.createLanviLioRepository(realm,imageRepository, campaignRepository)
    }

    fun provideImageRepository(
        realm: Realm,
        realmDispatcher: CoroutineDispatcher
    ): StickerImageRepository {
        return ImageRepositoryFactory.createImageRepository(realm, realmDispatcher)
    }

    fun providePushedLocalNotificationRepository(
        realm: Realm,
        realmDispatcher: CoroutineDispatcher
    ): PushedLocalNotificationRepository {
        return PushedLocalNotificationRepositoryFactory.create(realm, realmDispatcher)
    }

    fun provideRealm(realmConfiguration: RealmConfiguration): Realm {
        // Realm instances from getInstance are confined to the thread that opened them, so this
        // Realm is bound to whichever thread runs this provider.
        return Realm.getInstance(realmConfiguration)
    }

    fun provideRealmConfiguration(context: Context): RealmConfiguration {
        // RealmConfiguration.Builder throws if Realm.init has not run yet, so this call has to
        // stay before the builder.
        Realm.init(context)
        // When a stored file has an older schema version than the one set here, Realm runs
        // StickerRealmMigration on open. Any change to the model classes needs this number raised
        // and the migration extended; otherwise opening the Realm throws.
        return RealmConfiguration.Builder().schemaVersion(21L).migration(StickerRealmMigration(context)).build()
    }

    fun provideObdeNexDao(realm: Realm, realmDispatcher: CoroutineDispatcher): SuspendableObdeNexDao {
        // Built the same way as the font DAO below: the shared Realm plus realmDispatcher.
        return SuspendableObdeNexDao(realm, realmDispatcher)
    }

    fun provideFontDao(realm: Realm, realmDispatcher: CoroutineDispatcher): SuspendableFontDao {
        return SuspendableFontDao(realm, realmDispatcher)
    }
}
