/*
 * Shows a weather map page in a WebView and steers it through JavaScript calls for position,
 * overlay layer and metric. onCreate reads the saved radar type and the address name, then the
 * presenter's load calls back onAddressChanged and, when an address is found, setLocation, which
 * stores the coordinates before initWebView builds the first URL from them. Page callbacks show a
 * progress overlay while loading, cancel a 90-second stop timer when done, and after the first
 * finished load re-send metric and position on a delay. The drop menu reports a picked radar type
 * to onRadarTypeSelected, which switches the layer without reloading the page.
 */
package com.milatia.weather.widget.radar.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milatia.weather.widget.radar.AppConfig;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.base.BaseActivity;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.AppSettings;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.radar.RadarType;
import com.milatia.weather.widget.radar.radar.dropmenu.RadarDropMenu;
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.util.radar.RadarConstants;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.fr_ads_radar)
    FrameLayout frAdsRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;

    /**
     * Key the presenter uses to look up the address; stays null when the intent has no
     * ADDRESS_NAME extra.
     */
    private String addressName;
    /**
     * Tracks whether the drop menu is showing; toggleMenu flips it, and onRadarTypeSelected clears
     * it because it hides the menu directly.
     */
    private boolean isMenuOpen = false;
    private Context context;
    private RadarPresenter presenter;

    /**
     * Stay 0 until the presenter calls setLocation; if no address is found, the first URL and
     * every later setView use 0,0.
     */
    private double latitude = 0;
    private double longitude = 0;
    private RadarDropMenu dropMenuView;
    /**
     * Overlay type key used for the URL, layer switches and the delayed re-apply; onCreate
     * replaces this default with the saved preference.
     */
    private String radarType = RadarConstants.DEFAULT_RADAR_TYPE;

    /**
     * Set on the first onPageFinished and never cleared, so the delayed re-apply chain runs once
     * per activity instance even if the page finishes loading again.
     */
    private boolean isPageLoadScheduled = false;
    /**
     * Created lazily by startReloadTimeout or onPageFinished; it carries the timeout task and the
     * delayed re-apply tasks, all removed in onDestroy.
     */
    private Handler handler;

    // Gives up on a page load that takes too long and hides the progress view
    Runnable reloadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);

        context = this;

        // Read before readAddressFromIntent and initWebView because the initial URL and the title
        // both depend on the saved radar type.
        radarType = PreferenceHelper.getRadarType(context);

        // Must run before the presenter is built, since the presenter looks up the address by this
        // name.
        readAddressFromIntent();

        presenter = new RadarPresenter(context, addressName);

        presenter.attachView(this);
        // load can call setLocation synchronously, which fills latitude and longitude before
        // initWebView puts them in the URL; e.g. an address at 48.85, 2.35 yields
        // lat=48.85&lng=2.35, while no address leaves 0 and 0.
        presenter.load();

        initWebView();

        tvTypeRadar.setText(RadarConstants.getTitle(context, radarType));
    }

    /**
     * Leaves addressName as it was when there are no extras or the key is absent.
     */
    private void readAddressFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ADDRESS_NAME")) {
            addressName = getIntent().getStringExtra("ADDRESS_NAME");
        }
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    /**
     * Re-sends the stored coordinates and the current layer to the loaded page through JavaScript
     * instead of loading the URL again.
     */
    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        setLocation(latitude, longitude);
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleMenu();
    }

    /**
     * Opening needs a network connection and shows a toast otherwise, leaving the menu state
     * unchanged; closing is always allowed.
     */
    private void toggleMenu() {
        if (!isMenuOpen) {
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
        }
        isMenuOpen = !isMenuOpen;
        if (isMenuOpen)
            showMenu();
        else
            hideMenu();
    }

    /**
     * Builds a fresh RadarDropMenu on every open, with this activity as its listener; hideMenu
     * removes all children again, so only one copy sits in the frame.
     */
    private void showMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            dropMenuView = new RadarDropMenu(getActivityContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    private void hideMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the drop menu; the menu is hidden here directly, so the open flag is reset by
     * hand rather than through toggleMenu.
     */
    @Override
    public void onRadarTypeSelected(RadarType type) {
        isMenuOpen = false;

        tvTypeRadar.setText(type.title);
        hideMenu();

        // Stored so later setLocation calls, including the delayed ones after page load, re-apply
        // this layer.
        radarType = type.type;

        changeLayer(type.type);

    }

    /**
     * Sends a JavaScript statement that sets the overlay on the page's W.store, then applies the
     * matching metric; the loaded page stays in place.
     */
    void changeLayer(String newLayer) {
        String layer = "W.store.set('overlay', '" + RadarConstants.getOverlay(newLayer) + "')";

        webViewRadar.loadUrl("javascript:" + layer);

        DebugLog.loge("changeLayer\n" + layer);

        changeMetric(newLayer);

    }

    void changeMetric(String newLayer) {

        String metric = RadarConstants.getMetric(getActivityContext(), newLayer);

        // Overlays with no metric come back as an empty string and skip the setMetric call.
        if (metric.isEmpty()) return;

        // Addresses the overlay object by the same name changeLayer used, so layer and metric
        // refer to the same overlay.
        String jsCMD = "W.overlays." + RadarConstants.getOverlay(newLayer) + ".setMetric('" + metric + "')";
        webViewRadar.loadUrl("javascript:" + jsCMD);

        DebugLog.loge("changeMetric:\n" + jsCMD);
    }

    @Override
    public void onAddressChanged(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // The title comes from the saved preference rather than from the radarType field.
        tvTypeRadar.setText(RadarConstants.getTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {

    }

    @Override
    public void setLocation(double latitude, double longitude) {
        // Called by the presenter, the reload button and the delayed tasks after load; storing the
        // coordinates first keeps them for those later calls, and any exception is printed instead
        // of thrown.
        try {
            this.latitude = latitude;
            this.longitude = longitude;

            String jsCode = "javascript:" + "W.maps.setView([" + latitude + "," + longitude + "])";

            webViewRadar.loadUrl(jsCode);

            // Re-applying the layer after moving keeps the overlay and its metric in step with
            // radarType.
            changeLayer(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {

        webViewRadar.getSettings().setJavaScriptEnabled(true);

        // Builds the first page URL from the current coordinates, the overlay and a metric
        // parameter from RadarConstants; later changes go through javascript: calls instead of a
        // new page load.
        String url = "https://radar.weather.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude +
                "&overlay=" + RadarConstants.getOverlay(radarType) + RadarConstants.getMetricParam(getActivityContext(), radarType);

        webViewRadar.loadUrl(url);

        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            public void onProgressChanged(WebView webView, int newProgress) {
                try {
                    // %% prints a literal percent sign, so 42 shows as 42%; failures while
                    // updating the label are ignored.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception e) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Hides the map and shows the progress overlay for the length of the load;
                // onPageFinished or the timeout task hides the overlay again.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);

                startReloadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // The handler may not exist yet here, so it is created before the pending
                    // timeout is removed.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(reloadTimeoutTask);
                } catch (Exception e) {
                }
                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }

                // Only after the first finished load, re-apply metric and location once the map scripts are ready
                if (!isPageLoadScheduled) {
                    isPageLoadScheduled = true;
                    // Waits 2500 ms after the first finished load before re-applying settings.
                    handler.postDelayed(() -> reloadWithTemperature(), 2500);
                }
            }

            // When the current type is not temperature, sends the temperature overlay's metric,
            // then setLocation re-applies position, layer and the current metric; a second
            // setLocation follows 1500 ms later, i.e. 4000 ms after the first finish.
            private void reloadWithTemperature() {
                if (rlProgress != null) {
                    if (!radarType.equalsIgnoreCase(RadarConstants.RadarOverlayType.TEMPERATURE.toString())) {
                        changeMetric(RadarConstants.RadarOverlayType.TEMPERATURE.toString());
                    }

                    setLocation(latitude, longitude);


                    handler.postDelayed(() -> reloadLocation(), 1500);
                }
            }

            private void reloadLocation() {
                setLocation(latitude, longitude);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling the SSL error handler means a page with a certificate error is not
                // loaded.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    /**
     * Removing before posting keeps at most one timeout pending; 90000 ms is 90 seconds, after
     * which reloadTimeoutTask stops the load.
     */
    private void startReloadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(reloadTimeoutTask);
        handler.postDelayed(reloadTimeoutTask, 90000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaches the shared banner view from WeatherConfig each time the activity resumes, when
        // ads are turned on.
        if (AppConfig.showAds) {
            ViewHelper.attachAdView(frAdsRadar, WeatherConfig.bannerAdView);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending timeout and re-apply tasks are removed before the WebView is destroyed so none
        // runs against it; the empty catch lets super.onDestroy run even if a step fails.
        try {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            webViewRadar.stopLoading();
            webViewRadar.destroy();
            presenter.detachView();
        } catch (Exception ex) {
        }
        super.onDestroy();

    }
}
