/*
 * Describes one playlist track as an immutable source, title, description and track type, plus
 * artist, album and year, which can be set after construction. Null strings and a null type are
 * normalised in the constructor. The track type decides asset handling, downloading and whether
 * the share text shows the source. Identity for playback is the pair of source and title. The
 * Parcel form writes every field, including artist, album and year.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The source is a file name under the playlist's folder for an asset,
 * otherwise a URL; it also keys the track in the audio cache. Parcelable, so the screens keep it
 * in their state bundles and hand it to SetRingtoneService.
 */
public final class AudioItem implements Parcelable {

    /**
     * The shared empty item has empty strings throughout and the ASSET type.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    private final String source;
    private final String title;
    private final String description;
    private final TrackType trackType;
    /**
     * These three fields are package-private and mutable. They are left out of isSameItem, so
     * setting them never changes which track an item matches.
     */
    String artist = "";
    String album = "";
    String year = "";

    /**
     * A null source, title or description becomes "" and a null type becomes ASSET, so those
     * getters never return null.
     */
    AudioItem(String source, String title, String description, TrackType trackType) {
        this.source = source != null ? source : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.trackType = trackType != null ? trackType : TrackType.ASSET;
    }

    /**
     * One shared item with no source, which matches no real track. Callers compare against it
     * instead of null.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    String getSource() {
        return source;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    TrackType getTrackType() {
        return trackType;
    }

    boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /** Only a remote audio file can be downloaded to the cache; a live stream never ends. */
    boolean isDownloadable() {
        return trackType == TrackType.REMOTE;
    }

    /**
     * Whether the share text adds the source. An asset's source is a bare file name, which means
     * nothing to others, so only addresses are shown.
     */
    boolean isShowSource() {
        return !isAsset();
    }

    /**
     * The same track: equal sources and titles. The empty item matches no track with a source.
     */
    boolean isSameItem(AudioItem other) {
        // Description, type, artist, album and year are ignored. For example, two items with the
        // source "a.mp3" and the title "A" match even when their descriptions differ.
        return other != null && source.equals(other.source) && title.equals(other.title);
    }

    /**
     * Null-safe form: two nulls are the same, a null and an item are not.
     */
    static boolean isSameItem(AudioItem first, AudioItem second) {
        // With a null first argument the answer is true only when the second is null too.
        if (first == null) {
            return second == null;
        }
        return first.isSameItem(second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel field for field.
        out.writeString(source);
        out.writeString(title);
        out.writeString(description);
        // The type goes by enum name. A name unknown to the reading side makes valueOf throw
        // IllegalArgumentException.
        out.writeString(trackType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The first three strings pass through the constructor again, so a null read from the
            // Parcel becomes "". Artist, album and year are stored as read.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
