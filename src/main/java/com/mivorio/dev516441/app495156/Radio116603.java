/*
 * Shows a radio playlist as a list with transport controls and drives a bound AudioService by
 * sending it start intents. The playlist is either built at once from resource arrays or loaded,
 * expanded and saved by Radio116603_PlaylistManager, whose results come back through the playlist
 * receiver. onStart binds the service and registers three receivers; onStop saves an expandable
 * playlist, unbinds and unregisters them. Package-visible fields such as playlist, audioService,
 * seekBar, statusText and progressUpdater are shared with the receivers and helper classes, which
 * read and write them directly. Track info runs from a context menu choice, to pendingTrackItem,
 * to the fetching dialog whose onPrepareDialog starts a fetch task, to postTrackInfo.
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
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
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

public class Radio116603 extends SherlockListActivity implements OnClickListener {
    /**
     * Context menu group ids: the group picks the action in onContextItemSelected, while the menu
     * item id carries the list position.
     */
    private static final int CONTEXT_RINGTONE = 1;
    private static final int CONTEXT_NOTIFICATION = 2;
    private static final int CONTEXT_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;
    private static final int CONTEXT_DETAILS = 6;
    private static final int CONTEXT_DOWNLOAD = 11;
    private static final int CONTEXT_DOWNLOAD_NOPLAY = 12;
    private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_SELECT = 14;
    private static final int CONTEXT_PLAY = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_RESET = 18;
    private static final int CONTEXT_DELETE_DOWNLOADED = 19;

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_FETCHING_TRACK_INFO = 3;

    /**
     * Feature switches that decide both which entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; sharing is on, while ringtone, notification, alarm and
     * the share action-bar item are off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    private ServiceConnection audioConnection = new Radio116603AudioConnection(this);
    private ServiceConnection cacheConnection = new Radio116603CacheServiceConnection(this);

    /**
     * Playlist the list shows; the playlist receiver replaces it after a load or expansion, and
     * null means none has arrived yet.
     */
    Playlist playlist = null;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Refresh action item, null before the options menu exists or when the refresh entry was
     * removed; showProgress falls back to progressWanted while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh entry; set for expandable playlists and carried
     * across recreation through the saved state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * List scroll state handed from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState = null;
    boolean showingTrackInfo = false;

    /**
     * Null until the service is attached; code here checks it before use, and onDestroy clears it.
     */
    AudioService audioService = null;
    AudioCacheService audioCacheService = null;

    /**
     * Non-null exactly while registered, between onStart and onStop, so onStart never registers a
     * second copy.
     */
    private Radio116603$AudioServiceReceiver audioServiceReceiver;
    private Radio116603$SetRingtoneReceiver ringtoneReceiver;
    private Radio116603$PlaylistManagerReceiver playlistReceiver;

    private boolean retainingConfig;
    /**
     * Asks updateListAdapter to restart playback at track 0 once the list is next bound; onCreate
     * clears it and updateListAdapter consumes it.
     */
    boolean pendingRefresh;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it and showProgress or hideProgress clear it.
     */
    private boolean progressWanted;

    /**
     * One toast reused by showToast, so a new message replaces the shown text instead of queueing
     * another toast.
     */
    private Toast toast = null;
    /**
     * Added to list positions to turn them into playlist indices in item clicks and both context
     * menu handlers.
     */
    private int listOffset;

    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    String statusText;
    AudioItem pendingTrackItem;
    /**
     * Compared against a live stream's URI before fetching its info and saved under LastBad7Html;
     * volatile so a write from another thread is seen by the UI thread.
     */
    volatile String lastHtml;
    private android.os.AsyncTask infoTask;
    MetadataTask trackInfoTask;

    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it update views on that
     * thread.
     */
    private final Handler uiHandler = new Handler();

    private static boolean sFirstLaunch = true;
    private static ThemeHelper themeProvider = new ThemeHelper();
    AudioCacheStore fetchTask;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only then.
     */
    int themeId = -1;
    boolean headerShown = false;
    private int displayRotation = -1;
    /**
     * Blinks the current time while paused; the receivers start it on pause and stop it on other
     * state changes.
     */
    ProgressController progressUpdater = new ProgressController(new ProgressCallback(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressRunnable = new NowPlayingRadioRunnable(this);
    boolean audioReady;

    /**
     * True only when a service is bound, a playlist is loaded and it matches the service's
     * playlist; the receivers, the prev and next buttons and the play/pause buttons use it to tell
     * whether this screen drives playback.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false,
     * which blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text in order of preference: the service's now-playing text wrapped in
     * listening_to, followed by the current item's URI when that item shows it; else the
     * description of the playlist's current item; else listening_to with the action-bar title. For
     * now-playing text T and URI U the text is the listening_to string for T, a space, then U.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() != 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = getItemDescription(item);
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
     * Returns listening_to wrapped around a detail string. Without a title the detail is the URI
     * or empty, and no extras are added. With a title, present artist, album and year are joined
     * in that order inside parentheses, and the URI follows when the item shows it. Example: title
     * Jazz, no artist, album Live, year 1999 gives Jazz (Live, 1999).
     */
    private String getItemDescription(AudioItem item) {
        String detailsText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title == null || title.length() <= 0) {
                detailsText = item.getUri();
                if (detailsText != null && detailsText.length() > 0) {
                    detailsText = item.getUri();
                } else {
                    detailsText = "";
                }
            } else {
                detailsText = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    detailsText += " (";
                    if (hasArtist) {
                        detailsText += artist;
                        if (hasAlbum) {
                            detailsText += ", " + album;
                        }
                        if (hasYear) {
                            detailsText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        detailsText += album;
                        if (hasYear) {
                            detailsText += ", " + year;
                        }
                    } else if (hasYear) {
                        detailsText += year;
                    }
                    detailsText += ")";
                }
                if (item.showsUri()) {
                    if (detailsText.length() != 0) {
                        detailsText += " ";
                    }
                    detailsText += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, detailsText);
    }

    /**
     * Maps the three RingtoneManager types to display names for the error toasts; any other type
     * throws IllegalArgumentException, so callers pass only these constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String type;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            type = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_ALARM:
            type = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            type = getString(R.string.notification_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return type;
    }

    /**
     * Validates in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and telephony for a phone ringtone; each failure shows a long toast. Only then does
     * it start SetRingtoneService with the item, the playlist's folder and the type, whose result
     * broadcasts reach the ringtone receiver.
     */
    private void setRingtone(int position, int ringtoneType) {
        boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        if (!externalStorageMounted) {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds an empty playlist shell and sets it as the manager's current playlist, then has the
     * manager expand it from the four track resource arrays and save it afterwards. The local
     * variable shadows the field, so the activity's playlist is left unchanged until the
     * PLAYLIST_EXPANDED broadcast replaces it. The refresh spinner runs until that broadcast or an
     * expansion error.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio116603_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setName("Radio116603/radio_playlist_495156_516441_116603")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio116603_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio116603_track_files);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio116603_track_titles);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio116603_track_descriptions);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio116603_track_types);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
                    "Radio116603_playlist.json");
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAgeMilliSecs; the
     * result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expansion.
     * onCreate passes 0 or one day (24 * 60 * 60 * 1000 = 86,400,000 ms), and onRestart passes the
     * same day value.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.action.LOAD", null,
                this, Radio116603_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116603_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and later only swaps in the current playlist, so the
     * adapter in place must be a PlaylistAdapter. It then restores the scroll position
     * savePosition stored (item index and pixel offset, both defaulting to 0). Does nothing when
     * listView is null.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio116603));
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
                ListView lv = getListView();
                lv.setSelectionFromTop(index, top);
            }
            // A pending refresh restarts at track 0 if the service is playing, or is paused on a
            // different list; it is consumed only when a playlist and a service are both present,
            // otherwise it waits for a later call.
            if (pendingRefresh && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sameList = playlist.matches(servicePlaylist);
                if (audioService.isPlaying() || (audioService.isPaused() && !sameList)) {
                    playTrackAt(0);
                }
                pendingRefresh = false;
            }
        }
    }

    /**
     * Sets the title text view to the given text.
     * 
     * @param text
     *            the text to display
     */
    final void setStatusText(String text) {
        statusText = text;
        // The view is looked up lazily and cached; onStop and playTrackAt clear the cache, and
        // statusText keeps the text even if the view is missing.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Same lazy lookup for the time view; a layout without it ignores the text.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Null or empty text is ignored; the first call creates the shared toast, and later calls only
     * change its text and show it again.
     */
    private void showToast(String text) {
        if (text != null && text.length() != 0) {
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
     * Applies the mode to both the activity's and the service's playlist, which may be the same
     * object, and persists it as PLAYLIST_MODE in the shared AudioActivity preferences.
     * getPlaylistMode reads the mode back from the playlist objects, not from this preference.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Exactly one of play and pause is shown: pause only when playing is true and this screen's
     * playlist is the service's, play otherwise. A button missing from the layout is skipped.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean serviceReady = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (serviceReady) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (serviceReady) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the mode to the service and the local playlist and persists it as REPEAT_MODE; the
     * repeat indicator in onClick reads that preference to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Selects pos in the local playlist, then hands the whole list to the service with autoplay
     * off and starts its play action for TRACK_INDEX pos. It reads the item from the list adapter,
     * so an adapter must already be set. Clearing trackTitleView makes the next updateNowPlaying
     * rewrite the status text. If the service is not bound yet, the same intent also binds it, and
     * the title refreshes once the connection arrives.
     */
    void playTrackAt(int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(pos);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", pos);
            startService(intent);
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The track info dialog keeps its inflated view in trackInfoView so onPrepareDialog can fill
     * it each time it is shown; the fetching dialog is an indeterminate spinner whose cancel
     * listener can abort the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = DialogFactory.create(this);
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);

            builder.setPositiveButton(android.R.string.ok, new Radio116603TrackInfoOkListener(this));
            builder.setOnCancelListener(new Radio116603TrackInfoCancelListener(this));

            AlertDialog alertDialog = builder.create();
            dialog = alertDialog;
            break;

        case DIALOG_FETCHING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new FetchCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Runs on every show. For the info dialog it fills each section and hides its heading, divider
     * and text when the value is empty. For the fetching dialog it starts a fetch for
     * pendingTrackItem, whose callback ends in postTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Only filled while showingTrackInfo is set; otherwise the dialog keeps whatever it
            // showed before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        // Scrolling is posted to the UI thread's queue rather than done directly,
                        // so it runs after these visibility and text changes are processed.
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToEndRunnable(this, scroller));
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

        case DIALOG_FETCHING_TRACK_INFO:
            // A null pending item, for example after a cleared fetch, posts the unable-to-get-info
            // runnable instead of fetching.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                boolean isStream = item.getType().isLiveStream();
                if (isStream) {
                    // A stream whose URI equals lastHtml, or has a null URI, gets empty info
                    // posted at once with no fetch; any other stream has its page fetched.
                    boolean noShoutcast2 = hasDifferentHtml(item.getUri());
                    if (!noShoutcast2) {
                        postTrackInfo(item, LoadedTrack.empty());
                    } else {
                        pendingTrackItem = item;
                        HtmlFetchCallback fetchCallback = new HtmlFetchCallback(this, item);
                        HtmlFetchTask streamFetch = new HtmlFetchTask(fetchCallback);
                        trackInfoTask = streamFetch;
                        streamFetch.execute(item.getUri());
                    }
                } else {
                    pendingTrackItem = item;
                    MetadataFetchCallback fetchCallback = new MetadataFetchCallback(this, item);

                    // Bundled assets are opened as file descriptors, while other URIs are fetched
                    // through StreamFetchTask; the running task is kept in trackInfoTask so
                    // onDestroy can cancel it.
                    boolean isAsset = item.isAsset();
                    if (isAsset) {
                        AssetFetchTask assetFetch = new AssetFetchTask(fetchCallback);
                        trackInfoTask = assetFetch;

                        try {
                            String uri = item.getUri();
                            String mediaFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset path, so folder music
                            // and URI a.mp3 open music/a.mp3.
                            if (mediaFolder != null && !"".equals(mediaFolder)) {
                                uri = mediaFolder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            assetFetch.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio116603TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        StreamFetchTask streamFetch = new StreamFetchTask(fetchCallback);
                        trackInfoTask = streamFetch;
                        streamFetch.execute(item.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoRunnable(this));
                }
            }
            break;
        }
    }

    /**
     * True only for a non-null string that differs from lastHtml; null gives false, and so does a
     * string equal to lastHtml.
     */
    boolean hasDifferentHtml(String html) {
        boolean noShoutcast2 = false;
        if (html != null) {
            noShoutcast2 = !html.equals(lastHtml);
        }
        return noShoutcast2;
    }

    /**
     * True only with the cache service bound, a non-empty URL and an existing file at the path the
     * service maps that URL to.
     */
    boolean isCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getPath(url)).exists();
    }

    /**
     * Clears the task and the pending item before posting, so a saved instance state no longer
     * records a fetch in progress, and hands the result to TrackInfoPoster on the UI handler.
     */
    void postTrackInfo(final AudioItem item, final LoadedTrack info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackInfoPoster(this, item, info));
        }
    }

    // Fills the track info dialog fields from the item and the stream metadata.
    void setTrackInfo(AudioItem item, LoadedTrack info) {
        // Null info and the LoadedTrack.empty() instance, compared by identity, both take the else
        // branch: title only and no stream block.
        if (info != null && info != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title is added after two line separators, so item title A and song
            // B read as A, a blank line, then B.
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online when the status is non-zero, otherwise offline, then
            // current and unique listeners, peak listeners, max listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections; the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Hands the new playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the activity's playlist object, index matching is
                // skipped and only the state is copied.
                if (!servicePlaylist.equals(playlist)) {
                    // A service list that does not match the new one is left alone entirely, and
                    // the new list is not handed to the service.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if its item is the same as the service's
                    // current item; otherwise the current item is searched in the new list, first
                    // as an item and then by URI, giving -1 when it is absent or there is no
                    // current item.
                    int pos = servicePlaylist.getCurrentIndex();
                    if (pos == -1 || !AudioItem.isSame(servicePlaylist.getItem(pos),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            pos = newPlaylist.indexOf(item);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    // An invalid index, including -1, keeps whatever index the new list already
                    // had.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service that had no playlist receives the new one directly, without index or state
            // carry-over.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the whole playlist and its current index, or 0 without a playlist. Prev and next
     * go to the service when it plays this list; otherwise they only move the local selection and
     * redraw the rows. Shuffle switches SEQUENTIAL to SHUFFLE and any other mode back to
     * SEQUENTIAL.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    audioIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(audioIntent);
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
                if (isPlayingPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(audioIntent);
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
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                // starting from the stored preference (OFF when unset); a stored name that is not
                // a RepeatMode makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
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
     * The menu item id holds the list position set in onCreateContextMenu, and adding listOffset
     * turns it into a playlist index; the group id picks the action. An id of -1 and unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
            case CONTEXT_RINGTONE:
                // Each ringtone kind acts only when its feature flag is on, matching the entries
                // onCreateContextMenu adds.
                if (ringtoneEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case CONTEXT_ALARM:
                if (alarmEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case CONTEXT_NOTIFICATION:
                if (notificationEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case CONTEXT_SHARE:
                Intent intent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(index);
                        if (shareItem != null) {
                            String shareText = getItemDescription(shareItem);
                            // An empty description falls back to listening_to with the action-bar
                            // title, as createShareIntent does.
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
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

                if (intent != null) {
                    startActivity(intent);
                }
                break;

            case CONTEXT_DETAILS:
                if (playlist != null) {
                    AudioItem detailsItem = playlist.getItem(index);
                    if (detailsItem != null) {
                        detailsItem.getType().isLiveStream();
                        // The fetch itself starts in onPrepareDialog for the fetching dialog,
                        // which reads pendingTrackItem.
                        pendingTrackItem = detailsItem;
                        showDialog(DIALOG_FETCHING_TRACK_INFO);
                    }
                }
                break;

            case CONTEXT_SELECT:
                playTrackAt(index);
                break;

            case CONTEXT_PLAY:
                playTrackAt(index);
                break;

            case CONTEXT_PAUSE:
                // Pause and stop act only when the service plays this screen's list and the chosen
                // row is its current track; other rows are ignored.
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean sameList = playlist.matches(servicePlaylist);
                    if (sameList && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

            case CONTEXT_STOP:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean sameList = playlist.matches(servicePlaylist);
                    if (sameList && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;

            case CONTEXT_RESET:
                if (audioService != null && playlist != null) {
                    boolean needListRefresh = false;
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean sameList = playlist.matches(servicePlaylist);
                    // Resetting sets the stored cache progress of the item to 0. When the service
                    // plays this list, it also stops autoplay and resets the player first. The
                    // list is redrawn only if something changed.
                    if (sameList && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.reset();
                        needListRefresh = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(index).getUri(),
                                    0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItem(index).getUri(),
                                0);
                        needListRefresh = true;
                    }
                    if (needListRefresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case CONTEXT_DELETE_DOWNLOADED:
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(index);
                    if (deleteItem != null) {
                        // With the cache service bound it deletes directly; otherwise a DELETE
                        // intent starts the cache service with the URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(deleteItem.getUri());
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI",
                                    deleteItem.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            case CONTEXT_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem cancelItem = playlist.getItem(index);
                    if (cancelItem != null) {
                        audioCacheService.cancelDownload(cancelItem.getUri());
                    }
                }
                break;

            // Downloads apply only to cacheable items that are not live streams. The two download
            // entries differ in the last flag or AUTOPLAY extra, false here and true for
            // CONTEXT_DOWNLOAD.
            case CONTEXT_DOWNLOAD_NOPLAY:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (downloadItem != null && downloadItem.isCacheable()) {
                        if (!downloadItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI",
                                        downloadItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;

            case CONTEXT_DOWNLOAD:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (downloadItem != null && downloadItem.isCacheable()) {
                        if (!downloadItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI",
                                        downloadItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls, wires the buttons and theme, then gets a playlist. Unless the
     * manager is already busy, an expandable playlist is loaded through it and any other playlist
     * is built at once from the resource arrays. Restored instance state brings back the track
     * info fields, the status text and the menu flags saved by onSaveInstanceState.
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
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // ignore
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeProvider.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View rootView = findViewById(R.id.background_frosting);
        if (rootView != null) {
            rootView.setBackgroundColor(0x7f333333);
        }

        boolean isPlayable = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the saved state records a pending info fetch or an open info dialog;
            // together with showingTrackInfo it forces a fresh load below.
            isPlayable = pendingTrackItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }

            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingRefresh = false;
        // While the manager is still loading or expanding, no second request is started; only a
        // fresh start recomputes whether the list is expandable, and a running expansion shows the
        // spinner again.
        boolean isLoadingOrExpanding = Radio116603_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoadingOrExpanding) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio116603_track_types,
                    R.array.Radio116603_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean playing = showingTrackInfo;
                // A saved list is accepted only when at most a day old, unless track info was
                // being shown or fetched, when maxAge 0 is passed. Example: a fresh launch has
                // both flags false and passes 86,400,000 ms.
                long maxAge = playing || isPlayable ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays and
                // bound to the list at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio116603/radio_playlist_495156_516441_116603")
                        .setTracks(this, R.array.Radio116603_track_files, R.array.Radio116603_track_titles, R.array.Radio116603_track_descriptions, R.array.Radio116603_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio116603_track_types, R.array.Radio116603_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio116603_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries use the adapter position as item id, not the playlist index, so
     * onContextItemSelected adds listOffset back. An invalid index adds nothing, not even a
     * header; a ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_DETAILS, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_RINGTONE, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_NOTIFICATION, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_ALARM, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * The share action-bar item is kept only when shareMenuEnabled is set. The refresh entry is
     * kept only when needRefreshAction is set, and a spinner request that arrived before this item
     * existed is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWanted) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch, interrupting it, drops the service reference and clears the
     * album art drawables so the view releases its images.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * A negative index after adding listOffset is ignored; otherwise the tapped row starts
     * playing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle entries apply their mode but report unhandled, and so do repeat entries when no
     * playlist is loaded; unhandled items then go to ActionBarHelper and finally the superclass.
     * goto_current_track always shows the no-current-track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent audioIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(audioIntent);
            }
            break;

        case R.id.refresh:
            // The scroll position is saved first so updateListAdapter can restore it once the
            // expanded list arrives.
            savePosition();
            expandPlaylist();
            break;

        case R.id.share:
            Intent share = createShareIntent();
            startActivity(share);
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
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            break;

        default:
            handled = false;
        }
        return handled ? handled : ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position and player state are saved on every pause, so they survive even if
        // the activity is not stopped cleanly.
        savePosition();
        retainingConfig = false;
    }

    /**
     * Stores the first visible row and its pixel offset (0 when the list has no children) in the
     * activity's own preferences, which updateListAdapter reads back. With a playlist it also
     * records the player state name and current index, -1 meaning none.
     */
    private void savePosition() {
        ListView lv = getListView();
        int pos = lv.getFirstVisiblePosition();
        View child = lv.getChildAt(0);
        int top = child == null ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepared = super.onPrepareOptionsMenu(menu);
        return prepared;
    }

    /**
     * Only expandable lists are refreshed: an EXPANDED status re-expands and a SAVED status
     * reloads with the one-day limit, while other statuses leave the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio116603_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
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

    /**
     * Keys mirror those read in onCreate. The info dialog's scroll offset is captured only while
     * it is showing, and the pending item is stored only when non-null, since its presence later
     * forces a fresh load.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service once: bindRequested blocks a second bind until onStop resets it. Each
     * receiver is registered only if its field is null, so a repeated onStart without onStop does
     * not register twice. updateNowPlaying runs last, after the controls are wired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionbar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionbar, themeId);

        playerType = PodcastPreferences.loadPlayMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this,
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
            audioServiceReceiver = new Radio116603$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio116603$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio116603$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Acts only when the service plays this screen's list. The status text is rewritten only when
     * the title view cache is empty, as after onStop or playTrackAt. A position of -1 shows 0:00,
     * and while playing the progress runnable is queued one second ahead.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setStatusText(audioService.getNowPlayingText());
                }
                int time = audioService.getPosition();
                if (time != -1) {
                    setTimeText(TimeFormatter.format(time));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through its static current playlist rather than the intent,
     * so it is set before the SAVE service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.action.SAVE", null,
                this, Radio116603_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116603_playlist.json");
        Radio116603_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable lists are saved on each stop unless the manager is already saving or
        // expanding, which avoids overlapping writes to the same file.
        if (playlistExpandable && !Radio116603_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Unbinding also clears both bind flags, so the next onStart binds again.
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so setStatusText and the receivers look them up again, and
        // updateNowPlaying rewrites the status text next time.
        trackTitleView = null;
        seekBar = null;

        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Removes the spinner from the refresh item and cancels any pending spinner request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWanted = false;
    }

    /**
     * Without a refresh item yet, the request is remembered in progressWanted and replayed by
     * onCreateOptionsMenu; otherwise the spinner shows at once and the request is cleared.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        } else {
            progressWanted = true;
        }
    }

    /**
     * Precedence: the activity's playlist, then the service's mode, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
}
