/*
 * Tests the drawer items of MainActivity, each of which leads to a page, an outside activity or a
 * stored setting; the file also holds launch helpers shared with the other test classes.
 * launchMain marks the what's-new overlay as seen before building the activity, so the toolbar and
 * drawer work at once. selectDrawerItem and row then act on the shown page as a user would. A
 * restart is followed by taking the intent the activity started and launching a new activity from
 * it, so settings written before the restart can be checked after it.
 */
package ru.dorvevik.vape

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dorvevik.vape.fragments.FragmentInfo
import ru.dorvevik.vape.fragments.FragmentLanguages
import ru.dorvevik.vape.fragments.FragmentNoAds
import ru.dorvevik.vape.fragments.FragmentRecipes
import ru.dorvevik.vape.helpers.AppSharedPreferences
import java.util.Locale

/** Launches MainActivity past the first start's overlay, as on any later start. */
internal fun launchMain(intent: Intent? = null): MainActivity {
    // Must run before the build, because the activity checks this on creation to decide whether to
    // show the overlay.
    AppSharedPreferences(RuntimeEnvironment.getApplication()).setLastWhatNew()
    // intent may be a restart intent taken from nextStartedActivity.
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    idleMain()
    return activity
}

internal fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Opens the drawer, taps the item and lets the drawer close (without animation). */
internal fun MainActivity.selectDrawerItem(id: Int) {
    val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
    // false skips the animation, so the drawer opens and closes at once.
    drawer.openDrawer(GravityCompat.START, false)
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    drawer.closeDrawer(GravityCompat.START, false)
    idleMain()
}

/**
 * The current top page sits in fragment_field; the result is null if there is none.
 */
internal fun MainActivity.page() = supportFragmentManager.findFragmentById(R.id.fragment_field)

internal fun RecyclerView.row(position: Int): View {
    measure(0, 0)
    // Manual layout into 1000 by 5000 px, since only rows with bound holders can be found by
    // position.
    layout(0, 0, 1000, 5000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @Test
    fun languagePickStoresLocaleAndRestartsInIt() {
        val activity = launchMain()
        activity.selectDrawerItem(R.id.nav_language)
        assertTrue(activity.page() is FragmentLanguages)
        assertEquals(activity.getString(R.string.select_language_title), activity.title)
        val list = activity.findViewById<RecyclerView>(R.id.list_languages)
        assertEquals(10, list.adapter!!.itemCount)
        for (i in 0 until 10) {
            val row = list.row(i)
            assertNotNull(row.findViewById<ImageView>(R.id.icon_flag).drawable)
            // The host starts in English (US), the third row.
            assertEquals(i == 2, row.findViewById<RadioButton>(R.id.checkbox).isChecked)
        }
        assertEquals("Deutsch", list.row(5).findViewById<TextView>(R.id.name).text)

        // Clicking the German row stores its locale and starts MainActivity again; the shadow
        // records that start instead of running it.
        list.row(5).performClick()
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertEquals(Locale("de", "DE"), AppSharedPreferences(activity).localeApp)

        val restarted = launchMain(restart)
        val german = Locale("de", "DE")
        // The new activity applies the stored locale both to its resources and to the default
        // locale.
        assertEquals(german, restarted.resources.configuration.locales[0])
        assertEquals(german, Locale.getDefault())
        val config = android.content.res.Configuration(restarted.resources.configuration).apply { setLocale(german) }
        // The expected title is the recipes string read through a separate German configuration.
        assertEquals(restarted.createConfigurationContext(config).getString(R.string.recipes), restarted.title)
    }

    @Test
    fun removeAdsUnpaidReturnsToRecipesWithAds() {
        val activity = launchMain()
        activity.selectDrawerItem(R.id.nav_remove_ads)
        // With no purchase made, the page returns to recipes, the AdView banner stays, the menu
        // item stays enabled and full version stays off.
        idleMain()
        assertTrue(activity.page() is FragmentRecipes)
        assertEquals(activity.getString(R.string.recipes), activity.title)
        val ads = activity.findViewById<android.view.ViewGroup>(R.id.wrap_ads)
        assertEquals(View.VISIBLE, ads.visibility)
        assertTrue(ads.getChildAt(0) is AdView)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_remove_ads).isEnabled)
        assertFalse(AppSharedPreferences(activity).fullVersion)
    }

    @Test
    fun removeAdsPaidStoresFullVersionAndRestartsWithoutAds() {
        val activity = launchMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_remove_ads, 0)
        drawer.closeDrawer(GravityCompat.START, false)
        // Done by hand instead of with selectDrawerItem, so the looper is not idled;
        // executePendingTransactions adds FragmentNoAds so it can be fetched. Idling first would
        // move the page on to recipes, as the unpaid test shows.
        activity.supportFragmentManager.executePendingTransactions()
        val fragment = activity.page() as FragmentNoAds
        // The test alone sets the stand-in to paid.
        fragment.onPurchasesUpdated(BillingClient.BillingResponse.OK, mutableListOf(Purchase("{\"purchaseToken\":\"t1\"}", "")))
        idleMain()
        assertTrue(AppSharedPreferences(activity).fullVersion)

        // Storing full version starts the activity again, and the relaunched activity drops the
        // banner and disables the menu item.
        val restarted = launchMain(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, restarted.findViewById<View>(R.id.wrap_ads).visibility)
        assertFalse(restarted.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_remove_ads).isEnabled)
    }

    @Test
    fun aboutOpensInfoPage() {
        val activity = launchMain()
        activity.selectDrawerItem(R.id.nav_about)
        assertTrue(activity.page() is FragmentInfo)
        assertEquals(activity.getString(R.string.fragment_info_title), activity.title)
        assertEquals(activity.getString(R.string.fragment_info_text), activity.findViewById<TextView>(R.id.info_text).text)
    }

    @Test
    fun shareStartsChooserWithShareText() {
        val activity = launchMain()
        activity.selectDrawerItem(R.id.nav_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a SEND intent whose text is two strings joined by two spaces.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(activity.getString(R.string.text_shared_app) + "  " + activity.getString(R.string.path_in_google_play),
            send.getStringExtra(Intent.EXTRA_TEXT))
        // Sharing leaves the recipes page in place.
        assertTrue(activity.page() is FragmentRecipes)
    }

    @Test
    fun oldVersionOpensMarketAndStopsRating() {
        val activity = launchMain()
        activity.selectDrawerItem(R.id.nav_old_school)
        // Opens the pro package's store page with ACTION_VIEW and also sets neverRateAgain.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("market://details?id=ru.dorvevik.vape.pro"), view.data)
        assertTrue(AppSharedPreferences(activity).neverRateAgain)
    }
}
