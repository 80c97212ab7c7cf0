/*
 * Turns a stored theme choice into color resources and applies them to views. The constructor
 * reads an int under key "color" once; every getter and apply method switches on that index, 0 to
 * 6, to pick one of seven palettes and a shade: 900 for toolbar and list dividers, 700 for dark,
 * card and view backgrounds, 500 for main and list background, 100 for lightest, 50 for light,
 * toolbar title and counter text. Nothing here writes the preference, so a new instance is needed
 * to see a changed choice.
 */
package com.evletec.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

/**
 * Colors are looked up from resources on every call, not cached.
 */
public class ThemeColors {
    /**
     * Each is final and set from a literal, which makes it a compile-time constant and lets the
     * switches below use it as a case label; a computed value would not compile there.
     */
    final private int themeBrown = 0;
    final private int themeBlueGray = 1;
    final private int themeDeepOrange = 2;
    final private int themeGreen = 3;
    final private int themeBlue = 4;
    final private int themePink = 5;
    final private int themeLime = 6;

    /**
     * The constructor replaces this value, and the stored int is not range-checked, so any value
     * outside 0 to 6 reaches the switches and hits no case.
     */
    private int themeIndex = themeBrown;
    /**
     * Display density copied once from MainActivity.displayDensity and used only as the divider
     * height multiplier in applyListDivider.
     */
    private float dividerHeight;
    /**
     * Source of every color lookup; the constructor dereferences it, so a null context throws
     * there.
     */
    private Context context;

    public ThemeColors(Context parentContext) {
        context = parentContext;
        // Private preferences file named by R.string.pref_setting, key "color"; a missing key
        // gives 0, the brown palette.
        themeIndex = context.getSharedPreferences(parentContext.getString(R.string.pref_setting), Context.MODE_PRIVATE)
                .getInt("color", themeBrown);
        // A later change to MainActivity.displayDensity is not seen by this instance.
        dividerHeight = MainActivity.displayDensity;
    }

    /**
     * Returns the 700 shade of the current palette.
     */
    public int getDarkColor() {
        Resources resources = context.getResources();
        // White is the preset result because the switch has no default: a stored index of 7
        // matches no case and returns White. The other getters follow the same pattern.
        int colorResult = resources.getColor(R.color.White);

        switch(themeIndex) {
            case themeBrown:
                colorResult = resources.getColor(R.color.brown_700);
                break;
            case themeBlueGray:
                colorResult = resources.getColor(R.color.blue_gray_700);
                break;
            case themeDeepOrange:
                colorResult = resources.getColor(R.color.deep_orange_700);
                break;
            case themeGreen:
                colorResult = resources.getColor(R.color.green_700);
                break;
            case themeBlue:
                colorResult = resources.getColor(R.color.blue_700);
                break;
            case themePink:
                colorResult = resources.getColor(R.color.pink_700);
                break;
            case themeLime:
                colorResult = resources.getColor(R.color.lime_700);
                break;
        }

        return colorResult;
    }

    /**
     * Returns the 500 shade, White for an index outside 0 to 6.
     */
    public int getMainColor() {
        Resources resources = context.getResources();
        int colorResult = resources.getColor(R.color.White);

        switch(themeIndex) {
            case themeBrown:
                colorResult = resources.getColor(R.color.brown_500);
                break;
            case themeBlueGray:
                colorResult = resources.getColor(R.color.blue_gray_500);
                break;
            case themeDeepOrange:
                colorResult = resources.getColor(R.color.deep_orange_500);
                break;
            case themeGreen:
                colorResult = resources.getColor(R.color.green_500);
                break;
            case themeBlue:
                colorResult = resources.getColor(R.color.blue_500);
                break;
            case themePink:
                colorResult = resources.getColor(R.color.pink_500);
                break;
            case themeLime:
                colorResult = resources.getColor(R.color.lime_500);
                break;
        }

        return colorResult;
    }

    /**
     * Returns the 50 shade, White for an index outside 0 to 6.
     */
    public int getLightColor() {
        Resources resources = context.getResources();
        int colorResult = resources.getColor(R.color.White);

        switch(themeIndex) {
            case themeBrown:
                colorResult = resources.getColor(R.color.brown_50);
                break;
            case themeBlueGray:
                colorResult = resources.getColor(R.color.blue_gray_50);
                break;
            case themeDeepOrange:
                colorResult = resources.getColor(R.color.deep_orange_50);
                break;
            case themeGreen:
                colorResult = resources.getColor(R.color.green_50);
                break;
            case themeBlue:
                colorResult = resources.getColor(R.color.blue_50);
                break;
            case themePink:
                colorResult = resources.getColor(R.color.pink_50);
                break;
            case themeLime:
                colorResult = resources.getColor(R.color.lime_50);
                break;
        }

        return colorResult;
    }

    /**
     * Background of a card on the theme: the 700 shade.
     */
    public int getBackgroundColor() {
        // Same value applyCardColor and applyViewBackground pick with their own switches, so
        // changing the card shade means editing all three.
        return getDarkColor();
    }

    /**
     * Text on getBackgroundColor: the 50 shade.
     */
    public int getTextColor() {
        // Matches the 50 shade that applyCounterTextColors sets on its text views.
        return getLightColor();
    }

    /**
     * Returns the 100 shade, White for an index outside 0 to 6.
     */
    public int getLightestColor() {
        Resources resources = context.getResources();
        int colorResult = resources.getColor(R.color.White);

        switch(themeIndex) {
            case themeBrown:
                colorResult = resources.getColor(R.color.brown_100);
                break;
            case themeBlueGray:
                colorResult = resources.getColor(R.color.blue_gray_100);
                break;
            case themeDeepOrange:
                colorResult = resources.getColor(R.color.deep_orange_100);
                break;
            case themeGreen:
                colorResult = resources.getColor(R.color.green_100);
                break;
            case themeBlue:
                colorResult = resources.getColor(R.color.blue_100);
                break;
            case themePink:
                colorResult = resources.getColor(R.color.pink_100);
                break;
            case themeLime:
                colorResult = resources.getColor(R.color.lime_100);
                break;
        }

        return colorResult;
    }

    /**
     * Sets the activity theme style, a 900 toolbar background and a 50 title color; an index
     * outside 0 to 6 changes nothing. A null activity returns early, but toolbar is used without a
     * check, so it must be non-null for any known index.
     */
    public void applyToolbarTheme(Activity parentActivity, Toolbar toolbar) {
        if(parentActivity == null) {
            return;
        }

        // Activity.setTheme affects views inflated after the call, so where this runs relative to
        // content inflation decides what it reaches.
        switch (themeIndex) {
            case themeBrown:
                parentActivity.setTheme(R.style.BrownTheme);
                toolbar.setBackgroundResource(R.color.brown_900);
                // setBackgroundResource takes the color resource id itself, while the title needs
                // the resolved color int.
                toolbar.setTitleTextColor(parentActivity.getResources().getColor(R.color.brown_50));
                break;
            case themeBlueGray:
                parentActivity.setTheme(R.style.BlueGrayTheme);
                toolbar.setBackgroundResource(R.color.blue_gray_900);
                toolbar.setTitleTextColor(parentActivity.getResources().getColor(R.color.blue_gray_50));
                break;
            case themeDeepOrange:
                parentActivity.setTheme(R.style.DeepOrangeTheme);
                toolbar.setBackgroundResource(R.color.deep_orange_900);
                toolbar.setTitleTextColor(parentActivity.getResources().getColor(R.color.deep_orange_50));
                break;
            case themeGreen:
                parentActivity.setTheme(R.style.GreenTheme);
                toolbar.setBackgroundResource(R.color.green_900);
                toolbar.setTitleTextColor(parentActivity.getResources().getColor(R.color.green_50));
                break;
            case themeBlue:
                parentActivity.setTheme(R.style.BlueTheme);
                toolbar.setBackgroundResource(R.color.blue_900);
                toolbar.setTitleTextColor(parentActivity.getResources().getColor(R.color.blue_50));
                break;
            case themePink:
                parentActivity.setTheme(R.style.PinkTheme);
                toolbar.setBackgroundResource(R.color.pink_900);
                toolbar.setTitleTextColor(parentActivity.getResources().getColor(R.color.pink_50));
                break;
            case themeLime:
                parentActivity.setTheme(R.style.LimeTheme);
                toolbar.setBackgroundResource(R.color.lime_900);
                toolbar.setTitleTextColor(parentActivity.getResources().getColor(R.color.lime_50));
                break;
        }
    }

    /**
     * Sets the card background to the 700 shade; unlike the toolbar, an index outside 0 to 6 still
     * applies White.
     */
    public void applyCardColor(CardView parentCard) {
        if(parentCard == null || context == null) {
            return;
        }

        Resources resources = context.getResources();
        int color = resources.getColor(R.color.White);

        switch(themeIndex) {
            case themeBrown:
                color = resources.getColor(R.color.brown_700);
                break;
            case themeBlueGray:
                color = resources.getColor(R.color.blue_gray_700);
                break;
            case themeDeepOrange:
                color = resources.getColor(R.color.deep_orange_700);
                break;
            case themeGreen:
                color = resources.getColor(R.color.green_700);
                break;
            case themeBlue:
                color = resources.getColor(R.color.blue_700);
                break;
            case themePink:
                color = resources.getColor(R.color.pink_700);
                break;
            case themeLime:
                color = resources.getColor(R.color.lime_700);
                break;
        }

        parentCard.setCardBackgroundColor(color);
    }

    /**
     * Same 700 mapping as applyCardColor, applied as a plain view background, White for an unknown
     * index.
     */
    public void applyViewBackground(View view) {
        if(view == null || context == null) {
            return;
        }

        Resources resources = context.getResources();
        int color = resources.getColor(R.color.White);

        switch(themeIndex) {
            case themeBrown:
                color = resources.getColor(R.color.brown_700);
                break;
            case themeBlueGray:
                color = resources.getColor(R.color.blue_gray_700);
                break;
            case themeDeepOrange:
                color = resources.getColor(R.color.deep_orange_700);
                break;
            case themeGreen:
                color = resources.getColor(R.color.green_700);
                break;
            case themeBlue:
                color = resources.getColor(R.color.blue_700);
                break;
            case themePink:
                color = resources.getColor(R.color.pink_700);
                break;
            case themeLime:
                color = resources.getColor(R.color.lime_700);
                break;
        }

        view.setBackgroundColor(color);
    }

    /**
     * Sets the 50 shade on the tvTitle and tvCounter views found under the given view; if either
     * is absent nothing changes.
     */
    public void applyCounterTextColors(View view) {
        if(view == null || context == null) {
            return;
        }

        Resources resources = context.getResources();
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvCounter = view.findViewById(R.id.tvCounter);

        if(tvTitle == null || tvCounter == null) {
            return;
        }

        // -1 is the preset for no match; if either stays -1 the check below returns and both text
        // colors stay as they were.
        int titleColor = -1;
        int counterColor = -1;

        switch(themeIndex) {
            case themeBrown:
                titleColor = resources.getColor(R.color.brown_50);
                counterColor = resources.getColor(R.color.brown_50);
                break;
            case themeBlueGray:
                titleColor = resources.getColor(R.color.blue_gray_50);
                counterColor = resources.getColor(R.color.blue_gray_50);
                break;
            case themeDeepOrange:
                titleColor = resources.getColor(R.color.deep_orange_50);
                counterColor = resources.getColor(R.color.deep_orange_50);
                break;
            case themeGreen:
                titleColor = resources.getColor(R.color.green_50);
                counterColor = resources.getColor(R.color.green_50);
                break;
            case themeBlue:
                titleColor = resources.getColor(R.color.blue_50);
                counterColor = resources.getColor(R.color.blue_50);
                break;
            case themePink:
                titleColor = resources.getColor(R.color.pink_50);
                counterColor = resources.getColor(R.color.pink_50);
                break;
            case themeLime:
                titleColor = resources.getColor(R.color.lime_50);
                counterColor = resources.getColor(R.color.lime_50);
                break;
        }

        if(titleColor == -1 || counterColor == -1) {
            return;
        }

        tvTitle.setTextColor(titleColor);
        tvCounter.setTextColor(counterColor);
    }

    /**
     * Picks an alpha from the day's log count and a palette drawable for the day cell.
     */
    public void applyCalendarDayBackground(ImageView view, int logsDaily) {
        if(view == null || context == null) {
            return;
        }

        // more logs per day give a deeper color
        float depth = 0.8f;
        // Thresholds are upper-exclusive: 0 to 9 logs give 0.2, 10 to 19 give 0.4, 20 to 29 give
        // 0.6 and 30 or more keep 0.8, so 15 logs give 0.4; a negative count falls in the first
        // band.
        if(logsDaily < 10) {
            depth = 0.2f;
        } else if(logsDaily < 20) {
            depth = 0.4f;
        } else if(logsDaily < 30) {
            depth = 0.6f;
        }

        // Alpha is set before the switch, so an unknown index still changes transparency but keeps
        // the current image.
        view.setAlpha(depth);

        switch(themeIndex) {
            case themeBrown:
                view.setImageResource(R.drawable.cal_day_brown_bg);
                break;
            case themeBlueGray:
                view.setImageResource(R.drawable.cal_day_blue_gray_bg);
                break;
            case themeDeepOrange:
                view.setImageResource(R.drawable.cal_day_deep_orange_bg);
                break;
            case themeGreen:
                view.setImageResource(R.drawable.cal_day_green_bg);
                break;
            case themeBlue:
                view.setImageResource(R.drawable.cal_day_blue_bg);
                break;
            case themePink:
                view.setImageResource(R.drawable.cal_day_pink_bg);
                break;
            case themeLime:
                view.setImageResource(R.drawable.cal_day_lime_bg);
                break;
        }
    }

    /**
     * Gives the list a 900 divider and a 500 background; an unknown index leaves the list
     * untouched.
     */
    public void applyListDivider(ListView listView) {
        if(listView == null || context == null) {
            return;
        }

        Resources resources = context.getResources();
        int dividerColor = -1;
        int backgroundColor = -1;

        switch(themeIndex) {
            case themeBrown:
                dividerColor = resources.getColor(R.color.brown_900);
                backgroundColor = resources.getColor(R.color.brown_500);
                break;
            case themeBlueGray:
                dividerColor = resources.getColor(R.color.blue_gray_900);
                backgroundColor = resources.getColor(R.color.blue_gray_500);
                break;
            case themeDeepOrange:
                dividerColor = resources.getColor(R.color.deep_orange_900);
                backgroundColor = resources.getColor(R.color.deep_orange_500);
                break;
            case themeGreen:
                dividerColor = resources.getColor(R.color.green_900);
                backgroundColor = resources.getColor(R.color.green_500);
                break;
            case themeBlue:
                dividerColor = resources.getColor(R.color.blue_900);
                backgroundColor = resources.getColor(R.color.blue_500);
                break;
            case themePink:
                dividerColor = resources.getColor(R.color.pink_900);
                backgroundColor = resources.getColor(R.color.pink_500);
                break;
            case themeLime:
                dividerColor = resources.getColor(R.color.lime_900);
                backgroundColor = resources.getColor(R.color.lime_500);
                break;
        }

        // Both colors are assigned together in every case, so an unmatched index leaves both at -1
        // and returns here.
        if(dividerColor == -1 || backgroundColor == -1) {
            return;
        }

        // ListView.setDivider resets the divider height from the drawable, so the height has to be
        // set after it, as here.
        listView.setDivider(new ColorDrawable(dividerColor));
        // One density unit in pixels, truncated by the int cast: density 2.0 gives 2 px, 1.5 gives
        // 1 px and 0.75 gives 0 px, which draws no divider.
        listView.setDividerHeight((int)(1 * dividerHeight));
        listView.setBackgroundColor(backgroundColor);
    }
}
