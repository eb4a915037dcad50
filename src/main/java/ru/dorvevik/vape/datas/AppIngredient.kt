/*
 * Builds one recipe line from a tank and a base: AppTank works out drops, units, grams and ml for
 * the given percent, and the percent is stored rounded by myRound.
 */
package ru.dorvevik.vape.datas

import ru.dorvevik.vape.myRound

data class AppIngredient(
        var drops: Int,
        var units: Int,
        var grams: Float,
        var ml: Float,
        var name: String,
        var price: Float) {

    /**
     * Written only through setPercent, so any value set is rounded.
     */
    private var percent: Float = 0f

    fun getPercent() = percent

    fun setPercent(percent: Float) {
        this.percent = myRound(percent)
    }

    companion object {
        fun getIngredient(tank: AppTank, base: AppBase, percent: Float) =
                AppIngredient(
                        tank.getDrops(base, percent),
                        tank.getUnits(percent),
                        tank.getGrams(base, percent),
                        tank.getML(percent),
                        base.name,
                        if (base.price == 0)
                            0.0f
                        else
                            (tank.getML(percent) * base.price) /100
                )
                        .also { it.setPercent(percent) }
    }
}
