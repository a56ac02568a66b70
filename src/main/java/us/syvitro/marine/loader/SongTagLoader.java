/*
 * Loads the song with the given id from the media store and pairs it with tag fields read by
 * jaudiotagger in a NowPlaying result. A null id or an unknown song yields an empty NowPlaying
 * with neither song nor track set.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.model.NowPlaying;
import us.syvitro.marine.model.TrackInfo;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;

public final class SongTagLoader extends AsyncLoader {

	private Long songId;

	public SongTagLoader (Context context, Long songId) {
		super(context);
		this.songId = songId;
	}

	@Override
	public final Object loadInBackground() {
		NowPlaying nowPlaying = new NowPlaying();
		if ( songId != null ) {
			Song song = MediaQueries.getSong(getContext(), songId);
			if ( song != null ) {
				TrackInfo trackInfo = readTags(song);
				nowPlaying.setSong(song);
				nowPlaying.setTrack(trackInfo);
			}
		}
		return nowPlaying;
	}

	/**
	 * Opens the file at the song's getArtworkPath() and copies eleven tag fields into a new
	 * TrackInfo.
	 */
	private static TrackInfo readTags(Song song) {
		TrackInfo trackInfo = new TrackInfo();
		AudioFile audioFile;
		// Fields are set in order, so a failure partway leaves the earlier ones filled and the
		// rest unset, and a file without a tag throws on the first getFirst and leaves every field
		// unset. Each failure is printed and the TrackInfo is still returned.
		try {
			audioFile = AudioFileIO.read(new File(song.getArtworkPath()));
			Tag tag = audioFile.getTag();
			trackInfo.setTitle(tag.getFirst(FieldKey.TITLE));
			trackInfo.setArtist(tag.getFirst(FieldKey.ARTIST));
			trackInfo.setAlbum(tag.getFirst(FieldKey.ALBUM));
			trackInfo.setAlbumArtist(tag.getFirst(FieldKey.ALBUM_ARTIST));
			trackInfo.setGenre(tag.getFirst(FieldKey.GENRE));
			trackInfo.setProducer(tag.getFirst(FieldKey.PRODUCER));
			trackInfo.setYear(tag.getFirst(FieldKey.YEAR));
			trackInfo.setTrack(tag.getFirst(FieldKey.TRACK));
			trackInfo.setTrackTotal(tag.getFirst(FieldKey.TRACK_TOTAL));
			trackInfo.setComment(tag.getFirst(FieldKey.COMMENT));
			trackInfo.setLyrics(tag.getFirst(FieldKey.LYRICS));
		} catch ( CannotReadException | IOException | ReadOnlyFileException | InvalidAudioFrameException | TagException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trackInfo;
	}
}
