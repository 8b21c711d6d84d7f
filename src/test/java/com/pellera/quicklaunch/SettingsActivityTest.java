/*
 * Checks SettingsActivity as reached from MainActivity's options menu. The tests cover the default
 * each preference holds, MainActivity rebuilding its view after settings change, a typed query
 * surviving that rebuild, and the clear action emptying the stored launch counts. Each test pauses
 * and stops MainActivity before changing anything, then restarts it, as a user leaving for
 * settings and coming back would.
 */
package com.pellera.quicklaunch;

import static com.pellera.quicklaunch.MainActivityTest.labels;
import static com.pellera.quicklaunch.MainActivityTest.start;
import static com.pellera.quicklaunch.MainActivityTest.tap;
import static com.pellera.quicklaunch.MainActivityTest.type;
import static com.pellera.quicklaunch.StartApp.install;
import static com.pellera.quicklaunch.StartApp.items;
import static com.pellera.quicklaunch.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;

import com.pellera.quicklaunch.package_finder.RunnablePackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Only two apps are installed, so label order is Atlas, Camera.
     */
    @Before
    public void installApps() throws Exception {
        install("Camera", "org.sample.camera");
        install("Atlas", "com.example.atlas");
    }

    /**
     * clickMenuItem runs MainActivity's handler for the Settings item. The intent it started is
     * then built into a real SettingsActivity, so its preferences can be read and changed.
     */
    private static SettingsActivity openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.Settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * restart and resume run onRestart, onStart and onResume, where the new settings take effect.
     * settle then waits for the reload the activity starts.
     */
    private static void backToMain(ActivityController<MainActivity> controller) throws Exception {
        controller.restart().resume();
        settle();
    }

    @Test
    public void holdsEachSettingWithItsDefault() throws Exception {
        // No test writes these keys first, so each value read here is the default from the
        // preferences resource.
        SettingsActivity settings = openSettings(start().get());

        assertEquals("Dark", ((ListPreference) settings.findPreference("theme")).getValue());
        assertEquals("Grid", ((ListPreference) settings.findPreference("icon_mode_list")).getValue());
        assertEquals("Namespace", ((ListPreference) settings.findPreference("disable_marquee_effect_mode")).getValue());
        assertTrue(((CheckBoxPreference) settings.findPreference("search_namespaces_checkbox")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("show_frequency_checkbox")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("disable_search_mode_checkbox")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("show_only_runned_apps_checkbox")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("list_animation_checkbox")).isChecked());
    }

    @Test
    public void mainScreenRebuildsWithTheNewSettings() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        SettingsActivity settings = openSettings(main);
        // ListPreference.setValue and CheckBoxPreference.setChecked persist to the shared
        // preferences straight away, while MainActivity is stopped.
        controller.pause().stop();

        ((ListPreference) settings.findPreference("icon_mode_list")).setValue("List");
        ((CheckBoxPreference) settings.findPreference("disable_search_mode_checkbox")).setChecked(true);
        backToMain(controller);

        // List mode swaps the visible view. Disabling search hides both the search box and the
        // settings button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ListView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.GridView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.SearchText).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.SettingsButton).getVisibility());
        // The rows come back in label order after the rebuild.
        assertEquals(Arrays.asList("Atlas", "Camera"), labels(main));
    }

    @Test
    public void queryInTheBoxIsRunAgainAfterTheRebuild() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // "cam" is still in the box when main restarts. Only the bold Camera row may remain, so
        // the query must be run again against the rebuilt list.
        type(main, "cam");
        SettingsActivity settings = openSettings(main);
        controller.pause().stop();

        ((ListPreference) settings.findPreference("icon_mode_list")).setValue("List");
        backToMain(controller);

        assertEquals(Arrays.asList("<b>Cam</b>era"), labels(main));
    }

    @Test
    public void clearRemovesTheStoredCounts() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // Tapping row 0 (Atlas) counts one launch. Taking the started intent off the queue keeps
        // it from reaching later checks.
        tap(main, 0);
        shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = openSettings(main);
        controller.pause().stop();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(preferences.getString("qLaunchData", "").contains("timesRunned\":1"));

        Preference clear = settings.findPreference("clear_launch_frequency");
        // Calling the listener directly runs LaunchFrequency.RemoveAll. The stored value becomes
        // an empty string, not a missing key, which the null default would expose.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        assertEquals("", preferences.getString("qLaunchData", null));
        backToMain(controller);

        // After the restart, every row shows count 0.
        for (RunnablePackage item : items(main)) {
            assertEquals(0, item.getFrequency());
        }
    }
}
