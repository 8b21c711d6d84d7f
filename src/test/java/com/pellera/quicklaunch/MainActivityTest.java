/*
 * Drives MainActivity under Robolectric as a user would. Each test installs three launchable apps
 * and may seed stored launch counts or settings in the default shared preferences. It then starts
 * the activity, waits for its background load with settle, and reads the rows of whichever grid or
 * list is visible. The helpers type into the search box and tap rows, so the tests check row
 * order, bold match markup, the intents started and the counts written back on stop. Preferences
 * are always written before start, since the activity reads them as it starts.
 */
package com.pellera.quicklaunch;

import static com.pellera.quicklaunch.StartApp.install;
import static com.pellera.quicklaunch.StartApp.items;
import static com.pellera.quicklaunch.StartApp.settle;
import static com.pellera.quicklaunch.StartApp.visibleView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pellera.quicklaunch.package_finder.RunnablePackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application's default shared preferences. Launch counts live under "qLaunchData"
     * and settings under their own keys.
     */
    private SharedPreferences preferences;

    /**
     * Every test gets the same three apps. Their install order differs from label order (Atlas,
     * Camera, Notes), which the ordering assertions rely on.
     */
    @Before
    public void installApps() throws Exception {
        install("Notes", "com.example.notes");
        install("Camera", "org.sample.camera");
        install("Atlas", "com.example.atlas");
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup runs create, start and resume, but the rows are filled by a background task, so settle
     * must follow before any row is read. The method is static so SettingsActivityTest can reuse
     * it.
     */
    static ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Returns the labels in adapter order. After a search they carry <b> markup around matches, so
     * expected values must include it.
     */
    static List<String> labels(MainActivity activity) {
        List<String> labels = new ArrayList<>();
        for (RunnablePackage item : items(activity)) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    /**
     * Setting the text is what runs the search. Tests read rows straight after this, without
     * settle, so they expect the filter to apply at once.
     */
    static void type(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.SearchText)).setText(text);
    }

    /**
     * Runs the visible view's item click listener for that position, with a null view and id 0.
     * Positions count rows as currently shown, so on the unfiltered start list position 2 is
     * Notes.
     */
    static void tap(MainActivity activity, int position) {
        visibleView(activity).performItemClick(null, position, 0);
    }

    /**
     * commit writes synchronously, so the counts are stored before start reads them. The JSON is a
     * "data" array of applicationName/timesRunned records.
     */
    private void storeCounts(String json) {
        preferences.edit().putString("qLaunchData", json).commit();
    }

    @Test
    public void startListsLaunchableAppsByCountThenLabel() throws Exception {
        // A package with no launcher activity, which must not be listed.
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.example.service";
        noLauncher.applicationInfo = new ApplicationInfo();
        noLauncher.applicationInfo.packageName = noLauncher.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(noLauncher);
        // Camera's count of 2 puts it first, and the two apps at count 0 follow in label order.
        storeCounts("{\"data\":[{\"applicationName\":\"org.sample.camera\",\"timesRunned\":2}]}");

        MainActivity activity = start().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.GridView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ListView).getVisibility());
        assertEquals(Arrays.asList("Camera", "Atlas", "Notes"), labels(activity));
        assertEquals(2, items(activity).get(0).getFrequency());
        // Builds a row through the adapter to check the count and package text it shows.
        View row = visibleView(activity).getAdapter().getView(0, null, visibleView(activity));
        assertEquals("2", ((TextView) row.findViewById(R.id.Frequency)).getText().toString());
        assertEquals("org.sample.camera", ((TextView) row.findViewById(R.id.ApplSource)).getText().toString());
    }

    @Test
    public void searchKeepsMatchesInBoldAndClearingBringsAllBack() throws Exception {
        MainActivity activity = start().get();

        // "sample" appears only in Camera's package name, so this relies on namespace search being
        // on by default. The bold lands in getName, not in the label.
        type(activity, "sample");
        assertEquals(Arrays.asList("Camera"), labels(activity));
        assertEquals("org.<b>sample</b>.camera", items(activity).get(0).getName());
        // Matching ignores case, yet the bold keeps the label's own case ("At"). No other label or
        // package name contains "at".
        type(activity, "AT");
        assertEquals(Arrays.asList("<b>At</b>las"), labels(activity));
        // An empty query restores every row in label order with no markup.
        type(activity, "");
        assertEquals(Arrays.asList("Atlas", "Camera", "Notes"), labels(activity));
    }

    @Test
    public void typingBeforeTheFirstLoadSearchesOnceItEnds() throws Exception {
        // Holding the preferences' lock stops the load in LaunchFrequency, before the finder is set.
        Field lockField = preferences.getClass().getDeclaredField("mLock");
        // mLock is a private field of the shared preferences implementation, reached by reflection
        // so its monitor can be held.
        lockField.setAccessible(true);
        ActivityController<MainActivity> controller;
        // While this monitor is held, the load cannot finish. The loop idles the main looper until
        // an adapter is attached, and only then is text typed.
        synchronized (lockField.get(preferences)) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            while (visibleView(controller.get()).getAdapter() == null) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            type(controller.get(), "cam");
        }
        // Leaving the block lets the load go on. settle waits for it and runs what it posted,
        // which must then apply the pending "cam" query.
        settle();
        assertEquals(Arrays.asList("<b>Cam</b>era"), labels(controller.get()));
    }

    @Test
    public void searchLooksAtLabelsOnlyWithNamespacesOff() throws Exception {
        // With namespace search off, "example" matches no label, even though two package names
        // contain it.
        preferences.edit().putBoolean("search_namespaces_checkbox", false).commit();
        MainActivity activity = start().get();

        type(activity, "example");
        // The single row left is the no-match row, whose id is "0".
        assertEquals(1, items(activity).size());
        assertEquals("0", items(activity).get(0).getId());
    }

    @Test
    public void launchStartsTheAppAndCountsIt() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        // Position 2 is Notes, the last of three count-0 apps in label order.
        tap(activity, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        // The count rises in memory at once, before anything is saved.
        assertEquals(1, items(activity).get(2).getFrequency());
        // Pausing and stopping writes the counts, so Notes' record with count 1 must appear in the
        // stored JSON.
        controller.pause().stop();
        assertTrue(preferences.getString("qLaunchData", "").contains("{\"applicationName\":\"com.example.notes\",\"timesRunned\":1}"));

        // A fresh activity reads the saved count, which moves Notes ahead of Atlas and Camera.
        MainActivity next = start().get();
        assertEquals(Arrays.asList("Notes", "Atlas", "Camera"), labels(next));
        assertEquals(1, items(next).get(0).getFrequency());
    }

    @Test
    public void longPressOpensTheAppDetails() throws Exception {
        MainActivity activity = start().get();
        AdapterView<?> view = visibleView(activity);

        // Position 1 is Camera. A long press must open the system details screen for its package,
        // given as a package: URI.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:org.sample.camera", started.getDataString());
    }

    @Test
    public void aboutOpensFromTheMenuAndItsMenuQuitsOrOpensSettings() throws Exception {
        MainActivity activity = start().get();
        // A RoboMenu receives the inflated menu so its items can be found by id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.MenuAbout));
        Intent aboutIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutApp.class.getName(), aboutIntent.getComponent().getClassName());

        AboutApp about = Robolectric.buildActivity(AboutApp.class, aboutIntent).setup().get();
        String text = ((TextView) about.findViewById(R.id.AboutApp)).getText().toString();
        assertTrue(text.contains("press and hold an app"));
        RoboMenu aboutMenu = new RoboMenu(about);
        about.onCreateOptionsMenu(aboutMenu);

        // Quit sends an intent to MainActivity with EXIT true and CLEAR_TOP set, and a
        // MainActivity created from that intent must finish at once.
        about.onOptionsItemSelected(aboutMenu.findItem(R.id.Quit));
        Intent quit = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), quit.getComponent().getClassName());
        assertTrue(quit.getBooleanExtra("EXIT", false));
        assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(Robolectric.buildActivity(MainActivity.class, quit).create().get().isFinishing());

        // Choosing Settings from About opens SettingsActivity and finishes About.
        about.onOptionsItemSelected(aboutMenu.findItem(R.id.Settings));
        Intent settings = shadowOf(about).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(about.isFinishing());
    }

    @Test
    public void noMatchRowOffersTheStoreSearch() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        type(activity, "cam");
        assertEquals(Arrays.asList("<b>Cam</b>era"), labels(activity));
        // A query that matches nothing leaves one row with id "0", and its view shows the query in
        // the no-match text.
        type(activity, "no such");
        assertEquals(1, items(activity).size());
        RunnablePackage row = items(activity).get(0);
        assertEquals("0", row.getId());
        View rowView = visibleView(activity).getAdapter().getView(0, null, visibleView(activity));
        assertTrue(((TextView) rowView.findViewById(R.id.NoMatch)).getText().toString().contains("No app matches no such"));

        // Tapping that row starts a store search with the query percent-encoded ("no such" becomes
        // no%20such).
        tap(activity, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://search?q=no%20such", started.getDataString());
        controller.pause().stop();
        // The no-match row gets no count, so no timesRunned record is saved.
        assertFalse(preferences.getString("qLaunchData", "").contains("timesRunned"));
    }

    @Test
    public void onlyRunnedAppsListsAppsWithStoredCounts() throws Exception {
        // With this setting on, any app with a stored record counts as run, even at count 0. Atlas
        // is therefore listed, and Camera and Notes are not.
        preferences.edit().putBoolean("show_only_runned_apps_checkbox", true).commit();
        storeCounts("{\"data\":[{\"applicationName\":\"com.example.atlas\",\"timesRunned\":0}]}");

        MainActivity activity = start().get();

        assertEquals(Arrays.asList("Atlas"), labels(activity));
    }
}
