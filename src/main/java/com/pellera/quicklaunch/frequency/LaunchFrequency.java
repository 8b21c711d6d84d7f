package com.pellera.quicklaunch.frequency;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pellera.quicklaunch.package_finder.RunnablePackage;

import java.util.ArrayList;

/**
 * Keeps launch counts as JSON under one key in the default shared preferences. After construction
 * the in-memory list is never null.
 */
public class LaunchFrequency {
    private ArrayList<FrequencyData> frequencyRecods;
    private final Context context;
    
    public LaunchFrequency(Context context){
        this.context = context;
        Load();
    }
    
    private void Load(){
        if(frequencyRecods != null)frequencyRecods.clear();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = pref.getString(LAUNCH_FREQUENCY_PREFERENCE_KEY, "");
        // An empty string is both the default and what RemoveAll writes, so it means no stored
        // data.
        if(json.length() > 0){
            try{
                FrequencyDataList dataList = gson.fromJson(json, FrequencyDataList.class);
                frequencyRecods = dataList.data;
            }
            catch(NullPointerException e){
                e.printStackTrace();
            }
        }
        // Covers no stored data, JSON without a data list, and the caught exception, so callers
        // never see null.
        if(frequencyRecods == null){
            frequencyRecods = new ArrayList<>();
        }
    }
    
    public void Save(){
        if(frequencyRecods != null){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            Gson gson = new Gson();
            FrequencyDataList dataList = new FrequencyDataList(frequencyRecods);
            String json = gson.toJson(dataList);
            editor.putString(LAUNCH_FREQUENCY_PREFERENCE_KEY, json);
            // commit writes synchronously and returns only once the value is stored.
            editor.commit();
        }
    }
    
    public void RemoveAll(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Writing "" rather than removing the key makes the next Load treat it as empty.
        editor.putString(LAUNCH_FREQUENCY_PREFERENCE_KEY, "");
        editor.commit();
        frequencyRecods.clear();
    }
    
    /**
     * Copies counts from packages into records. An existing record takes the package count, even
     * zero. A new record is added only when the count is above zero. An empty package list changes
     * nothing.
     */
    public void SynchronizeWithPackageArray(ArrayList<RunnablePackage> packages){
         if(packages.size() > 0){
            for(RunnablePackage pack : packages){
                if(frequencyRecods != null && frequencyRecods.size() != 0){ 
                    int currentDataIndex = frequencyRecods.indexOf(new FrequencyData(pack.getId()));
                    if(currentDataIndex != -1){
                        FrequencyData frequencyData = frequencyRecods.get(currentDataIndex);
                        frequencyData.setTimesRuned(pack.getFrequency());
                    }
                    else if(pack.getFrequency() > 0){
                        frequencyRecods.add(new FrequencyData(pack.getId(),pack.getFrequency()));
                    }
                }
                else{
                    if(pack.getFrequency() > 0){
                        frequencyRecods.add(new FrequencyData(pack.getId(),pack.getFrequency()));
                    }
                }
            }
        }
    }
    
    /**
     * Pushes stored counts onto matching packages and drops records whose id is no longer among
     * the packages.
     */
    public void SynchronizeWithFrequencyData(ArrayList<RunnablePackage> packages){
        if(frequencyRecods != null && frequencyRecods.size() > 0){
            ArrayList<Integer> removableIndexes = new ArrayList<>();
            for(int i=0;i<frequencyRecods.size();i++){
                FrequencyData frequencyData = frequencyRecods.get(i);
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
                // Removes from the highest index down so earlier removals don't shift pending
                // ones. For example, with indexes 1 and 3, removing 1 first would move 3 to 2.
                for(int i = removableIndexes.size()-1;i>=0;i--){
                    // intValue() selects remove(int). Without it, remove(Object) would look for an
                    // Integer element.
                    frequencyRecods.remove(removableIndexes.get(i).intValue());
                }
            }
        }
    }
    
    /**
     * Returns the live list, so callers' changes reach what Save writes.
     */
    public ArrayList<FrequencyData> GetFrequencyDataList(){
        return frequencyRecods;
    }
    
    private static final String LAUNCH_FREQUENCY_PREFERENCE_KEY = "qLaunchData";
}
