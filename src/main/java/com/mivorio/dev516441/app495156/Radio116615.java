/*
 * Shows a radio playlist in a list with play, pause, stop, previous and next controls, and drives
 * a bound AudioService by starting it with action intents. The playlist is either built straight
 * from resource arrays or, when expandable, loaded, expanded and saved by
 * Radio116615_PlaylistManager, which passes playlists through a static slot plus broadcasts. Three
 * receivers registered in onStart and dropped in onStop call back into package-visible fields and
 * methods to keep buttons, time and title in step with the service. Shuffle and repeat persist in
 * shared preferences, list scroll and player state in activity preferences, dialog state in the
 * instance bundle.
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

public class Radio116615 extends SherlockListActivity implements View.OnClickListener {
    private static final String TAG = "Radio116615";
    private static boolean DEBUG = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Always "Radio116615_playlist.json"; the same name is passed for loading, expanding and
     * saving, so all three work on one file.
     */
    private static final String PLAYLIST_FILENAME = TAG + "_playlist.json";
    /**
     * Bundle key under which lastHtml is kept across recreation.
     */
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    /**
     * Bundle keys for the track-info dialog state; GETTING_TRACK_INFO holds trackInfoItem, whose
     * presence after a restore marks a fetch that was still pending.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    /**
     * Stores refreshInProgress, meaning a spinner was requested before the refresh menu item
     * existed.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Stores refreshNeeded so the refresh item keeps its presence across recreation.
     */
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
    
    /**
     * Shuffle and repeat live in this named shared-preferences file, while MODE_TAG,
     * LISTINDEX_TAG, LISTTOP_TAG and CURRENT_TRACK_SETTING go into the activity's own
     * getPreferences file.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev516441.app495156.AudioActivity";
    private static final String MODE_TAG = "playerState";
    private static final String SHUFFLE_TAG = "PLAYLIST_MODE";
    private static final String REPEAT_TAG = "REPEAT_MODE";
    private static final String LISTINDEX_TAG = "listIndex";
    private static final String LISTTOP_TAG = "listTop";
    private static final String CURRENT_TRACK_SETTING = "currentTrack";

    /**
     * Managed dialog ids passed to showDialog and switched on in onCreateDialog and
     * onPrepareDialog.
     */
    private static final int ERROR_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
    
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-visible so the receivers can reach the seek bar and time view; seekBar is looked up
     * only in resetProgress and is cleared in onStop.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;

    /**
     * Track-info dialog contents, filled by setTrackInfo and read by onPrepareDialog; all of them
     * are carried through the saved instance bundle.
     */
    boolean showingTrackInfo;
    /**
     * URI compared by hasNewHtml; a live stream whose URI equals it gets empty info instead of a
     * new fetch.
     */
    volatile String lastHtml;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; cleared by loadTrackInfo or by a failed asset open.
     */
    AudioItem trackInfoItem;
    /**
     * Running fetch task, cancelled in onDestroy.
     */
    MetadataTask trackInfoLoader;
    private CacheUpdateTask trackInfoTask;
    AudioCacheStore loaderTask;

    /**
     * serviceBinding is raised before each bindService so onStart doesn't bind again while a
     * connection is pending; onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    AudioService audioService;
    private Radio116615$AudioServiceReceiver audioServiceReceiver;
    private Radio116615$SetRingtoneReceiver setRingtoneReceiver;
    private Radio116615$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * These flags gate both the context-menu entries and their handlers; as initialised, only
     * sharing is offered in the context menu and the action-bar share provider is removed.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = true;
    private boolean showShareAction = false;
    boolean showAdvanced = false;
    
    private View trackInfoView;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    
    /**
     * Last text given to setTrackTitle, saved across recreation and compared with the no-track
     * text by the receivers.
     */
    String statusText;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean refreshNeeded;
    
    private final Handler handler = new Handler();
    
    private int lastRotation = -1;

    private Toast toast = null;
    private int listOffset; // Offset into the list where the playlist starts.
    Playlist playlist;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable savedListState;
    /**
     * Whether the track arrays describe a playlist that must be expanded; decides between the
     * playlist manager path and a direct build.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    
    private ServiceConnection audioServiceConnection = new Radio116615AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Radio116615CacheServiceConnection(this);
    /**
     * When null, downloads and deletes go to AudioCacheService through intents instead of direct
     * calls.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;

    // Blinks the current time while playback is paused
    ProgressController timeUpdater = new ProgressController(new Radio116615BlinkRunnable(this));
    
    /**
     * Builds "title (album, artist, year)" from whichever of the three are non-empty, adds the URI
     * when the item shows it, and wraps the result in the listening_to string. For title "Song",
     * no album, artist "Band" and year "1999" the text is "Song (Band, 1999)". An item without a
     * title uses its URI instead, and a null item gives an empty text; both are still wrapped in
     * listening_to.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String trackText = "";
        
        if (item != null) {
            trackText = item.getTitle();
            if (trackText != null && trackText.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackText += artist;
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else if (hasYear) {
                        trackText += year;
                    }
                    
                    trackText += ")";
                }

                // The URI is appended after a separating space only when some text precedes it.
                if (item.showsUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            } else {
                trackText = item.getUri();
                if (trackText == null || trackText.length() == 0) {
                    trackText = "";
                } else {
                    trackText = item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, the position valid, the
     * item not a live stream, and telephony present when the type is a ringtone; the first failure
     * shows a long toast. Only when all pass is SetRingtoneService started with the item, the
     * playlist folder and the type. type must be one of the three RingtoneManager types, because
     * getRingtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        // Stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        // No mobile
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file; the answer comes back as
     * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate and onRestart pass 24 * 60 * 60
     * * 1000 = 86,400,000 ms, and onCreate passes 0 when restoring with the track-info dialog
     * showing or a fetch pending.
     */
    private void requestPlaylistLoad(long maxAgeMs) {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.action.LOAD", null, this, Radio116615_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }
    
    /**
     * Creates the adapter on first use and otherwise just swaps in the current playlist, then
     * restores the scroll position that savePlaybackState stored. A null list view makes it do
     * nothing.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio116615);
                setListAdapter(adapter);
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the first visible row and its pixel offset; with nothing saved both default
            // to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(LISTINDEX_TAG, 0);
                int itemTop = prefs.getInt(LISTTOP_TAG, 0);
                getListView().setSelectionFromTop(index, itemTop);
            }
            
            // A pending selection starts track 0 when the service is stopped, or paused on a
            // different playlist. The flag stays set until both playlist and service exist, so a
            // later call can still act on it.
            if (pendingTrackSelection) {
                if (playlist != null && audioService != null) {
                    boolean playingThisOne = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playingThisOne)) {
                        playTrack(0);
                    }
                    pendingTrackSelection = false;
                }
            }
        }
    }
    
    /**
     * Drops the fetch bookkeeping first so a finished task is neither cancelled in onDestroy nor
     * saved as pending, then posts the follow-up runnable to the handler instead of running it
     * inline.
     */
    void loadTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
        trackInfoLoader = null;
        trackInfoItem = null;
        if (handler != null) handler.post(new Radio116615StartPlaybackRunnable(this, item, loadedTrack));
    }

    /**
     * Fills the dialog fields from the item and the fetched stream data. Only a non-null result
     * other than the LoadedTrack.empty() instance, compared by identity, adds the song title and
     * the status, listener and bitrate lines. Artist, album and year are always cleared, and the
     * description always comes from the item.
     */
    void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
        if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (loadedTrack.getSongTitle().length() > 0) {
                // With a song title the dialog title reads: the item title, a blank line, then the
                // song title.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online; the lines are joined
            // with the platform line separator.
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
     * True only when the cache service is set, the URI is non-empty and a file already exists at
     * the cache path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Posted one second later by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new Radio116615ProgressUpdateRunnable(this);

    // True unless this URL is the one whose metadata page last failed
    boolean hasNewHtml(final String html) {
        // A null argument returns false, which sends a live stream with no URI straight to empty
        // info.
        return html != null && !html.equals(lastHtml);
    }
    
    /**
     * Applies the mode to the activity's playlist and to the service's, which may be the same
     * object, then persists its name under SHUFFLE_TAG with a synchronous commit. A toast appears
     * only for a non-empty message; the options-menu paths pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(SHUFFLE_TAG, mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Same pattern as setPlaylistMode, but the service is told directly and the name goes under
     * REPEAT_TAG, where onClick reads it back to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_TAG, mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * The pause button is shown only when playing is true and the activity's playlist is the one
     * in the service; in every other case play is shown and pause hidden. Both buttons are looked
     * up lazily and skipped if the layout lacks them.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlayingCurrentPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Hands the new playlist to the service, keeping its current track selected when possible
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // When the service holds some other playlist object, the new one must describe the
                // same playlist according to matches, or the service is left unchanged.
                if (! oldPlaylist.equals((Object)playlist)) {
                    if (! oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentTrack = oldPlaylist.getCurrentIndex();
                    // The old index is kept only if it still points at the item the service is
                    // playing; otherwise that item is searched for in the new playlist by item,
                    // then by URI, giving -1 when the service has no item.
                    if (currentTrack == -1
                            || ! AudioItem.isSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        // Try to locate the current track in the new playlist
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The player state is copied whenever the service had a playlist; the new playlist
                // is then installed even if it had none.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Marks the position current, then reads the row from the list adapter, so an adapter must
     * already be set. With a service it hands over the playlist, turns off autoplay and starts the
     * play action with TRACK_INDEX. Clearing trackTitleView makes updatePlaybackUi rewrite the
     * title; when not yet bound, the same intent is used to bind.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", position);
            startService(intent);
            
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * A single Toast is reused, so each new message replaces the text of that one object instead
     * of creating another toast.
     */
    private void showToast(final String text) {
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
     * Looks up the time view on first use; if the layout has none the text is dropped.
     */
    void setTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Does nothing until the time view has been found, so the controller keeps running if
     * setTimeText has never run; otherwise it stops the controller and makes the time visible
     * again.
     */
    void stopBlinking() {
        if (timeUpdater != null && currentTimeView != null) {
            timeUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (timeUpdater != null) {
            timeUpdater.start();
        }
    }

    /**
     * The only place that looks up the seek bar, so the receivers' seek-bar updates are skipped
     * until this has run again after each onStop.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(int type) {
        final String result;
        
        switch (type) {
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

    /**
     * statusText is recorded even when the view can't be found, so the text still reaches the
     * saved instance state.
     */
    final void setTrackTitle(String status) {
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }
    
    /**
     * When true, updateListAdapter starts track 0 once playlist and service are both available;
     * onCreate resets it to false.
     */
    boolean pendingTrackSelection;
    /**
     * Builds a named playlist shell with automatic expand mode, the current playlist mode and
     * repeat off, publishes it as the manager's current playlist, and sends the manager the four
     * resource array ids and the file name with save-after-expanding set. The result returns as
     * PLAYLIST_EXPANDED. If the builder returns null the user is told and the list is redrawn from
     * the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio116615_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        Playlist updatedPlaylist = expander.setName("Radio116615/radio_playlist_495156_516441_116615")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (updatedPlaylist != null) {
            Radio116615_PlaylistManager.setCurrentPlaylist(updatedPlaylist);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio116615_track_files);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio116615_track_titles);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio116615_track_descriptions);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio116615_track_types);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra(
                    "com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // If the refresh item doesn't exist yet, this only records that the spinner is wanted.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Prefers the activity's playlist, then the service's, then SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result;
        
        result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    result = audioService.getPlaylistMode();
                } else {
                    result = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Records the first visible row and the top of its view, negative when partly scrolled off;
     * row 5 with 12 pixels hidden stores 5 and -12. The player state name and current index are
     * added only when a playlist exists.
     */
    private void savePlaybackState() {
        final int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LISTINDEX_TAG, index);
                editor.putInt(LISTTOP_TAG, top);
                if (playlist != null) {
                    editor.putString(MODE_TAG, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_SETTING, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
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
    public void onClick(View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play always hands over the activity's playlist first, so pressing it
                    // switches the service to this playlist; the track is the playlist's current
                    // index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist; otherwise
                // they just move the local current index and redraw the rows.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles: any mode other than SEQUENTIAL turns back to sequential.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // persisted value (OFF when absent) rather than the playlist's; a stored name that
                // isn't a RepeatMode constant makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
                        .getString(REPEAT_TAG, RepeatMode.OFF.name()))) {
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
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
    
    /**
     * True when service and playlist both exist and the playlist matches the service's; the
     * receivers and several controls depend on it.
     */
    final boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Reports no telephony only when a TelephonyManager exists and says PHONE_TYPE_NONE; a missing
     * manager counts as available.
     */
    private boolean isTelephonyAvailable()
    {
        boolean result = true;
        
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Text priority: the service's now-playing text plus the item URI when the service has a
     * track; else the playlist's current item through buildNowPlayingText; else the listening_to
     * string with the action-bar title. The no-track placeholder is never shared as now-playing
     * text.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            // playing
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && ! nowPlaying.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // current or last played track
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }
        
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        
        return intent;
    }

    /**
     * Calls the cache service directly when it is set; otherwise starts AudioCacheService with a
     * DOWNLOAD intent carrying the URI and the autoplay flag.
     */
    private void startDownload(AudioItem audioItem, boolean autoplay) {
        if (audioCacheService != null) {
            audioCacheService.download(audioItem.getUri(), false, autoplay);
            return;
        }
        Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
        intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", autoplay);
        startService(intent);
    }

    /**
     * Menu item ids are the adapter positions set in onCreateContextMenu, and the group id picks
     * the action. listOffset is added back, so with an offset of 0 the long-pressed row 3 acts on
     * playlist item 3. Handled groups return true; unknown groups and an id of -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int itemId = item.getItemId();
        boolean result;
        if (itemId != -1) {
            final int position = listOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                // The ringtone, notification and alarm groups re-check their flags, so such an
                // item does nothing when its option is off.
                if (showRingtoneOption) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (showNotificationOption) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (showAlarmOption) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (showShareOption) {
                    Intent intent;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = buildNowPlayingText(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        // Remembering the item lets onPrepareDialog start the fetch for it.
                        showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Downloads apply only to cacheable items that aren't live streams; group 11
                    // passes autoplay true and group 12 passes false.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        startDownload(audioItem, true);
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        startDownload(audioItem, false);
                    }
                }
                break;
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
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
                // Pause and stop act only when the row is the service's current track in this
                // playlist.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // Reset rewinds the service when the row is its current track, and zeroes the
                // stored cache progress for the row when a cache service is set; any change
                // redraws the rows.
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.reset();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Deletes through the cache service when it is set, otherwise through a
                        // DELETE intent.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The controls stub is inflated with the radio controls layout; NO_ID keeps the inflated
        // layout's own id. The title colour is set to #bebebe, and a parse failure leaves the
        // default colour.
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View controlsView = musicControlsStub.inflate();
            if (controlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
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

        // Resolved only once; a value other than -1 is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView lv = getListView();
        // Registering the list is what makes a long-press call onCreateContextMenu.
        registerForContextMenu(lv);
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB colour with alpha 0x7f, so the backdrop shows through at about half opacity.
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean havePendingLoad = false;
        // Restores the dialog fields, title and refresh flags; a saved trackInfoItem means a fetch
        // was in progress and makes the load below use a zero max age.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            String debugMessage = "got mLastBad7Html: " + lastHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                havePendingLoad = true;
            }
            
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        
        pendingTrackSelection = false;
        // If the manager isn't busy, an expandable playlist is requested from file with a refresh
        // item enabled, and a fixed one is built from the four resource arrays at once; if it is
        // busy, the pending broadcast will deliver the playlist, and a running expansion gets its
        // spinner.
        if (! Radio116615_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116615_track_types,
                    R.array.Radio116615_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                requestPlaylistLoad(showingTrackInfo == false && havePendingLoad == false
                        ? 24L * 60L * 60L * 1000L : 0L);
            } else {
                final PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio116615/radio_playlist_495156_516441_116615")
                    .setTracks(this, R.array.Radio116615_track_files,
                        R.array.Radio116615_track_titles,
                        R.array.Radio116615_track_descriptions,
                        R.array.Radio116615_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(lv);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116615_track_types,
                    R.array.Radio116615_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio116615_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        
        // Records the rotation at creation; a missing display leaves it at -1.
        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries use the row's adapter position as item id so onContextItemSelected can add
     * listOffset back. Nothing is added unless the offset position is a valid playlist index; the
     * track-info entry needs a real item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int selectedPosition = adapterMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(selectedPosition)) {
            final AudioItem audioItem = playlist.getItem(selectedPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (showRingtoneOption && isTelephonyAvailable()) {
                menu.add(1, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are built here once and refreshed by onPrepareDialog on every show. The
     * track-info layout is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
     * reach its views; cancelling the progress dialog goes to a listener holding this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case ERROR_DIALOG_ID:
            dialog = DialogFactory.create(this);
            break;
            
        case TRACK_INFO_DIALOG_ID:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);
            builder.setPositiveButton(android.R.string.ok, new Radio116615DismissClickListener(this));
            builder.setOnCancelListener(new Radio116615DismissCancelListener(this));
            dialog = builder.create();
            break;
            
        case GETTING_TRACK_INFO_DIALOG_ID: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio116615CancelTaskListener(this));
            break;
        }
        
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu; the share action and refresh item are
     * removed unless enabled. The share provider gets an intent built now, so its text reflects
     * the track at menu creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        
        // A spinner requested before the menu existed is applied now that refreshItem is set.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    private boolean refreshInProgress;
    private MenuItem refreshItem;
    /**
     * Shows the spinner on the refresh item, or, when there is no item yet, sets refreshInProgress
     * so onCreateOptionsMenu shows it later. For example, onCreate during a running expansion only
     * sets the flag; the later menu creation calls back here with the item, which shows the
     * spinner and clears the flag.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    /**
     * Removes the spinner and cancels any deferred request.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    @Override
    protected void onDestroy() {
        // Cancels a running fetch and drops the service reference after the superclass is
        // destroyed.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        
        AudioService audioService = this.audioService;
        
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;
        this.audioService = null;
        
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds listOffset to the adapter position and plays that track; a negative result is
        // ignored.
        final int tappedPosition = position + listOffset;
        if (tappedPosition >= 0) {
            playTrack(tappedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Returning false for the shuffle and repeat items lets ActionBarHelper and the superclass see
     * them too. Repeat items also return false when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case R.id.share:
            startActivity(buildShareIntent());
            break;
            
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            break;
        
        case R.id.refresh:
            // Scroll position is saved first so updateListAdapter can restore it when the expanded
            // playlist arrives.
            savePlaybackState();
            expandPlaylist();
            break;
            
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;
            
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;
            
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                result = false;
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
            break;
            
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
            break;
            
        case R.id.goto_current_track:
            // This item always reports that there is no current track.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
            
        default:
            result = false;
            break;
        }

        // Anything not handled here is offered to ActionBarHelper and then to the superclass.
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the list position and player state each time the activity leaves the foreground,
        // and clears retainingInstance.
        LifecycleHelper.onPause(this);
        
        super.onPause();
        
        savePlaybackState();
        
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == TRACK_INFO_DIALOG_ID) {
            // Each section (artist, album, year, stream status, description) shows its heading,
            // divider and text only when its value is non-empty and hides all three otherwise; the
            // title falls back to a no-title string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView detailTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setText(trackInfoArtist);
                        detailTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                detailTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setText(trackInfoAlbum);
                        detailTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                detailTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setText(trackInfoYear);
                        detailTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                detailTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setText(trackInfoShoutcast);
                        detailTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                detailTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setText(trackInfoDescription);
                        detailTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the dialog has been laid out.
                            scrollView.post(new ScrollToTask(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detailTextView != null) {
                        detailTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
            // Starts the fetch that fills the dialog: live streams fetch their page unless the URI
            // equals lastHtml, in which case empty info is loaded; other items read an asset file
            // descriptor or stream their URI. Each task reports to a listener holding this
            // activity and the item.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                final String fromUri = audioItem.getUri();
                if (audioItem.getType().isLiveStream()) {
                    if (hasNewHtml(fromUri)) {
                        // Fetch the stream's metadata unless this URL already failed
                        trackInfoItem = audioItem;
                        RadioPlaybackListener listener = new RadioPlaybackListener(this, audioItem);
                        HtmlFetchTask task = new HtmlFetchTask(listener);
                        trackInfoLoader = task;
                        task.execute(fromUri);
                    } else {
                        loadTrackInfo(audioItem, LoadedTrack.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    Radio116615TrackInfoCallback listener = new Radio116615TrackInfoCallback(this, audioItem);
                    boolean isAsset = audioItem.isAsset();
                    if (isAsset) {
                        AssetFetchTask task = new AssetFetchTask(listener);
                        trackInfoLoader = task;
                        try {
                            String uriPath = audioItem.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset path, so folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                uriPath = assetFolder + "/" + uriPath;
                            }
                            task.execute(getAssets().openFd(uriPath));
                        } catch (IOException e) {
                            // If the asset can't be opened, the pending state is cleared and a
                            // display task is posted instead.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) handler.post(new TrackDisplayTask(this, audioItem));
                        }
                    } else {
                        StreamFetchTask task = new StreamFetchTask(listener);
                        trackInfoLoader = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no item to fetch, an error task is posted.
                if (handler != null) handler.post(new TrackInfoErrorTask(this));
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
        
        // For expandable playlists, a manager status of EXPANDED triggers a new expansion and
        // SAVED a reload with the 24-hour max age; other statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            
            PlaylistStatus status = Radio116615_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24L * 60L * 60L * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        
        // The list state saved by onSaveInstanceState is kept here and applied in onResume, then
        // dropped so it is used only once.
        savedListState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause clears
        // it.
        retainingInstance  = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(LAST_BAD7_HTML, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll position is written only while it is showing; otherwise the key is
        // left out and restores as 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }
    
    @Override
    protected void onStart() {
        // Binds to AudioService with PLAYER_TYPE 3 unless already bound or binding, registers the
        // three receivers, each only if not already registered, and refreshes the playback UI.
        // onStop undoes the binding and registrations, so they pair per start/stop cycle.
        super.onStart();
        
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.loadPlayMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent(
                    "com.mivorio.dev516441.app495156.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116615$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio116615$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116615$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        // An expandable playlist is saved unless the manager is already saving or expanding. The
        // cached title view and seek bar are cleared so they are looked up again after a restart,
        // and the refresh spinner is removed.
        super.onStop();
        
        if (playlistExpandable && !Radio116615_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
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

        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
    
    /**
     * The SAVE intent carries only the file name, so the playlist is published as the manager's
     * current playlist before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116615.PlaylistManager.action.SAVE", null, this, Radio116615_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio116615_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Does nothing unless the service plays this playlist. The title is written only when
     * trackTitleView is null, as after playTrack or onStop, so a title set by a receiver isn't
     * overwritten. A position of -1 or no track shows "0:00", and while playing the position
     * updater is posted to run after 1000 ms.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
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
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
}
