package com.linecorp.caldanor.activity

import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsTracker
import app.R
import app.campaign.LanviLioRepository
import app.dialog.result.BaseResultDialogFragment
import app.dialog.result.DialogResultListener
import app.extension.FragmentAnimation
import app.sticker.usecase.CreateTempLanviLioWithAutoIdUseCase
import caldanor.fragment.LanviLioNotFoundDialogFragment
import caldanor.fragment.StickerListFragment
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import logging.Logger2

/**
 * The sticker folder screen: hosts [StickerListFragment] and loads the folder it is opened for
 * into the shared [StickerListViewModel]. The folder comes from the intent: the folder itself
 * ("lanviLio", from the drafts list, or after a move with "reinitTransitionAnimation"), its id
 * ("lanviLioId"; a folder that is gone shows the "folder not found" dialog), or images shared into
 * the app ("uriList", "referrer"), which go into a new folder or the latest one with room.
 */
class StickerListActivity : StickerListHiltActivity(), DialogResultListener {

    lateinit var createTempLanviLioWithAutoId: CreateTempLanviLioWithAutoIdUseCase
    lateinit var groupRepository: LanviLioRepository
    lateinit var trackingUtil: AnalyticsTracker

    private val viewModel: StickerListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FragmentContainerView(this).apply { id = R.id.stickers_main_container })
        viewModel.restoreState(savedInstanceState)
        // A view model kept across a configuration change already holds the folder.
        if (!viewModel.isViewModelAlive) {
            loadLanviLio(intent, restored = viewModel.takeIf { it.isCurrentLanviLioInitialized() }?.currentLanviLio)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        @Suppress("DEPRECATION")
        (intent.getSerializableExtra("reinitTransitionAnimation") as? FragmentAnimation)?.let {
            @Suppress("DEPRECATION")
            overridePendingTransition(it.enter, it.exit)
        }
        loadLanviLio(intent, restored = null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    /** The "folder not found" dialog's only button closes the screen. */
    override fun bindResult(resultObservable: Single<BaseResultDialogFragment.DialogResult>) {
        resultObservable.subscribe({ finish() }, { finish() })
    }

    private fun loadLanviLio(intent: Intent, restored: LanviLio?) {
        lifecycleScope.launch {
            val uriList = intent.parcelableListOf<Uri>("uriList")
            val lanviLio = restored
                ?: intent.extraOf<LanviLio>("lanviLio")
                ?: intent.getLongExtra("lanviLioId", -1L).takeIf { it >= 0 }?.let { id ->
                    runCatching { groupRepository.findLanviLioById(id).await() }
                        .onFailure { Logger2.info(it, "Sticker folder $id not found.") }
                        .getOrNull() ?: return@launch LanviLioNotFoundDialogFragment.show(supportFragmentManager, "lanviLioNotFound")
                }
                ?: uriList?.let { viewModel.getReusableStaticLanviLioForSharedImport(it.size) }
                ?: createTempLanviLioWithAutoId(StickerType.STATIC)
            viewModel.markViewModelAlive()
            viewModel.loadStickerList(lanviLio)
            showFolderScreen()
            viewModel.loadPackageCapacityCandidateList(lanviLio.stickerType)
            viewModel.dispatch(StickerListViewModel.UiEvent.RefreshCampaignList)
            if (uriList != null) {
                val windowSize = Point(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
                val referrer = intent.getStringExtra("referrer").orEmpty()
                if (referrer.isEmpty()) {
                    viewModel.importStickerImagesFromLocalImageUriList(uriList, windowSize)
                } else {
                    viewModel.importStickerFromExternalImageUriList(uriList, referrer, windowSize)
                }
            }
        }
    }

    /**
     * Adds the folder screen once the view model holds its folder (the screen reads it from its
     * first frame); a restored or reloaded screen is already there.
     */
    private fun showFolderScreen() {
        val tag = StickerListFragment::class.java.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) != null) return
        // The screen is shown as soon as it is added: this host drives the fragment's
        // user-visible hint (its first resume comes before the window shows it).
        @Suppress("DEPRECATION")
        val fragment = StickerListFragment.newInstance().apply { userVisibleHint = true }
        supportFragmentManager.beginTransaction()
            .add(R.id.stickers_main_container, fragment, tag)
            // The folder may load after the state was saved; a screen restored without the
            // fragment adds it again from the restored folder.
            .commitAllowingStateLoss()
    }

    private inline fun <reified T : android.os.Parcelable> Intent.extraOf(name: String): T? =
        if (Build.VERSION.SDK_INT >= 33) getParcelableExtra(name, T::class.java)
        else @Suppress("DEPRECATION") getParcelableExtra(name) as? T

    private inline fun <reified T : android.os.Parcelable> Intent.parcelableListOf(name: String): List<T>? =
        if (Build.VERSION.SDK_INT >= 33) getParcelableArrayListExtra(name, T::class.java)
        else @Suppress("DEPRECATION") getParcelableArrayListExtra(name)
}
