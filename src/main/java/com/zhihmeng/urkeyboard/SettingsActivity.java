package com.zhihmeng.urkeyboard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The input method's settings: the dark or day look.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
