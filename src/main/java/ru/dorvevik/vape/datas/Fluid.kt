/*
 * Pairs a concentration and a value with an optional AppBase, which is null by default.
 */
package ru.dorvevik.vape.datas

data class Fluid(var concentration: Float, var value: Float, var base: AppBase? = null)
