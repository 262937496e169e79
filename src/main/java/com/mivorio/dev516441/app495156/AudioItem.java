package com.mivorio.dev516441.app495156;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its address (a URL, or a file name under the playlist's asset folder),
 * title, description and TrackType. Parcelable so screens can keep it in saved state and intents.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.STREAM);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/** The shared item that stands for no track. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** True when both are given and have the same URI. */
	public static boolean isSame(AudioItem a, AudioItem b) {
		return a != null && b != null && a.uri.equals(b.uri);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** Tag values are not part of a playlist entry, so these are always "". */
	public String getAlbum() {
		return "";
	}

	public String getArtist() {
		return "";
	}

	public String getYear() {
		return "";
	}

	public String getPlaylistName() {
		return "";
	}

	public TrackType getType() {
		return type;
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	public boolean isCacheable() {
		return type == TrackType.FILE;
	}

	/** Whether the share text appends the URI: only for addresses a listener can open. */
	public boolean showsUri() {
		return type == TrackType.STREAM || type == TrackType.FILE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
