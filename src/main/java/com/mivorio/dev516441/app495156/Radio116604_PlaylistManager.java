/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a file through
 * PlaylistStore and rejects it when missing, failed or too old. EXPAND builds a new playlist from
 * the current one plus four string-array resources, and can go on to save it. SAVE writes the
 * current playlist to a named file. Each step records a PlaylistStatus in a field and in private
 * shared preferences, which the static queries read. The static currentPlaylist carries the result
 * from one job to the next, while CANCEL acts through flags set outside the queue.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**Background service that loads, expands and saves the current playlist.
 * Results are reported by broadcasts and the last status is kept in shared preferences.
 */
public class Radio116604_PlaylistManager extends IntentService {
	/**
	 * Replaced in loadPlaylist and savePlaylist, and read from the main thread by onDestroy and
	 * onStartCommand, hence volatile.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * In-memory copy of the last value given to setStatus; broadcast extras read this field, not
	 * the preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so once it is set every later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by all instances and by callers of the static accessors. LOAD and EXPAND replace it
	 * only on success, and SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;
	
	public Radio116604_PlaylistManager() {
		super("Radio116604_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null when the store is cancelled or failed, the file is missing, reading throws, or
	 * the data is too old. The clock is read before load, so read time is not counted as age. A
	 * maxAge of 0 or less turns the check off, and a timestamp later than now (negative age)
	 * counts as stale. Example: maxAge 86400000 and a file stamped 25 hours earlier gives age
	 * 90000000, which is over the limit, so the result is STALE and null. On cancel or failure the
	 * status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist pl = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				long now = System.currentTimeMillis();
				fileStore.load(this, fileName);
				if(fileStore.isCancelled() || fileStore.hasFailed()) {
					return null;
				}
				//Test age here.
				long age = now - fileStore.timestamp;
				if(maxAge>0 && (age<0 || age>maxAge)) { //Too old
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				pl = fileStore.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet. The stored name is parsed with Enum.valueOf,
	 * which throws IllegalArgumentException for a name that matches no constant.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper ctx) {
		PlaylistStatus pStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager", MODE_PRIVATE);
		if(sp!=null) {
			if(sp.contains("STATUS")) {
				pStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return pStatus;
	}

	/**
	 * Lets other components supply the playlist that a later EXPAND or SAVE acts on.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	/**
	 * A null playlist, or a null or empty file name, ends at once with ERROR_SAVING and an error
	 * broadcast. Otherwise the status goes to SAVING and then to SAVED with a PLAYLIST_SAVED
	 * broadcast. If save throws IOException, control falls through to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist pl, String fileName) {
		if(pl==null || fileName==null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		fileStore = new PlaylistStore(pl);
		if (fileStore == null) {
			return;
		}
		try {
			fileStore.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			//Broadcast PLAYLIST_SAVED event
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", fileName);
			sendBroadcast(intentBroadcast);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Uses commit rather than apply, so each value is written before the next step runs and the
	 * static queries see the transitions in order.
	 */
	private void setStatus(PlaylistStatus st) {
		status = st;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager", MODE_PRIVATE);
		if(sp!=null) {
			SharedPreferences.Editor e = sp.edit();
			if(e!=null) {
				e.putString("STATUS", st.name()).commit();
			}
		}
	}

	/**
	 * Puts the current status field into the extras, so it must follow the setStatus that names
	 * the error. A null fileName or playlistId leaves that extra out.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.ERROR");
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
		if(fileName!=null) {
			intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", fileName);
		}
		if(playlistId!=null) {
			intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intentBroadcast);
	}

	/**
	 * These three queries read the stored status, not the field, so they need no running instance.
	 * The stored value stays until the next setStatus.
	 */
	static boolean isExpanding(ContextWrapper appContext) {
		PlaylistStatus pStatus = getStoredStatus(appContext);
		return (pStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus pStatus = getStoredStatus(appContext);
		return (pStatus == PlaylistStatus.LOADING || pStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus pStatus = getStoredStatus(appContext);
		return (pStatus == PlaylistStatus.SAVING || pStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running store is marked cancelled unless the status is SAVING, so a save
		// under way is not flagged. A pending or running expander is cancelled either way.
		if(status!=PlaylistStatus.SAVING && fileStore!=null) {
			if(fileStore.isPending() || fileStore.isRunning()) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if(expander!=null) {
			if(expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Intents arrive one at a time in order, so LOAD, EXPAND and SAVE sent in that order each see
	 * the currentPlaylist left by the job before.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent==null) {
			return;
		}
		String action = intent.getAction();
		if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String plFileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
			long maxAge24Hours = intent.getLongExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000 /* 24*60*60*1000 */);
			if(plFileName==null || "".equals(plFileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(plFileName, null);
				return;
			}
			Playlist pl = loadPlaylist(plFileName, maxAge24Hours);
			// The expander is checked as well, so an expansion cancelled earlier in this instance
			// also makes this load report CANCELLED_LOADING.
			if(cancelled || (fileStore!=null && fileStore.isCancelled()) || (expander!=null && expander.isCancelled())) {
				//Loading was cancelled
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(plFileName, null);
				return;
			}
			// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
			// or still LOADING when the store failed or was cancelled without throwing.
			if(pl==null) {
				//Broadcast failed load event
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS", status.name());
				intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", plFileName);
				sendBroadcast(intentBroadcast);
			} else {
				if (pl != null) {
					currentPlaylist = pl;

					//Broadcast load event
					Intent intentBroadcast = new Intent();
					intentBroadcast.setAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_LOADED");
					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", plFileName);
					sendBroadcast(intentBroadcast);
				}
			}
		} else if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Read once, so the whole expansion works on one playlist even if setCurrentPlaylist
			// runs meanwhile.
			Playlist pl = currentPlaylist;
			if(pl==null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Kept before expanding so the cancel and error broadcasts below can name the source
			// playlist.
			String sourcePlaylistId = pl.getId();
			// Each resource id defaults to 0, which names no resource, so getStringArray throws
			// Resources.NotFoundException unless all four extras are given.
			int filesResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String plFileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
			boolean bSaveAfterExpanding = false;
			// A null file name passes this test; savePlaylist then rejects it with ERROR_SAVING.
			if(!"".equals(plFileName) && intent.getBooleanExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
				bSaveAfterExpanding = true;
			}
			Playlist plExpanded = null;
			if(cancelled) { //Cancelled before expanding
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, pl.getId());
				return;
			} else if(pl!=null) {
				Resources res = getResources();
				if(res!=null) {
					expander = new PlaylistExpander(pl.getId(), pl.getName());
				    if (expander!=null) {
				    	String[] aFiles = res.getStringArray(filesResId);
				    	String[] aTitles = res.getStringArray(titlesResId);
				    	String[] aDescs = res.getStringArray(descriptionsResId);
				    	String[] aTrackTypes = res.getStringArray(trackTypesResId);
				    	// Copies the tracks of the source playlist,
				    	// then adds the tracks from the four resource arrays.
				    	plExpanded = expander.setTracks(pl.getTracks()).addTracks(aFiles, aTitles, aDescs, aTrackTypes).build();
				    }
				}
			}
			// Tested before the null result, so a cancelled build reports CANCELLED_EXPANDING
			// rather than ERROR_EXPANDING.
			if(expander!=null && expander.isCancelled()) { //Cancelled while expanding
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylistId);
				return;
			}
			if(plExpanded==null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, sourcePlaylistId);
				return;
			} 
			// EXPANDED is set and broadcast before any save, so listeners get PLAYLIST_EXPANDED
			// ahead of PLAYLIST_SAVED or the save error.
			setStatus(PlaylistStatus.EXPANDED);

			if(plExpanded != null) {
				currentPlaylist = plExpanded;
				//Broadcast expand event
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				intentBroadcast.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID", plExpanded.getId());
				sendBroadcast(intentBroadcast);
			}
			if(bSaveAfterExpanding) {
				savePlaylist(plExpanded, plFileName);
			}
		} else if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist pl = currentPlaylist;
			String plFileName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME");
			savePlaylist(pl, plFileName);
        } else if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.CANCEL".equals(action)) {
        	//Cancelling is handled in onStartCommand
        }
	}
	
	/**
	 * Runs on the main thread as each intent arrives, ahead of the worker queue. That is why
	 * CANCEL is handled here: the flag and the task states it sets are what a job already running
	 * sees. stopSelf leads to onDestroy, which cancels pending or running tasks.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent==null) { //Do nothing
		} else {
			String action = intent.getAction();
			if ("com.mivorio.dev516441.app495156.Radio116604.PlaylistManager.action.CANCEL".equals(action)) {
		    	cancelled = true;
		    	if(fileStore!=null) {
		    		fileStore.state = TaskState.CANCELLED;
		    	}
		    	if(expander!=null) {
		    		expander.cancel();
		    	}
		    	stopSelf();
		    } 
		}
		// Every intent, CANCEL included, is still passed on to be queued; onHandleIntent does
		// nothing with CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
