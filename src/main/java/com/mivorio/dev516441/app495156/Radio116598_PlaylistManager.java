/*
 * Performs the same LOAD, EXPAND and SAVE playlist jobs as its sibling service, on the
 * IntentService worker thread. It keeps its own static current playlist, its own status
 * preferences file and its own broadcast action names, while the extra keys are identical. A
 * loaded or expanded playlist is published through the static field before a broadcast announces
 * it. Status is written on every step so that getStatus, isLoading, isSaving and isExpanding can
 * report progress from any context. CANCEL arrives through onStartCommand on the main thread and
 * is seen by the worker through volatile fields.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116598_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives the service instance; it is changed by setCurrentPlaylist and by
	 * successful LOAD and EXPAND jobs, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These are volatile because the cancel path in onStartCommand runs on the main thread while
	 * jobs run on the worker thread. status mirrors the last stored value and is read by the
	 * broadcasts and onDestroy.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Stays true for the life of this instance, so every LOAD handled after a CANCEL ends as
	 * CANCELLED_LOADING, and so does any EXPAND that has a current playlist.
	 */
	private volatile boolean cancelRequested;
	
	public Radio116598_PlaylistManager() {
		super("Radio116598_PlaylistManager");

		this.status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only for a FRESH file. Example: with a default maxAge of 86400000, a file
	 * stamped 90000000 ms before now has age 90000000 > 86400000 and becomes STALE, so null is
	 * returned. A maxAge of zero or less disables the age test entirely.
	 */
	private Playlist loadPlaylist(String playlistFile, long maxAge) {
		Playlist playlist = null;

		// Assigned to the field before load so that a CANCEL, or onDestroy, can mark this store
		// CANCELLED mid-load.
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
				// Handled before IOException because it is a subclass; this gives a missing file
				// the NOT_FOUND status instead of ERROR_LOADING.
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
	 * Reads this service's own preferences file, which must match the name in setStatus, and
	 * returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio116598_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Requires a non-null playlist and a non-empty file name. A successful save ends in SAVED plus
	 * PLAYLIST_SAVED; any other path, including an IOException, ends in ERROR_SAVING plus an error
	 * broadcast that carries the file name.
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
				intent.setAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Uses a synchronous commit so the stored status is current before the next step. It must run
	 * before broadcastError, which reads the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Always attaches the current status; the file name and playlist ID are attached only when
	 * they are not null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.ERROR");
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
	 * Returns true for EXPANDING as well as LOADING; isSaving below also accepts EXPANDING.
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
		// The expander is cancelled whatever the status, as long as it is pending or running.
		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				
				String playlistFileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
				// Uses one day in milliseconds when the caller gives no maximum age.
				long maxAge = intent.getLongExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (playlistFileName == null || "".equals(playlistFileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(playlistFileName, null);
				}
				else {
					Playlist playlist = loadPlaylist(playlistFileName, maxAge);
					// Any cancel signal overrides the load result, so even a loaded playlist is
					// discarded and CANCELLED_LOADING is reported.
					if (this.cancelRequested || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(playlistFileName, null);
					}
					else if (playlist != null) {
						// Loaded
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast so that receivers see the new
							// playlist when they call getCurrentPlaylist.
							Radio116598_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", playlistFileName);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Passes on the status set by loadPlaylist, such as STALE or NOT_FOUND, so
						// receivers know why loading failed.
						broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", playlistFileName);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				String originalPlaylistID = null;
				
				Playlist playlist = null;
				// EXPAND needs a playlist already in the static field; when it is null, the job
				// reports ERROR_EXPANDING with no IDs.
				Playlist originalPlaylist = Radio116598_PlaylistManager.currentPlaylist;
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
					// Saving is off for an empty file name. A null name still reads the flag, and
					// savePlaylist then fails it with ERROR_SAVING.
					boolean saveAfterExpanding =  "".equals(originalPlaylistFile) ? false : intent.getBooleanExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Only catches a cancel that arrived before the expander was built; later
					// cancels are seen through playlistExpander.isCancelled below.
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
								
								// The result keeps the original playlist's ID and name, and
								// gains the tracks from the four resource arrays.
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
							broadcastIntent.setAction("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting, the same as in LOAD; the broadcast
							// identifies the playlist by ID.
							Radio116598_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The save follows the EXPANDED broadcast, so the stored status ends as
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
			else if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.SAVE".equals(action)) {
				// The current static playlist is saved; a null playlist or file name leads
				// savePlaylist to ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = Radio116598_PlaylistManager.currentPlaylist;
				String playlistFile = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, playlistFile);
			}
			else if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand
			}
		}
    }
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// This runs on the main thread ahead of the queue, which is what lets it stop a job
			// already in progress. The CANCEL intent is still queued by super, where
			// onHandleIntent ignores it.
			if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.action.CANCEL".equals(action)) {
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
