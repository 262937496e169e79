/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a playlist file and keeps it
 * only if it is young enough, EXPAND appends tracks from four string-array resources to the
 * current playlist, and SAVE writes the current playlist to a file. The resulting playlist lives
 * in a static field that other code reads through the static accessors. Each status change is
 * committed to a private preferences file that getStatus reads, and each outcome is announced by a
 * broadcast. CANCEL is handled on the main thread in onStartCommand and reaches the worker through
 * volatile fields.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116597_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance of this service and by callers of the static accessors. A
	 * successful LOAD or EXPAND replaces it before its broadcast goes out.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand writes the store, the expander and the cancel flag on the
	 * main thread while onHandleIntent runs on the worker thread. This field holds the last status
	 * passed to setStatus, which broadcastError, the NOT_LOADED broadcast and onDestroy read.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Never reset. Once a CANCEL arrives, every later LOAD in this instance reports
	 * CANCELLED_LOADING, and so does any later EXPAND that finds a current playlist.
	 */
	private volatile boolean cancelRequested;
	
	public Radio116597_PlaylistManager() {
		super("Radio116597_PlaylistManager");

		this.status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the store finished without cancel or failure and the age
	 * check passes; otherwise it returns null. Example: now 100000 and stored timestamp 40000 give
	 * an age of 60000. With maxAge 50000 the status is STALE; with maxAge 0 the check is skipped
	 * and the status is FRESH. A negative age, from a timestamp in the future, is also STALE when
	 * maxAge is positive.
	 */
	private Playlist loadPlaylist(String playlistFile, long maxAge) {
		Playlist playlist = null;

		// Put in the field before loading starts so that onStartCommand and onDestroy can mark it
		// CANCELLED while load runs.
		this.playlistStore = new PlaylistStore();
		if (this.playlistStore != null) {
			try {
				long dtmNow = System.currentTimeMillis();
				long dtmLoaded = 0;

				this.playlistStore.load(this, playlistFile);
				if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
					dtmLoaded = this.playlistStore.timestamp;

					long age = dtmNow - dtmLoaded;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						this.setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = this.playlistStore.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException fex) {
				// FileNotFoundException is a subclass of IOException, so its handler must come
				// first to give a missing file its own NOT_FOUND status.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Reads the status last committed by setStatus, so it works from any context even when the
	 * service is not running. It returns UNKNOWN if nothing has been stored, and it must use the
	 * same file name as setStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio116597_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty file name, skips the write and ends in ERROR_SAVING with
	 * an error broadcast. On success the status becomes SAVED and PLAYLIST_SAVED carries the file
	 * name. An IOException falls through to the same error path.
	 */
	private void savePlaylist(Playlist playlist, String file) {
		if (playlist != null && file != null && !"".equals(file)) {
			this.setStatus(PlaylistStatus.SAVING);
			
			this.playlistStore = new PlaylistStore(playlist);
			if (this.playlistStore == null) {
				return;
			}
			try {
				this.playlistStore.save(this, file);
				this.setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", file);
				sendBroadcast(intent);
				return;
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(file, null);
	}
	
	/**
	 * commit writes synchronously, so a getStatus call made right after sees the new value. Call
	 * this before broadcastError, which sends whatever status is current.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The current status is always attached; the file name and the playlist ID are added only when
	 * they are not null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts here as well as LOADING; isSaving likewise returns true for EXPANDING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Don't interrupt a save in progress
		if (this.status != PlaylistStatus.SAVING) {
			if (this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
				this.playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				
				String playlistFileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the maximum age defaults to 86400000 ms, which is one
				// day.
				long maxAge = intent.getLongExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (playlistFileName == null || "".equals(playlistFileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(playlistFileName, null);
				}
				else {
					Playlist playlist = loadPlaylist(playlistFileName, maxAge);
					// A cancel takes precedence over a result: even a successfully loaded playlist
					// is dropped and reported as CANCELLED_LOADING.
					if (this.cancelRequested || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(playlistFileName, null);
					}
					else if (playlist != null) {
						// Loaded
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sendBroadcast so that receivers calling
							// getCurrentPlaylist see the new playlist.
							Radio116597_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", playlistFileName);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so
						// receivers can tell why nothing was loaded.
						broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", playlistFileName);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if ("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				String originalPlaylistID = null;
				
				Playlist playlist = null;
				// Expansion starts from the static playlist, so a LOAD or setCurrentPlaylist must
				// come first. Without one, the job ends in ERROR_EXPANDING with neither a file
				// name nor an ID in the broadcast.
				Playlist originalPlaylist = Radio116597_PlaylistManager.currentPlaylist;
				if (originalPlaylist == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
				else {
					originalPlaylistID = originalPlaylist.getId();
					
					int filesArrayResID = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayResID = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsArrayResID = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesArrayResID = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String originalPlaylistFile = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
					// An empty file name turns saving off. A missing name (null) still reads the
					// flag, and savePlaylist then rejects it with ERROR_SAVING after EXPANDED has
					// been broadcast.
					boolean saveAfterExpanding =  "".equals(originalPlaylistFile) ? false : intent.getBooleanExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Checked once before the expander exists; a cancel that arrives later is
					// caught by the expander's isCancelled check below.
					if (this.cancelRequested) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, originalPlaylist.getId());
						return;
					}
					else if (originalPlaylist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							this.playlistExpander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getName());
							if (this.playlistExpander != null) {
								String[] files = resources.getStringArray(filesArrayResID);
								String[] titles = resources.getStringArray(titlesArrayResID);
								String[] descriptions = resources.getStringArray(descriptionsArrayResID);
								String[] trackTypes = resources.getStringArray(trackTypesArrayResID);
								
								// The new playlist keeps the original's ID and name, plus the
								// original's tracks with the resource tracks added.
								playlist = this.playlistExpander
												.setTracks(originalPlaylist.getTracks())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
							}
						}
					}

					if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, originalPlaylistID);
					}
					else if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist before broadcasting, as LOAD does. This
							// broadcast carries the playlist ID rather than a file name.
							Radio116597_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Runs after the EXPANDED broadcast, so the final stored status becomes
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							this.savePlaylist(playlist, originalPlaylistFile);
						}
					}
					else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, originalPlaylistID);
					}
				}
			}
			else if ("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current; if there is none, savePlaylist ends in
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = Radio116597_PlaylistManager.currentPlaylist;
				String playlistFile = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, playlistFile);
			}
			else if ("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand
			}
		}
    }
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Runs on the main thread before the intent is queued, so the cancel reaches a job
			// already running in onHandleIntent. The CANCEL intent is still passed to super and
			// queued, and onHandleIntent does nothing with it.
			if ("com.mivorio.dev516441.app495156.Radio116597.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelRequested = true;
				if (this.playlistStore != null) {
					this.playlistStore.state = TaskState.CANCELLED;
				}
				if (this.playlistExpander != null) {
					this.playlistExpander.cancel();
				}
				this.stopSelf();
			}
		}
    	return super.onStartCommand(intent, flags, startId);
    }
}
