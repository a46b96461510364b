// Stand-in for the ViewAnimator library's listeners (no registry serves it): only what the app calls.
package com.github.florent37.viewanimator

interface AnimationListener {
    interface Start {
        fun onStart()
    }

    interface Stop {
        fun onStop()
    }
}
