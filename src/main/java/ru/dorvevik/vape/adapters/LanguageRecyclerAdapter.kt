/*
 * Lists the app's selectable languages. Each row shows a language's name, its name in its own
 * language and its flag, and marks the language that matches the device's default locale. The
 * radio button and the row layout both send a tap to clickOnSelectLanguage. That method passes the
 * tapped language to ChangeLanguageListener only when it differs from the current one. The current
 * language is recomputed on every read rather than stored, so each bind reflects whatever
 * Locale.getDefault() returns at that moment.
 */
package ru.dorvevik.vape.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.Locale

import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.Language

class LanguageRecyclerAdapter(private val languages: List<Language>, private val listener: ChangeLanguageListener) :
    RecyclerView.Adapter<LanguageRecyclerAdapter.ViewHolder>() {

    /**
     * Receives the language the user picked. The adapter does not rebind itself afterwards, so the
     * radio buttons change only when rows are bound again.
     */
    interface ChangeLanguageListener {
        fun setLocale(language: Language)
    }

    private val currentLanguage: Language
        get() {
            // Falls back to Language.defaultLanguage when no listed locale equals the default
            // locale, so that language's row is checked even when the device locale is not in the
            // list.
            return languages.find { it.locale == Locale.getDefault() } ?: Language.defaultLanguage
        }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewLanguageName: TextView = view.findViewById(R.id.name)
        val textViewLanguageOwnName: TextView = view.findViewById(R.id.name_own)
        val imageViewFlag: ImageView = view.findViewById(R.id.icon_flag)
        val checkbox: RadioButton = view.findViewById(R.id.checkbox)
        val wrapItem: RelativeLayout = view.findViewById(R.id.wrap_item)
    }

    /**
     * Assigned from the parent each time a holder is created; onBindViewHolder depends on it,
     * which works because RecyclerView creates a holder before binding it.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_fragment_languages, parent, false)).also { viewHolder ->
            context = parent.context
            // The button and the row call the same handler, and the position is read at tap time
            // rather than captured when the holder is created.
            viewHolder.checkbox.setOnClickListener {
                clickOnSelectLanguage(viewHolder.adapterPosition)
            }
            viewHolder.wrapItem.setOnClickListener {
                clickOnSelectLanguage(viewHolder.adapterPosition)
            }
        }
        return viewHolder
    }

    private fun clickOnSelectLanguage(position: Int) {
        if (currentLanguage != languages[position]) {
            listener.setLocale(languages[position])
        }
    }

    override fun getItemCount(): Int = languages.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        languages[position].run {
            holder.textViewLanguageName.text = name
            holder.textViewLanguageOwnName.text = toString()
            // The flag string is looked up by name among this package's drawables, and the
            // resulting id is passed straight to the image view.
            val  identifier = context.resources.getIdentifier(flag, "drawable", "ru.dorvevik.vape")
            holder.imageViewFlag.setImageResource(identifier)
            holder.checkbox.isChecked = this == currentLanguage
        }
    }

}
