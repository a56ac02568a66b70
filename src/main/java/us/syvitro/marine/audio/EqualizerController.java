/*
 * Owns up to five Android audio effects (equalizer, bass boost, loudness, preset reverb and
 * virtualizer) for an audio session and keeps them in step with stored settings. The constructor
 * reads the five on/off flags from AppSettings. Each setX method changes one flag and then reruns
 * applyEffects. applyEffects first creates or releases each effect according to its flag, then
 * pushes the levels read from EqualizerDatabase into whichever effects exist. Effect objects stay
 * in fields between calls. releaseAll frees them without touching the flags, so a later
 * applyEffects builds them again.
 */
package us.syvitro.marine.audio;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import us.syvitro.util.AppUtils;
import us.syvitro.util.AppSettings;

/**
 * Creates, updates and releases the audio effects for one playback session. The on/off flags come
 * from AppSettings, and the levels come from EqualizerDatabase.
 */
final public class EqualizerController {
    /**
     * Application context used for every EqualizerDatabase lookup in applyEffects.
     */
    private Context appContext;

    /**
     * Each effect field stays null until applyEffects creates it while its flag is on, and the
     * matching release step sets it back to null. The getters hand out these same references.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private LoudnessEffect loudness;
    private PresetReverb reverb;
    private Virtualizer virtualizer;

    // when this disabled, we will not apply current settings (not just releasing things)
    public boolean enabled = true;

    /**
     * Per-effect switches read by applyEffects. The constructor loads them from AppSettings, and
     * the setX methods overwrite them without writing anything back to AppSettings.
     */
    public boolean equalizerEnabled = false;
    public boolean bassBoostEnabled = false;
    public boolean virtualizerEnabled = false;
    public boolean reverbEnabled = false;
    public boolean loudnessEnabled = false;

    private int band50Level = 16;
    private int band130Level = 16;
    private int band320Level = 16;
    private int band800Level = 16;
    private int band2000Level = 16;
    private int band5000Level = 16;
    private int band12500Level = 16;

    private short virtualizerLevel = 0;
    private short bassBoostLevel = 0;
    private short reverbPreset = 0;

    /**
     * The flags are read only here, so later changes in AppSettings reach this object only through
     * the setX methods or the public flag fields.
     */
    public EqualizerController(Context c) {
        this.appContext = c.getApplicationContext();

        AppSettings.getInstance(c);
        this.equalizerEnabled = AppSettings.isEqualizerEnabled(c);
        AppSettings.getInstance(c);
        this.bassBoostEnabled = AppSettings.isBassBoostEnabled(c);
        AppSettings.getInstance(c);
        this.virtualizerEnabled = AppSettings.isVirtualizerEnabled(c);
        AppSettings.getInstance(c);
        this.reverbEnabled = AppSettings.isReverbEnabled(c);
        AppSettings.getInstance(c);
        this.loudnessEnabled = AppSettings.isLoudnessEnhancerEnabled(c);
    }

    /**
     * Works in two phases. The first five blocks create, enable or release each effect by its
     * flag. The final block reads the stored levels and applies them to the effects that now
     * exist, so the phases must stay in this order. An existing effect is reused, so a changed
     * sessionId reaches it only after that effect has been released. Loudness differs, because
     * configure receives sessionId on every pass. A construction failure is caught per effect and
     * leaves that field null, so later steps skip it.
     */
    public void applyEffects(int sessionId) {
        // With the master switch off, effects that already exist are left exactly as they are.
        if (!enabled) {
            return; // do not apply anything
        }
        if (equalizerEnabled) {
            try {
                if (this.equalizer == null) {
                    // If the platform rejects the effect, the constructor throws and the catch
                    // below swallows it. equalizer then stays null and the band step further down
                    // is skipped.
                    this.equalizer = new Equalizer(0, sessionId);
                }
                equalizer.setEnabled(equalizerEnabled);
                Log.e("applied", "applied");
            } catch (UnsupportedOperationException e) {

            } catch (IllegalArgumentException e) {

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            releaseEqualizer();
        }

        if (bassBoostEnabled) {
            try {
                if (this.bassBoost == null) {
                    this.bassBoost = new BassBoost(Integer.MAX_VALUE, sessionId);
                }
                this.bassBoost.setEnabled(bassBoostEnabled);
                Log.e("applied", "applied");
            } catch (UnsupportedOperationException e) {

            } catch (IllegalArgumentException e) {

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            releaseBassBoost();
        }

        if (loudnessEnabled) {
            try {
                if (this.loudness == null) {
                    // When AppUtils.isKitKat() is false, a NoOpLoudnessEffect is used, so
                    // configure, setGain and release need no platform check later on.
                    if (AppUtils.isKitKat()) {
                        this.loudness = new LoudnessEnhancerEffect();
                    } else {
                        this.loudness = new NoOpLoudnessEffect();
                    }
                }
                // configure gets the current sessionId and flag on every pass. The other effects
                // are bound to a session only when first created.
                this.loudness.configure(sessionId, loudnessEnabled);
                Log.e("applied", "applied");
            } catch (UnsupportedOperationException e) {

            } catch (IllegalArgumentException e) {

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            releaseLoudness();
        }

        // The field is cleared only when setEnabled and release both succeed. If either throws,
        // the old reference is kept.
        if (!reverbEnabled) {
            Log.e("release", "release");
            try {
                if (reverb != null) {
                    reverb.setEnabled(false);
                    reverb.release();
                }
                reverb = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (this.reverb == null) {
                    this.reverb = new PresetReverb(1, sessionId);
                }
                this.reverb.setEnabled(reverbEnabled);
                // Starts from reverbPreset. The final block replaces it with the stored preset
                // when that value is between 0 and 6.
                this.reverb.setPreset(reverbPreset);
                Log.e("applied", "applied");
            } catch (UnsupportedOperationException e) {

            } catch (IllegalArgumentException e) {

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (virtualizerEnabled) {
            try {
                if (this.virtualizer == null) {
                    this.virtualizer = new Virtualizer(1, sessionId);
                }
                this.virtualizer.setEnabled(virtualizerEnabled);
                // Index 2 of getSoundEffects is the stored virtualizer strength, 0 to 1000.
                this.virtualizer.setStrength((short) EqualizerDatabase.getInstance(this.appContext).getSoundEffects()[2]);
                Log.e("applied", "applied");
            } catch (UnsupportedOperationException e) {

            } catch (IllegalArgumentException e) {

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            releaseVirtualizer();
        }

        // Second phase: every effect below is guarded by a null check, so effects that were
        // released or failed to construct are skipped.
        try {
            if (equalizer != null) {
                if (equalizerEnabled) {
                    try {
                        // getBand takes milliHertz, so 50000 is 50 Hz.
                        short band50 = this.equalizer.getBand(50000);
                        // If two of these frequencies fall in the same device band, getBand
                        // returns the same index twice, and the later setBandLevel call for that
                        // band wins.
                        short band130 = this.equalizer.getBand(130000);
                        short band320 = this.equalizer.getBand(320000);
                        short band800 = this.equalizer.getBand(800000);
                        short band2000 = this.equalizer.getBand(2000000);
                        short band5000 = this.equalizer.getBand(5000000);
                        short band12500 = this.equalizer.getBand(12500000);
                        // Seven stored steps in the same order as the band indexes above. Every
                        // band is 16 when no row exists or the query fails.
                        int[] eqBands = EqualizerDatabase.getInstance(this.appContext).getEqualizerBands();
                        // Maps a stored step to millibels: 16 is flat and gives 0. Each step above
                        // 16 adds 100 mB and each step below subtracts 100 mB, with 0 pinned to
                        // -1500. For example, 20 gives 400 mB, 10 gives -600 mB, and both 1 and 0
                        // give -1500 mB. The same rule repeats for all seven bands.
                        if (eqBands[0] == 16) {
                            this.equalizer.setBandLevel(band50, (short) 0);
                        } else if (eqBands[0] < 16) {
                            if (eqBands[0] == 0) {
                                this.equalizer.setBandLevel(band50, (short) -1500);
                            } else {
                                this.equalizer.setBandLevel(band50, (short) (-(16 - eqBands[0]) * 100));
                            }
                        } else if (eqBands[0] > 16) {
                            this.equalizer.setBandLevel(band50, (short) ((eqBands[0] - 16) * 100));
                        }
                        if (eqBands[1] == 16) {
                            this.equalizer.setBandLevel(band130, (short) 0);
                        } else if (eqBands[1] < 16) {
                            if (eqBands[1] == 0) {
                                this.equalizer.setBandLevel(band130, (short) -1500);
                            } else {
                                this.equalizer.setBandLevel(band130, (short) (-(16 - eqBands[1]) * 100));
                            }
                        } else if (eqBands[1] > 16) {
                            this.equalizer.setBandLevel(band130, (short) ((eqBands[1] - 16) * 100));
                        }
                        if (eqBands[2] == 16) {
                            this.equalizer.setBandLevel(band320, (short) 0);
                        } else if (eqBands[2] < 16) {
                            if (eqBands[2] == 0) {
                                this.equalizer.setBandLevel(band320, (short) -1500);
                            } else {
                                this.equalizer.setBandLevel(band320, (short) (-(16 - eqBands[2]) * 100));
                            }
                        } else if (eqBands[2] > 16) {
                            this.equalizer.setBandLevel(band320, (short) ((eqBands[2] - 16) * 100));
                        }
                        if (eqBands[3] == 16) {
                            this.equalizer.setBandLevel(band800, (short) 0);
                        } else if (eqBands[3] < 16) {
                            if (eqBands[3] == 0) {
                                this.equalizer.setBandLevel(band800, (short) -1500);
                            } else {
                                this.equalizer.setBandLevel(band800, (short) (-(16 - eqBands[3]) * 100));
                            }
                        } else if (eqBands[3] > 16) {
                            this.equalizer.setBandLevel(band800, (short) ((eqBands[3] - 16) * 100));
                        }
                        if (eqBands[4] == 16) {
                            this.equalizer.setBandLevel(band2000, (short) 0);
                        } else if (eqBands[4] < 16) {
                            if (eqBands[4] == 0) {
                                this.equalizer.setBandLevel(band2000, (short) -1500);
                            } else {
                                this.equalizer.setBandLevel(band2000, (short) (-(16 - eqBands[4]) * 100));
                            }
                        } else if (eqBands[4] > 16) {
                            this.equalizer.setBandLevel(band2000, (short) ((eqBands[4] - 16) * 100));
                        }
                        if (eqBands[5] == 16) {
                            this.equalizer.setBandLevel(band5000, (short) 0);
                        } else if (eqBands[5] < 16) {
                            if (eqBands[5] == 0) {
                                this.equalizer.setBandLevel(band5000, (short) -1500);
                            } else {
                                this.equalizer.setBandLevel(band5000, (short) (-(16 - eqBands[5]) * 100));
                            }
                        } else if (eqBands[5] > 16) {
                            this.equalizer.setBandLevel(band5000, (short) ((eqBands[5] - 16) * 100));
                        }
                        if (eqBands[6] == 16) {
                            this.equalizer.setBandLevel(band12500, (short) 0);
                        } else if (eqBands[6] < 16) {
                            if (eqBands[6] == 0) {
                                this.equalizer.setBandLevel(band12500, (short) -1500);
                            } else {
                                this.equalizer.setBandLevel(band12500, (short) (-(16 - eqBands[6]) * 100));
                            }
                        } else if (eqBands[6] > 16) {
                            this.equalizer.setBandLevel(band12500, (short) ((eqBands[6] - 16) * 100));
                        }
                    } catch (UnsupportedOperationException ignored) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Order is fixed by getSoundEffects: [0] bass boost, [1] reverb preset, [2]
            // virtualizer strength, [3] loudness gain. All four are zero when nothing is stored.
            int[] soundEffects = EqualizerDatabase.getInstance(this.appContext).getSoundEffects();
            int bassBoostStrength = soundEffects[0];
            try {
                if (this.bassBoost != null && bassBoostEnabled) {
                    // BassBoost strength is cast to short. The platform expects a per-mille value
                    // from 0 to 1000.
                    this.bassBoost.setStrength((short) bassBoostStrength);
                }
            } catch (UnsupportedOperationException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            int loudnessGain = soundEffects[3];
            try {
                // The flag is not rechecked here, because when loudnessEnabled is false the
                // release step above has normally cleared loudness already. A NoOpLoudnessEffect
                // ignores the gain.
                if (loudness != null) {
                    loudness.setGain(loudnessGain);
                }
            } catch (UnsupportedOperationException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            int reverbSetting = soundEffects[1];
            try {
                if (reverb != null) {
                    // Stored values 0 to 6 go straight to setPreset, and any other value keeps the
                    // preset set earlier from reverbPreset. Every branch returns because reverb is
                    // the last step of the method.
                    switch (reverbSetting) {
                        case 0:
                            this.reverb.setPreset((short) 0);
                            return;
                        case 1:
                            this.reverb.setPreset((short) 1);
                            return;
                        case 2:
                            this.reverb.setPreset((short) 2);
                            return;
                        case 3:
                            this.reverb.setPreset((short) 3);
                            return;
                        case 4:
                            this.reverb.setPreset((short) 4);
                            return;
                        case 5:
                            this.reverb.setPreset((short) 5);
                            return;
                        case 6:
                            this.reverb.setPreset((short) 6);
                            return;
                        default:
                            return;
                    }
                }
                return;
            } catch (UnsupportedOperationException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } catch (UnsupportedOperationException ignored) {
        } catch (IllegalArgumentException re) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables, releases and clears the equalizer, so the next applyEffects with the flag on
     * builds a fresh one. If either call throws, the field keeps its old reference.
     */
    private void releaseEqualizer() {
        Log.e("release", "release");
        try {
            if (equalizer != null) {
                this.equalizer.setEnabled(false);
                this.equalizer.release();
            }
            equalizer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseBassBoost() {
        Log.e("release", "release");
        try {
            if (bassBoost != null) {
                this.bassBoost.setEnabled(false);
                this.bassBoost.release();
            }
            bassBoost = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only release is called, since LoudnessEffect has no separate disable.
     */
    private void releaseLoudness() {
        Log.e("release", "release");
        try {
            if (loudness != null) {
                this.loudness.release();
            }
            loudness = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same disable, release and clear sequence as releaseEqualizer, applied to the virtualizer.
     */
    private void releaseVirtualizer() {
        try {
            if (virtualizer != null) {
                this.virtualizer.setEnabled(false);
                this.virtualizer.release();
            }
            virtualizer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees all five effects without changing any flag or the enabled switch, so a later
     * applyEffects recreates whichever effects are still flagged on. Reverb is released directly,
     * without setEnabled(false) and outside any try.
     */
    public void releaseAll() {
        Log.e("release", "release");
        releaseEqualizer();
        releaseBassBoost();
        releaseLoudness();
        releaseVirtualizer();
        if (reverb != null) {
            reverb.release();
            reverb = null;
        }
    }

    /**
     * Each setter records one flag and then reruns all of applyEffects, so every other existing
     * effect is also refreshed from the stored levels.
     */
    public void setVirtualizer(final int newSessionId, final boolean active) {
        virtualizerEnabled = active;
        applyEffects(newSessionId);
    }

    public void setReverb(final int newSessionId, final boolean active) {
        reverbEnabled = active;
        applyEffects(newSessionId);
    }

    public void setEqualizer(final int newSessionId, final boolean active) {
        equalizerEnabled = active;
        applyEffects(newSessionId);
    }

    public void setBassBoost(final int newSessionId, final boolean active) {
        bassBoostEnabled = active;
        applyEffects(newSessionId);
    }

    public void setLoudness(final int newSessionId, final boolean active) {
        loudnessEnabled = active;
        applyEffects(newSessionId);
    }

    /**
     * Each getter returns the live effect, or null when that effect is off or could not be
     * created.
     */
    public Equalizer getEqualizer() {
        return equalizer;
    }

    public LoudnessEffect getLoudness() {
        return loudness;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public PresetReverb getReverb() {
        return reverb;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }
}
