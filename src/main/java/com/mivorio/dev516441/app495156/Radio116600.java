/*
 * Shows a radio playlist as a list with transport controls and runs playback through a bound audio
 * service. onCreate builds the playlist from resource arrays or asks the playlist manager service
 * to load or expand it; the results come back to receivers registered in onStart, which assign
 * playlist and push it into the service with syncServicePlaylist. Clicks and context-menu choices
 * become intents to the audio, cache, ringtone and playlist services. View fields shared with the
 * receivers are cleared in onStop and looked up again on use. Track info is fetched by tasks
 * started when its progress dialog is prepared.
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

public class Radio116600 extends SherlockListActivity
  implements View.OnClickListener {
  private Radio116600$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio116600$AudioServiceReceiver audioServiceReceiver;
  private Radio116600$SetRingtoneReceiver ringtoneReceiver;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 means not yet set; onCreate replaces it with the theme id from ActionBarHelper, which also
   * supplies the fallback share title.
   */
  int sourceIndex = -1;
  AudioCacheService audioCacheService;
  Playlist playlist;
  private final Handler uiHandler = new Handler();
  private Parcelable listState;
  /**
   * Dialog ids in use: 0 from DialogFactory, 2 the track info dialog, and this one, 3.
   */
  private final int GET_TRACK_INFO_DIALOG = 3; //Dialog identifier for "getting track info" progress dialog
  static private boolean firstLaunch = true;
  TextView timeCurrentView; //View that displays the current playback position.
  private MenuItem refreshMenuItem;
  AudioItem gettingTrackInfoItem; //AudioItem for which we are getting info.
  String trackInfoTitle; //Track title to display in the dialog.
  String trackInfoAlbum; //Track album to display in the dialog.
  String trackInfoArtist; //Track artist to display in the dialog.
  String trackInfoYear; //Track year to display in the dialog.
  String trackInfoShoutcast; //Track Shoutcast info to display in the dialog.
  String trackInfoDescription; //Track description to display in the dialog.
  private View trackInfoView;
  int trackInfoScrollY;
  /**
   * When set, the next refreshListContents starts track 0 if the service is stopped or paused on
   * another playlist, then clears the flag.
   */
  boolean needsListRefresh;
  private PlayerType streamType = PlayerType.STREAM;
  private Toast statusToast = null;
  /**
   * Playlist index of the first list row; onListItemClick and the context menu add it to the row
   * position. Example: offset 2 and row 5 address item 7.
   */
  private int listOffset;
  /**
   * -1 until onCreate reads the display's rotation.
   */
  private int displayRotation = -1;
  private static ThemeHelper playlistFactory = new ThemeHelper();
  AudioService audioService;
  /**
   * serviceBound is cleared in onStop after unbinding. bindRequested stops onStart and playTrack
   * from binding a second time while a bind is pending.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  private boolean playlistExpandable;
  private boolean retainingConfig;
  AudioCacheStore shareTask;
  String statusText; //Text shown in the track title view.
  boolean showingTrackInfo; //True if currently showing track info dialog.
  /**
   * Posted on the time view each second by updateNowPlaying while the service is playing.
   */
  Runnable progressUpdater = new Radio116600ProgressUpdater(this);
  /**
   * Runs the blink of the time view while paused; start and stop are called from the receivers and
   * from startTimeBlinking and stopTimeBlinking.
   */
  ProgressController progressController = new ProgressController(new Radio116600BlinkRunnable(this));
  SeekBar seekBar;
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareProviderEnabled = false;
  boolean hasTrackInfoDialog = false;
  /**
   * Set when a refresh spinner is asked for before the options menu exists; onCreateOptionsMenu
   * then shows it.
   */
  private boolean startProgressWhenReady;
  boolean audioServiceReady;
  private boolean needRefreshAction;
  private Radio116600CacheSyncTask cacheSyncTask;
  private ImageView frostingView;
  private TextView trackTitleView;

  /**
   * Called when a metadata fetch ends. It clears the task and the pending item first, so a new
   * fetch can start, and then hands the result to the UI thread.
   */
  void showTrackMetadata(AudioItem item, LoadedTrack track) {
    trackInfoTask = null;
    gettingTrackInfoItem = null;
    if (uiHandler != null) {
      uiHandler.post(new Radio116600TrackStartRunnable(this, item, track));
    }
  }

  void fillTrackInfo(AudioItem item, LoadedTrack track) {
    // LoadedTrack.empty() is compared by identity, so only that shared instance counts as no
    // metadata.
    if (track != null && track != LoadedTrack.empty()) {
      String newline = System.getProperty("line.separator");
      if (track.getSongTitle().length() > 0) {
        // Example: item "Radio One" and song "Tune" give "Radio One", a blank line, then "Tune".
        trackInfoTitle = item.getTitle() + newline + newline + track.getSongTitle();
      }
      else {
        trackInfoTitle = item.getTitle();
      }
      // Five lines: online or offline by whether status is non-zero, then current and unique
      // listeners, peak, maximum and bitrate.
      trackInfoShoutcast = new StringBuilder()
        .append(track.getStatus() != 0
          ? getString(R.string.metadata_status_online)
          : getString(R.string.metadata_status_offline))
        .append(newline)
        .append(getString(R.string.metadata_current_listeners,
          Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
        .append(newline)
        .append(getString(R.string.metadata_peak_listeners,
          Integer.valueOf(track.getPeakListeners())))
        .append(newline)
        .append(getString(R.string.metadata_max_listeners,
          Integer.valueOf(track.getMaxListeners())))
        .append(newline)
        .append(getString(R.string.metadata_bitrate,
          Integer.valueOf(track.getBitrate())))
        .toString();
    }
    else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always blanked here, so onPrepareDialog hides those sections of
    // the info dialog.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * True only when the cache service is bound, the URI is non-empty and a file exists at the cache
   * path that the service gives for it.
   */
  boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
      && new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * Installs newPlaylist in the service while keeping the service's current track. A service
   * playlist that is not this.playlist and does not match newPlaylist belongs to another screen,
   * so the method returns without changing it. Otherwise the service's current index is carried
   * over; if it is -1 or points at another item, the current item is searched for in newPlaylist,
   * first as an item and then by URI. Example: the service plays an item stored at index 4 that
   * sits at index 2 after expansion, so index 2 becomes current. The service's player state is
   * copied across as well.
   */
  void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        if (!servicePlaylist.equals(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1
            || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              index = newPlaylist.indexOf(current);
              if (index == -1) {
                index = newPlaylist.indexOfUri(current.getUri());
              }
            }
            else {
              index = -1;
            }
          }
          // An index not found in newPlaylist leaves its current index as it was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  /**
   * Forcing VISIBLE after stopping makes sure the time is not left hidden by a blink that stopped
   * while it was off.
   */
  void stopTimeBlinking() {
    if (progressController != null && timeCurrentView != null) {
      progressController.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  void startTimeBlinking() {
    if (progressController != null) {
      progressController.start();
    }
  }

  /**
   * Looks up the seek bar again because onStop sets it to null; the time text is reset even when
   * no seek bar exists.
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
   * Does nothing unless the service plays this playlist. The title is only set when the title view
   * is null, which playTrack and onStop arrange, so otherwise the title comes from the receivers.
   */
  final void updateNowPlaying() {
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.hasTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        // getPosition returns -1 when no position is known, and that shows as 0:00.
        int duration = audioService.getPosition();
        if (duration != -1) {
          setTimeText(TimeFormatter.format(duration));
        }
        else {
          setTimeText("0:00");
        }

        if (audioService.isPlaying()) {
          if (timeCurrentView != null) {
            // One update is posted per call; continuing it each second is left to progressUpdater.
            timeCurrentView.postDelayed(progressUpdater, 1000);
          }
        }
      }
      else {
        setTimeText("0:00");
      }
      boolean shouldPause = audioService.isPlaying();
      updatePlayPauseButtons(shouldPause);
    }
  }

  /**
   * paused is true when not playing or when the service plays another playlist; exactly one of
   * play and pause is then visible. The buttons are looked up lazily, since they live in the
   * inflated controls.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    boolean paused = !isPlaying || !isPlayingThisPlaylist();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (paused) {
        playButton.setVisibility(View.VISIBLE);
      }
      else {
        playButton.setVisibility(View.GONE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (paused) {
        pauseButton.setVisibility(View.GONE);
      }
      else {
        pauseButton.setVisibility(View.VISIBLE);
      }
    }
  }

  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null
      && playlist.matches(audioService.getPlaylist());
  }

  /**
   * The activity's playlist decides first, then the service, and SEQUENTIAL is the default when
   * neither exists.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      }
      else if (audioService != null) {
        mode = audioService.getPlaylistMode();
      }
      else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)", plus a
   * space and the URI when the item shows its URI. With no title, only the URI is used, or "" when
   * that is empty too. The result is always wrapped in the listening_to string.
   */
  private String formatTrackLabel(AudioItem item) {
    String label = "";
    if (item != null) {
      label = item.getTitle();
      if (label != null && label.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasAlbum || hasArtist || hasYear) {
          label += " (";
          if (hasAlbum) {
            label += album;
            if (hasArtist) {
              label += ", " + artist;
            }
            if (hasYear) {
              label += ", " + year;
            }
          }
          else if (hasArtist) {
            label += artist;
            if (hasYear) {
              label += ", " + year;
            }
          }
          else if (hasYear) {
            label += year;
          }
          label += ")";
        }
        if (item.showsUri()) {
          if (label.length() > 0) {
            label += " ";
          }
          label += item.getUri();
        }
      }
      else {
        label = item.getUri();
        if (label == null || label.length() == 0) {
          label = "";
        }
        else {
          label = item.getUri();
        }
      }
    }
    String listening_to = getString(R.string.listening_to, label);
    return listening_to;
  }

  /**
   * Also drops any deferred spinner request, so a later onCreateOptionsMenu will not show it.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }

  /**
   * With no track in the service, the selected playlist item is shared. Otherwise the now-playing
   * text is shared unless it equals the no-track text, followed by the URI when the item shows it.
   * If everything is empty, the action bar title is used.
   */
  private Intent createShareIntent() {
    String shareText = "";
    if (audioService == null || !audioService.hasTrack()) {
      //Not playing, share the current selected track, if any.
      if (playlist != null && playlist.getCurrentIndex() != -1) {
        shareText = formatTrackLabel(playlist.getCurrentItem());
      }
    }
    else {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0
        && !title.equals(getString(R.string.no_track))) {
        shareText = getString(R.string.listening_to, title);
      }
      AudioItem track = audioService.getCurrentItem();
      if (track != null) {
        if (track.showsUri()) {
          if (shareText.length() > 0) {
            shareText += " ";
          }
          shareText += track.getUri();
        }
      }
    }
    if (shareText.length() == 0) {
      shareText = getString(R.string.listening_to,
        ActionBarHelper.getTitle(this, sourceIndex));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    return shareIntent;
  }

  private ServiceConnection cacheConnection = new Radio116600CacheConnection(this);
  private ServiceConnection playerConnection = new Radio116600PlayerConnection(this);

  /**
   * Maps the RingtoneManager type to its display name; any other type throws
   * IllegalArgumentException.
   */
  private String ringtoneTypeName(int ringtoneType) {
    int resId = 0;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_ALARM:
        resId = R.string.alarm_sound;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        resId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_RINGTONE:
        resId = R.string.ringtone;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return getString(resId);
  }

  /**
   * Returns true when there is no TelephonyManager, or when it reports a phone type other than
   * PHONE_TYPE_NONE.
   */
  private boolean isNoPhoneService() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    boolean isNoPhone;
    isNoPhone = tm == null || tm.getPhoneType() !=
      TelephonyManager.PHONE_TYPE_NONE;
    return isNoPhone;
  }

  /**
   * One Toast is reused, so a new message replaces the text of the last one instead of queuing
   * behind it.
   */
  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      if (statusToast == null) {
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (statusToast != null) {
        statusToast.setText(text);
        statusToast.show();
      }
    }
  }

  /**
   * Needs mounted external storage and a valid item that is not a live stream. Ringtone type is
   * refused when isNoPhoneService is false. Otherwise SetRingtoneService gets the item, the
   * playlist folder and the type, and reports back by broadcast.
   */
  private void setAsRingtone(int position, int ringtoneType) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      String errorText = "";
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (item.getType().isLiveStream()) {
            errorText = getString(R.string.unable_to_set_live_stream,
              ringtoneTypeName(ringtoneType));
            Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
          }
          else {
            if (!isNoPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this,
                R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
            }
            else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            }
          }
        }
        else {
          Toast.makeText(this,
            R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist,
          Toast.LENGTH_LONG).show();
      }
    }
    else {
      String errorText = getString(R.string.unable_to_set_no_external_storage,
        ringtoneTypeName(ringtoneType));
      Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * maxAge is passed to the manager as milliseconds; onCreate passes 0 while track info is pending
   * or shown, and one day otherwise.
   */
  private void requestPlaylistLoad(long maxAge) {
    Intent loadIntent = new Intent(
      "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.action.LOAD",
      null,
      this,
      Radio116600_PlaylistManager.class);
    loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116600_playlist.json");
    loadIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS",
      maxAge);
    startService(loadIntent);
  }

  /**
   * Builds an empty playlist carrying name, modes and owner, stores it in the manager's static
   * slot, then asks the manager to fill it from the four resource arrays and save it. The result
   * arrives as a PLAYLIST_EXPANDED broadcast. If building fails, a toast is shown and the list is
   * redrawn with the current playlist.
   */
  final void expandPlaylist() {
    Intent expandIntent = new Intent("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.action.EXPAND",
      null,
      getApplicationContext(),
      Radio116600_PlaylistManager.class);
    PlaylistExpander expander = new PlaylistExpander(this);
    String folder = "Radio116600/radio_playlist_495156_516441_116600";
    Playlist list = expander.setName(folder)
      .setExpandMode(ExpandMode.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode())
      .setRepeatMode(RepeatMode.OFF)
      .setOwner(getClass().getName())
      .build();
    if (list != null) {
      Radio116600_PlaylistManager.setCurrentPlaylist(list);
      expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
        R.array.Radio116600_track_files);
      expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Radio116600_track_titles);
      expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Radio116600_track_descriptions);
      expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Radio116600_track_types);
      expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
        "Radio116600_playlist.json");
      expandIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(expandIntent);
      showRefreshProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
        Toast.LENGTH_LONG).show();
      ListView listView = getListView();
      refreshListContents(listView);
    }
  }

  /**
   * Saves the list's first visible row and its pixel offset, plus the player state and current
   * track, in this activity's preferences; refreshListContents reads listIndex and listTop back.
   */
  private void savePlaybackPosition() {
    int listIndex = getListView().getFirstVisiblePosition();
    int listTop = 0;
    View firstView = getListView().getChildAt(0);
    if (firstView != null) {
      listTop = firstView.getTop();
    }
    SharedPreferences state = getPreferences(MODE_PRIVATE);
    if (state != null) {
      SharedPreferences.Editor editor = state.edit();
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
   * The SAVE intent carries only the file name; the playlist itself is handed over through the
   * manager's static slot, which must be set before the service starts.
   */
  final void savePlaylist() {
    Intent saveIntent = new Intent("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.action.SAVE",
      null,
      this,
      Radio116600_PlaylistManager.class);
    saveIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", "Radio116600_playlist.json");

    Radio116600_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  /**
   * Before the options menu is built refreshMenuItem is null, so the request is kept in
   * startProgressWhenReady and applied from onCreateOptionsMenu.
   */
  private void showRefreshProgress() {
    /* Show a refresh progress indication in the action bar */
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    }
    else {
      startProgressWhenReady = true;
    }
  }

  /**
   * Creates the adapter on first use, or else points the existing one at the current playlist,
   * then restores the saved scroll position.
   */
  void refreshListContents(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this,
          playlist,
          R.layout.audio_list_row_radio116600));
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences state = getPreferences(MODE_PRIVATE);
      if (state != null) {
        int listIndex = state.getInt("listIndex", 0);
        int listTop = state.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      if (needsListRefresh) {
        if (playlist != null && audioService != null) {
          boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
          // Track 0 starts only when the service is idle, or paused on another playlist, so a
          // paused track of this playlist is not restarted.
          if (audioService.isStopped() ||
            (audioService.isPaused() && !isPlayingThisPlaylist)) {
            playTrack(0);
          }
          needsListRefresh = false;
        }
      }
    }
  }

  /**
   * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE.
   * onClick reads it back to step through the repeat cycle.
   */
  private void setRepeatMode(RepeatMode repeatMode, String msg) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity",
      MODE_PRIVATE);
    if (appPrefs != null) {
      SharedPreferences.Editor prefsEd = appPrefs.edit();
      if (prefsEd != null) {
        String modeName;
        modeName = repeatMode.name();
        prefsEd.putString("REPEAT_MODE", modeName);
        prefsEd.commit();
      }
    }
    if (msg != null && msg.length() > 0) {
      showToast(msg);
    }
  }

  /**
   * Applies the mode to both the activity's playlist and the service's, which may be separate
   * objects, then stores its name under PLAYLIST_MODE.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String msg) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
    }
    Playlist mediaPlaylist = null;
    if (audioService != null) {
      mediaPlaylist = audioService.getPlaylist();
    }
    if (mediaPlaylist != null) {
      mediaPlaylist.setPlaylistMode(playlistMode);
    }
    SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity",
      MODE_PRIVATE);
    if (appPrefs != null) {
      SharedPreferences.Editor prefsEd = appPrefs.edit();
      if (prefsEd != null) {
        String modeName;
        modeName = playlistMode.name();
        prefsEd.putString("PLAYLIST_MODE", modeName);
        prefsEd.commit();
      }
    }
    if (msg != null && msg.length() > 0) {
      showToast(msg);
    }
  }

  void setTimeText(String timeText) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(timeText);
    }
  }

  /**
   * statusText mirrors the title and is saved in instance state; the receivers compare it with the
   * no-track string.
   */
  final void setTrackTitle(String titleText) {
    statusText = titleText;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(titleText);
    }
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

  /**
   * Each button does nothing while audioService is null. Prev and next go to the service only when
   * it plays this playlist; otherwise they move the selection locally and redraw the list.
   */
  public void onClick(View view) {
    if (view != null) {
      int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          // The service is given this playlist before the play intent, so the TRACK_INDEX extra
          // refers to the right list.
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent intent = new Intent(audioService.getPlayAction(),
            null,
            this,
            audioService.getClass());
          int trackIndex = 0;
          if (playlist != null) {
            // A playlist with no current item yields -1 here, which goes to the service as is.
            trackIndex = playlist.getCurrentIndex();
          }
          intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
          startService(intent);
          return;
        }
      }
      else if (viewId == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(),
            null,
            this,
            audioService.getClass());
          startService(intent);
          return;
        }
      }
      else if (viewId == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
            null,
            this,
            audioService.getClass());
          startService(intent);
          return;
        }
      }
      else if (viewId == R.id.prev) {
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(),
            null,
            this,
            audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.previous();
          BaseAdapter itemsAdapter = (BaseAdapter) getListAdapter();
          if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
        }
      }
      else if (viewId == R.id.next) {
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(),
            null,
            this,
            audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter itemsAdapter = (BaseAdapter) getListAdapter();
          if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
        }
      }
      else if (viewId == R.id.indicator_shuffle_box) {
        // Shuffle toggles between two modes; any mode other than SEQUENTIAL switches back to
        // SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(
            PlaylistMode.SHUFFLE,
            getString(R.string.audio_shuffle_is_on));
        }
        else {
          setPlaylistMode(
            PlaylistMode.SEQUENTIAL,
            getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (viewId == R.id.indicator_repeat_box) {
        // The repeat mode is read from the preferences that setRepeatMode writes and advances OFF
        // to ONE_TRACK to ALL_TRACKS and back to OFF. A stored name that is not a RepeatMode makes
        // valueOf throw.
        RepeatMode repeatMode = RepeatMode.valueOf(
          getSharedPreferences("com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE)
            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF,
              getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * The menu item id is the list row and the group id picks the action; the row plus listOffset is
   * the playlist index. Every handled group returns true even when its action was skipped.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean retVal = false;
    int position = item.getItemId();
    // Items with id -1 carry no row and go straight to the default handling.
    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    position = position + listOffset;
    switch (item.getGroupId()) {
      case 1:
        // Each sound option acts only while its enabled flag is set, matching the items
        // onCreateContextMenu adds.
        if (ringtoneEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
        }
        retVal = true;
        break;
      case 2:
        if (notificationSoundEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        retVal = true;
        break;
      case 3:
        if (alarmSoundEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_ALARM);
        }
        retVal = true;
        break;
      // Deletes the cached file directly through the bound cache service, or by sending it an
      // intent when it is not bound.
      case 19:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            AudioCacheService service = audioCacheService;
            if (service != null) {
              service.deleteItem(audioItem.getUri());
            }
            else {
              Intent msgIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
                null,
                getApplicationContext(),
                AudioCacheService.class);
              msgIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI",
                audioItem.getUri());
              startService(msgIntent);
            }
          }
        }
        retVal = true;
        break;
      // Groups 11 and 12 download only cacheable items that are not live streams; 11 asks for
      // autoplay and 12 does not.
      case 11:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            if (audioItem.isCacheable()) {
              if (!audioItem.getType().isLiveStream()) {
                AudioCacheService service = audioCacheService;
                if (service != null) {
                  service.download(audioItem.getUri(), false, true);
                }
                else {
                  Intent msgIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
                  msgIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI",
                    audioItem.getUri());
                  msgIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
                  startService(msgIntent);
                }
              }
            }
          }
        }
        retVal = true;
        break;
      case 13:
        if (playlist != null) {
          AudioCacheService service = audioCacheService;
          if (service != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              service.cancelDownload(audioItem.getUri());
            }
          }
        }

        retVal = true;
        break;
      case 12:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            if (audioItem.isCacheable()) {
              if (!audioItem.getType().isLiveStream()) {
                AudioCacheService service = audioCacheService;
                if (service != null) {
                  service.download(audioItem.getUri(), false, false);
                }
                else {
                  Intent msgIntent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
                  msgIntent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI",
                    audioItem.getUri());
                  msgIntent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
                  startService(msgIntent);
                }
              }
            }
          }
        }
        retVal = true;
        break;
      case 14:
        playTrack(position);
        retVal = true;
        break;
      case 15:
        playTrack(position);
        retVal = true;
        break;
      // Resets the saved playback progress of the item to 0. If it is the current track of the
      // playing playlist, the service is also reset with autoplay off. The list is redrawn only
      // when something changed.
      case 18:
        boolean dirty = false;
        if (audioService != null && playlist != null) {
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            audioService.reset();
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
            }
            dirty = true;
          }
          else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
            dirty = true;
          }
          if (dirty) {
            BaseAdapter itemsAdapter = (BaseAdapter) getListAdapter();
            if (itemsAdapter != null) {
              itemsAdapter.notifyDataSetChanged();
            }
          }
        }
        retVal = true;
        break;
      // Pause and stop act only on the current track of the playlist the service is playing; for
      // other rows they do nothing.
      case 16:
        if (audioService != null && playlist != null) {
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(),
              null,
              this,
              audioService.getClass());
            startService(intent);
          }
        }
        retVal = true;
        break;
      case 17:
        if (audioService != null && playlist != null) {
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(),
              null,
              this,
              audioService.getClass());
            startService(intent);
          }
        }
        retVal = true;
        break;
      // Only marks the item and opens the progress dialog; onPrepareDialog starts the fetch for
      // gettingTrackInfoItem.
      case 6:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            audioItem.getType().isLiveStream();
            gettingTrackInfoItem = audioItem;
            showDialog(GET_TRACK_INFO_DIALOG);
          }
        }
        retVal = true;
        break;
      case 4:
        // Share text comes from formatTrackLabel, with the action bar title as a fallback.
        if (shareEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              String shareText = formatTrackLabel(audioItem);
              if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to,
                  ActionBarHelper.getTitle(this, sourceIndex));
              }
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            else {
              Toast.makeText(this,
                R.string.error_could_not_get_selected_item,
                Toast.LENGTH_LONG).show();
            }
          }
          else {
            Toast.makeText(this,
              R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            this.startActivity(shareIntent);
          }
        }
        retVal = true;
        break;
      default:
        retVal = super.onContextItemSelected(item);
    }
    return retVal;
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The controls layout is inflated into a stub, so the buttons, title, time and seek bar only
    // exist after this inflate.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);
    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      controlsStub.setInflatedId(View.NO_ID);
      View controls = controlsStub.inflate();
      if (controls == null) {
        controlsStub.setVisibility(View.GONE);
      }
      else {
        TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
        if (trackTitle != null) {
          try {
            // parseColor throws IllegalArgumentException on a bad string; the title then keeps its
            // layout color.
            int textColor = Color.parseColor("#bebebe");
            trackTitle.setTextColor(textColor);
          }
          catch (IllegalArgumentException iae) {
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
    if (sourceIndex == -1) {
      sourceIndex = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ThemeHelper theme = playlistFactory;
      ActionBarHelper.setupActionBar(actionBar, false, theme.resolve(this, "list")
      );
      ActionBarHelper.applyTheme(this, actionBar, sourceIndex);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    View v = findViewById(R.id.background_frosting);
    if (v != null) {
      // ARGB value with alpha 0x7F, a half-transparent grey over the background.
      v.setBackgroundColor(0x7F333333);
    }

    boolean isWaitingForExternalTrackInfo = false;
    // Track-info fields and flags are restored from the saved bundle, so dialogs and the refresh
    // action survive a restart of the activity.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      String logMsg = "got mLastBad7Html: " + lastBad7Html;
      gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved pending item means a track-info fetch was in flight; this forces a fresh playlist
      // load below.
      if (gettingTrackInfoItem != null) {
        isWaitingForExternalTrackInfo = true;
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
    needsListRefresh = false;
    // If the manager is not already working, an expandable playlist is loaded from the saved file.
    // Otherwise the playlist is built at once from the resource arrays and shown.
    if (!Radio116600_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Radio116600_track_types,
        R.array.Radio116600_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAge = 0;
        // maxAge 0 is passed while track info is pending or shown; otherwise a saved file up to
        // one day old may be used.
        if (!(isWaitingForExternalTrackInfo || showingTrackInfo)) {
          maxAge = 86400000; //one day
        }
        requestPlaylistLoad(maxAge);
      }
      else {
        PlaylistExpander expander = new PlaylistExpander(this);

        playlist = expander.setName("Radio116600/radio_playlist_495156_516441_116600")
          .setTracks(this,
            R.array.Radio116600_track_files,
            R.array.Radio116600_track_titles,
            R.array.Radio116600_track_descriptions,
            R.array.Radio116600_track_types)
          .setExpandMode(ExpandMode.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwner(getClass().getName())
          .build();
        refreshListContents(listView);
      }
    }
    else { //is loading in background
      // While the manager is busy, the playlist arrives later by broadcast; only the refresh flags
      // are set here.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
          R.array.Radio116600_track_types,
          R.array.Radio116600_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio116600_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
    LifecycleHelper.onCreate(this, layout);
    WindowHelper.apply(this);

    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      // Display is read from the window manager; a null display leaves displayRotation at -1.
      displayRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu,
                                  View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    // The menu item id is the list row, not the playlist index; onContextItemSelected adds
    // listOffset again. Items are added only for a valid index.
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info =
      (AdapterView.AdapterContextMenuInfo) menuInfo;
    int position = info.position + listOffset;

    if (playlist != null) {
      if (playlist.isValidIndex(position)) {
        AudioItem item = playlist.getItem(position);
        if (item != null) {
          menu.setHeaderTitle(item.getTitle());
          menu.add(6,
            info.position,
            0,
            R.string.audio_context_menu_track_info);
        }
        else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone option also needs isNoPhoneService to be true, the same test setAsRingtone
        // uses to refuse ringtones.
        if (ringtoneEnabled && isNoPhoneService()) {
          menu.add(1,
            info.position,
            0,
            R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundEnabled) {
          menu.add(2,
            info.position,
            0,
            R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
          menu.add(3,
            info.position,
            0,
            R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
          menu.add(4,
            info.position,
            0,
            R.string.audio_context_menu_share);
        }
      }
    }
  }

  /**
   * Dialog 0 comes from DialogFactory, 2 is the track info dialog whose view onPrepareDialog
   * fills, and GET_TRACK_INFO_DIALOG is an indeterminate progress dialog whose cancel listener
   * ends the fetch.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case 0:
        dialog = DialogFactory.create(this);
        break;
      case 2: {
        LayoutInflater inflater = LayoutInflater.from(this);
        // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its text and
        // scroll views.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.track_info_dialog_title);
        b.setView(trackInfoView);
        b.setPositiveButton(android.R.string.ok, new Radio116600ClickListener(this));
        b.setOnCancelListener(new Radio116600CancelListener(this));
        dialog = b.create();
        break;
      }
      case GET_TRACK_INFO_DIALOG: {
        ProgressDialog progDialog = new ProgressDialog(this);
        dialog = progDialog;
        progDialog.setMessage(getString(R.string.getting_track_info));
        progDialog.setIndeterminate(true);
        progDialog.setOnCancelListener(new Radio116600CancelTaskListener(this));
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * The share item gets its intent when the menu is built, so its text reflects the track at that
   * time. The refresh item is kept only while needRefreshAction is set, and a deferred spinner is
   * shown here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareProviderEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider =
          (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");

          // Set an intent for the selected share action
          shareActionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running metadata fetch and drops references to the pending item, the service and
   * the frosting image.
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
    gettingTrackInfoItem = null;
    audioService = null;

    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  /**
   * Negative indexes are ignored; the click is still passed to the superclass.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    int trackPosition = position + listOffset;
    if (trackPosition >= 0) {
      playTrack(trackPosition);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Sets the current index, hands the playlist to the service, and asks it to play that index with
   * autoplay off. trackTitleView is cleared so updateNowPlaying sets the title again. If the
   * service is not yet bound, it is bound with the same intent.
   */
  void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    // The adapter item at position must exist, or getItem may throw; without a service only the
    // selection changes.
    AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
    if (audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(),
        null,
        this,
        audioService.getClass());
      intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", position);
      startService(intent);
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, playerConnection,
          BIND_AUTO_CREATE);
      }
      else {
        updateNowPlaying();
      }
    }
  }

  /**
   * Cases that leave retVal false, including both shuffle cases, also go to ActionBarHelper and
   * then the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal = false;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
        }
        // The no-current-track toast is shown every time this item is chosen, whatever the
        // playlist holds.
        Toast.makeText(this, R.string.no_current_track,
          Toast.LENGTH_LONG)
          .show();
        retVal = true;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          retVal = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          retVal = true;
        }
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          retVal = true;
        }
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
            null,
            this,
            audioService.getClass());
          startService(intent);
        }
        retVal = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before expanding so refreshListContents can restore it
        // after the list is rebuilt.
        savePlaybackPosition();
        expandPlaylist();
        retVal = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        retVal = true;
        break;
    }
    if (!retVal) {
      retVal = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    return retVal;
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    // Saving here means the scroll position and current track survive even when the activity is
    // destroyed without onStop.
    savePlaybackPosition();
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Each section of the info dialog has a heading, a separator line and a text view, and all
    // three are hidden when its text is null or empty. A missing title shows the no-title string
    // instead.
    if (id == 2) {
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          TextView tv;
          tv = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (tv != null) {
            if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
              tv.setText(getString(R.string.track_has_no_title));
            }
            else {
              tv.setText(trackInfoTitle);
            }
          }
          View heading = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (tv != null) {
              tv.setVisibility(View.GONE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
              tv.setText(trackInfoArtist);
              tv.setVisibility(View.VISIBLE);
            }
          }
          heading = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          tv = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (tv != null) {
              tv.setVisibility(View.GONE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
              tv.setText(trackInfoAlbum);
              tv.setVisibility(View.VISIBLE);
            }
          }
          heading = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          tv = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear == null || trackInfoYear.length() == 0) {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (tv != null) {
              tv.setVisibility(View.GONE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
              tv.setText(trackInfoYear);
              tv.setVisibility(View.VISIBLE);
            }
          }
          heading = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (tv != null) {
              tv.setVisibility(View.GONE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
              tv.setText(trackInfoShoutcast);
              tv.setVisibility(View.VISIBLE);
            }
          }
          heading = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          tv = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (tv != null) {
              tv.setVisibility(View.GONE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
              tv.setText(trackInfoDescription);
              tv.setVisibility(View.VISIBLE);
              ScrollView s = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (s != null) {
                // The scroll is applied in a posted runnable so it runs after the new text has
                // been laid out.
                s.post(new Radio116600ScrollRunnable(this, s));
              }
            }
          }
        }
      }
    }
    else if (id == GET_TRACK_INFO_DIALOG) {
      if (gettingTrackInfoItem != null) {
        AudioItem item = gettingTrackInfoItem;

        // A live stream is fetched as HTML only when its URL differs from lastBad7Html; otherwise
        // empty metadata is shown at once. Other items use a stream task, and packaged assets use
        // an asset task.
        if (item.getType().isLiveStream()) {
          if (isNewMetadata(item.getUri())) {
            //AudioItem is new to us.
            gettingTrackInfoItem = item;
            Radio116600TrackListener listener = new Radio116600TrackListener(this, item);
            HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
            trackInfoTask = htmlTask;
            htmlTask.execute(new String[]{item.getUri()});
          }
          else { //same as last time
            LoadedTrack loadedTrack = LoadedTrack.empty();
            showTrackMetadata(item, loadedTrack);
          }
        }
        else if (!item.isAsset()) {
          gettingTrackInfoItem = item;
          Radio116600InfoCallback callback = new Radio116600InfoCallback(this, item);
          StreamFetchTask streamTask = new StreamFetchTask(callback);
          trackInfoTask = streamTask;
          streamTask.execute(new String[]{item.getUri()});
        }
        else {
          gettingTrackInfoItem = item;
          Radio116600InfoCallback callback = new Radio116600InfoCallback(this, item);
          AssetFetchTask assetTask = new AssetFetchTask(callback);
          trackInfoTask = assetTask;
          try {
            String file = item.getUri();
            String folder = playlist != null ? playlist.getFolder() : null;
            // Example: folder "music" and URI "a.mp3" open the asset "music/a.mp3".
            if (folder != null && !"".equals(folder)) {
              file = folder + "/" + file; //Paths inside assets use forward slash.
            }
            AssetFileDescriptor afd = getAssets().openFd(file);
            assetTask.execute(new AssetFileDescriptor[]{afd});
          }
          catch (IOException ioe) {
            ioe.printStackTrace();
            // On a failed open the pending state is cleared, as in showTrackMetadata, and the item
            // is handed to a runnable on the UI thread.
            trackInfoTask = null;
            gettingTrackInfoItem = null;
            if (uiHandler != null) {
              uiHandler.post(new Radio116600TrackLoader(this, item));
            }
          }
        }
      }
      else if (uiHandler != null) {
        // With no pending item, for example after the activity was recreated, an error runnable is
        // posted.
        uiHandler.post(new Radio116600TrackInfoError(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * After returning from the background, an expandable playlist is refreshed: a manager status of
   * EXPANDED leads to a new expansion, and SAVED to a load that accepts a file up to one day old.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Radio116600_PlaylistManager.readStatus(this);
      if (PlaylistStatus.EXPANDED == status) {
        expandPlaylist();
      }
      else if (PlaylistStatus.SAVED == status) {
        requestPlaylistLoad(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The list state saved in onSaveInstanceState is applied once and then dropped, so later
    // resumes keep the user's scroll.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Flags a configuration change; onPause clears it.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    // The pending item is saved only when set, so onCreate can tell that a fetch was running.
    if (gettingTrackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
    }
    savedInstanceState.putString("LastBad7Html", lastBad7Html);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read only while the info dialog is shown; otherwise the last stored
    // value is saved.
    if (showingTrackInfo && trackInfoView != null) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * Binds to the audio service once, guarded by both flags, and registers the three receivers only
   * when their fields are null; onStop clears those fields. updateNowPlaying runs last, using the
   * service if it is already bound.
   */
  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(),
      sourceIndex);

    streamType = PodcastPreferences.loadPlayMode(this);

    //Bind to the audio service.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START",
        null,
        this,
        AudioService.class);
      intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
      bindService(intent, playerConnection,
        BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio116600$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver,
          filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio116600$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver,
          filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio116600$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    updateNowPlaying();
  }

  /**
   * True only for a non-null URL that differs from lastBad7Html; null always gives false.
   */
  boolean isNewMetadata(String url) {
    if (url != null) {
      if (!url.equals(lastBad7Html)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The running metadata fetch; null when none runs, and cancelled in onDestroy.
   */
  MetadataTask trackInfoTask;
  /**
   * Read and written from more than one thread, hence volatile; it is also saved in instance
   * state.
   */
  volatile String lastBad7Html;

  /**
   * An expandable playlist is saved unless the manager is already saving or expanding. After that
   * the service is unbound, the receivers are unregistered and their fields cleared, and the
   * cached views are cleared so they are looked up again after onStart.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable && !(Radio116600_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (serviceBound) {
      unbindService(playerConnection);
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
    AudioService service = audioService;

  }
}
