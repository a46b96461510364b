/*
 * Renders the raw bitmap through each filter in the activity's list in the async context, stores
 * each result on its entry, then refreshes the filter list on the UI thread.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import com.torroza.snapcameraselfie.os11.R
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class FilterPreviewTask(private val activity: MainActivity, private val rawFilterBmp: Bitmap) : (AnkoAsyncContext<MainActivity>) -> Unit {
    override fun invoke(task: AnkoAsyncContext<MainActivity>) {
        for (filter in activity.mFilterList) {
            // One GPUImage is shared, so filter and image are set again for each entry.
            activity.filterGPUImage.setFilter(filter.filterType)
            activity.filterGPUImage.setImage(rawFilterBmp)
            filter.filterBitmap = activity.filterGPUImage.bitmapWithFilterApplied
        }
        task.uiThread {
            activity.findViewById<RecyclerView>(R.id.rv_filter).adapter.notifyDataSetChanged()
        }
    }

}
