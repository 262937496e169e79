/*
 * Radio list screen: it shows a playlist in a ListView and controls a bound AudioService through
 * intents sent with startService for play, pause, stop, previous and next. The playlist comes
 * either from Radio116607_PlaylistManager, which loads a saved JSON file or expands the tracks
 * from resource arrays and answers with broadcasts, or is built directly from those arrays when it
 * cannot be expanded. onStart binds the service and registers three receivers that update the
 * controls, list and title; onStop undoes both and saves the playlist. Track info runs as a chain:
 * a context menu choice stores pendingItem and shows the progress dialog, onPrepareDialog starts a
 * fetch task, and fetchTrackInfo posts the result to the handler. The receivers and helper
 * runnables share package-visible state such as playlist, audioService, statusText and the
 * trackInfo fields.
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

public class Radio116607 extends SherlockListActivity implements
																									View.OnClickListener
{
	private static boolean debugFlag = true;

	/**
	 * -1 means no theme yet; onCreate resolves it through ActionBarHelper once per instance.
	 */
	int themeId = -1;
	private static ThemeHelper actionBarHelper = new ThemeHelper();

	/**
	 * Added to adapter positions to turn them into playlist indices; it is zero unless set.
	 */
	private int listOffset;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;
	/**
	 * serviceBound and bindRequested together stop onStart and playTrack from binding twice;
	 * bindRequested is set when bindService is called, and onStop clears both once the service is
	 * bound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * The activity's playlist model; the playlist manager receiver replaces it when a playlist is
	 * loaded or expanded.
	 */
	Playlist playlist;

	private boolean retainingConfig;

	// Context menu customization
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private AsyncTask pendingTask;
	AudioCacheStore loaderTask;
	AudioService audioService;

	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	boolean unusedFlag = false;

	/**
	 * Created with the activity, so runnables posted from task callbacks run on the thread that
	 * built it.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	private Radio116607$AudioServiceReceiver audioServiceReceiver;

	private Radio116607$SetRingtoneReceiver ringtoneReceiver;
	private Radio116607$PlaylistManagerReceiver playlistManagerReceiver;

	private ImageView backgroundImage;
	private ServiceConnection audioConnection = new Radio116607PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio116607CacheServiceConnection(this);

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	SeekBar seekBar;

	/**
	 * Started when playback pauses and stopped in the other states by the audio service receiver.
	 */
	ProgressController progressTimer = new ProgressController(
			new Radio116607ToggleVisibilityRunnable(this));

	TextView currentTimeView;

	/**
	 * Posted on the current-time view one second after updateNowPlaying finds the service playing.
	 */
	Runnable positionUpdater = new Radio116607ProgressUpdateRunnable(this);

	/**
	 * Sends the playlist item at dataId to SetRingtoneService as a ringtone, notification or alarm
	 * sound. The checks run in order: external storage mounted, playlist present, valid index,
	 * item not a live stream, and a phone radio for the ringtone type only. Each failure shows a
	 * long toast and stops there.
	 */
	private void setSoundFromItem(int dataId, int ringtoneType)
	{
		// Show a toast and don't really set the ringtone if external storage is
		// unavailable
		String state = Environment.getExternalStorageState();
		// getSoundTypeName inside the message throws for any type other than the three
		// RingtoneManager constants.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
						 this,
						 getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
						 Toast.LENGTH_LONG)
					 .show();
			return;
		}

		if (playlist != null) {
			AudioItem item = null;
			// An index outside the playlist leaves item null, which leads to the
			// could-not-get-item toast.
			if (playlist.isValidIndex(dataId)) {
				item = playlist.getItem(dataId);
			}
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(
								 this,
								 getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								 Toast.LENGTH_LONG)
							 .show();
				}
				else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else {
					Intent intent = new Intent(
							Radio116607.this,
							SetRingtoneService.class);
					intent.putExtra(
							"com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM",
							item);
					intent.putExtra(
							"com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra(
							"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);

					// The outcome comes back as a broadcast that SetRingtoneReceiver handles.
					startService(intent);
				}
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
						 .show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis as
	 * its MAX_AGE_MILLISECS extra. The result comes back as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast; the second makes the receiver start an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.LOAD",
				null,
				this,
				Radio116607_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
				"Radio116607_playlist.json");
		intent.putExtra(
				"com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	boolean pendingSelectionSync;

	/**
	 * Binds the playlist to the list. The adapter is created on first use and otherwise given the
	 * current playlist. The scroll position saved by saveListPosition is then restored, and a
	 * pending selection sync may start playback.
	 */
	void updateListView(ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116607));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restore scroll position from SharedPreferences
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Scrolls through getListView() rather than the listView argument; the defaults 0
				// and 0 give the top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Starts track 0 when the service is stopped, or when it is paused on a different
			// playlist; the flag is cleared so this happens at most once per request.
			if (pendingSelectionSync && playlist != null && audioService != null) {

				// Sync selection with the audio service
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean playingOurPlaylist = playlist.matches(servicePlaylist);

				if ((audioService.isStopped())
						|| (audioService.isPaused() && !playingOurPlaylist)) {
					playTrack(0);
				}
				pendingSelectionSync = false;
			}
		}
	}

	/**
	 * Builds the "listening to" text. Example: title "Jazz", album "Smooth", artist "Trio" and no
	 * year give "Jazz (Smooth, Trio)". With the URI shown, " " and the URI are appended. An
	 * empty title falls back to the URI alone, without the parenthesis.
	 */
	private String getListeningText(AudioItem item)
	{
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String genre = item.getAlbum();
				String bitrate = item.getArtist();
				String description = item.getYear();
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasBitrate = bitrate != null && bitrate.length() > 0;
				boolean hasDescription = description != null
										 && description.length() > 0;
				if (hasGenre || hasBitrate || hasDescription) {
					nowPlayingText += " (";

					if (hasGenre) {
						nowPlayingText += genre;
						if (hasBitrate) {
							nowPlayingText += ", " + bitrate;
						}
						if (hasDescription) {
							nowPlayingText += ", " + description;
						}
					}
					else if (hasBitrate) {
						nowPlayingText += bitrate;
						if (hasDescription) {
							nowPlayingText += ", " + description;
						}
					}
					else if (hasDescription) {
						nowPlayingText += description;
					}

					nowPlayingText += ")";
				}
				if (item.showsUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlayingText = item.getUri();
				}
				else {
					nowPlayingText = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Clears the running task and the pending item first, so a later progress dialog starts clean.
	 * The item and its metadata are then handed to a Radio116607PlayTrackRunnable posted on the
	 * handler, which runs on the handler's thread rather than the caller's.
	 */
	void fetchTrackInfo(AudioItem item, LoadedTrack loadedTrack)
	{
		infoTask = null;
		pendingItem = null;

		final AudioItem item2 = item;
		final LoadedTrack loadedTrack2 = loadedTrack;
		if (handler != null) {
			handler.post(new Radio116607PlayTrackRunnable(this, item2, loadedTrack2));
		}

	}

	// Fill the track info fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, LoadedTrack loadedTrack)
	{
		// Compared by identity, so only the shared LoadedTrack.empty() instance counts as no
		// metadata. Example: item title "Jazz FM" with song title "Tune" gives "Jazz FM", two line
		// separators, then "Tune".
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 shows offline and any other value online; the listener counts and
			// bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(loadedTrack.getCurrentListeners()),
							Integer.valueOf(loadedTrack.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(loadedTrack.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(loadedTrack.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(loadedTrack.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so onPrepareDialog hides those three
		// sections of the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the local playlist and the service's playlist, then stores its name
	 * under PLAYLIST_MODE in the AudioActivity preferences. getPlaylistMode reads the local
	 * playlist first, so the stored value does not drive the next toggle. A null or empty
	 * toastText shows nothing.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText)
	{
		PlaylistMode playlistMode2 = playlistMode;

		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode2);
		}

		Playlist commandPlaylist = audioService != null ? audioService.getPlaylist()
												: null;
		if (commandPlaylist != null) {
			commandPlaylist.setPlaylistMode(playlistMode2);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity",
																												 MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(
						"PLAYLIST_MODE",
						playlistMode2.name());
				// commit writes synchronously, so the value is stored before the toast appears.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Applies the repeat mode to the service and the local playlist, then stores its name under
	 * REPEAT_MODE. onClick reads that stored value to choose the next mode, so the preference
	 * decides the cycle order.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);

		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity",
																												 MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(
						"REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The pause button shows only while playing our own playlist, and the play button shows
	 * otherwise, so exactly one of the two found buttons is visible. Both are looked up lazily in
	 * case onCreate did not find them.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPauseButton = playing && isPlayingOurPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service maps it to.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Written from saved state in onCreate and saved in onSaveInstanceState; isDifferentFromLast
	 * compares stream URIs against it.
	 */
	volatile String lastBad7Html;

	private boolean isDifferentFromLast(String fileName)
	{
		boolean result = false;

		if (fileName != null) {
			if (!fileName.equals(lastBad7Html)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Selects index in the local playlist, pushes the playlist to the service with auto-play off,
	 * and sends the service's play action with TRACK_INDEX. The item comes from the list adapter,
	 * so an adapter must be set; a null item or an unbound service makes this do nothing beyond
	 * the index change.
	 */
	void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter()
																		 .getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			Intent intent;

			intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());

			intent.putExtra(
					"com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
					index);

			startService(intent);

			// Clearing the cached title view makes the next updateNowPlaying set the title again,
			// since it only does so when this view is null.
			trackTitleView = null;

			// The first play binds with the same intent, so the connection callback takes over;
			// when already bound the now-playing display is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(
						intent,
						audioConnection,
						Context.BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}

	// Brings the service's playlist in line with a newly loaded or expanded one
	void syncWithService(Playlist newPlaylist)
	{
		// When the service's playlist is a different object and does not match newPlaylist, the
		// method returns and the service keeps its own playlist. Otherwise the current index is
		// worked out: the service's index is kept if its item is the service's current item, else
		// the current item is looked up in newPlaylist by item and then by URI. Example: the
		// service holds index 3 but plays another item, which is found at 5 in newPlaylist, so 5
		// becomes current.
		if (audioService != null && newPlaylist != null) {
			Playlist commandPlaylist = audioService.getPlaylist();
			if (commandPlaylist != null) {
				if (!commandPlaylist.equals(playlist)) {
					if (!commandPlaylist.matches(newPlaylist)) {
						return;
					}
					int nextTrack = commandPlaylist.getCurrentIndex();
					// -1 means the service's playlist has no current index, so the current item is
					// searched for instead.
					if (nextTrack == -1
							|| !AudioItem.isSame(
									commandPlaylist.getItem(nextTrack),
									audioService.getCurrentItem())) {
						AudioItem nextItem = audioService.getCurrentItem();
						if (nextItem != null) {
							nextTrack = newPlaylist.indexOf(nextItem);
							if (nextTrack == -1) {
								nextTrack = newPlaylist.indexOfUri(nextItem.getUri());
							}
						}
						else {
							nextTrack = -1;
						}
					}
					// An index that is still -1 or out of range leaves newPlaylist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(nextTrack)) {
						newPlaylist.setCurrentIndex(nextTrack);
					}
				}

				// Accept state of the command playlist
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Reached whether or not the service had a playlist, so newPlaylist always becomes the
			// service's playlist on this path.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Keeps one Toast and swaps its text, so quick repeated taps replace the message instead of
	 * queueing toasts; empty text is ignored.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String soundTypeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				soundTypeName = getString(R.string.ringtone);
			break;

			case RingtoneManager.TYPE_NOTIFICATION:
				soundTypeName = getString(R.string.notification_sound);
			break;

			case RingtoneManager.TYPE_ALARM:
				soundTypeName = getString(R.string.alarm_sound);
			break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundTypeName;
	}

	private TextView trackTitleView;

	/**
	 * Looks the time view up on first use; it stays unchanged when the layout has no such view.
	 */
	void setTimeText(String text)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * The last text given to setTrackTitle; it is saved across restarts, and the receivers compare
	 * it with the no-track string.
	 */
	String statusText;

	/**
	 * Records the text in statusText even when no title view is found, so it can still be saved
	 * and compared.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a seed playlist with the fixed name, automatic expand mode, the current playlist
	 * mode, repeat OFF and this class as owner, but no tracks, and puts it in the manager's static
	 * slot before starting the EXPAND action. The intent carries the four track resource arrays,
	 * the playlist file name and a save-after-expanding flag. Progress is shown until the
	 * PLAYLIST_EXPANDED or ERROR broadcast hides it. A null seed shows a toast and redraws the
	 * list with the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio116607_PlaylistManager.class);

		Playlist seedPlaylist = new PlaylistExpander(this).setName("Radio116607/radio_playlist_495156_516441_116607")
																												 .setExpandMode(ExpandMode.AUTOMATIC)
																												 .setPlaylistMode(getPlaylistMode())
																												 .setRepeatMode(RepeatMode.OFF)
																												 .setOwner(getClass().getName())
																												 .build();
		if (seedPlaylist != null) {
			Radio116607_PlaylistManager.setCurrentPlaylist(seedPlaylist);

			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116607_track_files);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116607_track_titles);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116607_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116607_track_types);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
					"Radio116607_playlist.json");
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					 .show();
			updateListView(getListView());
		}
	}

	/**
	 * Takes the mode from the local playlist first, then from the service, and falls back to
	 * SEQUENTIAL. In onCreate's non-expandable branch the playlist is still null at the call, so
	 * the service or the fallback supplies the mode.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Saves the first visible row and the pixel offset of its top, which updateListView passes to
	 * setSelectionFromTop, together with the player state name and current index when there is a
	 * playlist.
	 */
	private void saveListPosition()
	{
		// Save position in ListView
		int listIndex = getListView().getFirstVisiblePosition();
		// With no child views, for example an empty list, the offset is saved as 0.
		View listTopView = getListView().getChildAt(0);
		int listTop = listTopView == null
									? 0
									: listTopView.getTop();

		// Save last position and player state
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString(
							"playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Calls LifecycleHelper before the default handling, which may finish the activity.
	 */
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Uses matches rather than identity, so a service playlist equal in content to ours also
	 * counts.
	 */
	final boolean isPlayingOurPlaylist()
	{
		boolean rval = audioService != null
									 && playlist != null
									 && playlist.matches(audioService.getPlaylist());
		return rval;
	}

	/**
	 * Does nothing unless the service plays our playlist. Without a current track the time shows
	 * 0:00; with one it shows the position, or 0:00 when the position is -1. While playing it
	 * schedules positionUpdater one second later on the time view, then updates the buttons.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingOurPlaylist()) {
			if (audioService.hasTrack()) {
				// The title is taken from the service only when the title view has not been looked
				// up yet, which is the case after playTrack or onStop.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Handles the control buttons and the shuffle and repeat indicators. Previous and next go to
	 * the service when it plays our playlist; otherwise they only move the local selection and
	 * redraw the rows. Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF, starting from the value stored in the preferences.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent;
					intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					// Play uses the playlist's current index, or 0 without a playlist; the
					// playlist is pushed to the service first so the index refers to it.
					int index = -1;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					else {
						index = 0;
					}
					intent.putExtra(
							"com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
							index);
					intent.putExtra(
							"com.mivorio.dev516441.app495156.extra.PLAYER_TYPE",
							3);

					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingOurPlaylist()) {
					startService(new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								 .show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingOurPlaylist()) {
					startService(new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								 .show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Defaults to OFF when nothing is stored; a stored name that is no RepeatMode
				// constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev516441.app495156.AudioActivity",
						MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
					case OFF:
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
					break;

					case ONE_TRACK:
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
					break;

					case ALL_TRACKS:
						setRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off));
					break;

					default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the adapter position set in onCreateContextMenu, and listOffset turns it
	 * into a playlist index. The group id selects the action. A handled group returns true even
	 * when its own checks skip the work; an unknown group goes to the superclass, and an item id
	 * of -1 does too.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean retval = false;
		int id = item.getItemId();
		if (id != -1) {
			id += listOffset;
			switch (item.getGroupId()) {
				case 1: // Ringtone
					// Groups 1 to 3 also check their enable flags here, so a disabled sound type
					// does nothing even if the menu entry exists.
					if (ringtoneEnabled) {
						setSoundFromItem(
								id,
								RingtoneManager.TYPE_RINGTONE);
					}
				break;

				case 2: // Notification sound
					if (notificationEnabled) {
						setSoundFromItem(
								id,
								RingtoneManager.TYPE_NOTIFICATION);
					}
				break;

				case 3: // Alarm sound
					if (alarmEnabled) {
						setSoundFromItem(
								id,
								RingtoneManager.TYPE_ALARM);
					}
				break;

				case 4: // Share
					if (shareEnabled) {
						Intent sendIntent = null;
						// Get the item that was long-pressed
						String shareText = "";
						if (playlist != null) {
							AudioItem item3 = playlist.getItem(id);
							if (item3 != null) {
								// The share text starts with the listening text for the pressed
								// item; an empty result falls back to the action bar title.
								shareText = getListeningText(item3);
								if (shareText.length() == 0) {
									shareText = getString(
											R.string.listening_to,
											ActionBarHelper.getTitle(this, themeId));
								}

								sendIntent = new Intent(
										Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(
										Intent.EXTRA_TEXT,
										shareText);
							}
							else {
								Toast.makeText(
											 this,
											 R.string.error_could_not_get_selected_item,
											 Toast.LENGTH_LONG)
										 .show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									 .show();
						}

						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
				break;

				case 6: // Track info
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(id);
						if (item2 != null) {
							item2.getType().isLiveStream();
							// Storing the item and showing the progress dialog starts the fetch,
							// because onPrepareDialog for DIALOG_PROGRESS reads pendingItem.
							pendingItem = item2;
							showDialog(DIALOG_PROGRESS);
						}
					}
				break;

				case 11: // Download and Play
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(id);
						// Only cacheable items that are not live streams can be downloaded.
						if (item2 != null && item2.isCacheable()
								&& !item2.getType().isLiveStream()) {
							// The bound cache service is called directly when available; otherwise
							// the same request goes as a DOWNLOAD intent with the FROM_URI and
							// AUTOPLAY extras, true here and false for Download Only.
							if (audioCacheService != null) {
								audioCacheService.download(
										item2.getUri(),
										false,
										true);
							}
							else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.mivorio.dev516441.app495156.extra.FROM_URI",
										item2.getUri());
								downloadIntent.putExtra(
										"com.mivorio.dev516441.app495156.extra.AUTOPLAY",
										true);
								startService(downloadIntent);
							}
						}
					}
				break;

				case 12: // Download Only
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(id);
						if (item2 != null && item2.isCacheable()
								&& !item2.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										item2.getUri(),
										false,
										false);
							}
							else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.mivorio.dev516441.app495156.extra.FROM_URI",
										item2.getUri());
								downloadIntent.putExtra(
										"com.mivorio.dev516441.app495156.extra.AUTOPLAY",
										false);
								startService(downloadIntent);
							}
						}
					}
				break;

				case 13: // Cancel download
					// Cancelling needs the bound cache service; there is no intent fallback as
					// there is for download and delete.
					if (playlist != null && audioCacheService != null) {
						AudioItem item2 = playlist.getItem(id);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
				break;

				case 14: // Play Now
					playTrack(id);
				break;

				case 15: // Same as Play Now
					playTrack(id);
				break;

				case 16: // Pause Current if same as selected track
					if (audioService != null) {
						if (playlist != null) {
							Playlist commandPlaylist = audioService.getPlaylist();
							// Pause acts only when the service plays our playlist and the selected
							// row is its current track.
							if (playlist.matches(commandPlaylist)) {
								if (playlist.isCurrentIndex(id)) {
									audioService.refreshPlaylist();
									audioService.setAutoPlay(false);
									startService(new Intent(
											audioService.getPauseAction(),
											null,
											this,
											audioService.getClass()));
								}
							}
						}
					}
				break;

				case 17: // Stop Current if same as selected track
					if (audioService != null) {
						if (playlist != null) {
							Playlist commandPlaylist = audioService.getPlaylist();
							// Stop acts under the same condition as pause.
							if (playlist.matches(commandPlaylist)) {
								if (playlist.isCurrentIndex(id)) {
									audioService.refreshPlaylist();
									audioService.setAutoPlay(false);
									startService(new Intent(
											audioService.getStopAction(),
											null,
											this,
											audioService.getClass()));
								}
							}
						}
					}
				break;

				case 18: // Clear Bookmark
					if (audioService != null) {
						if (playlist != null) {
							boolean refreshList = false;
							Playlist commandPlaylist = audioService.getPlaylist();
							// For the service's current track the player is reset as well; for any
							// other track only the cached progress is set to 0, which needs the
							// cache service. The rows are redrawn only when something changed.
							if (playlist.matches(commandPlaylist)
									&& playlist.isCurrentIndex(id)) {
								audioService.refreshPlaylist();
								audioService.setAutoPlay(false);
								audioService.reset();
								if (audioCacheService != null) {
									audioCacheService.setProgress(
											playlist.getItem(id).getUri(),
											0);
								}
								refreshList = true;
							}
							else if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItem(id).getUri(),
										0);
								refreshList = true;
							}
							if (refreshList) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				break;

				case 19: // Delete from Cache
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(id);
						if (item2 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(item2.getUri());
							}
							else {
								Intent deleteIntent = new Intent(
										"com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								deleteIntent.putExtra(
										"com.mivorio.dev516441.app495156.extra.FROM_URI",
										item2.getUri());
								startService(deleteIntent);
							}
						}
					}
				break;

				default:
					return super.onContextItemSelected(item);
			}
			retval = true;
		}
		else {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}

	/**
	 * Builds the screen: the controls stub is inflated, the buttons are wired, the action bar is
	 * themed and the list is registered for context menus. Saved state is restored next. The
	 * playlist is then either left to a manager operation already in progress, loaded from the
	 * saved file, or built from resources. The load and expand paths update the list later through
	 * the playlist manager broadcasts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
			stub.setInflatedId(-1);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					int color = 0;
					try {
						// The fixed gray is applied to the title in the inflated controls; a parse
						// failure leaves the default color.
						color = Color.parseColor("#bebebe");
						titleView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// Do nothing
					}
				}
			}
		}

		// The three buttons route their clicks to onClick; next and previous are not wired here.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Only resolved when still -1, so the value is set once per activity instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(
					actionBar,
					false,
					actionBarHelper.resolve(
							this,
							"list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Show list background frosting
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// 0x7F000000 + 0x333333 = 0x7F333333, a dark gray at alpha 127 of 255, about half
			// opacity.
			frostingView.setBackgroundColor(0x7F000000 + 0x333333);
		}

		// Was a track info dialog showing before orientation change?
		boolean trackInfoDialog = false;
		// A pending track info item or an open track info dialog both count as a dialog to bring
		// back, and that changes the maximum age passed to loadPlaylist below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			AudioItem parcelable = savedInstanceState.getParcelable("GettingTrackInfo");
			pendingItem = parcelable;
			if (pendingItem != null) {
				trackInfoDialog = true;
			}
			else if (showingTrackInfo) {
				trackInfoDialog = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore title of currently playing or selected track
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restore state of refresh item
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			// These flags restore the refresh menu state: whether the refresh item exists and
			// whether its progress should show once the menu is built.
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			// Restore state related to playlist expansion
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every create; only a later true value makes updateListView sync the selection
		// with the service.
		pendingSelectionSync = false;

		// While the manager is still busy, no second request is sent; the pending broadcast fills
		// the list. Expandability is worked out only on a fresh start, because otherwise it was
		// restored above.
		if (Radio116607_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist is still loading or expanding; the activity UI
			// gets updated by the playlist manager broadcast
			if (savedInstanceState == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(
						this,
						R.array.Radio116607_track_types,
						R.array.Radio116607_track_files);
			}
			if (Radio116607_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		else {
			playlistIsExpandable = Playlist.isExpandable(
					this,
					R.array.Radio116607_track_types,
					R.array.Radio116607_track_files);

			if (playlistIsExpandable) {
				// Load a saved playlist; the list updates in response to
				// the playlist manager broadcast
				needRefreshAction = true;

				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; a track info dialog being restored
				// passes 0 instead.
				long maxAge = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || trackInfoDialog) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			}
			else {
				// Build the playlist from the track resources of the
				// application
				playlist = new PlaylistExpander(this).setName("Radio116607/radio_playlist_495156_516441_116607")
																										 .setTracks(
																												this,
																												R.array.Radio116607_track_files,
																												R.array.Radio116607_track_titles,
																												R.array.Radio116607_track_descriptions,
																												R.array.Radio116607_track_types)
																										 .setExpandMode(ExpandMode.AUTOMATIC)
																										 .setPlaylistMode(getPlaylistMode())
																										 .setRepeatMode(RepeatMode.OFF)
																										 .setOwner(getClass().getName())
																										 .build();
				// The directly built playlist is shown at once, with no manager round trip.
				updateListView(listView);
			}
		}

		// The volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);

		WindowHelper.apply(this);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			// The rotation is read only when a default display is available; otherwise it keeps
			// -1.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds a track info entry for an existing item and then the ringtone, notification, alarm and
	 * share entries that are enabled; the ringtone entry also needs a phone radio. Each entry
	 * stores the raw adapter position as its item id and the action as its group id, and
	 * onContextItemSelected adds listOffset back. A position outside the playlist adds no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
																	ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Fill the menu with our context items
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int id = adapterMenuInfo.position;
		id += listOffset;

		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem item = playlist.getItem(id);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
						6,
						adapterMenuInfo.position,
						0,
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(
						1,
						adapterMenuInfo.position,
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(
						2,
						adapterMenuInfo.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(
						3,
						adapterMenuInfo.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(
						4,
						adapterMenuInfo.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
	 * before it is shown.
	 */
	protected final static int DIALOG_ERROR = 0;
	protected final static int DIALOG_TRACK_INFO = 2;
	protected final static int DIALOG_PROGRESS = 3;

	/**
	 * Builds each dialog once; the track info view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach it later.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ERROR:
				dialog = DialogFactory.create(this);
			break;

			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this)
																			.inflate(
																				R.layout.audio_track_info,
																				null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
																							.setView(
																								trackInfoView)
																							.setPositiveButton(
																								android.R.string.ok,
																								new Radio116607TrackInfoOkListener(
																									this))
																							.setOnCancelListener(
																								new Radio116607TrackInfoCancelListener(
																									this))
																							.create();

			break;

			case DIALOG_PROGRESS:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio116607ProgressCancelListener(this));
			break;

			default:
				dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Assumes a phone radio when no TelephonyManager is available, and otherwise reports false
	 * only for PHONE_TYPE_NONE.
	 */
	private boolean hasPhoneRadio()
	{
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a current track in the service its now-playing
	 * text is used, unless it is empty or the no-track string, followed by the URI when the item
	 * shows it. Otherwise the local playlist's current item is described. An empty result falls
	 * back to the action bar title. Example: now playing "Jazz FM" with a shown URI gives the
	 * listening_to text for "Jazz FM", a space, then the URI.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(
						R.string.listening_to,
						trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		}
		else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					shareText = getListeningText(playlist.getCurrentItem());
				}
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(
					R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent sendIntent = new Intent(
				Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				shareText);
		return sendIntent;
	}

	private MenuItem refreshItem;
	private boolean progressPending;

	/**
	 * Before the options menu exists there is no refresh item, so the request is kept in
	 * progressPending and replayed by onCreateOptionsMenu.
	 */
	private void showProgress()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a menu built later does not show the spinner.
	 */
	final void hideProgress()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	private boolean needRefreshAction;

	/**
	 * Inflates the app menu first and then the default items. The share action is set up with the
	 * current share intent, or removed when disabled. The refresh item stays only when
	 * needRefreshAction is set, and a pending progress request is applied to it now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		// Inflate the app-specific menu from XML
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Keep the share action only if it is enabled
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					Intent sendIntent = createShareIntent();
					shareActionProvider.setShareIntent(sendIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Inflate the standard menu items
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task, drops the pending item and the service reference, and clears the
	 * background image drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative playlist index is ignored; any other index starts playback through playTrack.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items this method handles set handledItem. The shuffle items apply their mode but leave it
	 * false, so they still go on to ActionBarHelper and the superclass. The repeat items count as
	 * handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		/*
		 * Do stuff for menu items defined in application-specific XML
		 */
		boolean handledItem = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()));
			}

			handledItem = true;
		}
		else if (id == R.id.refresh) {
			// The list position is saved before expanding, so updateListView can scroll back to it
			// when the new playlist arrives.
			saveListPosition();
			expandPlaylist();

			handledItem = true;
		}
		else if (id == R.id.share) {
			startActivity(createShareIntent());

			handledItem = true;
		}
		else if (id == R.id.shuffle_mode_on) {

			setPlaylistMode(
					PlaylistMode.SHUFFLE,
					null);
		}
		else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(
					PlaylistMode.SEQUENTIAL,
					null);
		}
		else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(
						RepeatMode.OFF,
						null);
				handledItem = true;
			}
		}
		else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(
						RepeatMode.ONE_TRACK,
						null);
				handledItem = true;
			}
		}
		else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(
						RepeatMode.ALL_TRACKS,
						null);
				handledItem = true;
			}
		}
		else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This item always ends with the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handledItem = true;
		}

		if (!handledItem) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handledItem = true;
			}
			else {
				handledItem = super.onOptionsItemSelected(item);
			}
		}

		return handledItem;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();

		// Saves the scroll position and player state every time the activity pauses.
		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Track info dialog state: filled by setTrackInfo or restored in onCreate, shown by
	 * onPrepareDialog and saved in onSaveInstanceState so the dialog survives a restart.
	 */
	private View trackInfoView;
	MetadataTask infoTask;
	AudioItem pendingItem;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private boolean playlistIsExpandable;

	/**
	 * For the track info dialog, and only while showingTrackInfo, sets the title, or
	 * track_has_no_title when it is empty. The artist, album, year, stream metadata and
	 * description sections each show their heading, divider and text when the text is non-empty
	 * and are hidden otherwise. For the progress dialog it starts the metadata fetch for
	 * pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (titleTextView != null) {
							if (trackInfoTitle != null
									&& trackInfoTitle.length() > 0) {
								titleTextView.setText(trackInfoTitle);
							}
							else {
								titleTextView.setText(getString(R.string.track_has_no_title));
							}
						}

						View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
						View artistLine = trackInfoView.findViewById(R.id.artist_line);
						TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if (trackInfoArtist != null
								&& trackInfoArtist.length() > 0) {
							if (artistHeadingTextView != null) {
								artistHeadingTextView.setVisibility(View.VISIBLE);
							}
							if (artistLine != null) {
								artistLine.setVisibility(View.VISIBLE);
							}
							if (artistTextView != null) {
								artistTextView.setText(trackInfoArtist);
								artistTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (artistHeadingTextView != null) {
								artistHeadingTextView.setVisibility(View.GONE);
							}
							if (artistLine != null) {
								artistLine.setVisibility(View.GONE);
							}
							if (artistTextView != null) {
								artistTextView.setVisibility(View.GONE);
							}
						}

						View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
						View albumLine = trackInfoView.findViewById(R.id.album_line);
						TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum != null
								&& trackInfoAlbum.length() > 0) {
							if (albumHeadingTextView != null) {
								albumHeadingTextView.setVisibility(View.VISIBLE);
							}
							if (albumLine != null) {
								albumLine.setVisibility(View.VISIBLE);
							}
							if (albumTextView != null) {
								albumTextView.setText(trackInfoAlbum);
								albumTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (albumHeadingTextView != null) {
								albumHeadingTextView.setVisibility(View.GONE);
							}
							if (albumLine != null) {
								albumLine.setVisibility(View.GONE);
							}
							if (albumTextView != null) {
								albumTextView.setVisibility(View.GONE);
							}
						}

						View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
						View yearLine = trackInfoView.findViewById(R.id.year_line);
						TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear != null
								&& trackInfoYear.length() > 0) {
							if (yearHeadingTextView != null) {
								yearHeadingTextView.setVisibility(View.VISIBLE);
							}
							if (yearLine != null) {
								yearLine.setVisibility(View.VISIBLE);
							}
							if (yearTextView != null) {
								yearTextView.setText(trackInfoYear);
								yearTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (yearHeadingTextView != null) {
								yearHeadingTextView.setVisibility(View.GONE);
							}
							if (yearLine != null) {
								yearLine.setVisibility(View.GONE);
							}
							if (yearTextView != null) {
								yearTextView.setVisibility(View.GONE);
							}
						}

						View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
						View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null
								&& trackInfoShoutcast.length() > 0) {
							if (shoutcastHeadingTextView != null) {
								shoutcastHeadingTextView.setVisibility(View.VISIBLE);
							}
							if (shoutcastLine != null) {
								shoutcastLine.setVisibility(View.VISIBLE);
							}
							if (shoutcastTextView != null) {
								shoutcastTextView.setText(trackInfoShoutcast);
								shoutcastTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (shoutcastHeadingTextView != null) {
								shoutcastHeadingTextView.setVisibility(View.GONE);
							}
							if (shoutcastLine != null) {
								shoutcastLine.setVisibility(View.GONE);
							}
							if (shoutcastTextView != null) {
								shoutcastTextView.setVisibility(View.GONE);
							}
						}

						View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);
						View descriptionLine = trackInfoView.findViewById(R.id.description_line);
						TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null
								&& trackInfoDescription.length() > 0) {
							if (descriptionHeadingTextView != null) {
								descriptionHeadingTextView.setVisibility(View.VISIBLE);
							}
							if (descriptionLine != null) {
								descriptionLine.setVisibility(View.VISIBLE);
							}
							if (descriptionTextView != null) {
								descriptionTextView.setText(trackInfoDescription);
								descriptionTextView.setVisibility(View.VISIBLE);
								ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// The runnable is posted to the scroll view, so it runs after
									// the text just set has been handled by the view.
									scrollView.post(new Radio116607ScrollRunnable(
											this,
											scrollView));
								}
							}
						}
						else {
							if (descriptionHeadingTextView != null) {
								descriptionHeadingTextView.setVisibility(View.GONE);
							}
							if (descriptionLine != null) {
								descriptionLine.setVisibility(View.GONE);
							}
							if (descriptionTextView != null) {
								descriptionTextView.setVisibility(View.GONE);
							}
						}
					}
				}
			break;

			case DIALOG_PROGRESS:
				if (pendingItem != null) {
					AudioItem info = pendingItem;
					if (info.getType().isLiveStream()) {
						// A live stream whose URI differs from lastBad7Html is fetched as HTML in
						// the background; when it equals that value, fetchTrackInfo gets the empty
						// track at once.
						if (isDifferentFromLast(info.getUri())) {
							// Fetch the stream metadata in the background
							pendingItem = info;
							final HtmlMetadataCallback callback = new HtmlMetadataCallback(
									this,
									info);

							HtmlFetchTask task = new HtmlFetchTask(
									callback);
							infoTask = task;

							task.execute(info.getUri());
						}
						else {
							fetchTrackInfo(
									info,
									LoadedTrack.empty());
						}
					}
					else {
						pendingItem = info;
						final StreamMetadataCallback callback = new StreamMetadataCallback(
								this,
								info);

						// Read the metadata from the bundled asset or from the URI
						if (info.isAsset()) {
							// Assets are opened by path, prefixed with the playlist folder when
							// that is non-empty; example: folder "audio" and URI "a.mp3" give
							// "audio/a.mp3".
							AssetFetchTask task = new AssetFetchTask(
									callback);
							infoTask = task;

							try {
								String assetName = info.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								if (folder != null && !"".equals(folder)) {
									assetName = folder + "/" + assetName;
								}
								task.execute(getAssets().openFd(assetName));
							}
							catch (IOException e1) {
								// On an open failure the task and pending item are cleared, and
								// the error is reported through a runnable posted on the handler.
								e1.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new IoErrorRunnable(
											this,
											info));
								}
							}
						}
						else {
							StreamFetchTask task = new StreamFetchTask(
									callback);
							infoTask = task;

							task.execute(info.getUri());
						}
					}
				}
				else {
					// Without a pending item, for example when the progress dialog is shown again
					// with nothing to fetch, an unable-to-get-info runnable is posted instead.
					if (handler != null) {
						handler.post(new UnableToGetInfoRunnable(this));
					}
				}
			break;

			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: an EXPANDED status expands again and a SAVED status
	 * loads the file if it is at most one day old. Any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio116607_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// Try to load saved playlist
				long maxAge = 24 * 60 * 60 * 1000;
				loadPlaylist(maxAge);
			}
		}
	}

	private Parcelable listState;

	/**
	 * The list state is only stored here and is applied in onResume, then cleared so it is applied
	 * once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);

		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks that a configuration change is retaining the instance; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the same keys that onCreate reads back. The dialog scroll offset is stored only while
	 * the track info dialog is showing; the list state is also kept in listState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		AudioItem info = pendingItem;
		if (info != null) {
			outState.putParcelable("GettingTrackInfo", info);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(
							"TrackInfoScrollY",
							trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		// Set action bar display options
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Read the player type from preferences
		playerType = PodcastPreferences.loadPlayMode(this);

		// Start and bind audio service
		if (!serviceBound && !bindRequested) {
			// Binds with the START action and PLAYER_TYPE 3; bindRequested stays true until
			// onStop, so a second onStart cannot bind again.
			bindRequested = true;

			Intent intent = new Intent(
					"com.mivorio.dev516441.app495156.audio.action.START",
					null,
					this,
					AudioService.class);

			// Indicate the type of player to use
			intent.putExtra(
					"com.mivorio.dev516441.app495156.extra.PLAYER_TYPE",
					3);

			bindService(
					intent,
					audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Start listening for playback state changes
		if (audioServiceReceiver == null) {
			// Each receiver is created only when null and removed in onStop, so broadcasts reach
			// this activity only between onStart and onStop.
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio116607$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		// Start listening for ringtone changes
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio116607$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_LOADED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_SAVED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio116607$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, audioServiceFilter);
			}
		}

		// Set UI based on current audio service status
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the pending task, unbinds and unregisters the receivers, and drops the cached title
	 * view and seek bar so the next start looks them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Saving during a manager operation is skipped because it would replace the static
		// playlist the manager is working on.
		if (playlistIsExpandable
				&& !Radio116607_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		// Hidden here because the refresh item may not survive until the next onCreateOptionsMenu.
		hideProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Puts the current playlist in the manager's static slot before starting the SAVE action, the
	 * same order expandPlaylist uses for its seed, then asks for it to be written to the playlist
	 * file.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.SAVE",
				null,
				Radio116607.this,
				Radio116607_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
				"Radio116607_playlist.json");
		Radio116607_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
