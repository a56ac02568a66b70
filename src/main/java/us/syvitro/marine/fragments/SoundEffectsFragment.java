/*
 * Lets the user adjust audio effects on the playback service: bass boost, virtualizer, loudness
 * gain and reverb preset, plus the system music volume. Switch states are read from the service
 * through MusicUtils when the view is created, while effect strengths come from SoundEffectsLoader
 * and are written back to EqualizerDatabase on pause and destroy. Each seekbar or spinner change
 * is forwarded at once to the IMusicService obtained from the hosting activity, and the shared
 * strength and preset fields are updated so saveSettings persists the latest values. setupControls
 * needs the views found in onViewCreated and a non-null host activity, so it runs from whichever
 * of onViewCreated or onActivityCreated first has one.
 */
package us.syvitro.marine.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.audio.EqualizerDatabase;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.loader.SoundEffectsLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.PlaybackProvider;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.Toaster;

public class SoundEffectsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<int[]>, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    protected AppCompatActivity activity;

    /**
     * Holds the reverb spinner position (0 to 6), not a PresetReverb constant; this position is
     * what gets saved and what onLoadFinished uses to select the spinner.
     */
    public int reverbPreset = 0;
    private boolean virtualizerEnabled, bassBoostEnabled, loudnessEnabled,
            reverbEnabled;

    /**
     * Mirror the last progress of their seekbars and are what saveSettings writes; they start at 0
     * until the loader or a seekbar change fills them.
     */
    private int bassBoostStrength, virtualizerStrength, loudnessStrength;

    private TextView virtualizerValue, bassBoostValue, loudnessValue;

    private SeekBar bassBoostSeekBar, virtualizerSeekBar, loudnessSeekBar,volumeSeekBar;

    private AppCompatSpinner reverbSpinner;

    /**
     * Set only when the host is an EqualizerActivity, so on any other host getService returns null
     * and effect changes reach only the local fields.
     */
    private PlaybackProvider service;

    @Override
    public Loader<int[]> onCreateLoader(int id, Bundle args) {
        return new SoundEffectsLoader(activity);
    }

    @Override
    public void onLoadFinished(Loader<int[]> loader, int[] data) {
        bassBoostStrength = data[0];
        reverbPreset = data[1];
        virtualizerStrength = data[2];
        loudnessStrength = data[3];

        // Skips selecting a stored preset the spinner does not have; with no adapter yet, getCount
        // is 0 and selection is skipped entirely.
        if(reverbPreset < reverbSpinner.getCount())
            reverbSpinner.setSelection(reverbPreset);
        // SeekBar.setProgress calls the listeners below with fromUser false when the value
        // changes, and those listeners do not check fromUser, so loaded strengths are also sent to
        // the service.
        bassBoostSeekBar.setProgress(bassBoostStrength);
        loudnessSeekBar.setProgress(loudnessStrength);
        virtualizerSeekBar.setProgress(virtualizerStrength);

    }

    @Override
    public void onLoaderReset(Loader<int[]> loader) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to PlaybackProvider only after the EqualizerActivity check, so that
        // class must implement PlaybackProvider.
        if(context instanceof EqualizerActivity)
            service = (PlaybackProvider) context;
    }

    protected final IMusicService getService(){
        if(service != null){
            return service.getPlayback();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sound_effects, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){

        super.onViewCreated(v, savedInstanceState);

        bassBoostSeekBar = (SeekBar) v.findViewById(R.id.bass_boost_seekbar);

        loudnessSeekBar = (SeekBar) v.findViewById(R.id.loudness_seekbar);
        virtualizerSeekBar = (SeekBar) v.findViewById(R.id.virtualizer_seekbar);

        volumeSeekBar = (SeekBar) v.findViewById(R.id.volume_seekbar);

        reverbSpinner = (AppCompatSpinner) v.findViewById(R.id.reverb_spinner);

        virtualizerValue = (TextView) v.findViewById(R.id.virtualizer_title_text);
        bassBoostValue = (TextView) v.findViewById(R.id.bass_boost_value);
        loudnessValue = (TextView) v.findViewById(R.id.loudness_value);

        ImageView imgVolume = (ImageView) v.findViewById(R.id.img_volume);

        // Picks the volume icon variant from the lightTheme flag of DisplayState.
        if (DisplayState.getInstance().lightTheme)
            imgVolume.setImageResource(R.drawable.ic_volume_up_white_24dp);
        else
            imgVolume.setImageResource(R.drawable.ic_volume_up_black_24dp);

        // The loudness row is shown only when AppUtils.isKitKat() is true; its seekbar and switch
        // are still wired either way.
        if(AppUtils.isKitKat()){
            v.findViewById(R.id.loudness_fx_layout).setVisibility(View.VISIBLE);
        }else
            v.findViewById(R.id.loudness_fx_layout).setVisibility(View.GONE);

        tintSeekBar(bassBoostSeekBar);

        tintSeekBar(loudnessSeekBar);
        tintSeekBar(volumeSeekBar);

        // Ranges: virtualizer and bass boost 0 to 1000, loudness 0 to 4000, volume 0 to 100 as a
        // percentage of the stream maximum.
        virtualizerSeekBar.setMax(1000);
        bassBoostSeekBar.setMax(1000);
        volumeSeekBar.setMax(100);
        loudnessSeekBar.setMax(4000);

        virtualizerSeekBar.setOnSeekBarChangeListener(virtualizerListener);
        bassBoostSeekBar.setOnSeekBarChangeListener(bassBoostListener);
        loudnessSeekBar.setOnSeekBarChangeListener(loudnessListener);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // Enabled flags must be read before setupControls, because setupControls calls
        // updateEnabledStates, which enables or disables each control from these flags.
        bassBoostEnabled = MusicUtils.isBassBoostEnabled(getService());
        loudnessEnabled = MusicUtils.isLoudnessEnabled(getService());
        virtualizerEnabled = MusicUtils.isVirtualizerEnabled(getService());

        reverbEnabled = MusicUtils.isReverbEnabled(getService());
        // When no activity is attached yet, onActivityCreated runs setupControls instead; the
        // activity field set inside it stops a second run.
        if(getActivity() != null)
            setupControls();
        SwitchCompat bass_switch = (SwitchCompat)(v.findViewById(R.id.switch_bass_boost));
        bass_switch.setThumbTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        // The switches are checked here before their listeners are attached below, so restoring
        // state does not call back into onCheckedChanged or the service.
        bass_switch.setChecked(bassBoostEnabled);
        SwitchCompat loudness_switch = (SwitchCompat)(v.findViewById(R.id.switch_loudness));
        loudness_switch.setThumbTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        loudness_switch.setChecked(loudnessEnabled);
        SwitchCompat virtualizer_switch = (SwitchCompat)(v.findViewById(R.id.switch_virtualizer));
        virtualizer_switch.setThumbTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        virtualizer_switch.setChecked(virtualizerEnabled);
        SwitchCompat reverb_switch = (SwitchCompat)(v.findViewById(R.id.switch_reverb));
        reverb_switch.setThumbTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        reverb_switch.setChecked(reverbEnabled);

        reverb_switch.setOnCheckedChangeListener(this);
        virtualizer_switch.setOnCheckedChangeListener(this);
        bass_switch.setOnCheckedChangeListener(this);
        loudness_switch.setOnCheckedChangeListener(this);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // activity is still null only if onViewCreated skipped setupControls, so this branch runs
        // setup exactly once between the two callbacks.
        if(activity == null)
            setupControls();
    }

    private void setupControls(){
        activity = (AppCompatActivity) getActivity();

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Converts the stream index to a 0 to 100 percentage with integer division; e.g. volume 7
        // of 15 gives 700 / 15 = 46.
        volumeSeekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC)*100/am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        updateEnabledStates();

        // restartLoader rather than initLoader forces a fresh read of the stored effect values
        // each time controls are set up.
        activity.getSupportLoaderManager().restartLoader(455, null, SoundEffectsFragment.this);

        List<String> roomTypes = new ArrayList<>();

        // The list order must match the position mapping in reverbListener, which turns positions
        // 0 to 6 into PresetReverb constants.
        roomTypes.add("None");
        roomTypes.add("Large Hall");
        roomTypes.add("Large Room");
        roomTypes.add("Medium Hall");
        roomTypes.add("Medium Room");
        roomTypes.add("Small Room");
        roomTypes.add("Plate");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, roomTypes);

        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        reverbSpinner.setAdapter(adapter);

        reverbSpinner.setOnItemSelectedListener(reverbListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Settings are saved on both pause and destroy so values survive whichever lifecycle step
        // ends the screen.
        saveSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveSettings();
    }

    private void saveSettings()
    {
        // Inserts a row the first time and updates it afterwards, so at most one set of sound
        // effects is stored through this path.
        if (!EqualizerDatabase.getInstance(activity).hasSoundEffects())
            EqualizerDatabase.getInstance(activity).insertSoundEffects(virtualizerStrength,
                    bassBoostStrength, reverbPreset, loudnessStrength);
        else
            EqualizerDatabase.getInstance(activity).updateSoundEffects(virtualizerStrength,
                    bassBoostStrength, reverbPreset, loudnessStrength);
    }

    /**
     * The volume seekbar is left out, so volume stays adjustable regardless of any effect switch.
     */
    private void updateEnabledStates() {
        bassBoostSeekBar.setEnabled(bassBoostEnabled);
        loudnessSeekBar.setEnabled(loudnessEnabled);
        virtualizerSeekBar.setEnabled(virtualizerEnabled);
        reverbSpinner.setEnabled(reverbEnabled);
    }

    @SuppressLint("NewApi")
    private static void tintSeekBar(SeekBar seekBar) {
        // On Lollipop and later the progress tint list is used; earlier versions recolor the
        // progress drawable with a SRC_ATOP filter instead.
        if (AppUtils.isLollipop()) {
            seekBar.setProgressTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        } else {
            seekBar.getProgressDrawable().setColorFilter(
                    new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_ATOP));
        }
        // The thumb is tinted only when AppUtils.isJellyBean() is true.
        if(AppUtils.isJellyBean())
            seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_ATOP));
    }

    private SeekBar.OnSeekBarChangeListener bassBoostListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            try {
                IMusicService service = getService();
                if(service != null){
                    // A RemoteException from the service is ignored; the local strength and label
                    // below are still updated.
                    try { service.setBassBoostStrength(progress); } catch (RemoteException ignored) {   }
                }
                bassBoostStrength = (short)progress;
                // Shows the strength as a percentage of the seekbar maximum; e.g. progress 500 of
                // 1000 shows "50 %".
                bassBoostValue.setText((progress * 100) / seekBar.getMax() + " %");
            } catch (UnsupportedOperationException ignored) {
                Toaster.showMessageRes(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener loudnessListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            try {
                IMusicService service = getService();
                if(service != null){
                    // Loudness gain is passed as the raw progress, 0 to 4000, and shown
                    // unconverted with its unit suffix.
                    try { service.setLoudnessGain(progress); } catch (RemoteException ignored) {   }
                }
                loudnessStrength = progress;
                loudnessValue.setText(progress + " mDB");
            } catch (UnsupportedOperationException ignored) {
                Toaster.showMessageRes(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener virtualizerListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            try {
                IMusicService service = getService();
                if(service != null){
                    // The cast to short cannot overflow because the virtualizer seekbar maximum is
                    // 1000.
                    try { service.setVirtualizerStrength((short)progress); } catch (RemoteException ignored) {   }
                }
                virtualizerStrength = (short)progress;
                virtualizerValue.setText(progress + " mDB");
            } catch (Exception ignored) {
                Toaster.showMessageRes(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }

        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private AdapterView.OnItemSelectedListener reverbListener = new AdapterView.OnItemSelectedListener() {

        @SuppressLint("InlinedApi")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            try {
                // Each position sends its matching PresetReverb constant to the service and
                // records the same position for saving; e.g. position 3 sends PRESET_MEDIUMHALL
                // and stores 3.
                if (position == 0){
                    MusicUtils.setReverbPreset(getService(), PresetReverb.PRESET_NONE);
                    reverbPreset = 0; }
                else if (position == 1){
                    MusicUtils.setReverbPreset(getService(), PresetReverb.PRESET_LARGEHALL);
                    reverbPreset = 1; }
                else if (position == 2){
                    MusicUtils.setReverbPreset(getService(), PresetReverb.PRESET_LARGEROOM);
                    reverbPreset = 2; }
                else if (position == 3){
                    MusicUtils.setReverbPreset(getService(), PresetReverb.PRESET_MEDIUMHALL);
                    reverbPreset = 3; }
                else if (position == 4){
                    MusicUtils.setReverbPreset(getService(), PresetReverb.PRESET_MEDIUMROOM);
                    reverbPreset = 4; }
                else if (position == 5){
                    MusicUtils.setReverbPreset(getService(), PresetReverb.PRESET_SMALLROOM);
                    reverbPreset = 5; }
                else if (position == 6){
                    MusicUtils.setReverbPreset(getService(), PresetReverb.PRESET_PLATE);
                    reverbPreset = 6; }
                else
                    reverbPreset = 0;
            } catch (UnsupportedOperationException | NullPointerException ignored) {
                Toaster.showMessageRes(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            } catch (Exception ignored) {
                Toaster.showMessageRes(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each case stores the new flag before calling the service, so the local state changes
        // even when the service is missing or the remote call fails.
        switch (buttonView.getId()) {
            case R.id.switch_reverb:
                reverbEnabled = isChecked;
                IMusicService service0 = getService();
                if(service0 != null)
                    try {
                        service0.setReverbEnabled(isChecked);
                    } catch (RemoteException ignored) {
                    }
                break;
            case R.id.switch_bass_boost:
                bassBoostEnabled = isChecked;
                IMusicService service = getService();
                if(service != null)
                    try { service.setBassBoostEnabled(isChecked); } catch (RemoteException ignored) {   }
                break;
            case R.id.switch_loudness:
                loudnessEnabled = isChecked;
                IMusicService service5 = getService();
                if(service5 != null)
                    try {
                        service5.setLoudnessEnabled(isChecked);
                    } catch (RemoteException ignored) { }
                break;
            case R.id.switch_virtualizer:
                virtualizerEnabled = isChecked;

                IMusicService service4 = getService();
                if(service4 != null)
                    try {
                        service4.setVirtualizerEnabled(isChecked);
                    } catch (RemoteException ignored) {
                    }
                break;
        }
        // Runs after every switch change so the matching seekbar or spinner is enabled only while
        // its effect is on.
        updateEnabledStates();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags change the volume; the programmatic setProgress in setupControls
        // therefore does not write the value back.
        if(!fromUser) return;
        float step = ((float) progress / (float) seekBar.getMax());
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps the percentage back to a stream index by truncation; e.g. progress 46 of 100 with a
        // maximum of 15 gives 0.46 * 15 = 6.9, so 6.
        int volume = (int) (step*maxVolume);
        try {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }catch (Exception e){
            e.printStackTrace();        }
        // A "volume_change" broadcast is sent after every user change, even if setStreamVolume
        // threw.
        activity.sendBroadcast(new Intent("volume_change"));
    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }



}
