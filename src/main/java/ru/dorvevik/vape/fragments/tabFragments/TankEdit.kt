/*
 * Edit page for one tank. FragmentTanks sets the tank and a save listener before showing it, or
 * leaves the tank unset for a new one. The fields are filled from the tank once the view exists.
 * OK copies them back into that same object, hands it to the listener and pops the back stack,
 * while Cancel only pops it.
 */
package ru.dorvevik.vape.fragments.tabFragments

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dorvevik.vape.OnClickTankList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppTank

class TankEdit : AbstractCatalogueFragment() {
	companion object {
		/**
		 * Arguments stay empty; the tank and the listener are kept only in fields, set after
		 * construction.
		 */
		fun newInstance(): TankEdit {
			val fragment = TankEdit()
			fragment.arguments = Bundle()
			return fragment
		}
	}

	// Слушатель нажатия на кнопку сохранить
	private var onClickPositiveListener: OnClickTankList? = null

	// Редактируемый бак
	private var tank: AppTank? = null

	// Установка слушателя на сохранение бака
	fun setOnClickListener(listener: OnClickTankList) {
		onClickPositiveListener = listener
	}

	override fun onDestroy() {
		super.onDestroy()
		// Cleared here so the page keeps no reference to the listing fragment once it is
		// destroyed.
		onClickPositiveListener = null
	}

	fun setTankForEdit(tank: AppTank) {
		this.tank = tank
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.dialog_tank_edit, null)
		setTitle()
		// With no tank given, a blank one with id 0, an empty name and volume 0 is used, so OK
		// always has an object to fill.
		if (this.tank == null)
			this.tank = AppTank(id = 0, name = "", volume = 0)

		return root
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		view!!.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onCancelClick() }
		view!!.findViewById<TextView>(R.id.btn_ok).setOnClickListener { onOkClick() }

		val tankCurrent = this.tank
		if (tankCurrent != null) {
			view!!.findViewById<EditText>(R.id.name_tank).setText(tankCurrent.name)
			view!!.findViewById<EditText>(R.id.volume_tank).setText(tankCurrent.volume.toString())
		}
	}

	// Отклонить редактирования бака
	private fun onCancelClick() {
		fragmentManager?.popBackStack()
	}

	// Принять изменения бака
	private fun onOkClick() {
		val nameTank = view!!.findViewById<EditText>(R.id.name_tank).text.toString()
		var nameTankFinal: String = nameTank
		// An empty name is replaced by the R.string.unname text.
		if (nameTank.length == 0)
			nameTankFinal = resources.getString(R.string.unname)
		val volumeTank = view!!.findViewById<EditText>(R.id.volume_tank).text.toString()
		var volumeTankFinal = 0
		// An empty volume field saves 0; any other text is parsed with toInt, so "30" becomes 30.
		if (volumeTank.length != 0)
			volumeTankFinal = volumeTank.toInt()
		if (tank != null) {
			tank!!.name = nameTankFinal
			tank!!.volume = volumeTankFinal
			// Runs before popBackStack, so FragmentTanks handles the save while this page is still
			// on the stack.
			onClickPositiveListener?.onClickSave(tank!!)
		}
		fragmentManager?.popBackStack()
	}

	override fun getFragTitle(): Int = R.string.edit_tank_title
}
