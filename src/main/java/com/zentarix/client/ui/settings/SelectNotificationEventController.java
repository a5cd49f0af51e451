/*
 * Lists the notification event types with the sound currently stored for each, and opens
 * NotificationSoundsController for the tapped one. initViews attaches an empty EventAdapter and
 * then calls refreshEvents, which reads the stored URIs from NotificationSounds and replaces the
 * adapter's rows. The picker is started with request code 900. When it returns RESULT_OK for that
 * code, the rows are rebuilt so the new sound name shows.
 */
package com.zentarix.client.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentarix.client.LayoutIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import sounds.NotificationSounds;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectNotificationEventController extends ToolbarActivity {

	private ListView listView;

	private void refreshEvents() {
		final List<EventItem> items = new ArrayList<EventItem>();

		// Stored URIs keyed by event type. SparseArray.get gives null for types with no stored
		// sound, and getView shows those with the custom label.
		SparseArray<String> uris = NotificationSounds.getEventSounds(this);
		items.add(new EventItem(StringIds.stringSoundConnectionEvent, uris.get(1), 1));
		items.add(new EventItem(StringIds.stringSoundAssistant, uris.get(2), 2));
		items.add(new EventItem(StringIds.stringSoundCameraEvent, uris.get(0), 0));
		items.add(new EventItem(StringIds.stringSoundAlarm, uris.get(3), 3));
		items.add(new EventItem(StringIds.stringSoundSubscriptionEvent, uris.get(4), 4));
		items.add(new EventItem(StringIds.stringSoundMiscEvent, uris.get(11), 11));
		items.add(new EventItem(StringIds.stringSoundUserEvent, uris.get(-1), -1));

		// Relies on initViews having set an EventAdapter first. refreshEvents swaps the whole list
		// rather than editing rows.
		EventAdapter adapter = (EventAdapter) listView.getAdapter();
		adapter.items = items;
		adapter.notifyDataSetChanged();
	}

	private void openSoundPicker(int eventType, Pair<Uri, String> sound) {
		Intent intent = new Intent(this, NotificationSoundsController.class);
		intent.putExtra("event_type", eventType);
		// A null extra makes the picker keep its first row selected.
		intent.putExtra("event_uri", sound == null || sound.first == null ? null : sound.first.toString());
		startActivityForResult(intent, 900);
	}

	/**
	 * Инициализирует разметку и ListView
	 */
	private void initViews() {
		AppUtils.ScreenOrientation.forceLandscape(this);
		AppUtils.ScreenOrientation.forcePortrait(this);
		setupToolbar();
		setTitle(StringIds.stringSoundSelectNotificationEvent);

		listView = (ListView) findViewById(ViewIds.listview);
		final EventAdapter adapter = new EventAdapter();
		listView.setAdapter(adapter);

		refreshEvents();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's request code with RESULT_OK triggers a reload; the picker sets
		// RESULT_OK when the user leaves with back.
		if (resultCode == RESULT_OK && requestCode == 900) {
			refreshEvents();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(LayoutIds.screen_list_top);
		initViews();
		getAccountManager().trackScreen(this, "Выбор типа уведомлений");
	}

	private class EventAdapter extends BaseAdapter {

		/**
		 * Null until the first refreshEvents call, which getCount treats as an empty list.
		 */
		private List<EventItem> items;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(LayoutIds.view_select_notification_event_item, parent, false);
			}

			final EventItem item = getItem(position);
			final TextView textTitle = (TextView) view.findViewById(ViewIds.title);
			final TextView textDescription = (TextView) view.findViewById(ViewIds.description);
			// Holds the sound looked up for this row so the click listener can pass it on. It
			// stays null when the URI is blank or not found.
			final AtomicReference<Pair<Uri, String>> selectedSound = new AtomicReference<Pair<Uri, String>>();
			String soundName = null;
			if (item.uri != null && !StringsKt.isBlank(item.uri)) {
				NotificationSounds notificationSounds = (NotificationSounds) getRingtones().get();
				selectedSound.set(notificationSounds.findSound(Uri.parse(item.uri)));
				if (selectedSound.get() != null && selectedSound.get().second != null) {
					if (!StringsKt.isBlank(selectedSound.get().second)) {
						soundName = selectedSound.get().second;
					}
				}
			}
			textTitle.setText(item.typeNameRes);
			// Falls back to the custom label when the stored URI is missing or unknown, or when
			// its sound has a blank name.
			textDescription.setText(soundName != null && !StringsKt.isBlank(soundName) ? soundName
					: getString(StringIds.stringCustom));

			// Задаем обработчик выполнения действия
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSoundPicker(item.eventType, selectedSound.get());
				}
			});
			return view;
		}

		@Override
		public EventItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private class EventItem {

		/**
		 * String resource id for the event title.
		 */
		private int typeNameRes;
		private String uri;
		/**
		 * Numeric event code passed to the picker as the event_type extra.
		 */
		private int eventType;

		EventItem(int typeNameRes, String uri, int eventType) {
			this.typeNameRes = typeNameRes;
			this.uri = uri;
			this.eventType = eventType;
		}
	}
}
