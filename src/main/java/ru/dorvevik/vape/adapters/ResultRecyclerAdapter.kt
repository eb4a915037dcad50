/*
 * Renders a result table in a RecyclerView: position 0 is a bold header of column titles, and each
 * later position shows one AppIngredient's name, percent and amounts. Which amount columns appear
 * is fixed by tabParam and applied once per holder at creation, while onBindViewHolder sets text,
 * styling and a striped background on every bind. The Context is taken from the parent in
 * onCreateViewHolder and read during binding, so it is set before any bind uses it.
 */
package ru.dorvevik.vape.adapters

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppIngredient
import ru.dorvevik.vape.getColor

/**
 * tabParam picks the amount columns: 1 drops, 2 grams, 3 ml, 4 units. Name and percent are always
 * shown.
 */
class ResultRecyclerAdapter(private val ingredients: ArrayList<AppIngredient>, private val tabParam: Set<Int>) : RecyclerView.Adapter<ResultRecyclerAdapter.ViewHolder>() {

    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_result, parent, false)
        val vh = ViewHolder(v)
        // The name column gets the weight left over by the visible amount columns, which is 6
        // minus the size of tabParam. So {1, 3} gives 4f and an empty set gives 6f, and the name
        // widens as columns drop out.
        vh.name.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7f - (tabParam.size) - 1)
        // Binding never changes visibility, so a holder keeps the columns chosen when it was
        // created.
        setVisibility(vh)
        context = parent.context
        return vh
    }

    // One extra row for the header at position 0
    override fun getItemCount(): Int {
        return ingredients.size + 1
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val percent: TextView = view.findViewById(R.id.percent)
        val drops: TextView = view.findViewById(R.id.drops)
        val grams: TextView = view.findViewById(R.id.grams)
        val units: TextView = view.findViewById(R.id.units)
        val ml: TextView = view.findViewById(R.id.ml)
        val wrap: LinearLayout = view.findViewById(R.id.wrap)
        val allItemField: LinearLayout = view.findViewById(R.id.allItemField)
    }

    private fun setVisibility(vh: ViewHolder) {
        if ((1 in tabParam)) vh.drops.visibility = View.VISIBLE
        else vh.drops.visibility = View.GONE
        if ((2 in tabParam)) vh.grams.visibility = View.VISIBLE
        else vh.grams.visibility = View.GONE
        if ((3 in tabParam)) vh.ml.visibility = View.VISIBLE
        else vh.ml.visibility = View.GONE
        if ((4 in tabParam)) vh.units.visibility = View.VISIBLE
        else vh.units.visibility = View.GONE
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Header row: column titles in bold 18dp text on a transparent background. Each title's
        // visibility still follows tabParam.
        if (position == 0) {
            holder.allItemField.setBackgroundColor(getColor(context, R.color.transparent))
            holder.name.text = context.resources.getString(R.string.ingredient_name)
            holder.percent.text = context.resources.getString(R.string.ingredient_percent)
            holder.drops.text = context.resources.getString(R.string.ingredient_drops)
            holder.grams.text = context.resources.getString(R.string.ingredient_grams)
            holder.units.text = context.resources.getString(R.string.ingredient_units)
            holder.ml.text = context.resources.getString(R.string.ingredient_mls)
            holder.name.typeface = Typeface.DEFAULT_BOLD
            holder.percent.typeface = Typeface.DEFAULT_BOLD
            holder.drops.typeface = Typeface.DEFAULT_BOLD
            holder.grams.typeface = Typeface.DEFAULT_BOLD
            holder.units.typeface = Typeface.DEFAULT_BOLD
            holder.ml.typeface = Typeface.DEFAULT_BOLD
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            holder.percent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            holder.drops.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            holder.grams.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            holder.units.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            holder.ml.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
        } else {
            // The index is shifted by one because the header holds position 0, so position 1 shows
            // ingredients[0].
            val item = ingredients[position - 1]
            // Odd positions get light gray and even ones transparent, so the first ingredient is
            // gray. Both branches set a color because a recycled holder keeps its previous one.
            if (position.rem(2) != 0) {
                holder.allItemField.setBackgroundColor(getColor(context, R.color.colorLightGray))
            } else {
                holder.allItemField.setBackgroundColor(getColor(context, R.color.transparent))
            }
            // A holder that showed the header may be bound here, so the plain text style comes back.
            listOf(holder.name, holder.percent, holder.drops, holder.grams, holder.units, holder.ml).forEach {
                it.typeface = Typeface.DEFAULT
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            }
            holder.name.text = item.name
            // Percent comes from getPercent() rather than a field. Every value is shown with its
            // plain toString, without rounding.
            holder.percent.text = item.getPercent().toString()
            holder.drops.text = item.drops.toString()
            holder.grams.text = item.grams.toString()
            holder.units.text = item.units.toString()
            holder.ml.text = item.ml.toString()
        }
    }

}
