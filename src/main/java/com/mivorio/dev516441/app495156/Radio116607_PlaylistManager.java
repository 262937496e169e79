/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent's action string, and reports each outcome by broadcast. LOAD reads a
 * PlaylistStore from a named file, accepts it only if it is young enough, and publishes it in the
 * static currentPlaylist. EXPAND builds a larger playlist from that static one plus four
 * string-array resources, and SAVE writes the static playlist to a file. Each stage goes through
 * setStatus into both the status field and a private SharedPreferences file, which the static
 * getStatus and is* helpers read from other components. CANCEL is acted on in onStartCommand
 * before it is queued, so EXPAND and SAVE depend on an earlier LOAD or setCurrentPlaylist.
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

public class Radio116607_PlaylistManager extends IntentService {
	/**
	 * Written on the worker thread and read in onDestroy on the main thread; broadcastError also
	 * copies it into the STATUS extra, so it must be set before any error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by onStartCommand on the main thread and polled by the worker; nothing in this class
	 * sets it back to false for the life of the instance.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Holds whichever store loadPlaylist or savePlaylist created last, so CANCEL and onDestroy can
	 * reach the operation in progress.
	 */
	private volatile PlaylistStore cache;
	/**
	 * Holds the expander from the most recent EXPAND; LOAD's cancellation check also reads it.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Shared by all instances and outlives the service: LOAD and EXPAND replace it, while EXPAND
	 * and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	public Radio116607_PlaylistManager() {
		// The name given to IntentService labels its worker thread.
		super("Radio116607_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the load neither failed nor was cancelled and the file
	 * is young enough; otherwise returns null, with status STALE, NOT_FOUND or ERROR_LOADING, or
	 * still LOADING when the store reported cancellation or failure.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist result = null;
		cache = new PlaylistStore();
		if (cache != null) {
		    // The FileNotFoundException handler has to stay ahead of the IOException one because
		    // it is a subclass; a missing file gives NOT_FOUND and any other read error gives
		    // ERROR_LOADING.
		    try {
		    	// The clock is read before the load, so the age is measured from when the request
		    	// began rather than after a slow read.
		    	long nowMillis = System.currentTimeMillis();
				cache.load(this, fileName);
	    		if (!(cache.isCancelled() || cache.hasFailed())) {
	        		// Example: with the default 86,400,000 ms limit, a file saved 10 hours earlier
	        		// has an age of 36,000,000 ms and counts as FRESH.
	        		long fileAgeMillis = nowMillis - cache.timestamp;
	        		// A limit of zero or less turns off the age check, and a negative age
	        		// (timestamp ahead of the clock) counts as stale; a limit of 3,600,000 with an
	        		// age of 7,200,000 gives STALE and a null result.
	        		if ((maxAgeMillis <= 0L) || ((fileAgeMillis >= 0L) ? (fileAgeMillis <= maxAgeMillis) : false)) {
	    	    		result = cache.getPlaylist(this);
	    	    		setStatus(PlaylistStatus.FRESH);
	        		} else {
	        			setStatus(PlaylistStatus.STALE);
	        		}
	    		}
		    } catch (FileNotFoundException e) {
		    	// File not found, has not been saved.
		    	setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Reads the status that setStatus last saved, so activities can check progress without
	 * binding; it is UNKNOWN only when nothing has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// This preferences name and the STATUS key must match those in setStatus, or readers will
		// always see UNKNOWN.
		SharedPreferences sp = cw.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		return result;
	}

	/**
	 * Lets another component supply the playlist that a later EXPAND or SAVE will use, without a
	 * LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty name gives ERROR_SAVING plus an error broadcast.
	 * Otherwise the new store goes into cache while status is SAVING, which onDestroy checks so
	 * that it leaves a write alone.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if (cache != null) {
        		try {
					cache.save(this, fileName);
	        		// SAVED is recorded only after save returns without an exception, and before
	        		// the broadcast, so a receiver calling getStatus already sees it.
	        		setStatus(PlaylistStatus.SAVED);
        			// Broadcast saved playlist info.
    	    		Intent b = new Intent();
    	    		b.setAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_SAVED");
    	    		b.addCategory(Intent.CATEGORY_DEFAULT);
    	    		b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", fileName);
    	    		sendBroadcast(b);
				} catch (IOException e) {
					e.printStackTrace();
        			setStatus(PlaylistStatus.ERROR_SAVING);
    				broadcastError(fileName, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so the stored value is in place before the broadcast that
	 * usually follows, and a receiver querying getStatus sees the new stage.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("STATUS", playlistStatus.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Callers set status first because the STATUS extra copies the field; the filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent b = new Intent();
		b.setAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.ERROR");
		b.addCategory(Intent.CATEGORY_DEFAULT);
		b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(b);
	}
	
	/**
	 * All three helpers read the persisted value, which keeps the last stage written even after
	 * the service stops, since nothing here resets it to UNKNOWN.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		boolean result = false;
		PlaylistStatus status = getStatus(cw);
		result = (status == PlaylistStatus.EXPANDING);
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		boolean result = false;
		PlaylistStatus status = getStatus(cw);
		result = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		boolean result = false;
		PlaylistStatus status = getStatus(cw);
		result = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left running while SAVING so a write is not interrupted; otherwise a pending
		// or running load is cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING) {
			// Cancel any load operation.
			if (cache != null) {
				if (cache.isPending() || cache.isRunning()) {
					cache.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			// Cancel any expand operation.
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    // Intents arrive here one at a time on the worker thread, in the order they were started.
	    if (intent != null) {
	        final String action = intent.getAction();
	        if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.LOAD".equals(action)) {
        		// Load a playlist from persistent storage, and store it in 
        		// a static variable for retrieval from an activity.
        		setStatus(PlaylistStatus.LOADING);
        		String fileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
	    		// The default maximum age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	    		long maxAgeMillis = intent.getLongExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);	    		
        		if ((fileName == null) || ("".equals(fileName))) {
        			// Empty/no filename specified.
        			setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(fileName, null);
        		} else {
    	    		// Load the playlist from local storage if it's not too old.
        			Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
    	    		// Cancellation is checked first, so a CANCEL that arrived during the load wins
    	    		// even if a playlist was read.
    	    		if (cancelled || ((cache != null) && cache.isCancelled()) || ((expander != null) && expander.isCancelled())) {
    	    			// Load operation was cancelled.
    	    			setStatus(PlaylistStatus.CANCELLED_LOADING);
    	    			broadcastError(fileName, null);
    	    		} else if (playlist != null) {
    	    			if (playlist != null) {
    		        		// Broadcast loaded playlist info.
    		        		Intent b = new Intent();
    		        		b.setAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		        		b.addCategory(Intent.CATEGORY_DEFAULT);
    		        		// The static is set before the broadcast, so a receiver calling
    		        		// getCurrentPlaylist gets the new playlist; status stays FRESH from
    		        		// loadPlaylist.
    		        		currentPlaylist = playlist;
    		        		b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", fileName);
    		        		sendBroadcast(b);
    	    			}
    	    		} else {
		        		// Broadcast not loaded info.
		        		Intent b = new Intent();
		        		b.setAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		        		b.addCategory(Intent.CATEGORY_DEFAULT);
		        		// The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND,
		        		// ERROR_LOADING, or LOADING when the store itself reported failure.
		        		b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
		        		b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", fileName);
		        		sendBroadcast(b);
    	    		}
        		}
	        } else if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.EXPAND".equals(action)) {
	        	// Expand a playlist wrt the previously loaded static variable, and store it in 
        		// the static variable for retrieval from an activity.  If saveAfterExpanding is true, 
	        	// then also save the playlist to persistent storage.
        		setStatus(PlaylistStatus.EXPANDING);
        		Playlist playlist = null;
	    		boolean saveAfterExpanding = false;
	    		String fileName = null;
        		// Copies the static into a local, so later code builds from one source even if
        		// another component calls setCurrentPlaylist meanwhile.
        		Playlist sourcePlaylist = currentPlaylist;
        		if (sourcePlaylist != null) {
        			String playlistId = sourcePlaylist.getId();
    	    		// A resource id that is absent from the intent defaults to 0.
    	    		int filesResourceId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", 0);
    	    		int titlesResourceId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", 0);
    	    		int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    	    		int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    	    		fileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
    	    		saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
    	    		// An empty name turns the save off, but a null name with the flag set still
    	    		// reaches savePlaylist, which then reports ERROR_SAVING.
    	    		if ("".equals(fileName)) {
    	    			saveAfterExpanding = false;
    	    		}
    	    		// Checked once before building; a CANCEL that arrives during the build is seen
    	    		// later through the expander's own state.
    	    		if (cancelled) {
    	    			// Expand operation was cancelled.
    	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    			broadcastError(null, playlistId);
    	    			return;
    	    		} else {
    		    		// Expand the playlist.
	    	    		if (sourcePlaylist != null) {
	    	    			Resources res = getResources();
	    	    			if (res != null) {
	        	    			// The expander is stored in the field before building so
	        	    			// onStartCommand and onDestroy can cancel it mid-build.
	        	    			expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
	        	    			if (expander != null) {
	        	    				String[] files = res.getStringArray(filesResourceId);
	        	    				String[] titles = res.getStringArray(titlesResourceId);
	        	    				String[] descriptions = res.getStringArray(descriptionsResourceId);
	        	    				String[] trackTypes = res.getStringArray(trackTypesResourceId);
	        	    				// The builder starts from the source playlist's tracks, adds
	        	    				// entries from the four resource arrays, and produces the new
	        	    				// playlist.
	        	    				playlist = expander.setTracks(sourcePlaylist.getTracks()).
	    	    				    addTracks(files, titles, descriptions, trackTypes).
	    	    				    build();
	    	    				}
	    	    			}
	    	    		}
    	    		}
    	    		// A cancel during the build gives CANCELLED_EXPANDING even when build returned
    	    		// a playlist, and the static is then left unchanged.
    	    		if (expander != null && expander.isCancelled()) {
    	    			// Expand operation was cancelled.
    	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    			broadcastError(null, playlistId);
    	    		} else if (playlist != null) {
    	        		setStatus(PlaylistStatus.EXPANDED);
    	    			if (playlist != null) {
        	        		// Broadcast expanded playlist info.
        	        		Intent b = new Intent();
        	        		b.setAction("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	        		b.addCategory(Intent.CATEGORY_DEFAULT);
        	        		currentPlaylist = playlist;
        	        		b.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
        	        		sendBroadcast(b);
        	        		// With saving requested, status moves from EXPANDED to SAVING and then
        	        		// SAVED or ERROR_SAVING, after the EXPANDED broadcast has gone out.
        	        		if (saveAfterExpanding) {
    	    					// Save the expanded playlist if requested.
    	    		    		savePlaylist(playlist, fileName);
        	        		}
    	    			}
    	    		} else {
    		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
    		    		broadcastError(null, playlistId);
    	    		}
	    		} else {
		    		// With no source playlist there is no id to report, so the error broadcast
		    		// carries neither filename nor id.
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
	    		}
	        } else if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.SAVE".equals(action)) {
        		// Save a new playlist to persistent storage.
        		setStatus(PlaylistStatus.SAVING);
	    		String fileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
	    		// Writes whatever the static holds; when it is null, savePlaylist records
	    		// ERROR_SAVING.
	    		savePlaylist(currentPlaylist, fileName);
	        } else if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.CANCEL".equals(action)) {
	        	// Cancelling is handled in onStartCommand.
	        }
	    }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can
		// reach a load or expand already running on the worker.
		if (intent != null) {
	        final String action = intent.getAction();
	        if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.action.CANCEL".equals(action)) {
	        	cancelled = true;
	        	if (cache != null) {
	        		cache.state = TaskState.CANCELLED;
	        	}
	        	if (expander != null) {
	        		expander.cancel();
	        	}
	        	// The CANCEL intent is still passed to super below, which queues it; its branch in
	        	// onHandleIntent does nothing.
	        	stopSelf();
	        }
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
