package com.fb.splitscreencreator;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.fb.companion.activity.BaseActivity;

@Keep
public class ShortcutSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; no layout is set here.
        super.onCreate(savedInstanceState);
    }
}
