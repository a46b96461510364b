// Plain stand-in for a GL video encoder filter (not served by any registry; a renderer/device part).
// It passes frames through like a plain GPUImageFilter and encodes nothing: no file is written.
package jp.co.cyberagent.android.gpuimage

import android.util.Log
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageMovieWriter : GPUImageFilter() {

    fun startRecording(outputPath: String?, width: Int, height: Int) {
        Log.d("GPUImageMovieWriter", "recording not encoded (stand-in): $outputPath ${width}x$height")
    }

    fun stopRecording() {
        Log.d("GPUImageMovieWriter", "recording stopped (stand-in)")
    }
}
