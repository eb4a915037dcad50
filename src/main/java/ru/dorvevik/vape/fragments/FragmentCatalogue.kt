/*
 * Shows three catalogue tabs under a bottom navigation bar and swaps the matching child fragment
 * into a container when a tab is picked. onCreate builds the three tab fragments once, in a list
 * whose positions 0, 1 and 2 line up with the menu items. onActivityCreated shows the tab stored
 * in lastTab, hooks the selection listener and keeps the host activity if it implements
 * ChangeMainPageListener. Every switch goes through inflateFragment, which reports the back-stack
 * flag to that activity and then replaces the container content with a fade. Ads are hidden
 * between onStart and onStop.
 */
package ru.dorvevik.vape.fragments

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_catalogue.*
import ru.dorvevik.vape.ChangeMainPageListener
import ru.dorvevik.vape.MainActivity
import ru.dorvevik.vape.R
import ru.dorvevik.vape.fragments.tabFragments.FragmentBases
import ru.dorvevik.vape.fragments.tabFragments.FragmentFlavors
import ru.dorvevik.vape.fragments.tabFragments.FragmentTanks

class FragmentCatalogue : Fragment() {

    /**
     * Child fragment manager, assigned in onCreate; while it is null, inflateFragment skips the
     * transaction.
     */
    private var fm: FragmentManager? = null

    /**
     * Position of the selected tab, set by onItemSelect and read by setLastTab when the view is
     * built again, so a rebuilt view reopens the same tab.
     */
    private var lastTab = 0
    /**
     * Order is fixed by initFragments: 0 flavors, 1 bases, 2 tanks, the indices used in
     * onItemSelect.
     */
    private val listCatalogueFragments = ArrayList<Fragment>()

    /**
     * Dropped in onDetach so the fragment holds no activity reference after detaching.
     */
    private var activityChangePage: ChangeMainPageListener? = null

    companion object {
        fun newInstance(): FragmentCatalogue {
            return FragmentCatalogue()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fm = childFragmentManager
        initFragments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_catalogue, container, false)
    }

    override fun onStart() {
        // Hides ads while this screen is visible; the cast requires the host to be MainActivity.
        super.onStart()
        (activity as MainActivity).showADS(false)
    }

    override fun onStop() {
        // Shows ads again once the screen is no longer visible.
        super.onStop()
        (activity as MainActivity).showADS(true)
    }

    override fun onDetach() {
        super.onDetach()
        activityChangePage = null
    }

    private fun initFragments() {
        listCatalogueFragments.run {
            // Clearing first keeps the list at exactly three entries even if onCreate runs again
            // on the same instance.
            clear()
            add(FragmentFlavors.newInstance())
            add(FragmentBases.newInstance())
            add(FragmentTanks.newInstance())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activityChangePage is assigned after this call, so on a first attach the initial
        // inflateFragment finds it null and reports nothing to the activity.
        setLastTab()
        navigation.setOnNavigationItemSelectedListener { onItemSelect(it) }
        (activity as? ChangeMainPageListener)?.let { activityChangePage = it }
    }

    private fun setLastTab() {
        navigation.checkItemByNumber(lastTab)
        inflateFragment(listCatalogueFragments[lastTab])
    }


    private fun BottomNavigationView.checkItem(actionId: Int) {
        this.menu.findItem(actionId)?.let {
            it.isChecked = true
        }
    }

    /**
     * Checks a menu item by its position rather than by its id, which is why lastTab can be used
     * directly.
     */
    private fun BottomNavigationView.checkItemByNumber(numb: Int) {
        this.menu.getItem(numb)?.let {
            it.isChecked = true
        }
    }

    /**
     * Maps a menu id to a list index, for example nav_bases shows element 1 and stores 1 in
     * lastTab; an unknown id returns false and leaves lastTab unchanged.
     */
    private fun onItemSelect(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_flavors -> {
                inflateFragment(listCatalogueFragments[0])
                lastTab = 0
                return true
            }
            R.id.nav_bases -> {
                inflateFragment(listCatalogueFragments[1])
                lastTab = 1
                return true
            }
            R.id.nav_tanks -> {
                inflateFragment(listCatalogueFragments[2])
                lastTab = 2
                return true
            }
        }
        return false
    }

    /**
     * Tab switches use the default false, so they replace the content without adding a back-stack
     * entry; commit schedules the change rather than running it at once.
     */
    private fun inflateFragment(frag: Fragment, isBackStack: Boolean = false) {
        activityChangePage?.setBackPressedButton(isBackStack)
        fm?.beginTransaction()?.run {
            setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            if (isBackStack) addToBackStack(null)
            replace(R.id.fragment_container, frag)
            commit()
        }
    }

}
