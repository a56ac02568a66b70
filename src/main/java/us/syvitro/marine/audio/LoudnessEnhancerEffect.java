/*
 * Wraps a platform LoudnessEnhancer for one audio session, in place of NoOpLoudnessEffect's
 * versions of these methods. setGain and release do nothing until configure has created the
 * enhancer.
 */
package us.syvitro.marine.audio;

import android.annotation.TargetApi;
import android.media.audiofx.LoudnessEnhancer;

@TargetApi(19)
public final class LoudnessEnhancerEffect extends NoOpLoudnessEffect {
    private LoudnessEnhancer enhancer;

    @Override
    public final void configure(int audioSessionId, boolean loudnessEnabled) {
        try {
            // The enhancer is created once, on the first call. Later calls reuse it and ignore a
            // different audioSessionId.
            if (this.enhancer == null) {
                this.enhancer = new LoudnessEnhancer(audioSessionId);
            }
            this.enhancer.setEnabled(loudnessEnabled);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
        } catch (Throwable t) {
            // Other failures are printed and also swallowed. If creation failed, enhancer stays
            // null, so setGain and release then do nothing.
            t.printStackTrace();
        }
    }

    @Override
    public final void release() {
        if (this.enhancer != null) {
            this.enhancer.setEnabled(false);
            this.enhancer.release();
        }
    }

    @Override
    public final void setGain(int gain) {
        if (this.enhancer != null) {
            // setTargetGain takes millibels. A gain given before the enhancer exists is dropped,
            // not kept for later.
            this.enhancer.setTargetGain(gain);
        }
    }
}
