/*
 * Inflates the about page layout and sets the activity title from getFragTitle through the
 * inherited setTitle; newInstance only builds a fragment with no arguments.
 */
package ru.dorvevik.vape.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dorvevik.vape.R
import ru.dorvevik.vape.fragments.tabFragments.AbstractCatalogueFragment

/**
 * About page: a short text on what the app does.
 */
class FragmentInfo : AbstractCatalogueFragment() {

    companion object {
        fun newInstance(): FragmentInfo {
            return FragmentInfo()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_info, container, false)
        // Called while the fragment is attached, so the activity is present and the title is set
        // each time the view is built.
        setTitle()
        return view
    }

    override fun getFragTitle(): Int {
        return R.string.fragment_info_title
    }
}
