/*
 * Checks under Robolectric that the About dialog's version line is the about_dialog_app_version
 * format filled in with the version name from the package manager.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogsTest {
    @Test
    public void versionLineShowsManifestVersionName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlertDialog dialog = AboutDialogs.createAboutDialog(context);
        // The dialog is shown before its views are looked up, because an AlertDialog creates its
        // content only when it is shown.
        dialog.show();
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        assertEquals("4.6.2", versionName);
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals(context.getString(R.string.about_dialog_app_version, versionName), version.getText().toString());
    }
}
