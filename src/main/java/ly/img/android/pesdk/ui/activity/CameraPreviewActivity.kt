/*
 * Runs a full-screen camera screen that either photographs with the live camera or picks a gallery
 * image, then turns that image into this activity's result. A captured uri arrives in e and a
 * picked uri in onActivityResult under request code 1; both go through applySourceUri, which
 * stores it in LoadSettings and then either starts the editor under request code 2 or returns the
 * uri directly. Filter choice and intensity are written to FilterSettings from the horizontal list
 * and the slider, and the slider fades out through hideBarTimer. The preview and the state
 * listener are attached in onResume and detached in onPause.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.core.app.ActivityCompat
import camera.CameraFacing
import camera.FlashMode
import camera.SceneMode
import camerares.CameraDrawables
import camerares.CameraIds
import camerares.CameraLayouts
import camerares.CameraStrings
import commonres.CommonStrings
import ly.img.android.acs.CameraView
import ly.img.android.acs.i_2
import ly.img.android.f_2
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.S_2
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.v_2
import result.EditorSDKResult
import support.PermissionRequest
import animators.ViewArrayAnimatorListener

open class CameraPreviewActivity : x_2(), ly.img.android.pesdk.ui.adapter.b_2.l_2<AbstractIdItem>,
  CameraView.c_2,
  ly.img.android.acs.d_2.e_2,
  SeekSlider.a_2 {

  private var cameraView: CameraView? = null
  private var lastImagePreview: ImageSourceView? = null
  private var flashButton: View? = null
  private var flashLabel: TextView? = null
  private var hdrToggle: ToggleButton? = null
  private var filterList: HorizontalListView? = null
  private var filterPanel: ExpandableView? = null
  private var intensitySlider: SeekSlider? = null
  private var cameraSession: ly.img.android.acs.e_2? = null

  /**
   * Each state object is fetched from stateHandler on first access and then reused for the life of
   * the activity.
   */
  private val cameraState: CameraState by lazy {
    stateHandler[CameraState::class]
  }

  private val editorSaveState: EditorSaveState by lazy {
    stateHandler[EditorSaveState::class]
  }

  private val filterSettings: FilterSettings by lazy {
    stateHandler[FilterSettings::class]
  }

  /**
   * Holds the UI thread's priority from before onResume raised it, so onPause can restore it.
   */
  private var savedThreadPriority: Int = Thread.NORM_PRIORITY

  /**
   * Checked by the hide block set in onCreate, so the slider is not animated while paused.
   */
  private var isResumed = false

  private var preview: i_2? = null

  /**
   * onCreate gives it the block that fades the slider out; slider moves, filter picks and showing
   * the slider pass it 3000.
   */
  private val hideBarTimer = S_2<Enum<*>>(null)

  /**
   * Must run after setContentView; each cast throws if the view under that id has another type.
   */
  private fun initViews() {
    val shutter = findViewById<View>(CameraIds.shutterButton) as ShutterButton
    val openGalleryButton = findViewById<View>(CameraIds.galleryButton) as GalleryButton
    val switchButton = findViewById<View>(CameraIds.switchCameraButton) as ImageSourceView
    cameraView = findViewById<View>(CameraIds.cameraView) as CameraView
    flashButton = findViewById(CameraIds.flashButton)
    lastImagePreview = findViewById<View>(CameraIds.lastImagePreview) as ImageSourceView
    flashLabel = findViewById<View>(CameraIds.flashLabel) as TextView
    hdrToggle = findViewById<View>(CameraIds.hdrToggle) as ToggleButton
    filterList = findViewById<View>(CameraIds.filterList) as HorizontalListView
    filterPanel = findViewById<View>(CameraIds.filterPanel) as ExpandableView;
    val filterButton = findViewById<View>(CameraIds.filterButton) as ExpandToggleButton

    shutter.setOnClickListener { onTakePicture(it) }
    switchButton.setOnClickListener { onSwitchCamera(it) }
    flashButton?.setOnClickListener { onToggleFlashLight(it) }
    openGalleryButton.setOnClickListener { openGallery(it as GalleryButton) }
    hdrToggle?.setOnCheckedChangeListener { button, isChecked ->
      setHdrEnabled(button as ToggleButton, isChecked)
    }
    // The slider is shown only when the button is checked and the current filter's m() is true;
    // otherwise it is faded out.
    filterButton.setOnCheckedChangeListener { button, isChecked ->
      setFilterPanelVisible(button as ExpandToggleButton, isChecked)
      animateBarVisibility(filterSettings.T().m() && isChecked, false)
    }

    switchButton.setImageSource(ImageSource.create(CameraDrawables.switchCamera))
    lastImagePreview?.setImageSource(ImageSource.create(CameraDrawables.lastImagePlaceholder))
  }

  /**
   * Request code 1 is matched in onActivityResult; cameraState.c0() runs only if the picker
   * started, and with no picker a toast appears and state is left as is.
   */
  open fun openGallery(galleryButton: GalleryButton) {
    val pickIntent = Intent(Intent.ACTION_PICK)
    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
    try {
      startActivityForResult(pickIntent, 1)
      cameraState.c0()
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(f_2.b(), CameraStrings.galleryNotFound, Toast.LENGTH_LONG).show()
    }
  }

  open fun setHdrEnabled(hdrButton: ToggleButton, isChecked: Boolean) {
    cameraView?.q(if (isChecked) SceneMode.HDR else SceneMode.AUTO)
  }

  open fun onTakePicture(button: View) {
    cameraState.d0()
    cameraView?.j(this)
  }

  /**
   * Blocks the caller until a Uri is handed over through result: the last block given to f0 stores
   * W() in it, d() supplies the return value, and the other block may ask for storage permission.
   */
  override fun a(): Uri {
    val result = ThreadUtils.k_2<Uri>()
    result.c()

    // Waits until the camera state has delivered the output uri.
    cameraState.f0(this, { requestStoragePermission() }) {

      result.a(cameraState.W())

    }

    return result.d() as Uri
  }

  /**
   * A captured photo follows the same path as a gallery pick from here on.
   */
  override fun e(outputUri: Uri) {
    cameraState.e0()
    applySourceUri(outputUri)
  }

  override fun p(exception: Exception) {

  }

  /**
   * The update is posted to flashButton so the label and toggle change on the UI thread; if
   * flashButton is null nothing is updated.
   */
  override fun g(state: ly.img.android.acs.d_2.d_3) {
    flashButton?.post {
      val mode = cameraView?.getFlashMode()

      // AUTO and ON have their own labels; any other mode, including null, shows the off label.
      flashLabel?.text = when (mode) {
        FlashMode.AUTO -> resources.getString(CameraStrings.flashAuto)
        FlashMode.ON -> resources.getString(CameraStrings.flashOn)
        else -> resources.getString(CameraStrings.flashOff)
      }

      val isHdr = state.v() == SceneMode.HDR

      cameraState.i0(isHdr)
      hdrToggle?.isChecked = isHdr
      // INVISIBLE rather than GONE keeps the toggle's space in the layout when HDR is not offered.
      hdrToggle?.visibility = if (cameraView?.k("hdr")
              == true) View.VISIBLE else View.INVISIBLE

    }
  }

  /**
   * If a rationale should be shown, only a toast appears; otherwise a dialog offers to open this
   * app's system settings page when the callback gets true.
   */
  protected open fun requestStoragePermission() {
    if (
            ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
    ) {
      Toast.makeText(this, getString(CommonStrings.storagePermissionRationale), Toast.LENGTH_LONG)
              .show()
    } else {
      ly.img.android.pesdk.ui.widgets.x_2(this).g {

        if (it) {
          val intent = Intent()
          intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
          intent.data = Uri.fromParts("package", packageName, null)
          startActivity(intent)
        }

      }.i(
              findViewById(CameraIds.rootView),
              getString(CommonStrings.storagePermissionTitle),
              getString(CommonStrings.storagePermissionMessage),
              getString(CommonStrings.storagePermissionSettings),
              getString(CommonStrings.storagePermissionCancel))

    }
  }

  /**
   * For code 1, only a supported image in an OK result is applied; null data, a non-OK result or
   * an unsupported image all end in b0(). Code 2 passes the editor's result code and data through
   * and finishes. Other codes are ignored.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 1) {
      if (data != null) {
        if (resultCode == Activity.RESULT_OK) {
          if (ImageSource.create(data.data).isSupportedImage()) {
            applySourceUri(data.data)
          } else {
            Toast.makeText(f_2.b(), R.string.imgly_camera_image_not_supported, Toast.LENGTH_LONG).show()
            cameraState.b0()
          }
        } else {
          cameraState.b0()
        }
      } else {
        cameraState.b0()
      }
    } else if (requestCode == 2) {
      setResult(resultCode, data)
      finish()
    }
  }

  /**
   * When CameraSettings.U() is true, the current settings are dumped and the editor is started
   * under request code 2; otherwise the source uri serves as both source and result.
   */
  private fun applySourceUri(sourceUri: Uri?) {
    stateHandler[LoadSettings::class].U(sourceUri)
    if (stateHandler[CameraSettings::class].U()) {
      val settingsList = stateHandler.createSettingsListDump()
      val builder = PhotoEditorBuilder(this)
      builder.j(settingsList)
      builder.k(this, 2)
    } else {
      saveResult(sourceUri, sourceUri)
    }
  }

  /**
   * The result intent is built on a worker thread; ProgressState, setResult and finish run back on
   * the UI thread, with setResult before finish so the result is delivered.
   */
  open fun saveResult(sourceUri: Uri?, resultUri: Uri?) {
    ThreadUtils.h().addTask(object : ThreadUtils.WorkerThreadRunnable("OnResultSaving") {
      override fun run() {
        val result = EditorSDKResult.Builder(EditorSDKResult.Status.EXPORT_DONE)
        result.setProduct(ly.img.android.d_2.PESDK)
        result.setSettingsList(stateHandler.createSettingsListDump())
        result.setSourceUri(sourceUri)
        result.setResultUri(resultUri)
        runOnUiThread {
          stateHandler.m(ProgressState::class.java).A()
          setResult(Activity.RESULT_OK, result.toIntent())
          finish()
        }
      }
    })
  }

  override fun onBackPressed() {
    super.onBackPressed()

    setResult(Activity.RESULT_CANCELED)
  }

  /**
   * The theme is set before setContentView so the layout inflates with it.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(stateHandler.N1(UiConfigTheme::class.java).T())
    setContentView(CameraLayouts.cameraPreviewActivity)
    initViews()

    // The fade-out is skipped when the activity is not resumed.
    hideBarTimer.d { if (isResumed) animateBarVisibility(false, false) }

    // Range 0 to 1 in 255 steps; value and snap point come from the current filter's k(), and the
    // neutral start from its l().
    intensitySlider = findViewById(CameraIds.intensitySlider)
    intensitySlider?.let {
      it.m(0f, 1f)
      intensitySlider?.steps = 255
      val intensity = filterSettings.T().k()
      it.value = intensity
      it.snapValue = intensity
      it.neutralStartPoint = filterSettings.T().l()

      it.setOnSeekBarChangeListener(this)
    }
    // Without the FILTER feature the list is hidden; otherwise the adapter is filled from
    // UiConfigFilter and the item whose id matches the current filter's e() is selected.
    if (!ly.img.android.d_2.PESDK.i(ly.img.android.b_2.FILTER)) {
      filterList?.visibility = View.GONE
    } else {
      val horizontalFilterAdapter = ly.img.android.pesdk.ui.adapter.b_2()
      val filterListSource = d()
              .N1(UiConfigFilter::class.java).I()

      horizontalFilterAdapter.e0(filterListSource, false)
      horizontalFilterAdapter.g0(this)
      horizontalFilterAdapter.i0(filterListSource.getById(filterSettings.T().e()))

      filterList?.adapter = horizontalFilterAdapter
    }


    // Any failure is printed and ignored; cameraSession then stays null, so onStart and onStop
    // skip it.
    try {
      cameraSession = stateHandler.m(CameraSettings::class.java).X()
      ly.img.android.acs.d_2.x().O(cameraSession)
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }


  /**
   * The session's a() runs before super.onStart and its b() before super.onStop.
   */
  override fun onStart() {
    cameraSession?.a()
    super.onStart()
  }

  override fun onStop() {
    cameraSession?.b()
    super.onStop()
  }

  /**
   * A new preview is made on each resume, and facing, HDR and flash are restored from cameraState.
   */
  override fun onResume() {
    super.onResume()
    val newCameraPreview = i_2(this)
    preview = newCameraPreview
    cameraView?.setPreview(newCameraPreview)
    cameraView?.setCameraFacing(cameraState.T())
    // The toggle is checked only when q reports HDR, not merely when HDR was asked for.
    hdrToggle?.isChecked = SceneMode.HDR == cameraView?.q(if (cameraState.X()) SceneMode.HDR else SceneMode.AUTO)
    setFlashMode(cameraState.U())
    isResumed = true

    // The UI thread runs at MAX_PRIORITY while resumed; onPause puts back the saved value.
    val thread = Thread.currentThread()
    savedThreadPriority = thread.priority
    thread.priority = Thread.MAX_PRIORITY

    // The listener is attached before m() so state changes reach g.
    cameraView?.setOnStateChangeListener(this)
    cameraView?.m()
  }

  /**
   * Returns what the camera view reports for p, or null when there is no camera view.
   */
  private fun setFlashMode(newMode: FlashMode): FlashMode? {
    return cameraView?.p(newMode)
  }

  /**
   * isResumed is cleared first so a pending hide block does nothing during or after the pause.
   */
  override fun onPause() {
    isResumed = false
    cameraView?.l()
    cameraView?.setOnStateChangeListener(null)
    v_2.c().i()
    Thread.currentThread().priority = savedThreadPriority
    super.onPause()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)

    // The fullscreen flags are applied again each time the window regains focus.
    if (hasFocus) {
      cameraView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              or View.SYSTEM_UI_FLAG_FULLSCREEN
              or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }
  }

  /**
   * The facing returned by setCameraFacing is what gets stored; any facing other than FRONT
   * switches to FRONT.
   */
  open fun onSwitchCamera(switchButton: View) {
    cameraView?.let { cv ->
      cameraState.g0(
              when (cv.getCameraFacing()) {
                CameraFacing.FRONT -> cv.setCameraFacing(CameraFacing.BACK)
                else -> cv.setCameraFacing(CameraFacing.FRONT)
              }
      )
    }
  }

  /**
   * Cycles AUTO to OFF, ON to AUTO, and any other mode to ON; when setFlashMode returns null, OFF
   * is stored.
   */
  open fun onToggleFlashLight(flashButton: View) {
    cameraView?.let { v ->
      val newValue: FlashMode = when (v.getFlashMode()) {
        FlashMode.AUTO -> setFlashMode(FlashMode.OFF)
        FlashMode.ON -> setFlashMode(FlashMode.AUTO)
        else -> setFlashMode(FlashMode.ON)
      } ?: FlashMode.OFF
      cameraState.h0(newValue)
    }
  }

  /**
   * Opening calls the panel's b() before Z(); closing calls Y() before the panel's a().
   */
  open fun setFilterPanelVisible(showFilterButton: ExpandToggleButton, isChecked: Boolean) {

    if (isChecked) {
      filterPanel?.b()
      cameraState.Z()
    } else {
      cameraState.Y()
      filterPanel?.a()
    }
  }

  /**
   * Each move writes the intensity straight to FilterSettings and passes 3000 to the timer.
   */
  override fun onOnSeekBarValueChange(bar: SeekSlider, value: Float) {
    filterSettings.b0(value)
    hideBarTimer.g(3000)
  }

  override fun onOnSeekBarThumbLeaved(bar: SeekSlider, value: Float) {
    // Not required.
  }

  /**
   * A null item or an item with no matching filter asset changes nothing.
   */
  override fun onItemClick(item: AbstractIdItem?) {
    if (item != null) {
      val filter: FilterAsset? = item.findAsset(stateHandler.N1(AssetConfig::class.java).Y(FilterAsset::class.java))

      if (filter != null) {
        val oldFilter = filterSettings.T()

        intensitySlider?.snapValue = filter.k()

        // Equal default intensities only move the neutral point; otherwise the intensity is set
        // and the slider animates. For example, going from a filter with k() 0.75 to one with k()
        // 1.0 sets intensity 1.0 and slides the thumb from its current value to 1.0.
        if (filter.k() == oldFilter.k()) {
          intensitySlider?.neutralStartPoint = filter.l()

        } else {
          intensitySlider?.snapValue = filter.k()

          filterSettings.b0(filter.k())

          animateIntensity(filter.k(), filter.l())
        }

        // The filter is stored after the slider is updated; the slider then shows or hides by the
        // new filter's m().
        filterSettings.Y(filter)


        filterList?.scrollItemToVisibleArea(item)

        animateBarVisibility(filter.m(), false)
        hideBarTimer.g(3000)
      }
    }
  }

  /**
   * Fades alpha from its current value to 1 or 0, showing also passes 3000 to the timer, and delay
   * adds 300 ms before the start; without a slider nothing happens.
   */
  private fun animateBarVisibility(barVisible: Boolean, delay: Boolean) {
    val slider: View = intensitySlider ?: return

    val set = AnimatorSet()
    set.playTogether(
            ObjectAnimator.ofFloat(slider, "alpha", slider.alpha, if (barVisible) 1f else 0f)
    )
    if (barVisible) {
      hideBarTimer.g(3000)
    }
    set.addListener(ViewArrayAnimatorListener(slider))
    if (delay) {
      set.startDelay = 300
    }
    set.start()
  }

  /**
   * ObjectAnimator looks up setters by these property names, so both values animate together from
   * the slider's current values; without a slider nothing happens.
   */
  private fun animateIntensity(intensityValue: Float, neutralStartValue: Float) {
    val slider = intensitySlider ?: return

    val set = AnimatorSet()
    set.playTogether(
            ObjectAnimator.ofFloat(slider,
                    "neutralStartPoint",
                    slider.neutralStartPoint,
                    neutralStartValue
            ),
            ObjectAnimator.ofFloat(slider,
                    "value",
                    slider.value,
                    intensityValue
            )
    )
    set.start()
  }

  companion object
}
