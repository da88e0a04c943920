/*
 * Publishes a joke. An empty text is refused with a toast and sends no request; otherwise the text
 * goes with MyApp.uid to joke/add through BaseActivity.post. On success the returned joke id is
 * stored with type 1 in the local published table and in MyApp.published, and then the screen
 * closes.
 */
package com.leo.everyday

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.EditText
import com.loopj.android.http.RequestParams
import com.youth.xframe.widget.XToast

class AddActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_add

    override fun initView() {
        findViewById<View>(R.id.send).setOnClickListener {
            val content = (findViewById(R.id.content) as EditText).text.toString()
            if (content.isEmpty()) {
                XToast.info("请输入内容!")
                return@setOnClickListener
            }
            post("joke/add", RequestParams("uid", MyApp.uid.toString(), "content", content)) {
                val jid = it.getInt("data")
                val db = SQLiteDatabase.openOrCreateDatabase(MyApp.dbfile, null)
                db.execSQL("insert into published (jid,type) values (?,?)", arrayOf(jid, 1))
                db.close()
                MyApp.published.put(jid, 1)
                XToast.info("发布成功!")
                finish()
            }
        }
    }
}
