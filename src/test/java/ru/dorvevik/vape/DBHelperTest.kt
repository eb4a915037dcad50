/*
 * Checks DBHelper directly against the application's database, with no screen involved: the seeded
 * rows, writes that insert or update, the copy checks and recipe deletion. Each test builds a new
 * DBHelper on the Robolectric application, which starts from freshly seeded data. The helpers read
 * whole tables into new lists on every call, so each assertion sees the current rows. links()
 * counts the rows of recipe_base_table, which grows and shrinks with the ingredients of recipes.
 */
package ru.dorvevik.vape

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.helpers.DBHelper

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {
    private val db = DBHelper(RuntimeEnvironment.getApplication())

    private fun bases(isBase: Boolean) = ArrayList<AppBase>().also { db.fillBaseArray(it, isBase) }
    private fun recipes() = ArrayList<AppRecipe>().also { db.fillRecipeArray(it) }
    private fun tanks() = ArrayList<AppTank>().also { db.fillTankArray(it) }
    /**
     * use closes the cursor and the database; moveToFirst must run before the single count can be
     * read.
     */
    private fun links(): Int = db.readableDatabase.use { d ->
        d.rawQuery("SELECT COUNT(*) FROM recipe_base_table", null).use { it.moveToFirst(); it.getInt(0) }
    }
    /**
     * single fails if no flavour, or more than one, has this name.
     */
    private fun flavour(name: String) = bases(false).single { it.name == name }

    @Test
    fun seedingStoresBasesFlavoursTankAndRecipe() {
        assertEquals(listOf("VG (glycerin)", "PG (propylene glycol)", "AD (distilled water)", "Base PG/VG 50/50", "Nicotine base"),
            bases(true).map { it.name })
        // Columns per base are pg, vg, ad, nic; for example, glycerin is vg 100 and the nicotine
        // base is pg 100 with nic 100.
        assertEquals(listOf(listOf(0, 100, 0, 0), listOf(100, 0, 0, 0), listOf(0, 0, 100, 0), listOf(50, 50, 0, 0), listOf(100, 0, 0, 100)),
            bases(true).map { listOf(it.pg, it.vg, it.ad, it.nic) })
        assertEquals(listOf(1.26f, 1.04f, 1f, 1.38f, 1.04f), bases(true).map { it.density })
        assertEquals(listOf("Flavour 1", "Flavour 2"), bases(false).map { it.name })
        assertEquals(listOf(AppTank(1, "Bottle", 100)), tanks())
        val r = recipes().single()
        assertEquals(listOf<Any>("Sample recipe", "An example to start from", 40, 50, 10, 6f), listOf(r.name, r.description, r.pg, r.vg, r.ad, r.nic))
        // ingredients maps each flavour to its amount; the keys are compared by name here.
        assertEquals(mapOf("Flavour 1" to 2f, "Flavour 2" to 3.5f), r.ingredients.mapKeys { it.key.name })
    }

    @Test
    fun writeInsertsAndUpdateReplacesTheIngredientsAndValues() {
        // Id 0 marks a new row; writeRecipe then sets r.id to the inserted id, which is above the
        // seeded recipe's id of 1.
        val r = AppRecipe(0, "New", linkedMapOf(flavour("Flavour 1") to 1.25f, flavour("Flavour 2") to 4f), 30, 60, 10, 4.5f, "d")
        db.writeRecipe(r)
        assertTrue(r.id > 1)
        assertEquals(r, recipes().single { it.id == r.id })
        r.ingredients.remove(flavour("Flavour 1"))
        r.name = "Renamed"; r.pg = 70; r.vg = 30; r.ad = 0; r.nic = 0f
        // A second write with the same id updates the row. Recipes stay at two, and links drop to
        // the seeded recipe's 2 plus 1 left here, which makes 3.
        db.writeRecipe(r)
        assertEquals(r, recipes().single { it.id == r.id })
        assertEquals(2, recipes().size)
        assertEquals(3, links())
        // A recipe without ingredients reads back empty.
        val empty = AppRecipe(0, "Empty", LinkedHashMap(), 50, 50, 0, 0f, "")
        db.writeRecipe(empty)
        assertEquals(empty, recipes().single { it.id == empty.id })

        val tank = AppTank(0, "Small", 30)
        db.writeTank(tank)
        assertEquals(tank, db.readTankByID(tank.id))
        tank.volume = 60
        // The tank update changes the row in place, so there are still two tanks, with volumes 100
        // and 60.
        db.writeTank(tank)
        assertEquals(listOf(100, 60), tanks().map { it.volume })
        val base = AppBase(0, "Mix", 30, 70, 0, 12, 25, 40, 1.19f, true)
        db.writeBase(base)
        assertEquals(base, db.readBaseByID(base.id))
        base.nic = 18; base.name = "Mix 18"
        // The base is updated in place as well, leaving five seeded bases plus this one.
        db.writeBase(base)
        assertEquals(base, db.readBaseByID(base.id))
        assertEquals(6, bases(true).size)
    }

    @Test
    fun copyChecksMatchOtherRowsOnly() {
        // Propylene glycol is the only base with pg 100 and no nicotine.
        val propylene = bases(true).single { it.pg == 100 && it.nic == 0 }
        // A new id, name and price still count as a copy, so name and price take no part in the
        // check.
        assertTrue(db.isCopyBase(propylene.copy(id = 0, name = "other name", price = 9)))
        // A row is no copy of itself.
        assertFalse(db.isCopyBase(propylene))
        assertFalse(db.isCopyBase(propylene.copy(id = 0, nic = 3)))
        // A flavour with the ratios of the 50/50 base is no copy of it.
        assertFalse(db.isCopyBase(propylene.copy(id = 0, base = false, pg = 50, vg = 50)))
        val tank = tanks().single()
        // A tank with the seeded volume of 100 is a copy whatever its name, while Bottle with 50
        // is not.
        assertTrue(db.isCopyTank(AppTank(0, "other", 100)))
        assertFalse(db.isCopyTank(tank))
        assertFalse(db.isCopyTank(AppTank(0, "Bottle", 50)))
    }

    @Test
    fun deletingByFlavourRemovesEveryRecipeUsingItAndItsLinks() {
        val one = flavour("Flavour 1")
        val two = flavour("Flavour 2")
        db.writeRecipe(AppRecipe(0, "uses 1", linkedMapOf(one to 5f), 50, 50, 0, 0f, ""))
        val keep = AppRecipe(0, "uses 2", linkedMapOf(two to 5f), 50, 50, 0, 0f, "")
        db.writeRecipe(keep)
        assertTrue(db.existRecipeWithFlavor(one))
        // Removes every recipe using Flavour 1, the seeded one included, along with their links;
        // only uses 2 and its single link remain, and both flavours stay.
        db.deleteRecipesByBase(one.id)
        assertEquals(listOf("uses 2"), recipes().map { it.name })
        assertEquals(1, links())
        assertFalse(db.existRecipeWithFlavor(one))
        assertEquals(2, bases(false).size)
        db.deleteRecipe(keep.id)
        assertEquals(0, recipes().size)
        // Deleting the last recipe also removes its link, leaving the table empty.
        assertEquals(0, links())
    }
}
