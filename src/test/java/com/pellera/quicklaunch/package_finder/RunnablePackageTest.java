/*
 * Checks that RunnablePackage.Find wraps every case-insensitive match in bold while keeping the
 * text's own case. It also checks that the input rows keep their labels unchanged.
 */
package com.pellera.quicklaunch.package_finder;

import static org.junit.Assert.assertEquals;

import com.pellera.quicklaunch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RunnablePackageTest {

    @Test
    public void everyMatchIsBoldAndKeepsItsCase() {
        // Find reads this static flag, which is set so the package name is searched as well as the
        // label.
        MainActivity.lookForNamespaces = true;
        ArrayList<RunnablePackage> packages = new ArrayList<>(Arrays.asList(
                new RunnablePackage("abab", "x.ABab", "x.ABab", null, null),
                new RunnablePackage("none", "x.none", "x.none", null, null)));

        ArrayList<RunnablePackage> found = RunnablePackage.Find(packages, "ab");

        assertEquals(1, found.size());
        assertEquals("<b>ab</b><b>ab</b>", found.get(0).getLabel());
        // Adjacent matches get separate bold spans, so "x.ABab" becomes "x.<b>AB</b><b>ab</b>".
        assertEquals("x.<b>AB</b><b>ab</b>", found.get(0).getName());
        assertEquals("abab", packages.get(0).getLabel());
    }
}
