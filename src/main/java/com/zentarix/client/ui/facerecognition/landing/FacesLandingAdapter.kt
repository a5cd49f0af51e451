/*
 * Lays out a fixed list of points.size + 2 rows. Position 0 is the header, the last position is
 * the footer, and each position in between shows points[position - 1]. getItemViewType picks the
 * row kind from the position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder chooses what to fill by the holder's class. The blocks and points are all set
 * at construction and never change, so the adapter makes no notify calls.
 */
package com.zentarix.client.ui.facerecognition.landing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.getoco.cloudclient.R

/**
 * The face-recognition landing page as a list: a header text block, the feature points (icon and
 * text) and a closing block whose button asks for a connection (onConnectClick).
 */
class FacesLandingAdapter(
    private val header: TextBlock,
    private val points: List<Point>,
    private val footer: TextBlock,
    private val onConnectClick: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A title and a text (for the closing block, the text is the button caption). */
    data class TextBlock(@StringRes val title: Int, @StringRes val text: Int)

    /** One feature of the service: an illustration and its description. */
    data class Point(@DrawableRes val icon: Int, @StringRes val text: Int)

    private class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.faces_landing_title)
        val text: TextView = view.findViewById(R.id.faces_landing_text)
    }

    private class PointHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.faces_landing_point_icon)
        val text: TextView = view.findViewById(R.id.faces_landing_point_text)
    }

    /**
     * Uses the same faces_landing_title id as the header holder, but looks it up in the
     * connect-block layout.
     */
    private class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.faces_landing_title)
        val button: Button = view.findViewById(R.id.faces_landing_connect_button)
    }

    override fun getItemCount(): Int = points.size + 2

    /**
     * The header case is checked first. With an empty points list there are 2 rows: position 0 is
     * the header and position 1 (itemCount - 1) is the footer, so no point row appears.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_HEADER
        itemCount - 1 -> TYPE_FOOTER
        else -> TYPE_POINT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.faces_landing_text_block, parent, false))
            TYPE_FOOTER -> FooterHolder(inflater.inflate(R.layout.faces_landing_connect_block, parent, false))
            else -> PointHolder(inflater.inflate(R.layout.faces_landing_point, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderHolder -> {
                holder.title.setText(header.title)
                holder.text.setText(header.text)
            }
            is FooterHolder -> {
                holder.title.setText(footer.title)
                holder.button.setText(footer.text)
                // Set on every bind, so a recycled footer holder never keeps an older listener.
                holder.button.setOnClickListener { onConnectClick() }
            }
            is PointHolder -> {
                // Shifted by one for the header row. With 3 points, positions 1, 2 and 3 read
                // points[0], points[1] and points[2], and position 4 is the footer.
                val point = points[position - 1]
                holder.icon.setImageResource(point.icon)
                holder.text.setText(point.text)
            }
        }
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_POINT = 1
        const val TYPE_FOOTER = 2
    }
}
