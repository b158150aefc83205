/*
 * RecyclerView adapter over a list of T that can put an optional header row and an optional
 * top-margin row before the items, and an optional footer row after them. getItemViewType picks
 * each row's kind from its position. onCreateViewHolder wraps the view from the matching create
 * hook in a holder of that kind, and onBindViewHolder passes that holder to the matching bind
 * hook. Subclasses switch rows on by overriding the enabled hooks, and itemIndexOffset converts
 * adapter positions to list indexes.
 */
package com.lanmetra.thechurchapp.dataObjects

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmetra.widgets.viewholder.FooterViewHolder
import com.lanmetra.widgets.viewholder.ItemViewHolder
import com.lanmetra.widgets.viewholder.PinnedHeaderViewHolder
import com.lanmetra.widgets.viewholder.TopMarginViewHolder

/**
 * This class provides support for PinnedHeaderViewHolder, TopMarginViewHolder and FooterViewHolder.
 */
open class BaseArrayAdapter<T>(
    protected open val context: Context,
    protected val onItemClickListener: View.OnClickListener?,
    protected val itemLayoutResourceId: Int,
    objects: List<T>,
    header: Header?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var header: Header? = header
    private var items: List<T>? = objects

    /**
     * JvmOverloads gives Java callers setItems(items), which also notifies a full refresh.
     */
    @JvmOverloads
    open fun setItems(items: List<T>?, notify: Boolean = true) {
        // Passing the same list skips the assignment, but the refresh is still notified when
        // notify is true.
        if (items !== this.items) {
            this.items = items
        }
        if (notify) notifyDataSetChanged()
    }

    open fun removeItem(item: T) {
        // Only the first equal element is removed; an absent item or a null list gives -1, and
        // nothing changes.
        val itemIndex = items?.indexOf(item) ?: -1
        val currentItems: MutableList<T>? = items?.toMutableList()
        if (itemIndex >= 0 && currentItems != null) {
            currentItems.removeAt(itemIndex)
            // The copy is stored without a full refresh, so only notifyItemRemoved animates the
            // one row.
            setItems(currentItems, false)
            // Converts the list index to an adapter position, e.g. index 2 with a header shown
            // becomes position 3.
            notifyItemRemoved(itemIndex + itemIndexOffset())
        }
    }

    protected open fun headerViewEnabled(): Boolean {
        // The header counts only when it is present and its style is not NONE.
        return header != null && header!!.style !== Header.HeaderStyle.NONE
    }

    protected open fun footerViewEnabled(): Boolean {
        return false
    }

    protected open fun topMarginViewEnabled(): Boolean {
        return false
    }

    /**
     * Counts the rows before the first item, 0 to 2.
     */
    protected open fun itemIndexOffset(): Int {
        var index = if (headerViewEnabled()) 1 else 0
        index += if (topMarginViewEnabled()) 1 else 0
        return index
    }

    override fun getItemCount(): Int {
        // e.g. 5 items with a header and a footer and no margin: 5 + 1 + 1 = 7 rows.
        return (items?.size ?: 0) + itemIndexOffset() + if (footerViewEnabled()) 1 else 0
    }

    /**
     * Returns the list index, not the adapter position, or -1 when the item is absent or the list
     * is null.
     */
    fun getPosition(item: T): Int {
        return items?.indexOf(item) ?: -1
    }

    /**
     * Takes a list index; a null list gives null.
     */
    fun getItem(position: Int): T? {
        return items?.get(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View
        return if (viewType == VIEW_TYPE_HEADER) {
            view = createHeaderView(parent, header?.style ?: Header.HeaderStyle.NONE)
            PinnedHeaderViewHolder(view)
        } else if (viewType == VIEW_TYPE_TOP_MARGIN) {
            view = createTopMarginView(parent)
            TopMarginViewHolder(view)
        } else if (viewType == VIEW_TYPE_FOOTER) {
            view = createFooterView(parent)
            FooterViewHolder(view)
        } else {
            // Every other viewType, including any a subclass defines, becomes an item row.
            view = createItemView(parent, viewType)
            ItemViewHolder(view)
        }
    }

    protected open fun createItemView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(context).inflate(itemLayoutResourceId, parent, false)
    }

    protected open fun createHeaderView(parent: ViewGroup, headerStyle: Header.HeaderStyle): View {
        return View(context)
    }

    protected open fun createTopMarginView(parent: ViewGroup): View {
        return View(context)
    }

    protected open fun createFooterView(parent: ViewGroup): View {
        return View(context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PinnedHeaderViewHolder) {
            bindHeaderView(holder.itemView, header)
        } else if (holder is TopMarginViewHolder) {
            bindTopMarginView(holder.itemView)
        } else if (holder is FooterViewHolder) {
            bindFooterView(holder.itemView)
        } else if (position >= itemIndexOffset()) {
            val itemPosition = position - itemIndexOffset()
            // An empty list binds a null item instead of indexing into it.
            val item: T? = if (items?.size ?: 0 > 0) {
                items?.get(itemPosition)
            } else {
                null
            }
            bindItemView(itemPosition, holder, item)
        }
    }

    protected open fun bindHeaderView(headerView: View, header: Header?) {}

    protected open fun bindTopMarginView(marginView: View) {}

    protected open fun bindFooterView(footerView: View) {}

    protected open fun bindItemView(position: Int, holder: RecyclerView.ViewHolder, item: T?) {
        bindItemView(position, holder.itemView, item as T)
    }

    protected open fun bindItemView(position: Int, itemView: View, item: T) {
        // The tag carries the item so the shared click listener can tell which row was clicked.
        itemView.setOnClickListener(onItemClickListener)
        itemView.tag = item
    }

    override fun getItemViewType(position: Int): Int {
        // Checked in order, e.g. header, margin, footer and 3 items give 0 header, 1 margin, 2 to
        // 4 items, 5 footer.
        if (headerViewEnabled() && position == 0) {
            return VIEW_TYPE_HEADER
        }
        if (topMarginViewEnabled() && !headerViewEnabled() && position == 0) {
            return VIEW_TYPE_TOP_MARGIN
        }
        if (topMarginViewEnabled() && headerViewEnabled() && position == 1) {
            return VIEW_TYPE_TOP_MARGIN
        }
        return if (footerViewEnabled() && position == itemCount - 1) {
            VIEW_TYPE_FOOTER
        } else {
            VIEW_TYPE_DEFAULT
        }
    }

    companion object {
        const val VIEW_TYPE_DEFAULT = 0
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_TOP_MARGIN = 2
        const val VIEW_TYPE_FOOTER = 3
    }
}
