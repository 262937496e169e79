/*
 * A list screen that shows a radio playlist and drives a bound audio playback service by sending
 * it start-service intents. It keeps the play/pause buttons, the now-playing text and the
 * elapsed-time display in step with broadcasts the service sends back. The playlist is built
 * straight from track resource arrays, or, when it is expandable, comes from a playlist manager
 * service that loads, expands and saves it as JSON and reports each result by broadcast. Each
 * playlist that arrives is matched against the service's playlist and handed to it. onStart binds
 * the service and registers three receivers that onStop unregisters, so UI updates only arrive
 * while the activity is started; context-menu and dialog callbacks fetch track metadata in
 * background tasks for a track-info dialog.
 */
package com.mivorio.dev516441.app495156;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio116608 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares one helper; onCreate resolves the "list" entry through it
	 * when setting up the action bar.
	 */
	private static ThemeHelper style = new ThemeHelper();

	boolean playbackFlag;
	/**
	 * Starts as STREAM and is overwritten in onStart with the mode loaded from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Cancelled and cleared in onStop so a background sync does not outlive the visible activity.
	 */
	private Radio116608CacheSyncTask loadTask;
	/**
	 * The activity's own playlist, null until it is built in onCreate or delivered by
	 * PlaylistManagerReceiver, which replaces the whole object; most methods test it for null
	 * first.
	 */
	Playlist playlist;
	AudioCacheStore pendingPlayback;
	/**
	 * A single Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queuing behind it.
	 */
	private Toast toast = null;

	private static boolean flagEnabled = true;
	/**
	 * True when the track resource arrays need expanding by the playlist manager; it decides
	 * whether onCreate requests a load, onStop saves and onRestart reloads, and it is kept across
	 * recreation in the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist is
	 * expandable and saved with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * The refresh menu item whose action view is swapped for a progress spinner; null before the
	 * menu is built or when refresh was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before refreshItem existed, so onCreateOptionsMenu can
	 * replay it once the item is found.
	 */
	private boolean progressPending;

	/**
	 * Inflated once in onCreateDialog for the track-info dialog and filled again in
	 * onPrepareDialog each time that dialog is shown.
	 */
	private View infoDialogView;
	/**
	 * The track-info strings are filled by applyTrackMetadata, read by onPrepareDialog and saved
	 * and restored across recreation; a null or empty value hides its section in the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Decides whether onPrepareDialog fills the info dialog and whether its scroll offset is
	 * saved; when restored as true, onCreate loads the playlist with a zero maximum age.
	 */
	boolean showingTrackInfo;
	/**
	 * The metadata fetch currently running; showTrackInfo clears it when a result comes in, and
	 * onDestroy cancels it.
	 */
	MetadataTask infoTask;
	/**
	 * URI that isNewBadHtml compares against; when a live stream's URI equals it, no new HTML
	 * fetch is made and empty metadata is shown. volatile makes a write from another thread
	 * visible to the main thread.
	 */
	volatile String lastBadHtml;
	/**
	 * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState and
	 * restored under the same key in onCreate.
	 */
	int infoScrollY;

	private boolean shareEnabled = false;

	/**
	 * Feature switches for the context-menu entries: in the shown code only sharing starts
	 * enabled, and each switch is checked both when the menu is built and when an entry is chosen.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	boolean stateRestored = false;

	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The item whose track info is being fetched; it is saved as a parcelable under
	 * "GettingTrackInfo" so a recreated activity knows a fetch was in progress, and it is cleared
	 * when the result is shown.
	 */
	AudioItem pendingItem;
	/**
	 * Added to every adapter position to get a playlist index, in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int positionOffset;

	/**
	 * bindRequested stops a second bindService call while one is pending; onStop resets both flags
	 * after unbinding, and only a bound connection is unbound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	AudioService audioService;

	/**
	 * -1 means not yet looked up; onCreate resolves it once through ActionBarHelper, and it then
	 * drives action-bar theming and the fallback share text.
	 */
	int themeId = -1;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	/**
	 * When true, updateList may start the first track; onCreate sets it to false.
	 */
	boolean restoreSelection;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;

	/**
	 * Each receiver is non-null only between its registration in onStart and its unregistration in
	 * onStop, which keeps those calls paired.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Views are looked up lazily and cached; onStop clears trackTitle and seekBar so they are
	 * found again on the next use.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private ImageView albumArt;
	private TextView trackTitle;
	SeekBar seekBar;
	TextView timeCurrent;

	/**
	 * The last text passed to setTrackTitle, kept even when the view is missing; it is compared
	 * with the no_track string and saved across recreation.
	 */
	String statusText;

	/**
	 * When null, cache actions in the context menu fall back to sending intents to
	 * AudioCacheService instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	private static String formatTime(int milliseconds) {
		return TimeFormatter.format(milliseconds);
	}

	/**
	 * Fixed answers for this screen; getDefaultRepeatMode is applied to every playlist the manager
	 * delivers, so those playlists start with repeat OFF.
	 */
	private static boolean hasAlbumArt() {
		return false;
	}

	private static boolean hasTimeDisplay() {
		return true;
	}

	private static boolean showsNowPlayingText() {
		return true;
	}

	private static boolean usesAudioCache() {
		return false;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Builds the share text as "title (artist, album, year)", leaving out any empty part, then
	 * adds the URI when the item asks for it. Example: title "Song", artist "A", no album, year
	 * "1999", showsUri false gives "Song (A, 1999)" inside the listening_to string. An empty title
	 * falls back to the bare URI without the showsUri suffix, and a null item gives an empty
	 * label.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label;
		if (item != null) {
			label = item.getTitle();
			if ((label == null) || (label.length() <= 0)) {
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					label = item.getUri();
				} else {
					label = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					StringBuilder trackBuilder = new StringBuilder(label);
					trackBuilder.append(" (");
					if (haveArtist) {
						trackBuilder.append(artist);
						if (haveAlbum) {
							trackBuilder.append(", ").append(album);
						}
						if (haveYear) {
							trackBuilder.append(", ").append(year);
						}
					} else if (haveAlbum) {
						trackBuilder.append(album);
						if (haveYear) {
							trackBuilder.append(", ").append(year);
						}
					} else if (haveYear) {
						trackBuilder.append(year);
					}
					trackBuilder.append(')');
					label = trackBuilder.toString();
				}

				// The URI is joined with a single space, and only when the label is not empty; a
				// title-only label "Song" with URI "u" becomes "Song u".
				if (item.showsUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}
					label = label + item.getUri();
				}
			}
		} else {
			label = "";
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream and, for ringtones, that the device has telephony.
	 * Each failure shows its own toast; otherwise the item, its folder and the sound type go to
	 * SetRingtoneService, which answers by broadcast.
	 */
	private void setAsSound(int position, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (this.playlist != null) {
				AudioItem item;
				if (this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						i.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON if it is no older than maxAgeMillis. The
	 * answer comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which leads on to
	 * expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent i = new Intent("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.action.LOAD", null, this, Radio116608_PlaylistManager.class);
		i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116608_playlist.json");
		i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * The first call creates the adapter and later calls only swap the playlist into it. The
	 * scroll position saved by savePosition is then restored, defaulting to the top.
	 */
	private void updateList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116608));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 and 0 put the list at its first row with no pixel offset when
				// savePosition has never run.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (restoreSelection && (playlist != null) && (audioService != null)) {
				Playlist audioServicePlaylist = this.audioService.getPlaylist();
				boolean samePlaylist = playlist.matches(audioServicePlaylist);
				// Example: a stopped service plays track 0; a service paused on another playlist
				// also plays track 0; a service paused on this same playlist is left alone. The
				// flag is cleared afterwards so this happens at most once per setting.
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
					playIndex(0);
				}
				restoreSelection = false;
			}
		}
	}


	/**
	 * Clearing infoTask and pendingItem first means onSaveInstanceState no longer records a fetch
	 * in progress. Posting to the handler, which was created on the main thread with the activity,
	 * moves the dialog work there from whatever thread the callback ran on.
	 */
	void showTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		infoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Radio116608ShowTrackInfoRunnable(this, item, loadedTrack));
		}
	}

	/**
	 * Fills the info fields from fetched metadata. The check against LoadedTrack.empty() compares
	 * references, so only that exact instance counts as no data. The song title is appended after
	 * two line separators, and the listener counts and bitrate go into the shoutcast block with a
	 * status line chosen by a non-zero status.
	 */
	void applyTrackMetadata(AudioItem item, LoadedTrack metadata) {
		if ((metadata != null) && (metadata != LoadedTrack.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so those sections stay hidden in the
		// dialog for items shown this way.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the file at the
	 * cache path for that URI exists.
	 */
	boolean isCached(String uri) {
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a freshly loaded playlist to the service while keeping the service's current track. If
	 * the service holds a different playlist that does not match the new one, it returns without
	 * handing anything over. When the service has no playlist, the new one is handed over without
	 * copying player state or index.
	 */
	private void syncWithService(Playlist newPlaylist) {
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist audioServicePlaylist = this.audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				if (!audioServicePlaylist.equals(this.playlist)) {
					if (!audioServicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is trusted only while its item there is the service's
					// current item; otherwise the new playlist is searched for that item, then for
					// its URI. If all of these fail, the index stays -1 and the new playlist's
					// current index is left unchanged.
					int playlistIndex = audioServicePlaylist.getCurrentIndex();
					if ((playlistIndex == -1) || !AudioItem.isSame(audioServicePlaylist.getItem(playlistIndex), this.audioService.getCurrentItem())) {
						AudioItem serviceItem = this.audioService.getCurrentItem();
						if (serviceItem != null) {
							playlistIndex = newPlaylist.indexOf(serviceItem);
							if (playlistIndex == -1) {
								playlistIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
		}
	}

	/**
	 * Stops the blinking and forces the time text visible, so a blink cycle never leaves it
	 * hidden.
	 */
	private void stopTimeBlinking() {
		if ((this.progressUpdater != null) && (this.timeCurrent != null)) {
			this.progressUpdater.stop();
			this.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used while playback is paused, so the elapsed time blinks.
	 */
	void startTimeBlinking() {
		if (this.progressUpdater != null) {
			this.progressUpdater.start();
		}
	}

	/**
	 * The seek bar is looked up again when onStop has cleared it.
	 */
	private void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * The mode is applied to both the activity's playlist and the service's playlist, which may be
	 * separate objects, then stored as PLAYLIST_MODE. A null or empty message skips the toast,
	 * which the options menu relies on for silent changes.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}

		Playlist serviceList;
		if (this.audioService != null) {
			serviceList = this.audioService.getPlaylist();
		} else {
			serviceList = null;
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Stored as REPEAT_MODE; the repeat indicator in onClick reads this value back to choose the
	 * next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play or pause is visible; pause appears only when playback is running and the
	 * service is on this screen's playlist, so playing some other playlist still shows play here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showingPause = isPlaying && isPlayingFromPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null URI yields false, so onPrepareDialog shows empty info instead of fetching HTML.
	 */
	private boolean isNewBadHtml(String html) {
		return (html != null) && !html.equals(this.lastBadHtml);
	}
	
	/**
	 * Order matters: the current index is set, then the playlist is pushed to the service with
	 * autoplay off, then a play intent carrying TRACK_INDEX is sent. The adapter is indexed with
	 * the playlist index, which assumes the two line up.
	 */
	void playIndex(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (this.audioService != null)) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refreshPlaylist();
			this.audioService.setAutoPlay(false);
			
			
			Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			i.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", index);
			startService(i);

			// Clearing the cached title view makes refreshPlayback look it up again and write the
			// service's now-playing text.
			this.trackTitle = null;
			// Binds when no connection exists yet; the bind uses the play intent and sets
			// bindRequested so onStart does not bind a second time.
			if (!this.serviceBound) {
				this.bindRequested = true;
				bindService(i, this.audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlayback();
			}
		}
	}

	/**
	 * Empty or null text is ignored; the single cached Toast is created on first use with an empty
	 * text.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * Looks the time view up on demand, since onStop and early broadcasts can run before it is
	 * cached.
	 */
	void setTimeText(String time) {
		if (this.timeCurrent == null) {
			this.timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrent != null) {
			this.timeCurrent.setText(time);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE: {
				return getString(R.string.ringtone);
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				return getString(R.string.notification_sound);
			}
			case RingtoneManager.TYPE_ALARM: {
				return getString(R.string.alarm_sound);
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + soundType);
			}
		}
	}

	/**
	 * Drives the blinking of the elapsed time while paused, through the callback it was built
	 * with.
	 */
	ProgressController progressUpdater = new ProgressController(new ProgressCallback(this));

	/**
	 * Posted on the time view one second after refreshPlayback sees the service playing.
	 */
	Runnable progressRunnable = new Radio116608ProgressRunnable(this);

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio116608 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio116608.usesAudioCache();
		}

	}

	/**
	 * Turns service broadcasts into UI updates, but only while the service's playlist matches this
	 * screen's; every other broadcast is ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio116608 activity;

		public AudioServiceReceiver(Radio116608 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (this.activity.isPlayingFromPlaylist()) {
				if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");

					intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);

					// Unknown or missing state names parse to null and end the handling without
					// touching the UI.
					PlayerState state = Radio116608.parsePlayerState(stateString);
					if (state == null) {
						return;
					}

					switch (state) {
						// Shows pause at once, with the time reset to 0:00, before any position
						// broadcast arrives.
						case Preparing: {
							if (this.activity.audioService != null) {
								this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
							}
							this.activity.updatePlayPauseButtons(true);
							this.activity.stopTimeBlinking();

							if (this.activity.seekBar != null) {
								this.activity.seekBar.setProgress(0);
							}
							this.activity.setTimeText("0:00");
							break;
						}
						case Stopped: {
							this.activity.resetProgress();
							this.activity.updatePlayPauseButtons(false);
							this.activity.stopTimeBlinking();
							// Clears the title after a stop unless it already shows the no_track
							// text.
							if ((this.activity.statusText != null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
								this.activity.setTrackTitle("");
							}
							break;
						}
						case Playing: {
							Radio116608.hasAlbumArt();
							Radio116608.hasTimeDisplay();
							this.activity.refreshPlayback();

							this.activity.updatePlayPauseButtons(true);
							this.activity.stopTimeBlinking();
							break;
						}
						case Paused: {
							this.activity.updatePlayPauseButtons(false);
							this.activity.startTimeBlinking();
							break;
						}
						default: {
							break;
						}
					}

					// Redraws every row so the list reflects the new player state.
					BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.activity.seekBar != null) {
						// The position extra is in milliseconds and goes straight into the seek
						// bar progress and through formatTime into the time text; without a seek
						// bar only the text changes.
						int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(seekPosition);
						this.activity.setTimeText(Radio116608.formatTime(seekPosition));
					} else {
						Radio116608.hasTimeDisplay();
						int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
						this.activity.setTimeText(Radio116608.formatTime(seekPosition));
					}
				} else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Radio116608.showsNowPlayingText();
					String currentTitle = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
					// Example: empty text shows no_track; a non-empty title while the service is
					// stopped and the status is something other than no_track is blanked to "".
					if ((currentTitle != null) && (currentTitle.length() != 0)) {
						if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							currentTitle = "";
						}
					} else {
						currentTitle = this.activity.getString(R.string.no_track);
					}
					this.activity.setTrackTitle(currentTitle);
				} else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
					// A null message leaves the title unchanged.
					String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						this.activity.setTrackTitle(errorMessage);
					}
				}
			}
		}

	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio116608 activity;

		public SetRingtoneReceiver(Radio116608 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

	/**
	 * Handles playlist manager results. Load and expand both replace the activity's playlist,
	 * reapply the default repeat mode and the current playlist mode, sync with the service and
	 * refresh the list.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio116608 activity;

		public PlaylistManagerReceiver(Radio116608 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist is replaced, against the old one; it is also true
				// when the service has no playlist yet.
				boolean sameAsAudioService = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
				RepeatMode repeatMode = Radio116608.getDefaultRepeatMode();
				PlaylistMode playlistMode = this.activity.getPlaylistMode();

				// The loaded playlist is handed over through a static holder on the manager rather
				// than in the broadcast extras.
				Playlist newPlaylist = Radio116608_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);

					this.activity.syncWithService(this.activity.playlist);

					this.activity.updateList(this.activity.getListView());

					// The loaded playlist is written back through the manager right after it is
					// shown.
					this.activity.savePlaylist();

					if (sameAsAudioService) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}

					Radio116608.hasAlbumArt();
					Radio116608.hasTimeDisplay();
					this.activity.refreshPlayback();

					if ((this.activity.audioService != null) && this.activity.isPlayingFromPlaylist() && (this.activity.audioService.getState() == PlayerState.Paused)) {
						this.activity.startTimeBlinking();
					}
					Radio116608.usesAudioCache();
				}
			} else if ("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so the playlist is rebuilt from the resource arrays
				// instead.
				this.activity.expandPlaylist();
			} else if ("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean currentlyPlaying = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
				RepeatMode repeatMode = Radio116608.getDefaultRepeatMode();
				PlaylistMode playlistMode = this.activity.getPlaylistMode();

				Playlist newPlaylist = Radio116608_PlaylistManager.getCurrentPlaylist();
				if ((newPlaylist != null)) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);

					this.activity.syncWithService(this.activity.playlist);

					this.activity.updateList(this.activity.getListView());

					if (currentlyPlaying) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
					Radio116608.usesAudioCache();
				}

				// The spinner is hidden even when no playlist came back.
				this.activity.hideRefreshProgress();
			} else if ("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.ERROR".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
				// Only ERROR_EXPANDING hides the spinner; other or unparsable statuses leave the
				// UI unchanged.
				PlaylistStatus state = Radio116608.parsePlaylistStatus(stateText);
				if (state != null) {
					switch (state) {
						case ERROR_EXPANDING: {
							this.activity.hideRefreshProgress();
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Both parse helpers return null for a null or unknown name instead of letting valueOf throw.
	 */
	private static PlayerState parsePlayerState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static PlaylistStatus parsePlaylistStatus(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts as
	 * none.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Share text comes first from the service's now-playing text plus the URI when the item asks
	 * for it. Next comes the label of the playlist's current item, and last a listening_to string
	 * with the action-bar title when everything else is empty.
	 */
	private Intent buildShareIntent() {
		String listeningTo;
		if ((this.audioService != null) && this.audioService.hasTrack()) {
			String audioSource = this.audioService.getNowPlayingText();
			if ((audioSource != null) && (audioSource.length() > 0) && !audioSource.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, audioSource);
			} else {
				listeningTo = "";
			}
			AudioItem currentItem = this.audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.showsUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += currentItem.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
			listeningTo = buildTrackLabel(this.playlist.getCurrentItem());
		} else {
			listeningTo = "";
		}
		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);

		return shareIntent;
	}

	/**
	 * If the menu is not built yet, the request is remembered in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a later menu build does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	private ServiceConnection audioConnection = new Radio116608AudioConnection(this);

	/**
	 * Only acts when the service is on this playlist. A position of -1 shows 0:00, and while
	 * playing the progress runnable is scheduled one second later on the time view.
	 */
	final void refreshPlayback() {
		if ((this.audioService != null) && isPlayingFromPlaylist()) {
			if (this.audioService.hasTrack()) {
				if (this.trackTitle == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}
				int currentMilliseconds = this.audioService.getPosition();
				if (currentMilliseconds != -1) {
					setTimeText(TimeFormatter.format(currentMilliseconds));
				} else {
					setTimeText("0:00");
				}

				if (this.audioService.isPlaying()) {
					if (this.timeCurrent != null) {
						this.timeCurrent.postDelayed(this.progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	private final Handler handler = new Handler();

	
	/**
	 * The text is stored in statusText before the view lookup, so it survives even when the view
	 * is missing.
	 */
	final void setTrackTitle(String status) {
		this.statusText = status;
		if (this.trackTitle == null) {
			this.trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitle != null) {
			this.trackTitle.setText(status);
		}
	}

	/**
	 * Builds a playlist skeleton and hands it to the manager through its static holder before
	 * starting it. The intent carries the resource arrays to fill it from and asks for a save
	 * afterwards. The spinner shows until PLAYLIST_EXPANDED or an expand error arrives.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116608_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setName("Radio116608/radio_playlist_495156_516441_116608").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio116608_PlaylistManager.setCurrentPlaylist(newPlaylist);
			i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116608_track_files);
			i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116608_track_titles);
			i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116608_track_descriptions);
			i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116608_track_types);
			i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116608_playlist.json");
			i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service's mode, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset. Example: row 5 scrolled 20 px off the
	 * top gives index 5 and top -20, which updateList restores with setSelectionFromTop(5, -20).
	 * The player state and current track are stored with them when a playlist exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The manager reads the playlist from its static holder, so it must be set before the service
	 * starts.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.action.SAVE", null, this, Radio116608_PlaylistManager.class);
		i.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116608_playlist.json");
		Radio116608_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		if (v != null) {
			int vid = v.getId();
			// Play pushes this playlist to the service and plays its current index, or index 0
			// when there is no playlist.
			if (vid == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refreshPlaylist();
					Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					i.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			} else if (vid == R.id.pause) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			} else if (vid == R.id.stop) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			} else if (vid == R.id.prev) {
				// When the service is on another playlist, previous and next only move this
				// playlist's cursor and redraw the list, without touching playback.
				if (isPlayingFromPlaylist()) {
					Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(i);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (vid == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(i);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (vid == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (vid == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF, starting from the saved
				// preference, which defaults to OFF; valueOf throws if the stored name is not a
				// RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * The test used throughout to decide whether service events and controls concern this screen's
	 * playlist.
	 */
	final boolean isPlayingFromPlaylist() {
		return ((this.audioService != null) && (this.playlist != null) && this.playlist.matches(this.audioService.getPlaylist()));
	}

	/**
	 * The menu item id holds the adapter position set in onCreateContextMenu, and positionOffset
	 * turns it back into a playlist index. An id of -1 goes to the superclass, and the group id
	 * picks the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = true;
		int id = item.getItemId();
		if (id != -1) {
			id = id + this.positionOffset;
			switch (item.getGroupId()) {
				case 1: {
					// The feature switches are checked again here, so an entry for a disabled
					// action does nothing.
					if (this.ringtoneAllowed) {
						setAsSound(id, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (this.notificationAllowed) {
						setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (this.alarmAllowed) {
						setAsSound(id, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					if (this.shareAllowed) {
						Intent intent = null;
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(id);
							if (audioItem != null) {
								String description;
								description = buildTrackLabel(audioItem);
								// An empty label falls back to a listening_to string with the
								// action-bar title.
								if (description.length() == 0) {
									description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case 6: {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(id);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							this.pendingItem = audioItem;
							// The item is stored first because onPrepareDialog for this dialog
							// reads pendingItem to start the fetch.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				case 11: {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(id);
						// Only cacheable, non-live items are downloaded; the two download cases
						// differ only in whether playback starts once the download completes.
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent i = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
								i.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
					break;
				}
				case 12: {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(id);
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent i = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
								i.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
					break;
				}
				case 13: {
					if ((this.playlist != null) && (this.audioCacheService != null)) {
						AudioItem audioItem = this.playlist.getItem(id);
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				case 14: {
					this.playIndex(id);
					break;
				}
				case 15: {
					this.playIndex(id);
					break;
				}
				case 16: {
					if ((this.audioService != null) && (this.playlist != null)) {
						// Pause and stop act only when the chosen row is the current track of the
						// playlist the service is playing.
						boolean currentItem = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id);
						if (currentItem) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
							startService(i);
						}
					}
					break;
				}
				case 17: {
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean currentItem = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id);
						if (currentItem) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
							startService(i);
						}
					}
					break;
				}
				case 18: {
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean touched = false;
						// For the current track, playback is reset and cached progress set to
						// zero; for any other track, only the cached progress is reset. The list
						// is redrawn when either happened.
						boolean currentItem = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id);
						if (currentItem) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							this.audioService.reset();
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getItem(id).getUri(), 0);
							}
							touched = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItem(id).getUri(), 0);
							touched = true;
						}

						if (touched) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(id);
						if (audioItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent i = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
								startService(i);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
		} else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	/**
	 * Builds the layout and controls, restores the saved track-info and status fields, and then
	 * either builds the playlist, requests a load or waits for work already running in the
	 * playlist manager.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.audio_list);

		// The stub is inflated into the radio controls; NO_ID keeps the inflated root's own id so
		// the control lookups that follow can find it.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView != null) {
				TextView tv = (TextView) controlsView.findViewById(R.id.track_title);
				if (tv != null) {
					// parseColor throws on a malformed string; the catch keeps the default text
					// color.
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				controlsStub.setVisibility(View.GONE);
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, style.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, ab, this.themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		boolean gettingTrackInfo = false;

		if (state != null) {
			this.showingTrackInfo = state.getBoolean("ShowingTrackInfo");

			this.lastBadHtml = state.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + this.lastBadHtml;

			// A saved pending item means a metadata fetch was in progress when the activity was
			// destroyed.
			this.pendingItem = state.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				gettingTrackInfo = true;
			}

			this.trackInfoTitle = state.getString("TrackInfoTitle");
			this.trackInfoAlbum = state.getString("TrackInfoAlbum");
			this.trackInfoArtist = state.getString("TrackInfoArtist");
			this.trackInfoYear = state.getString("TrackInfoYear");
			this.trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			this.trackInfoDescription = state.getString("TrackInfoDescription");
			this.infoScrollY = state.getInt("TrackInfoScrollY", 0);

			this.statusText = state.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.progressPending = state.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = state.getBoolean("NeedRefreshAction");
			this.playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}

		this.restoreSelection = false;
		// When the manager is idle, an expandable playlist is loaded with a maximum age of one
		// day, or zero when track info was being shown or fetched, which forces a fresh result. A
		// fixed playlist is built from the arrays right away. When the manager is busy, its
		// broadcast will deliver the playlist later.
		if (!Radio116608_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116608_track_types, R.array.Radio116608_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long maxAgeMillis = 86400000;
				if (!this.showingTrackInfo && !gettingTrackInfo) {
				} else {
					maxAgeMillis = 0;
				}
				requestPlaylistLoad(maxAgeMillis);
			} else {
				this.playlist = new PlaylistExpander(this).setName("Radio116608/radio_playlist_495156_516441_116608").setTracks(this, R.array.Radio116608_track_files, R.array.Radio116608_track_titles, R.array.Radio116608_track_descriptions, R.array.Radio116608_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateList(lv);
			}
		} else {
			// On a fresh start the expandable flag is worked out again; on recreation the saved
			// values are kept.
			if (state == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116608_track_types, R.array.Radio116608_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Radio116608_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		WindowHelper.apply(this);

		// The current rotation is recorded in displayRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	private int displayRotation = -1;

	/**
	 * Entries use the adapter position as item id and the group id as action code. Track info
	 * appears only for a real item, ringtone also needs telephony, and nothing is added for an
	 * invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + this.positionOffset;
		if ((this.playlist != null) && this.playlist.isValidIndex(position)) {
			AudioItem audioItem = this.playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The framework creates each dialog once per id and reuses it; their contents are set in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT: {
				dialog = DialogFactory.create(this);
				break;
			}
			case DIALOG_TRACK_INFO: {
				this.infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				// The info view is kept so onPrepareDialog and onSaveInstanceState can reach its
				// fields and its scroll view.
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.infoDialogView).setPositiveButton(android.R.string.ok, new DialogOkListener(this)).setOnCancelListener(new Radio116608DialogCancelListener(this)).create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio116608ProgressCancelListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it reflects the track at that
		// moment.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Finding the refresh item lets a pending spinner request be replayed right away.
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// The service reference and pending fetch are dropped and the album art drawables cleared,
		// so the finished activity keeps none of them.
		AudioService temp = this.audioService;

		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;

		if (this.albumArt != null) {
			this.albumArt.setImageDrawable(null);
			this.albumArt.setBackgroundDrawable(null);
			this.albumArt = null;
		}
	}

	private ServiceConnection playlistConnection = new PlaylistConnection(this);

	/**
	 * Negative indices are ignored; otherwise the tapped row is played.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + this.positionOffset;
		if (index >= 0) {
			playIndex(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		int id = item.getItemId();

		switch (id) {
			case R.id.stop: {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(i);
				}
				processed = true;
				break;
			}
			case R.id.refresh: {
				savePosition();
				expandPlaylist();
				processed = true;
				break;
			}
			case R.id.share: {
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				processed = true;
				break;
			}
			// The shuffle items report false, so they also go on to ActionBarHelper and the
			// superclass.
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				processed = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				processed = false;
				break;
			}
			// Repeat items only count as handled when a playlist exists.
			case R.id.repeat_mode_off: {
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				} else {
					processed = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				} else {
					processed = false;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				} else {
					processed = false;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (this.playlist != null) {
					AudioService temp = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}
			default: {
				processed = false;
			}
		}

		// Items no case claims go to ActionBarHelper first and then to the superclass.
		if (!processed && ActionBarHelper.handleOptionsItem(this, item)) {
			processed = true;
		}
		if (!processed) {
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// Saving here lets updateList restore the scroll position after recreation or a reload.
		savePosition();

		this.configChanging = false;
	}

	/**
	 * Each of the five sections is shown with its heading and divider only when its text is
	 * non-empty, and hidden otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO: {
				if (this.showingTrackInfo && (this.infoDialogView != null)) {
					TextView titleText = (TextView) this.infoDialogView.findViewById(R.id.title_text);
					if (titleText != null) {
						if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
							titleText.setText(this.trackInfoTitle);
						} else {
							// A missing title still shows a placeholder instead of hiding the
							// section.
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = this.infoDialogView.findViewById(R.id.artist_heading);
					View artistLine = this.infoDialogView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) this.infoDialogView.findViewById(R.id.artist_text);
					if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(this.trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = this.infoDialogView.findViewById(R.id.album_heading);
					View albumLine = this.infoDialogView.findViewById(R.id.album_line);
					TextView albumText = (TextView) this.infoDialogView.findViewById(R.id.album_text);
					if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(this.trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = this.infoDialogView.findViewById(R.id.year_heading);
					View yearLine = this.infoDialogView.findViewById(R.id.year_line);
					TextView yearText = (TextView) this.infoDialogView.findViewById(R.id.year_text);
					if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(this.trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = this.infoDialogView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = this.infoDialogView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) this.infoDialogView.findViewById(R.id.shoutcast_text);
					if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(this.trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = this.infoDialogView.findViewById(R.id.description_heading);
					View descriptionLine = this.infoDialogView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) this.infoDialogView.findViewById(R.id.description_text);
					if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(this.trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) this.infoDialogView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Scrolling is posted so it runs after the text has been laid out.
								scrollView.post(new ScrollToEnd(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			// Picks one of three fetches: live streams fetch HTML unless the URI is the last bad
			// one, assets are opened through their descriptor, and any other URI is read as a
			// stream. With no pending item, an error runnable is posted.
			case DIALOG_GETTING_TRACK_INFO: {
				AudioItem dialogItem = this.pendingItem;
				if (dialogItem != null) {
					boolean fromInternet = dialogItem.getType().isLiveStream();
					if (fromInternet) {
						if (isNewBadHtml(dialogItem.getUri())) {
							this.pendingItem = dialogItem;
							MetadataCallback callback = new MetadataCallback(this, dialogItem);
							HtmlFetchTask task = new HtmlFetchTask(callback);
							this.infoTask = task;
							task.execute(new String[]{dialogItem.getUri()});
						} else {
							showTrackInfo(dialogItem, LoadedTrack.empty());
						}
					} else {
						this.pendingItem = dialogItem;
						Radio116608TrackInfoCallback callback = new Radio116608TrackInfoCallback(this, dialogItem);
						if (dialogItem.isAsset()) {
							AssetFetchTask task = new AssetFetchTask(callback);
							this.infoTask = task;
							try {
								String name = dialogItem.getUri();
								// A non-empty folder is prefixed to the asset name; folder "radio"
								// and URI "a.mp3" open "radio/a.mp3".
								String folderName = (this.playlist != null) ? this.playlist.getFolder() : null;
								if ((folderName != null) && !"".equals(folderName)) {
									name = folderName + "/" + name;
								}
								AssetFileDescriptor afd = getAssets().openFd(name);
								task.execute(new AssetFileDescriptor[]{afd});
							} catch (IOException e) {
								e.printStackTrace();
								this.infoTask = null;
								this.pendingItem = null;
								if (this.handler != null) {
									this.handler.post(new FileErrorRunnable(this, dialogItem));
								}
							}
						} else {
							StreamFetchTask task = new StreamFetchTask(callback);
							this.infoTask = task;
							task.execute(new String[]{dialogItem.getUri()});
						}
					}
				} else {
					if (this.handler != null) {
						this.handler.post(new UnableToGetInfoRunnable(this));
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: EXPANDED status runs the expansion again and SAVED
	 * reloads with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
		} else {
			return;
		}
		PlaylistStatus checkStatus = Radio116608_PlaylistManager.getStatus(this);
		if (checkStatus == PlaylistStatus.EXPANDED) {
			expandPlaylist();
		} else if (checkStatus == PlaylistStatus.SAVED) {
			requestPlaylistLoad(86400000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is applied in onResume, after the list data is back in place.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the pending fetch, the last bad URI, the info dialog fields
	 * with its scroll offset, and the refresh and status flags read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && (this.infoDialogView != null)) {
			View scrollView = this.infoDialogView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, registers the three
	 * receivers, and then refreshes the playback UI from whatever service is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);

		this.playerType = PodcastPreferences.loadPlayMode(this);
		
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;

			Intent i = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
			// The same player type value is sent with the play action in onClick.
			i.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(i, this.audioConnection, BIND_AUTO_CREATE);
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116608.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		refreshPlayback();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the sync task, unbinds and unregisters. View references are cleared and the spinner hidden
	 * so onStart starts from a clean state.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable && !Radio116608_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		if (this.serviceBound) {
			unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		this.trackTitle = null;
		this.seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService temp = this.audioService;
	}

}
