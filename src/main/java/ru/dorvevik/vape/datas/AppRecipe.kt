/*
 * Holds a serializable recipe whose ingredients map each AppBase to a float percent, with integer
 * pg, vg and ad shares and a nic value.
 */
package ru.dorvevik.vape.datas

import java.io.Serializable

data class AppRecipe(
        var id: Long,
        var name: String,
        val ingredients: LinkedHashMap<AppBase, Float>,
        var pg: Int,
        var vg: Int,
        var ad: Int,
        var nic: Float,
        var description: String,
) : Serializable {

    /**
     * Sums every ingredient percent; an empty map gives 0.
     */
    fun getAllFlavorsPercent(): Float {
        return ingredients.values.sum()
    }

}
