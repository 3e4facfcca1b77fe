/*
 * Lists languages as one text row each, showing the language's title(). Tapping a row passes that
 * Language to the callback given to the constructor; the adapter keeps no selection state of its
 * own.
 */
package app.cyrilix.de.base.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.Language

class LanguageAdapter(
    private val languages: List<Language>,
    private val onLanguageSelected: (Language) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout_language, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.bind(language)
    }

    override fun getItemCount(): Int = languages.size

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.textViewLanguage)

        fun bind(language: Language) {
            textView.text = language.title()
            // The click listener is replaced on every bind, so a reused row reports the language
            // it now shows and not an earlier one.
            itemView.setOnClickListener {
                onLanguageSelected(language)
            }
        }
    }
}
