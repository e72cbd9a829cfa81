/*
 * Supplies a view pager with fragment pages: position 0 is AboutUs, 1 is contactUs and 2 is
 * FormApply, each created new on request. The count comes from the caller. Positions past 2 yield
 * null, so the count passed in must be at most three.
 */
package com.zaldavan.edunialsrs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaldavan.edunialsrs.fragment.AboutUs;
import com.zaldavan.edunialsrs.fragment.FormApply;
import com.zaldavan.edunialsrs.fragment.contactUs;

public class PagerAdapter extends FragmentStatePagerAdapter {
    
    int pageCount;
    
    public PagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.pageCount=count;
        
    }
    
    @Override
    public int getCount() {
        return pageCount;
    }
    
    @Override
    public Fragment getItem(int i) {
        switch(i) {
            case 0:
                return new AboutUs();
            case 1:
                return new contactUs();
            case 2:
                return new FormApply();
        }
        return null;
    }
}
