/*
 * Lists installed apps in a list or a grid and filters them as the user types. Each onStart reads
 * the preferences into static fields and runs LoadMainPackages. On the first load, or when
 * reinitialized is set, that task posts the view setup to the UI thread and creates an ApplFinder
 * that is given this activity. clearItems, addItem and disableEditText let code on any thread post
 * adapter and flag changes to the UI thread. Tapping an item launches it and counts its use, a
 * long press opens the system details screen, and onStop saves the counts.
 */
package com.pellera.quicklaunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pellera.quicklaunch.package_finder.ApplFinder;
import com.pellera.quicklaunch.package_finder.RunnablePackage;
import com.pellera.quicklaunch.package_finder.RunnablePackageAdapter;

import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * One adapter backs whichever of the two views is shown. Each onCreate replaces it with an
     * empty one, and its contents change only on the UI thread.
     */
    private static RunnablePackageAdapter adapter;
    private ApplFinder applFinder;
    private EditText searchText;
    private Button settingsButton;
    /**
     * Set when an app is launched from the list, so the next onStart empties the search box.
     */
    private boolean searchItemInitiated = false;
    /**
     * True after a search whose query was non-empty and left the finder with no showable packages.
     */
    private boolean noMatch = false;

    //Settings
    public static String viewMode;
    public static boolean lookForNamespaces;
    public static boolean showFrequency;
    public static String disableMarquee;
    public static String theme;
    /**
     * Set by the settings button, menu entries, long presses and AboutApp. LoadMainPackages then
     * rebuilds the view and finder, and initialize clears it again when done.
     */
    public static boolean reinitialized = false;
    private static boolean searchModeDisabled;
    public static boolean onlyRunnedApps;
    private static boolean listAnimation;
    /**
     * While true, edits in the search box start no search. It is changed through disableEditText.
     */
    public static boolean disableSearchChanges = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the theme or layout is set, so each new instance starts with an empty
        // adapter.
        adapter = new RunnablePackageAdapter(getBaseContext(), new ArrayList<RunnablePackage>());
        // Falls back to "Dark" when no preference is stored. AboutApp reads this static field to
        // pick its own theme.
        theme = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("theme", "Dark");
        //This should be executed before other Create methods
        if (theme.equals("Light"))
            setTheme(R.style.FullScreenLight);
        else
            setTheme(R.style.FullScreenDark);

        super.onCreate(savedInstanceState);

        //Don't start new instance of activity, when exit intent set
        if(this.getIntent().getBooleanExtra("EXIT", false))
            this.finish();


        setContentView(R.layout.activity_main);
        // A static that is set from this app's package name before any ApplFinder is built in
        // LoadMainPackages.
        ApplFinder.PACKAGE_NAME = this.getApplicationContext().getPackageName();
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Called from LoadMainPackages.doInBackground, off the UI thread, so every view change is
     * wrapped in a runnable posted to the UI thread.
     */
    private void initialize() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchText = (EditText) findViewById(R.id.SearchText);
                settingsButton = (Button) findViewById(R.id.SettingsButton);
                // The ListView is fetched in both modes and handed to initiateSearch as its last
                // argument.
                final ListView oldView = (ListView) findViewById(R.id.ListView);
                AdapterView view;
                RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.MainLayout);

                // Only the value "List" selects the ListView. Any other value, including the
                // default "Grid", shows the GridView and hides the list.
                if (viewMode.equals("List")) {
                    view = (ListView) findViewById(R.id.ListView);
                    GridView oldGrid = (GridView) findViewById(R.id.GridView);
                    oldGrid.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view = (GridView) findViewById(R.id.GridView);
                    oldView.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }

                // When the view already has an adapter, as on a rebuild after reinitialized, only
                // its items are emptied. Otherwise the shared adapter is attached.
                if (view.getAdapter() != null) {
                    adapter.clear();
                } else {
                    view.setAdapter(adapter);
                }

                if (!searchModeDisabled) {
                    searchText.setVisibility(View.VISIBLE);
                    settingsButton.setVisibility(View.VISIBLE);

                    searchText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // A search runs after every edit, so each keystroke clears the adapter
                            // and queries the finder anew.
                            if(!disableSearchChanges)
                                initiateSearch(adapter, view, oldView);
                        }
                    });
                } else {
                    // With search mode off, the box is emptied and hidden along with the settings
                    // button, which lives in the same bar.
                    searchText.setText("");
                    searchText.setVisibility(View.GONE);
                    settingsButton.setVisibility(View.GONE);
                }

                ((AbsListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // The keyboard is hidden as soon as the user starts dragging the list,
                        // freeing the screen for results.
                        if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                            hideSoftKeyboard(MainActivity.this);
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });

                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same menu as the hardware key and flags a rebuild, because a
                        // menu choice may change settings.
                        openOptionsMenu();
                        reinitialized = true;
                    }
                });

                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RunnablePackage item = adapter.getItem(position);
                        // Id "0" marks the store-search row built by initiateSearch. It has no use
                        // count, so only real packages are counted before launch.
                        if(!item.getId().equals("0"))
                            applFinder.IncreaseFrequency(item.getId());
                        startActivity(item.getLauncher());
                        // Flags the query to be cleared when the user returns to this screen.
                        searchItemInitiated = true;
                    }
                });

                view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Android API Level. to determine version
                        final int apiLevel = Build.VERSION.SDK_INT;

                        Intent intent = new Intent();

                        RunnablePackage item = adapter.getItem(position);
                        // The store-search row has no details screen. The long click is still
                        // consumed, so no normal click follows.
                        if(!item.getId().equals("0")) {
                        // If 2.3 (level 9) or higher
                            if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                                // android get the installed application details
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // package:<appName>
                                intent.setData(Uri.parse("package:" + item.getId()));
                            } else {
                                // Below API 9 the details screen is opened by class name. API 8
                                // expects the package under the extra key "pkg", earlier levels
                                // under the longer key.
                                final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
                                // show details
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                intent.putExtra(appPkgName, item.getId());
                            }

                            // start the activity
                            startActivity(intent);
                            // Flags a rebuild on return, since the user may have changed the app
                            // on the details screen.
                            reinitialized = true;
                        }
                        // Return true to consume long click
                        return true;
                    }
                });

                rootLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideSoftKeyboard(MainActivity.this);
                        // Returning false lets the touch go on to the layout's other handlers
                        // after the keyboard is hidden.
                        return false;
                    }
                });

                // The controller is null when list animation is turned off in the preferences.
                view.setLayoutAnimation(animationController());
                reinitialized = false;
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Emptying the box fires the text watcher, which runs a search with an empty query unless
        // searches are disabled.
        if (searchItemInitiated) {
            ((EditText) findViewById(R.id.SearchText)).setText("");
            searchItemInitiated = false;
        }

        //Load Settings
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        lookForNamespaces = preferences.getBoolean("search_namespaces_checkbox", true);
        viewMode = preferences.getString("icon_mode_list", "Grid");
        showFrequency = preferences.getBoolean("show_frequency_checkbox", true);
        disableMarquee = preferences.getString("disable_marquee_effect_mode", "Namespace");
        searchModeDisabled = preferences.getBoolean("disable_search_mode_checkbox", false);
        onlyRunnedApps = preferences.getBoolean("show_only_runned_apps_checkbox", false);
        listAnimation = preferences.getBoolean("list_animation_checkbox", true);

        //Load Packages
        LoadMainPackages mainTask = new LoadMainPackages();
        // A new task is needed each time, because an AsyncTask can be executed only once.
        mainTask.execute();
    }

    @Override
    public void onStop(){
        // Frequency data exists only after a finder has been built, so nothing is saved if no load
        // has happened yet.
        if(applFinder != null)
            applFinder.SaveFrequencyData();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.Settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            reinitialized = true; //restart menu
            result = true;
        } else if (id == R.id.MenuAbout){
            Intent intent = new Intent(this, AboutApp.class);
            startActivity(intent);
            result = true;
        } else if (id == R.id.Quit){
            // Quit ends the whole process rather than finishing the activities one by one.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void initiateSearch(RunnablePackageAdapter adapter, AdapterView baseListView, ListView oldView) {
        // Results are cleared first; with search mode disabled the list stays empty. Before the
        // first load has set the finder, LoadMainPackages.onPostExecute runs the query instead.
        adapter.clear();

        if (!searchModeDisabled && applFinder != null) {
            String query = searchText.getText().toString();
            // The query comes from the box itself, not from the argument passed to the text
            // watcher.
            applFinder.Find(query);
            // With no app matching, one row with id "0" offers to look for the query in the store.
            noMatch = query.length() > 0 && applFinder.getShowablePackages().isEmpty();
            if (noMatch) {
                // The query is HTML-escaped for the message and URL-encoded for the store link, so
                // "a b" becomes q=a%20b.
                String message = getString(R.string.NoAppMatch, TextUtils.htmlEncode(query));
                Intent storeSearch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query)));
                // Added through addItem, which posts to the UI thread. The row's launcher is the
                // store search, and id "0" keeps the click handlers from counting it or showing
                // details for it.
                addItem(new RunnablePackage(query, message, "0", null, storeSearch));
            }
        }
    }

    /**
     * The flag is set on the UI thread, so it takes effect in order with the adapter changes
     * posted by clearItems and addItem.
     */
    public void disableEditText(final boolean disabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.disableSearchChanges = disabled;
            }
        });
    }

    /**
     * Can be called from a background thread, because the clear is posted to the UI thread where
     * the adapter is used.
     */
    public void clearItems() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
            }
        });
    }

    /**
     * Each package is posted separately, so items appear in the order they are added. This can run
     * from any thread.
     */
    public void addItem(final RunnablePackage pckg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.add(pckg);
            }
        });
    }

    /**
     * Does nothing unless a view has focus and that view has a window token, since the input
     * manager needs that token.
     */
    private static void hideSoftKeyboard(Activity activity)
    {
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Each item fades in over 50 ms while sliding down from one own height above over 100 ms. A
     * delay of 0.5 starts each item half of the 100 ms duration, so 50 ms, after the one before.
     */
    private LayoutAnimationController animationController(){
        LayoutAnimationController controller = null;
        if(listAnimation) {
            AnimationSet set = new AnimationSet(true);

            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(50);
            set.addAnimation(animation);

            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(100);
            set.addAnimation(animation);

            controller = new LayoutAnimationController(
                    set, 0.5f);
        }
        return controller;
    }

    /*
    * Load packages on other thread
    * */

    private class LoadMainPackages extends AsyncTask<Void, Void, Void> {
        /**
         * Runs off the UI thread. Only the first load, or a load after reinitialized, posts the
         * view setup and builds a new finder. Other starts keep the current finder and list.
         */
        @Override
        protected Void doInBackground(Void... result) {
            if(applFinder == null || reinitialized) {
                initialize();
                applFinder = new ApplFinder(MainActivity.this, getBaseContext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reruns a query that is still in the box after a load, for example one typed during
            // the first load or kept on return from settings. It runs after the new finder has
            // posted its full list, which would otherwise replace the results.
            if (searchText.getText().length() > 0 && !disableSearchChanges) {
                // The view passed is picked by viewMode in the same way as in initialize, and the
                // ListView goes in as the last argument.
                ListView listView = (ListView) findViewById(R.id.ListView);
                initiateSearch(adapter, viewMode.equals("List") ? listView : (AdapterView) findViewById(R.id.GridView), listView);
            }
        }
    }
}
