/*
 * Built by chaining the setters and addItem, then calling build, which makes one equal-width tab
 * per item and selects the first. Items live in parallel lists indexed by tab position: fragment
 * classes, titles, icon pairs, created fragments (null until first shown), and the icon and title
 * views. changeFragment switches the container's content through the hosting FragmentActivity's
 * fragment manager and recolours every tab, with current holding the index shown.
 */
package com.ixsadex.weathernow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs: an icon and a title each; a tab shows its fragment in the
 * container, made the first time it is chosen and hidden, not destroyed, when another is chosen.
 */
public class BottomBar extends LinearLayout {
    private int containerId;
    private int titleColorBefore;
    private int titleColorAfter;
    private int titleSize;
    private int titleIconMargin;
    private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<int[]> icons = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();
    /**
     * -1 means no tab is shown yet, so the first change hides nothing.
     */
    private int current = -1;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar setContainer(int containerViewId) {
        containerId = containerViewId;
        return this;
    }

    public BottomBar setTitleBeforeAndAfterColor(String beforeColor, String afterColor) {
        titleColorBefore = Color.parseColor(beforeColor);
        titleColorAfter = Color.parseColor(afterColor);
        return this;
    }

    public BottomBar setTitleSize(int size) {
        titleSize = size;
        return this;
    }

    public BottomBar setTitleIconMargin(int margin) {
        titleIconMargin = margin;
        return this;
    }

    public BottomBar addItem(Class<? extends Fragment> fragmentClass, String title, int iconBefore, int iconAfter) {
        fragmentClasses.add(fragmentClass);
        titles.add(title);
        // Index 0 is the unselected icon and index 1 the selected one.
        icons.add(new int[]{iconBefore, iconAfter});
        // A placeholder that keeps fragments the same length as the other lists.
        fragments.add(null);
        return this;
    }

    public void build() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < fragmentClasses.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            // 24 dp converted to pixels, for example 48 px at density 2.
            tab.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            title.setGravity(Gravity.CENTER);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Half the margin in dp; for example, a margin of 8 at density 2 gives 8 px.
            titleParams.topMargin = (int) (titleIconMargin * density / 2);
            tab.addView(title, titleParams);
            // index is copied so each listener keeps its own tab number.
            final int index = i;
            tab.setOnClickListener(v -> changeFragment(index));
            // Width 0 with weight 1 shares the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            iconViews.add(icon);
            titleViews.add(title);
        }
        changeFragment(0);
    }

    public void changeFragment(int index) {
        // Choosing the tab already shown, or an index outside the items, does nothing.
        if (index == current || index < 0 || index >= fragmentClasses.size()) {
            return;
        }
        // The view's context must be a FragmentActivity.
        FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments.get(current));
        }
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            try {
                // Made by reflection, so each fragment class needs a public no-argument
                // constructor.
                fragment = fragmentClasses.get(index).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            fragments.set(index, fragment);
            transaction.add(containerId, fragment);
        } else {
            transaction.show(fragment);
        }
        // Allowing state loss lets tabs switch even after the activity has saved its state.
        transaction.commitAllowingStateLoss();
        current = index;
        for (int i = 0; i < iconViews.size(); i++) {
            boolean selected = i == index;
            // Every tab is repainted, so exactly one shows the selected icon and colour.
            iconViews.get(i).setImageResource(icons.get(i)[selected ? 1 : 0]);
            titleViews.get(i).setTextColor(selected ? titleColorAfter : titleColorBefore);
        }
    }
}
