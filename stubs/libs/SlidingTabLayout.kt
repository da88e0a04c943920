// Stand-in for FlycoTabLayout's SlidingTabLayout (served by no registry here): the design
// library's TabLayout does the work, one tab a title.
package com.flyco.tablayout

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class SlidingTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    fun setViewPager(viewPager: ViewPager, titles: Array<String>) {
        setupWithViewPager(viewPager)
        titles.forEachIndexed { i, title -> getTabAt(i)!!.text = title }
    }
}
