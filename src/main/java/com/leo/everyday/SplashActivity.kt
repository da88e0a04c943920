/*
 * Asks for external storage write permission, and once it is granted, makes sure the app folder
 * and SQLite database exist. It then copies the rows of the published table into MyApp.published,
 * closes the database and replaces itself with MainActivity. On denial it shows the permission
 * tips dialog and stays open.
 */
package com.leo.everyday

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import com.youth.xframe.base.XActivity
import com.youth.xframe.utils.log.XLog
import com.youth.xframe.utils.permission.XPermission
import java.io.File

class SplashActivity : XActivity() {
    /**
     * Opened by initFile and closed in the grant callback, which must call initFile first because
     * it dereferences db with !!.
     */
    private var db: SQLiteDatabase? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
        XPermission.requestPermissions(this, 100, permissions, object : XPermission.OnPermissionListener {
            override fun onPermissionGranted() {
                initFile()

                val cursor = db!!.rawQuery("select jid,type from published", null)
                while (cursor.moveToNext()) {
                    // A jid found in more than one row keeps the type of the last row read.
                    MyApp.published.put(cursor.getInt(0), cursor.getInt(1))
                }
                cursor.close()
                db!!.close()
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }

            override fun onPermissionDenied() {
                XLog.e("拒绝了...")
                XPermission.showTipsDialog(this@SplashActivity)
            }
        })
    }

    private fun initFile() {
        val folder = File(MyApp.path)
        val cache = File(MyApp.path + "cache")
        // Cache is created only together with a new folder.
        if (!folder.exists()) {
            folder.mkdirs()
            cache.mkdir()
        }
        if (!File(MyApp.dbfile).exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(MyApp.dbfile, null)
            // Set before the table is created, because SQLite applies auto_vacuum only to an empty
            // database.
            db?.execSQL("PRAGMA auto_vacuum = 1;")//SQLITE_AUTOVACUUM_FULL
            db?.execSQL("CREATE TABLE published (jid INTEGER,type INTEGER,created TIMESTAMP default (datetime('now', 'localtime')));")
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(MyApp.dbfile, null)
        }
    }
}
