/*
 * Runs the app's main screen: a pager of four JokeFragment pages with matching tabs, a navigation
 * drawer whose header shows the signed-in user, and two floating buttons. Login state is read from
 * MyApp.uid at click time, where a positive value means signed in, so buttons, drawer items and
 * the header choose their action at that moment. Changing the avatar is a chain of activity
 * results: the photo picker returns under REQUEST_CODE, a system crop writes avatar.jpg and
 * returns under REQUEST_CROP_CODE, and modifyAvatar uploads that file. A receiver registered in
 * onResume refreshes the header after a "logined" broadcast.
 */
package com.leo.everyday

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.flyco.tablayout.SlidingTabLayout
import com.getbase.floatingactionbutton.FloatingActionButton
import com.leo.model.Adinfo
import com.leo.model.Msg
import com.leo.utils.Http
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.youth.xframe.utils.XPreferencesUtils
import com.youth.xframe.utils.http.HttpCallBack
import com.youth.xframe.utils.http.XHttp
import com.youth.xframe.utils.log.XLog
import com.youth.xframe.widget.XToast

import cz.msebera.android.httpclient.Header

import java.io.File
import java.io.FileNotFoundException

import me.iwf.photopicker.utils.PhotoPickerIntent

import org.json.JSONObject

class MainActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows the hint.
     */
    private var touchTime: Long = 0
    /**
     * The two request codes (100 and 200) let onActivityResult tell the picker result from the
     * crop result.
     */
    private  val  REQUEST_CODE= 100
    private  val  REQUEST_CROP_CODE= 200
    /**
     * A second back press less than 2000 ms after the hint finishes the activity.
     */
    private val waitTime = 2000L

    /**
     * Created and registered in onResume only while null, so repeated resumes do not register a
     * second receiver.
     */
    private var receiver : MyReceiver?=null

    override fun getLayoutId(): Int = R.layout.activity_main


    /**
     * The number of titles sets the page count, and each index is passed to
     * JokeFragment.newFragment, so the order here ties a title to a page.
     */
    val mTitles = arrayOf("随机", "热门", "图片", "最新")

    /**
     * Header views looked up in initView and null before it, which is why later uses go through ?.
     * calls.
     */
    private var nickname : TextView ?=null
    private var avatar : ImageView?=null
    var adapter: MyPagerAdapter? = null
    /**
     * Ad ids are requested only while MyApp.adAppId is empty, so a value already held skips the
     * network call.
     */
    override fun initData(savedInstanceState: Bundle?) {
        isNeedBackGesture = false
        init()

        //首先请求广告appid 和 id
        if (MyApp.adAppId.isEmpty()){
            // The Msg data string is parsed into Adinfo; the ids go to MyApp and to preferences
            // under app_id and banner_id only when app_id is non-empty, so an empty answer leaves
            // both unchanged.
            XHttp.obtain().get("https://jokes-api.example/api/index/adid/everyday", null, object : HttpCallBack<Msg>() {
                 override fun onSuccess(msg : Msg) {
                     XLog.i("请求广告id")
                     val adinfo = JSON.parseObject<Adinfo>(msg.data, Adinfo::class.java)
                     val appId = adinfo.app_id!!
                     if (appId.isNotEmpty()) {
                         MyApp.adAppId = appId
                         MyApp.adBannerId = adinfo.banner_id!!
                         XPreferencesUtils.put("app_id", MyApp.adAppId)
                         XPreferencesUtils.put("banner_id", MyApp.adBannerId)
                     }
                }

                // A failure is only logged; adAppId stays empty, so the request runs again the
                // next time initData runs.
                override fun onFailed(error: String?) {
                    XLog.e(error)
                }
            })
        }
    }

    /**
     * No items are inflated; returning true still lets the menu be created, and the only item
     * handled is the toolbar's home button.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button opens the drawer from the start edge; every other item goes to the
            // superclass.
            android.R.id.home ->{
                val drawerLayout = findViewById(R.id.drawerLayout) as DrawerLayout
                drawerLayout.openDrawer(GravityCompat.START)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * 初始化NavigationView
     *
     * @param navigationView navigationView
     */
    private fun setupDrawerContent(navigationView: NavigationView) {
        // The drawer closes before the item is handled, and returning true marks the item as
        // selected.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            (findViewById(R.id.drawerLayout) as DrawerLayout).closeDrawers()

            disposeMenuAction(menuItem)
            true
        }
    }

    /**
     * 按钮事件

     * @param item MenuItem
     */
    private fun disposeMenuAction(item: MenuItem) {

        // Both list items require uid > 0 and otherwise only show a login toast; nav_comment
        // differs from nav_public by adding a type extra of 2.
        when (item.itemId) {
            R.id.nav_public -> if (MyApp.uid > 0) {
                val intent = Intent(applicationContext, JokeListActivity::class.java)
                intent.putExtra("uid", MyApp.uid)
                intent.putExtra("nickname", MyApp.nickname)
                startActivity(intent)
            } else {
                XToast.info("先请登录!")
            }
            // Logout clears every stored preference through MyApp.pe, resets the login fields and
            // rebinds the header nickname to open LoginActivity, because initView sets that
            // listener only when the activity starts logged out.
            R.id.nav_logout -> {
                MyApp.pe!!.clear().commit()
                MyApp.uid = 0
                MyApp.nickname = null
                MyApp.avatar = null
                nickname?.text = "登录"
                nickname?.setOnClickListener {
                    val intent = Intent(this@MainActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
                Glide.with(this).load(R.mipmap.user).crossFade().into(avatar)
                XToast.info("退出成功!")
            }
            R.id.nav_about -> XToast.info("每日笑话,支持的话偶尔帮忙点下广告!")
            R.id.nav_comment -> if (MyApp.uid > 0) {
                val intent = Intent(applicationContext, JokeListActivity::class.java)
                intent.putExtra("uid", MyApp.uid)
                intent.putExtra("type", 2)
                intent.putExtra("nickname", MyApp.nickname)
                startActivity(intent)
            } else {
                XToast.info("先请登录!")
            }
            else -> {
            }
        }
    }
    override fun initView() {

        // The adapter builds one JokeFragment for each title index.
        adapter = MyPagerAdapter(supportFragmentManager)
        (findViewById(R.id.viewPager) as ViewPager).adapter = adapter

        val tabLayout = findViewById(R.id.tablayout) as SlidingTabLayout
        // The tabs bind to the same pager with mTitles, so their count matches getCount.
        tabLayout.setViewPager(findViewById(R.id.viewPager) as ViewPager, mTitles)

        (findViewById(R.id.viewPager) as ViewPager).offscreenPageLimit = 1

        (findViewById(R.id.add) as FloatingActionButton).setIconDrawable(IconicsDrawable(this).icon(FontAwesome.Icon.faw_commenting_o).color(Color.WHITE))
        // Login is checked on each click, so a login that happens after initView is honoured:
        // AddActivity when signed in, LoginActivity otherwise.
        findViewById<View>(R.id.add).setOnClickListener {
            //判断是否登陆
            if (MyApp.uid>0){
                startActivity(Intent(this@MainActivity, AddActivity::class.java))
            }else {
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            }
        }


        (findViewById(R.id.history) as FloatingActionButton).setIconDrawable(IconicsDrawable(this).icon(FontAwesome.Icon.faw_calendar).color(Color.WHITE))
        findViewById<View>(R.id.history).setOnClickListener {
                startActivity(Intent(this@MainActivity, HistoryActivity::class.java))
        }
        val navigationView = findViewById(R.id.navigationView) as NavigationView
        setupDrawerContent(navigationView)


        //菜单栏点击事件
        val mDrawerToggle = object : ActionBarDrawerToggle(this, findViewById(R.id.drawerLayout) as DrawerLayout, toolbar, R.string.search_menu_title, R.string.abc_action_bar_home_description) {

            // These three overrides only forward to the superclass.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }

            override fun onDrawerStateChanged(newState: Int) {
                super.onDrawerStateChanged(newState)
            }
        }

        // syncState sets the toolbar's drawer indicator to the drawer's current state; the toggle
        // is then installed as the listener so the indicator follows later opens and closes.
        mDrawerToggle.syncState()//同步箭头状态
        (findViewById(R.id.drawerLayout) as DrawerLayout).setDrawerListener(mDrawerToggle)


        //设置头部基本信息
        nickname = (findViewById(R.id.navigationView) as NavigationView).getHeaderView(0).findViewById(R.id.nickname) as TextView
        avatar = (findViewById(R.id.navigationView) as NavigationView).getHeaderView(0).findViewById(R.id.avatar) as ImageView
        // When signed in, the avatar URL is MyApp.imageUrl followed by the stored avatar path;
        // otherwise the nickname shows the login text and opens LoginActivity when clicked.
        if (MyApp.uid > 0) {
            nickname?.text = MyApp.nickname
            Glide.with(this).load(MyApp.imageUrl + MyApp.avatar).crossFade().into(avatar)
        } else {
            nickname?.text = getText(R.string.login)
            nickname?.setOnClickListener {
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                startActivity(intent)
            }
        }
        // 点击头像更换
        avatar?.setOnClickListener {
            // A signed-in user gets a picker limited to one photo with a camera option, and its
            // result returns as REQUEST_CODE.
            if (MyApp.uid > 0) {
                val intent = PhotoPickerIntent(this@MainActivity)
                intent.setPhotoCount(1)
                intent.setShowCamera(true)
                startActivityForResult(intent, REQUEST_CODE)
            } else {
                XToast.info("请先登录!")
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            }
        }
    }

    /**
     * Supplies the pager with one fragment per tab title.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getItem(position: Int): Fragment {
            return JokeFragment.newFragment(position)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTitles[position]
        }

        /**
         * Skipping the superclass call means a fragment is not removed when it leaves the
         * offscreen limit of 1, so each page keeps its fragment once created.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // 不销毁页面
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        XLog.i("requestCode " + requestCode)
        // Only RESULT_OK is handled, so cancelling the picker or the crop does nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE -> {
                    if (data != null) {
                        val photos = data
                                .getStringArrayListExtra("SELECTED_PHOTOS")
                        val picPath = photos[0]
                        // The type is the text after the last dot: "/a/b.gif" gives "gif" and
                        // shows the toast, "/a/b.GIF" gives "GIF" and goes on to cropping, and a
                        // path with no dot yields the whole path.
                        val type_str = picPath.substring(picPath.lastIndexOf(".") + 1)
                        if ("gif" == type_str)
                            XToast.info("以后会支持gif,谢谢!")
                        else{
                            val intent = Intent()
                            // A square 1:1 crop scaled to 200 by 200 is requested. With
                            // return-data false, the result is written to MyApp.path +
                            // "avatar.jpg" and not carried in the returned intent, so the crop
                            // branch reads that fixed path.
                            intent.action = "com.android.camera.action.CROP"//打开系统自带的裁剪图片的intent
                            intent.setDataAndType(Uri.fromFile(File(picPath)), "image/*")
                            // 设置裁剪
                            intent.putExtra("crop", true)
                            // aspectX aspectY 是宽高的比例 //
                            intent.putExtra("scale", true)
                            intent.putExtra("aspectX", 1)
                            intent.putExtra("aspectY", 1)
                            // outputX,outputY 是裁剪图片宽高 //
                            intent.putExtra("outputX", 200)
                            intent.putExtra("outputY", 200)
                            intent.putExtra("noFaceDetection", true)
                            intent.putExtra("return-data", false)
                            intent.putExtra("output", Uri.fromFile(File(MyApp.path + "avatar.jpg")))
                            startActivityForResult(intent, REQUEST_CROP_CODE)
                        }
                    }
                }
                // The crop result is read from the fixed output path set in the crop intent, not
                // from data.
                REQUEST_CROP_CODE -> //裁剪后调用
                    modifyAvatar(MyApp.path + "avatar.jpg")
            }
        }
    }

    /**
     * 修改头像上传到服务器
     * @param picPath
     */
    private fun modifyAvatar(picPath: String) {
        // A multipart request carrying the user id and the image file.
        val params = RequestParams()
        params.put("id", MyApp.uid)
        try {
            params.put("file", File(picPath))
        } catch (e: FileNotFoundException) {
            // A missing file is only printed, and the request is still sent without the file part.
            e.printStackTrace()
        }

        // The response's data field holds the new avatar path, which is saved to preferences,
        // copied into MyApp and loaded into the header.
        Http.post(MyApp.url + "user/avatar", params, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                XLog.i(response!!.toString())
                MyApp.pe?.putString("avatar", response.getString("data"))
                MyApp.pe?.commit()
                MyApp.avatar = response.getString("data")
                Glide.with(this@MainActivity).load(MyApp.imageUrl + MyApp.avatar).crossFade().into(avatar)
                XToast.info("头像修改成功!")
            }

            // On failure the stored avatar is left unchanged and an error toast is shown.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
                XLog.e(throwable.message)
                XLog.e(responseString)
                XToast.error("头像修改失败, 请稍后再试!")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered only if it was registered, and the reference is dropped
        // afterwards.
        if (receiver!=null)
            unregisterReceiver(receiver)
        receiver = null
    }

    override fun onResume() {
        super.onResume()
        if (receiver == null) {
            receiver = MyReceiver()
            registerReceiver(receiver, IntentFilter("logined"))
        }
    }

    inner class MyReceiver : BroadcastReceiver() {
        /**
         * The header is filled from MyApp, so the login flow must set nickname and avatar there
         * before sending "logined".
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "logined") {
                //登陆后更新昵称和头像
                nickname?.text = MyApp.nickname
                Glide.with(this@MainActivity).load(MyApp.imageUrl + MyApp.avatar).crossFade().into(avatar)
            }
        }
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: the hint shows at 10000 ms, so touchTime becomes 10000; a press at 11500 is
        // 1500 ms later and finishes the activity, while a press at 12500 is 2500 ms later, shows
        // the hint again and resets touchTime.
        if (currentTime - touchTime >= waitTime) {
            XToast.info("再按一次退出")
            touchTime = currentTime
        } else {
            finish()
        }
    }

}
