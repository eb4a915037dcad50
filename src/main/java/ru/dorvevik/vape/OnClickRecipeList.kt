/*
 * Callback for a recipe click, which may pass a null AppRecipe.
 */
package ru.dorvevik.vape

import ru.dorvevik.vape.datas.AppRecipe

interface OnClickRecipeList {
    fun onClickRecipe(recipe: AppRecipe?)
}
