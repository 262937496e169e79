/*
 * Owns one MediaPlayer for the service's whole life, and a Playlist supplied by a bound client.
 * Commands arrive through onStartCommand and end in play or stop. play prepares asynchronously,
 * onPrepared starts playback, and onCompletion asks the playlist for the next index. Every change
 * passes through setState, which mirrors the state into the playlist and broadcasts it. item
 * records what the player holds and can differ from the playlist's current entry after a playlist
 * swap; refreshPlaylist realigns the two.
 */
package com.mivorio.dev516441.app495156;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Plays the playlist handed to setPlaylist with a MediaPlayer: live streams and files by URI, assets
 * through their file descriptor. Started with the actions its getters return, bound for queries; it
 * broadcasts its state, the now-playing text, the position, track changes and player errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * The prefix of every action, broadcast and extra name this service uses.
	 */
	private static final String P = "com.mivorio.dev516441.app495156.";

	private MediaPlayer player;
	private Playlist playlist;
	/** The item last handed to the player; empty before the first play. */
	private AudioItem item = AudioItem.empty();
	private PlayerState state = PlayerState.Stopped;
	/** When set, setPlaylist and refreshPlaylist start the playlist's current track on a stopped player. */
	private boolean autoPlay;

	@Override
	public void onCreate() {
		super.onCreate();
		// The service itself answers the prepared, completion and error callbacks of its one
		// player.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	@Override
	public void onDestroy() {
		// After release the player cannot be used again, so nothing may touch it from here on.
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (getPlayAction().equals(action)) {
			// Without an index the playlist's current track plays (or resumes).
			play(intent.getIntExtra(P + "extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : -1));
		} else if (getPauseAction().equals(action)) {
			// Pause applies only while Playing. A Preparing player ignores it and starts playing
			// once prepared.
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getNextAction().equals(action)) {
			// When next reports no move, the player keeps its current track untouched.
			if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		} else if (getPreviousAction().equals(action)) {
			if (playlist != null && playlist.previous()) {
				play(playlist.getCurrentIndex());
			}
		}
		// Not sticky, so after the process is killed the service is not restarted to replay a
		// command.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return P + "audio.action.PLAY";
	}

	public String getPauseAction() {
		return P + "audio.action.PAUSE";
	}

	public String getStopAction() {
		return P + "audio.action.STOP";
	}

	public String getNextAction() {
		return P + "audio.action.NEXT";
	}

	public String getPreviousAction() {
		return P + "audio.action.PREVIOUS";
	}

	/**
	 * Makes track index current and prepares it; a paused player that holds this very item resumes
	 * instead. An index outside the playlist does nothing.
	 */
	private void play(int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		// The index becomes current before the resume check, so the playlist follows even a plain
		// resume.
		playlist.setCurrentIndex(index);
		// The resume test compares by uri. A paused player holding the same address continues from
		// its position rather than reloading.
		if (state == PlayerState.Paused && AudioItem.isSame(item, playlist.getItem(index))) {
			player.start();
			setState(PlayerState.Playing);
			return;
		}
		item = playlist.getItem(index);
		// reset returns the player to idle, which setDataSource requires, and discards any paused
		// track.
		player.reset();
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// With folder podcasts and uri ep1.mp3 this opens podcasts/ep1.mp3. An empty or
				// null folder opens ep1.mp3 from the asset root.
				AssetFileDescriptor fd = getAssets().openFd(TextUtils.isEmpty(folder) ? item.getUri() : folder + "/" + item.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// setDataSource has already taken what it needs from the descriptor, so the asset
				// handle is closed here.
				fd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			// Preparation runs asynchronously; onPrepared or onError follows later.
			player.prepareAsync();
		} catch (IOException e) {
			// A failure to open the source ends in Stopped plus ERROR, and neither TRACK_CHANGED
			// nor the now-playing text is sent.
			fail(e.toString());
			return;
		}
		// Preparing is set only once prepareAsync has been accepted, so listeners see it for a
		// track that is really loading.
		setState(PlayerState.Preparing);
		send(new Intent(P + "broadcast.TRACK_CHANGED"));
		send(new Intent(P + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(P + "extra.NOW_PLAYING_TEXT", item.getTitle()));
	}

	private void stop() {
		// Stopping an already stopped player changes nothing and sends no broadcast.
		if (state != PlayerState.Stopped) {
			player.reset();
			setState(PlayerState.Stopped);
		}
	}

	/** Stopped first, so the error text the screens show is not blanked by the Stopped state. */
	private void fail(String message) {
		player.reset();
		setState(PlayerState.Stopped);
		send(new Intent(P + "broadcast.ERROR").putExtra(P + "extra.ERROR_MESSAGE", message));
	}

	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation ends, even if a pause arrived meanwhile, because
		// pause is ignored while Preparing.
		mp.start();
		setState(PlayerState.Playing);
	}

	/** Moves on by the playlist's PlaylistMode and RepeatMode; at the end of the list the player stops. */
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(AdvanceReason.TRACK_END)) {
			play(playlist.getCurrentIndex());
		} else {
			// stop resets the player and broadcasts Stopped, so the screens see the end of the
			// list.
			stop();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Playback error " + what + " (" + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			// The playlist mirrors every state change, which refreshPlaylist relies on after a
			// swap.
			playlist.setPlayerState(newState);
		}
		// The state travels by name. PLAYER_TYPE is always the STREAM ordinal, assets included.
		send(new Intent(P + "broadcast.STATE_CHANGED").putExtra(P + "extra.STATE", newState.name())
				.putExtra(P + "extra.PLAYER_TYPE", PlayerType.STREAM.ordinal()));
	}

	private void send(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/** Accepts a replacement at any time; the player keeps what it plays. */
	public void setPlaylist(Playlist playlist) {
		// The new playlist is not matched against the held item here; refreshPlaylist does that.
		this.playlist = playlist;
		startIfAutoPlay();
	}

	/**
	 * Points the (possibly replaced) playlist's current index at the item the player holds, when the
	 * playlist has it, and writes the player state into the playlist.
	 */
	public void refreshPlaylist() {
		if (playlist == null) {
			return;
		}
		// While stopped, the playlist keeps its own index, since the player holds nothing to
		// follow.
		if (state != PlayerState.Stopped) {
			// First looks for the item itself, then falls back to its uri, so an entry rebuilt
			// with the same address is still found.
			int index = playlist.indexOf(item);
			if (index == -1) {
				index = playlist.indexOfUri(item.getUri());
			}
			if (index != -1) {
				playlist.setCurrentIndex(index);
			}
		}
		playlist.setPlayerState(state);
		// Autoplay starts only from Stopped, so a refresh never cuts off a running track.
		startIfAutoPlay();
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	private void startIfAutoPlay() {
		// Also requires a playlist. An invalid current index makes play return without effect.
		if (autoPlay && state == PlayerState.Stopped && playlist != null) {
			play(playlist.getCurrentIndex());
		}
	}

	/** Stops the player and reports position 0. */
	public void reset() {
		stop();
		// Position 0 is broadcast even when the player was already stopped.
		send(new Intent(P + "broadcast.POSITION_CHANGED").putExtra(P + "extra.SEEK_POSITION", 0));
	}

	/** Kept on the playlist, which applies it at the end of each track. */
	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		// SEQUENTIAL is reported while no playlist is set.
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/** The item in the player, which may differ from the playlist's current item; empty before the first play. */
	public AudioItem getCurrentItem() {
		return item;
	}

	public PlayerState getState() {
		return state;
	}

	/** Preparing counts as playing, as the screens show it. */
	public boolean isPlaying() {
		return state == PlayerState.Preparing || state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** True when the item comes over the network (anything but a bundled asset). */
	public boolean isStreaming() {
		return hasTrack() && !item.isAsset();
	}

	public boolean hasTrack() {
		// item keeps this identity until the first play replaces it.
		return item != AudioItem.empty();
	}

	/** Milliseconds into the track; -1 while nothing is prepared. */
	public int getPosition() {
		// Preparing also answers -1, because the player has no position before onPrepared.
		return state == PlayerState.Playing || state == PlayerState.Paused ? player.getCurrentPosition() : -1;
	}

	public String getNowPlayingText() {
		return hasTrack() ? item.getTitle() : getString(R.string.no_track);
	}
}
