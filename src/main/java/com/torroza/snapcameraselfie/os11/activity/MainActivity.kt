/*
 * Runs a live filtered camera screen with three modes: photo, square and video. onCreate builds
 * the filter list and attaches GPUImage to the CameraPreview, and once camera permission is held
 * it hands setup to CameraLoader, which opens the camera on its own HandlerThread. Taps, FocusView
 * swipes and OptionView picks change shared state fields (cameraMode, mFilterIndex, timerIndex,
 * the flash indices, isRecording, isCapturing, timeLeftToCapture), then call updateUI, which
 * redraws the icons from those fields. Photos go through takePicture and TakePhotoPictureCallback,
 * and video goes through a GPUImageMovieWriter placed in the GPUImage filter chain. The filter
 * list in onCreate and the one in getFilterFromFilterList are indexed by the same position, so
 * their order must match.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.google.firebase.driver.Phoenix
import com.google.firebase.driver.RateDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.camera.CameraOrientationListener
import com.torroza.snapcameraselfie.os11.camera.CameraPreview
import com.torroza.snapcameraselfie.os11.custom.FocusView
import com.torroza.snapcameraselfie.os11.custom.OptionView
import com.torroza.snapcameraselfie.os11.enum_.CameraMode
import com.torroza.snapcameraselfie.os11.filter.IFAmaroFilter
import com.torroza.snapcameraselfie.os11.filter.IFBrannanFilter
import com.torroza.snapcameraselfie.os11.filter.IFEarlybirdFilter
import com.torroza.snapcameraselfie.os11.filter.IFHefeFilter
import com.torroza.snapcameraselfie.os11.filter.IFInkwellFilter
import com.torroza.snapcameraselfie.os11.filter.IFLomoFilter
import com.torroza.snapcameraselfie.os11.filter.IFNashvilleFilter
import com.torroza.snapcameraselfie.os11.filter.IFSierraFilter
import com.torroza.snapcameraselfie.os11.filter.IFWaldenFilter
import com.torroza.snapcameraselfie.os11.gpuimage.CameraHelper
import com.torroza.snapcameraselfie.os11.models.SupportedValues
import com.torroza.snapcameraselfie.os11.ultils.Ultility
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import org.jetbrains.anko.doAsync

/**
 * Countdown seconds indexed by timerIndex 0, 1 and 2, with TIMER_LEFT_TEXT holding the matching
 * labels, so index 1 means a 3 s wait shown as 3s. The two arrays must keep the same length and
 * order.
 */
val TIMER_LEFT = arrayOf(0, 3, 5)
val TIMER_LEFT_TEXT = arrayOf("Off", "3s" , "5s")//show text camera timer and flash mode.
/**
 * Labels for flashIndex and videoFlashIndex. The order 0 Auto, 1 On, 2 Off matches the flash modes
 * chosen in changePhotoFlashMode.
 */
val FLASH_TEXT = arrayOf("Auto", "On", "Off")

/**
 * Check if this devices has a camera
 */
fun checkCameraHardware(context: Context): Boolean {
    // FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a front
    // camera gets false here and onCreate shows the No Camera dialog.
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
}

/**
 * Returns the file path of the newest image in the shared MediaStore, sorted by DATE_TAKEN
 * descending. It returns an empty string when READ_EXTERNAL_STORAGE is not granted or no image
 * exists, and callers test for that empty string before loading a thumbnail.
 */
fun getLatestImage(context: Context): String {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        return ""
    } else {
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.MIME_TYPE)
        val cursor = context.contentResolver
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // Which columns to return
                        projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC")

        var galleryImageUrl = ""

        if (cursor.moveToFirst()) {
            // Index 1 is the DATA column of the projection, the path on disk that Glide later
            // loads.
            galleryImageUrl = cursor.getString(1)
        }
        cursor.close()
        return galleryImageUrl
    }

}

/**
 * Builds a fresh list of filter instances on each call and returns the one at filterIndex, so each
 * caller gets its own filter object rather than the one held in mFilterList. The order must match
 * mFilterList in onCreate, because the adapter position picked in the filter strip arrives here as
 * filterIndex. An index outside 0..17 throws.
 */
fun getFilterFromFilterList(context: Context, filterIndex:Int): GPUImageFilter? {
    val filterList = arrayListOf(
            MainActivity.FilterEntity("None", null, GPUImageFilter()),

            MainActivity.FilterEntity("Vignette", null, GPUImageVignetteFilter(PointF(0.5f, 0.5f),
                    floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)),
            MainActivity.FilterEntity("Gray scale", null, GPUImageGrayscaleFilter()),
            MainActivity.FilterEntity("Amaro", null, IFAmaroFilter(context)),
            MainActivity.FilterEntity("Brannan", null, IFBrannanFilter(context)),
            MainActivity.FilterEntity("Sierra", null, IFSierraFilter(context)),
            MainActivity.FilterEntity("Earlybird", null, IFEarlybirdFilter(context)),
            MainActivity.FilterEntity("Hefe", null, IFHefeFilter(context)),
            MainActivity.FilterEntity("Lomo", null, IFLomoFilter(context)),
            MainActivity.FilterEntity("Nashville", null, IFNashvilleFilter(context)),
            MainActivity.FilterEntity("Start", null, GPUImageColorInvertFilter()),
            MainActivity.FilterEntity("Walden", null, IFWaldenFilter(context)),
            MainActivity.FilterEntity("Sepia", null, GPUImageSepiaToneFilter()),
            MainActivity.FilterEntity("Distortion", null, GPUImageBulgeDistortionFilter()),
            MainActivity.FilterEntity("Toon", null, GPUImageToonFilter()),
            MainActivity.FilterEntity("Sketch", null, GPUImageSketchFilter()),
            MainActivity.FilterEntity("Dilation", null, GPUImageDilationFilter()),
            MainActivity.FilterEntity("Inkwell", null, IFInkwellFilter(context))
    )
    return filterList[filterIndex].filterType//get choosen filter
}

/**
 * Picks the value to use from a camera's supported list: the requested value if present, else
 * default_value, else the first entry. Example: values [auto, on, off] with value torch and
 * default off gives off, and with default red-eye it gives auto. A null list or one with a single
 * entry yields null, so that setting counts as not selectable.
 */
fun checkModeIsSupported(values: List<String>?, value: String, default_value: String): SupportedValues? {
    return if (values != null && values.size > 1) {
        val modeSelected = if (values.contains(value)) value
        else if (values.contains(default_value))
            default_value
        else values[0]
        return SupportedValues(values, modeSelected)
    } else null

}


/**
 * Serves as the click listener for every control wired in onCreate; onClick dispatches on the view
 * id.
 */
class MainActivity : AppCompatActivity() , View.OnClickListener{

    /**
     * Changed only through changeCameraMode, so the label colors, the square masks and the filter
     * chain follow it.
     */
    var cameraMode                      = CameraMode.PHOTO_MODE
    /**
     * Filled in onCreate. Each filterBitmap starts null, and the adapter shows the ic_filter_thumb
     * drawable while it is null. onDestroy recycles these bitmaps.
     */
    lateinit var mFilterList            : ArrayList<FilterEntity>

    /**
     * Folder under the public Pictures directory where getOutputMediaFile and
     * TakePhotoPictureCallback write their files.
     */
    val CAMERA_DIR              = "BeautyCamera"
    /**
     * Shared by both permission requests (camera with storage, and audio), so
     * onRequestPermissionsResult tells the results apart by permission name rather than by code.
     */
    private val PERMISSION_REQUEST_CODE = 7543

    val mCameraLoader                   = CameraLoader()
    /**
     * Lazy, so baseContext is read only after the activity is attached. The live preview's filter
     * chain is set on this instance.
     */
    val mGPUImage                       by lazy { GPUImage(baseContext) }
    val mCameraHelper                   by lazy { CameraHelper(baseContext) }

    /**
     * isCapturing blocks new shots between takePhoto and the delayed reset scheduled by the
     * picture callback. isFilterChooserShow and isRecording block mode changes by tap or swipe.
     */
    var isCapturing                     = false
    var isFilterChooserShow             = false
    var isRecording                     = false

    /**
     * A new instance is created at each recording start and stop. recordVideo installs the new
     * instance in the GPUImage chain before calling startRecording on it.
     */
    var mMovieWriter                    = GPUImageMovieWriter()
    var mFilterIndex                    = 0
    internal var recordingHandler       = Handler()
    /**
     * Ticks once per second on the main-thread Handler: each run adds one to recordingTime and
     * reposts itself through this same property. When the count reaches 3600, one hour of ticks,
     * it calls stopRecording instead of reposting.
     */
    internal val recordingRunnable      : Runnable by lazy { Runnable {
        recordingTime ++
        if (recordingTime < 3600){
            recordingHandler?.postDelayed(recordingRunnable, 1000)
            runOnUiThread{ updateRecordUI() }
        } else {
            stopRecording()
        }

    }}
    /**
     * Seconds elapsed in the current recording; updateRecordUI converts it to milliseconds for
     * display.
     */
    internal var recordingTime          = 0

    /**
     * Index into TIMER_LEFT and TIMER_LEFT_TEXT, set by the timer options of the OptionView.
     */
    var timerIndex                      = 0

    internal val filterGPUImage         by lazy { GPUImage(baseContext) }

    /**
     * Tracks device orientation; getPhotoRotation reads its rememberedNormalOrientation at shutter
     * time. It is enabled in onCreate.
     */
    private val mOrientationListener    by lazy {
        CameraOrientationListener(baseContext)
    }

    /**
     * Counts onResume calls so that the first one, which follows onCreate, does not set up the
     * camera a second time. The modulo keeps the count below 1000.
     */
    var resumeTime                      = 0

    /**
     * flashIndex drives the photo flash mode through changePhotoFlashMode, and videoFlashIndex
     * drives the torch in video mode. Both follow the FLASH_TEXT order.
     */
    var flashIndex                      = 0
    var videoFlashIndex                 = 0
    /**
     * File the running recording writes to; stopRecording passes its URI to the media scanner.
     */
    private var currentRecordFile       : File?  = null





    /**
     * Builds the filters and the preview, then branches on camera hardware. With no camera it
     * shows only a dialog whose OK button finishes the activity. Otherwise it sets up permissions,
     * listeners, post-layout size fixes and the initial UI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Phoenix.Init(this)
        // Same names and order as getFilterFromFilterList, because the adapter passes positions in
        // this list as filter indices there.
        mFilterList = arrayListOf(
                FilterEntity("None", null,  GPUImageFilter()),
                FilterEntity("Vignette", null,  GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)),
                FilterEntity("Gray scale", null,  GPUImageGrayscaleFilter()),
                FilterEntity("Amaro", null,  IFAmaroFilter(baseContext)),
                FilterEntity("Brannan", null,  IFBrannanFilter(baseContext)),
                FilterEntity("Sierra", null,  IFSierraFilter(baseContext)),
                FilterEntity("Earlybird", null,  IFEarlybirdFilter(baseContext)),
                FilterEntity("Hefe", null,  IFHefeFilter(baseContext)),
                FilterEntity("Lomo", null,  IFLomoFilter(baseContext)),
                FilterEntity("Nashville", null,  IFNashvilleFilter(baseContext)),
                FilterEntity("Start", null,  GPUImageColorInvertFilter()),
                FilterEntity("Walden", null,  IFWaldenFilter(baseContext)),
                FilterEntity("Sepia", null,  GPUImageSepiaToneFilter()),
                FilterEntity("Distortion", null,  GPUImageBulgeDistortionFilter()),
                FilterEntity("Toon", null,  GPUImageToonFilter()),
                FilterEntity("Sketch", null,  GPUImageSketchFilter()),
                FilterEntity("Dilation", null,  GPUImageDilationFilter()),
                FilterEntity("Inkwell", null,  IFInkwellFilter(baseContext))


                )


        // Binds GPUImage output to the CameraPreview texture view. Index 0 (None) is applied
        // first, since mFilterIndex starts at 0.
        mGPUImage.setGLTextureView(findViewById<CameraPreview>(R.id.cameraPreview))
        mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
        if (!checkCameraHardware(baseContext)) {
            val alert = AlertDialog.Builder(this)
            alert.setTitle("No Camera")
                    .setMessage("This device has no camera")
                    .setCancelable(false)
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            finish()
                        }
                    }).create().show()
        } else {
            val permissionResult = ContextCompat.checkSelfPermission(baseContext, Manifest.permission.CAMERA)
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                // With permission already held, the camera opens now; otherwise setup waits for
                // onRequestPermissionsResult.
                mCameraLoader.setUpCamera(mCameraLoader.mCurrentCameraId)
            } else {
                // Storage is requested together with camera so the gallery thumbnail from
                // getLatestImage can load once it is granted.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
            }

            // Photo is the starting mode, so its label gets the accent color that changeCameraMode
            // gives the selected mode.
            findViewById<TextView>(R.id.tv_photo).setTextColor(Color.parseColor("#f4440e"))
            //adding event for buttons
            findViewById<ImageView>(R.id.imv_switch_camera).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_video).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_photo).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_square).setOnClickListener(this)
            findViewById<ImageView>(R.id.imv_filter).setOnClickListener(this)
            findViewById<ImageView>(R.id.imv_shot).setOnClickListener(this)

            findViewById<ImageView>(R.id.imv_default_flash).setOnClickListener(this)
            findViewById<ImageView>(R.id.imv_default_timer_selector).setOnClickListener(this)
            findViewById<ImageView>(R.id.ic_flash_video).setOnClickListener(this)

            findViewById<RoundedImageView>(R.id.imv_gallery).setOnClickListener(this)

            // Posted so it runs after layout, when ll_bottom_container has a measured height. The
            // square mask's bottom margin is set to that height, so the mask starts right above
            // the bottom bar.
            findViewById<LinearLayout>(R.id.ll_bottom_container).post(object : Runnable {
                override fun run() {
                    val params = findViewById<View>(R.id.square_bottom_view).getLayoutParams() as FrameLayout.LayoutParams
                    params.bottomMargin = findViewById<LinearLayout>(R.id.ll_bottom_container).getHeight()
                    findViewById<View>(R.id.square_bottom_view).setLayoutParams(params)
                }
            })


            updateLatestCapturedImage()

            findViewById<FocusView>(R.id.focusView)?.setCameraLoader(mCameraLoader)

            // A left swipe moves video to photo to square, and a right swipe moves square to photo
            // to video; swiping past either end does nothing. Both are ignored while the filter
            // strip is open, a recording runs or a countdown is pending.
            findViewById<FocusView>(R.id.focusView)?.setSwipeListener( object : FocusView.SwipeListener {
                override fun onSwipeLeft() {
                    if ((isFilterChooserShow || isRecording || timeLeftToCapture != 0)) return
                    when (cameraMode) {
                        CameraMode.VIDEO_MODE -> {
                            changeCameraMode(CameraMode.PHOTO_MODE)

                            updateUI()
                        }
                        CameraMode.PHOTO_MODE -> {
                            changeCameraMode(CameraMode.SQUARE_MODE)

                            updateUI()
                        }

                        CameraMode.SQUARE_MODE -> {

                        }
                    }
                }

                override fun onSwipeRight() {
                    if (isFilterChooserShow || isRecording || timeLeftToCapture != 0) return

                    when (cameraMode) {
                        CameraMode.VIDEO_MODE -> {

                        }
                        CameraMode.PHOTO_MODE -> {
                            changeCameraMode(CameraMode.VIDEO_MODE)

                            updateUI()
                        }

                        CameraMode.SQUARE_MODE -> {
                            changeCameraMode(CameraMode.PHOTO_MODE)

                            updateUI()
                        }
                    }
                }

                override fun onScale(zoomLevel: Int) { //zooming
                    zoomCamera(zoomLevel)
                }

                override fun onManualFocus(localFocusRect: Rect, localMeteringRect: Rect) {
                    manualFocus(localFocusRect, localMeteringRect)
                }
            } )
            findViewById<RecyclerView>(R.id.rv_filter).setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
            findViewById<RecyclerView>(R.id.rv_filter).setAdapter(FilterAdapter())
            // After layout, the strip's natural height is saved as the view tag and the strip is
            // collapsed to height 0. showFilterChooser reads that tag to expand it again, so it
            // relies on this having run first. The bottom margin is the bottom bar height minus
            // the mode row height, e.g. 300 and 80 give 220.
            findViewById<RecyclerView>(R.id.rv_filter).post(object : Runnable {
                override fun run() {
                    findViewById<RecyclerView>(R.id.rv_filter).setTag(findViewById<RecyclerView>(R.id.rv_filter).getHeight())
                    //given height to 0 first
                    val params = findViewById<RecyclerView>(R.id.rv_filter).getLayoutParams() as FrameLayout.LayoutParams
                    params.height = 0
                    params.bottomMargin = findViewById<LinearLayout>(R.id.ll_bottom_container).getHeight() - findViewById<LinearLayout>(R.id.ll_camera_mode_container).getHeight()
                    findViewById<RecyclerView>(R.id.rv_filter).setLayoutParams(params)

                }
            })


            //prepare filter
            val rawFilterBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_filter_thumb)
            // Hands the decoded default thumbnail to FilterPreviewTask, which runs in the
            // background through Anko's doAsync.
            doAsync(FilterPreviewTask(this, rawFilterBmp))

            mOrientationListener.enable()
            // The three options map to indices 0, 1 and 2 of whichever option type is shown. For
            // the timer they set timerIndex. For flash in video mode, option 2 turns the torch on
            // and options 1 and 3 turn it off; in other modes they set flashIndex and apply it
            // through changePhotoFlashMode. Each option then refreshes the icons and closes the
            // view.
            findViewById<OptionView>(R.id.option_view).onOptionClick = object : OptionView.OnOptionClick {
                override fun onOption1Click() {
                    when (findViewById<OptionView>(R.id.option_view).optionViewType) {
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 0
                        }
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 0

                                startFlashLight(false, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 0

                                changePhotoFlashMode()
                            }



                        }
                    }

                    updateUI()

                    findViewById<OptionView>(R.id.option_view).hideOptionView()
                }

                override fun onOption2Click() {
                    when (findViewById<OptionView>(R.id.option_view).optionViewType) {
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 1
                        }
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 1

                                startFlashLight(true, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 1

                                changePhotoFlashMode()
                            }


                        }
                    }

                    updateUI()

                    findViewById<OptionView>(R.id.option_view).hideOptionView()
                }

                override fun onOption3Click() {
                    when (findViewById<OptionView>(R.id.option_view).optionViewType) {
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 2
                        }
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 2

                                startFlashLight(false, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 2

                                changePhotoFlashMode()
                            }


                        }
                    }

                    updateUI()

                    findViewById<OptionView>(R.id.option_view).hideOptionView()
                }

                override fun onCloseClick() {
                    findViewById<OptionView>(R.id.option_view).hideOptionView()
                }
            }


            // After layout, the countdown text gets top and bottom margins equal to the top and
            // bottom bar heights, so it covers only the preview area between them.
            findViewById<TextView>(R.id.tv_countdown).post(object : Runnable {
                override fun run() {
                    val countDownParams = findViewById<TextView>(R.id.tv_countdown).getLayoutParams() as FrameLayout.LayoutParams
                    countDownParams.topMargin = findViewById<FrameLayout>(R.id.fl_top_container).getHeight()
                    countDownParams.bottomMargin = findViewById<LinearLayout>(R.id.ll_bottom_container).getHeight()
                    findViewById<TextView>(R.id.tv_countdown).setLayoutParams(countDownParams)
                }
            })
            updateUI()
        }

    }

    override fun onBackPressed() {
        // Back reaches the default handler only when showRate returns false.
        if (!RateDialog.build(this).showRate())
            super.onBackPressed()
    }

    /**
     * permissions and grantResults are parallel arrays, so i walks both together. A camera grant
     * sets up the camera after a 500 ms delay on the main thread, and a storage grant refreshes
     * the gallery thumbnail. An audio grant triggers nothing, so recording starts only on a later
     * shutter tap.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE){

            var i = 0
            for (permission in permissions){
                if (permission == Manifest.permission.CAMERA && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    Handler().postDelayed(object: Runnable{
                        override fun run() {
                            mCameraLoader.setUpCamera(mCameraLoader.mCurrentCameraId)
                        }
                    }, 500)

                } else if (permission == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    updateLatestCapturedImage()
                } else if (permission == Manifest.permission.RECORD_AUDIO && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    //nothing to do here
                }
                i ++
            }
        }

    }

    /**
     * Each animation is kept so that a new mode change can cancel the previous one mid-flight;
     * each onStop clears its reference.
     */
    private var changeCameraModeViewAnimator :ViewAnimator? = null
    private var cameraModeAnimator :ViewAnimator? = null
    private var squareAnimator :ViewAnimator? = null
    /**
     * Sets the mode, then starts four changes: the mode label row slides, the square masks resize,
     * the filter chain is swapped, and the top bar switches between photo and video controls. Only
     * changes into or out of video mode switch the top bars and close the option view.
     */
    fun changeCameraMode(cameraMode: CameraMode){
        // The mode row slides by one label width, taken from tv_photo. With a width of 200 px,
        // video moves the row to +200, photo to 0 and square to -200.
        val contentViewWidth = findViewById<TextView>(R.id.tv_photo).getWidth()

        val previousMode = this.cameraMode
        this.cameraMode = cameraMode
        val toX : Float
        when (cameraMode) {
            CameraMode.VIDEO_MODE -> {
                findViewById<TextView>(R.id.tv_photo).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tv_video).setTextColor(Color.parseColor("#f4440e"))
                findViewById<TextView>(R.id.tv_square).setTextColor(Color.parseColor("#ffffff"))

                toX = contentViewWidth.toFloat()
            }
            CameraMode.PHOTO_MODE -> {
                findViewById<TextView>(R.id.tv_photo).setTextColor(Color.parseColor("#f4440e"))
                findViewById<TextView>(R.id.tv_video).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tv_square).setTextColor(Color.parseColor("#ffffff"))

                toX = 0f
            }
            CameraMode.SQUARE_MODE -> {
                findViewById<TextView>(R.id.tv_photo).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tv_video).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tv_square).setTextColor(Color.parseColor("#f4440e"))

                toX = -contentViewWidth.toFloat()
            }
            else -> {
                toX = 0f
            }
        }

        cameraModeAnimator?.cancel()
        cameraModeAnimator = ViewAnimator
                .animate(findViewById<LinearLayout>(R.id.ll_camera_mode_container))
                .duration(300)
                .translationX(toX)
                .onStop(object :AnimationListener.Stop{
                    override fun onStop() {
                        cameraModeAnimator = null
                    }
                })
                .start()


        //change ui
        squareAnimator?.cancel()
        squareAnimator = null
        // Photo and video show the full preview by shrinking both masks from the bottom mask's
        // current height to 0.
        when (cameraMode) {
            CameraMode.VIDEO_MODE, CameraMode.PHOTO_MODE -> {
                squareAnimator = ViewAnimator
                        .animate(findViewById<View>(R.id.square_bottom_view), findViewById<View>(R.id.square_top_view))
                        .duration(300)
                        .height( findViewById<View>(R.id.square_bottom_view).height.toFloat(), 0f )
                        .onStop(object : AnimationListener.Stop{
                            override fun onStop() {
                                squareAnimator = null
                            }
                        }).start()
            }
            CameraMode.SQUARE_MODE -> {
                // Square mode gives each mask half of the space left after a screen-width square
                // fits between the bars. Example: root 1920, top 200 and bottom 400 leave 1320,
                // and with a screen width of 1080 each mask becomes (1320 - 1080) / 2 = 120. If
                // the space is no taller than the width, the masks go to 0.
                var calculateHeight = 0f
                val remainHeight =   (findViewById<FrameLayout>(R.id.fl_rootview_container).getHeight() - findViewById<FrameLayout>(R.id.fl_top_container).getHeight() - findViewById<LinearLayout>(R.id.ll_bottom_container).getHeight())
                if (remainHeight > Ultility.getScreenWidth(baseContext)){
                    calculateHeight = ((remainHeight.toFloat() - Ultility.getScreenWidth(baseContext)) / 2)
                }
                squareAnimator = ViewAnimator
                        .animate(findViewById<View>(R.id.square_bottom_view), findViewById<View>(R.id.square_top_view))
                        .duration(300)
                        .height(calculateHeight)
                        .onStop(object : AnimationListener.Stop{
                            override fun onStop() {
                                squareAnimator = null
                            }
                        })
                        .start()
            }
        }

        // Video mode puts only the movie writer in the chain, without the selected color filter;
        // switchFilter is the path that combines both. Other modes get a fresh instance of the
        // chosen filter.
        if (cameraMode == CameraMode.VIDEO_MODE) {
            mGPUImage.setFilter(mMovieWriter)
        } else {
            mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
        }

        //change camera UI, btw
        changeCameraModeViewAnimator?.cancel()
        // Leaving video fades out the video top bar and then fades in the photo one; entering
        // video does the reverse. Visibility is flipped in onStart and onStop so the hidden bar is
        // GONE and takes no touches.
        if (previousMode == CameraMode.VIDEO_MODE && cameraMode != previousMode) {
            changeCameraModeViewAnimator = ViewAnimator
                    .animate(findViewById<FrameLayout>(R.id.fl_top_video))
                    .alpha(1f, 0f)
                    .duration(300)
                    .onStop(object : AnimationListener.Stop{
                        override fun onStop() {
                            findViewById<FrameLayout>(R.id.fl_top_video).setVisibility(View.GONE)
                        }
                    })
                    .thenAnimate(findViewById<LinearLayout>(R.id.ll_top_photo))
                    .alpha(0f, 1f)
                    .duration(300)
                    .onStart(object : AnimationListener.Start{
                        override fun onStart() {
                            findViewById<LinearLayout>(R.id.ll_top_photo).setVisibility(View.VISIBLE)
                        }
                    }).onStop(object : AnimationListener.Stop{
                        override fun onStop() {
                            changeCameraModeViewAnimator = null
                        }
                    }).start()
            if (findViewById<OptionView>(R.id.option_view).isShow){
                findViewById<OptionView>(R.id.option_view).hideOptionView()
            }
            // A torch turned on for video (index 1) is switched off when leaving video mode.
            if (videoFlashIndex == 1) {
                startFlashLight(false, mCameraLoader?.mCameraInstance)
            }
        } else if (cameraMode == CameraMode.VIDEO_MODE && cameraMode != previousMode) {
            changeCameraModeViewAnimator = ViewAnimator
                    .animate(findViewById<LinearLayout>(R.id.ll_top_photo))
                    .alpha(1f, 0f)
                    .duration(300)
                    .onStop(object : AnimationListener.Stop{
                        override fun onStop() {
                            findViewById<LinearLayout>(R.id.ll_top_photo).setVisibility(View.GONE)
                        }
                    })
                    .thenAnimate(findViewById<FrameLayout>(R.id.fl_top_video))
                    .alpha(0f, 1f)
                    .duration(300)
                    .onStart(object : AnimationListener.Start{
                        override fun onStart() {
                            findViewById<FrameLayout>(R.id.fl_top_video).setVisibility(View.VISIBLE)
                        }
                    })
                    .onStop(object : AnimationListener.Stop{
                        override fun onStop() {
                            changeCameraModeViewAnimator = null
                        }
                    })
                    .start()
            if (findViewById<OptionView>(R.id.option_view).isShow){
                findViewById<OptionView>(R.id.option_view).hideOptionView()
            }
        }
    }


    /**
     * Dispatches on the view id. A mode label ignores taps when its mode is already shown and,
     * like swipes, while the filter strip, a recording or a countdown is active.
     */
    override fun onClick(view: View?) {
        when (view?.getId()){
            R.id.imv_switch_camera -> {
                mCameraLoader.switchCamera()
            }

            R.id.tv_video -> {
                if (cameraMode == CameraMode.VIDEO_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.VIDEO_MODE)

                updateUI()
            }

            R.id.tv_photo -> {
                if (cameraMode == CameraMode.PHOTO_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.PHOTO_MODE)

                updateUI()
            }

            R.id.tv_square -> {
                if (cameraMode == CameraMode.SQUARE_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.SQUARE_MODE)

                updateUI()
            }

            R.id.imv_filter -> {
                switchFilterChooser()
            }

            R.id.imv_shot -> {
                if (cameraMode == CameraMode.VIDEO_MODE) { //for video
                    if (!isRecording) {//means start record
                        recordVideo()
                    } else { //means stop record and get file
                        stopRecording()
                    }
                } else{
                    // In photo and square mode, a tap while isCapturing is ignored. With no
                    // countdown running, the tap starts one from TIMER_LEFT[timerIndex]: 0 shoots
                    // at once, while 3 or 5 shows the number and starts doACountDown.
                    if (!isCapturing) {
                        if (timeLeftToCapture== 0) {
                            timeLeftToCapture = TIMER_LEFT[timerIndex]

                            if (timeLeftToCapture == 0) {
                                takePhoto()
                            } else {
                                findViewById<TextView>(R.id.tv_countdown).setText("" + timeLeftToCapture)
                                doACountDown()

                                updateUI()

                            }
                        } else {
                            // A second tap during the countdown cancels it. With the count at 0
                            // the fade loop does not restart; the text is cleared and gets full alpha back.
                            timeLeftToCapture = 0
                            findViewById<TextView>(R.id.tv_countdown).setText("")
                            findViewById<TextView>(R.id.tv_countdown).setAlpha(1f)
                            tvTimerViewAnimator?.cancel()

                            updateUI()
                        }
                    }
                }
            }

            // The flash and timer buttons toggle the shared OptionView. Opening it passes the
            // current index so the chosen option can be marked.
            R.id.imv_default_flash -> {
                if (findViewById<OptionView>(R.id.option_view).isShow){
                    findViewById<OptionView>(R.id.option_view).hideOptionView()
                } else {
                    findViewById<OptionView>(R.id.option_view).showOptionView(OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH, flashIndex)

                }

            }

            R.id.imv_default_timer_selector -> {
                if (findViewById<OptionView>(R.id.option_view).isShow){
                    findViewById<OptionView>(R.id.option_view).hideOptionView()
                } else {
                    findViewById<OptionView>(R.id.option_view).showOptionView(OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER, timerIndex)

                }
            }

            // Video flash uses the same OptionView but with videoFlashIndex; the option callbacks
            // branch on cameraMode to write the right index.
            R.id.ic_flash_video -> {
                if (findViewById<OptionView>(R.id.option_view).isShow){
                    findViewById<OptionView>(R.id.option_view).hideOptionView()
                } else {
                    findViewById<OptionView>(R.id.option_view).showOptionView(OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH, videoFlashIndex)
                }

            }

            R.id.imv_gallery -> {
                val intent = Intent(this, GalleryActivity::class.java)
                startActivity(intent)
            }
        }

    }

    /**
     * Applied only when a camera is open and reports zoom support. zoomLevel is passed unchanged,
     * so it has to lie within 0..getMaxZoom of the camera.
     */
    fun zoomCamera( zoomLevel : Int ){
        if( mCameraLoader?.mCameraInstance != null ){
            val cameraParams  = mCameraLoader!!.mCameraInstance!!.getParameters()
            if(cameraParams.isZoomSupported())
            {
                cameraParams.setZoom(zoomLevel);
                mCameraLoader.mCameraInstance?.setParameters(cameraParams);
            }
        }
    }

    /**
     * Switches to FOCUS_MODE_AUTO when offered, converts both rects from view pixels to camera
     * area units and sets them with the maximum area weight of 1000. It then shows the focus
     * indicator and starts autoFocus with ManualFocusCallback. Any exception from the camera is
     * printed and ignored.
     */
    fun manualFocus( localFocusRect :  Rect, localMeteringRect : Rect){

        try {
            if( mCameraLoader?.mCameraInstance != null ){
                val cameraParams  = mCameraLoader!!.mCameraInstance!!.getParameters()
                if ( cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                //convert local rect to global rect
                val ratioX = 1000.toFloat() / findViewById<CameraPreview>(R.id.cameraPreview).getWidth()
                val ratioY = 1000.toFloat() / findViewById<CameraPreview>(R.id.cameraPreview).getHeight()
                // Each coordinate is scaled by 1000 over the preview size. Example: a preview 1080
                // px wide and a focus rect with left 540 and width 108 give ratioX 0.926, left 500
                // and right 500 + 100 = 600. Right and bottom are the scaled left or top plus the
                // scaled size.
                var focusRect  = Rect(
                        (localFocusRect.left * ratioX).toInt(),
                        (localFocusRect.top * ratioY).toInt(),
                        ((localFocusRect.left * ratioX).toInt() + localFocusRect.width() * ratioX).toInt(),
                        ((localFocusRect.top * ratioY).toInt() + localFocusRect.height() * ratioY).toInt()
                )
                var meteringRect = Rect(
                        (localMeteringRect.left * ratioX).toInt(),
                        (localMeteringRect.top * ratioY).toInt(),
                        ((localMeteringRect.left * ratioX).toInt() + localMeteringRect.width() * ratioX).toInt(),
                        ((localMeteringRect.top * ratioY).toInt() + localMeteringRect.height() * ratioY).toInt()
                )
                cameraParams.setFocusAreas( arrayListOf( Camera.Area(focusRect, 1000)));
                // Metering areas are set only when the camera supports at least one.
                if (cameraParams.getMaxNumMeteringAreas() > 0)
                {
                    cameraParams.setMeteringAreas(arrayListOf(Camera.Area(meteringRect, 1000)))
                }
                mCameraLoader.mCameraInstance?.setParameters(cameraParams)

                findViewById<FocusView>(R.id.focusView)?.onAutoFocusBegin(localFocusRect)

                mCameraLoader.mCameraInstance?.autoFocus(ManualFocusCallback(this, localFocusRect, localMeteringRect))
            }
        } catch( e : Exception){
            e.printStackTrace()
        }
    }



    private var filterAnimator : ViewAnimator? = null
    /**
     * Hides the mode labels and grows the strip from its current height to the height saved in its
     * tag, so it can resume from mid-way if a hide was cancelled.
     */
    private fun showFilterChooser(){
        findViewById<LinearLayout>(R.id.ll_camera_mode_container).setVisibility(View.INVISIBLE)
        filterAnimator?.cancel()
        val maxHeight = (findViewById<RecyclerView>(R.id.rv_filter).getTag() as Int) .toFloat()
        filterAnimator = ViewAnimator
                .animate(findViewById<RecyclerView>(R.id.rv_filter))
                .height(findViewById<RecyclerView>(R.id.rv_filter).getHeight().toFloat(), maxHeight)
                .duration(250)
                .onStop(object : AnimationListener.Stop{
                    override fun onStop() {
                        filterAnimator = null
                    }
                })
                .start()


    }


    /**
     * Shrinks the strip to 0 from whatever height it has; the mode labels come back only when the
     * shrink finishes.
     */
    private fun hideFilterChooser(){
        filterAnimator?.cancel()
        filterAnimator = ViewAnimator
                .animate(findViewById<RecyclerView>(R.id.rv_filter))
                .height(findViewById<RecyclerView>(R.id.rv_filter).getHeight().toFloat(), 0f)
                .duration(250)
                .onStop(object : AnimationListener.Stop{
                    override fun onStop() {
                        filterAnimator = null
                        findViewById<LinearLayout>(R.id.ll_camera_mode_container).setVisibility(View.VISIBLE)
                    }

                })
                .start()
    }



    /**
     * Seconds left before an automatic shot. A nonzero value also means a countdown is running,
     * which blocks mode changes and makes a shutter tap cancel it.
     */
    var timeLeftToCapture               = 0
    private var tvTimerViewAnimator     : ViewAnimator? = null


    /**
     * One countdown step is a 600 ms fade out, after which the count drops by one, then a 400 ms
     * fade in that restarts the step while the count is above 0. Example: starting at 3, the text
     * goes 3, 2, 1, and takePhoto runs at the end of the third fade out, 2600 ms after the start.
     */
    private fun doACountDown(){
        tvTimerViewAnimator?.cancel()
        tvTimerViewAnimator = ViewAnimator
                .animate(findViewById<TextView>(R.id.tv_countdown))
                .alpha(1f, 0f)
                .duration(600)
                .onStop(object : AnimationListener.Stop{
                    override fun onStop() {
                        timeLeftToCapture --
                        if (timeLeftToCapture == 0){
                            updateUI()

                            findViewById<TextView>(R.id.tv_countdown).setText("")
                            takePhoto()
                        } else {
                            findViewById<TextView>(R.id.tv_countdown).setText("" + timeLeftToCapture )
                        }

                    }
                }).thenAnimate(findViewById<TextView>(R.id.tv_countdown))
                .alpha(0f, 1f)
                .duration(400)
                .onStop(object : AnimationListener.Stop{
                    override fun onStop() {
                        tvTimerViewAnimator = null
                        if (timeLeftToCapture != 0) doACountDown()
                    }
                })
                .start()
    }

    /**
     * FILTER
     */
    private fun switchFilterChooser(){
        // Flips the strip state, animates the strip accordingly, and refreshes the filter icon
        // through updateUI.
        isFilterChooserShow = !isFilterChooserShow

        if (isFilterChooserShow) {
            showFilterChooser()
        } else {
            hideFilterChooser()
        }

        updateUI()
    }

    private fun takePhoto(){
        isCapturing = true

        // The rotation is read at shutter time, not when the JPEG arrives, so turning the phone
        // during capture does not change it.
        // takePicture stops the preview. The callback restarts it and clears isCapturing 500 ms
        // after the picture arrives.
        mCameraLoader.mCameraInstance?.takePicture(null, null, TakePhotoPictureCallback(this, getPhotoRotation()))
    }

    private fun recordVideo(){
        // Without audio permission, this tap only requests it and returns; recording starts on a
        // later tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO ) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
            return
        }
        if (!isRecording) {
            isRecording = true

            // The recording hint is set on the camera before recording starts and is cleared in
            // stopRecording.
            val params = mCameraLoader?.mCameraInstance?.getParameters()
            if (params != null) {
                params.setRecordingHint(true)
            }
            mCameraLoader?.mCameraInstance?.setParameters(params)
            currentRecordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO)
            // A new writer becomes the whole filter chain and records at the preview view's pixel
            // size into the VID_ file.
            mMovieWriter = GPUImageMovieWriter()
            mGPUImage.setFilter(mMovieWriter)
            mMovieWriter.startRecording(currentRecordFile?.getAbsolutePath(), findViewById<CameraPreview>(R.id.cameraPreview).getWidth(), findViewById<CameraPreview>(R.id.cameraPreview).getHeight())


            updateUI()
            // The counter restarts at 0 and the first tick is posted with no delay; later ticks
            // follow every 1000 ms.
            recordingTime = 0
            recordingHandler?.post(recordingRunnable)
        }
    }

    /**
     * Stops the tick loop and clears the recording hint before closing the writer, then swaps in a
     * new writer so the finished one is not reused. The media scan broadcast makes the new file
     * visible to apps that read the MediaStore.
     */
    fun stopRecording() {
        if (isRecording) {
            isRecording = false
            recordingHandler?.removeCallbacks(recordingRunnable)
            recordingTime = 0
            updateRecordUI()
            val params = mCameraLoader?.mCameraInstance?.getParameters()
            if (params != null) {
                params.setRecordingHint(false)
            }
            mCameraLoader?.mCameraInstance?.setParameters(params)
            mMovieWriter.stopRecording()
            mMovieWriter = GPUImageMovieWriter()
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.setData(Uri.fromFile(currentRecordFile))
            sendBroadcast(mediaScanIntent)

            updateUI()
        }
    }

    /**
     * recordingTime is in seconds, while Ultility.getTimeInStr takes milliseconds.
     */
    fun updateRecordUI(){
        Ultility.log("updateRecordUI " + recordingTime)
        findViewById<TextView>(R.id.tv_record_time).setText(Ultility.getTimeInStr(recordingTime * 1000))
    }


    val MEDIA_TYPE_IMAGE = 1
    val MEDIA_TYPE_VIDEO = 2

    /**
     * Returns a timestamped file in Pictures/BeautyCamera and creates the folder if needed. It
     * returns null when the folder cannot be created or type is neither MEDIA_TYPE_IMAGE nor
     * MEDIA_TYPE_VIDEO. Names go down to the second, as VID_ plus yyyyMMdd_HHmmss plus .mp4.
     */
    fun getOutputMediaFile(type :Int): File?{
        @SuppressLint("SimpleDateFormat")
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CAMERA_DIR)
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Ultility.log("failed to create directory")
                return null
            }
        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        if (type == MEDIA_TYPE_IMAGE){
            return File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            return File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
    }


    /**
     * Combines the sensor mounting angle with the remembered device orientation. Front camera: a
     * sensor at 270 with the device at 90 gives (270 - 90 + 360) % 360 = 180. Back camera: 90 and
     * 90 give (90 + 90) % 360 = 180. Adding 360 before the modulo keeps the front result
     * non-negative.
     */
    private fun getPhotoRotation(): Int {
        val rotation: Int
        val orientation = mOrientationListener.rememberedNormalOrientation
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(mCameraLoader.mCurrentCameraId, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - orientation + 360) % 360
        } else {
            rotation = (info.orientation + orientation) % 360
        }
        return rotation
    }

    override fun onResume() {
        super.onResume()

        // A focus rect left over from before the pause is completed on return.
        if( findViewById<FocusView>(R.id.focusView)?.getCurrentFocusRect() != null)
            findViewById<FocusView>(R.id.focusView)?.onAutoFocusComplete()

        // Later resumes reopen the camera that onPause released.
        if( resumeTime != 0){
            mCameraLoader.onResume()
        }
        resumeTime = ( resumeTime + 1 ) % 1000

        updateLatestCapturedImage()
    }

    override fun onPause() {
        // The camera is released first; an active recording is then stopped and its counter and
        // display reset.
        mCameraLoader.onPause()
        super.onPause()
        if (isRecording) {
            isRecording = false
            mMovieWriter.stopRecording()
            recordingHandler?.removeCallbacks(recordingRunnable)
            recordingTime = 0
            updateRecordUI()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Recycles the preview bitmaps and drops the references, so the adapter falls back to the
        // drawable instead of binding a recycled bitmap.
        for ( filter in mFilterList ){
            filter.filterBitmap?.recycle()
            filter.filterBitmap = null
        }
    }

    /**
     * Redraws the control icons from the state fields alone, so callers change state first and
     * then call this. The shutter shows the countdown icon only when a timer is set and a count is
     * running.
     */
    fun updateUI() {
        when (cameraMode) {
            CameraMode.VIDEO_MODE -> {
                if (!isRecording) {
                    findViewById<ImageView>(R.id.imv_shot).setImageResource(R.drawable.camera_video_selector)
                } else { //means stop record and get file
                    findViewById<ImageView>(R.id.imv_shot).setImageResource(R.drawable.camera_video_stop_selector)
                }
            }
            else -> {
                if (timerIndex == 0) {
                    findViewById<ImageView>(R.id.imv_shot).setImageResource(R.drawable.camera_shot_selector)
                } else {
                    if (timeLeftToCapture != 0) {
                        findViewById<ImageView>(R.id.imv_shot).setImageResource(R.drawable.camera_shot_countdown_selector)
                    } else {
                        findViewById<ImageView>(R.id.imv_shot).setImageResource(R.drawable.camera_shot_selector)
                    }
                }
            }
        }

        if (isFilterChooserShow) {
            findViewById<ImageView>(R.id.imv_filter).setImageResource(R.drawable.ic_effect_selected)
        } else {
            findViewById<ImageView>(R.id.imv_filter).setImageResource(R.drawable.ic_effect)

        }

        // Video mode gives the top bar, the filter strip and the bottom bar a different background
        // color from the photo modes.
        val color : Int
        if ( cameraMode == CameraMode.VIDEO_MODE)
            color = Color.parseColor("#B3000000")
        else
            color =  Color.parseColor("#000000")
        findViewById<FrameLayout>(R.id.fl_top_container).setBackgroundColor(color)
        findViewById<RecyclerView>(R.id.rv_filter).setBackgroundColor(color)
        findViewById<LinearLayout>(R.id.ll_bottom_container).setBackgroundColor(color)

        when (timerIndex) {
            0 -> {
                findViewById<ImageView>(R.id.imv_default_timer_selector).setImageResource(R.drawable.ic_timer)
            }
            1, 2 -> {
                findViewById<ImageView>(R.id.imv_default_timer_selector).setImageResource(R.drawable.ic_timer_selected)
            }
        }

        when (flashIndex) {
            0 -> {
                findViewById<ImageView>(R.id.imv_default_flash).setImageResource(R.drawable.ic_flash_auto)
            }
            1 -> {
                findViewById<ImageView>(R.id.imv_default_flash).setImageResource(R.drawable.ic_flash_on)
            }
            2 -> {
                findViewById<ImageView>(R.id.imv_default_flash).setImageResource(R.drawable.ic_flash_off)
            }
        }

        findViewById<ImageView>(R.id.imv_default_timer_selector).setImageResource( if (timerIndex == 0) R.drawable.ic_timer_selector else R.drawable.ic_timer_selected)
        // Label under the timer button: empty when the timer is off, otherwise the TIMER_LEFT_TEXT
        // entry, e.g. index 2 gives 5s.
        findViewById<TextView>(R.id.tv_timer_selected).setText( if (timerIndex == 0) "" else TIMER_LEFT_TEXT[timerIndex])


        when (videoFlashIndex) {
            0 -> {
                findViewById<ImageView>(R.id.ic_flash_video).setImageResource(R.drawable.ic_flash_auto)
            }
            1 -> {
                findViewById<ImageView>(R.id.ic_flash_video).setImageResource(R.drawable.ic_flash_on)
            }
            2 -> {
                findViewById<ImageView>(R.id.ic_flash_video).setImageResource(R.drawable.ic_flash_off)
            }
        }

    }

    /**
     * Looks up the newest image path synchronously, then loads it center-cropped into the gallery
     * button on the UI thread. Nothing changes when getLatestImage returns an empty string.
     */
    fun updateLatestCapturedImage(){
        Ultility.log("updateLatestCapturedImage")
        val latestImage = getLatestImage(baseContext)
        if (latestImage != "") {
            runOnUiThread( object : Runnable{
                override fun run() {
                    Glide.with(baseContext)
                            .load(latestImage)
                            .asBitmap()
                            .centerCrop()
                            .into(findViewById<RoundedImageView>(R.id.imv_gallery))
                }
            })
        }
    }

    /**
     * One entry of the filter strip: the display name, a preview bitmap (null while none is set)
     * and the filter instance.
     */
    data class FilterEntity(var name :String, var filterBitmap : Bitmap?, var filterType: GPUImageFilter?)

    /**
     * Synchronized on the activity, so concurrent callers set mFilterIndex and the filter chain
     * one at a time. In video mode, the chosen filter runs before the movie writer in a filter
     * group so recorded frames carry it; otherwise the filter alone goes on the preview.
     */
    @Synchronized
    fun switchFilter( filterIndex: Int ){
        mFilterIndex = filterIndex

        if (cameraMode == CameraMode.VIDEO_MODE) {

            val gpuFilter = GPUImageFilterGroup()
            gpuFilter.addFilter(getFilterFromFilterList(baseContext, mFilterIndex))
            gpuFilter.addFilter(mMovieWriter)
            mGPUImage.setFilter(gpuFilter)
        } else {
            mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
        }
    }

    /**
     * Maps flashIndex 0, 1 and 2 to auto, on and off; any other index leaves the mode unchanged.
     * With no open camera, params is null and both camera calls are skipped.
     */
    fun changePhotoFlashMode(){
        val params = mCameraLoader?.mCameraInstance?.getParameters()
        when (flashIndex) {
            0 -> {
                params?.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)
            }
            1 -> {
                params?.setFlashMode(Camera.Parameters.FLASH_MODE_ON)
            }
            2 -> {
                params?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            }
        }


        mCameraLoader?.mCameraInstance?.setParameters(params)
    }

    /**
     * Torch control for video: true sets FLASH_MODE_TORCH and false sets FLASH_MODE_OFF. A null
     * camera makes it a no-op.
     */
    fun startFlashLight( show : Boolean, camera: Camera? )
    {
        val p = camera?.getParameters()
        if ( show )
        {
            p?.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera?.setParameters(p);
        }
        else
        {
            p?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera?.setParameters(p);
        }
    }



    /**
     * Adapter 4 filter
     */
    inner class FilterAdapter : RecyclerView.Adapter<FilterVH>() , View.OnClickListener {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FilterVH {
            return FilterVH(LayoutInflater.from(baseContext).inflate(R.layout.item_filter, parent, false))
        }

        /**
         * Each row shows its filter name and preview, and the border marks the row whose position
         * equals mFilterIndex. Every row uses the adapter as its click listener, and onClick reads
         * the position back from the RecyclerView.
         */
        override fun onBindViewHolder(holder: FilterVH?, position: Int) {
            holder?.itemView?.setOnClickListener ( this )

            holder?.tv_filter_name?.setText(mFilterList[position].name)

            if ( mFilterList[position].filterBitmap == null)
                Glide.with(baseContext)
                        .load( R.drawable.ic_filter_thumb )
                        .asBitmap()
                        .into(holder?.imv_filter_type)
            else
                holder?.imv_filter_type?.setImageBitmap(mFilterList[position].filterBitmap)

            if( mFilterIndex == position){
                holder?.imv_filter_border?.setVisibility (View.VISIBLE)
            } else
                holder?.imv_filter_border?.setVisibility (View.GONE)
        }

        override fun getItemCount(): Int {
            return mFilterList.size
        }

        /**
         * The previously selected row is refreshed before switchFilter overwrites mFilterIndex,
         * which hides its border; the new row is then refreshed to show its border. The loop finds
         * mFilterIndex only when it lies inside the list bounds.
         */
        override fun onClick(view : View?) {
            val position = findViewById<RecyclerView>(R.id.rv_filter).getChildAdapterPosition(view)
            val count = mFilterList.size
            for (i in 0..count - 1) {
                if (i == mFilterIndex) {
                    findViewById<RecyclerView>(R.id.rv_filter).getAdapter().notifyItemChanged(i)
                    break
                }
            }

            switchFilter(position)

            findViewById<RecyclerView>(R.id.rv_filter).getAdapter().notifyItemChanged(position)

        }

    }

    /**
     * Looks up the three child views once per row, so binding does not search for them again.
     */
    class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView){
        val imv_filter_type     = itemView.findViewById<RoundedImageView>(R.id.imv_filter_type)
        val tv_filter_name      = itemView.findViewById<TextView>(R.id.tv_filter_name)
        val imv_filter_border   = itemView.findViewById<ImageView>(R.id.imv_filter_border)
    }

    /**
     * Helper to set up the camera
     */
    inner class CameraLoader {
        /**
         * The thread and its handler are created on the first setUpCamera and then reused.
         * mCameraInstance is the open camera, or null after release or a failed open.
         */
        val activity                = this@MainActivity
        var mCurrentCameraId        = 0
        var mCameraHandlerThread    : HandlerThread? = null
        var mCameraHandler          : Handler? = null
        var mCameraInstance         : Camera? = null

        /**
         * Reopens the camera on resume only if camera permission is still granted.
         */
        fun onResume() {
            val permissionResult = ContextCompat.checkSelfPermission(baseContext, Manifest.permission.CAMERA)
            if (permissionResult == PackageManager.PERMISSION_GRANTED){
                setUpCamera(mCurrentCameraId)
            }
        }

        fun onPause() {
            releaseCamera()
        }

        /**
         * Releases the current camera and opens the next id, wrapping around: with two cameras the
         * ids go 0, 1, 0.
         */
        fun switchCamera() {
            releaseCamera()
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras()
            setUpCamera(mCurrentCameraId)
        }

        /**
         * Starts the single camera thread lazily, then posts CameraSetupRunnable for id onto it,
         * so setup runs off the main thread in the order requested.
         */
        fun setUpCamera(id : Int) {
            if (mCameraHandlerThread == null){
                mCameraHandlerThread = HandlerThread("CAMERA_THREAD")
                mCameraHandlerThread?.start()
                mCameraHandler = Handler(mCameraHandlerThread?.looper)
            }
            mCameraHandler?.post(CameraSetupRunnable(this, id))
        }

        /**
         * Runs in two hops. A job on the camera thread creates a Handler with no looper argument,
         * which binds to that thread, and 100 ms later opens the camera there. startPreview and
         * the preview relayout then run on the UI thread.
         */
        fun startCameraPreview() {
            mCameraHandler?.post(object : Runnable {
                override fun run() {
                    val id = mCurrentCameraId
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            mCameraInstance = getCameraInstance(id)
                            runOnUiThread {
                                mCameraInstance?.startPreview()
                                findViewById<CameraPreview>(R.id.cameraPreview).requestLayout()
                            }

                        }
                    }, 100)
                }
            })
        }

        /**
         * Returns null instead of throwing when mCameraHelper.openCamera fails.
         */
        internal fun getCameraInstance(id: Int): Camera? {
            var c: Camera? = null
            try {
                c = mCameraHelper.openCamera(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return c
        }

        /**
         * Clears the preview callback before release, then nulls the field so later ?. calls skip
         * the camera.
         */
        private fun releaseCamera() {
            mCameraInstance?.setPreviewCallback(null)
            mCameraInstance?.release()        // release the camera for other applications
            mCameraInstance = null
        }


    }

}
