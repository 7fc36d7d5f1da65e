package com.milatia.weather.widget.radar.util;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.s;

public class FragmentNavigator {

    /**
     * When replace is true the transaction is recorded under stackString; otherwise clearBackStack
     * runs first, before this transaction is committed.
     */
    static public void replaceFragment(h fragment, boolean replace, final String stackString, m manager, final int containerId) {
        // Create new transaction
        s transaction = manager.a();
        transaction.b(containerId, fragment, stackString);
        if (replace) {
            transaction.a(stackString);
        } else {
            clearBackStack(manager);
        }
        // Commit the transaction
        transaction.d();
    }

    static public void clearBackStack(m manager) {
        // clear
        for (int i = 0; i < manager.d(); i++) {
            manager.c();
        }
        if (manager.d() > 0)
            manager.a(null, 1);
    }

}
