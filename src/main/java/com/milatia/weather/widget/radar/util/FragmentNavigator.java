package com.milatia.weather.widget.radar.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {

    /**
     * When addToBackStack is true the transaction is recorded under stackString; otherwise clearBackStack
     * runs first, before this transaction is committed.
     */
    static public void replaceFragment(Fragment fragment, boolean addToBackStack, final String stackString, FragmentManager manager, final int containerId) {
        // Create new transaction
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, fragment, stackString);
        if (addToBackStack) {
            transaction.addToBackStack(stackString);
        } else {
            clearBackStack(manager);
        }
        // Commit the transaction
        transaction.commit();
    }

    static public void clearBackStack(FragmentManager manager) {
        // clear
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStackImmediate();
        }
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
