package ru.dorvevik.vape

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppIngredient
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.datas.ReadyMix
import ru.dorvevik.vape.datas.auxiliary.Calculate

class CalculateTest {
    private val pg = AppBase(1, "PG", 100, 0, 0, 0, 30, 0, 1.04f, true)
    private val vg = AppBase(2, "VG", 0, 100, 0, 0, 30, 0, 1.26f, true)
    private val ad = AppBase(3, "AD", 0, 0, 100, 0, 30, 0, 1f, true)
    private val simple = AppBase(4, "Base", 50, 50, 0, 0, 30, 0, 1.38f, true)
    private val nic30 = AppBase(5, "Nic", 100, 0, 0, 30, 30, 0, 1.04f, true)
    private val flavour = AppBase(6, "Fl", 100, 0, 0, 0, 30, 0, 1.04f, false)

    private fun recipe(p: Int, v: Int, a: Int, nic: Float = 0f, flavourPercent: Float = 0f) =
        AppRecipe(1, "r", LinkedHashMap<AppBase, Float>().also { if (flavourPercent > 0) it[flavour] = flavourPercent }, p, v, a, nic, "")

    /** Runs the four steps in FragmentResult's order; gives the mix and each ingredient's name and percent. */
    private fun run(recipe: AppRecipe, nicBase: AppBase?, simpleBase: AppBase?, vararg pure: AppBase): Pair<ReadyMix, Map<String, Float>> {
        val mix = ReadyMix()
        val list = ArrayList<AppIngredient>()
        Calculate(recipe, list, AppTank(1, "t", 100), mix, nicBase, simpleBase, pure.toList()).apply {
            mixAllFlavors(); mixNicotine(); mixSimpleBase(); mixPureBase()
        }
        return mix to list.associate { it.name to it.getPercent() }
    }

    private fun ratios(mix: ReadyMix) = listOf(mix.getRoundPG(), mix.getRoundVG(), mix.getRoundAD(), Math.round(mix.totalPercent))

    @Test
    fun onePureBaseFillsWhatFlavoursLeave() {
        val (mix, parts) = run(recipe(30, 70, 0, flavourPercent = 10f), null, null, vg)
        assertEquals(mapOf("Fl" to 10f, "VG" to 90f), parts)
        assertEquals(listOf(10, 90, 0, 100), ratios(mix))
    }

    @Test
    fun twoPureBasesCoverOneTwoOrThreeMissingShares() {
        // Only VG is missing: the VG base takes all.
        assertEquals(mapOf("VG" to 100f), run(recipe(0, 100, 0), null, null, pg, vg).second)
        // Only VG is missing and no VG base: the two other pure bases take half each.
        assertEquals(mapOf("PG" to 50f, "AD" to 50f), run(recipe(0, 100, 0), null, null, pg, ad).second)
        // PG and VG missing: each its own share.
        val (mix2, parts2) = run(recipe(30, 70, 0), null, null, pg, vg)
        assertEquals(mapOf("PG" to 30f, "VG" to 70f), parts2)
        assertEquals(listOf(30, 70, 0, 100), ratios(mix2))
        // All three missing, no water base: half of AD's 10 goes to each of PG and VG.
        val (mix3, parts3) = run(recipe(40, 50, 10), null, null, pg, vg)
        assertEquals(mapOf("PG" to 45f, "VG" to 55f), parts3)
        assertEquals(listOf(45, 55, 0, 100), ratios(mix3))
        // All three missing, no VG base: PG 40 + 25, AD 10 + 25.
        assertEquals(mapOf("PG" to 65f, "AD" to 35f), run(recipe(40, 50, 10), null, null, pg, ad).second)
    }

    @Test
    fun threePureBasesGiveEachItsShareOfTheRemainder() {
        val (mix, parts) = run(recipe(40, 50, 10), null, null, pg, vg, ad)
        assertEquals(mapOf("PG" to 40f, "VG" to 50f, "AD" to 10f), parts)
        assertEquals(listOf(40, 50, 10, 100), ratios(mix))
        // After 10 % of PG flavour: PG 30, VG 50, AD 10.
        assertEquals(mapOf("Fl" to 10f, "PG" to 30f, "VG" to 50f, "AD" to 10f), run(recipe(40, 50, 10, flavourPercent = 10f), null, null, pg, vg, ad).second)
    }

    @Test
    fun simpleBaseFillsTheRestAloneOrAsMuchAsTheRatiosAllowBesidePureBases() {
        val (mix, parts) = run(recipe(50, 50, 0, flavourPercent = 10f), null, simple)
        assertEquals(mapOf("Fl" to 10f, "Base" to 90f), parts)
        assertEquals(listOf(55, 45, 0, 100), ratios(mix))
        // PG 40 limits the 50/50 base to 80; VG and AD then take 10 each.
        val (mix2, parts2) = run(recipe(40, 50, 10), null, simple, pg, vg, ad)
        assertEquals(mapOf("Base" to 80f, "VG" to 10f, "AD" to 10f), parts2)
        assertEquals(listOf(40, 50, 10, 100), ratios(mix2))
    }

    @Test
    fun nicotineBaseTakesTargetOverStrength() {
        // 3 mg from a 30 mg base: 10 %.
        val (mix, parts) = run(recipe(50, 50, 0, nic = 3f), nic30, null, vg)
        assertEquals(mapOf("Nic" to 10f, "VG" to 90f), parts)
        assertEquals(listOf(10, 90, 0, 100), ratios(mix))
        // No nicotine base, or a recipe without nicotine: none is mixed.
        assertEquals(mapOf("VG" to 100f), run(recipe(50, 50, 0, nic = 3f), null, null, vg).second)
        assertEquals(mapOf("VG" to 100f), run(recipe(50, 50, 0), nic30, null, vg).second)
    }

    @Test
    fun readyMixRoundsAndGivesTheRemainsOfEachShare() {
        val mix = ReadyMix()
        mix.totalPercent = 40.004f
        mix.pg = 50f
        assertEquals(40f, mix.totalPercent)
        assertEquals(60f, mix.percentRemaining)
        // Recipe PG 70 with 40 % mixed at PG 50: (7000 - 2000) / 60.
        val r = recipe(70, 20, 10)
        assertEquals(83.33f, mix.getRemainsPG(r, true))
        assertEquals(83.333336f, mix.getRemainsPG(r))
        assertEquals(33.33f, mix.getRemainsVG(r, true))
        assertEquals(16.67f, mix.getRemainsByType(r, 3, true))
        assertEquals(0f, mix.getRemainsByType(r, 4, true))
        assertEquals(20f, mix.getRatioPG())
        // Over 100 and under 0 are clamped.
        assertEquals(100f, mix.getRemainsPG(recipe(100, 0, 0), true) )
        mix.vg = 100f
        assertEquals(0f, mix.getRemainsVG(recipe(10, 10, 80), true))
        // A full mix has nothing left to share.
        mix.totalPercent = 100f
        assertEquals(listOf(0f, 0f, 0f), (1..3).map { mix.getRemainsByType(r, it, true) })
        mix.pg = 44.5f
        assertEquals(45, mix.getRoundPG())
    }

    @Test
    fun tankAndIngredientConvertPercentToAmounts() {
        val tank = AppTank(1, "t", 30)
        val base = AppBase(1, "VG", 0, 100, 0, 0, 20, 50, 1.26f, true)
        assertEquals(1.5f, tank.getML(5f))
        assertEquals(10f, tank.getML(33.333f))
        assertEquals(30, tank.getDrops(base, 5f))
        assertEquals(60, tank.getUnits(5f))
        assertEquals(1.89f, tank.getGrams(base, 5f))
        // 33.333 % of 30 ml is 10 ml: 200 drops, 400 units, 12.6 g, price 10 * 50 / 100.
        val i = AppIngredient.getIngredient(tank, base, 33.333f)
        assertEquals(listOf<Any>(200, 400, 12.6f, 10f, "VG", 5f, 33.33f), listOf(i.drops, i.units, i.grams, i.ml, i.name, i.price, i.getPercent()))
        assertEquals(0f, AppIngredient.getIngredient(tank, base.copy(price = 0), 10f).price)
    }
}
