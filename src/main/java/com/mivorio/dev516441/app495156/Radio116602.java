/*
 * Shows a list of radio stations with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives an AudioService that does the playback. onStart binds to the service and
 * registers three broadcast receivers; onStop unbinds and unregisters them. Those receivers call
 * back into package-private methods such as setTrackTitle, updatePlaybackUi and
 * syncServicePlaylist. The playlist is built either straight from resource arrays or, when
 * expandable, through Radio116602_PlaylistManager, which loads, expands and saves it by intent and
 * passes it through its static current-playlist slot. Commands go to the service as start intents,
 * while shuffle and repeat changes go both to the playlist objects and to shared preferences.
 */
package com.mivorio.dev516441.app495156;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.graphics.Color;
import android.os.AsyncTask;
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

/**
 * Playlist of radio stations with playback controls.
 */
public class Radio116602 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean sFirstRun = true;
	/**
	 * The loader is static, so every instance of the activity shares it. onCreate asks it to
	 * resolve the "list" entry for the action bar setup.
	 */
	private static ThemeHelper sThemeLoader = new ThemeHelper();

	/**
	 * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * When true and a service is bound, the next updateListView may start track 0 and then clears
	 * the flag. onCreate resets it to false.
	 */
	boolean needsRefresh;
	/**
	 * Any running task is cancelled and dropped in onStop.
	 */
	private AsyncTask trackInfoTask;
	/**
	 * Inflated by onCreateDialog for dialog 2. onPrepareDialog fills its fields, and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;

	/**
	 * Saved list position.
	 */
	private Parcelable listState;

	// For persisting across configuration changes
	String trackInfoDescription;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	/**
	 * Taken from the info dialog's scroll view in onSaveInstanceState and read back in onCreate,
	 * defaulting to 0.
	 */
	int trackInfoScrollY;
	String trackInfoShoutcast;

	/**
	 * Compared by isNewHtml, so a live stream URI equal to this value is not fetched again.
	 * volatile makes a write from another thread visible to the UI thread. It is saved under the
	 * key "LastBad7Html".
	 */
	volatile String lastTrackInfoHtml;

	/**
	 * Mirrors the last text passed to setTrackTitle, even when no view was found. The receivers
	 * compare it with no_track.
	 */
	String statusText;
	/**
	 * The item whose info dialog 3 is fetching. It is set before showDialog(3), cleared by
	 * deliverTrackInfo or on an asset error, and saved as "GettingTrackInfo".
	 */
	AudioItem pendingTrackItem;
	AudioCacheStore pendingTask;
	/**
	 * The running info fetch. onDestroy cancels it.
	 */
	MetadataTask trackInfoLoader;

	private boolean playlistIsExpandable;
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before the refresh menu item existed, so that
	 * onCreateOptionsMenu can replay it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Null when the refresh action was removed from the menu or the menu is not built yet.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Saved and restored across recreation. onPrepareDialog fills the info dialog only when this
	 * is true, and onCreate then forces a fresh playlist load.
	 */
	boolean showingTrackInfo;
	Playlist playlist;

	/**
	 * Added to list positions to get playlist indexes, both in the context menu and on list
	 * clicks.
	 */
	private int listOffset;

	/**
	 * Null until the connection supplies it and again after onDestroy, so callers test it before
	 * use.
	 */
	AudioService audioService;
	private Radio116602$AudioServiceReceiver audioServiceReceiver;
	private Radio116602$SetRingtoneReceiver setRingtoneReceiver;
	AudioCacheService audioCacheService;
	private Radio116602$PlaylistManagerReceiver playlistManagerReceiver;
	boolean serviceFlag;

	/**
	 * -1 means the theme is not resolved yet. onCreate resolves it from ActionBarHelper.
	 */
	int themeStyle = -1;
	/**
	 * Reloaded from preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused by showMessage, so a new message replaces the current text instead of
	 * creating another toast.
	 */
	private Toast toast = null;

	/**
	 * bindRequested stops onStart and playItemAt from binding twice while a bind is pending.
	 * onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Each flag gates both adding a context menu entry and acting on it in onContextItemSelected.
	 * showShareAction decides whether the share action stays in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;

	boolean hasPendingState = false;

	/**
	 * Created with the activity. It posts track info results and error runnables back to the UI
	 * thread.
	 */
	private final Handler mainHandler = new Handler();

	// Display rotation when the activity was created.
	private int lastRotation = -1;

	/**
	 * startTimeBlinking starts it when playback is paused, and stopTimeBlinking stops it
	 * otherwise.
	 */
	ProgressController progressTimer = new ProgressController(new AltBlinkRunnable(this));
	SeekBar seekBar;
	/**
	 * updatePlaybackUi posts this on the time view with a delay of one second while the service is
	 * playing.
	 */
	Runnable positionUpdater = new AltProgressUpdater(this);
	/**
	 * These views are looked up lazily. onStop nulls trackTitleView and seekBar so that they are
	 * found again after a restart.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/** Connection to the AudioService. */
	private ServiceConnection audioConnection = new AltServiceConnection(this);

	private ServiceConnection secondaryConnection = new AltCacheServiceConnection(this);

	/**
	 * Returns listening_to formatted with the item's text: the title followed by its non-empty
	 * playlist name, artist and album in parentheses. Example: title "Jazz", playlist "Radio",
	 * artist empty, album "Live" gives "Jazz (Radio, Live)". If showsUri is true, a space and the
	 * URI follow. A null item formats the resource with an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		boolean showingDetails = false;
		boolean showComma = false;
		String playlistText;
		String artistText;
		String albumText;

		if (item != null) {
			// Now Playing format is "Title (PlaylistName, Artist, Album)".
			nowPlayingText = item.getTitle();
			// Without a title, the URI alone is used, with no details and no second URI. A null or
			// empty URI leaves an empty string.
			if (nowPlayingText == null || nowPlayingText.length() <= 0) {
				// No title, so use the URI.
				nowPlayingText = item.getUri();
				if (nowPlayingText != null && nowPlayingText.length() > 0)
					nowPlayingText = item.getUri();
				else
					nowPlayingText = "";
			} else {
				// We have a real title, so add the details.
				playlistText = item.getPlaylistName();
				artistText = item.getArtist();
				albumText = item.getAlbum();
				if ((playlistText != null && playlistText.length() > 0)
						|| (artistText != null && artistText.length() > 0)
						|| (albumText != null && albumText.length() > 0)) {
					// showComma puts ", " only between details that are present, so a missing
					// playlist name leaves no leading comma.
					nowPlayingText += " (";
					showingDetails = true;
					if (playlistText != null && playlistText.length() > 0) {
						nowPlayingText += playlistText;
						showComma = true;
					}
					if (artistText != null && artistText.length() > 0) {
						if (showComma)
							nowPlayingText += ", ";
						nowPlayingText += artistText;
						showComma = true;
					}
					if (albumText != null && albumText.length() > 0) {
						if (showComma)
							nowPlayingText += ", ";
						nowPlayingText += albumText;
					}
				}
				if (showingDetails)
					nowPlayingText += ")";

				// Append the URI if the item wants it shared.
				if (item.showsUri()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Action for playlist item to set ring/notification/alarm tone.
	 * @param position Position of item in playlist (not list adapter).
	 * @param ringtoneType Type of tone.
	 */
	private void setAsRingtone(final int position, final int ringtoneType) {
		// The checks run in order: external storage mounted, a playlist, an item at a valid index,
		// not a live stream, and for TYPE_RINGTONE a phone radio. The first check that fails shows
		// its toast, and nothing is started. getRingtoneTypeName throws for a type other than the
		// three RingtoneManager types.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				// We can't set as ringtone etc. if the item is a live stream ...
				if (item != null) {
					if (item.getType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					else {
						// SetRingtoneService gets the item, the playlist's folder and the type.
						// SetRingtoneReceiver listens for that service's RINGTONE_SET and ERROR
						// actions.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAgeMilliseconds along.
	 * Callers pass 0 to force a reload or 86400000, which is 24 hours. The receiver handles
	 * PLAYLIST_NOT_LOADED by expanding the list from resources.
	 */
	private void requestPlaylistLoad(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.action.LOAD", null,
				this, Radio116602_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116602_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	void updateListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter around the playlist; later calls hand the new
			// playlist to the existing adapter.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116602));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// Restore last list position.
			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// These are the keys saveListPosition writes. With nothing saved, index 0 and
				// offset 0 show the top of the list.
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Starts track 0 only when the service is stopped, or paused on a different playlist, so
			// running playback is never replaced. The flag is consumed once.
			if (needsRefresh && playlist != null && audioService != null) {
				boolean playlistMatch = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistMatch))
					playItemAt(0);
				needsRefresh = false;
			}
		}
	}

	/**
	 * Clears the loader and the pending item first, so onSaveInstanceState no longer stores the
	 * item. It then posts the result to the main handler, which runs it on the UI thread whatever
	 * thread called this.
	 */
	void deliverTrackInfo(AudioItem item, LoadedTrack loadedInfo) {
		trackInfoLoader = null;
		pendingTrackItem = null;
		if (mainHandler != null)
			mainHandler.post(new Radio116602PlaybackStarter(this, item, loadedInfo));
	}

	/**
	 * Fills the track info fields from the item and the stream's status.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack loadedInfo) {
		// empty() is compared by identity, so only that exact instance means no data.
		// getSongTitle must not be null. A status of 0 means offline; any other value means
		// online.
		if (loadedInfo != null && loadedInfo != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With item title "Jazz FM" and song title "Blues Hour", trackInfoTitle becomes "Jazz
			// FM", two line separators, then "Blues Hour". An empty song title leaves just the
			// item title.
			if (loadedInfo.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedInfo.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Builds five lines: the online or offline status, current and unique listeners, peak
			// listeners, maximum listeners, and bitrate, joined by the platform line separator.
			trackInfoShoutcast = new StringBuilder()
					.append(loadedInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(loadedInfo.getCurrentListeners()),
							Integer.valueOf(loadedInfo.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(loadedInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(loadedInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(loadedInfo.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied on both paths, so after this call onPrepareDialog
		// hides their rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Keeps the service's playlist in step with a newly loaded or expanded one.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// When the service holds another object, remapping happens only if that object
				// matches the new list. Otherwise the method returns and the service keeps its own
				// playlist.
				if (!audioPlaylist.equals(playlist)) {
					if (!audioPlaylist.matches(newPlaylist))
						return;

					// Find the playing track in the new playlist.
					int newIndex = audioPlaylist.getCurrentIndex();
					if (newIndex == -1 ||
							!AudioItem.isSame(audioPlaylist.getItem(newIndex),
									audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							newIndex = newPlaylist.indexOf(playingItem);
							if (newIndex == -1)
								newIndex = newPlaylist.indexOfUri(playingItem.getUri());
						}
						else
							newIndex = -1;
					}
					if (newPlaylist.isValidIndex(newIndex))
						newPlaylist.setCurrentIndex(newIndex);
				}
				// The new list takes over the service's player state so that rows and buttons show
				// the right state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// The new list is installed in the service when the service had no playlist, held the
			// activity's own list, or held a matching list.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * different objects. It then commits it under PLAYLIST_MODE in the shared AudioActivity
	 * preferences. A null or empty toastText shows nothing.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist playing = null;
		if (audioService != null)
			playing = audioService.getPlaylist();
		if (playing != null)
			playing.setPlaylistMode(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev516441.app495156.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showMessage(toastText);
	}

	/**
	 * Follows the same pattern as setPlaylistMode, but sets repeat on the service itself. onClick
	 * reads REPEAT_MODE back to pick the next mode in the cycle.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev516441.app495156.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showMessage(toastText);
	}

	/**
	 * Exactly one of play and pause is shown when both exist. Pause is shown only if the caller
	 * says playing and the service holds this list.
	 */
	void updatePlayPauseVisibility(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing cached file.
	 * getPath must not return null, or File throws.
	 */
	boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Null is never new. Any other string that differs from lastTrackInfoHtml counts as new,
	 * including the first one while the field is null.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastTrackInfoHtml);
	}

	/**
	 * The current index is set before the playlist goes to the service, so the service starts at
	 * the chosen track. setAutoPlay(false) starts it from the beginning. position is also used
	 * as the adapter index, and the adapter must be set.
	 */
	void playItemAt(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false); // Don't resume track

			// The service is started as well as bound, so playback goes on after onStop unbinds.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updatePlaybackUi take the title from the
			// service again.
			trackTitleView = null;
			// A bind is made only when none is active; when one already is, the controls are
			// refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updatePlaybackUi();
		}
	}

	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * The view is looked up lazily. Without a view the text is dropped.
	 */
	void setCurrentTime(String timeText) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * statusText is updated even when no view is found, so onSaveInstanceState still saves it and
	 * the receivers can compare it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Sends expand intent to fill in the playlist details.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio116602_PlaylistManager.class);

		// This chain sets a name, the modes and an owner, but no tracks. The manager fills the
		// list from the four resource arrays put on the intent below.
		Playlist pl = new PlaylistExpander(this)
				.setName("Radio116602/radio_playlist_495156_516441_116602")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (pl != null) {
			// Use static method to pass the basic playlist info to PlaylistManager.
			Radio116602_PlaylistManager.setCurrentPlaylist(pl);

			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116602_track_files);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116602_track_titles);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116602_track_descriptions);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116602_track_types);

			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
					"Radio116602_playlist.json");
			// Asks the manager to write the expanded list to the same JSON file that
			// requestPlaylistLoad and savePlaylist use.
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		}
		else {
			// With no playlist built, the list view is refreshed with whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Returns the playlist mode used for this list.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		// The order of preference is the activity's playlist, then the service's mode, then
		// SEQUENTIAL as the default.
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else {
				// No playlist, get default.
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset so updateListView can restore them with
	 * setSelectionFromTop. Example: row 7 scrolled 40 px up gives listIndex 7 and listTop -40.
	 * With no rows the offset is 0. The player state and current track are stored only when a
	 * playlist exists.
	 */
	private void saveListPosition() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View firstView = getListView().getChildAt(0);
		final int listTop = firstView == null ? 0 : firstView.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False with no service or no playlist. Otherwise matches() decides rather than object
	 * identity.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThisPlaylist = false;
		if (audioService != null && playlist != null) {
			playingThisPlaylist = playlist.matches(audioService.getPlaylist());
		}
		return playingThisPlaylist;
	}

	/**
	 * Makes the time visible again after stopping the timer. Does nothing until currentTimeView
	 * has been looked up.
	 */
	void stopTimeBlinking() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The share text comes from, in order: the service's now-playing text (unless it is no_track)
	 * plus the current item's URI when the item shows it; this playlist's current item through
	 * buildNowPlayingText; or listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		String playing = "";

		if (audioService != null && audioService.hasTrack()) {
			playing = audioService.getNowPlayingText();
			if (playing != null && playing.length() > 0 && !playing.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, playing);

			AudioItem playingItem = audioService.getCurrentItem();
			if (playingItem != null) {
				if (playingItem.showsUri()) {
					if (shareText.length() > 0)
						shareText += " ";
					shareText += playingItem.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			shareText = buildNowPlayingText(playlist.getCurrentItem());

		// This fallback also covers a service whose track gives an empty text and no URI.
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return sendIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If the menu does not exist yet, the request is remembered, and onCreateOptionsMenu calls
	 * this again once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	/**
	 * Moves the seek bar to 0 and shows 0:00. The seek bar is looked up first if it is not cached.
	 */
	void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Also drops a remembered request, so a later onCreateOptionsMenu does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Updates play/pause, time and title if we are still playing the current
	 * playlist.
	 */
	final void updatePlaybackUi() {
		// Does nothing unless a service is bound and playing this list.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				// Track title
				if (trackTitleView == null) {
					// The title is set only when the view cache was cleared by playItemAt or
					// onStop, so a title set by broadcasts is not overwritten on every refresh.
					setTrackTitle(audioService.getNowPlayingText());
				}

				// Time
				int position = audioService.getPosition();
				// -1 means no known position and shows 0:00.
				if (position != -1)
					setCurrentTime(TimeFormatter.format(position));
				else
					setCurrentTime("0:00");

				// Schedules one position update a second later, only while the service is playing
				// and the time view is known.
				if (audioService.isPlaying() && currentTimeView != null)
					// Start updating position.
					currentTimeView.postDelayed(positionUpdater, 1000);

			}
			else
				setCurrentTime("0:00");

			updatePlayPauseVisibility(audioService.isPlaying());
		}
	}

	/**
	 * The playlist travels through the manager's static slot, which is filled before the SAVE
	 * intent is sent. The file name matches the one used for loading and expanding.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.action.SAVE", null,
				this, Radio116602_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116602_playlist.json");
    	Radio116602_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	/**
	 * Used for the paused state, paired with stopTimeBlinking.
	 */
	void startTimeBlinking() {
		if (progressTimer != null)
			progressTimer.start();
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this playlist to the service and starts at its current index, or at 0
			// without a playlist. PLAYER_TYPE 3 is the same value onStart binds with.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				// Pause and stop only send the action; the buttons change when STATE_CHANGED comes
				// back.
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go to the service only when it is playing this list. Otherwise
				// they move the current index of the local playlist and redraw the list without
				// starting playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggle the shuffle mode and show a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the effective mode
					// from getPlaylistMode.
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Toggle the repeat mode and show a toast.
				switch (RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev516441.app495156.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
				// The cycle is OFF, ONE_TRACK, ALL_TRACKS, then OFF again. It follows the stored
				// REPEAT_MODE preference rather than the playlist's own value, and a stored name
				// that is not a RepeatMode makes valueOf throw.
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}

		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id holds the adapter position given in onCreateContextMenu, and the group id
		// selects the action. listOffset turns the position into a playlist index. Example: with
		// listOffset 0, the third row gives id 2 and playlist index 2.
		int position = item.getItemId();

		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1: // Set ringtone.
				if (ringtoneEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // Set notification sound.
				if (notificationEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // Set alarm sound.
				if (alarmEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent sendIntent = null;

					if (playlist != null) {
						AudioItem playableItem = playlist.getItem(position);
						if (playableItem != null) {
							String nowPlayingText = buildNowPlayingText(playableItem);
							if (nowPlayingText.length() == 0)
								nowPlayingText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeStyle));

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem playableItem = playlist.getItem(position);
					if (playableItem != null) {
						playableItem.getType().isLiveStream();
						// The track info is fetched when dialog 3 is prepared.
						pendingTrackItem = playableItem;
						showDialog(3);
					}
				}
				break;
			case 11: // Download (and play)
				if (playlist != null) {
					AudioItem playableItem = playlist.getItem(position);
					// Only offer download if this is a file, not a stream.
					if (playableItem != null && playableItem.isCacheable() &&
							!playableItem.getType().isLiveStream()) {
						// A bound cache service downloads directly. Otherwise a DOWNLOAD intent
						// starts the service, with AUTOPLAY true here and false in the next case.
						if (audioCacheService != null)
							audioCacheService.download(playableItem.getUri(), false, true);
						else {
							// Start the service for the download.
							Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", playableItem.getUri());
							intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Download (without playing)
				if (playlist != null) {
					AudioItem playableItem = playlist.getItem(position);
					// Only offer download if this is a file, not a stream.
					if (playableItem != null && playableItem.isCacheable() &&
							!playableItem.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(playableItem.getUri(), false, false);
						else {
							// Start the service for the download.
							Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", playableItem.getUri());
							intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem playableItem = playlist.getItem(position);
					if (playableItem != null)
						audioCacheService.cancelDownload(playableItem.getUri());
				}
				break;
			case 14: // Play song
				// Groups 14 and 15 both play the item the same way.
				playItemAt(position);
				break;
			case 15: // Play in single track mode
				playItemAt(position);
				break;
			case 16: // Pause playing track
				// Pause and stop act only when this row is the current track of the list the
				// service holds. Other rows are ignored.
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false); // Don't resume track
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17: // Stop playing track
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false); // Don't resume track
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18: // Do not resume playing
				// Playlist items are read by position here without an index check.
				if (audioService != null && playlist != null) {
					boolean showToast = false;
					if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false); // Don't resume track
						// Resets the service and clears the saved progress so the item starts from
						// the beginning next time. For other rows only the saved progress is
						// cleared, and only a bound cache service can do that.
						audioService.reset();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						showToast = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						showToast = true;
					}
					// The list is redrawn only when progress was cleared.
					if (showToast) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19: // Delete download
				if (playlist != null) {
					AudioItem playableItem = playlist.getItem(position);
					if (playableItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteItem(playableItem.getUri());
						else {
							Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", playableItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups go to the superclass and skip setting handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		boolean hasPendingTrackInfo = false;

		// Create the controls view
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// Inflates radio_controls into the stub. An inflated id of -1 (View.NO_ID) gives the
		// inflated view no id of its own.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View skin = stub.inflate();
			if (skin == null)
				// No controls view, so hide the stub.
				stub.setVisibility(View.GONE);
			else {
				// Set default colors for track title text.
				TextView tv = (TextView) skin.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Just don't set the text color.
					}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// Resolved once per instance.
		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId((Context) this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false,
					sThemeLoader.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeStyle);
		}

		// Registering the list for a context menu leads to onCreateContextMenu on a long press.
		ListView view = getListView();
		registerForContextMenu(view);

		View frost = findViewById(R.id.background_frosting);
		if (frost != null)
			frost.setBackgroundColor(0x7f333333);

		// If we have state to restore (orientation change), the state is in
		// savedInstanceState
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
			String dbgInfo = "got mLastBad7Html: " + lastTrackInfoHtml;

			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item means a fetch was under way, which later forces a fresh playlist
			// load.
			if (pendingTrackItem != null)
				hasPendingTrackInfo = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The restored title is shown again and kept in statusText.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Reset on every create, so only a later change can make updateListView start track 0.
		needsRefresh = false;
		// While the manager is busy no new request is sent, and only the flags are set.
		// Expandability is recomputed only on a fresh start, because a restored bundle already
		// holds it.
		if (Radio116602_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Radio116602_track_types,
						R.array.Radio116602_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio116602_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		else {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Radio116602_track_types,
					R.array.Radio116602_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;	// Always present the refresh action
				// If the info dialog was open or being fetched, max age 0 forces a reload.
				// Otherwise a saved copy up to 86400000 ms (24 hours) old is accepted.
				boolean maxAgeExpired = showingTrackInfo || hasPendingTrackInfo;
				requestPlaylistLoad(maxAgeExpired ? 0L : 86400000L);
			}
			else {
				// A list that is not expandable is built straight from the four resource arrays
				// and shown at once.
				playlist = new PlaylistExpander(this)
				.setName("Radio116602/radio_playlist_495156_516441_116602")
				.setTracks(this,
						R.array.Radio116602_track_files,
						R.array.Radio116602_track_titles,
						R.array.Radio116602_track_descriptions,
						R.array.Radio116602_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				updateListView(view);
			}
		}

		// Makes the volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		WindowHelper.apply(this);

		Display display = ((WindowManager)getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Records the display rotation when the activity is created.
		if (display != null)
			lastRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu item ids carry the adapter position, not the playlist index, because
		// onContextItemSelected adds listOffset itself.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The track info entry is added only when the item exists. The other entries depend on
		// their flags, and the ringtone entry also on telephony.
		int songIndex = info.position + listOffset; // Adjust for list offset.

		if (playlist != null && playlist.isValidIndex(songIndex)) {
			AudioItem playableItem = playlist.getItem(songIndex);
			if (playableItem != null) {
				menu.setHeaderTitle(playableItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		// Dialog 0 comes from DialogFactory, 2 shows the track info fields, and 3 is the spinner
		// shown while info is fetched. onPrepareDialog fills 2 and starts the fetch for 3.
		switch (dialogId) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // Track info
			// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio116602TrackInfoOkListener(this))
					.setOnCancelListener(new Radio116602TrackInfoCancelListener(this))
					.create();
			break;
		case 3: { // Querying track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoQueryCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With showShareAction false the share item is removed, so only the context menu offers
		// sharing.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept for showRefreshProgress, and a spinner requested before the menu
		// existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Clean up our threads and release remaining resources.
		if (trackInfoLoader != null) {
			// cancel(true) may interrupt a fetch in progress, so its result is not delivered to a
			// destroyed activity.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		// Dropping the service reference makes later calls that check audioService skip it.
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int songIndex = position;
		songIndex += listOffset;
		// Negative indexes, which can only come from a negative listOffset, are ignored.
		if (songIndex >= 0)
			playItemAt(songIndex);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.refresh:
			// Reload the playlist.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			break;
		// The shuffle entries change the mode but report unhandled, so ActionBarHelper and the
		// superclass also see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// The repeat entries act only with a playlist; without one they fall through as
			// unhandled.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else
				handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else
				handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else
				handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This entry always ends with the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}

		// Items not handled here go to ActionBarHelper first, then to the superclass.
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item))
				handled = true;
			else
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on pause gives updateListView a position to restore after the activity comes
		// back.
		saveListPosition();
		// Pairs with onRetainNonConfigurationInstance, which sets this flag.
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		// Each field with a non-empty value shows its heading, divider line and text, and empty
		// fields hide all three. The title is the exception and falls back to track_has_no_title.
		if (dialogId == 2 /* DIALOG_TRACK_INFO */) {
			if (showingTrackInfo && trackInfoView != null) {
				// Show only the fields that have values.
				TextView titleText = (TextView) trackInfoView.findViewById(
						R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else
						titleText.setText(this.getString(R.string.track_has_no_title));
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(
						R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(
						R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(
						R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(
						R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(
						R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posting delays the scroll until the view has handled its pending
							// layout, so the new description has a height.
							sv.post(new ScrollToBottom(this, sv));
						}
					}
				}
				else {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (dialogId == 3) {
			// Start the fetch task and listen for the result.
			if (pendingTrackItem != null) {
				final AudioItem trackItem = pendingTrackItem;
				// Live streams fetch the stream's status page. Non-stream items read info from the
				// file itself.
				if (trackItem.getType().isLiveStream()) {
					String uri = trackItem.getUri();
					// A URI equal to lastTrackInfoHtml is not fetched again, and the dialog gets
					// LoadedTrack.empty(), which setTrackInfo treats as no data.
					if (isNewHtml(uri)) {
						// Fetch the stream's status page.
						pendingTrackItem = trackItem;
						AltTrackResultListener callback = new AltTrackResultListener(this,
								trackItem);
						HtmlFetchTask fetchTask = new HtmlFetchTask(callback);
						trackInfoLoader = fetchTask;
						fetchTask.execute(uri);
					}
					else
						// This page failed before, so show the info without a lookup.
						deliverTrackInfo(trackItem, LoadedTrack.empty());
				}
				else {
					// Read the track info from the file.
					pendingTrackItem = trackItem;
					AltInfoResultListener callback = new AltInfoResultListener(this, trackItem);
					// Assets are opened as a file descriptor, and the playlist folder is put
					// before the URI when it is set.
					if (trackItem.isAsset()) {
						AssetFetchTask fetchTask = new AssetFetchTask(callback);
						trackInfoLoader = fetchTask;
						try {
							String fileName = trackItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Folder "music" and URI "a.mp3" give "music/a.mp3".
							if (folder != null && !"".equals(folder))
								fileName = folder + "/" + fileName;
							fetchTask.execute(getAssets().openFd(fileName));
						}
						catch (IOException e) {
							// On failure the loader and pending item are cleared, and an error
							// runnable is posted so the open dialog is dealt with on the UI
							// thread.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							if (mainHandler != null)
								mainHandler.post(new ItemErrorRunnable(this, trackItem));
						}
					}
					else {
						// Other items are fetched by URI on a stream task.
						StreamFetchTask fetchTask = new StreamFetchTask(callback);
						trackInfoLoader = fetchTask;
						fetchTask.execute(trackItem.getUri());
					}
				}
			}
			else {
				// With no pending item, UnableToGetInfoRunnable handles the open progress dialog.
				if (mainHandler != null)
					mainHandler.post(new UnableToGetInfoRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status leads to another expansion,
		// and a SAVED one to a load that accepts a copy up to a day old. Any other status leaves
		// the list as it is.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Radio116602_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();

			else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is kept until onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the previous list position.
		if (listState != null) {
			// Cleared after use, so a later resume does not jump back to an old position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated with a retained instance. onPause clears the
		// mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save the list position.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// The pending item is written only when it is set, so onCreate reads null otherwise.
		if (pendingTrackItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		savedInstanceState.putString("LastBad7Html", lastTrackInfoHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The scroll position is read only while the info dialog is showing. Otherwise the
				// last stored value is saved again.
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.loadPlayMode(this);

		// bindRequested prevents a second bind while the first is pending, and onStop resets both
		// flags after unbinding.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered once per start. onStop unregisters it and nulls
		// the field, so the next onStart registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116602$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio116602$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116602$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// Refreshes the controls at once. Before the service connects this does nothing.
		updatePlaybackUi();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved on stop unless the manager is already saving or expanding
		// it.
		if (playlistIsExpandable &&
				!Radio116602_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinds only when bound. Playback started with startService keeps running.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Forces these views to be looked up again, and the title to be reset from the service,
		// after a restart.
		trackTitleView = null;
		seekBar = null;

		// Drops any shown or remembered spinner, because the menu may be rebuilt before the next
		// expansion result arrives.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
