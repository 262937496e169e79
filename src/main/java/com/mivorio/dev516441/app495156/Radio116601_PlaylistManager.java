/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread and reports each outcome as a broadcast. A load reads a stored playlist through
 * PlaylistStore and rejects it when it is older than a maximum age; on success it puts the
 * playlist in the static currentPlaylist. Expand and save both start from that static field, so a
 * load or a setCurrentPlaylist call must come first. Each step writes a PlaylistStatus to a field
 * and to SharedPreferences, so the static query methods can read progress from any component. A
 * cancel request is caught in onStartCommand on the main thread, before it is queued, and flags
 * the running loader or expander.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116601_PlaylistManager extends IntentService {
    /**
     * Actions accepted by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand instead and
     * reaches onHandleIntent later only as a no-op.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions sent when a request finishes, each with Intent.CATEGORY_DEFAULT; the error
     * broadcast always carries EXTRA_PLAYLIST_STATUS holding the status name at the time of the
     * failure.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.ERROR";
	/**
	 * Name of the private preferences file where setStatus keeps the last status under the key
	 * "STATUS".
	 */
	public static final String SHARED_PREFS = "com.mivorio.dev516441.app495156.Radio116601.PlaylistManager";
	
    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, used when a load intent has no
     * EXTRA_MAX_AGE_MILLISECS; the int product stays below 2^31 before it is widened to long.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * Extra keys carry no class prefix, unlike the action names, so the same keys are used in both
	 * directions.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_STATUS = "com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS";
	
	// It's not ideal having this static but it allows it to persist when
	// an activity finishes so it's available if the user returns before the
	// app has been closed.
	private static Playlist currentPlaylist = null;
	
	// Used to cancel tasks.
	private volatile boolean cancelled = false;
	/**
	 * Written on the worker thread and read by onDestroy and broadcastError; volatile so the main
	 * thread sees the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and each save; onStartCommand and onDestroy mark it cancelled from the
	 * main thread while the worker may still be using it.
	 */
	private volatile PlaylistStore loader;
	/**
	 * Set only by an expand request, but the load path also checks it, so a cancelled expander
	 * left from an earlier expand on this instance makes a later load report CANCELLED_LOADING.
	 */
	private volatile PlaylistExpander expander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns the stored playlist only when the load succeeds and passes the age check; every
	 * other path returns null and leaves the reason in status: STALE, NOT_FOUND, ERROR_LOADING, or
	 * still LOADING when the store was cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new PlaylistStore();

		if (loader != null) {
			try {
				// Taken before the load so the time spent reading the file does not count toward
				// the playlist's age.
				long currentTime = System.currentTimeMillis();
				
				// NOT_FOUND (source file).
				// ERROR_LOADING.
				loader.load(this, filename);
				
				// A cancelled or failed load falls through with a null playlist and no status
				// change; a failed but uncancelled load then gets a NOT_LOADED broadcast reporting
				// LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// TODO - don't know if this is useful or even needed.
				}
				else {
					// Example: with the default limit of 86,400,000 ms and a timestamp 90,000,000
					// ms before currentTime, age exceeds the limit and the result is STALE with no
					// playlist. A timestamp in the future gives a negative age and also counts as
					// stale, while a maxAgeMillis of zero or less skips the check.
					long age = currentTime - loader.timestamp;
					
					// A maxAgeMillis of zero means don't check.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// TODO - Consider the playlist fresh even if it is from a previous session.
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// TODO Auto-generated catch block
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
    /**
     * Reads the status persisted by setStatus, so it works from any component without a reference
     * to the service; it returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Restore preferences.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        
        if (prefs != null && prefs.contains("STATUS")) {
        	result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return result;
    }
    
    public Radio116601_PlaylistManager() {
    	// TODO - Set up an AsyncTask instead?
    	super("Radio116601_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// TODO - wake locks.
	}
    
	@Override
	public void onDestroy() {
		// A pending or running load is cancelled when the service is destroyed, but not while
		// status is SAVING, because loader then holds the store writing the file and the save is
		// left alone.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			// Gets data from the incoming Intent.
			final String action = intent.getAction();

			// Status goes to LOADING first so isLoadingOrExpanding is true for the whole read.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// A null or empty filename is rejected with ERROR_LOADING and an error broadcast
				// before any file access.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Any of three signals overrides the load result: the instance-wide cancelled
					// flag, a cancelled loader, or a cancelled expander from an earlier expand.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// TODO - Check status.
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								// currentPlaylist is set before sendBroadcast so a receiver
								// calling getCurrentPlaylist sees the new playlist.
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// TODO - as it's static any class can set it so should not rely on it being the currentPlaylist.
								currentPlaylist = playlist;
								
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							// A null playlist without cancellation is not sent as an error;
							// NOT_LOADED carries the status that names the reason, for example
							// STALE or NOT_FOUND.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// TODO - error loading playlist source filename must exist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expand works on whatever currentPlaylist holds at this moment, whether set by a
				// load here or by setCurrentPlaylist; with none it ends in ERROR_EXPANDING with
				// neither id nor filename.
				final Playlist playlist = currentPlaylist;
				
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Each of the four ids defaults to 0 when absent; getStringArray throws
					// Resources.NotFoundException for an id that names no string array, and
					// nothing in this method catches it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					boolean saveAfterExpanding = false;
					
					// The save flag is ignored only for an empty filename; a null filename still
					// reads it, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					Playlist builtPlaylist = null;
					
					// A cancel that arrived before this point stops the expand here and returns
					// without building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else {
						if (playlist != null) {
							Resources resources = getResources();
							
							if (resources != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									
									// Starts from the current playlist's tracks, then adds the tracks from the four
									// resource arrays.
									builtPlaylist = expander.setTracks(playlist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
								}
							}							
						}
					}
					
					// Cancellation is checked before the result, so a playlist built by an
					// expander that was cancelled part-way is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (builtPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (builtPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
							// The expanded playlist replaces the loaded one before the broadcast,
							// so a later expand builds on the expanded tracks and a SAVE writes
							// the expanded version.
							currentPlaylist = builtPlaylist;
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, builtPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Saving runs inline on this worker thread after EXPANDED is broadcast, so
						// receivers get EXPANDED and then SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(builtPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}					
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Status is set to SAVING here and again inside savePlaylist; a null current
				// playlist or a missing filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing here - done in onStartCommand().
			}
		}				
    }
    
	@Override
	// This method is called directly by OS so work from onHandleIntent() after
	// calling super.onStartCommand(intent, flags, startId) so work is queued.
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String intentAction = intent.getAction();
			
			// Handled here on the main thread because onHandleIntent runs queued intents in order,
			// so a cancel queued behind a load or expand would only arrive after it finished. The
			// flag is never reset, so later loads and expands handled by this instance are
			// reported as cancelled.
			if (ACTION_CANCEL.equals(intentAction)) {
				cancelled = true;

				if (loader != null) {
					loader.state = TaskState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// Shouldn't be necessary but to be on the safe side.
				stopSelf();
			}
		}

		// The cancel intent is still passed to the superclass, which queues it, so onHandleIntent
		// receives it and ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Writes the playlist through a fresh PlaylistStore and broadcasts SAVED with the filename; a
	 * null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING plus an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		
		// TODO - move this into PlaylistStore class.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replacing loader means a later cancel or onDestroy acts on this save store rather
			// than on the one used to load.
			loader = new PlaylistStore(playlist);
			
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
					error = false;
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
			else {
				return;
			}
		}
		else {
			error = true;
		}
		
		// Status is set before broadcastError because that method reads the status field to fill
		// EXTRA_PLAYLIST_STATUS.
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
		
	private void setStatus(PlaylistStatus status) {
		// Set the field.
		this.status = status;

		// Persist the value.
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
	
			if (editor != null) {
				editor.putString("STATUS", status.name());
	
				// commit writes synchronously, so a getStatus call from another component right
				// afterwards sees the new value.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		
		// Only non-null values are added, so a receiver must allow EXTRA_FILENAME or
		// EXTRA_PLAYLIST_ID to be absent.
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(broadcastIntent);
	}
}
