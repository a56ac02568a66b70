/*
 * Builds the About settings screen from R.xml.about_settings and routes clicks on its entries.
 * setupPreferences looks up each entry by key, registers this fragment as the click listener and
 * fills the version summary from the installed package info. onPreferenceClick then compares the
 * clicked Preference by identity with the stored fields. Depending on the match, it either shows a
 * bundled HTML asset in a dialog or opens a web page in a custom tab. The fields are set only in
 * setupPreferences, so clicks are matched against the objects of the current screen.
 */
package us.syvitro.marine.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.AppResources;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.util.CustomTabsOpener;
import us.syvitro.util.DialogUtils;

public final class AboutSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference googlePlusPref, privacyPolicyPref, betaProgramPref;
    private Preference openSourcePref, changelogPref, translationPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        // Each lookup assumes its key exists in R.xml.about_settings, because the listener is set
        // on the result without a null check.
        Preference about = root.findPreference("author");
        about.setOnPreferenceClickListener(this);
        Preference version = root.findPreference("version");
        version.setOnPreferenceClickListener(this);
        try {
            // The version summary is the installed versionName. Any exception, such as the package
            // not being found, is printed and leaves the summary as the XML defines it.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            String versionName = pInfo.versionName;
            version.setSummary(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        betaProgramPref = root.findPreference("join_beta_program");
        betaProgramPref.setOnPreferenceClickListener(this);
        openSourcePref = root.findPreference("open source");
        openSourcePref.setOnPreferenceClickListener(this);
        changelogPref = root.findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(this);
        translationPref = root.findPreference("translation");
        translationPref.setOnPreferenceClickListener(this);
        googlePlusPref = root.findPreference("joingp");
        googlePlusPref.setOnPreferenceClickListener(this);
        privacyPolicyPref = root.findPreference("privacy_policy");
        privacyPolicyPref.setOnPreferenceClickListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.about;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.about_settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The branches compare by reference against the fields set in setupPreferences, so a
        // Preference object that is not among them matches no branch.
        if (preference == openSourcePref) {
            FragmentActivity context = getActivity();
            // The licenses page is a bundled asset shown inside a WebView that serves as the
            // dialog's custom view. The changelog branch below repeats this with a different
            // asset.
            WebView wv = new WebView(getActivity());
            wv.loadUrl("file:///android_asset/licenses.html");
            DialogUtils.showDialogSafely(context, new MaterialDialog.Builder(getActivity())
                    .title(AppResources.DialogStrings.webDialogTitle)
                    .customView(wv, false)
                    .positiveText(AppResources.DialogStrings.webDialogButton)
                    .build());
        } else if (preference == changelogPref) {
            FragmentActivity context = getActivity();
            WebView wv = new WebView(getActivity());
            wv.loadUrl("file:///android_asset/changelog.html");
            DialogUtils.showDialogSafely(context, new MaterialDialog.Builder(getActivity())
                    .title(AppResources.DialogStrings.webDialogTitle)
                    .customView(wv, false)
                    .positiveText(AppResources.DialogStrings.webDialogButton)
                    .build());
        } else if (preference == betaProgramPref) {
            FragmentActivity context = getActivity();
            // The testing page URL is built from the running app's package name, so the link
            // follows whatever package this build runs as.
            CustomTabsOpener.openCustomTab(context, "https://play.google.com/apps/testing/" + context.getPackageName());
        } else if (preference == translationPref) {
            String text = "http://ackuna.com/translate-/marine-music-player/";
            CustomTabsOpener.openCustomTab(getActivity(), text);
        } else if (preference == googlePlusPref) {
            FragmentActivity context = getActivity();
            CustomTabsOpener.openCustomTab(context, context.getString(R.string.google_plus_community_link));
        } else if (preference == privacyPolicyPref) {
            FragmentActivity context = getActivity();
            CustomTabsOpener.openCustomTab(context, context.getString(R.string.privacy_policy_link));
        }
        // Returning false tells the preference library that the click was not consumed, so its
        // default handling still runs after each branch.
        return false;
    }

}
