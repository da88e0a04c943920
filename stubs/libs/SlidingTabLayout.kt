// Stand-in for FlycoTabLayout's SlidingTabLayout, on the design library's TabLayout.
package com.flyco.tablayout

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class SlidingTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    /** The titles are the pager adapter's page titles. */
    fun setViewPager(viewPager: ViewPager, titles: Array<String>) = setupWithViewPager(viewPager)
}
