/*
 * Searches addresses as the user types and adds a picked one to the saved list. Text changes pass
 * through a PublishSubject debounced by 400 ms into a local search in ApplicationModules. When
 * that finds nothing, or the user presses search or the recent-search label, ApiRequest sends the
 * query to the server. The reply is parsed with Gson and saved as a SearchAddress under the
 * normalized query; the local search then runs again to display results. lastQuery, pendingQuery
 * and isWaitingServer tie these asynchronous steps together so replies for older text are dropped,
 * and a 10-second timeout falls back to local search. Picking a result that is not yet saved
 * stores it and returns it with RESULT_OK.
 */
package com.milatia.weather.widget.radar.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.weather.widget.radar.AppConfig;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.adapters.SearchResultAdapter;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.ResultSearch;
import com.milatia.weather.widget.radar.models.search.SearchAddress;
import com.milatia.weather.widget.radar.models.search.SearchAddressEntity;
import com.milatia.weather.widget.radar.network.ApiRequest;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.UrlBuilder;
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.callbacks.OnItemActionListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements OnItemActionListener {
    private EditText searchInput;
    private ListView resultList;
    private SearchResultAdapter resultAdapter;
    /**
     * Backing list for the result adapter; each search clears and refills it in place.
     */
    private ArrayList<Address> addressResults = new ArrayList<>();
    private PublishSubject<String> searchSubject;
    private ImageView closeButton, darkBackground;
    private LinearLayout bannerBottom;

    private TextView recentSearchLabel;

    /**
     * Text of the input, updated on every keystroke; local-search callbacks compare against it to
     * drop results for older text.
     */
    private String lastQuery = "";
    /**
     * Query sent to the server and still awaited; searchLocal skips this exact query. It is reset
     * to empty on timeout and when server results are shown.
     */
    private String pendingQuery = "";
    private View searchContainer;
    private boolean isKeyboardVisible = false;
    private View progressBar;
    /**
     * True from a server request until its reply is shown or the timeout fires; saveAndSearch
     * proceeds only while it is true, so a late reply is saved but not displayed.
     */
    private boolean isWaitingServer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the base class restores no saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
        // Focus and the keyboard are requested 250 ms after creation instead of at once.
        new Handler().postDelayed(this::focusSearchInput, 250);
    }

    private void focusSearchInput() {
        if (searchInput != null) {
            searchInput.requestFocus();
            UtilsLib.showKeyboard(this, searchInput);
        }
    }

    /*
        Init layout
     */
    private void initViews() {

        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.iv_close);
        recentSearchLabel = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        resultList = findViewById(R.id.lv_search_location);
        bannerBottom = findViewById(R.id.ll_banner_bottom);
        darkBackground = findViewById(R.id.iv_dark_background);
        // Hidden until a local search returns matches.
        recentSearchLabel.setVisibility(View.GONE);
        // The subject must exist before the TextWatcher below can call onNext.
        setupSearchSubject();
        setupKeyboardListener();
        closeButton.setOnClickListener(this::onCloseClicked);
        recentSearchLabel.setOnClickListener(this::onRecentClicked);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastQuery = searchInput.getText().toString();
                // Clearing the text empties the results at once, bypassing the debounce.
                if (searchInput.getText().toString().isEmpty()) {
                    recentSearchLabel.setVisibility(View.GONE);
                    addressResults.clear();
                    showResults();
                } else {
                    // Non-empty text goes through the debounce; typing "Par" within 400 ms emits
                    // only "Par" after the pause.
                    searchSubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        updateBanner();
        updateDarkBackground();
    }

    private void onCloseClicked(View view) {
        // With text present, close clears it, and the watcher then empties the results; with no
        // text, it hides an open keyboard, or else goes back.
        if (searchInput.getText().toString().isEmpty()) {
            if (isKeyboardVisible) {
                UtilsLib.hideKeyboard(asContext(), searchInput);
            } else {
                onBackPressed();
            }
        } else {
            searchInput.setText("");
        }
    }

    private void onRecentClicked(View view) {
        recentSearchLabel.setVisibility(View.GONE);
        UtilsLib.hideKeyboard(asContext(), searchInput);
        // A tap on the label sends the trimmed text to the server, whatever the local results
        // were.
        searchOnServer(searchInput.getText().toString().trim());
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false leaves other actions to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            recentSearchLabel.setVisibility(View.GONE);
            UtilsLib.hideKeyboard(asContext(), searchInput);
            searchOnServer(searchInput.getText().toString().trim());
            return true;
        }
        return false;
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(asContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        if (AppConfig.adsEnabled) {
            DebugLog.loge("");
            ViewHelper.attachAdView(bannerBottom, WeatherConfig.bannerAdView);
        }
    }

    @SuppressLint("CheckResult")
    private void setupSearchSubject() {
        searchSubject = PublishSubject.create();
        searchSubject
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchDebounced);
    }

    private void onSearchDebounced(String query) throws Exception {
        // The watcher never sends empty text, but a whitespace-only query still passes this check.
        if (query != null && !query.isEmpty()) {
            searchLocal(query);
        }
    }

    private void setupKeyboardListener() {
        searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
    }

    private void onGlobalLayout() {
        int heightDiff = searchContainer.getRootView().getHeight() - searchContainer.getHeight();
        // The keyboard counts as open when it shrinks the container by more than 200px
        if (heightDiff > 200) {
            isKeyboardVisible = true;
            bannerBottom.setVisibility(View.GONE);
        } else {
            isKeyboardVisible = false;
            // The banner returns only after 250 ms, and only if the keyboard is still closed by
            // then, so it does not reappear when the keyboard reopens within that time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isKeyboardVisible) {
                        bannerBottom.setVisibility(View.VISIBLE);
                    }
                }
            }, 250);
        }
    }

    public void showResults() {
        // A new adapter is built on each call over the same addressResults list.
        resultAdapter = new SearchResultAdapter(this, addressResults, this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
    }

    private void searchLocal(final String query) {
        // Example: after the search action sends "rome" to the server, a debounced "rome" does not
        // also run a local search.
        if (pendingQuery.equals(query)) {
            return;
        }

        DebugLog.loge("searchLocal");
        ApplicationModules.getInstance().searchLocal(this, query, (queryMatch, results) -> {
            handleLocalResults(query, queryMatch, results);
        });
    }

    private void handleLocalResults(String originalQuery, String queryMatch, List<Address> results) {
        // Results are shown only when the query they match is still the current text; a slower
        // reply for older text is dropped.
        if (lastQuery.equals(queryMatch)) {
            try {
                addressResults.clear();

                // The list is capped at 50 entries: 80 matches show the first 50.
                if (results.size() >= 50) {
                    addressResults.addAll(new ArrayList<>(results.subList(0, 50)));
                } else {
                    addressResults.addAll(results);
                }

                showResults();

                // With no local match, the untrimmed debounced query is sent to the server.
                if (addressResults.isEmpty()) {
                    recentSearchLabel.setVisibility(View.GONE);
                    searchOnServer(originalQuery);
                } else {
                    recentSearchLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    private void searchOnServer(String query) {
        if (WeatherUtils.isNetworkAvailable(this)) {
            // Set before the request, so debounced local searches for the same text are skipped
            // while it is pending.
            pendingQuery = query;
            progressBar.setVisibility(View.VISIBLE);
            isWaitingServer = true;
            DebugLog.loge("searchOnServer");
            String url = UrlBuilder.buildAddressUrl(query);
            // The query is passed as request data and comes back as requestData in onSuccess,
            // where it becomes the cache key.
            new ApiRequest().requestWithTagAndData(url, "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);
            resetTimeout();
        } else {
            Toast.makeText(asContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    Handler timeoutHandler;
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // On timeout, waiting stops and the progress bar hides; the current trimmed text is
            // searched locally before pendingQuery is cleared. A reply arriving later is saved but
            // not shown.
            if (isWaitingServer) {
                isWaitingServer = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                searchLocal(searchInput.getText().toString().trim());
                pendingQuery = "";
            }
        }
    };

    public void resetTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // Removing the old callback keeps only one timeout pending, 10000 ms after the latest
        // request.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 10000);
    }

    @SuppressLint("CheckResult")
    private void handleServerResults(String originalQuery, ResultSearch results) {

        // Replies without request data, or without a results list, are ignored.
        if (originalQuery == null || originalQuery.isEmpty()) {
            return;
        }

        if (results == null || results.getResults() == null) {
            return;
        }

        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = WeatherUtils.normalizeText(originalQuery);

        List<SearchAddressEntity> addressEntities = new ArrayList<>();
        for (int index = 0; index < results.getResults().size(); index++) {
            // Each result is converted on its own; one that throws, such as one without geometry,
            // is skipped while the others are kept.
            try {
                Address address = results.getResults().get(index);
                SearchAddressEntity entity = new SearchAddressEntity();
                entity.address_name = address.getFormatted_address();
                entity.country_name = "";
                entity.latitude = address.getGeometry().getLocation().getLat();
                entity.longitude = address.getGeometry().getLocation().getLng();
                addressEntities.add(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        searchAddress.results = addressEntities;

        // Saving runs on the io scheduler; the callback runs on the main thread.
        ApplicationModules.getInstance()
                .saveAddressSearched(this, searchAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) o -> {
                    saveAndSearch(originalQuery, o);
                });
    }

    private void saveAndSearch(String originalQuery, Object o) throws Exception {
        // The reply is shown only if it matches the current text and the timeout has not fired
        // yet.
        if (originalQuery.equals(lastQuery) && isWaitingServer) {
            isWaitingServer = false;
            // The second local search reads the results that were just saved.
            ApplicationModules.getInstance().searchLocal(this, originalQuery, (queryMatch, localResults) -> {
                showLocalResults(queryMatch, localResults);
            });
        }
    }

    private void showLocalResults(String queryMatch, List<Address> localResults) {

        // The progress bar and pendingQuery are reset even when the text no longer matches.
        progressBar.setVisibility(View.GONE);
        recentSearchLabel.setVisibility(View.GONE);
        pendingQuery = "";

        // This compares against the live input text, and unlike handleLocalResults it applies no
        // 50-entry cap.
        if (searchInput.getText().toString().equals(queryMatch)) {
            try {
                addressResults.clear();
                addressResults.addAll(localResults);
                showResults();
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            if (addressResults.isEmpty()) {
                UtilsLib.showToast(asContext(), getString(R.string.lbl_no_result_found));
            }
        }
    }

    @Override
    public synchronized void finishOnce() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onSuccess(RequestType callType, String responseText, String requestData) {
        super.onSuccess(callType, responseText, requestData);
        DebugLog.logd("searchText: " + requestData);
        // Only location replies are handled; an unparsable reply yields null and is ignored,
        // leaving the progress bar until the timeout.
        if (callType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch results = parseResult(responseText);
            if (results != null) {
                handleServerResults(requestData, results);
            }
        }
    }

    private ResultSearch parseResult(String jsonData) {
        try {
            // The JSON is parsed to a JsonObject first, then mapped to ResultSearch; any exception
            // yields null.
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonData, JsonObject.class);

            ResultSearch results = gson.fromJson(
                    jsonObject,
                    new TypeToken<ResultSearch>() {
                    }.getType()
            );

            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
        On Item Search Click
     */

    @Override
    public void onItemAction(View view, int position, boolean isLongClick) {
        if (view.getId() == R.id.ll_item_search) {
            boolean isHasLocation = false;
            if (Preference.getAddressList(this) != null) {
                for (int index = 0; index < Preference.getAddressList(this).size(); index++) {
                    Address address = Preference.getAddressList(this).get(index);
                    // True when a saved address is non-null and equals the picked one ignoring
                    // case; example: saved "Paris, France" matches picked "paris, france", so
                    // nothing is saved.
                    isHasLocation = (address.getFormatted_address() != null) & (addressResults.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address()) ? address.getFormatted_address() != null : false);
                    if (isHasLocation) {
                        break;
                    }
                }
            }

            // Only a new address is saved and returned with RESULT_OK; a duplicate finishes
            // without setting a result, so the caller gets RESULT_CANCELED.
            if (!isHasLocation) {
                Preference.saveAddress(this, addressResults.get(position));
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                resultIntent.putExtra("KEY_ADD_ADDRESS_SEARCH", addressResults.get(position));
            }

            finish();
        }
    }
}
