/*
 * Radio list screen that shows a playlist of tracks and drives an AudioService through start
 * intents and a bound connection. It mirrors the service's state in play and pause buttons, a
 * title line, a time display and a seek bar. On create it either builds the playlist directly from
 * resource arrays or, when the playlist is expandable, asks a playlist manager service to load a
 * saved copy or expand a new one, with results coming back through the PlaylistManagerReceiver.
 * onStart binds the audio service and registers three broadcast receivers and onStop undoes both,
 * so callbacks reach the activity only between those calls. Play order and repeat mode are shared
 * with the service through preferences and both playlists. Context-menu items set sounds, share
 * and show track info, and the track-info fetch runs in background tasks whose results fill a
 * dialog kept across recreation through the saved instance state.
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

public class Radio116611 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Theme resource id, where -1 means not resolved yet; onCreate fills it from ActionBarHelper
     * only in that case, and it is reused for the action bar title and theme updates.
     */
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Replaced in onStart by the play mode stored in PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private View trackInfoView;
    private static boolean sEnabled = true;
    /**
     * Refresh item of the options menu, non-null only after onCreateOptionsMenu kept it; the
     * progress spinner is shown as its action view.
     */
    private MenuItem refreshItem;

    // settings
    private boolean ringtoneEnabled = false;
    /**
     * With these initial values the ringtone, notification and alarm entries are neither added to
     * the context menu nor acted on, sharing is, and showShareOption false removes the share item
     * from the options menu.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareOption = false;
    boolean restartPending = false;

    /**
     * One toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * serviceBinding marks a bind request already issued so that onStart does not issue another;
     * onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Package-visible service reference, set to null in onDestroy; nearly every use checks it
     * first, and prev and next rely on isPlayingThisPlaylist having checked it.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Playlist shown in the list; it may be null until the manager delivers one, and the receiver
     * replaces it as a whole object.
     */
    Playlist playlist;

    /**
     * playlistExpandable says the playlist comes from the manager service, needRefreshAction keeps
     * the refresh item in the menu, and progressPending records a spinner request made before the
     * menu existed; all three are saved and restored across recreation.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    private boolean progressPending;
    AudioCacheStore pendingPlaylistTask;

    private boolean retainingConfig;

    private TextView titleView;
    /**
     * Last text given to setTrackTitle; the receivers compare it with the no-track string and it
     * is saved as StatusText.
     */
    String statusText;
    TextView timeView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;

    /**
     * Saved and restored; decides whether onPrepareDialog fills the info dialog and whether the
     * dialog's scroll offset is saved.
     */
    boolean showingTrackInfo;

    private Radio116611CacheSyncTask backgroundTask;

    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Drives the blinking time indicator, started by startTimeBlink and stopped by stopTimeBlink.
     */
    ProgressController progressController = new ProgressController(new BlinkIndicatorTask(this));
    /**
     * Posted on the time view one second later by refreshPlayerUi while the service is playing.
     */
    Runnable updateRunnable = new ProgressUpdateTask(this);

    private ImageView frostingView;
    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume and cleared there, so it
     * is applied once.
     */
    private Parcelable listState;

    private Radio116611$AudioServiceReceiver audioServiceReceiver;
    private Radio116611$SetRingtoneReceiver ringtoneReceiver;
    private Radio116611$PlaylistManagerReceiver playlistReceiver;

    MetadataTask infoTask;

    /**
     * Builds the share or status line for one item. The title gets any artist, album and year in
     * parentheses, separated by comma and space with missing parts skipped, followed by the URI
     * when the item shows it. For example, title Song, artist A, no album and year 1999 give Song
     * (A, 1999). An empty title uses the URI alone, and a null item gives an empty title.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // title, followed by any of artist, album and year in parentheses
        String title = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else if (hasYear) {
                            title += year;
                        }
                    }
                    title += ")";
                }
                if (audioItem.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.getUri();
                }
            } else {
                // Without a title the URI alone is used, and a null or empty URI leaves an empty
                // string.
                title = audioItem.getUri();
                if (title != null && title.length() > 0) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            }
        }
        // The result always goes through the listening_to format string, even when the title part
        // is empty.
        return getString(R.string.listening_to, title);
    }

    /**
     * Checks and then hands one playlist item, by playlist index, to SetRingtoneService as a
     * ringtone, notification or alarm sound. It refuses with a long toast when external storage is
     * not mounted, there is no playlist, the index is invalid, the item is a live stream, or a
     * ringtone is asked for on a device without telephony. On the toast paths that name the sound
     * type, a type other than the three RingtoneManager constants makes getSoundTypeLabel throw.
     */
    private void setAsSound(int itemId, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(itemId)) {
                item = playlist.getItem(itemId);
            }

            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                } else {
                    // The item, the playlist folder and the sound type travel as extras; replies
                    // come back as the RINGTONE_SET and ERROR broadcasts that ringtoneReceiver
                    // listens for.
                    Intent intent = new Intent(this, SetRingtoneService.class);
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
     * Starts the manager's LOAD action for the saved JSON playlist file with maxAge in
     * milliseconds as the MAX_AGE_MILLISECS extra; callers pass 86400000 (24 × 60 × 60 × 1000) or
     * 0, and the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts that follow are handled by the
     * playlist receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.action.LOAD", null, this, Radio116611_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116611_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and later only swaps in the current playlist.
     * It then restores the scroll position that saveListState stored, the first visible row and
     * its top pixel offset, each defaulting to 0. A null list view makes the whole method a no-op.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116611));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // if we're waiting to see if we should play a specific track
            if (pendingReselect && playlist != null && audioService != null) {
                // Track 0 plays when the service is stopped, or when it is paused on a different
                // playlist. && binds tighter than ||, so a stopped service restarts at 0 whatever
                // playlist it had, and the flag is cleared either way.
                boolean matchingPlaylists = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !matchingPlaylists) {
                    playTrack(0);
                }
                pendingReselect = false;
            }
        }
    }

    /**
     * Runs when a metadata fetch finishes. It first clears the task and pending item, so a later
     * onSaveInstanceState no longer records a fetch in progress, then posts a PlayTrackTask with
     * the item and track to the UI thread.
     */
    void applyMetadata(final AudioItem item, final LoadedTrack track) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new PlayTrackTask(this, item, track));
        }
    }

    /**
     * Fills the info dialog fields from a stream result. With real data, the title gets the song
     * title after a blank line, and the stream block lists online or offline status (a status
     * other than 0 counts as online), current and unique listeners, peak, maximum and bitrate, one
     * per line. A null track or the shared empty instance gives the item title alone and an empty
     * stream block. Artist, album and year are always cleared, so onPrepareDialog hides those
     * rows, and item must not be null.
     */
    void fillTrackInfo(AudioItem item, LoadedTrack track) {
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(track.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(track.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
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
     * True only when the cache service is present, the URI is non-empty, and the file at the cache
     * service's path for it exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the audio service while keeping the service's place in it. If the
     * service holds a playlist object other than this activity's, that playlist must match
     * newPlaylist or nothing changes at all. Its current index is kept while it still points at
     * the service's current item; otherwise the item is looked up in newPlaylist with indexOf and
     * then by URI. For example, if index 4 no longer holds the current item and that item now sits
     * at 2, newPlaylist gets index 2.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // attempt to restore the current track position
                    int lastPlayedPosition = servicePlaylist.getCurrentIndex();
                    if (lastPlayedPosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(lastPlayedPosition), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            lastPlayedPosition = newPlaylist.indexOf(currentItem);
                            if (lastPlayedPosition == -1) {
                                lastPlayedPosition = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            lastPlayedPosition = -1;
                        }
                    }
                    // Only an index that isValidIndex accepts is applied, so a failed lookup
                    // leaves newPlaylist's own index as it was.
                    if (newPlaylist.isValidIndex(lastPlayedPosition)) {
                        newPlaylist.setCurrentIndex(lastPlayedPosition);
                    }
                }
                // Player state is copied whenever the service already had a playlist, including
                // the same-object case that skips the index search.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the play order to the activity's playlist and to the service's playlist, and stores
     * it under PLAYLIST_MODE in the shared AudioActivity preferences with a synchronous commit. A
     * toast shows only for a non-empty message, and the menu callers pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Follows the same pattern for repeat mode, except that the service itself receives the mode
     * rather than its playlist; the stored REPEAT_MODE value is what the repeat indicator in
     * onClick reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows exactly one of the two buttons: pause only when isActive is true and the service is on
     * this playlist, play otherwise. Both buttons are looked up on first need and cached, and a
     * layout without them is tolerated.
     */
    void updatePlayPauseButtons(boolean isActive) {
        boolean playing = isActive && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for a non-null string that differs from lastHtml, so a null live-stream URI takes
     * the empty-result path in onPrepareDialog.
     */
    private boolean isNewHtml(String html) {
        boolean isNew = false;
        if (html != null) {
            if (!html.equals(lastHtml)) {
                isNew = true;
            }
        }
        return isNew;
    }

    /**
     * Makes position current, gives the playlist to the service, and sends the play action with
     * TRACK_INDEX, binding first if not yet bound. The item is read through the list adapter, so
     * the adapter must exist and hold that position. With no service only the index changes.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            // if we're already connected to the service, playback will start as soon as
            // the service receives the start intent; otherwise it starts once the service binds
            final Intent startIntent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", position);
            startService(startIntent);

            // clear the view so the name of the selected track gets displayed again
            titleView = null;

            // start playback when connected if we're not already connected
            if (!serviceBound) {
                serviceBinding = true;
                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound, so refresh now; because titleView was just nulled,
                // refreshPlayerUi writes the service's now-playing text, which it does only while
                // titleView is null.
                refreshPlayerUi();
            }
        }
    }

    /**
     * Ignores null or empty messages; the single toast is created with empty text on first use and
     * reused for later messages.
     */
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

    private ServiceConnection playerConnection = new Radio116611AudioServiceConnection(this);
    private ServiceConnection playlistConnection = new Radio116611CacheServiceConnection(this);

    /**
     * Finds the current-time view on first need and caches it; without that view the call does
     * nothing.
     */
    void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label string and throws IllegalArgumentException for any
     * other value.
     */
    private String getSoundTypeLabel(int type) {
        String soundTypeText = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeText = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeText = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeText = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return soundTypeText;
    }

    /**
     * statusText is recorded even when no title view exists, so the receivers and the saved state
     * still see it; the cached view is dropped by onStop and playTrack.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }


    /**
     * Builds a playlist shell with the fixed name, AUTOMATIC expand mode, the current play order,
     * repeat OFF and this class as owner, and places it in the manager's static slot. It then
     * starts the EXPAND action with the four track resource arrays and the file name, asks the
     * manager to save afterwards, and shows the spinner. The receiver hides the spinner again on
     * PLAYLIST_EXPANDED or on an ERROR_EXPANDING status. If the builder returns null, a toast
     * appears and the existing playlist is bound instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.action.EXPAND", null, Radio116611.this.getApplicationContext(), Radio116611_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setName("Radio116611/radio_playlist_495156_516441_116611")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Radio116611_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116611_track_files);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116611_track_titles);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116611_track_descriptions);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116611_track_types);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116611_playlist.json");
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Falls back in turn to the activity playlist's mode, the service's mode, and SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlayOrder() {
        PlaylistMode loadOrder = null;
        if (loadOrder == null) {
            if (playlist != null) {
                loadOrder = playlist.getPlaylistMode();
            } else if (audioService != null) {
                loadOrder = audioService.getPlaylistMode();
            } else {
                loadOrder = PlaylistMode.SEQUENTIAL;
            }
        }
        return loadOrder;
    }


    /**
     * Stores the first visible row and its top pixel offset in the activity's private preferences
     * for bindListAdapter, plus the playlist's player state name and current index. An empty list
     * saves an offset of 0, and everything is written with a synchronous commit.
     */
    private void saveListState() {
        // save previous list view state
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(0);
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
     * False when the service or the playlist is null; otherwise whatever Playlist.matches reports
     * for the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Assumes telephony is present unless TelephonyManager reports PHONE_TYPE_NONE, so a missing
     * TelephonyManager also counts as present.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. When the service has a track, it uses the
     * now-playing text, unless that is empty or the no-track string, plus the URI when the item
     * shows it. Otherwise it uses this playlist's current item through buildNowPlayingText. If the
     * text is still empty, it uses the listening_to string with the action bar title.
     */
    private Intent createShareIntent() {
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
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Shows the indeterminate progress layout as the refresh item's action view; before the menu
     * exists, it sets progressPending instead, which onCreateOptionsMenu checks to show the
     * spinner once the item is found.
     */
    private void showProgressSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideProgressSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Stops the controller and makes the time view visible; while timeView is still null, nothing
     * happens at all, including the stop.
     */
    void stopTimeBlink() {
        if (progressController != null && timeView != null) {
            progressController.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the controller even when the time view has not been looked up yet.
     */
    void startTimeBlink() {
        if (progressController != null) {
            progressController.start();
        }
    }

    /**
     * Looks up the seek bar on first need and rewinds it, and sets the time to 0:00 even when no
     * seek bar exists.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Syncs the controls only when the service is on this playlist. With a track, the title is
     * written only if titleView has been cleared, the time shows the service position (0:00 for
     * -1), and while playing the update runnable is scheduled one second later on the time view.
     * The buttons then follow isPlaying.
     */
    final void refreshPlayerUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(updateRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Set false in onCreate and consumed by bindListAdapter, which may start track 0 when it is
     * set.
     */
    boolean pendingReselect;
    /**
     * Item whose info is being fetched; non-null marks a fetch in progress, and it is saved as
     * GettingTrackInfo across recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * Context-menu group ids: onContextItemSelected switches on the group id and uses the item id
     * as the clicked row position.
     */
    private static final int RINGTONE_ID = 1;
    private static final int NOTIFICATION_ID = 2;
    private static final int TRACK_INFO_ID = 6;
    private static final int ALARM_ID = 3;
    private static final int SHARE_ID = 4;
    private static final int DOWNLOAD_AND_PLAY_ID = 11;
    private static final int DOWNLOAD_ID = 12;
    private static final int CANCEL_DOWNLOAD_ID = 13;
    private static final int PLAY_TRACK_ID = 14;
    private static final int PLAY_ALBUM_ID = 15;
    private static final int PAUSE_ID = 16;
    private static final int STOP_ID = 17;
    private static final int MARK_PLAYED_ID = 18;
    private static final int DELETE_ID = 19;
    /**
     * Ids for the managed dialogs that showDialog, onCreateDialog and onPrepareDialog share.
     */
    private static final int ERROR_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
    /**
     * Row texts for the info dialog, written by fillTrackInfo and saved in the instance state; a
     * null or empty value hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * volatile makes a write from any thread visible to the UI thread that reads it in isNewHtml;
     * it is also saved as LastBad7Html.
     */
    volatile String lastHtml;
    /**
     * Scroll offset of the info dialog's scroll view, saved only while the dialog is showing.
     */
    int trackInfoScrollY;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleHelper sees the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play gives the current playlist to the service and sends its play
     * action with the current index, or 0 without a playlist; pause and stop only send their
     * actions. Prev and next go through the service when it plays this playlist. Otherwise they
     * only move this playlist's current index and redraw the list, or show a toast when there is
     * no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent startIntent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent startIntent =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent startIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle switches it
                // back to SEQUENTIAL.
                if (getPlayOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current repeat mode comes from preferences, not from the service, and cycles
                // OFF to ONE_TRACK to ALL_TRACKS to OFF; a stored name that valueOf does not know
                // throws IllegalArgumentException.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Dispatches a context-menu choice by group id. The item id is the clicked row's position,
     * turned into a playlist index by adding listOffset; an item id of -1, or an unknown group,
     * goes to the superclass. Sound and share entries obey their feature flags. Download and
     * delete call the cache service directly when it is present, or otherwise send an intent to
     * AudioCacheService.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            result = true;
            int listPosition = listOffset + menuItemIndex;
            switch (item.getGroupId()) {
                case RINGTONE_ID:
                    if (ringtoneEnabled) {
                        setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_ID:
                    if (notificationEnabled) {
                        setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_ID:
                    if (alarmEnabled) {
                        setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_ID:
                    if (shareEnabled) {
                        Intent intent = null;
                        // The shared text is built from the clicked item rather than from what is
                        // playing, so any row can be shared.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listPosition);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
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
                // Only cacheable items that are not live streams are downloaded; the third
                // argument to download matches the AUTOPLAY extra of the intent fallback, true
                // here and false for DOWNLOAD_ID.
                case DOWNLOAD_AND_PLAY_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent =
                                        new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case DOWNLOAD_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent =
                                        new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the cache service to be present, since there is no intent
                // fallback.
                case CANCEL_DOWNLOAD_ID:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case DELETE_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteIntent =
                                        new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                // For the track the service is currently on, the service is reset with autoplay
                // off and its stored progress is zeroed when the cache service exists. For any
                // other row, only the progress is zeroed, which needs the cache service. The list
                // is redrawn when either branch did its work.
                case MARK_PLAYED_ID:
                    boolean resorted = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.reset();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(listPosition).getUri(), 0);
                            }
                            resorted = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(listPosition).getUri(), 0);
                                resorted = true;
                            }
                        }
                        if (resorted) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case PLAY_TRACK_ID:
                    playTrack(listPosition);
                    break;
                case PLAY_ALBUM_ID:
                    playTrack(listPosition);
                    break;
                // Pause and stop act only when the clicked row is the current track of the
                // playlist the service plays; any other row is ignored.
                case PAUSE_ID:
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.matches(audioService.getPlaylist());
                        if (playing && playlist.isCurrentIndex(listPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_ID:
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.matches(audioService.getPlaylist());
                        if (playing && playlist.isCurrentIndex(listPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Records the item and shows the progress dialog, and onPrepareDialog then starts
                // the actual fetch for pendingInfoItem.
                case TRACK_INFO_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingInfoItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons and action bar, and restores
     * dialog and menu state from savedInstanceState. It then chooses how to get a playlist: wait
     * for a manager load or expand already running, load the saved copy, or build it directly from
     * resource arrays when it is not expandable. Finally it routes volume keys to music, applies
     * the helpers and records the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            // set radio controls static text color
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        int textColor = Color.parseColor("#bebebe");
                        trackTitleView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // ignore; just use the color specified in the layout file
                    }
                }
            }
        }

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

        // Resolved only once, so a theme id set earlier is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, themeHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB value: alpha 0x7F, about half opaque, over grey 0x333333.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean showingTrackInfoBackup = false;

        // Restores what onSaveInstanceState wrote. showingTrackInfoBackup is true when the dialog
        // was open or a fetch was pending, and it later makes loadPlaylist get 0 instead of one
        // day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String badHtml = "got mLastBad7Html: " + lastHtml;
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showingTrackInfoBackup = pendingInfoItem != null || showingTrackInfo;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingReselect = false;
        // While the manager is already loading or expanding, the activity waits for its broadcast
        // instead of sending another request. Expandability is recomputed only on a fresh start,
        // since otherwise it was restored above.
        if (Radio116611_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116611_track_types, R.array.Radio116611_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expand shows the spinner, and a plain load shows none.
            if (Radio116611_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116611_track_types, R.array.Radio116611_track_files);
            if (playlistExpandable) {
                // An expandable playlist keeps the refresh item; 86400000 ms is 24 × 60 × 60 ×
                // 1000.
                needRefreshAction = true;
                // one day, unless track info is being shown
                loadPlaylist(!showingTrackInfo && !showingTrackInfoBackup ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built right away from the four resource arrays and
                // bound at once, with no round trip through the manager.
                playlist = new PlaylistExpander(this)
                        .setName("Radio116611/radio_playlist_495156_516441_116611")
                        .setTracks(this, R.array.Radio116611_track_files,
                                R.array.Radio116611_track_titles,
                                R.array.Radio116611_track_descriptions,
                                R.array.Radio116611_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

    }

    /**
     * Builds the row's context menu, where the group id names the action and the item id carries
     * the visible row position that onContextItemSelected turns back into a playlist index.
     * Nothing is added for an invalid index. Track info appears only for a non-null item, and each
     * of ringtone, notification, alarm and share appears only when its flag is set. Ringtone also
     * needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int listPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listPosition)) {

            AudioItem audioItem = playlist.getItem(listPosition);
            if (audioItem != null) {

                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id: the error dialog comes from DialogFactory, and the
     * info dialog wraps a freshly inflated trackInfoView that onPrepareDialog and
     * onSaveInstanceState read. The progress dialog is indeterminate, with a
     * Radio116611CancelTaskListener for cancellation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case ERROR_DIALOG:
                result = DialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio116611DismissFlagListener(this))
                        .setOnCancelListener(new Radio116611CancelFlagListener(this))
                        .create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new Radio116611CancelTaskListener(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * Inflates the radio menu, then the default menu. Share is removed unless showShareOption is
     * set. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * earlier through progressPending is shown now that refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;

        final MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareOption) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels a running metadata task with cancel(true), drops the pending item and the service
     * reference, and releases the frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    private int listOffset;

    /**
     * A row click plays the matching playlist entry, and a negative position after adding
     * listOffset is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View view, int listPosition, long id) {
        final int playlistPosition = listOffset + listPosition;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        super.onListItemClick(l, view, listPosition, id);
    }

    /**
     * Shuffle items leave handled false, so the choice also reaches ActionBarHelper and the
     * superclass; repeat items count as handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first, so bindListAdapter can restore it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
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
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // The no-current-track toast is shown on every selection of this item.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true; // show toast regardless
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }


    /**
     * Writes the list position and player index to preferences on every pause and clears
     * retainingConfig.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog, it fills the title, artist,
     * album, year, stream and description rows, hiding each heading, line and text whose value is
     * null or empty; a missing title shows the no-title string. For the progress dialog, it starts
     * the metadata fetch for pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {

                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the description text has been laid
                            // out.
                            scrollView.post(new Radio116611ScrollToEndTask(this, scrollView));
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
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                // A live stream fetches the page at its URI with HtmlFetchTask only when isNewHtml
                // reports a change; otherwise an empty track result is applied at once.
                if (item.getType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        pendingInfoItem = item;
                        final Radio116611TrackLoadListener listener =
                                new Radio116611TrackLoadListener(this, item);
                        HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
                        infoTask = htmlTask;
                        htmlTask.execute(new String[]{item.getUri()});
                    } else {
                        applyMetadata(item, LoadedTrack.empty());
                    }
                } else {
                    pendingInfoItem = item;
                    final Radio116611InfoResultListener listener =
                            new Radio116611InfoResultListener(this, item);
                    // An asset is opened from the app assets, prefixed by a non-empty playlist
                    // folder (folder radio and file a.mp3 give radio/a.mp3), and read with
                    // AssetFetchTask. If opening fails, the fetch state is cleared and the info
                    // task is posted directly. Other items are read from their URI with
                    // StreamFetchTask.
                    if (item.isAsset()) {
                        AssetFetchTask assetTask = new AssetFetchTask(listener);
                        infoTask = assetTask;
                        try {
                            String trackFile = item.getUri();
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                trackFile = playlistFolder + "/" + trackFile;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackFile);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (final IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio116611ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                        StreamFetchTask streamTask = new StreamFetchTask(listener);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item there is nothing to fetch, so an error toast is posted.
                if (handler != null) {
                    handler.post(new Radio116611TrackInfoErrorToast(this));
                }
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * For an expandable playlist, re-reads the manager's stored status: EXPANDED expands again,
     * SAVED reloads with a one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio116611_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume, after onCreate has set up the list.
        listState = savedInstanceState.getParcelable("listState");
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
    public Object onRetainNonConfigurationInstance() {
        // Sets retainingConfig, which onPause clears again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores: the list scroll state, the pending fetch item, lastHtml,
     * the info dialog texts and scroll offset, the spinner and menu flags, and the status text.
     * The scroll offset is read from the live view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);

        listState = getListView().onSaveInstanceState();
        saveState.putParcelable("listState", listState);

        if (pendingInfoItem != null) {
            saveState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        saveState.putString("LastBad7Html", lastHtml);

        saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View songDescriptionView = trackInfoView.findViewById(R.id.scrollview);
            if (songDescriptionView != null) {
                trackInfoScrollY = songDescriptionView.getScrollY();
                saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        saveState.putString("TrackInfoTitle", trackInfoTitle);
        saveState.putString("TrackInfoAlbum", trackInfoAlbum);
        saveState.putString("TrackInfoArtist", trackInfoArtist);
        saveState.putString("TrackInfoYear", trackInfoYear);
        saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        saveState.putString("TrackInfoDescription", trackInfoDescription);
        saveState.putBoolean("StartProgressWhenActionReady", progressPending);
        saveState.putBoolean("NeedRefreshAction", needRefreshAction);
        saveState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        saveState.putString("StatusText", statusText);
    }


    /**
     * Loads the play mode, binds the audio service unless it is bound or a bind is in flight, and
     * registers one receiver each for player, ringtone and playlist-manager broadcasts, skipping
     * any already registered. It then refreshes the controls from whatever service state is
     * present, and the receivers stay registered until onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.loadPlayMode(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent startIntent =
                    new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116611$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio116611$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio116611$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlayerUi();

    }

    /**
     * The intent carries only the file name, and the playlist itself goes through the manager's
     * static current playlist, set just before the service is started.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.action.SAVE", null, this, Radio116611_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116611_playlist.json");
        Radio116611_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the background task. It then unbinds and unregisters everything onStart set up, so
     * broadcasts no longer reach the stopped screen. The cached title view and seek bar are
     * dropped so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && Radio116611_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (serviceBound) {
            this.unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        titleView = null;
        seekBar = null;

        hideProgressSpinner();
        LifecycleHelper.onStop(this);
    }


    /**
     * Reads the service reference into a local variable and takes no other action.
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
