/*
 * Callbacks for edit and save clicks on AppBase items; edit accepts null.
 */
package ru.dorvevik.vape

import ru.dorvevik.vape.datas.AppBase

interface OnClickBasesList {
    fun onClickEdit(base: AppBase?)
    fun onClickSave(base: AppBase)
}
