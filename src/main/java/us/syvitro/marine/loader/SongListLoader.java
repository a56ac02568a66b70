/*
 * Converts the playback queue, read through SongIdCursor, into a SongCollection that holds Song
 * objects and a parallel list pairing each song's artwork URL with its title. Both lists get one
 * entry per cursor row in queue order, so index i in one matches index i in the other, and the
 * cursor is closed before returning.
 */
package us.syvitro.marine.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.model.NameValue;
import us.syvitro.marine.model.SongCollection;
import us.syvitro.marine.service.PlaybackProvider;
import us.syvitro.model.Song;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.FormatUtils;
import us.syvitro.util.AppSettings;

public final class SongListLoader extends AsyncLoader {

	private PlaybackProvider service;

	public SongListLoader (final Context context, final PlaybackProvider service) {
		super(context);
		this.service = service;
	}

	@Override
	public final Object loadInBackground() {
		SongIdCursor songIdCursor = new SongIdCursor(getContext(), service);
		List<Song> songs = new ArrayList<Song>(songIdCursor.getCount());
		List<NameValue> suffixes = new ArrayList<NameValue>(songIdCursor.getCount());
		// Settings are read once per load, so a change applies only to the next load.
		boolean useArtistImage = AppSettings.getInstance(getContext()).isUseArtistImagePlayingView();
		boolean preferEmbedded = AppSettings.getInstance(getContext()).isPreferEmbedded();
		if ( songIdCursor.moveToFirst() ) {
			do {
				// Indices 0 to 4 follow SongIdCursor's column order of id, title, artist, album
				// and duration, while the remaining columns are looked up by name.
				long songId = songIdCursor.getLong(0);
				String songName = songIdCursor.getString(1);
				String artistName = songIdCursor.getString(2);
				String albumName = songIdCursor.getString(3);
				int songDuration = songIdCursor.getInt(4);
				long albumId = songIdCursor.getLong(songIdCursor.getColumnIndex(AudioColumns.ALBUM_ID));
				long artistId = songIdCursor.getLong(songIdCursor.getColumnIndex(AudioColumns.ARTIST_ID));
				String filePath = songIdCursor.getString(songIdCursor.getColumnIndex(AudioColumns.DATA));
				// The album art is the media-store album-art URI with the album id appended, so
				// album 12 gives a URI ending in /12.
				String albumArt = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
				String imageUrl = useArtistImage ? ArtworkUrlBuilder.buildNamedArtworkUrl(artistId, artistName) : ArtworkUrlBuilder.buildArtworkUrl(preferEmbedded, songId, artistName, albumName, filePath, albumArt);
				NameValue suffix = new NameValue(imageUrl, songName);
				String songDurationString = FormatUtils.formatDuration(songDuration);
				// The cursor position is the queue position, stored so each Song keeps its place
				// in the queue.
				int index = songIdCursor.getPosition();
				songs.add(new Song(songId, songName, artistName, albumName, songDuration, albumId, songDurationString, artistId, filePath, albumArt, index));
				suffixes.add(suffix);
			} while ( songIdCursor.moveToNext() );

		}
		songIdCursor.close();

		return new SongCollection(songs, suffixes);
	}

}
