/*
 * Lets the user pick the sound for one notification event type, given by the "event_type" and
 * "event_uri" intent extras. onCreate creates the AudioManager and MediaPlayer before initViews,
 * so that playSound can use them once rows are tapped. initViews sets the title from the event
 * type, and setupSoundList builds the rows: a default-notification entry first, then the sounds
 * from NotificationSounds. Tapping a row moves the adapter's selection and previews the sound.
 * Pressing back stores the selection through NotificationSounds.saveSound and returns RESULT_OK,
 * and onDestroy releases the player.
 */
package com.zentarix.client.ui.settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentarix.client.LayoutIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import sounds.NotificationSounds;
import logging.Logger;
import locator.ServiceLocator;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public class NotificationSoundsController extends ToolbarActivity {

	private SoundListAdapter soundAdapter;
	private ListView listView;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	/**
	 * Event type from the intent, read in initViews and passed to saveSound; it is -1 when the
	 * extra is missing.
	 */
	private int eventType;

	private final Logger log = ServiceLocator.get(Logger.class);

	private void setupSoundList() {
		final NotificationSounds sounds = (NotificationSounds) getRingtones().get();

		final List<Pair<Uri, String>> items = new ArrayList<Pair<Uri, String>>();
		items.add(new Pair<Uri, String>(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
				getString(StringIds.stringCustom)));
		// Always 0 here, because the default entry is the first row; it stays the selection when
		// no listed URI matches the incoming one.
		int defaultSoundRow = items.size() - 1;
		List<Pair<Uri, String>> experiments = sounds.getSounds();
		if (experiments != null && !experiments.isEmpty()) {
			items.addAll(experiments);
		}

		soundAdapter = new SoundListAdapter(items, this);

		// Set listener for ringtone selection
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get selected sound
				Pair<Uri, String> sound = soundAdapter.getItem(position);
				// getItem returns null for positions outside the list, so such clicks change
				// nothing.
				if (sound == null) {
					return;
				}

				// Update selected item
				soundAdapter.setSelectedPosition(position);

				// Play the ringtone
				playSound(sound.first);
			}
		});

		// Set current sound position
		String eventUriString = getIntent().getStringExtra("event_uri");
		int selectedPosition = 0;
		// Compares the parsed URI against each row's URI. For example, a stored URI equal to the
		// third row's gives selection 2, while an unknown or blank URI leaves row 0 selected.
		if (eventUriString != null && !StringsKt.isBlank(eventUriString)) {
			Uri eventUri = Uri.parse(eventUriString);
			for (int i = 0; i < items.size(); i++) {
				if (eventUri.equals(items.get(i).first)) {
					defaultSoundRow = i;
					break;
				}
			}
		}
		selectedPosition = defaultSoundRow >= 0 ? defaultSoundRow : selectedPosition;
		soundAdapter.setSelectedPosition(selectedPosition);

		// Add sounds to list view
		listView.setAdapter(soundAdapter);
	}

	/* Save sound settings */
	private void saveSettings() {
		if (soundAdapter == null) {
			log.debug("saveSettings ignored");
			return;
		}
		Pair<Uri, String> item = soundAdapter.getSelectedItem();
		log.debug("saveSettings item: " + (item != null ? item.second : "NIL"));

		// Stores null when nothing is selected or the selected row has no URI.
		String uri = item != null && item.first != null ? item.first.toString() : null;
		NotificationSounds.saveSound(this, uri, eventType);
	}

	/* Initialize views */
	private void initViews() {
		AppUtils.ScreenOrientation.forceLandscape(this);
		AppUtils.ScreenOrientation.forcePortrait(this);
		setupToolbar();

		// Maps the numeric event type to its title. These codes match the ones
		// SelectNotificationEventController sends, and any other value, including the -1 default,
		// gets the user event title.
		eventType = getIntent().getIntExtra("event_type", -1);
		int eventTypeName;
		switch (eventType) {
			case 3:
				eventTypeName = StringIds.stringSoundAlarm;
				break;
			case 2:
				eventTypeName = StringIds.stringSoundAssistant;
				break;
			case 0:
				eventTypeName = StringIds.stringSoundCameraEvent;
				break;
			case 1:
				eventTypeName = StringIds.stringSoundConnectionEvent;
				break;
			case 4:
				eventTypeName = StringIds.stringSoundSubscriptionEvent;
				break;
			case 11:
				eventTypeName = StringIds.stringSoundMiscEvent;
				break;
			default:
				eventTypeName = StringIds.stringSoundUserEvent;
				break;
		}
		setTitle(eventTypeName);

		// The list view must exist before setupSoundList, which attaches the click listener and
		// the adapter to it.
		listView = (ListView) findViewById(ViewIds.listview);

		/* Add sounds to list view */
		setupSoundList();
	}

	/* Play the notification sound */
	public void playSound(Uri soundUri) {
		if (soundUri == null) {
			return;
		}
		int stream = AudioManager.STREAM_MUSIC;
		int volumeMusic = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volumeNotification = this.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		// For sound to be audible (loud and clear) we play it on the music (if possible) or notification stream.
		// Fall back to music if the same volume for notification and music
		int maxVolume = Math.max(volumeMusic, volumeNotification);
		// Both streams are muted, so no preview is played.
		if (maxVolume == 0) {
			// If relevant volume is muted don't play any sound
			return;
		}
		// The notification stream is chosen only when it is strictly louder. For example, music 3
		// and notification 5 pick the notification stream, while 4 and 4 keep music.
		if (maxVolume != volumeMusic) {
			stream = AudioManager.STREAM_NOTIFICATION;
		}

		try {
			// The single player is reused: any running preview stops, then the player is reset and
			// loaded with the new URI. prepare runs synchronously, and any failure is only logged.
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.stop();
			}
			this.mediaPlayer.setAudioStreamType(stream);
			this.mediaPlayer.reset();
			this.mediaPlayer.setDataSource(this, soundUri);
			this.mediaPlayer.prepare();
			this.mediaPlayer.start();
		} catch (Exception ex) {
			log.error("Media player error");
			log.error(ex);
		}
	}

	@Override
	public void onBackPressed() {
		// Saves before finishing so that the caller, which refreshes on RESULT_OK, reads the new
		// value.
		saveSettings();
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(LayoutIds.screen_list_top);

		this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		this.mediaPlayer = new MediaPlayer();
		initViews();

		getAccountManager().trackScreen(this, "Звук уведомлений");
	}

	@Override
	protected void onDestroy() {
		try {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.stop();
			}
			this.mediaPlayer.release();
		} catch (Exception exc) {
			log.error(exc);
		}
		super.onDestroy();
	}
}
