// Stand-in for the design library's TabLayout: a row of tabs a user can tap, the chosen one marked.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    public static final int GRAVITY_FILL = 0;

    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private OnTabSelectedListener listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tab newTab() {
        return new Tab(new TextView(getContext()));
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setPadding(0, 32, 0, 32);
        tab.view.setOnClickListener(v -> selectTab(tab));
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mark(tab, selected == null);
        if (selected == null) selected = tab;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setTabGravity(int gravity) {
        // tabs always share the row evenly, as GRAVITY_FILL asks
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    private void selectTab(Tab tab) {
        if (tab == selected) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        Tab old = selected;
        selected = tab;
        mark(old, false);
        mark(tab, true);
        if (listener != null) {
            listener.onTabUnselected(old);
            listener.onTabSelected(tab);
        }
    }

    private static void mark(Tab tab, boolean chosen) {
        tab.view.setSelected(chosen);
        tab.view.setBackgroundColor(chosen ? Color.rgb(21, 101, 192) : Color.rgb(224, 224, 224));
        tab.view.setTextColor(chosen ? Color.WHITE : Color.BLACK);
    }

    public static class Tab {
        final TextView view;
        int position;

        Tab(TextView view) {
            this.view = view;
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** Selects the tab of the page a ViewPager turns to. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            // The design library's listener selects a tab only if position is in range and is not
            // already selected. This stub always calls selectTab, so an out-of-range position
            // throws, and the current position fires onTabReselected.
            tabLayout.selectTab(tabLayout.tabs.get(position));
        }
    }
}
