// Working replacement for the ViewAnimator library (no registry serves it), built on Android's
// ValueAnimator: only the members the app calls. Each step animates its views' alpha, translationX
// or layout height; thenAnimate chains a step that starts when the one before it ends. cancel()
// stops the chain without calling onStop.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

class ViewAnimator private constructor(private val head: ViewAnimator?, private val views: Array<out View>) {

    /** One property change: the target values, and how to read and write the property. */
    private class Change(val values: FloatArray, val get: (View) -> Float, val set: (View, Float) -> Unit)

    private val changes = ArrayList<Change>()
    private var durationMs = 300L
    private var startListener: AnimationListener.Start? = null
    private var stopListener: AnimationListener.Stop? = null
    private var next: ViewAnimator? = null
    private var animator: ValueAnimator? = null
    private var cancelled = false

    /** One value animates from the current value to it; two animate from the first to the second. */
    fun alpha(vararg values: Float) = change(values, { it.alpha }, { view, value -> view.alpha = value })

    fun translationX(vararg values: Float) =
            change(values, { it.translationX }, { view, value -> view.translationX = value })

    fun height(vararg values: Float) = change(values, { it.height.toFloat() }, { view, value ->
        view.layoutParams.height = value.toInt()
        view.requestLayout()
    })

    fun duration(duration: Long) = apply { durationMs = duration }

    fun onStart(listener: AnimationListener.Start) = apply { startListener = listener }

    fun onStop(listener: AnimationListener.Stop) = apply { stopListener = listener }

    fun thenAnimate(vararg views: View): ViewAnimator = ViewAnimator(head ?: this, views).also { next = it }

    /** Starts the first step of the chain and returns it, so cancel() reaches every step. */
    fun start(): ViewAnimator {
        val first = head ?: this
        first.play()
        return first
    }

    fun cancel() {
        var step: ViewAnimator? = head ?: this
        while (step != null) {
            step.cancelled = true
            step.animator?.cancel()
            step = step.next
        }
    }

    private fun change(values: FloatArray, get: (View) -> Float, set: (View, Float) -> Unit) =
            apply { changes.add(Change(values, get, set)) }

    private fun play() {
        if (cancelled) return
        // Start values are read when the step begins, after any step before it has ended.
        val from = changes.map { change -> views.map { if (change.values.size > 1) change.values[0] else change.get(it) } }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs).apply {
            addUpdateListener { animation ->
                val fraction = animation.animatedFraction
                changes.forEachIndexed { i, change ->
                    views.forEachIndexed { j, view ->
                        change.set(view, from[i][j] + (change.values.last() - from[i][j]) * fraction)
                    }
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    startListener?.onStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    stopListener?.onStop()
                    next?.play()
                }
            })
            start()
        }
    }

    companion object {
        fun animate(vararg views: View) = ViewAnimator(null, views)
    }
}
