// Stand-in for LayoutManagerGroup's OnViewPagerListener (com.dingmouren.layoutmanagergroup): the page
// callbacks of a one-page-at-a-time RecyclerView, reported here by drawAd.AdLayoutManager.
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {

    /**
     * The first page has been laid out.
     */
    void onInitComplete();

    /**
     * The page at position was left; isNext tells whether the pager moved on to a later page.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * The page at position settled on screen; isBottom tells whether it is the last one.
     */
    void onPageSelected(int position, boolean isBottom);
}
