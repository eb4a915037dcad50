/*
 * Shows the stored flavors in a swipeable list and keeps it in step with the database through
 * DBHelper. The flavors list is shared with FlavorRecyclerAdapter, so each change is followed by
 * an adapter notification. The add button or a row opens FlavorsEdit, which reports back through
 * onClickSave, where the flavor is written with no copy check. A swipe asks for confirmation whose
 * wording and callback code depend on whether any recipe uses the flavor. currentFlavor holds the
 * swiped flavor until onClickPositive or onClickNegative answers.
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
import ru.dorvevik.vape.adapters.BottomOffsetDecoration
import ru.dorvevik.vape.adapters.FlavorRecyclerAdapter
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.helpers.DBHelper
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class FragmentFlavors : AbstractCatalogueFragment(), OnClickBasesList, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, DialogConfirm.ResultConfirmDialogListener {
    /**
     * Code for a plain delete; confirmDeleteWithRecipeCode marks a flavor used in recipes, whose
     * recipes are deleted along with it.
     */
    private val confirmDeleteCode = 1
    private val confirmDeleteWithRecipeCode = 2

    /**
     * Flavor awaiting a dialog answer or just saved; cleared after its row is refreshed or
     * deleted.
     */
    private var currentFlavor: AppBase? = null

    private lateinit var recyclerView: RecyclerView

    private lateinit var rAdapter: FlavorRecyclerAdapter

    private val flavors = ArrayList<AppBase>()

    private lateinit var db: DBHelper

    companion object {
        fun newInstance(): FragmentFlavors {
            return FragmentFlavors()
        }
    }

    /**
     * Passes false where the bases screen passes true to the same call; it runs once per
     * onCreateView into the list the adapter holds.
     */
    private fun loadFlavorsFromBD() {
        db.fillBaseArray(flavors, false);
    }


    private var activityChangePage: ChangeMainPageListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_catalogue_base, container, false)

        setTitle()

        db = DBHelper(rootView.context)
        loadFlavorsFromBD()

        recyclerView = rootView.findViewById(R.id.recycler_view)
        recyclerView.addItemDecoration(BottomOffsetDecoration(100, rootView.context))

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        rAdapter = FlavorRecyclerAdapter(flavors, this)
        recyclerView.adapter = rAdapter

        // Left and right swipes go through separate helpers to the same onSwiped handler.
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

        // Without this listener onClickEdit builds the editor but never shows it.
        if (activity is ChangeMainPageListener)
            activityChangePage = activity as ChangeMainPageListener
    }

    override fun getFragTitle() = R.string.fragment_title_flavors_catalogue

    override fun onDetach() {
        super.onDetach()
        activityChangePage = null
    }

    /**
     * Without a base the editor starts empty; with one, setFlavorForEdit fills it.
     */
    override fun onClickEdit(base: AppBase?) {
        val baseEdit = FlavorsEdit.newInstance()
        if (base != null)
            baseEdit.setFlavorForEdit(base)
        baseEdit.setOnClickListener(this)
        activityChangePage?.changeMainFragment(baseEdit, true)
    }

    /**
     * Unlike the bases screen, saving a flavor skips any copy check; refreshCurrentFlavor then
     * redraws its row and clears currentFlavor.
     */
    override fun onClickSave(base: AppBase) {
        currentFlavor = base
        db.writeBase(base)
        refreshCurrentFlavor()
    }

    /**
     * position indexes flavors directly, so the adapter must show the list in the same order.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is FlavorRecyclerAdapter.ViewHolder) {
            onSwipeDelete(flavors[position])
        }
    }

    private fun onSwipeDelete(base: AppBase) {
        currentFlavor = base

        val confirmDialog = DialogConfirm.newInstance()
        // The recipe check picks both the message and the callback code, so the later answer tells
        // deleteFlavor whether recipes go too.
        if (db.existRecipeWithFlavor(base)) {
            val message = resources.getString(R.string.message_delete_flavor_with_recipe)
            val red = resources.getString(R.string.cancel_btn)
            val green = resources.getString(R.string.delete_btn)
            val title = resources.getString(R.string.title_delete_flavor)
            confirmDialog.builder(message, red, green, title)
            confirmDialog.setResultListener(this, confirmDeleteWithRecipeCode)
            confirmDialog.show(fragmentManager, "ConfirmDialog")
        } else {
            val message = resources.getString(R.string.message_delete_flavor)
            val red = resources.getString(R.string.cancel_btn)
            val green = resources.getString(R.string.delete_btn)
            val title = resources.getString(R.string.title_delete_flavor)
            confirmDialog.builder(message, red, green, title)
            confirmDialog.setResultListener(this, confirmDeleteCode)
            confirmDialog.show(fragmentManager, "ConfirmDialog")
        }
    }

    /**
     * Code 1 deletes only the flavor, code 2 also removes its recipes, and any other code does
     * nothing.
     */
    override fun onClickPositive(callBackCode: Int) {
        if (callBackCode == confirmDeleteCode) deleteFlavor()
        else if (callBackCode == confirmDeleteWithRecipeCode) deleteFlavor(true)
    }

    /**
     * Redrawing the swiped row makes ItemTouchHelper put it back in place.
     */
    override fun onClickNegative(callBackCode: Int) {
        refreshCurrentFlavor()
    }


    private fun refreshCurrentFlavor() {
        val itemPosition = flavors.indexOf(currentFlavor)
        rAdapter.notifyItemChanged(itemPosition)
        currentFlavor = null
    }

    /**
     * Удалить текущую базу отдушки.
     * Пользователь должен был подтвердить удаление, если база была использована в каких-либо рецептах.
     */
    private fun deleteFlavor(withRecipes: Boolean = false) {
        // Returns without effect when no flavor is pending, for example when the dialog answers
        // twice.
        if (currentFlavor != null) {
            flavors.remove(currentFlavor)
            rAdapter.notifyDataSetChanged()

            // Recipes using the flavor are deleted before the flavor itself, and only after the
            // user confirmed the warning about them.
            if(withRecipes)
                db.deleteRecipesByBase(currentFlavor!!.id)

            db.deleteBase(currentFlavor!!.id)
            currentFlavor = null
        }
    }

}
