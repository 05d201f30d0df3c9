package com.zenvolor.kicau.burung.kenari.mania;

import android.content.Context;
import android.content.Intent;

/**
 * ActionBarSherlock's share action provider under the name the screens cast the share item's
 * provider to; the menu names this class as the item's action provider.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    /**
     * Sets the file that keeps the share history.
     */
    public void a(String shareHistoryFileName) {
        setShareHistoryFileName(shareHistoryFileName);
    }

    /**
     * Sets the intent the share targets receive.
     */
    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
