/*
 * Shows a fixed list of radio tracks and controls playback through a bound AudioService. The
 * playlist either comes from Radio116598_PlaylistManager, which loads, expands and saves it in the
 * background and answers by broadcast, or is built directly from resource arrays; updateList shows
 * it through a PlaylistAdapter. onStart binds the service and registers receivers for service
 * state, ringtone results and playlist results, and onStop undoes both; the receivers update the
 * title, time and buttons through package-visible fields and methods of this class. Buttons, list
 * taps and menus send play, pause, stop, next and previous intents to the service, and the track
 * info dialog starts a background fetch whose results sit in fields saved across recreation.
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
import android.widget.ListAdapter;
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

public class Radio116598 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it from ActionBarHelper only then,
	 * and the same id styles the action bar and gives the share fallback title.
	 */
	int themeId = -1;

	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is reused by showToast, so a quick second message replaces the text of the one on
	 * screen instead of queuing behind it.
	 */
	private Toast toast = null;

	/**
	 * Null until the service connection supplies it and again after onDestroy; every caller in
	 * this class checks it, and the receivers read it as well.
	 */
	AudioService audioService;
	/**
	 * onStart skips binding while either flag is set; onStop clears both after unbinding, and
	 * playTrack sets bindPending when it binds.
	 */
	boolean bound = false;
	private boolean bindPending = false;

	/**
	 * The activity's own playlist; isPlaylistActive compares it with the service's through
	 * matches, and most controls behave differently depending on that result.
	 */
	Playlist playlist;
	AudioCacheStore audioCacheStore;
	AudioCacheService cacheService;

	/**
	 * Looked up lazily and set back to null by playTrack and onStop; updateNowPlaying copies the
	 * service's text into the title only while this is null, so nulling it forces the title to
	 * refresh.
	 */
	private TextView trackTitle;
	TextView timeCurrent;
	/**
	 * Only resetProgress looks this up; onStop clears it, and the service receiver skips the bar
	 * while it is null.
	 */
	SeekBar seekBar;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Feature switches for the menus; with these values the context menu offers only track info
	 * and share, and share stays out of the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareInOptions = false;

	boolean isPaused = false;

	private boolean playlistExpandable;

	private Radio116598$AudioServiceReceiver audioServiceReceiver;
	private Radio116598$SetRingtoneReceiver ringtoneReceiver;
    private Radio116598$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * When set, the next updateList with a playlist and a bound service may start track 0;
	 * onCreate clears it.
	 */
	boolean needsSelection;
	boolean pendingRebind;

	private final Handler handler = new Handler();

	private int displayRotation = -1;

	private boolean retainingInstance;
	/**
	 * ListView state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, then dropped so later resumes don't rewind the list.
	 */
	private Parcelable listState;

	/**
	 * The controller wraps a BlinkRunnable for this activity; stopProgress starts it and
	 * showTimeDisplay stops it.
	 */
	ProgressController progressController = new ProgressController(new BlinkRunnable(this));
	/**
	 * Posted on the time label one second after updateNowPlaying runs while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);

    /**
     * Bound in onStart and playTrack, unbound in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(Radio116598.this);

    private ServiceConnection cacheConnection = new CacheServiceConnection(Radio116598.this);

    @Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the superclass, which may finish the
		// activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Creates the adapter on first use, otherwise swaps the playlist into the existing one, then
	 * scrolls to the row and pixel offset savePosition stored, or to 0 and 0 if nothing was saved.
	 * A null list view does nothing at all, including the auto-play check.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116598);
				setListAdapter(playlistAdapter);
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)listAdapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// getPreferences(0) is this activity's private preferences file, the same one
			// savePosition writes.
			SharedPreferences sharedPrefs = getPreferences(0);
			if (sharedPrefs != null) {
				int listIndex = sharedPrefs.getInt("listIndex", 0);
				int listTop = sharedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Track 0 starts only if the service is stopped, or if it is paused and not on this
			// playlist. The flag stays set while the playlist or the service is missing, so a
			// later call can still act on it.
			if (needsSelection && playlist != null && audioService != null) {
				boolean isActive = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isActive)) {
					playTrack(0);
				}
				needsSelection = false;
			}
		}
	}

    /**
     * Mirrors the last text passed to setTrackTitle, even when the view is missing; it is saved
     * across recreation and compared with the no-track string by the service receiver.
     */
    String statusText;
	/**
	 * Builds "title (album, artist, year)", leaving out empty parts and dropping the brackets when
	 * all three are empty, then appends the URI when the item shows it. For title "Jazz Hour", no
	 * album, artist "Band" and no year, the message is "Jazz Hour (Band)". With no title the URI
	 * alone is used, and with neither the message is empty. The result is always wrapped in the
	 * listening_to string, so a null item still yields that string with an empty argument.
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String message = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();

				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveYear) {
							title += ", " + year;
						}
					}
					else if (haveArtist) {
						title += artist;
						if (haveYear) {
							title += ", " + year;
						}
					}
					else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				if (audioItem.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.getUri();
				}
				message = title;
			}
			else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					message = audioItem.getUri();
				}
				else {
					message = "";
				}
			}
		}
		return getString(R.string.listening_to, message);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, item present,
	 * and each failure shows its own toast. Live streams are refused, and a ringtone is refused
	 * when hasPhone is false, while notification and alarm sounds skip that check. Otherwise
	 * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
	 */
	private void setSound(final int position, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// we can read the media
			if (playlist != null) {
				AudioItem audioItem = null;

				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}

				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", audioItem);
						ringtoneIntent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pause is shown and play hidden only when playing is true and this playlist is the one the
	 * service holds; a track playing from another playlist leaves play visible here.
	 */
	void setPlayingState(boolean playing) {
		boolean isStreaming = playing && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isStreaming) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isStreaming) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Clears the pending fetch so a new one may start, then posts to the handler; the handler was
     * created with the activity, so the runnable runs on the activity's thread even when the
     * caller is on another thread.
     */
    void showTrackInfo(AudioItem audioItem, LoadedTrack loadedTrack) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new PlayItemRunnable(this, audioItem, loadedTrack));
        }
    }

    // Fills the track info fields from the item and the stream metadata that was read for it.
    void setTrackInfo(AudioItem audioItem, LoadedTrack loadedTrack) {
        // LoadedTrack.empty() is compared by identity and stands for no metadata, taking the else
        // branch. With a song title, the station title and the song are separated by a blank line.
        // A status of 0 reads as offline and any other value as online; listener counts and
        // bitrate follow, one per line.
        if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (loadedTrack.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
            }
            else {
                trackInfoTitle = audioItem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(loadedTrack.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loadedTrack.getCurrentListeners()), Integer.valueOf(loadedTrack.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(loadedTrack.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(loadedTrack.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(loadedTrack.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Always cleared on this path, so the dialog hides the artist, album and year sections for
        // any track shown through here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Asks the playlist manager service to load the saved JSON file if it is no older than maxAge
     * milliseconds; the answer comes back as a loaded or not-loaded broadcast handled by the
     * playlist manager receiver.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.LOAD", null, this, Radio116598_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116598_playlist.json");
        loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Applies the mode to both the activity's and the service's playlist so they order tracks
     * alike, then stores its name under PLAYLIST_MODE. A null or empty message keeps the change
     * silent, as the options menu does.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Stores the mode under REPEAT_MODE in the same file; onClick reads that key back to pick the
	 * next step of its cycle, so the stored value, not the playlist, drives the repeat button.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * A null value never counts as different. onPrepareDialog uses this to skip fetching a live
	 * stream whose URI equals lastHtml and to show empty metadata instead.
	 */
	boolean differsFromLast(String html) {
		return html != null && !html.equals(lastHtml);
	}

    /**
     * The list adapter must already be set, since the item is read from it without a null check.
     * The index is set on the activity's playlist before the playlist goes to the service, so the
     * play intent and the service agree on the track. If the service isn't bound yet, the same
     * intent is used to bind; otherwise the display refreshes at once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Makes updateNowPlaying fetch the new track's title from the service.
            trackTitle = null;
            if (!bound) {
                bindPending = true;
                int flags = BIND_AUTO_CREATE;
                bindService(playIntent, audioConnection, flags);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Brings the loaded playlist in line with the one the service is playing.
    void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                // If the service already holds the activity's current playlist, the new playlist
                // keeps its own index. If the service holds a playlist that doesn't match the new
                // one, the method returns without touching the service.
                if (!svcPlaylist.equals(playlist)) {
                    if (!svcPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it points to the item the service
                    // reports as current; otherwise the item is searched in the new playlist with
                    // indexOf and then by URI. For example, if the service is on index 3 but the
                    // rebuilt list holds that station at 5, the search gives 5. A result of -1 or
                    // out of range leaves the new playlist's index alone.
                    int index = svcPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's current state into the new playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Runs even when the service had no playlist, so the service picks up the new one in
            // that case too.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Before the options menu exists there is no refresh item, so the request is remembered in
     * progressWhenReady and onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Also drops any remembered request, so a menu created later won't show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Builds a named playlist with the current shuffle mode, registers it as the manager's current
     * playlist, and asks the manager to expand it from the four resource arrays and save the
     * result to the JSON file. The answer arrives as an expanded or error broadcast, both of which
     * hide the spinner shown here. If the builder returns null, a toast appears and the list is
     * redrawn with the playlist already held.
     */
    final void expandPlaylist() {

        Intent expandIntent = new Intent("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116598_PlaylistManager.class);

        RepeatMode repeatMode = RepeatMode.OFF;
        Playlist newPlaylist = new PlaylistExpander(this).
                setName("Radio116598/radio_playlist_495156_516441_116598").
                setExpandMode(ExpandMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(repeatMode).
                setOwner(getClass().getName()).
                build();
        if (newPlaylist != null) {
            Radio116598_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116598_track_files);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116598_track_titles);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116598_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116598_track_types);
			expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116598_playlist.json");
            expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else {
            int duration = Toast.LENGTH_LONG;
            Toast unableToLoadPlaylistToast = Toast.makeText(this, R.string.unable_to_expand_playlist, duration);
            unableToLoadPlaylistToast.show();
            ListView listView = getListView();
            updateList(listView);
        }
    }

    /**
     * Stores the first visible row and its top offset in pixels, 0 for an empty list, which
     * updateList reads back; the player state and current index are stored too when there is a
     * playlist.
     */
    private void savePosition() {
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		int top = listView.getChildAt(0) == null ? 0 : listView.getChildAt(0).getTop();
		SharedPreferences sharedPrefs = getPreferences(0);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * False while unbound, without a playlist, or when the service holds a playlist that doesn't
	 * match this one.
	 */
	final boolean isPlaylistActive() {
		boolean isActive = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
		return isActive;
	}

	void setCurrentTime(String display) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(display);
		}
	}

	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	/**
	 * Does nothing unless the service plays this playlist. A position of -1 shows "0:00", as does
	 * a service without a track. When playing and the time label exists, progressRunnable is
	 * queued for one second later; the buttons always follow the service's isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasTrack()) {
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int currentSeconds = audioService.getPosition();
				if (currentSeconds != -1) {
					setCurrentTime(TimeFormatter.format(currentSeconds));
				}
				else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(progressRunnable, 1000L);
				}
			}
			else {
				setCurrentTime("0:00");
			}

			setPlayingState(audioService.isPlaying());
		}
	}

	/**
	 * Null or empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			int duration = Toast.LENGTH_SHORT;
			if (toast == null) {
				toast = Toast.makeText(this, "", duration);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Picks the text in order: the service's now-playing text, plus the URI when the item shows
	 * it; else the playlist's current item through getNowPlayingText; else the listening_to string
	 * with the action bar title. In the first branch the no-track text is never used as a title.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			message = getNowPlayingText(audioItem);
		}

		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);

		return shareIntent;
	}

	/**
	 * Falls back in order: the activity's playlist, the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * The playlist must be handed to the manager before the service starts, because the save
	 * request carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.SAVE", null, Radio116598.this, Radio116598_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116598_playlist.json");
		Radio116598_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

    /**
     * Starts the progress controller; the service receiver calls this when playback pauses, and
     * the playlist receiver when a loaded playlist finds the service paused.
     */
    void stopProgress() {
        if (progressController != null) {
            progressController.start();
        }
    }

    /**
     * Stops the progress controller and makes the time label visible, but only once the label has
     * been looked up; otherwise both are left as they are.
     */
    void showTimeDisplay() {
        if (progressController != null) {
            if (timeCurrent != null) {
                progressController.stop();
                timeCurrent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhone() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Maps the three RingtoneManager types setSound receives to display names; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name = null;

        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

	//
	// Events
	// /////////////////////////////////////////////////////////////////////////////////////////////////////

	MetadataTask trackInfoTask;
	/**
	 * Set while a metadata fetch is pending and cleared by showTrackInfo, onDestroy or a failed
	 * asset open; it is also saved, so a recreated activity knows a fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Volatile, so a write from any thread is seen by the next read; differsFromLast compares a
	 * live stream's URI with it.
	 */
	volatile String lastHtml;
	/**
	 * Restored from saved state; onPrepareDialog fills the info dialog only while this is true.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Saved only while the info dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Id 0 comes from DialogFactory, id 2 is the track info dialog and id 3 the indeterminate wait
	 * shown while metadata is fetched; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views
				// later.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this));
				builder.setOnCancelListener(new DismissOnCancelListener(this));
				dialog = builder.create();
				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelSyncDialogListener(this));
				dialog = progressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted so the scroll runs after the view has taken the new text.
							Runnable scrollRunnable = new ScrollDownRunnable(this, scrollView);
							scrollView.post(scrollRunnable);
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams fetch HTML from the stream URI unless it equals lastHtml; bundled
				// assets are opened by descriptor; anything else is read from its URI by a stream
				// task. Each task reports to a callback tied to this activity and the item.
				if (audioItem.getType().isLiveStream()) {
					if (differsFromLast(audioItem.getUri())) {
						trackInfoItem = audioItem;
						ItemPlaybackCallback callback = new ItemPlaybackCallback(this, audioItem);

						HtmlFetchTask htmlTask = new HtmlFetchTask(callback);
						trackInfoTask = htmlTask;
						htmlTask.execute(new String[] { audioItem.getUri() });
					}
					else {
						showTrackInfo(audioItem, LoadedTrack.empty());
					}
				}
				else {
					trackInfoItem = audioItem;
					ItemInfoCallback callback = new ItemInfoCallback(this, audioItem);

					if (audioItem.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(callback);
						trackInfoTask = assetTask;
						try {
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String fileId;
							// The asset path is the file name alone when the playlist has no
							// folder, else folder and name joined by a slash, so "tracks" and
							// "intro.mp3" give "tracks/intro.mp3".
							if (folder == null || "".equals(folder)) {
								fileId = filename;
							}
							else {
								fileId = folder + "/" + filename;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileId) });
						}
						catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								ShowItemRunnable runnable = new ShowItemRunnable(this, audioItem);
								handler.post(runnable);
							}
						}
					}
					else {
						StreamFetchTask streamFetchTask = new StreamFetchTask(callback);
						trackInfoTask = streamFetchTask;
						streamFetchTask.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else if (handler != null) {
				// With no item to fetch, an UnableToGetInfoRunnable is posted in its place.
				Runnable runnable = new UnableToGetInfoRunnable(this);
				handler.post(runnable);
			}
		}
	}

	/**
	 * Remembers a spinner request made before the refresh menu item existed.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Inflates the radio controls into the stub and wires the play, pause and stop buttons to
	 * onClick, applies the theme, restores track info and flags from saved state, then either asks
	 * the manager to load the playlist, builds it directly, or waits for a load already in
	 * progress.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID keeps the inflated layout's own root id instead of replacing it.
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView != null) {
				TextView trackTitleTextView = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (trackTitleTextView != null) {
					try {
						int foreColor = Color.parseColor("#bebebe");
						trackTitleTextView.setTextColor(foreColor);
					}
					catch (IllegalArgumentException argumentException) {
						// keep the layout's default color
					}
				}
			}
			else {
				// If inflation yields nothing, the stub is hidden.
				musicControlsStub.setVisibility(View.GONE);
			}
		}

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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);


		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			// The top byte 0x7F gives an alpha of 127 out of 255, so the dark grey layer is about
			// half transparent.
			int overlayColor = 0x7F333333;
			frostingBackground.setBackgroundColor(overlayColor);
		}

		boolean retrieveInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String logString = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the info dialog was open at save time.
			retrieveInfoPending = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSelection = false;

		// When the manager isn't already loading: an expandable playlist is loaded from the file
		// if no more than a day old (86400000 ms = 24 × 60 × 60 × 1000), or always reloaded while
		// track info is being restored; a fixed playlist is built straight from the resource
		// arrays and shown at once.
		if (!Radio116598_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116598_track_types, R.array.Radio116598_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

                long maxAge = 86400000L;
                if (showingTrackInfo || retrieveInfoPending) {
                    maxAge = 0L;
                }
                requestPlaylistLoad(maxAge);
			}
			else {
                RepeatMode repeatMode = RepeatMode.OFF;
                playlist = new PlaylistExpander(this).
                        setName("Radio116598/radio_playlist_495156_516441_116598").
                        setTracks(this, R.array.Radio116598_track_files, R.array.Radio116598_track_titles, R.array.Radio116598_track_descriptions, R.array.Radio116598_track_types).
                        setExpandMode(ExpandMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(repeatMode).
                        setOwner(getClass().getName()).
                        build();
                updateList(listView);
			}
		}
		else {
			// A load is already running and its broadcast will deliver the playlist; the flags are
			// computed only on a fresh start, since saved state already carries them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116598_track_types, R.array.Radio116598_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio116598_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);

		WindowHelper.apply(this);

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Binds the audio service unless bound or a bind is pending, registers the three receivers
	 * once each (onStop unregisters and nulls them), then refreshes the now-playing display from
	 * the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.loadPlayMode(this);

		if (!bound && !bindPending) {
			bindPending = true;

			Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116598$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio116598$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116598$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

		updateNowPlaying();
	}

    /**
     * Only for expandable playlists: a manager status of EXPANDED expands again, SAVED reloads the
     * file if under a day old, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio116598_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Saves unless the manager is already saving, cancels any cache sync, unbinds, unregisters,
     * and drops cached views so the next start looks them up again. Unregistering here pairs with
     * the null-guarded registration in onStart.
     */
    @Override
	protected void onStop() {
		super.onStop();

        if (playlistExpandable) {
            if (!Radio116598_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (bound) {
			unbindService(audioConnection);
			bound = false;
			bindPending = false;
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

		// Clearing trackTitle also makes the next updateNowPlaying reload the title.
		trackTitle = null;
		seekBar = null;

        hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	/**
	 * The list position is saved on every pause, so updateList can restore it later.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		savePosition();

		retainingInstance = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Keys must match those read in onCreate. The pending item is written only when present and
	 * the dialog's scroll offset only while it is showing; the list state is also kept in
	 * listState.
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
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The menu item id is the raw list position; onContextItemSelected adds listOffset to reach
	 * the playlist index, the same shift applied here. The group id selects the action, and
	 * ringtone additionally needs hasPhone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		int adjustedPosition = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(adjustedPosition)) {
			AudioItem audioItem = playlist.getItem(adjustedPosition);

			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				contextMenu.add(GROUP_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				if (hasPhone()) {
					contextMenu.add(GROUP_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				contextMenu.add(GROUP_NOTIFICATION, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				contextMenu.add(GROUP_ALARM, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				contextMenu.add(GROUP_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Group ids that onContextItemSelected switches on; each value is distinct.
	 */
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_PLAY_ITEM = 14;
	private static final int GROUP_LOAD_TO_PLAYER = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET_TRACK = 18;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD_TO_CACHE = 12;
	private static final int GROUP_SAVE_AS_PODCAST = 13;
	private static final int GROUP_DELETE_FROM_CACHE = 19;

    private ImageView frostingView;
	/**
	 * Cancels a pending metadata fetch and drops the service reference, so later checks see the
	 * service as absent.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService oldAudioService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	private int listOffset;
	/**
	 * Item ids of -1 and unknown groups fall through to the superclass. Download entries act only
	 * on cacheable, non-live items, through the bound cache service when present or by starting
	 * AudioCacheService with the URI and an autoplay flag otherwise. Pause and stop act only when
	 * the chosen row is the current track of the playlist the service is playing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = true;
		if (itemId != -1) {
			int position = itemId + listOffset;
			switch (item.getGroupId()) {
			case GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case GROUP_ALARM:
				if (alarmEnabled) {
					setSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case GROUP_DOWNLOAD_TO_CACHE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            boolean overwrite = false;
                            boolean autoplay = false;
                            cacheService.download(audioItem.getUri(), overwrite, autoplay);
                        }
                        else {
                            Intent downloadIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
				break;

			case GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            boolean overwrite = false;
                            cacheService.download(audioItem.getUri(), overwrite, true);
                        }
                        else {
                            Intent downloadIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
				break;

			case GROUP_SAVE_AS_PODCAST:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
				break;

			case GROUP_DELETE_FROM_CACHE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            Intent deleteIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
				break;

			case GROUP_PAUSE:
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
				break;

			case GROUP_STOP:
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
				break;

			case GROUP_RESET_TRACK:
                if (audioService != null && playlist != null) {
                    // Reset rewinds the service when the row is the playing track, and sets the
                    // stored cache progress for the row's URI to 0 when the cache service is
                    // bound; the rows redraw only if one of these happened.
                    boolean changed = false;
                    boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.reset();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        }
                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        changed = true;
                    }
                    if (changed) {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
				break;

			case GROUP_PLAY_ITEM:
				playTrack(position);
				break;

			case GROUP_LOAD_TO_PLAYER:
				playTrack(position);
				break;

			// The text comes from getNowPlayingText for the chosen row, with the action bar title
			// as fallback.
			case GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String message = getNowPlayingText(audioItem);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            int duration = Toast.LENGTH_LONG;
                            Toast unableToLoadPlaylistToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, duration);
                            unableToLoadPlaylistToast.show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
				break;

			case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();

                        // trackInfoItem tells onPrepareDialog which item to fetch, and showing
                        // dialog 3 starts that fetch.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
				break;

			default:
				handled = false;
			}
		}
		else {
			handled = false;
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

    /**
     * The share provider's intent is built once, from the state at menu creation. The refresh item
     * is stored before showRefreshProgress runs, so a remembered spinner request can be applied to
     * it.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareInOptions) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)menuItem.getActionProvider();
                if (provider != null) {
                    String historyName = "share_history.xml";
                    provider.setShareHistoryFileName(historyName);
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

    private MenuItem refreshItem;
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shuffle entries return unhandled after applying the mode, so the item also goes to
	 * ActionBarHelper and then the superclass; repeat entries count as handled only when there is
	 * a playlist. Refresh saves the list position first, so updateList scrolls back to it once the
	 * expand result arrives.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuHandled;
		switch (item.getItemId()) {
        case R.id.stop:
            menuHandled = true;
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;

        case R.id.refresh:
            menuHandled = true;

            savePosition();

            expandPlaylist();
            break;

		case R.id.share:
			menuHandled = true;
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
			menuHandled = false;
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			menuHandled = false;
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			menuHandled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				menuHandled = true;
			}
			break;

		case R.id.repeat_mode_single:
			menuHandled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				menuHandled = true;
			}
			break;

		case R.id.repeat_mode_all:
			menuHandled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				menuHandled = true;
			}
			break;

		case R.id.goto_current_track:
			menuHandled = true;
			int duration = Toast.LENGTH_LONG;
			Toast noCurrentTrackToast = Toast.makeText(this, R.string.no_current_track, duration);
			noCurrentTrackToast.show();
			break;

		default:
            menuHandled = false;
			break;
		}
		if (!menuHandled) {
			menuHandled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!menuHandled) {
			menuHandled = super.onOptionsItemSelected(item);
		}

		return menuHandled;
	}

	//
	// Events
	// /////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indexes after the offset are ignored; any other tap plays that row.
		int positionWithOffset = position + listOffset;
        if (positionWithOffset >= 0) {
            playTrack(positionWithOffset);
        }
        super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Play resends the activity's playlist with its current index, or 0 without a playlist.
	 * Previous and next go through the service when it plays this playlist; otherwise they only
	 * move the playlist's own cursor and redraw the rows, leaving playback alone.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (viewId == R.id.prev) {
				if (isPlaylistActive()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next) {
				if (isPlaylistActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
                // The stored name cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF; with nothing
                // stored it starts from OFF, so the first tap turns on single-track repeat.
                // valueOf throws if the stored name isn't a RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio116598CacheSyncTask cacheSyncTask;
}
