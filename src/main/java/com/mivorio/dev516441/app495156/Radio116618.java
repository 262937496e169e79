/*
 * Activity that lists radio channels and drives playback through a bound AudioService. For
 * expandable track resources the playlist comes from Radio116618_PlaylistManager, which loads a
 * saved JSON file or else expands the resource arrays; otherwise onCreate builds it directly.
 * Three receivers registered in onStart feed player, playlist and ringtone broadcasts back into
 * the package-visible fields (playlist, audioService, statusText, seekBar) and helper methods.
 * Commands reach the service as intents built from its action getters, and shuffle and repeat
 * choices are kept in shared preferences. The binding and the receivers last from onStart to
 * onStop, and onStop also saves an expandable playlist.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
 * Radio player activity with a list of channels.
 */
public class Radio116618 extends SherlockListActivity
		implements View.OnClickListener {

	/**
	 * Bundle key for the ListView's own saved state; it is read in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private static final String KEY_LIST_STATE = "listState";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; each value must be
	 * read with the same key and type it was written with.
	 */
	private static final String KEY_LAST_HTML = "LastBad7Html";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_START_PROGRESS_WHEN_ACTIONBAR_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";

	private static boolean enabled = true;

	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up once through ActionBarHelper.
	 */
	int themeIndex = -1;

	/**
	 * Replaced in every onStart with the play mode stored through PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Added to view positions in onListItemClick, onCreateContextMenu and onContextItemSelected to
	 * give playlist indexes. No method here assigns it, so it keeps 0 and positions map directly
	 * to indexes.
	 */
	private int listOffset;
	/**
	 * Set before each bindService call so that onStart does not bind again while a connection is
	 * pending; onStop clears it together with bound.
	 */
	private boolean bindRequested = false;
	/**
	 * Records a showProgress request made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it, and it survives recreation through the bundle.
	 */
	private boolean progressPending;
	/**
	 * The refresh action item, whose action view is swapped for an indeterminate progress layout.
	 * It is null until the menu is built or when the refresh action was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * When true, onPrepareDialog fills dialog 2, and onCreate loads the playlist with a maximum
	 * age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * When true, the next updateListAdapter call that has both a playlist and a service may start
	 * playback at index 0; onCreate resets it to false.
	 */
	boolean needsRefresh;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared in every onPause.
	 */
	private boolean configChanging;
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track-info scroll view. It is captured in onSaveInstanceState
	 * only while the dialog shows, and restored in onCreate with 0 as the default.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved under KEY_GETTING_TRACK_INFO, so a non-null
	 * value in onCreate means a fetch was interrupted and the playlist reload uses age 0.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata fetch; it is cleared by pendingTask and cancelled with interruption in
	 * onDestroy.
	 */
	MetadataTask infoTask;
	/**
	 * Compared by isDifferentFromLast to skip refetching a stream URL. It is volatile, so reads
	 * see the latest write from any thread.
	 */
	volatile String lastHtml;
	TextView timeView;
	SeekBar seekBar;
	/**
	 * The activity's playlist, shared with the receivers. PlaylistManagerReceiver replaces it when
	 * a load or expansion finishes, and for expandable resources it stays null until then.
	 */
	Playlist playlist;
	AudioCacheStore pendingRequest;
	private boolean playlistExpandable;
	/**
	 * Switches that gate the context-menu entries and their handlers; the ringtone entry also
	 * requires telephony.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu wires the share action provider or removes the share
	 * item.
	 */
	private boolean showShareAction = false;
	boolean trackInfoEnabled = false;
	/**
	 * True for expandable playlists; it decides whether the refresh item stays in the options
	 * menu.
	 */
	private boolean needRefreshAction;

	private TextView titleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTitleText, kept even if the view is missing. The receivers compare it
	 * with the no_track string before blanking the title.
	 */
	String statusText;
	/**
	 * A single Toast reused by showToast, so quick shuffle or repeat taps update one message
	 * instead of queueing several.
	 */
	private Toast toast = null;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Created on the main thread with the no-argument constructor, so every runnable posted to it
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	AudioService audioService;
	private Radio116618$AudioServiceReceiver audioServiceReceiver;
	private Radio116618$SetRingtoneReceiver ringtoneReceiver;
	private Radio116618$PlaylistManagerReceiver playlistManagerReceiver;
	AudioCacheService audioCacheService;
	boolean serviceReady;
	// True if we are currently bound to the AudioService.
	boolean bound = false;
	// Rotation of the default display.
	private int displayRotation = -1;
	private AsyncTask loadTask;
	/**
	 * Used for every bind and unbind of AudioService; unbindService must get the same object that
	 * bindService got.
	 */
	private ServiceConnection audioConnection = new Radio116618PlaybackServiceConnection(this);
	private ServiceConnection ringtoneConnection = new Radio116618CacheServiceConnection(this);

	// Handles updates to progress from the AudioService.
	ProgressController progressUpdater = new ProgressController(new Radio116618VisibilityBlinker(this));

	// Runnable posted to update the progress.
	Runnable progressRunnable = new ProgressRunnable(this);

	/**
	 * Builds the "listening to" text for an audio item.
	 */
	private String buildTitle(AudioItem audioItem) {
		String text = "";
		if(audioItem != null) {
			String title = audioItem.getTitle();
			if(title != null && title.length() > 0) {
				text = title;
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Builds the bracketed suffix as artist, then album, then year, joined by ", ".
				// For example, title "Song" with artist "Ann" and year "1999" gives "Song (Ann,
				// 1999)", and an album "X" alone gives "Song (X)".
				if (hasArtist || hasAlbum || hasYear) {
					text = title + " (";
					if(hasArtist) {
						text += artist;
						if(hasAlbum) {
							text += ", " + album;
						}
						if(hasYear) {
							text += ", " + year;
						}
					}
					else if(hasAlbum) {
						text += album;
						if(hasYear) {
							text += ", " + year;
						}
					}
					else if(hasYear) {
						text += year;
					}
					text += ")";
				}
				if(audioItem.showsUri()) {
					if(text.length() > 0) text += " ";
					text += audioItem.getUri();
				}
			}
			else {
				// Without a title the text falls back to the URI, or to "" when the URI is null or
				// empty.
				text = audioItem.getUri();
				if(text != null && text.length() > 0) text = audioItem.getUri();
				else text = "";
			}
		}
		// Every path, including a null item, returns the formatted listening_to string, so callers
		// never receive null.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Sets the item at the given position as a ringtone, notification or alarm sound.
	 */
	private void setAsSound(int position, int soundType) {
		// Checks run in order: storage mounted, playlist present, index valid, not a live stream,
		// then telephony for the ringtone type. Each failure shows its own long toast.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem audioItem = null;
				if(playlist.isValidIndex(position)) audioItem = playlist.getItem(position);
				if(audioItem != null) {
					if(audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
					}
					else {
						// The ringtone cannot be set on devices without telephony.
						if(hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
							// The actual work is handed to SetRingtoneService. Its outcome arrives
							// later as a broadcast to SetRingtoneReceiver, not as a return value.
							Intent i = new Intent(this, SetRingtoneService.class);
							i.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", audioItem);
							i.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							i.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(i);
						}
						else Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long ms) {
		// ms is the largest accepted age of the saved file; callers pass 0 or one day,
		// 24*60*60*1000 = 86,400,000 ms. The answer returns as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED to PlaylistManagerReceiver.
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.LOAD", null, this, Radio116618_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116618_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", ms);
		startService(intent);
	}

	/**
	 * Creates a new list adapter to handle the data or applies changes to the existing list adapter.
	 * @param list - the list view.
	 */
	void updateListAdapter(ListView list) {
		// A null list makes the whole call a no-op, and needsRefresh is left set in that case too.
		if(list != null) {
			// The adapter is created once and later calls only swap its playlist, so the cast to
			// PlaylistAdapter holds as long as nothing else sets the adapter.
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116618));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if(prefs != null) {
				// Restores the scroll position written by saveListPosition; the defaults 0 and 0
				// put the first row at the top.
				int listIndex = prefs.getInt("listIndex", 0 /* defValue */);
				int listTop = prefs.getInt("listTop", 0 /* defValue */);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsRefresh is cleared only when the playlist and the service both exist; otherwise
			// it waits for a later call.
			if(needsRefresh && playlist != null && audioService != null) {
				boolean currentPlaylist = playlist.matches(audioService.getPlaylist());
				// Playback restarts only when the service is stopped, or paused on a different
				// playlist. A playing service, or one paused on this playlist, is left alone.
				if(audioService.isStopped() || (audioService.isPaused() && !currentPlaylist)) {
					// Restart playback from the first channel.
					playTrack(0);
				}
				needsRefresh = false;
			}
		}
	}

	void showTrackInfo(AudioItem audioItem, LoadedTrack metadata) {
		// Clears the fetch state first, so onSaveInstanceState no longer records a fetch in
		// progress. The UI update is posted to run on the main thread after the current message.
		pendingTask();
		if(handler != null) {
			handler.post(new Radio116618LoadTrackRunnable(this, audioItem, metadata));
		}
	}

	private void pendingTask() {
		infoTask = null;
		pendingItem = null;
	}

	/**
	 * Fills the track info fields from an audio item and its stream metadata.
	 */
	void setTrackInfo(AudioItem audioItem, LoadedTrack metadata) {
		// LoadedTrack.empty() is compared by reference. A non-empty song title goes two line
		// separators below the item's title.
		if(metadata != null && metadata != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			// The stream block has five lines: online or offline (any non-zero status counts as
			// online), current and unique listeners, peak, maximum, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Sets the shuffle mode of the playlist and service, and shows a toast message to provide feedback.
	 * @param newMode - The new shuffle mode.
	 * @param toastMessage - The message for the toast. Set to null to not show a message.
	 */
	private void applyShuffleMode(PlaylistMode newMode, String toastMessage) {
		// The activity's playlist and the service's playlist are updated separately because they
		// can be different objects.
		if(playlist != null) {
			playlist.setPlaylistMode(newMode);
		}
		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if(p != null) {
			p.setPlaylistMode(newMode);
		}
		// Stored under PLAYLIST_MODE in the shared AudioActivity preferences file; commit writes
		// synchronously before the toast.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the repeat mode of the service, and shows a toast message to provide feedback.
	 * @param newMode - The new repeat mode.
	 * @param toastMessage - The message for the toast. Set to null to not show a message.
	 */
	private void applyRepeatMode(RepeatMode newMode, String toastMessage) {
		if(audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		// The stored REPEAT_MODE is what the repeat-box click reads to choose the next mode, so
		// cycling follows the preference rather than the playlist.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Updates visibility of Play and Pause buttons.
	 * The play button is visible when this playlist is not playing, and
	 * the pause button is visible when this playlist is playing.
	 * @param playlistIsPlaying - True if this playlist is playing.
	 */
	void updatePlayPauseButtons(boolean playlistIsPlaying) {
		// The argument is ANDed with isPlayingThisPlaylist, so a service playing another playlist
		// still shows Play here. Exactly one of the two buttons is visible whenever both are
		// found.
		playlistIsPlaying = playlistIsPlaying && isPlayingThisPlaylist();
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			if(playlistIsPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(playlistIsPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks whether the cached copy of the given URI exists.
	 */
	boolean isCached(String uri) {
		// Null or empty URIs and an unbound cache service return false without calling getPath.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Checks if the URL is different from the last one requested.
	 * @param url - the URL to check.
	 * @return true if the URL is different from the last one requested, otherwise false.
	 */
	boolean isDifferentFromLast(String url) {
		// A null URL returns false. In onPrepareDialog that means no fetch is started and empty
		// metadata is shown.
		return (url != null && !url.equals(lastHtml));
	}

	void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The list adapter must already be set, because the item is read from it rather than from
		// the playlist.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if(audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Autoplay is turned off, and playback is then asked for explicitly through
			// TRACK_INDEX. startService keeps the service running beyond the binding.
			audioService.setAutoPlay(false);
			// Start the service (if not already started) and bind to it.
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", index);
			startService(i);
			// Nulling the cached view makes the next refreshNowPlaying look it up again and write
			// the now-playing title, because refreshNowPlaying sets the title only while titleView
			// is null.
			titleView = null;
			if(!bound) {
				bindRequested = true;
				bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				// Update status immediately.
				refreshNowPlaying();
			}
		}
	}

	/**
	 * Hands a new playlist to the AudioService, keeping the current track where possible.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if(oldPlaylist != null) {
				// A service that holds some other playlist, one that does not match the new one,
				// is left untouched by the early return.
				if(!oldPlaylist.equals(playlist)) {
					if(!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					// The old current index is kept if it still points at the service's current
					// item. Otherwise the new playlist is searched by item, then by URI. For
					// example, a current item that moved to row 5 yields index 5, and no match
					// yields -1, which is not applied.
					if(index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if(index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied whenever the service already had a
				// playlist, even when that playlist equals the activity's.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Shows a toast message to provide feedback on the current shuffle or repeat mode.
	 * @param text - the text to show, or null to not show a text.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Shows the time elapsed into the current track.
	 * @param text - the text containing elapsed time.
	 */
	void setTimeText(String text) {
		// Looked up once and cached; onStop clears timeView's partner views, and this view is
		// looked up lazily only if it is still null.
		if(timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if(timeView != null) {
			timeView.setText(text);
		}
	}

	/**
	 * Resets the seek bar and the elapsed time.
	 */
	void resetProgress() {
		if(seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void stopTimeBlink() {
		// Nothing changes until timeView has been looked up, for example by setTimeText. The
		// blinking stops and the time is shown steadily.
		if(progressUpdater != null && timeView != null) {
			progressUpdater.stop();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		// The time stops updating and blinks instead.
		if(progressUpdater != null) {
			progressUpdater.start();
		}
	}

	private String getRingtoneTypeName(int val) {
		String name;
		switch(val) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types are valid; any other value throws. This
				// also applies inside setAsSound's error toasts.
				throw new IllegalArgumentException("Invalid type: " + val);
		}
		return name;
	}

	final void setTitleText(String text) {
		// The text is stored before the view lookup, so saved state and the receivers' no_track
		// checks match what was requested even if the view is missing.
		this.statusText = text;
		if(titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if(titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Starts the playlist manager service to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116618_PlaylistManager.class);
		// The builder's result is handed to the manager through setCurrentPlaylist before the
		// service starts. The service uses the resource-array ids below and broadcasts
		// PLAYLIST_EXPANDED, whose handler reads the same slot.
		Playlist newPlaylist = (new PlaylistExpander(this)).setName("Radio116618/radio_playlist_495156_516441_116618")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if(newPlaylist != null) {
			Radio116618_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116618_track_files);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116618_track_titles);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116618_track_descriptions);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116618_track_types);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116618_playlist.json");
			// The expanded list is saved to the same JSON file that loadPlaylist reads.
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is hidden by PlaylistManagerReceiver on PLAYLIST_EXPANDED or on an
			// ERROR_EXPANDING status.
			showProgress();
		}
		else {
			// If the builder returns null, the adapter is refreshed with whatever playlist is
			// already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateListAdapter(list);
		}
	}

	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		if(mode == null) {
			// The activity's playlist comes first, then the service, and then SEQUENTIAL. In
			// onCreate no service is bound yet, so a directly built playlist starts SEQUENTIAL.
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves list position and playlist position.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its pixel offset; an empty list gives offset 0. The
		// player state and current index are also written when a playlist exists.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * @return true if the service is currently playing this playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// Uses matches rather than equals, so a service holding a matching copy of the playlist
		// still counts as playing this playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Assume telephony exists if manager is null.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent buildShareIntent() {
		String text = "";
		// The service's now-playing text comes first (unless it is no_track) with the URI
		// appended, then the activity's current item through buildTitle, and last the action-bar
		// title.
		if(audioService != null && audioService.hasTrack()) {
			String result = audioService.getNowPlayingText();
			if(result != null && result.length() > 0 && !result.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, result);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if(audioItem != null && audioItem.showsUri()) {
				if(text.length() > 0) {
					text += " ";
				}
				text = text + audioItem.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildTitle(playlist.getCurrentItem());
		}
		if(text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Call from the UI thread to show the progress indicator.
	 */
	private void showProgress() {
		// Without the menu item the request is only recorded; onCreateOptionsMenu calls this again
		// once refreshItem exists.
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Call from the UI thread to hide the progress indicator.
	 */
	final void hideProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Clearing the flag stops a later menu build from showing a spinner for a finished job.
		progressPending = false;
	}

	final void refreshNowPlaying() {
		// Does nothing unless the service is playing this playlist. A position of -1 shows 0:00.
		if(audioService != null && isPlayingThisPlaylist()) {
			if(audioService.hasTrack()) {
				if(titleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				int progress = audioService.getPosition();
				if(progress != -1) {
					setTimeText(TimeFormatter.format(progress));
				}
				else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying() && timeView != null) {
					// While playing, progressRunnable is scheduled one second later on the time
					// view's queue.
					timeView.postDelayed(progressRunnable, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.SAVE", null, this, Radio116618_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116618_playlist.json");
		// The manager's current-playlist slot is set before the SAVE intent starts, and the
		// service saves from that slot.
		Radio116618_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the superclass finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					// The activity's playlist is handed to the service before Play, so TRACK_INDEX
					// refers to this list. With no playlist, index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if(id == R.id.prev) {
				// When the service plays this playlist, Prev and Next go to the service. Otherwise
				// only the local index moves and the list redraws, and playback does not start.
				if(isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				}
				else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next) {
				if(isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				}
				else if(playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL is treated as shuffled and switches back to
				// SEQUENTIAL.
				if(getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					applyShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					applyShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// The modes cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with OFF as the
				// default. A stored name that is not a RepeatMode constant makes valueOf throw.
				RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch(currentMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if(itemId != -1) {
			// The item id holds the row's view position, set by onCreateContextMenu, so listOffset
			// is added here once to reach the playlist index.
			int position = listOffset + itemId;
			Intent intent;
			AudioItem audioItem;
			switch(item.getGroupId()) {
				case 1:
					if(ringtoneEnabled) setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if(notificationEnabled) setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if(alarmEnabled) setAsSound(position, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					// Share.
					if(shareEnabled) {
						// Unlike setAsSound, this branch has no index check; getItem's result is
						// only tested for null.
						intent = null;
						if(playlist != null) {
							audioItem = playlist.getItem(position);
							if(audioItem != null) {
								String text = buildTitle(audioItem);
								if(text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// Track info.
					if(playlist != null) {
						audioItem = playlist.getItem(position);
						if(audioItem != null) {
							audioItem.getType().isLiveStream();
							// The item is recorded first, because onPrepareDialog for dialog 3
							// reads pendingItem to choose and start the fetch.
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download and play.
					if(playlist != null) {
						AudioItem audioItem1 = playlist.getItem(position);
						// Only cacheable, non-live items are downloaded. The bound cache service
						// is called directly, and without it a DOWNLOAD intent is sent with the
						// same autoplay choice: true here, false for group 12.
						if(audioItem1 != null && audioItem1.isCacheable() && !audioItem1.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem1.getUri(), false, true);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem1.getUri());
								serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
						}
					}
					break;
				case 12:
					// Download.
					if(playlist != null) {
						AudioItem audioItem1 = playlist.getItem(position);
						if(audioItem1 != null && audioItem1.isCacheable() && !audioItem1.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem1.getUri(), false, false);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem1.getUri());
								serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
					break;
				case 13:
					// Stop caching.
					if(playlist != null && audioCacheService != null) {
						AudioItem audioItem1 = playlist.getItem(position);
						if(audioItem1 != null) {
							audioCacheService.cancelDownload(audioItem1.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16:
					// Pause the selected item if it is the one playing.
					if(audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
					break;
				case 17:
					// Stop the selected item if it is the one playing.
					if(audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
					break;
				case 18:
					// Rewind the selected item to the start.
					if(audioService != null && playlist != null) {
						boolean changed;
						// For the playing item the service is reset and the cached progress set to
						// 0. For any other item only the cached progress is reset, and only when
						// the cache service is bound. The list redraws only if something changed.
						if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.reset();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							}
							changed = true;
						}
						else if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						if(changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Delete the cached file.
					if(playlist != null) {
						AudioItem audioItem1 = playlist.getItem(position);
						if(audioItem1 != null) {
							if(audioCacheService != null) {
								audioCacheService.deleteItem(audioItem1.getUri());
							}
							else {
								Intent serviceIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem1.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly and skip marking the
					// item handled.
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if(viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the root id from their own layout.
			viewStub.setInflatedId(-1);
			View view = viewStub.inflate();
			if(view == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				// Get the title textview and set theme text color.
				TextView trackView = (TextView) view.findViewById(R.id.track_title);
				if(trackView != null) {
					// parseColor throws IllegalArgumentException for a malformed string; it is
					// caught so the default text color stays.
					try {
						int trackTextColor = Color.parseColor("#bebebe");
						trackView.setTextColor(trackTextColor);
					}
					catch(IllegalArgumentException e) {}
				}
			}
		}
		// Add listener to play button.
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		// Add listener to pause button.
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		// Add listener to stop button.
		if(stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// Set theme for action bar.
		if(themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		// Sets up the list.
		ListView list = getListView();
		// Long presses on rows now reach onCreateContextMenu.
		registerForContextMenu(list);
		View view = findViewById(R.id.background_frosting);
		if(view != null) {
			view.setBackgroundColor(0x7f333333);
		}
		// Restore state.
		boolean gettingInfo = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(KEY_LAST_HTML);
			String last = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if(pendingItem != null) {
				gettingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Restores the title view's text, not just the field.
			if(statusText != null) setTitleText(statusText);
			progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTIONBAR_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}
		needsRefresh = false;
		// Load or build the playlist unless the playlist manager is already working on it.
		boolean serviceRunning = Radio116618_PlaylistManager.isLoadingOrExpanding(this);
		if(!serviceRunning) {
			// An expandable playlist is loaded from the saved file, and PLAYLIST_NOT_LOADED then
			// falls back to expansion. Otherwise the playlist is built here from the four resource
			// arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116618_track_types, R.array.Radio116618_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// Expire playlist after a day. Expire immediately if track info is showing.
				if(showingTrackInfo || gettingInfo) loadPlaylist(0);
				else loadPlaylist(24 * 60 * 60 * 1000);
			}
			else {
				playlist = (new PlaylistExpander(this)).setName("Radio116618/radio_playlist_495156_516441_116618").setTracks(this, R.array.Radio116618_track_files, R.array.Radio116618_track_titles, R.array.Radio116618_track_descriptions, R.array.Radio116618_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		}
		else {
			// On a fresh start, with no bundle, the expandable flags are recomputed, because there
			// is no saved copy of them.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116618_track_types, R.array.Radio116618_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio116618_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		WindowHelper.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset is added only for the lookup. The menu items store info.position, and
		// onContextItemSelected adds listOffset itself.
		int position = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The track-info entry is offered only when the item exists; otherwise the header
				// falls back to the generic title.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching the check in setAsSound.
			if(ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		// Managed dialogs are created once per id and then prepared on every show. Dialog 2 keeps
		// its view in trackInfoView for onPrepareDialog and onSaveInstanceState, and dialog 3 is
		// the progress dialog shown while info is fetched.
		switch(id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				// Track info.
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new InfoOkListener(this));
				builder.setOnCancelListener(new InfoCancelListener(this));
				dialog = builder.create();
				break;
			case 3:
				// Getting track info.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio116618ProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if(shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it reflects the
					// playback state at that moment.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if(needRefreshAction) {
			// A spinner requested before the menu existed is shown now that refreshItem is set.
			refreshItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// The fetch is cancelled with interruption, and the service reference is dropped so
		// callbacks that arrive late find no service. The album art drawables are released.
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Nullify any references.
		pendingItem = null;
		audioService = null;
		if(albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// A negative index from a negative offset is ignored.
		if(index >= 0) playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
			case R.id.stop:
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				break;
			case R.id.refresh:
				// The list position is saved first, so updateListAdapter restores the same scroll
				// after the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
				// The shuffle cases report "not handled" so ActionBarHelper and the superclass also
				// see the item.
				applyShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat items are reported unhandled and pass to
				// ActionBarHelper and the superclass.
				if(playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				if(playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
				break;
		}
		if(!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if(!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved every time the activity leaves the foreground, not only on
		// refresh.
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 2) {
			// Each of artist, album, year, stream info and description shows its heading, divider
			// and text only when the value is non-empty; otherwise all three are hidden. An empty
			// title shows track_has_no_title.
			if(showingTrackInfo && trackInfoView != null) {
				TextView v = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(v != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						v.setText(trackInfoTitle);
					}
					else {
						v.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(heading != null) heading.setVisibility(View.VISIBLE);
					if(line != null) line.setVisibility(View.VISIBLE);
					if(artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(heading != null) heading.setVisibility(View.GONE);
					if(line != null) line.setVisibility(View.GONE);
					if(artist != null) artist.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(heading != null) heading.setVisibility(View.VISIBLE);
					if(line != null) line.setVisibility(View.VISIBLE);
					if(album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(heading != null) heading.setVisibility(View.GONE);
					if(line != null) line.setVisibility(View.GONE);
					if(album != null) album.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(heading != null) heading.setVisibility(View.VISIBLE);
					if(line != null) line.setVisibility(View.VISIBLE);
					if(year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(heading != null) heading.setVisibility(View.GONE);
					if(line != null) line.setVisibility(View.GONE);
					if(year != null) year.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(heading != null) heading.setVisibility(View.VISIBLE);
					if(line != null) line.setVisibility(View.VISIBLE);
					if(shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(heading != null) heading.setVisibility(View.GONE);
					if(line != null) line.setVisibility(View.GONE);
					if(shoutcast != null) shoutcast.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(heading != null) heading.setVisibility(View.VISIBLE);
					if(line != null) line.setVisibility(View.VISIBLE);
					if(description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// The scroll restore is posted so it runs after the scroll view has
							// laid out its new text.
							scrollView.post(new Radio116618ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if(heading != null) heading.setVisibility(View.GONE);
					if(line != null) line.setVisibility(View.GONE);
					if(description != null) description.setVisibility(View.GONE);
				}
			}
		}
		else if(id == 3) {
			// Live streams fetch their URL with HtmlFetchTask, unless it equals lastHtml, in which
			// case empty metadata is shown at once. Assets are read through AssetFetchTask, and
			// other URIs through StreamFetchTask.
			AudioItem local = pendingItem;
			if(local != null) {
				if(local.getType().isLiveStream()) {
					if(isDifferentFromLast(local.getUri())) {
						pendingItem = local;
						UrlTaskCallback callback = new UrlTaskCallback(this, local);
						HtmlFetchTask urlTask = new HtmlFetchTask(callback);
						infoTask = urlTask;
						urlTask.execute(new String[]{local.getUri()});
					}
					else {
						showTrackInfo(local, LoadedTrack.empty());
					}
				}
				else {
					pendingItem = local;
					Radio116618InfoCallback callback = new Radio116618InfoCallback(this, local);
					if(local.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(callback);
						infoTask = assetTask;
						try {
							String fileName = local.getUri();
							// Asset paths are folder/fileName, or fileName alone when there is no
							// folder.
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						}
						catch(IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and
							// ErrorRunnable is posted, so the progress dialog is not left waiting.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if(handler != null) {
								handler.post(new ErrorRunnable(this, local));
							}
						}
					}
					else {
						StreamFetchTask uriTask = new StreamFetchTask(callback);
						infoTask = uriTask;
						uriTask.execute(new String[]{local.getUri()});
					}
				}
			}
			else {
				if(handler != null) {
					// With no pending item, for example after it was cleared, the
					// unable-to-get-info runnable is posted instead.
					handler.post(new UnableToGetInfoRunnable(this));
				}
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
		// Only expandable playlists react. An EXPANDED status leads to another expansion, SAVED
		// reloads with a one-day age limit, and any other status does nothing.
		if(playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116618_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then cleared, so later resumes do not jump back
		// to it.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the list state to the field as well as to the bundle. The scroll offset is saved
		// only while the track-info dialog is showing.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LIST_STATE, listState);
		if(pendingItem != null) {
			outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(KEY_LAST_HTML, lastHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTIONBAR_READY, progressPending);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.loadPlayMode(this);
		// Bind to the audio service if not already bound.
		if(!bound && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116618$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio116618$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}
		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116618$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
		}
		// On the first start no service is bound yet, so this does nothing. onStop keeps
		// audioService, so later starts refresh right away.
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The save is skipped while the manager is saving or expanding, because an expansion
		// already saves itself.
		if(playlistExpandable && !Radio116618_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbind if we are bound.
		if(bound) {
			// The connection is unbound on every stop, and both flags are reset so that onStart
			// binds again.
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped so they are looked up again. A null titleView also makes
		// the next refreshNowPlaying rewrite the title.
		titleView = null;
		seekBar = null;
		hideProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
