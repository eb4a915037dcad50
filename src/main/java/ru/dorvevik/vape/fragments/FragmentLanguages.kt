/*
 * Lists the available languages in a RecyclerView and applies the one the user taps. The adapter
 * gets this fragment as its listener and calls setLocale, which saves the chosen locale and then
 * calls refreshApp. The screen title comes from getFragTitle through the base class.
 */
package ru.dorvevik.vape.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dorvevik.vape.R
import ru.dorvevik.vape.adapters.LanguageRecyclerAdapter
import ru.dorvevik.vape.datas.Language
import ru.dorvevik.vape.fragments.tabFragments.AbstractCatalogueFragment
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.refreshApp

/**
 * Под выбор языка
 */
class FragmentLanguages : AbstractCatalogueFragment(), LanguageRecyclerAdapter.ChangeLanguageListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var rAdapter: LanguageRecyclerAdapter

    companion object {
        fun newInstance(): FragmentLanguages {
            return FragmentLanguages()
        }
    }

    /**
     * setTitle comes from AbstractCatalogueFragment; the adapter is filled from
     * Language.languageList, with this fragment handling the taps.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_languages_list, container, false).let {
            setTitle()
            recyclerView = it.findViewById(R.id.list_languages)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

            rAdapter = LanguageRecyclerAdapter(Language.languageList, this)
            recyclerView.adapter = rAdapter
            it
        }
    }

    /**
     * Nothing happens when the fragment has no context. The locale is stored before refreshApp is
     * called, so the new value is already saved when the refresh starts.
     */
    override fun setLocale(language: Language) {
        context?.apply {
            AppSharedPreferences(this).localeApp = language.locale
            refreshApp(this)
        }
    }

    override fun getFragTitle(): Int {
        return R.string.select_language_title
    }


}
