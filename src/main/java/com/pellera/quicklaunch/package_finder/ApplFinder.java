/*
 * Builds the list of launchable applications the activity shows and tracks launch counts for it.
 * The constructor enumerates installed applications, keeps those with a launch intent, merges
 * stored counts into them, sorts them and publishes copies to the activity. runnablePackages is
 * the full list. showablePackages holds separate copies of what is displayed, so IncreaseFrequency
 * updates both and SaveFrequencyData persists counts from the displayed copies.
 */
package com.pellera.quicklaunch.package_finder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pellera.quicklaunch.MainActivity;
import com.pellera.quicklaunch.frequency.FrequencyData;
import com.pellera.quicklaunch.frequency.LaunchFrequency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplFinder {

    private final MainActivity activity;
    private final LaunchFrequency frequencyManager;
    private final ArrayList<RunnablePackage> runnablePackages;
    private ArrayList<RunnablePackage> showablePackages;

    public static String PACKAGE_NAME;

    public ApplFinder(MainActivity activity, Context currentContext) {
        this.activity = activity;
        frequencyManager = new LaunchFrequency(currentContext);
        PackageManager pm = currentContext.getPackageManager();
        runnablePackages = new ArrayList<>();
        activity.disableEditText(true);
        boolean allowPackage;
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            allowPackage = true;
            // When onlyRunnedApps is set, only packages that already have a stored record are
            // kept.
            if(MainActivity.onlyRunnedApps){
                allowPackage = false;
                for(FrequencyData frequencyData : frequencyManager.GetFrequencyDataList()){
                   if(frequencyData.getApplicationName().equals(packageInfo.packageName)){
                       allowPackage = true;
                       break;
                   } 
                }
            }
            Intent applLauncher = pm.getLaunchIntentForPackage(packageInfo.packageName);
            // Skips packages without a launch intent and the one named PACKAGE_NAME.
            if ( applLauncher != null && allowPackage && !packageInfo.packageName.equals(PACKAGE_NAME)) {
                RunnablePackage runnablePackage = new RunnablePackage(packageInfo.loadLabel(pm).toString(),packageInfo.packageName,packageInfo.packageName,packageInfo.loadIcon(pm),applLauncher);
                runnablePackages.add(runnablePackage);
            }
        }
        // Stored counts must be applied before sorting so the order reflects them; this call also
        // drops records for packages not found here.
        frequencyManager.SynchronizeWithFrequencyData(runnablePackages);
        Sort(runnablePackages);
        activity.clearItems();
        ReassignPackageList(runnablePackages);
    }

    /**
     * Collections.sort is stable, so sorting by label and then by descending count keeps equal
     * counts in alphabetical order. Example: A(2), B(5), C(2) becomes B, A, C.
     */
    private void Sort(ArrayList<RunnablePackage> packages) {
        Collections.sort(packages, new RunnablePackage.RunnablePackageLabelComparator());
        Collections.sort(packages, new RunnablePackage.RunnablePackageFrequencyComparator());
    }

    public void Find(String pattern) {
        // The pattern is trimmed, so whitespace alone counts as empty and shows every package.
        ReassignPackageList(RunnablePackage.Find(getRunnablePackages(),pattern.trim()));
        Sort(showablePackages);
    }

    /**
     * Both lists are updated because each holds its own object for the same id; only the full list
     * is re-sorted here.
     */
    public void IncreaseFrequency(String applName) {
        if (getRunnablePackages().size() > 0) {
            RunnablePackage runnablePackage = getRunnablePackages().get(runnablePackages.indexOf(new RunnablePackage(applName)));
            runnablePackage.increaseFrequency();
        }
        Sort(getRunnablePackages());
        if (getShowablePackages().size() > 0) {
            RunnablePackage showablePackage = getShowablePackages().get(showablePackages.indexOf(new RunnablePackage(applName)));
            showablePackage.increaseFrequency();
        }
    }

    private ArrayList<RunnablePackage> getRunnablePackages() {
        return runnablePackages;
    }

    public ArrayList<RunnablePackage> getShowablePackages() {
        return showablePackages;
    }

    private void ReassignPackageList(ArrayList<RunnablePackage> packages) {
        // Input is disabled while items are added. Each package is copied once, and that same copy
        // goes to both the activity and showablePackages.
        activity.disableEditText(true);
        showablePackages = new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            RunnablePackage pckg = new RunnablePackage(packages.get(i));
            activity.addItem(pckg);
            showablePackages.add(pckg);
        }
        activity.disableEditText(false);
    }

    public void SaveFrequencyData() {
        // Counts from the displayed copies are merged into the records before the records are
        // written.
        if (showablePackages != null) {
            frequencyManager.SynchronizeWithPackageArray(showablePackages);
        }
        frequencyManager.Save();
    }
}
