package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving a {@link Playlist}.
 */
public class Radio116618_PlaylistManager extends IntentService {

    /** the current playlist being managed (loaded, expanded or saved) */
    private static Playlist currentPlaylist = null;

    /** Used to store and load playlists */
    private volatile PlaylistStore playlistStore;

    /** Used to expand a playlist into one with its tracks fully populated */
    private volatile PlaylistExpander playlistExpander;

    /** Flag set to true when the user cancels an operation */
    private volatile boolean cancelRequested;

    /** The status of the playlist manager */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Default constructor - just invoke the super constructor needed for the IntentService */
    public Radio116618_PlaylistManager() {
        // The name given to the superclass names the worker thread that runs onHandleIntent.
        super("Radio116618_PlaylistManager");
    }

    /** Getter to allow the calling activity to access the current playlist */
    static Playlist getCurrentPlaylist() {
        // The playlist is static, so it outlives this service instance and is shared with any
        // caller in the same process.
        return currentPlaylist;
    }

    /**
     * Wrapper around {@code playlistStore.load()} which traps exceptions, prints stack traces and
     * allows for processing of other cases of errors/issues.
     * @param filename the filename to load the Playlist from
     * @param maxAgeMillis the maximum age used to determine if loaded playlist is stale
     * @return the loaded playlist, or null if not successful
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        // Stays null when the file is stale, missing or unreadable, or when the store reports
        // cancellation or an error.
        Playlist playlist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {

            try {

                // The clock is read before loading, so time spent loading does not count toward
                // the file's age.
                long currentMillisecs = System.currentTimeMillis();

                playlistStore.load(this, filename);
                // A cancelled or failed load that throws nothing leaves the status at LOADING and
                // returns null.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {

                    long fileAge = currentMillisecs - playlistStore.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off. With the 86400000
                    // default (24 hours), a file saved 25 hours ago has fileAge 90000000 and is
                    // STALE. A timestamp in the future gives a negative age and is STALE too.
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Return the current status - read from the preferences
     * @return current status if known or UNKNOWN if not
     */
    static PlaylistStatus getStatus(ContextWrapper activity) {

        // The status is read from preferences, not the field, so an activity can query it without
        // a reference to the running service.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name and "STATUS" key must match those in setStatus. The file name carries this
        // manager's number, so each manager keeps its own status. Mode 0 is MODE_PRIVATE.
        SharedPreferences preferences =
                activity.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager",
                0);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                String statusStr = preferences.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant, so stored values must stay in step with the enum.
                status = PlaylistStatus.valueOf(statusStr);            }
        }

        return status;
    }

    /**
     * Set the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    /**
     * Wrapper around {@code playlistStore.save()} which traps exceptions, prints stack traces and
     * allows for processing of other cases of errors/issues.
     * @param playlist the Playlist to save
     * @param filename the filename to save the Playlist to
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver calling getStatus
                    // already sees it.
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(
                            "com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Store the status to the preferences and also to the in-memory currently known status
     * @param newStatus the status to store
     */
    private void setStatus(PlaylistStatus newStatus) {

        // The field is set first because broadcastError reads it for the STATUS extra.
        status = newStatus;

        SharedPreferences preferences =
                getSharedPreferences("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager",
                        0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    /**
     * Send an error broadcast carrying the current status
     * @param filename (optional) the filename to include in the broadcast
     * @param playlistId (optional) the playlist id to include in the broadcast
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The STATUS extra comes from the in-memory field, so callers must call setStatus before
        // this method.
        broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Check if the playlist manager is currently in the process of expanding a playlist.
     * @param activity the Activity (to get the preferences)
     * @return true if expanding a playlist
     */
    static boolean isExpanding(ContextWrapper activity) {
        return getStatus(activity) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the playlist manager is currently in the process of loading or expanding a playlist.
     * @param activity the Activity (to get the preferences)
     * @return true if loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper activity) {
        PlaylistStatus status = getStatus(activity);
        return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if the playlist manager is currently in the process of saving or expanding a playlist.
     * @param activity the Activity (to get the preferences)
     * @return true if saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper activity) {
        PlaylistStatus status = getStatus(activity);
        return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /** Callback on create */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /** Callback on destroy - cancels any store or expander work still in progress */
    @Override
    public void onDestroy() {
        // A store doing a save is not marked cancelled when the service is destroyed; a load is.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    // The store is cancelled by setting its state field directly, which
                    // loadPlaylist then sees through isCancelled.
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
	
    /**
     * The method which does all the work. Start it with an intent whose action is
     * either the LOAD, EXPAND or SAVE action of this manager.
     * <br/>To cancel any action, start it with an intent of the CANCEL action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService runs this on one worker thread, one intent at a time, while onStartCommand
        // runs on the main thread; hence the volatile fields.
        if (intent != null) {

            // Load...

            String action = intent.getAction();
            if ("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename check, so a bad request reports LOADING
                // and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, 24 hours, when the extra is absent.
                long maxAgeMillis = intent.getLongExtra(
                        "com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = null;
                    // Cancellation can arrive from the main thread while this call runs, so it is
                    // checked afterwards.
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Check if cancel requested asynchronously
                    if (cancelRequested ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Cancellation wins even over a loaded playlist, and the current playlist
                        // is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (playlist != null) {

                        if (playlist != null) {
                            // Broadcast successful result
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast so a receiver can
                            // fetch it with getCurrentPlaylist.
                            Radio116618_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }

                    } else {

                        // Broadcast result empty
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
                        // when the store stopped without throwing.
                        broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }


            // Expand...

            } else if ("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // EXPAND works on the current playlist, so a LOAD or setCurrentPlaylist must come
                // first.
                Playlist basicPlaylist = Radio116618_PlaylistManager.getCurrentPlaylist();

                // Check that there's actually a playlist there
                if (basicPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {
                    String playlistId = basicPlaylist.getId();
                    // The four resource ids default to 0, which names no resource; the caller must
                    // supply all of them for getStringArray to succeed.
                    int filesResourceId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                    // A null filename passes this check, so saving may be requested with no
                    // filename; savePlaylist then reports ERROR_SAVING.
                    boolean persistAfterExpanding = (!"".equals(filename) &&
                        intent.getBooleanExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // cancelRequested is only ever set to true, so once it is set, every later
                    // LOAD and EXPAND this instance handles is cancelled too.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basicPlaylist.getId());
                        return;

                    } else if (basicPlaylist != null) {

                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field before building so a CANCEL arriving on the main
                            // thread can reach it.
                            playlistExpander =
                                new PlaylistExpander(basicPlaylist.getId(), basicPlaylist.getName());
                            if (playlistExpander != null) {

                                String[] filenames = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(
                                        titlesResourceId);
                                String[] descriptions = resources.getStringArray(
                                        descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(
                                        trackTypesResourceId);

                                playlist =
                                    playlistExpander
                                            .setTracks(basicPlaylist.getTracks())
                                            .addTracks(filenames, titles,
                                                    descriptions, trackTypes)
                                            .build();
                            }
                        }
                    }

                    // Cancellation during the build takes precedence over a built playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // Broadcast successful result
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the basic one as current before
                            // receivers are told.
                            Radio116618_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving follows the EXPANDED broadcast, so receivers see EXPANDED and
                        // then SAVED or an error.
                        if (persistAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }


            // Save...

            } else if ("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // SAVE writes whichever playlist is current, loaded or expanded.
                Playlist playlist = Radio116618_PlaylistManager.getCurrentPlaylist();
                String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);

            } else if ("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /** Callback on startCommand */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.action.CANCEL".equals(action)) {
                // This runs on the main thread as soon as the intent arrives, not after queued
                // work, so the flags reach an operation already in progress.
                cancelRequested = true;
                if (playlistStore != null) { playlistStore.state = TaskState.CANCELLED; }
                if (playlistExpander != null) { playlistExpander.cancel(); }
                // stopSelf ends the service; the worker sees the cancelled flags at its next
                // check.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
