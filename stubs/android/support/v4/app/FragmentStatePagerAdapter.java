// Stand-in for the support library's FragmentStatePagerAdapter: the pages a ViewPager shows,
// one fragment at a time, through the framework's FragmentManager.
package android.support.v4.app;

public abstract class FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    /** Puts the page at position into the container, in place of the page shown before. */
    public void showPage(int containerId, int position) {
        // Builds a new fragment on each turn and keeps no saved state, unlike the library.
        fragmentManager.framework.beginTransaction().replace(containerId, getItem(position)).commit();
    }
}
