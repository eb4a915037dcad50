/*
 * A back-press callback that MainActivity calls on attached fragments before popping the stack.
 */
package ru.dorvevik.vape

interface OnBackPressedListener {
    fun onBackPressed()
}
