/*
 * Hosts one fragment at a time in R.id.container. onCreate builds the shared Utils and then shows
 * the tabs, and replaceFragment swaps in any other fragment without adding a back stack entry.
 * isMyServiceRunning answers from the ActivityManager's list of running services, matching by
 * class name.
 */
package com.miterex.android.allmusicdownloader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    // Shared by the fragments, which read it when they are created.
    static Utils utils;
    // 0 while the tabs show, 1 while a track screen shows.
    int currentFragment = 0;
    Fragment tabsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before the first fragment is committed; because the field is static, each new
        // activity replaces the Utils of the one before it.
        utils = new Utils(this);
        tabsFragment = new TabsFragment();
        replaceFragment(tabsFragment);
    }

    public void replaceFragment(Fragment fragment) {
        // commit() is asynchronous, so the new fragment's views exist only after the main thread
        // runs the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the method returns false when none has
        // the given class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
