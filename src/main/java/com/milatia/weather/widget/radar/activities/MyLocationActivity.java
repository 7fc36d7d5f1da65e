/*
 * Manages the saved locations: it loads the stored address list into a RecyclerView, adds
 * addresses through the search screen, deletes selected ones in a delete mode, and toggles use of
 * the device's current location. After each add (request code 115) or adapter-reported change, the
 * list is reloaded from Preference and a fresh adapter is built. Any edit sets
 * isAddressListChanged, so the result intent can flag it. Leaving is refused while no address is
 * saved and the current-location toggle is off. Changes to the first address or to the toggle
 * start the ongoing notification again when that notification is enabled.
 */
package com.milatia.weather.widget.radar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.milatia.weather.widget.radar.AppConfig;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.adapters.LocationAdapter;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.callbacks.OnItemActionListener;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity implements LocationAdapter.OnDataChangedListener, OnItemActionListener {
    /**
     * First saved address at load time, or null when the list is empty; onDataChanged compares the
     * new head of the list against it.
     */
    private Address currentAddress;
    /**
     * Whether the list is in select-to-delete mode; each rebuilt adapter receives it, so the mode
     * survives reloads.
     */
    private boolean isDeleteMode = false;
    private ArrayList<Address> addressList = new ArrayList<>();
    private LocationAdapter adapter;
    private ImageView editLocationIcon, deleteLocationIcon, darkBackground;
    private RecyclerView recyclerView;
    private LinearLayout bannerLayout, addLocationLayout;
    private ToggleButton currentLocationToggle;
    private boolean isCurrentLocationEnabled = false;
    /**
     * Set by any add, delete or toggle; when true, the result intent carries
     * KEY_ADDRESS_LIST_BE_CHANGED.
     */
    private boolean isAddressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the shared WeatherConfig.bannerAdView, which the search screen
        // also attaches to its own layout, is attached here again when this screen returns to the
        // foreground.
        initBanner();
    }

    private void initBanner() {
        if (AppConfig.adsEnabled)
            ViewHelper.attachAdView(bannerLayout, WeatherConfig.bannerAdView);
    }

    /*
        Init layout
     */
    Toolbar toolbar;

    private void initViews() {
        // A null stored list and an empty one both become a new empty list, so addressList is
        // never null below.
        addressList = Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0 ? Preference.getAddressList(this) : new ArrayList<>();
        if (addressList.size() > 0) {
            currentAddress = addressList.get(0);
        }
        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editLocationIcon = findViewById(R.id.iv_edit_location);
        deleteLocationIcon = findViewById(R.id.iv_delete_location);
        recyclerView = findViewById(R.id.rv_my_location);
        darkBackground = findViewById(R.id.iv_dark_background);
        // The adapter works on this same addressList; this activity is both its data-change
        // listener and its item-action listener.
        adapter = new LocationAdapter(this, addressList, isDeleteMode, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(asContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The delete icon stays hidden until delete mode; the edit icon is shown further down only
        // when addresses exist.
        deleteLocationIcon.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        isCurrentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", asContext());
        currentLocationToggle.setChecked(isCurrentLocationEnabled);
        // The listener is registered after setChecked, so restoring the stored state does not run
        // onCurrentLocationToggled or mark the list as changed.
        currentLocationToggle.setOnCheckedChangeListener(this::onCurrentLocationToggled);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        editLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDeleteMode();
            }
        });
        deleteLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Pressing delete with nothing selected leaves delete mode instead of deleting
                    // anything.
                    if (adapter.isNothingSelected()) {
                        isDeleteMode = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        editLocationIcon.setVisibility(View.VISIBLE);
                        adapter.setSelectMode(false);
                    } else {
                        adapter.confirmDelete(0);
                    }
                }
            }
        });
        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is the one onActivityResult checks for.
                startActivityForResult(intent, 115);
            }
        });

        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
        } else {
            editLocationIcon.setVisibility(View.VISIBLE);
        }
        updateDarkBackground();
    }

    private void onCurrentLocationToggled(CompoundButton buttonView, boolean isChecked) {
        // Any toggle counts as a change, even one that switches back to the earlier state.
        isAddressListChanged = true;
        if (isChecked) {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, asContext());
            isCurrentLocationEnabled = true;
        } else {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, asContext());
            isCurrentLocationEnabled = false;
        }
        // The new value is saved first; then the location setting is updated and, if the ongoing
        // notification is on, its service is started again.
        WeatherUtils.updateLocationSetting(asContext());
        if (WeatherUtils.isOngoingNotificationEnabled(asContext())) {
            OngoingNotificationService.startService(asContext(), new Intent());
        }
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(asContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    /*
        Override
     */
    @Override
    public synchronized void finishOnce() {
        goBack();
    }

    private void goBack() {
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", asContext());
        // Example: with no saved addresses and the toggle off, a toast is shown and the screen
        // stays open; with one saved address or the toggle on, it finishes with RESULT_OK.
        if ((Preference.getAddressList(asContext()) == null || Preference.getAddressList(asContext()).size() == 0) && !currentLocationEnabled) {
            Toast.makeText(asContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        } else {
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            if (isAddressListChanged) {
                resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SearchLocationActivity sets RESULT_OK only after saving a new address; a duplicate pick
        // returns the default result, and nothing is reloaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == 115) {
                isAddressListChanged = true;
                if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                    addressList = Preference.getAddressList(this);
                } else {
                    addressList = new ArrayList<>();
                }
                // Selections from the old adapter are copied into the rebuilt one, so pending
                // delete choices survive the reload.
                List selectedList = new ArrayList<>();
                if (adapter != null) {
                    selectedList = adapter.getSelectedAddresses();
                }
                adapter = new LocationAdapter(this, addressList, isDeleteMode, this, this);
                adapter.setSelectedAddresses(selectedList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                    editLocationIcon.setVisibility(View.GONE);
                    deleteLocationIcon.setVisibility(View.GONE);
                } else {
                    // Only the icon for the current mode is shown; the other icon's visibility is
                    // left as it was.
                    if (isDeleteMode) {
                        deleteLocationIcon.setVisibility(View.VISIBLE);
                    } else {
                        editLocationIcon.setVisibility(View.VISIBLE);
                    }
                }

                if (WeatherUtils.isOngoingNotificationEnabled(asContext())) {
                    // The notification is started again only when no address was remembered (the
                    // list had been empty) and it does not follow the device location; the new
                    // first address then becomes currentAddress.
                    if (currentAddress == null && !WeatherUtils.isNotificationUsingCurrentLocation(asContext())) {
                        if (addressList.size() > 0) {
                            currentAddress = addressList.get(0);
                        }
                        OngoingNotificationService.startService(asContext(), new Intent());
                    }
                }
            }
        }
    }

    private void enterDeleteMode() {
        // Does nothing if delete mode is already on.
        if (!isDeleteMode) {
            isDeleteMode = true;
            deleteLocationIcon.setVisibility(View.VISIBLE);
            editLocationIcon.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (adapter == null) {
                adapter = new LocationAdapter(this, addressList, isDeleteMode, this, this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setSelectMode(isDeleteMode);
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemAction(View view, int position, boolean isLongClick) {
        // Tapping a row returns its formatted address and closes the screen, without the
        // empty-list check that goBack makes.
        if (view.getId() == R.id.ll_my_location) {
            Intent resultIntent = new Intent();
            if (isAddressListChanged) {
                resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            // position indexes addressList, which is the same list the current adapter was built
            // with.
            resultIntent.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onDataChanged() {
        // Only in delete mode is the list reloaded from storage and the adapter rebuilt; outside
        // it, addressList is not reloaded here.
        if (isDeleteMode) {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }
            adapter = new LocationAdapter(this, addressList, isDeleteMode, this, this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        isAddressListChanged = true;
        // With an empty list, both icons are hidden and currentAddress is cleared, so a later add
        // in onActivityResult starts the notification again.
        if (addressList.size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
            currentAddress = null;
            if (WeatherUtils.isOngoingNotificationEnabled(asContext())) {
                if (!currentLocationToggle.isChecked()) {
                    NotificationScheduler.startOngoingNotification(this);
                }
            }
        } else {
            if (isDeleteMode) {
                deleteLocationIcon.setVisibility(View.VISIBLE);
            } else {
                editLocationIcon.setVisibility(View.VISIBLE);
            }
            if (WeatherUtils.isOngoingNotificationEnabled(asContext())) {
                if (!WeatherUtils.isNotificationUsingCurrentLocation(asContext())) {
                    // Example: saved A and B with currentAddress A; deleting A makes B first, the
                    // addresses differ, so the notification is started. Deleting B keeps A first,
                    // so nothing happens. currentAddress is not updated here.
                    if (currentAddress != null && !currentAddress.getFormatted_address().equals(addressList.get(0).getFormatted_address())) {
                        NotificationScheduler.startOngoingNotification(this);
                    }
                }
            }
        }
    }
}
