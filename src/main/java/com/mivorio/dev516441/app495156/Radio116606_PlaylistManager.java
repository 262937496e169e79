/*
 * Loads, expands and saves a playlist as queued jobs on an IntentService worker thread, selected
 * by LOAD, EXPAND, SAVE and CANCEL action intents. setStatus stores each step's status both in a
 * field and in private SharedPreferences, which lets the static loadStatus and is…Expanding
 * helpers report progress to other components. Outcomes are announced as broadcasts carrying the
 * filename, status or playlist ID. A static field holds the current playlist, so EXPAND and SAVE
 * act on what the last successful LOAD, EXPAND or setCurrentPlaylist stored. CANCEL is handled in
 * onStartCommand on the main thread by setting volatile state that the worker thread checks after
 * each step.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116606_PlaylistManager extends IntentService {
    /**
     * Preferences file for this service alone, holding only the last status name under STATUS; it
     * is kept apart from the one Radio116605_PlaylistManager uses.
     */
    private static final String SHARED_PREFS = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager";
    private static final String SHARED_PREFS_EXTRA_STATUS = "STATUS";

    /**
     * The class-specific prefix on actions and broadcasts keeps this service's intents and
     * notifications apart from those of Radio116605_PlaylistManager.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys carry no class prefix, so both manager classes use the very same key
     * strings.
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
     * Static, so it survives individual service instances; replaced only by a successful LOAD or
     * EXPAND, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile since the worker thread writes these in onHandleIntent while the main thread reads
     * or changes them in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this and nothing clears it, so any LOAD or EXPAND this instance
     * handles afterwards ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * A new store is made for each load or save, so cancelling affects only the one in use.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;


    public Radio116606_PlaylistManager() {
        // Names the worker thread that runs queued intents one after another.
        super("Radio116606_PlaylistManager");
    }


    static Playlist getCurrentPlaylist() {
        return Radio116606_PlaylistManager.currentPlaylist;
    }


    /**
     * Gives back the playlist only when the file was read and passes the age test; otherwise
     * returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with status unchanged when
     * the store was cancelled or failed.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
        Playlist playlist = null;

        fileStore = new PlaylistStore();
        if (fileStore == null) {
            return null;
        }

        try {
            // Captured before reading so load time isn't added to the file's age.
            final long now = System.currentTimeMillis();

            fileStore.load(this, filename);
            if (fileStore.isCancelled() || fileStore.hasFailed()) {
                return null;
            }

            // A max age of zero or less disables the test; otherwise a negative age, meaning a
            // timestamp ahead of the clock, or an age above the limit is stale. Example: a limit
            // of 3,600,000 ms (one hour) and a file written 90 minutes earlier gives age
            // 5,400,000, so the status is STALE and the result null.
            final long age = now - fileStore.timestamp;

            // Is the Playlist stale?
            if (maxAgeInMillisecs > 0L && (age < 0L || age > maxAgeInMillisecs)) {
                // Stale Playlist. Force it to be updated.
                setStatus(PlaylistStatus.STALE);
            }
            else {
                // Load the Playlist.
                playlist = fileStore.getPlaylist(this);
                // Only set once getPlaylist has returned without an exception.
                setStatus(PlaylistStatus.FRESH);
            }
        }
        catch (FileNotFoundException fnf) {
            // File doesn't exist.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            // A missing file is already handled as NOT_FOUND because FileNotFoundException, being
            // the subclass, is caught first; any other IOException, getPlaylist's included, is
            // logged and becomes ERROR_LOADING.
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }


    /**
     * Any component can call this to read the last committed status without binding to the
     * service; UNKNOWN is returned if nothing was stored. The value survives process restarts
     * because preferences are persistent.
     */
    static PlaylistStatus loadStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Restore the status.
        final SharedPreferences prefs =
                contextWrapper.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(SHARED_PREFS_EXTRA_STATUS)) {
            final String statusText =
                    prefs.getString(SHARED_PREFS_EXTRA_STATUS, PlaylistStatus.UNKNOWN.name());
            // Only a PlaylistStatus constant name is accepted here; valueOf throws
            // IllegalArgumentException for anything else.
            status = PlaylistStatus.valueOf(statusText);
        }

        return status;
    }


    /**
     * Allows package code to set the playlist that the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Radio116606_PlaylistManager.currentPlaylist = playlist;
    }


    /**
     * Writes the playlist to saveFilename and broadcasts the outcome; with no playlist or a null
     * or empty name it reports ERROR_SAVING and writes nothing.
     */
    private void savePlaylist(final Playlist playlist, final String saveFilename) {
        // Check that there is something to save and a destination to save the Playlist to.
        if (playlist == null || saveFilename == null || "".equals(saveFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
            return;
        }

        // Setting SAVING before creating the store means onDestroy won't cancel this store
        // mid-write.
        setStatus(PlaylistStatus.SAVING);
        fileStore = new PlaylistStore(playlist);
        if (fileStore == null) {
            return;
        }

        try {
            fileStore.save(this, saveFilename);
            setStatus(PlaylistStatus.SAVED);

            // Notify that the Playlist has been saved.
            final Intent i = new Intent();
            i.setAction(Radio116606_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra(EXTRA_FILENAME, saveFilename);
            // Returning the filename lets each receiver tie the result to its own request.
            sendBroadcast(i);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
        }
    }


    /**
     * The field feeds broadcastError and onDestroy, while the persisted copy feeds loadStatus in
     * other components.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs =
                getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFS_EXTRA_STATUS, status.name());
                // commit is synchronous, so the new value is visible to any status check made
                // after this returns.
                editor.commit();
            }
        }
    }


    /**
     * Sends the status field as it currently stands, which is why callers update the status first;
     * filename and playlist ID are included only when non-null.
     */
    private void broadcastError(final String saveFilename, final String playlistId) {
        // Notify that the error has occurred.
        final Intent i = new Intent();
        i.setAction(Radio116606_PlaylistManager.BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (saveFilename != null) {
            i.putExtra(EXTRA_FILENAME, saveFilename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }


    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == loadStatus(contextWrapper);
    }


    /**
     * These helpers go through the persisted status, not this instance's field.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus loadStatus = loadStatus(contextWrapper);
        return ((PlaylistStatus.LOADING == loadStatus || PlaylistStatus.EXPANDING == loadStatus));
    }


    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus loadStatus = loadStatus(contextWrapper);
        return (PlaylistStatus.SAVING == loadStatus || PlaylistStatus.EXPANDING == loadStatus);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * While status is SAVING the store is left running so the file write can finish; the expander
     * is cancelled regardless of status.
     */
    @Override public void onDestroy() {
        // Cancel unfinished work, but don't interrupt a save in progress.
        if (PlaylistStatus.SAVING != status) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    /**
     * Intents are handled here on the worker thread, strictly in arrival order, so an EXPAND
     * queued after a LOAD sees the playlist that LOAD set.
     */
    @Override protected void onHandleIntent(final Intent intent) {
        // Ignore null intents.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (Radio116606_PlaylistManager.ACTION_LOAD.equals(action)) {
            // Committed before the filename check so isLoadingOrExpanding reports true for the
            // whole job.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(Radio116606_PlaylistManager.EXTRA_FILENAME);
            // One day is used when no max age extra is given.
            final long maxAgeInMillisecs =
                    intent.getLongExtra(Radio116606_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                            DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

            // A cancel that arrived during the read discards the loaded playlist and reports
            // CANCELLED_LOADING, taking priority over success.
            if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else if (playlist != null) {

                // Notify that the Playlist has been loaded.
                if (playlist != null) {
                    final Intent i = new Intent();
                    i.setAction(Radio116606_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast, which carries only the filename; receivers read
                    // the playlist through getCurrentPlaylist.
                    currentPlaylist = playlist;
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                }
            }
            // Notify that the Playlist couldn't be loaded (stale, not found or failed).
			else {
				final Intent i = new Intent();
				i.setAction(Radio116606_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries why loading produced nothing: STALE, NOT_FOUND, ERROR_LOADING, or still
				// LOADING when the store signalled failure.
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(i);
			}
        }
		 else if (Radio116606_PlaylistManager.ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Get a snapshot of the current Playlist.
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Saved so later error broadcasts can still identify the playlist if expansion fails.
            final String playlistId = playlist.getId();

            // Get the resource IDs of the arrays containing the strings needed to build the
            // embedded files within the Playlist from its URL file variations.
            final int filesResId = intent.getIntExtra(Radio116606_PlaylistManager.EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(Radio116606_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(Radio116606_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(Radio116606_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

            // See if the expanded Playlist should be saved to a file.
            final String filename = intent.getStringExtra(Radio116606_PlaylistManager.EXTRA_FILENAME);
            // Requires the flag extra to be true and the filename not to be the empty string; a
            // null filename still passes, and savePlaylist later reports ERROR_SAVING for it.
            boolean saveExpandedPlaylist =
                    !"".equals(filename) &&
                            intent.getBooleanExtra(Radio116606_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;

            // If CANCEL already arrived, no expander is built.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                return;
            }
            else if (playlist != null) {
                // Expand the Playlist.
                final Resources resources = this.getResources();
                if (resources != null) {
                    // A new expander is made for each EXPAND, so a cancel reaches only the current
                    // one.
                    expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                    if (expander != null) {
                        // Add an array of strings for the URLs (file variations).
                        final String[] trackFiles = resources.getStringArray(filesResId);

                        // Add an array of strings for the Track titles.
                        final String[] trackTitles = resources.getStringArray(titlesResId);

                        // Add an array of strings for the Track descriptions.
                        final String[] trackDescriptions = resources.getStringArray(descriptionsResId);

                        // Add an array of strings for the Track types.
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // Keeps the original tracks first and appends the ones built from the four
                        // resource arrays.
                        expandedPlaylist = expander
                                .setTracks(playlist.getTracks())
                                .addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes)
                                .build();
                    }
                }
            }

            // Checked after the build so a cancel received meanwhile overrides any result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // Notify that an expanded Playlist has been created.
                if (expandedPlaylist != null) {
                    final Intent i = new Intent();
                    i.setAction(Radio116606_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before broadcasting so receivers calling getCurrentPlaylist get the
                    // expanded playlist; the broadcast carries its ID.
                    currentPlaylist = expandedPlaylist;
                    i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                    sendBroadcast(i);
                }

                // Now that the Playlist has been expanded, save it?
                if (saveExpandedPlaylist) {
                    // The optional save follows on the same thread, taking status from EXPANDED to
                    // SAVING, then SAVED or ERROR_SAVING.
                    savePlaylist(expandedPlaylist, filename);
                }
            }
            else {
                // Covers missing resources or a null result from build.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
		  else if (Radio116606_PlaylistManager.ACTION_SAVE.equals(action)) {
            // The playlist saved is whatever currentPlaylist holds when this intent runs, so a
            // SAVE queued behind an EXPAND writes the expanded version.
            setStatus(PlaylistStatus.SAVING);

            // Save the current state of the Playlist.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
		 else if (Radio116606_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand().
        }
    }


    /**
     * Called on the main thread for every intent before it is queued, which lets CANCEL reach the
     * job running on the worker thread at once; super then queues the CANCEL too, where
     * onHandleIntent ignores it.
     */
    @Override public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Radio116606_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    // Marks the store cancelled even if a save is underway, which onDestroy
                    // avoids.
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
