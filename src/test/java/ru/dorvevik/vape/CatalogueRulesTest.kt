/*
 * Drives the catalogue pages under Robolectric through CataloguePage's helpers and checks what
 * reaches storage: the stored price, the ratio and density read from the range bar, and the
 * database's copy and recipe deletion checks. The two page tests run the same steps on the flavour
 * tab and the bases tab. Each pairs a tab id with a function reference, so the list read back is
 * the one that tab edits.
 */
package ru.dorvevik.vape

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorvevik.vape.customRange.RangeBar
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.datas.AppTank

/** The rules the catalogue pages rest on: price per volume, ratio and density from the bar, copy checks. */
@RunWith(RobolectricTestRunner::class)
class CatalogueRulesTest : CataloguePage() {

    @Test
    fun priceIsStoredPer100mlFromEachVolume() {
        openCatalogue()
        for ((tab, stored) in listOf(R.id.nav_flavors to ::flavors, R.id.nav_bases to ::bases)) {
            select(tab)
            val last = list().adapter!!.itemCount - 1
            // Each pass opens the same last row, types 333 and picks volume choice 0 to 3. The
            // stored price is then 333 × 10 = 3330, 333, 333 / 5 = 66 and 333 / 10 = 33.
            val prices = (0..3).map { volume ->
                tap(last)
                type(R.id.price_base, "333")
                find<Spinner>(R.id.price_volume).setSelection(volume)
                click(R.id.btn_ok)
                stored().last().price
            }
            // per 10, 100, 500 and 1000 ml; the division truncates
            assertEquals(listOf(3330, 333, 66, 33), prices)
        }
    }

    /** Left thumb: water (AD) share; right thumb: 100 - PG; VG lies between them. */
    @Test
    fun barPositionsGiveRatioAndDensityBothWays() {
        openCatalogue()
        for ((tab, stored) in listOf(R.id.nav_flavors to ::flavors, R.id.nav_bases to ::bases)) {
            select(tab)
            click(R.id.add_btn)
            val bar = find<RangeBar>(R.id.rangeBar)
            // For 30 to 60: AD 30, PG 100 - 60 = 40, VG 60 - 30 = 30. Density is 0.4 × 1.04 + 0.3
            // × 1.26 + 0.3 × 1.0 = 1.094, shown as 1.09. The three ends give those pure densities.
            val shown = listOf(0 to 0, 0 to 100, 100 to 100, 30 to 60).map { (left, right) ->
                bar.setThumbIndices(left, right)
                listOf(R.id.count_ad, R.id.count_vg, R.id.count_pg, R.id.density_base).joinToString(" ") { find<TextView>(it).text }
            }
            assertEquals(listOf("AD 0% VG 0% PG 100% 1.04", "AD 0% VG 100% PG 0% 1.26", "AD 100% VG 0% PG 0% 1.0", "AD 30% VG 30% PG 40% 1.09"), shown)
            type(R.id.name_base, "Mix")
            click(R.id.btn_ok)
            val saved = stored().last()
            // The fields are in the order pg, vg, ad, so the saved split is PG 40, VG 30, AD 30.
            assertEquals(listOf("Mix", 40, 30, 30, 1.09f), listOf(saved.name, saved.pg, saved.vg, saved.ad, saved.density))

            // Reopening the saved row must turn the stored ratio back into thumbs 30 and 60.
            tap(list().adapter!!.itemCount - 1)
            assertEquals(listOf(30, 60), find<RangeBar>(R.id.rangeBar).let { listOf(it.leftIndex, it.rightIndex) })
            assertEquals("1.09", find<EditText>(R.id.density_base).text.toString())
            click(R.id.btn_cancel)
        }
        // The loop ends on the bases tab, so index 4 is a row of the bases list.
        tap(4) // the seeded nicotine base: its strength on the nicotine bar
        assertEquals(listOf(0, 100), find<RangeBar>(R.id.range_nicotine).let { listOf(it.leftIndex, it.rightIndex) })
        assertEquals(activity.getString(R.string.template_nicotine_volume, 100f), find<TextView>(R.id.count_nic).text.toString())
    }

    @Test
    fun copyChecksCompareKindRatioNicotineAndVolume() {
        // The stored base checked against itself is not a copy. With id 0 and a new name, price,
        // drops and density it is one. A change in nicotine, the PG and AD split or the base flag
        // makes it distinct.
        val simple = bases().single { it.name == activity.getString(R.string.simplyBase) }
        assertFalse(db.isCopyBase(simple))
        val other = simple.copy(id = 0, name = "Other", price = 9, drops = 1, density = 2f)
        assertTrue(db.isCopyBase(other))
        assertFalse(db.isCopyBase(other.copy(nic = 3)))
        assertFalse(db.isCopyBase(other.copy(pg = 40, ad = 10)))
        assertFalse(db.isCopyBase(other.copy(base = false)))

        // The volume decides, not the name: a new name with the same volume is a copy, the same
        // name with volume + 1 is not.
        val tank = tanks().single()
        assertFalse(db.isCopyTank(tank))
        assertTrue(db.isCopyTank(AppTank(0, "Other", tank.volume)))
        assertFalse(db.isCopyTank(AppTank(0, tank.name, tank.volume + 1)))
    }

    @Test
    fun deletingFlavourRecipesTakesOnlyRecipesUsingIt() {
        val (used, alsoUsed) = flavors()
        db.writeRecipe(AppRecipe(0, "Second", linkedMapOf(alsoUsed to 5f), 50, 50, 0, 3f, ""))
        val unused = AppBase(0, "Unused", 100, 0, 0, 0, 30, 0, 1.04f, false).also { db.writeBase(it) }
        assertEquals(listOf(true, true, false), listOf(used, alsoUsed, unused).map { db.existRecipeWithFlavor(it) })

        // Only the recipes with the first flavour go; one recipe is left, and it still uses the
        // second flavour.
        db.deleteRecipesByBase(used.id)
        assertEquals(1, db.getCountRecipes())
        assertEquals(listOf(false, true), listOf(used, alsoUsed).map { db.existRecipeWithFlavor(it) })
    }
}
