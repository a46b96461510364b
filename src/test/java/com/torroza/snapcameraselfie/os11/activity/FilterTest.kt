/*
 * Exercises MainActivity's filter strip. It checks that the strip opens over the bottom bar with
 * rendered thumbnails, and that a tap selects the preview filter and marks the row. It checks that
 * closing restores the mode bar and icon, and that in video mode the chosen filter is grouped
 * ahead of the movie writer. JUnit makes a new instance for each test, so each lazy activity is
 * launched fresh.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.makeramen.roundedimageview.RoundedDrawable
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.filter.IFAmaroFilter
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    /**
     * The first use in a test prepares the simulated phone and launches the activity.
     */
    private val activity by lazy { Phone.prepare(); Phone.launch() }
    private val list by lazy { activity.findViewById<RecyclerView>(R.id.rv_filter) }

    private fun tapEntry(position: Int) {
        // Only rows that are laid out have a holder, so the strip must be open and the position on
        // screen.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Phone.settle(activity)
    }

    /** Each entry has its full height inside the open list, which is drawn over the bottom bar. */
    private fun assertEntriesShown() {
        val root = list.parent as ViewGroup
        // A child with a higher index draws later, so the strip is drawn over the bottom bar.
        assertTrue(root.indexOfChild(list) > root.indexOfChild(activity.findViewById(R.id.ll_bottom_container)))
        assertTrue(list.childCount > 0)
        // Each row must have a height and lie fully inside the strip's bounds.
        for (i in 0 until list.childCount) list.getChildAt(i).let { assertTrue(it.height > 0 && it.top >= 0 && it.bottom <= list.height) }
    }

    @Test
    fun theListOpensShowsRenderedThumbnailsAndSelectsAFilter() {
        // Thumbnails are made off the main thread; ShadowGPUImage makes each one a copy of its
        // source.
        Phone.waitFor { activity.mFilterList.all { it.filterBitmap != null } }
        Phone.click(activity, R.id.imv_filter)
        Phone.settle(activity, 300)
        // After the 300 ms opening, the layout height must equal the value kept in the strip's
        // tag.
        assertEquals(list.tag, list.layoutParams.height)
        assertTrue(list.height > 0)
        assertEntriesShown()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ll_camera_mode_container).visibility)
        assertEquals(R.drawable.ic_effect_selected, Phone.icon(activity, R.id.imv_filter))
        assertEquals(18, list.adapter.itemCount)
        // Each of the 18 entries must map, by position, to a filter of the same class as the list
        // holds.
        assertEquals(activity.mFilterList.map { it.filterType!!.javaClass }, (0..17).map { getFilterFromFilterList(activity, it)!!.javaClass })
        val row = list.findViewHolderForAdapterPosition(3) as MainActivity.FilterVH
        assertEquals("Amaro", row.tv_filter_name.text.toString())
        // The row must show the very bitmap rendered for entry 3, not a new one.
        assertSame(activity.mFilterList[3].filterBitmap, (row.imv_filter_type.drawable as RoundedDrawable).sourceBitmap)

        tapEntry(3)
        assertEquals(3, activity.mFilterIndex)
        assertTrue(Phone.previewFilter(activity) is IFAmaroFilter)
        // Only the selected row shows its border.
        assertEquals(View.VISIBLE, (list.findViewHolderForAdapterPosition(3) as MainActivity.FilterVH).imv_filter_border.visibility)
        assertEquals(View.GONE, (list.findViewHolderForAdapterPosition(0) as MainActivity.FilterVH).imv_filter_border.visibility)

        Phone.click(activity, R.id.imv_filter)
        Phone.settle(activity, 300)
        // Closing collapses the strip to height 0 and brings back the mode bar and the plain icon;
        // reopening must lay the entries out again.
        assertEquals(0, list.layoutParams.height)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_camera_mode_container).visibility)
        assertEquals(R.drawable.ic_effect, Phone.icon(activity, R.id.imv_filter))
        Phone.click(activity, R.id.imv_filter)
        Phone.settle(activity, 300)
        assertEntriesShown()
    }

    @Test
    fun inVideoModeTheFilterIsChainedBeforeTheMovieWriter() {
        Phone.click(activity, R.id.tv_video)
        Phone.click(activity, R.id.imv_filter)
        Phone.settle(activity, 300)
        tapEntry(2)
        // In video mode the preview filter is a group: entry 2's grayscale filter first, then the
        // activity's own movie writer.
        val group = Phone.previewFilter(activity) as GPUImageFilterGroup
        assertTrue(group.filters[0] is GPUImageGrayscaleFilter)
        assertSame(activity.mMovieWriter, group.filters[1] as GPUImageMovieWriter)
    }
}
