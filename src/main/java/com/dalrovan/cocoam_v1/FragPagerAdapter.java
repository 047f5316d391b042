/*
 * Supplies the main pager's fragments: four pages when isPlus is true, otherwise one.
 */
package com.dalrovan.cocoam_v1;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragPagerAdapter extends FragmentPagerAdapter {

    private Boolean isPlus = true;

    public FragPagerAdapter(FragmentManager fm, Boolean isPlus) {
        super(fm);
        this.isPlus = isPlus;
    }

    //플러스 버전은 4개 페이지, 아니면 첫번째 페이지만
    @Override
    public Fragment getItem(int position) {
        // Positions 1 to 3 give FragSecond, FragThird and FragFourth. Position 0, and any other
        // position, gives FragFirst, the only page requested when the count is 1.
        switch (position) {
            case 1:
                return new FragSecond();
            case 2:
                return new FragThird();
            case 3:
                return new FragFourth();
            default:
                return new FragFirst();
        }
    }

    @Override
    public int getCount() {
        return isPlus ? 4 : 1;
    }
}//FragPagerAdapter CLOSE
