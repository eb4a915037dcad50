/*
 * Tests MainActivity's own behaviour: the start page, the what's-new overlay on a first start,
 * back handling, hiding views while the keyboard is up, and the ad banner. Tests that need the
 * overlay build the activity directly, because a fresh preference store means a first start; the
 * others use launchMain to skip it. Each action that posts work is followed by idling the looper.
 * Layout and global-layout events are raised by hand, because the host never draws.
 */
package ru.dorvevik.vape

import android.graphics.Rect
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.graphics.drawable.DrawerArrowDrawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorvevik.vape.fragments.FragmentCalculate
import ru.dorvevik.vape.fragments.FragmentRecipes
import ru.dorvevik.vape.helpers.AppSharedPreferences
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsRecipesPageWithSeededRecipe() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()

        assertEquals(activity.getString(R.string.recipes), activity.title)
        assertEquals(FragmentRecipes::class.java, activity.page()!!.javaClass)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(1, list.adapter!!.itemCount)
        // The seeded recipe is listed even while the overlay covers the screen.
        assertEquals(activity.getString(R.string.default_recipe_name), list.row(0).findViewById<TextView>(R.id.name).text)
    }

    @Test
    fun whatNewOverlayHidesMenuUntilOkAndStaysAway() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.what_new_container).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
        // Until the overlay is dismissed, the toolbar and drawer menu are hidden.
        assertEquals(View.GONE, nav.visibility)

        // No idle is needed: the views change within the click itself.
        activity.findViewById<View>(R.id.button_ok).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.what_new_container).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(View.VISIBLE, nav.visibility)
        // Recipes is checked in the drawer once the overlay is gone.
        assertEquals(R.id.nav_recipes, nav.checkedItem!!.itemId)

        // The click stored that the overlay was seen, so a second activity in the same test starts
        // without it.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        assertEquals(View.GONE, next.findViewById<View>(R.id.what_new_container).visibility)
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun backClosesDrawerPopsDetailAndConfirmsExit() {
        val activity = launchMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // The host draws no frames, so the close animation is stepped by hand.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Back with the drawer open only closes the drawer; the page stays on recipes.
        assertTrue(activity.page() is FragmentRecipes)

        activity.findViewById<RecyclerView>(R.id.recycler_view).row(0).findViewById<View>(R.id.allItemField).performClick()
        idleMain()
        // Opening a recipe shows FragmentCalculate. The toolbar loses the drawer arrow and the
        // drawer locks closed, so it cannot be opened over the detail.
        assertTrue(activity.page() is FragmentCalculate)
        assertFalse(toolbar.navigationIcon is DrawerArrowDrawable)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))

        activity.onBackPressed()
        idleMain()
        // Back from the detail returns to recipes and restores the drawer arrow.
        assertTrue(activity.page() is FragmentRecipes)
        assertTrue(toolbar.navigationIcon is DrawerArrowDrawable)

        activity.onBackPressed()
        idleMain()
        // Back on the top page asks before leaving; cancel removes the dialog and keeps the
        // activity running.
        val confirm = activity.supportFragmentManager.findFragmentByTag("ConfirmDialog")!!
        confirm.view!!.findViewById<View>(R.id.btn_cancel).performClick()
        idleMain()
        assertFalse(activity.isFinishing)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConfirmDialog"))

        activity.onBackPressed()
        idleMain()
        activity.supportFragmentManager.findFragmentByTag("ConfirmDialog")!!.view!!.findViewById<View>(R.id.btn_ok).performClick()
        idleMain()
        // Confirming the second prompt finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun keyboardHidesBannerAndEditorButtons() {
        val activity = launchMain()
        val decor = activity.window.decorView
        val frame = Rect()
        // frame holds the visible height before any change; the checks below treat a decor view
        // taller than it as the keyboard being up.
        decor.getWindowVisibleDisplayFrame(frame)
        val ads = activity.findViewById<View>(R.id.wrap_ads)
        assertEquals(View.VISIBLE, ads.visibility)
        activity.findViewById<RecyclerView>(R.id.recycler_view).row(0).findViewById<View>(R.id.allItemField).performClick()
        idleMain()
        val buttons = activity.findViewById<View>(R.id.wrap_buttons)

        // The keyboard takes 300px off the window's visible frame: the decor view is now that much taller.
        decor.layout(0, 0, decor.width, frame.height() + 300)
        // Global layout listeners run only when dispatched, and the host never dispatches on its
        // own.
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        // A gap of 300 px hides both the banner and the editor's wrap_buttons.
        assertEquals(View.GONE, ads.visibility)
        assertEquals(View.GONE, buttons.visibility)

        decor.layout(0, 0, decor.width, frame.height())
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        // Once the heights match again, both come back.
        assertEquals(View.VISIBLE, ads.visibility)
        assertEquals(View.VISIBLE, buttons.visibility)

        AppSharedPreferences(activity).fullVersion = true
        decor.layout(0, 0, decor.width, frame.height() + 300)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        decor.layout(0, 0, decor.width, frame.height())
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        // With full version on, the banner stays hidden after the keyboard goes, while the buttons
        // return.
        assertEquals(View.GONE, ads.visibility)
        assertEquals(View.VISIBLE, buttons.visibility)
    }

    @Test
    fun bannerLoadsFallsBackToPlaceholderAndHidesOnCatalogueAndSettings() {
        val activity = launchMain()
        val ads = activity.findViewById<ViewGroup>(R.id.wrap_ads)
        assertEquals(View.VISIBLE, ads.visibility)
        val banner = ads.getChildAt(0) as AdView
        // A failed load replaces the AdView with a single ImageView placeholder.
        banner.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR)
        assertEquals(1, ads.childCount)
        assertTrue(ads.getChildAt(0) is ImageView)

        activity.selectDrawerItem(R.id.nav_catalogues)
        // The banner hides on the catalogue and on the nav_default page, and shows on recipes.
        assertEquals(View.GONE, ads.visibility)
        activity.selectDrawerItem(R.id.nav_recipes)
        assertEquals(View.VISIBLE, ads.visibility)
        activity.selectDrawerItem(R.id.nav_default)
        assertEquals(View.GONE, ads.visibility)

        AppSharedPreferences(activity).fullVersion = true
        val full = launchMain()
        assertEquals(View.GONE, full.findViewById<View>(R.id.wrap_ads).visibility)
        // With full version stored before launch, no banner view is added at all.
        assertEquals(0, full.findViewById<ViewGroup>(R.id.wrap_ads).childCount)
    }
}
