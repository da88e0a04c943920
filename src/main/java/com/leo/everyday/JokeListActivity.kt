package com.leo.everyday

/** The jokes that uid published (type 1) or commented on (type 2). */
class JokeListActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_list

    override fun initView() {
        title = intent.getStringExtra("nickname")
        val params = hashMapOf<String, Any>("uid" to intent.getIntExtra("uid", 0), "type" to intent.getIntExtra("type", 1))
        supportFragmentManager.beginTransaction().replace(R.id.list, JokeFragment.of("joke/user", params)).commit()
    }
}
