/*
 * Shows error banners in two modes, a timed queue and a persistent message. addError queues an
 * entry and, if the view is hidden, posts errorRunnable, which shows the next entry every five
 * seconds and hides the view once the queue is empty. addInfiniteError cancels that cycle, shows
 * its text and slides the view in. While isInfinite holds, addError drops new entries, until
 * removeInfiniteError slides the view out.
 */
package ru.dorvevik.vape.custom

import android.content.Context
import android.os.Handler
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import java.util.ArrayDeque
import ru.dorvevik.vape.R

class ErrorView(context: Context) : FrameLayout(context) {

    private val DEFAULT_ERROR_TIME = 5000L

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private val errorHandler = Handler()
    private val errorsQueue = ArrayDeque<Error>()
    var isOpen = false
    var isInfinite = false

    init {
        inflate(context, R.layout.widget_error_view, this)
        visibility = GONE
    }

    private fun setError(title: String, message: String) {
        findViewById<TextView>(R.id.error_title).text = title
        findViewById<TextView>(R.id.error_message).text = message
    }

    fun addInfiniteError(title: String, message: String) {
        // Stops the timed cycle so a pending run cannot replace this text or hide the view; queued
        // entries stay in errorsQueue.
        errorHandler.removeCallbacks(errorRunnable)
        setError(title, message)
        if (!isInfinite) {
            isInfinite = true
            isOpen = true
            slideDown()
        }
    }

    fun removeInfiniteError() {
        if (isInfinite) {
            slideUp()
            isInfinite = false
            isOpen = false
        }
    }

    private val errorRunnable = object : Runnable {
        override fun run() {
            val e = errorsQueue.poll()
            if (e != null) {
                isOpen = true
                setError(e.title, e.message)
                // Clearing first keeps at most one pending run of this runnable.
                errorHandler.removeCallbacks(this)
                errorHandler.postDelayed(this, DEFAULT_ERROR_TIME)
            } else {
                errorHandler.removeCallbacks(this)
                visibility = GONE
                isOpen = false
            }
        }
    }

    fun slideDown() {
        visibility = VISIBLE
        val animate = TranslateAnimation(
            0f, // fromXDelta
            0f, // toXDelta
            -400f, // fromYDelta
            0f
        )                // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        this.startAnimation(animate)
    }

    fun slideUp() {
        val animate = TranslateAnimation(
            0f, // fromXDelta
            0f, // toXDelta
            0f, // fromYDelta
            -400f
        )                // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        this.startAnimation(animate)

        visibility = GONE
    }

    fun addError(title: String, message: String) {
        if (isInfinite) {
            return
        }
        isOpen = true
        errorsQueue.add(Error(title, message))
        startHandlerIfNeeded()
    }

    /**
     * The visibility check tells whether the cycle is already running: after two quick addError
     * calls only the first posts, and the second entry appears five seconds later.
     */
    private fun startHandlerIfNeeded() {
        if (visibility == GONE) {
            visibility = VISIBLE
            errorHandler.post(errorRunnable)
        }
    }

    private class Error(internal var title: String, internal var message: String)
}
