/*
 * A three-choice overlay for flash or timer settings. showOptionView fills three labels from
 * FLASH_TEXT or TIMER_LEFT_TEXT, sets the close icon, highlights the selected choice and fades the
 * view in, while hideOptionView fades it out and then sets it GONE. Taps on the labels and the
 * close icon are passed to the OnOptionClick listener. optionViewAnimator holds the running fade,
 * so a new show or hide cancels it first. isShow follows the last requested state, not the end of
 * the fade.
 */
package com.torroza.snapcameraselfie.os11.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.activity.FLASH_TEXT
import com.torroza.snapcameraselfie.os11.activity.TIMER_LEFT_TEXT

class OptionView : FrameLayout, View.OnClickListener {
    /**
     * Records which text set is shown; it is written only by showOptionView and is not read in
     * this class.
     */
    var optionViewType = OPTION_VIEW_TYPE.OPTION_VIEW_FLASH
    /**
     * The fade in progress, or null once it stops; both onStop callbacks clear it.
     */
    var optionViewAnimator: ViewAnimator? = null
    /**
     * Set as soon as a show or hide starts, before its 300 ms fade ends.
     */
    var isShow = false
    /**
     * When null, taps are ignored.
     */
    var onOptionClick: OnOptionClick? = null
    /**
     * Inflating with attachToRoot true returns the parent passed in, so root is this view and
     * lookups search the inflated children.
     */
    val root: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.option_view_layout, this, true)
    }

    init {
        // Consume all touches so they don't reach the views underneath
        root.setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }
        // All four children share this view as their listener; onClick tells them apart by id.
        root.findViewById<TextView>(R.id.tv_option1).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option2).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option3).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imv_close).setOnClickListener(this)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun updateUI() {

    }

    /**
     * An index outside 0..2 leaves all three labels white.
     */
    fun showOptionView(optionViewType: OPTION_VIEW_TYPE, currentSelectedIndex: Int) {
        this.optionViewType = optionViewType
        // Stops any fade still running, so two fades do not change alpha at the same time.
        if (optionViewAnimator != null) {
            optionViewAnimator?.cancel()
        }
        when (optionViewType) {
            OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {

                // Indexes 0..2 map to labels 1..3, so FLASH_TEXT needs at least three entries.
                root.findViewById<TextView>(R.id.tv_option1).text = FLASH_TEXT[0]
                root.findViewById<TextView>(R.id.tv_option2).text = FLASH_TEXT[1]
                root.findViewById<TextView>(R.id.tv_option3).text = FLASH_TEXT[2]
                root.findViewById<ImageView>(R.id.imv_close).setImageResource(R.drawable.ic_flash)
            }
            OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {

                root.findViewById<TextView>(R.id.tv_option1).text = TIMER_LEFT_TEXT[0]
                root.findViewById<TextView>(R.id.tv_option2).text = TIMER_LEFT_TEXT[1]
                root.findViewById<TextView>(R.id.tv_option3).text = TIMER_LEFT_TEXT[2]
                root.findViewById<ImageView>(R.id.imv_close)
                    .setImageResource(R.drawable.ic_timer_selector)
            }
        }
        // Resets every label to white first, so the highlight from an earlier call does not
        // remain.
        root.findViewById<TextView>(R.id.tv_option1).setTextColor(Color.parseColor("#ffffff"))
        root.findViewById<TextView>(R.id.tv_option2).setTextColor(Color.parseColor("#ffffff"))
        root.findViewById<TextView>(R.id.tv_option3).setTextColor(Color.parseColor("#ffffff"))
        // For example, index 1 colors only tv_option2, and the other two stay white.
        when (currentSelectedIndex) {
            0 -> root.findViewById<TextView>(R.id.tv_option1).setTextColor(Color.parseColor("#f4440e"))
            1 -> root.findViewById<TextView>(R.id.tv_option2).setTextColor(Color.parseColor("#f4440e"))
            2 -> root.findViewById<TextView>(R.id.tv_option3).setTextColor(Color.parseColor("#f4440e"))
        }
        // Alpha goes from 0 to 1 over 300 ms. The view becomes VISIBLE only when the animation
        // starts.
        optionViewAnimator = ViewAnimator
            .animate(this)
            .alpha(0f, 1f)
            .duration(300)
            .onStart(object : AnimationListener.Start {
                override fun onStart() {
                    visibility = View.VISIBLE
                }
            })
            .onStop(object : AnimationListener.Stop {
                override fun onStop() {
                    optionViewAnimator = null
                }
            })
            .start()
        isShow = true

    }

    interface OnOptionClick {
        fun onOption1Click()
        fun onOption2Click()
        fun onOption3Click()
        fun onCloseClick()
    }

    enum class OPTION_VIEW_TYPE {
        OPTION_VIEW_FLASH,
        OPTION_VIEW_TIMER
    }

    /**
     * isShow is not checked, so a call while already hidden still runs the fade.
     */
    fun hideOptionView() {
        if (optionViewAnimator != null) {
            optionViewAnimator?.cancel()
        }
        isShow = false
        optionViewAnimator = ViewAnimator
            .animate(this)
            .alpha(1f, 0f)
            .duration(300)
            .onStop(object : AnimationListener.Stop {
                override fun onStop() {
                    optionViewAnimator = null
                    // GONE is set only after the fade ends, so the view keeps taking touches while
                    // it fades.
                    visibility = View.GONE
                }
            })
            .start()
    }

    /**
     * A null view or an id that is not listed does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_option1 -> {
                onOptionClick?.onOption1Click()
            }
            R.id.tv_option2 -> {
                onOptionClick?.onOption2Click()
            }
            R.id.tv_option3 -> {
                onOptionClick?.onOption3Click()
            }
            R.id.imv_close -> {
                onOptionClick?.onCloseClick()
            }
        }

    }

}
