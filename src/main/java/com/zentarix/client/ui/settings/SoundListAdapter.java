/*
 * Adapter that shows a list of URI and name pairs, one row each, and marks a single selected row
 * with a visible icon. The selected index starts at 0 and is changed by setSelectedPosition, which
 * redraws the list; getSelectedItem reads it back for saving.
 */
package com.zentarix.client.ui.settings;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarix.client.LayoutIds;
import com.zentarix.client.ViewIds;

import java.util.List;

class SoundListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<Pair<Uri, String>> sounds;
	private int selectedPosition;

	/**
	 * Конструктор для адаптера мелодий
	 */
	SoundListAdapter(List<Pair<Uri, String>> sounds, Context context) {
		this.sounds = sounds;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* Get item */
	@Override
	public Pair<Uri, String> getItem(int position) {
		// Out-of-range positions, including -1, give null instead of throwing.
		return position >= 0 && position < sounds.size() ? sounds.get(position) : null;
	}

	/* Set selected position */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Redraws the rows so the icon moves to the new position.
		this.notifyDataSetChanged();
	}

	/* Get sound view */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;

		// Get view holder
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(LayoutIds.view_list_row_small, parent, false);
			holder.title = (TextView) view.findViewById(ViewIds.description);
			holder.icon = (ImageView) view.findViewById(ViewIds.icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Get item
		Pair<Uri, String> item = getItem(position);

		// Set title text
		holder.title.setText(item.second);

		// Set icon visibility
		holder.icon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

		return view;
	}

	/* Get selected item */
	public Pair<Uri, String> getSelectedItem() {
		// Null if the stored index lies outside the list.
		return getItem(selectedPosition);
	}

	/* Get item count */
	@Override
	public int getCount() {
		return sounds.size();
	}

	/* Get item id */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Класс-хранитель отображаемых элментов
	 */
	private class ViewHolder {
		TextView title;
		ImageView icon;
	}
}
