/*
 * A list screen for a fixed set of radio tracks defined in resource arrays. It offers play, pause
 * and stop controls, a context menu for ringtones, sharing and track info, and a track-info
 * dialog. The playlist is either built directly from the arrays or, when Playlist.isExpandable
 * says so, loaded and expanded by the playlist manager service, whose broadcasts return through
 * the playlist receiver. AudioService is bound in onStart and unbound in onStop, along with three
 * receivers, and these helpers work on this activity's package-visible fields. Modes and list
 * position are kept in shared preferences, and track-info state is carried across recreation in
 * the saved-instance bundle.
 */
package com.mivorio.dev516441.app495156;

import android.app.Activity;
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

/**
 * This class shows a list of sound files that can be played or set as
 * ringtones.
 */
public class Radio116616 extends SherlockListActivity implements
                                                           View.OnClickListener
{
	/**
	 * Index of the theme used for the action bar.
	 */
	int themeIndex = -1;
    private static boolean initialized = true;
    /**
     * The helper is static, so one instance serves every instance of the activity.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Indicates what type of player to use when playing a track.
	 * This is loaded from the podcast preferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The field is package-visible so other objects can set it. onStop unbinds only while it is
	 * true, and playTrack binds again while it is false.
	 */
	boolean serviceBound = false;
	/**
	 * This stops onStart from calling bindService a second time while a bind is still pending.
	 * onStop clears it.
	 */
	private boolean bindRequested = false;
	/**
	 * These are feature switches for the context and options menus. With the values set here, only
	 * sharing from the context menu is offered, and nothing in this class changes them.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = false;

	/**
	 * Used to store the position of the track list when changing orientation or
	 * leaving the activity.
	 */
	private Parcelable listState;

	/**
	 * View that displays the currently playing track's time.
	 */
	TextView currentTimeView;
	
	/**
	 * Used to show the current track title, or the status message. 
	 */
	private TextView titleView;

	/**
	 * Makes the current-time view blink while playback is paused.
	 */
	ProgressController progressTicker = new ProgressController(new BlinkTask(this));

	/**
	 * Displays the progress of the currently playing track.
	 */
	SeekBar seekBar;

	/**
	 * Background image view, so we can properly clean up when leaving.
	 */
	private ImageView backgroundImage;

	/**
	 * The buttons are found in onCreate, and updatePlayPauseButtons looks them up again if they
	 * are still null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Status message to show in the title view.
	 */
	String statusText;

	/**
	 * Reference to the audio service which the activity is bound to.
	 */
	AudioService audioService;

	/**
	 * Reference to the audio cache service, if bound.
	 */
	AudioCacheService cacheService;

	boolean cacheServiceBound;

	/**
	 * Receiver for handling broadcasts from the audio service.
	 */
	private Radio116616$AudioServiceReceiver audioReceiver;

	/**
	 * Registered in onStart and unregistered in onStop, like the other two receivers.
	 */
	private Radio116616$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Playlist for this activity.
	 */
	Playlist playlist;

	AudioCacheStore pendingRequest;

	/**
	 * The options menu's refresh item. It is null before the menu exists or when the menu has no
	 * refresh action, and showRefreshProgress then falls back to progressPending.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when a spinner was requested before the refresh item existed, so that
	 * onCreateOptionsMenu shows it later. It is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * When set, the first track is started once the list is shown if the
	 * service is stopped, or paused on another playlist.
	 */
	boolean restoreSelection;

	/**
	 * Offset added to list positions to get playlist indexes.
	 */
	private int positionOffset;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	boolean pendingFlag = false;
	/**
	 * The handler is created together with the activity, so posted tasks run on the thread that
	 * created it.
	 */
	private final Handler handler = new Handler();
	/**
	 * The connection objects and the progress task receive this activity so they can reach its
	 * package-visible members.
	 */
	private ServiceConnection audioConnection = new Radio116616AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio116616CacheServiceConnection(this);
	Runnable progressUpdater = new Radio116616ProgressUpdateTask(this);
	
	/**
	 * Display rotation when the activity was created.
	 */
	private int lastRotation = -1;
	private Radio116616$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Indicates whether the playlist has one or more items that
	 * must be expanded before they can be played.
	 */
	private boolean playlistIsExpandable;
	/**
	 * onStop cancels and clears this task if it is set.
	 */
	private Radio116616CacheSyncTask loadTask;

	/**
	 * Starts the PlaylistManager service to load the playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The manager is given the playlist file name and a maximum age in milliseconds. Its
		// answer comes back as one of the playlist-manager broadcasts that onStart registers for.
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.LOAD", null,
		                           this, Radio116616_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116616_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
  }

	/**
	 * Sets the selected track as a ringtone, notification or alarm sound.
	 */
	private void setAsRingtone(int position, int type) {
		// Storage is checked before anything else, so without mounted storage nothing else is
		// validated. typeName supplies the requested kind, such as ringtone, for the message.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this,
			               getString(R.string.unable_to_set_no_external_storage,
			                         typeName(type)),
			               Toast.LENGTH_LONG)
			               .show();
			return;
		}
		if (playlist != null) {
			// An out-of-range position yields null and the could-not-get-item toast, so getItem is
			// never called with a bad index.
			AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null) {
				// Live streams are always refused. On a device with no phone radio (see
				// hasTelephony) only the ringtone type is refused, and notification and alarm
				// sounds still go ahead.
				if (item.getType().isLiveStream()) {
					Toast.makeText(this,
												 getString(R.string.unable_to_set_live_stream,
											             typeName(type)),
											 Toast.LENGTH_LONG)
								.show();
				} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// Call service.
					Intent intent = new Intent(this, SetRingtoneService.class);
					// The item, the playlist folder and the RingtoneManager type are sent to
					// SetRingtoneService. Its result broadcasts reach the ringtone receiver.
					intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reused toast for mode messages.
	 */
	private Toast toast = null;

	/**
	 * Populates the list and restores its saved scroll position.
	 *
	 * @param listView  the activity's list view
	 */
	void updateList(ListView listView) {
		// A null list view makes the whole method do nothing, the restore-selection step included.
		if (listView != null) {						
			// The first call creates the adapter. Later calls only swap the playlist into the
			// existing adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
				                                   playlist,
				                                   R.layout.audio_list_row_radio116616));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Keep the list in the place the user last scrolled to.
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				// The index and pixel offset come from savePosition. With the defaults of 0 the
				// list starts at its top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// restoreSelection works once: it is cleared after the first check whether or not a
			// track was started. Track 0 plays when the service is stopped, or when it is paused
			// on a different playlist. A service that is playing, or paused on this playlist, is
			// left alone.
			if (restoreSelection && (playlist != null) && (audioService != null)) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused() && !isSamePlaylist) {
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}

	/**
	 * Shows metadata for the selected track.
	 *
	 * @param clickedTrack Track that was clicked.
	 * @param loadedTrack Results of loading the track for additional track information.
	 */
	void showMetadata(AudioItem clickedTrack, LoadedTrack loadedTrack) {
		// Clearing infoTask and pendingItem marks the fetch as finished, so onSaveInstanceState no
		// longer saves the item for a refetch. The display step is posted to the handler rather
		// than run inline.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadedTask(this, clickedTrack, loadedTrack));
		}
	}

	/**
	 * Used to show any cached track-info dialog after the activity
	 * is restarted.
	 */
	int trackInfoScrollY;
	/**
	 * Each of these fields is saved in onSaveInstanceState, restored in onCreate and shown by
	 * onPrepareDialog for dialog 2. A null or empty value hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Task fetching track info; kept so it can be cancelled.
	 */
 	MetadataTask infoTask;
	/**
	 * Item whose track info is being fetched.
	 */
	AudioItem pendingItem;
	
	/**
	 * Compared with a stream's address to decide whether its track info
	 * has to be fetched again.
	 */
	volatile String lastHtml;

	/**
	 * Sets the playlist mode (shuffle or sequential) and saves it.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		// Both the activity's playlist and the service's are updated, because they can be
		// different objects. Either one may be null.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}
		// Save the new shuffle state.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", Activity.MODE_PRIVATE);
		// The mode is stored by enum name under PLAYLIST_MODE, and commit writes it synchronously.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// The options-menu callers pass null, so only the on-screen toggle shows a toast.
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Sets whether the whole list, a single track, or nothing is repeated,
	 * and saves it.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Unlike setPlaylistMode, the repeat mode is set on the service itself rather than on the
		// service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Save the new repeat state.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name. The repeat button reads it back with valueOf to choose the
				// next mode.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	@Override
    public void onBackPressed() {
		// The helper runs before the default back handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the activity's playlist to the service and starts it at the
					// playlist's current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
					                playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, the service steps to the previous track.
				// Otherwise only the playlist's current index moves and the rows are redrawn, and
				// no playback starts.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// This toggles: sequential becomes shuffle, and any other mode, null included,
				// becomes sequential.
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode is read from preferences rather than from the playlist. It
				// cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. A stored name that is not a
				// RepeatMode makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(
				    getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", Activity.MODE_PRIVATE)
				    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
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
			}
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById call, and the controls stub must be
        // inflated before the buttons below are looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

	    	ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
	    	if (musicControls != null) {
		    	// ViewStub adds the view to the parent where the ViewStub was. 
					musicControls.setLayoutResource(R.layout.radio_controls);
					// With NO_ID, the inflated controls keep the id from their own layout.
					musicControls.setInflatedId(ViewStub.NO_ID);
					View radioControls = musicControls.inflate();
					if (radioControls == null) {
						musicControls.setVisibility(View.GONE);
					} else {
                        TextView titleText = (TextView)radioControls.findViewById(R.id.track_title);
                        if (titleText != null) {
							try {
								// parseColor throws IllegalArgumentException for a malformed
								// string, and the empty catch then leaves the default colour.
								int titleColor = Color.parseColor("#bebebe");
								titleText.setTextColor(titleColor);
							} catch (IllegalArgumentException e) {}
                        }
					}
	    	}

			// Set up the control buttons' listeners.
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setOnClickListener(this);
			}
			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setOnClickListener(this);
			}
			if (stopButton == null) {
				stopButton = (ImageButton)findViewById(R.id.stop);
			}
			if (stopButton != null) {
			    stopButton.setOnClickListener(this);
			}

			// Set the icon and title.
	    	if (themeIndex == -1) {
	    		// The theme index is resolved only once. onStart reapplies it to the action bar
	    		// each time the activity starts.
	    		themeIndex = ActionBarHelper.getThemeId(this);
	    	}
	    	ActionBar actionBar = getSupportActionBar();
	    	if (actionBar != null) {
	    		ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "list"));
	    		ActionBarHelper.applyTheme(this, actionBar, themeIndex);
	    	}

	        ListView listView = getListView();
	        // For context menus.
	        registerForContextMenu(listView);

			// Set the background frosting.
			View backgroundFrosting = findViewById(R.id.background_frosting);
			if (backgroundFrosting != null) {
				backgroundFrosting.setBackgroundColor(0x7f333333);
			}

			// Whether track info was being shown or fetched before the activity was recreated.
			boolean showTrackInfo = false;
			// Restore state if recreated in response to rotation.
			if (savedInstanceState != null) {
				// The chained assignment restores showingTrackInfo and also keeps a local copy for
				// the decision below.
				boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				lastHtml = savedInstanceState.getString("LastBad7Html");
				String message = "got mLastBad7Html: " + lastHtml;

				// A non-null item means a fetch was still outstanding when the state was saved.
				pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
				// Fetch the track info again if it's still needed.
				if (pendingItem != null) {
					showTrackInfo = true;
				} else {
					showTrackInfo = wasShowingTrackInfo;
				}
				trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				trackInfoYear = savedInstanceState.getString("TrackInfoYear");
				trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
				
				// The saved status text is restored into the title before the service reconnects.
				statusText = savedInstanceState.getString("StatusText");

				if (statusText != null) {
					setTitleText(statusText);
				}

				progressPending = savedInstanceState.getBoolean(
				    "StartProgressWhenActionReady");
				needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			} else {
				showTrackInfo = false;
			}

			restoreSelection = false;

			{
				// While the manager is already loading or expanding, no new request is sent, and
				// the result arrives through the receiver. Expandability is recomputed only on a
				// fresh start, because a recreated activity restored it from the bundle.
				if (Radio116616_PlaylistManager.isLoadingOrExpanding(this)) {
					if (savedInstanceState == null) {
						playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116616_track_types, R.array.Radio116616_track_files);
						this.needRefreshAction = playlistIsExpandable;
					}
					// Only an expansion shows the spinner; a plain load does not.
					if (Radio116616_PlaylistManager.isExpanding(this)) {
						showRefreshProgress();
					}
				} else {
					// Check whether the playlist has to be expanded.
					playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116616_track_types, R.array.Radio116616_track_files);
					if (playlistIsExpandable) {
						// Accept a saved playlist up to a day old, unless track info
						// is being shown, in which case reload it right away.
						needRefreshAction = true;
						loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000 : 0);
					} else {
						// A non-expandable playlist is built synchronously from the four resource
						// arrays and shown at once. Repeat is off, and the mode comes from
						// getPlaybackMode, which falls back to the service's mode or to sequential
						// when there is no playlist yet.
						playlist = new PlaylistExpander(this)
						.setName("Radio116616/radio_playlist_495156_516441_116616")
						.setTracks(this, R.array.Radio116616_track_files,
						          R.array.Radio116616_track_titles,
						          R.array.Radio116616_track_descriptions,
						          R.array.Radio116616_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaybackMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
						updateList(listView);
					}
				}
			}

        // Volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		WindowHelper.apply(this);
		// Remember the display rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded once, at creation.
			lastRotation = display.getRotation();
		}
    }
    
    /**
     * Creates a context menu for the selected item.
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // The cast holds because onCreate registers only the list view for context menus.
	    AdapterView.AdapterContextMenuInfo info = 
	        (AdapterView.AdapterContextMenuInfo)menuInfo;
	    // positionOffset turns a list row into a playlist index. The raw row becomes the menu item
	    // id, so onContextItemSelected adds the offset again.
	    int position = info.position + positionOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			// The group identifies the kind of action.
			int categoryId;
			// Track item menu identifier, which is needed to know which item was clicked.
			int itemId = info.position;

	        // Show the track's name as the context menu's title. 
	        AudioItem item = playlist.getItem(position);
	        if (item != null) {
	        	menu.setHeaderTitle(item.getTitle());
				// The group ids tell onContextItemSelected which action was picked: 6 is track
				// info, 1 ringtone, 2 notification, 3 alarm and 4 share.
				categoryId = 6;
				menu.add(categoryId, itemId, 0, R.string.audio_context_menu_track_info);
	        } else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        // Let the user set it as a ringtone, if possible.
			if (ringtoneEnabled) {
					categoryId = 1;
					// The ringtone entry is also left out on devices without a phone radio.
					if (hasTelephony()) {
						menu.add(categoryId, itemId, 0, R.string.audio_context_menu_ringtone);
					}
			}
			// Let the user set it as a notification sound, if possible.
			if (notificationEnabled) {
					categoryId = 2;
					menu.add(categoryId, itemId, 0, R.string.audio_context_menu_notification_sound);
			}
			// Let the user set it as an alarm sound, if possible.
			if (alarmEnabled) {
					categoryId = 3;
					menu.add(categoryId, itemId, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
					categoryId = 4;
					menu.add(categoryId, itemId, 0, R.string.audio_context_menu_share);
			}
		}
	}
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ok = true;
		int itemId = item.getItemId();
		// Items added in onCreateContextMenu carry a row position as their id, which is never -1,
		// so items with that id go straight to the superclass.
		if (itemId != -1) {
			int groupId = item.getGroupId();
			// Unknown groups fall through to the superclass. Every group handled here returns
			// true, even when its action was skipped.
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(positionOffset + itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(positionOffset + itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(positionOffset + itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareContextEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(positionOffset + itemId);
						if (selectedItem != null) {
							String text = buildTrackLabel(selectedItem);
							if (text.length() == 0) {
								text = getString(
								    R.string.listening_to, ActionBarHelper.getTitle(
								        this, themeIndex));
							}
							// The plain-text ACTION_SEND intent is started directly, without a
							// chooser.
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				{
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(positionOffset + itemId);
						if (selectedItem != null) {
							if (selectedItem.getType().isLiveStream()) {
								// Both kinds of item are recorded as pending before dialog 3 is
								// shown, and onPrepareDialog then starts the fetch that suits the
								// item.
								pendingItem = selectedItem;
								showDialog(3);
							} else {
								pendingItem = selectedItem;
								showDialog(3);
							}
						}
					}
				}
				break;
			// Groups 11 and 12 download a cacheable item that is not a live stream, with autoplay
			// on for 11 and off for 12. The bound cache service is called directly when present;
			// otherwise a DOWNLOAD intent starts it with the same address and autoplay flag.
			case 11:
				{
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(positionOffset + itemId);
						if (selectedItem != null) {
							if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
								if (cacheService != null) {
									boolean downloadToACopyWhenStreaming = false;
									boolean autoPlayAfterDownloading = true;
									cacheService.download(selectedItem.getUri(), downloadToACopyWhenStreaming, autoPlayAfterDownloading);
								} else {
									Intent intent = new Intent(
									    "com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
									    null,
									    getApplicationContext(),
									    AudioCacheService.class);
									intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 12:
				{
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(positionOffset + itemId);
						if (selectedItem != null) {
							if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
								boolean downloadToACopyWhenStreaming = false;
								boolean autoPlayAfterDownloading = false;
								if (cacheService != null) {
									cacheService.download(selectedItem.getUri(), downloadToACopyWhenStreaming, autoPlayAfterDownloading);
								} else {
									Intent intent = new Intent(
									    "com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
									    null,
									    getApplicationContext(),
									    AudioCacheService.class);
									intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 13:
				{
					// Cancelling needs the bound cache service, and without it nothing happens.
					if ((playlist != null) && (cacheService != null)) {
						AudioItem selectedItem = playlist.getItem(positionOffset + itemId);
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.getUri());
						}
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the track at that position.
				playTrack(positionOffset + itemId);
				break;
			case 15:
				playTrack(positionOffset + itemId);
				break;
			case 16:
				// Groups 16 and 17 pause or stop only when the row is the service's current track
				// on a matching playlist, and they turn auto-play off before sending the intent.
				if (audioService != null) {
					boolean isCurrentTrack = (playlist != null)
					                         && playlist.matches(audioService.getPlaylist())
					                         && playlist.isCurrentIndex(positionOffset + itemId);
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null) {
					boolean isCurrentTrack = (playlist != null)
					                         && playlist.matches(audioService.getPlaylist())
					                         && playlist.isCurrentIndex(positionOffset + itemId);
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// The service is reset when the row is its current track. The cached progress for
				// the item is set to 0 whenever the cache service is bound, and the rows are
				// redrawn if either change happened.
				if (audioService != null && (playlist != null)) {
					boolean refreshed = false;
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
					                         && playlist.isCurrentIndex(positionOffset + itemId);
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.reset();
						if (cacheService != null) {
							cacheService.setProgress(
							    playlist.getItem(positionOffset + itemId).getUri(), 0);
						}
						refreshed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(
						    playlist.getItem(positionOffset + itemId).getUri(), 0);
						refreshed = true;
					}
					// Update the list view in case one of its icons changed.
					if (refreshed) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(positionOffset + itemId);
					if (selectedItem != null) {
						// The cached copy is deleted through the bound service, or else through a
						// DELETE intent.
						if (cacheService != null) {
							cacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent(
							    "com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
							    null,
							    getApplicationContext(),
							    AudioCacheService.class);
							intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				ok = super.onContextItemSelected(item);
			}
		} else {
			ok = super.onContextItemSelected(item);
		}
		return ok;
	}
	
	/** 
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// Two menu resources fill one menu: the share item is configured or removed first, and
		// then the default items are added.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
				if (share != null) {
					// The provider keeps its share history in this file and receives an intent
					// built from the state at the time the menu is created.
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is remembered only when the refresh action is wanted. A spinner requested
		// earlier through progressPending is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		boolean ok = super.onCreateOptionsMenu(menu);
		return ok;
	}

	/**
	 * Handles the options menu actions.
	 */
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that leave ok false are passed on to ActionBarHelper and then to the superclass.
		// The shuffle items never set it.
		boolean ok = false;

 		int itemId = item.getItemId();
 		switch (itemId) {
 		case R.id.stop:
 			if (audioService != null) {
 				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
 			}
 			ok = true;
 			break;
         case R.id.refresh:
         	// The scroll position is saved first, so updateList can restore it when the receiver
         	// shows the expanded playlist.
         	savePosition();
         	expandPlaylist();
             ok = true;
             break;
         case R.id.share:
					startActivity(
					    buildShareIntent());
             ok = true;
        	 break;
 		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
 			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
 			break;
 		case R.id.repeat_mode_all:
			// Without a playlist the repeat items do nothing and return false.
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				ok = true;
			}
 			break;
 		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				ok = true;
			}
 			break;
 		case R.id.repeat_mode_off:
 			if (playlist != null) {
 				setRepeatMode(RepeatMode.OFF, null);
 				ok = true;
 			}
 			break;
		case R.id.goto_current_track:
			{
					if (playlist != null) {
						AudioService service = audioService;
					}
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					ok = true;
			}
	        break;
 		}

        return ok || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
 	}

    /**
     * Shows a message in a reused toast.
     * @param text can be an empty string.
     */
    private void showToast(String text)
    {
    	// One toast is created lazily and reused, so a new message replaces the text of the one
    	// already showing.
    	if ((text != null) && (text.length() > 0)) {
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
     * Returns the display name of a ringtone type.
     */
    private String typeName(int ringtoneType)
    {
        // Only the three RingtoneManager types are accepted. Any other value throws, so callers
        // must pass one of them.
        String type;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
            type = getString(R.string.ringtone);
            break;
		case RingtoneManager.TYPE_NOTIFICATION:
            type = getString(R.string.notification_sound);
            break;
		case RingtoneManager.TYPE_ALARM:
            type = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return type;
    }

    /**
     * Update the current time view.
     * @param text can be an empty string.
     */
    void setTimeText(String text)
    {
    	// The view is looked up on first use and cached, and onStop does not clear it.
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(text);
    	}
    }

    /**
     * Show a status message in the view that would usually just display
     * the title of the current track.
     *
     * @param text can be an empty string
     */
    final void setTitleText(String text)
    {
    	// statusText is updated even when no title view exists, so the text is still compared by
    	// the receivers and saved in onSaveInstanceState.
    	statusText = text;
    	if (titleView == null) {
    		titleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (titleView != null) {
    		titleView.setText(text);
    	}
    }

    /**
     * Starts the PlaylistManager service to expand the playlist. When the
     * service is finished, its broadcast receiver updates the activity's view.
     */
    final void expandPlaylist()
    {
        Context context = getApplicationContext();
    	Intent intent = new Intent(
    			"com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.EXPAND",
			    null,
			    context,
			    Radio116616_PlaylistManager.class);
    	// A playlist built without tracks, carrying only name, mode, owner and repeat off, is
    	// published as the manager's current playlist before the service starts. The track arrays
    	// travel as resource ids together with the file name.
    	Playlist newPlaylist = new PlaylistExpander(this)
    	.setName("Radio116616/radio_playlist_495156_516441_116616")
    	.setExpandMode(ExpandMode.AUTOMATIC)
    	.setPlaylistMode(getPlaybackMode())
    	.setRepeatMode(RepeatMode.OFF)
    	.setOwner(this.getClass().getName())
    	.build();
    	if (newPlaylist != null) {
    		Radio116616_PlaylistManager.setCurrentPlaylist(newPlaylist);
	    	intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116616_track_files);
	    	intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116616_track_titles);
	    	intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116616_track_descriptions);
	    	intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116616_track_types);
	    	intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116616_playlist.json");
	    	intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
        	// The spinner stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
        	// status.
        	showRefreshProgress();
    	} else {
    		// If the builder returns null, the list is redrawn with the existing playlist.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(this.getListView());
    	}
    }

	/**
	 * Returns the playlist mode to use; currently always sequential.
	 */
	final PlaylistMode getPlaybackMode() {
		// The mode comes from the activity's playlist first and then from the service. It defaults
		// to SEQUENTIAL only when neither exists.
		PlaylistMode shuffle = null;
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffle = audioService.getPlaylistMode();
			} else {
				shuffle = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffle;
	}

	private void savePosition() {
		// Save the position of the top visible item.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// With a playlist, its player state name and current index are also stored.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					int trackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackIndex);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns true if the bound audio service is using this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// matches is used rather than identity, so an equivalent playlist object held by the
		// service also counts.
		return (audioService != null)
		       && (playlist != null)
		       && playlist.matches(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		// Telephony is assumed when no TelephonyManager is returned. Only PHONE_TYPE_NONE gives
		// false.
		boolean ok = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				// No phone radio, so it is a Wi-Fi-only device.
				ok = false;
			}
		}
		return ok;
	}
	
	@Override
	protected void onDestroy() {
	    LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		// A running info fetch is cancelled with interruption, and the service reference is
		// dropped. Unbinding is left to onStop.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Free memory faster removing the bitmap immediately.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The row position plus positionOffset gives the playlist index, and negative results are
		// ignored.
		int trackIndex = position + positionOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
	    super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Saves the list position when paused.
	 */
	@Override
 	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();
		
		// The list position is saved on every pause, so updateList can restore it later.
		savePosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {		
	    super.onPrepareDialog(id, d);
		// Dialog 2 is refilled from the trackInfo fields each time it is shown. Dialog 3 starts
		// the fetch that later fills those fields.
		switch (id) {
		case 2:
			// Fill the dialog with the current track info.
			if (showingTrackInfo
					&& (trackInfoView != null)) {
				// A missing or empty title falls back to the no-title string.
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
          if ((trackInfoTitle != null)
              && (trackInfoTitle.length() > 0)) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
				}
				// The artist, album, year, stream and description sections each show or hide their
				// heading, divider and text together, depending on whether the field is non-empty.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null)
            && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
            && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Restore scroll position after re-creating the dialog. 
							sv.post(new RadioScrollRunnable(this, sv));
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
		case 3:
			// Start fetching the track info for the pending item.
			final AudioItem selectedItem = pendingItem;
			if (selectedItem != null) {
				if (selectedItem.getType().isLiveStream()) {
					// A live stream is fetched only when its address differs from lastHtml.
					// Otherwise an empty LoadedTrack is shown straight away.
					if (isNewMetadata(selectedItem.getUri())) {
						pendingItem = selectedItem;
						Radio116616PlaybackListener shoutcastCallback
								= new Radio116616PlaybackListener(this, selectedItem);
						HtmlFetchTask task = new HtmlFetchTask(shoutcastCallback);
						infoTask = task;
						task.execute(selectedItem.getUri());
					} else {
						showMetadata(selectedItem, LoadedTrack.empty());
					}
				} else {
					pendingItem = selectedItem;
					// Supply the activity as the callback.
					Radio116616TrackInfoCallback callback = new Radio116616TrackInfoCallback(this, selectedItem);
					if (selectedItem.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(callback);
						infoTask = task;
						try {
							String fileName = selectedItem.getUri();
							// Assets are opened relative to the playlist folder. For example,
							// folder radio and file a.mp3 give radio/a.mp3, and with a null or
							// empty folder the file name is used alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							String relativePath = ((folder != null) && !"".equals(folder))
							                      ? folder + "/" + fileName
							                      : fileName;
							AssetFileDescriptor afd = getAssets().openFd(relativePath);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the fetch state is cleared and a
							// display task is posted in place of the fetch.
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio116616TrackDisplayTask(this, selectedItem));
							}
						}
					} else {
						StreamFetchTask task = new StreamFetchTask(callback);
						infoTask = task;
						task.execute(selectedItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no pending item, an error task is posted instead.
					handler.post(new Radio116616TrackInfoErrorTask(this));
				}
            }
            break;
 		}
	}

	@Override
 	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is refreshed. An EXPANDED status expands again, SAVED
		// reloads from the file, and any other status does nothing.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			// Refresh the playlist in case new content was posted.
			final PlaylistStatus status = Radio116616_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long defaultMaxAge = 86400000; // One day.
				loadPlaylist(defaultMaxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is kept in the field until onResume applies it and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
  protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Apply the position last used by this view.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}
	
	@Override
  public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the current position of the ListView, so when the activity
		// is automatically reconstructed it has the same position.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// pendingItem is saved only while a fetch is outstanding, and onCreate treats its presence
		// as a request to fetch again.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the view only while the dialog is showing. Otherwise no
		// offset is saved, and onCreate restores 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
	protected void onStart() {
		super.onStart();

 		LifecycleHelper.onStart(this);
		
		// Apply the theme to the action bar.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		// The player type is reloaded from the podcast preferences on every start.
		playerType = PodcastPreferences.loadPlayMode(this);
		
		// Bind to the audio service once; the rest happens when it connects.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
			    "com.mivorio.dev516441.app495156.audio.action.START",
			    null,
			    this,
			    AudioService.class);
			intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only after onStop has cleared it, so repeated
		// starts never register a receiver twice.
		if (audioReceiver == null) {
			IntentFilter filter
					= new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio116616$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter
					= new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio116616$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter
					= new IntentFilter("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio116616$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// This refreshes the controls from the service when it is already bound.
		updateNowPlaying();
	}

	@Override
 	protected void onStop() {
 		super.onStop();
 		// Save an expandable playlist unless the manager is busy with it. 
 		if (playlistIsExpandable
 				&& !Radio116616_PlaylistManager.isSavingOrExpanding(this)) {
 			savePlaylist();
 		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
 		// Unbind from the audio service. 
		if (serviceBound) {
			unbindService(audioConnection);
			// Clearing bindRequested lets the next onStart bind again.
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are forgotten here. setTitleText and resetProgress look them up again when
		// needed.
		titleView = null;
		seekBar = null;
		// This also clears progressPending, so an old spinner request is not shown when the menu
		// is built again.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
 	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	private View trackInfoView;

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
        switch (id) {
        case 0:
			d = DialogFactory.create(this);
            break;
        case 2:
        	{
        		// Track information.
        		LayoutInflater inflater = LayoutInflater.from(this);
        		// The inflated view is kept in trackInfoView so onPrepareDialog and
        		// onSaveInstanceState can reach its children.
        		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        		d = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new Radio116616DismissClickListener(this))
        		.setOnCancelListener(new Radio116616DismissCancelListener(this))
        		.create();
        	}
	    	break;
        case 3:
        	{
            // Shown while the track info is fetched.
	    		ProgressDialog pd = new ProgressDialog(this);
	    		d = pd;
	    		pd.setMessage(getString(R.string.getting_track_info));
	    		pd.setIndeterminate(true);
	    		pd.setOnCancelListener(new RadioCancelTaskListener(this));
        	}
	    	break;
        default:
			d = super.onCreateDialog(id);
        }
        return d;
    }

	private void showRefreshProgress() {
		// Without a refresh item yet, the request is remembered in progressPending and honoured by
		// onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Builds a share intent for the currently playing track or, if none is
	 * playing, the current track of the playlist.
	 */
	private Intent buildShareIntent() {
		String text = "";
		// A service with a track supplies its now-playing text, unless that text is empty or the
		// no-track label, and then the item's address if the item shows it. For example, the text
		// Song plus a shown address gives the listening-to text for Song, a space, and the
		// address. Without a track, the playlist's current item is labelled instead.
		if ((audioService != null) && audioService.hasTrack()) {
			String s = audioService.getNowPlayingText();
			if ((s != null)
					&& (s.length() > 0)
					&& !s.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, s);
			}

			AudioItem selectedItem = audioService.getCurrentItem();
			if ((selectedItem != null)
					&& selectedItem.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += selectedItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = buildTrackLabel(playlist.getCurrentItem());
		}
		// Empty text falls back to listening to the action bar title.
		if (text.length() == 0) {
			text = getString(
			    R.string.listening_to, ActionBarHelper.getTitle(
			        this, themeIndex));
		}
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	private String buildTrackLabel(AudioItem selectedItem) {
		String text = "";
		if (selectedItem != null) {
			String title = selectedItem.getTitle();
			if ((title != null)
					&& (title.length() > 0)) {
				text = title;
				String album = selectedItem.getAlbum();
				String artist = selectedItem.getArtist();
				String year = selectedItem.getYear();
				// Details follow the title in brackets, separated by commas, with the album first
				// when present. For example, title T with artist A and year Y gives T (A, Y).
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					text += " (";
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasArtist) {
						text += artist;
						if (hasYear) {
							text += ", " + year;
						}
					} else {
						if (hasYear) {
							text += year;
						}
					}
					text += ")";
				}
				// Append the address when the item asks for it.
				if (selectedItem.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += selectedItem.getUri();
				}
			} else {
				// With no title, the address alone is used, or nothing if there is no address.
				String url = selectedItem.getUri();
				if ((url != null)
						&& (url.length() > 0)) {
					text = selectedItem.getUri();
				}
			}
		}
		// Every result is wrapped in the listening_to string, an empty one included.
		text = getString(R.string.listening_to, text);
		return text;
	}
	
	final void updateNowPlaying() {
		// Nothing happens unless the service is playing this playlist.
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				// Restore title, if necessary.
				if (titleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				
				int currentPosition = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				// While playing, the progress task is scheduled one second later on the time view.
				// Without that view, no update is scheduled.
				if (audioService.isPlaying()
						&& (currentTimeView != null)) {
					// This task handles the time updates.
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playing and the service is on this playlist, and play shows
		// otherwise. When both buttons exist, exactly one of them is visible.
		boolean active = isPlaying && isPlayingPlaylist();
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
					if (active) {
						playButton.setVisibility(View.GONE);
					} else {
						playButton.setVisibility(View.VISIBLE);
					}
			}
			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
					if (active) {
						pauseButton.setVisibility(View.VISIBLE);
					} else {
						pauseButton.setVisibility(View.GONE);
					}
			}
	}

    /**
	 * Returns true if the given address differs from the one whose track
	 * info was looked up last.
	 */
	boolean isNewMetadata(String html) {
		boolean isNewHtml;
		// A null address is never new. For example, if lastHtml is x, then x gives false and y
		// gives true.
		if (html != null) {
			if (html.equals(lastHtml)) {
				isNewHtml = false;
			} else {
				isNewHtml = true;
			}
		} else {
			isNewHtml = false;
		}
		return isNewHtml;
	}

	/**
	 * Starts playing the track at the given playlist index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// The index is set before the adapter check, so the selection moves even when playback
			// cannot start.
			playlist.setCurrentIndex(index);
		}
		// Playback starts only when the adapter has an item at this index and an audio service is
		// present.
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing titleView makes updateNowPlaying reset the title to the service's
			// now-playing text.
			titleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// If the activity is not bound yet, the same play intent is reused to bind.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Starts the PlaylistManager service to save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.SAVE", null,
		                           this, Radio116616_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116616_playlist.json");
		// The playlist is passed through the manager's static current-playlist slot, which must be
		// filled before the service starts. The file name is the same one that loadPlaylist uses.
		Radio116616_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Fills the track-info fields from the item and any stream metadata.
	 */
	void applyTrackInfo(AudioItem item, LoadedTrack info) {
		// The comparison with LoadedTrack.empty() uses reference identity, so only that exact
		// object counts as having no info.
		if (info != null && info != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// A song title goes under the item title after a blank line. For example, item
				// Station and song Song give Station, two line separators, then Song.
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The stream info has five lines: online or offline (a non-zero status means online),
			// current and unique listeners, peak listeners, maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
					        ? getString(R.string.metadata_status_online)
					        : getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
					                  info.getCurrentListeners(), info.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, info.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections for
		// fetched track info.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns true if a cached copy of the given address exists.
	 */
	boolean isCached(String uri) {
		// The checks short-circuit, so getPath is only called for a non-empty address while the
		// cache service is present.
		return cacheService != null && uri != null && uri.length() > 0
		       && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * service's current track selected in it.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		// When the service holds a different playlist object that does not match the new one, the
		// method returns without handing anything over. If it matches, the new playlist takes the
		// service's current index. When the old index is -1 or no longer points at the service's
		// item, the index is looked up by item and then by address. An index that is not found
		// leaves the new playlist's own index unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				if (!current.equals(playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state whenever the service already
				// had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Unless the method returned early, the service always ends up with the new playlist,
			// even if it had none before.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The method is static, so the audio receiver calls it through the class.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Stops the time view blinking and makes it visible.
	 */
	void stopTimeBlink() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			// The view is forced visible after stopping, whatever phase the blink was in.
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Resets the seek bar and the time view to the start.
	 */
	void resetProgress() {
		// The seek bar is looked up again if onStop cleared it.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * True while the track-info dialog is showing.
	 */
	boolean showingTrackInfo;

}
