/*
 * Holds one liquid's pg, vg and ad shares, nic, drops, price and density, with checks that sort it
 * by these values.
 */
package ru.dorvevik.vape.datas

import java.io.Serializable

data class AppBase(
        var id: Long,
        var name: String,
        var pg: Int,
        var vg: Int,
        var ad: Int,
        var nic: Int,
        var drops: Int,
        var price: Int,
        var density: Float,
        val base: Boolean
) : Serializable {

    fun containNic() = nic > 0
    /**
     * True only when nic is zero and none of pg, vg, ad is 100; e.g. pg 50, vg 50, nic 0 gives
     * true.
     */
    fun isSimpleBase() = !(nic != 0 || pg == 100 || vg == 100 || ad == 100)
    // At least two of pg, vg and ad are zero
    fun pureMaterial() = pg == 0 && vg == 0 || pg == 0 && ad == 0 || vg == 0 && ad == 0

}
