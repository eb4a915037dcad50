/*
 * Shows the tank catalogue. Tanks are read from the database into one list that the adapter also
 * holds, so list positions and adapter positions match. The add button or a tapped row opens
 * TankEdit through the host activity. TankEdit's save returns to onClickSave, which either warns
 * about a duplicate or writes the tank and redraws its row. A swipe in either direction only asks
 * for confirmation; currentTank carries the swiped tank from the swipe to the dialog answer, which
 * then either deletes it or redraws its row.
 */
package ru.dorvevik.vape.fragments.tabFragments

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dorvevik.vape.ChangeMainPageListener
import ru.dorvevik.vape.OnClickTankList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.adapters.BottomOffsetDecoration
import ru.dorvevik.vape.adapters.TankRecyclerAdapter
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.helpers.DBHelper
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class FragmentTanks : AbstractCatalogueFragment(), OnClickTankList, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, DialogConfirm.ResultConfirmDialogListener {
	companion object {
		fun newInstance(): FragmentTanks = FragmentTanks()
	}

	private lateinit var db: DBHelper
	/**
	 * Shared by reference with the adapter, so every change to it must be followed by a notify
	 * call on rAdapter.
	 */
	private val tanks: ArrayList<AppTank> = ArrayList()
	// Адаптер списка
	private lateinit var rAdapter: TankRecyclerAdapter
	// RecyclerView
	private lateinit var recyclerView: RecyclerView
	// Слушатель выбора
	private var activityChangePage: ChangeMainPageListener? = null
	// Код диалога подтверждения удаления
	private val confirmDeleteCode = 1
	// Текущий бак
	private var currentTank: AppTank? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.fragment_catalogue_base, container, false)

		// Заголовок окна
		this.setTitle()

		// Загрузка баков
		db = DBHelper(root.context)
		// Fills tanks before the adapter is built below, so the first layout already shows the
		// stored tanks.
		loadTankFromBD()

		// Настраиваем recycler view
		this.recyclerView = root.findViewById(R.id.recycler_view)
		this.recyclerView.addItemDecoration(BottomOffsetDecoration(100, root.context))
		this.recyclerView.layoutManager = LinearLayoutManager(this.recyclerView.context)

		// Создаем адаптер баков
		this.rAdapter = TankRecyclerAdapter(this.tanks, this)
		this.recyclerView.adapter = this.rAdapter

		// Слушатель свайпов
		val itemTouchHelperCallbackRight = RecyclerItemTouchHelper(0, ItemTouchHelper.RIGHT, this)
		val itemTouchHelperCallbackLeft = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
		// Назначаем его
		ItemTouchHelper(itemTouchHelperCallbackRight).attachToRecyclerView(recyclerView)
		ItemTouchHelper(itemTouchHelperCallbackLeft).attachToRecyclerView(recyclerView)

		return root
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// The add button passes null, so TankEdit starts from a blank tank.
		view!!.findViewById<FloatingActionButton>(R.id.add_btn).setOnClickListener {
			onClickEdit(null)
		}

		// Назначаем слушатель выбора
		val act: FragmentActivity? = activity
		// If the host activity does not implement ChangeMainPageListener, the field stays null and
		// onClickEdit opens nothing.
		if (act is ChangeMainPageListener) {
			activityChangePage = act
		}
	}

	override fun onDetach() {
		super.onDetach()
		activityChangePage = null
	}

	// Открытие диалога редактирвоания бака
	override fun onClickEdit(tank: AppTank?) {
		// Создаем диалог редактирования бака
		val tankEdit = TankEdit.newInstance()
		// Устанавливаем ему редактируемый бак
		if (tank != null)
			// TankEdit keeps this same object and writes the new name and volume into it, so the
			// entry in tanks already holds the new values when onClickSave runs.
			tankEdit.setTankForEdit(tank)
		// Устанавливаем слушатель нажатий на список
		tankEdit.setOnClickListener(this)
		// дисплеим диалог окна
		activityChangePage?.changeMainFragment(tankEdit, true)
	}

	// Переопределенный метод сохранения бака в БД и обновление RecyclerView
	override fun onClickSave(tank: AppTank) {
		// A duplicate only gets an informational dialog with no negative button and no result
		// listener; nothing is written and no row is redrawn.
		if (db.isCopyTank(tank)) {
			val dialog = DialogConfirm.newInstance()
			val message = resources.getString(R.string.message_copy_tank_exist)
			val btnPositive = resources.getString(R.string.got_it_btn)
			val title = resources.getString(R.string.title_copy_tank_exist)
			dialog.builder(message, null, btnPositive, title)
			fragmentManager?.beginTransaction()?.add(dialog, "isExistTheTank")?.commitAllowingStateLoss()
		} else {
			currentTank = tank
			db.writeTank(tank)
			// Redraws the saved tank's row, which is found in tanks by an equals lookup.
			refreshCurrentTank()
		}
	}

	// Заполнение списка из БД
	private fun loadTankFromBD() {
		db.fillTankArray(this.tanks)
	}

	// Переопределение свайп меню
	override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
		if (viewHolder is TankRecyclerAdapter.ViewHolder) {
			// position indexes tanks directly because the adapter is backed by the same list.
			onSwipeDelete(tanks[position])
		}
	}

	private fun onSwipeDelete(tank: AppTank) {
		// The swipe only moves the row on screen; the tank stays in tanks and in the database
		// until the dialog is answered.
		currentTank = tank
		val dialog = DialogConfirm.newInstance()
		var message = resources.getString(R.string.message_delete_tank)
		val btnNegative = resources.getString(R.string.cancel_btn)
		var btnPositive = resources.getString(R.string.delete_btn)
		val title = resources.getString(R.string.title_delete_tank)
		dialog.builder(message, btnNegative, btnPositive, title)
		dialog.setResultListener(this, this.confirmDeleteCode)
		dialog.show(fragmentManager, "ConfirmDialog")
	}

	// Переопределенный метод подтверждении удаления бака
	override fun onClickPositive(callBackCode: Int) {
		// Deletion runs only for the code registered in onSwipeDelete.
		if (callBackCode == confirmDeleteCode) {
			deleteTank();
		}
	}

	// Переопределенный метод отклонения удаления бака
	override fun onClickNegative(callBackCode: Int) {
		// Rebinding the row brings back the item that the swipe moved off screen.
		refreshCurrentTank()
	}

	private fun refreshCurrentTank() {
		val index = tanks.indexOf(currentTank)
		rAdapter.notifyItemChanged(index)
		currentTank = null
	}

	private fun deleteTank() {
		if (currentTank != null) {
			// The list is updated and the adapter notified before the database row is removed by
			// id. currentTank is then reset, so a later answer finds null and does nothing.
			tanks.remove(currentTank!!)
			rAdapter.notifyDataSetChanged()
			db.deleteTank(currentTank!!.id)
			currentTank = null
		}
	}

	override fun getFragTitle(): Int = R.string.fragment_title_capacities_catalogue
}
