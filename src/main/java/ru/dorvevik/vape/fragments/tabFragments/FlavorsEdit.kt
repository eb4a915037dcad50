/*
 * Edits one AppBase flavor record through a form with name, price, density, drops and a two-thumb
 * range bar that splits 100 percent among AD, VG and PG. The caller passes the record with
 * setFlavorForEdit and a save listener with setOnClickListener; onCreateView reads densities and
 * price visibility from preferences and creates a default record if none was given.
 * onActivityCreated then fills the fields and wires the bar and buttons. Dragging recomputes the
 * density and labels, releasing writes the split into the record, and saving copies every field
 * into that record, notifies the listener and pops the back stack.
 */
package ru.dorvevik.vape.fragments.tabFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import ru.dorvevik.vape.OnClickBasesList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.convertEmptyEditTextToFloat
import ru.dorvevik.vape.convertEmptyEditTextToInt
import ru.dorvevik.vape.customRange.RangeBar
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.myRound
import ru.dorvevik.vape.requireView

class FlavorsEdit : AbstractCatalogueFragment() {
    private var onClickPositiveListener: OnClickBasesList? = null

    /**
     * Loaded from preferences in onCreateView and used by the range listener to weight the PG and
     * VG shares; they stay 0 until then.
     */
    private var pgDensity: Float = 0f
    private var vgDensity: Float = 0f

    fun setOnClickListener(listener: OnClickBasesList) {
        onClickPositiveListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listener on destroy means a later save cannot call back into the owner.
        onClickPositiveListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_flavors_edit, null)
        setTitle()
        val prefs = AppSharedPreferences(rootView.context)
        pgDensity = prefs.getStringParam("pg_density", "1.04").toFloat()
        vgDensity = prefs.getStringParam("vg_density", "1.26").toFloat()

        if (prefs.usePrices)
            rootView.findViewById<RelativeLayout>(R.id.price_wrap).visibility = View.VISIBLE
        else
            rootView.findViewById<RelativeLayout>(R.id.price_wrap).visibility = View.GONE

        // A record set through setFlavorForEdit is kept; otherwise a blank one is built from the
        // drops preference and pgDensity, so flavor is non-null from here on.
        if (flavor == null)
            flavor = AppBase(0, "", 100, 0, 0, 0,
                    prefs.getStringParam("drops", "30").toInt(), 0, pgDensity, false)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 101 ticks give indices 0 to 100, so one index step is one percent.
        requireView().findViewById<RangeBar>(R.id.rangeBar).setTickCount(101)
        requireView().findViewById<Spinner>(R.id.price_volume).setSelection(1)

        if(null != flavor){
            requireView().findViewById<EditText>(R.id.name_base).setText(flavor!!.name)
            requireView().findViewById<EditText>(R.id.price_base).setText(flavor!!.price.toString())
            requireView().findViewById<EditText>(R.id.density_base).setText(flavor!!.density.toString())
            requireView().findViewById<EditText>(R.id.drops_base).setText(flavor!!.drops.toString())

            requireView().findViewById<RangeBar>(R.id.rangeBar).setOnRangeBarChangeListener(onRangeChange)
            // AD is the span left of the left thumb, PG the span right of the right thumb, and VG
            // lies between them; for example, ad 10 and pg 30 put the thumbs at 10 and 70, leaving
            // VG at 60.
            requireView().findViewById<RangeBar>(R.id.rangeBar).setThumbIndices(flavor!!.ad,100 - flavor!!.pg)
        }

        // Кнопка отмены
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onCancelClick()
            }
        })
        // Кнопка сохранения
        requireView().findViewById<TextView>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onOkClick()
            }
        })
    }

    private val onRangeChange = object : RangeBar.OnRangeBarChangeListener {
        override fun onIndexChangeListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int, human: Boolean) {
            val pg = 100 - rightThumbIndex
            val vg = 100 - leftThumbIndex - pg
            // This is a weighted average with AD counted at density 1; for example, left 10 and
            // right 70 give pg 30 and vg 60, so (10 + 30*1.04 + 60*1.26)/100 = 1.168 before
            // myRound.
            val dens = myRound((leftThumbIndex + pg * pgDensity + vg * vgDensity) / 100f)
            // Плотность в текст
            requireView().findViewById<EditText>(R.id.density_base).setText(dens.toString())
            setFieldsRangeBar(leftThumbIndex, vg, pg)
        }

        // Only the release writes the split into the record, so a cancel after dragging still
        // leaves the new AD, PG and VG in the shared object.
        override fun onIndexStopListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {
            val pg = 100 - rightThumbIndex
            val vg = 100 - leftThumbIndex - pg
            setFieldsRangeBar(leftThumbIndex, vg, pg)
            if (null != flavor) {
                flavor!!.ad = leftThumbIndex
                flavor!!.pg = pg
                flavor!!.vg = vg
            }
        }
    }

    private fun setFieldsRangeBar(ad: Int, vg: Int, pg: Int) {
        requireView().findViewById<TextView>(R.id.count_ad).text = String.format(resources.getString(R.string.template_AD_volume), ad)
        requireView().findViewById<TextView>(R.id.count_vg).text = String.format(resources.getString(R.string.template_VG_volume), vg)
        requireView().findViewById<TextView>(R.id.count_pg).text = String.format(resources.getString(R.string.template_PG_volume), pg)
    }

    // Нажатие кнопки отмены
    private fun onCancelClick() {
        fragmentManager?.popBackStack()
    }

    // Нажатие кнопки сохранения
    private fun onOkClick() {

        val strName = requireView().findViewById<EditText>(R.id.name_base).text.toString()

        val priceVolumePosition = requireView().findViewById<Spinner>(R.id.price_volume).selectedItemPosition
        // The entered price is scaled to a per-100 ml value by spinner position; for example, 25
        // for 10 ml becomes 250, and 300 for 500 ml becomes 60. Integer division truncates, so 5
        // for 1000 ml becomes 0.
        val priceValue: Int = when (priceVolumePosition) {
            0 // 10ml
            -> requireView().findViewById<EditText>(R.id.price_base).convertEmptyEditTextToInt()*100/10
            2 // 500ml
            -> requireView().findViewById<EditText>(R.id.price_base).convertEmptyEditTextToInt()*100/500
            3 // 1000ml
            -> requireView().findViewById<EditText>(R.id.price_base).convertEmptyEditTextToInt()*100/1000
            1 // 100ml
            -> requireView().findViewById<EditText>(R.id.price_base).convertEmptyEditTextToInt()
            else -> 0
        }

        val densityValue = requireView().findViewById<EditText>(R.id.density_base).convertEmptyEditTextToFloat()

        val dropsValue = requireView().findViewById<EditText>(R.id.drops_base).convertEmptyEditTextToInt()

        val rangeBar = requireView().findViewById<RangeBar>(R.id.rangeBar)

        // The split is read again from the bar's current indices, so a save is correct even if no
        // release event came.
        val valAD = rangeBar.leftIndex
        val valPG = 100 - rangeBar.rightIndex
        val valVG = 100 - valAD - valPG

        if(null != flavor){
            flavor!!.name = strName
            flavor!!.price = priceValue
            flavor!!.density = densityValue
            flavor!!.drops = dropsValue
            flavor!!.ad = valAD
            flavor!!.vg = valVG
            flavor!!.pg = valPG
            // Without a listener, the record is still changed in place, but no callback runs.
            if(null != onClickPositiveListener)
                onClickPositiveListener!!.onClickSave(flavor!!)
        }

        // Close fragment
        fragmentManager?.popBackStack()
    }

    /**
     * This must be set before onCreateView to edit an existing record, because later calls bypass
     * the default and the field fill in onActivityCreated.
     */
    private var flavor:AppBase? = null
    fun setFlavorForEdit(f:AppBase){
        flavor = f
    }

    override fun getFragTitle(): Int = R.string.edit_flavor_title

    companion object {
        /**
         * The bundle is empty, so the record and the listener reach the fragment only through the
         * setters.
         */
        fun newInstance(): FlavorsEdit {
            val fragment = FlavorsEdit()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
