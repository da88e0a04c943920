package com.leo.everyday

import android.os.Bundle

/** The jokes that the uid extra published (type 1, the default) or commented on (type 2). */
class JokeListActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_list

    override fun initData(savedInstanceState: Bundle?) {
        init()
    }

    override fun initView() {
        title = intent.getStringExtra("nickname")
        val params = hashMapOf<String, Any>("uid" to intent.getIntExtra("uid", 0), "type" to intent.getIntExtra("type", 1))
        supportFragmentManager.beginTransaction().replace(R.id.list, JokeFragment.of("joke/user", params)).commit()
    }
}
