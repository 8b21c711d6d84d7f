/*
 * Keeps the launch-count records in memory and persists them as JSON in the default
 * SharedPreferences under one key. The constructor loads the records. After that, callers merge
 * counts with RunnablePackage lists in either direction. SynchronizeWithFrequencyData pushes
 * stored counts onto packages and prunes stale records. SynchronizeWithPackageArray pulls counts
 * back before Save writes them. GetFrequencyDataList hands out the live internal list.
 */
package com.pellera.quicklaunch.frequency;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pellera.quicklaunch.package_finder.RunnablePackage;

import java.util.ArrayList;

public class LaunchFrequency {
    private ArrayList<FrequencyData> frequencyRecords;
    private final Context context;
    
    public LaunchFrequency(Context context){
        this.context = context;
        Load();
    }
    
    /**
     * After Load the list is not null in these cases: a missing or empty stored string, a parse
     * that yields no data, or a NullPointerException caught during parsing all end in an empty
     * list.
     */
    private void Load(){
        if(frequencyRecords != null)frequencyRecords.clear();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = pref.getString(LAUNCH_FREQUENCY_PREFERENCE_KEY, "");
        if(json.length() > 0){
            try{
                FrequencyDataList dataList = gson.fromJson(json, FrequencyDataList.class);
                frequencyRecords = dataList.data;
            }
            catch(NullPointerException e){
                e.printStackTrace();
            }
        }
        if(frequencyRecords == null){
            frequencyRecords = new ArrayList<>();
        }
    }
    
    public void Save(){
        if(frequencyRecords != null){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            Gson gson = new Gson();
            FrequencyDataList dataList = new FrequencyDataList(frequencyRecords);
            String json = gson.toJson(dataList);
            editor.putString(LAUNCH_FREQUENCY_PREFERENCE_KEY, json);
            // commit writes synchronously, so the data is stored by the time Save returns.
            editor.commit();
        }
    }
    
    public void RemoveAll(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Stores an empty string, which Load treats the same as no saved data.
        editor.putString(LAUNCH_FREQUENCY_PREFERENCE_KEY, "");
        editor.commit();
        frequencyRecords.clear();
    }
    
    /**
     * Copies counts from packages into records. An existing record matched by id takes the
     * package's count, even zero. A package without a record gets one only if its count is
     * positive. Records whose package is absent stay untouched. Example: records {a:3} with
     * packages a(4), b(0), c(1) give {a:4, c:1}.
     */
    public void SynchronizeWithPackageArray(ArrayList<RunnablePackage> packages){
         if(packages.size() > 0){
            for(RunnablePackage pack : packages){
                if(frequencyRecords != null && frequencyRecords.size() != 0){ 
                    int currentDataIndex = frequencyRecords.indexOf(new FrequencyData(pack.getId()));
                    if(currentDataIndex != -1){
                        FrequencyData frequencyData = frequencyRecords.get(currentDataIndex);
                        frequencyData.setTimesRuned(pack.getFrequency());
                    }
                    else if(pack.getFrequency() > 0){
                        frequencyRecords.add(new FrequencyData(pack.getId(),pack.getFrequency()));
                    }
                }
                else{
                    if(pack.getFrequency() > 0){
                        frequencyRecords.add(new FrequencyData(pack.getId(),pack.getFrequency()));
                    }
                }
            }
        }
    }
    
    public void SynchronizeWithFrequencyData(ArrayList<RunnablePackage> packages){
        // A record whose id matches a package sets that package's count; a record with no matching
        // package is collected for deletion.
        if(frequencyRecords != null && frequencyRecords.size() > 0){
            ArrayList<Integer> removableIndexes = new ArrayList<>();
            for(int i=0;i<frequencyRecords.size();i++){
                FrequencyData frequencyData = frequencyRecords.get(i);
                int packageIndex = packages.indexOf(new RunnablePackage(frequencyData.getApplicationName()));
                if(packageIndex != -1){
                    RunnablePackage runnablePackage = packages.get(packageIndex);
                    runnablePackage.setFrequency(frequencyData.getTimesRuned());
                }
                else{
                    removableIndexes.add(i);
                }
            }
            if(removableIndexes.size() > 0){
                // Removal runs from the highest index down so earlier indexes stay valid, and
                // intValue() selects remove(int) over remove(Object). Example: removable [1,3]
                // removes index 3, then index 1.
                for(int i = removableIndexes.size()-1;i>=0;i--){
                    frequencyRecords.remove(removableIndexes.get(i).intValue());
                }
            }
        }
    }
    
    public ArrayList<FrequencyData> GetFrequencyDataList(){
        return frequencyRecords;
    }
    
    private static final String LAUNCH_FREQUENCY_PREFERENCE_KEY = "qLaunchData";
}
