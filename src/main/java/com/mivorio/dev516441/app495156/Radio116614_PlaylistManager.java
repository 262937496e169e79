package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio116614_PlaylistManager extends IntentService {

  /**
   * Each manager class keeps its status under its own preferences file, so their statuses do not
   * overwrite each other.
   */
  private static final String PREFS_NAME = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager";

  private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.action.CANCEL";

  private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_PLAYLIST_ERROR = "com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.ERROR";

  /**
   * Unlike the action names, the extra keys carry no per-class prefix.
   */
  private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS = "com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * This is static, so it is shared by every instance of this service and read by other components
   * through getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  
  // Use volatile as the status may be accessed by multiple threads
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private volatile PlaylistStore playlistStore;
  private volatile PlaylistExpander playlistExpander;
  private volatile boolean cancelRequested;

  
  public Radio116614_PlaylistManager() {

    // This names the worker thread that runs onHandleIntent.
    super("Radio116614_PlaylistManager");
  }

  // ONLY use for effectively immutable Objects, not those that might be changed by other threads!
  static Playlist getCurrentPlaylist() {
    
    return currentPlaylist;
  }

  /**
   * This returns a playlist only when it was read and is fresh. STALE, NOT_FOUND, ERROR_LOADING
   * and a cancelled or failed store all return null, and the status set here is what tells them
   * apart.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {

    Playlist p = null;
    playlistStore = new PlaylistStore();
    if (playlistStore != null) {
      try {
        // The time is taken before the load, so age is measured from when the request started, not
        // from when reading finished.
        long now = System.currentTimeMillis();
        playlistStore.load(this, filename);
        if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
          // With the default maxAge of 86,400,000 ms and a playlist created 25 hours earlier, age
          // is 90,000,000 ms, so the status becomes STALE and null is returned. A timestamp
          // later than now gives a negative age, which is also stale.
          long age = now - playlistStore.timestamp;
          //always use playlist if max age is not set or is zero
          //otherwise if age value is negative or it is higher than max age, then playlist is stale
          if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            p = playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException fne) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return p;
  }

  /**
   * This reads the status persisted by setStatus, so other components can query it without a
   * reference to the service. It returns UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus getStatus(ContextWrapper cw) {

    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (sp != null) {
      if (sp.contains("STATUS")) {
        // The stored string must be a PlaylistStatus constant name; valueOf throws
        // IllegalArgumentException for anything else.
        status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist p) {
    
    currentPlaylist = p;
  }
  
  /**
   * This sets SAVING itself before writing, which keeps onDestroy from cancelling the store
   * mid-write. It is also reached from EXPAND when saveAfterExpanding is set.
   */
  private void savePlaylist(Playlist p, String filename) {
    
    // A null playlist, or a null or empty filename, skips the write and falls through to
    // ERROR_SAVING and the error broadcast.
    if (p != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      playlistStore = new PlaylistStore(p);
      if (playlistStore != null) {
        try {
          playlistStore.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          //playlist saved - broadcast message to that effect
          Intent saved = new Intent();
          saved.setAction(ACTION_PLAYLIST_SAVED);
          saved.addCategory(Intent.CATEGORY_DEFAULT);
          saved.putExtra(EXTRA_FILENAME, filename);
          sendBroadcast(saved);
          return;
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus status) {
    
    this.status = status;
    
    // Store status in shared preferences so can be queried by other components
    SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        // commit() writes synchronously, so a receiver of the broadcast sent right after setStatus
        // reads the new value through getStatus.
        editor.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistId) {

    Intent error = new Intent();
    error.setAction(ACTION_PLAYLIST_ERROR);
    error.addCategory(Intent.CATEGORY_DEFAULT);
    // This reads the status field, so callers must call setStatus before broadcasting an error.
    error.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      error.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(error);    
  }
  
  static boolean isExpanding(ContextWrapper cw) {
    
    return getStatus(cw) == PlaylistStatus.EXPANDING;
  }
 
  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    
    PlaylistStatus s = getStatus(cw);
    return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper cw) {
    
    PlaylistStatus s = getStatus(cw);
    return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    
    super.onCreate();
  }

  /**
   * The expander is cancelled whatever the status is; only the store is spared while SAVING.
   */
  @Override
  public void onDestroy() {

    // Only allow our task to be cancelled, if not writing the playlist file (to avoid corruption)
    if (status != PlaylistStatus.SAVING) {
      if (playlistStore != null) {
        if (playlistStore.isPending() || playlistStore.isRunning()) {
          playlistStore.state = TaskState.CANCELLED;
        }
      }
    }
    if (playlistExpander != null) {
      if (playlistExpander.isPending() || playlistExpander.isRunning()) {
        playlistExpander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD_PLAYLIST.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A caller passing 0 or a negative value turns the staleness check off.
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                24 * 60 * 60 * 1000L); //24 hours in milliseconds
        if (filename != null && !"".equals(filename)) {
          Playlist p = loadPlaylist(filename, maxAge);
          //if service crashed and was restarted by OS, cancelRequested initialised to false
          if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (p == null) {
              // Stale, missing and unreadable files all end up here; receivers tell them apart by
              // EXTRA_STATUS.
              Intent notFound = new Intent();
              notFound.setAction(ACTION_PLAYLIST_NOT_LOADED);
              notFound.addCategory(Intent.CATEGORY_DEFAULT);
              notFound.putExtra(EXTRA_STATUS, status.name());
              notFound.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(notFound);
          } else { // p is fresh, so no need to expand
            if (p != null) {
              Intent loaded = new Intent();
              loaded.setAction(ACTION_PLAYLIST_LOADED);
              loaded.addCategory(Intent.CATEGORY_DEFAULT);
              //it is not safe to share mutable data like this with other threads, so get object here and set here too
              //       to avoid race-condition
              currentPlaylist = p;
              // currentPlaylist is assigned before the broadcast, so receivers calling
              // getCurrentPlaylist see the new playlist.
              loaded.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(loaded);
            }
          }
        } else {//no filename supplied
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist p = currentPlaylist;
        String playlistId = null;
        int filesArrayId = 0, titlesArrayId = 0, descriptionsArrayId = 0, trackTypesArrayId = 0; 
        Playlist expanded = null;
        String filename = null;
        boolean saveAfterExpanding = false;
        if (p != null) {
          playlistId = p.getId(); //so can broadcast this even if null returned for expanded
          // Each id must name a string-array resource. The default 0 is not a valid resource id,
          // and getStringArray throws Resources.NotFoundException for it.
          filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          // A null filename passes the empty-string test below; savePlaylist then rejects it and
          // reports ERROR_SAVING.
          filename = intent.getStringExtra(EXTRA_FILENAME);
          // no point saving after expanding if there will be no files because no filename supplied
          saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelRequested) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, p.getId());
            return;
          } else if (p != null) {
            Resources r = getResources();
            if (r != null) {
              //playlistExpander may be cancelled while expanding, in which case playlist will not be fully expanded
              playlistExpander = new PlaylistExpander(p.getId(), p.getName());
              if (playlistExpander != null) {
                String[] files = r.getStringArray(filesArrayId);
                String[] titles = r.getStringArray(titlesArrayId);
                String[] descriptions = r.getStringArray(descriptionsArrayId);
                String[] trackTypes = r.getStringArray(trackTypesArrayId);
                expanded = playlistExpander.setTracks(p.getTracks()).
                  addTracks(files, titles, descriptions, trackTypes).
                  build();
              }
            }
          }
        } 
        if (p == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else if (playlistExpander != null && playlistExpander.isCancelled()) {
          // The cancel check comes before the expanded check, so a result returned by a cancelled
          // expander is discarded instead of published.
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        } else if (expanded != null) {
          setStatus(PlaylistStatus.EXPANDED);
          if (expanded != null) {
            Intent expandedI = new Intent();
            expandedI.setAction(ACTION_PLAYLIST_EXPANDED);
            expandedI.addCategory(Intent.CATEGORY_DEFAULT);
            //it is not safe to share mutable data like this with other threads, so get object here and set here too
            //       to avoid race-condition
            currentPlaylist = expanded;
            expandedI.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
            sendBroadcast(expandedI);
          }
          // Saving runs after the EXPANDED broadcast, so receivers already have the expanded
          // playlist even if the save then fails.
          if (saveAfterExpanding) {
            savePlaylist(expanded, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        Playlist p = currentPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(p, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        //handled in onStartCommand() as it will arrive while LOAD/EXPAND is being handled in onHandleIntent()
      }
    }
  }

  /**
   * This runs on the main thread while onHandleIntent may be busy on the worker thread, so a
   * cancel reaches the running load or expand instead of waiting behind it. Once set,
   * cancelRequested stays true for the life of this instance, so any later LOAD or EXPAND handled
   * by it reports a cancelled status.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      //not to be placed in queue, this command should be processed immediately
      cancelRequested = true;
      // loadPlaylist checks isCancelled after load returns, so a store marked here is not used
      // even if reading finished.
      if (playlistStore != null) {
        playlistStore.state = TaskState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf(); //at this point tasks requested to cancel, but not completed yet
    }
    
    // The cancel intent is still passed on to the queue here. When the worker thread reaches it,
    // onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
