package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each instance handles LOAD, EXPAND and SAVE one at a time on the IntentService worker thread.
 * CANCEL is acted on in onStartCommand on the main thread, so it does not wait behind the running
 * job. Status is persisted under a store name unique to this class, and the action names are
 * unique to it too, so its state does not mix with the other playlist manager.
 */
public class Radio116610_PlaylistManager extends IntentService
{
	/**
	 * These are written on the worker thread and read from onStartCommand and onDestroy on the
	 * main thread, hence volatile. Each holds only the most recent task and is replaced on every
	 * request.
	 */
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStore playlistStore;

	// Set when a CANCEL action arrives; checked by the load and expand actions.
	private volatile boolean cancelled;

	// Key for setting and storing Playlist information in shared preferences.
	private static final String STORE_ID = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager";

	// Key for storing playlist status in shared preferences.
	//
	private static final String KEY_STATUS = "STATUS";

	// Current status of this service; also persisted in shared preferences.
	//
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Store the active playlist for use by the activity classes.
	private static Playlist currentPlaylist;

	/**
	 * This is static, so the playlist outlives a single service instance and is shared with the
	 * activities in the same process. It stays null until a LOAD or EXPAND succeeds or
	 * setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	public Radio116610_PlaylistManager()
	{
		super("Radio116610_PlaylistManager");
	}

	// -----------------------------------------------------------------------------------------
	// Application status management.
	// -----------------------------------------------------------------------------------------

	/**
	 *  Return the PlaylistStatus enum from the application shared preferences.
	 *
	 * @param context Context used to open the shared preferences.
	 * @return The stored status, or UNKNOWN if none is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// UNKNOWN is returned when nothing has been stored yet. A stored value must be the name of
		// a PlaylistStatus constant, since valueOf throws IllegalArgumentException for any other
		// string.
		PlaylistStatus currentStatus				= PlaylistStatus.UNKNOWN;
		SharedPreferences			sharedPreferences	= context.getSharedPreferences(STORE_ID, Context.MODE_PRIVATE);

		if(sharedPreferences != null)
		{
			if(sharedPreferences.contains(KEY_STATUS))
			{
				currentStatus = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return currentStatus;
	}

	/**
	 * Sets the current status and writes it to the application's shared preferences.
	 *
	 * @param newStatus The PlaylistStatus enum to be written to the applications shared preference store.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		// The field is updated first because broadcastError and the NOT_LOADED broadcast read it
		// afterwards. commit writes synchronously, so readStatus sees the new value as soon as
		// this returns.
		status = newStatus;

		SharedPreferences			sharedPreferences	= getSharedPreferences(STORE_ID, Context.MODE_PRIVATE);

		if(sharedPreferences != null)
		{
			SharedPreferences.Editor	editor				= sharedPreferences.edit();

			if(editor != null)
			{
				editor.putString(Radio116610_PlaylistManager.KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends a Broadcast message with ERROR action.
	 *
	 * @param filename String The filename of the playlist.
	 * @param playlistID String The playlist ID.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent		broadcast	= new Intent();

		broadcast.setAction(BROADCAST_ACTION_EXPANDED_PLAYLIST_ERROR);

		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// This carries whatever status was set just before the call, which tells receivers which
		// step failed, e.g. ERROR_SAVING or CANCELLED_EXPANDING.
		broadcast.putExtra(EXTRA_KEY_PLAYLIST_STATUS, status.name());

		if(filename != null)
		{
			broadcast.putExtra(EXTRA_KEY_PLAYLIST_FILENAME, filename);
		}
		if(playlistID != null)
		{
			broadcast.putExtra(EXTRA_KEY_PLAYLIST_ID, playlistID);
		}

		sendBroadcast(broadcast);
	}

	// -----------------------------------------------------------------------------------------
	// IntentService overides.
	// -----------------------------------------------------------------------------------------

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A running save (status SAVING) is left alone so the file write is not flagged cancelled.
		// A pending or running load is marked cancelled, and any active expansion is cancelled.
		if(
			(status != PlaylistStatus.SAVING)
		&&(playlistStore != null)
		&&(playlistStore.isRunning()||playlistStore.isPending()) )
		{
			playlistStore.state = TaskState.CANCELLED;
		}

		if(
			(playlistExpander != null)
		&&(playlistExpander.isRunning()||playlistExpander.isPending()) )
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Playlist loaded or generated by the current action.
		//
		Playlist			playlist;

		if(intent != null)
		{
			final String action = intent.getAction();

			if(ACTION_LOAD.equals(action))
			{
				// Loads the playlist from the given file.
				//

				// Set and store playlist status.
				//
				setStatus(PlaylistStatus.LOADING);

				String filename			= intent.getStringExtra(EXTRA_KEY_PLAYLIST_FILENAME);
				// This defaults to 86400000 ms, which is 24 hours. A value of 0 or less turns the
				// age check off in loadPlaylist.
				long maxAgeMillisecs	= intent.getLongExtra
				(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L
				);

				// A null or empty filename ends in ERROR_LOADING without touching the store.
				if( (filename != null) && !"".equals(filename) )
				{
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Any one of the three cancellation signals discards the loaded result, even a
					// non-null playlist.
					if
					(
						!cancelled
					&&	( (playlistStore == null) || !playlistStore.isCancelled() )
					&&	( (playlistExpander == null) || !playlistExpander.isCancelled() )
					)
					{
						if( playlist != null )
						{
							// A fresh playlist is found in the file and we load it and also mark it as
							// "current" to ensure subsequent calls operate with it.
							//
							if( playlist != null )
							{
								// Create and emit broadcast with intent PLAYLIST_LOADED.
								//
								Intent		broadcast	= new Intent();

								broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);

								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// The current playlist changes only on a successful load, and
								// before the broadcast goes out, so receivers that call
								// getCurrentPlaylist see the new one.
								currentPlaylist = playlist;

								broadcast.putExtra(EXTRA_KEY_PLAYLIST_FILENAME, filename);

								sendBroadcast(broadcast);
							}
						}
						else
						{
							// This is reached when nothing was cancelled but no playlist came
							// back. The status extra then holds STALE, NOT_FOUND, ERROR_LOADING,
							// or LOADING when the store reported failure without throwing.
							Intent		broadcast	= new Intent();

							broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);

							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							broadcast.putExtra(EXTRA_KEY_PLAYLIST_STATUS, status.name());
							broadcast.putExtra(EXTRA_KEY_PLAYLIST_FILENAME, filename);

							sendBroadcast(broadcast);
						}
					}
					else
					{
						// Handle cancellation of playlist LOAD activity.
						//
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// Handle missing or empty playlist file request.
					//
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				// Expands the current playlist with the string-array resources named in the intent extras.
				//
				// The generated playlist is stored as currentPlaylist for subsequent reference by the application.
				//
				// First ensure that there is already a basic playlist loaded.
				//
				String			filename		= null;
				boolean			saveExpanded	= false;

				setStatus(PlaylistStatus.EXPANDING);

				// This is a local snapshot, so a setCurrentPlaylist call from another thread
				// during expansion does not change the input.
				Playlist inputPlaylist = currentPlaylist;

				if( inputPlaylist != null )
				{
					String sourceID		= inputPlaylist.getId();
					// Each resource ID must name an existing string-array resource. getStringArray
					// throws Resources.NotFoundException otherwise, and the default 0 is never a
					// valid resource ID.
					int filesResID		= intent.getIntExtra
					(
						"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
						0
					);
					int titlesResID		= intent.getIntExtra
					(
						"com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
						0
					);
					int descriptionsResID	= intent.getIntExtra
					(
						"com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						0
					);
					int trackTypesResID	= intent.getIntExtra
					(
						"com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						0
					);

					filename = intent.getStringExtra(EXTRA_KEY_PLAYLIST_FILENAME);
					// An empty filename disables saving, but a null one passes this test;
					// savePlaylist then rejects it and reports ERROR_SAVING.
					saveExpanded = !"".equals(filename) &&
						intent.getBooleanExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if( cancelled )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.getId());
						playlist = null;
						return;
					}
					else if( inputPlaylist != null )
					{
						Resources res = getResources();

						if(res != null)
						{
							// The expander is assigned to the field before build runs, so a CANCEL
							// arriving meanwhile can reach it through onStartCommand.
							playlistExpander =  new PlaylistExpander
							(
								inputPlaylist.getId(),
								inputPlaylist.getName()
							);

							if(playlistExpander != null)
							{
								String[] files			= res.getStringArray(filesResID);

								String[] titles			= res.getStringArray(titlesResID);

								String[] descriptions	= res.getStringArray(descriptionsResID);

								String[] trackTypes		= res.getStringArray(trackTypesResID);

								// Generate new playlist using handles to the resource arrays supplied
								// as extras in intent parameter.
								//
								playlist = playlistExpander
								.setTracks(inputPlaylist.getTracks())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					else
					{
						playlist = null;
					}

					// Cancellation is checked after build, so a cancelled expansion reports
					// CANCELLED_EXPANDING whatever build returned.
					if
					(
						(playlistExpander != null)
					&&	playlistExpander.isCancelled()
					)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourceID);
					}
					else
					{
						if(playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);

							if(playlist != null)
							{
								// Create and emit broadcast with intent PLAYLIST_EXPANDED.
								//
								Intent		broadcast	= new Intent();

								broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);

								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// The current playlist is replaced before the broadcast is sent,
								// so receivers read the expanded list.
								currentPlaylist = playlist;

								broadcast.putExtra(
									EXTRA_KEY_PLAYLIST_ID, playlist.getId());

								sendBroadcast(broadcast);
							}

							// Saving follows the EXPANDED broadcast, so the persisted status then
							// moves on to SAVING and ends as SAVED or ERROR_SAVING.
							if( saveExpanded )
							{
								// If save requested then store the expanded playlist under the filename supplied
								// in the extra within intent parameter.
								//
								savePlaylist(playlist, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, sourceID);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				// Saves the current active (in-memory) version of the playlist to the filename provided in intent
				// parameter.
				//
				// Set and persist playlist status.
				//
				setStatus(PlaylistStatus.SAVING);

				// This saves whatever playlist is current when this intent is handled. A null
				// playlist or a null or empty filename ends in ERROR_SAVING.
				savePlaylist(
					currentPlaylist,
					intent.getStringExtra(EXTRA_KEY_PLAYLIST_FILENAME));
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * This runs on the main thread when the intent is delivered, before it is queued. The
	 * cancelled flag is never cleared, so later LOAD and EXPAND intents handled by this same
	 * instance are reported as cancelled. The CANCEL intent is still passed on to the queue, where
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startID)
	{
		if(intent != null)
		{
			if(ACTION_CANCEL.equals(intent.getAction()))
			{
				// Cancelled flag is checked by the load and expand actions.
				//
				cancelled = true;

				if(playlistStore != null)
				{
					playlistStore.state = TaskState.CANCELLED;
				}

				if(playlistExpander != null)
				{
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startID);
	}

	// -----------------------------------------------------------------------------------------
	// Playlist job processing methods.
	// -----------------------------------------------------------------------------------------

	/**
	 * Load the playlist from the specified playlist file, return NULL if unable to do so. If maxAgeMilliSecs
	 * > 0 then check how long ago the playlist was saved and return null if older than this (expired).
	 *
	 * @param filename Playlist filename.
	 * @param maxAgeMillisecs Maximum age of existing playlist file.
	 *
	 * @return Null if unable to load a fresh playlist, otherwise the current playlist as stored in the playlist file.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// A cancelled or failed store returns null and leaves the status at LOADING, because
		// neither branch below sets it.
		Playlist				playlist	= null;
		long					fileAge		= 0;

		playlistStore = new PlaylistStore();

		if(playlistStore != null)
		{
			try
			{
				// The start time is taken before load so the age is measured from when the request
				// began, not from when reading finished.
				long startTime = System.currentTimeMillis();

				playlistStore.load(this, filename);

				if
				(
					!playlistStore.isCancelled()
				&&	!playlistStore.hasFailed()
				)
				{
					fileAge = startTime - playlistStore.timestamp;

					// With the 86400000 ms default, a file stamped 90000000 ms before startTime is
					// STALE and one stamped 3600000 ms before is FRESH. A timestamp later than
					// startTime gives a negative age and is also treated as STALE.
					if(
						(maxAgeMillisecs > 0)
					&&	(
							(fileAge < 0)
						||	(fileAge > maxAgeMillisecs)
						)
					  )
					{
						// Existing playlist file is too old.
						//
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistStore.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException ex)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Saves the given playlist to the given file and broadcasts the result.
	 *
	 * @param playlist Playlist to save.
	 * @param filename String
	 *
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Saving needs both a playlist and a filename.
		//
		if
		(	(playlist != null)
		&&	(filename != null)
		&&	!"".equals(filename) 
		)
		{
			setStatus(PlaylistStatus.SAVING);

			// This replaces the load store in the field; onDestroy then leaves it alone while
			// status is SAVING.
			playlistStore = new PlaylistStore(playlist);

			if( playlistStore == null )
			{
				return;
			}

			// Attempt to save the playlist file.
			//
			try
			{
				playlistStore.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent		broadcast	= new Intent();

				broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);

				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				broadcast.putExtra(EXTRA_KEY_PLAYLIST_FILENAME, filename);

				sendBroadcast(broadcast);

				return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		// Handle all failure scenarios here.
		//
		setStatus(PlaylistStatus.ERROR_SAVING);
		// This is reached on a null playlist, a null or empty filename, or an IOException from
		// save. The filename is included only when non-null.
		broadcastError(filename, null);
	}

	/**
	 * Is the application in the process of expanding the current playlist.
	 *
	 * @return boolean True IFF playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		// These helpers read the persisted status, not the instance field, so callers need only a
		// context. A status written before the process ended, such as EXPANDING, is still returned
		// until the next setStatus.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	/**
	 * Is the application in the process of loading (or expanding) a playlist.
	 *
	 * @return boolean True IFF playlist file is being loaded (or expanded).
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus		status	= readStatus(context);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Is the application in the process of saving (or expanding) the current playlist.
	 *
	 * @return boolean True IFF current playlist is being saved (or expanded).
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus	status	= readStatus(context);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Intent action constant: load playlist from the data file.
	 *
	 * Supported intent extras:
	 *	FILENAME
	 *	MAX_AGE_MILLISECS
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.action.LOAD";

	/**
	 * Intent action constant: expand the current active (in-memory) playlist, optionally saving it
	 * to the data file afterwards.
	 *
	 * Supported intent extras:
	 *	FILENAME
	 *	FILES_RES_ID
	 *	TITLES_RES_ID
	 *	DESCRIPTIONS_RES_ID
	 *	TRACK_TYPES_RES_ID
	 *	SAVE_AFTER_EXPANDING
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.action.EXPAND";

	/**
	 * Intent action constant: save the current active (in-memory) playlist to the data file.
	 *
	 * Supported intent extras:
	 *	FILENAME
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.action.SAVE";

	/**
	 * Intent action constant: cancel current intent processing activity.
	 */
	private static final String ACTION_CANCEL = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.action.CANCEL";

	// -----------------------------------------------------------------------------------------
	// PlaylistManager broadcast definitions.
	// -----------------------------------------------------------------------------------------

	/**
	 * Intent extra key used to pass playlist status back to activity.
	 */
	private static final String EXTRA_KEY_PLAYLIST_STATUS = "com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS";

	/**
	 * Intent extra key used to pass playlist filename back to activity.
	 */
	private static final String EXTRA_KEY_PLAYLIST_FILENAME = "com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME";

	/**
	 * Intent extra key used to pass playlist ID back to activity.
	 */
	private static final String EXTRA_KEY_PLAYLIST_ID = "com.mivorio.dev516441.app495156.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Intent action used to signal an error.
	 */
	private static final String BROADCAST_ACTION_EXPANDED_PLAYLIST_ERROR = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.ERROR";

	/**
	 * Intent action back used to signal construction of a fresh playlist.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Intent action back used to signal load of a fresh playlist.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Intent action back used to signal failure to load existing playlist data.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Intent action back used to signal save of current playlist data.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_SAVED";
}
