/*
 * Supplies the pages of FullGuideActivity's pager. Each page is inflated from
 * FullGuideActivity.GUIDE_LAYOUTS at its position, gets the activity's close and next listeners,
 * and is added to the container by the adapter itself. The page view doubles as the key object, so
 * matching and removal compare the view directly.
 */
package com.renneza.timelock.pro.android;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class FullGuidePagerAdapter extends PagerAdapter {

    final FullGuideActivity activity;

    FullGuidePagerAdapter(FullGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // When purchased is false the last layout is left out: with 5 layouts, only positions 0 to
        // 3 are shown.
        return activity.purchased ? FullGuideActivity.GUIDE_LAYOUTS.length : FullGuideActivity.GUIDE_LAYOUTS.length - 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public View createPage(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                FullGuideActivity.GUIDE_LAYOUTS[position], parent, false);
        // Each guide layout needs views with the ids close and next; findViewById returns null
        // otherwise.
        view.findViewById(R.id.close).setOnClickListener(
                activity.closeListener);
        view.findViewById(R.id.next).setOnClickListener(
                activity.nextListener);
        // PagerAdapter expects instantiateItem to add the page, and destroyItem removes the same
        // view again.
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }
}
