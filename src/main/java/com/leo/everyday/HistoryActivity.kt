/*
 * Lists one day's jokes: the picker's starting date and every later pick each replace the list
 * area with a fresh JokeFragment on joke/day.
 */
package com.leo.everyday

import android.widget.DatePicker

class HistoryActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_history

    override fun initView() {
        val picker = findViewById(R.id.calendar) as DatePicker
        picker.init(picker.year, picker.month, picker.dayOfMonth) { _, y, m, d -> show(y, m, d) }
        show(picker.year, picker.month, picker.dayOfMonth)
    }

    private fun show(year: Int, month: Int, day: Int) {
        // DatePicker months are zero-based, so December 1, 2026 arrives as (2026, 11, 1) and is
        // sent as "2026-12-01".
        val params = hashMapOf<String, Any>("date" to String.format("%d-%02d-%02d", year, month + 1, day))
        supportFragmentManager.beginTransaction().replace(R.id.list, JokeFragment.of("joke/day", params)).commit()
    }
}
