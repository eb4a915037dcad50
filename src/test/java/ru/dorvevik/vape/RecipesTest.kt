/*
 * Robolectric UI tests that drive MainActivity through the Ui object and then read both the screen
 * and the database. Ui can tap, long-tap, type, drag range bar thumbs, swipe list rows and query
 * SQL counts. Each test starts from Ui.start, so it begins with the seeded sample recipe and its
 * flavour and nicotine bases. Most Ui actions idle the main looper afterwards, so posted work has
 * run before the next check. Ui.type does not idle, and a few steps call performClick directly so
 * they can check a state before queued work runs. Database checks open a fresh DBHelper on each
 * call, so they read what the screens wrote.
 */
package ru.dorvevik.vape

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorvevik.vape.custom.ErrorView
import ru.dorvevik.vape.customRange.RangeBar
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.fragments.FragmentCalculate
import ru.dorvevik.vape.fragments.FragmentRecipes
import ru.dorvevik.vape.fragments.FragmentResult
import ru.dorvevik.vape.fragments.tabFragments.BasesEdit
import ru.dorvevik.vape.fragments.tabFragments.TankEdit
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.helpers.DBHelper
import java.time.Duration

/** Drives MainActivity as a user does: taps, typed text, thumb drags, swipes and Back. */
internal object Ui {
    /**
     * idle runs the tasks already due on the main looper without moving the clock. idleFor also
     * advances the clock, so tasks posted with a delay, such as animations, run too.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup takes the activity through create, start and resume. The first idle lets posted work
     * finish before button_ok is tapped, and the second lets the tap settle, so every test begins
     * past that first screen.
     */
    fun start(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        a.findViewById<View>(R.id.button_ok).performClick()
        idle()
        return a
    }

    /**
     * The current page is the fragment in fragment_field. The !! throws when none is attached, and
     * root throws when the page has no view yet.
     */
    fun page(a: MainActivity): Fragment = a.supportFragmentManager.findFragmentById(R.id.fragment_field)!!
    fun root(a: MainActivity): View = page(a).view!!
    /**
     * Finds a dialog by the tag it was shown with. The cast fails when no fragment holds that tag,
     * so a dialog that never opened fails the test at this point.
     */
    fun dialog(a: MainActivity, tag: String): View = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Sets the text without idling: text listeners run at once, but anything they post waits for
     * the next idle.
     */
    fun type(v: View, id: Int, s: String) = v.findViewById<EditText>(id).setText(s)
    fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); idle() }
    fun list(a: MainActivity, id: Int): RecyclerView = root(a).findViewById(id)

    /** Lays the list out large enough for every row, then gives the row at pos. */
    fun row(rv: RecyclerView, pos: Int): View {
        // An exact 3000 by 3000 measure and layout binds every row of these short lists, because
        // findViewHolderForAdapterPosition only finds holders that are bound and laid out. A
        // position that still has no holder gives null, and the !! fails.
        rv.measure(MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 3000, 3000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Taps go to allItemField, the row's clickable area, not to the itemView itself.
     */
    fun tap(rv: RecyclerView, pos: Int) { row(rv, pos).findViewById<View>(R.id.allItemField).performClick(); idle() }
    fun longTap(rv: RecyclerView, pos: Int) { row(rv, pos).findViewById<View>(R.id.allItemField).performLongClick(); idle() }
    /**
     * Calls row once per id, so each text is read after a fresh layout of the list.
     */
    fun rowTexts(rv: RecyclerView, pos: Int, vararg ids: Int) = ids.map { text(row(rv, pos), it) }

    /** Drags a thumb from tick `from` to tick `to` through the bar's own touch handling. */
    fun drag(bar: RangeBar, from: Int, to: Int) {
        // A bar that has not been laid out yet gets 1000 by 100 px, so its ticks have positions.
        if (bar.width == 0) {
            bar.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY))
            bar.layout(0, 0, 1000, 100)
        }
        // x places ticks evenly between a 16 dp margin on each side. For example, with density 1,
        // no padding, width 1000 and 21 ticks: span = 1000 - 32 = 968, so tick 4 sits at 16 + 4 *
        // 968 / 20 = 209.6.
        val margin = 16 * bar.resources.displayMetrics.density
        val span = bar.width - bar.paddingLeft - bar.paddingRight - 2 * margin
        fun x(i: Int) = bar.paddingLeft + margin + i * span / (bar.tickCount - 1)
        // Down at the start tick, one move and up at the target tick, all on the bar's middle
        // line. Every event carries time 0.
        for ((action, i) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x(i), bar.height / 2f, 0))
        idle()
    }

    /** Swipes a row to the right with touch events, through the list's ItemTouchHelper. */
    fun swipe(rv: RecyclerView, pos: Int) {
        val item = row(rv, pos)
        // y is the middle of the row in the list's coordinates, so every event lands on that row.
        val y = item.top + item.height / 2f
        var t = 0L
        // Each event is stamped 50 ms after the one before, so the gesture has a finite speed as
        // it moves right in growing steps up to x = 2500.
        fun send(action: Int, x: Float) { rv.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0)); t += 50 }
        send(MotionEvent.ACTION_DOWN, 10f)
        for (x in listOf(40f, 100f, 600f, 1500f, 2500f)) send(MotionEvent.ACTION_MOVE, x)
        send(MotionEvent.ACTION_UP, 2500f)
        // Advancing the clock 2 s lets the swipe animation and the callbacks it posts finish.
        idleFor(2000)
    }

    fun db(a: MainActivity) = DBHelper(a)
    /**
     * Reads the first column of the first row; a COUNT(*) query always returns exactly one row.
     * Both use blocks close the cursor and the database.
     */
    fun count(a: MainActivity, sql: String): Int =
        db(a).readableDatabase.use { d -> d.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) } }
}

@RunWith(RobolectricTestRunner::class)
class RecipesTest {

    /**
     * Opens the first recipe in the editor and calculates it, failing unless the result page is
     * showing.
     */
    private fun openSeededResult(a: MainActivity): View {
        Ui.tap(Ui.list(a, R.id.recycler_view), 0)
        Ui.click(Ui.root(a), R.id.calc_recipe_btn)
        assertTrue(Ui.page(a) is FragmentResult)
        return Ui.root(a)
    }

    @Test
    fun listShowsSeededRecipeAndTapOpensItInTheEditor() {
        val a = Ui.start()
        val list = Ui.list(a, R.id.recycler_view)
        // The first row shows PG 40, VG 50 and DA 10, and a flavour total of 5.5 = 2.0 + 3.5, the
        // two flavour rows checked below.
        assertEquals(listOf("Sample recipe", "An example to start from", "PG: 40 %", "VG: 50 %", "DA: 10 %", "Nic: 6.0 mg", "Flavors: 5.5 %"),
            Ui.rowTexts(list, 0, R.id.name, R.id.recipe_desc, R.id.pg_recipe, R.id.vg_recipe, R.id.da_recipe, R.id.nic_recipe, R.id.flavors_recipe))

        Ui.tap(list, 0)
        val v = Ui.root(a)
        assertTrue(Ui.page(a) is FragmentCalculate)
        assertEquals("Sample recipe", a.title)
        assertEquals(listOf("Sample recipe", "An example to start from", "AD 10%", "VG 50%", "PG 40%", "6.0 mg/ml"),
            listOf(R.id.name_recipe, R.id.description_recipe, R.id.count_ad, R.id.count_vg, R.id.count_pg, R.id.count_nic).map { Ui.text(v, it) })
        val ratio = v.findViewById<RangeBar>(R.id.range_pg_vg)
        // The indices fit a step of 5: AD = 2 * 5 = 10, VG = 12 * 5 - 10 = 50, PG = 100 - 60 = 40.
        // Nicotine tick 6 reads as 6.0 mg, which fits a step of 1.
        assertEquals(listOf(2, 12, 6), listOf(ratio.leftIndex, ratio.rightIndex, v.findViewById<RangeBar>(R.id.range_nicotine).rightIndex))
        val flavours = Ui.list(a, R.id.list_of_flavors)
        assertEquals(listOf("Flavour 1", "2.0"), Ui.rowTexts(flavours, 0, R.id.name, R.id.value_flavor))
        assertEquals(listOf("Flavour 2", "3.5"), Ui.rowTexts(flavours, 1, R.id.name, R.id.value_flavor))
    }

    @Test
    fun newRecipeOpensEmptyEditorOrGoesThroughTheRewardedVideo() {
        val a = Ui.start()
        val pref = AppSharedPreferences(a)
        Ui.click(Ui.root(a), R.id.add_btn)
        assertTrue(Ui.page(a) is FragmentCalculate)
        assertEquals(a.getString(R.string.new_recipe), a.title)
        assertEquals(listOf("", "", "AD 0%", "VG 50%", "PG 50%"),
            listOf(R.id.name_recipe, R.id.description_recipe, R.id.count_ad, R.id.count_vg, R.id.count_pg).map { Ui.text(Ui.root(a), it) })
        a.onBackPressed(); Ui.idle()

        // Five recipes fill the five open slots: the add button offers the video.
        repeat(4) { Ui.db(a).writeRecipe(AppRecipe(0L, "R$it", LinkedHashMap(), 50, 50, 0, 0f, "")) }
        // There is no idle after this click, so the dialog is read while the video is still
        // loading: OK is hidden and the loading text shows.
        Ui.root(a).findViewById<View>(R.id.add_btn).performClick()
        var d = Ui.dialog(a, "ConfirmRewardedVideoDialog")
        assertEquals(View.GONE, d.findViewById<View>(R.id.btn_ok).visibility)
        assertEquals(a.getString(R.string.loading_rewarded_video), Ui.text(d, R.id.btn_ok_disable_text))
        // Idling lets the load answer arrive, which shows OK and hides the loading text.
        Ui.idle()
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.btn_ok).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.btn_ok_disable_text).visibility)
        Ui.click(d, R.id.btn_ok)
        // Watching the video raises the open slots from 5 to 6 and goes on to the new-recipe
        // editor.
        assertEquals(6, pref.countRecipeOpenSpace)
        assertTrue(Ui.page(a) is FragmentCalculate)
        assertEquals(a.getString(R.string.new_recipe), a.title)

        a.onBackPressed(); Ui.idle()
        // A sixth recipe fills all six slots, so the add button offers the video again.
        Ui.db(a).writeRecipe(AppRecipe(0L, "R5", LinkedHashMap(), 50, 50, 0, 0f, ""))
        Ui.click(Ui.root(a), R.id.add_btn)
        d = Ui.dialog(a, "ConfirmRewardedVideoDialog")
        // Cancel leaves the slot count at 6 and stays on the recipe list.
        Ui.click(d, R.id.btn_cancel)
        assertEquals(6, pref.countRecipeOpenSpace)
        assertTrue(Ui.page(a) is FragmentRecipes)
        // The full version (paid, set by the test alone) skips the video.
        pref.fullVersion = true
        Ui.click(Ui.root(a), R.id.add_btn)
        assertTrue(Ui.page(a) is FragmentCalculate)
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("ConfirmRewardedVideoDialog"))
    }

    @Test
    fun editAndSaveANewRecipeThenReopenIt() {
        val a = Ui.start()
        // The step and maximum are stored before add is tapped, so the new editor builds its
        // nicotine bar from them.
        AppSharedPreferences(a).setStringParam("max_nic_value", "30")
        AppSharedPreferences(a).setStringParam("division_nic_value", "0.5")
        Ui.click(Ui.root(a), R.id.add_btn)
        var v = Ui.root(a)
        Ui.type(v, R.id.name_recipe, "Mint")
        Ui.type(v, R.id.description_recipe, "cool")
        // Step 5: left thumb 0 -> 4 gives AD 20, right thumb 10 -> 14 gives PG 100 - 70 = 30.
        Ui.drag(v.findViewById(R.id.range_pg_vg), 0, 4)
        Ui.drag(v.findViewById(R.id.range_pg_vg), 10, 14)
        assertEquals(listOf("AD 20%", "VG 50%", "PG 30%"), listOf(R.id.count_ad, R.id.count_vg, R.id.count_pg).map { Ui.text(v, it) })
        // Maximum 30 in steps of 0.5: 61 ticks, tick 9 is 4.5 mg.
        val nic = v.findViewById<RangeBar>(R.id.range_nicotine)
        assertEquals(61, nic.tickCount)
        assertEquals("30", Ui.text(v, R.id.max_nic))
        Ui.drag(nic, 0, 9)
        assertEquals("4.5 mg/ml", Ui.text(v, R.id.count_nic))

        Ui.click(v, R.id.add_flavors_btn)
        // The picker offers two flavour bases at first.
        var picker = Ui.dialog(a, "selectFlavors").findViewById<RecyclerView>(R.id.list_of_flavors)
        assertEquals(2, picker.adapter!!.itemCount)
        Ui.tap(picker, 0)
        Ui.click(Ui.dialog(a, "selectFlavors"), R.id.btn_ok)
        Ui.click(v, R.id.add_flavors_btn)
        // On the second opening the picker no longer lists Flavour 1, which is already in the
        // recipe.
        picker = Ui.dialog(a, "selectFlavors").findViewById(R.id.list_of_flavors)
        assertEquals(listOf("Flavour 2"), Ui.rowTexts(picker, 0, R.id.name_flavor))
        assertEquals(1, picker.adapter!!.itemCount)
        Ui.tap(picker, 0)
        Ui.click(Ui.dialog(a, "selectFlavors"), R.id.btn_ok)

        val flavours = Ui.list(a, R.id.list_of_flavors)
        Ui.type(Ui.row(flavours, 0), R.id.value_flavor, "4")
        Ui.type(Ui.row(flavours, 1), R.id.value_flavor, "1.5")
        // Swiping row 1 removes Flavour 2 together with its 1.5, so the saved flavour total is
        // 4.0.
        Ui.swipe(flavours, 1)
        assertEquals(1, flavours.adapter!!.itemCount)
        Ui.click(v, R.id.save_recipe_btn)

        assertTrue(Ui.page(a) is FragmentRecipes)
        val list = Ui.list(a, R.id.recycler_view)
        // Mint is saved after the seeded sample, at position 1.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("Mint", "cool", "PG: 30 %", "VG: 50 %", "DA: 20 %", "Nic: 4.5 mg", "Flavors: 4.0 %"),
            Ui.rowTexts(list, 1, R.id.name, R.id.recipe_desc, R.id.pg_recipe, R.id.vg_recipe, R.id.da_recipe, R.id.nic_recipe, R.id.flavors_recipe))
        // fillRecipeArray loads every recipe; single fails if no recipe or more than one is named
        // Mint.
        val stored = ArrayList<AppRecipe>().also { Ui.db(a).fillRecipeArray(it) }.single { it.name == "Mint" }
        assertEquals(listOf(30, 50, 20), listOf(stored.pg, stored.vg, stored.ad))
        assertEquals(4.5f, stored.nic)
        // Ingredients are keyed by base objects, so the keys are mapped to base names before
        // comparing.
        assertEquals(mapOf("Flavour 1" to 4f), stored.ingredients.mapKeys { it.key.name })

        Ui.tap(list, 1)
        v = Ui.root(a)
        assertEquals(listOf("Mint", "cool", "AD 20%", "VG 50%", "PG 30%", "4.5 mg/ml"),
            listOf(R.id.name_recipe, R.id.description_recipe, R.id.count_ad, R.id.count_vg, R.id.count_pg, R.id.count_nic).map { Ui.text(v, it) })
        // Reopening restores the ticks: AD = 4 * 5 = 20, VG = 14 * 5 - 20 = 50, PG = 100 - 70 =
        // 30, and nicotine 9 * 0.5 = 4.5 mg.
        assertEquals(listOf(4, 14, 9), listOf(v.findViewById<RangeBar>(R.id.range_pg_vg).leftIndex,
            v.findViewById<RangeBar>(R.id.range_pg_vg).rightIndex, v.findViewById<RangeBar>(R.id.range_nicotine).rightIndex))
        assertEquals(listOf("Flavour 1", "4.0"), Ui.rowTexts(Ui.list(a, R.id.list_of_flavors), 0, R.id.name, R.id.value_flavor))
    }

    @Test
    fun afterASwipeEachFlavourRowWritesItsOwnAmount() {
        val a = Ui.start()
        // A third flavour base lets three rows be picked.
        Ui.db(a).writeBase(AppBase(0, "Flavour 3", 100, 0, 0, 0, 30, 0, 1.04f, false))
        Ui.click(Ui.root(a), R.id.add_btn)
        val v = Ui.root(a)
        Ui.type(v, R.id.name_recipe, "Three")
        // Each round taps picker row 0; picked flavours leave the picker, so the rounds add the
        // flavours one after another.
        repeat(3) {
            Ui.click(v, R.id.add_flavors_btn)
            Ui.tap(Ui.dialog(a, "selectFlavors").findViewById(R.id.list_of_flavors), 0)
            Ui.click(Ui.dialog(a, "selectFlavors"), R.id.btn_ok)
        }
        val flavours = Ui.list(a, R.id.list_of_flavors)
        listOf("7.5", "0.8", "1.2").forEachIndexed { i, s -> Ui.type(Ui.row(flavours, i), R.id.value_flavor, s) }
        // Removing row 0 moves the other two flavours up to rows 0 and 1. The amounts typed
        // afterwards must reach those flavours and not the ones that sat at those positions
        // before, and 7.5 leaves with the removed row.
        Ui.swipe(flavours, 0)
        Ui.type(Ui.row(flavours, 0), R.id.value_flavor, "2.25")
        Ui.type(Ui.row(flavours, 1), R.id.value_flavor, "4")
        Ui.click(v, R.id.save_recipe_btn)
        val stored = ArrayList<AppRecipe>().also { Ui.db(a).fillRecipeArray(it) }.single { it.name == "Three" }
        assertEquals(mapOf("Flavour 2" to 2.25f, "Flavour 3" to 4f), stored.ingredients.mapKeys { it.key.name })
    }

    @Test
    fun swipeDeletesARecipeOnlyAfterConfirm() {
        val a = Ui.start()
        val list = Ui.list(a, R.id.recycler_view)
        // The swipe only opens ConfirmDialog; the recipe stays until OK is tapped.
        Ui.swipe(list, 0)
        // Drawing the list lets the helper place the swiped row.
        fun shift(): Float {
            val row = Ui.row(list, 0)
            list.draw(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
            return row.findViewById<View>(R.id.allItemField).translationX
        }
        assertTrue(shift() > 0f)
        // Cancel slides the row back to translation 0 and keeps the recipe in the database.
        Ui.click(Ui.dialog(a, "ConfirmDialog"), R.id.btn_cancel)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(0f, shift())
        assertEquals(1, Ui.db(a).getCountRecipes())

        Ui.swipe(list, 0)
        assertEquals(a.getString(R.string.delete_btn), Ui.text(Ui.dialog(a, "ConfirmDialog"), R.id.btn_ok))
        // Keeps the row view so it can be tapped after the row has been removed.
        val deleted = Ui.row(list, 0)
        Ui.click(Ui.dialog(a, "ConfirmDialog"), R.id.btn_ok)
        assertEquals(0, list.adapter!!.itemCount)
        // A tap on the row as it goes opens nothing.
        deleted.findViewById<View>(R.id.allItemField).performClick(); Ui.idle()
        assertTrue(Ui.page(a) is FragmentRecipes)
        assertEquals(0, Ui.db(a).getCountRecipes())
        // Deleting a recipe also removes its rows from recipe_base_table, while base_table keeps
        // its 7 rows.
        assertEquals(0, Ui.count(a, "SELECT COUNT(*) FROM recipe_base_table"))
        assertEquals(7, Ui.count(a, "SELECT COUNT(*) FROM base_table"))

        // A notice with no positive label keeps OK hidden.
        DialogConfirm.newInstance().apply { builder("m", "Close", null, "t") }.show(a.supportFragmentManager, "Notice"); Ui.idle()
        assertEquals(View.INVISIBLE, Ui.dialog(a, "Notice").findViewById<View>(R.id.btn_ok).visibility)
    }

    @Test
    fun calculateShowsAmountsAndRecomputesOnEachChoice() {
        val a = Ui.start()
        // Adds a 30 ml tank, which the tank list shows at position 1.
        Ui.db(a).writeTank(AppTank(0L, "Small", 30))
        val v = openSeededResult(a)
        val table = Ui.list(a, R.id.result_table)
        // Searches from position 1: the table has 6 positions and the five mix rows named below,
        // so position 0 is none of them. Returns null when no row has the name. The columns are
        // name, percent, drops, grams, ml and units.
        fun rowOf(name: String) = (1 until table.adapter!!.itemCount)
            .map { Ui.rowTexts(table, it, R.id.name, R.id.percent, R.id.drops, R.id.grams, R.id.ml, R.id.units) }.firstOrNull { it[0] == name }
        fun cards() = listOf(R.id.result_card_volume, R.id.result_card_ratio_pg, R.id.result_card_ratio_vg, R.id.result_card_ratio_ad,
            R.id.result_card_flavors, R.id.result_card_nic, R.id.result_card_weight).map { Ui.text(v, it) }

        // Seeded recipe 40/50/10, 6 mg, flavours 2 + 3.5 (PG), nicotine base 100 mg PG, pure PG and VG on,
        // AD off, 100 ml. Flavours and nicotine (6 * 100 / 100 = 6) give 11.5, all PG. Remains of the
        // other 88.5: PG (4000 - 1150) / 88.5 = 32.2, VG 5000 / 88.5 = 56.5, AD 1000 / 88.5 = 11.3. No
        // water base: half of AD's part, 88.5 * 11.3 / 200 = 5, goes to each pure base. PG 5 + 88.5 * 32.2
        // / 100 = 33.5; VG then takes 5 + 55 * 90.91 / 100 = 55.0 of the 55 left. 1 ml = 30 drops = 40 units;
        // PG 1.04 g/ml, VG 1.26 g/ml; mix PG 11.5 + 33.5 = 45, VG 55.
        assertEquals(listOf(true, true, false), listOf(R.id.switch_pg, R.id.switch_vg, R.id.switch_ad)
            .map { v.findViewById<android.widget.CompoundButton>(it).isChecked })
        assertEquals(6, table.adapter!!.itemCount)
        // 2.0 ml gives 2.0 * 30 = 60 drops, 2.0 * 40 = 80 units and 2.0 * 1.04 = 2.08 g.
        assertEquals(listOf("Flavour 1", "2.0", "60", "2.08", "2.0", "80"), rowOf("Flavour 1"))
        assertEquals(listOf("Nicotine base", "6.0", "180", "6.24", "6.0", "240"), rowOf("Nicotine base"))
        assertEquals(listOf("PG (propylene glycol)", "33.5", "1005", "34.84", "33.5", "1340"), rowOf("PG (propylene glycol)"))
        assertEquals(listOf("VG (glycerin)", "55.0", "1650", "69.3", "55.0", "2200"), rowOf("VG (glycerin)"))
        // The weight card is the sum of the gram column: 2.08 + 3.5 * 1.04 (3.64) + 6.24 + 34.84 +
        // 69.3 = 116.1 g.
        assertEquals(listOf("100.0 ml", "45%", "55%", "0%", "5.50%", "6.0 mg/ml", "116.1 g"), cards())

        // PG switch off: VG alone fills the 88.5 left.
        v.findViewById<View>(R.id.wrap_pg_button).performClick(); Ui.idle()
        assertFalse(v.findViewById<android.widget.CompoundButton>(R.id.switch_pg).isChecked)
        assertEquals(null, rowOf("PG (propylene glycol)"))
        assertEquals("88.5", rowOf("VG (glycerin)")!![1])
        // The 30 ml tank: 88.5 % of it is 26.55 ml.
        Ui.tap(Ui.list(a, R.id.list_tanks), 1)
        assertEquals("30.0 ml", Ui.text(v, R.id.result_card_volume))
        assertEquals("26.55", rowOf("VG (glycerin)")!![4])
        // The simple base joins the mix.
        Ui.tap(Ui.list(a, R.id.list_bases), 0)
        assertTrue(rowOf("Base PG/VG 50/50") != null)

        // Nicotine base unselected: error view, no nicotine; selected again: the error goes.
        val error = v.findViewById<android.view.ViewGroup>(R.id.error_view_group).getChildAt(0) as ErrorView
        assertFalse(error.isOpen)
        // Position 1 of the base list is the nicotine base, and each tap toggles its selection.
        Ui.tap(Ui.list(a, R.id.list_bases), 1)
        assertTrue(error.isOpen)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(null, rowOf("Nicotine base"))
        assertEquals("0.0 mg/ml", Ui.text(v, R.id.result_card_nic))
        Ui.tap(Ui.list(a, R.id.list_bases), 1)
        assertFalse(error.isOpen)
        assertEquals("6.0", rowOf("Nicotine base")!![1])
        // Back right after a change, before the bars have moved: the editor shows.
        v.findViewById<View>(R.id.wrap_pg_button).performClick()
        a.onBackPressed(); Ui.idle()
        assertTrue(Ui.page(a) is FragmentCalculate)
    }

    @Test
    fun newAndEditedTanksAndBasesFromTheResultPage() {
        val a = Ui.start()
        // With no tank stored the page opens without a table.
        Ui.db(a).deleteTank(1L)
        openSeededResult(a)
        // With no tank, only position 0 remains in the table.
        assertEquals(1, Ui.list(a, R.id.result_table).adapter!!.itemCount)
        // Picking a base, and taking it off again, with no tank leaves the table empty.
        Ui.tap(Ui.list(a, R.id.list_bases), 0)
        Ui.tap(Ui.list(a, R.id.list_bases), 0)
        assertEquals(1, Ui.list(a, R.id.result_table).adapter!!.itemCount)
        fun tanks() = ArrayList<AppTank>().also { Ui.db(a).fillTankArray(it) }
        fun bases() = ArrayList<ru.dorvevik.vape.datas.AppBase>().also { Ui.db(a).fillBaseArray(it, true) }

        // With no tanks stored, position 0 opens TankEdit for a new tank. Once Big is stored, the
        // same new-tank entry is at position 1.
        Ui.tap(Ui.list(a, R.id.list_tanks), 0)
        assertTrue(Ui.page(a) is TankEdit)
        Ui.type(Ui.root(a), R.id.name_tank, "Big")
        Ui.type(Ui.root(a), R.id.volume_tank, "50")
        Ui.click(Ui.root(a), R.id.btn_ok)
        assertTrue(Ui.page(a) is FragmentResult)
        // The new tank becomes the selected one, so the volume card reads 50.0 ml.
        assertEquals(listOf(50), tanks().map { it.volume })
        assertEquals("50.0 ml", Ui.text(Ui.root(a), R.id.result_card_volume))

        // A second 50 ml tank is a duplicate: the notice shows and nothing is written.
        Ui.tap(Ui.list(a, R.id.list_tanks), 1)
        Ui.type(Ui.root(a), R.id.volume_tank, "50")
        Ui.click(Ui.root(a), R.id.btn_ok)
        assertEquals(a.getString(R.string.title_copy_tank_exist), Ui.text(Ui.dialog(a, "isExistTheTank"), R.id.title))
        Ui.click(Ui.dialog(a, "isExistTheTank"), R.id.btn_ok)
        // The duplicate notice writes nothing, so one tank remains.
        assertEquals(1, tanks().size)

        // Long press edits the existing tank, which becomes the selected one.
        Ui.longTap(Ui.list(a, R.id.list_tanks), 0)
        assertEquals("Big", Ui.text(Ui.root(a), R.id.name_tank))
        Ui.type(Ui.root(a), R.id.volume_tank, "200")
        Ui.click(Ui.root(a), R.id.btn_ok)
        assertEquals(listOf(200), tanks().map { it.volume })
        assertEquals("200.0 ml", Ui.text(Ui.root(a), R.id.result_card_volume))

        // A new 20 mg nicotine base: 6 * 100 / 20 = 30 % of the mix, and it is the selected one.
        Ui.tap(Ui.list(a, R.id.list_bases), 2)
        assertTrue(Ui.page(a) is BasesEdit)
        Ui.type(Ui.root(a), R.id.name_base, "Nic 20")
        // On the base editor's nicotine bar, tick 20 gives 20 mg, as the stored nic confirms.
        Ui.drag(Ui.root(a).findViewById(R.id.range_nicotine), 0, 20)
        Ui.click(Ui.root(a), R.id.btn_ok)
        assertTrue(Ui.page(a) is FragmentResult)
        // fillBaseArray with true counts 5 bases before this one and 6 after.
        assertEquals(6, bases().size)
        assertEquals(20, bases().single { it.name == "Nic 20" }.nic)
        val table = Ui.list(a, R.id.result_table)
        val names = (1 until table.adapter!!.itemCount).map { Ui.text(Ui.row(table, it), R.id.name) }
        assertTrue(names.contains("Nic 20") && !names.contains("Nicotine base"))
        // names starts at table position 1, so adding 1 to its index gives the table position.
        assertEquals("30.0", Ui.text(Ui.row(table, names.indexOf("Nic 20") + 1), R.id.percent))

        // The new-base entry is now at position 3. A second base with the same 20 mg counts as a
        // duplicate, so the notice shows and the count stays at 6.
        Ui.tap(Ui.list(a, R.id.list_bases), 3)
        Ui.drag(Ui.root(a).findViewById(R.id.range_nicotine), 0, 20)
        Ui.click(Ui.root(a), R.id.btn_ok)
        assertEquals(a.getString(R.string.title_copy_base_exist), Ui.text(Ui.dialog(a, "isExistTheBase"), R.id.title))
        assertEquals(6, bases().size)
    }
}
