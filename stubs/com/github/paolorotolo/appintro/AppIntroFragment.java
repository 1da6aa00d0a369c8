/*
 * Stand-in for the AppIntro library's plain slide (not served by any registry): title, image and
 * description on a coloured page. A typeface argument, when given, is a font path in the assets.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(CharSequence title, String titleTypeface, CharSequence description,
                                               String descTypeface, int imageDrawable, int bgColor,
                                               int titleColor, int descColor) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putString("title_typeface", titleTypeface);
        args.putCharSequence("desc", description);
        args.putString("desc_typeface", descTypeface);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        args.putInt("title_color", titleColor);
        args.putInt("desc_color", descColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Builds the page in code with fixed pixel padding and text sizes of 28 and 16 sp instead
        // of the library's layout resource, so the slide looks different from the real one.
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setPadding(48, 48, 48, 48);
        page.setBackgroundColor(args.getInt("bg_color"));
        page.addView(text(args.getCharSequence("title"), args.getString("title_typeface"), args.getInt("title_color"), 28));
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("drawable"));
        page.addView(image);
        page.addView(text(args.getCharSequence("desc"), args.getString("desc_typeface"), args.getInt("desc_color"), 16));
        return page;
    }

    private TextView text(CharSequence value, String typeface, int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        if (typeface != null) {
            view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), typeface));
        }
        return view;
    }
}
