/*
 * Builds artwork keys of the form "custom:;type;fields" that loadCustomArtwork splits on ';',
 * reading the type from field 1 and its arguments from field 2 onward. A ';' inside any name
 * shifts every later field.
 */
package us.syvitro.util;

import us.syvitro.model.ArtistInfo;
import us.syvitro.model.Song;
import us.syvitro.model.TrackInfo;

/**
 * Builds the specially formatted URL strings used for fetching artwork.
 */
public final class ArtworkUrlBuilder {

    /**
     * preferEmbedded selects type 1, whose sixth field is the artwork path for loadEmbeddedArtwork.
     * Otherwise, type 2 carries the file path at index 2.
     */
    public static String buildSongArtworkUrl(final boolean preferEmbedded, final Song song) {
        // Splits into custom:, 1, albumId, artist, album, artworkPath; the loader reads the
        // embedded path only when all six fields exist.
        if (preferEmbedded) {
            return "custom:;1;" + Long.toString(song.getAlbumId()) + ';'
                            + song.getArtistName() + ';' + song.getAlbumName() + ';' + song.getArtworkPath();
        }
        // Type 2 gives field 2 to loadBitmapFromUri, which opens it through the content resolver.
        return "custom:;2;" + song.getFilePath() + ';' + song.getArtistName()
                        + ';' + song.getAlbumName();
    }

    public static String buildArtworkUrl(final boolean preferEmbedded, final long albumId, final String artistName, final String albumName, final String path, final String file) {
        if (preferEmbedded) {
            return "custom:;1;" + albumId + ';' + artistName + ';'
                            + albumName + ';' + path;
        }
        return "custom:;2;" + file + ';' + artistName + ';' + albumName;
    }

    public static String buildAlbumArtworkUrl(final TrackInfo album) {
        return "custom:;2;" + album.getPath() + ';' + album.getArtist()
                        + ';' + album.getAlbum();
    }

    /**
     * Puts albumName before artistName, the reverse of the other type-2 keys.
     */
    public static String buildArtistArtworkUrl(final String filePath, final String artistName, final String albumName) {
        return "custom:;2;" + filePath + ';' + albumName + ';'
                        + artistName;
    }

    /**
     * Type 3 uses field 2 as the artist id for createCollageForAlbum; the name after it is not
     * read.
     */
    public static String buildPlaylistArtworkUrl(final ArtistInfo playlist) {
        return "custom:;3;" + Long.toString(playlist.getArtistId()) + ';' + playlist.getArtistName();
    }

    public static String buildNamedArtworkUrl(final long artistId, final String name) {
        return "custom:;3;" + artistId + ';' + name;
    }

    /**
     * Becomes the first id of loadCollageById, so a positive id selects getSongsByGenreId.
     */
    public static String buildIdArtworkUrl(final long id) {
        return "custom:;4;" + id;
    }

    /**
     * Becomes the second id, with -1 first, so songs come from getSongsByCategory.
     */
    public static String buildSecondaryIdArtworkUrl(final long id) {
        return "custom:;5;" + id;
    }

}
