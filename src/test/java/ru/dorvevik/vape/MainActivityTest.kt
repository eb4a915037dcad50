package ru.dorvevik.vape

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorvevik.vape.fragments.FragmentRecipes

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsRecipesPageWithSeededRecipe() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.recipes), activity.title)
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_field)
        assertEquals(FragmentRecipes::class.java, page!!.javaClass)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(activity.getString(R.string.default_recipe_name), row.findViewById<TextView>(R.id.name).text)
    }
}
