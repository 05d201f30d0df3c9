package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    /** The share item of the inflated options menu carries the app's provider, which takes both calls. */
    @Test
    public void shareItemProviderTakesHistoryNameAndIntent() throws Exception {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        assertNotNull(screen.optionsMenu);
        ShareActionProvider provider = (ShareActionProvider) screen.optionsMenu.findItem(R.id.share).getActionProvider();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "x");

        provider.a("share_history.xml");
        provider.a(intent);

        Field name = com.actionbarsherlock.widget.ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
        name.setAccessible(true);
        assertEquals("share_history.xml", name.get(provider));
        Method model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        model.setAccessible(true);
        Object chooser = model.invoke(null, screen, "share_history.xml");
        Method getIntent = chooser.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        assertSame(intent, getIntent.invoke(chooser));
    }
}
