/*
 * Tests LaunchFrequency's sync in both directions between stored launch records and package rows.
 * Before each test, the stored data is seeded with a record "kept" at 4 and a record "removed" at
 * 7.
 */
package com.pellera.quicklaunch.frequency;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.pellera.quicklaunch.package_finder.RunnablePackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchFrequencyTest {
    private LaunchFrequency frequency;

    @Before
    public void storeTwoRecords() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("qLaunchData", "{\"data\":[{\"applicationName\":\"kept\",\"timesRunned\":4},"
                        + "{\"applicationName\":\"removed\",\"timesRunned\":7}]}").commit();
        frequency = new LaunchFrequency(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a row whose id, label and name are all the given string, holding the given count.
     */
    private static RunnablePackage pack(String id, int count) {
        RunnablePackage pack = new RunnablePackage(id, id, id, null, null);
        pack.setFrequency(count);
        return pack;
    }

    @Test
    public void packageCountsOverwriteRecordsAndAddOnlyCountsAboveZero() {
        // "kept" is overwritten to 0, "new" at 0 is not added, "other" at 3 is appended, and
        // "removed" stays as it was.
        frequency.SynchronizeWithPackageArray(new ArrayList<>(Arrays.asList(pack("kept", 0), pack("new", 0), pack("other", 3))));

        // These expected records are built from a name only, yet compare equal to records holding
        // counts, so the counts are checked separately.
        assertEquals(Arrays.asList(new FrequencyData("kept"), new FrequencyData("removed"), new FrequencyData("other")), frequency.GetFrequencyDataList());
        assertEquals(0, frequency.GetFrequencyDataList().get(0).getTimesRuned());
        assertEquals(3, frequency.GetFrequencyDataList().get(2).getTimesRuned());
    }

    @Test
    public void storedCountsReachPackagesAndRecordsOfMissingPackagesAreDropped() {
        ArrayList<RunnablePackage> packages = new ArrayList<>(Arrays.asList(pack("other", 0), pack("kept", 0)));

        // "kept" receives its stored 4, and "other" has no record so it stays 0. "removed" matches
        // no package and is dropped, and Save then stores the single remaining record.
        frequency.SynchronizeWithFrequencyData(packages);

        assertEquals(4, packages.get(1).getFrequency());
        assertEquals(0, packages.get(0).getFrequency());
        assertEquals(Arrays.asList(new FrequencyData("kept")), frequency.GetFrequencyDataList());
        frequency.Save();
        assertEquals(1, new LaunchFrequency(RuntimeEnvironment.getApplication()).GetFrequencyDataList().size());
    }
}
