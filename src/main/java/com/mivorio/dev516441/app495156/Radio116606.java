/*
 * Drives a list screen for a radio playlist defined by resource arrays. It builds or loads the
 * playlist, shows it through a PlaylistAdapter, and controls playback by binding to AudioService
 * and sending it play, pause, stop, previous and next intents. Loading, expanding and saving are
 * sent to Radio116606_PlaylistManager as service intents, and the receiver classes apply the
 * resulting broadcasts through this activity's package-level fields and static helpers. onStart
 * binds the service and registers the receivers, and onStop saves, unbinds and unregisters them. A
 * context menu and dialogs 2 and 3 fetch per-track metadata and display it from the trackInfo
 * fields.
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

public class Radio116606 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getThemeId, and it is
     * later used for the theme and for the app title in share text.
     */
    int themeIndex = -1;

    /**
     * The three receiver fields are non-null only between onStart and onStop. onStart registers a
     * receiver only when its field is null, and onStop unregisters it and sets the field to null.
     */
    private Radio116606$AudioServiceReceiver audioServiceReceiver;

    private Radio116606$SetRingtoneReceiver setRingtoneReceiver;

    private Radio116606$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The activity's own playlist, replaced by PlaylistManagerReceiver and handed to the service
     * through setPlaylist; many methods treat null as having no playlist yet.
     */
    Playlist playlist;

    private static boolean expandOnStart = true;

    /**
     * Overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by showToast and reused afterwards, so later messages change the text
     * of one toast.
     */
    private Toast toast = null;

    private View trackInfoView;

    /**
     * Tested by onStart and playTrack to avoid a second bindService. onStop unbinds only when it
     * is true, then clears it together with bindRequested.
     */
    boolean bound = false;
    boolean serviceBound;
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Set as soon as bindService is called, so a later onStart does not bind again; reset in
     * onStop.
     */
    private boolean bindRequested = false;

    /**
     * These flags gate both the context-menu entries and their handlers in onContextItemSelected;
     * the ringtone entry also needs phone service.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareAvailable = false;
    boolean autoPlay = false;

    /**
     * When true, the next refreshList that has both a playlist and a service starts track 0 if
     * playback is stopped, or paused on another playlist. It is cleared by onCreate, by that
     * refresh and by clearListRefresh.
     */
    boolean needsListRefresh;

    // Widgets we have to toggle.
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and stays null when needRefreshAction
     * is false; until then showRefreshProgress only records the request in progressPending.
     */
    private MenuItem refreshMenuItem;

    private ImageView backgroundView;

    /**
     * Drives the blinking elapsed-time view while paused, through startTimeBlinking and
     * stopTimeBlinking.
     */
    ProgressController metadataHelper = new ProgressController(new ToggleVisibilityRunnable(this));

    /**
     * needRefreshAction keeps the refresh menu item, progressPending records a spinner requested
     * before that item existed, and playlistExpandable says whether the resource arrays describe
     * an expandable playlist. All three are saved and restored through the instance-state bundle.
     */
    private boolean needRefreshAction;
    private boolean progressPending;
    private boolean playlistExpandable;

    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Tied to the thread that constructs the activity; metadata results are posted through it so
     * the UI work runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Holds the list state from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable savedListState;

    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers; at 0
     * the two are equal.
     */
    private int listOffset;

    /**
     * Cancelled and dropped in onStop.
     */
    private Radio116606CacheRefreshTask infoTask;

    AudioCacheStore backgroundTask;

    /**
     * Turns a position from the service into the text shown in the time view.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index, a non-live item
     * and, for ringtones, a phone radio; the first failure shows a toast naming it. Only when all
     * pass is SetRingtoneService started with the item, the playlist folder and the
     * RingtoneManager type. The receiver registered in onStart listens for that service's
     * RINGTONE_SET and ERROR actions.
     */
    private void setItemAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem sound = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    sound = playlist.getItem(position);
                }

                if (sound != null) {
                    if (sound.getType().isLiveStream()) {
                        // getSoundTypeName throws for any type other than ringtone, notification
                        // or alarm, so callers must pass one of those three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", sound);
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
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the manager the playlist file name and maxAgeMsec as the allowed age. onCreate passes
     * one day or 0, and onRestart passes 86,400,000 ms, which is 24 * 60 * 60 * 1000, also one
     * day. PlaylistManagerReceiver adopts the playlist on PLAYLIST_LOADED and calls expandPlaylist
     * on PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMsec) {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.action.LOAD",
                null,
               this,
                Radio116606_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116606_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMsec);
        startService(intent);
    }

    /**
     * True for any non-null value that differs from lastMetadataHtml; while that field is null,
     * every non-null value counts as new. onPrepareDialog passes a stream URI here to decide
     * whether to fetch.
     */
    private boolean hasNewMetadataHtml(String html) {
        return (html != null && !html.equals(lastMetadataHtml));
    }

    static boolean isNewMetadataHtml(Radio116606 radio, String html) {
        return radio.hasNewMetadataHtml(html);
    }

    /**
     * Clears the pending fetch first, so later dialog code sees none in progress, then posts
     * PlayTrackRunnable so the result is applied on the handler's thread.
     */
    private void showMetadata(AudioItem item, LoadedTrack track) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable(this, item, track));
        }
    }

    /**
     * Static access to showMetadata.
     */
    static void postTrackInfo(Radio116606 radio, AudioItem item, LoadedTrack track) {
        radio.showMetadata(item, track);
    }

    /**
     * Fills the trackInfo fields that dialog 2 displays. A track counts as empty when it is null
     * or the very object LoadedTrack.empty() returns, since != compares references. Example: item
     * title "Jazz FM" with song title "Blue Train" gives "Jazz FM", two line separators, then
     * "Blue Train"; with an empty song title only "Jazz FM" is used.
     */
    static void applyTrackInfo(Radio116606 radio, AudioItem item, LoadedTrack track) {
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online when getStatus() is
            // non-zero and offline at 0, then current and unique listeners, peak, maximum and
            // bitrate, each formatted by a string resource.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            track.getCurrentListeners(), track.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners, track.getPeakListeners()))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners, track.getMaxListeners()))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate, track.getBitrate()))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths, so onPrepareDialog hides those three
        // sections for metadata built here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    /**
     * True only with a cache service, a non-empty URI and an existing file at the cache path for
     * that URI.
     */
    static boolean isCached(Radio116606 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service and carries over the service's current track and player
     * state. If the service holds a different playlist object that does not match newPlaylist, it
     * returns without touching the service. With no service or a null newPlaylist it does nothing.
     */
    static void syncServicePlaylist(Radio116606 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service playlist is the activity's current object, no index remapping
                // is done and only the player state is copied.
                if (!servicePlaylist.equals(radio.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only when its item is the one the
                    // service is playing; otherwise the playing item is looked up in newPlaylist,
                    // first as an item and then by URI. Example: index 4 names item X while the
                    // service plays Y, which sits at 7 in newPlaylist, so 7 is used.
                    int newTrack = servicePlaylist.getCurrentIndex();
                    if (newTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(newTrack), radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            newTrack = newPlaylist.indexOf(currentItem);
                            if (newTrack == -1) {
                                newTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newTrack = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(newTrack)) {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                // Copied on both paths, including when the service holds the activity's current
                // playlist object.
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            // Also runs when the service has no playlist yet, so newPlaylist becomes its first
            // one.
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    private String getSoundTypeName(int type) {
        String typeName = null;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Stores the first visible row and its pixel offset from the top (0 when the list has no
     * children) in the activity's private preferences, which refreshList reads back. With a
     * playlist it also records the player state and current index. commit writes synchronously
     * before returning.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = child == null ? 0 : child.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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

    /**
     * Applies the mode to the activity's playlist and to the service's, which may be the same
     * object, then persists it under PLAYLIST_MODE. Menu items pass null to skip the toast, and
     * the shuffle indicator passes a message.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        final String prefsName = "com.mivorio.dev516441.app495156.AudioActivity";
        final String key = "PLAYLIST_MODE";
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist currentPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Precedence is the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null){
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Exactly one of play and pause is made visible, and pause only when isPlaying is true and the
     * service holds this playlist. Each button is looked up on first need and kept.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static access for the receivers.
     */
    static void setPlayingButtons(Radio116606 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * The four static checks from here return fixed values: artwork off, streaming on, now-playing
     * text on, audio cache off.
     */
    static boolean isArtworkEnabled() {
        return false;
    }

    static boolean isStreaming() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Repeat mode that PlaylistManagerReceiver puts on every loaded or expanded playlist, whatever
     * REPEAT_MODE setRepeatMode stored.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Each reset helper from here clears one field and returns the cleared value (0, null or
     * false).
     */
    static int resetTrackInfoScroll(Radio116606 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Radio116606 radio) {
        radio.pendingItem = null;
        return null;
    }

    static MetadataTask clearPendingTask(Radio116606 radio) {
        radio.pendingTask = null;
        return null;
    }

    static boolean clearListRefresh(Radio116606 radio) {
        radio.needsListRefresh = false;
        return false;
    }

    static AudioCacheStore clearBackgroundTask(Radio116606 radio) {
        radio.backgroundTask = null;
        return null;
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty, in that order, then
     * appends the URI when the item asks to show it. Example: title "Song", album "A", no artist
     * and year "1999" give "Song (A, 1999)". With an empty or null title the URI, or "", is used
     * alone. The result is wrapped by the listening_to resource, also for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year =  item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasArtist) {
                            nowPlayingText += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (item.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                nowPlayingText = item.getUri();
                if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Builds a playlist under the shared name with automatic expansion, the current playlist mode
     * and repeat OFF, and publishes it as the manager's current playlist. It then asks the manager
     * to expand it from the four track resource arrays and save it to the playlist file.
     * PlaylistManagerReceiver hides the spinner shown here on PLAYLIST_EXPANDED or on an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.action.EXPAND",
                null,
                this.getApplicationContext(),
                Radio116606_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setName("Radio116606/radio_playlist_495156_516441_116606")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio116606_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116606_track_files);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116606_track_titles);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116606_track_descriptions);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116606_track_types);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116606_playlist.json");
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When build returns null, the list is refreshed with the playlist already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Applies the mode to the service and to the activity's playlist, and stores it as
     * REPEAT_MODE, which the repeat indicator in onClick reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast, created lazily, and only changes its text, so rapid calls show the latest
     * message.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Picks the share text in this order: the service's now-playing text unless it is empty or the
     * no_track placeholder, plus the URI when the item shows it; otherwise the activity playlist's
     * current item through buildNowPlayingText; and if still empty, listening_to with the app
     * title.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1){
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, themeIndex);
            nowPlayingText = getString(R.string.listening_to, appName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Returns true when TelephonyManager is unavailable, and otherwise whether the phone type is
     * anything but PHONE_TYPE_NONE, which devices without a phone radio report.
     */
    private boolean hasPhoneService() {
        boolean hasService = true;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            hasService = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasService;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selects the track in the activity's playlist, gives that playlist to the service with
     * autoplay off and sends a play intent carrying the index. The item is read from the adapter
     * at the same position, so with listOffset 0 the index serves both. trackTitleView is cleared
     * because updatePlaybackUi sets the title only while that view is null. If not bound yet, the
     * method binds with the same intent; otherwise updatePlaybackUi runs at once.
     */
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", track);
            startService(intent);
            trackTitleView = null;
            if (!bound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Static access that starts the first track.
     */
    static void playFirstTrack(Radio116606 radio) {
        radio.playTrack(0);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The control stub is inflated with the radio layout; -1 is View.NO_ID, so the inflated
        // view keeps the id from its own layout instead of taking one from the stub.
        ViewStub radioControls = (ViewStub) findViewById(R.id.music_controls);
        if (radioControls != null) {
            radioControls.setLayoutResource(R.layout.radio_controls);
            radioControls.setInflatedId(-1);
            View inflatedControls = radioControls.inflate();
            if (inflatedControls == null) {
                radioControls.setVisibility(View.GONE);
            } else {
                TextView titleView = ((TextView) inflatedControls.findViewById(R.id.track_title));
                if (titleView != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, and that case keeps the default text colour.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {}
                }
            }
        }

        // Play, pause and stop get this activity as click listener here, and onClick dispatches by
        // view id.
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
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        // Set when a restored bundle carries a pending track-info item; if a load is then
        // requested, its max age is 0 instead of one day.
        boolean needFreshPlaylist = false;

        // Restores what onSaveInstanceState wrote, under the same keys; a restored status text is
        // shown at once through setTrackTitle.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            // Built but never logged.
            String debugMessage = "got mLastBad7Html: " + lastMetadataHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            needFreshPlaylist = pendingItem != null;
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

        needsListRefresh = false;

        // While the manager is still loading or expanding, no new request is sent. A fresh start
        // computes playlistExpandable and needRefreshAction from the resources, a restore keeps
        // the saved values, and the spinner is shown only during expansion.
        if (Radio116606_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio116606_track_types,
                        R.array.Radio116606_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio116606_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            // The assignment inside the condition sets playlistExpandable and tests it at once.
            // Example: with no track info showing and no pending item, maxAgeMsecs is 24 * 60 * 60
            // * 1000 = 86,400,000 ms, one day; otherwise it is 0.
            if (playlistExpandable = Playlist.isExpandable(this, R.array.Radio116606_track_types, R.array.Radio116606_track_files)) {
                boolean doFirstExpand = !showingTrackInfo && !needFreshPlaylist;
                long maxAgeMsecs = doFirstExpand ? 24 * 60 * 60 * 1000 : 0;
                needRefreshAction = true;
                requestPlaylistLoad(maxAgeMsecs);
            } else {
                // A non-expandable playlist is built straight from the four resource arrays and
                // shown without going through the manager.
                playlist = new PlaylistExpander(this).setName("Radio116606/radio_playlist_495156_516441_116606")
                        .setTracks(this, R.array.Radio116606_track_files,
                                R.array.Radio116606_track_titles,
                                R.array.Radio116606_track_descriptions,
                                R.array.Radio116606_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(list);
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        // Stores the display rotation in lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Creates the adapter on the first call and afterwards hands it the current playlist, then
     * scrolls to the row and offset saved by saveListPosition (row 0, offset 0 by default).
     * Finally it may start playback, as needsListRefresh requests.
     */
    private void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116606));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // needsListRefresh stays set until a playlist and a service are both present, so the
            // request waits for them.
            if (needsListRefresh && playlist != null && audioService != null) {
                Playlist activePlaylist = audioService.getPlaylist();
                boolean playingThis = playlist.matches(activePlaylist);
                // && binds tighter than ||: a stopped service always starts track 0, while a paused
                // one does so only when it holds another playlist.
                if (audioService.isStopped() || audioService.isPaused() && !playingThis) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    static void loadList(Radio116606 radio, ListView list) {
        radio.refreshList(list);
    }

    /**
     * Shows the action-bar spinner when the refresh item exists; otherwise progressPending records
     * the request, and onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears both the spinner and any deferred request for it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * audioConnection is bound in onStart and playTrack and unbound in onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

    private ServiceConnection playlistConnection = new Radio116606CacheServiceConnection(this);

    /**
     * Group ids choose the action and item ids carry the adapter position, to which
     * onContextItemSelected adds listOffset again. Menu.NONE is 0, so the groups added are 1 to 4
     * and 6. Nothing is added when there is no playlist or the position is invalid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered for every existing item, while the sound and share entries
                // depend on their flags.
                menu.add(Menu.NONE + 6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService())  {
                menu.add(Menu.NONE + 1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(Menu.NONE + 2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(Menu.NONE + 3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(Menu.NONE + 4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the adapter position set in onCreateContextMenu, -1 is ignored, and the group
     * id selects the action. Each recognised group marks the event handled even when its flag is
     * off or nothing happens, so the superclass only sees unrecognised groups.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case Menu.NONE + 1:
                    if (ringtoneEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case Menu.NONE + 2:
                    if (notificationSoundEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case Menu.NONE + 3:
                    if (alarmSoundEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case Menu.NONE + 4:
                    // Shares text built for the long-pressed item rather than the playing one; an
                    // empty text falls back to the app title.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        AudioItem sound = null;
                        if (playlist != null) {
                            sound = playlist.getItem(index);
                            if (sound != null) {
                                String nowPlayingText = buildNowPlayingText(sound);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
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
                    handled = true;
                    break;
                // Stores the item and opens dialog 3, whose onPrepareDialog starts the metadata
                // fetch for pendingItem.
                case Menu.NONE + 6:
                    if (playlist != null) {
                        AudioItem sound = playlist.getItem(index);
                        if (sound != null) {
                            sound.getType().isLiveStream();
                            pendingItem = sound;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // Downloads a cacheable, non-live item, calling the bound cache service directly
                // or else sending a DOWNLOAD intent to AudioCacheService. Group 11 asks for
                // autoplay, and the third download argument follows that flag.
                case Menu.NONE + 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isCacheable()) {
                            if (!item2.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    String uri = item2.getUri();
                                    audioCacheService.download(uri, false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", item2.getUri());
                                    intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                // Same as group 11, with autoplay off.
                case Menu.NONE + 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isCacheable()) {
                            if (!item2.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    String uri = item2.getUri();
                                    audioCacheService.download(uri, false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", item2.getUri());
                                    intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs the bound cache service; without it nothing is sent.
                case Menu.NONE + 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Groups 14 and 15 both play the indexed track.
                case Menu.NONE + 14:
                    playTrack(index);
                    handled = true;
                    break;
                case Menu.NONE + 15:
                    playTrack(index);
                    handled = true;
                    break;
                // Pause and stop apply only when the service holds this playlist and the index is
                // its current track.
                case Menu.NONE + 16:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;
                case Menu.NONE + 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;
                // For the service's current track this also resets the service, and zeroes the
                // cached progress when the cache service exists. For any other track only the
                // cached progress is zeroed. The list is redrawn only when something changed.
                case Menu.NONE + 18:
                    if (audioService != null && playlist != null) {
                        boolean updatedProgress = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.reset();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            }
                            updatedProgress = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            updatedProgress = true;
                        }
                        if (updatedProgress) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Deletes the cached file directly, or through a DELETE intent when the cache
                // service is not bound.
                case Menu.NONE + 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }

        // Unrecognised groups go to the superclass.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the row position to a playlist index, and negative results are skipped.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Runs each time the activity becomes visible: it loads the play mode, binds AudioService
     * once, registers the three receivers that onStop unregistered, then refreshes the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.loadPlayMode(this);

        // Binds with the START action and player type 3; bindRequested blocks a second bind until
        // onStop clears it.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START",
                    null,
                   this,
                    AudioService.class);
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
            audioServiceReceiver = new Radio116606$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listens for SetRingtoneService's two result actions.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio116606$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Covers all five manager outcomes that PlaylistManagerReceiver checks.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116606$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the title, time and buttons from the service's current state.
        updatePlaybackUi();
    }

    /**
     * For an expandable playlist, the manager's saved status decides what happens. EXPANDED starts
     * a new expansion, and SAVED reloads the file with a one-day (86,400,000 ms) maximum age. Any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio116606_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving the position here lets refreshList scroll back after recreation or a refresh.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Applied to the list in onResume, then dropped.
        savedListState = state.getParcelable("listState");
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Also kept in savedListState, which onResume applies and clears.
        savedListState = getListView().onSaveInstanceState();
        state.putParcelable("listState", savedListState);

        // The key is written only while a fetch is pending, so otherwise onCreate reads null and
        // needFreshPlaylist stays false.
        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", lastMetadataHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is saved only while dialog 2 is showing and has its view; otherwise
        // onCreate reads the default of 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState keeps the latest
     * title. The view is looked up once and cached until playTrack or onStop clears it.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current one before starting SAVE; the
     * intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.action.SAVE",
                null,
                this,
                Radio116606_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116606_playlist.json");
        Radio116606_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves only expandable playlists, and skips while the manager is saving or expanding.
        if (playlistExpandable && !Radio116606_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Unbinds only after a bind, and clears both flags so that onStart binds again.
        if (bound) {
            unbindService(audioConnection);
            bound = false;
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
        // Drops cached views so they are looked up again. With seekBar null, POSITION_CHANGED
        // updates only the time text until resetProgress finds the seek bar.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /**
     * Cancels any running metadata fetch, drops the service reference and removes the background
     * view's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * The share item is given the intent from buildShareIntent, or removed when shareAvailable is
     * false. The refresh item is kept only when needRefreshAction is set, and a spinner deferred
     * by showRefreshProgress is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The shuffle cases leave handled false, so the item is then also offered to
     * ActionBarHelper.handleOptionsItem and to the superclass. The repeat cases count as handled
     * only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                           this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved before expanding so that refreshList can scroll back to it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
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
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play gives the activity's playlist to the service and starts at its current index, or at 0
     * without a playlist. Previous and next go to the service only while it plays this playlist;
     * otherwise they move the activity playlist's index and redraw the list.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView != null) {
            int id = clickedView.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startPlay = new Intent(audioService.getPlayAction(),
                            null,
                           this,
                            audioService.getClass());
                    startPlay.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    startPlay.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
                    startService(startPlay);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(),
                            null,
                           this,
                            audioService.getClass());
                    startService(pause);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(),
                            null,
                           this,
                            audioService.getClass());
                    startService(stop);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent prev = new Intent(audioService.getPreviousAction(),
                            null,
                           this,
                            audioService.getClass());
                    startService(prev);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(),
                            null,
                           this,
                            audioService.getClass());
                    startService(next);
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
                // Toggles the playlist mode, so any mode other than SEQUENTIAL switches back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if( id == R.id.indicator_repeat_box) {
                // Reads the stored REPEAT_MODE (OFF when absent) and cycles OFF to ONE_TRACK to
                // ALL_TRACKS to OFF, each with a toast. valueOf throws if the stored name is not a
                // RepeatMode.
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

    // Dialog ids: 0 no connection, 2 track info, 3 loading track info.
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
        // onSaveInstanceState; dialog 3 is an indeterminate progress dialog with a cancel
        // listener.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio116606DismissOnClickListener(this))
                        .setOnCancelListener(new Radio116606DismissOnCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog p = new ProgressDialog(this);
                dialog = p;
                p.setMessage(getString(R.string.getting_track_info));
                p.setIndeterminate(true);
                p.setOnCancelListener(new CancelDownloadDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields each time it is shown, and dialog 3 starts
     * the metadata fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                // The artist, album, year, Shoutcast and description sections follow one rule:
                // heading, divider and text are shown when the string is non-empty and set to GONE
                // otherwise.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so the scroll runs later instead
                            // of immediately.
                            scrollView.post(new ScrollToBottomTaskRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // A live stream is fetched as HTML only when its URI counts as new for
            // hasNewMetadataHtml; otherwise the result is built at once from LoadedTrack.empty().
            // Other items are read from an asset descriptor or from a stream URI.
            final AudioItem sound = pendingItem;
            if (sound != null) {
                if (sound.getType().isLiveStream()) {
                    if (hasNewMetadataHtml(sound.getUri())) {
                        pendingItem = sound;
                        TrackErrorListener errorListener = new TrackErrorListener(this, sound);
                        HtmlFetchTask htmlTask = new HtmlFetchTask(errorListener);
                        pendingTask = htmlTask;
                        htmlTask.execute(sound.getUri());
                    } else {
                        showMetadata(sound, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = sound;
                    Radio116606TrackInfoListener listener = new Radio116606TrackInfoListener(this, sound);

                    if (sound.isAsset()) {
                        AssetFetchTask mAssetTask = new AssetFetchTask(listener);
                        pendingTask = mAssetTask;
                        try {
                            String uri = sound.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            String assetPath = uri;
                            // Assets are resolved under the playlist folder when that folder is
                            // non-empty. Example: folder "tracks" and URI "a.mp3" open
                            // "tracks/a.mp3".
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(assetPath);
                            mAssetTask.execute(fd);
                        } catch(IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new PrepareTrackRunnable(this, sound));
                            }
                        }
                    } else {
                        StreamFetchTask task = new StreamFetchTask(listener);
                        pendingTask = task;
                        task.execute(sound.getUri());
                    }
                }
            } else {
                // With no pending item, an error runnable is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * True only with a service and a playlist that matches the service's; most playback updates
     * depend on this check.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Looked up on first use by setTimeText and kept; stopTimeBlinking does nothing until it is
     * set.
     */
    TextView timeCurrentView;

    private TextView trackTitleView;
    /**
     * Found only by resetProgress, and cleared in onStop.
     */
    SeekBar seekBar;

    /**
     * Last text given to setTrackTitle; it is saved and restored with the instance state and
     * compared with no_track by the receivers.
     */
    String statusText;

    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    static void showTime(Radio116606 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * Looks up the seek bar if needed, sets it to 0 and shows "0:00".
     */
    static void resetProgress(Radio116606 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Stops the blinking and then makes the time view visible, so it is not left hidden. If the
     * time view was never looked up, neither step runs.
     */
    static void stopTimeBlinking(Radio116606 radio) {
        if (radio.metadataHelper != null && radio.timeCurrentView != null) {
            radio.metadataHelper.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void startTimeBlinking(Radio116606 radio) {
        if (radio.metadataHelper != null) {
            radio.metadataHelper.start();
        }
    }

    /**
     * Does nothing unless the service plays this playlist. With a track, the title comes from the
     * service only while trackTitleView is null, and the time shows the position, or "0:00" for
     * -1. While playing, and once the time view exists, timeUpdater is scheduled one second ahead.
     * Without a track the time shows "0:00", and the buttons follow isPlaying in both cases.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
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
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(timeUpdater, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Written from the display rotation in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Posted one second ahead by updatePlaybackUi while playing.
     */
    Runnable timeUpdater = new Radio116606ProgressUpdateRunnable(this);

    /**
     * The trackInfo fields hold what dialog 2 shows; applyTrackInfo writes them, and
     * onSaveInstanceState and onCreate carry them across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingItem and pendingTask describe the fetch started for dialog 3. showMetadata, the asset
     * error path and onDestroy clear them, and onDestroy also cancels the task.
     */
    AudioItem pendingItem;
    MetadataTask pendingTask;
    /**
     * volatile makes each write visible to later reads on any thread; it is saved under the key
     * LastBad7Html.
     */
    volatile String lastMetadataHtml;
    /**
     * When true, dialog 2's content is filled; it is saved and restored with the instance state.
     */
    boolean showingTrackInfo;
}
