/*
 * An Android list activity that shows a radio playlist and drives playback through a bound
 * AudioService. onCreate either builds the playlist straight from resource arrays or asks
 * Radio116601_PlaylistManager to load or expand it. The manager's replies reach
 * Radio116601$PlaylistManagerReceiver, which stores the result in playlist and hands it to the
 * service. onStart binds the service and registers three receivers, and onStop unbinds and
 * unregisters them, so broadcast updates reach the screen only while it is started. Commands go to
 * the service as startService intents built from its action strings, and state changes return
 * through Radio116601$AudioServiceReceiver, which calls back into the package-private UI methods
 * here.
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

public class Radio116601 extends SherlockListActivity implements
        View.OnClickListener
{
	/**
	 * Ids of the managed dialogs that onCreateDialog builds and onPrepareDialog fills each time
	 * they are shown.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_GETTING_TRACKINFO = 3;
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String EXTRA_BAD_7_HTML = "LastBad7Html";
	
	private static final String EXTRA_GETTING_TRACKINFO = "GettingTrackInfo";
	private static final String EXTRA_SHOWING_TRACKINFO = "ShowingTrackInfo";
	private static final String EXTRA_TRACKINFO_TITLE = "TrackInfoTitle";
	private static final String EXTRA_TRACKINFO_ALBUM = "TrackInfoAlbum";
	private static final String EXTRA_TRACKINFO_ARTIST = "TrackInfoArtist";
	private static final String EXTRA_TRACKINFO_YEAR = "TrackInfoYear";
	private static final String EXTRA_TRACKINFO_SHOUTCAST =
			"TrackInfoShoutcast";
	private static final String EXTRA_TRACKINFO_DESCRIPTION =
			"TrackInfoDescription";
	private static final String EXTRA_TRACKINFO_SCROLLY =
			"TrackInfoScrollY";
	private static final String EXTRA_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String EXTRA_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String EXTRA_LIST_STATE = "listState";
	private static final String EXTRA_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String EXTRA_STATUS_TEXT = "StatusText";

	/**
	 * Group ids of context menu items. onContextItemSelected switches on the group id, while the
	 * item id carries the list row position.
	 */
	private static final int MENUITEM_RINGTONE = 1;
	private static final int MENUITEM_NOTIFICATION_SOUND = 2;
	private static final int MENUITEM_ALARM_SOUND = 3;
	private static final int MENUITEM_SHARE = 4;
    private static final int MENUITEM_TRACKINFO = 6;
    private static final int MENUITEM_PLAY = 14;
    private static final int MENUITEM_PAUSE = 15;
    private static final int MENUITEM_PLAY_IN_BG = 16;
    private static final int MENUITEM_PAUSE_IN_BG = 17;
    private static final int MENUITEM_STOP = 18;
    private static final int MENUITEM_STREAM = 11;
    private static final int MENUITEM_DOWNLOAD = 12;
    private static final int MENUITEM_DELETE = 13;
    private static final int MENUITEM_REMOVE_FROM_CACHE = 19;

	/**
	 * Preference file and keys shared by setPlayOrder, setRepeatMode and the repeat toggle in
	 * onClick. They are kept apart from the activity-private preferences that hold the list
	 * position.
	 */
	static final String SHARED_PREF_NAME = "com.mivorio.dev516441.app495156.AudioActivity";
	static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

	private static boolean restoredFlag = true;

	/**
	 * Static, so a single resolver is shared by all instances of this activity.
	 */
	static private ThemeHelper themeCache = new ThemeHelper();

	private Radio116601$PlaylistManagerReceiver playlistManagerReceiver;

	private Radio116601CacheSyncTask infoTask;
	
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	AudioItem currentInfoItem;
	
	MetadataTask metadataTask;

	/**
	 * Last metadata value that hasNewMetadata compares against; an equal value counts as already
	 * seen. It is saved and restored across recreation.
	 */
	volatile String lastHtml;

	/**
	 * Result of Playlist.isExpandable on the track arrays. When true, the playlist comes from
	 * Radio116601_PlaylistManager, onRestart reloads it and onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListAdapter call that finds a bound service may start track 0, and
	 * then clears the flag.
	 */
	boolean refreshPending;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * List scroll state held between onRestoreInstanceState and onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
	/**
	 * Together with progressPending, this lets showProgress be called before the options menu
	 * exists: the request is remembered and onCreateOptionsMenu replays it.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list row positions to form playlist indices; it keeps its default 0 in this class.
	 */
	private int listOffset;

    Playlist playlist;

	AudioCacheStore pendingAction;

    /**
     * seekBar and titleText are looked up lazily and cleared in onStop so they are found again;
     * timeText is also looked up on first use.
     */
    SeekBar seekBar;
    TextView timeText;
    private TextView titleText;
	private ImageView frostingView;
	private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTitleText, kept even when the title view is absent. It is saved
     * across recreation, and the service receiver compares it with the no-track string.
     */
    String statusText;

    AudioService audioService;

	private Radio116601$AudioServiceReceiver audioServiceReceiver;
	boolean audioReady;
	AudioCacheService audioCacheService;
	private Radio116601$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

    private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

    /**
     * serviceBound and bindRequested together keep onStart from binding twice; onStop clears both
     * when it unbinds.
     */
    boolean serviceBound = false;
	private boolean bindRequested = false;	

	/**
	 * Feature switches for context menu entries. With the values set here, onCreateContextMenu
	 * offers the track info and share entries.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its
	 * ShareActionProvider.
	 */
	private boolean shareInMenu = false;
	boolean unusedFlag = false;

	/**
	 * Created on the thread that constructs the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	private int displayRotation = -1;

	private ServiceConnection serviceConnection = new RadioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio116601CacheServiceConnection(this);

	/**
	 * Started when playback pauses and stopped by showTimeText, which forces the time text
	 * visible.
	 */
	ProgressController visibilityTimer = new ProgressController(new Radio116601BlinkRunnable(this));

	/**
	 * Posted on timeText with a one-second delay by refreshPlaybackUi while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdater(this);
	
	/**
	 * Builds share text for an item and wraps it in the listening_to format string. A titled item
	 * gives the title plus a parenthesised list of its non-empty artist, album and year. For
	 * example, title "Song" with no artist, album "A" and year "1999" gives "Song (A, 1999)". The
	 * URI is appended when the item shows it. An untitled item falls back to its URI, and a null
	 * item formats an empty string.
	 */
	private String describeItem(AudioItem item)
	{
		String result = "";
		if(item != null)
		{
			String title = item.getTitle();
			if(title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if(haveArtist || haveAlbum || haveYear)
				{
					result = title + " (";
					if(haveArtist)
					{
						result += artist;
						if(haveAlbum)
						{
							result += ", " + album;
						}
						if(haveYear)
						{
							result += ", " + year;
						}
					}
					else if(haveAlbum)
					{
						result += album;
						if(haveYear)
						{
							result += ", " + year;
						}
					}
					else if(haveYear)
					{
						result += year;
					}
					result += ")";
				}
				else
				{
					result = title;
				}
				if(item.showsUri())
				{
					if(result.length() > 0)
					{
						result += " ";
					}
					result += item.getUri();
				}
			}
			else
			{
				// Without a title, the URI is used whether or not showsUri is set.
				String str = item.getUri();
				if(str != null && str.length() > 0)
				{
					result = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, result);
	}


	/**
	 * Checks, in order, external storage, the playlist, the index and the live-stream flag, and
	 * reports the first failure with a long toast. A passing item is handed to SetRingtoneService
	 * with its playlist folder and the RingtoneManager type. type must be one of the three values
	 * getTypeName accepts, because the error messages format it.
	 */
	private void setAsRingtone(int position, int type)
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if(playlist != null)
			{
				AudioItem item = null;
				if(playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if(item != null)
				{
					if(item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if(hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE))
						{
							Intent setRingtoneServiceIntent =
									new Intent(this, SetRingtoneService.class);
							setRingtoneServiceIntent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneServiceIntent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneServiceIntent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", type);
							startService(setRingtoneServiceIntent);
						}
						else
						{
							// Ringtones are disallowed without telephony. Allow the other types,
							// though.
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show(); 
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Asks Radio116601_PlaylistManager to load the saved Radio116601_playlist.json, passing
	 * maxAgeMillisecs as the age limit. The answer comes back as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast. Callers pass 0 or 86400000 ms, which is 24 × 60 × 60 × 1000.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		Intent loadIntent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.action.LOAD",
				null,
				this,
				Radio116601_PlaylistManager.class);

		loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
				"Radio116601_playlist.json");
		loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}


	/**
	 * Binds playlist to the list, creating the PlaylistAdapter the first time and rebinding the
	 * existing one afterwards. It then restores the scroll position written by savePosition. A
	 * null listView makes the whole call a no-op.
	 */
	void updateListAdapter(ListView listView) {
    	if(listView != null)
    	{
			if(getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio116601));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
        
			// Reads the activity-private preferences; missing listIndex and listTop default to 0,
			// which scrolls to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A pending request starts playing the first track once the playlist is ready.
			if(refreshPending && (playlist != null) && (audioService != null))
			{
				boolean isInstalledAlready = playlist.matches(audioService.getPlaylist());
				// Plays from track 0 when the service is stopped, or when it is paused on a
				// different playlist; a pause on this same playlist is left as it is.
				if(audioService.isStopped() || (audioService.isPaused() && !isInstalledAlready))
				{
					playTrack(0);
				}
				refreshPending = false;
			}
    	}
	}


    /**
     * Receives fetched metadata and posts a PlaybackStarter for the item and track to the UI
     * handler, after clearing the in-flight request state.
     */
    void showMetadata(AudioItem info, LoadedTrack track) {
    	// Allow the task to be reused
    	metadataTask = null;
    	currentInfoItem = null;
		if(handler != null)
		{
	    	handler.post(new PlaybackStarter(this, info, track));
		}
	}


	/**
	 * Fills the track info fields shown by onPrepareDialog. With a real track, the title gets the
	 * current song after a blank line. The Shoutcast block then lists online status (a non-zero
	 * status means online), current and unique listeners, peak, maximum and bitrate, one per line.
	 * Otherwise the block is empty. Artist, album and year are cleared unconditionally, so the
	 * dialog hides those rows. item must be non-null.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack track)
	{
		// The empty track is recognised by reference comparison with the object
		// LoadedTrack.empty() returns.
		if((track != null) && (track != LoadedTrack.empty()))
		{
			String separator = System.getProperty("line.separator");
			if(track.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + separator + separator + track.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(track.getCurrentListeners()),
							Integer.valueOf(track.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(track.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(track.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(track.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}


	/**
	 * Applies the order to the activity's playlist and to the service's playlist, which can be a
	 * different object, then persists it under PREF_PLAYLIST_MODE. A null or empty message skips
	 * the toast, which is how the options menu calls it.
	 */
	private void setPlayOrder(PlaylistMode playOrder, String message)
	{
		if(playlist != null)
		{
    		playlist.setPlaylistMode(playOrder);
		}
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if(servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(playOrder);
		}
		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(PREF_PLAYLIST_MODE, playOrder.name());
				editor.commit();
			}
		}
        if(message != null && message.length() > 0)
        {
			showToast(message);
        }
	}


	/**
	 * Follows the same steps as setPlayOrder and also tells the service directly. The mode is
	 * persisted under PREF_REPEAT_MODE, which the repeat toggle in onClick reads back to pick the
	 * next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if(audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if(playlist != null)
		{
    		playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
        if(message != null && message.length() > 0)
        {
			showToast(message);
        }
	}


    /**
     * When both buttons exist, exactly one is visible. Pause shows only when playing is true and
     * the service holds this playlist; otherwise play shows. The views are looked up on first use.
     */
    void updatePlayPauseButtons(boolean playing)
	{
		boolean isPlaying = playing
				&& isPlayingThisPlaylist();
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	static boolean showsRepeatIndicators()
	{
		return false;
	}


	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at that URI's
	 * cache path; each call checks the file system.
	 */
	boolean isCached(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}


    /**
     * onPrepareDialog passes a live stream's URL here, so a fetch starts only when the value
     * differs from lastHtml; null counts as not new.
     */
    boolean hasNewMetadata(String html) {
    	return ((html != null) && !html.equals(lastHtml));
    }


    /**
     * Makes trackIndex current and, when the service is bound, installs the playlist there and
     * asks it to play that index. The list adapter must already be set, because the item is read
     * from it. Without a service only the playlist cursor moves.
     */
    void playTrack(int trackIndex)
	{
		if(playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
    	AudioItem selectedItem = (AudioItem)getListAdapter().getItem(trackIndex);
    	if(selectedItem != null && audioService != null)
        {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
	    	Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioServiceIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", trackIndex);
	    	startService(audioServiceIntent);
			// Clearing the cached title view makes refreshPlaybackUi set the title from the
			// service again.
			titleText = null;
			// Binds now if the connection has not reported binding yet; otherwise the controls are
			// refreshed right away.
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(audioServiceIntent, serviceConnection, BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
        }
    }


	/**
	 * Hands newPlaylist to the bound service and keeps the playing position when the service
	 * already holds a matching version. If the service's playlist is neither the activity's
	 * playlist nor a match for newPlaylist, the method returns and the service keeps its own
	 * playlist.
	 */
	void installPlaylist(Playlist newPlaylist)
	{
		if((audioService != null) && (newPlaylist != null))
		{
			Playlist existingPlaylist = audioService.getPlaylist();
			if(existingPlaylist != null)
			{
				if(!existingPlaylist.equals(playlist))
				{
					if(!existingPlaylist.matches(newPlaylist))
					{
						return;
					}
					// Try to get the index into the new version of the playlist, so
					// any currently playing track will not start over.
					int index = existingPlaylist.getCurrentIndex();
					// The stored index is reused only if it still points at the service's current
					// item. Otherwise that item is searched for in newPlaylist, so a current item
					// that moved from index 3 to 5 yields 5. A failed lookup yields -1, and
					// setCurrentIndex is skipped whenever isValidIndex rejects the result.
					if((index == -1) ||
							!(AudioItem.isSame(existingPlaylist.getItem(index),
							audioService.getCurrentItem())))
					{
						AudioItem item = audioService.getCurrentItem();
						if(item != null)
						{
							index = newPlaylist.indexOf(item);
							if(index == -1)
							{
								// Fall back to matching by URI
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied onto the new playlist whenever the service
				// already held one.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}


	/**
	 * One Toast instance is reused, so a new message replaces the one showing instead of queueing
	 * behind it.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0)
		{
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}


	static boolean showsProgress()
	{
		return true;
	}


	/**
	 * Returns the localised name of a RingtoneManager type; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type)
	{
		String result;
		switch(type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}


	void setTimeText(String text) {
		if(timeText == null)
		{
			timeText = (TextView)findViewById(R.id.time_current);
		}
		if(timeText != null)
		{
			timeText.setText(text);
		}
	}


	static boolean showsNowPlayingText()
	{
		return true;
	}


	/**
	 * statusText is updated before the view lookup so the text is kept even when the title view is
	 * absent.
	 */
	final void setTitleText(String text)
	{
		statusText = text;
		if(titleText == null)
		{
			titleText = (TextView)findViewById(R.id.track_title);
		}
		if(titleText != null)
		{
			titleText.setText(text);
		}
	}


	static boolean showsPlayOrderIndicators()
	{
		return false;
	}


	/**
	 * Repeat mode given to each playlist the manager receiver installs.
	 */
	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}


	/**
	 * Starts a rebuild of the playlist from the track resource arrays by
	 * Radio116601_PlaylistManager. A fresh descriptor with the current play order is published
	 * through the manager's static slot. The EXPAND intent carries the array ids, the file name
	 * and the save-after flag. The progress indicator stays up until a PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING reply hides it.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio116601_PlaylistManager.class);

		// This local shadows the field; the activity's playlist is replaced only when the receiver
		// gets the result.
		Playlist playlist = (new PlaylistExpander(this))
			.setName("Radio116601/radio_playlist_495156_516441_116601")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if(playlist != null)
		{
    		Radio116601_PlaylistManager.setCurrentPlaylist(playlist);
    		
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116601_track_files);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116601_track_titles);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116601_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116601_track_types);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
					"Radio116601_playlist.json");
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			
			showProgress();
		}
		else
		{
			// If no descriptor could be built, the list is refreshed with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	
	/**
	 * Precedence: the activity's playlist mode, then the service's mode, else SEQUENTIAL.
	 */
	final PlaylistMode getPlayOrder()
	{
		PlaylistMode operation = null;
		if(operation == null)
		{
			if(playlist != null)
			{
				operation = playlist.getPlaylistMode();
			}
			else if(audioService != null)
			{
        		operation = audioService.getPlaylistMode();
			}
			else
			{
        		operation = PlaylistMode.SEQUENTIAL;
			}
		}
		return operation;
	}


	/**
	 * Records the first visible row and its pixel offset so updateListAdapter can restore them
	 * with setSelectionFromTop. For example, row 7 scrolled 20 px up gives listIndex 7 and listTop
	 * -20. The playlist's player state and current index are stored as well.
	 */
	private void savePosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}


    /**
     * Compares with Playlist.matches rather than object identity.
     */
    final boolean isPlayingThisPlaylist()
    {
		return (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
    }


	/**
	 * Cancels the fading timer and makes the time visible; it does nothing until timeText has been
	 * looked up.
	 */
	void showTimeText()
	{
		if((visibilityTimer != null) && (timeText != null))
		{
			visibilityTimer.stop();
			timeText.setVisibility(View.VISIBLE);
		}
	}


    /**
     * A device that returns no TelephonyManager is treated as having telephony; only
     * PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony()
    {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }


	/**
	 * Text precedence is the service's now-playing text (unless it is the no-track string), with
	 * the item URI appended when shown. Without a service track, the current playlist item's
	 * description is used. The activity title is the last resort. Returns a plain-text ACTION_SEND
	 * intent.
	 */
	private Intent buildShareIntent()
	{
		String listeningTo = "";
		if((audioService != null) && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			if(title != null)
			{
				if(title.length() > 0)
				{
					String none = getString(R.string.no_track);
					if(!title.equals(none))
					{
						listeningTo = getString(R.string.listening_to, title);
					}
				}
			}
			AudioItem info = audioService.getCurrentItem();
			if((info != null) && info.showsUri())
			{
				if(listeningTo.length() > 0)
				{
					listeningTo += " ";
				}
				listeningTo += info.getUri();
			}
		}
		else if((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			listeningTo = describeItem(playlist.getCurrentItem());
		}
		// Also reached when the service has a track but its text is empty or equals the no-track
		// string.
		if(listeningTo.length() == 0)
		{
    		listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return shareIntent;
	}


	/**
	 * Puts the spinner on the refresh action if the menu exists; otherwise it records the request
	 * for onCreateOptionsMenu.
	 */
	private void showProgress() {
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}


	void resetSeekBar()
	{
		if(seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}


	/**
	 * Also clears the pending flag so a later menu creation does not bring back a stale spinner.
	 */
	final void hideProgress()
	{
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}


	/**
	 * Brings title, time and buttons in line with the service when it plays this playlist. The
	 * title is reloaded only when the title view is not cached, which playTrack and onStop
	 * arrange. A position of -1 shows 0:00. While playing, positionUpdater is scheduled one second
	 * later on timeText.
	 */
	final void refreshPlaybackUi()
	{
		if((audioService != null) && isPlayingThisPlaylist())
		{
			if(audioService.hasTrack())
			{
				if(titleText == null)
				{
					setTitleText(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if(position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && (timeText != null)) {
					timeText.postDelayed(positionUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			
            updatePlayPauseButtons(audioService.isPlaying());
		}
	}


	/**
	 * Publishes playlist through the manager's static slot before sending the SAVE intent for
	 * Radio116601_playlist.json.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.action.SAVE",
				null,
				this,
				Radio116601_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
				"Radio116601_playlist.json");
		Radio116601_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}


	void startVisibilityTimer()
	{
		if(visibilityTimer != null)
		{
			visibilityTimer.start();
		}
	}

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    @Override
    public void onBackPressed()
    {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
    }


    public void onClick(View view)
	{
		if(view != null)
		{
			switch(view.getId())
			{
				case R.id.prev:
					// The service performs the step when it is playing this playlist.
					if(isPlayingThisPlaylist())
					{
						Intent audioServiceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(audioServiceIntent);
					}
					else
					{
						// If it's stopped, or it's playing a different playlist
						if(playlist != null)
						{
							playlist.previous();
							BaseAdapter bs = (BaseAdapter)getListAdapter();
							if(bs != null)
							{
								bs.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}

					break;
					
				case R.id.next:
					if(isPlayingThisPlaylist())
					{
						Intent audioServiceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(audioServiceIntent);
					}
					else
					{
						// If it's stopped, or it's playing a different playlist
						if(playlist != null)
						{
							playlist.next(AdvanceReason.MANUAL);
							BaseAdapter bs = (BaseAdapter)getListAdapter();
							if(bs != null)
							{
								bs.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
					
				// Play installs the activity's playlist in the service first and starts at its
				// current index, or at 0 without a playlist.
				case R.id.play:
					if(audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						audioServiceIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
								(playlist != null) ? playlist.getCurrentIndex() : 0);
						audioServiceIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
				    	startService(audioServiceIntent);
					}
					break;
					
				case R.id.pause:
					if(audioService != null)
					{
	    				Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(audioServiceIntent);	// Don't need to bind
					}
					break;

				case R.id.stop:
					if(audioService != null)
					{
	    				Intent audioServiceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(audioServiceIntent);	// Don't need to bind
					}
					break;

				case R.id.indicator_shuffle_box:
    				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
    				// becomes SEQUENTIAL.
    				if(getPlayOrder() == PlaylistMode.SEQUENTIAL)
    				{
    					setPlayOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    				}
    				else
    				{
    					setPlayOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    				}
					break;

				case R.id.indicator_repeat_box:
    				// The current mode is read from the saved preference (default OFF) and cycled
    				// OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. A stored name that is not a
    				// RepeatMode constant makes valueOf throw.
    				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
    				switch(mode)
    				{
    				case OFF:
    					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    					break;

    				case ONE_TRACK:
    					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    					break;

    				case ALL_TRACKS:
    					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    					break;

    				default:
    					break;
    				}
					break;
			}
		}
			
	}
	

    /**
     * Dispatches on the group id. The item id holds the row position set in onCreateContextMenu,
     * and listOffset turns it into a playlist index. An item id of -1 goes straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
    	boolean result = false;
        int menuItemIndex = item.getItemId(); 
        if(menuItemIndex != -1) { 
        	result = true;
        	int position = listOffset + menuItemIndex;
            switch(item.getGroupId()) {
            // Opens the progress dialog; onPrepareDialog then starts the fetch for
            // currentInfoItem.
            case MENUITEM_TRACKINFO:
            	if(playlist != null)
            	{
            		AudioItem info = playlist.getItem(position);
            		if(info != null)
            		{
						info.getType().isLiveStream();
    					currentInfoItem = info;
    					showDialog(DIALOG_GETTING_TRACKINFO);
            		}
            	}
                break;

            case MENUITEM_RINGTONE:
            	if(ringtoneEnabled)
            	{
                	setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            	}
                break; 

            case MENUITEM_NOTIFICATION_SOUND:
            	if(notificationEnabled)
            	{
                	setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            	}
                break; 

            case MENUITEM_ALARM_SOUND:
            	if(alarmEnabled)
            	{
                	setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            	}
                break; 

            case MENUITEM_SHARE:
            	{
            		Intent shareIntent = null;
                	if(shareEnabled)
                	{
                		if(playlist != null)
                		{
                        	AudioItem selectedItem = playlist.getItem(position);
                        	if(selectedItem != null)
                        	{
	                    		String listeningTo = describeItem(selectedItem);
	                    		if(listeningTo.length() == 0)
	                    		{
	                        		listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
	                    		}

	                        	shareIntent = new Intent(Intent.ACTION_SEND);
	                    		shareIntent.setType("text/plain");
	                    		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        	}
                        	else
                        	{
    							Toast.makeText(this,
    									R.string.error_could_not_get_selected_item,
    									Toast.LENGTH_LONG).show();
                        	}
                		}
                		else
                		{
                			Toast.makeText(this,
                					R.string.error_no_playlist,
                					Toast.LENGTH_LONG).show();
                		}
                	}
                	if(shareIntent != null)
                	{
        				startActivity(shareIntent);
                	}
            	}
                break; 
                    
            case MENUITEM_PLAY:
            	playTrack(position);
                break; 

            // Handled the same as play: the chosen track is started.
            case MENUITEM_PAUSE:
            	playTrack(position);
                break; 

            // Acts only when the row is this playlist's current track in the service, and then
            // sends the pause action with autoplay off.
            case MENUITEM_PLAY_IN_BG:
            	if(audioService != null && playlist != null)
            	{
            		if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
            		{
	    				audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent audioServiceIntent =
		        				new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    				startService(audioServiceIntent);
            		}
            	}
                break; 

            // Same check as the entry above, but sends the stop action.
            case MENUITEM_PAUSE_IN_BG:
            	if(audioService != null && playlist != null)
            	{
            		if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
            		{
	    				audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent audioServiceIntent =
		        				new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    				startService(audioServiceIntent);
            		}
            	}
                break; 

            // For the service's current track the player is also reset. In both branches the
            // item's cache progress is set to 0 when the cache service is bound, and the list is
            // rebound.
            case MENUITEM_STOP:
            	if(audioService != null && playlist != null)
            	{
            		boolean dataSetChanged = false;
            		if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
            		{
	    				audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.reset();
						if(audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
        				dataSetChanged = true;
            		}
            		else if(audioCacheService != null)
            		{
        				audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
            			dataSetChanged = true;
            		}
        			if(dataSetChanged)
        			{
    	                BaseAdapter bs = (BaseAdapter) getListAdapter();
    	                if(bs != null)
    	                {
    	                	bs.notifyDataSetChanged();
    	                }
        			}
            	}
                break; 

            // Stream and download differ only in the autoplay flag. Live streams and non-cacheable
            // items are skipped. Without a bound cache service the request goes as a DOWNLOAD
            // intent to AudioCacheService.
            case MENUITEM_STREAM:
            	if(playlist != null)
            	{
            		AudioItem info = playlist.getItem(position);
            		if(info != null && info.isCacheable() && !info.getType().isLiveStream())
            		{
	            		if(audioCacheService != null)
	            		{
	                		audioCacheService.download(info.getUri(), false,
	                				true /* autoplay */);
	            		}
	            		else
	            		{
	    	            	Intent cacheIntent = new Intent(
	    	            			"com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
	    	            			null,
	    	            			getApplicationContext(),
	    	            			AudioCacheService.class);
	    	            	
	    	            	cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", info.getUri());
	    	            	cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
	    	            	startService(cacheIntent);
	            		}
            		}
            	}
                break; 

            case MENUITEM_DOWNLOAD:
            	if(playlist != null)
            	{
            		AudioItem info = playlist.getItem(position);
            		if(info != null && info.isCacheable() && !info.getType().isLiveStream())
            		{
	            		if(audioCacheService != null)
	            		{
	                		audioCacheService.download(info.getUri(), false,
	                				false /* autoplay */);
	            		}
	            		else
	            		{
	    	            	Intent cacheIntent = new Intent(
	    	            			"com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
	    	            			null,
	    	            			getApplicationContext(),
	    	            			AudioCacheService.class);
	    	            	
	    	            	cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", info.getUri());
	    	            	cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
	    	            	startService(cacheIntent);
	            		}
            		}
            	}
                break; 

            // Cancels the item's download through the bound cache service; nothing happens without
            // one.
            case MENUITEM_DELETE:
            	if(playlist != null && audioCacheService != null)
            	{
            		AudioItem info = playlist.getItem(position);
            		if(info != null)
            		{
            			audioCacheService.cancelDownload(info.getUri());
            		}
            	}
            	break;

            // Removes the cached copy through the bound cache service, or with a DELETE intent
            // when none is bound.
            case MENUITEM_REMOVE_FROM_CACHE:
            	if(playlist != null)
            	{
            		AudioItem info = playlist.getItem(position);
            		if(info != null)
            		{
	                	if(audioCacheService != null)
	            		{
		                    audioCacheService.deleteItem(info.getUri());
	            		}
	            		else
	            		{
	    	            	Intent cacheIntent = new Intent(
	    	            			"com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
	    	            			null,
	    	            			getApplicationContext(),
	    	            			AudioCacheService.class);
	    	            	
	    	            	cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", info.getUri());
	    	            	startService(cacheIntent);
	            		}
            		}
            	}
            	break;

            default:
            	result = super.onContextItemSelected(item);
            }
        }
        else
        {
        	result = super.onContextItemSelected(item);
        }
        return result;
    }


	/**
	 * Builds the controls, restores saved state and obtains the playlist. When the playlist
	 * manager is idle, an expandable playlist is requested with loadPlaylist and any other
	 * playlist is built at once from the resource arrays. When the manager is already busy, the
	 * result is left to the receiver that onStart registers.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.audio_list);
	    
	    // Radio controls are inflated into the music_controls stub; if inflation yields no view,
	    // the stub is hidden.
	    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	    if(stub != null)
	    {
	    	stub.setLayoutResource(R.layout.radio_controls);
	    	// This makes it so that the ID that was assigned to the stub above won't
	    	// be assigned to the inflated layout. If we don't do this, then there will be
	    	// two layouts with that ID.
	    	stub.setInflatedId(-1);
	    	View controls = stub.inflate();
	    	if(controls == null)
	    	{
	    		stub.setVisibility(View.GONE);
	    	}
	    	else
	    	{
				TextView textView = (TextView)controls.findViewById(R.id.track_title);
				if(textView != null)
				{
					try
					{
						textView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException e)
					{
					}
				}
	    	}
	    }
		
	    // Only play, pause and stop get this activity as click listener here.
	    if(playButton == null)
	    {
	    	playButton = (ImageButton)findViewById(R.id.play);
	    }
	    if(playButton != null)
	    {
	    	playButton.setOnClickListener(this);
	    }
	    if(pauseButton == null)
	    {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
	    }
	    if(pauseButton != null)
	    {
	    	pauseButton.setOnClickListener(this);
	    }
	    if(stopButton == null)
	    {
	    	stopButton = (ImageButton)findViewById(R.id.stop);
	    }
	    if(stopButton != null)
	    {
	    	stopButton.setOnClickListener(this);
	    }

	    if(themeId == -1)
	    {
	    	themeId = ActionBarHelper.getThemeId(this);
	    }
	    ActionBar ab = getSupportActionBar();
	    if(ab != null)
	    {
	    	ActionBarHelper.setupActionBar(ab, false, themeCache.resolve(this, "list"));
	    	ActionBarHelper.applyTheme(this, ab, themeId);
	    }
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		View bgFrosting = findViewById(R.id.background_frosting);
		if(bgFrosting != null)
		{
			bgFrosting.setBackgroundColor(0x7f333333);// alpha 0.5
		}
		
		boolean trackInfoPending;
		// Saved values restore the track info dialog data and the progress flags; trackInfoPending
		// records that a track info request or dialog was active.
		if(savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean(EXTRA_SHOWING_TRACKINFO);
	        lastHtml = savedInstanceState.getString(EXTRA_BAD_7_HTML);
	        String logMessage = "got mLastBad7Html: " + lastHtml;

	        currentInfoItem = (AudioItem)savedInstanceState.getParcelable(EXTRA_GETTING_TRACKINFO);
	        trackInfoPending = (currentInfoItem != null) || showingTrackInfo;
	        trackInfoTitle = savedInstanceState.getString(EXTRA_TRACKINFO_TITLE);
	        trackInfoAlbum = savedInstanceState.getString(EXTRA_TRACKINFO_ALBUM);
	        trackInfoArtist = savedInstanceState.getString(EXTRA_TRACKINFO_ARTIST);
	        trackInfoYear = savedInstanceState.getString(EXTRA_TRACKINFO_YEAR);
	        trackInfoShoutcast = savedInstanceState.getString(EXTRA_TRACKINFO_SHOUTCAST);
	        trackInfoDescription = savedInstanceState.getString(EXTRA_TRACKINFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(EXTRA_TRACKINFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(EXTRA_STATUS_TEXT);

			if(statusText != null)
			{
				// Pushes the saved title text back into the view.
				setTitleText(statusText);
			}

			progressPending = savedInstanceState.getBoolean(EXTRA_START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(EXTRA_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(EXTRA_PLAYLIST_EXPANDABLE);
		}
		else
		{
			trackInfoPending = false;
		}

		refreshPending = false;
		// A load or expansion still running means its result will arrive by broadcast, so no new
		// request is made.
		boolean playlistExists = Radio116601_PlaylistManager.isLoadingOrExpanding(this);
		if(!playlistExists)
		{

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio116601_track_types,
					R.array.Radio116601_track_files);
			
			if(playlistExpandable)
			{
				needRefreshAction = true;
				
				// A playlist up to one day old is reused unless track info is being shown.
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
			}
			else
			{
				// A playlist that needs no expansion is built synchronously and shown at once.
				playlist = new PlaylistExpander(this)
							.setName("Radio116601/radio_playlist_495156_516441_116601")
							.setTracks(
									this,
		            				R.array.Radio116601_track_files,
									R.array.Radio116601_track_titles,
		            				R.array.Radio116601_track_descriptions,
									R.array.Radio116601_track_types)
		            		.setExpandMode(ExpandMode.AUTOMATIC)
		            		.setPlaylistMode(getPlayOrder())
		            		.setRepeatMode(RepeatMode.OFF)
		            		.setOwner(getClass().getName())
		            		.build();
				updateListAdapter(lv);
			}
		}
		else
		{
			// On a fresh start the expandable flag is recomputed; after recreation the saved value
			// is kept.
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio116601_track_types,
						R.array.Radio116601_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio116601_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}
		
	    // Hardware volume keys adjust the music stream while this activity is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
	    
	    WindowHelper.apply(this);

	    // Records the display rotation at creation in displayRotation.
	    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if(display != null)
	    {
	    	displayRotation = display.getRotation();
	    }
    }


	/**
	 * Supply context menu options: track info, ringtone, notification, alarm, share.
	 * 
	 * @param menu
	 *            context menu.
	 * @param view
	 *            the View selected.
	 * @param menuInfo
	 *            attributes of the selected item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;		
		// info.position is the adapter row; listOffset maps it to the playlist, and an invalid
		// index gets no entries.
		int itemIndex = listOffset + info.position;
		if(playlist != null && playlist.isValidIndex(itemIndex))
		{
			AudioItem audioItem = playlist.getItem(itemIndex);
			if(audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				// The item id stores the raw row position, and onContextItemSelected adds
				// listOffset to it again.
				menu.add(MENUITEM_TRACKINFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
		
			// The ringtone entry needs telephony as well as its switch.
			if(ringtoneEnabled && hasTelephony())
			{
				menu.add(MENUITEM_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled)
			{
				menu.add(MENUITEM_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled)
			{
				menu.add(MENUITEM_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if(shareEnabled)
			{
				menu.add(MENUITEM_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}


    @Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
			case DIALOG_ERROR:
				dialog = DialogFactory.create(this);	
				break;
				
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			case DIALOG_TRACKINFO:
                Context context = Radio116601.this;
                LayoutInflater factory = LayoutInflater.from(context);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this));
				dialog = builder.create();
				break;

			case DIALOG_GETTING_TRACKINFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskListener.
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With shareInMenu set, the share item's provider gets a fresh share intent each time the
		// menu is created.
		if(shareInMenu)
		{
			MenuItem item = menu.findItem(R.id.share);					
			if(item != null)
			{
				ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
				if(sap != null)
				{
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
	    	menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needRefreshAction is set, and a progress request made
		// before the menu existed is applied now.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending)
			{
				showProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
    

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService service = this.audioService;
		// Cancels an unfinished metadata fetch and drops the service reference and the frosting
		// drawables.
		if(metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		currentInfoItem = null;
    	
		this.audioService = null;

		if(frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int itemIndex = listOffset + position;
		// A tap on a row plays that track.
		if(itemIndex >= 0)
		{
			playTrack(itemIndex);
		}
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
        switch(item.getItemId()) {

        case R.id.stop:
			if(audioService != null)
			{
				Intent audioServiceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(audioServiceIntent);	// Don't need to bind
			}
            handled = true;
			break;

        case R.id.refresh:
            // The scroll position is saved first so updateListAdapter can restore it after the
            // expanded playlist arrives.
            savePosition();
        	expandPlaylist();
        	handled = true;
			break;

        case R.id.share:
			startActivity(buildShareIntent());
        	handled = true;
        	break;

        // The shuffle items leave handled false, so ActionBarHelper and the superclass also see
        // them.
        case R.id.shuffle_mode_on:
		    setPlayOrder(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
        	setPlayOrder(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
    		// The repeat items act only when a playlist is loaded; otherwise they fall through
    		// like unhandled items.
    		if(playlist != null)
    		{
			    setRepeatMode(RepeatMode.OFF, null);
	            handled = true;
    		}
            break;

        case R.id.repeat_mode_single:
    		if(playlist != null)
    		{
			    setRepeatMode(RepeatMode.ONE_TRACK, null);
	            handled = true;
    		}
            break;

        case R.id.repeat_mode_all:
    		if(playlist != null)
    		{
			    setRepeatMode(RepeatMode.ALL_TRACKS, null);
	            handled = true;
    		}
            break;
        
        case R.id.goto_current_track:
        	if(playlist != null)
        	{
        		AudioService service = this.audioService;
        	}
        	// This item shows the no_current_track toast whether or not a playlist is loaded.
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;

        default:
        	break;
		}

        // Items not handled above go to ActionBarHelper before the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item)
        		|| super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause()
	{
 		LifecycleHelper.onPause(this);
		super.onPause();
		// Persists the scroll and player position each time the activity leaves the foreground.
		savePosition();
		retainingConfig = false;
	}


	/**
	 * Fills managed dialogs each time they are shown. For track info, each optional row (heading,
	 * divider and text) is shown only when its text is non-empty. For getting track info, the
	 * fetch that matches currentInfoItem is started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id,dialog);
		
		switch(id)
		{
		case DIALOG_TRACKINFO:
			if(showingTrackInfo && (trackInfoView != null))
			{
				TextView tv;
				View hv;
				View lv;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(tv != null)
				{
					if((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						tv.setText(trackInfoTitle);
					}
					else
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				hv = trackInfoView.findViewById(R.id.artist_heading);
				lv = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if(hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if(tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if(tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.album_heading);
				lv = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if(hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if(tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if(tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.year_heading);
				lv = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if(hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if(tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if(tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.shoutcast_heading);
				lv = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if(hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if(tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if(tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.description_heading);
				lv = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if(hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if(tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						// The saved scroll offset is applied by a runnable posted to the scroll
						// view rather than set directly here.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(sv != null)
						{
							sv.post(new ScrollToPositionRunnable(this, sv));
						}
					}
				}
				else
				{
					if(hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if(lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if(tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;

		case DIALOG_GETTING_TRACKINFO:
			AudioItem info = currentInfoItem;
			if(info != null)
			{
				// Live streams are queried by their URL; when hasNewMetadata reports the URL as
				// already seen, empty track data is shown at once.
				if(info.getType().isLiveStream())
				{
					String url = info.getUri();
					if(hasNewMetadata(url))
					{
						currentInfoItem = info;
						TrackResultListener resultListener = new TrackResultListener(Radio116601.this, info);
						HtmlFetchTask fetchTask = new HtmlFetchTask(resultListener);
						metadataTask = fetchTask;
						fetchTask.execute(url);
					}
					else
					{
						showMetadata(info, LoadedTrack.empty());
					}
				}
				else
				{
					currentInfoItem = info;
					InfoResultListener resultListener = new InfoResultListener(Radio116601.this, info);
					if(info.isAsset())
					{
						AssetFetchTask fetchTask = new AssetFetchTask(resultListener);
						metadataTask = fetchTask;
						try {
							// Asset items are opened relative to the playlist folder, so folder
							// "music" and URI "a.mp3" open "music/a.mp3".
							String assetPath = info.getUri();
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							if(playlistFolder != null && !"".equals(playlistFolder))
							{
								assetPath = playlistFolder + "/" + assetPath;
							}
							fetchTask.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							// Allow the task to be reused
							metadataTask = null;
							currentInfoItem = null;
							
							if(handler != null)
							{
						    	handler.post(new ApplyTrackInfoRunnable(Radio116601.this, info));
							}
						}
					}
					else
					{
						// Other items are fetched from their URI by StreamFetchTask.
						StreamFetchTask fetchTask = new StreamFetchTask(resultListener);
						metadataTask = fetchTask;
				    	fetchTask.execute(info.getUri());
					}
				}
			}
			else
			{
				if(handler != null)
				{
					// With no item to query, TrackInfoErrorRunnable is posted to the handler instead of
					// starting a fetch.
					handler.post(new TrackInfoErrorRunnable(Radio116601.this));
				}
			}
			break;
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
        return super.onPrepareOptionsMenu(menu);
	}
    
    
    @Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status re-runs the expansion, and a
		// SAVED status reloads the file with the one-day age limit.
		if(playlistExpandable)
		{
   			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116601_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(EXTRA_LIST_STATE);
	}

    
    @Override
    protected void onResume()
    {
    	super.onResume();
        // Saved list state is applied once and then dropped.
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		LifecycleHelper.onResume(this);
    }


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(EXTRA_LIST_STATE, listState);

        // The item is written only while a request is active, so onCreate reads null otherwise.
        if(currentInfoItem != null)
        {
            outState.putParcelable(EXTRA_GETTING_TRACKINFO, currentInfoItem);
        }
        outState.putString(EXTRA_BAD_7_HTML, lastHtml);
        outState.putBoolean(EXTRA_SHOWING_TRACKINFO, showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing.
        if(showingTrackInfo && (trackInfoView != null))
        {
        	View sv = trackInfoView.findViewById(R.id.scrollview);
        	if(sv != null)
        	{
        		trackInfoScrollY = sv.getScrollY();
        		outState.putInt(EXTRA_TRACKINFO_SCROLLY, trackInfoScrollY);
        	}
        }
        outState.putString(EXTRA_TRACKINFO_TITLE, trackInfoTitle);
        outState.putString(EXTRA_TRACKINFO_ALBUM, trackInfoAlbum);
        outState.putString(EXTRA_TRACKINFO_ARTIST, trackInfoArtist);
        outState.putString(EXTRA_TRACKINFO_YEAR, trackInfoYear);
        outState.putString(EXTRA_TRACKINFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(EXTRA_TRACKINFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(EXTRA_START_PROGRESS, progressPending);
		outState.putBoolean(EXTRA_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(EXTRA_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(EXTRA_STATUS_TEXT, statusText);
    }

    
	@Override
    protected void onStart()
    {
    	super.onStart();

 		LifecycleHelper.onStart(this);
    		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.loadPlayMode(this);
		
	    // Binds the service once; bindRequested stays set until onStop unbinds.
	    if(!serviceBound && !bindRequested)
	    {
			bindRequested = true;
	    	Intent audioServiceIntent = new Intent(
	        			"com.mivorio.dev516441.app495156.audio.action.START",
	        			null,
	        			this,
	        			AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(audioServiceIntent, serviceConnection, BIND_AUTO_CREATE);
	    }
				
		IntentFilter filter;
		// Each receiver is registered only if it is not already, matching the unregister-and-clear
		// steps in onStop.
		if(audioServiceReceiver == null)
		{
            filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116601$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
            {
            	registerReceiver(audioServiceReceiver, filter);
            }
		}
		
		if(ringtoneReceiver == null)
		{
            filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio116601$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
            {
            	registerReceiver(ringtoneReceiver, filter);
            }
		}
		
		if(playlistManagerReceiver == null)
		{
            filter = new IntentFilter(
            		"com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116601$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
            {
            	registerReceiver(playlistManagerReceiver, filter);
            }
		}
		
		// Brings the controls in line with the service after everything above is set up.
		refreshPlaybackUi();		
    }


	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if(playlistExpandable && !Radio116601_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if(infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

	    // Unbinds only when bound, and resets both flags so the next onStart binds again.
	    if(serviceBound)
        {
	    	unbindService(serviceConnection);
	    	serviceBound = false;
			bindRequested = false;
        }
		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
	
		// Set to null to make sure they have to be reacquired in onStart
		titleText = null;
        seekBar = null;

        // Clears the spinner and any pending progress request.
        hideProgress();

		LifecycleHelper.onStop(this);
	}
	    

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = this.audioService;
	}
}
