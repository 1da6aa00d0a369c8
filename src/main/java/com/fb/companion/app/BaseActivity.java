/*
 * Base for activities that use the support action bar. After setHomeAsUp succeeds, the home button
 * closes the activity. Titles are set on the action bar, and any failure is ignored.
 */
package com.fb.companion.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class BaseActivity extends AppCompatActivity {
    private boolean homeAsUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each item counts as handled here. Home finishes the
        // activity only when homeAsUp is set.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (homeAsUp) {
                    finish();
                }
                break;
        }
        return true;
    }

    public void setHomeAsUp() {
        // With no support action bar this call throws. The exception is swallowed and homeAsUp
        // stays false, so later home presses do nothing.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            homeAsUp = true;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setTitle(int resId) {
        try {
            getSupportActionBar().setTitle(resId);
        } catch (Exception ignored) {
        }
    }

    public void setTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception ignored) {
        }
    }
}
