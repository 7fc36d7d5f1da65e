/*
 * Lets the user choose the opacity of the transparent widget background. A seek bar starts at the
 * stored opacity, moving it previews the value on an image, and the apply button stores it and
 * refreshes the widgets. A dark background image is shown or hidden according to a stored boolean
 * preference. Nothing is saved until apply is pressed, so leaving the screen discards a previewed
 * value.
 */
package com.milatia.weather.widget.radar.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.widgets.WidgetSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {
    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;
    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    Unbinder unbinder;
    private Context context;

    public static ChangeOpacityFragment newInstance() {

        Bundle args = new Bundle();

        ChangeOpacityFragment fragment = new ChangeOpacityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Treats the stored opacity as a fraction and scales it by 100 for the bar, e.g. 0.75
        // becomes 75. The cast truncates, so 0.755 also becomes 75.
        seekBarOpacity.setProgress((int) (WidgetSettings.getTransparentWidgetOpacity(context) * 100));
        ivBackgroundPreview.setAlpha(WidgetSettings.getTransparentWidgetOpacity(context));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 gives alpha 0.4, the same scale onApply() uses when saving.
                ivBackgroundPreview.setAlpha((float) seekBarOpacity.getProgress() / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The flag defaults to false, so with no stored value the dark overlay stays hidden.
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply() {
        // Only this call persists the choice, e.g. progress 60 is saved as 0.6. The value is saved
        // before the widgets are refreshed.
        WidgetSettings.setTransparentWidgetOpacity(context, (float) seekBarOpacity.getProgress() / 100f);
        WeatherUtils.refreshWidgets(context);
        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Empty handler whose listener makes the root container consume taps.
     */
    @OnClick(R.id.rl_container)
    void fakeClick() {
    }

}
