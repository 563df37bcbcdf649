/*
 * Builds the app's dependency graph by hand and serves it to Hilt's runtime. Each app-wide object
 * is a Kotlin lazy property that calls a module's provide method or a constructor on first read,
 * so reading one property pulls in the whole chain of properties it needs. Hilt's managers reach
 * the graph through entry-point interfaces: retainedComponentBuilder leads to RetainedComponent,
 * which builds ActivityComponentImpl, which builds FragmentComponentImpl, and each inject method
 * copies shared objects into a screen's fields. View models come from viewModelKeys and
 * viewModelProviders, handed to Hilt's view-model factory through ViewModelBuilder and
 * ViewModelComponentImpl with each view model's SavedStateHandle. Services are injected through
 * ServiceComponentImpl, and the application object gets its initializers, worker factory and
 * image-loader client through injectCaldaNorApp.
 */
package app.di

import app.caldanor.repository.CustomStickerUsageRepository
import app.caldanor.repository.createCustomStickerUsageDao
import app.caldanor.repository.createCustomStickerUsageRepository
import app.editor.brush.BrushHistoryViewModel
import app.editor3.EditorViewModel
import app.gallery.pixel.CheckForSemiTransparentPixelUseCaseFactory
import caldanor.decosticker.viewmodel.EditorStickerViewModel
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.activity.EditorActivityFieldInjector
import com.linecorp.caldanor.editor.activity.EditorActivityInjector
import com.linecorp.caldanor.activity.StaticStickerSimulatorActivity
import com.linecorp.caldanor.editor.sample.SamplePickerActivity
import com.linecorp.caldanor.editor.sample.SamplePickerFieldInjector
import com.linecorp.caldanor.editor.sample.SamplePickerInjector
import com.linecorp.caldanor.editor.sample.SampleProjectImportActivity
import com.linecorp.caldanor.editor.sample.SampleProjectImportFieldInjector
import com.linecorp.caldanor.editor.sample.SampleProjectImportInjector
import com.linecorp.caldanor.activity.StaticStickerSimulatorActivityInjector
import com.linecorp.caldanor.activity.StaticStickerSimulatorFieldInjector
import com.linecorp.caldanor.model.viewmodel.StickerSimulatorViewModel
import com.linecorp.caldanor.model.viewmodel.StickerSimulatorViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.StickerSimulatorViewModel_HiltModules_KeyModule_ProvideFactory
import com.linecorp.caldanor.activity.EditImageActivity
import com.linecorp.caldanor.activity.EditImageActivityInjector
import com.linecorp.caldanor.activity.EditImageFieldInjector
import caldanor.fragment.TrimmingTopFragment
import fragment.TrimmingTopFragmentFieldSetter
import fragment.TrimmingTopFragmentInjector
import drawtool.BrushRepository
import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultRegistry
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import analytics.AnalyticsModule
import analytics.AnalyticsTracker
import analytics2.UtsTracker
import app.caldanor.repository.DecoStickerRepository
import app.caldanor.repository.FeatureFlagStore
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.RouteNavigatorProvider
import app.caldanor.routing.TaskInspector
import app.campaign.CampaignRepository
import app.campaign.LanviLioRepository
import app.campaign.PushedLocalNotificationRepository
import app.campaign.StickerImageRepository
import app.config.BuildConfig
import app.dispatch.DispatcherFactory
import app.editor.project.createEditorProjectProcessor
import app.editor.project.createStickerProjectLoader
import app.project.store.ProjectCompositionStore
import app.project.store.StickerImageConverter
import app.sticker.tempfile.StickerMakerStore
import app.sticker.usecase.CreateStaticStickersFromStickerPathUseCase
import app.sticker.usecase.DownloadExternalImageUseCase
import app.sticker.usecase.SaveBitmapAsStickerImageUseCase
import app.sticker.usecase.SaveImageUriAsStickerImageUseCase
import app.sticker.usecase.StickerManipulateUseCase
import app.sticker.validation.BadWordValidator
import app.sticker.validation.StickerMetaValidator
import caldanor.fragment.BaseFragment
import caldanor.fragment.BaseFragmentInjector
import caldanor.fragment.MainStickerSelectingFragment
import caldanor.fragment.MoveStickerFragment
import caldanor.fragment.MultipleStickerDetailFragment
import caldanor.fragment.SimpleEditTextFragment
import caldanor.fragment.StickerListFragment
import caldanor.fragment.StickerOrderEditingFragment
import caldanor.fragment.StickerSimulatorFragment
import com.linecorp.caldanor.activity.StickerListActivity
import com.linecorp.caldanor.activity.StickerListActivityInjector
import com.linecorp.caldanor.activity.StickerListFieldInjector
import com.linecorp.caldanor.model.viewmodel.InputValidationViewModel
import com.linecorp.caldanor.model.viewmodel.InputValidationViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.InputValidationViewModel_InputValidationViewModelFactory_Impl
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel_HiltModules_KeyModule_ProvideFactory
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel_HiltModules_KeyModule_ProvideFactory
import dagger.hilt.android.flags.FragmentGetContextFix
import fragment.MainStickerSelectingFragmentInjector
import fragment.MoveStickerFragmentInjector
import fragment.MultipleStickerDetailFragmentFieldSetter
import fragment.MultipleStickerDetailFragmentInjector
import fragment.SimpleEditTextFragmentFieldSetter
import fragment.SimpleEditTextFragmentInjector
import fragment.StickerOrderEditingFragmentInjector
import melravan.GalleryLauncher
import app.eventbus.AppEventBus
import app.imageutil.DeepLinkRouter
import app.imageutil.LanGateway
import app.lifecycle.AppLifecycleObserver
import app.lifecycle.GeneralDataManager
import app.network.AccessTokenInterceptor
import app.network.TokenAuthenticator
import app.prefs.AppPreferences
import app.mediapermission.CameraLauncher
import app.mediapermission.PermissionHost
import app.startup.AuthInitializer
import app.startup.BadWordListInitializer
import app.startup.DeviceTokenRegistrationInitializer
import app.startup.EmptyInitializer
import app.startup.ExceptionHandlerInitializer
import app.startup.FeatureFlagInitializer
import app.startup.InitializerRunner
import app.startup.InitializerSet
import app.startup.LanSdkInitializer
import app.startup.LanguageInitializer
import app.startup.LifecycleObserverInitializer
import app.startup.PlaceholderInitializer
import app.startup.SentryInitializer
import app.startup.SignatureVerifier
import app.startup.StubInitializer
import app.startup.UtsTrackingInitializer
import app.startup.WorkerInitializer
import app.sticker.api.StickerPackageService
import app.sticker.tempfile.CampaignFrameStore
import app.sticker.tempfile.TempFileManager
import app.sticker.editor.StaticStickerEditorExternal
import app.sticker.usecase.CampaignListManager
import app.text.source.AccountManager
import app.text.source.LineAccessTokenHolder
import caldanor.fragment.CustomLanBoardFragment
import caldanor.fragment.CustomLanBoardFragmentInjector
import caldanor.fragment.LoginMenuFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.linecorp.caldanor.CaldaNorApp
import com.linecorp.caldanor.activity.BaseActivity
import com.linecorp.caldanor.activity.DeepLinkLoaderActivity
import com.linecorp.caldanor.activity.PreviewImageActivity
import com.linecorp.caldanor.activity.CustomPhotoEditorActivity
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.viewmodel.FontViewModel
import com.linecorp.caldanor.model.viewmodel.StickerToolPanelViewModel
import com.linecorp.caldanor.model.viewmodel.StickerToolPanelViewModelAssistedFactory
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.creatorsstudio.CreatorsStudioPhotoEditorActivity
import com.linecorp.caldanor.activity.ExternalImageReceiverActivity
import com.linecorp.caldanor.activity.ExternalImageReceiverActivityInjector
import com.linecorp.caldanor.activity.ExternalImageReceiverFieldInjector
import com.linecorp.caldanor.activity.CustomLanBoardActivity
import com.linecorp.caldanor.activity.CustomLanBoardActivityInjector
import com.linecorp.caldanor.activity.CustomMaintenanceDialogActivity
import com.linecorp.caldanor.activity.CustomMaintenanceDialogActivityInjector
import com.linecorp.caldanor.activity.CustomMaintenanceDialogFieldInjector
import com.linecorp.caldanor.activity.LoginActivity
import com.linecorp.caldanor.activity.LoginActivityInjector
import com.linecorp.caldanor.activity.LoginFieldInjector
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.caldanor.activity.MainPageActivityInjector
import com.linecorp.caldanor.activity.SplashActivity
import com.linecorp.caldanor.activity.SplashComponent
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.GalleryFieldInjector
import com.linecorp.caldanor.gallery.GalleryInjector
import com.linecorp.caldanor.gallery.GalleryViewModel
import com.linecorp.caldanor.network.service.CaldaNorService
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.network.service.TokenService
import com.linecorp.caldanor.service.FirebasePushNotificationService
import com.linecorp.caldanor.service.FirebasePushNotificationServiceInjector
import com.linecorp.caldanor.viewmodel.LoginViewModel
import editornav.EditorNavigator
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel_HiltModules_KeyModule_ProvideFactory
import com.linecorp.caldanor.model.viewmodel.MainPageViewModel
import com.linecorp.caldanor.model.viewmodel.MainPageViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel_HiltModules_KeyModule_ProvideFactory
import com.linecorp.caldanor.model.viewmodel.MainPageViewModel_HiltModules_KeyModule_ProvideFactory
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel_HiltModules_KeyModule_ProvideFactory
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackageViewModel
import app.sticker.usecase.CreateTempLanviLioWithAutoIdUseCase
import dratador.ObdeNexPackageRepository
import com.linecorp.linesdk.api.LineApiClient
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import di.ProviderModule
import fragment.LoginMenuFragmentFieldSetter
import fragment.LoginMenuFragmentInjector
import java.util.Optional
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import push.PushNotificationUtil
import retrofit2.Converter
import worker.AppWorkerFactory
import app.camera.recorder.WithdrawalViewModel
import app.camera.recorder.DebugToolViewModel
import app.camera.recorder.FeatureFlagSettingViewModel
import com.linecorp.caldanor.activity.DebugToolActivity
import com.linecorp.caldanor.activity.DebugToolComponent
import sticker.realm.RealmDebugUtil
import app.framecache.ObdeNexCache
import app.imageutil.CsFormUtil
import app.sticker.StickerFolderFactory
import app.sticker.tempfile.RootCleaner
import app.sticker.validation.TextValidator
import com.linecorp.caldanor.activity.EditAuthorNameActivity
import com.linecorp.caldanor.activity.EditAuthorNameActivityInjector
import com.linecorp.caldanor.activity.InAppBrowserActivity
import com.linecorp.caldanor.activity.InAppBrowserActivityInjector
import com.linecorp.caldanor.activity.InAppBrowserFieldInjector
import com.linecorp.caldanor.activity.MyInformationActivity
import com.linecorp.caldanor.activity.MyInformationActivityFieldInjector
import com.linecorp.caldanor.activity.MyInformationComponent
import com.linecorp.caldanor.activity.SettingsActivity
import com.linecorp.caldanor.activity.SettingsComponent
import com.linecorp.caldanor.activity.WithdrawalActivity
import com.linecorp.caldanor.activity.WithdrawalActivityInjector
import com.linecorp.caldanor.activity.WithdrawalFieldInjector
import com.linecorp.caldanor.model.viewmodel.AboutAppViewModel
import com.linecorp.caldanor.model.viewmodel.AboutAppViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.EditAuthorNameViewModel
import com.linecorp.caldanor.model.viewmodel.EditAuthorNameViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.FontDownloadManagementViewModel
import com.linecorp.caldanor.model.viewmodel.FontDownloadManagementViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.MyInformationViewModel
import com.linecorp.caldanor.model.viewmodel.MyInformationViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementViewModel
import com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.ResidenceViewModel
import com.linecorp.caldanor.model.viewmodel.ResidenceViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.SettingViewModel
import com.linecorp.caldanor.model.viewmodel.SettingViewModel_Factory
import dratador.ObdeNexStore
import font.FontStorage
import font2.FontRepository
import editor.font.EditorFontViewModel
import editor.font2.EditTextViewModel
import realm.RealmManager
import animatedsticker.viewmodel.AnimatedStickerViewModel
import app.sticker.usecase.CreateStickerUseCase
import app.sticker.usecase.UpdateStickerUseCase
import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorActivity
import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorActivityInjector
import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorFieldInjector
import com.linecorp.caldanor.animatedsticker.activity.ApngEncoderTestActivity
import com.linecorp.caldanor.animatedsticker.activity.StickerActivityFieldInjector
import com.linecorp.caldanor.animatedsticker.activity.StickerActivityInjector
import simulator.SimulatorIntentFactory
import app.sticker.editor.AnimatedStickerEditorExternal
import com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity
import com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivityInjector
import com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionFieldInjector
import com.linecorp.caldanor.video.viewmodel.PlayVideoViewModel
import com.linecorp.caldanor.activity.CameraRecorderActivity
import com.linecorp.caldanor.activity.CameraRecorderActivityFieldInjector
import com.linecorp.caldanor.activity.CameraRecorderActivityInjector
import app.camera.recorder.CameraRecorderViewModel
import animatedsticker.apng.AnimatedStickerIntegrityValidationUsecase
import app.sticker.validation.CompositeTextValidator
import app.sticker.validation.DefaultTextValidator
import app.sticker.validation.StickerPackageValidator
import caldanor.fragment.PackageDetailFragment
import caldanor.fragment.PackageMainStickerSelectingFragment
import caldanor.fragment.PackagePreviewFragment
import caldanor.fragment.PackageStickerSelectingFragment
import caldanor.fragment.PortraitRightsFragment
import caldanor.fragment.ReviewCompleteFragment
import caldanor.fragment.SellableAreaFragment
import caldanor.fragment.StickerMetaEditFragment
import com.linecorp.caldanor.activity.PackageEndActivity
import com.linecorp.caldanor.activity.PackageEndActivityInjector
import com.linecorp.caldanor.activity.PackageEndFieldInjector
import com.linecorp.caldanor.activity.PackagingActivity
import com.linecorp.caldanor.activity.PackagingActivityInjector
import com.linecorp.caldanor.model.viewmodel.EditStickerMetaDataViewModel
import com.linecorp.caldanor.model.viewmodel.EditStickerMetaDataViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.PackageDetailDataViewModel
import com.linecorp.caldanor.model.viewmodel.PackageDetailDataViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel_Factory
import com.linecorp.caldanor.model.viewmodel.SubmittedPackageStatusViewModel
import com.linecorp.caldanor.model.viewmodel.SubmittedPackageStatusViewModel_Factory
import fragment.PackageDetailFragmentInjector
import fragment.PackageMainStickerSelectingFragmentInjector
import fragment.PackagePreviewFragmentFieldSetter
import fragment.PackagePreviewFragmentInjector
import fragment.PackageStickerSelectingFragmentInjector
import fragment.PortraitRightsFragmentInjector
import fragment.SellableAreaFragmentInjector
import fragment.StickerMetaEditFragmentFieldSetter
import fragment.StickerMetaEditFragmentInjector
import com.linecorp.usersticker.file.AvatarPoseFileManager
import com.linecorp.usersticker.fragment.AvatarPoseSelectorFragment
import com.linecorp.usersticker.usecase.AvatarPoseLoader
import com.linecorp.usersticker.usecase.AvatarStickerGenerator
import com.linecorp.usersticker.usecase.SaveAvatarStickerImageUseCase
import com.linecorp.usersticker.viewmodel.AvatarPoseSelectorViewModel
import com.linecorp.usersticker.viewmodel.AvatarStickerGeneratorViewModel
import app.flags.ObjectSelectionViewModel
import app.flags.StickerGenerationViewModel
import app.segmentation.MediaPipeObjectSegmenter
import com.linecorp.caldanor.zenretia.activity.AIStickerGenerationEntryActivity
import com.linecorp.caldanor.zenretia.activity.AIStickerGenerationEntryActivityInjector
import com.linecorp.caldanor.zenretia.activity.AIStickerGenerationEntryFieldInjector
import com.linecorp.caldanor.zenretia.activity.ObjectSelectionActivity
import com.linecorp.caldanor.zenretia.activity.ObjectSelectionActivityInjector
import com.linecorp.caldanor.zenretia.activity.ObjectSelectionFieldInjector
import com.linecorp.caldanor.zenretia.activity.ZenreTiaActivity
import com.linecorp.caldanor.zenretia.activity.ZenreTiaActivityFieldInjector
import com.linecorp.caldanor.zenretia.activity.ZenreTiaActivityInjector
import zenretia.ZenreTiaTempFileManager
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailActivity
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailFieldSetters
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailInjector
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailViewModel
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.ObdeNexPackagePreviewViewModel
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewFieldSetters
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewInjector
import obdenex.GenerateBitmapWithObdeNexUseCase
import obdenex.GenerateStaticStickerObdeNexPackageFlowUseCase
import obdenex.SaveObdeNexPackageUseCase
import obdenex.viewmodel.ObdeNexViewModel
import com.linecorp.caldanor.editor.ui.obdenex.DownloadableObdeNexListViewModel

/**
 * The app's object graph. It creates the program's classes through the providers of this package
 * and hands them to the injectors. Each app-wide object is created once, on first use, and shared.
 *
 * This is the application's component: Hilt's runtime managers reach it, and the retained,
 * activity, fragment and view-model components below it, through the entry points they implement.
 */
class AppComponent(private val application: Application) :
    GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    RouteNavigatorProvider,
    CaldaNorAppInjector,
    TextValidator.FactoryProvider,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint {

    /**
     * Module objects are plain instances made with the component. A provide method only runs when
     * called, and its result is shared only if a lazy property below keeps it. Several provide
     * calls sit outside any lazy (provideBitmapDecoder, provideStickerMakerStore in
     * DebugToolViewModel, provideGalleryLauncher in injectMainPageActivity, provideCsFormUtil in
     * the notice fragment), so this component keeps none of those results.
     */
    private val appModule = AppModule()
    private val appModule2 = AppModule2()
    private val databaseModule = DatabaseModule()
    private val dispatcherModule = DispatcherModule()
    private val featureFlagRepositoryModule = FeatureFlagRepositoryModule()
    private val navigatorModule = NavigatorModule()
    private val networkModule = NetworkModule()
    private val serviceModule = ServiceModule()
    private val analyticsModule = AnalyticsModule()
    private val providerModule = ProviderModule()

    /**
     * Every object below that needs a Context reads this one property. It comes from the
     * Application passed to the constructor through appModule2, and app-wide objects hold it for
     * as long as the component lives.
     */
    val context: Context by lazy { appModule2.provideAppContext(application) }

    // Dispatchers and the one app-wide scope.
    val defaultDispatcher: CoroutineDispatcher by lazy { dispatcherModule.getDefaultDispatcher() }
    /**
     * Handed to most repositories, use cases and view models below. Because all of them read this
     * same lazy, replacing the dispatcher here changes it for every one of them at once.
     */
    val ioDispatcher: CoroutineDispatcher by lazy { dispatcherModule.getIoDispatcher() }
    /**
     * Also serves as realmDispatcher through the getter below, so replacing it also changes where
     * every Realm DAO and Realm-using use case built here runs.
     */
    val mainDispatcher: CoroutineDispatcher by lazy { dispatcherModule.getMainDispatcher() }
    /**
     * A scope tied to no screen: the event bus, the account manager, several initializers and
     * appLifecycleObserver all receive this one instance, so work they start in it is not
     * cancelled when a screen goes away.
     */
    val appWideScope: CoroutineScope by lazy { dispatcherModule.getAppWideScope() }

    /** Realm objects are confined to the thread that opened the Realm: the main thread. */
    private val realmDispatcher: CoroutineDispatcher get() = mainDispatcher

    /**
     * One instance is shared by the route navigator, push helper, account manager, worker factory
     * and many screens, so all of them read and write the same preferences object.
     */
    val appPreferences: AppPreferences by lazy { appModule.provideUserPreference(context) }
    /**
     * The bus is built on the app-wide scope, and this same instance goes to every publisher and
     * listener below (use cases, view models, fragments, the push service). An event only reaches
     * listeners holding this instance.
     */
    val appEventBus: AppEventBus by lazy { appModule.provideAppEventBus(appWideScope) }
    /**
     * The module receives an empty Optional. The resulting store is shared by
     * FeatureFlagInitializer, tokenService and FeatureFlagSettingViewModel, so a flag set through
     * one is seen by the others.
     */
    val featureFlagStore: FeatureFlagStore by lazy {
        featureFlagRepositoryModule.provideFeatureFlagRepository(Optional.empty())
    }
    /**
     * FeatureFlagInitializer and SentryInitializer both receive this same remote-config instance.
     */
    val remoteConfig: FirebaseRemoteConfig by lazy { appModule2.provideRemoteConfig() }

    // Network: the base URL is the build setting; each OkHttp client owns its own cache directory.
    private val baseApiUrl: String = BuildConfig.API_BASE_URL
    /**
     * Derived once from baseApiUrl. The request interceptor and fusionLcsService receive only the
     * host, while the Retrofit services receive the full URL.
     */
    private val baseApiHost: String by lazy { networkModule.extractHost(baseApiUrl) }
    /**
     * Built from the context on first use and given only to the request interceptor, together with
     * baseApiHost.
     */
    private val userAgent: String by lazy { networkModule.provideUserAgent(context) }
    /**
     * One Json instance serves both the converter factory and decoStickerRepository, so both parse
     * with the same settings.
     */
    val json: Json by lazy { networkModule.provideJson() }
    /**
     * The same converter is shared by suspendableCaldaNorService, tokenService and
     * caldaNorService.
     */
    private val converterFactory: Converter.Factory by lazy { networkModule.provideConverterFactory(json) }
    /**
     * One interceptor is shared by all three OkHttp clients and by AuthInitializer, so any state
     * it keeps is seen by every client.
     */
    val accessTokenInterceptor: AccessTokenInterceptor by lazy {
        networkModule.provideApiRequestInterceptor(baseApiHost, userAgent)
    }
    /**
     * Like the interceptor, this single authenticator is given to all three clients and to
     * AuthInitializer.
     */
    val tokenAuthenticator: TokenAuthenticator by lazy { networkModule.provideTokenAuthenticator() }
    /**
     * Client for the main API services, also given to the account manager, UtsTrackingInitializer
     * and decoStickerRepository. Reading it first builds context, then tokenAuthenticator, then
     * accessTokenInterceptor, and that in turn builds baseApiHost and userAgent.
     */
    val apiOkHttpClient: OkHttpClient by lazy {
        networkModule.provideApiOkHttpClient(context, tokenAuthenticator, accessTokenInterceptor)
    }
    /**
     * Built from the same authenticator and interceptor as apiOkHttpClient. injectCaldaNorApp
     * hands it to the application object as its image-loader client.
     */
    val imageLoaderOkHttpClient: OkHttpClient by lazy {
        networkModule.provideImageLoaderOkHttpClient(context, tokenAuthenticator, accessTokenInterceptor)
    }
    /**
     * A separate client used only by tokenService. It shares the authenticator and interceptor
     * objects with the other two clients.
     */
    private val tokenServiceOkHttpClient: OkHttpClient by lazy {
        networkModule.provideTokenServiceOkHttpClient(context, tokenAuthenticator, accessTokenInterceptor)
    }
    /**
     * One holder is shared by fusionLcsService and accountManager, so both work against the same
     * instance.
     */
    val lineAccessTokenHolder: LineAccessTokenHolder by lazy { networkModule.provideLineAccessTokenHolder() }
    /**
     * Built from the host, not the full URL. This same instance is passed to both
     * suspendableCaldaNorService and tokenService.
     */
    val fusionLcsService: StickerPackageService by lazy {
        networkModule.provideFusionLcsService(context, baseApiHost, lineAccessTokenHolder)
    }
    /**
     * Built on apiOkHttpClient with the shared converter and baseApiUrl. Retrofit requires a base
     * URL that ends in "/", and API_BASE_URL keeps that form.
     */
    val suspendableCaldaNorService: SuspendableCaldaNorService by lazy {
        networkModule.provideSuspendableCaldaNorService(apiOkHttpClient, converterFactory, baseApiUrl, fusionLcsService)
    }
    /**
     * Uses its own OkHttp client but the same converter, base URL and fusion service as the other
     * services. It also reads featureFlagStore, so reading it builds that store.
     */
    val tokenService: TokenService by lazy {
        networkModule.provideTokenService(
            tokenServiceOkHttpClient, converterFactory, baseApiUrl, featureFlagStore, fusionLcsService
        )
    }
    /**
     * Same client, converter and URL as suspendableCaldaNorService, but without the fusion
     * service.
     */
    val caldaNorService: CaldaNorService by lazy {
        networkModule.provideCaldaNorService(apiOkHttpClient, converterFactory, baseApiUrl)
    }

    // Analytics, sign-in and account.
    val utsTracker: UtsTracker by lazy { analyticsModule.createUtsTrackingLogger() }
    /**
     * Wraps utsTracker and a Firebase analytics helper made here from the context. The helper is
     * kept only inside the tracker, not as a property of its own.
     */
    val analyticsTracker: AnalyticsTracker by lazy {
        analyticsModule.createTracker(analyticsModule.createFirebaseAnalyticsUtil(context), utsTracker)
    }
    /**
     * Read from string resources on first use; only lineApiClient consumes it.
     */
    private val lineChannelId: String by lazy { context.getString(res.R.string.line_channel_id) }
    /**
     * Built from the context and channel id. The account manager and csFormUtil take this same
     * client.
     */
    val lineApiClient: LineApiClient by lazy { serviceModule.provideLineApiClient(context, lineChannelId) }
    /**
     * Reading this builds much of the graph. Example chain: appPreferences, appWideScope and
     * ioDispatcher; caldaNorService, which builds apiOkHttpClient with its interceptor,
     * authenticator, converter and json; tokenService with its own client and fusionLcsService;
     * lineApiClient; analyticsTracker; and the token holder. Kotlin's lazy is synchronized by
     * default, so two threads reading it at once still get one instance.
     */
    val accountManager: AccountManager by lazy {
        serviceModule.provideAccountManager(
            context, appPreferences, appWideScope, ioDispatcher, caldaNorService, tokenService,
            lineApiClient, apiOkHttpClient, analyticsTracker, lineAccessTokenHolder
        )
    }
    /**
     * Built from the Application rather than context, plus the account manager, so its first read
     * also builds accountManager and everything that one needs.
     */
    val lanGateway: LanGateway by lazy { serviceModule.provideLanGateway(application, accountManager) }

    // Navigation and push notifications.
    val taskInspector: TaskInspector by lazy { appModule2.provideTaskInspector(context) }
    /**
     * Overrides RouteNavigatorProvider, so code holding only that interface gets this same
     * navigator. The first read builds the preferences, account manager and task inspector it
     * needs.
     */
    override val routeNavigator: RouteNavigator by lazy {
        appModule2.provideRouteNavigator(context, appPreferences, accountManager, taskInspector)
    }
    /**
     * Needs routeNavigator, so its first read also builds the account manager chain.
     * DeviceTokenRegistrationInitializer, the worker factory, the debug screen and the push
     * service all share it.
     */
    val pushNotificationUtil: PushNotificationUtil by lazy {
        navigatorModule.providePushNotificationUtil(context, suspendableCaldaNorService, appPreferences, routeNavigator)
    }

    // Local storage: the Realm database and the repositories built on it.
    private val stickerFolderPath: String by lazy { appModule.provideStickerStorageDirectory(context) }
    /**
     * Both stores take the same stickerFolderPath, so they work under one root folder.
     */
    val campaignFrameStore: CampaignFrameStore by lazy { appModule.provideCampaignFrameStore(context, stickerFolderPath) }
    /**
     * One temp-file manager is shared by the editor, gallery, image editing, avatar screens and
     * ZenreTiaTempFileManager. The avatar folder is built under its tempDir.
     */
    val tempFileManager: TempFileManager by lazy { appModule.provideTempFileManager(context, stickerFolderPath) }

    // The editor: its navigator, project file processor and sticker-project loader.
    private val dispatcherFactory = DispatcherFactory()
    /**
     * Comes from the DispatcherFactory made above. The editor, gallery, camera, sample and
     * ZenreTia screens and several fragments share this one instance.
     */
    val editorNavigator: EditorNavigator by lazy { dispatcherFactory.getCoroutineContextProvider() }
    /**
     * Its DAO works on the shared realm through realmDispatcher. The same repository goes to the
     * deco-sticker source and the editor and tool-panel view models.
     */
    val customStickerUsageRepository: CustomStickerUsageRepository by lazy {
        createCustomStickerUsageRepository(createCustomStickerUsageDao(realm, realmDispatcher))
    }
    /**
     * Gets both the IO and default dispatchers. One instance is shared by the sticker use cases,
     * editor, simulator, packaging and the deco-frame save use case.
     */
    val projectCompositionStore: ProjectCompositionStore by lazy { createEditorProjectProcessor(ioDispatcher, defaultDispatcher) }
    /**
     * Built with no arguments; only StickerListViewModel receives it.
     */
    val stickerImageConverter: StickerImageConverter by lazy { createStickerProjectLoader() }

    /** The assisted factory of the camera launcher: the caller's callbacks, the app's folder and authority. */
    val cameraLauncherFactory = object : CameraLauncher.CameraLauncherFactory {
        // Each call builds a new CameraLauncher from the caller's registry, callbacks and optional
        // permission host. Context, sticker folder and file-provider authority are read only at
        // call time, so making this factory does not build them.
        override fun create(
            activityResultRegistry: ActivityResultRegistry,
            onTookPicture: (imageUri: Uri) -> Unit,
            onCanceledTakingPicture: () -> Unit,
            onFailedTakingPicture: (e: Exception) -> Unit,
            onPermissionDenied: () -> Unit,
            onShowRequestPermissionRationale: (showRequest: () -> Unit) -> Unit,
            permissionRequester: PermissionHost?,
        ) = CameraLauncher(
            context, stickerFolderPath, activityResultRegistry, onTookPicture, onCanceledTakingPicture,
            onFailedTakingPicture, onPermissionDenied, onShowRequestPermissionRationale,
            appModule2.provideFileProviderAuthority(), permissionRequester,
        )
    }
    /**
     * Opened from a configuration built from the context on first read. Every Realm-backed
     * repository, DAO, RealmManager and RealmDebugUtil below uses this one instance. A Realm
     * instance is bound to the thread that opens it, which is whichever thread first reads this
     * property.
     */
    val realm: io.realm.Realm by lazy {
        databaseModule.provideRealm(databaseModule.provideRealmConfiguration(context))
    }
    /**
     * Takes the realm alone, with no dispatcher, unlike the image and notification repositories.
     */
    val campaignRepository: CampaignRepository by lazy { databaseModule.provideCampaignRepository(realm) }
    /**
     * Its Realm work goes through realmDispatcher. Many use cases and view models share this
     * instance.
     */
    val stickerImageRepository: StickerImageRepository by lazy {
        databaseModule.provideImageRepository(realm, realmDispatcher)
    }
    /**
     * Built on the image and campaign repositories, so its first read builds both of them and the
     * realm.
     */
    val lanviLioRepository: LanviLioRepository by lazy {
        databaseModule.provideLanviLioRepository(realm, stickerImageRepository, campaignRepository)
    }
    /**
     * Built on the realm with realmDispatcher. Only the worker factory takes it, through a
     * Provider.
     */
    val pushedLocalNotificationRepository: PushedLocalNotificationRepository by lazy {
        databaseModule.providePushedLocalNotificationRepository(realm, realmDispatcher)
    }
    /**
     * Takes the IO dispatcher, the suspendable service, apiOkHttpClient and json, but no realm.
     * appLifecycleObserver and the deco-sticker sources read it.
     */
    val decoStickerRepository: DecoStickerRepository by lazy {
        databaseModule.provideDecoStickerRepository(ioDispatcher, suspendableCaldaNorService, apiOkHttpClient, json)
    }
    /**
     * Built directly rather than through a module. It ties caldaNorService to the campaign and
     * LanviLio repositories, the frame store and the event bus, and only generalDataManager takes
     * it.
     */
    val campaignListManager: CampaignListManager by lazy {
        CampaignListManager(caldaNorService, campaignRepository, lanviLioRepository, campaignFrameStore, appEventBus)
    }
    /**
     * Needs only the suspendable service. The package, package-detail and settings view models
     * share this instance.
     */
    val obdeNexPackageRepository: ObdeNexPackageRepository by lazy {
        databaseModule.provideObdeNexPackageRepository(suspendableCaldaNorService)
    }
    /**
     * Built with realmDispatcher and the LanviLio repository. The same instance goes to the main
     * page, sticker list, ZenreTia activity and the deco-frame preview view model.
     */
    val createTempLanviLioWithAutoIdUseCase: CreateTempLanviLioWithAutoIdUseCase by lazy {
        CreateTempLanviLioWithAutoIdUseCase(context, realmDispatcher, lanviLioRepository)
    }
    /**
     * Reading it builds campaignListManager and, with it, the Realm repositories. Every bad-word
     * validator factory, both initializer groups and many view models take this one instance.
     */
    val generalDataManager: GeneralDataManager by lazy {
        appModule.provideGeneralDataManager(context, caldaNorService, suspendableCaldaNorService, campaignListManager)
    }

    // Settings and account: the contact form's details, fonts and deco frames kept on the device,
    // the local data a withdrawal deletes, and the creator-name validator.
    val csFormUtil: CsFormUtil by lazy { serviceModule.provideCsFormUtil(context, lineApiClient) }
    /**
     * StickerFolderFactory builds the font storage from stickerFolderPath. The font repository,
     * settings screen and both font view models share it.
     */
    val fontStorage: FontStorage by lazy { StickerFolderFactory().createFolder(stickerFolderPath) }
    /**
     * The font DAO is made inside this lazy on the shared realm and is kept only inside the
     * repository.
     */
    val fontRepository: FontRepository by lazy {
        databaseModule.provideFontRepository(
            databaseModule.provideFontDao(realm, realmDispatcher), suspendableCaldaNorService, fontStorage
        )
    }
    /**
     * Its two DAOs are made here on the shared realm. It also reads obdeNexCache, declared below;
     * this works because both are lazy and are only read on first use.
     */
    val obdeNexStore: ObdeNexStore by lazy {
        databaseModule.provideObdeNexStore(
            databaseModule.provideObdeNexDao(realm, realmDispatcher), databaseModule.provideObdeNexUsageDao(realm, realmDispatcher),
            suspendableCaldaNorService, obdeNexCache, ioDispatcher
        )
    }
    /**
     * One cache rooted at stickerFolderPath, shared by the store, the deco-frame flow use case and
     * the frame view models.
     */
    val obdeNexCache: ObdeNexCache by lazy { ObdeNexCache(stickerFolderPath) }
    /**
     * Only WithdrawalViewModel receives it; it works on the shared realm through realmDispatcher.
     */
    private val realmManager: RealmManager by lazy { RealmManager(realm, realmDispatcher) }
    /**
     * Implements TextValidator.FactoryProvider. The bad-word factory inside reads
     * generalDataManager, so the first read builds that too.
     */
    override val factory: TextValidator.TextValidatorFactory by lazy {
        TextValidator.TextValidatorFactory(BadWordValidator.BadWordValidatorFactory(generalDataManager))
    }

    // The sticker folder screen: its stickers' files, their use cases and the folder's gallery launcher.
    val stickerMakerStore: StickerMakerStore by lazy { appModule.provideStickerMakerStore(context, stickerFolderPath) }
    /**
     * Shared by the sticker list and manipulation view models, so both act through the same
     * use-case instance.
     */
    val stickerManipulateUseCase: StickerManipulateUseCase by lazy {
        StickerManipulateUseCase(
            lanviLioRepository, stickerImageRepository, stickerMakerStore, projectCompositionStore,
            realmDispatcher, ioDispatcher, appEventBus
        )
    }
    /**
     * Chains a bitmap decoder into a SaveBitmapAsStickerImageUseCase that is built here and kept
     * only inside this use case. View models that need that save step on their own build separate
     * copies.
     */
    private val saveImageUriAsStickerImageUseCase: SaveImageUriAsStickerImageUseCase by lazy {
        SaveImageUriAsStickerImageUseCase(
            ioDispatcher, appModule.provideBitmapDecoder(context),
            SaveBitmapAsStickerImageUseCase(ioDispatcher, realmDispatcher, lanviLioRepository, stickerImageRepository, stickerMakerStore, appEventBus),
        )
    }
    /**
     * The inner CreateStaticStickersFromStickerPathUseCase is made here and lives only inside this
     * use case. Only StickerListViewModel takes it.
     */
    private val downloadExternalImageUseCase: DownloadExternalImageUseCase by lazy {
        DownloadExternalImageUseCase(
            stickerImageRepository, stickerMakerStore, suspendableCaldaNorService,
            CreateStaticStickersFromStickerPathUseCase(realmDispatcher, lanviLioRepository, stickerImageRepository, appEventBus),
            ioDispatcher, realmDispatcher,
        )
    }
    /**
     * One launcher is shared by the debug tool, the AI entry screen, both deco-frame screens and
     * the sticker list fragment. injectMainPageActivity asks the module again instead of using
     * this one.
     */
    private val galleryLauncher: GalleryLauncher by lazy { providerModule.provideGalleryLauncher() }

    /** The bad-word list is read when the factory is made, so each editor gets a fresh one. */
    private fun stickerMetaValidatorFactory() = StickerMetaValidator.StickerMetaValidatorFactory(
        BadWordValidator.BadWordValidatorFactory(generalDataManager), caldaNorService
    )

    /** The packaging screens' validators read the bad-word list when they are made. */
    private fun copyrightValidatorFactory() =
        DefaultTextValidator.DefaultTextValidatorFactory(BadWordValidator.BadWordValidatorFactory(generalDataManager))

    private fun stickerPackageValidatorFactory() = StickerPackageValidator.Factory(
        CompositeTextValidator.CompositeTextValidatorFactory(BadWordValidator.BadWordValidatorFactory(generalDataManager)),
        copyrightValidatorFactory(),
    )

    /**
     * An empty set gives no value for Hilt's fragment getContext flag, so Hilt falls back to its
     * own default.
     */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    // AI stickers: the files of the chosen object's mask and of the generated sticker.
    private val zenreTiaTempFileManager: ZenreTiaTempFileManager by lazy { ZenreTiaTempFileManager(tempFileManager, ioDispatcher) }
    // Deco-frame packages: making each photo's sticker with its frame, and saving them as a folder.
    private val generateBitmapWithObdeNexUseCase by lazy { GenerateBitmapWithObdeNexUseCase(context, ioDispatcher) }
    /**
     * Builds a new view model with new flow and save use cases on each call.
     * generateBitmapWithObdeNexUseCase is the single lazy instance, passed both to the flow use
     * case and directly. The save use case gets a fresh createStickerUseCase().
     */
    private fun obdeNexPackagePreviewViewModel() = ObdeNexPackagePreviewViewModel(
        GenerateStaticStickerObdeNexPackageFlowUseCase(
            stickerImageRepository, generateBitmapWithObdeNexUseCase, tempFileManager, obdeNexStore, obdeNexCache,
            ioDispatcher, realmDispatcher
        ),
        generateBitmapWithObdeNexUseCase, saveImageUriAsStickerImageUseCase,
        SaveObdeNexPackageUseCase(
            ioDispatcher, realmDispatcher, createStickerUseCase(), stickerMakerStore, lanviLioRepository, appEventBus,
            projectCompositionStore
        ),
        createTempLanviLioWithAutoIdUseCase, lanviLioRepository, appEventBus, tempFileManager
    )

    // Animated stickers: the simulator screen's intents and the use cases that save its sticker.
    val simulatorIntentFactory: SimulatorIntentFactory by lazy { SimulatorModule().provideSimulatorIntentFactory() }
    /**
     * A new use case on every call, so each view model that asks gets its own. All copies share
     * the same repositories, store and event bus.
     */
    private fun createStickerUseCase() = CreateStickerUseCase(
        ioDispatcher, realmDispatcher, lanviLioRepository, stickerImageRepository, stickerMakerStore, appEventBus
    )
    /**
     * Also new per call; unlike createStickerUseCase it takes no LanviLio repository.
     */
    private fun updateStickerUseCase() =
        UpdateStickerUseCase(ioDispatcher, realmDispatcher, stickerImageRepository, stickerMakerStore, appEventBus)

    // Start-up.
    val signatureVerifier: SignatureVerifier by lazy { SignatureVerifier() }

    /** Initializers run once the app is in the foreground (see AppLifecycleObserver). */
    val lateInitializerRunner: InitializerRunner by lazy {
        // linkedSetOf keeps insertion order, so the bad-word step comes before the language step.
        // Building the runner builds generalDataManager and lanGateway.
        InitializerRunner(
            linkedSetOf(
                BadWordListInitializer(ioDispatcher, appWideScope, generalDataManager),
                LanguageInitializer(appWideScope, generalDataManager, lanGateway),
            )
        )
    }
    /**
     * Reading it builds the runner above plus the account manager, deco-sticker repository,
     * utsTracker and lanGateway. LifecycleObserverInitializer takes this same instance.
     */
    val appLifecycleObserver: AppLifecycleObserver by lazy {
        AppLifecycleObserver(
            ioDispatcher, appEventBus, application, lateInitializerRunner, generalDataManager,
            accountManager, decoStickerRepository, utsTracker, lanGateway
        )
    }

    /** The initializers the application runs in onCreate, in this order. */
    val initializerSet: InitializerSet by lazy {
        // Creating the set builds every object its initializers take, so its first read builds
        // most of the network, account, push and lifecycle graph before any initializer runs.
        // linkedSetOf keeps the order written here.
        InitializerSet(
            linkedSetOf(
                ExceptionHandlerInitializer(),
                FeatureFlagInitializer(featureFlagStore, remoteConfig),
                SentryInitializer(remoteConfig),
                app.logging.nelo.NeloInitializer(),
                AuthInitializer(accountManager, accessTokenInterceptor, tokenAuthenticator),
                UtsTrackingInitializer(apiOkHttpClient, utsTracker),
                LanSdkInitializer(appWideScope, lanGateway),
                LifecycleObserverInitializer(appLifecycleObserver),
                DeviceTokenRegistrationInitializer(appWideScope, appEventBus, pushNotificationUtil),
                WorkerInitializer(),
                EmptyInitializer(),
                PlaceholderInitializer(),
                StubInitializer(),
            )
        )
    }

    /** Workers get their dependencies only when WorkManager creates them. */
    val appWorkerFactory: AppWorkerFactory by lazy {
        // Each Provider reads its lazy property only when get() is called. Nothing is built until
        // a worker needs it, and every later get() returns the same shared instance.
        AppWorkerFactory(
            lanviLioRepository = Provider { lanviLioRepository },
            stickerImageRepository = Provider { stickerImageRepository },
            pushedLocalNotificationRepository = Provider { pushedLocalNotificationRepository },
            pushNotificationUtil = Provider { pushNotificationUtil },
            appPreferences = Provider { appPreferences },
        )
    }

    /**
     * Reads four lazy properties in this order, so the signature verifier and worker factory are
     * built before the image client and initializer set. Assigning initializerSet builds
     * everything its initializers take.
     */
    override fun injectCaldaNorApp(app: CaldaNorApp) {
        app.appFingerprint = signatureVerifier
        app.workerFactory = appWorkerFactory
        app.okHttpClientForImageLoader = imageLoaderOkHttpClient
        app.appInitializerSet = initializerSet
    }

    /** The view models Hilt's view-model factory creates (any other goes to the default factory). */
    private val viewModelKeys: Map<Class<*>, Boolean> = mapOf(
        LoginViewModel::class.java to true,
        MainPageViewModel::class.java to MainPageViewModel_HiltModules_KeyModule_ProvideFactory.provide(),
        ObdeNexPackageViewModel::class.java to true,
        LanviLioListViewModel::class.java to LanviLioListViewModel_HiltModules_KeyModule_ProvideFactory.provide(),
        MyPageViewModel::class.java to MyPageViewModel_HiltModules_KeyModule_ProvideFactory.provide(),
        GalleryViewModel::class.java to true,
        SettingViewModel::class.java to true,
        MyInformationViewModel::class.java to true,
        ResidenceViewModel::class.java to true,
        EditAuthorNameViewModel::class.java to true,
        AboutAppViewModel::class.java to true,
        FontDownloadManagementViewModel::class.java to true,
        ObdeNexDownloadManagementViewModel::class.java to true,
        WithdrawalViewModel::class.java to true,
        DebugToolViewModel::class.java to true,
        FeatureFlagSettingViewModel::class.java to true,
        AnimatedStickerViewModel::class.java to true,
        PlayVideoViewModel::class.java to true,
        CameraRecorderViewModel::class.java to true,

        StickerListViewModel::class.java to StickerListViewModel_HiltModules_KeyModule_ProvideFactory.provide(),
        StickerManipulationViewModel::class.java to StickerManipulationViewModel_HiltModules_KeyModule_ProvideFactory.provide(),

        PackagingViewModel::class.java to true,
        PackageDetailDataViewModel::class.java to true,
        EditStickerMetaDataViewModel::class.java to true,
        SubmittedPackageStatusViewModel::class.java to true,

        AvatarPoseSelectorViewModel::class.java to true,
        AvatarStickerGeneratorViewModel::class.java to true,
        StickerGenerationViewModel::class.java to true,
        ObjectSelectionViewModel::class.java to true,
        ObdeNexPackageDetailViewModel::class.java to true,
        ObdeNexPackagePreviewViewModel::class.java to true,
        ObdeNexViewModel::class.java to true,
        DownloadableObdeNexListViewModel::class.java to true,
        EditorViewModel::class.java to true,
        EditorStickerViewModel::class.java to true,
        EditorFontViewModel::class.java to true,
        FontViewModel::class.java to true,
        EditTextViewModel::class.java to true,
        BrushHistoryViewModel::class.java to true,
        EditImageViewModel::class.java to EditImageViewModel_HiltModules_KeyModule_ProvideFactory.provide(),
        StickerSimulatorViewModel::class.java to StickerSimulatorViewModel_HiltModules_KeyModule_ProvideFactory.provide(),
    )

    /**
     * Each call builds a new map; nothing is built until a Provider's get() runs, and each get()
     * makes a new view model. Only the MyInformation, ObjectSelection, EditImage and two avatar
     * creators use this call's savedStateHandle. Both maps now list the same classes, and a class
     * added to one needs an entry in the other.
     */
    private fun viewModelProviders(
        savedStateHandle: SavedStateHandle,
    ): Map<Class<*>, Provider<ViewModel>> = mapOf(
        LoginViewModel::class.java to Provider<ViewModel> { LoginViewModel(lanGateway, ioDispatcher) },
        MainPageViewModel::class.java to Provider<ViewModel> {
            // Receives the shared lanGateway, preferences, suspendable service and IO dispatcher,
            // so two main-page view models see the same app-wide objects.
            MainPageViewModel_Factory.newInstance(lanGateway, appPreferences, suspendableCaldaNorService, ioDispatcher)
        },
        ObdeNexPackageViewModel::class.java to Provider<ViewModel> { ObdeNexPackageViewModel(obdeNexPackageRepository) },
        LanviLioListViewModel::class.java to Provider<ViewModel> {
            LanviLioListViewModel_Factory.newInstance(lanGateway, lanviLioRepository, appEventBus)
        },
        MyPageViewModel::class.java to Provider<ViewModel> {
            MyPageViewModel_Factory.newInstance(accountManager, suspendableCaldaNorService, ioDispatcher, appEventBus, appPreferences)
        },
        GalleryViewModel::class.java to Provider<ViewModel> {
            // Gets the Application plus a new semi-transparent-pixel use case from providerModule
            // for each view model.
            GalleryViewModel(application, ioDispatcher, appPreferences, providerModule.provideCheckForSemiTransparentPixelUseCase(context))
        },
        SettingViewModel::class.java to Provider<ViewModel> {
            SettingViewModel_Factory.newInstance(accountManager, generalDataManager, obdeNexPackageRepository, lanGateway, ioDispatcher)
        },
        MyInformationViewModel::class.java to Provider<ViewModel> {
            MyInformationViewModel_Factory.newInstance(
                suspendableCaldaNorService, generalDataManager, accountManager, appEventBus, analyticsTracker, ioDispatcher, savedStateHandle
            )
        },
        ResidenceViewModel::class.java to Provider<ViewModel> { ResidenceViewModel_Factory.newInstance(generalDataManager, ioDispatcher) },
        EditAuthorNameViewModel::class.java to Provider<ViewModel> {
            EditAuthorNameViewModel_Factory.newInstance(generalDataManager, caldaNorService, suspendableCaldaNorService, appEventBus, ioDispatcher)
        },
        AboutAppViewModel::class.java to Provider<ViewModel> { AboutAppViewModel_Factory.newInstance(generalDataManager, ioDispatcher) },
        FontDownloadManagementViewModel::class.java to Provider<ViewModel> {
            FontDownloadManagementViewModel_Factory.newInstance(fontRepository)
        },
        ObdeNexDownloadManagementViewModel::class.java to Provider<ViewModel> {
            ObdeNexDownloadManagementViewModel_Factory.newInstance(obdeNexStore)
        },
        WithdrawalViewModel::class.java to Provider<ViewModel> {
            // A new RootCleaner on stickerFolderPath per view model, together with the shared
            // account manager, RealmManager and preferences.
            WithdrawalViewModel(accountManager, RootCleaner(stickerFolderPath), generalDataManager, realmManager, appPreferences)
        },
        StickerListViewModel::class.java to Provider<ViewModel> {
            StickerListViewModel_Factory.newInstance(
                lanviLioRepository, stickerImageRepository, stickerMakerStore, accountManager, generalDataManager,
                stickerManipulateUseCase, saveImageUriAsStickerImageUseCase, downloadExternalImageUseCase, appEventBus,
                stickerImageConverter, appPreferences, ioDispatcher
            )
        },
        StickerManipulationViewModel::class.java to Provider<ViewModel> {
            StickerManipulationViewModel_Factory.newInstance(stickerManipulateUseCase)
        },
        DebugToolViewModel::class.java to Provider<ViewModel> {
            // Gets its own StickerMakerStore from the module rather than the shared
            // stickerMakerStore, plus a RealmDebugUtil on the shared realm.
            DebugToolViewModel(
                lanviLioRepository, stickerImageRepository, RealmDebugUtil(realm),
                appModule.provideStickerMakerStore(context, stickerFolderPath), appEventBus, obdeNexStore
            )
        },
        FeatureFlagSettingViewModel::class.java to Provider<ViewModel> { FeatureFlagSettingViewModel(featureFlagStore) },
        AnimatedStickerViewModel::class.java to Provider<ViewModel> {
            // Gets fresh create and update use cases for each view model, and the shared project
            // store and tracker.
            AnimatedStickerViewModel(
                stickerMakerStore, lanviLioRepository, realmDispatcher, appEventBus, createStickerUseCase(),
                updateStickerUseCase(), projectCompositionStore, analyticsTracker
            )
        },
        PlayVideoViewModel::class.java to Provider<ViewModel> { PlayVideoViewModel() },
        CameraRecorderViewModel::class.java to Provider<ViewModel> {
            // StorageModule is made and asked for a file manager each time this view model is
            // created.
            CameraRecorderViewModel(StorageModule().provideFileManager(context, ioDispatcher), appPreferences, ioDispatcher)
        },
        PackagingViewModel::class.java to Provider<ViewModel> {
            // A new integrity-validation use case for each packaging view model; the rest are
            // shared instances.
            PackagingViewModel_Factory.newInstance(
                application, lanviLioRepository, generalDataManager, caldaNorService, stickerMakerStore, appEventBus,
                ioDispatcher, AnimatedStickerIntegrityValidationUsecase(), projectCompositionStore
            )
        },
        PackageDetailDataViewModel::class.java to Provider<ViewModel> {
            // stickerPackageValidatorFactory() builds new validator factories each time, so each
            // view model reads the bad-word list afresh.
            PackageDetailDataViewModel_Factory.newInstance(generalDataManager, stickerPackageValidatorFactory(), appEventBus)
        },
        EditStickerMetaDataViewModel::class.java to Provider<ViewModel> { EditStickerMetaDataViewModel_Factory.newInstance(generalDataManager) },
        SubmittedPackageStatusViewModel::class.java to Provider<ViewModel> {
            SubmittedPackageStatusViewModel_Factory.newInstance(
                caldaNorService, suspendableCaldaNorService, generalDataManager, ioDispatcher, appEventBus
            )
        },
        StickerGenerationViewModel::class.java to Provider<ViewModel> {
            // The bitmap decoder is requested from the module for each view model; the ZenreTia
            // temp-file manager is shared.
            StickerGenerationViewModel(
                application, appPreferences, appModule.provideBitmapDecoder(context), zenreTiaTempFileManager,
                ioDispatcher, defaultDispatcher
            )
        },
        ObjectSelectionViewModel::class.java to Provider<ViewModel> {
            // A new MediaPipe segmenter and bitmap decoder per view model; it also takes this
            // call's savedStateHandle.
            ObjectSelectionViewModel(
                ioDispatcher, zenreTiaTempFileManager, MediaPipeObjectSegmenter(context, ioDispatcher), savedStateHandle,
                appModule.provideBitmapDecoder(context)
            )
        },
        ObdeNexPackageDetailViewModel::class.java to Provider<ViewModel> { ObdeNexPackageDetailViewModel(obdeNexPackageRepository) },
        ObdeNexPackagePreviewViewModel::class.java to Provider<ViewModel> { obdeNexPackagePreviewViewModel() },
        ObdeNexViewModel::class.java to Provider<ViewModel> { ObdeNexViewModel(obdeNexStore, obdeNexCache) },
        DownloadableObdeNexListViewModel::class.java to Provider<ViewModel> { DownloadableObdeNexListViewModel(obdeNexStore, obdeNexCache) },
        EditorViewModel::class.java to Provider<ViewModel> {
            // The pixel-check use case runs with ioDispatcher as its IO side and defaultDispatcher
            // as its worker side.
            EditorViewModel(
                CheckForSemiTransparentPixelUseCaseFactory.create(context, ioDispatcher = ioDispatcher, workerDispatcher = defaultDispatcher),
                projectCompositionStore,
                tempFileManager,
            )
        },
        EditorStickerViewModel::class.java to Provider<ViewModel> {
            // A new deco-sticker source is built from the shared repositories for each view model,
            // and the usage repository is also passed directly.
            EditorStickerViewModel(
                StickerUseCaseModule().provideDecoStickerSource(decoStickerRepository, customStickerUsageRepository),
                customStickerUsageRepository,
                stickerImageRepository,
            )
        },
        EditorFontViewModel::class.java to Provider<ViewModel> { EditorFontViewModel(fontRepository, fontStorage) },
        FontViewModel::class.java to Provider<ViewModel> { FontViewModel(caldaNorService, fontRepository, fontStorage) },
        EditTextViewModel::class.java to Provider<ViewModel> {
            // A new bad-word factory per view model, reading the shared generalDataManager.
            EditTextViewModel(BadWordValidator.BadWordValidatorFactory(generalDataManager))
        },
        BrushHistoryViewModel::class.java to Provider<ViewModel> { BrushHistoryViewModel(BrushRepository()) },
        StickerSimulatorViewModel::class.java to Provider<ViewModel> { StickerSimulatorViewModel_Factory.newInstance(ioDispatcher) },
        EditImageViewModel::class.java to Provider<ViewModel> {
            // Builds its own SaveBitmapAsStickerImageUseCase and fresh create and update use
            // cases. It also takes this call's savedStateHandle.
            EditImageViewModel_Factory.newInstance(
                context, savedStateHandle, tempFileManager, stickerMakerStore, lanviLioRepository, stickerImageRepository,
                ioDispatcher, realmDispatcher,
                SaveBitmapAsStickerImageUseCase(ioDispatcher, realmDispatcher, lanviLioRepository, stickerImageRepository, stickerMakerStore, appEventBus),
                createStickerUseCase(), updateStickerUseCase(), appEventBus, projectCompositionStore, analyticsTracker
            )
        },
        AvatarPoseSelectorViewModel::class.java to Provider<ViewModel> {
            // The avatar folder sits under tempFileManager.tempDir. The same file manager is
            // passed to both the loader and the view model, so both use one folder.
            val avatarPoseFileManager = AvatarPoseFileManager(java.io.File(tempFileManager.tempDir, "avatar"))
            // Takes the handle, both services through the loader, a fresh avatarStickerGenerator()
            // and the shared temp-file manager.
            AvatarPoseSelectorViewModel(
                savedStateHandle, caldaNorService, ioDispatcher,
                AvatarPoseLoader(caldaNorService, suspendableCaldaNorService, avatarPoseFileManager, ioDispatcher),
                avatarStickerGenerator(), avatarPoseFileManager, tempFileManager
            )
        },
        AvatarStickerGeneratorViewModel::class.java to Provider<ViewModel> {
            // Gets its own generator and a save use case wrapping a new
            // SaveBitmapAsStickerImageUseCase.
            AvatarStickerGeneratorViewModel(
                savedStateHandle, caldaNorService, ioDispatcher, avatarStickerGenerator(),
                SaveAvatarStickerImageUseCase(
                    SaveBitmapAsStickerImageUseCase(ioDispatcher, realmDispatcher, lanviLioRepository, stickerImageRepository, stickerMakerStore, appEventBus)
                )
            )
        },
    )

    /**
     * A new generator per call; both avatar view models call this, so each gets its own.
     */
    private fun avatarStickerGenerator() = AvatarStickerGenerator(caldaNorService, suspendableCaldaNorService, ioDispatcher)

    /**
     * Pairs viewModelKeys with a new ViewModelBuilder on each call. The activity and fragment
     * components both return this, so activities and fragments resolve view models the same way.
     */
    private fun internalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys, ViewModelBuilder())

    /**
     * Each call returns a new builder; Hilt's retained-component manager calls this for each
     * activity's retained scope.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = RetainedBuilder()

    private inner class RetainedBuilder : ActivityRetainedComponentBuilder {
        // The holder is ignored and the builder itself is returned, so no SavedStateHandle reaches
        // the retained component.
        override fun savedStateHandleHolder(savedStateHandleHolder: SavedStateHandleHolder): ActivityRetainedComponentBuilder =
            this

        // Each build makes a new RetainedComponent with its own lifecycle object.
        override fun build(): ActivityRetainedComponent = RetainedComponent()
    }

    /** Lives as long as an activity's view-model store (across configuration changes). */
    private inner class RetainedComponent : ActivityRetainedComponent,
        GeneratedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

        /**
         * One lifecycle per retained component, handed to Hilt's managers through the getter
         * below.
         */
        private val lifecycle = RetainedLifecycleImpl()

        override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle

        /**
         * A new builder on each call. The activity it receives is only checked for presence and is
         * not passed on, because ActivityComponentImpl takes no constructor arguments.
         */
        override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
            private var activity: Activity? = null

            override fun activity(activity: Activity): ActivityComponentBuilder = apply { this.activity = activity }

            override fun build(): ActivityComponent {
                // Throws IllegalArgumentException if build() runs before activity(), so callers
                // must set the activity first.
                requireNotNull(activity) { "activity not set" }
                return ActivityComponentImpl()
            }
        }
    }

    /**
     * Holds no fields of its own: every inject method reads AppComponent's lazies, so activities
     * get the same shared instances, except where a method builds an object on the spot. One
     * object implements every activity injector interface and Hilt's view-model and fragment entry
     * points.
     */
    private inner class ActivityComponentImpl : ActivityComponent,
        GeneratedComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        SplashComponent,
        LoginActivityInjector,
        MainPageActivityInjector,
        GalleryInjector,
        BaseActivity.Injector,
        ExternalImageReceiverActivityInjector,
        SettingsComponent,
        MyInformationComponent,
        EditAuthorNameActivityInjector,
        WithdrawalActivityInjector,
        InAppBrowserActivityInjector,
        InputValidationViewModel.ViewModelFactoryProvider,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        StickerListActivityInjector,
        CustomLanBoardActivityInjector,
        CustomMaintenanceDialogActivityInjector,
        DebugToolComponent,
        AnimatedStickerSimulatorActivityInjector,
        StickerActivityInjector,
        VideoTimeRangeSelectionActivityInjector,
        CameraRecorderActivityInjector,
        PackagingActivityInjector,
        PackageEndActivityInjector,
        AIStickerGenerationEntryActivityInjector,
        ObjectSelectionActivityInjector,
        ZenreTiaActivityInjector,
        ObdeNexPackageDetailInjector,
        StaticStickerObdeNexPackagePreviewInjector,
        EditorActivityInjector,
        StaticStickerSimulatorActivityInjector,
        SamplePickerInjector,
        SampleProjectImportInjector,
        EditImageActivityInjector,
        CreatorsStudioPhotoEditorActivity.Injector {

        // Delegates to the component-level helper, so activity view models use the same maps as
        // fragment ones.
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            internalFactoryFactory()

        // Same pattern as the activity builder: the fragment must be set, but it is not passed to
        // FragmentComponentImpl.
        override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
            private var fragment: Fragment? = null

            override fun fragment(fragment: Fragment): FragmentComponentBuilder = apply { this.fragment = fragment }

            override fun build(): FragmentComponent {
                // Throws IllegalArgumentException if build() runs before fragment().
                requireNotNull(fragment) { "fragment not set" }
                return FragmentComponentImpl()
            }
        }

        // Splash fields are assigned directly: navigator, task inspector, preferences, account
        // manager and generalDataManager.
        override fun inject(activity: SplashActivity) {
            activity.navigator = routeNavigator
            activity.appTaskInfoProvider = taskInspector
            activity.userPreference = appPreferences
            activity.accountManager = accountManager
            activity.generalDataManager = generalDataManager
        }

        // Sets four fields through LoginFieldInjector, using the shared account manager, event
        // bus, generalDataManager and lanGateway.
        override fun inject(activity: LoginActivity) {
            LoginFieldInjector.injectUserField(activity, accountManager)
            LoginFieldInjector.injectSettingsField(activity, appEventBus)
            LoginFieldInjector.injectRepositoryField(activity, generalDataManager)
            LoginFieldInjector.injectLanUtilField(activity, lanGateway)
        }

        // Assigns eight fields directly; all but the gallery launcher are shared lazies.
        override fun injectMainPageActivity(activity: MainPageActivity) {
            activity.accountManager = accountManager
            activity.lanUtil = lanGateway
            activity.trackingUtil = analyticsTracker
            activity.appEventBus = appEventBus
            activity.navigator = routeNavigator
            activity.userPreference = appPreferences
            activity.createTempLanviLioWithAutoIdUseCase = createTempLanviLioWithAutoIdUseCase
            // Asks providerModule for a launcher on each injection instead of reading the shared
            // galleryLauncher.
            activity.galleryNavigator = providerModule.provideGalleryLauncher()
        }

        /** The notice board screen has nothing injected of its own (its fragment has). */
        override fun inject(activity: CustomLanBoardActivity) {
        }

        // The only field set is through injectUserField, and it receives lanGateway.
        override fun inject(activity: CustomMaintenanceDialogActivity) {
            CustomMaintenanceDialogFieldInjector.injectUserField(activity, lanGateway)
        }

        // Debug screen fields: preferences, push helper, suspendable service, both navigators, the
        // shared gallery launcher and the account manager.
        override fun inject(activity: DebugToolActivity) {
            activity.userPreference = appPreferences
            activity.pushNotificationUtil = pushNotificationUtil
            activity.suspendableCaldaNorService = suspendableCaldaNorService
            activity.navigator = routeNavigator
            activity.galleryNavigator = galleryLauncher
            activity.editorNavigator = editorNavigator
            activity.accountManager = accountManager
        }
        // Five editor fields are set through EditorActivityFieldInjector; the two externals are
        // built fresh.
        override fun injectEditorActivity(activity: EditorActivity) {
            EditorActivityFieldInjector.setEditorNavigator(activity, editorNavigator)
            EditorActivityFieldInjector.setTrackingUtil(activity, analyticsTracker)
            EditorActivityFieldInjector.setUserPreferences(activity, appPreferences)
            // A new AnimatedStickerEditorExternal per injection, built on the shared temp-file
            // manager and simulator intent factory.
            EditorActivityFieldInjector.setAnimatedEditorExternal(activity, AnimatedStickerEditorExternal(tempFileManager, simulatorIntentFactory))
            // A new StaticStickerEditorExternal per injection, built on the temp-file manager and
            // routeNavigator.
            EditorActivityFieldInjector.setStaticEditorExternal(activity, StaticStickerEditorExternal(tempFileManager, routeNavigator))
        }

        // injectRecorderField receives routeNavigator and injectServiceField receives
        // analyticsTracker.
        override fun inject(activity: StaticStickerSimulatorActivity) {
            StaticStickerSimulatorFieldInjector.injectRecorderField(activity, routeNavigator)
            StaticStickerSimulatorFieldInjector.injectServiceField(activity, analyticsTracker)
        }

        // The picker's only injected value is editorNavigator.
        override fun injectPicker(instance: SamplePickerActivity) {
            SamplePickerFieldInjector.injectPickerDependency(instance, editorNavigator)
        }

        // The import screen gets editorNavigator and the shared temp-file manager.
        override fun injectImport(instance: SampleProjectImportActivity) {
            SampleProjectImportFieldInjector.injectImportDependency(instance, editorNavigator)
            SampleProjectImportFieldInjector.injectImportHelper(instance, tempFileManager)
        }
        // The image-edit screen's only injected value is tempFileManager; its view model gets the
        // rest.
        override fun inject(activity: EditImageActivity) {
            EditImageFieldInjector.injectImageField(activity, tempFileManager)
        }

        // Six gallery fields, set through GalleryFieldInjector from shared values and the camera
        // launcher factory.
        override fun injectGallery(instance: GalleryActivity) {
            GalleryFieldInjector.injectLoaderDependency(instance, routeNavigator)
            GalleryFieldInjector.injectCallbackDependency(instance, cameraLauncherFactory)
            // Passes the sticker folder path string computed at the component level.
            GalleryFieldInjector.injectTagText(instance, stickerFolderPath)
            GalleryFieldInjector.injectSelectorDependency(instance, tempFileManager)
            GalleryFieldInjector.injectPresenterDependency(instance, analyticsTracker)
            GalleryFieldInjector.injectRepositoryDependency(instance, editorNavigator)
        }

        // Two independent ifs, not else-if: an activity matching both checks would get both sets
        // of fields, and any other BaseActivity subclass gets nothing here.
        override fun injectActivity(activity: BaseActivity) {
            if (activity is DeepLinkLoaderActivity) {
                activity.userPreference = appPreferences
                // A new DeepLinkRouter per injection, built from the context and routeNavigator.
                activity.intentRouteBuilder = DeepLinkRouter(context, routeNavigator)
                activity.navigator = routeNavigator
                activity.appTaskInfoProvider = taskInspector
                activity.trackingUtil = analyticsTracker
            }
            if (activity is PreviewImageActivity) {
                // Wraps routeNavigator in a new navigation.Navigator for each injection.
                activity.navigator = navigation.Navigator(routeNavigator)
                activity.trackingUtil = analyticsTracker
            }
        }

        override fun injectPhotoEditor(activity: CreatorsStudioPhotoEditorActivity) {
            // Only CustomPhotoEditorActivity takes fields; any other photo-editor activity returns
            // here untouched.
            if (activity !is CustomPhotoEditorActivity) return
            activity.navigator = navigation.Navigator(routeNavigator)
            activity.trackingUtil = analyticsTracker
            activity.badWordValidatorFactory = BadWordValidator.BadWordValidatorFactory(generalDataManager)
            // Each create call builds a new tool-panel view model with a new deco-sticker source
            // and StampFileManager, over the shared image and usage repositories.
            activity.stickerToolPanelViewModelFactory = object : StickerToolPanelViewModelAssistedFactory {
                override fun create(stateHandler: StateHandler, lanviLio: LanviLio) = StickerToolPanelViewModel(
                    stateHandler, lanviLio,
                    StickerUseCaseModule().provideDecoStickerSource(decoStickerRepository, customStickerUsageRepository),
                    stickerImageRepository, customStickerUsageRepository, stamp.StampFileManager(),
                )
            }
        }

        // injectRecorderField receives routeNavigator and injectServiceField receives
        // analyticsTracker.
        override fun inject(activity: ExternalImageReceiverActivity) {
            ExternalImageReceiverFieldInjector.injectRecorderField(activity, routeNavigator)
            ExternalImageReceiverFieldInjector.injectServiceField(activity, analyticsTracker)
        }

        // Settings fields: navigator, fontStorage as the font file manager, tracker, lanGateway
        // and the shared csFormUtil.
        override fun inject(activity: SettingsActivity) {
            activity.navigator = routeNavigator
            activity.fontFileManager = fontStorage
            activity.trackingUtil = analyticsTracker
            activity.lanUtil = lanGateway
            activity.csFormUtil = csFormUtil
        }

        // The only injected value is analyticsTracker.
        override fun inject(activity: MyInformationActivity) {
            MyInformationActivityFieldInjector.injectActivityField(activity, analyticsTracker)
        }

        /** The creator-name screen's fields come from its view models alone. */
        override fun inject(activity: EditAuthorNameActivity) {}

        // Same pair as the receiver screen: routeNavigator, then analyticsTracker.
        override fun inject(activity: WithdrawalActivity) {
            WithdrawalFieldInjector.injectRecorderField(activity, routeNavigator)
            WithdrawalFieldInjector.injectServiceField(activity, analyticsTracker)
        }

        // The in-app browser's only injected value is the preferences object.
        override fun inject(activity: InAppBrowserActivity) {
            InAppBrowserFieldInjector.injectRecorderField(activity, appPreferences)
        }

        /** What a navigation destination's hiltViewModel() creates its view models through. */
        override fun getViewModelKeys(): Map<Class<*>, Boolean> = this@AppComponent.viewModelKeys

        // A new builder on each call; its build() needs the SavedStateHandle set first.
        override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = ViewModelBuilder()

        // Wraps a generated factory whose dispatcher Provider reads ioDispatcher when asked. A new
        // factory object is returned on each call.
        override fun inputValidationViewModelFactory(): InputValidationViewModel.InputValidationViewModelFactory =
            InputValidationViewModel_InputValidationViewModelFactory_Impl.create(
                InputValidationViewModel_Factory.create { ioDispatcher }
            ).get()

        // The sticker list screen gets the temp-LanviLio use case, the LanviLio repository and the
        // tracker.
        override fun inject(activity: StickerListActivity) {
            StickerListFieldInjector.injectSettingsField(activity, createTempLanviLioWithAutoIdUseCase)
            StickerListFieldInjector.injectRepositoryField(activity, lanviLioRepository)
            StickerListFieldInjector.injectServiceField(activity, analyticsTracker)
        }

        // Sets the navigator, project store and tracker through the simulator's field injector.
        override fun injectAnimatedStickerSimulatorActivity(activity: AnimatedStickerSimulatorActivity) {
            AnimatedStickerSimulatorFieldInjector.setRouteNavigator(activity, routeNavigator)
            AnimatedStickerSimulatorFieldInjector.setProjectCompositionStore(activity, projectCompositionStore)
            AnimatedStickerSimulatorFieldInjector.setAnalyticsTracker(activity, analyticsTracker)
        }

        // The APNG test screen's only injected value is tempFileManager.
        override fun injectStickerActivity(activity: ApngEncoderTestActivity) {
            StickerActivityFieldInjector.setStickerActivityDependency(activity, tempFileManager)
        }

        // Passes editorNavigator, the tracker and the preferences object.
        override fun injectVideoTimeRangeSelectionActivity(activity: VideoTimeRangeSelectionActivity) {
            VideoTimeRangeSelectionFieldInjector.setVideoTimeRangeSelectionDependency(activity, editorNavigator)
            VideoTimeRangeSelectionFieldInjector.setVideoTimeRangeSelectionProvider(activity, analyticsTracker)
            VideoTimeRangeSelectionFieldInjector.setVideoTimeRangeSelectionRepository(activity, appPreferences)
        }

        // Passes editorNavigator, the tracker and the preferences object through the camera
        // recorder's injector.
        override fun inject(activity: CameraRecorderActivity) {
            CameraRecorderActivityFieldInjector.injectImageField(activity, editorNavigator)
            CameraRecorderActivityFieldInjector.injectServiceField(activity, analyticsTracker)
            CameraRecorderActivityFieldInjector.injectRecorderField(activity, appPreferences)
        }

        /** The packaging screen's fields come from its view model and fragments. */
        override fun inject(activity: PackagingActivity) {}

        // Passes routeNavigator, the tracker and the preferences object.
        override fun inject(activity: PackageEndActivity) {
            PackageEndFieldInjector.injectRecorderField(activity, routeNavigator)
            PackageEndFieldInjector.injectServiceField(activity, analyticsTracker)
            PackageEndFieldInjector.injectEventField(activity, appPreferences)
        }

        // The AI entry screen gets only the shared gallery launcher.
        override fun injectAIStickerGenerationEntryActivity(activity: AIStickerGenerationEntryActivity) {
            AIStickerGenerationEntryFieldInjector.setAIStickerGenerationEntryDependency(activity, galleryLauncher)
        }

        // The object-selection screen gets only routeNavigator; its view model gets the rest.
        override fun injectObjectSelectionActivity(activity: ObjectSelectionActivity) {
            ObjectSelectionFieldInjector.setObjectSelectionDependency(activity, routeNavigator)
        }

        // Passes the temp-LanviLio use case and editorNavigator.
        override fun injectZenreTiaActivity(activity: ZenreTiaActivity) {
            ZenreTiaActivityFieldInjector.setZenreTiaActivityDependency(activity, createTempLanviLioWithAutoIdUseCase)
            ZenreTiaActivityFieldInjector.setZenreTiaActivityProvider(activity, editorNavigator)
        }
        // The deco-frame detail screen gets the shared gallery launcher and the tracker.
        override fun injectActivity(arg: ObdeNexPackageDetailActivity) {
            ObdeNexPackageDetailFieldSetters.setGalleryNavigator(arg, galleryLauncher)
            ObdeNexPackageDetailFieldSetters.setTrackingUtil(arg, analyticsTracker)
        }

        // The deco-frame preview screen gets the gallery launcher, routeNavigator and the tracker.
        override fun injectActivity(arg: StaticStickerObdeNexPackagePreviewActivity) {
            StaticStickerObdeNexPackagePreviewFieldSetters.setGalleryNavigator(arg, galleryLauncher)
            StaticStickerObdeNexPackagePreviewFieldSetters.setNavigator(arg, routeNavigator)
            StaticStickerObdeNexPackagePreviewFieldSetters.setTrackingUtil(arg, analyticsTracker)
        }
    }

    /**
     * Like the activity component, this holds no fields and reads the component-level lazies. A
     * new one is made for each fragment builder's build().
     */
    private inner class FragmentComponentImpl : FragmentComponent,
        GeneratedComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        LoginMenuFragmentInjector,
        BaseFragmentInjector,
        StickerOrderEditingFragmentInjector,
        SimpleEditTextFragmentInjector,
        MultipleStickerDetailFragmentInjector,
        MoveStickerFragmentInjector,
        MainStickerSelectingFragmentInjector,
        CustomLanBoardFragmentInjector,
        PackageStickerSelectingFragmentInjector,
        PackageMainStickerSelectingFragmentInjector,
        PackageDetailFragmentInjector,
        SellableAreaFragmentInjector,
        PackagePreviewFragmentInjector,
        PortraitRightsFragmentInjector,
        StickerMetaEditFragmentInjector,
        TrimmingTopFragmentInjector {

        override fun inject(fragment: CustomLanBoardFragment) {
            // Asks serviceModule for a new CsFormUtil on each injection instead of using the
            // shared csFormUtil property.
            fragment.csFormUtil = serviceModule.provideCsFormUtil(context, lineApiClient)
            fragment.navigator = routeNavigator
        }

        /**
         * Same factory source as activities, so fragment view models come from the same two maps.
         */
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            internalFactoryFactory()

        /**
         * Four login-menu fields set through LoginMenuFragmentFieldSetter from shared instances.
         */
        override fun inject(item: LoginMenuFragment) {
            LoginMenuFragmentFieldSetter.setLanUtil(item, lanGateway)
            LoginMenuFragmentFieldSetter.setNavigator(item, routeNavigator)
            LoginMenuFragmentFieldSetter.setTrackingUtil(item, analyticsTracker)
            LoginMenuFragmentFieldSetter.setUserPreference(item, appPreferences)
        }

        /**
         * Smart casts in each branch select the typed inject overloads below, so
         * StickerMetaEditFragment gets its validator and tracker, while
         * StickerOrderEditingFragment gets nothing. The first matching branch wins, and
         * BaseFragment subclasses not listed get nothing.
         */
        override fun inject(fragment: BaseFragment) {
            when (fragment) {
                is StickerListFragment -> {
                    // The sticker list fragment takes the shared gallery launcher, both navigators
                    // and stickerMakerStore as its file manager.
                    fragment.galleryNavigator = galleryLauncher
                    fragment.navigator = routeNavigator
                    fragment.editorNavigator = editorNavigator
                    fragment.fileManager = stickerMakerStore
                    // A new validator factory per injection, so each fragment reads the bad-word
                    // list afresh.
                    fragment.stickerMetaValidatorFactory = stickerMetaValidatorFactory()
                    fragment.trackingUtil = analyticsTracker
                }
                is StickerOrderEditingFragment -> inject(fragment)
                is StickerSimulatorFragment -> fragment.trackingUtil = analyticsTracker
                is StickerMetaEditFragment -> inject(fragment)
                is ReviewCompleteFragment -> {
                    // The review-complete fragment gets the event bus and routeNavigator.
                    fragment.appEventBus = appEventBus
                    fragment.navigator = routeNavigator
                }
                is AvatarPoseSelectorFragment -> fragment.editorNavigator = editorNavigator
            }
        }

        /** The order editor takes nothing from the graph. */
        override fun inject(item: StickerOrderEditingFragment) {}

        /**
         * Gets the tracker and an input-validation factory built here for each injection.
         */
        override fun inject(item: SimpleEditTextFragment) {
            SimpleEditTextFragmentFieldSetter.setTrackingUtil(item, analyticsTracker)
            // The generated factory's Provider reads ioDispatcher only when it is asked for a
            // dispatcher.
            SimpleEditTextFragmentFieldSetter.setViewModelFactory(
                item,
                InputValidationViewModel_InputValidationViewModelFactory_Impl.createFactoryProvider(
                    InputValidationViewModel_Factory.create { ioDispatcher }
                ).get()
            )
        }

        /**
         * Passes stickerMakerStore and routeNavigator.
         */
        override fun inject(item: MultipleStickerDetailFragment) {
            MultipleStickerDetailFragmentFieldSetter.setFileManager(item, stickerMakerStore)
            MultipleStickerDetailFragmentFieldSetter.setStickerService(item, routeNavigator)
        }

        /**
         * The move fragment's only field is routeNavigator.
         */
        override fun inject(item: MoveStickerFragment) {
            item.navigator = routeNavigator
        }

        /** The main sticker chooser takes nothing from the graph. */
        override fun inject(item: MainStickerSelectingFragment) {}

        /**
         * The only field is the tracker.
         */
        override fun inject(item: PackageStickerSelectingFragment) {
            item.trackingUtil = analyticsTracker
        }

        /**
         * The only field is the tracker.
         */
        override fun inject(item: PackageMainStickerSelectingFragment) {
            item.trackingUtil = analyticsTracker
        }

        override fun inject(item: PackageDetailFragment) {
            item.trackingUtil = analyticsTracker
            item.copyrightValidatorFactory = copyrightValidatorFactory()
        }

        /** The sellable-area chooser takes nothing from the graph. */
        override fun inject(item: SellableAreaFragment) {}

        /**
         * The only field is the tracker, set through its field setter.
         */
        override fun inject(item: PackagePreviewFragment) {
            PackagePreviewFragmentFieldSetter.setTrackingUtil(item, analyticsTracker)
        }

        /**
         * Gets routeNavigator, the event bus and the tracker.
         */
        override fun inject(item: PortraitRightsFragment) {
            item.navigator = routeNavigator
            item.appEventBus = appEventBus
            item.trackingUtil = analyticsTracker
        }

        /**
         * Seven fields through TrimmingTopFragmentFieldSetter, including the camera launcher
         * factory.
         */
        override fun inject(item: TrimmingTopFragment) {
            TrimmingTopFragmentFieldSetter.setCameraLauncherFactory(item, cameraLauncherFactory)
            TrimmingTopFragmentFieldSetter.setEditorNavigator(item, editorNavigator)
            // setStickerStore receives routeNavigator.
            TrimmingTopFragmentFieldSetter.setStickerStore(item, routeNavigator)
            TrimmingTopFragmentFieldSetter.setImageSaver(item, stickerMakerStore)
            TrimmingTopFragmentFieldSetter.setImageLoader(item, tempFileManager)
            TrimmingTopFragmentFieldSetter.setTrackingUtil(item, analyticsTracker)
            TrimmingTopFragmentFieldSetter.setUserPreference(item, appPreferences)
        }

        override fun inject(item: StickerMetaEditFragment) {
            // A new meta-validator factory for each injection.
            StickerMetaEditFragmentFieldSetter.setStickerMetaServerValidatorFactory(item, stickerMetaValidatorFactory())
            StickerMetaEditFragmentFieldSetter.setTrackingUtil(item, analyticsTracker)
        }
    }

    /**
     * Each call returns a new builder; the service passed in is ignored.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
        override fun service(service: android.app.Service): ServiceComponentBuilder = this

        // Each build makes a new service component with no state of its own.
        override fun build(): ServiceComponent = ServiceComponentImpl()
    }

    /**
     * Only FirebasePushNotificationService has an injector here.
     */
    private inner class ServiceComponentImpl : ServiceComponent,
        GeneratedComponent,
        FirebasePushNotificationServiceInjector {

        /**
         * The push service gets the shared event bus and push helper, the same instances the
         * screens use.
         */
        override fun inject(service: FirebasePushNotificationService) {
            service.appEventBus = appEventBus
            service.pushNotificationUtil = pushNotificationUtil
        }
    }

    /**
     * One builder per view-model request; the only state it collects is the SavedStateHandle.
     */
    private inner class ViewModelBuilder : ViewModelComponentBuilder {
        private var savedStateHandle: SavedStateHandle? = null

        /**
         * Stores the handle so build() can pass it on.
         */
        override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder =
            apply { savedStateHandle = handle }

        /**
         * The lifecycle is ignored; nothing built here receives it.
         */
        override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this

        /**
         * Throws IllegalArgumentException if savedStateHandle() was not called first.
         */
        override fun build(): ViewModelComponent = ViewModelComponentImpl(
            requireNotNull(savedStateHandle) { "savedStateHandle not set" }
        )
    }

    /** One per view model; hands Hilt's view-model factory the creators above. */
    private inner class ViewModelComponentImpl(
        private val savedStateHandle: SavedStateHandle,
    ) : ViewModelComponent,
        GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {

        /**
         * Builds a fresh map for each component, so every view model's creators capture that view
         * model's own handle.
         */
        override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = viewModelProviders(savedStateHandle)

        /**
         * An empty map: no view model is created with assisted arguments through this path.
         */
        override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
    }
}
