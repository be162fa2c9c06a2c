/*
 * Keeps every tutorial slide in place instead of sliding, by undoing the pager's horizontal
 * offset, and hides slides that are a full page or more away.
 */
package com.gardatix.pinpoint.tutorial;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GardatixPageTransformer implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        if (position <= -1.0F || position >= 1.0F) {
            page.setAlpha(0.0F);
        } else if (position == 0.0F) {
            page.setAlpha(1.0F);
        } else {
            page.setAlpha(1.0F - Math.abs(position));
        }
    }
}
