package com.zenvolor.kicau.burung.kenari.mania;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The inflated view and the builder both use this themed context, so the AboutDialog style
        // applies to the content as well as to the dialog frame.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView appVersionView = (TextView) view.findViewById(R.id.app_version);
        if (appVersionView != null) {
            // The version name is placed into a resource template and then parsed as HTML, so any
            // markup in the template is rendered; an empty version name leaves only the template
            // text.
            appVersionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView developerView = (TextView) view.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The name is wrapped in bold tags before HTML parsing, and visibility is set here
            // rather than left to whatever the layout declares.
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>example_dev</b>")));
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildVersionView = (TextView) view.findViewById(R.id.build_version);
        if (buildVersionView != null) {
            buildVersionView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        TextView copyrightView = (TextView) view.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        View separatorView = view.findViewById(R.id.about_separator);
        if (separatorView != null) {
            separatorView.setVisibility(View.VISIBLE);
        }
        // The branding views, the custom text and the analytics notice are all hidden, so of the
        // views handled here only the text lines and the separator stay on screen.
        View aboutAndromoView = view.findViewById(R.id.about_andromo);
        if (aboutAndromoView != null) {
            aboutAndromoView.setVisibility(View.GONE);
        }
        View andromoLogoView = view.findViewById(R.id.andromo_logo);
        if (andromoLogoView != null) {
            andromoLogoView.setVisibility(View.GONE);
        }
        View andromoBannerView = view.findViewById(R.id.andromo_banner);
        if (andromoBannerView != null) {
            andromoBannerView.setVisibility(View.GONE);
        }
        TextView customTextView = (TextView) view.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }
        AnalyticsSettings.isEnabled();
        View analyticsNoticeView = view.findViewById(R.id.analytics_notice);
        if (analyticsNoticeView != null) {
            analyticsNoticeView.setVisibility(View.GONE);
        }
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(view)
                .setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns this package's versionName, or the empty default if the lookup throws
     * NameNotFoundException.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
