/*
 * Wraps a copied record list in a field so Gson can serialize it as one object.
 */
package com.pellera.quicklaunch.frequency;

import java.util.ArrayList;

class FrequencyDataList {
    public final ArrayList<FrequencyData> data;
    
    public FrequencyDataList(ArrayList<FrequencyData> inputData){
        data = new ArrayList<>(inputData);
    }
}
