/*
 * Writes the edited values in tagData into an audio file with jaudiotagger and changes the album
 * artwork in the media store, all from loadInBackground. updateFileTags picks how to write. A
 * writable file is tagged in place. An unwritable file, on a device where AppUtils.isLollipop()
 * holds and an SD card grant is stored, is copied to a temporary file, tagged there and copied
 * back through a DocumentFile. Both paths can reach updateArtwork, whose action is chosen by mode
 * and which shares the artUri and path fields and ends with a player.refresh broadcast. The result
 * is a Boolean telling whether the tag write succeeded.
 */
package us.syvitro.marine.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.TrackInfo;
import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

/**
 * {@link AsyncLoader} that writes edited tags to a song file and updates its album artwork.
 */
public final class TagWriteTask extends AsyncLoader {
    /**
     * New value for each tag field; a null value, or one equal to "Unknown" in any letter case,
     * leaves that field untouched.
     */
    private TrackInfo tagData;
    /**
     * Selects the artwork action in updateArtwork: 1 loads the image at artUri, 2 loads the local
     * image file at path, 3 removes the album's artwork, and any other value does nothing.
     */
    private int mode;
    /**
     * Song whose file is tagged and whose album id keys the artwork row and thumbnail file; when
     * null the task returns false before touching anything.
     */
    private Song song;
    /**
     * Image file path used by mode 2; mode 3 deletes that file and clears this field.
     */
    private String path;
    /**
     * Image content Uri used by mode 1; mode 3 only invalidates its cached image and clears this
     * field.
     */
    private Uri artUri;

    public TagWriteTask(Context context, TrackInfo tagData, int mode, Song song,
                        String path, Uri uri) {
        super(context);
        this.tagData = tagData;
        this.mode = mode;
        this.song = song;
        this.path = path;
        this.artUri = uri;
    }

    /**
     * Returns true only when a tag write reports success; any exception on the way, including a
     * CannotWriteException thrown from writeTagsCreatingTag, is printed and leaves the result
     * false.
     */
    private Boolean updateFileTags() {
        if (song == null) {
            return false;
        }
        boolean edited = false;
        try {
            // The audio file is located by song.getArtworkPath(); the same string supplies the
            // extension for the temp file below.
            final File file = new File(song.getArtworkPath());
            // Files on the external SD card are edited through a temporary copy
            if (AppUtils.isLollipop() &&
                    AppSettings.getInstance(getContext()).getString2("external_sd_uri", null) != null && !file.canWrite()) {
                // On this branch artwork is updated before any tag work, so it changes even if the
                // tag write later fails.
                updateArtwork(artUri);
                // The extension is the last dot-separated part, e.g. "track.live.mp3" gives "mp3";
                // a path with no dot yields the whole path. This local array shadows the path
                // field.
                String path[] = song.getArtworkPath().split("\\.");
                String name = path[path.length - 1];
                System.out.println(name);
                //create a tempfile
                File tempFile = AppUtils.createTempMusicFile(getContext(), name);
                if (tempFile != null) {
                    Log.e("edit", tempFile.getAbsolutePath());
                } else {
                    Log.e("edit", "null");
                }
                if (tempFile != null) {

                    // Looks up the DocumentFile for the original file, which is needed to copy its
                    // bytes into the temp file and back.
                    android.support.v4.provider.DocumentFile originalDocumentFile = AppUtils.getSdCardDocumentFile(getContext(), file);
                    if (originalDocumentFile != null) {
                        Log.e("edit", originalDocumentFile.getName() + " " + originalDocumentFile.getUri());
                    } else {
                        Log.e("edit", "null");
                    }
                    if (originalDocumentFile != null) {

                        boolean success = AppUtils.copyDocumentToFile(getContext(), originalDocumentFile, tempFile);
                        Log.e("edit", String.valueOf(success));
                        // If the copy into the temp file fails, the tags are written straight to
                        // the original file instead.
                        if (!success) {
                            edited = writeTagsCreatingTag(file);
                        } else {
                            // Tags go into the temp copy first, then the copy is written back over
                            // the document; edited reflects only the tag write, not whether the
                            // copy-back succeeded.
                            edited = writeTagsCreatingTag(tempFile);
                            success = AppUtils.copyFileToDocument(getContext(), tempFile, originalDocumentFile);

                            Log.e("edit", String.valueOf(success));
                        }

                    } else {
                        edited = writeTagsCreatingTag(file);
                    }
                } else {
                    edited = writeTagsCreatingTag(file);
                }

            } else {
                // Used when the file is writable, when AppUtils.isLollipop() is false, or when no
                // SD card grant is stored; this path needs the file to have a tag already.
                edited = writeTagsToFile(file);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return edited;
    }

    /**
     * Reads the file and fills its existing tag; unlike writeTagsCreatingTag it returns false when
     * the file has no tag instead of creating one.
     */
    private boolean writeTagsToFile(File file) {
        AudioFile f;

        try {
            f = AudioFileIO.read(file);

        } catch (CannotReadException | IOException | TagException
                | ReadOnlyFileException | InvalidAudioFrameException e1) {
            e1.printStackTrace();
            return false;
        }
        if (f != null) {
            Tag tag = f.getTag();
            if (tag != null) {
                setTextField(tag, FieldKey.TITLE, tagData.getTitle());
                setTextField(tag, FieldKey.ALBUM, tagData.getAlbum());
                setTextField(tag, FieldKey.ARTIST, tagData.getArtist());
                setTextField(tag, FieldKey.ALBUM_ARTIST, tagData.getAlbumArtist());
                setTextField(tag, FieldKey.GENRE, tagData.getGenre());
                setTextField(tag, FieldKey.PRODUCER, tagData.getProducer());
                setTextField(tag, FieldKey.YEAR, tagData.getYear());
                setTextField(tag, FieldKey.TRACK, tagData.getTrack());
                setTextField(tag, FieldKey.TRACK_TOTAL, tagData.getTrackTotal());
                setTextField(tag, FieldKey.COMMENT, tagData.getComment());
                setTextField(tag, FieldKey.LYRICS, tagData.getLyrics());

                try {
                    // Artwork is changed before commit, so a failing commit leaves the new artwork
                    // in place while the method returns false.
                    updateArtwork(artUri);
                    f.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the file, takes its tag or creates and attaches a default one, fills it through
     * applyMetadata and writes it back. Read or tag failures return false, while a failed write
     * throws to the caller.
     */
    private boolean writeTagsCreatingTag(final File file) throws CannotWriteException {
        if (file == null) {
            return false;
        }
        AudioFile f;

        try {
            f = AudioFileIO.read(file);
        } catch (Throwable e1) {
            return false;
        }

        Tag tagOrNull;
        try {
            tagOrNull = f.getTagOrCreateAndSetDefault();
        } catch (Throwable e) {
            return false;
        }

        if (tagOrNull == null) {
            return false;
        }
        applyMetadata(tagOrNull, tagData);
        AudioFileIO.write(f);
        return true;
    }

    /**
     * Copies all eleven text fields of metadata into the tag, skipping null and "Unknown" values
     * field by field.
     */
    private static void applyMetadata(final Tag tag, final TrackInfo metadata) {
        setTextFieldOrAdd(tag, FieldKey.TITLE, metadata.getTitle());
        setTextFieldOrAdd(tag, FieldKey.ALBUM, metadata.getAlbum());
        setTextFieldOrAdd(tag, FieldKey.ARTIST, metadata.getArtist());
        setTextFieldOrAdd(tag, FieldKey.ALBUM_ARTIST, metadata.getAlbumArtist());
        setTextFieldOrAdd(tag, FieldKey.GENRE, metadata.getGenre());
        setTextFieldOrAdd(tag, FieldKey.PRODUCER, metadata.getProducer());
        setTextFieldOrAdd(tag, FieldKey.YEAR, metadata.getYear());
        setTextFieldOrAdd(tag, FieldKey.TRACK, metadata.getTrack());
        setTextFieldOrAdd(tag, FieldKey.TRACK_TOTAL, metadata.getTrackTotal());
        setTextFieldOrAdd(tag, FieldKey.COMMENT, metadata.getComment());
        setTextFieldOrAdd(tag, FieldKey.LYRICS, metadata.getLyrics());
    }

    /**
     * Sets an existing field or adds a missing one. Values that are null or match "Unknown"
     * ignoring case, e.g. "UNKNOWN", are skipped, and a value the tag rejects is printed and
     * skipped without stopping the other fields.
     */
    private static void setTextField(final Tag tag, final FieldKey key, final String value) {
        if (value != null && !value.equalsIgnoreCase("Unknown")) {
            try {
                if (tag.hasField(key)) {
                    tag.setField(key, value);
                } else {
                    tag.addField(key, value);
                }
            } catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException
                    | NullPointerException | NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as setTextField: skip null or "Unknown", set the field if present, add it if
     * absent, and print field-level errors without rethrowing.
     */
    private static void setTextFieldOrAdd(final Tag tag, final FieldKey key, final String value) {
        if (value != null && !value.equalsIgnoreCase("Unknown")) {
            try {
                if (tag.hasField(key)) {
                    tag.setField(key, value);
                } else {
                    tag.addField(key, value);
                }
            } catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException
                    | NullPointerException | NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries out the artwork action picked by mode; the uri argument is read only by mode 1.
     */
    private void updateArtwork(Uri uri) {
        Bitmap bitmap = null;
        switch (mode) {
            case 1: {
                String selectedImagePath = null;
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Resolves the picked image's file path from the DATA column; the cursor is closed
                // on both branches, and the path stays null when the query returns no row.
                Cursor cursor = getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
                String path = selectedImagePath;

                Log.e("path", uri.toString() + " is uri");
                Log.e("path", path + " is path");

                if (song != null) {
                    // Cached song artwork is invalidated before the new image is loaded, so later
                    // lookups fetch it again.
                    ImageLoader.getInstance(getContext()).invalidateImage(
                            ArtworkUrlBuilder.buildSongArtworkUrl(AppSettings.getInstance(getContext()).isPreferEmbedded(), song));
                }

                ArtworkLoader imageLoader = ArtworkLoader.getInstance();
                int size = (int) imageLoader.dpToPx(getContext(), 200.0f);
                try {
                    // Picasso's get() loads synchronously, which suits this background method; the
                    // image is scaled to a 200 dp square.
                    bitmap = ImageLoader.getInstance(getContext()).getPicasso().load(uri.toString()).resize(size, size).get();
                } catch (IOException e) {
                    e.printStackTrace();

                }

                // Artwork is saved only when the picked image resolved to a file path; saveArtwork
                // further requires that file to exist.
                if (song != null && path != null) {
                    if (bitmap != null) {
                        saveArtwork(path, uri, bitmap);
                    }
                }
                break;
            }
            case 2:
                // Mode 2 does nothing when no image path was given.
                if (this.path != null) {
                    String path = this.path;
                    Log.e("path", path + " is path");

                    if (song != null) {
                        ImageLoader.getInstance(getContext()).invalidateImage(
                                ArtworkUrlBuilder.buildSongArtworkUrl(AppSettings.getInstance(getContext()).isPreferEmbedded(), song));
                    }
                    ImageLoader.getInstance(getContext()).invalidateImage(
                            ArtworkUrlBuilder.buildArtistArtworkUrl(song.getArtworkPath(), song.getAlbumName(), song.getArtistName()));
                    ArtworkLoader imageLoader2 = ArtworkLoader.getInstance();
                    int size2 = (int) imageLoader2.dpToPx(getContext(), 200.0f);
                    try {
                        bitmap = ImageLoader.getInstance(getContext()).getPicasso().load("file:///" + path).resize(size2, size2).get();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }

                    if (song != null) {
                        if (bitmap != null) {
                            saveArtwork(path, Uri.EMPTY, bitmap);
                        }
                    }
                }
                break;
            case 3:
                // The album art row is keyed by song.getAlbumId(), the same id saveArtwork
                // writes under. i only feeds the log line below.
                int i = getContext().getContentResolver().delete(MediaQueries.getAlbumArtUri(song.getAlbumId()), null, null);
                // Both cached image keys are invalidated and the fields cleared, so a later call
                // on this task does not reuse them; the image file at path is deleted as well.
                if (artUri != null) {
                    ImageLoader.getInstance(getContext()).invalidateImage(
                            artUri.toString());
                    artUri = null;
                }
                if (path != null) {
                    ImageLoader.getInstance(getContext()).invalidateImage(
                            "file:///" + path);
                    new File(path).delete();
                    path = null;
                }
                ImageLoader.getInstance(getContext()).invalidateImage(
                        ArtworkUrlBuilder.buildSongArtworkUrl(AppSettings.getInstance(getContext()).isPreferEmbedded(), song));
                // Removes the cached artwork file and the albumthumbs file named by album id; a
                // failure here is printed and does not stop the refresh broadcast.
                try {
                    ArtworkLoader artworkLoader = ArtworkLoader.getInstance();
                    artworkLoader.getCacheFile(getContext(), song.getAlbumId()).delete();
                    new File(Environment.getExternalStorageDirectory().toString() + "/albumthumbs/" + String.valueOf(song.getAlbumId())).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendRefreshBroadcast();
                System.out.println("deleted " + i);
                break;
        }

    }

    /**
     * Sends a "player.refresh" broadcast after each artwork save or removal.
     */
    private void sendRefreshBroadcast() {
        Intent sdcardmount = new Intent("player.refresh");
        getContext().sendBroadcast(sdcardmount);
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 to albumthumbs/<albumId> on external storage and
     * registers it as the album's art row. Returns fallback for a null bitmap or when the
     * thumbnail directory cannot be made, the inserted row's Uri on success, and null when path
     * names no existing file or a write error occurs.
     */
    @SuppressWarnings("resource")
    private Uri saveArtwork(String path, Uri fallback, Bitmap bitmap) {
        if (bitmap == null) {
            return fallback;
        }
        FileOutputStream outputStream;
        if (new File(path).exists()) {
            try {
                ContentResolver res = getContext().getContentResolver();
                Uri mediaBaseUri = Uri.parse("content://media/external/audio/albumart");
                Uri localUri = ContentUris.withAppendedId(mediaBaseUri, song.getAlbumId());
                // The old art row for this album id is deleted before the new file is written and
                // inserted.
                int i = res.delete(localUri, null, null);
                System.out.println("deleted" + i);
                String filepath = Environment.getExternalStorageDirectory().toString() + "/albumthumbs/" + String.valueOf(song.getAlbumId());
                String filedir = Environment.getExternalStorageDirectory().toString() + "/albumthumbs";
                File mfile = new File(filedir);
                if (mfile.exists() || mfile.mkdirs()) {
                    outputStream = new FileOutputStream(filepath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // The refresh broadcast is sent before the new row is inserted at the end.
                    sendRefreshBroadcast();
                    ContentValues values = new ContentValues();
                    values.put("album_id", Long.valueOf(song.getAlbumId()));
                    values.put("_data", filepath);
                    return res.insert(mediaBaseUri, values);
                } else {
                    System.out.println("error");
                    return fallback;
                }

            } catch (NullPointerException e) {
                System.out.println("error1");
                e.printStackTrace();
                return null;
            } catch (FileNotFoundException e) {
                System.out.println("error2");
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                System.out.println("error3");
                e.printStackTrace();
                return null;
            }

        }

        return null;
    }

    /**
     * Runs the whole edit on the loader's background thread and returns the Boolean from
     * updateFileTags.
     */
    @Override
    public final Object loadInBackground() {
        return updateFileTags();
    }
}
