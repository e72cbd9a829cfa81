// Stand-in for the support library's ViewPager: a FrameLayout that shows its adapter's current page
// and tells its listeners when the page changes (no swiping).
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentStatePagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.showPage(getId(), 0);
    }

    /**
     * No clamp to the adapter's range and no neighbouring pages kept, unlike the library.
     */
    public void setCurrentItem(int item) {
        if (item == currentItem) return;
        currentItem = item;
        adapter.showPage(getId(), item);
        for (OnPageChangeListener listener : listeners) listener.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
