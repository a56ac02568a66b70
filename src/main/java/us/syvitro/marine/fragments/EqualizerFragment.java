/*
 * Shows an equalizer screen of seven band seek bars, an on/off switch, reset and save-preset
 * buttons and a preset spinner, and sends each bar's position to the player as a band level. The
 * player comes from the host activity, through the PlaybackProvider captured in onAttach. Once the
 * activity is known, initActivityAndLoaders starts two loaders: loader 300 loads the stored band
 * positions into the bars through applyBands, and loader 100 fills the spinner with preset names.
 * Each band listener pushes a level to the player and records the raw bar position in its
 * bandLevel field. Those fields are what savePresetState writes to EqualizerDatabase on pause and
 * destroy, and what PresetSaveListener stores as a named preset.
 */
package us.syvitro.marine.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.audio.EqualizerDatabase;
import us.syvitro.marine.loader.EqualizerBandsLoader;
import us.syvitro.marine.loader.StringArrayLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.PlaybackProvider;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.util.AppUtils;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.DisplayState;
import us.syvitro.util.Toaster;

/**
 * Acts as the loader callback for the preset-name list (loader 100) and as the spinner's selection
 * listener; band loading uses the separate PresetLoaderCallbacks.
 */
public class EqualizerFragment extends Fragment implements LoaderManager.LoaderCallbacks<String[]>, AdapterView.OnItemSelectedListener {

    /**
     * Stays null until initActivityAndLoaders runs, and every database and loader call here goes
     * through it; PresetSaveListener also reads it.
     */
    protected AppCompatActivity activity;
    private AppCompatButton resetAllButton;
    private AppCompatButton saveAsPresetButton;
    private Spinner presetSpinner;

    private SeekBar bar50Hz;
    private SeekBar bar130Hz;
    private SeekBar bar320Hz;
    private SeekBar bar800Hz;
    private SeekBar bar2kHz;
    private SeekBar bar5kHz;
    private SeekBar bar12_5kHz;
    /**
     * Mirrors the switch, and updateControlsEnabled reads it to enable or disable every control
     * except the switch.
     */
    private boolean eqEnabled;
    /**
     * Set only when the attached context is an EqualizerActivity; otherwise it stays null and
     * getPlayer returns null.
     */
    private PlaybackProvider equalizerHost;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The initial switch state comes from the player, so it matches the player even if nothing
        // else has run.
        eqEnabled = MusicUtils.isEqualizerEnabled(getPlayer());

        // A true reading is written back to the player unchanged; a false reading writes nothing.
        if (eqEnabled) {
            MusicUtils.setEqualizerEnabled(getPlayer(), eqEnabled);
        }

        SwitchCompat eqSwitch = (SwitchCompat) view.findViewById(R.id.switch_eq);
        eqSwitch.setChecked(eqEnabled);
        eqSwitch.setThumbTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));

        eqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is updated before updateControlsEnabled runs, because that method
                // reads eqEnabled rather than the switch.
                eqEnabled = isChecked;
                MusicUtils.setEqualizerEnabled(getPlayer(), isChecked);
                updateControlsEnabled();
            }
        });
        presetSpinner = (Spinner) view.findViewById(R.id.spn_select_preset);

        bar50Hz = (SeekBar) view.findViewById(R.id.equalizer50Hz);
        bar130Hz = (SeekBar) view.findViewById(R.id.equalizer130Hz);
        bar320Hz = (SeekBar) view.findViewById(R.id.equalizer320Hz);
        bar800Hz = (SeekBar) view.findViewById(R.id.equalizer800Hz);
        bar2kHz = (SeekBar) view.findViewById(R.id.equalizer2kHz);
        bar5kHz = (SeekBar) view.findViewById(R.id.equalizer5kHz);
        bar12_5kHz = (SeekBar) view.findViewById(R.id.equalizer12_5kHz);

        resetAllButton = (AppCompatButton) view.findViewById(R.id.resetAllButton);
        saveAsPresetButton = (AppCompatButton) view.findViewById(R.id.saveAsPresetButton);

        saveAsPresetButton.setSupportBackgroundTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        resetAllButton.setSupportBackgroundTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        tintBar(bar50Hz);
        tintBar(bar130Hz);
        tintBar(bar320Hz);
        tintBar(bar800Hz);
        tintBar(bar2kHz);
        tintBar(bar5kHz);
        tintBar(bar12_5kHz);
        eqSwitch.setThumbTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        // Must run after every control above has been looked up, since it touches each of them;
        // the bars start disabled when the equalizer is off.
        updateControlsEnabled();

        // Listeners are attached after tinting and enabling, so that setup fires no band changes.
        bar50Hz.setOnSeekBarChangeListener(bandListener50Hz);
        bar130Hz.setOnSeekBarChangeListener(bandListener130Hz);
        bar320Hz.setOnSeekBarChangeListener(bandListener320Hz);
        bar800Hz.setOnSeekBarChangeListener(bandListener800Hz);
        bar2kHz.setOnSeekBarChangeListener(bandListener2kHz);
        bar5kHz.setOnSeekBarChangeListener(bandListener5kHz);
        bar12_5kHz.setOnSeekBarChangeListener(bandListener12_5kHz);

        resetAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset bar values to middle
                bar50Hz.setProgress(16);
                // setProgress only calls a listener when the value actually changes, so a bar
                // already at 16 would not be reported.
                bar130Hz.setProgress(16);
                bar320Hz.setProgress(16);
                bar800Hz.setProgress(16);
                bar2kHz.setProgress(16);
                bar5kHz.setProgress(16);
                bar12_5kHz.setProgress(16);
                // Because of that, every listener is called directly with its bar's current value,
                // which pushes a flat level for all seven bands and resets each bandLevel field to
                // 16.
                refreshBandListeners();

                Toaster.showMessageRes(activity, R.string.eq_reset, Toast.LENGTH_LONG);
            }
        });

        saveAsPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(activity);
                // Inflated with no parent, because the view gets its parent only when the dialog
                // attaches it.
                final View dialogView = li.inflate(R.layout.dialog_add_new_equalizer_preset, null);
                final EditText nameField = (EditText) dialogView
                        .findViewById(R.id.new_preset_name_text_field);

                // Done runs PresetSaveListener, which reads the name from nameField and the
                // fragment's current bandLevel values.
                MaterialDialog dialog = new MaterialDialog.Builder(activity).title(R.string.save_preset)
                        .customView(dialogView, false)
                        .positiveText(R.string.done).negativeText(R.string.cancel)
                        .onPositive(new PresetSaveListener(EqualizerFragment.this, nameField)).build();
                DialogUtils.showDialogSafely(activity, dialog);
            }
        });

        // If the activity is already attached, setup happens here; otherwise onActivityCreated
        // does it, and its null check on activity stops it from running twice.
        if (getActivity() != null) {
            initActivityAndLoaders();
        }
    }

    /**
     * Feeds each bar's current position straight to its listener, as if the user had moved it.
     * Each band level is pushed to the player and each bandLevel field is set again; the listeners
     * ignore the fromUser flag.
     */
    public final void refreshBandListeners() {
        bandListener50Hz.onProgressChanged(bar50Hz, bar50Hz.getProgress(), true);
        bandListener130Hz.onProgressChanged(bar130Hz, bar130Hz.getProgress(), true);
        bandListener320Hz.onProgressChanged(bar320Hz, bar320Hz.getProgress(), true);
        bandListener800Hz.onProgressChanged(bar800Hz, bar800Hz.getProgress(), true);
        bandListener2kHz.onProgressChanged(bar2kHz, bar2kHz.getProgress(), true);
        bandListener5kHz.onProgressChanged(bar5kHz, bar5kHz.getProgress(), true);
        bandListener12_5kHz.onProgressChanged(bar12_5kHz, bar12_5kHz.getProgress(), true);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is non-null only if onViewCreated has already run initActivityAndLoaders, so
        // this prevents a second restart of both loaders.
        if (activity == null) {
            initActivityAndLoaders();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set the callback interface if the parent Activity can do it
        if (context instanceof EqualizerActivity)
            equalizerHost = (PlaybackProvider) context;
    }

    // Returns the parent Activity's playback service if possible
    protected final IMusicService getPlayer() {
        // Returns null when there is no host, and that null is passed on to every MusicUtils call
        // in this class.
        IMusicService playbackService = null;

        if (equalizerHost != null)
            playbackService = equalizerHost.getPlayback();

        return playbackService;
    }

    private void initActivityAndLoaders() {
        // Reads the activity on each call; the loader manager and the database both depend on this
        // field.
        activity = (AppCompatActivity) getActivity();
        // The spinner gets an empty adapter first, so it has one before loader 100 delivers the
        // names.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, new String[0]);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(adapter);
        // restartLoader discards any earlier loader with id 300 and loads again, so the bars are
        // reloaded from the database each time the view is set up. Ids 300 and 100 keep the two
        // loaders apart on the activity's loader manager.
        activity.getSupportLoaderManager().restartLoader(300, null, new PresetLoaderCallbacks());
        loadPresetList();
    }

    /**
     * The switch is left out, so the user can still turn the equalizer back on while everything
     * else is disabled.
     */
    private void updateControlsEnabled() {
        bar12_5kHz.setEnabled(eqEnabled);
        bar130Hz.setEnabled(eqEnabled);
        bar2kHz.setEnabled(eqEnabled);
        bar50Hz.setEnabled(eqEnabled);
        bar320Hz.setEnabled(eqEnabled);
        bar800Hz.setEnabled(eqEnabled);
        bar5kHz.setEnabled(eqEnabled);
        resetAllButton.setEnabled(eqEnabled);
        saveAsPresetButton.setEnabled(eqEnabled);
        presetSpinner.setEnabled(eqEnabled);
    }

    /**
     * On Lollipop and later the progress track is tinted with a tint list; on older versions a
     * SRC_ATOP colour filter is applied to the progress drawable instead.
     */
    private static void tintBar(SeekBar bar) {
        if (AppUtils.isLollipop())
            bar.setProgressTintList(ColorStateList.valueOf(DisplayState.getInstance().getSecondaryColor()));
        else
            bar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_ATOP));
        // The thumb is tinted only when AppUtils.isJellyBean() is true; otherwise it keeps its
        // default colour.
        if (AppUtils.isJellyBean())
            bar.getThumb().setColorFilter(new PorterDuffColorFilter(DisplayState.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause stores the current band positions even when the fragment is not
        // destroyed afterwards.
        savePresetState();
    }

    /**
     * These fields hold raw bar positions, not the levels sent to the player; 16 is the flat
     * middle, and the same value is used when nothing has been loaded. They are package-visible so
     * that PresetSaveListener can read them.
     */
    int bandLevel50Hz = 16;
    int bandLevel130Hz = 16;
    int bandLevel320Hz = 16;
    int bandLevel800Hz = 16;
    int bandLevel2kHz = 16;
    int bandLevel5kHz = 16;
    int bandLevel12_5kHz = 16;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves again on destroy, writing the same fields as onPause.
        savePresetState();
    }

    /**
     * Keeps one stored equalizer state: the first save inserts a row and every later save updates
     * it. The database is reached through activity, so initActivityAndLoaders must have run first.
     */
    private void savePresetState() {
        if (!EqualizerDatabase.getInstance(activity).hasEqualizer()) {
            EqualizerDatabase.getInstance(activity).insertEqualizer(bandLevel50Hz, bandLevel130Hz, bandLevel320Hz, bandLevel800Hz, bandLevel2kHz, bandLevel5kHz, bandLevel12_5kHz);
        } else {
            EqualizerDatabase.getInstance(activity).updateEqualizer(bandLevel50Hz, bandLevel130Hz, bandLevel320Hz, bandLevel800Hz, bandLevel2kHz, bandLevel5kHz, bandLevel12_5kHz);
        }
        Log.e("values", bandLevel50Hz + " " + bandLevel130Hz);
    }

    /**
     * Restarting loader 100 rebuilds the spinner from the database, which is why
     * PresetSaveListener calls this after adding a preset.
     */
    final void loadPresetList() {
        activity.getSupportLoaderManager().restartLoader(100, null, this);
    }

    /**
     * Receives the stored band positions from EqualizerBandsLoader for loader 300.
     */
    private final class PresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<int[]> {
        @Override
        public void onLoadFinished(final Loader<int[]> loader, final int[] bands) {
            // applyBands reads indices 0 to 6, so the loaded array must hold at least seven
            // values; a null array throws there.
            applyBands(bands);
        }

        @Override
        public Loader<int[]> onCreateLoader(final int id, final Bundle args) {
            return new EqualizerBandsLoader(activity);
        }

        /**
         * Nothing keeps a reference to the loaded array, so a reset needs no cleanup.
         */
        @Override
        public void onLoaderReset(final Loader<int[]> loader) {
        }
    }

    @Override
    public Loader<String[]> onCreateLoader(int id, Bundle args) {
        return new StringArrayLoader(activity);
    }

    @Override
    public void onLoaderReset(Loader<String[]> loader) {

    }

    @Override
    public void onLoadFinished(final Loader<String[]> loader, final String[] names) {
        // A null result leaves the current adapter, and so the current list, in place.
        if (names != null) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The selection listener is detached while the adapter is swapped and attached again
            // afterwards; onItemSelected also ignores position 0, so reporting the first item
            // applies no preset.
            presetSpinner.setOnItemSelectedListener(null);
            presetSpinner.setAdapter(adapter);
            presetSpinner.setOnItemSelectedListener(EqualizerFragment.this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0, the first name, and negative positions such as an invalid selection return
        // without changing anything; only later entries are applied as presets.
        if (position <= 0) {
            return;
        }

        // The preset is looked up by the name shown at that position, and its seven values go
        // through applyBands, just as loaded bands do.
        applyBands(EqualizerDatabase.getInstance(activity).getPreset((String) presetSpinner.getAdapter().getItem(position)));
    }

    /**
     * Fields are set directly, so they hold the new values even for bars whose position does not
     * change. setProgress then fires listeners only for bars that do change, and only those bands
     * are sent to the player.
     */
    private void applyBands(int[] bands) {
        bandLevel50Hz = bands[0];
        bandLevel130Hz = bands[1];
        Log.e("values1", bandLevel50Hz + " " + bandLevel130Hz);
        bandLevel320Hz = bands[2];
        bandLevel800Hz = bands[3];
        bandLevel2kHz = bands[4];
        bandLevel5kHz = bands[5];
        bandLevel12_5kHz = bands[6];
        setBarProgresses(bands, bar50Hz, bar130Hz, bar320Hz, bar800Hz, bar2kHz, bar5kHz, bar12_5kHz);
    }

    /**
     * bars must be passed in the same band order as the array; exactly seven are set, so fewer
     * than seven bars or values throws ArrayIndexOutOfBoundsException.
     */
    private static void setBarProgresses(int[] bands, SeekBar... bars) {
        for(int i = 0; i < 7; ++i) {
            bars[i].setProgress(bands[i]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The 50 Hz bar; the listener pattern below is repeated for each band with only the frequency
     * and the target field changed.
     */
    private SeekBar.OnSeekBarChangeListener bandListener50Hz = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /* Progress 16 is the middle (flat) position;
             * each step away from it moves the band level by 100,
             * and progress 0 sets -1500.
             */
            try {
                // The frequency goes in as 50000, the band label times 1000, and the band index
                // that comes back is narrowed to short.
                short b0 = (short) MusicUtils.getBand(getPlayer(), 50000);

                // Worked values: 16 gives 0, 10 gives (10-16)*100 = -600, and 25 gives 900.
                if (progress == 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, 0);
                } else if (progress < 16) {
                    // The plain formula would give (0-16)*100 = -1600 here, so position 0 is
                    // mapped to -1500 instead.
                    if (progress == 0)
                        MusicUtils.setBandLevel(getPlayer(), b0, -1500);
                    else
                        MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                } else if (progress > 16)
                    MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));

                // Stored only after the level has been set; if any call above throws, the field
                // keeps its old value.
                bandLevel50Hz = progress;
            } catch (Exception e) {
                // Failures are only printed, so a missing player or band never reaches the seek
                // bar or the UI.
                e.printStackTrace();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener bandListener130Hz = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /* Progress 16 is the middle (flat) position;
             * each step away from it moves the band level by 100,
             * and progress 0 sets -1500.
             */
            try {
                // The 130 Hz band is looked up as 130000; the mapping is the same as for 50 Hz,
                // for example position 20 gives 400.
                short b0 = (short) MusicUtils.getBand(getPlayer(), 130000);

                if (progress == 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, 0);
                } else if (progress < 16) {
                    if (progress == 0)
                        MusicUtils.setBandLevel(getPlayer(), b0, -1500);
                    else {
                        MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                    }
                } else if (progress > 16)
                    MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));

                // Recorded only when no exception is thrown above, as in the other bands.
                bandLevel130Hz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener bandListener320Hz = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /* Progress 16 is the middle (flat) position;
             * each step away from it moves the band level by 100,
             * and progress 0 sets -1500.
             */
            try {
                // The 320 Hz band is looked up as 320000; position 0 again gives -1500 rather than
                // -1600.
                short b0 = (short) MusicUtils.getBand(getPlayer(), 320000);

                if (progress == 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, 0);
                } else if (progress < 16) {
                    if (progress == 0) {
                        MusicUtils.setBandLevel(getPlayer(), b0, -1500);
                    } else {
                        MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                    }
                } else if (progress > 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                }
                // This field is what savePresetState and PresetSaveListener store for the third
                // band.
                bandLevel320Hz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener bandListener800Hz = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /* Progress 16 is the middle (flat) position;
             * each step away from it moves the band level by 100,
             * and progress 0 sets -1500.
             */
            try {
                // The 800 Hz band is looked up as 800000, following the same positional mapping.
                short b0 = (short) MusicUtils.getBand(getPlayer(), 800000);

                if (progress == 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, 0);
                } else if (progress < 16) {
                    if (progress == 0) {
                        MusicUtils.setBandLevel(getPlayer(), b0, -1500);
                    } else {
                        MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                    }
                } else if (progress > 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                }

                // Kept as a raw position, so a stored preset can be put straight back onto the bar
                // with setProgress.
                bandLevel800Hz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener bandListener2kHz = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /* Progress 16 is the middle (flat) position;
             * each step away from it moves the band level by 100,
             * and progress 0 sets -1500.
             */
            try {
                // The 2 kHz band is looked up as 2000000; position 16 sends 0 and position 8 sends
                // -800.
                short b0 = (short) MusicUtils.getBand(getPlayer(), 2000000);

                if (progress == 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, 0);
                } else if (progress < 16) {
                    if (progress == 0) {
                        MusicUtils.setBandLevel(getPlayer(), b0, -1500);
                    } else {
                        MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                    }
                } else if (progress > 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                }

                // Only updated after the player calls succeed, as in the other bands.
                bandLevel2kHz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener bandListener5kHz = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /* Progress 16 is the middle (flat) position;
             * each step away from it moves the band level by 100,
             * and progress 0 sets -1500.
             */
            try {
                // The 5 kHz band is looked up as 5000000, with the same mapping as the other
                // bands.
                short b0 = (short) MusicUtils.getBand(getPlayer(), 5000000);

                if (progress == 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, 0);
                } else if (progress < 16) {
                    if (progress == 0) {
                        MusicUtils.setBandLevel(getPlayer(), b0, -1500);
                    } else {
                        MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                    }
                } else if (progress > 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                }

                // Feeds index 5 of the saved state and of any new preset.
                bandLevel5kHz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener bandListener12_5kHz = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /* Progress 16 is the middle (flat) position;
             * each step away from it moves the band level by 100,
             * and progress 0 sets -1500.
             */
            try {
                // The 12.5 kHz band is looked up as 12500000; this listener is the one that
                // bar12_5kHz and refreshBandListeners use.
                short b0 = (short) MusicUtils.getBand(getPlayer(), 12500000);

                if (progress == 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, 0);
                } else if (progress < 16) {
                    if (progress == 0) {
                        MusicUtils.setBandLevel(getPlayer(), b0, -1500);
                    } else {
                        MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));

                    }
                } else if (progress > 16) {
                    MusicUtils.setBandLevel(getPlayer(), b0, ((progress - 16) * 100));
                }

                // Last of the seven fields; it fills index 6, the final slot that applyBands and
                // setBarProgresses read.
                bandLevel12_5kHz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
