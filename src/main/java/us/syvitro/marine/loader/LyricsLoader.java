/*
 * Reads the lyrics tag of whatever song the playback service reports as current, parsing the audio
 * file with jaudiotagger on the loader thread.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.service.PlaybackProvider;
import us.syvitro.marine.util.PlaybackUtils;

public final class LyricsLoader extends AsyncLoader {

	private PlaybackProvider service;

	@Override
	public final Object loadInBackground() {
		return readLyrics();
	}

	public LyricsLoader (final Context context, final PlaybackProvider service) {
		super(context);
		this.service = service;
	}

	private String readLyrics() {
		final String path = PlaybackUtils.getCurrentSongPath(service.getPlayback());
		// With no current song path, or no readable file or tag, the result is the empty string
		// rather than null.
		if (path == null)
			return "";
		String lyrics = "";
		try {
			AudioFile f = AudioFileIO.read(new File(path));
			if (f == null)
				return "";
			Tag tag = f.getTag();
			if (tag == null)
				return "";
			lyrics = tag.getFirst(FieldKey.LYRICS);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}
		return lyrics;
	}

}
