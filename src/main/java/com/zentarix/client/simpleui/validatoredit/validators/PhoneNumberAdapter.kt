/*
 * Backs a phone-number suggestion list with a full item list and a visible subset. The filter
 * scores the full list in performFiltering, and publishResults swaps the result into the visible
 * subset. getView, getItem, promptAt and getCount all read the visible subset, so positions follow
 * the filtered order. setItems replaces both lists and reapplies the last non-blank query kept in
 * the filter's cache, so an open search carries over to new data.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import com.zentarix.client.simpleui.validatoredit.ValidatorPromptAdapter
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem
import com.zentarix.client.simpleui.validatoredit.model.PhoneNumberBriefWrapper
import databinding.PhoneNumberItemBinding
import phonenumbers.PhoneNumberBrief
import java.util.concurrent.atomic.AtomicReference

class PhoneNumberAdapter(
        context: Context,
        items: List<PhoneNumberBrief>,
        prefix: String?,
        aliases: Set<Char>
) : ValidatorPromptAdapter(context, items.map { PhoneNumberBriefWrapper.wrap(it) }) {

    // Full list that every non-blank query scores; replaced by setItems.
    private var items: List<PhoneNumberBrief> = items
    // Rows actually shown; written by publishResults and setItems.
    private var visibleItems: List<PhoneNumberBrief> = items

    private val scorer: CandidateScorer<PhoneNumberBrief> = AliasScorer(prefix, aliases)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is offered instead of inflating a new layout.
        val viewBinding = if (convertView != null) {
            PhoneNumberItemBinding.bind(convertView)
        } else {
            PhoneNumberItemBinding.inflate(LayoutInflater.from(context), parent, false)
        }
        val item = visibleItems[position]
        viewBinding.title.text = item.name
        viewBinding.subtitle.text = item.number
        return viewBinding.root
    }

    override fun promptAt(position: Int): ValidatorViewPromptItem {
        return PhoneNumberBriefWrapper.wrap(visibleItems[position])
    }

    override fun getItem(position: Int): PhoneNumberBriefWrapper {
        return PhoneNumberBriefWrapper.wrap(visibleItems[position])
    }

    override fun getCount(): Int {
        return visibleItems.size
    }

    fun setItems(items: List<PhoneNumberBrief>) {
        this.items = items
        this.visibleItems = items
        notifyDataSetChanged()
        // Takes and clears the cached query under its lock. If a query was stored, filtering runs
        // again with it against the new items; if none was stored, all new items stay visible.
        synchronized(filter.cache) { filter.cache.getAndSet(null) }?.let { (prefix, _) ->
            filter.filter(prefix)
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    private val filter = object : Filter() {
        // Last non-blank query with its result, or null after a blank query. Only the query part
        // is read back, by setItems.
        val cache = AtomicReference<Pair<String, List<PhoneNumberBrief>>?>()


        private fun filterItems(prefix: String): List<PhoneNumberBrief> {
            if (prefix.isBlank()) {
                return items
            }
            // Every query searches the full list: a suffix match for the longer query need not
            // match the shorter one, so the cached result cannot be narrowed.
            // Keeps candidates scoring 0 or more, ordered by ascending score. groupBy keeps list
            // order within a score, so scores A=2, B=0, C=2 give the order B, A, C.
            return items
                    .mapNotNull { item ->
                        scorer.score(prefix, item).takeIf { it >= 0 }?.let { item to it }
                    }
                    .groupBy(keySelector = { it.second }, valueTransform = { it.first })
                    .entries
                    .sortedBy { it.key }
                    .flatMap { it.value }
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes empty, and filterItems then returns the full list.
            val prefix = constraint?.toString().orEmpty()
            val values: List<PhoneNumberBrief> = filterItems(prefix)
            // Takes the same lock that setItems holds while it reads and clears the cache.
            synchronized(cache) {
                if (prefix.isNotBlank()) {
                    cache.set(prefix to values)
                } else cache.set(null)
            }
            val filterResult = FilterResults()
            filterResult.values = values
            filterResult.count = values.size
            return filterResult
        }

        override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
            // Null results are shown as an empty list, which then invalidates the data set.
            val filteredItems = if (results?.values !== null) {
                @Suppress("UNCHECKED_CAST")
                results.values as List<PhoneNumberBrief>
            } else emptyList()
            visibleItems = filteredItems
            if (filteredItems.isNotEmpty()) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}
