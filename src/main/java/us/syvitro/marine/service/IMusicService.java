package us.syvitro.marine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of MusicService that activities hold once bound. The service runs in the
 * app's own process, so the stub is handed out as a local object and calls go straight to the
 * service.
 */
public interface IMusicService extends IInterface {

    // Transport

    void open(long[] list, int position) throws RemoteException;

    void enqueue(long[] list, int action) throws RemoteException;

    void shuffleAll(long[] list) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play(boolean fromStart) throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    long position() throws RemoteException;

    long duration() throws RemoteException;

    long seek(long position) throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    float getVolume() throws RemoteException;

    // Queue and modes

    long[] getQueue() throws RemoteException;

    int getQueueSize() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    int moveQueueItem(int from, int to) throws RemoteException;

    /**
     * Removes every copy of id; notify restarts playback if the current track went and tells
     * the queue screens, without it only the queue changes (for loaders off the main thread).
     */
    int removeTrack(long id, boolean notify) throws RemoteException;

    int removeTracks(int first, int last) throws RemoteException;

    void clearQueue() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void cycleRepeat() throws RemoteException;

    void toggleShuffle() throws RemoteException;

    // Current track

    long getAudioId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    long getArtistId() throws RemoteException;

    String getAlbumName() throws RemoteException;

    long getAlbumId() throws RemoteException;

    String getPath() throws RemoteException;

    String getArtworkId() throws RemoteException;

    // Play statistics

    void toggleFavorite() throws RemoteException;

    boolean isFavorite() throws RemoteException;

    void setRating(float rating) throws RemoteException;

    float getRating() throws RemoteException;

    // Sleep timer

    void startSleepTimer(long durationMs, boolean finishTrack) throws RemoteException;

    void cancelSleepTimer() throws RemoteException;

    boolean isSleepTimerActive() throws RemoteException;

    long getSleepTimerRemaining() throws RemoteException;

    // Effects

    void setBassBoostStrength(int strength) throws RemoteException;

    void setLoudnessGain(int gainMb) throws RemoteException;

    void setVirtualizerStrength(short strength) throws RemoteException;

    void setReverbEnabled(boolean enabled) throws RemoteException;

    void setBassBoostEnabled(boolean enabled) throws RemoteException;

    void setLoudnessEnabled(boolean enabled) throws RemoteException;

    void setVirtualizerEnabled(boolean enabled) throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void setEqualizerEnabled(boolean enabled) throws RemoteException;

    boolean isEqualizerEnabled() throws RemoteException;

    int getBand(int milliHz) throws RemoteException;

    void setBandLevel(short band, int levelMb) throws RemoteException;

    void setReverbPreset(short preset) throws RemoteException;

    boolean isBassBoostEnabled() throws RemoteException;

    boolean isLoudnessEnabled() throws RemoteException;

    boolean isVirtualizerEnabled() throws RemoteException;

    boolean isReverbEnabled() throws RemoteException;

    // Preferences pushed into the running service

    void applyBooleanSetting(String key, boolean value) throws RemoteException;

    void applyStringSetting(String key, String value) throws RemoteException;

    void applyIntSetting(String key, int value) throws RemoteException;

    void applyFloatSetting(String key, float value) throws RemoteException;

    /**
     * Hand-written counterpart of an aidl Stub. onBind returns a subclass that forwards to the
     * service; asInterface gives that object back to the binding activity.
     */
    abstract class MusicServiceStub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "us.syvitro.marine.service.IMusicService";

        public MusicServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or one that is not this app's service.
         */
        public static IMusicService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMusicService) {
                return (IMusicService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
