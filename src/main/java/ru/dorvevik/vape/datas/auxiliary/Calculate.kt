/*
 * Mixes a recipe into the ReadyMix in tabResult by adding bases one at a time. Each addition goes
 * through mixOneBase. It re-averages the PG, VG and AD shares by volume against totalPercent, then
 * grows totalPercent and appends an ingredient to listIngredients. Both of these are shared by
 * every mix step. Callers mix flavors and nicotine first, then the simple base or the pure bases,
 * so each step sees the mix left by the ones before it.
 */
package ru.dorvevik.vape.datas.auxiliary

import ru.dorvevik.vape.myRound
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppIngredient
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.datas.Fluid
import ru.dorvevik.vape.datas.ReadyMix

class Calculate(private val recipe: AppRecipe,
                private val listIngredients: ArrayList<AppIngredient>,
                private val tank: AppTank,
                private val tabResult: ReadyMix,
                private val nicBase: AppBase?,
                private val simpleBase: AppBase?,
                private val usePureBases: List<AppBase>) {

    /**
     * The type codes run 1..3, so every loop over PG_TYPE..AD_TYPE covers PG, VG and AD. AD_TYPE is
     * also the upper bound in getNextPureBase.
     */
    companion object {
        const val AD_TYPE = 3
        const val PG_TYPE = 1
        const val VG_TYPE = 2
    }

    /**
     * The caller's list is emptied, so it holds only the ingredients this instance adds.
     */
    init {
        listIngredients.clear()
    }

    fun mixAllFlavors() {
        for ((key, value) in recipe.ingredients) {
            mixOneBase(key, value)
        }
    }

    fun mixNicotine() {
        if (recipe.nic > 0 && nicBase != null) {
            // Percent of nicotine base needed for the recipe strength, e.g. recipe.nic 6 with a
            // base of 20 gives 600 / 20 = 30.
            val nic = (recipe.nic * 100 / nicBase.nic).toFloat()
            mixOneBase(nicBase, nic.myRound())
        }
    }

    private fun mixOneBase(base: AppBase?, volume: Float) {
        if (base != null) {
            // Each share is recomputed even when the rounded volume is zero, but only a positive
            // rounded volume is counted and listed below.
            tabResult.ad = calcTotalConcentration(Fluid(tabResult.ad, tabResult.totalPercent), Fluid(base.ad.toFloat(), volume))
            tabResult.vg = calcTotalConcentration(Fluid(tabResult.vg, tabResult.totalPercent), Fluid(base.vg.toFloat(), volume))
            tabResult.pg = calcTotalConcentration(Fluid(tabResult.pg, tabResult.totalPercent), Fluid(base.pg.toFloat(), volume))
            if (volume.myRound() > 0) {
                tabResult.totalPercent += volume
                listIngredients += AppIngredient.getIngredient(tank, base, volume)
            }
        }
    }

    /**
     * With no pure bases the simple base fills the whole remainder; otherwise only as much is
     * added as no component overshoots, leaving the rest to the pure bases.
     */
    fun mixSimpleBase() {
        simpleBase?.let {
            if (countUsePureBases() == 0) {
                mixOneBase(simpleBase, tabResult.percentRemaining)
            } else {
                mixPossibleBase(simpleBase)
            }
        }
    }

    /**
     * Picks the first base made entirely of the given component; an unknown type code yields null.
     */
    private fun getPureBase(type: Int): AppBase? {
        var base: AppBase? = null
        when (type) {
            PG_TYPE -> {
                base = usePureBases.firstOrNull { it.pg == 100 }
            }
            VG_TYPE -> {
                base = usePureBases.firstOrNull { it.vg == 100 }
            }
            AD_TYPE -> {
                base = usePureBases.firstOrNull { it.ad == 100 }
            }
        }
        return base
    }

    /**
     * Scans types from startType and returns the pure base of the first type whose scaled
     * remainder is exactly zero, which may itself be null.
     */
    private fun getNextPureBase(startType: Int): AppBase? {
        for (i in startType..AD_TYPE) {
            val percent = (tabResult.getRemainsByType(recipe, i, true) * tabResult.percentRemaining) / 100

            if (percent == 0F) {
                return getPureBase(i)
            }
        }
        return null
    }

    /**
     * Collects the pure bases of every type that the remainder no longer needs.
     */
    private fun getListEmptyElements(): List<AppBase> {
        val list = ArrayList<AppBase>()
        for (i in PG_TYPE..AD_TYPE) {
            val percent = (tabResult.getRemainsByType(recipe, i, true) * tabResult.percentRemaining) / 100
            if (percent == 0F) {
                getPureBase(i)?.let { list += it }
            }
        }
        return list
    }

    /**
     * Used when one type makes up the whole remainder: its pure base fills it, or else each pure
     * base of an unneeded type gets half the remainder, e.g. 40 left gives 20 each.
     */
    private fun mixOneElement() {
        for (i in PG_TYPE..AD_TYPE) {
            val percent = tabResult.getRemainsByType(recipe, i, true)
            if (percent == 100F) {
                if (getPureBase(i) != null) {
                    mixOneBase(getPureBase(i), tabResult.percentRemaining)
                } else {
                    val firstPercent = (tabResult.percentRemaining / 2).myRound()
                    getListEmptyElements().forEach { el ->
                        mixOneBase(el, firstPercent)
                    }
                }
            }
        }
    }

    /**
     * Each type gets percentRemaining times its remains share; without its own pure base, a later
     * type's pure base with nothing left to fill is used.
     */
    private fun mixTwoElements() {
        for (i in PG_TYPE..AD_TYPE) {
            val base = getPureBase(i) ?: getNextPureBase(i)
            val volume = (tabResult.percentRemaining * tabResult.getRemainsByType(recipe, i, true)) / 100
            if (volume > 0) mixOneBase(base, volume)
        }
    }

    /**
     * The share of a type with no pure base is halved and added to each present pure base, e.g. 50
     * remaining and a 20 share gives an extra 50 * 20 / 200 = 5 each.
     */
    private fun mixThreeElements() {
        var extraPercent = 0F
        for (i in PG_TYPE..AD_TYPE) {
            if (getPureBase(i) == null) {
                extraPercent = (tabResult.percentRemaining * tabResult.getRemainsByType(recipe, i, true)) / 200
            }
        }
        for (i in PG_TYPE..AD_TYPE) {
            val base = getPureBase(i)
            val volume = extraPercent + (tabResult.percentRemaining * tabResult.getRemainsByType(recipe, i, true)) / 100
            if (base != null && volume > 0) mixOneBase(base, volume)
        }
    }

    /**
     * usePureBases is not changed here, so at most one branch runs; a list longer than three mixes
     * nothing.
     */
    fun mixPureBase() {
        if (countUsePureBases() == 1) {
            mixOneBase(usePureBases.first(), tabResult.percentRemaining)
        }
        if (countUsePureBases() == 2) {
            // countRemainingTypes counts the types whose remains are still above zero.
            when (countRemainingTypes()) {
                1 -> mixOneElement()
                2 -> mixTwoElements()
                3 -> mixThreeElements()
            }
        }
        if (countUsePureBases() == 3) {
            for (i in PG_TYPE..AD_TYPE) {
                mixOneBase(getPureBase(i), (tabResult.percentRemaining * tabResult.getRemainsByType(recipe, i, true)) / 100)
            }
        }
    }

    private fun countRemainingTypes(): Int {
        val a = if (tabResult.getRemainsPG(recipe, true) > 0) 1 else 0
        val b = if (tabResult.getRemainsVG(recipe, true) > 0) 1 else 0
        val c = if (tabResult.getRemainsAD(recipe, true) > 0) 1 else 0
        return a + b + c
    }

    private fun getParamBaseByType(base: AppBase, type: Int): Int {

        return when (type) {
            PG_TYPE -> base.pg
            VG_TYPE -> base.vg
            AD_TYPE -> base.ad
            else -> 0
        }
    }

    /**
     * For each component in the base, the volume that would exactly meet that component's
     * remainder is computed; the smallest positive one is used. For example, a 50/50 PG/VG base
     * with 60 remaining and PG 30, VG 70 gives 36 and 84, so 36 is used. If none is positive, 100
     * is used.
     */
    private fun mixPossibleBase(base: AppBase) {
        var minRemainPercent = 100F
        for (i in PG_TYPE..AD_TYPE) {
            val percentBase = getParamBaseByType(base, i)
            val remainPercent = if (percentBase == 0) 0F else (tabResult.percentRemaining * tabResult.getRemainsByType(recipe, i)) / percentBase
            if (remainPercent > 0F) {
                if (remainPercent < minRemainPercent)
                    minRemainPercent = remainPercent
            }
        }
        mixOneBase(base, minRemainPercent)
    }

    private fun countUsePureBases(): Int = if (usePureBases.isEmpty()) 0 else usePureBases.size

    /**
     * Returns the smaller value, treating zero as absent, so (0, 5) gives 5.
     */
    private fun minNotNull(numb1: Float, numb2: Float): Float = when {
        numb1 == 0F -> numb2
        numb2 == 0F -> numb1
        numb1 <= numb2 -> numb1
        else -> numb2
    }

    /**
     * Volume-weighted average, e.g. 0 at 10 mixed with 100 at 5 gives 500 / 15 ≈ 33.3.
     */
    private fun calcTotalConcentration(fluid1: Fluid, fluid2: Fluid): Float =
            (fluid1.concentration * fluid1.value + fluid2.concentration * fluid2.value) / (fluid1.value + fluid2.value)
}
