/*
 * Wraps one BaseFragment reference, set in the constructor and held privately.
 */
package com.milatia.weather.widget.radar.weather.callbacks;

import com.milatia.weather.widget.radar.fragments.BaseFragment;

public class FragmentHolder {

    private BaseFragment fragment;

    public FragmentHolder(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
