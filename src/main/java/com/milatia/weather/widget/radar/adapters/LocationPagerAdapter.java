package com.milatia.weather.widget.radar.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.milatia.weather.widget.radar.fragments.HomeFragment;
import com.milatia.weather.widget.radar.models.Location.Address;

import java.util.ArrayList;

/**
 * Pager over addresses that, with more than one address, adds a copy of the last address at
 * position 0 and of the first at position size + 1 so swiping wraps around.
 */
public class LocationPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean circular = true;
    /**
     * Caches created fragments by pager position, so the refresh methods can reach live pages.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public LocationPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null)
            this.addresses = new ArrayList<>();

        // for circular adapter, we add one item at the end and one at the beginning
        initSlots();
    }

    /**
     * create initial slots for fragments
     */
    private void initSlots() {
        // With three addresses this makes five slots, 0 to 4; with one or zero addresses no extra
        // slots are added.
        fragments.clear();
        int size = addresses.size();
        if (size > 1) {
            // for circular adapter, we add one item at the end and one at the beginning
            size += 2; // first item is now at position 1
        }
        for (int i = 0; i < size; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public int getCount() {
        int size = addresses.size();
        if (size > 1) {
            // for circular adapter, we add one item at the end and one at the beginning
            size += 2; // first item is now at position 1
        }

        return size;
    }

    /**
     * Update specific fragment
     *
     * @param position fragment id
     */
    public void refreshFragment(int position) {
        int adapterSize = addresses.size();
        // The two wrap slots are skipped, so only positions 1 to size are refreshed.
        boolean shouldUpdate = (position != 0 && position != adapterSize + 1);
        if (fragments.get(position) != null && shouldUpdate) {
            ((HomeFragment) fragments.get(position)).updateAdsVisibility();
        }
    }

    public void updateAllFragments(boolean newValue) {
        if (fragments != null) {
            // SparseArray.get(i) looks up by key, and the keys are the contiguous positions filled
            // by initSlots and getItem, so i covers every page.
            for (int i = 0; i < fragments.size(); ++i) {
                HomeFragment frg = (HomeFragment) fragments.get(i);
                if (frg != null) {
                    frg.setNetworkUnavailable(newValue);
                }
            }
        }
    }

    /**
     * Update viewPager slots with new address and update displayed address text
     *
     * @param position the page that will be updated
     */
    public void refreshPage(int position) {
        int adapterSize = addresses.size();
        int addressId = -1;
        boolean shouldUpdate = true;
        // The wrap slots are skipped here as well; only real pages get a new address.
        if (position == 0) {
            // first item is last item
            addressId = adapterSize - 1;
            shouldUpdate = false;
        } else if (position == adapterSize + 1) {
            // last item is first item
            addressId = 0;
            shouldUpdate = false;
        } else {
            addressId = position - 1;
        }
        // update the address that displayed in each viewPager slot
        if (fragments.get(position) != null && shouldUpdate) {
            HomeFragment fragment = ((HomeFragment) fragments.get(position));
            // The second argument is true only for the first address in the list.
            fragment.setAddress(addresses.get(addressId), addressId == 0);
            fragment.updateAdsVisibility();
        }
    }

    @Override
    public Fragment getItem(int position) {
        int addressIndex = toAddressIndex(position);
        if (fragments.get(position) == null) {
            // The second argument is false only for position 1, the first real page; with a single
            // address position 0 is also that address but gets true.
            HomeFragment fragment = HomeFragment.newInstance(addresses.get(addressIndex), position != 1);
            fragments.put(position, fragment);
        }
        return fragments.get(position);
    }

    // maps a pager position to an index in the address list, skipping the extra circular slots
    public int toAddressIndex(int position) {
        int addressIndex;
        int adapterSize = addresses.size();

        if (position == 0) {
            addressIndex = adapterSize - 1;
        } else if (position == adapterSize + 1) {
            addressIndex = 0;
        } else {
            addressIndex = position - 1;
        }

        return addressIndex;
    }

    public int getRealCount() {
        if (addresses == null) {
            return 0;
        }

        return addresses.size();
    }

    /**
     * Unlike refreshPage, this also updates the wrap slots, so the copies at positions 0 and size
     * + 1 show the same address as the pages they mirror.
     */
    public void updateFragmentLocation(int position) {
        int addressIndex;
        int adapterSize = addresses.size();
        if (position == 0) {
            addressIndex = adapterSize - 1;
        } else if (position == adapterSize + 1) {
            addressIndex = 0;
        } else {
            addressIndex = position - 1;
        }

        // update the address that displayed in each viewPager slot
        if (fragments.get(position) != null) {
            ((HomeFragment) fragments.get(position))
                    .setAddress(addresses.get(addressIndex), addressIndex == 0);
        }
    }
}
