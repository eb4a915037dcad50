package ru.dorvevik.vape

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells a listener when the soft keyboard opens or closes. The keyboard counts as shown while the
 * window's visible frame is more than KEYBOARD_MIN_HEIGHT_DP shorter than the root view, which
 * keeps its full height whatever the soft input mode. Only changes are reported, starting from
 * "hidden".
 */
class KeyboardUtils private constructor(
    activity: Activity,
    private val listener: SoftKeyboardToggleListener
) {
    private val rootView: View = activity.window.decorView
    private val minKeyboardHeight = KEYBOARD_MIN_HEIGHT_DP * activity.resources.displayMetrics.density
    private var keyboardVisible = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visibleFrame = Rect()
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        val visible = rootView.height - visibleFrame.height() > minKeyboardHeight
        if (visible != keyboardVisible) {
            keyboardVisible = visible
            listener.onToggleSoftKeyboard(visible)
        }
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun removeLayoutListener() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    companion object {
        private const val KEYBOARD_MIN_HEIGHT_DP = 100

        /**
         * Holds each registered listener with its layout listener until it is removed, so the
         * activity must remove it (MainActivity does so in onStop).
         */
        private val registered = HashMap<SoftKeyboardToggleListener, KeyboardUtils>()

        /**
         * Registering the same listener again first drops its old registration.
         */
        fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
            removeKeyboardToggleListener(listener)
            registered[listener] = KeyboardUtils(activity, listener)
        }

        fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener) {
            registered.remove(listener)?.removeLayoutListener()
        }
    }
}
