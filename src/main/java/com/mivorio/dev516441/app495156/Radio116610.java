/*
 * Shows a fixed radio playlist in a list and controls a bound AudioService by sending it
 * start-service intents that carry play, pause, stop, previous or next actions and a track index.
 * The playlist comes either straight from resource arrays or, when it is expandable, from
 * Radio116610_PlaylistManager, which takes and returns playlists through its static
 * current-playlist slot and reports back through broadcasts. Three receivers registered in onStart
 * and unregistered in onStop apply those broadcasts to this activity's package-visible fields.
 * Most playback UI updates are gated on isPlaylistActive, meaning the service holds a playlist
 * matching this one. Shuffle and repeat modes go to shared preferences, list scroll position to
 * activity preferences, and track-info dialog state to the saved instance bundle.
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
import android.media.RingtoneManager;
import android.net.Uri;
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
import java.util.concurrent.TimeUnit;

public class Radio116610 extends SherlockListActivity implements
    View.OnClickListener {
  private static boolean debugEnabled = true;
  private static ThemeHelper adHelper = new ThemeHelper();
  /**
   * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme once, and the value
   * then styles the action bar and supplies the fallback share title.
   */
  int themeId = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * When true, the next refreshListView call with a playlist and a connected service may autostart
   * track 0 and then clears it; onCreate resets it to false.
   */
  boolean selectionPending;
  /**
   * These flags decide which context menu entries onCreateContextMenu adds and which of them
   * onContextItemSelected acts on; shareInActionBar chooses between a ShareActionProvider in the
   * options menu and removing the share item.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareInActionBar = false;
  boolean playbackRequested = false;

  /**
   * One Toast is created lazily and reused by showToast, so repeated shuffle or repeat toggles
   * replace its text instead of queueing new toasts.
   */
  private Toast toast = null;
  boolean playlistOptionsShown;
  Playlist playlist;

  private final Handler handler = new Handler();
  /**
   * bindRequested stops onStart from binding again while a bind is outstanding; onStop clears both
   * flags after unbinding.
   */
  boolean serviceConnected = false;
  private boolean bindRequested = false;

  private Radio116610$AudioServiceReceiver audioServiceReceiver;
  private Radio116610$SetRingtoneReceiver setRingtoneReceiver;
  private Radio116610$PlaylistManagerReceiver playlistReceiver;

  /**
   * ListView state captured in onSaveInstanceState, read in onRestoreInstanceState and applied
   * once in onResume, which then clears it.
   */
  private Parcelable listState;

  /**
   * True between onRetainNonConfigurationInstance and the next onPause.
   */
  private boolean configRetained;
  /**
   * Gates filling of the track info dialog in onPrepareDialog and saving its scroll offset;
   * carried in the bundle across recreation.
   */
  boolean showingTrackInfo;
  /**
   * Item whose track info is being fetched for the progress dialog; saved in the bundle and
   * cleared when the fetch completes through applyTrackInfo or the asset cannot be opened.
   */
  AudioItem pendingItem;
  /**
   * Scroll offset of the track info dialog, written to the bundle only while that dialog is
   * showing.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo strings are what onPrepareDialog puts in the track info dialog; fillTrackInfo
   * writes them and the bundle carries them across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Compared with a stream URI by isNewHtml and saved under LastBad7Html; volatile, so a write
   * from another thread is visible here.
   */
  volatile String lastHtml;
  /**
   * The running info fetch, kept so onDestroy can cancel it.
   */
  MetadataTask infoTask;
  AudioCacheStore pendingTask;
  private View trackInfoView;
  /**
   * Last text given to setTrackTitle, even when the title view was missing; the receivers compare
   * it with the no-track string and the bundle restores it.
   */
  String statusText;

  /**
   * These views are found lazily by the methods that use them; onStop nulls seekBar and titleView
   * so they are looked up again after a restart.
   */
  SeekBar seekBar;
  AudioService audioService;
  AudioCacheService cacheService;
  private TextView titleView;
  TextView timeView;
  private MenuItem refreshItem;
  /**
   * Whether the options menu keeps its refresh item; set for expandable playlists and restored
   * from the bundle.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  /**
   * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
   * shows the spinner once the item is found.
   */
  private boolean progressPending;

  /**
   * Added to adapter positions to get playlist indexes in clicks and context menus; it starts at 0
   * and nothing in this class changes it.
   */
  private int listOffset;
  private ImageView albumArt;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Display rotation read in onCreate; -1 until then.
   */
  private int rotation = -1;
  private ServiceConnection audioConnection = new Radio116610AudioServiceConnection(this);
  private ServiceConnection cacheConnection = new Radio116610CacheServiceConnection(this);

  private Radio116610CacheSyncTask loadTask;
  /**
   * The receivers start it when the service is Paused and stop it on Playing, Preparing and
   * Stopped.
   */
  ProgressController progressUpdater = new ProgressController(new Radio116610BlinkRunnable(this));
  /**
   * Posted on the time view one second after updateNowPlaying sees the service playing.
   */
  Runnable timeUpdater = new Radio116610ProgressUpdateRunnable(this);

  /**
   * Builds the share label for one item: the title, then any non-empty album, artist and year in
   * parentheses, then the URI when the item shows it, all passed into the listening_to string.
   * Title "Song", empty album, artist "Band" and year "1999" give "Song (Band, 1999)". Without a
   * title only the URI is used, and a null item yields the format with an empty argument.
   */
  private String buildTrackLabel(AudioItem item) {
    String s = "";
    if (item != null) {
      s = item.getTitle();
      if (s != null && s.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        boolean includeAlbum = album != null && album.length() > 0;
        boolean includeArtist = artist != null && artist.length() > 0;
        boolean includeYear = year != null && year.length() > 0;
        if (includeAlbum || includeArtist || includeYear) {
          s = s + " (";
          if (includeAlbum) {
            s = s + album;
            if (includeArtist) {
              s = s + ", " + artist;
            }
            if (includeYear) {
              s = s + ", " + year;
            }
          } else if (includeArtist) {
            s = s + artist;
            if (includeYear) {
              s = s + ", " + year;
            }
          } else if (includeYear) {
            s = s + year;
          }
          s = s + ")";
        }

        // The URI is appended only in the titled branch; an untitled item already uses the URI as
        // its whole label.
        if (item.showsUri()) {
          if (s.length() > 0) {
            s = s + " ";
          }
          s = s + item.getUri();
        }
      } else {
        s = item.getUri();
        if (s == null || s.length() <= 0) {
          s = "";
        } else {
          s = item.getUri();
        }
      }
    }
    return this.getString(R.string.listening_to, new Object[] { s });
  }

  /**
   * Checks, in order, that external storage is mounted, that a playlist exists, that position is
   * valid, that the item is not a live stream and, for ring tones, that the device has a phone.
   * Each failure shows a toast and stops; otherwise the work is handed to SetRingtoneService.
   */
  private void setAsSound(int position, int type) {
    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      Toast.makeText(
          this,
          this.getString(R.string.unable_to_set_no_external_storage,
              new Object[] { this.ringtoneTypeName(type) }), Toast.LENGTH_LONG)
          .show();
    } else if (this.playlist == null) {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
          .show();
    } else {
      AudioItem item = null;
      if (this.playlist.isValidIndex(position)) {
        item = this.playlist.getItem(position);
      }

      if (item == null) {
        Toast.makeText(this, R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
      } else if (item.getType().isLiveStream()) {
        Toast.makeText(
            this,
            this.getString(R.string.unable_to_set_live_stream,
                new Object[] { this.ringtoneTypeName(type) }), Toast.LENGTH_LONG)
            .show();
      } else {
        // Type 1 is RingtoneManager.TYPE_RINGTONE; notification and alarm sounds skip the phone
        // check.
        if (!this.isPhoneReady() && type == 1) {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
              Toast.LENGTH_LONG).show();
        } else {
          // The service gets the item, the playlist's folder and the sound type as extras.
          Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
          ringtoneIntent.putExtra(
              "com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM",
              item);
          ringtoneIntent
              .putExtra(
                  "com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER",
                  this.playlist.getFolder());
          ringtoneIntent
              .putExtra(
                  "com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE",
                  type);
          this.startService(ringtoneIntent);
        }

      }
    }
  }

  /**
   * Asks the playlist manager to load the saved playlist file with an age limit of maxAgeMillis.
   * onCreate passes 24 hours, or 0 while track info is being restored, and onRestart passes 24
   * hours. The outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
   * playlist receiver expand instead.
   */
  private void requestPlaylistLoad(long maxAgeMillis) {
    Intent loadIntent = new Intent(
        "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.action.LOAD",
        (Uri) null,
        this,
        Radio116610_PlaylistManager.class);
    loadIntent
        .putExtra(
            "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
            "Radio116610_playlist.json");
    loadIntent
        .putExtra(
            "com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
    this.startService(loadIntent);
  }

  /**
   * Shows the current playlist in the list, creating the adapter the first time and afterwards
   * only swapping its playlist, then restores the scroll position that saveListPosition stored. A
   * null list view skips everything, including the autostart check.
   */
  void refreshListView(ListView lv) {
    if (lv != null) {
      if (this.getListAdapter() == null) {
        this.setListAdapter(new PlaylistAdapter(this, this.playlist,
            R.layout.audio_list_row_radio116610));
      } else {
        PlaylistAdapter la = (PlaylistAdapter) this.getListAdapter();
        if (la != null) {
          la.setPlaylist(this.playlist);
        }
      }

      // listIndex and listTop default to 0, so a first run shows the top of the list.
      SharedPreferences prefs = this.getPreferences(0);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        this.getListView().setSelectionFromTop(index, top);
      }

      // Autostart happens only when the service has nothing of its own going: it is stopped, or it
      // is paused on a different playlist. A playing service is left alone.
      if (this.selectionPending && this.playlist != null
          && this.audioService != null) {
        boolean playlistIsService = this.playlist.matches(this.audioService
            .getPlaylist());
        if (this.audioService.isStopped()) {
          this.playTrack(0);
        } else if (this.audioService.isPaused() && !playlistIsService) {
          this.playTrack(0);
        }

        // Cleared whether or not a track started, so autostart is tried at most once per request.
        this.selectionPending = false;
      }

    }
  }

  /**
   * Clears the fetch state and hands item and info to Radio116610StartPlaybackRunnable through the
   * handler; the handler was created with the activity on the main thread, so the runnable runs
   * there.
   */
  void applyTrackInfo(final AudioItem item, final LoadedTrack info) {
    this.infoTask = null;
    this.pendingItem = null;
    if (this.handler != null) {
      this.handler
          .post(new Radio116610StartPlaybackRunnable(this, item, info));
    }

  }

  // Fills the track info dialog fields from the item and, for streams, the
  // server metadata.
  void fillTrackInfo(AudioItem item, LoadedTrack info) {
    // LoadedTrack.empty() is compared by reference, so only that shared empty instance, or null,
    // takes the plain branch.
    if (info != null && info != LoadedTrack.empty()) {
      String newline = System.getProperty("line.separator");
      // A non-empty server song title goes below the item title after a blank line.
      if (info.getSongTitle().length() > 0) {
        this.trackInfoTitle = item.getTitle() + newline + newline
            + info.getSongTitle();
      } else {
        this.trackInfoTitle = item.getTitle();
      }
      // A non-zero status reads as online; the listener, peak, maximum and bitrate figures follow,
      // one per line.
      this.trackInfoShoutcast = new StringBuilder()
          .append(info.getStatus() != 0
              ? this.getString(R.string.metadata_status_online)
              : this.getString(R.string.metadata_status_offline))
          .append(newline)
          .append(this.getString(R.string.metadata_current_listeners,
              Integer.valueOf(info.getCurrentListeners()),
              Integer.valueOf(info.getUniqueListeners())))
          .append(newline)
          .append(this.getString(R.string.metadata_peak_listeners,
              Integer.valueOf(info.getPeakListeners())))
          .append(newline)
          .append(this.getString(R.string.metadata_max_listeners,
              Integer.valueOf(info.getMaxListeners())))
          .append(newline)
          .append(this.getString(R.string.metadata_bitrate,
              Integer.valueOf(info.getBitrate()))).toString();
    } else {
      this.trackInfoTitle = item.getTitle();
      this.trackInfoShoutcast = "";
    }
    // Artist, album and year are always blanked here, so onPrepareDialog hides those rows for
    // every item filled through this method.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.getDescription();
  }

  /**
   * Exactly one of play and pause stays visible. Pause shows only when playing is true and this
   * playlist is the service's, so a service playing another playlist leaves play showing here.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean isPlaying = playing && this.isPlaylistActive();
    if (this.playButton == null) {
      this.playButton = (ImageButton) this.findViewById(R.id.play);
    }

    if (this.playButton != null) {
      if (isPlaying) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }

    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
    }

    if (this.pauseButton != null) {
      if (isPlaying) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }

  }

  /**
   * True only with a bound cache service, a non-empty URI and an existing file at the path the
   * cache service maps that URI to.
   */
  boolean isCached(String uri) {
    return this.cacheService != null && uri != null && uri.length() > 0
        && new File(this.cacheService.getPath(uri)).exists();
  }

  /**
   * A null URI is never new; otherwise it is new when it differs from lastHtml.
   */
  boolean isNewHtml(String html) {
    return html != null ? !html.equals(this.lastHtml) : false;
  }

  /**
   * Applies the mode to the activity's playlist and to the service's playlist, when each exists,
   * and stores its name under PLAYLIST_MODE. A toast follows only for a non-empty message, so menu
   * callers pass null to stay silent.
   */
  private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
    if (this.playlist != null) {
      this.playlist.setPlaylistMode(mode);
    }

    Playlist servicePlaylist = null;
    if (this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    }

    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);
    }

    SharedPreferences prefs = this
        .getSharedPreferences(
            "com.mivorio.dev516441.app495156.AudioActivity",
            Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // commit writes synchronously on the calling thread.
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      this.showToast(toastMessage);
    }

  }

  /**
   * Same pattern as setPlaylistMode for REPEAT_MODE; the repeat toggle in onClick reads this
   * stored value to pick the next mode, so the preference has to be written here.
   */
  private void setRepeatMode(RepeatMode mode, String toastMessage) {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }

    if (this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }

    SharedPreferences prefs = this
        .getSharedPreferences(
            "com.mivorio.dev516441.app495156.AudioActivity",
            Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      this.showToast(toastMessage);
    }

  }

  /**
   * Null or empty messages are ignored.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (this.toast != null) {
        this.toast.setText(message);
        this.toast.show();
      }
    }

  }

  /**
   * Makes position current, hands the activity's playlist to the service and starts the service
   * with its play action and that track index. If the service is not bound yet it also binds;
   * otherwise it refreshes the now-playing display at once.
   */
  void playTrack(int position) {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(position);
    }

    // A null item leaves the playlist's current index changed but sends nothing to the service.
    AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
    if (item != null) {
      if (this.audioService != null) {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refreshPlaylist();
        this.audioService.setAutoPlay(false);
        Intent serviceIntent = new Intent(
            this.audioService.getPlayAction(), (Uri) null, this,
            this.audioService.getClass());
        serviceIntent
            .putExtra(
                "com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
                position);
        this.startService(serviceIntent);
        // updateNowPlaying writes the title only while titleView is null, so clearing it makes the
        // next update show the new track's title.
        this.titleView = null;
        // bindRequested is set first so onStart does not bind a second time while this bind is
        // pending.
        if (!this.serviceConnected) {
          this.bindRequested = true;
          this.bindService(serviceIntent, this.audioConnection,
              Context.BIND_AUTO_CREATE);
        } else {
          this.updateNowPlaying();
        }
      }

    }
  }

  /**
   * Hands playlist to the service while keeping the service's current track. If the service holds
   * a different playlist object that matches by content, the track index is carried over after a
   * check against the service's current item, and the player state comes along. A service playlist
   * that does not match ends the method before anything is handed over.
   */
  void syncServicePlaylist(Playlist playlist) {
    if (this.audioService != null && playlist != null) {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null) {
        // Callers pass this.playlist, so equality here means the service already has it and the
        // index work is skipped.
        if (!servicePlaylist.equals(this.playlist)) {
          if (!servicePlaylist.matches(playlist)) {
            return;
          }

          int index = servicePlaylist.getCurrentIndex();

          // The copied index is kept only if it points at the item the service is playing. Service
          // index 3 with its current track at 5 in the new playlist: indexOf gives 5, or
          // indexOfUri does when the item objects differ.
          if (index == -1
              || !AudioItem.isSame(servicePlaylist.getItem(index),
                  this.audioService.getCurrentItem())) {
            // The service playlist's current index can't be trusted, so
            // look up the service's current track in the new playlist.
            AudioItem serviceTrack = this.audioService
                .getCurrentItem();
            if (serviceTrack != null) {
              index = playlist.indexOf(serviceTrack);
              if (index == -1) {
                // Fall back to matching by URI.
                index = playlist.indexOfUri(serviceTrack
                    .getUri());
              }
            } else {
              index = -1;
            }
          }

          // An index of -1 or one outside the new playlist leaves its current index as it was.
          if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
          }
        }

        playlist.setPlayerState(this.audioService.getState());
      }

      // Also reached when the service had no playlist, which then simply takes this one.
      this.audioService.setPlaylist(playlist);
      this.audioService.refreshPlaylist();
    }
  }

  /**
   * Maps RingtoneManager.TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) and TYPE_ALARM (4) to names for
   * toasts; any other value throws, so setAsSound must only get these.
   */
  private String ringtoneTypeName(int type) {
    switch (type) {
    case 1:
      return this.getString(R.string.ringtone);
    case 2:
      return this.getString(R.string.notification_sound);
    case 4:
      return this.getString(R.string.alarm_sound);
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
  }

  void setTimeText(String text) {
    if (this.timeView == null) {
      this.timeView = (TextView) this
          .findViewById(R.id.time_current);
    }

    if (this.timeView != null) {
      this.timeView.setText(text);
    }

  }

  /**
   * statusText is updated even when the title view cannot be found, so saved state and the
   * receivers still see the latest title.
   */
  final void setTrackTitle(String title) {
    this.statusText = title;
    if (this.titleView == null) {
      this.titleView = (TextView) this
          .findViewById(R.id.track_title);
    }

    if (this.titleView != null) {
      this.titleView.setText(title);
    }

  }

  /**
   * Builds an expandable playlist shell, publishes it as the manager's current playlist and asks
   * the manager to expand it from the resource arrays and save the result; the answer comes back
   * as PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast is shown and the existing
   * playlist is redisplayed.
   */
  final void expandPlaylist() {
    Intent loadIntent = new Intent(
        "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.action.EXPAND",
        (Uri) null, this.getApplicationContext(),
        Radio116610_PlaylistManager.class);
    PlaylistExpander e = new PlaylistExpander(this);
    Playlist playlist = e
        .setName("Radio116610/radio_playlist_495156_516441_116610")
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlaylistMode(this.currentPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(this.getClass().getName()).build();
    if (playlist != null) {
      // Published before startService, so the slot already holds this playlist when the manager
      // handles EXPAND.
      Radio116610_PlaylistManager.setCurrentPlaylist(playlist);

      loadIntent.putExtra(
          "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio116610_track_files);
      loadIntent.putExtra(
          "com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio116610_track_titles);
      loadIntent
          .putExtra(
              "com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Radio116610_track_descriptions);
      loadIntent
          .putExtra(
              "com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Radio116610_track_types);
      loadIntent
          .putExtra(
              "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
              "Radio116610_playlist.json");
      loadIntent
          .putExtra(
              "com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
              true);
      this.startService(loadIntent);
      // The spinner stays until the playlist receiver hides it on PLAYLIST_EXPANDED or an
      // ERROR_EXPANDING status.
      this.showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG).show();
      this.refreshListView(this.getListView());
    }

  }

  /**
   * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL; a
   * playlist that holds a null mode yields null.
   */
  final PlaylistMode currentPlaylistMode() {
    PlaylistMode mode = null;
    if (mode == null) {
      if (this.playlist != null) {
        mode = this.playlist.getPlaylistMode();
      } else {
        if (this.audioService != null) {
          mode = this.audioService.getPlaylistMode();
        } else {
          mode = PlaylistMode.SEQUENTIAL;
        }

        return mode;
      }
    }

    return mode;
  }

  /**
   * Saves the first visible row and its pixel offset so refreshListView can restore the exact
   * scroll. Row 12 first with 30 pixels above the list top gives listIndex 12 and listTop -30, and
   * setSelectionFromTop(12, -30) returns there. Player state and current track are stored too when
   * a playlist exists.
   */
  private void saveListPosition() {
    int index = this.getListView().getFirstVisiblePosition();
    View v = this.getListView().getChildAt(0);
    int top = v == null ? 0 : v.getTop();
    SharedPreferences prefs = this.getPreferences(0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (this.playlist != null) {
          editor.putString("playerState", this.playlist.getPlayerState()
              .name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }

  }

  /**
   * Uses matches, not identity, so a reloaded copy of the same playlist still counts as the
   * service's.
   */
  final boolean isPlaylistActive() {
    return this.audioService != null && this.playlist != null
        && this.playlist.matches(this.audioService.getPlaylist());
  }

  /**
   * 0 is TelephonyManager.PHONE_TYPE_NONE; when the telephony service is unavailable the device is
   * treated as having a phone.
   */
  private boolean isPhoneReady() {
    TelephonyManager tm = (TelephonyManager) this
        .getSystemService(Context.TELEPHONY_SERVICE);
    return tm != null ? tm.getPhoneType() != 0 : true;
  }

  /**
   * Share text comes first from the service's now-playing text, unless it is the no-track string,
   * plus the current URI when the item shows it. Failing that it uses the label of the playlist's
   * current item, and finally listening_to with the screen title. The service branch depends only
   * on hasTrack, not on isPlaylistActive.
   */
  private Intent createShareIntent() {
    Intent intent = null;
    String listeningTo = "";
    if (this.audioService != null && this.audioService.hasTrack()) {
      String msg = this.audioService.getNowPlayingText();
      if (msg != null && msg.length() > 0
          && !msg.equals(this.getString(R.string.no_track))) {
        listeningTo = this.getString(R.string.listening_to,
            new Object[] { msg });
      }

      AudioItem item = this.audioService.getCurrentItem();
      if (item != null && item.showsUri()) {
        if (listeningTo.length() > 0) {
          listeningTo = listeningTo + " ";
        }

        listeningTo = listeningTo + item.getUri();
      }
    } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
      listeningTo = this.buildTrackLabel(this.playlist.getCurrentItem());
    }

    if (listeningTo.length() == 0) {
      listeningTo = this.getString(R.string.listening_to,
          new Object[] { ActionBarHelper.getTitle(this, this.themeId) });
    }

    intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", listeningTo);
    return intent;
  }

  /**
   * Puts an indeterminate progress view on the refresh item, or records the request in
   * progressPending when the menu has not been built yet.
   */
  private void showRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem
          .setActionView(R.layout.actionbar_indeterminate_progress);
      this.progressPending = false;
    } else {
      this.progressPending = true;
    }

  }

  /**
   * Also drops any pending request, so a hide before the menu exists cancels the spinner.
   */
  final void hideRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView((View) null);
    }

    this.progressPending = false;
  }

  /**
   * Pulls title, position and play state from the service, only while this playlist is the
   * service's; a position of -1 shows 0:00.
   */
  final void updateNowPlaying() {
    if (this.audioService != null && this.isPlaylistActive()) {
      if (this.audioService.hasTrack()) {
        // Only a null titleView means the title needs writing; setTrackTitle then caches the view,
        // so later calls leave the title to the broadcasts.
        if (this.titleView == null) {
          this.setTrackTitle(this.audioService.getNowPlayingText());
        }

        int msec = this.audioService.getPosition();
        if (msec != -1) {
          this.setTimeText(TimeFormatter.format(msec));
        } else {
          this.setTimeText("0:00");
        }

        boolean playing = this.audioService.isPlaying();
        // The time updater is scheduled only when the time view is cached and the service is
        // playing.
        if (playing && this.timeView != null) {
          this.timeView.postDelayed(this.timeUpdater, 1000L);
        }
      } else {
        this.setTimeText("0:00");
      }

      boolean playing = this.audioService.isPlaying();
      this.updatePlayPauseButtons(playing);
    }

  }

  /**
   * Publishes this playlist in the manager's static slot before starting SAVE, as expandPlaylist
   * does.
   */
  final void savePlaylist() {
    Intent intent = new Intent(
        "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.action.SAVE", (Uri) null,
        this, Radio116610_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
        "Radio116610_playlist.json");
    Radio116610_PlaylistManager.setCurrentPlaylist(this.playlist);
    this.startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Routes the control buttons. Play, pause and stop go to the service whenever it is bound;
   * previous and next go to the service only when this playlist is active, and otherwise move this
   * playlist's own index and redraw the list. Shuffle and repeat toggles update both playlists and
   * the preferences.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();
          Intent serviceIntent = new Intent(
              this.audioService.getPlayAction(), (Uri) null, this,
              this.audioService.getClass());
          // Without a playlist the track index sent is 0; the player type extra is 3, as in
          // onStart's bind intent.
          serviceIntent
              .putExtra(
                  "com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
                  this.playlist != null ? this.playlist
                      .getCurrentIndex() : 0);
          serviceIntent
              .putExtra(
                  "com.mivorio.dev516441.app495156.extra.PLAYER_TYPE",
                  3);
          this.startService(serviceIntent);
        }
      } else if (id == R.id.pause) {
        if (this.audioService != null) {
          this.startService(new Intent(
              this.audioService.getPauseAction(), (Uri) null, this,
              this.audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (this.audioService != null) {
          this.startService(new Intent(
              this.audioService.getStopAction(), (Uri) null, this,
              this.audioService.getClass()));
        }
      } else {
        if (id == R.id.prev) {
          if (this.isPlaylistActive()) {
            this.startService(new Intent(
                this.audioService.getPreviousAction(), (Uri) null,
                this, this.audioService.getClass()));
          } else if (this.playlist != null) {
            this.playlist.previous();
            BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
            if (baseAdapter != null) {
              baseAdapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        } else if (id == R.id.next) {
          if (this.isPlaylistActive()) {
            this.startService(new Intent(
                this.audioService.getNextAction(), (Uri) null,
                this, this.audioService.getClass()));
          } else if (this.playlist != null) {
            this.playlist.next(AdvanceReason.MANUAL);
            BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
            if (baseAdapter != null) {
              baseAdapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        } else if (id == R.id.indicator_shuffle_box) {
          if (this.currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            this.setPlaylistMode(PlaylistMode.SHUFFLE,
                this.getString(R.string.audio_shuffle_is_on));
          } else {
            this.setPlaylistMode(
                PlaylistMode.SEQUENTIAL,
                this.getString(R.string.audio_shuffle_is_off));
          }
        } else if (id == R.id.indicator_repeat_box) {
          // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
          // REPEAT_MODE, which defaults to OFF when missing.
          RepeatMode mode = RepeatMode.valueOf(this.getSharedPreferences(
              "com.mivorio.dev516441.app495156.AudioActivity",
              Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

          switch (mode) {
          case OFF:
            this.setRepeatMode(
                RepeatMode.ONE_TRACK,
                this.getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            this.setRepeatMode(RepeatMode.ALL_TRACKS,
                this.getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            this.setRepeatMode(RepeatMode.OFF,
                this.getString(R.string.repeat_is_off));
            break;
          default:
            break;
          }
        }
      }

    }
  }

  /**
   * The menu item id is the adapter position and the group picks the action: 1 to 3 set sounds, 4
   * shares, 6 fetches track info, 11 and 12 download with and without autoplay, 13 cancels a
   * download, 14 and 15 play, 16 and 17 pause and stop the item if it is current on the active
   * playlist, 18 resets cache progress, 19 deletes the cached file. Other groups and id -1 go to
   * the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem aItem) {
    boolean managed;
    if (aItem.getItemId() != -1) {
      // listOffset is added back because onCreateContextMenu used the raw adapter position as the
      // item id.
      int position = this.listOffset + aItem.getItemId();
      Intent shareIntent = null;
      switch (aItem.getGroupId()) {
      case 1:
        if (this.ringtoneAllowed) {
          this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (this.notificationAllowed) {
          this.setAsSound(position,
              RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (this.alarmAllowed) {
          this.setAsSound(position,
              RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4:
        if (this.shareAllowed) {
          if (this.playlist != null) {
            AudioItem item = this.playlist
                .getItem(position);
            if (item != null) {
              String s = this.buildTrackLabel(item);
              if (s.length() == 0) {
                s = this.getString(
                    R.string.listening_to,
                    new Object[] { ActionBarHelper.getTitle(this,
                        this.themeId) });
              }

              shareIntent = new Intent(
                  "android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", s);
            } else {
              Toast.makeText(this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }

          if (shareIntent != null) {
            this.startActivity(shareIntent);
          }
        }
        break;
      case 6:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(position);
          if (item != null) {
            item.getType().isLiveStream();
            // The item is remembered before showDialog(3) because onPrepareDialog for that dialog
            // starts the fetch from pendingItem.
            this.pendingItem = item;
            this.showDialog(3);
          }
        }
        break;
      // With a bound cache service the download goes straight to it; otherwise a DOWNLOAD intent
      // starts AudioCacheService with the URI and the autoplay flag. Live streams and
      // non-cacheable items are skipped.
      case 11:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(position);
          if (item != null && item.isCacheable()
              && !item.getType().isLiveStream()) {
            if (this.cacheService != null) {
              this.cacheService
                  .download(item.getUri(), false, true);
            } else {
              Intent cmdIntent = new Intent(
                  "com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                  (Uri) null, this.getApplicationContext(),
                  AudioCacheService.class);
              cmdIntent
                  .putExtra(
                      "com.mivorio.dev516441.app495156.extra.FROM_URI",
                      item.getUri());
              cmdIntent
                  .putExtra(
                      "com.mivorio.dev516441.app495156.extra.AUTOPLAY",
                      true);
              this.startService(cmdIntent);
            }
          }
        }
        break;
      case 12:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(position);
          if (item != null && item.isCacheable()
              && !item.getType().isLiveStream()) {
            if (this.cacheService != null) {
              this.cacheService.download(item.getUri(), false,
                  false);
            } else {
              Intent cmdIntent = new Intent(
                  "com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                  (Uri) null, this.getApplicationContext(),
                  AudioCacheService.class);
              cmdIntent
                  .putExtra(
                      "com.mivorio.dev516441.app495156.extra.FROM_URI",
                      item.getUri());
              cmdIntent
                  .putExtra(
                      "com.mivorio.dev516441.app495156.extra.AUTOPLAY",
                      false);
              this.startService(cmdIntent);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs a bound cache service; there is no intent fallback.
        if (this.playlist != null && this.cacheService != null) {
          AudioItem item = this.playlist.getItem(position);
          if (item != null) {
            this.cacheService.cancelDownload(item.getUri());
          }
        }
        break;
      case 14:
        this.playTrack(position);
        break;
      case 15:
        this.playTrack(position);
        break;
      case 16:
        if (this.audioService != null && this.playlist != null
            && this.playlist.matches(this.audioService.getPlaylist())
            && this.playlist.isCurrentIndex(position)) {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoPlay(false);
          this.startService(new Intent(this.audioService.getPauseAction(),
              (Uri) null, this, this.audioService.getClass()));
        }
        break;
      case 17:
        if (this.audioService != null && this.playlist != null
            && this.playlist.matches(this.audioService.getPlaylist())
            && this.playlist.isCurrentIndex(position)) {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoPlay(false);
          this.startService(new Intent(this.audioService.getStopAction(),
              (Uri) null, this, this.audioService.getClass()));
        }
        break;
      // If the item is current on the active playlist, playback is reset before its cached
      // progress goes back to 0; otherwise only the progress is reset, and only with a bound cache
      // service. The list is redrawn only when something changed.
      case 18:
        if (this.audioService != null && this.playlist != null) {
          boolean itemChanged = false;
          if (this.playlist.matches(this.audioService.getPlaylist())
              && this.playlist.isCurrentIndex(position)) {
            // Stop playback first if this item is the one playing.
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            this.audioService.reset();
            if (this.cacheService != null) {
              this.cacheService.setProgress(
                  this.playlist.getItem(position).getUri(), 0);
            }

            itemChanged = true;
          } else if (this.cacheService != null) {
            this.cacheService.setProgress(
                this.playlist.getItem(position).getUri(), 0);
            itemChanged = true;
          }

          if (itemChanged) {
            BaseAdapter bwa = (BaseAdapter) this
                .getListAdapter();
            if (bwa != null) {
              bwa.notifyDataSetChanged();
            }
          }
        }
        break;
      // Deletes the item's cached file through the bound service or, without one, through a DELETE
      // intent.
      case 19:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(position);
          if (item != null) {
            if (this.cacheService != null) {
              this.cacheService.deleteItem(item.getUri());
            } else {
              Intent cmdIntent = new Intent(
                  "com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
                  (Uri) null, this.getApplicationContext(),
                  AudioCacheService.class);
              cmdIntent
                  .putExtra(
                      "com.mivorio.dev516441.app495156.extra.FROM_URI",
                      item.getUri());
              this.startService(cmdIntent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(aItem);
      }
      managed = true;
    } else {
      managed = super.onContextItemSelected(aItem);
    }

    return managed;
  }

  /**
   * Inflates the radio controls into the stub, wires the buttons and action bar, restores dialog
   * and title state from the bundle, then obtains the playlist. If the manager is idle, an
   * expandable playlist is requested through requestPlaylistLoad and a fixed one is built directly
   * from the resource arrays; if the manager is busy, its broadcast delivers the playlist.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.audio_list);
    ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
    if (controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated layout keeps its own root id.
      controlsStub.setInflatedId(-1);
      View controls = controlsStub.inflate();
      if (controls == null) {
        controlsStub.setVisibility(View.GONE);
      } else {
        TextView tv = (TextView) controls
            .findViewById(R.id.track_title);
        if (tv != null) {
          try {
            // parseColor throws IllegalArgumentException on a bad color string; the default text
            // color is then kept.
            int color = Color.parseColor("#bebebe");
            tv.setTextColor(color);
          } catch (IllegalArgumentException ignored) {
          }
        }
      }
    }

    if (this.playButton == null) {
      this.playButton = (ImageButton) this.findViewById(R.id.play);
    }

    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }

    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
    }

    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }

    if (this.stopButton == null) {
      this.stopButton = (ImageButton) this.findViewById(R.id.stop);
    }

    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }

    if (this.themeId == -1) {
      this.themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, adHelper.resolve(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, this.themeId);
    }

    ListView lv = this.getListView();
    this.registerForContextMenu(lv);
    View view = this.findViewById(R.id.background_frosting);
    if (view != null) {
      view.setBackgroundColor(2134061875);
    }

    boolean talkingChange = false;
    String message;
    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState
          .getBoolean("ShowingTrackInfo");
      this.lastHtml = savedInstanceState.getString("LastBad7Html");
      message = "got mLastBad7Html: " + this.lastHtml;
      this.pendingItem = (AudioItem) savedInstanceState
          .getParcelable("GettingTrackInfo");
      // A track info fetch or an open track info dialog at save time marks this restore as one in
      // the middle of track info.
      if (this.pendingItem != null) {
        talkingChange = true;
      } else {
        talkingChange = this.showingTrackInfo;
      }

      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState
          .getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState
          .getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState
          .getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
          0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        this.setTrackTitle(this.statusText);
      }

      this.progressPending = savedInstanceState
          .getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState
          .getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState
          .getBoolean("PlaylistIsExpandable");
    }

    this.selectionPending = false;
    if (!Radio116610_PlaylistManager.isLoadingOrExpanding(this)) {
      this.playlistExpandable = Playlist.isExpandable(this,
          R.array.Radio116610_track_types,
          R.array.Radio116610_track_files);
      if (this.playlistExpandable) {
        this.needRefreshAction = true;
        long maxAge = TimeUnit.HOURS.toMillis(24L);
        // In that case the load gets a zero age limit instead of 24 hours.
        if (this.showingTrackInfo || talkingChange) {
          maxAge = 0L;
        }

        this.requestPlaylistLoad(maxAge);
      } else {
        // A non-expandable playlist is built in place and shown at once without the manager.
        PlaylistExpander e = new PlaylistExpander(this);
        this.playlist = e
            .setName("Radio116610/radio_playlist_495156_516441_116610")
            .setTracks(this,
                R.array.Radio116610_track_files,
                R.array.Radio116610_track_titles,
                R.array.Radio116610_track_descriptions,
                R.array.Radio116610_track_types)
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(this.currentPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName()).build();
        this.refreshListView(lv);
      }
    } else {
      // Only a fresh start needs to work out expandability here; a restore already read it from
      // the bundle.
      if (savedInstanceState == null) {
        this.playlistExpandable = Playlist.isExpandable(this,
            R.array.Radio116610_track_types,
            R.array.Radio116610_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }

      if (Radio116610_PlaylistManager.isExpanding(this)) {
        this.showRefreshProgress();
      }
    }

    // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
    this.setVolumeControlStream(3);
    LifecycleHelper.onCreate(this, (LinearLayout) this
        .findViewById(R.id.contentLayout));
    WindowHelper.apply(this);

    WindowManager wm = (WindowManager) this
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      this.rotation = display.getRotation();
    }

  }

  /**
   * Adds entries only for a valid playlist index; the track info entry also needs a non-null item,
   * and the ring tone entry needs a phone.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = acmi.position + this.listOffset;
    if (this.playlist != null && this.playlist.isValidIndex(index)) {
      AudioItem item = this.playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // The item id is the raw adapter position and the group is the action number that
        // onContextItemSelected switches on.
        menu.add(6, acmi.position, 0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (this.ringtoneAllowed && this.isPhoneReady()) {
        menu.add(1, acmi.position, 0,
            R.string.audio_context_menu_ringtone);
      }

      if (this.notificationAllowed) {
        menu.add(2, acmi.position, 0,
            R.string.audio_context_menu_notification_sound);
      }

      if (this.alarmAllowed) {
        menu.add(3, acmi.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }

      if (this.shareAllowed) {
        menu.add(4, acmi.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * 0 comes from DialogFactory, 2 is the track info dialog and 3 the indeterminate progress dialog
   * shown while info is fetched.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
    case 0:
      return DialogFactory.create(this);
    case 2:
      // The inflated view is kept because onPrepareDialog fills it and onSaveInstanceState reads
      // its scroll position.
      this.trackInfoView = LayoutInflater.from(this).inflate(
          R.layout.audio_track_info, null);

      return new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(this.trackInfoView)
          .setPositiveButton(android.R.string.ok,
              new DismissFlagListener(this))
          .setOnCancelListener(
              new Radio116610CancelFlagListener(this)).create();
    case 3:
      ProgressDialog pd = new ProgressDialog(this);
      pd.setMessage(this.getString(R.string.getting_track_info));
      pd.setIndeterminate(true);
      pd.setOnCancelListener(new Radio116610CancelTaskListener(this));
      return pd;
    default:
      return super.onCreateDialog(id);
    }
  }

  /**
   * Builds the options menu from two resources. The share provider gets an intent built at this
   * moment. The refresh item is kept only when needRefreshAction is set, and a spinner requested
   * earlier is shown now that the item exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    MenuItem shareItem;
    ShareActionProvider shareProvider;
    if (this.shareInActionBar) {
      shareItem = menu
          .findItem(R.id.share);
      if (shareItem != null) {
        shareProvider = (ShareActionProvider) shareItem
            .getActionProvider();
        if (shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          shareProvider.setShareIntent(this.createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction) {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.progressPending) {
        this.showRefreshProgress();
      }
    } else {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running info fetch and drops the service and album art references; the unbind
   * itself happens in onStop.
   */
  @Override
  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService service = this.audioService;
    if (this.infoTask != null) {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }

    this.pendingItem = null;
    this.audioService = null;
    if (this.albumArt != null) {
      this.albumArt.setImageDrawable(null);
      this.albumArt.setBackgroundDrawable(null);
      this.albumArt = null;
    }

  }

  /**
   * Negative playlist indexes are ignored.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int index = position + this.listOffset;
    if (index >= 0) {
      this.playTrack(index);
    }

    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean managed = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (this.audioService != null) {
        this.startService(new Intent(this.audioService.getStopAction(),
            (Uri) null, this, this.audioService.getClass()));
      }

      managed = true;
      break;
    case R.id.refresh:
      // The position is saved first so the refreshListView after expansion returns to the same
      // scroll.
      this.saveListPosition();
      this.expandPlaylist();
      managed = true;
      break;
    case R.id.share:
      this.startActivity(this.createShareIntent());
      managed = true;
      break;
    case R.id.goto_current_track:
      if (this.playlist != null) {
        AudioService service = this.audioService;
      }

      Toast.makeText(this, R.string.no_current_track,
          Toast.LENGTH_LONG).show();
      managed = true;
      break;
    case R.id.shuffle_mode_on:
      this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // The repeat items act only when a playlist exists; otherwise they fall through to
      // ActionBarHelper and the superclass.
      if (this.playlist != null) {
        this.setRepeatMode(RepeatMode.OFF, null);
        managed = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null) {
        this.setRepeatMode(RepeatMode.ONE_TRACK, null);
        managed = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null) {
        this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
        managed = true;
      }
      break;
    default:
      break;
    }

    return managed || ActionBarHelper.handleOptionsItem(this, item)
        || super.onOptionsItemSelected(item);
  }

  /**
   * Saves the scroll position and track state on each pause so refreshListView can restore them.
   */
  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    this.saveListPosition();
    this.configRetained = false;
  }

  /**
   * Runs each time dialog 2 or 3 is shown. For 2 it copies the stored track info into the view;
   * for 3 it starts the fetch that produces that info.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (this.showingTrackInfo && this.trackInfoView != null) {
        TextView textView = (TextView) this.trackInfoView
            .findViewById(R.id.title_text);
        if (textView != null) {
          if (this.trackInfoTitle != null
              && this.trackInfoTitle.length() > 0) {
            textView.setText(this.trackInfoTitle);
          } else {
            textView.setText(this
                .getString(R.string.track_has_no_title));
          }
        }

        View headingView = this.trackInfoView
            .findViewById(R.id.artist_heading);
        View lineView = this.trackInfoView
            .findViewById(R.id.artist_line);
        textView = (TextView) this.trackInfoView
            .findViewById(R.id.artist_text);
        // A section with empty text has its heading, divider and text hidden; the album, year,
        // stream and description sections repeat this rule.
        if (this.trackInfoArtist != null
            && this.trackInfoArtist.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackInfoArtist);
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

        headingView = this.trackInfoView
            .findViewById(R.id.album_heading);
        lineView = this.trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) this.trackInfoView
            .findViewById(R.id.album_text);
        if (this.trackInfoAlbum != null
            && this.trackInfoAlbum.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackInfoAlbum);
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

        headingView = this.trackInfoView.findViewById(R.id.year_heading);
        lineView = this.trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) this.trackInfoView
            .findViewById(R.id.year_text);
        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackInfoYear);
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

        headingView = this.trackInfoView
            .findViewById(R.id.shoutcast_heading);
        lineView = this.trackInfoView
            .findViewById(R.id.shoutcast_line);
        textView = (TextView) this.trackInfoView
            .findViewById(R.id.shoutcast_text);
        if (this.trackInfoShoutcast != null
            && this.trackInfoShoutcast.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackInfoShoutcast);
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

        headingView = this.trackInfoView
            .findViewById(R.id.description_heading);
        lineView = this.trackInfoView
            .findViewById(R.id.description_line);
        textView = (TextView) this.trackInfoView
            .findViewById(R.id.description_text);
        if (this.trackInfoDescription != null
            && this.trackInfoDescription.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView) this.trackInfoView
                .findViewById(R.id.scrollview);
            if (sv != null) {
              // Posting lets the scroll happen after the description text is laid out.
              sv.post(new ScrollToEndTask(this, sv));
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
    } else if (id == 3) {
      // Each showing of the progress dialog starts a fetch for pendingItem: a live stream uses
      // HtmlFetchTask on its URI, a packaged asset uses AssetFetchTask on an opened file
      // descriptor, and any other item uses StreamFetchTask.
      if (this.pendingItem != null) {
        AudioItem item = this.pendingItem;
        if (item != null) {
          if (item.getType().isLiveStream()) {
            // A URI equal to lastHtml skips the network fetch and completes at once with empty
            // info.
            if (this.isNewHtml(item.getUri())) {
              this.pendingItem = item;
              Radio116610TrackLoadListener listener = new Radio116610TrackLoadListener(this,
                  item);
              HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
              this.infoTask = htmlTask;
              htmlTask.execute(new String[] { item.getUri() });
            } else {
              this.applyTrackInfo(item, LoadedTrack.empty());
            }
          } else {
            this.pendingItem = item;
            Radio116610InfoResultListener listener = new Radio116610InfoResultListener(this,
                item);
            if (item.isAsset()) {
              AssetFetchTask assetTask = new AssetFetchTask(listener);
              this.infoTask = assetTask;

              try {
                String path = item.getUri();
                // A non-empty folder is prefixed, so folder "audio" with URI "a.mp3" opens
                // "audio/a.mp3" from the assets.
                String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;
                if (audioFolder != null
                    && !"".equals(audioFolder)) {
                  path = audioFolder + "/" + path;
                }

                assetTask
                    .execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
              } catch (IOException e) {
                e.printStackTrace();
                this.infoTask = null;
                this.pendingItem = null;
                if (this.handler != null) {
                  this.handler
                      .post(new ShowTrackInfoTask(this, item));
                }
              }
            } else {
              StreamFetchTask streamTask = new StreamFetchTask(listener);
              this.infoTask = streamTask;
              streamTask
                  .execute(new String[] { item.getUri() });
            }
          }
        }
      } else if (this.handler != null) {
        // No item to fetch, so TrackInfoErrorToast is posted instead.
        this.handler
            .post(new TrackInfoErrorToast(this));
      }
    }

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable playlists, rereads the manager's status: an expanded playlist is expanded again
   * and a saved one is reloaded with the 24-hour limit.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (this.playlistExpandable) {
      LifecycleHelper.onRestart();

      PlaylistStatus status = Radio116610_PlaylistManager
          .readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        this.expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        this.requestPlaylistLoad(TimeUnit.HOURS.toMillis(24L));
      }
    }

  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (this.listState != null) {
      this.getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }

    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    this.configRetained = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves list state, the pending fetch item and every track info field, plus the scroll offset
   * only while the dialog shows; the keys match those onCreate reads.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.listState = this.getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingItem);
    }

    outState.putString("LastBad7Html", this.lastHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if (this.showingTrackInfo && this.trackInfoView != null) {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady",
        this.progressPending);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds to AudioService unless already bound or binding, registers the three receivers and
   * refreshes the now-playing display.
   */
  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);

    ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
    this.playerType = PodcastPreferences.loadPlayMode(this);
    // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service when needed.
    if (!this.serviceConnected && !this.bindRequested) {
      this.bindRequested = true;
      Intent audioIntent = new Intent(
          "com.mivorio.dev516441.app495156.audio.action.START",
          (Uri) null, this, AudioService.class);
      audioIntent
          .putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE",
              3);
      this.bindService(audioIntent, this.audioConnection, 1);
    }

    // Each receiver is created and registered only when its field is null; onStop unregisters it
    // and nulls the field so the next onStart registers a fresh one.
    if (this.audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio116610$AudioServiceReceiver(
          this);
      if (this.audioServiceReceiver != null) {
        this.registerReceiver(this.audioServiceReceiver, filter);
      }
    }

    if (this.setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Radio116610$SetRingtoneReceiver(
          this);
      if (this.setRingtoneReceiver != null) {
        this.registerReceiver(this.setRingtoneReceiver, filter);
      }
    }

    if (this.playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Radio116610$PlaylistManagerReceiver(
          this);
      if (this.playlistReceiver != null) {
        this.registerReceiver(this.playlistReceiver, filter);
      }
    }

    // Does nothing while the service reference is unset, because isPlaylistActive needs it.
    this.updateNowPlaying();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * load task, unbinds, unregisters the receivers and drops cached views.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (this.playlistExpandable
        && !Radio116610_PlaylistManager.isSavingOrExpanding(this)) {
      this.savePlaylist();
    }

    if (this.loadTask != null) {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }

    // Unbinds only after a completed connection; both flags are then reset so onStart binds again.
    if (this.serviceConnected) {
      this.unbindService(this.audioConnection);
      this.serviceConnected = false;
      this.bindRequested = false;
    }

    if (this.audioServiceReceiver != null) {
      this.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.setRingtoneReceiver != null) {
      this.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }

    if (this.playlistReceiver != null) {
      this.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }

    // These views are dropped so the next start looks them up again.
    this.titleView = null;
    this.seekBar = null;
    this.hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = this.audioService;
  }
}
