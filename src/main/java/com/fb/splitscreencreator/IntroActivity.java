/*
 * Shows the first-launch introduction with the AppIntro library: a welcome slide, the how-to
 * fragment and a slide about problems, in that order. SettingsActivity starts it, and pressing
 * Done closes it.
 */
package com.fb.splitscreencreator;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainColor = getColor(R.color.primary);
        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_welcome), null, getString(R.string.intro_welcome_msg), null, R.drawable.ic_launcher, mainColor, Color.DKGRAY, Color.DKGRAY));
        addSlide(new HowToFragment());
        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_problems), null, getString(R.string.intro_problems_msg), null, R.drawable.ic_launcher, mainColor, Color.DKGRAY, Color.DKGRAY));
        // With the skip button hidden, onSkipPressed is not reached through that button; Done
        // finishes the activity.
        showSkipButton(false);
        setBarColor(getColor(R.color.colorDKGray));
        setSeparatorColor(getColor(R.color.colorDKGray));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // finish() closes the intro, so the screen beneath it shows again.
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

}
