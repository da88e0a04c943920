/*
 * Logs a user in. An empty name or password is refused locally; otherwise the pair is POSTed to
 * user/login, and a refusal is shown by BaseActivity.post. On success the returned id, nickname
 * and avatar go into MyApp's fields and its preference editor, a "logined" broadcast is sent, and
 * the screen closes.
 */
package com.leo.everyday

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.loopj.android.http.RequestParams
import com.youth.xframe.widget.XToast

class LoginActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_login

    override fun initView() {
        findViewById<View>(R.id.login).setOnClickListener {
            val name = (findViewById(R.id.name) as EditText).text.toString()
            val password = (findViewById(R.id.password) as EditText).text.toString()
            if (name.isEmpty() || password.isEmpty()) {
                XToast.info("请输入用户名和密码!")
                return@setOnClickListener
            }
            post("user/login", RequestParams("name", name, "password", password)) {
                val user = it.getJSONObject("data")
                MyApp.uid = user.getInt("id")
                MyApp.nickname = user.getString("nickname")
                MyApp.avatar = user.getString("avatar")
                // commit writes synchronously, so these values are in the preferences before the
                // broadcast goes out.
                MyApp.pe!!.putInt("uid", MyApp.uid).putString("nickname", MyApp.nickname).putString("avatar", MyApp.avatar).commit()
                sendBroadcast(Intent("logined"))
                finish()
            }
        }
    }
}
