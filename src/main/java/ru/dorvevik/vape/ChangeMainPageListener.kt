/*
 * Contract for replacing the main fragment, choosing one by number, and toggling back-press
 * handling.
 */
package ru.dorvevik.vape

import android.support.v4.app.Fragment

interface ChangeMainPageListener {

    fun changeMainFragment (fragment : Fragment, isBackStage : Boolean = false )

    fun changeMainFragmentNumber(fragInt : Int)

    fun setBackPressedButton (enabled : Boolean)
}
