/*
 * List screen for one radio playlist that drives a bound AudioService and mirrors its playback in
 * buttons, seek bar, elapsed time and title. The playlist is either built directly from resource
 * arrays or loaded and expanded through Radio116617_PlaylistManager, whose broadcasts
 * PlaylistManagerReceiver turns back into calls on this activity. Service binding and the three
 * receivers are set up in onStart and torn down in onStop; most screen updates are gated on
 * isPlayingPlaylist. Context-menu group ids pick actions on one row: ringtone, share, track-info
 * dialog, cache download or delete, pause, stop, play or restart. Shuffle mode, repeat mode and
 * list scroll position are kept in shared preferences.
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

public class Radio116617 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sDebugEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Compared by isNewHtml with a live stream's URI before the track-info fetch. It is saved and
     * restored under the LastBad7Html key. volatile makes a write from another thread visible to
     * the UI thread.
     */
    volatile String lastHtml;

    private View trackInfoView;
    /**
     * Restored from saved state. onPrepareDialog fills dialog 2 only while it is true. In onCreate
     * it also makes loadPlaylist use a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track-info dialog. It is captured in onSaveInstanceState only while
     * the dialog shows.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by applyTrackInfo and saved and restored with the instance
     * state. Dialog 2 reads them, and an empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private Radio116617CacheSyncTask metadataTask;
    /**
     * Item waiting for track info. Context-menu group 6 sets it before showDialog(3);
     * onPrepareDialog case 3 starts the fetch for it; postMetadata clears it. It is saved so a
     * recreated activity can resume the fetch.
     */
    AudioItem pendingTrack;

    // Track data from server
    MetadataTask infoTask;

    /**
     * Cached lookup of the title view. It is set to null on purpose in playTrack and onStop,
     * because refreshPlaybackUi rewrites the title only while this is null.
     */
    private TextView trackTitleView;        // View to display the current now-playing text
    SeekBar seekBar;
    TextView timeCurrentView;

    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it, and it is saved with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource track list must be expanded through the playlist manager rather than
     * built directly. It controls reloads in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    private boolean configChanging;
    private Parcelable listState;

    boolean autoPlayPending;
    /**
     * Added to adapter positions to get playlist indices in the click and context-menu handlers.
     */
    private int positionOffset;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundView;

    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and bindingStarted together stop onStart from binding twice. Both are reset in
     * onStop after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindingStarted = false;
    /**
     * These flags decide which context-menu entries onCreateContextMenu adds and which ones
     * onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private Radio116617$AudioServiceReceiver audioServiceReceiver;
    private Radio116617$SetRingtoneReceiver setRingtoneReceiver;
    private Radio116617$PlaylistManagerReceiver playlistManagerReceiver;
    boolean offlineMode = false;
    /**
     * Created with the activity, so runnables posted from fetch callbacks run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;

    private ServiceConnection audioConnection = new RadioPlaybackServiceConnection(this);

    /**
     * -1 means not resolved yet; onCreate asks ActionBarHelper for it once.
     */
    int themeId = -1;

    /**
     * Null until the service connection supplies it, and set to null again in onDestroy. Every use
     * checks for null first, except where isPlayingPlaylist already proved it is set.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. The receivers compare
     * it with the no_track string, and it is restored in onCreate.
     */
    String statusText;
    private ServiceConnection unusedConnection = new RadioCacheServiceConnection(this);
    Playlist playlist;

    boolean bindRequested;
    AudioCacheStore loadTask;

    /**
     * Ticker that startTimeBlink and stopTimeBlink run while playback is paused.
     */
    ProgressController progressTicker = new ProgressController(new RadioVisibilityBlinker(this));
    /**
     * Posted to the time view one second after a refreshPlaybackUi call that finds the service
     * playing.
     */
    Runnable positionUpdater = new RadioProgressUpdater(this);


    /**
     * Share text for one item, wrapped in R.string.listening_to. Example: title "Song", artist
     * "A", no album, year "1999" gives "Song (A, 1999)". If showsUri is set, the URI follows
     * after a space. A null item yields the format with an empty argument.
     */
    private String buildListeningText(AudioItem item) {
        String titleText = "";

        if (item != null) {
            titleText = item.getTitle();
            // With no title, the URI stands in by itself. Artist, album, year and the showsUri
            // suffix are added only in the titled branch. Example: title "", URI "a.mp3" gives
            // "a.mp3" inside the listening_to format.
            if (titleText == null || titleText.length() <= 0) {
                titleText = item.getUri();
                if (titleText == null || titleText.length() <= 0) {
                    titleText = "";
                }
                else {
                    titleText = item.getUri();
                }
            }
            else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    titleText += " (";
                    if (haveArtist) {
                        titleText += artist;
                        if (haveAlbum) {
                            titleText += ", " + album;
                        }
                        if (haveYear) {
                            titleText += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        titleText += album;
                        if (haveYear) {
                            titleText += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        titleText += year;
                    }
                    titleText += ")";
                }
                // With showsUri the URI follows the parenthesised details. Example: "Song (A,
                // 1999) " + URI.
                if (item.showsUri()) {
                    if (titleText.length() > 0) {
                        titleText += " ";
                    }
                    titleText += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, titleText);
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index with a non-null
     * item, not a live stream, and a phone radio for TYPE_RINGTONE. The first failure shows a long
     * toast. Passing all of them starts SetRingtoneService with the item, the playlist folder and
     * the type. ringtoneType must be one of the three RingtoneManager types, or getTypeLabel
     * throws on the failure paths.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // Verify that external storage is mounted
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // make sure we have a valid playlist
            if (playlist != null) {
                // Get current audio item object
                AudioItem item = null;
                // An out-of-range position leaves item null and leads to the
                // error_could_not_get_selected_item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Start service to create new ringtone from audio item
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // Media state is not mounted, can't set ringtone
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Asks the playlist manager to read the saved JSON playlist, with maxOffsetMillis passed as
     * MAX_AGE_MILLISECS. PlaylistManagerReceiver handles PLAYLIST_LOADED by adopting the result
     * and PLAYLIST_NOT_LOADED by expanding anew. Callers pass 86400000, which is 24 hours in
     * milliseconds, or 0.
     */
    private void loadPlaylist(long maxOffsetMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.action.LOAD", null, this, Radio116617_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116617_playlist.json");
        loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", maxOffsetMillis);
        startService(loadIntent);
    }

    private void updateListView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap its playlist, so the same
            // adapter instance is reused.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116617));
            } else {
                PlaylistAdapter listAdapter = ((PlaylistAdapter) getListAdapter());
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-play is checked once and then cleared.
            if (autoPlayPending && playlist != null && audioService != null) {

                boolean playerPlaylistMatch = playlist.matches(audioService.getPlaylist());

                // Playback starts from track 0 when the service is stopped, or when it is paused
                // on some other playlist. Example: paused on this same playlist means no
                // auto-play, so the paused position survives.
                if (audioService.isStopped() || (audioService.isPaused() && !playerPlaylistMatch)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Clearing infoTask and pendingTrack first means onSaveInstanceState no longer saves a
     * finished fetch as pending. The result is then applied by RadioLoadTrackRunnable on the UI
     * thread through uiHandler.
     */
    private void postMetadata(final AudioItem newItem, final LoadedTrack loadedTrack) {
        infoTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new RadioLoadTrackRunnable(this, newItem, loadedTrack));
        }
    }

    /**
     * Updates all three places that hold the mode: the activity's playlist, the service's playlist
     * and the PLAYLIST_MODE preference. commit writes synchronously. getPlaylistMode reads the
     * playlist objects first, so the preference matters only where it is read back elsewhere.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastString) {

        // Check all of the possible destinations and update them if needed

        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist = (audioService == null ? null : audioService.getPlaylist());
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        // A null or empty toastString gives a silent change, as the options-menu shuffle items
        // use.
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Sets the repeat mode on the service, the activity's playlist and the REPEAT_MODE preference.
     * That preference is what the repeat indicator reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    private void updatePlayPause(boolean isPlaying) {
        // A true request is downgraded unless this activity's playlist is the one playing.
        // Example: playback of another playlist still shows the play button here.
        isPlaying = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null value gives false. Example: opening track info twice for the same live stream URI
     * gives true and then false, as long as lastHtml holds that URI.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastHtml));
    }

    /**
     * Sets the playlist index even when no service is bound. In that case nothing else happens.
     * The item comes from the list adapter, so the adapter must already be set.
     */
    private void playTrack(int position) {
        // Set the current position in the playlist
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // Get the currently selected item
        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null) {
            if (audioService != null) {
                // The service is given this playlist before the play intent. The TRACK_INDEX extra
                // then refers to an index in this list.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);

                Intent toIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());

                toIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", position);

                startService(toIntent);
                // Setting the cached view to null makes the next refreshPlaybackUi rewrite the
                // title from the service's now-playing text.
                trackTitleView = null;

                // Bind the service if not already bound
                if (!serviceBound) {
                    bindingStarted = true;
                    bindService(toIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    // Service is already bound, so refresh the now playing UI
                    refreshPlaybackUi();
                }
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so quick successive messages replace each other on screen
            // instead of queueing.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getTypeLabel(int ringtoneType) {
        String result;

        switch (ringtoneType) {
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
                // Any value other than the three RingtoneManager types ends in
                // IllegalArgumentException, including on the error-toast paths of setAsRingtone.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * statusText is updated before the view lookup. The receivers and saved state see the new text
     * even when the view is absent.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The playlist shell is built and published in Radio116617_PlaylistManager's static slot
     * before the EXPAND intent, because the intent carries only resource ids and the file name.
     * The spinner shown here is hidden when PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If build
     * returns null, a toast is shown and the current playlist is shown again.
     */
    final void expandPlaylist() {
        // Start the expansion process
        Intent expandIntent = new Intent("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116617_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander.setName("Radio116617/radio_playlist_495156_516441_116617")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

        if (newPlaylist != null) {
            Radio116617_PlaylistManager.setCurrentPlaylist(newPlaylist);

            expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116617_track_files);
            expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116617_track_titles);
            expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116617_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116617_track_types);
            expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116617_playlist.json");
            // Asks the manager to write the expanded result to the same JSON file that
            // loadPlaylist reads.
            expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Precedence: the activity's playlist, then the service, then SEQUENTIAL when neither exists.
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

    /**
     * Stores the first visible row and its top pixel offset. Example: row 5 at the top with 12 px
     * scrolled off stores listIndex 5 and listTop -12. updateListView reads these back with
     * setSelectionFromTop. Player state and current track are stored only when a playlist exists.
     */
    private void savePosition() {
        // Save position
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);

                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * The service's playlist counts as this activity's only by matches. Most UI updates and all
     * audio broadcasts are gated on this.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    private boolean isPhoneAvailable() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone being present.
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Text source by precedence: the service's now-playing text (skipped when it equals no_track)
     * plus the item URI if showsUri; else the current item of this activity's playlist through
     * buildListeningText; else the action bar title. The service branch does not check which
     * playlist the service is playing.
     */
    private Intent buildShareIntent() {
        String listeningTo = "";

        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = buildListeningText(playlist.getCurrentItem());
        }

        // This fallback runs when the service branch produced nothing. Example: a track with empty
        // now-playing text and no URI shown.
        if (listeningTo.length() == 0) {
            String titleText = ActionBarHelper.getTitle(this, themeId);
            listeningTo = getString(R.string.listening_to, titleText);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);

        return shareIntent;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is recorded and replayed
     * once the menu exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Cleared even without a menu item, so a later onCreateOptionsMenu does not restart the
        // spinner.
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless this activity's playlist is the one playing. A position of -1 is shown
     * as "0:00".
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is written only when the view reference is null: on first lookup,
                // after playTrack, or after onStop. Otherwise the receivers keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int curPosition = audioService.getPosition();
                if (curPosition != -1) {
                    setTimeText(TimeFormatter.format(curPosition));
                } else {
                    setTimeText("0:00");
                }

                // Each call made while playing posts one more delayed positionUpdater run.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Update the position again after one second
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }

            } else {
                setTimeText("0:00");
            }

            updatePlayPause(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.action.SAVE", null, this, Radio116617_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116617_playlist.json");
        // The playlist is published in the manager's static slot first, because the SAVE intent
        // carries only the file name.
        Radio116617_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void showPlaylist(Radio116617 radio, ListView listView) {
        radio.updateListView(listView);
    }

    // Fills the track info fields from the item and the Shoutcast status, if any
    static void applyTrackInfo(Radio116617 radio, AudioItem item, LoadedTrack loadedTrack) {
        // LoadedTrack.empty() is compared by identity, so only that exact instance counts as no
        // data. item must be non-null. Example: status 0 gives the offline text followed by the
        // listener, peak, max and bitrate lines.
        if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (loadedTrack.getSongTitle().length() > 0) {
                // A song title from the stream is appended after a blank line. Example: "Station"
                // and "Song" give "Station", two line separators, then "Song".
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(loadedTrack.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loadedTrack.getCurrentListeners()),
                            Integer.valueOf(loadedTrack.getUniqueListeners()))).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(loadedTrack.getPeakListeners()))).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(loadedTrack.getMaxListeners()))).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(loadedTrack.getBitrate()))).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so dialog 2 hides those sections for tracks
        // described here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    static boolean isStateFlagSet() {
        return false;
    }

    static boolean isTrackCached(Radio116617 radio, String uri) {
        // True when the cache service is bound, the URI is non-empty and a file exists at the
        // service's path for that URI.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    static void postTrackInfo(Radio116617 radio, AudioItem item, LoadedTrack loadedTrack) {
        radio.postMetadata(item, loadedTrack);
    }

    // Hands the new playlist to the service, keeping its current track where possible
    static void syncServicePlaylist(Radio116617 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList != null) {
                // When the service's list differs from the activity's but still matches the
                // new one, its current track is carried across. When it is not the same playlist
                // at all, the method returns and the service keeps its own playlist untouched.
                if (!serviceList.equals(radio.playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    int currentTrack = serviceList.getCurrentIndex();
                    // The service's index is trusted only when its item is the service's current
                    // item. Otherwise the current item is looked up in the new list, by item first
                    // and then by URI. Example: the playing item sat at index 3 and is at 5 in the
                    // new list, so the new list gets current index 5.
                    if (currentTrack == -1
                            || !AudioItem.isSame(serviceList.getItem(currentTrack), radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Find the current track in the new playlist
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index not found, -1, is not applied, and the new list keeps its own
                    // current index.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's state is copied whenever the service had a playlist, including
                // when it equals the activity's old playlist.
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            // A service that held no playlist gets the new one directly, with no track carry-over.
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void showPlayPause(Radio116617 radio, boolean isPlaying) {
        radio.updatePlayPause(isPlaying);
    }

    static boolean isPositionFlagSet() {
        return true;
    }

    static boolean isNewHtmlFor(Radio116617 radio, String html) {
        return radio.isNewHtml(html);
    }

    static boolean isTextFlagSet() {
        return true;
    }

    /**
     * This and the other clear helpers return the value just stored, so a caller can use the call
     * as an expression.
     */
    static int resetTrackInfoScrollY(Radio116617 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheFlagSet() {
        return false;
    }

    static AudioItem clearPendingTrack(Radio116617 radio) {
        radio.pendingTrack = null;
        return null;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static MetadataTask clearInfoTask(Radio116617 radio) {
        radio.infoTask = null;
        return null;
    }

    /**
     * The time view is made visible after the ticker stops, undoing whatever visibility the ticker
     * left. Without a time view the ticker is not stopped.
     */
    static void stopTimeBlink(Radio116617 radio) {
        if (radio.progressTicker != null && radio.timeCurrentView != null) {
            radio.progressTicker.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void showTimeText(Radio116617 radio, String timeText) {
        radio.setTimeText(timeText);
    }

    /**
     * Looks the seek bar up again when onStop has set it to null, then zeroes it and the time
     * text.
     */
    static void resetProgress(Radio116617 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    static void startTimeBlink(Radio116617 radio) {
        if (radio.progressTicker != null) {
            radio.progressTicker.start();
        }
    }

    static void playFirstTrack(Radio116617 radio) {
        radio.playTrack(0);
    }

    static boolean clearAutoPlayPending(Radio116617 radio) {
        radio.autoPlayPending = false;
        return false;
    }

    static AudioCacheStore clearLoadTask(Radio116617 radio) {
        radio.loadTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v != null) {
            int viewId = v.getId();

            if (viewId == R.id.play) {
                // Play does not check isPlayingPlaylist. It always gives the service this playlist
                // and starts the playlist's current index, or 0 with no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent toIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    toIntent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    toIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
                    startService(toIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // make sure we are using the current playlist
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        // Refresh the listview
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // Make sure we are using the current playlist
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        // Refresh the listview
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles on the mode getPlaylistMode reports: SHUFFLE goes back to
                // SEQUENTIAL and SEQUENTIAL goes to SHUFFLE.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The repeat state is read from the preference, not from the playlist. The cycle
                // is OFF to ONE_TRACK to ALL_TRACKS to OFF. A stored name that matches no
                // RepeatMode constant makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Toggle to the next repeat mode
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;

        // onCreateContextMenu stores the adapter position as the item id, so positionOffset is
        // added here to get the playlist index. -1 goes to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            position += positionOffset;

            // onCreateContextMenu adds groups 1, 2, 3, 4 and 6. The remaining group ids here are
            // handled in the same switch.
            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone!
                    if (ringtoneEnabled) {
                        // The feature flags are checked again here as well as in
                        // onCreateContextMenu.
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Set as notification sound!
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Set as alarm sound!
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share!
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String listeningTo = buildListeningText(item2);
                                if (listeningTo.length() == 0) {
                                    String titleText = ActionBarHelper.getTitle(this, themeId);
                                    listeningTo = getString(R.string.listening_to, titleText);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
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
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            trackItem.getType().isLiveStream();

                            // Dialog 3 shows a spinner while onPrepareDialog starts the metadata
                            // fetch for pendingTrack.
                            pendingTrack = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded. With the
                        // cache service bound it is called directly; otherwise the request goes by
                        // intent. Group 11 turns on autoplay and group 12 does not.
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false,
                                        (item.getGroupId() == 11));

                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", trackItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", (item.getGroupId() == 11));
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", trackItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one the item is ignored.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause, and stop below, act only when the row is the current track of the
                        // playlist the service is playing. Pressing on any other row does nothing.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;
                        // On the current track, the service is reset and the cached progress set
                        // to 0. On any other row only the cached progress is reset, and only with
                        // a bound cache service. The rows are redrawn only if something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            // Since already at position we are essentially selecting start of audio
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.reset();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                            }

                            updateList = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                                updateList = true;
                            }
                        }

                        if (updateList) {
                            // Refresh the listview
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);

            View innerView = stub.inflate();

            if (innerView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Set the color of the track label
                TextView trackTitle = (TextView) innerView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad color string. The
                        // catch leaves the title at its layout color.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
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
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Fill in ARGB for the frosting
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restore information about pending track info, if any
        boolean restoringTrackInfo = false;
        // Keys here mirror those written in onSaveInstanceState. A restored title is put on screen
        // at once through setTrackTitle.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            // If there is a pending Track just store it
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track means dialog 3 was mid-fetch. The playlist is then reloaded with
            // maximum age 0 below.
            if (pendingTrack != null) {
                restoringTrackInfo = true;
            }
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        autoPlayPending = false;

        // While the manager is idle the playlist is requested now. While it is loading or
        // expanding, its broadcast will deliver the playlist instead.
        if (!Radio116617_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116617_track_types, R.array.Radio116617_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Load the playlist from our autosaved file and let the listener decide if we need to expand it
                long maxOffsetMillis = ((showingTrackInfo || restoringTrackInfo) ? 0L : 86400000L);
                loadPlaylist(maxOffsetMillis);
            } else {
                // Lists that need no expansion are built directly from the four resource arrays
                // and shown at once, with repeat OFF.
                playlist = new PlaylistExpander(this).setName("Radio116617/radio_playlist_495156_516441_116617")
                        .setTracks(this, R.array.Radio116617_track_files, R.array.Radio116617_track_titles,
                                R.array.Radio116617_track_descriptions,
                                R.array.Radio116617_track_types).setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateListView(listView);
            }
        } else {
            // Only a fresh start computes expandability here. After recreation the saved flags
            // stand.
            if (savedInstanceState == null) {
                // Initially, assume our playlist is expandable.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116617_track_types, R.array.Radio116617_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio116617_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Let the volume keys control media playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.apply(this);

        // Remember how the user has their screen initially oriented.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu stores info.position without the offset, because onContextItemSelected adds it
        // back.
        int position = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            // Get the selected audio item so we can get the track title
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                // Set the dialog title to the track's title
                String title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // Set the title to the word audio
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a phone radio, matching the check in setAsRingtone.
            if ((ringtoneEnabled) && isPhoneAvailable()) {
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its sections and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new RadioDialogOkListener(this))
                        .setOnCancelListener(new RadioDialogDismissListener(this))
                        .create();
                break;

            case 3: {
                // The cancel listener handles the user backing out of the metadata fetch that
                // onPrepareDialog case 3 starts.
                ProgressDialog progressDoalog = new ProgressDialog(this);
                dialog = progressDoalog;
                progressDoalog.setMessage(this.getString(R.string.getting_track_info));
                progressDoalog.setIndeterminate(true);
                progressDoalog.setOnCancelListener(new RadioDownloadCancelListener(this));
                break;
            }


            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets one snapshot of buildShareIntent when the menu is created. It is
        // not rebuilt when the track changes.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested before this
        // point is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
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

        // Cancelling the fetch and clearing the pending item keep late callbacks from acting on a
        // destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;

        audioService = null;

        // Break the lock on our bitmap
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // Negative playlist indices are ignored.
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expansion, so updateListView can restore it
                // when the new list arrives.
                savePosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;

            // The shuffle items leave result false, so the item is still passed to ActionBarHelper
            // and the superclass afterwards.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;


            case R.id.repeat_mode_off:
                // Without a playlist the repeat items leave result false and also fall through.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // Save position
        savePosition();

        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each section follows one rule: empty or null text hides the heading, the divider
                // line and the text; otherwise all three are shown. Example: an empty
                // trackInfoYear hides the whole year block.
                if (showingTrackInfo && (trackInfoView != null)) {

                    TextView textView;

                    View headingView;
                    View lineView;

                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }


                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after layout has measured the
                                // new description text.
                                scrollView.post(new RadioScrollToEndRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3: {
                // If there is a pending Track then get metadata
                if (pendingTrack != null) {
                    // Live streams fetch page data from the stream URI. A URI equal to lastHtml
                    // skips the fetch and posts empty metadata instead.
                    if (pendingTrack.getType().isLiveStream()) {
                        // Hand off the new pending track to the AsyncTask
                        final AudioItem item = pendingTrack;

                        final String urlString = pendingTrack.getUri();
                        if (isNewHtml(urlString)) {
                            pendingTrack = item;
                            // Callback to process the result of the task
                            final RadioPlaybackCallback trackInfoCallback = new RadioPlaybackCallback(this, item);

                            HtmlFetchTask gst = new HtmlFetchTask(trackInfoCallback);
                            infoTask = gst;
                            gst.execute(urlString);
                        } else {
                            postMetadata(item, LoadedTrack.empty());
                        }
                    } else {
                        final AudioItem item = pendingTrack;

                        // Hand off the new pending track to the AsyncTask
                        pendingTrack = item;

                        // Callback to process the result of the task
                        final RadioTrackInfoCallback trackInfoCallback = new RadioTrackInfoCallback(this, item);

                        // Asset tracks are opened under the playlist folder when one is set.
                        // Example: folder "radio" and URI "a.mp3" give asset "radio/a.mp3".
                        if (item.isAsset()) {
                            AssetFetchTask gst = new AssetFetchTask(trackInfoCallback);
                            infoTask = gst;
                            try {
                                String url = item.getUri();
                                // Reads the folder from the activity's playlist, if one is
                                // present here.
                                String folderName = (playlist != null ? playlist.getFolder() : null);
                                String assetName;
                                if (folderName != null && !"".equals(folderName)) {
                                    assetName = folderName + "/" + url;
                                } else {
                                    assetName = url;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetName);
                                gst.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrack = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new RadioResetRunnable(this, item));
                                }
                            }
                        } else {
                            StreamFetchTask gst = new StreamFetchTask(trackInfoCallback);
                            infoTask = gst;
                            gst.execute(item.getUri());
                        }
                    }
                } else {
                    // Remove the dialog because we started without pending track
                    if (uiHandler != null) {
                        // With no pending track there is nothing to fetch. The posted runnable
                        // handles the dialog.
                        uiHandler.post(new RadioUnableToGetInfoRunnable(this));
                    }
                }
                break;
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

        // When the manager has finished expanding, the playlist is expanded again. When it has
        // saved, it is reloaded with a 24-hour maximum age. Other states do nothing.
        if (playlistExpandable) {

            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio116617_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the playlist from our autosaved file and let the listener decide if we need to expand it
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept until onResume applies it, after the list may have been filled again.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause resets it to false.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save data for metadata info
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is captured only while dialog 2 is showing. Otherwise the
                // earlier value is not written.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

        playerType = PodcastPreferences.loadPlayMode(this);

        // Binds once per start. The START intent carries PLAYER_TYPE 3, as the play button does.
        if (!serviceBound && !bindingStarted) {
            bindingStarted = true;

            Intent startIntent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);

            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and sets
        // the field to null, so starts and stops stay paired.
        if (audioServiceReceiver == null) {
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116617$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, serviceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio116617$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116617$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }


        // Brings the controls up to date with a service that is already bound. Before binding it
        // does nothing.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio116617_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbind if bound
        if (serviceBound) {
            // Unbinding resets both flags, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindingStarted = false;
        }

        // Unregister our Service broadcast receiver
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister our Set Ringtone broadcast receiver
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Unregister our Playlist Manager broadcast receiver
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are set to null so they are looked up again after restart, and so
        // refreshPlaybackUi rewrites the title.
        trackTitleView = null;
        seekBar = null;

        // The spinner is hidden and its pending flag cleared, so a stopped screen does not come
        // back with a stale spinner.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
