/*
 * Lists saved recipes, with each row giving the recipe's name, description, nicotine, DA, PG, VG
 * and total flavor amounts. A tapped row's recipe is forwarded to OnClickRecipeList. The holder
 * implements RecyclerItemTouchHelper.ViewHolderForSwipe and exposes the row layout as the
 * foreground view used for swiping. Recipes are read by position on each bind and each click, and
 * the adapter never edits the list itself, so changes to the list appear only after the adapter is
 * notified of them.
 */
package ru.dorvevik.vape.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import ru.dorvevik.vape.OnClickRecipeList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class RecipesRecyclerAdapter(
    private val recipes: ArrayList<AppRecipe>,
    private val pushListener: OnClickRecipeList
) : RecyclerView.Adapter<RecipesRecyclerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view),
        RecyclerItemTouchHelper.ViewHolderForSwipe {
        /**
         * Uses the same view id as allItemField, so the layout that is swiped is the same layout
         * that receives taps.
         */
        override val viewForeground: RelativeLayout = view.findViewById(R.id.allItemField)
        val name: TextView = view.findViewById(R.id.name)
        val allItemField: RelativeLayout = view.findViewById(R.id.allItemField)
        val description: TextView = view.findViewById(R.id.recipe_desc)
        val countDA: TextView = view.findViewById(R.id.da_recipe)
        val countVG: TextView = view.findViewById(R.id.vg_recipe)
        val countPG: TextView = view.findViewById(R.id.pg_recipe)
        val countNic: TextView = view.findViewById(R.id.nic_recipe)
        val countFlavors: TextView = view.findViewById(R.id.flavors_recipe)
    }

    /**
     * Assigned on holder creation; onBindViewHolder uses it to load the placeholder strings for an
     * empty name or description.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_fragment_recipes, parent, false)
            ).also { viewHolder ->
                context = parent.context
                viewHolder.allItemField.setOnClickListener {
                    onClickItem(viewHolder.adapterPosition)
                }
            }
        return viewHolder
    }

    private fun onClickItem(pos: Int) {
        // pos is read at click time, so it follows inserts and removals in recipes. A row that is
        // being removed, or waits for the next layout, has no position and ignores the tap.
        if (pos == RecyclerView.NO_POSITION) return
        pushListener.onClickRecipe(recipes[pos])
    }

    override fun getItemCount(): Int {
        return recipes.size
    }

    /**
     * The labels and units are fixed English text built with string templates, which is the
     * pattern this lint check would otherwise flag.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentRecipe = recipes[position]
        // The recipe's own total flavor percentage, printed unchanged in the Flavors label.
        val allFlavorValue = currentRecipe.getAllFlavorsPercent()
        // An empty name or description is replaced by a placeholder string, so the row never shows
        // a blank field. A name made only of spaces is not empty and is shown as it is.
        holder.name.text = if (currentRecipe.name.isEmpty())
            context.resources.getString(R.string.the_name_is_empty) else currentRecipe.name
        holder.description.text = if (currentRecipe.description.isEmpty())
            context.resources.getString(R.string.the_desc_is_empty) else currentRecipe.description
        // Each value is printed with its own toString. For example, an integer nic of 3 gives
        // "Nic: 3 mg", and an ad of 10 gives "DA: 10 %".
        holder.countNic.text = "Nic: ${currentRecipe.nic} mg"
        holder.countDA.text = "DA: ${currentRecipe.ad} %"
        holder.countPG.text = "PG: ${currentRecipe.pg} %"
        holder.countVG.text = "VG: ${currentRecipe.vg} %"
        holder.countFlavors.text = "Flavors: ${allFlavorValue} %"
    }
}
