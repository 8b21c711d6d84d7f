/*
 * Turns each RunnablePackage into a row or grid cell, choosing a layout and filling it from
 * MainActivity's static display settings. Label and name text pass through Html.fromHtml, so the
 * bold tags added by search are rendered rather than shown literally.
 */
package com.pellera.quicklaunch.package_finder;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellera.quicklaunch.MainActivity;
import com.pellera.quicklaunch.R;

import java.util.ArrayList;

public class RunnablePackageAdapter extends ArrayAdapter<RunnablePackage> {
    
    public RunnablePackageAdapter(Context context, ArrayList<RunnablePackage> packages) {
        super(context, 0, packages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RunnablePackage pckg = getItem(position);
        View view;
        // A package whose id is "0" stands for the no-match message row, whose text comes from its
        // name.
        boolean isNotPackage = pckg.getId().equals("0");
        if(isNotPackage){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_no_app_match, parent, false);
        }
        else if(MainActivity.viewMode.equals("List")){
            if(MainActivity.lookForNamespaces){
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_runnable_app, parent, false);
            }
            else{
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_runnable_app_namespaceless, parent, false);
            }
        }
        else{
            view = LayoutInflater.from(getContext()).inflate(R.layout.grid_runnable_app, parent, false);
        }
        
        
        if(isNotPackage){
            TextView noMatchText = (TextView) view.findViewById(R.id.NoMatch);
            noMatchText.setText(Html.fromHtml(pckg.getName()));
        }
        else{
            TextView labelText = (TextView) view.findViewById(R.id.ApplLabel);
            ImageView imageSource = (ImageView) view.findViewById(R.id.Icon);
            labelText.setText(Html.fromHtml(pckg.getLabel()));
            imageSource.setImageDrawable(pckg.getImage());
            // Selecting the label lets a marquee TextView scroll; the disableMarquee values
            // "Label" or "All" suppress it.
            if (!MainActivity.disableMarquee.equals("Label") && !MainActivity.disableMarquee.equals("All")) {
                labelText.setSelected(true);
            }
            if (MainActivity.lookForNamespaces) {
                // The name line is shown only when lookForNamespaces is set, and its marquee has
                // its own off values, "Namespace" or "All".
                TextView sourceText = (TextView) view.findViewById(R.id.ApplSource);
                sourceText.setVisibility(TextView.VISIBLE);
                sourceText.setText(Html.fromHtml(pckg.getName()));
                if (!MainActivity.disableMarquee.equals("Namespace") && !MainActivity.disableMarquee.equals("All")) {
                    sourceText.setSelected(true);
                }
            }
            if (MainActivity.showFrequency) {
                // A zero count shows as an empty string rather than 0.
                String frequencyString = "";
                if (pckg.getFrequency() > 0) {
                    frequencyString = "" + pckg.getFrequency();
                }
                TextView frequencyText = (TextView) view.findViewById(R.id.Frequency);
                frequencyText.setVisibility(TextView.VISIBLE);
                frequencyText.setText(frequencyString);
            }
        }
        return view;
    }
}
