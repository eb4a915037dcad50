/*
 * Drives the catalogue screens of MainActivity through Robolectric the way a user would, then
 * checks both the rows on screen and what the database holds. CataloguePage builds one set-up
 * activity per test, plus a DBHelper on that activity, and offers helpers that act on views by id.
 * Each action that posts work ends with idle(), so the main looper runs pending fragment
 * transactions and dialogs before the next assertion. openCatalogue must come first: it dismisses
 * the first-start overlay, opens the catalogue from the drawer and picks a bottom tab. Rows are
 * read only after a forced measure and layout, and deletes go through the confirm dialog that a
 * swipe opens.
 */
package ru.dorvevik.vape

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorvevik.vape.customRange.RangeBar
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.fragments.tabFragments.FlavorsEdit
import ru.dorvevik.vape.helpers.DBHelper
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

/** The Catalogue page opened from the drawer of MainActivity, driven as a user does. */
abstract class CataloguePage {
    /**
     * setup() creates, starts and resumes the activity, so views can be found right away; each
     * test gets its own instance.
     */
    protected val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Reads the same database the activity writes, so assertions can check stored rows next to the
     * shown ones.
     */
    protected val db = DBHelper(activity)

    /**
     * Runs every task queued on the paused main looper; without it, fragment transactions and
     * dialogs posted by clicks would not have happened yet.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The view type comes from the call site, e.g. find<EditText>; a view of another type fails
     * with a cast error.
     */
    protected fun <T : View> find(id: Int): T = activity.findViewById(id)
    protected fun click(id: Int) { find<View>(id).performClick(); idle() }
    /**
     * Does not idle; the click that follows in each test does.
     */
    protected fun type(id: Int, text: String) = find<EditText>(id).setText(text)

    /**
     * Fires the drawer menu item directly, without opening the drawer.
     */
    protected fun drawer(item: Int) { find<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0); idle() }

    /**
     * Setting selectedItemId runs the bottom navigation's item listener, which swaps the tab
     * fragment.
     */
    protected fun select(tab: Int) { find<BottomNavigationView>(R.id.navigation).selectedItemId = tab; idle() }

    /**
     * Order matters: button_ok closes the first-start overlay, which hides the toolbar and drawer
     * menu until then; next the drawer item opens the catalogue, and last the tab is chosen. The
     * default tab is flavours.
     */
    protected fun openCatalogue(tab: Int = R.id.nav_flavors) {
        click(R.id.button_ok)
        drawer(R.id.nav_catalogues)
        select(tab)
    }

    /**
     * The page in fragment_field has its own child fragment manager, and the current tab sits in
     * that manager's fragment_container; both lookups fail if nothing is there.
     */
    protected fun tab(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_field)!!
        .childFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * The host draws nothing, so the list is measured and laid out by hand into 1000 by 4000 px;
     * only bound view holders can be found by position.
     */
    protected fun list(): RecyclerView = find<RecyclerView>(R.id.recycler_view).apply {
        measure(0, 0); layout(0, 0, 1000, 4000)
    }

    /**
     * Gives one string per adapter item, read from the view with the given id in each row; a row
     * without a bound holder fails the !!.
     */
    protected fun rowTexts(id: Int): List<String> = list().let { l ->
        (0 until l.adapter!!.itemCount).map { l.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    }

    /** Swipes the row as ItemTouchHelper does and returns the confirm dialog it opens. */
    protected fun swipe(position: Int): DialogConfirm {
        val tab = tab()
        // Builds a touch helper on the current tab and calls onSwiped directly, skipping the
        // gesture; the cast fails if the tab is not the listener.
        RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, tab as RecyclerItemTouchHelper.RecyclerItemTouchHelperListener)
            .onSwiped(list().findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
        idle()
        // The dialog is shown on the tab's fragment manager under the tag ConfirmDialog.
        return tab.fragmentManager!!.findFragmentByTag("ConfirmDialog") as DialogConfirm
    }

    /**
     * Clicks a button in the dialog's own view, e.g. btn_ok to confirm or btn_cancel to keep.
     */
    protected fun answer(dialog: DialogConfirm, id: Int) { dialog.view!!.findViewById<View>(id).performClick(); idle() }

    /**
     * Taps the row's allItemField, which opens that item's edit screen.
     */
    protected fun tap(position: Int) { list().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.allItemField).performClick(); idle() }

    protected fun message(dialog: DialogConfirm) = dialog.view!!.findViewById<TextView>(R.id.message).text.toString()

    /**
     * Looks up a notice dialog by tag, e.g. isExistTheBase, and reads its message.
     */
    protected fun notice(tag: String) = (tab().fragmentManager!!.findFragmentByTag(tag) as DialogConfirm).let { message(it) }

    /**
     * fillBaseArray with false gives flavours and with true gives bases; each call reads fresh
     * rows from the database.
     */
    protected fun flavors() = ArrayList<AppBase>().also { db.fillBaseArray(it, false) }
    protected fun bases() = ArrayList<AppBase>().also { db.fillBaseArray(it, true) }
    protected fun tanks() = ArrayList<AppTank>().also { db.fillTankArray(it) }

    /** Drags the right thumb of a laid-out bar to the tick [index] and lets go. */
    protected fun drag(bar: RangeBar, index: Int) {
        // The tick area is taken to start 16 dp in from each side; the density turns that into
        // pixels.
        val margin = 16 * activity.resources.displayMetrics.density
        // Tick i sits at the margin plus i equal steps across the inner width. For example, with
        // width 1000, density 1 and 101 ticks: step = 968 / 100 = 9.68, so tick 12 is at 16 +
        // 116.16 = 132.16 px.
        val x = { i: Int -> margin + i * (bar.width - 2 * margin) / (bar.tickCount - 1) }
        // Presses on the current right thumb, moves to the target tick and lifts there, so the bar
        // sees a full drag of its right thumb.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to bar.rightIndex, MotionEvent.ACTION_MOVE to index, MotionEvent.ACTION_UP to index))
            // All events share time 0 and aim at the bar's vertical middle.
            bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x(at), bar.height / 2f, 0))
    }
}

/** Flavours, bases and tanks listed, added, edited and deleted. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest : CataloguePage() {
    @Test
    fun flavoursListAddEditDelete() {
        openCatalogue()
        // The banner is hidden while the catalogue is shown.
        assertEquals(View.GONE, find<View>(R.id.wrap_ads).visibility)
        val seeded = listOf(activity.getString(R.string.flavor_default1), activity.getString(R.string.flavor_default2))
        assertEquals(seeded, rowTexts(R.id.name))

        click(R.id.add_btn)
        // Add replaces the catalogue page with FlavorsEdit, and its name field starts empty.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_field) is FlavorsEdit)
        assertEquals("", find<EditText>(R.id.name_base).text.toString())
        type(R.id.name_base, "Mint")
        type(R.id.price_base, "50")
        // The stored price depends on the chosen volume: 50 with item 0 is stored as 500, while
        // the bases test stores 30 with item 3 as 3.
        find<Spinner>(R.id.price_volume).setSelection(0)
        // Thumbs (20, 70) split the ratio as ad = left = 20, vg = right − left = 50 and pg = 100 −
        // right = 30, as the stored row below shows. The density field updates with no idle.
        find<RangeBar>(R.id.rangeBar).setThumbIndices(20, 70)
        assertEquals("1.14", find<EditText>(R.id.density_base).text.toString())
        type(R.id.drops_base, "25")
        click(R.id.btn_ok)
        assertEquals(seeded + "Mint", rowTexts(R.id.name))
        val mint = flavors().last()
        assertEquals(listOf("Mint", 30, 50, 20, 500, 1.14f, 25), listOf(mint.name, mint.pg, mint.vg, mint.ad, mint.price, mint.density, mint.drops))

        // Row 2 is Mint; its edit screen shows the stored 500, not the typed 50.
        tap(2)
        assertEquals("500", find<EditText>(R.id.price_base).text.toString())
        type(R.id.name_base, "Lemon")
        click(R.id.btn_ok)
        tap(2)
        type(R.id.name_base, "Cherry")
        // Cancel drops the Cherry edit, so the name stays Lemon.
        click(R.id.btn_cancel)
        assertEquals(seeded + "Lemon", rowTexts(R.id.name))
        // Only the name changed; copy keeps the id and all other values.
        assertEquals(mint.copy(name = "Lemon"), flavors().last())

        // Mint is in no recipe, so the plain delete message shows.
        val plain = swipe(2)
        assertEquals(activity.getString(R.string.message_delete_flavor), message(plain))
        answer(plain, R.id.btn_ok)
        assertEquals(seeded, rowTexts(R.id.name))
        // Flavour 0 is used by the seeded recipe, so the message warns about recipes; cancel keeps
        // both the flavour and the recipe.
        answer(swipe(0).also { assertEquals(activity.getString(R.string.message_delete_flavor_with_recipe), message(it)) }, R.id.btn_cancel)
        assertEquals(seeded, rowTexts(R.id.name))
        assertEquals(1, db.getCountRecipes())
        // Confirming deletes the flavour together with the one recipe that uses it.
        answer(swipe(0), R.id.btn_ok)
        assertEquals(seeded.drop(1), rowTexts(R.id.name))
        assertEquals(seeded.drop(1), flavors().map { it.name })
        assertEquals(0, db.getCountRecipes())

        drawer(R.id.nav_recipes)
        // Leaving the catalogue brings the banner back.
        assertEquals(View.VISIBLE, find<View>(R.id.wrap_ads).visibility)
    }

    @Test
    fun basesListAddDuplicateDelete() {
        openCatalogue(R.id.nav_bases)
        val names = listOf(R.string.glycerin, R.string.propylene, R.string.water, R.string.simplyBase, R.string.nicotineBase).map { activity.getString(it) }
        assertEquals(names, rowTexts(R.id.name))
        // Pure bases show no description; the 50/50 base shows its ratio and the nicotine base its
        // strength.
        assertEquals(listOf("", "", "", activity.getString(R.string.ratio_in_the_base, 50, 50, 0), activity.getString(R.string.content_nic_in_the_base, 100)), rowTexts(R.id.desc_base))
        // createdFromResId tells which drawable resource each row's icon was made from.
        val icons = (0 until 5).map { shadowOf(list().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.pic_base).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.ic_base_icon_vg, R.drawable.ic_base_icon_pg, R.drawable.ic_base_icon_ad, R.drawable.ic_base_icon_simple_grey, R.drawable.ic_base_icon_nicotine_grey), icons)

        click(R.id.add_btn)
        type(R.id.name_base, "Mix")
        // Thumbs (10, 80) give ad 10, vg 70 and pg 20.
        find<RangeBar>(R.id.rangeBar).setThumbIndices(10, 80)
        assertEquals("1.19", find<EditText>(R.id.density_base).text.toString())
        // Moves the nicotine bar's right thumb to tick 12, stored as nic 12.
        drag(find(R.id.range_nicotine), 12)
        type(R.id.price_base, "30")
        find<Spinner>(R.id.price_volume).setSelection(3)
        type(R.id.drops_base, "20")
        click(R.id.btn_ok)
        assertEquals(names + "Mix", rowTexts(R.id.name))
        assertEquals(activity.getString(R.string.content_nic_in_the_base, 12), rowTexts(R.id.desc_base)[5])
        val mix = bases().last()
        assertEquals(listOf("Mix", 20, 70, 10, 12, 3, 1.19f, 20), listOf(mix.name, mix.pg, mix.vg, mix.ad, mix.nic, mix.price, mix.density, mix.drops))

        click(R.id.add_btn)
        type(R.id.name_base, "Same as simple")
        // Thumbs (0, 50) give pg 50, vg 50 and ad 0, the same as the seeded 50/50 base, so saving
        // is refused with a notice and the count stays at six.
        find<RangeBar>(R.id.rangeBar).setThumbIndices(0, 50)
        click(R.id.btn_ok)
        assertEquals(activity.getString(R.string.message_copy_base_exist), notice("isExistTheBase"))
        assertEquals(6, bases().size)

        // Row 5 is Mix; cancel leaves it in place.
        answer(swipe(5), R.id.btn_cancel)
        assertEquals(names + "Mix", rowTexts(R.id.name))
        answer(swipe(5).also { assertEquals(activity.getString(R.string.message_delete_base), message(it)) }, R.id.btn_ok)
        assertEquals(names, rowTexts(R.id.name))
        assertEquals(names, bases().map { it.name })
        // Rows bound again after the delete: the pure bases still show no description.
        assertEquals(listOf("", "", ""), rowTexts(R.id.desc_base).take(3))
    }

    @Test
    fun tanksListAddDuplicateDelete() {
        openCatalogue(R.id.nav_tanks)
        val seeded = activity.getString(R.string.default_tank)
        assertEquals(listOf(seeded), rowTexts(R.id.name))
        assertEquals(listOf(activity.getString(R.string.template_tank_volume, 100)), rowTexts(R.id.volume))

        click(R.id.add_btn)
        // No name is typed, so the tank is saved under the unname string.
        type(R.id.volume_tank, "30")
        click(R.id.btn_ok)
        val unnamed = activity.getString(R.string.unname)
        assertEquals(listOf(seeded, unnamed), rowTexts(R.id.name))
        assertEquals(activity.getString(R.string.template_tank_volume, 30), rowTexts(R.id.volume)[1])
        assertEquals(listOf(unnamed, 30), tanks().last().let { listOf(it.name, it.volume) })

        // Row 1 is edited in place: renamed to Bottle with volume 60.
        tap(1)
        type(R.id.name_tank, "Bottle")
        type(R.id.volume_tank, "60")
        click(R.id.btn_ok)
        click(R.id.add_btn)
        type(R.id.volume_tank, "5")
        // Back from the add screen discards it, so nothing is saved with the typed 5.
        activity.onBackPressed()
        idle()
        click(R.id.add_btn)
        type(R.id.name_tank, "Other")
        type(R.id.volume_tank, "100")
        // Other has the seeded tank's volume of 100 and is refused even with a new name;
        // DBHelperTest shows the tank check matching on volume, not name.
        click(R.id.btn_ok)
        assertEquals(activity.getString(R.string.message_copy_tank_exist), notice("isExistTheTank"))
        assertEquals(listOf(seeded, "Bottle"), rowTexts(R.id.name))
        assertEquals(listOf(100, 60), tanks().map { it.volume })

        answer(swipe(1), R.id.btn_cancel)
        assertEquals(listOf(seeded, "Bottle"), rowTexts(R.id.name))
        answer(swipe(1).also { assertEquals(activity.getString(R.string.message_delete_tank), message(it)) }, R.id.btn_ok)
        assertEquals(listOf(seeded), rowTexts(R.id.name))
        assertEquals(listOf(seeded), tanks().map { it.name })

        drawer(R.id.nav_recipes)
        // Coming back to the catalogue reopens the last chosen tab, tanks, and the delete still
        // holds.
        drawer(R.id.nav_catalogues)
        assertEquals(R.id.nav_tanks, find<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertEquals(listOf(seeded), rowTexts(R.id.name))
    }
}
