/*
 * Callbacks a tank list raises to save a tank or to edit one that may be null.
 */
package ru.dorvevik.vape

import ru.dorvevik.vape.datas.AppTank

interface OnClickTankList {
    fun onClickSave(tank: AppTank)
    fun onClickEdit(tank: AppTank?)
}
