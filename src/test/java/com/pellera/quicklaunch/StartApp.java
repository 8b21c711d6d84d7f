/*
 * The app's start here. Robolectric is the app's host and stands in for the phone; this class does
 * the host's part and no more: it installs the apps listed in stubs/installed-apps.txt
 * (label<TAB>package a line) into Robolectric's package manager, starts MainActivity as the
 * launcher would, types the text of -Dquery=... into SearchText when given, and prints each row of
 * the visible grid or list: label, package, launch count.
 *
 *     mvn -q test -Dtest=StartApp [-Dquery=cal]
 *
 * The tests use its install and settle too.
 */
package com.pellera.quicklaunch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pellera.quicklaunch.package_finder.RunnablePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/installed-apps.txt"))) {
            if (!line.startsWith("#")) {
                String[] fields = line.split("\t");
                install(fields[0], fields[1]);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        String query = System.getProperty("query", "");
        if (query.length() > 0) {
            ((EditText) activity.findViewById(R.id.SearchText)).setText(query);
            settle();
        }
        for (RunnablePackage item : items(activity)) {
            System.out.println(item.getLabel() + "\t" + item.getName() + "\t" + item.getFrequency());
        }
    }

    /** Installs an app with a launcher activity, as the phone's package manager holds it. */
    static void install(String label, String packageName) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(packageInfo);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Waits for the AsyncTask that MainActivity started, then runs what it posted to the UI thread. */
    static void settle() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AdapterView<?> visibleView(Activity activity) {
        AdapterView<?> grid = activity.findViewById(R.id.GridView);
        return grid.getVisibility() == View.VISIBLE ? grid : (AdapterView<?>) activity.findViewById(R.id.ListView);
    }

    /** The rows of the visible grid or list. */
    static List<RunnablePackage> items(Activity activity) {
        AdapterView<?> view = visibleView(activity);
        List<RunnablePackage> items = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            items.add((RunnablePackage) view.getItemAtPosition(i));
        }
        return items;
    }
}
