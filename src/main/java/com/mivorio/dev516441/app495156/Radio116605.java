/*
 * Shows a list of radio tracks and drives playback through a bound AudioService. Commands go to
 * the service as startService intents, and its state, position, now-playing text and errors come
 * back as broadcasts to AudioServiceReceiver. The playlist is either built in place from resource
 * arrays or handed back and forth with Radio116605_PlaylistManager: LOAD, EXPAND and SAVE intents
 * go out, and PlaylistManagerReceiver picks the result up from the manager's static current
 * playlist. onStart binds the service and registers the receivers, and onStop undoes both. Track
 * info flows from the context menu to dialog 3, which starts a fetch task in onPrepareDialog; the
 * results land in the trackInfo fields that dialog 2 displays.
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

/**
 * The list activity is also the click listener for the play, pause and stop buttons and for the
 * shuffle and repeat indicators; onClick tells them apart by view id.
 */
public class Radio116605 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sStaticFlag = true;

    /**
	 * Current player type.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Playback controls; looked up lazily when they are still null.
	 */
	private ImageButton playButton;
	/**
	 * Like playButton, these buttons are looked up with findViewById only while they are still
	 * null, so a lookup that fails is retried on the next call.
	 */
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Looked up lazily by resetProgress and cleared in onStop; every user checks for null before
	 * moving it.
	 */
	SeekBar seekBar;
	/**
	 * Cleared in onStop and in playTrack, and updateNowPlaying re-reads the service's now-playing
	 * text only while it is null.
	 */
	private TextView trackTitleText;
	/**
	 * Found lazily by setTimeText; the position updater is posted on this view, and stopBlinking
	 * does nothing while it is null.
	 */
	TextView timeCurrentText;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists. It is saved under
	 * "StatusText", and comparing it with the no_track string decides whether a stop blanks the
	 * title.
	 */
	String statusText;

	/**
	 * Toast reused for short status messages.
	 */
	private Toast toast = null;

	/**
	 * The main service used to play the stream.
	 */
	AudioService audioService;

	/**
	 * True if the audio service is ready
	 */
	boolean audioServiceReady;

	/**
	 * True if we are connected to the audio service
	 */
	boolean serviceBound = false;

	/**
	 * True if we are trying to bind to the audio service.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Service connection used to bind to the audio service.
	 */
	private ServiceConnection audioConnection = new Radio116605PlaybackConnection(this);

	/**
	 * Service connection used to bind to the cache service.
	 */
	private ServiceConnection cacheConnection = new Radio116605CacheConnection(this);

	/**
	 * Main Audio Cache Service
	 */
	AudioCacheService cacheService;

	/**
	 * Receives broadcasts from the audio service.
	 */
	private AudioServiceReceiver audioReceiver;

	/**
	 * Registered in onStart and unregistered and nulled in onStop, so null means not registered;
	 * ringtoneReceiver and audioReceiver follow the same rule.
	 */
	private PlaylistManagerReceiver playlistReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Shared by every instance; onCreate uses its resolve(this, "list") result when it sets up the
	 * action bar.
	 */
	private static ThemeHelper actionBarHelper = new ThemeHelper();

    /**
	 * Pending task being used to retrieve an audio item's metadata.
	 */
	MetadataTask trackInfoTask;

	/**
	 * Audio item whose track info is currently being retrieved.
	 */
	AudioItem pendingItem;

	/**
	 * URI of the most recent live stream whose metadata was retrieved.
	 */
	volatile String lastBadHtml;

	/**
	 * Cancelled with interruption and cleared in onStop if it is still set.
	 */
	private Radio116605CacheRefreshTask pendingTask;

	AudioCacheStore listHelper;

	/**
	 * Current playlist.
	 */
	Playlist playlist;

	/**
	 * Offset added to a list position to get the index into the playlist.
	 */
	private int playlistOffset;

	/**
	 * Actionbar theme.
	 */
	int themeStyle = -1;

	/**
	 * If set to true, the main activity is currently showing the dialog that displays track info.
	 */
	boolean showingTrackInfo;

	/**
	 * Title to display when we show the track info dialog.
	 */
	String trackInfoTitle;

	/**
	 * Album to show in the track info dialog. Can be null.
	 */
	String trackInfoAlbum;

	/**
	 * Artist to show in the track info dialog. Can be null.
	 */
	String trackInfoArtist;

	/**
	 * Year to display in the track info dialog. Can be null.
	 */
	String trackInfoYear;

	/**
	 * Shoutcast information to display in the track info dialog. Can be null.
	 */
	String trackInfoShoutcast;

	/**
	 * Description to display in the track info dialog. Can be null.
	 */
	String trackInfoDescription;

	/**
	 * Vertical scroll offset for the track info dialog.
	 */
	int trackInfoScrollY;

	/**
	 * With these initial values, the ringtone, notification and alarm context items are neither
	 * added nor handled, sharing is offered, and the share action is removed from the options
	 * menu.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean showShareAction = false;

	boolean flagged = false;

	/**
	 * True when the track type and file resources need expanding through the playlist manager. It
	 * is saved in the instance state and decides whether onCreate loads a saved playlist, whether
	 * onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
	 * is expandable and is saved in the instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * If set to true, then we need to call showRefreshProgress() as soon as our action becomes available.
	 */
	private boolean progressPending;

	/**
	 * If set to true, then we need to resync our list when it becomes available again.
	 */
	boolean needsListSync;

	/**
	 * Menu item for the Refresh action
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Inflated once in onCreateDialog(2), refilled in onPrepareDialog each time the dialog shows,
	 * and read in onSaveInstanceState for its scroll position.
	 */
	private View trackInfoView;
	private ImageView backgroundImage;
	/**
	 * List scroll state, saved in onSaveInstanceState and restored in onRestoreInstanceState.
	 * onResume applies it once and then nulls it, so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Bound to the thread that creates the activity, so runnables posted from the fetch paths run
	 * on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate; -1 means no display was available.
	 */
	private int lastRotation = -1;

	/**
	 * Blinks the current time while playback is paused.
	 */
	ProgressController progressTicker = new ProgressController(new Radio116605BlinkRunnable(this));

	/**
	 * Updates the current time while playing.
	 */
	Runnable positionUpdater = new Radio116605ProgressUpdater(this);

	/**
	 * Receives broadcasts from the audio service.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Activity whose views and service fields this receiver updates.
		 */
		final Radio116605 radio;

		public AudioServiceReceiver(Radio116605 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action decides the branch below; actions with no branch are ignored.
			String eventStr = intent.getAction();

			// only handle broadcasts while our playlist is the one being played
			if(radio.isPlayingPlaylist()) {
				// stateStr must be the name of a PlayerState constant, because Enum.valueOf throws
				// for null or for an unknown name.
				if("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(eventStr)) {
					String stateStr = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
					intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
					PlayerState state = PlayerState.valueOf(stateStr);
					switch(state) {
						// A new track is starting: show its now-playing text, switch to the pause
						// button, stop any blinking and zero the seek bar and the time.
						case Preparing:
							if(radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}
							radio.updatePlayPauseButtons(true);
							radio.stopBlinking();
							if(radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}
							radio.setTimeText("0:00");
							break;

						// The title is cleared unless it already reads no_track, so that message
						// stays visible after stopping.
						case Stopped:
							radio.resetProgress();
							radio.updatePlayPauseButtons(false);
							radio.stopBlinking();
							if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
							break;

						// Playing restarts the now-playing refresh, which also schedules the
						// per-second position updater.
						case Playing:
							radio.updateNowPlaying();
							radio.updatePlayPauseButtons(true);
							radio.stopBlinking();
							break;

						// Paused shows the play button and starts the blinking time display, which
						// Preparing, Stopped and Playing stop again.
						case Paused:
							radio.updatePlayPauseButtons(false);
							radio.startBlinking();
							break;

						default:
							break;
					}

					// Every state change redraws the list, so the row indicators follow the
					// service.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(eventStr)) {
					if(radio.seekBar != null) {
						int pos = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(pos);
						radio.setTimeText(TimeFormatter.format(pos));
					}
					else {
						int pos = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(pos));
					}
				}
				else if("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(eventStr)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");

					// Empty or missing text becomes no_track. Non-empty text is blanked while the
					// service reports Stopped, unless the title already reads no_track.
					if(nowPlayingText != null && nowPlayingText.length() != 0) {
						// make sure we don't display radio text after we've stopped
						if(radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped
								&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					else {
						nowPlayingText = radio.getString(R.string.no_track);
					}

					radio.setTrackTitle(nowPlayingText);
				}
				else if("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(eventStr)) {
					String message = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
					if(message != null) {
						radio.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Receives broadcasts from the audio cache service.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio116605 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Receives broadcasts from the SetRingtoneService.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio116605 radio;

		public SetRingtoneReceiver(Radio116605 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String eventStr = intent.getAction();
			if(!"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(eventStr)) {
				"com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(eventStr);
			}
		}
	}

	/**
	 * Reacts to the playlist manager's results by installing the loaded or expanded playlist,
	 * syncing it with the audio service and refreshing the list.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio116605 radio;

		public PlaylistManagerReceiver(Radio116605 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String eventStr = intent.getAction();

			// The loaded playlist is read from the manager's static current playlist, not from the
			// intent.
			if("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(eventStr)) {
				boolean needReset = true;
				// && binds tighter than ||, so needReset is false when there is no service or when
				// the service holds a different, non-matching playlist. It stays true when the
				// service has no playlist or a matching one, and in that case the service is known
				// to be non-null for the setPlaylist call further down.
				if(radio.audioService == null || radio.audioService.getPlaylist() != null
						&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
					needReset = false;
				}

				// The repeat mode is forced to OFF, and the playlist mode comes from
				// getPlaylistMode, which still sees the old playlist because it runs before the
				// replacement.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();

				Playlist playlist = Radio116605_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					radio.playlist = playlist;

					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					// Order matters here: the service gets the new list with its current track
					// recovered before the list redraws and before the playlist is handed back to
					// the manager for saving.
					radio.syncServicePlaylist(radio.playlist);

					radio.refreshList(radio.getListView());

					radio.savePlaylist();

					if(needReset) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}

					radio.updateNowPlaying();
					// If the service is paused on this playlist, resume the blinking time so the
					// display matches the restored state.
					if((radio.audioService != null) && radio.isPlayingPlaylist()
							&& (radio.audioService.getState() == PlayerState.Paused)) {
						radio.startBlinking();
					}
				}
			}
			else if("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(eventStr)) {
				// No saved playlist could be used, so expand from the resource arrays; the result
				// comes back as PLAYLIST_EXPANDED.
				radio.expandPlaylist();
			}
			else if("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(eventStr)) {
				boolean needReset = true;
				if(radio.audioService == null || radio.audioService.getPlaylist() != null
						&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
					needReset = false;
				}

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();

				Playlist playlist = Radio116605_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					radio.playlist = playlist;

					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					radio.syncServicePlaylist(radio.playlist);

					radio.refreshList(radio.getListView());

					if(needReset) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}

				radio.hideRefreshProgress();
			}
			else if("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.ERROR".equals(eventStr)) {
				// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
				// changes the UI, by hiding the refresh spinner.
				String msg = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
				if(msg != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(msg);

					switch(status) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();

			// The play button pushes this playlist to the service first, so the service plays this
			// list starting at its current index, or at 0 when there is no playlist.
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					// An explicit intent for the service's own class carries its play action, so
					// the command reaches the running service.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = (playlist != null) ? playlist.getCurrentIndex() : 0;

					intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.prev) {
				// When the service is playing this playlist it moves to the previous track itself.
				// Otherwise only the local selection moves and the list redraws to show it.
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
				// Mirrors the previous-track handling, advancing the local selection with
				// AdvanceReason.MANUAL when the service is not playing this list.
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                // Any mode other than SEQUENTIAL, including SHUFFLE, switches to SEQUENTIAL, so
                // the button flips between the two.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
			}
			else if(id == R.id.indicator_repeat_box) {
				// The cycle starts from the saved REPEAT_MODE preference, default OFF, and goes
				// OFF to ONE_TRACK to ALL_TRACKS to OFF. A stored name that is not a RepeatMode
				// constant makes valueOf throw.
				RepeatMode newMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch(newMode) {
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
     * Builds the share text for an item as its title, then the non-empty year, album and artist in
     * parentheses, then the URI if the item shows it. For example, title "Song" with year "1999",
     * artist "Band" and no album gives "Song (1999, Band)". An item without a title falls back to
     * its URI, and the result is always passed through the listening_to format.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if(item != null) {
            String title = item.getTitle();
            if(title != null && title.length() > 0) {
                String year = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();

                boolean hasYear = year != null && year.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;

                text = title;
                if(hasYear || hasAlbum || hasArtist) {
                    text += " (";
                    if(hasYear) {
                        text += year;
                        if(hasAlbum) {
                            text += ", " + album;
                        }
                        if(hasArtist) {
                            text += ", " + artist;
                        }
                    }
                    else if(hasAlbum) {
                        text += album;
                        if(hasArtist) {
                            text += ", " + artist;
                        }
                    }
                    else if(hasArtist) {
                        text += artist;
                    }
                    text += ")";
                }

                if(item.showsUri()) {
                    if(text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
                }
            }
            else {
                title = item.getUri();
                if(title != null && title.length() > 0) {
                    text = item.getUri();
                }
            }
        }

        text = getString(R.string.listening_to, text);
        return text;
    }

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Each menu item's id is the list position set in onCreateContextMenu, so adding
		// playlistOffset turns it into a playlist index, and the group id picks the action.
		boolean selected;
		if(item.getItemId() != -1) {
			int index = item.getItemId() + playlistOffset;
			int groupId = item.getGroupId();
			// Handled groups report true; unknown groups return super's result directly, and an id
			// of -1 also defers to super.
			switch(groupId) {
				case 1: // set as ringtone
					if(ringtoneMenuEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2: // set as notification sound
					if(notificationMenuEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3: // set as alarm sound
					if(alarmMenuEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4: { // share
					// The share body is built from the chosen item, with the activity title as a
					// fallback, and sent as a plain-text ACTION_SEND; a missing playlist or item
					// only shows a toast.
					if(shareMenuEnabled) {
                        Intent intent = null;
                        if(playlist != null) {
                            AudioItem subject = playlist.getItem(index);
                            if(subject != null) {
                                String body = describeItem(subject);
                                if(body.length() == 0) {
                                    body = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, body);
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
				}
				break;

				case 6: { // track info
					// The item is remembered in pendingItem and dialog 3 is shown; that dialog's
					// onPrepareDialog starts the metadata fetch for it.
					if(playlist != null) {
						AudioItem en = playlist.getItem(index);
						if(en != null) {
							en.getType().isLiveStream();
							pendingItem = en;
							showDialog(3);
						}
					}
				}
				break;

				case 11: { // download and play
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true
					// starts the cache service.
					if(playlist != null) {
						AudioItem en = playlist.getItem(index);
						if(en != null) {
							if(en.isCacheable()) {
								if(!en.getType().isLiveStream()) {
									if(cacheService != null) {
										cacheService.download(en.getUri(), false, true);
									}
									else {
										Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", en.getUri());
										intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				}

				case 12: { // download only
					// Same as download-and-play, except that the intent path sends AUTOPLAY false.
					if(playlist != null) {
						AudioItem en = playlist.getItem(index);
						if(en != null) {
							if(en.isCacheable()) {
								if(!en.getType().isLiveStream()) {
									if(cacheService != null) {
										cacheService.download(en.getUri(), false, false);
									}
									else {
										Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", en.getUri());
										intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				}

				case 13: { // cancel download
					// Cancelling needs a bound cache service; unlike the download cases there is
					// no intent fallback.
					if(playlist != null && cacheService != null) {
						AudioItem en = playlist.getItem(index);
						if(en != null) {
							cacheService.cancelDownload(en.getUri());
						}
					}
					break;
				}

				case 14: {
					playTrack(index);
					break;
				}

				case 15: {
					playTrack(index);
					break;
				}

				case 16: { // pause
					// Pauses only when the service is playing this playlist and the chosen index
					// is its current track; other rows are ignored.
					if(audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}

				case 17: { // stop
					if(audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}

				case 18: {
					// Clears the item's saved progress to 0. If the item is the one playing, the
					// service is also reset with autoplay off. Without a cache service only the
					// reset happens.
					if(audioService != null && playlist != null) {
						boolean needUpdate = false;
						boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

						if(isPlaying) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.reset();
							if(cacheService != null) {
								cacheService.setProgress(playlist.getItem(index).getUri(), 0);
							}
							needUpdate = true;
						}
						else if(cacheService != null) {
							cacheService.setProgress(playlist.getItem(index).getUri(), 0);
							needUpdate = true;
						}
						if(needUpdate) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;

				case 19: { // delete from cache
					// Deletes the cached copy directly through a bound cache service, or through a
					// DELETE intent that starts the service.
					if(playlist != null) {
						AudioItem en = playlist.getItem(index);
						if(en != null) {
							if(cacheService != null) {
								cacheService.deleteItem(en.getUri());
							}
							else {
								Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", en.getUri());
								startService(intent);
							}
						}
					}
					break;
				}

				default:
					return super.onContextItemSelected(item);
			}
			selected = true;
		}
		else {
			selected = super.onContextItemSelected(item);
		}

		return selected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The controls stub in audio_list is replaced by the radio_controls layout; NO_ID keeps
		// the inflated layout's own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if(stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if(inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if(tv != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string; the catch
						// keeps the theme's color.
						tv.setTextColor(Color.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException ex) {
						// keep the default color
					}
				}
			}
		}

		// Binds the three playback buttons to onClick; each lookup is skipped when the field is
		// already set.
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if(stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		boolean recreating = false;

		// -1 means the theme has not been resolved yet.
		if(themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			// ARGB colour: alpha 0x7f, about half opaque, over dark gray 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}

		// The bundle keys match those written in onSaveInstanceState, so the track info dialog,
		// the pending fetch and the flags survive recreation.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Recreating counts as true when a metadata fetch was pending or the track info dialog
			// was showing.
			recreating = pendingItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsListSync = false;

		// While the manager is idle, choose the playlist source: expandable playlists are loaded
		// from the saved JSON, and other playlists are built here from the resource arrays and
		// shown at once.
		if(!Radio116605_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116605_track_types,
					R.array.Radio116605_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;

				// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
				long maxAgeMillis = (24 * 60 * 60) * 1000; // one day
				// When the dialog is being restored, a max age of 0 is sent instead of a day.
				if(showingTrackInfo || recreating) {
					maxAgeMillis = 0;
				}

				loadPlaylist(maxAgeMillis);
			}
			else {
				playlist = new PlaylistExpander(this)
						.setName("Radio116605/radio_playlist_495156_516441_116605")
						.setTracks(this, R.array.Radio116605_track_files,
								R.array.Radio116605_track_titles,
								R.array.Radio116605_track_descriptions,
								R.array.Radio116605_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else {
			// The manager is already busy, so its broadcast will deliver the playlist. A fresh
			// start recomputes expandability, while a recreate keeps the restored flags.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116605_track_types,
						R.array.Radio116605_track_files);
				needRefreshAction = playlistExpandable;
			}

			if(Radio116605_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);

		WindowHelper.apply(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// getDefaultDisplay can return null; only then does lastRotation stay -1.
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			lastRotation = display.getRotation();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// menuInfo is cast to the adapter type because the context menu is only registered for the
		// list view.
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with the list position as their id, not the playlist index, since
		// onContextItemSelected adds playlistOffset itself.
		int index = info.position + playlistOffset;

		// An invalid index or a missing playlist leaves the menu with only what super added.
		if((playlist != null) && (playlist.isValidIndex(index))) {
			AudioItem en = playlist.getItem(index);

			if(en != null) {
				menu.setHeaderTitle(en.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also needs telephony; see hasPhoneService.
			if(ringtoneMenuEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationMenuEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if(alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Each dialog is created once and reused by showDialog, so content that changes each time
		// is set in onPrepareDialog.
		switch(id) {
			case 0: // exit dialog
				dialog = DialogFactory.create(this);
				break;

			case 2: // track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio116605ClearFlagOnClickListener(this))
						.setOnCancelListener(new Radio116605CancelFlagListener(this)).create();
				// contents are filled in onPrepareDialog
				break;

			case 3: { // retrieving track info
				// Indeterminate progress shown while the track metadata loads; cancelling it goes
				// to CancelTaskDialogListener.
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskDialogListener(this));
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets its intent when the menu is created, so it shares the text that
		// was current at that moment.
		if(showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if(shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed is shown now that the item is available.
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The pending metadata task is cancelled and the service and image references are dropped,
		// so late callbacks find nothing to use.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingItem = null;

		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Adds the same offset as the context menu to turn a row position into a playlist index,
		// and ignores negative results.
		int index = position + playlistOffset;
		if(index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;

		switch(item.getItemId()) {
			case R.id.stop:
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				selected = true;
				break;

			case R.id.refresh: {
				// The scroll position is saved before expanding, because refreshList restores it
				// from the same preferences once the expanded playlist arrives.
				savePosition();
				expandPlaylist();
				selected = true;
				break;
			}

			case R.id.share: {
				Intent intent = buildShareIntent();
				startActivity(intent);
				selected = true;
				break;
			}

			// The shuffle items leave selected false, so the chain below still runs for them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					selected = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					selected = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					selected = true;
				}
				break;

			case R.id.goto_current_track:
				if(playlist != null) {
					AudioService current = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				selected = true;
				break;

			default:
				break;
		}

		// Short-circuits: ActionBarHelper and then super are consulted only when this switch did
		// not handle the item.
		return selected || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Saves the list scroll and the playlist's player state and index to the activity
		// preferences.
		savePosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is only filled while showingTrackInfo is set. Each section with a null or empty
		// value hides its heading, divider line and text; a missing title shows track_has_no_title
		// instead.
		if(id == 2) {

			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if(textView != null) {
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View view;

					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					view = trackInfoView.findViewById(R.id.artist_heading);
					View view2 = trackInfoView.findViewById(R.id.artist_line);

					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if(view2 != null) {
							view2.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(view != null) {
							view.setVisibility(View.GONE);
						}
						if(view2 != null) {
							view2.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					view = trackInfoView.findViewById(R.id.album_heading);
					view2 = trackInfoView.findViewById(R.id.album_line);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if(view2 != null) {
							view2.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(view != null) {
							view.setVisibility(View.GONE);
						}
						if(view2 != null) {
							view2.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					view = trackInfoView.findViewById(R.id.year_heading);
					view2 = trackInfoView.findViewById(R.id.year_line);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if(view2 != null) {
							view2.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(view != null) {
							view.setVisibility(View.GONE);
						}
						if(view2 != null) {
							view2.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					view = trackInfoView.findViewById(R.id.shoutcast_heading);
					view2 = trackInfoView.findViewById(R.id.shoutcast_line);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if(view2 != null) {
							view2.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(view != null) {
							view.setVisibility(View.GONE);
						}
						if(view2 != null) {
							view2.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					view = trackInfoView.findViewById(R.id.description_heading);
					view2 = trackInfoView.findViewById(R.id.description_line);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if(view2 != null) {
							view2.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null) {
								// Posted rather than run, so it executes after the view has taken
								// the new description.
								scrollView.post(new ScrollToBottomRunnable(this, scrollView));
							}
						}
					}
					else {
						if(view != null) {
							view.setVisibility(View.GONE);
						}
						if(view2 != null) {
							view2.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if(id == 3) {
			AudioItem item = pendingItem;
			if(item != null) {
				if(item.getType().isLiveStream()) {
					// The same live stream URI as last time is shown without fetching, using
					// LoadedTrack.empty(), so only the item's title and description appear. A null
					// URI also counts as unchanged.
					if(!isDifferentTrack(item.getUri())) {
						showMetadata(item, LoadedTrack.empty());
					}
					else {
						pendingItem = item;
						Radio116605TrackLoadListener listener = new Radio116605TrackLoadListener(this, item);
						HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
						trackInfoTask = htmlTask;
						htmlTask.execute(new String[] {
								item.getUri()
						});
					}
				}
				else {
					// Assets are opened from the app's assets with openFd; other non-live items
					// are fetched by URI.
					pendingItem = item;
					Radio116605TrackInfoCallback callback = new Radio116605TrackInfoCallback(this, item);
					if(item.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(callback);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null or empty
							// folder leaves "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] {
									getAssets().openFd(path)
							});
						}
						catch(IOException ex) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and a runnable is posted with the item, so the dialog can still
							// report something.
							ex.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if(uiHandler != null) {
								uiHandler.post(new Radio116605ShowTrackInfoRunnable(this, item));
							}
						}
					}
					else {
						StreamFetchTask streamTask = new StreamFetchTask(callback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] {
								item.getUri()
						});
					}
				}
			}
			else {
				// Dialog 3 shown without a pending item posts the error runnable.
				if(uiHandler != null) {
					uiHandler.post(new Radio116605TrackInfoErrorRunnable(this));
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

		// Only expandable playlists reload on restart: an EXPANDED status expands again and a
		// SAVED one reloads with a one-day max age. Other statuses change nothing.
		if(playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116605_PlaylistManager.loadStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated with retained state; onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A pending item is saved so onCreate can treat the recreate as restoring a fetch.
		if(pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is captured only while it is showing and its view exists.
		if(showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null) {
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
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		// The player type is reloaded from preferences on every start.
		playerType = PodcastPreferences.loadPlayMode(this);
		// The bound and requested flags together keep repeated starts from binding twice before
		// the connection callback sets serviceBound.
		if(!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// Receivers are registered here and unregistered in onStop, so broadcasts only arrive
		// while the activity is started.
		if(audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if(audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The service may still be null here until the connection callback arrives, so this call
		// may do nothing.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding it.
		if(playlistExpandable) {
			if(!Radio116605_PlaylistManager.isSavingOrExpanding(this)) {
				// save the current state of the playlist
				savePlaylist();
			}
		}

		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbinding resets both flags so the next onStart binds again.
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// View references are dropped so the next use looks them up again; a null title view also
		// makes updateNowPlaying re-read the service text.
		trackTitleText = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Asks the playlist manager to load the saved JSON; expire is the largest accepted age in
	 * milliseconds. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long expire) {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.action.LOAD",
				null, Radio116605.this, Radio116605_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116605_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", expire);
		startService(intent);
	}

	private Intent buildShareIntent() {
		String body = "";

		// The service's now-playing text wins when it has a track, with the item URI added if the
		// item shows it. Otherwise the playlist's current item is described, and the activity
		// title is the last fallback.
		if(audioService != null && audioService.hasTrack()) {
			String text = audioService.getNowPlayingText();
			if(text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				body = getString(R.string.listening_to, text);
			}

			AudioItem en = audioService.getCurrentItem();

			if(en != null && en.showsUri()) {
				if(body.length() > 0) {
					body += " ";
				}
				body += en.getUri();
			}
		}
		else if(playlist != null) {
			if(playlist.getCurrentIndex() != -1) {
				body = describeItem(playlist.getCurrentItem());
			}
		}

		if(body.length() == 0) {
			body = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, body);

		return intent;
	}

	private void showRefreshProgress() {
		// Without the menu item the request is only remembered, and onCreateOptionsMenu applies it
		// once the item exists.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		// Clears the pending flag even without a menu item, so a late menu does not show a
		// spinner.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateNowPlaying() {
		// Only runs while the service is playing this playlist.
		if(audioService != null && isPlayingPlaylist()) {
			if(audioService.hasTrack()) {
				if(trackTitleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				// A position of -1 shows "0:00".
				if(pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				}
				else {
					setTimeText("0:00");
				}
				// While playing, positionUpdater is scheduled 1000 ms out on the time view.
				if(audioService.isPlaying() && timeCurrentText != null) {
					timeCurrentText.postDelayed(positionUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.action.SAVE",
				null, Radio116605.this, Radio116605_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116605_playlist.json");
		// The playlist is handed over through the manager's static field before the SAVE intent
		// starts, so the manager finds it when it runs.
		Radio116605_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is applied to the local playlist and to the service's playlist and saved as
		// PLAYLIST_MODE; getPlaylistMode reads the playlists, not this preference.
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist channelPlaylist;
        if(audioService != null) {
            channelPlaylist = audioService.getPlaylist();
		}
		else {
			channelPlaylist = null;
		}

        if(channelPlaylist != null) {
            channelPlaylist.setPlaylistMode(mode);
        }

		// save it in the preferences...
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode goes to the service and the local playlist, and the stored REPEAT_MODE is what
		// the repeat indicator cycles from.
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}

		// set the repeat mode on the loaded playlist, too
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows the pause button while our playlist is playing, the play button otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only when playing and when the service holds this playlist; in
		// every other case the play button shows.
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			if(isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isDifferentTrack(String url) {
		boolean isDifferent = false;
		// A null URL counts as unchanged, so no fetch starts for it; any other URL that differs
		// from lastBadHtml counts as different.
		if(url != null) {
			if(!url.equals(lastBadHtml)) {
				isDifferent = true;
			}
		}
		return isDifferent;
	}

	/**
	 * True if the given URI has a file in the audio cache.
	 */
	boolean isCached(String uri) {
		// Needs a bound cache service and a non-empty URI, and checks that the service's path for
		// the URI exists on disk.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Starts playing the track at the given playlist index.
	 *
	 * @param position index into the playlist
	 */
	void playTrack(int position) {

		if(playlist != null) {
			// The position is used both as the playlist index and as the adapter position, so the
			// two must line up.
			playlist.setCurrentIndex(position);
		}
		AudioItem en = (AudioItem) getListAdapter().getItem(position);
		if(en != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			// The service is started with the play intent and then bound with the same intent if
			// no connection exists; otherwise the display updates at once.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the title view makes updateNowPlaying re-read the new track's text.
			trackTitleText = null;
			if(!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected when the
	 * service is playing the same list.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a different playlist object, the new list is synced only if it
		// matches. The service's current track is kept if its index still points at the service's
		// current item; otherwise it is found by item and then by URI. For example, index 2 in the
		// old list and the item found at 4 sets the new list's index to 4. Non-matching lists
		// return without being handed over.
		if(audioService != null && newPlaylist != null) {
			Playlist channelPlaylist = audioService.getPlaylist();
			if(channelPlaylist != null) {
				if(!channelPlaylist.equals(playlist)) {
					if(!channelPlaylist.matches(newPlaylist)) {
						return;
					}

					int currentTrack = channelPlaylist.getCurrentIndex();
					if(currentTrack == -1 || !AudioItem.isSame(channelPlaylist.getItem(currentTrack),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if(item != null) {
							currentTrack = newPlaylist.indexOf(item);
							if(currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							currentTrack = -1;
						}
					}
					if(newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The player state is copied even when the service already holds this playlist
				// object.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();
		// Every sound type needs mounted external storage; the toast names the requested type.
		if(!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(
							R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if(playlist != null) {
			AudioItem item = null;
			if(playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if(item != null) {
				// Live streams cannot become sounds, and a ringtone also needs telephony.
				// Otherwise SetRingtoneService receives the item, folder and type, and its result
				// is broadcast to SetRingtoneReceiver.
				if(item.getType().isLiveStream()) {
					String text = getString(
							R.string.unable_to_set_live_stream, getSoundTypeName(type));
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
				else if(!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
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

	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			// A single Toast is reused, so a new message replaces the one showing instead of
			// queuing behind it.
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getSoundTypeName(int type) {
		String typeName;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			default:
				// Only the three RingtoneManager types have names; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	void setTimeText(String time) {
		if(timeCurrentText == null) {
			// Found lazily, so calls made before the controls are inflated do nothing.
			timeCurrentText = (TextView) findViewById(R.id.time_current);
		}
		if(timeCurrentText != null) {
			timeCurrentText.setText(time);
		}
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	void resetProgress() {
		// Also used on Stopped to zero the seek bar and the time text.
		if(seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void stopBlinking() {
		// After the ticker stops, the time view is forced visible so blinking cannot leave it
		// hidden.
		if(progressTicker != null && timeCurrentText != null) {
			progressTicker.stop();
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if(progressTicker != null) {
			progressTicker.start();
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even without a view, so the saved instance state still carries the
		// last title.
		statusText = title;
		if(trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}

		if(trackTitleText != null) {
			trackTitleText.setText(title);
		}
	}

	final void expandPlaylist() {
		// The playlist is built without tracks; the resource array ids go to the manager in the
		// intent. The manager expands, saves and then broadcasts PLAYLIST_EXPANDED, and the
		// spinner runs until then.
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116605.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio116605_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist pl = expander.setName("Radio116605/radio_playlist_495156_516441_116605")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if(pl != null) {
			Radio116605_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116605_track_files);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116605_track_titles);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116605_track_descriptions);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116605_track_types);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116605_playlist.json");
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	void refreshList(ListView listView) {
		// The adapter is created once; later calls swap its playlist.
		if(listView != null) {
			if(getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio116605.this,
						playlist, R.layout.audio_list_row_radio116605);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll saved by savePosition, defaulting to the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if(preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// sync the current index...
			if(needsListSync && playlist != null && audioService != null) {
				boolean playing = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||: track 0 starts when the service is stopped, or when it
				// is paused on another playlist. needsListSync is cleared either way.
				if(audioService.isStopped() || audioService.isPaused() && !playing) {
					playTrack(0);
				}
				needsListSync = false;
			}
		}
	}

	private void savePosition() {
		// listTop is the pixel offset of the first visible row; an empty list saves 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int listTop;
		if(firstView == null) {
			listTop = 0;
		}
		else {
			listTop = firstView.getTop();
		}

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if(edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if(playlist != null) {
					// The player state name and current index are stored with the scroll position.
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode comes first from the local playlist, then from the service, and is SEQUENTIAL
		// when neither exists.
		PlaylistMode playlistMode = null;
		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	final boolean isPlayingPlaylist() {
		// True only when both the service and the playlist exist and the service's playlist
		// matches this one.
		return (audioService != null)
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	private boolean hasPhoneService() {
		TelephonyManager gsm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service.
		return (gsm == null) || (gsm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	final void showMetadata(final AudioItem item, LoadedTrack track) {
		// Clearing pendingItem here keeps onSaveInstanceState from saving it, so a recreate does
		// not start the fetch again.
		trackInfoTask = null;
		pendingItem = null;

		if(uiHandler != null) {
			uiHandler.post(new ShowTrackRunnable(this, item, track));
		}
	}

	/**
	 * Fills the track info fields from the audio item and the stream metadata.
	 */
	final void setTrackInfo(AudioItem item, LoadedTrack track) {
		// LoadedTrack.empty() counts as no metadata. The current song follows a blank line:
		// "Station" and "Tune" give "Station", two line separators, then "Tune". Status 0 shows
		// offline and any other value shows online.
		if(track != null && track != LoadedTrack.empty()) {
			// The platform line separator joins the title lines and the five listener and bitrate
			// lines.
			String separator = System.getProperty("line.separator");
			if(track.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + track.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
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
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so only the title, the stream lines and the
		// item's description appear in the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

}
