/*
 * A single callback that reports whether the soft keyboard is now visible or hidden.
 */
package ru.dorvevik.vape

interface SoftKeyboardListener {
    fun onToggleSoftKeyboard(isVisible: Boolean)
}
