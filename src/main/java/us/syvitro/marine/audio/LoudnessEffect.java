package us.syvitro.marine.audio;

/**
 * A loudness effect that can be built whether or not the platform supports one.
 */
public interface LoudnessEffect {
    /**
     * Configures this instance for the given audio session.
     */
    void configure(int sessionId, boolean enable);

    /**
     * Gain is in millibels; 100 equals 1 dB.
     */
    void setGain(int gainmB);

    void release();
}
