/*
 * Accepts load, expand and save requests as intents and handles them in order on the IntentService
 * worker thread, announcing each result by broadcast. Loading reads a PlaylistStore and refuses
 * data older than a maximum age, expanding adds tracks from resource arrays to the loaded
 * playlist, and saving writes the playlist to a file. These steps share the static
 * currentPlaylist, so expand and save use whatever the last successful load or expand stored, or
 * what setCurrentPlaylist was given. setStatus persists progress to SharedPreferences for the
 * static query helpers, and ACTION_CANCEL is acted on in onStartCommand on the main thread, where
 * it flags the running work.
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

public class Radio116600_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions sent with CATEGORY_DEFAULT; the error and not-loaded ones also put the
	 * status name current at sending time into EXTRA_STATUS.
	 */
	public final static String BROADCAST_PLAYLIST_LOADED      = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED  = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED    = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_EXPANDED";	
	public final static String BROADCAST_PLAYLIST_SAVED       = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_SAVED";	
	public final static String BROADCAST_ERROR                = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.ERROR";	
	
	/**
	 * Request actions; onStartCommand acts on CANCEL, and onHandleIntent handles LOAD, EXPAND and
	 * SAVE.
	 */
	public final static String ACTION_EXPAND = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.action.EXPAND";
	public final static String ACTION_LOAD   = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.action.LOAD";
	public final static String ACTION_CANCEL = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.action.CANCEL";
	public final static String ACTION_SAVE   = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.action.SAVE";
	
	/**
	 * Extra keys shared by incoming requests and outgoing broadcasts; unlike the action and
	 * broadcast strings, they have no class-specific segment.
	 */
	public final static String EXTRA_FILENAME                 = "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_MAX_AGE_MILLISECS        = "com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_PLAYLIST_ID              = "com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_FILES_RES_ID             = "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID            = "com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID      = "com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID       = "com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING     = "com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_STATUS                   = "com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS";
	
	/**
	 * SharedPreferences file and key holding the status enum name, written by setStatus and read
	 * by readStatus.
	 */
	public final static String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager";
	public final static String PREF_STATUS = "STATUS";
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, computed in int without overflow; the fallback when a
	 * load intent lacks EXTRA_MAX_AGE_MILLISECS.
	 */
	public final static long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hours
	
	/**
	 * Assigned on the worker thread and read from the main thread by onStartCommand and onDestroy,
	 * hence volatile, so a cancel finds the task object currently running.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore storage;
	/**
	 * In-memory copy of the last status; broadcasts report this value, while other components read
	 * the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it survives between intents and between service instances; load and expand write
	 * it, expand and save read it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Only an ACTION_CANCEL intent sets this, and nothing here clears it, so it stays true until
	 * this service instance ends.
	 */
	private volatile boolean cancelled = false;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * These helpers read the persisted status, so any component with a ContextWrapper can check
	 * progress without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus currentStatus = readStatus(cw);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus currentStatus = readStatus(cw);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}	
		
	public Radio116600_PlaylistManager() {
		super("Radio116600_PlaylistManager");
	}
	
	/**
	 * Gives UNKNOWN when the key is absent; otherwise valueOf maps the stored enum name back to a
	 * status.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			storedStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return storedStatus;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Cancels in-progress work on teardown. The store is spared while the status is SAVING so a
	 * write is not interrupted, while a running or pending expander is cancelled in any status.
	 */
	@Override
	public void onDestroy() {
		// Cancel everything currently in progress
		if (status != PlaylistStatus.SAVING) {
			if (storage != null) {
				if (storage.isPending() || storage.isRunning()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}	
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel acts at once instead of
	 * waiting behind the request onHandleIntent is processing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The worker checks this flag, the store and the expander after loading and around
				// expansion, so marking all three lets the running step notice the cancel.
				cancelled = true;
				// Cancel everything currently in progress
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		// Handing the intent to IntentService also queues the ACTION_CANCEL intent, which then
		// reaches onHandleIntent and does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}	
	
	/**
	 * Processes one queued request on the worker thread. Each load, expand or save ends in a
	 * loaded, not-loaded, expanded, saved or error broadcast, and an expand that also saves sends
	 * expanded followed by saved or error.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is written first so isLoadingOrExpanding is true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename          = intent.getStringExtra(EXTRA_FILENAME);
				final long   maxAgeMilliSecs   = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// A null or empty filename fails before any store is made; broadcastError includes
				// the filename only when it is not null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					// loadPlaylist gives null for stale, missing, unreadable, failed or cancelled
					// data and records the reason in status.
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// Could have been cancelled.
					if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// Only a non-null result becomes currentPlaylist; a null one sends
						// NOT_LOADED with the reason, for example STALE or NOT_FOUND, in
						// EXTRA_STATUS.
						if (playlist != null) {
							if (playlist != null) {
								Intent playlistBroadcastIntent = new Intent();
								playlistBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);						
								playlistBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(playlistBroadcastIntent);
							}
						} else {
							Intent playlistBroadcastIntent = new Intent();
							playlistBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
							playlistBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(playlistBroadcastIntent);
						}
					}
					else {
						// Any of the three cancel checks leads here, even when a playlist was
						// read; currentPlaylist is not replaced.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Expansion uses whatever currentPlaylist holds; a null one ends in
				// ERROR_EXPANDING with no playlist ID.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist unexpandedPlaylist = getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				String playlistID = null;
				
				if (unexpandedPlaylist != null) {
					
					Resources res = getResources();
					
					playlistID = unexpandedPlaylist.getId();
					// Get the resource IDs for the expansion file and arrays
					int filesResID                   = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID                  = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID            = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID              = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// ... and the filename to save the expanded playlist to
					final String filename            = intent.getStringExtra(EXTRA_FILENAME);		
					// Saving needs EXTRA_SAVE_AFTER_EXPANDING and a non-empty filename; a null
					// filename passes here and then ends in ERROR_SAVING inside savePlaylist.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel received before expansion starts skips the resource reads and the
					// build.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					}
					else if (unexpandedPlaylist != null) {
						if (res != null) {
							// Stored in the field before building so onStartCommand and onDestroy
							// can cancel it during build.
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());						
							if (expander != null) {
								// The four arrays come from the resource IDs given in the intent.
								String[] files             = res.getStringArray(filesResID);
								String[] titles            = res.getStringArray(titlesResID);
								String[] descriptions      = res.getStringArray(descriptionsResID);
								String[] trackTypes        = res.getStringArray(trackTypesResID);						
								// setTracks seeds the builder with the current playlist's tracks,
								// addTracks adds the entries from the four arrays, and build
								// returns the expanded playlist.
								expandedPlaylist = expander
										.setTracks( unexpandedPlaylist.getTracks() )
										.addTracks( files, titles, descriptions, trackTypes )
										.build();
							}
						}
					}
					
					// Cancellation is tested ahead of the result, so a cancel during build yields
					// CANCELLED_EXPANDING even when build produced a playlist.
					if (expander != null && expander.isCancelled()) {
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						
					}
					else if (expandedPlaylist != null) {
						
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent playlistBroadcastIntent = new Intent();
							playlistBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes before the broadcast goes out, so receivers
							// calling getCurrentPlaylist get the expanded playlist.
							setCurrentPlaylist(expandedPlaylist);
							playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(playlistBroadcastIntent);
						}
						
						// Saving happens in this same worker call, so its saved or error broadcast
						// comes after the expanded one.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						// Expansion error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}	
				}
				else {
					// Cannot expand null playlist!					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves currentPlaylist; a null playlist or a missing or empty filename leads to
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Sets the in-memory status and persists it with commit, a synchronous write, so an immediate
	 * readStatus sees it. Status must be set before broadcastError, which reports it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the playlist only when status ends FRESH; otherwise null with STALE, NOT_FOUND or
	 * ERROR_LOADING, or with status still LOADING when the store reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;
		
		// Kept in the field so a main-thread cancel can reach this store during load.
		storage = new PlaylistStore();
		if (storage == null) {
			return null;
		}
		
		try {
			// Taken before loading, so time spent loading is not added to the age.
			final long now = System.currentTimeMillis();
			storage.load(this, filename);
			
			// Could be cancelled
			if (!storage.isCancelled() && !storage.hasFailed()) {
				// Example: maxAge 86,400,000 and a timestamp 90,000,000 ms before now give age
				// 90,000,000, over the limit, so STALE; a maxAge of 0 or less turns the test off.
				final long age = now - storage.timestamp;
				if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
					// A timestamp in the future also counts as stale.
					setStatus(PlaylistStatus.STALE);
				}
				else {
					loadedPlaylist = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);					
				}
			} 
			
		} catch (FileNotFoundException e) {
			// Caught ahead of IOException so a missing file reports NOT_FOUND rather than
			// ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * Writes the playlist and broadcasts SAVED; invalid arguments or an IOException drop through
	 * to the single ERROR_SAVING report.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field while status is SAVING, so onDestroy does not cancel this store.
			storage = new PlaylistStore(playlist);
			
			if (storage == null) {
				return;
			}
			
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent savePlaylistIntent = new Intent();
				savePlaylistIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				savePlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savePlaylistIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(savePlaylistIntent);
				// Returning here stops the success path from reaching the failure report below.
				return;
				
			} catch (IOException e) {
				e.printStackTrace();
				// Drops through
			}	
		}
		
		// Report the failure
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Broadcasts BROADCAST_ERROR with the current status name, adding the filename and playlist ID
	 * only when not null, so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent errorBroadcastIntent = new Intent();
		errorBroadcastIntent.setAction(BROADCAST_ERROR);
		errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistID != null) {
			errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(errorBroadcastIntent);
	}
}
