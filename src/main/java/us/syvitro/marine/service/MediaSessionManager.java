/*
 * Holds the single MediaSessionCompat that MusicService drives through SessionController. activate
 * builds the session once, routing media buttons by a broadcast PendingIntent aimed at serviceName
 * and transport controls to the given callback, then publishes an initial playing state. The
 * update methods push song title, album, artist, duration and optional art, and rebuild the
 * playback state from the service's isPlaying and position on play-state, position and meta change
 * events. deactivate unregisters, releases and clears the session so that a later activate creates
 * a new one; release only releases it.
 */
package us.syvitro.marine.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.crashlytics.android.Crashlytics;

import us.syvitro.model.Song;
import us.syvitro.util.AppUtils;
import us.syvitro.util.AppSettings;

public final class MediaSessionManager implements SessionController {
    /**
     * Null before activate and after deactivate. The metadata updates check it;
     * updatePlaybackState instead calls the service's registerMediaButtonReceiver and
     * setUpMediaSession when it is null.
     */
    private MediaSessionCompat session;

    @Override
    public final void activate(final MusicService service, final ComponentName serviceName,
                               final MusicService.MediaSessionCallback callback) {
        // A repeated activate while a session exists does nothing.
        if (session == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(serviceName);
            // The same broadcast PendingIntent (request code 0, FLAG_UPDATE_CURRENT) goes to the
            // constructor and to setMediaButtonReceiver, so both refer to one intent.
            session = new MediaSessionCompat(service, "TAG",
                    serviceName,
                    PendingIntent.getBroadcast(service.getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            session.setMediaButtonReceiver(PendingIntent.getBroadcast(service.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            session.setCallback(callback);
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            session.setActive(true);
            // Reports playing at the service's current position, speed 1, stamped now. This action
            // set includes PLAY_FROM_MEDIA_ID but not STOP, FAST_FORWARD or SEEK_TO, unlike
            // buildPlaybackState.
            PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                    .setState(PlaybackStateCompat.STATE_PLAYING, service.position(), 1, SystemClock
                            .elapsedRealtime()).build();

            session.setPlaybackState(state);
        }
    }

    @Override
    public final void deactivate(final MusicService service, final ComponentName serviceName) {
        if (session != null) {
            // Clearing the field lets a later activate or updatePlaybackState rebuild the session.
            service.unregisterMediaButtonReceiver(serviceName);
            session.setActive(false);
            session.release();
            session = null;
        }
    }

    @Override
    public final void updateMetadata(final MusicService service, final Song song) {

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbumName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtistName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration());

        // Art is attached only when the lock-screen album art setting is on.
        if (AppSettings.getInstance(service).isLockScreenAlbumArt()) {
            Bitmap albumArt = service.getAlbumArt();
            if (albumArt != null) {
                // getConfig returns null for bitmaps whose config is not a public one; such
                // bitmaps are left out.
                if (albumArt.getConfig() != null) {
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                }
            }
        }

        // The metadata is built either way but applied only when a session exists.
        if (session != null) {
            session.setMetadata(builder.build());
        }
    }

    @Override
    public final void updateMetadataArt(final Song song, final Bitmap albumArt) {
        // Unlike updateMetadata, this method takes the art as given and does not check the
        // lock-screen art setting.
        if (song == null) {
            return;
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbumName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtistName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration());

        if (albumArt != null) {
            if (albumArt.getConfig() != null) {
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
            }
        }

        if (session != null) {
            try {
                // A failure in setMetadata is logged to Crashlytics instead of propagating to the
                // caller.
                session.setMetadata(builder.build());
            } catch (final Exception e) {
                Crashlytics.logException(e);
            }

        }
    }

    @Override
    public final void updatePlaybackState(final MusicService service, final String what,
                                          final ComponentName serviceName) {

        if (session == null) {
            service.registerMediaButtonReceiver(serviceName);
            service.setUpMediaSession();
        }
        // Only playing or paused is ever reported from here.
        int playerState = service.isPlaying() ? PlaybackStateCompat.STATE_PLAYING :
                PlaybackStateCompat.STATE_PAUSED;

        // When AppUtils.isJellyBeanMr2() is true, play-state and position changes set the state
        // and return without the try/catch used below.
        if (AppUtils.isJellyBeanMr2()) {
            if (what.equals("MusicService.PLAYSTATE_CHANGED") || what.equals("MusicService.POSITION_CHANGED")) {
                session.setPlaybackState(buildPlaybackState(service, playerState));
                return;
            }
        }
        // Otherwise only PLAYSTATE_CHANGED and META_CHANGED are handled; any other "what" value
        // changes nothing.
        if (what.equals("MusicService.PLAYSTATE_CHANGED")) {
            try {
                session.setPlaybackState(buildPlaybackState(service, playerState));
            } catch (final Exception e) {
                Crashlytics.logException(e);
            }
        } else if (what.equals("MusicService.META_CHANGED")) {
            // A meta change with no current track is ignored; otherwise the state is refreshed and
            // then the service is asked to update metadata.
            if (service.getCurrentTrack() != null) {
                try {
                    session.setPlaybackState(buildPlaybackState(service, playerState));
                } catch (final Exception e) {
                    Crashlytics.logException(e);
                }
                service.updateMediaMetadata();
            }
        }
    }

    @Override
    public final void release() {
        // The field is not cleared here, unlike deactivate.
        if (session != null) {
            session.release();
        }
    }

    /**
     * The three-argument setState stamps the update time with the current elapsed realtime.
     */
    private static PlaybackStateCompat buildPlaybackState(final MusicService service,
                                                          final int state) {
        return new PlaybackStateCompat.Builder()
                .setState(state, service.position(), 1.0f)
                .setActions(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_FAST_FORWARD |
                        PlaybackStateCompat.ACTION_SEEK_TO)
                .build();
    }
}
