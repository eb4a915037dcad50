/*
 * Callbacks to add a tank, select a tank with a Boolean result, and pick an AppBase.
 */
package ru.dorvevik.vape

import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppTank

interface ResultFragmentListener {

    fun onAddNewTank()

    fun onSelectTank(tank: AppTank):Boolean

    fun onClickNicBase(base: AppBase)

}
