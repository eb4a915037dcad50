/*
 * Shows the stored bases in a swipeable list and keeps it in step with the database through
 * DBHelper. The list is filled once in onCreateView, and the same bases list is handed to
 * BaseRecyclerAdapter, so each change to it must be followed by an adapter notification. The add
 * button or a row opens BasesEdit with this fragment as its listener, and BasesEdit reports back
 * through onClickSave. A swipe asks for confirmation, and currentBase carries the swiped base
 * until the dialog answers through onClickPositive or onClickNegative.
 */
package ru.dorvevik.vape.fragments.tabFragments

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dorvevik.vape.ChangeMainPageListener
import ru.dorvevik.vape.OnClickBasesList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.adapters.BaseRecyclerAdapter
import ru.dorvevik.vape.adapters.BottomOffsetDecoration
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.helpers.DBHelper
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class FragmentBases : AbstractCatalogueFragment(), OnClickBasesList, DialogConfirm.ResultConfirmDialogListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    /**
     * Callback code handed to the delete dialog; onClickPositive deletes only when the returned
     * code equals it.
     */
    private val confirmDeleteCode = 1

    /**
     * Base awaiting a dialog answer or just saved; set by onSwipeDelete or onClickSave and reset
     * to null after its row is refreshed or deleted.
     */
    private var currentBase: AppBase? = null

    private lateinit var recyclerView: RecyclerView

    private lateinit var rAdapter: BaseRecyclerAdapter

    /**
     * Shared with rAdapter by reference, so changes here show on screen only after the adapter is
     * notified.
     */
    private val bases = ArrayList<AppBase>()

    private lateinit var db: DBHelper

    companion object {
        fun newInstance(): FragmentBases {
            return FragmentBases()
        }
    }

    private var activityChangePage: ChangeMainPageListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_catalogue_base, container, false)

        setTitle()

        db = DBHelper(rootView.context)
        db.fillBaseArray(bases, true)

        recyclerView = rootView.findViewById(R.id.recycler_view)
        recyclerView.addItemDecoration(BottomOffsetDecoration(100, rootView.context))

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        rAdapter = BaseRecyclerAdapter(bases, this)
        recyclerView.adapter = rAdapter

        // One helper per direction, and both report to onSwiped, so a swipe left or right leads to
        // the same delete prompt.
        val itemTouchHelperCallbackLeft = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
        val itemTouchHelperCallbackRight = RecyclerItemTouchHelper(0, ItemTouchHelper.RIGHT, this)
        ItemTouchHelper(itemTouchHelperCallbackRight).attachToRecyclerView(recyclerView)
        ItemTouchHelper(itemTouchHelperCallbackLeft).attachToRecyclerView(recyclerView)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<FloatingActionButton>(R.id.add_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickEdit(null)
            }
        })

        // The listener stays null when the host activity does not implement
        // ChangeMainPageListener, and the safe call in onClickEdit then opens nothing.
        if (activity is ChangeMainPageListener)
            activityChangePage = activity as ChangeMainPageListener
    }

    override fun getFragTitle() = R.string.fragment_title_base_catalogue

    override fun onDetach() {
        super.onDetach()
        activityChangePage = null
    }

    /**
     * A null base, as sent by the add button, opens an empty editor; otherwise the editor gets the
     * base to change.
     */
    override fun onClickEdit(base: AppBase?) {
        val baseEdit = BasesEdit.newInstance()
        if (base != null)
            baseEdit.setBaseForEdit(base)
        baseEdit.setOnClickListener(this)
        activityChangePage?.changeMainFragment(baseEdit, true)
    }

    override fun onClickSave(base: AppBase) {

        // A copy found by isCopyBase is not written; a notice with only a confirm button and no
        // result listener is shown instead, so no callback reaches this fragment.
        if (db.isCopyBase(base)) {
            val confirmDialog = DialogConfirm.newInstance()
            val message = resources.getString(R.string.message_copy_base_exist)
            val greenBtn = resources.getString(R.string.got_it_btn)
            val title = resources.getString(R.string.title_copy_base_exist)

            confirmDialog.builder(message, null, greenBtn, title)

            fragmentManager?.beginTransaction()?.apply {
                add(confirmDialog, "isExistTheBase")
                commitAllowingStateLoss()
            }

        } else {
            currentBase = base
            db.writeBase(base)
            refreshCurrentBase()
        }
    }


    /**
     * position indexes bases directly, which relies on the adapter showing bases in the same
     * order.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is BaseRecyclerAdapter.ViewHolder) {
            onSwipeDelete(bases[position])
        }
    }

    private fun onSwipeDelete(base: AppBase) {
        currentBase = base

        val confirmDialog = DialogConfirm.newInstance()
        val message = resources.getString(R.string.message_delete_base)
        val red = resources.getString(R.string.cancel_btn)
        val green = resources.getString(R.string.delete_btn)
        val title = resources.getString(R.string.title_delete_base)

        confirmDialog.builder(message, red, green, title)
        confirmDialog.setResultListener(this, confirmDeleteCode)
        confirmDialog.show(fragmentManager, "ConfirmDialog")
    }

    override fun onClickPositive(callBackCode:Int) {
        if (callBackCode == confirmDeleteCode)
            deleteBase()
    }

    /**
     * Redrawing the swiped row brings it back, because ItemTouchHelper leaves a swiped row moved
     * aside until the adapter reports a change.
     */
    override fun onClickNegative(callBackCode:Int) {
        refreshCurrentBase()
    }

    private fun refreshCurrentBase() {
        val itemPosition = bases.indexOf(currentBase)
        rAdapter.notifyItemChanged(itemPosition)
        currentBase = null
    }

    /**
     * Удалить текущее основание из списка и из базы данных.
     * */
    private fun deleteBase() {
        // The list entry is removed before the database row, and the whole list is redrawn since
        // the removed position is not kept here.
        if (currentBase != null) {
            bases.remove(currentBase)
            rAdapter.notifyDataSetChanged()
            db.deleteBase(currentBase!!.id)
            currentBase = null
        }
    }

}
