/*
 * Converts a percent of a tank's integer volume into millilitres, and from that rounded millilitre
 * figure into drops, units or grams.
 */
package ru.dorvevik.vape.datas

import ru.dorvevik.vape.myRound

data class AppTank(var id: Long, var name: String, var volume: Int) {

    fun getML(percent: Float): Float {
        // Example: 10 percent of volume 30 gives 3.0 before myRound.
        return (percent * volume / 100).myRound()
    }

    fun getDrops(base: AppBase, percent: Float): Int {
        return (getML(percent) * base.drops).toInt()
    }

    fun getUnits(percent: Float): Int {
        // Uses a fixed factor of 40 units per millilitre; toInt truncates toward zero.
        return (getML(percent) * 40).toInt()
    }

    fun getGrams(base: AppBase, percent: Float): Float {
        return (getML(percent) * base.density / 1).myRound()
    }

}
