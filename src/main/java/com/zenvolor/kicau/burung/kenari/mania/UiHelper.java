/*
 * Static helpers the screens call to find their title resource, put it on the ActionBarSherlock
 * bar and answer the shared options items. getTitleIndex comes first; setupActionBar and
 * applyTitle then turn that index into a title. getTitle falls back to app_name when the index is
 * not positive, while applyTitle skips such an index. findActionBar only recognises
 * SherlockListActivity, so any other activity gets null, and applyTitle then does nothing for it.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' shared action bar and options menu handling. A screen's title index is the string
 * resource of its title: its manifest label, or the app's label when it has none.
 */
final class UiHelper {

    private UiHelper() {
    }

    /**
     * Returns the string resource of the screen's title.
     */
    static int getTitleIndex(Context context) {
        // The app's label is the default. It is 0 when the manifest gives no label resource, and
        // getTitle then shows app_name.
        int titleIndex = context.getApplicationInfo().labelRes;
        if (context instanceof Activity) {
            try {
                // labelRes is 0 when the activity has no label resource of its own, and then the
                // app's label is kept. A lookup that fails is ignored the same way.
                int activityLabel = context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).labelRes;
                if (activityLabel != 0) {
                    titleIndex = activityLabel;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return titleIndex;
    }

    /**
     * Returns the title for a title index; the app's name while the index is unresolved (-1 or 0).
     */
    static String getTitle(Context context, int titleIndex) {
        return context.getString(titleIndex > 0 ? titleIndex : R.string.app_name);
    }

    /**
     * Shows the logo or the icon, and the home button as up or not.
     */
    static void configureHomeButton(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Puts the screen's title on its action bar when the screen is created.
     */
    static void setupActionBar(Activity activity, ActionBar actionBar, int titleIndex) {
        // Unlike applyTitle, this always sets a title and never skips, so an index of 0 still
        // shows app_name.
        actionBar.setTitle(getTitle(activity, titleIndex));
    }

    /**
     * Puts the title back on the action bar when the screen starts again; the bar may be missing.
     */
    static void applyTitle(ActionBar actionBar, int titleIndex) {
        if (actionBar != null && titleIndex > 0) {
            actionBar.setTitle(titleIndex);
        }
    }

    /**
     * Returns the activity's action bar, or null when it has none.
     */
    static ActionBar findActionBar(Activity activity) {
        if (activity instanceof SherlockListActivity) {
            return ((SherlockListActivity) activity).getSupportActionBar();
        }
        return null;
    }

    /**
     * Up (home) goes back to the start screen, About shows the screen's About dialog (its dialog
     * id 0). Returns whether the item was handled.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The start screen is opened by its name through ActivityLauncher rather than by
                // its class.
                ActivityLauncher.launchActivityByName(activity, "Main", "Main");
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }
}
