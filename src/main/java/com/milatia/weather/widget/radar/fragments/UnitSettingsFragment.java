/*
 * Dialog for choosing the temperature unit, 12- or 24-hour time, the date format and the wind
 * speed, pressure and precipitation units. Stored values are loaded into pending fields when the
 * view is built and again in onStart(). The two toggles and four picker lists change only those
 * fields and the on-screen labels. Nothing is persisted until Done, when saveSettings() writes
 * every value, notifies each unit registry and the lifecycle registry, and leaves through the
 * activity's back handling. Each picker maps list rows to enum constants by fixed position.
 */
package com.milatia.weather.widget.radar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.util.DatePatterns;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.Pressure;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.milatia.weather.widget.radar.weather.events.temperature.TemperatureUnitRegistry;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.events.wind.WindUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.pressure.PressureUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.precipitation.PrecipitationUnitRegistry;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsFragment extends DialogFragment implements View.OnClickListener {

    private Context context;
    private View rootView;
    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private View dateRow;

    private TextView dateFormatText;
    private TextView precipitationText;
    private View doneButton;
    private TextView distanceFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private ToggleButton timeFormatToggle;
    private ToggleButton temperatureToggle;

    /**
     * Pending choices, set by the toggles and written to storage only in saveSettings().
     */
    boolean fahrenheit = false;
    boolean use12HourFormat = false;


    /**
     * Picker labels, built on first use and reused by later dialogs.
     */
    private List<String> windSpeedUnits;
    private List<String> pressureUnits;
    private List<String> precipitationUnits;

    /**
     * Pending values, empty until loadSettings() fills them. For the date, both an empty string
     * and "SYSTEM_DATE_FORMAT" mean the system format.
     */
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";

    public UnitSettingsFragment() {
    }

    public static UnitSettingsFragment newInstance() {
        Bundle args = new Bundle();
        UnitSettingsFragment fragment = new UnitSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is cached before super.onCreate() and then serves as the context for
        // preference reads and labels throughout the dialog.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // Views must be bound before loadSettings(), which writes into the toggles and labels.
        bindViews();

        loadSettings();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    private void bindViews() {
        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format);
        dateFormatText = rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);
        precipitationText = rootView.findViewById(R.id.tv_precipitation);
        distanceFormatText = rootView.findViewById(R.id.tv_distance_format);
        distanceRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // The toggles only update the pending flags: checked means Fahrenheit and 12-hour time.
        // setChecked() in loadSettings() also fires these, writing back the value that was just
        // loaded.
        temperatureToggle.setOnCheckedChangeListener((view, checked) -> onTemperatureChecked(view, checked));
        timeFormatToggle.setOnCheckedChangeListener((view, checked) -> onTimeFormatChecked(view, checked));

        // Reuses the details label with every colon removed, so "Label:" becomes "Label".
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureChecked(CompoundButton view, boolean checked) {
        fahrenheit = checked;
    }

    private void onTimeFormatChecked(CompoundButton view, boolean checked) {
        use12HourFormat = checked;
    }

    private void loadSettings() {
        // Boolean.parseBoolean returns false for a missing value or anything other than "true" (in
        // any case), so with nothing stored both toggles start unchecked.
        use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));

        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // When nothing is stored, the defaults are the Kmh, mbar and mm constants.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(use12HourFormat);
        temperatureToggle.setChecked(fahrenheit);

        // A chosen pattern is shown as the current date rendered in that pattern, not as the
        // pattern text.
        dateFormatText.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ? context.getString(R.string.lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        // Enum.valueOf() matches the constant's name and throws IllegalArgumentException on
        // anything else, so this depends on the stored string, which was saved from toString(),
        // equalling that name.
        distanceFormatText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.getPressureLabel(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.getPrecipitationLabel(context, Precipitation.valueOf(precipitationUnit)));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings while the width is
        // stretched to match the parent and the height wraps the content.
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
        // Each time the dialog starts, reloading replaces any pending choices with the stored
        // values. This includes the first start, when onCreateView() has already loaded them.
        loadSettings();
    }

    @Override
    public void onClick(View v) {

        // Each row opens its picker; only the Done button persists anything.
        switch (v.getId()) {
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;

            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;

            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;

            case R.id.rl_pressure_format:
                showPressureDialog();
                break;

            case R.id.btn_done:
                saveSettings();
                break;
        }
    }


    private void saveSettings() {

        // Temperature or time format changed: refresh the ongoing notification if it is enabled
        if (!String.valueOf(fahrenheit).equals(String.valueOf(WeatherUtils.isFahrenheit(context))) || !String.valueOf(use12HourFormat).equals(String.valueOf(WeatherUtils.is12HourFormat(context)))) {
            if (WeatherUtils.isOngoingNotificationEnabled(context))
                NotificationScheduler.startOngoingNotification(getActivity());
            WeatherUtils.refreshWidgets(getContext());
        }

        // Each value is written before its registry is notified, so listeners that read
        // preferences see the new value. Every registry is notified even when its value is
        // unchanged.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", String.valueOf(fahrenheit), getActivity());
        TemperatureUnitRegistry.notifyListeners();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourFormat), getActivity());
        WeatherConfig.lifecycleRegistry.notifyTimeFormatChanged();

        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        WeatherConfig.lifecycleRegistry.notifyDateFormatChanged();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        WindUnitRegistry.notifyListeners();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        PressureUnitRegistry.notifyListeners();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        PrecipitationUnitRegistry.notifyListeners();

        // Runs only after all six values are written and every registry has been notified.
        getActivity().onBackPressed();
    }

    private String formatCurrentDate() {
        // Renders the current date in the device's chosen format. It uses the system "date_format"
        // setting as a SimpleDateFormat pattern when that setting is set, and otherwise the
        // locale's medium date format.
        String dateFormatString = Settings.System.getString(getContext().getContentResolver(), "date_format");
        java.text.DateFormat systemDateFormat;
        if (TextUtils.isEmpty(dateFormatString))
            systemDateFormat = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        else
            systemDateFormat = new SimpleDateFormat(dateFormatString);
        return systemDateFormat.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        List<String> dateList = new ArrayList<>();

        // Row 0 is always the system format. Row i+1 shows DatePatterns.FORMATS[i] applied to now,
        // followed by the raw pattern in brackets.
        dateList.add(formatCurrentDate() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < DatePatterns.FORMATS.length; i++)
            dateList.add(UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.FORMATS[i]) + " (" + DatePatterns.FORMATS[i] + ")");

        // Preselects the row that matches the stored pattern; for example, dateFormat equal to
        // FORMATS[2] gives index 3. An empty value, "SYSTEM_DATE_FORMAT" or an unknown pattern
        // keeps row 0, and if patterns repeat, the last match wins.
        int index = 0;
        for (int i = 0; i < DatePatterns.FORMATS.length; i++)
            if (dateFormat.equals(DatePatterns.FORMATS[i]))
                index = i + 1;

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(dateList)
                .itemsCallbackSingleChoice(index , (dialog, view, which, text) -> onDateFormatSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build().show();

    }

    private boolean onDateFormatSelected(MaterialDialog materialDialog, View view, int which, CharSequence text) {
        // Reverses the one-row offset used when building the list: row 0 stores the system marker,
        // and row n stores FORMATS[n - 1]. Returning true accepts the selection.
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DatePatterns.FORMATS[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        return true;
    }


    private void showWindSpeedDialog() {
        // Labels come from WindSpeed.getList(), while the preselected index comes from the order
        // of WindSpeed.values(). Both must list the units in the same order for the current unit
        // to be highlighted.
        if (windSpeedUnits == null)
            windSpeedUnits = WindSpeed.getList(context);

        // The index stays 0 when the stored string matches no constant, so the first row is
        // highlighted.
        int index = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString()))
                index = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedUnits)
                .itemsCallbackSingleChoice(index , (dialog, view, which, text) -> onWindSpeedSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog materialDialog, View view, int which, CharSequence text) {
        // Fixed row mapping: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts; any other row leaves the pending
        // unit and its label unchanged. For example, a stored "Kmh" preselects its position in
        // values(), and that position is row 1 only when Kmh is the second constant.
        if (which == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Mph));

        } else if (which == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Kmh));

        } else if (which == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Ms));

        } else if (which == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Knot));

        } else if (which == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Fts));
        }

        return true;
    }

    private void showPressureDialog() {
        if (pressureUnits == null)
            pressureUnits = Pressure.getList(context);

        // As with wind speed, the preselected row comes from the order of Pressure.values(), and
        // it falls back to row 0 when nothing matches.
        int index = 0;
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString()))
                index = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureUnits)
                .itemsCallbackSingleChoice(index , (dialog, view, which, text) -> onPressureSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onPressureSelected(MaterialDialog materialDialog, View view, int which, CharSequence text) {
        // Rows map as 0 mmHg, 1 inHg, 2 hPa, 3 mbar, and this must match the order of
        // Pressure.getList(); any other row changes nothing.
        if (which == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureFormatText.setText(WeatherUtils.getPressureLabel(context, Pressure.mmHg));

        } else if (which == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureFormatText.setText(WeatherUtils.getPressureLabel(context, Pressure.inHg));

        } else if (which == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureFormatText.setText(WeatherUtils.getPressureLabel(context, Pressure.hPa));

        } else if (which == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureFormatText.setText(WeatherUtils.getPressureLabel(context, Pressure.mbar));
        }

        return true;
    }


    private void showPrecipitationDialog() {
        if (precipitationUnits == null)
            precipitationUnits = Precipitation.getList(context);

        // The preselected row follows the order of Precipitation.values() and defaults to 0.
        int index = 0;
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString()))
                index = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationUnits)
                .itemsCallbackSingleChoice(index , (dialog, view, which, text) -> onPrecipitationSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onPrecipitationSelected(MaterialDialog materialDialog, View view, int which, CharSequence text) {
        // Only two rows are mapped, 0 to mm and 1 to in; any other row leaves the pending unit as
        // it was.
        if (which == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationFormatText.setText(WeatherUtils.getPrecipitationLabel(context, Precipitation.mm));

        } else if (which == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationFormatText.setText(WeatherUtils.getPrecipitationLabel(context, Precipitation.in));
        }

        return true;
    }


}
