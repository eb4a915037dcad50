/*
 * Lists AppTank entries with name and volume and passes a tap on a row to pushListener.onClickEdit
 * with that tank. Its ViewHolder exposes the row layout as viewForeground for
 * RecyclerItemTouchHelper's swipe handling. Binding gets the Android Context through pushListener,
 * so that listener must be a FragmentTanks.
 */
package ru.dorvevik.vape.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import ru.dorvevik.vape.OnClickTankList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.fragments.tabFragments.FragmentTanks
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class TankRecyclerAdapter(private val tanks:  List<AppTank>, private val pushListener: OnClickTankList) : RecyclerView.Adapter<TankRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_tanks, parent, false)
        val vh = ViewHolder(v)

        vh.allItemField.setOnClickListener {
            // The position is read at click time because the holder is recycled across rows. A row
            // with no position (removed, or before the next layout) ignores the tap.
            if (vh.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            pushListener.onClickEdit(tanks[vh.adapterPosition])
        }
        return vh
    }

    override fun getItemCount(): Int = tanks.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view), RecyclerItemTouchHelper.ViewHolderForSwipe {
        val name: TextView = view.findViewById(R.id.name)
        val volume: TextView = view.findViewById(R.id.volume)
        val allItemField: RelativeLayout = view.findViewById(R.id.allItemField)
        /**
         * The same layout that takes clicks is the view moved during a swipe.
         */
        override val viewForeground: RelativeLayout = allItemField
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = tanks[position]
        // The cast throws unless pushListener is a FragmentTanks, and its context is null when the
        // fragment is not attached.
        val ctx = (pushListener as FragmentTanks).context
        var volume = item.volume.toString()
        // Without a context the volume shows as its bare toString. Otherwise template_tank_volume
        // is formatted with it.
        if (ctx != null) volume = ctx.resources.getString(R.string.template_tank_volume).format(item.volume)
        holder.name.text = item.name
        holder.volume.text = volume
    }
}
