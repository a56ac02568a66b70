/*
 * Contract through which MusicService drives its media session: activating, deactivating and
 * releasing it, and publishing song metadata, album art and playback state changes named by a
 * "what" string.
 */
package us.syvitro.marine.service;

import android.content.ComponentName;
import android.graphics.Bitmap;

import us.syvitro.model.Song;

public interface SessionController {

    void updateMetadata(MusicService service, Song song);

    void updateMetadataArt(Song song, Bitmap albumArt);

    void updatePlaybackState(MusicService service, String what, ComponentName serviceName);

    void activate(MusicService service, ComponentName serviceName, MusicService.MediaSessionCallback callback);

    void deactivate(MusicService service, ComponentName serviceName);

    void release();
}
