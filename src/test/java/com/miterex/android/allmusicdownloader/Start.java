package com.miterex.android.allmusicdownloader;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric, the host on this machine, against the SoundCloud
 * stand-in, and prints what the first screen shows. Argument: the stand-in's port.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        Host.startStandIn(Integer.parseInt(args[0]));
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            Host.install(app);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.idle(app);

            TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
            System.out.println("Title: " + activity.getTitle());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
            }
            System.out.println("Search field: " + ((EditText) activity.findViewById(R.id.searchField)).getHint());
            System.out.println("Search button: " + activity.findViewById(R.id.searchBtn).getContentDescription());
        }
    }
}
