/*
 * Represents one launchable application: its label, a secondary name, an id, an icon, a launch
 * intent and a launch count. Equality is by id, so indexOf can find an entry through a throwaway
 * instance built with the id-only constructor. Find filters a list by text and returns copies
 * whose label and name carry HTML bold tags around each match. The two comparators order lists by
 * label and by descending count.
 */
package com.pellera.quicklaunch.package_finder;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pellera.quicklaunch.MainActivity;

import java.util.ArrayList;
import java.util.Comparator;

public class RunnablePackage {
    private String label;
    private String name;
    private String id;
    private Drawable image;
    private Intent launcher;
    private int frequency;

    /**
     * Sets only the id, which is all equals needs.
     */
    public RunnablePackage(String id) {
        this.id = id;
    }

    public RunnablePackage(String label, String name, String id, Drawable image, Intent launcher){
        this.label = label;
        this.name = name;
        this.id = id;
        this.image = image;
        this.launcher = launcher;
        frequency = 0;
    }

    public RunnablePackage(RunnablePackage pack) {
        label = pack.label;
        name = pack.name;
        id = pack.id;
        image = pack.image;
        launcher = pack.launcher;
        frequency = pack.frequency;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public Drawable getImage() {
        return image;
    }

    public Intent getLauncher() {
        return launcher;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void increaseFrequency() {
        frequency++;
    }

    /**
     * Both fields get the pattern lowercased, because bold searches a lowercased copy of the
     * value.
     */
    private void boldFindings(String pattern) {
        label = bold(label, pattern.toLowerCase());
        name = bold(name, pattern.toLowerCase());
    }

    /**
     * Scans from the end toward the start over a lowercased copy, so matching ignores case while
     * the inserted text keeps the original case. Each match truncates the search copy to just
     * before it, so matches never overlap. Each insertion lands to the right of all remaining
     * matches, so their indexes stay valid. Example: value "banana" with pattern "an" matches at
     * 3, giving "ban<b>an</b>a", then at 1, giving "b<b>an</b><b>an</b>a".
     */
    private String bold(String value, String boldAround) {
        String lowerValue = value.toLowerCase();
        String unformattedValue = lowerValue;
        String returnValue = value;
        for (int i = value.length(); i >= 0; i--) {
            int boldIndexStart = unformattedValue.indexOf(boldAround, i);
            if (boldIndexStart != -1) {
                unformattedValue = lowerValue.substring(0, boldIndexStart);
                String restValue = returnValue.substring(boldAround.length() + boldIndexStart, returnValue.length());
                String findingsValue = returnValue.substring(boldIndexStart, boldAround.length() + boldIndexStart);
                returnValue = ((boldIndexStart > 0 ? returnValue.substring(0, boldIndexStart) : "") + "<b>" + findingsValue + "</b>" + restValue);
            }
        }
        return returnValue;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof RunnablePackage) {
            RunnablePackage other = (RunnablePackage) obj;
            result = other.id.equals(id);
        }
        return result;
    }
    
    static class RunnablePackageLabelComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {

            if (!(obj1 instanceof RunnablePackage) || !(obj2 instanceof RunnablePackage)) {
                throw new ClassCastException();
            }
            RunnablePackage package1 = (RunnablePackage) obj1;
            RunnablePackage package2 = (RunnablePackage) obj2;
            return package1.label.compareTo(package2.label);
        }
    }
    
    static class RunnablePackageFrequencyComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {

            if (!(obj1 instanceof RunnablePackage) || !(obj2 instanceof RunnablePackage)) {
                throw new ClassCastException();
            }
            RunnablePackage package1 = (RunnablePackage) obj1;
            RunnablePackage package2 = (RunnablePackage) obj2;
            // Subtracting puts higher counts first: with counts 5 and 2 the result is 2 - 5 = -3,
            // so the package with 5 sorts earlier.
            return package2.frequency - package1.frequency;
        }
    }
    
    public static ArrayList<RunnablePackage> Find(ArrayList<RunnablePackage> packages,String pattern){
        ArrayList<RunnablePackage> result = new ArrayList<>();
        // An empty pattern returns unmarked copies of every package.
        if(pattern.length() > 0){
            boolean isTarget;        
            for(RunnablePackage singlePackage : packages){
                // A package matches when its label contains the pattern, ignoring case, or, when
                // lookForNamespaces is set, when its name does.
                isTarget = (singlePackage.label.toLowerCase().contains(pattern.toLowerCase()) || (MainActivity.lookForNamespaces && singlePackage.name.toLowerCase().contains(pattern.toLowerCase())));
                if(isTarget){
                    // Matches are copied so that adding bold tags leaves the labels in the source
                    // list unchanged.
                    result.add(new RunnablePackage(singlePackage));
                }
            }
            for(RunnablePackage singleResult : result){
                singleResult.boldFindings(pattern);
            }
        }
        else{
            for(int i=0;i<packages.size();i++){
                result.add(new RunnablePackage(packages.get(i)));
            }
        }
        return result;
    }
}
