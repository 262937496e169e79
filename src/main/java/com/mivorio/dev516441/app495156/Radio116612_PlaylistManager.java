/*
 * Handles playlist load, expand and save requests one by one on the IntentService worker thread,
 * selected by the intent's action string, and reports each result as a broadcast carrying a
 * filename, playlist id or status extra. The playlist that a load or expand yields is held in a
 * static field, so later EXPAND and SAVE requests, and other code through getCurrentPlaylist and
 * setCurrentPlaylist, share one object. Each setStatus call writes the status to a volatile field
 * and to a private SharedPreferences file, so the static query helpers can read progress from any
 * context without a service instance. CANCEL is handled in onStartCommand on the main thread,
 * where it sets flags that the worker checks after loading and around expanding.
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

public class Radio116612_PlaylistManager extends IntentService {

    /**
     * Static, so it survives each service instance; the next LOAD, EXPAND or SAVE request reads
     * whatever the last successful load, expand or setCurrentPlaylist call stored.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced by each load and each save; it is volatile because onStartCommand and onDestroy
     * read it on the main thread while the worker may be using it.
     */
    private volatile PlaylistStore playlistCache;
    /**
     * Expander from the most recent EXPAND, kept so that a CANCEL or onDestroy can call cancel()
     * on it during a run.
     */
    private volatile PlaylistExpander playlistBuilder;
    /**
     * Mirrors the value setStatus persists; broadcastError and the PLAYLIST_NOT_LOADED broadcast
     * read it for their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND in
     * this instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    @SuppressWarnings("unused")
    public Radio116612_PlaylistManager() {
        super("Radio116612_PlaylistManager");
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it is recent enough; otherwise returns null with the
     * status set to STALE, NOT_FOUND or ERROR_LOADING. A maxAgeMillis of zero or less disables the
     * age check. Example: with the 86400000 ms default, a store stamped 90000000 ms before now
     * gives STALE and null, while one stamped 5000 ms before gives FRESH and the playlist.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistCache = new PlaylistStore();
        if (this.playlistCache != null) {
            try {
                // now is taken before load(), so time spent loading is not counted in the age.
                final long now = System.currentTimeMillis();
                this.playlistCache.load(this, filename);
                // When the cache reports cancelled or failed, nothing is read and the status remains
                // LOADING.
                if (!this.playlistCache.isCancelled() && !this.playlistCache.hasFailed()) {
                    final long ageMillis = now - this.playlistCache.timestamp;
                    // A negative age, meaning a timestamp later than now, fails this test and
                    // counts as STALE unless the age check is disabled.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        playlist = this.playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else
                        setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // This catch has to precede the IOException one, since FileNotFoundException is a
                // subclass and the later catch would otherwise make it unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads what setStatus last stored under the same preferences file name, so it works without a
     * running service and returns UNKNOWN when nothing has been stored; valueOf throws
     * IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus statusResult = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
            if (preferences.contains("STATUS"))
                statusResult = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return statusResult;
    }

    /**
     * Seeds the playlist that EXPAND and SAVE read; a later successful LOAD or EXPAND overwrites
     * it.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the
     * filename, or sets ERROR_SAVING and sends an error broadcast when the playlist is null, the
     * filename is null or empty, or the write throws.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Repeated here because the EXPAND branch calls this method directly, without going
            // through the SAVE branch that sets SAVING first.
            setStatus(PlaylistStatus.SAVING);
            // While status is SAVING, onDestroy does not touch this store, but a CANCEL in
            // onStartCommand still marks it CANCELLED.
            this.playlistCache = new PlaylistStore(playlist);
            if (this.playlistCache == null)
                return;
            try {
                this.playlistCache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field changes first, then the name is persisted with commit(), which writes
     * synchronously, so readStatus sees the new value once this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("STATUS", status.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current field, so callers set the error status before
     * calling this; the filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status, so, like the two helpers below, it reports the last stored value
     * even after the service has stopped, because nothing resets it when the service exits.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * When status is not SAVING, a store that is still pending or running is marked CANCELLED; an
     * expander that is pending or running is cancelled regardless of status.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistCache != null && (this.playlistCache.isPending() || this.playlistCache.isRunning()))
                this.playlistCache.state = TaskState.CANCELLED;
        }
        if (this.playlistBuilder != null && (this.playlistBuilder.isPending() || this.playlistBuilder.isRunning()))
            this.playlistBuilder.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time; LOAD, EXPAND and SAVE each store a starting
     * status that the static helpers can observe and then end with a broadcast, while CANCEL does
     * nothing here.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                // The default is 86400000 ms when the extra is absent; a value of 0 or less
                // accepts a stored playlist of any age.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading, because a CANCEL that arrives during load() only sets
                    // flags; in that case even a playlist that was read is discarded and the
                    // cancelled error is sent.
                    if (this.cancelled || (this.playlistCache != null && this.playlistCache.isCancelled()) || (this.playlistBuilder != null && this.playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Receivers learn the reason from the STATUS extra: STALE, NOT_FOUND or
                        // ERROR_LOADING, or LOADING when the store failed without throwing.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Local copy, so a setCurrentPlaylist call during expansion cannot change which
                // playlist gets expanded.
                final Playlist unexpandedPlaylist = currentPlaylist;
                String playlistId = null;
                if (unexpandedPlaylist != null) {
                    playlistId = unexpandedPlaylist.getId();
                    // Each resource id defaults to 0 when its extra is absent; getStringArray then
                    // throws Resources.NotFoundException, which this method does not catch.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                    // Saving requires the SAVE_AFTER_EXPANDING flag and a filename other than the
                    // empty string; a null filename passes this test, and savePlaylist then
                    // rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received before this point skips the resource reads and returns
                    // before the checks below.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    } else if (unexpandedPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            this.playlistBuilder = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                            if (this.playlistBuilder != null) {
                                // The builder is given the existing tracks first and then the four
                                // arrays; the id and name passed above come from the unexpanded
                                // playlist.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] types = resources.getStringArray(typesResId);
                                //noinspection ConstantConditions
                                playlist = this.playlistBuilder
                                        .setTracks(unexpandedPlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }
                    // A CANCEL that arrives during build() is reported here even when build()
                    // returned a playlist.
                    if (this.playlistBuilder != null && this.playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static before broadcasting means receivers, the save
                            // below and later requests all see the expanded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or a save error, and the stored
                        // status ends as SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist has been loaded, expanded or set, so there is nothing to expand
                    // and the error carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist reads the static playlist, so if nothing has been loaded, expanded
                // or set it finds null and ends with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches the request the
     * worker is running now instead of waiting in line; the intent still goes to super, which
     * queues it for the empty branch in onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                this.cancelled = true;
                if (this.playlistCache != null)
                    this.playlistCache.state = TaskState.CANCELLED;
                if (this.playlistBuilder != null)
                    this.playlistBuilder.cancel();
                // stopSelf leads to onDestroy, which cancels a store or expander that is still
                // pending or running, except a store while status is SAVING.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
