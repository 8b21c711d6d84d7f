/*
 * Shows the about screen: it applies the theme held in MainActivity's static field, then fills a
 * text view from an HTML string resource and offers a menu. Choosing Settings opens the settings
 * screen, flags MainActivity to rebuild its view and finder, and closes this screen. Choosing Quit
 * brings MainActivity to the top with an EXIT extra, which MainActivity.onCreate checks in order
 * to finish.
 */
package com.pellera.quicklaunch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //This should be executed before other Create methods
        if(MainActivity.theme.equals("Light"))
            setTheme(R.style.FullScreenLight);
        else
            setTheme(R.style.FullScreenDark);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        TextView mainText = (TextView) findViewById(R.id.AboutApp);
        // Html.fromHtml turns the markup in the resource into styled text, so tags in the string
        // are rendered rather than shown.
        mainText.setText(Html.fromHtml(getString(R.string.aboutContent)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;

        int id = item.getItemId();
        if (id == R.id.Settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            // Makes MainActivity's next LoadMainPackages run initialize again and create a new
            // ApplFinder, so changed settings take effect.
            MainActivity.reinitialized = true;
            this.finish();
            result = true;
        } else if (id == R.id.Quit){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
