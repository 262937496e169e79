/*
 * Handles load, expand and save requests for playlists, queued and run in order on the
 * IntentService worker thread, and sends a broadcast for each result. Loading goes through
 * PlaylistStore, keeps the playlist only if its timestamp is within the allowed age, and stores it
 * in the static currentPlaylist. That static field is the input for expand, which adds tracks from
 * four string-array resources through PlaylistExpander, and for save. Every stage records a
 * PlaylistStatus in a volatile field and in SharedPreferences, which the static query helpers
 * read. Cancellation is intercepted in onStartCommand so it can reach a request that is already
 * running.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116602_PlaylistManager extends IntentService {
    /**
     * Request actions for onHandleIntent; ACTION_CANCEL is handled early in onStartCommand and
     * does nothing once it reaches the queue.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.action.CANCEL";
    /**
     * Result actions, each broadcast with Intent.CATEGORY_DEFAULT; the error action always
     * includes EXTRA_PLAYLIST_STATUS naming the failing status.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.ERROR";
	/**
	 * Private preferences file that holds the last status under the key "STATUS".
	 */
	public static final String SHARED_PREFS = "com.mivorio.dev516441.app495156.Radio116602.PlaylistManager";
	
    /**
     * Default age limit of one day, 86,400,000 ms, computed in int arithmetic without overflow and
     * then widened to long.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * Extra keys are shared and have no per-class prefix, unlike the actions and the preferences
	 * name.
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
	 * Volatile because the worker thread writes it and the main thread reads it in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store of the latest load or save; the main thread may set its state to CANCELLED
	 * while the worker is in load or save.
	 */
	private volatile PlaylistStore loader;
	/**
	 * Only expand assigns it, yet load also tests it, so an expander cancelled during an earlier
	 * expand makes a later load on this instance end in CANCELLED_LOADING.
	 */
	private volatile PlaylistExpander expander;
		
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Gives back a playlist only for a completed, fresh load; otherwise null, with the cause left
	 * in status as STALE, NOT_FOUND, ERROR_LOADING, or unchanged LOADING for a cancelled or failed
	 * store.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new PlaylistStore();

		if (loader != null) {
			try {
				// Sampled before reading so the read time is not added to the age.
				long currentTime = System.currentTimeMillis();

				loader.load(this, filename);
				
				// A cancelled or failed store leaves playlist null and the status at LOADING, so a
				// failure that was not a cancel is broadcast as NOT_LOADED with LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
				}
				else {
					// Example: limit 86,400,000 ms, timestamp 100,000,000 ms ago, age 100,000,000
					// is over the limit, so STALE and null. A negative age, meaning a future
					// timestamp, is also stale, and a limit of zero or below turns the check off.
					long age = currentTime - loader.timestamp;
					
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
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
     * Returns the persisted status, or UNKNOWN if setStatus has never stored one; callable from
     * any component with a context.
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
    
    public Radio116602_PlaylistManager() {
    	// TODO - Set up an AsyncTask instead?
    	super("Radio116602_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// TODO - wake locks.
	}
    
	@Override
	public void onDestroy() {
		// Destruction cancels an active load but not an active save, since during SAVING the
		// loader field refers to the store writing the file.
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

			// LOADING is stored first so isLoadingOrExpanding reports true during the read.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// An absent or empty filename gives ERROR_LOADING and an error broadcast without
				// touching storage.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// The instance-wide flag, a cancelled loader, or an earlier cancelled expander
					// each turn the outcome into CANCELLED_LOADING, whatever loadPlaylist
					// returned.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// TODO - Check status.
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								// The static field is updated before sending so receivers that
								// call getCurrentPlaylist get this playlist.
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// TODO - as it's static any class can set it so should not rely on it being the currentPlaylist.
								currentPlaylist = playlist;
								
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							// An uncancelled null result goes out as NOT_LOADED, not as an error,
							// with the status giving the cause such as STALE or NOT_FOUND.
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
				
				// Expansion starts from the current static playlist, however it was set; if there
				// is none the result is ERROR_EXPANDING and an error broadcast with no extras
				// beyond the status.
				final Playlist playlist = currentPlaylist;
				
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Missing ids become 0; getStringArray throws Resources.NotFoundException when
					// an id names no string array, and that exception is not caught here.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					boolean saveAfterExpanding = false;
					
					// A null filename passes this test, so the save flag is still read and
					// savePlaylist then ends in ERROR_SAVING; only an empty filename skips it.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					Playlist builtPlaylist = null;
					
					// An earlier cancel ends the expand before any resources are read.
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
									
									// Copies the tracks from the current playlist, then adds tracks from the
									// four arrays.
									builtPlaylist = expander.setTracks(playlist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
								}
							}							
						}
					}
					
					// A cancelled expander wins over a built result, so partial work is reported
					// as CANCELLED_EXPANDING and not stored.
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
	
							// Replacing the static playlist before broadcasting lets a later
							// expand or save act on the expanded tracks.
							currentPlaylist = builtPlaylist;
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, builtPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// The save follows the EXPANDED broadcast on the same thread, so SAVED or
						// ERROR_SAVING always comes after it.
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
				// Saves whatever currentPlaylist holds; with no playlist or no filename the result
				// is ERROR_SAVING.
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
			
			// Runs on the main thread, ahead of the queue, so it can reach a load or expand
			// already in progress. cancelled stays true for the rest of this instance's life, so
			// any later load or expand it handles is reported as cancelled.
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

		// The superclass still queues the cancel intent; onHandleIntent then receives it and takes
		// no action.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds a new PlaylistStore around the playlist and writes it to filename; success gives
	 * SAVED and a broadcast with the filename, while bad arguments or an IOException give
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		
		// TODO - move this into PlaylistStore class.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// From here loader refers to the saving store, which onDestroy leaves running because
			// status is SAVING.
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
		
		// The error status must be stored before broadcastError, which copies the status field
		// into the broadcast.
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
	
				// A synchronous commit, so the stored status is visible to getStatus as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		
		// Filename and playlist id are optional; receivers must handle either being absent.
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(broadcastIntent);
	}
}
