package com.alrozo.reallife_exp.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small counter badge shown over the top right corner of a target view (the session buttons
 * of a pak row). The constructor puts the target into a new FrameLayout that takes the target's
 * place and layout params in its parent, and adds the badge to that FrameLayout. The badge starts
 * hidden; setText sets the count, show and hide switch it on and off.
 */
public class BadgeView extends TextView {

    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

    private GradientDrawable badgeBackground;

    public BadgeView(Context context, View target) {
        super(context);

        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int paddingH = dipToPixels(5);
        int paddingV = dipToPixels(1);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setMinWidth(dipToPixels(18));
        // Buttons are raised (elevation and pressed state animator); the badge must stay above
        // them.
        setElevation(dipToPixels(12));
        setBadgeBackgroundColor(DEFAULT_BADGE_COLOR);
        setVisibility(View.GONE);

        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        parent.invalidate();
    }

    /** Fills the badge with a rounded rectangle of the given colour. */
    public void setBadgeBackgroundColor(int color) {
        if (badgeBackground == null) {
            badgeBackground = new GradientDrawable();
            badgeBackground.setShape(GradientDrawable.RECTANGLE);
            badgeBackground.setCornerRadius(dipToPixels(9));
        }
        badgeBackground.setColor(color);
        setBackground(badgeBackground);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
