package ru.dorvevik.vape.fragments.tabFragments

import android.support.v4.app.Fragment

/**
 * A page that names itself: the catalogue tabs, their editors and the language page put their
 * title on the activity through setTitle.
 */
abstract class AbstractCatalogueFragment : Fragment() {

    /**
     * Returns a string resource id, not the text itself.
     */
    abstract fun getFragTitle(): Int

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    fun setTitle() {
        activity?.setTitle(getFragTitle())
    }
}
