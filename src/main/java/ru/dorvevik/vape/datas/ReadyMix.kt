/*
 * Tracks a partly made mix: the percent of the total already filled and that part's pg, vg and ad
 * shares, each rounded with myRound on assignment. The getRemains methods work out what share of a
 * component the remaining percent must hold for the whole mix to reach a recipe's ratio. The
 * getRatio methods give each component's part of the whole mix.
 */
package ru.dorvevik.vape.datas

import ru.dorvevik.vape.myRound

class ReadyMix {
    var totalPercent: Float = 0f
        set(value) {field = value.myRound()}

    var pg: Float = 0f
        set(value) {field = value.myRound()}

    var vg: Float = 0f
        set(value) {field = value.myRound()}

    var ad: Float = 0f
        set(value) {field = value.myRound()}


    /**
     * Goes negative if totalPercent exceeds 100.
     */
    val percentRemaining: Float
        get() = 100 - totalPercent



    fun reset() {
        totalPercent = 0f
        pg = 0f
        vg = 0f
        ad = 0f
    }


    /**
     * Type 1 selects pg, 2 vg and 3 ad; any other value gives 0.
     */
    fun getRemainsByType(recipe: AppRecipe, type: Int, round: Boolean = false): Float {
        return when (type) {
            1 -> this.getRemainsPG(recipe, round)
            2 -> this.getRemainsVG(recipe, round)
            3 -> this.getRemainsAD(recipe, round)
            else -> 0.toFloat()
        }
    }

    // Share of the component needed in the remaining percent to reach the recipe ratio
    fun getRemainsPG(recipe: AppRecipe, round: Boolean = false): Float {

        if (percentRemaining == 0f) return 0f

        // Example: recipe pg 50, totalPercent 40 and pg 30 give (5000 - 1200) / 60 ≈ 63.33.
        val buffer = (recipe.pg * 100 - (totalPercent * pg)) / percentRemaining
        // Clamped to 0..100 whether or not round is set.
        if (buffer < 0)
            return 0f
        if (buffer > 100)
            return 100f
        return if (!round) buffer else buffer.myRound()
    }

    fun getRemainsVG(recipe: AppRecipe, round: Boolean = false): Float {

        if (percentRemaining == 0f) return 0f

        val buffer = (recipe.vg * 100 - (totalPercent * vg)) / percentRemaining
        // Unlike getRemainsPG, an unrounded result returns before the 0..100 clamp and may fall
        // outside that range.
        if (!round) return buffer
        if (buffer < 0)
            return 0f
        if (buffer > 100)
            return 100f
        return if (round) buffer.myRound() else buffer
    }

    fun getRemainsAD(recipe: AppRecipe, round: Boolean = false): Float {

        if (percentRemaining == 0f) return 0f

        val buffer = (recipe.ad * 100 - (totalPercent * ad)) / percentRemaining
        // Follows the same order as getRemainsVG: only rounded results are clamped.
        if (!round) return buffer
        if (buffer < 0)
            return 0f
        if (buffer > 100)
            return 100f
        return if (round) buffer.myRound() else buffer
    }

    fun getRatioPG(): Float {
        // Example: pg 50 with totalPercent 40 gives 20 percent of the whole mix.
        return (pg * totalPercent / 100).myRound()
    }

    fun getRatioVG(): Float {
        return (vg * totalPercent / 100).myRound()
    }

    fun getRatioAD(): Float {
        return (ad * totalPercent / 100).myRound()
    }

    fun getRoundPG(): Int {
        // Math.round on a Float returns an Int, with halves rounded up.
        return Math.round(pg)
    }

    fun getRoundVG(): Int {
        return Math.round(vg)
    }

    fun getRoundAD(): Int {
        return Math.round(ad)
    }

}
