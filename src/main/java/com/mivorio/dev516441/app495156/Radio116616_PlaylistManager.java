/*
 * Handles playlist jobs in an Android IntentService, which queues intents and runs them one at a
 * time on a worker thread: load a saved playlist file, expand the current playlist with tracks
 * from four string-array resources, or save it. The playlist sits in a static field shared by all
 * callers, so expanding or saving depends on an earlier load or setCurrentPlaylist. Every step
 * stores a PlaylistStatus in private SharedPreferences that readStatus exposes to other
 * components. Each outcome is announced by a broadcast carrying the status, filename or playlist
 * ID. Cancel intents are caught in onStartCommand on the main thread and flag the running store
 * and expander.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116616_PlaylistManager extends IntentService {

    /**
     * Gives the static playlist from the last successful load or expand, or from
     * setCurrentPlaylist; null until one of those runs, and shared across service instances.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // ==============================================================================================
    // objects
    // ==============================================================================================

    private volatile PlaylistStore       store     // loads and saves the playlist file
            = null;

    /**
     * Replaced on every expand and kept afterwards, so a later load still checks its cancelled
     * flag and onDestroy can cancel it; volatile since onStartCommand reads it on the main thread.
     */
    private volatile PlaylistExpander expander    // expands the playlist from the resource arrays
            = null;

    /**
     * Written in onStartCommand on the main thread and read in onHandleIntent on the worker
     * thread; volatile makes the write visible. Nothing in this class clears it, so after a cancel
     * every later load or expand in this instance is reported cancelled.
     */
    private volatile boolean cancelled      // true once a cancel action has been received
            = false;

    /**
     * In-memory copy of the last setStatus value; broadcastError and the NOT_LOADED broadcast read
     * it, so the status must be set before broadcasting.
     */
    private volatile PlaylistStatus status  // the status of the playlist manager
            = PlaylistStatus.UNKNOWN;

    /**
     * Reads the persisted status, so any component with a context can ask without a reference to
     * the running service.
     */
    static boolean isExpanding(                         // true if the playlist is being expanded
                                                        final ContextWrapper contextWrapper
    ) {
        return (PlaylistStatus.EXPANDING == readStatus(contextWrapper)) ? true : false;
    }

    static boolean isLoadingOrExpanding(                // true if the playlist is being loaded or expanded
                                                        final ContextWrapper contextWrapper
    ) {
        PlaylistStatus status = readStatus(contextWrapper);

        return     (PlaylistStatus.LOADING   == status)
                || (PlaylistStatus.EXPANDING == status);
    }

    /**
     * Only the persisted values SAVING and EXPANDING give true; for example SAVED or ERROR_SAVING
     * give false.
     */
    static boolean isSavingOrExpanding(                 // true if the playlist is being saved or expanded
                                                        final ContextWrapper contextWrapper
    ) {
        PlaylistStatus status = readStatus(contextWrapper);

        return     (PlaylistStatus.SAVING    == status)
                || (PlaylistStatus.EXPANDING == status);
    }

    /**
     * Static, so the playlist outlives one service instance and is reachable through
     * getCurrentPlaylist; LOAD and EXPAND replace it, SAVE only reads it.
     */
    private static Playlist currentPlaylist   // current playlist
            = null;

    static void setCurrentPlaylist(            // set the new playlist
                                               final Playlist otherPlaylist
    ) {
        currentPlaylist = otherPlaylist;
    }

    /**
     * Shares its preferences file name and STATUS key with setStatus; with no key stored yet, as
     * before the first job, the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(          // return the playlist's status
                                               final ContextWrapper contextWrapper
    ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs
                = contextWrapper.getSharedPreferences
                (
                        "com.mivorio.dev516441.app495156.Radio116616.PlaylistManager",
                        Context.MODE_PRIVATE
                );

        if  (sharedPrefs != null) {
            if  (
                    sharedPrefs.contains("STATUS")
                    ) {
                // PlaylistStatus.valueOf throws IllegalArgumentException for a string that is not
                // a constant name, so only setStatus should write this key.
                status = PlaylistStatus.valueOf(
                        sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())
                );
            }
        }

        return status;
    }

    // ==============================================================================================
    // constructor
    // ==============================================================================================

    public Radio116616_PlaylistManager() {
        // IntentService gives its worker thread this name.
        super("Radio116616_PlaylistManager");
    }

    // ==============================================================================================
    // lifecycle
    // ==============================================================================================

    @Override
    public void onCreate() {

        // invoke the superclass's onCreate method.
        super.onCreate();
    }

    /**
     * Cancels background work when the service stops, for instance after stopSelf in
     * onStartCommand; the store is left alone while the manager status is SAVING, and the expander
     * is cancelled only if running or pending.
     */
    @Override
    public void onDestroy() {

        // cancel the store task
        if  (     (PlaylistStatus.SAVING != status) // a save is not cancelled
                   && (null != store)
                   && (      (store.isRunning())
                          || (store.isPending())
                   )
        ) {
            store.state = TaskState.CANCELLED;
        }

        // cancel the expand task
        if  (
                    (null != expander)
                        && (     (expander.isRunning())
                              || (expander.isPending())
                           )
            ) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // ==============================================================================================
    // processing
    // ==============================================================================================

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread, one intent at a time in arrival order, so a
        // LOAD queued ahead of an EXPAND completes before the expand reads currentPlaylist.
        if  (null != intent) {

            String action = intent.getAction();

            // LOAD goes to LOADING, then to whatever loadPlaylist sets (FRESH, STALE, NOT_FOUND or
            // ERROR_LOADING), and finishes with a LOADED, NOT_LOADED or ERROR broadcast.
            if      ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String  filename     = intent.getStringExtra ("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                // Without this extra the default applies; 0 or a negative value disables the
                // staleness check in loadPlaylist.
                long    maxAge       = intent.getLongExtra   ("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // one day
                Playlist playlist    = null;

                // A null or empty filename skips the load and ends in ERROR_LOADING below.
                if  (
                            (  null != filename)
                            && !"".equals(filename)
                        ) {

                    // load the playlist from the store
                    playlist = loadPlaylist
                            (
                                    filename,
                                    maxAge
                            );

                    // A cancel beats a loaded result: if the flag or either task is cancelled, any
                    // playlist just read is discarded. The expander test also matches one left
                    // cancelled by an earlier expand in this instance.
                    if  (
                            (cancelled)                                 // a cancel was requested
                                    || (
                                        (null != store)
                                            && (store.isCancelled())    // the store was cancelled
                                    )
                                    ||
                                    (
                                        (null != expander)
                                            && (expander.isCancelled()) // the expander was cancelled
                                    )
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (null != playlist) {

                        if  (null != playlist) {

                            // broadcast intent success
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction  ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sendBroadcast so receivers calling getCurrentPlaylist
                            // on this broadcast get the new playlist.
                            setCurrentPlaylist(playlist);
                            loadedIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }
                    }

                    // the playlist could not be loaded
                    else {

                        // broadcast NOTLoaded
                        Intent loadedIntent = new Intent();
                        // Reached when loadPlaylist returned null without a cancel. Receivers
                        // learn why from STATUS: STALE, NOT_FOUND or ERROR_LOADING; FRESH when the
                        // store produced no playlist; or LOADING when the store failed without an
                        // exception.
                        loadedIntent.setAction  ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
                        loadedIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loadedIntent);
                    }
                }

                // invalid filename
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.EXPAND".equals(action)) {

                // EXPAND uses the playlist already in currentPlaylist; with no earlier load or
                // setCurrentPlaylist it ends in ERROR_EXPANDING without filename or ID.
                setStatus(PlaylistStatus.EXPANDING);

                // retrieve the playlist and playlist id
                // determine if we need to save it after expanding
                Playlist playlist
                        = currentPlaylist;

                if (null != playlist) {

                    // extract the id
                    String      playlistId  = playlist.getId();

                    // A missing resource extra stays 0, which names no resource, so all four
                    // extras are needed for the getStringArray calls below.
                    int filesResId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
                            0
                    );
                    int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
                            0
                    );
                    int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0
                    );
                    int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0
                    );

                    String  filename    = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                    boolean saveExpand  = false;
                    // Saving follows only when the flag extra is true. A null filename passes this
                    // empty-string test, and savePlaylist then reports ERROR_SAVING after the
                    // expanded broadcast.
                    if  (
                                !"".equals(filename)
                            &&  intent.getBooleanExtra(
                                    "com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false
                            )

                        ) {
                        saveExpand = true;
                    }

                    Playlist expandedPlaylist = null;

                    // the expand may have just been cancelled
                    if      (cancelled) {
                        // Tested before any resource is read, so a cancel that came in while this
                        // intent waited in the queue ends the job at once, with the playlist ID in
                        // the error broadcast.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (null != playlist) {
                        Resources resources = getResources();
                        if  (null != resources) {
                            // The new expander replaces any earlier one, so cancellation from
                            // onStartCommand or onDestroy reaches the current expansion.
                            expander = new PlaylistExpander(
                                    playlist.getId(),
                                    playlist.getName()
                            );
                            if  (null != expander) {
                                String[] files          = resources.getStringArray(filesResId);
                                String[] titles         = resources.getStringArray(titlesResId);
                                String[] descriptions   = resources.getStringArray(descriptionsResId);
                                String[] trackTypes     = resources.getStringArray(trackTypesResId);

                                // Begins with the current playlist's tracks, appends entries from
                                // the four parallel arrays, and builds with the ID and name given
                                // to the expander above.
                                expandedPlaylist = expander.setTracks(playlist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // the expander was cancelled
                    if  (
                                (null != expander)
                                && expander.isCancelled()
                            ) {
                        // A cancel that lands during the build is caught here even when build
                        // returned a playlist, so no expanded result is published.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    // expansion succeeded
                    else if (expandedPlaylist != null) {
                        // EXPANDED comes before the broadcast; a following save moves the status
                        // to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // broadcast the playlist expanded event
                        if  (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            // Swapped in before sending so a receiver reading getCurrentPlaylist
                            // sees the expanded playlist, the same one the save below writes.
                            setCurrentPlaylist(expandedPlaylist);
                            expandedIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // save the playlist after expanding
                        if  (saveExpand) {
                            this.savePlaylist(
                                    expandedPlaylist,
                                    filename
                            );
                        }
                    }

                    // the expansion produced no playlist
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

                // there is no playlist to expand
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // PlaylistManagerActions.SAVE
            else if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.SAVE".equals(action)) {

                // SAVE writes the static playlist; savePlaylist reports ERROR_SAVING for a null
                // playlist or a null or empty filename.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");

                savePlaylist(
                        currentPlaylist,
                        filename
                );
            }
            // PlaylistManagerActions.CANCEL is handled in onStartCommand
            else if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches a
     * job already in progress instead of waiting behind it.
     */
    @Override
    public int onStartCommand(
            Intent  intent,
            int     flags,
            int     startId
                            ) {

        // a cancel action stops the running load or expand and the service itself

        if  (null != intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag goes first so a job that has not reached its checks yet still sees the
                // cancel when no store or expander exists.
                cancelled = true;

                // cancel the store
                if  (null != store) {
                    store.state = TaskState.CANCELLED;
                }

                // cancel the expander
                if  (null != expander) {
                    expander.cancel();
                }

                // Stopping the service triggers onDestroy, which repeats the task cancellation.
                stopSelf();
            }
        }

        // The cancel intent is still handed on; if it reaches onHandleIntent, the CANCEL branch
        // there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    // ==============================================================================================
    // savePlaylist
    // ==============================================================================================

    /**
     * Saves a Playlist to a filesystem file.
     *
     * @param       playlist            the playlist to save
     * @param       filename            simple filename payload for this save
     */

    private void savePlaylist(
            Playlist    playlist,
            String      filename
    ) {

        // we have a filename to save the playlist as
        if  (
                (null != playlist)
                        && (null != filename)
                        && !"".equals(filename)
                ) {

            // Also reached after an expand with the save flag, where the status was EXPANDED,
            // hence setting it again.
            setStatus(PlaylistStatus.SAVING);

            // Held in the field so onStartCommand can mark this save cancelled; onDestroy skips a
            // store while the status is SAVING.
            store = new PlaylistStore(playlist);

            if  (null == store) {
                return;
            }

            try {
                // Success means save returned without throwing an IOException.
                store.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                // broadcast intent success
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);

                // The early return skips the error report below, which covers both invalid input
                // and a failed write.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached for a null playlist, a null or empty filename, or an IOException from save; the
        // ERROR broadcast carries ERROR_SAVING plus the filename when present.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Persists to the preferences file and key read by readStatus, so other components can observe
     * the status.
     */
    private void setStatus(PlaylistStatus status) {

        // remember the status and persist it for readStatus
        this.status = status;

        SharedPreferences sharedPrefs
                = getSharedPreferences
                (
                        "com.mivorio.dev516441.app495156.Radio116616.PlaylistManager",
                        Context.MODE_PRIVATE
                );

        if  (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if  (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(
                        "STATUS",
                        status.name()
                );
                // commit writes synchronously, so readStatus already returns the new value once
                // setStatus is done.
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * Sends ERROR with this.status as STATUS, so callers must set the status first. Filename and
     * playlist ID are added only if non-null: load and save errors carry a filename, expand errors
     * an ID.
     */
    private void broadcastError(String filename, String playlistId) {
        // broadcast the error with the current status
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
        if  (null != filename) {
            errorIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
        }
        if  (null != playlistId) {
            errorIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * Loads a Playlist from a filesystem file.
     *
     * @param       filename            simple filename payload for this load
     * @param       maxAgeMillisecs     the time window during which a saved playlist is valid
     *                                  if <= 0 then the playlist is loaded without staleness checking
     */

    private Playlist loadPlaylist(
            String  filename,
            long    maxAgeMillisecs

    ) {
        Playlist playlist = null;

        // A new store per load; the field lets onStartCommand cancel it and lets onHandleIntent
        // test isCancelled once this returns.
        store = new PlaylistStore();

        if  (null != store) {
            try {
                // Taken before the load starts, so the age counts from the beginning of the
                // request.
                long now = System.currentTimeMillis();

                // load the filesystem file into the store
                store.load(this, filename);

                // guard against cancellation and failure
                if  (
                        !store.isCancelled()
                                && !store.hasFailed()
                        ) {
                    // the age of the saved playlist
                    long playlistAge   = now - store.timestamp;

                    // check for staleness if a duration was provided
                    if (
                            maxAgeMillisecs > 0
                                    &&
                                    (
                                            (playlistAge < 0) // saved in the future
                                                    ||
                                                    (playlistAge > maxAgeMillisecs) // too old
                                    )
                            ) {
                        // With maxAge 86400000 and a file saved 90000000 ms ago, the age exceeds
                        // the limit and the result is STALE. A timestamp 1000 ms in the future
                        // gives age -1000, also STALE. The playlist stays null.
                        setStatus(PlaylistStatus.STALE);
                    }

                    else {
                        // NB We can get a null playlist even if the store has not been flagged failed
                        playlist = store.getPlaylist(this);
                        // FRESH is set even if getPlaylist returns null, and onHandleIntent then
                        // sends NOT_LOADED with status FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // it is okay if the file is not there
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Any other I/O error; FileNotFoundException is caught ahead of this because it is
                // a subclass of IOException.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Non-null only after an uncancelled, unfailed load that passed the age check; a cancelled
        // or failed store sets no status here, so it remains LOADING.
        return playlist;
    }
}
