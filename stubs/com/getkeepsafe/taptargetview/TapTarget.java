// Stand-in for TapTargetView's TapTarget: the view a tutorial step points at, its title and description, and how the step is painted.
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {
    final View view;
    final CharSequence title;
    final CharSequence description;
    // Colour resources; 0 leaves the stand-in's default.
    int outerCircleColor;
    int targetCircleColor;
    int dimColor;
    float outerCircleAlpha = 0.96f;
    int titleTextSize = 20;
    int descriptionTextSize = 18;
    int targetRadius = 44;
    boolean cancelable = true;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int color) {
        outerCircleColor = color;
        return this;
    }

    public TapTarget targetCircleColor(int color) {
        targetCircleColor = color;
        return this;
    }

    public TapTarget dimColor(int color) {
        dimColor = color;
        return this;
    }

    public TapTarget outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    public TapTarget descriptionTextSize(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    public TapTarget targetRadius(int dp) {
        targetRadius = dp;
        return this;
    }

    /** The stand-in paints no copy of the target view, so there is nothing to tint. */
    public TapTarget tintTarget(boolean tint) {
        return this;
    }

    /** A cancelable step ends the sequence on the back key. */
    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
