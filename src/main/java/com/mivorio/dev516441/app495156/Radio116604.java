/*
 * Runs a list screen for a radio playlist. It shows the tracks and drives a bound AudioService
 * through start-service intents for play, pause, stop, previous and next. Broadcast receivers
 * mirror the service's state back into the title text, time text, seek bar and play/pause buttons.
 * The playlist either comes straight from resource arrays or, when expandable, is loaded, expanded
 * and saved by Radio116604_PlaylistManager, whose broadcasts swap the new list in and hand it to
 * the service. onStart binds the service and registers three receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so these steps must stay paired.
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
import android.content.res.AssetManager;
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

public class Radio116604 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Compared with a live stream's URI by isNewHtml to decide whether its track info must be
     * fetched again, and kept across recreation under the key LastBad7Html. Because it is
     * volatile, a write from any thread is seen by later reads on the UI thread.
     */
    volatile String lastHtml;

    private PlaylistManagerReceiver playlistManagerReceiver;

    private static boolean enabledByDefault = true;

    /**
     * True when the playlist is built through Radio116604_PlaylistManager rather than straight
     * from resources. It gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshList may auto-play track 0 and then clears the flag. onCreate resets it to
     * false.
     */
    boolean restoreSelection;
    private boolean retainingConfig;
	/**
	 * Added to a list row position to get a playlist index in onCreateContextMenu,
	 * onContextItemSelected and onListItemClick.
	 */
	private int pageOffset;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
	 * then shows the spinner once the item has been found.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh action stays in the options menu; onCreateOptionsMenu removes it
	 * when this is false.
	 */
	private boolean refreshNeeded;
    AudioCacheService audioCacheService;
	private CacheRefreshTask refreshTask;
	private MenuItem refreshItem;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused, so repeated mode changes replace its text instead of queueing new
	 * toasts. showToast creates it on first use.
	 */
	private Toast toast = null;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * The trackInfo* strings are filled by applyMetadata and read by onPrepareDialog to fill
     * dialog 2. They survive recreation through onSaveInstanceState.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. A non-null value restored in onCreate means a fetch
	 * was in progress before recreation.
	 */
	AudioItem trackInfoItem;
	MetadataTask trackInfoTask;
	private View trackInfoView;

	Playlist playlist;
	private Parcelable listState;
	/**
	 * Scroll offset of the track info dialog's scroll view, captured in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int scrollY;

	AudioCacheStore backgroundTask;
	
    AudioService audioService;
    private ServiceConnection audioServiceConnection = new RadioPlaybackConnection(this);
    private ServiceConnection audioCacheServiceConnection = new RadioCacheConnection(this);
	boolean serviceReady;
	private SetRingtoneReceiver setRingtoneReceiver;
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from calling bindService again while a bind is pending; onStop
	 * clears it together with serviceBound.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * The ringtone, notification and alarm entries start disabled and sharing starts enabled.
	 * onCreateContextMenu checks these flags before adding an entry, and onContextItemSelected
	 * checks them again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Chooses between a ShareActionProvider on the share menu item and a plain share item handled
	 * by onOptionsItemSelected.
	 */
	private boolean shareActionEnabled = false;
	boolean dialogPending = false;
	/**
	 * Created during construction on the UI thread, so the metadata and error runnables posted to
	 * it run on that thread.
	 */
	private final Handler handler = new Handler();
	
	private int displayRotation = -1;
	boolean showingTrackInfo;

	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	SeekBar seekBar;
	TextView timeText;
	/**
	 * Ticker that repeatedly runs the blink runnable. The Paused broadcast starts it, and
	 * Preparing, Playing and Stopped stop it.
	 */
	ProgressController playbackTicker = new ProgressController(new Radio116604BlinkRunnable(this));
	/**
	 * Posted to the time text view one second ahead by updateNowPlaying while the service is
	 * playing.
	 */
	Runnable progressUpdater = new Radio116604ProgressUpdater(this);
	
	/**
	 * Builds share text for an item. With a title, any non-empty artist, album and year are added
	 * in parentheses, comma-separated; for example title Song, artist A, no album and year 1999
	 * give "Song (A, 1999)". The URI is then appended if the item shows it. Without a title the
	 * URI alone is used, and with neither, or a null item, the text is empty. The result is always
	 * passed through the listening_to format string.
	 */
	private String describeItem(AudioItem item) {
		String desc = "";
		if (item != null) {
			desc = item.getTitle();
			if (desc == null || desc.length() <= 0) {
				desc = item.getUri();
				if (desc != null && desc.length() > 0) {
					desc = item.getUri();
				} else {
					desc = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					desc += " (";
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasAlbum) {
						desc += album;
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasYear) {
						desc += year;
					}
					desc += ")";
				}
				// The URI is added only in the titled branch, because an untitled item already
				// shows its URI alone.
				if (item.showsUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, desc);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleHelper sees the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Routes the control buttons by view id. Play, pause and stop reach the service only once it
     * is bound. Previous and next go to the service only when it is playing this playlist;
     * otherwise they move the local playlist cursor and redraw the list.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
	    	int id = v.getId();
	    	if (id == R.id.play) {
	    		if (audioService != null) {
	    			// The service is given this playlist before playing, so TRACK_INDEX refers to
	    			// it. With no playlist, index 0 is sent.
	    			audioService.setPlaylist(playlist);
	    			audioService.refreshPlaylist();
		    		Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		    		serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
	    		}
	    	} else if (id == R.id.pause) {
	    		if (audioService != null) {
		    		Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
	    		}
	    	} else if (id == R.id.stop) {
	    		if (audioService != null) {
		    		Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
	    		}
	    	} else if (id == R.id.prev) {
	    		if (isPlayingOurPlaylist()) {
		    		Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
            	} else if (playlist != null) {
					// Only the local cursor moves here and playback is not started.
					// notifyDataSetChanged redraws the rows so the new current index shows.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
            	} else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
	    	} else if (id == R.id.next) {
	    		if (isPlayingOurPlaylist()) {
		    		Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
            	} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
            	} else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		// Toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL switches
	    		// back to SEQUENTIAL.
	    		PlaylistMode mode = getPlayMode();
	    		if (mode == PlaylistMode.SEQUENTIAL) {
	    			setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		} else {
	    			setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		// Reads the stored repeat mode, defaulting to OFF, and cycles OFF to ONE_TRACK to
	    		// ALL_TRACKS and back to OFF. setRepeatMode writes the new value under the same
	    		// key. A stored name that is not a RepeatMode makes valueOf throw.
	    		RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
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
    
    /**
     * The item id is the row position and the group id selects the action; an id of -1 goes
     * straight to the superclass. Each listed group reports handled even when a flag or null check
     * made it do nothing, while unlisted groups fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
		int index = item.getItemId();
		if (index != -1) {
			// Adding pageOffset turns the row position into a playlist index, the same mapping
			// used by onCreateContextMenu and onListItemClick.
			index = index + pageOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}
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
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// The item is remembered before showDialog(3) so that onPrepareDialog can
						// pick the fetch task for it.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Groups 11 and 12 download only cacheable, non-live items. Group 11 asks for
					// autoplay after the download and group 12 does not. Without a bound cache
					// service, the same request is sent as an intent to AudioCacheService.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
	        				audioCacheService.download(audioItem.getUri(), false, true);
						} else {
			    			Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
			    			intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
			    			startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
	        				audioCacheService.download(audioItem.getUri(), false, false);
						} else {
			    			Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
			    			intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
			    			startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start the chosen track.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop act only when the service holds this playlist and the chosen row
				// is its current track. Autoplay is turned off before the intent is sent.
				if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
	    			audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
	    			audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 18:
				// Resets the saved playback position to 0. For the current track of this playlist
				// the player is also reset. For any other item only the cache progress is cleared,
				// and only when the cache service is bound. The list is redrawn only if something
				// changed.
				if (audioService != null && playlist != null) {
					boolean refreshed = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		    			audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
		    			audioService.reset();
	            		if (audioCacheService != null) {
	            			audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
	            		}
	            		refreshed = true;
					} else if (audioCacheService != null) {
	        			audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
	        			refreshed = true;
					}
	            	if (refreshed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
	            	}
				}
				break;
			// Deletes the cached copy, either through the bound cache service or through an
			// AudioCacheService intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
			    			Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
			    			startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
    		handled = super.onContextItemSelected(item);
		}
    	
    	return handled;
    }

    /**
     * Inflates the layout and controls, applies the theme and restores saved fields. It then gets
     * a playlist in one of three ways: it waits for a load or expand already running in
     * Radio116604_PlaylistManager, asks the manager to load the saved list, or builds the list
     * straight from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicStub != null) {
			musicStub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 means the inflated layout keeps its own root id instead of
			// having it replaced.
			musicStub.setInflatedId(-1);
			View view = musicStub.inflate();
			if (view == null) {
				musicStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					int color;
					// If parsing fails, the exception is caught and the default text color is
					// kept.
					try {
						color = Color.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException x) {
					}
				}
			}
		}
		
		// Each button is looked up only if not cached yet, and each gets this activity as its
		// click listener.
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
        
        if (themeIndex == -1) {
        	themeIndex = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        // Registers the list so that a long press opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
    	View v = findViewById(R.id.background_frosting);
    	if (v != null) {
    		v.setBackgroundColor(0x7f333333);
    	}

        // hasTrackInfo is true when a track info fetch or the track info dialog was active before
        // recreation. It is used below to keep the saved playlist from expiring.
        boolean hasTrackInfo = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastHtml = savedInstanceState.getString("LastBad7Html");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		hasTrackInfo = true;
        	} else {
        		hasTrackInfo = showingTrackInfo;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         	statusText = savedInstanceState.getString("StatusText");
        	// The saved status text is pushed back into the title view right away.
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        restoreSelection = false;
		// If the manager is already loading or expanding, no new request is sent, and its
		// broadcast will deliver the playlist. Only a fresh start recomputes whether the list is
		// expandable, because after recreation that flag was restored from the bundle.
		if (Radio116604_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116604_track_types, R.array.Radio116604_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Radio116604_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// An expandable list asks the manager to load the saved file with an age limit of
			// 86400000 ms, which is 24 hours. A fixed list is built here from the track resource
			// arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116604_track_types, R.array.Radio116604_track_files);
			if (playlistExpandable) {
		        refreshNeeded = true;
                //don't expire the saved list if we're showing the track info dialog
        		loadPlaylist(showingTrackInfo || hasTrackInfo ? 0 : 86400000L);
			} else {
				playlist = new PlaylistExpander(this).setName("Radio116604/radio_playlist_495156_516441_116604")
						.setTracks(this, R.array.Radio116604_track_files, R.array.Radio116604_track_titles, R.array.Radio116604_track_descriptions, R.array.Radio116604_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlayMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
		        refreshList(listView);
			}
		}
        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

		// Records the display rotation at creation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }
    
    /**
     * Builds the long-press menu only for a valid playlist index. Each entry uses the row position
     * as its id and the group as its action code (6 info, 1 ringtone, 2 notification, 3 alarm, 4
     * share), which onContextItemSelected decodes. The ringtone entry also requires telephony, as
     * reported by hasPhoneService.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int index = info.position + pageOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when an item exists at that index.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }
    
    /**
     * Dialog 3 is an indeterminate progress dialog shown while track info is fetched, and
     * cancelling it runs CancelTrackLoadListener. Dialog 2 shows the track info layout, kept in
     * trackInfoView for onPrepareDialog to fill, with OK and cancel going to flag listeners.
     * Dialog 0 comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch(id) {
        case 0:
        	dialog = DialogFactory.create(this);
            break;
        case 3:
			ProgressDialog prog = new ProgressDialog(this);
			dialog = prog;
        	prog.setMessage(getString(R.string.getting_track_info));
        	prog.setIndeterminate(true);
        	prog.setOnCancelListener(new CancelTrackLoadListener(this));
            break;
        case 2:
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.track_info_dialog_title)
        	.setView(trackInfoView)
        	.setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
        	.setOnCancelListener(new CancelFlagListener(this))
        	.create();
            break;
        default:
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

	/**
	 * When shareActionEnabled is set, the share item gets a ShareActionProvider loaded with the
	 * buildShareIntent text at menu creation; otherwise the item is removed. The refresh item is
	 * kept only when refreshNeeded is set, and a spinner requested earlier is shown now that the
	 * item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
        super.onDestroy();
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	trackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
        }
    }

    /**
     * Row position plus pageOffset gives the playlist index, and a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = position + pageOffset;
    	if (index >= 0) {
    		playTrack(index);
    	}
    	super.onListItemClick(l, v, position, id);
    }

	/**
	 * Handles the stop, refresh, share, shuffle, repeat and current-track items. The shuffle items
	 * change the mode but leave handled false, so ActionBarHelper and then the superclass still
	 * see them. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
		case R.id.stop:
    		if (audioService != null) {
	    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
    		}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding so that refreshList can restore it
			// when the new list arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent i = buildShareIntent();
			startActivity(i);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// only run if we don't already have an overriding handler
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		// only run if we don't already have an overriding handler
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
    /**
     * Saves the scroll position and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
		LifecycleHelper.onPause(this);
        super.onPause();
        
    	savePosition();
    	
        // onRetainNonConfigurationInstance sets retainingConfig, and it is reset here.
        retainingConfig = false;
    }

    /**
     * For dialog 2, fills the track info view from the trackInfo* fields. An empty title shows
     * track_has_no_title. Artist, album, year, shoutcast and description each hide their heading,
     * line and text when empty and show them otherwise. For dialog 3, starts the background fetch
     * that matches trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == 2) {
    		if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                	String curTitle = trackInfoTitle;
                	if (curTitle == null || curTitle.length() <= 0) {
                		text.setText(getString(R.string.track_has_no_title));
                	} else {
                		text.setText(curTitle);
                	}
                }

        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
            	text = (TextView) trackInfoView.findViewById(R.id.artist_text);
        		String curArtist = trackInfoArtist;
            	if (curArtist == null || curArtist.length() <= 0) {
            		if (artistHeading != null) {
                		artistHeading.setVisibility(View.GONE);
            		}
            		if (artistLine != null) {
	            		artistLine.setVisibility(View.GONE);
            		}
            		if (text != null) {
	            		text.setVisibility(View.GONE);
            		}
            	} else {
            		if (artistHeading != null) {
	            		artistHeading.setVisibility(View.VISIBLE);
            		}
            		if (artistLine != null) {
	            		artistLine.setVisibility(View.VISIBLE);
            		}
            		if (text != null) {
	                	text.setText(curArtist);
	            		text.setVisibility(View.VISIBLE);
            		}
            	}
            	
        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);
            	text = (TextView) trackInfoView.findViewById(R.id.album_text);
        		String curAlbum = trackInfoAlbum;
            	if (curAlbum == null || curAlbum.length() <= 0) {
            		if (albumHeading != null) {
	            		albumHeading.setVisibility(View.GONE);
            		}
            		if (albumLine != null) {
	            		albumLine.setVisibility(View.GONE);
            		}
            		if (text != null) {
	            		text.setVisibility(View.GONE);
            		}
            	} else {
            		if (albumHeading != null) {
	            		albumHeading.setVisibility(View.VISIBLE);
            		}
            		if (albumLine != null) {
	            		albumLine.setVisibility(View.VISIBLE);
            		}
            		if (text != null) {
	                	text.setText(curAlbum);
	            		text.setVisibility(View.VISIBLE);
            		}
            	}
            	
        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        		View yearLine = trackInfoView.findViewById(R.id.year_line);
            	text = (TextView) trackInfoView.findViewById(R.id.year_text);
        		String curYear = trackInfoYear;
            	if (curYear == null || curYear.length() <= 0) {
            		if (yearHeading != null) {
	            		yearHeading.setVisibility(View.GONE);
            		}
            		if (yearLine != null) {
	            		yearLine.setVisibility(View.GONE);
            		}
            		if (text != null) {
	            		text.setVisibility(View.GONE);
            		}
            	} else {
            		if (yearHeading != null) {
	            		yearHeading.setVisibility(View.VISIBLE);
            		}
            		if (yearLine != null) {
	            		yearLine.setVisibility(View.VISIBLE);
            		}
            		if (text != null) {
	                	text.setText(curYear);
	            		text.setVisibility(View.VISIBLE);
            		}
            	}
        	
        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            	text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		String curShoutcast = trackInfoShoutcast;
            	if (curShoutcast == null || curShoutcast.length() <= 0) {
            		if (shoutcastHeading != null) {
	            		shoutcastHeading.setVisibility(View.GONE);
            		}
            		if (shoutcastLine != null) {
	            		shoutcastLine.setVisibility(View.GONE);
            		}
            		if (text != null) {
	            		text.setVisibility(View.GONE);
            		}
            	} else {
            		if (shoutcastHeading != null) {
	            		shoutcastHeading.setVisibility(View.VISIBLE);
            		}
            		if (shoutcastLine != null) {
	            		shoutcastLine.setVisibility(View.VISIBLE);
            		}
            		if (text != null) {
	                	text.setText(curShoutcast);
	            		text.setVisibility(View.VISIBLE);
            		}
            	}
            	
        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            	text = (TextView) trackInfoView.findViewById(R.id.description_text);
        		String curDescription = trackInfoDescription;
            	if (curDescription == null || curDescription.length() <= 0) {
            		if (descriptionHeading != null) {
	            		descriptionHeading.setVisibility(View.GONE);
            		}
            		if (descriptionLine != null) {
	            		descriptionLine.setVisibility(View.GONE);
            		}
            		if (text != null) {
	            		text.setVisibility(View.GONE);
            		}
            	} else {
            		if (descriptionHeading != null) {
	            		descriptionHeading.setVisibility(View.VISIBLE);
            		}
            		if (descriptionLine != null) {
	            		descriptionLine.setVisibility(View.VISIBLE);
            		}
            		if (text != null) {
	                	text.setText(curDescription);
	            		text.setVisibility(View.VISIBLE);
                    	// Posting runs the scroll runnable after the current message, once the
                    	// newly set description is in the view.
                    	ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    	if (sv != null) {
							sv.post(new Radio116604ScrollToPositionRunnable(this, sv));
                    	}
            		}
            	}
    		}
    	} else if (id == 3) {
    		AudioItem item = trackInfoItem;
    		if (item != null) {
    			// Live streams are fetched as HTML only when the URI differs from lastHtml.
    			// Otherwise the metadata is shown from LoadedTrack.empty() without starting a
    			// fetch.
    			if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						TrackLoadListener fetchCallback = new TrackLoadListener(this, item);
	    				HtmlFetchTask task = new HtmlFetchTask(fetchCallback);
	    				trackInfoTask = task;
	    				task.execute(item.getUri());
	    			} else {
						showMetadata(item, LoadedTrack.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoCallback getTrackInfoCallback = new TrackInfoCallback(this, item);
					// Asset items open a file descriptor from the app assets, prefixed by the
					// playlist folder when one is set: folder f and URI a.mp3 give f/a.mp3. Other
					// non-live items are fetched by URI.
					if (item.isAsset()) {
	    				AssetFetchTask task = new AssetFetchTask(getTrackInfoCallback);
	    				trackInfoTask = task;
	    				try {
	    					AssetManager assets = getAssets();
	        				String filename = item.getUri();
	            			String sourceFolder = playlist != null ? playlist.getFolder() : null;
	            			if (sourceFolder != null && !"".equals(sourceFolder)) {
	                			filename = sourceFolder + "/" + filename;
	            			}
							AssetFileDescriptor fd = assets.openFd(filename);
		    				task.execute(fd);
	    				} catch (IOException x) {
	    					x.printStackTrace();
	    					trackInfoTask = null;
	                		trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}
	    				}
	    			} else {
	    				StreamFetchTask task = new StreamFetchTask(getTrackInfoCallback);
	    				trackInfoTask = task;
	    				task.execute(item.getUri());
	    			}
				}
    		} else {
				// With no item to look up, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new Radio116604TrackInfoErrorRunnable(this));
				}
    		}
    	}
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * For an expandable list, acts on the manager's stored status. EXPANDED triggers a fresh
     * expand, and SAVED reloads the saved file with the same 24-hour limit used in onCreate; other
     * statuses do nothing.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116604_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    /**
     * List state from onRestoreInstanceState is applied once and then cleared, so later resumes
     * keep the current scroll.
     */
    @Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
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

    /**
     * Writes every key that onCreate reads back, plus listState, which onRestoreInstanceState
     * passes on to onResume. The track info scroll offset is captured only while that dialog is
     * showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
    		View view = trackInfoView.findViewById(R.id.scrollview);
    		if (view != null) {
				scrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
    		}
    	}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
		LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
    	
        // The player type is reloaded from preferences on every start.
        playerType = PodcastPreferences.loadPlayMode(this);

		// Binds AudioService once, with the same START action and player type that the play button
		// uses.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if not already held, and onStop unregisters it and sets
		// it back to null, so the two methods must stay paired.
		if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
		}

    	if (setRingtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET"); 
        	filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
    	}

    	if (playlistManagerReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
    	}

		// Brings the title, time and buttons up to date after the receivers are in place.
		updateNowPlaying();
	}

	/**
	 * Stores the playlist in the manager's current-playlist slot before starting the SAVE request,
	 * so the save works on this playlist and writes Radio116604_playlist.json.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.SAVE", null, this, Radio116604_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116604_playlist.json");
		Radio116604_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its pixel offset. For example, row 5 scrolled 12 px off the
	 * top stores listIndex 5 and listTop -12, which refreshList passes to setSelectionFromTop. An
	 * empty list stores top 0. The player state and current track are stored too when a playlist
	 * exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
    
    @Override
    protected void onStop() {
    	super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio116604_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

    	if (refreshTask != null) {
			refreshTask.cancel(true);
	    	refreshTask = null;
    	}
    	if (serviceBound) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		serviceBindRequested = false;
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
        // Cached views are dropped so that later calls look them up again.
        trackTitleView = null;
        seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns true for a non-null string that differs from lastHtml; null never counts as new.
     */
    private boolean isNewHtml(String html) {
    	return html != null && !html.equals(lastHtml);
    }
    
	/**
	 * Moves the playlist cursor and then, if the adapter holds an item at that position and the
	 * service is bound, hands the playlist to the service with autoplay off and starts playing
	 * TRACK_INDEX. The title view is forgotten so the next updateNowPlaying rewrites the title. If
	 * the service is not bound, it is bound with the same intent.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter position is used as the playlist index here, so the two must line up.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
    		Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		serviceIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	final void setTrackTitle(String title) {
		// statusText keeps the text even when no title view exists, so onSaveInstanceState can
		// still save it.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Set an item (ringtone, notification, or alarm) to some sound data
	 * @param index playlist index of the track
	 * @param ringtoneType Either RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
	 */
	private void setAsSound(int index, int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, valid index, not a live
		// stream, and then telephony, which is required only for ringtones. Each failure shows its
		// own toast. The work itself goes to SetRingtoneService with the item, the playlist folder
		// and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
		    				Intent intent = new Intent(this, SetRingtoneService.class);
		    				intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
		    				intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    				intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		    				startService(intent);
		    			} else {
		    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the spinner on the refresh item, or records the request in progressPending if the menu
	 * does not exist yet.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * A device reporting PHONE_TYPE_NONE has no telephony, and a missing TelephonyManager counts
	 * as having it.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean phone = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return phone;
	}
	
	/**
	 * Prefers the service's now-playing text when it has a track, skipping the no_track
	 * placeholder and appending the URI when the item shows it. Otherwise it describes the
	 * playlist's current item. If the text is still empty, it shares listening_to with the app
	 * title. The result is a text/plain ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);
		return i;
	}

	/**
	 * Builds a playlist without calling setTracks, using the current play mode, and stores it as
	 * the manager's current playlist. It then asks the manager to expand it from the track
	 * resource arrays and save it afterwards. The spinner stays until PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING arrives. If build returns null, a toast is shown and the existing list is
	 * redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116604_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this).setName("Radio116604/radio_playlist_495156_516441_116604")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlayMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName());
		
		Playlist p = expander.build();
		if (p != null) {
			Radio116604_PlaylistManager.setCurrentPlaylist(p);
			
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116604_track_files);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116604_track_titles);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116604_track_descriptions);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116604_track_types);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116604_playlist.json");
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Falls back from this playlist's mode to the service's mode, and then to SEQUENTIAL.
	 */
	final PlaylistMode getPlayMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Creates the adapter on first use, or points the existing one at the current playlist. It
	 * then restores the scroll saved by savePosition, using row 0 and offset 0 when nothing was
	 * saved.
	 */
	private void refreshList(ListView lv) {
    	if (lv != null) {
    		if (getListAdapter() == null) {
    	        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116604));
    		} else {
    			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null) {
    				adapter.setPlaylist(playlist);
    			}
    		}
    		
    		SharedPreferences prefs = getPreferences(0);
    		if (prefs != null) {
    			int index = prefs.getInt("listIndex", 0);
    			int top = prefs.getInt("listTop", 0);
    			getListView().setSelectionFromTop(index, top);
    		}
    		
    		// Auto-plays track 0 only when the service is stopped, or paused on another list. The
    		// flag is cleared either way.
    		if (restoreSelection && playlist != null && audioService != null) {
    			boolean isPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
					playTrack(0);
				}
    			restoreSelection = false;
    		}
    	}
	}

	/**
	 * Clears the pending fetch state and posts the display runnable to the handler, so the dialog
	 * update runs on the UI thread whichever thread calls this.
	 */
	void showMetadata(AudioItem audioItem, LoadedTrack stats) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowTrackMetadataRunnable(this, audioItem, stats));
		}
	}

	/**
	 * With real stats, the title becomes the item title, two line separators and the song title.
	 * The shoutcast text lists online or offline status, current and unique listeners, peak, max
	 * and bitrate on separate lines. With no stats, the item title is used and the shoutcast text
	 * is empty. Artist, album and year are always cleared, and the description comes from the
	 * item.
	 */
	void applyMetadata(AudioItem item, LoadedTrack stats) {
		// The comparison is by identity, so only the shared LoadedTrack.empty() instance counts as
		// no data.
		if (stats != null && stats != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			if (stats.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + stats.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(stats.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * service's path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a freshly loaded or expanded playlist to the bound service. Where possible it keeps
	 * the service's current track and player state, so that a playing stream is not lost when the
	 * list object is replaced.
	 */
	void assignToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the service holds a playlist that is not equal to this one, the new
				// playlist must match it or nothing is assigned. On a match, the service's current
				// track position is carried over.
				if (!current.equals(playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service playlist's index is kept only if it still points at the item the
					// service is playing. Otherwise that item is looked up in the new playlist,
					// first as an item and then by URI. It stays -1 when the service has no
					// current item.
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
				// Whenever the service already had a playlist, the new playlist takes over its
				// player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Asks the manager to load Radio116604_playlist.json with the given age limit. The replies
	 * arrive as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.LOAD", null, this, Radio116604_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116604_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Applies the mode to this playlist and to the service's playlist, which may be different
	 * objects. The mode is stored as PLAYLIST_MODE, and the message is shown only if one is given.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist cur = null;
		if (audioService != null) {
			cur = audioService.getPlaylist();
		}
		if (cur != null) {
			cur.setPlaylistMode(mode);
		}
        SharedPreferences audioPrefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if (audioPrefs != null) {
        	SharedPreferences.Editor edit = audioPrefs.edit();
        	if (edit != null) {
        		edit.putString("PLAYLIST_MODE", mode.name());
        		edit.commit();
        	}
        }
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern for repeat mode, except that it is set on the service itself. REPEAT_MODE is
	 * the key that onClick cycles through.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
        SharedPreferences audioPrefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if (audioPrefs != null) {
        	SharedPreferences.Editor edit = audioPrefs.edit();
        	if (edit != null) {
        		edit.putString("REPEAT_MODE", mode.name());
        		edit.commit();
        	}
        }
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown and play hidden only when playing and the service holds this playlist; any
	 * other case shows play.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean ourPlaylist = isPlaying && isPlayingOurPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
		if (playButton != null) {
			playButton.setVisibility(ourPlaylist ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(ourPlaylist ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Acts only when the service is playing this playlist. It sets the title only when no title
	 * view is cached, and sets the time from the service position, using 0:00 for -1 or no track.
	 * While playing it queues progressUpdater after one second, and it always syncs the buttons.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingOurPlaylist()) {
			if (audioService.hasTrack()) {
		        if (trackTitleView == null) {
		        	setTrackTitle(audioService.getNowPlayingText());
		        }
		        int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
		        if (audioService.isPlaying() && timeText != null) {
		        	timeText.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	void setTimeText(String text) {
    	if (timeText == null) {
    		timeText = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeText != null) {
    		timeText.setText(text);
    	}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void startBlinking() {
		if (playbackTicker != null) {
			playbackTicker.start();
		}
	}

	void stopBlinking() {
		// The ticker is stopped only when the time text view exists, and the view is left visible
		// afterwards.
		if (playbackTicker != null && timeText != null) {
			playbackTicker.stop();
			timeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when the service is bound, a playlist exists and it matches the service's playlist.
	 */
	final boolean isPlayingOurPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio116604 radio;

		@Override
	    public void onReceive(Context context, Intent intent) {
	    }
	}

	/**
	 * Updates the screen from AudioService broadcasts, and ignores each one unless the service is
	 * playing this playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio116604 radio;

		public AudioServiceReceiver(Radio116604 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if (!radio.isPlayingOurPlaylist()) {
	    		return;
	    	}
			if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				PlayerState state = PlayerState.valueOf(extra);
				switch (state) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayButtons(true);
					radio.stopBlinking();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Paused:
					radio.updatePlayButtons(false);
					radio.startBlinking();
					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayButtons(true);
					radio.stopBlinking();
					break;
				// On stop, the seek bar and time reset, and the title is blanked unless it already
				// shows no_track.
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayButtons(false);
					radio.stopBlinking();
			        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Every state change redraws the rows.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
				// The position updates the seek bar when it exists, and updates the time text in
				// both cases.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
	    	} else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		String text = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
	    		// Empty text becomes no_track. When the service is stopped and the title shows
	    		// something other than no_track, the title is blanked instead.
	    		if (text == null || text.length() == 0) {
	    			text = radio.getString(R.string.no_track);
	    		} else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped
	    				&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					text = "";
	    		}
	    		radio.setTrackTitle(text);
	    	} else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
	    		
	    	} else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) { 
	    		String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
	    		if (errorMessage != null) {
		    		radio.setTrackTitle(errorMessage);
	    		}
	    	}
		}
	}

	/**
	 * Receives results from Radio116604_PlaylistManager and installs the new playlist in the
	 * activity and the service.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio116604 radio;

		public PlaylistManagerReceiver(Radio116604 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// matches is computed against the old playlist before it is replaced. A service
				// that held the old list, or none, is then moved to the new one below.
				boolean matches = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
				RepeatMode mode = RepeatMode.OFF;
				PlaylistMode playMode = radio.getPlayMode();
				Playlist p = Radio116604_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					radio.playlist = p;
					radio.playlist.setRepeatMode(mode);
					radio.playlist.setPlaylistMode(playMode);
					// Repeat is forced to OFF and the play mode is kept. The list is handed to the
					// service, shown, and saved back through the manager.
					radio.assignToService(radio.playlist);
					radio.refreshList(radio.getListView());
					radio.savePlaylist();
					if (matches) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
					radio.updateNowPlaying();
					if (radio.audioService != null && radio.isPlayingOurPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
						radio.startBlinking();
					}
				}
	    	} else if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    		// With no saved list to load, the playlist is built by expanding.
	    		radio.expandPlaylist();
	    	} else if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    	} else if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same install as PLAYLIST_LOADED but without savePlaylist, because the expand
				// request already carried SAVE_AFTER_EXPANDING. The spinner is hidden whether or
				// not a playlist arrived.
				boolean matches = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
				RepeatMode mode = RepeatMode.OFF;
				PlaylistMode playMode = radio.getPlayMode();
				Playlist p = Radio116604_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					radio.playlist = p;
					radio.playlist.setRepeatMode(mode);
					radio.playlist.setPlaylistMode(playMode);
					radio.assignToService(radio.playlist);
					radio.refreshList(radio.getListView());
					if (matches) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}
				radio.hideRefreshProgress();
	    	} else if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.ERROR".equals(action)) {
	    		String statusStr = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
	    		if (statusStr != null) {
	    			// Only ERROR_EXPANDING hides the spinner, and other statuses are ignored. A
	    			// status name that is not a PlaylistStatus makes valueOf throw.
	    			PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
	    			switch (status) {
	    			case ERROR_EXPANDING:
	    				radio.hideRefreshProgress();
	    				break;
	    			default:
	    				break;
	    			}
	    		}
	    	}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio116604 radio;

		public SetRingtoneReceiver(Radio116604 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
