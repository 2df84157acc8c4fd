package cn.elvimex.voicecall.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.elvimex.voicecall.R;

import java.util.ArrayList;

/**
 * Supplies a fixed list of prebuilt page views to the guide's ViewPager. instantiateItem attaches
 * the view for a position and sets a guide image on the first three, destroyItem detaches it
 * again, and each page view is its own key object.
 */
final class GuidePagerAdapter extends PagerAdapter {

    final WhatsnewActivity activity;
    final ArrayList pages;

    GuidePagerAdapter(WhatsnewActivity activity, ArrayList pages) {
        this.activity = activity;
        this.pages = pages;
    }

    /**
     * obj is not needed, since pages still holds the same view that instantiateItem added.
     */
    @Override
    public final void destroyItem(View view, int position, Object obj) {
        ((ViewPager)view).removeView((View)pages.get(position));
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object instantiateItem(View view, int position) {
        View page = (View)pages.get(position);
        // Only pages 0 to 2 get an image through setGuideImage. Any later page is added unchanged.
        if (position == 0)
            WhatsnewActivity.setGuideImage(activity, page, R.drawable.guide_main_1_new);
        if (position == 1)
            WhatsnewActivity.setGuideImage(activity, page, R.drawable.guide_main_2_new);
        if (position == 2)
            WhatsnewActivity.setGuideImage(activity, page, R.drawable.guide_main_3_new);
        ((ViewPager)view).addView(page);
        // Returning the view itself as the key is what lets isViewFromObject compare by identity.
        return pages.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
