// Stand-in for SpaceNavigationView: a bottom bar of item buttons split around a round centre button.
package com.luseen.spacenavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a horizontal bar with one TextView per item and the oval centre ImageView after the
 * first (n+1)/2 items, so three items give two, centre, one; with no items the centre stands
 * alone. Adding an item or switching to icons only rebuilds every view. Clicking an item selects
 * it and tints its text and top icon, then reports a click, or a reselection when the index was
 * already selected. Long clicks are reported and always consumed. The selected index is saved to
 * and restored from a Bundle key.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final String SELECTED_KEY = "spaceNavigationSelected";

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<TextView> itemViews = new ArrayList<>();
    private final ImageView centreButton;
    private final GradientDrawable centreBackground = new GradientDrawable();
    private SpaceOnClickListener clickListener;
    private SpaceOnLongClickListener longClickListener;
    private int selected = -1;
    private boolean iconsOnly;
    private boolean centreIconTinted = true;
    private int activeItemColor = 0xFFFFFFFF;
    private int inactiveItemColor = 0xB3FFFFFF;
    private int activeCentreIconColor = 0xFFFFFFFF;
    private int inactiveCentreIconColor = 0xFFFFFFFF;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        centreBackground.setShape(GradientDrawable.OVAL);
        centreBackground.setColor(0xFF9E9E9E);
        centreButton = new ImageView(context);
        centreButton.setBackground(centreBackground);
        centreButton.setScaleType(ImageView.ScaleType.CENTER);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCentreButtonClick();
                }
            }
        });
        centreButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onCentreButtonLongClick();
                }
                return true;
            }
        });
        applyCentreTint();
        rebuild();
    }

    /** Restores the selected item from the saved state, if any. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selected = savedInstanceState.getInt(SELECTED_KEY, -1);
            applyItemColors();
        }
    }

    /** Saves the selected item. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_KEY, selected);
    }

    /** Adds an item button. */
    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    /** Shows the items' icons without their names. */
    public void showIconOnly() {
        iconsOnly = true;
        rebuild();
    }

    /** Changes the centre icon. */
    public void changeCentreButtonIcon(int iconRes) {
        setCentreButtonIcon(iconRes);
    }

    public void setCentreButtonIcon(int iconRes) {
        centreButton.setImageResource(iconRes);
    }

    public void setSpaceBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setCentreButtonColor(int color) {
        centreBackground.setColor(color);
    }

    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
        centreIconTinted = enabled;
        applyCentreTint();
    }

    /** Centre icon colour while pressed. */
    public void setActiveCentreButtonIconColor(int color) {
        activeCentreIconColor = color;
        applyCentreTint();
    }

    public void setInActiveCentreButtonIconColor(int color) {
        inactiveCentreIconColor = color;
        applyCentreTint();
    }

    /** Colour of the selected item. */
    public void setActiveSpaceItemColor(int color) {
        activeItemColor = color;
        applyItemColors();
    }

    public void setInActiveSpaceItemColor(int color) {
        inactiveItemColor = color;
        applyItemColors();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        clickListener = listener;
    }

    public void setSpaceOnLongClickListener(SpaceOnLongClickListener listener) {
        longClickListener = listener;
    }

    /** The first half of the items, the centre button, then the rest. */
    private void rebuild() {
        removeAllViews();
        itemViews.clear();
        int centreSize = (int) (48 * getResources().getDisplayMetrics().density);
        int half = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == half) {
                addCentreButton(centreSize);
            }
            addItemView(i);
        }
        if (items.size() <= half) {
            addCentreButton(centreSize);
        }
        applyItemColors();
    }

    private void addCentreButton(int size) {
        LayoutParams params = new LayoutParams(size, size);
        int margin = size / 4;
        params.setMargins(margin, 0, margin, 0);
        addView(centreButton, params);
    }

    private void addItemView(final int index) {
        final SpaceItem item = items.get(index);
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(iconsOnly ? null : item.name);
        view.setTextSize(12);
        view.setContentDescription(item.name);
        Drawable icon = getContext().getDrawable(item.icon);
        if (icon != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon.mutate(), null, null);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean reselected = index == selected;
                selected = index;
                applyItemColors();
                if (clickListener != null) {
                    if (reselected) {
                        clickListener.onItemReselected(index, item.name);
                    } else {
                        clickListener.onItemClick(index, item.name);
                    }
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(index, item.name);
                }
                return true;
            }
        });
        itemViews.add(view);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void applyItemColors() {
        for (int i = 0; i < itemViews.size(); i++) {
            int color = i == selected ? activeItemColor : inactiveItemColor;
            TextView view = itemViews.get(i);
            view.setTextColor(color);
            Drawable icon = view.getCompoundDrawables()[1];
            if (icon != null) {
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void applyCentreTint() {
        centreButton.setImageTintList(!centreIconTinted ? null : new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]},
                new int[]{activeCentreIconColor, inactiveCentreIconColor}));
    }
}
