/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. A load reads a PlaylistStore and rejects data older than
 * a maximum age. An expand adds tracks from resource arrays to the loaded playlist, and a save
 * writes the playlist to a file. The static currentPlaylist carries results between these steps,
 * so expand and save act on whatever the last successful load or expand left there, or on what
 * setCurrentPlaylist was given. setStatus persists progress to SharedPreferences for the static
 * query helpers, and ACTION_CANCEL is acted on in onStartCommand on the main thread, where it
 * flags the running work.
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

public class Radio116599_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions sent to listeners with CATEGORY_DEFAULT; the error and not-loaded
	 * broadcasts also carry the status name in EXTRA_STATUS at the moment of sending.
	 */
	public final static String BROADCAST_PLAYLIST_LOADED      = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED  = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED    = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_EXPANDED";	
	public final static String BROADCAST_PLAYLIST_SAVED       = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_SAVED";	
	public final static String BROADCAST_ERROR                = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.ERROR";	
	
	/**
	 * Request actions; CANCEL is acted on in onStartCommand, while LOAD, EXPAND and SAVE are
	 * handled in onHandleIntent.
	 */
	public final static String ACTION_EXPAND = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.action.EXPAND";
	public final static String ACTION_LOAD   = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.action.LOAD";
	public final static String ACTION_CANCEL = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.action.CANCEL";
	public final static String ACTION_SAVE   = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.action.SAVE";
	
	/**
	 * Extra keys used both in request intents and in outgoing broadcasts; unlike the action and
	 * broadcast strings, they contain no class-specific segment.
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
	 * SharedPreferences file and key under which setStatus stores the status enum name and
	 * readStatus reads it back.
	 */
	public final static String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev516441.app495156.Radio116599.PlaylistManager";
	public final static String PREF_STATUS = "STATUS";
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, small enough for int arithmetic before widening to
	 * long; used when a load intent has no EXTRA_MAX_AGE_MILLISECS.
	 */
	public final static long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hours
	
	/**
	 * Assigned on the worker thread but read by onStartCommand and onDestroy on the main thread,
	 * hence volatile, so a cancel reaches the task object currently in use.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore storage;
	/**
	 * In-memory copy of the last status; outgoing broadcasts report this copy, while other
	 * components read the persisted one through readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so the playlist outlives a single intent and a single service instance; load and
	 * expand replace it, expand and save read it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Set only by an ACTION_CANCEL intent and never cleared here, so it stays true for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled = false;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * The query helpers read the persisted status, so any component holding a ContextWrapper can
	 * check progress without a reference to the service.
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
		
	public Radio116599_PlaylistManager() {
		super("Radio116599_PlaylistManager");
	}
	
	/**
	 * Returns UNKNOWN when the key has never been written; otherwise valueOf turns the stored enum
	 * name back into a status.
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
	 * Stops in-progress work on teardown. A store is left running while the status is SAVING so an
	 * ongoing write is not cut off, whereas a running or pending expander is cancelled whatever
	 * the status.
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
	 * Runs on the main thread before the intent joins the worker queue, so a cancel takes effect
	 * while onHandleIntent is still busy with an earlier request instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The worker tests this flag, the store and the expander after loading and around
				// expansion, so marking all three lets whichever step is running see the cancel.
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
		
		// The intent is still passed on to IntentService, so an ACTION_CANCEL intent is also
		// queued and later reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}	
	
	/**
	 * Handles one queued request on the worker thread. Every load, expand or save path ends in a
	 * broadcast: loaded, not-loaded, expanded, saved or error, with an expand that also saves
	 * sending expanded and then saved or error.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is written first so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				final String filename          = intent.getStringExtra(EXTRA_FILENAME);
				final long   maxAgeMilliSecs   = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// A null or empty filename is rejected before any store is created; broadcastError
				// adds the filename only when it is not null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					// loadPlaylist returns null for stale, missing, unreadable, failed or
					// cancelled data and leaves the reason in status.
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// Could have been cancelled.
					if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// Only a non-null result replaces currentPlaylist; a null one sends
						// NOT_LOADED with the reason, such as STALE or NOT_FOUND, in EXTRA_STATUS.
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
						// Reached when any of the three cancel checks fired, even if a playlist
						// was read; currentPlaylist keeps its previous value.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Expansion starts from whatever currentPlaylist holds; a null one ends in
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
					// Saving needs EXTRA_SAVE_AFTER_EXPANDING set and a non-empty filename; a null
					// filename passes this test and then ends in ERROR_SAVING inside savePlaylist.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that arrived before expansion began skips the resource reads and
					// the build entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					}
					else if (unexpandedPlaylist != null) {
						if (res != null) {
							// The expander is stored in the field before building so
							// onStartCommand and onDestroy can cancel it while build runs.
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());						
							if (expander != null) {
								// The four arrays are read from the resource IDs given in the
								// intent.
								String[] files             = res.getStringArray(filesResID);
								String[] titles            = res.getStringArray(titlesResID);
								String[] descriptions      = res.getStringArray(descriptionsResID);
								String[] trackTypes        = res.getStringArray(trackTypesResID);						
								// setTracks seeds the builder with the current playlist's tracks,
								// addTracks adds those from the four arrays, and build returns the
								// expanded playlist.
								expandedPlaylist = expander
										.setTracks( unexpandedPlaylist.getTracks() )
										.addTracks( files, titles, descriptions, trackTypes )
										.build();
							}
						}
					}
					
					// Cancellation is tested before the result, so a cancel during build reports
					// CANCELLED_EXPANDING even when build returned a playlist.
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
							// currentPlaylist is replaced before the broadcast is sent, so a
							// receiver calling getCurrentPlaylist sees the expanded playlist.
							setCurrentPlaylist(expandedPlaylist);
							playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(playlistBroadcastIntent);
						}
						
						// The save runs in this same worker call, so its saved or error broadcast
						// follows the expanded one.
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
				// Saves currentPlaylist; a null playlist or a missing or empty filename ends in
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Updates the in-memory status and persists it with commit, which writes synchronously, so
	 * readStatus right afterwards sees the new value. Callers set the status before broadcastError
	 * because the broadcast reports it.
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
	 * Returns the playlist only when status ends FRESH; otherwise returns null with status STALE,
	 * NOT_FOUND or ERROR_LOADING, or still LOADING when the store reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;
		
		// Stored in the field so a cancel from the main thread can reach this store while load
		// runs.
		storage = new PlaylistStore();
		if (storage == null) {
			return null;
		}
		
		try {
			// The time is read before loading, so the load's own duration does not count toward
			// the age.
			final long now = System.currentTimeMillis();
			storage.load(this, filename);
			
			// Could be cancelled
			if (!storage.isCancelled() && !storage.hasFailed()) {
				// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now, age is
				// 90,000,000, above the limit, so STALE; a maxAge of 0 or less skips the test and
				// accepts any timestamp.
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
			// Caught before the general IOException so a missing file reports NOT_FOUND instead of
			// ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * Writes the playlist and broadcasts SAVED; an invalid argument or an IOException falls
	 * through to the shared ERROR_SAVING report.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field while status is SAVING, so onDestroy leaves this store running.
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
				// Returning here keeps the success path away from the failure report below.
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
	 * Sends BROADCAST_ERROR with the current status name; the filename and playlist ID are added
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
