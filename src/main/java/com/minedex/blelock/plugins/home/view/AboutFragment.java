/*
 * Page showing the running app's icon and label from its ApplicationInfo, and its version name
 * from PackageInfo after a localized prefix. The title bar's left button goes back.
 */
package com.minedex.blelock.plugins.home.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.widget.PublicTitleLayout;

/**
 * About page: the app's icon, name and version name, all read from the PackageManager.
 */
public class AboutFragment extends PageFragment {
    PublicTitleLayout titleBar;
    ImageView appIconIv;
    TextView appNameTv;
    TextView appVersionTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_about, container, false);
        titleBar = ButterKnife.findById(view, R.id.title_bar);
        appIconIv = ButterKnife.findById(view, R.id.about_icon_iv);
        appNameTv = ButterKnife.findById(view, R.id.about_name_tv);
        appVersionTv = ButterKnife.findById(view, R.id.about_version_tv);

        titleBar.setLeftClickListener(getBackListener());
        updateAppInfo();
        return view;
    }

    private void updateAppInfo() {
        // Needs an attached activity. It is called from onCreateView, where getActivity returns
        // one.
        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo appInfo = getActivity().getApplicationInfo();
        appIconIv.setImageDrawable(appInfo.loadIcon(pm));
        appNameTv.setText(appInfo.loadLabel(pm));

        // A missing package or version name shows the "unknown" text instead of a blank.
        String versionName = null;
        try {
            // Flag 0 asks only for the basic package info, which already includes versionName.
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            versionName = getString(R.string.unknow);
        }
        appVersionTv.setText(getString(R.string.about_version_m) + versionName);
    }
}
