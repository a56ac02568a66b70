/*
 * Implements LoudnessEffect with empty methods; EqualizerController uses it when
 * AppUtils.isKitKat() is false.
 */
package us.syvitro.marine.audio;

public class NoOpLoudnessEffect implements LoudnessEffect {
    @Override
    public void configure(int sessionId, boolean doNotActuallyEnable) {
        // do nothing
    }

    @Override
    public void setGain(int gainmB) {
        // do nothing
    }

    @Override
    public void release() {
        // do nothing
    }
}
