/*
 * Runs the radio playlist screen: a list activity that shows the tracks, sends play, pause, stop,
 * previous and next intents to the bound audio service, and shows its now-playing text, elapsed
 * time and play/pause state. The playlist is either built straight from resource arrays or
 * obtained from Radio116599_PlaylistManager. The manager loads or expands it in a service, passes
 * it through a static current-playlist slot, and replies by broadcast to receivers registered in
 * onStart. Track details come from background tasks started in onPrepareDialog and return through
 * showTrackInfo. Scroll position and the shuffle and repeat modes persist in preferences.
 */
package com.mivorio.dev516441.app495156;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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

public class Radio116599
    extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Scroll offset of the track info dialog's scroll view. It is captured in onSaveInstanceState
     * while the dialog shows and restored in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * Uri compared by isNewTrack: a live stream whose uri equals it gets empty track info instead
     * of a new fetch. It is kept across recreation under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * The trackInfo strings hold the dialog rows. fillTrackInfo fills them, onPrepareDialog reads
     * them, and the instance bundle carries them through recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Playlist shown by the list. It is replaced when the playlist manager reports a load or
     * expansion, and it is compared with the service's playlist through matches to decide whether
     * broadcasts and controls apply.
     */
    Playlist playlist;
    boolean serviceBound;
    /**
     * Checked together with bindRequested so onStart binds at most once; onStop clears both after
     * unbinding.
     */
    boolean serviceConnected;
    private boolean bindRequested;
    /**
     * Last text passed to setTrackTitle, stored even when no title view was found. The receivers
     * compare it with no_track, and it is restored after recreation.
     */
    String statusText;
    /**
     * When true, the next bindListAdapter call that has a playlist and a service may start track 0
     * and then clears the flag; onCreate resets it to false.
     */
    boolean reloadPending;
    /**
     * True while the track info dialog is up. When restored as true, onPrepareDialog fills the
     * dialog and onCreate loads the playlist with max age 0.
     */
    boolean showingTrackInfo;
    /**
     * Whether the track resources need the playlist manager; it gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * Item whose details dialog 3 fetches. It is saved under GettingTrackInfo so a recreated
     * activity knows a fetch was running. showTrackInfo, a failed asset open and onDestroy clear
     * it.
     */
    AudioItem pendingTrackItem;
    /**
     * Running fetch task; it is cancelled in onDestroy and cleared once results arrive through
     * showTrackInfo.
     */
    MetadataTask trackInfoTask;
    /**
     * Drives the blinking time display while paused; startTimeBlink starts it and stopTimeBlink
     * stops it.
     */
    ProgressController playbackTimer;
    /**
     * Added to list positions to get playlist indices, in row clicks and context menus alike.
     */
    private int listOffset;
    /**
     * List view state saved in onSaveInstanceState and applied once, in the next onResume.
     */
    private Parcelable listState;
    /**
     * Records that the refresh spinner is wanted but no refresh menu item exists yet;
     * onCreateOptionsMenu shows the spinner then. It is persisted as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it from the playlist's
     * expandability.
     */
    private boolean needRefreshAction;
    private static boolean firstLaunch = true;
    private View trackInfoView;
    private static ThemeHelper themeProvider = new ThemeHelper();
    private PlayerType playerType;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Theme id from ActionBarHelper.getThemeId, -1 until onCreate resolves it. It is also passed
     * to ActionBarHelper.getTitle for the fallback share text.
     */
    int cacheListenerState;
    /**
     * Single toast reused by showToast, so a new message replaces the text of the previous one
     * instead of queueing.
     */
    private Toast toast;

    /**
     * Context menu feature switches, checked both in onCreateContextMenu and in
     * onContextItemSelected; the constructor enables only sharing. shareProviderEnabled decides
     * whether onCreateOptionsMenu attaches a share provider or removes the share item.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    AudioCacheStore trackInfoLoader;

    boolean trackInfoAvailable;
    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it, and
     * onStop unregisters it and sets it to null.
     */
    private Radio116599$AudioServiceReceiver audioServiceReceiver;
    private Radio116599$SetRingtoneReceiver setRingtoneReceiver;
    private Radio116599$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cached title view. playTrack and onStop set it to null, and updateNowPlaying writes the
     * service's now-playing text only when it is null.
     */
    private TextView trackTitleView;
    private ImageView frostingView;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; it hands
     * fetched track info and errors back to the UI.
     */
    private final Handler uiHandler;
    private Radio116599CacheSyncTask activeTask;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation;

    /**
     * Sets defaults and builds the service connections and the blink and progress-update
     * runnables; nothing is bound or started here.
     */
    public Radio116599()
    {
        cacheListenerState = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        serviceConnected = false;
        bindRequested = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareProviderEnabled = false;
        trackInfoAvailable = false;
        uiHandler = new Handler();
        displayRotation = -1;
        audioConnection = new Radio116599AudioServiceConnection(this);
        playlistConnection = new Radio116599CacheServiceConnection(this);
        playbackTimer = new ProgressController(new Radio116599BlinkRunnable(this));
        timeUpdater = new Radio116599ProgressUpdateRunnable(this);
    }

    /**
     * Builds the "listening to" line for an item. Example: title "T", artist "A", album empty and
     * year "Y" give "T (A, Y)"; a visible uri "U" makes it "T (A, Y) U". With no title the uri
     * alone is used and showsUri is not consulted. A null item passes an empty argument to the
     * format string.
     */
    private String trackDisplayText(AudioItem audioitem)
    {
        String text;
        if(audioitem != null)
        {
            text = audioitem.getTitle();
            if(text != null && text.length() > 0)
            {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasYear;
                if(artist != null && artist.length() > 0)
                    hasArtist = true;
                else
                    hasArtist = false;
                if(album != null && album.length() > 0)
                    hasAlbum = true;
                else
                    hasAlbum = false;
                if(year != null && year.length() > 0)
                    hasYear = true;
                else
                    hasYear = false;
                if(hasArtist || hasAlbum || hasYear)
                {
                    StringBuilder stringbuilder = (new StringBuilder()).append(text).append(" (");
                    if(hasArtist)
                    {
                        stringbuilder.append(artist);
                        if(hasAlbum)
                            stringbuilder.append(", ").append(album);
                        if(hasYear)
                            stringbuilder.append(", ").append(year);
                    } else
                    if(hasAlbum)
                    {
                        stringbuilder.append(album);
                        if(hasYear)
                            stringbuilder.append(", ").append(year);
                    } else
                    if(hasYear)
                        stringbuilder.append(year);
                    stringbuilder.append(")");
                    text = stringbuilder.toString();
                }
                if(audioitem.showsUri())
                {
                    if(text.length() > 0)
                        text = (new StringBuilder()).append(text).append(" ").toString();
                    text = (new StringBuilder()).append(text).append(audioitem.getUri()).toString();
                }
            } else
            {
                String uri = audioitem.getUri();
                if(uri != null && uri.length() > 0)
                    text = audioitem.getUri();
                else
                    text = "";
            }
        } else
        {
            text = "";
        }
        return getString(R.string.listening_to, new Object[] {
            text
        });
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index i, not a
     * live stream, and for type 1 a device whose phone type is not none. Each failure shows a long
     * toast and returns. Otherwise SetRingtoneService receives the item, the playlist folder and
     * type j, and its result comes back as a broadcast. Example: type 1 on a device without a
     * phone radio stops at the last check.
     */
    private void setAsRingtone(int i, int j)
    {
        String s = Environment.getExternalStorageState();
        if(!"mounted".equals(s))
        {
            (Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                ringtoneTypeName(j)
            }), 1)).show();
            return;
        }
        if(playlist == null)
        {
            (Toast.makeText(this, R.string.error_no_playlist, 1)).show();
            return;
        }
        AudioItem audioitem = null;
        if(playlist.isValidIndex(i))
            audioitem = playlist.getItem(i);
        if(audioitem == null)
        {
            (Toast.makeText(this, R.string.error_could_not_get_selected_item, 1)).show();
            return;
        }
        if(audioitem.getType().isLiveStream())
        {
            (Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                ringtoneTypeName(j)
            }), 1)).show();
            return;
        }
        if(!isPhoneIdle() && j == 1)
        {
            (Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1)).show();
            return;
        } else
        {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", audioitem);
            intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", j);
            startService(intent);
            return;
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than l
     * milliseconds. The reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second leads the
     * receiver to expandPlaylist.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.action.LOAD", null, this, Radio116599_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116599_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist. It then restores the scroll
     * position saved by savePlaybackPosition, using 0 and 0 when none was saved. Nothing happens
     * without a list view.
     */
    void bindListAdapter(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116599));
            else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if(sharedpreferences != null)
            {
                int index = sharedpreferences.getInt("listIndex", 0);
                int top = sharedpreferences.getInt("listTop", 0);
                // Example: a saved listIndex of 5 and listTop of -20 put row 5 twenty pixels above
                // the top of the list.
                getListView().setSelectionFromTop(index, top);
            }
            // Starts track 0 when the service is stopped, or when it is paused on another
            // playlist. reloadPending is cleared either way, so this happens at most once per
            // request.
            if(reloadPending && playlist != null && audioService != null)
            {
                boolean samePlaylist;
                if(playlist.matches(audioService.getPlaylist()))
                    samePlaylist = true;
                else
                    samePlaylist = false;
                if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(0);
                reloadPending = false;
            }
        }
    }

    /**
     * Called when a fetch finishes. Clearing the task and the pending item first means a later
     * onSaveInstanceState no longer records a running fetch; the dialog work itself is posted to
     * uiHandler.
     */
    void showTrackInfo(AudioItem audioitem, LoadedTrack loadedtrack)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        if(uiHandler != null)
            uiHandler.post(new Radio116599PlayItemRunnable(this, audioitem, loadedtrack));
    }

    // Fills the track info dialog fields, adding the stream metadata when there is any.
    void fillTrackInfo(AudioItem audioitem, LoadedTrack loadedtrack)
    {
        // The reference comparison with LoadedTrack.empty() treats that result like null: plain
        // title and no stream statistics.
        if(loadedtrack != null && loadedtrack != LoadedTrack.empty())
        {
            String separator = System.getProperty("line.separator");
            // Example: item title Station and song title Song give Station, an empty line, then
            // Song.
            if(loadedtrack.getSongTitle().length() > 0)
                trackInfoTitle = (new StringBuilder()).append(audioitem.getTitle()).append(separator).append(separator).append(loadedtrack.getSongTitle()).toString();
            else
                trackInfoTitle = audioitem.getTitle();
            // A non-zero status reads as online. Current and unique listeners, peak listeners, max
            // listeners and bitrate follow, one per line.
            trackInfoShoutcast = (new StringBuilder())
                .append(loadedtrack.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                .append(separator)
                .append(getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(loadedtrack.getCurrentListeners()), Integer.valueOf(loadedtrack.getUniqueListeners())
                })).append(separator)
                .append(getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(loadedtrack.getPeakListeners())
                })).append(separator)
                .append(getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(loadedtrack.getMaxListeners())
                })).append(separator)
                .append(getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(loadedtrack.getBitrate())
                })).toString();
        } else
        {
            trackInfoTitle = audioitem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioitem.getDescription();
    }

    /**
     * False without a cache service or a uri; otherwise true when a file exists at the cache
     * service's path for that uri.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 && (new File(audioCacheService.getPath(uri))).exists();
    }

    /**
     * True for any non-null uri that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null uri counts as new.
     */
    boolean isNewTrack(String s)
    {
        return s != null && !s.equals(lastBadHtml);
    }

    /**
     * Marks i as current in the playlist. With an adapter item and a bound service, it hands the
     * service this playlist with autoplay off and sends the play action with TRACK_INDEX i. The
     * adapter must already be set, since getListAdapter() is used unchecked. Without a service,
     * only the current index changes.
     */
    void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if(audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying take the title from the
            // service again.
            trackTitleView = null;
            if(!serviceConnected)
            {
                bindRequested = true;
                // Binds with flag 1 (BIND_AUTO_CREATE) using the play intent; bindRequested keeps
                // onStart from binding a second time.
                bindService(intent, audioConnection, 1);
            } else
            {
                updateNowPlaying();
            }
        }
    }

    // Carries the service's current track and state over to the newly loaded playlist.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // If the service playlist is the activity's current one, only the player state is copied.
        // If it is unrelated to newPlaylist, the method returns and the service keeps its own
        // playlist. If the service has no playlist, newPlaylist is handed over directly.
        if(audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                if(!servicePlaylist.equals(playlist))
                {
                    if(!servicePlaylist.matches(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while it still points at the service's
                    // current item. Otherwise the item is searched in newPlaylist, first as the
                    // same item and then by uri. Example: index 3 holding an item other than the
                    // one playing triggers the search, and -1 from both lookups leaves the current
                    // index unchanged.
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            index = newPlaylist.indexOf(audioitem);
                            if(index == -1)
                                index = newPlaylist.indexOfUri(audioitem.getUri());
                        } else
                        {
                            index = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Ignores null or empty text; the toast is created on first use with short duration (0).
     */
    private void showToast(String s)
    {
        if(s != null && s.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", 0);
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Maps types 1, 2 and 4 to the ringtone, notification and alarm names used in toasts; any
     * other value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int i)
    {
        String s;
        switch(i)
        {
        case 1:
            s = getString(R.string.ringtone);
            break;

        case 2:
            s = getString(R.string.notification_sound);
            break;

        case 4:
            s = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
        }
        return s;
    }

    /**
     * Looks the time view up on first use and caches it; nothing is shown while the view cannot be
     * found.
     */
    void setTimeText(String s)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(s);
    }

    /**
     * Stores s in statusText before the view lookup, so the status is kept even when the title
     * view does not exist yet.
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Builds a playlist shell without calling setTracks and places it in the manager's static slot
     * before sending EXPAND with the track resource ids, asking the manager to save afterwards.
     * The spinner stays until the receiver gets PLAYLIST_EXPANDED or ERROR_EXPANDING. If the
     * builder returns null, a toast is shown and the list is bound to the current playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116599_PlaylistManager.class);
        PlaylistExpander playlistexpander = new PlaylistExpander(this);
        Playlist expanded = playlistexpander.setName("Radio116599/radio_playlist_495156_516441_116599").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if(expanded != null)
        {
            Radio116599_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116599_track_files);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116599_track_titles);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116599_track_descriptions);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116599_track_types);
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116599_playlist.json");
            intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            (Toast.makeText(this, R.string.unable_to_expand_playlist, 1)).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service, and falls back to SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        if(playlistmode == null)
            if(playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else
            if(audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        return playlistmode;
    }

    /**
     * Applies the mode to the activity's playlist and to the service's, persists it as
     * PLAYLIST_MODE, and toasts s when it is non-empty; menu actions pass null and stay silent.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s)
    {
        if(playlist != null)
            playlist.setPlaylistMode(playlistmode);
        // This local variable shadows the field and holds the service's playlist.
        Playlist playlist = null;
        if(audioService != null)
            playlist = audioService.getPlaylist();
        if(playlist != null)
            playlist.setPlaylistMode(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Stores the first visible row and its top pixel offset as listIndex and listTop, which
     * bindListAdapter reads back. When a playlist exists, it also stores the playlist's player
     * state name and current index.
     */
    private void savePlaybackPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = 0;
        // Without a visible child the offset stays 0.
        if(view != null)
            top = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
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
     * Sets the mode on the service and on the playlist and persists REPEAT_MODE, which the repeat
     * toggle in onClick reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * True only when both the service and the playlist exist and the playlist matches the
     * service's; receivers and controls use it to tell whether the service is on this playlist.
     */
    final boolean isPlayingPlaylist()
    {
        boolean flag = false;
        boolean samePlaylist;
        if(audioService != null && playlist != null)
            samePlaylist = playlist.matches(audioService.getPlaylist());
        else
            samePlaylist = false;
        if(samePlaylist)
            flag = true;
        return flag;
    }

    // Returns false only on devices without a phone radio.
    private boolean isPhoneIdle()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    /**
     * Acts only while the service plays this playlist. With a track, it shows the position (0:00
     * when the service reports -1) and sets the title only if the cached title view was cleared.
     * If the service is playing, it also schedules timeUpdater 1000 ms ahead on the time view.
     * Without a track, it shows 0:00. The play/pause buttons follow isPlaying in both cases.
     */
    final void updateNowPlaying()
    {
        if(audioService != null && isPlayingPlaylist())
        {
            if(audioService.hasTrack())
            {
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                if(position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                // The currentTimeView check relies on setTimeText above having looked the view up.
                if(audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(timeUpdater, 1000L);
            } else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows pause and hides play only when flag is true and the service is on this playlist;
     * otherwise the reverse. 8 is GONE and 0 is VISIBLE.
     */
    void updatePlayPauseButtons(boolean flag)
    {
        boolean playing;
        if(flag && isPlayingPlaylist())
            playing = true;
        else
            playing = false;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            if(playing)
                playButton.setVisibility(8);
            else
                playButton.setVisibility(0);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            if(playing)
                pauseButton.setVisibility(0);
            else
                pauseButton.setVisibility(8);
    }

    /**
     * Does nothing until the time view has been looked up, leaving the blink controller running in
     * that case; otherwise it stops the controller and sets the time view VISIBLE.
     */
    void stopTimeBlink()
    {
        if(playbackTimer != null && currentTimeView != null)
        {
            playbackTimer.stop();
            currentTimeView.setVisibility(0);
        }
    }

    void startTimeBlink()
    {
        if(playbackTimer != null)
            playbackTimer.start();
    }

    /**
     * Looks up and caches the seek bar if needed, then zeroes both the seek bar and the time text.
     */
    void resetProgress()
    {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Hands the current playlist to the manager through its static slot before sending SAVE; the
     * manager answers with PLAYLIST_SAVED, which the receiver ignores.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.action.SAVE", null, this, Radio116599_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116599_playlist.json");
        Radio116599_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * With a refresh item present, the progress action view is swapped in at once. Without one,
     * refreshInProgress is set so that onCreateOptionsMenu shows the spinner when the item
     * appears.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
            return;
        } else
        {
            refreshInProgress = true;
            return;
        }
    }

    /**
     * Also clears refreshInProgress, so a spinner that is still waiting for the menu is dropped
     * too.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Builds a plain-text SEND intent, choosing its text in this order. First, the service's
     * now-playing text inside listening_to (skipped when it is no_track), followed by the item uri
     * when the item shows it. Next, trackDisplayText of the playlist's current item. Last,
     * listening_to with the action bar title. Example: now-playing X and a shown uri U give the
     * formatted X text, a space, then U.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] {
                    nowPlaying
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.showsUri())
            {
                if(s.length() > 0)
                    s = (new StringBuilder()).append(s).append(" ").toString();
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
            s = trackDisplayText(playlist.getCurrentItem());
        String text;
        if(s.length() == 0)
            text = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getTitle(this, cacheListenerState)
            });
        else
            text = s;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop go to the service as intents and need a bound service. Previous and
     * next go to the service when it plays this playlist. Otherwise they move the playlist's
     * current index locally and redraw the list, or show a toast when there is no playlist.
     */
    public void onClick(View view)
    {
        if(view == null)
            return;
        int id = view.getId();
        if(id == R.id.play)
        {
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // With a playlist, the play intent carries its current index; without one, it
                // carries 0. PLAYER_TYPE 3 matches the value onStart sends when binding.
                int index = 0;
                if(playlist != null)
                    index = playlist.getCurrentIndex();
                intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else
        if(id == R.id.pause)
        {
            if(audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else
        if(id == R.id.stop)
        {
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else
        if(id == R.id.prev)
        {
            if(isPlayingPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else
            if(playlist != null)
            {
                playlist.previous();
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            {
                (Toast.makeText(this, R.string.error_no_playlist, 1)).show();
            }
        } else
        if(id == R.id.next)
        {
            if(isPlayingPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else
            if(playlist != null)
            {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            {
                (Toast.makeText(this, R.string.error_no_playlist, 1)).show();
            }
        } else
        if(id == R.id.indicator_shuffle_box)
        {
            // Toggles shuffle based on the mode getPlaylistMode reports and toasts the new state.
            if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else
        if(id == R.id.indicator_repeat_box)
        {
            // The cycle reads the persisted REPEAT_MODE, defaulting to OFF: OFF goes to ONE_TRACK,
            // ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
            RepeatMode repeatmode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch(repeatmode)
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
        }
    }

    /**
     * Item ids are the raw list positions set in onCreateContextMenu, so listOffset is added to
     * get the playlist index, and the group id picks the action. An id of -1 and unknown groups go
     * to the superclass. Every handled group returns true, even when its preconditions fail and
     * nothing happens.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        boolean handled;
        if(itemId != -1)
        {
            int index = listOffset + itemId;
            switch(menuitem.getGroupId())
            {
            // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, each behind its feature switch.
            case 1:
                if(ringtoneEnabled)
                    setAsRingtone(index, 1);
                break;

            case 2:
                if(notificationEnabled)
                    setAsRingtone(index, 2);
                break;

            case 3:
                if(alarmEnabled)
                    setAsRingtone(index, 4);
                break;

            case 4:
                if(shareEnabled)
                {
                    Intent intent;
                    if(playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(index);
                        if(audioitem != null)
                        {
                            // The share text is trackDisplayText for this item, or listening_to
                            // with the action bar title when that text is empty.
                            String s = trackDisplayText(audioitem);
                            String text;
                            if(s.length() == 0)
                                text = getString(R.string.listening_to, new Object[] {
                                    ActionBarHelper.getTitle(this, cacheListenerState)
                                });
                            else
                                text = s;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            intent = null;
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        intent = null;
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                    {
                        audioitem.getType().isLiveStream();
                        // pendingTrackItem must be set before showDialog(3), because
                        // onPrepareDialog reads it to start the fetch.
                        pendingTrackItem = audioitem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    // Groups 11 and 12 download only cacheable, non-live items. Group 11 passes
                    // true and 12 passes false, both to download and as the AUTOPLAY extra.
                    // Without a bound cache service, the request goes out as a DOWNLOAD intent
                    // instead.
                    if(audioitem != null && audioitem.isCacheable() && !audioitem.getType().isLiveStream())
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioitem.getUri());
                            intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null && audioitem.isCacheable() && !audioitem.getType().isLiveStream())
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioitem.getUri());
                            intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent route for it.
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                        audioCacheService.cancelDownload(audioitem.getUri());
                }
                break;

            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16:
                // Pause and stop (groups 16 and 17) apply only when the service is on this
                // playlist and index is its current track.
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean changed;
                    // When index is the playing track, the service is reset. Whenever a cache
                    // service exists, the item's cached progress is set to 0, and the list is
                    // redrawn after any change. Example: a non-current track with no cache service
                    // changes nothing.
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.reset();
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                        changed = true;
                    } else
                    if(audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                        changed = true;
                    } else
                    {
                        changed = false;
                    }
                    if(changed)
                    {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if(baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                    {
                        // Deletes the cached file through the bound service, or with a DELETE
                        // intent when the service is not bound.
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteItem(audioitem.getUri());
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioitem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
            handled = true;
        } else
        {
            handled = super.onContextItemSelected(menuitem);
        }
        return handled;
    }

    /**
     * Order matters: the controls stub is inflated before the buttons are looked up, and saved
     * state is restored before the playlist decision reads showingTrackInfo and pendingTrackItem.
     * The receivers that complete a load are registered later, in onStart.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null)
                viewstub.setVisibility(8);
            else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if(textview != null)
                    try
                    {
                        // parseColor throws IllegalArgumentException for a malformed string; the
                        // catch leaves the text colour from the layout.
                        textview.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException ignored) { }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);
        // Resolved once; the -1 set by the constructor marks it as unresolved.
        if(cacheListenerState == -1)
            cacheListenerState = ActionBarHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ActionBarHelper.setupActionBar(actionbar, false, themeProvider.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, cacheListenerState);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null)
            frosting.setBackgroundColor(0x7f333333);
        // True when the restored state shows a track info dialog, or a fetch in progress.
        boolean gettingTrackInfo;
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = showingTrackInfo;
            lastBadHtml = bundle.getString("LastBad7Html");
            (new StringBuilder()).append("got mLastBad7Html: ").append(lastBadHtml).toString();
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if(pendingTrackItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            gettingTrackInfo = false;
        }
        reloadPending = false;
        // When the manager is busy, the playlist arrives later by broadcast, so only the
        // expandable flag and the spinner are set up here.
        if(!Radio116599_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116599_track_types, R.array.Radio116599_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                long l;
                // Max age is 0 when track info was showing or being fetched. Otherwise it is
                // 0x5265c00 ms, which is 86,400,000 ms or 24 hours.
                if(showingTrackInfo || gettingTrackInfo)
                    l = 0L;
                else
                    l = 0x5265c00L;
                loadPlaylist(l);
            } else
            {
                // Non-expandable resources are built directly into a playlist and bound at once,
                // without the manager.
                PlaylistExpander playlistexpander = new PlaylistExpander(this);
                playlist = playlistexpander.setName("Radio116599/radio_playlist_495156_516441_116599").setTracks(this, R.array.Radio116599_track_files, R.array.Radio116599_track_titles, R.array.Radio116599_track_descriptions, R.array.Radio116599_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                bindListAdapter(listview);
            }
        } else
        {
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116599_track_types, R.array.Radio116599_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Radio116599_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this screen.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Only valid playlist indices get menu entries. Each entry uses the raw list position as its
     * id, which onContextItemSelected offsets again. The track info entry needs a non-null item,
     * and the ringtone entry also needs a device whose phone type is not none.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && isPhoneIdle())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Id 2 is the track info dialog; its view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Id 3 is an indeterminate progress dialog shown while a fetch runs, with
     * a cancel listener attached.
     */
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        case 0:
            dialog = DialogFactory.create(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio116599ClickListener(this)).setOnCancelListener(new Radio116599CancelListener(this)).create();
            break;

        case 3:
            {
                ProgressDialog progressdialog = new ProgressDialog(this);
                dialog = progressdialog;
                progressdialog.setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new Radio116599CancelTaskListener(this));
                break;
            }

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * With shareProviderEnabled, the share item gets a provider preloaded with createShareIntent's
     * current text; otherwise the item is removed. The refresh item stays only when
     * needRefreshAction is set, and a spinner requested earlier is shown now that the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareProviderEnabled)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if(menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshInProgress)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running fetch with interruption, then drops the service reference and the
     * frosting view's drawables.
     */
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if(frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Maps the tapped row through listOffset and plays it; negative results are ignored.
     */
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int index = listOffset + i;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Handled cases set flag to true. The shuffle items, and the repeat items when there is no
     * playlist, leave it false, so they also pass to ActionBarHelper.handleOptionsItem and then to
     * the superclass. Refresh saves the scroll position first, so the rebound list returns to it.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = false;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            flag = true;
            break;

        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            flag = true;
            break;

        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            flag = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag = true;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService audioservice = audioService;
            }
            (Toast.makeText(this, R.string.no_current_track, 1)).show();
            flag = true;
            break;
        }
        if(!flag && !ActionBarHelper.handleOptionsItem(this, menuitem))
            return super.onOptionsItemSelected(menuitem);
        else
            return true;
    }

    /**
     * Saves the list scroll position and playlist state every time the activity leaves the
     * foreground.
     */
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * For id 2, fills the track info dialog from the trackInfo fields. For id 3, starts the fetch
     * for pendingTrackItem, or posts an error runnable when there is no pending item.
     */
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each row group (heading, line and text) shows when its field is non-empty and is
                // set GONE (8) otherwise; album, year, stream stats and description follow the
                // same pattern.
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(0);
                    if(artistLine != null)
                        artistLine.setVisibility(0);
                    if(artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                } else
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(8);
                    if(artistLine != null)
                        artistLine.setVisibility(8);
                    if(artistText != null)
                        artistText.setVisibility(8);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(0);
                    if(albumLine != null)
                        albumLine.setVisibility(0);
                    if(albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                } else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(8);
                    if(albumLine != null)
                        albumLine.setVisibility(8);
                    if(albumText != null)
                        albumText.setVisibility(8);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(0);
                    if(yearLine != null)
                        yearLine.setVisibility(0);
                    if(yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(0);
                    }
                } else
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(8);
                    if(yearLine != null)
                        yearLine.setVisibility(8);
                    if(yearText != null)
                        yearText.setVisibility(8);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(0);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(0);
                    if(shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(8);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(8);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(8);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(0);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(0);
                    if(descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(0);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollview != null)
                            scrollview.post(new Radio116599ScrollRunnable(this, scrollview));
                    }
                } else
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(8);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(8);
                    if(descriptionText != null)
                        descriptionText.setVisibility(8);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = pendingTrackItem;
            if(audioitem != null)
            {
                // Live streams fetch HTML only for a uri that isNewTrack accepts; a uri equal to
                // lastBadHtml gets empty info at once.
                if(audioitem.getType().isLiveStream())
                {
                    if(isNewTrack(audioitem.getUri()))
                    {
                        pendingTrackItem = audioitem;
                        Radio116599TrackListener tracklistener = new Radio116599TrackListener(this, audioitem);
                        HtmlFetchTask htmlfetchtask = new HtmlFetchTask(tracklistener);
                        trackInfoTask = htmlfetchtask;
                        htmlfetchtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    } else
                    {
                        showTrackInfo(audioitem, LoadedTrack.empty());
                    }
                } else
                {
                    pendingTrackItem = audioitem;
                    Radio116599InfoCallback infocallback = new Radio116599InfoCallback(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        AssetFetchTask assetfetchtask = new AssetFetchTask(infocallback);
                        trackInfoTask = assetfetchtask;
                        try
                        {
                            String fileName = audioitem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path;
                            // Example: folder radio and uri a.mp3 open radio/a.mp3; a null or
                            // empty folder opens a.mp3.
                            if(folder != null && !"".equals(folder))
                                path = (new StringBuilder()).append(folder).append("/").append(fileName).toString();
                            else
                                path = fileName;
                            assetfetchtask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // If the asset cannot be opened, the task is dropped and a loader
                            // runnable for the item is posted instead.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if(uiHandler != null)
                                uiHandler.post(new Radio116599TrackLoader(this, audioitem));
                        }
                    } else
                    {
                        StreamFetchTask streamfetchtask = new StreamFetchTask(infocallback);
                        trackInfoTask = streamfetchtask;
                        streamfetchtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if(uiHandler != null)
                uiHandler.post(new Radio116599TrackInfoError(this));
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, re-reads the manager's last status. EXPANDED re-runs the
     * expansion, SAVED reloads with the 24-hour max age, and any other status does nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Radio116599_PlaylistManager.readStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(0x5265c00L);
        }
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    /**
     * Applies the list state restored by onRestoreInstanceState once, then clears it.
     */
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back. The dialog scroll offset is refreshed only while the
     * track info dialog shows, and GettingTrackInfo is written only while a fetch is pending.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service only when it is neither connected nor already requested, and
     * registers each receiver only when it is not registered yet, so repeated starts do not double
     * up. It ends with updateNowPlaying so the controls reflect the service at once.
     */
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), cacheListenerState);
        playerType = PodcastPreferences.loadPlayMode(this);
        if(!serviceConnected && !bindRequested)
        {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, 1);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio116599$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, audioFilter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio116599$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
        }
        if(playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio116599$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, playlistFilter);
        }
        updateNowPlaying();
    }

    /**
     * Saves the playlist when the manager is idle, cancels the sync task, and unbinds the service.
     * It also unregisters the receivers and sets them to null so onStart can register them again,
     * and drops cached views so they are looked up fresh.
     */
    protected void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Radio116599_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(activeTask != null)
        {
            activeTask.cancel(true);
            activeTask = null;
        }
        if(serviceConnected)
        {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }

    /**
     * Connection used by every bindService call and by the unbind in onStop.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection playlistConnection;
    /**
     * Posted by updateNowPlaying 1000 ms ahead while the service is playing.
     */
    Runnable timeUpdater;
}
