/*
 * Describes one audio track, filled by one of four constructors that differ in which fields they
 * set; fields a constructor skips keep their defaults of null, 0 or false. Every constructor
 * normalizes artist and album names so that blank or "<unknown>" tags become placeholders, and the
 * first three do the same for the title. After construction only the selection flag, file path and
 * artwork path can change.
 */
package us.syvitro.model;

import android.text.TextUtils;

import us.syvitro.util.FormatUtils;

public final class Song {
	private int playCount = 0;
	private int duration;
	private final long id;
	private int genreId;
	private String filePath;
	private String artworkPath;
	private String title;
	private String durationText;
	private String artistName;
	private String albumName;
	private Long albumId;
	/**
	 * UI selection state, false until setSelected is called.
	 */
	private boolean selected = false;
	private int bitrate;
	private long artistId;
	private int rank = 0;
	private String lyricist;
	private String comment;
	private String composer;

	/**
	 * Leaves file path, artwork path, artist id, bitrate and the composer, comment and lyricist
	 * fields unset.
	 */
	public Song(final long mSongid, String mSongName, String mArtistName,
			String mAlbumName, int mGenreId, long mAlbumId, int mDuration) {
		this.id = mSongid;
		setArtistName(mArtistName);
		setTitle(mSongName);
		setAlbumName(mAlbumName);
		genreId = mGenreId;
		durationText = FormatUtils.formatDuration(genreId);
		albumId = mAlbumId;
		duration = mDuration;
	}

	/**
	 * Takes the duration text already formatted and sets artist id, artwork and file paths;
	 * bitrate and the credit strings stay unset.
	 */
	public Song(final long mSongid, String mSongName, String mArtistName,
			String mAlbumName, int mGenreId, long mAlbumId, String mDurationText,
			long mArtistId, String mArtworkPath, String mFilePath,
			int mDuration) {
		this.id = mSongid;
		setArtistName(mArtistName);
		setTitle(mSongName);
		setAlbumName(mAlbumName);
		genreId = mGenreId;
		albumId = mAlbumId;
		durationText = mDurationText;
		artistId = mArtistId;
		artworkPath = mArtworkPath;
		filePath = mFilePath;
		duration = mDuration;
	}

	/**
	 * Fullest form: adds bitrate and the composer, comment and lyricist strings to the fields of
	 * the previous constructor.
	 */
	public Song(final long mSongid, String mSongName, String mArtistName,
			String mAlbumName, int mGenreId, long mAlbumId, String mDurationText,
			long mArtistId, String mArtworkPath, String mFilePath,
			int mBitrate, String mComposer, String mComment, String mLyricist,
			int mDuration) {
		this.id = mSongid;
		setArtistName(mArtistName);
		setTitle(mSongName);
		setAlbumName(mAlbumName);
		genreId = mGenreId;
		albumId = mAlbumId;
		durationText = mDurationText;
		artistId = mArtistId;
		artworkPath = mArtworkPath;
		filePath = mFilePath;
		bitrate = mBitrate;
		composer = mComposer;
		lyricist = mLyricist;
		comment = mComment;
		duration = mDuration;
	}

	/**
	 * Only this constructor sets playCount; the title is stored as passed, so null or "<unknown>"
	 * is not replaced here.
	 */
	public Song(final long mSongid, String mSongName, String mArtistname,
			String mAlbumName, String mArtworkPath, int mGenreId, long mAlbumId,
			long mArtistId, int mPlayCount, int mDuration) {
		this.id = mSongid;
		setArtistName(mArtistname);
		this.title = mSongName;
		setAlbumName(mAlbumName);
		artworkPath = mArtworkPath;
		genreId = mGenreId;
		durationText = FormatUtils.formatDuration(genreId);
		albumId = mAlbumId;
		this.artistId = mArtistId;
		playCount = mPlayCount;
		duration = mDuration;
	}

	public final long getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * Null or "<unknown>" in any letter case becomes "Unknown"; an empty title is kept, unlike the
	 * artist and album setters.
	 */
	private void setTitle(String aTitle) {
		this.title = aTitle == null || aTitle.equalsIgnoreCase("<unknown>") ? "Unknown"
				: aTitle;
	}

	public final int getGenreId() {
		return genreId;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final void setFilePath(String path) {
		this.filePath = path;
	}

	public final String getArtworkPath() {
		return artworkPath;
	}

	public final void setArtworkPath(String artworkPath) {
		this.artworkPath = artworkPath;
	}

	public final String getDurationText() {
		return durationText;
	}

	/**
	 * Null, empty or "<unknown>" in any letter case becomes "Unknown Artist"; TextUtils.isEmpty
	 * runs first, so equalsIgnoreCase never sees null.
	 */
	private void setArtistName(String aArtistname) {
		this.artistName = TextUtils.isEmpty(aArtistname)
				|| aArtistname.equalsIgnoreCase("<unknown>") ? "Unknown Artist"
				: aArtistname;
	}

	public final String getArtistName() {
		return artistName;
	}

	/**
	 * Same rule as the artist name, with "Unknown Album" as the placeholder.
	 */
	private void setAlbumName(String aAlbumName) {
		this.albumName = TextUtils.isEmpty(aAlbumName)
				|| aAlbumName.equalsIgnoreCase("<unknown>") ? "Unknown Album"
				: aAlbumName;
	}

	public final String getAlbumName() {
		return albumName;
	}

	/**
	 * albumId is a boxed Long, but every constructor assigns it from a primitive, so unboxing
	 * here never meets null.
	 */
	public final long getAlbumId() {
		return albumId;
	}

	public final long getArtistId() {
		return artistId;
	}

	public final int getPlayCount() {
		return playCount;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean checked) {
		this.selected = checked;
	}

	public final int getDuration() {
		return duration;
	}
}
