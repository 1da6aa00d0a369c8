/*
 * Trampoline activity that opens SettingsActivity and finishes at once; @Keep stops code shrinking
 * from removing or renaming it.
 */
package com.fb.splitscreencreator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.fb.companion.app.BaseActivity;

@Keep
public class ShortcutSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }
}
