/*
 * Builds a settings screen for a status-bar indicator that shows one of five content kinds, chosen
 * by the type field (spinner entries labeled temperature, network speed, battery, personalized
 * signature and week), and stores every choice in the coolify_temp_preferences file. Each change
 * follows the same path: a handler writes the value under a key chosen by type, commits it, then
 * calls SettingsUtils.sendSettingBroadcast with the action coolify-statusbar-settings-update and
 * the same key and value. The type field is shared state that picks preference keys, seek-bar
 * ranges and offsets, label formatters and which controls are visible, so a type change in
 * onItemSelected reloads thresholds, color mode and swatches. Threshold seek bars hold the
 * threshold minus a per-type offset, and that offset is repeated in loadThresholds and wherever
 * progress is read back.
 */
package com.elravia.coolify.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.base.format.SpeedFormatter;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.common.PreferenceHelper;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.R;
import com.elravia.coolify.adapter.StringArrayAdapter;
import com.elravia.coolify.control.BackgroundController;
import com.elravia.coolify.gui.colorpicker.CheckerboardDrawable;
import com.elravia.coolify.gui.colorpicker.ColorPickerDialog;
import com.elravia.coolify.gui.colorpicker.ColorPickerListener;
import com.elravia.coolify.util.CoolifyUtils;
import com.elravia.coolify.util.ImageUtil;
import com.elravia.coolify.xposed.SettingsUtils;

import java.io.File;

/**
 * Acts as its own listener for clicks, spinner selections, seek-bar progress and color-picker
 * results, so each callback first branches on the view id or slot number and then on type.
 */
public class StatusBarXposedSettingsActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, DiscreteSeekBar.OnProgressChangeListener, ColorPickerListener {
    /**
     * Controls the title-area tint or image; onCreate configures it from the theme index and then
     * calls updateTint and applyTint.
     */
    private BackgroundController backgroundController;

    // Spinners
    private Spinner typeSpinner;
    private Spinner positionSpinner;
    private Spinner displaySpinner;
    private Spinner colorSpinner;

    // selected values
    private int position;
    /**
     * Index of the selected content kind, matching the typeSpinner entry order; read from
     * coolify_type in onCreate before any type-dependent setup runs.
     */
    private int type;
    /**
     * 0 for the first displaySpinner entry, 1 for the Fahrenheit entry; derived from the stored
     * string, where anything other than F maps to 0.
     */
    private int measurement;
    /**
     * 0 auto, 1 manual, 2 advanced, matching the colorSpinner entries; stored under a separate key
     * for each of types 0 to 2, and not reloaded for types 3 and 4.
     */
    private int colorMode;

    // misc settings
    private TextToggleButton unitToggle;
    /**
     * Edits the middle threshold, the lower edge of the middle band; its progress is the threshold
     * minus 100 for type 0 and minus 0 for types 1 and 2.
     */
    private DiscreteSeekBar lowTempSeekBar;
    /**
     * Edits the high threshold as progress plus 400, 1024 or 50 for types 0, 1 and 2.
     */
    private DiscreteSeekBar highTempSeekBar;
    /**
     * Text size is progress plus 8, and with max 22 the sizes run from 8 to 30.
     */
    private DiscreteSeekBar sizeSeekBar;

    // texts
    private TextView tempText;
    private TextView lowText;
    private TextView midText;
    private TextView highText;
    /**
     * Shown only for type 3; input is capped at 140 characters in onCreate.
     */
    private EditText nameEditText;

    /**
     * Default preferences, read here only for theme, background and logging flags; all indicator
     * settings go to tempPrefs instead.
     */
    protected SharedPreferences prefs;

    // other
    private float density = 0;
    // SharedPreferences where user selections are stored:
    SharedPreferences tempPrefs;
    /**
     * Thresholds for the current type as loaded by loadThresholds; they seed the seek bars and the
     * first labels, while later edits read the seek bars instead of these fields.
     */
    private int middleValue = 0;
    private int highValue = 0;
    /**
     * Initial text for the name field, read from coolify_name in onCreate.
     */
    private String coolifyName = "";

    /**
     * Sets theme and background, binds controls to this activity as listener, then restores each
     * stored setting into its control in an order where type is read before anything that depends
     * on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Immersive mode defaults to on from KitKat upward and off below it; a stored flag
        // overrides either default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppConfig.isImmersiveMode = prefs.getBoolean("isImmersiveMode", true);
        } else {
            AppConfig.isImmersiveMode = prefs.getBoolean("isImmersiveMode", false);
        }

        // setTheme has to run before setContentView inflates the layout, so the theme choice comes
        // first; below KitKat the manifest theme is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (AppConfig.isImmersiveMode)
                setTheme(R.style.FullBleedTheme);
            else
                setTheme(R.style.NotTitleActivity);

        }

        setContentView(R.layout.statusbarxposedsettingslayout);
        // Cached for createSwatch, which sizes swatches in density-independent units.
        density = getResources().getDisplayMetrics().density;
        backgroundController = new BackgroundController(this);
        AppConfig.isLogs = prefs.getBoolean("isLogs", true);
        AppConfig.themeIndex = prefs.getInt("BackgroundIndex", 0);

        // Indices 0 to 10 select a built-in two-color gradient; if getGradientColors returns null
        // or not exactly two colors, the colorPair1 gradient is used instead.
        if (AppConfig.themeIndex <= 10) {
            int[] colors = CoolifyUtils.getGradientColors(AppConfig.themeIndex);
            if (colors != null && colors.length == 2) {
                findViewById(R.id.settingsMainLayout).setBackgroundDrawable(CoolifyUtils.createGradientDrawable(colors));
            } else {
                findViewById(R.id.settingsMainLayout).setBackgroundDrawable(CoolifyUtils.createGradientDrawable(AppConfig.colorPair1));
            }

            // In immersive mode the title area takes the first gradient color as its tint; with
            // null colors no tint is set here.
            if (AppConfig.isImmersiveMode) {
                if (colors != null) {
                    backgroundController.setTintColor(colors[0]);
                }
            }
        } else if (AppConfig.themeIndex == 11) {
            // Index 11 uses images stored in app files: one for the title area and one for the
            // content background, each with a tint or gradient fallback when decoding yields null.
            File imagefileTitle = new File(getFilesDir() + "bg_image_title.png");
            File imagefileContent = new File(getFilesDir() + "bg_image_content.png");
            Drawable titleDrawable = ImageUtil.decodeDrawableFromPath(getResources(),
                    imagefileTitle.getPath(), 1);

            if (titleDrawable != null) {
                backgroundController.setBackgroundDrawable(titleDrawable);
            } else {
                // Without a title image the tint falls back to the first colorPair1 color.
                backgroundController.setTintColor(AppConfig.colorPair1[0]);
            }

            Drawable contentDrawable = ImageUtil.loadScaledDrawable(getResources(), imagefileContent);
            if (contentDrawable != null) {
                View view = findViewById(R.id.settingsMainLayout);
                if (view != null) {
                    view.setBackgroundDrawable(contentDrawable);
                }
            } else {
                View view = findViewById(R.id.settingsMainLayout);
                if (view != null) {
                    view.setBackgroundDrawable(CoolifyUtils.createGradientDrawable(AppConfig.colorPair1));
                }
            }
        }

        // Runs for every theme index, including values above 11 that set no background above.
        backgroundController.updateTint();
        backgroundController.applyTint();
        // All indicator settings live in this private file; every save path below writes here
        // before broadcasting.
        tempPrefs = getBaseContext().getSharedPreferences("coolify_temp_preferences", MODE_PRIVATE);
        PreferenceHelper.load(SettingsUtils.PREF_TYPES, tempPrefs);

        // Falls back to the string ^_^ when no name has been saved.
        coolifyName = tempPrefs.getString("coolify_name", "^_^");

        tempText = (TextView) findViewById(R.id.tempText);
        lowText = (TextView) findViewById(R.id.lowText);
        highText = (TextView) findViewById(R.id.hightText);
        midText = (TextView) findViewById(R.id.midText);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        // Limits typed or pasted input to 140 characters.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        nameEditText.setText(coolifyName);
        nameEditText.addTextChangedListener(new CoolifyNameWatcher(this));

        // Buttons
        findViewById(R.id.backImage).setOnClickListener(this);
        // Swatch rows, plus and minus images and the back image all route to onClick, which tells
        // them apart by id.
        findViewById(R.id.defaultLayout).setOnClickListener(this);
        findViewById(R.id.lowLayout).setOnClickListener(this);
        findViewById(R.id.midLayout).setOnClickListener(this);
        findViewById(R.id.hightLayout).setOnClickListener(this);

        // Each min or max image moves a seek bar by one step per tap; see onClick for the clamps.
        findViewById(R.id.lowMinBgImage).setOnClickListener(this);
        findViewById(R.id.lowMaxBgImage).setOnClickListener(this);
        findViewById(R.id.hightMaxBgImage).setOnClickListener(this);
        findViewById(R.id.hightMinBgImage).setOnClickListener(this);
        findViewById(R.id.sizeMinBgImage).setOnClickListener(this);
        findViewById(R.id.sizeMaxBgImage).setOnClickListener(this);

        lowTempSeekBar = (DiscreteSeekBar) findViewById(R.id.lowTempSeekBar);
        highTempSeekBar = (DiscreteSeekBar) findViewById(R.id.hightTempSeekBar);
        sizeSeekBar = (DiscreteSeekBar) findViewById(R.id.sizeTempSeekBar);

        // Progress callbacks drive live label updates; the value is saved only in
        // onStopProgressTouch.
        lowTempSeekBar.setOnProgressChangeListener(this);
        highTempSeekBar.setOnProgressChangeListener(this);
        sizeSeekBar.setOnProgressChangeListener(this);

        unitToggle = (TextToggleButton) findViewById(R.id.unitToggle);
        unitToggle.setOnClickListener(this);
        // The whole row flips the toggle as well, while tapping the toggle itself only saves its
        // already-changed state.
        findViewById(R.id.unitLayout).setOnClickListener(this);

        // Type is read first because loadThresholds, the labels, the visibility block and the
        // color-mode lookup all branch on it.
        type = tempPrefs.getInt("coolify_type", 0);
        // Default text size 14 becomes progress 6 on the size bar.
        int tempSize = tempPrefs.getInt("coolify_temp_size", 14);

        // Needs type and the seek bars already bound; it sets each bar's max before its progress.
        loadThresholds();
        sizeSeekBar.setMax(22);
        sizeSeekBar.setProgress(tempSize - 8);

        String measurementPreference = tempPrefs.getString("coolify_measurement", "C");
        // Index 1 selects Fahrenheit labels; any other stored string, including the default C,
        // gives 0.
        if ("F".equals(measurementPreference)) {
            measurement = 1;
        } else {
            measurement = 0;
        }

        // measurement must be set before this call because type 0 labels pick their formatter by
        // it.
        updateLabels(middleValue, highValue);

        boolean showUnit = tempPrefs.getBoolean("coolify_show_unit", true);
        unitToggle.setChecked(showUnit);

        // Entry order defines the type indices used everywhere: 0 temperature, 1 network speed, 2
        // battery, 3 signature text, 4 week.
        StringArrayAdapter typesAdapter = new StringArrayAdapter(getBaseContext(), new String[]{
                getString(R.string.temperature), getString(R.string.network_speed), getString(R.string.battery),
                getString(R.string.personalized_signature), getString(R.string.week)});
        StringArrayAdapter positionAdapter = new StringArrayAdapter(getBaseContext(), new String[]{
                getString(R.string.left), getString(R.string.right), getString(R.string.absolute_left)});

        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        typeSpinner.setOnItemSelectedListener(this);
        typeSpinner.setAdapter(typesAdapter);
        // If this restore fires onItemSelected with the stored index, type already equals it and
        // the handler returns without saving or broadcasting.
        typeSpinner.setSelection(type);

        positionSpinner = (Spinner) findViewById(R.id.positionSpinner);
        positionSpinner.setOnItemSelectedListener(this);
        positionSpinner.setAdapter(positionAdapter);

        // position is read before setSelection so the same early return in onItemSelected applies
        // to the restored index.
        position = tempPrefs.getInt("coolify_position", 0);
        positionSpinner.setSelection(position);

        StringArrayAdapter displayAdapter = new StringArrayAdapter(getBaseContext(), new String[]{
                getString(R.string.display_as) + " " + getString(R.string.battery_temperature_units),
                getString(R.string.display_as) + " " + getString(R.string.fahrenheit_temperature_units)});

        displaySpinner = (Spinner) findViewById(R.id.displaySpinner);
        displaySpinner.setOnItemSelectedListener(this);
        displaySpinner.setAdapter(displayAdapter);

        colorSpinner = (Spinner) findViewById(R.id.colorSpinner);
        colorSpinner.setOnItemSelectedListener(this);

        displaySpinner.setSelection(measurement);
        // Defaults first, then type-specific overrides; onItemSelected repeats the same block when
        // type changes.
        nameEditText.setVisibility(View.GONE);
        colorSpinner.setVisibility(View.VISIBLE);
        if (type == 0) {
            displaySpinner.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            displaySpinner.setVisibility(View.GONE);
        } else if (type == 2) {
            displaySpinner.setVisibility(View.GONE);
        } else if (type == 3) { // edit custom text
            displaySpinner.setVisibility(View.GONE);
            nameEditText.setVisibility(View.VISIBLE);
            colorSpinner.setVisibility(View.GONE);
        } else if (type == 4) {
            displaySpinner.setVisibility(View.GONE);
            colorSpinner.setVisibility(View.GONE);
        }

        StringArrayAdapter colorSpinnerAdapter = new StringArrayAdapter(getBaseContext(), new String[]{
                getString(R.string.color) + " - " + getString(R.string.auto),
                getString(R.string.color) + " - " + getString(R.string.manual),
                getString(R.string.color) + " - " + getString(R.string.advanced)});
        colorSpinner.setAdapter(colorSpinnerAdapter);
        // Color mode has a key for each of types 0 to 2; for types 3 and 4 the field keeps its
        // initial 0.
        if (type == 0) {
            this.colorMode = tempPrefs.getInt("coolify_color_mode", 0);
        } else if (type == 1) {
            this.colorMode = tempPrefs.getInt("coolify_speed_color_mode", 0);
        } else if (type == 2) {
            this.colorMode = tempPrefs.getInt("coolify_battery_color_mode", 0);
        }
        colorSpinner.setSelection(colorMode);

        // init color swatch
        updateDefaultColor();
        updateLowColor();
        updateMiddleColor();
        updateHighColor();

        // Shows or hides the manual and advanced color rows to match colorMode once the swatches
        // exist.
        updateColorLayouts();

        // Scale-in entry animation; both exit paths use settings_scale_out to reverse it.
        overridePendingTransition(R.anim.settings_scale_in, R.anim.still);
    }

    /**
     * Reads both thresholds for the current type, then converts each to progress by subtracting
     * the type's offset, setting the max before the progress. For type 0 the high bar spans 400 to
     * 600 and the middle bar 100 to 250, so the defaults 400 and 200 become progress 0 and 100.
     * Types 3 and 4 change neither the fields nor the bars.
     */
    private void loadThresholds() {
        if (type == 0) {
            middleValue = tempPrefs.getInt("coolify_temp_middle", 200);
            highValue = tempPrefs.getInt("coolify_temp_high", 400);
        } else if (type == 1) {
            middleValue = tempPrefs.getInt("coolify_speed_middle", 1024);
            highValue = tempPrefs.getInt("coolify_speed_high", 1048576);
        } else if (type == 2) {
            middleValue = tempPrefs.getInt("coolify_battery_middle", 20);
            highValue = tempPrefs.getInt("coolify_battery_high", 50);
        }
        
        if (type == 0) {
            highTempSeekBar.setMax(200);
            highTempSeekBar.setProgress(highValue - 400);

            lowTempSeekBar.setMax(150);
            lowTempSeekBar.setProgress(middleValue - 100);
        } else if (type == 1) {
            // 1047552 is 1048576 minus 1024, so the high bar spans 1024 to 1048576, and the
            // default high threshold puts it at the far end with progress 1047552.
            highTempSeekBar.setMax(1047552);
            highTempSeekBar.setProgress(highValue - 1024);

            // Middle speed has no offset, so progress equals the threshold up to 1024, and the
            // default 1024 fills the bar.
            lowTempSeekBar.setMax(1024);
            lowTempSeekBar.setProgress(middleValue + 0);
        } else if (type == 2) {
             // Battery high spans 50 to 100 and its default 50 maps to progress 0; the middle bar
             // spans 0 to 20, and its default 20 is at the bar's end.
             highTempSeekBar.setMax(50);
             highTempSeekBar.setProgress(highValue - 50);

             lowTempSeekBar.setMax(20);
             lowTempSeekBar.setProgress(middleValue + 0);
        }
    }

    /**
     * Writes four labels from two thresholds, where lowValue is the middle threshold. The summary
     * shows lowValue to highValue, the low label reads below lowValue, the high label above
     * highValue, and the middle label the band between them. Type 0 picks a formatter by
     * measurement, type 1 formats speeds and type 2 percentages; types 3 and 4 leave the texts as
     * they were.
     */
    private void updateLabels(int lowValue, int highValue) {
        if (type == 0) {
            // Any nonzero measurement formats as Fahrenheit.
            if (measurement != 0) {
                tempText.setText(CoolifyUtils.formatFahrenheit(getBaseContext(), lowValue) + " ~ "
                        + CoolifyUtils.formatFahrenheit(getBaseContext(), highValue));
                highText.setText(getString(R.string.high) + " > "
                        + CoolifyUtils.formatFahrenheit(getBaseContext(), highValue));
                lowText.setText(getString(R.string.low) + " < "
                        + CoolifyUtils.formatFahrenheit(getBaseContext(), lowValue));
                midText.setText(getString(R.string.middle) + " = "
                        + CoolifyUtils.formatFahrenheit(getBaseContext(), lowValue) + " ~ "
                        + CoolifyUtils.formatFahrenheit(getBaseContext(), highValue));
            } else {
                 tempText.setText(CoolifyUtils.formatBatteryTemperature(getBaseContext(), lowValue) + " ~ "
                        + CoolifyUtils.formatBatteryTemperature(getBaseContext(), highValue));
                 highText.setText(getString(R.string.high) + " > "
                        + CoolifyUtils.formatBatteryTemperature(getBaseContext(), highValue));
                 lowText.setText(getString(R.string.low) + " < "
                        + CoolifyUtils.formatBatteryTemperature(getBaseContext(), lowValue));
                 midText.setText(getString(R.string.middle) + " = "
                        + CoolifyUtils.formatBatteryTemperature(getBaseContext(), lowValue) + " ~ "
                        + CoolifyUtils.formatBatteryTemperature(getBaseContext(), highValue));
            }
        } else if (type == 1) {
            tempText.setText(SpeedFormatter.formatSpeed(getBaseContext(), lowValue) + " ~ "
                    + SpeedFormatter.formatSpeed(getBaseContext(), highValue));
            highText.setText(getString(R.string.high) + " > "
                    + SpeedFormatter.formatSpeed(getBaseContext(), highValue));
            lowText.setText(getString(R.string.low) + " < "
                    + SpeedFormatter.formatSpeed(getBaseContext(), lowValue));
            midText.setText(getString(R.string.middle) + " = "
                    + SpeedFormatter.formatSpeed(getBaseContext(), lowValue) + " ~ "
                    + SpeedFormatter.formatSpeed(getBaseContext(), highValue));
        } else if (type == 2) {
            tempText.setText(CoolifyUtils.formatPercent(lowValue) + " ~ "
                    + CoolifyUtils.formatPercent(highValue));
            highText.setText(getString(R.string.high) + " > "
                    + CoolifyUtils.formatPercent(highValue));
            lowText.setText(getString(R.string.low) + " < "
                    + CoolifyUtils.formatPercent(lowValue));
            midText.setText(getString(R.string.middle) + " = "
                    + CoolifyUtils.formatPercent(lowValue) + " ~ "
                    + CoolifyUtils.formatPercent(highValue));
        }
    }

    /**
     * The back key finishes with the scale-out animation before the default handling runs; other
     * keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.still, R.anim.settings_scale_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches by view id. Swatch taps open a ColorPickerDialog whose third argument is the slot
     * that onColorSelected receives back: 0 default, 1 low, 2 middle, 3 high. Plus and minus taps
     * move a seek bar, refresh the labels from both bars and save the changed threshold through
     * the same offsets as loadThresholds.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.backImage) {
            // Same exit as the back key, with the matching scale-out animation.
            finish();
            overridePendingTransition(R.anim.still, R.anim.settings_scale_out);
        } else if (v.getId() == R.id.unitLayout) {
            // The row flips the toggle itself before saving; the toggle's own click has already
            // changed its state.
            unitToggle.setChecked(!unitToggle.isChecked());
            saveShowUnit();
        } else if (v.getId() == R.id.unitToggle) {
            saveShowUnit();
        } else if (v.getId() == R.id.defaultLayout || v.getId() == R.id.defaultBgImage) {
            // For types 3 and 4 no key is read and -1 goes to the picker.
            int configuredColor = -1;
            if (type == 0) {
                configuredColor = tempPrefs.getInt("coolify_configured_color", -1);
            } else if (type == 1) {
                configuredColor = tempPrefs.getInt("coolify_speed_color", -1);
            } else if (type == 2) {
                configuredColor = tempPrefs.getInt("coolify_battery_color", -1);
            }

            ColorPickerDialog dialog = new ColorPickerDialog(this, configuredColor, 0);
            dialog.setOnColorSelectedListener(this);
            dialog.prepare();
            dialog.show();
        } else if (v.getId() == R.id.lowLayout || v.getId() == R.id.lowBgImage) {
            // This starting value reaches the picker only for types 3 and 4; types 0 to 2 replace
            // it with the stored color or -1.
            int color = Color.WHITE;
            if (type == 0) {
                color = tempPrefs.getInt("coolify_color_low", -1);
            } else if (type == 1) {
                color = tempPrefs.getInt("coolify_speed_color_low", -1);
            } else if (type == 2) {
                color = tempPrefs.getInt("coolify_battery_color_low", -1);
            }
            ColorPickerDialog dialog = new ColorPickerDialog(this, color, 1);
            dialog.setOnColorSelectedListener(this);
            dialog.prepare();
            dialog.show();
        } else if (v.getId() == R.id.hightLayout || v.getId() == R.id.hightBgImage) {
            int color = Color.WHITE;
            if (type == 0) {
                color = tempPrefs.getInt("coolify_color_high", -1);
            } else if (type == 1) {
                color = tempPrefs.getInt("coolify_speed_color_high", -1);
            } else if (type == 2) {
                color = tempPrefs.getInt("coolify_battery_color_high", -1);
            }
            ColorPickerDialog dialog = new ColorPickerDialog(this, color, 3);
            dialog.prepare();
            dialog.setOnColorSelectedListener(this);
            dialog.show();
        } else if (v.getId() == R.id.midLayout || v.getId() == R.id.middleBgImage) {
            int color = Color.WHITE;
            if (type == 0) {
                color = tempPrefs.getInt("coolify_color_middle", -1);
            } else if (type == 1) {
                color = tempPrefs.getInt("coolify_speed_color_middle", -1);
            } else if (type == 2) {
                color = tempPrefs.getInt("coolify_battery_color_middle", -1);
            }
            ColorPickerDialog dialog = new ColorPickerDialog(this, color, 2);
            dialog.prepare();
            dialog.setOnColorSelectedListener(this);
            dialog.show();
        } else if (v.getId() == R.id.lowMaxBgImage) {
            if (type == 0) {
                // One unit up, capped at the bar's max of 150; at progress 150 it stays 150, which
                // is a middle threshold of 250.
                int min = lowTempSeekBar.getProgress() + 1;
                if (min > 150) {
                    min = 150;
                }

                lowTempSeekBar.setProgress(min);
                // Labels read both bars rather than the fields, so they show the values currently
                // on screen.
                updateLabels(lowTempSeekBar.getProgress() + 100,
                        highTempSeekBar.getProgress() + 400);
                saveMiddleValue(lowTempSeekBar.getProgress() + 100);
            } else if (type == 1) {
                int min = lowTempSeekBar.getProgress() + 1;
                if (min > 1024) {
                    min = 1024;
                }

                lowTempSeekBar.setProgress(min);
                updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 1024);
                saveMiddleValue(lowTempSeekBar.getProgress() + 0);
            } else if (type == 2) {
                 int min = lowTempSeekBar.getProgress() + 1;
                 if (min > 20) {
                     min = 20;
                 }

                 lowTempSeekBar.setProgress(min);
                 updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 50);
                 saveMiddleValue(lowTempSeekBar.getProgress() + 0);
            }
        } else if (v.getId() == R.id.lowMinBgImage) {
            // The lower bound 0 applies to every type, so the clamp runs before branching; the
            // type only changes the offset added when reading progress back.
            int min = lowTempSeekBar.getProgress() - 1;
            if (min < 0) {
                min = 0;
            }

            lowTempSeekBar.setProgress(min);

            if (type == 0) {
                updateLabels(lowTempSeekBar.getProgress() + 100,
                        highTempSeekBar.getProgress() + 400);
                saveMiddleValue(lowTempSeekBar.getProgress() + 100);
            } else if (type == 1) {
                updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 1024);
                saveMiddleValue(lowTempSeekBar.getProgress() + 0);
            } else if (type == 2) {
                 updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 50);
                 saveMiddleValue(lowTempSeekBar.getProgress() + 0);
            }
        } else if (v.getId() == R.id.hightMaxBgImage) {
            if (type == 0) {
                int max = highTempSeekBar.getProgress() + 1;
                if (max > 200) {
                    max = 200;
                }
                highTempSeekBar.setProgress(max);
                updateLabels(lowTempSeekBar.getProgress() + 100,
                        highTempSeekBar.getProgress() + 400);
                saveHighValue(highTempSeekBar.getProgress() + 400);
            } else if (type == 1) {
                // Network speed steps by 1024 per tap rather than 1; progress 0 becomes 1024, so
                // the saved high threshold is 2048.
                int max = highTempSeekBar.getProgress() + 1024;
                // The cap equals the bar's max, so the saved high threshold stays at or below
                // 1048576.
                if (max > 1047552) {
                    max = 1047552;
                }
                highTempSeekBar.setProgress(max);
                updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 1024);
                saveHighValue(highTempSeekBar.getProgress() + 1024);
            } else if (type == 2) {
                 int max = highTempSeekBar.getProgress() + 1;
                 if (max > 50) {
                     max = 50;
                 }
                 highTempSeekBar.setProgress(max);
                 updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 50);
                 saveHighValue(highTempSeekBar.getProgress() + 50);
            }
        } else if (v.getId() == R.id.hightMinBgImage) {
            if (type == 0) {
                int max = highTempSeekBar.getProgress() - 1;
                if (max < 0) {
                    max = 0;
                }
                highTempSeekBar.setProgress(max);
                updateLabels(lowTempSeekBar.getProgress() + 100,
                        highTempSeekBar.getProgress() + 400);
                saveHighValue(highTempSeekBar.getProgress() + 400);
            } else if (type == 1) {
                // Steps down by 1024 and clamps at 0; from progress 500 it goes to 0, a threshold
                // of 1024.
                int max = highTempSeekBar.getProgress() - 1024;
                if (max < 0) {
                    max = 0;
                }
                highTempSeekBar.setProgress(max);
                updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 1024);
                saveHighValue(highTempSeekBar.getProgress() + 1024);
            } else if (type == 2) {
                 int max = highTempSeekBar.getProgress() - 1;
                 if (max < 0) {
                     max = 0;
                 }
                 highTempSeekBar.setProgress(max);
                 updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 50);
                 saveHighValue(highTempSeekBar.getProgress() + 50);
            }
        } else if (v.getId() == R.id.sizeMinBgImage) {
            // Progress 0 means size 8, so the clamp keeps the saved size at 8 or more.
            int max = sizeSeekBar.getProgress() - 1;
            if (max < 0) {
                max = 0;
            }
            sizeSeekBar.setProgress(max);
            saveTempSize(sizeSeekBar.getProgress() + 8);
        } else if (v.getId() == R.id.sizeMaxBgImage) {
            // Max progress 22 gives the largest size, 30.
            int max = sizeSeekBar.getProgress() + 1;
            if (max > 22) {
                max = 22;
            }
            sizeSeekBar.setProgress(max);
            saveTempSize(sizeSeekBar.getProgress() + 8);
        }
    }

    /**
     * Persists the toggle's current state, then broadcasts the same boolean; commit writes
     * synchronously, so the file holds the value before the broadcast is sent.
     */
    private void saveShowUnit() {
        SharedPreferences.Editor editor = tempPrefs.edit();
        editor.putBoolean("coolify_show_unit", unitToggle.isChecked());
        editor.commit();
        SettingsUtils.sendSettingBroadcast(getBaseContext(),
                "coolify-statusbar-settings-update", "coolify_show_unit",
                unitToggle.isChecked());
    }

    /**
     * Each branch returns early when the index equals the stored field, which filters out the
     * callbacks fired by the restoring setSelection calls in onCreate. Type and color changes fall
     * through to updateColorLayouts; position and display changes return before it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() == R.id.typeSpinner) {
            if (type == position) {
                return;
            }
            // The field is updated before the saves and lookups below, which all branch on the new
            // type.
            type = position;

            SharedPreferences.Editor editor = tempPrefs.edit();
            editor.putInt("coolify_type", position);
            editor.commit();
            SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update", "coolify_type",
                    position);
            // Reloads the new type's color mode; for types 3 and 4 the previous mode is kept.
            if (type == 0) {
                this.colorMode = tempPrefs.getInt("coolify_color_mode", 0);
            } else if (type == 1) {
                this.colorMode = tempPrefs.getInt("coolify_speed_color_mode", 0);
            } else if (type == 2) {
                this.colorMode = tempPrefs.getInt("coolify_battery_color_mode", 0);
            }

            // Resets both bars to the new type's ranges and stored thresholds before the labels
            // are rebuilt from the fields.
            loadThresholds();
            updateLabels(middleValue, highValue);

            nameEditText.setVisibility(View.GONE);
            colorSpinner.setVisibility(View.VISIBLE);
            if (type == 0) {
                displaySpinner.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                displaySpinner.setVisibility(View.GONE);
            } else if (type == 2) {
                displaySpinner.setVisibility(View.GONE);
            } else if (type == 3) { // edit custom text
                displaySpinner.setVisibility(View.GONE);
                nameEditText.setVisibility(View.VISIBLE);
                colorSpinner.setVisibility(View.GONE);
            } else if (type == 4) { // week
                displaySpinner.setVisibility(View.GONE);
                colorSpinner.setVisibility(View.GONE);
            }
            // colorMode already holds this index, so any colorSpinner callback this triggers
            // returns early.
            colorSpinner.setSelection(colorMode);

            // init color swatch
            updateDefaultColor();
            updateLowColor();
            updateMiddleColor();
            updateHighColor();
        } else if (parent.getId() == R.id.positionSpinner) {
            if (this.position == position) {
                return;
            }
            this.position = position;

            SharedPreferences.Editor editor = tempPrefs.edit();
            editor.putInt("coolify_position", position);
            editor.commit();
            SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update", "coolify_position",
                    position);
            return;
        } else if (parent.getId() == R.id.displaySpinner) {
            if (measurement == position) {
                return;
            }
            measurement = position;

            SharedPreferences.Editor editor = tempPrefs.edit();
            String value;
            // Index 0 is stored as C and any other index as F, the mapping that onCreate reverses.
            if (position == 0) {
                value = "C";
                editor.putString("coolify_measurement", "C");
            } else {
                value = "F";
                editor.putString("coolify_measurement", "F");
            }
            editor.commit();
            SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update", "coolify_measurement",
                    value);
            // Uses the temperature offsets, matching type 0, the only type whose visibility block
            // shows this spinner.
            updateLabels(lowTempSeekBar.getProgress() + 100,
                    highTempSeekBar.getProgress() + 400);
            return;
        } else if (parent.getId() == R.id.colorSpinner) {
            if (this.colorMode == position) {
                return;
            }
            // Saved under the current type's key; for types 3 and 4 no key is written, but the
            // commit below still runs.
            this.colorMode = position;
            SharedPreferences.Editor editor = tempPrefs.edit();
            if (type == 0) {
                editor.putInt("coolify_color_mode", position);
            } else if (type == 1) {
                editor.putInt("coolify_speed_color_mode", position);
            } else if (type == 2) {
                editor.putInt("coolify_battery_color_mode", position);
            }
            editor.commit();

            if (type == 0) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update", "coolify_color_mode",
                        position);
            } else if (type == 1) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update", "coolify_speed_color_mode",
                        position);
            } else if (type == 2) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update", "coolify_battery_color_mode",
                        position);
            }
        } else {
            return;
        }
        updateColorLayouts();
    }

    /**
     * Auto hides both the single swatch row and the advanced rows; manual shows only the single
     * row; advanced shows only the advanced rows. Any other mode leaves them unchanged. Skipped
     * while the activity is finishing, and each view is null-checked.
     */
    private void updateColorLayouts() {
        if (isFinishing()) {
            return;
        }
        if (colorMode == 0) { // auto
            View defaultLayout = findViewById(R.id.defaultLayout);
            if (defaultLayout != null) {
                defaultLayout.setVisibility(View.GONE);
            }
            View advancedLayout = findViewById(R.id.advancedLayout);
            if (advancedLayout != null) {
                advancedLayout.setVisibility(View.GONE);
            }
        } else if (colorMode == 1) { // manual
            View defaultLayout = findViewById(R.id.defaultLayout);
            if (defaultLayout != null) {
                defaultLayout.setVisibility(View.VISIBLE);
            }
            View advancedLayout = findViewById(R.id.advancedLayout);
            if (advancedLayout != null) {
                advancedLayout.setVisibility(View.GONE);
            }
        } else if (colorMode == 2) { // advanced
            View defaultLayout = findViewById(R.id.defaultLayout);
            if (defaultLayout != null) {
                defaultLayout.setVisibility(View.GONE);
            }
            View advancedLayout = findViewById(R.id.advancedLayout);
            if (advancedLayout != null) {
                advancedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * There is nothing to store when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Draws a square 31 dp wide filled with color and edged with a gray border two pixels wide. At
     * density 2 the bitmap is 62 pixels, and any pixel with a coordinate of 0, 1, 60 or 61 is
     * border.
     */
    private Bitmap createSwatch(int color) {
        int size = (int) (31 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            for (int i = 0; i < width; i++) {
                // j starts at i, so each pair (i, j) and (j, i) is visited once and mirrored; this
                // relies on the bitmap being square.
                for (int j = i; j < height; j++) {
                    int px = color;
                    if (i <= 1 || j <= 1 || i >= (width - 2) || j >= (height - 2)) {
                        // border color
                        px = 0xff888888;
                    }

                    bitmap.setPixel(i, j, px);
                    // A diagonal pixel is its own mirror and is written once.
                    if (i != j) {
                        bitmap.setPixel(j, i, px);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Rebuilds the single swatch: a checkerboard of 5 dp cells in the background shows through
     * translucent colors, and the swatch bitmap sits on top. Types 3 and 4 read the battery
     * default-color key, the same key onColorSelected writes for them.
     */
    private void updateDefaultColor() {
        ImageView imageView = (ImageView) findViewById(R.id.defaultBgImage);
        // Makes the swatch image itself a click target, which onClick treats like its row.
        imageView.setOnClickListener(this);

        int cellSize = (int) (5 * getResources().getDisplayMetrics().density);
        imageView.setBackgroundDrawable(new CheckerboardDrawable(cellSize));

        // This starting value is kept only if type is outside 0 to 4.
        int defaultColor = -13350562;
        if (type == 0) {
            defaultColor = tempPrefs.getInt("coolify_configured_color", -1);
        } else if (type == 1) {
            defaultColor = tempPrefs.getInt("coolify_speed_color", -1);
        } else if (type == 2) {
            defaultColor = tempPrefs.getInt("coolify_battery_color", -1);
        } else if (type == 3) {
            defaultColor = tempPrefs.getInt("coolify_battery_color", -1);
        } else if (type == 4) {
            defaultColor = tempPrefs.getInt("coolify_battery_color", -1);
        }

        imageView.setImageBitmap(createSwatch(defaultColor));
    }

    /**
     * Same steps as updateDefaultColor for the low slot; for types 3 and 4 no key is read and the
     * built-in constant is drawn.
     */
    private void updateLowColor() {
        ImageView imageView = (ImageView) findViewById(R.id.lowBgImage);
        imageView.setOnClickListener(this);

        int cellSize = (int) (5 * getResources().getDisplayMetrics().density);
        imageView.setBackgroundDrawable(new CheckerboardDrawable(cellSize));

        int defaultColor = -13350562;
        if (type == 0) {
            defaultColor = tempPrefs.getInt("coolify_color_low", -13350562);
        } else if (type == 1) {
            defaultColor = tempPrefs.getInt("coolify_speed_color_low", -13350562);
        } else if (type == 2) {
            defaultColor = tempPrefs.getInt("coolify_battery_color_low", -13350562);
        }

        imageView.setImageBitmap(createSwatch(defaultColor));
    }

    /**
     * Same steps for the middle slot, with -1 as the fallback when nothing is stored or when type
     * is 3 or 4.
     */
    private void updateMiddleColor() {
        ImageView imageView = (ImageView) findViewById(R.id.middleBgImage);
        imageView.setOnClickListener(this);

        int cellSize = (int) (5 * getResources().getDisplayMetrics().density);
        imageView.setBackgroundDrawable(new CheckerboardDrawable(cellSize));

        int defaultColor = -1;
        if (type == 0) {
            defaultColor = tempPrefs.getInt("coolify_color_middle", -1);
        } else if (type == 1) {
            defaultColor = tempPrefs.getInt("coolify_speed_color_middle", -1);
        } else if (type == 2) {
            defaultColor = tempPrefs.getInt("coolify_battery_color_middle", -1);
        }

        imageView.setImageBitmap(createSwatch(defaultColor));
    }

    /**
     * Same steps for the high slot, with its own built-in fallback constant.
     */
    private void updateHighColor() {
        ImageView imageView = (ImageView) findViewById(R.id.hightBgImage);
        imageView.setOnClickListener(this);

        int cellSize = (int) (5 * getResources().getDisplayMetrics().density);
        imageView.setBackgroundDrawable(new CheckerboardDrawable(cellSize));

        int defaultColor = -4179669;
        if (type == 0) {
            defaultColor = tempPrefs.getInt("coolify_color_high", -4179669);
        } else if (type == 1) {
            defaultColor = tempPrefs.getInt("coolify_speed_color_high", -4179669);
        } else if (type == 2) {
            defaultColor = tempPrefs.getInt("coolify_battery_color_high", -4179669);
        }

        imageView.setImageBitmap(createSwatch(defaultColor));
    }

    /**
     * Receives the slot that onClick passed to ColorPickerDialog. For each slot it writes the
     * color under the current type's key, commits, broadcasts for types 0 to 2, then redraws only
     * that slot's swatch.
     */
    @Override
    public final void onColorSelected(int slot, int color) {
        if (slot == 0) { // default
            SharedPreferences.Editor editor = tempPrefs.edit();
            if (type == 0) {
                editor.putInt("coolify_configured_color", color);
            } else if (type == 1) {
                editor.putInt("coolify_speed_color", color);
            } else if (type == 2) {
                editor.putInt("coolify_battery_color", color);
            } else if (type == 3) {
                editor.putInt("coolify_battery_color", color);
            } else if (type == 4) {
                editor.putInt("coolify_battery_color", color);
            }
            editor.commit();

            if (type == 0) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_configured_color", color);
            } else if (type == 1) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update", "coolify_speed_color",
                        color);
            } else if (type == 2) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_battery_color", color);
            }

            updateDefaultColor();
        } else if (slot == 1) { // low
            SharedPreferences.Editor editor = tempPrefs.edit();
            if (type == 0) {
                editor.putInt("coolify_color_low", color);
            } else if (type == 1) {
                editor.putInt("coolify_speed_color_low", color);
            } else if (type == 2) {
                editor.putInt("coolify_battery_color_low", color);
            }
            editor.commit();

            if (type == 0) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_color_low", color);
            } else if (type == 1) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_speed_color_low", color);
            } else if (type == 2) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_battery_color_low", color);
            }

            updateLowColor();
        } else if (slot == 2) { // middle
            SharedPreferences.Editor editor = tempPrefs.edit();
            if (type == 0) {
                editor.putInt("coolify_color_middle", color);
            } else if (type == 1) {
                editor.putInt("coolify_speed_color_middle", color);
            } else if (type == 2) {
                editor.putInt("coolify_battery_color_middle", color);
            }
            editor.commit();

            if (type == 0) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_color_middle", color);
            } else if (type == 1) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_speed_color_middle", color);
            } else if (type == 2) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_battery_color_middle", color);
            }

            updateMiddleColor();
        } else if (slot == 3) { // high
            SharedPreferences.Editor editor = tempPrefs.edit();
            if (type == 0) {
                editor.putInt("coolify_color_high", color);
            } else if (type == 1) {
                editor.putInt("coolify_speed_color_high", color);
            } else if (type == 2) {
                editor.putInt("coolify_battery_color_high", color);
            }
            editor.commit();

            if (type == 0) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_color_high", color);
            } else if (type == 1) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_speed_color_high", color);
            } else if (type == 2) {
                SettingsUtils.sendSettingBroadcast(getBaseContext(),
                        "coolify-statusbar-settings-update",
                        "coolify_battery_color_high", color);
            }

            updateHighColor();
        }
    }

    /**
     * Only user drags refresh the labels, so setProgress calls from loadThresholds and onClick do
     * not come back through here. A drag on the size bar also lands here and redraws the threshold
     * labels with unchanged values. Nothing is saved until the touch ends.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (type == 0) {
                updateLabels(lowTempSeekBar.getProgress() + 100,
                        highTempSeekBar.getProgress() + 400);
            } else if (type == 1) {
                 updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 1024);
            } else if (type == 2) {
            	 updateLabels(lowTempSeekBar.getProgress() + 0,
                        highTempSeekBar.getProgress() + 50);
            }
        }

    }

    @Override
    public void onStartProgressTouch(DiscreteSeekBar seekBar) {
    }

    /**
     * Runs when a drag ends: labels are refreshed from both bars, then only the bar that was
     * touched is saved, converting progress back with the offsets loadThresholds subtracted. A
     * type 0 high bar at progress 150 saves 550.
     */
    @Override
    public void onStopProgressTouch(DiscreteSeekBar seekBar) {
        if (type == 0) {
            updateLabels(lowTempSeekBar.getProgress() + 100,
                    highTempSeekBar.getProgress() + 400);
        } else if (type == 1) {
            updateLabels(lowTempSeekBar.getProgress() + 0,
                    highTempSeekBar.getProgress() + 1024);
        } else if (type == 2) {	
        	updateLabels(lowTempSeekBar.getProgress() + 0,
                    highTempSeekBar.getProgress() + 50);
        }

        if (seekBar.getId() == R.id.lowTempSeekBar) {
            if (type == 0) {
                saveMiddleValue(lowTempSeekBar.getProgress() + 100);
            } else if (type == 1) {
                saveMiddleValue(lowTempSeekBar.getProgress() + 0);
            } else if (type == 2) {
            	saveMiddleValue(lowTempSeekBar.getProgress() + 0);
            }
        } else if (seekBar.getId() == R.id.hightTempSeekBar) {
            if (type == 0) {
                saveHighValue(highTempSeekBar.getProgress() + 400);
            } else if (type == 1) {
                saveHighValue(highTempSeekBar.getProgress() + 1024);
            } else if (type == 2) {
            	saveHighValue(highTempSeekBar.getProgress() + 50);
            }
        } else if (seekBar.getId() == R.id.sizeTempSeekBar) {
            // Size is not tied to a type, so it is saved whatever the type is.
            saveTempSize(sizeSeekBar.getProgress() + 8);
        }
    }

    /**
     * Takes the threshold itself, not progress, writes it under the current type's key, commits,
     * then broadcasts it. For types 3 and 4 nothing is written or sent, but the commit still runs.
     */
    private void saveMiddleValue(int middleValue) {
        SharedPreferences.Editor editor = tempPrefs.edit();
        if (type == 0) {
            editor.putInt("coolify_temp_middle", middleValue);
        } else if (type == 1) {
            editor.putInt("coolify_speed_middle", middleValue);
        } else if (type == 2) {
        	editor.putInt("coolify_battery_middle", middleValue);
        }
        editor.commit();

        if (type == 0) {
            SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update",
                    "coolify_temp_middle", middleValue);
        } else if (type == 1) {
             SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update",
                    "coolify_speed_middle", middleValue);
        } else if (type == 2) {
        	SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update",
                    "coolify_battery_middle", middleValue);
        }
    }

    /**
     * Mirrors saveMiddleValue for the high threshold; a type 1 high bar at progress 1024 arrives
     * here as 2048.
     */
    private void saveHighValue(int highValue) {
        SharedPreferences.Editor editor = tempPrefs.edit();
        if (type == 0) {
            editor.putInt("coolify_temp_high", highValue);
        } else if (type == 1) {
            editor.putInt("coolify_speed_high", highValue);
        } else if (type == 2) {
        	editor.putInt("coolify_battery_high", highValue);
        }
        editor.commit();

        if (type == 0) {
            SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update",
                    "coolify_temp_high", highValue);
        } else if (type == 1) {
            SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update",
                    "coolify_speed_high", highValue);
        } else if (type == 2) {
        	SettingsUtils.sendSettingBroadcast(getBaseContext(),
                    "coolify-statusbar-settings-update",
                    "coolify_battery_high", highValue);
        }
    }

    /**
     * Uses one key for all types; callers pass progress plus 8, so the saved size runs from 8 to
     * 30.
     */
    private void saveTempSize(int size) {
        SharedPreferences.Editor editor = tempPrefs.edit();
        editor.putInt("coolify_temp_size", size);
        editor.commit();
        SettingsUtils.sendSettingBroadcast(getBaseContext(),
                "coolify-statusbar-settings-update", "coolify_temp_size",
                size);
    }

}
