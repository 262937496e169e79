/*
 * Owns the in-memory audio cache and acts on it for start intents and binder calls. Store methods
 * forward to the cache field. Downloads, saves and loads are handed to the FileDownloader,
 * AudioCacheSaver and AudioCacheLoader services by intent, and their results come back through
 * three receivers registered in onCreate, which update the cache and rebroadcast AudioCache
 * actions. The fields saving, savingFile, loading, loadingFile, loadedFile and pendingFile are
 * shared with those receivers and record which file operation is running. Switching cache files
 * goes through loadCache, which saves the loaded file first and leaves the load to the saver
 * receiver.
 */
package com.mivorio.dev516441.app495156;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the cache of downloaded audio files, starts downloads, saves and loads of the cache
 * and broadcasts changes of its state.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    /**
     * Read by every delegate below and replaced by the loader receiver with each loaded map;
     * onDestroy sets it to null, which is why each delegate checks for null.
     */
    AudioCacheStore cache = new AudioCacheMap();
    CacheListener listener;
    private final Handler handler = new Handler();
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    /**
     * saving and savingFile describe the save in progress; startSave skips a file equal to
     * savingFile, and the saver receiver only accepts broadcasts for that file.
     */
    boolean saving;
    String savingFile;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * loading and loadingFile play the same role for loads and are checked by startLoad and the
     * loader receiver.
     */
    boolean loading;
    String loadingFile;
    /**
     * Empty until the loader receiver reports a finished load. loadCache treats empty as nothing
     * loaded and loads at once, and onDestroy saves back to this file.
     */
    String loadedFile = "";
    /**
     * File to load once the current save ends. loadCache sets it and the saver receiver consumes
     * it; empty means nothing is queued.
     */
    String pendingFile = "";

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 on, receivers are registered with RECEIVER_NOT_EXPORTED so broadcasts from
        // other apps do not reach them; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(receiver, filter);
    }

    private void startSave(String filePath) {
        // Nothing happens for an empty path, a null cache, or a file that is already being saved.
        if (null != filePath && filePath.length() > 0)
            if (null != cache)
                if (!filePath.equals(savingFile)) {
                    final Intent intent = new Intent(this, AudioCacheSaver.class);
                    // The whole map travels in the intent, so cache must be an AudioCacheMap here
                    // or the cast throws.
                    final AudioCacheMap cacheMap = (AudioCacheMap) cache;
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.AUDIO_CACHE", cacheMap);
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.FILENAME", filePath);
                    // The flags are set before startService so the saver receiver can match the
                    // outcome broadcast.
                    saving = true;
                    savingFile = filePath;
                    AudioCacheService.this.startService(intent);
                }
    }

    /**
     * Each store method forwards to cache. While cache is null it returns an empty item, "", NONE
     * or false, or does nothing.
     */
    @Override
    public final CacheItem getItem(String uri) {
        return (null == cache) ? CacheItem.empty() : cache.getItem(uri);
    }

    @Override
    public final String getCacheFolder() {
        return (null == cache) ? "" : cache.getCacheFolder();
    }

    @Override
    public final void setListener(CacheListener listener) {
        // Only kept on the service; the cache itself keeps the CacheStateListener set in onCreate
        // or by the loader receiver.
        this.listener = listener;
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (null != cache)
            cache.setProgress(uri, progress);
    }

    @Override
    public final void setStatus(String uri, int status, CacheState state) {
        if (null != cache)
            cache.setStatus(uri, status, state);
    }

    @Override
    public final void setState(String uri, CacheState state) {
        if (null != cache)
            cache.setState(uri, state);
    }

    @Override
    public final void setPath(String uri, String path) {
        if (null != cache)
            cache.setPath(uri, path);
    }

    /**
     * Sent by the downloader receiver once a file is fully downloaded, carrying the uri, the file
     * path and the autoplay flag of the request.
     */
    final void broadcastDownloaded(String uri, String path, boolean autoPlay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", autoPlay);
        AudioCacheService.this.sendBroadcast(intent);
    }

    @Override
    public final void setCompleted(String uri, boolean completed) {
        if (null != cache)
            cache.setCompleted(uri, completed);
    }

    /**
     * Returns true when the file is already cached on disk or a download was started, and false
     * for a null cache, an empty uri or unavailable storage. When overwrite is false and a cached
     * entry's file still exists, no download happens: the entry is set to READY and
     * ALREADY_IN_CACHE is broadcast instead.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoPlay) {
        if (null != cache && null != uri && uri.length() > 0) {
            if (!overwrite && cache.isCached(uri)) {
                final String path = cache.getPath(uri);
                // A cached entry whose file is gone from disk falls through to a fresh download.
                if (new File(path).exists()) {
                    cache.setState(uri, CacheState.READY);
                    final Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", uri);
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", autoPlay);
                    AudioCacheService.this.sendBroadcast(intent);
                    return true;
                }
            }
            if (CacheSettings.isStorageAvailable()) {
                cache.setState(uri, CacheState.QUEUED);
                new File(cache.getCacheFolder()).mkdirs();
                // A new path is generated and stored before the intent is built, so TO_PATH reads
                // back the stored value.
                final String path = cache.generatePath(uri);
                cache.setPath(uri, path);
                final Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev516441.app495156.extra.TO_PATH", cache.getPath(uri));
                intent.putExtra("com.mivorio.dev516441.app495156.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", autoPlay);
                // The overwrite argument only decides the cache check above; the downloader always
                // receives false here.
                intent.putExtra("com.mivorio.dev516441.app495156.extra.OVERWRITE", false);
                final ArrayList<String> mimeTypes = new ArrayList<>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev516441.app495156.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
                this.startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Three methods send the ERROR action and differ only in extras. This one sends an empty FILE,
     * broadcastFileError sends its argument as FILE, and broadcastErrorMessage adds ERROR_MESSAGE
     * next to the uri.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FILE", "");
        AudioCacheService.this.sendBroadcast(intent);
    }

    final void broadcastStatus(String uri, CacheState state) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent by its enum name, for example DOWNLOADING as the string "DOWNLOADING".
        intent.putExtra("com.mivorio.dev516441.app495156.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FILE", uri);
        AudioCacheService.this.sendBroadcast(intent);
    }

    final void broadcastDownloading(String uri, String path) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.TO_PATH", path);
        AudioCacheService.this.sendBroadcast(intent);
    }

    @Override
    public final boolean hasItem(String uri) {
        return (null != cache) && cache.hasItem(uri);
    }

    final void broadcastDeleted(String uri, String path) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.TO_PATH", path);
        AudioCacheService.this.sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(String uri) {
        return (null != cache) && cache.isCached(uri);
    }

    @Override
    public final CacheState getState(String uri) {
        return (null == cache) ? CacheState.NONE : cache.getState(uri);
    }

    final void broadcastErrorMessage(String uri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FILE", uri);
        AudioCacheService.this.sendBroadcast(intent);
    }

    @Override
    public final String getPath(String uri) {
        return (null == cache) ? "" : cache.getPath(uri);
    }

    @Override
    public final String getTempPath(String uri) {
        return (null == cache) ? "" : cache.getTempPath(uri);
    }

    @Override
    public final String generatePath(String uri) {
        return (null == cache) ? "" : cache.generatePath(uri);
    }

    /**
     * Starts AudioCacheLoader for the file unless the path is empty, the cache is null or the same
     * file is already loading; it does not check whether a save is running. It is package-private
     * because the saver receiver calls it for pendingFile.
     */
    final void startLoad(String filePath) {
        if (null != filePath && filePath.length() > 0)
            if (null != cache)
                if (!filePath.equals(loadingFile)) {
                    final Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.mivorio.dev516441.app495156.extra.FILENAME", filePath);
                    loading = true;
                    loadingFile = filePath;
                    AudioCacheService.this.startService(intent);
                    // A load of the queued file satisfies the queue, so pendingFile is cleared.
                    if (filePath.equals(pendingFile))
                        pendingFile = "";
                }
    }

    /**
     * For a non-empty path there are three cases. If nothing is loaded yet, the file is loaded
     * directly. If another file is loaded, the path is queued and the loaded file is saved first.
     * If the same file is loaded, only a queued switch is cleared. Example: loadedFile is a.dat
     * and loadCache(b.dat) is called, so pendingFile becomes b.dat, a.dat is saved, and the saver
     * receiver then starts loading b.dat.
     */
    public final void loadCache(String filePath) {
        if (null != filePath && filePath.length() > 0)
            if (null == loadedFile || loadedFile.length() == 0)
                startLoad(filePath);
            else if (!filePath.equals(loadedFile)) {
                // Save the current cache first; the new one is loaded once saving is done
                pendingFile = filePath;
                startSave(loadedFile);
            } else
                pendingFile = "";
    }

    /**
     * Only an entry in DOWNLOADING state gets a CANCEL intent to the downloader; QUEUED and other
     * states are left as they are. The entry's state changes only when the downloader's CANCELLED
     * broadcast reaches the downloader receiver.
     */
    public final void cancelDownload(String uri) {
        if (null != cache && null != uri && uri.length() > 0) {
            final CacheState state = cache.getState(uri);
            if (state != CacheState.QUEUED && state == CacheState.DOWNLOADING) {
                final Intent intent = new Intent("com.mivorio.dev516441.app495156.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", uri);
                AudioCacheService.this.startService(intent);
            }
        }
    }

    /**
     * Returns true for any cached uri while storage is available, even when there is no path to
     * delete. The file is deleted by a FileDeleteTask, which then marks the entry.
     */
    public final boolean deleteItem(String uri) {
        if (null != cache && null != uri && uri.length() > 0 && CacheSettings.isStorageAvailable() && cache.isCached(uri)) {
            final String path = cache.getPath(uri);
            if (null != path && path.length() > 0) {
                // When the file is already gone, the entry is reset at once to not completed and
                // READY, without starting a task.
                if (new File(path).exists())
                    new FileDeleteTask(this, uri, path).execute(path);
                else {
                    cache.setCompleted(uri, false);
                    cache.setState(uri, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    final void broadcastSaved(String filePath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FILENAME", filePath);
        AudioCacheService.this.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filePath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FILENAME", filePath);
        AudioCacheService.this.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filePath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FILENAME", filePath);
        AudioCacheService.this.sendBroadcast(intent);
    }

    final void broadcastFileError(String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app495156.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app495156.extra.FILE", file);
        AudioCacheService.this.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A null cache or the shared EMPTY map is replaced with a fresh map, so the listener below
        // is not set on EMPTY.
        if (null == cache || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setListener(new CacheStateListener(this));
        // Each receiver is created and registered only while its field is null, so a repeated
        // onCreate does not register it twice; onDestroy sets the fields back to null.
        if (downloaderReceiver == null) {
            final IntentFilter downloaderActionFilter = new IntentFilter("com.mivorio.dev516441.app495156.FileDownloader.broadcast.DOWNLOADED");
            downloaderActionFilter.addAction("com.mivorio.dev516441.app495156.FileDownloader.broadcast.DOWNLOADING");
            downloaderActionFilter.addAction("com.mivorio.dev516441.app495156.FileDownloader.broadcast.CANCELLED");
            downloaderActionFilter.addAction("com.mivorio.dev516441.app495156.FileDownloader.broadcast.ERROR");
            downloaderActionFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (null != downloaderReceiver)
                registerAppReceiver(downloaderReceiver, downloaderActionFilter);
        }
        if (saverReceiver == null) {
            final IntentFilter downloaderActionFilter = new IntentFilter("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.SAVED");
            downloaderActionFilter.addAction("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.CANCELLED");
            downloaderActionFilter.addAction("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.ERROR");
            downloaderActionFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (null != saverReceiver) {
                registerAppReceiver(saverReceiver, downloaderActionFilter);
                // The save and load flags are reset when their receiver is registered, so no save
                // or load counts as running at start.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            final IntentFilter downloaderActionFilter = new IntentFilter("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.LOADED");
            downloaderActionFilter.addAction("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.CANCELLED");
            downloaderActionFilter.addAction("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.ERROR");
            downloaderActionFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (null != loaderReceiver) {
                registerAppReceiver(loaderReceiver, downloaderActionFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, like the saver and loader receivers.
     */
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    @Override
    public void onDestroy() {
        // Receivers are unregistered first so that no late broadcast can touch the cache while it
        // is being dropped.
        if (null != downloaderReceiver) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (null != saverReceiver) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (null != loaderReceiver) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // savingFile was just cleared, so this save is not skipped as a duplicate. It must run
        // before cache is set to null because startSave reads the map. With nothing loaded,
        // loadedFile is empty and no save starts.
        startSave(loadedFile);
        if (null != cache) {
            // The CacheStateListener set in onCreate is detached before the cache is dropped.
            cache.setListener((CacheListener) null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        // START only brings the service up. All paths return START_NOT_STICKY, so the system does
        // not recreate the service after killing it unless new start intents arrive.
        if (action.equals("com.mivorio.dev516441.app495156.AudioCache.action.START"))
            return Service.START_NOT_STICKY;
        else if (action.equals("com.mivorio.dev516441.app495156.AudioCache.action.SAVE_CACHE")) {
            // SAVE_CACHE and LOAD_CACHE fall back to a fixed default file name when FILENAME is
            // missing or empty. They call startSave and startLoad directly, without the
            // save-before-load step of loadCache.
            String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
            if (null == filename || filename.length() == 0)
                filename = "com.mivorio.dev516441.app495156_cache.dat";
            startSave(filename);
        } else if (action.equals("com.mivorio.dev516441.app495156.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
            if (null == filename || filename.length() == 0)
                filename = "com.mivorio.dev516441.app495156_cache.dat";
            startLoad(filename);
        } else if (action.equals("com.mivorio.dev516441.app495156.AudioCache.action.SET_ITEM")) {
            // Nothing is done for this action
        } else if (action.equals("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD"))
            download(intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI"),
                    intent.getBooleanExtra("com.mivorio.dev516441.app495156.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false));
        else if (action.equals("com.mivorio.dev516441.app495156.AudioCache.action.DELETE"))
            deleteItem(intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI"));
        return Service.START_NOT_STICKY;
    }
}
