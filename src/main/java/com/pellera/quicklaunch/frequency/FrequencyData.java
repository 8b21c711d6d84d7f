/*
 * Holds one application's stored launch count, keyed by an application name string; the
 * persistence code creates, matches and updates these records.
 */
package com.pellera.quicklaunch.frequency;

public class FrequencyData {
    
    private final String applicationName;
    private int timesRunned;
    
    public FrequencyData(String id,int times){
        applicationName = id;
        timesRunned = times;
    }
    
     public FrequencyData(String id){
        applicationName = id;
        timesRunned = 0;
    }
    
    public String getApplicationName(){
        return applicationName;
    }
    
    public int getTimesRuned(){
        return timesRunned;
    }
    
    public void setTimesRuned(int frequency){
        timesRunned = frequency;
    }
    
    /**
     * Equality compares only the name and ignores the count, so indexOf with a fresh
     * FrequencyData(id) finds the stored record for that id.
     */
    @Override
    public boolean equals(Object obj){
        boolean result = false;
        if(obj instanceof FrequencyData){
            FrequencyData other = (FrequencyData)obj;
            result = other.applicationName.equals(applicationName);
        }
        return result;
    }
}
