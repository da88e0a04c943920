/*
 * Robolectric tests that drive the app's screens against a JokesBackend serving on loopback,
 * checking both what the screens show and which calls the backend received. setUp points MyApp's
 * API and image addresses at that server and routes XHttp through OKHttpEngine, with one fixed
 * host rewritten to the server. Replies arrive on network threads and are posted to the main
 * looper, so waitFor alternates idling that looper with short sleeps until a condition holds. The
 * other helpers read the visible JokeFragment list, the drawer's menu and header, the latest toast
 * and the next started activity.
 */
package com.leo.everyday

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.*
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.support.design.widget.*
import android.support.v4.widget.DrawerLayout
import android.view.*
import android.widget.*
import com.leo.backend.JokesBackend
import com.leo.model.Joke
import com.leo.utils.OKHttpEngine
import com.youth.xframe.XFrame
import com.youth.xframe.utils.XPreferencesUtils
import com.youth.xframe.utils.http.*
import me.panpf.sketch.SketchImageView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh server with the
     * seeded users and jokes and an empty call log.
     */
    val backend = JokesBackend()

    @Before
    fun setUp() {
        // API paths such as "joke/list" are appended to this address, and the backend drops the
        // "/api/" prefix before choosing a handler.
        MyApp.url = backend.url + "api/"
        MyApp.imageUrl = backend.url + "files/"
        // MainActivity names its own ad-id address: this engine sends it to loopback.
        val engine = OKHttpEngine()
        // Only XHttp GETs pass through this engine; POSTs from BaseActivity.post go straight to
        // MyApp.url through Http.
        XFrame.initXHttp(object : IHttpEngine {
            override fun get(url: String, params: Map<String, Any>?, callBack: HttpCallBack<String>) =
                    engine.get(url.replace("https://jokes-api.example/api/", MyApp.url), params, callBack)
        })
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Runs up to 500 rounds of 20 ms looper time plus a 20 ms real sleep, about 10 s at most. The
     * sleep gives background threads time to answer, the idle runs what they posted, and the
     * condition is checked after each idle.
     */
    fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * nextStartedActivity removes the intent it returns, so two calls on one screen see successive
     * launches.
     */
    inline fun <reified T : Activity> next(from: Activity): T = Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()

    fun main() = Robolectric.setupActivity(MainActivity::class.java)

    /**
     * userVisibleHint defaults to true, and a FragmentPagerAdapter keeps it true only on the
     * selected page. So this finds the current tab's list, or the single list added by a
     * transaction, and throws when there is none.
     */
    fun shown(activity: BaseActivity) = activity.supportFragmentManager.fragments.first { it is JokeFragment && it.userVisibleHint }.view as ListView

    /**
     * Every item is cast to Joke, so this reads only JokeFragment lists.
     */
    fun contents(list: ListView) = (0 until list.count).map { (list.getItemAtPosition(it) as Joke).content }

    fun drawer(main: Activity) = main.findViewById(R.id.navigationView) as NavigationView

    /**
     * Runs the item's selection handling directly; the drawer does not need to be open.
     */
    fun pick(main: Activity, item: Int) = drawer(main).menu.performIdentifierAction(item, 0)

    fun header(main: Activity) = drawer(main).getHeaderView(0).findViewById(R.id.nickname) as TextView

    fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Pops the next launch; the !! fails the test when nothing was started.
     */
    fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    fun splash(answer: Int): Activity {
        val splash = Robolectric.setupActivity(SplashActivity::class.java)
        // The grant is also recorded on the application, so a later splash finds the permission
        // already held.
        if (answer == PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        splash.onRequestPermissionsResult(100, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(answer))
        shadowOf(splash).nextStartedActivity // the permission request
        return splash
    }

    @Test
    fun grantedSplashMakesTheFolderReadsPublishedAndOpensMain() {
        // Deleting the folder first makes the isDirectory check prove that the granted path
        // creates it.
        File(MyApp.path).deleteRecursively()
        splash(PERMISSION_GRANTED)
        assertTrue(File(MyApp.path + "cache").isDirectory)
        val db = SQLiteDatabase.openOrCreateDatabase(MyApp.dbfile, null)
        db.execSQL("insert into published (jid,type) values (?,?),(?,?)", arrayOf(7, 1, 8, 2))
        db.close()
        // Clearing the map means the values checked next must have been read back from the table
        // by the second splash.
        MyApp.published.clear()
        // The permission is held by now, so this splash is expected to go straight on to
        // MainActivity.
        val splash = Robolectric.setupActivity(SplashActivity::class.java)
        assertEquals(mapOf(7 to 1, 8 to 2), MyApp.published)
        assertEquals(MainActivity::class.java.name, started(splash))
    }

    @Test
    fun deniedSplashShowsTheTipsAndStays() {
        // With the permission refused, the tips dialog is expected, and the splash neither
        // finishes nor launches anything after the popped request.
        val splash = splash(PERMISSION_DENIED)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** The README's start: it prints what the main screen shows. */
    @Test
    fun tabsListJokes() {
        val main = next<MainActivity>(splash(PERMISSION_GRANTED))
        val tabs = main.findViewById(R.id.tablayout) as TabLayout
        val random = shown(main)
        waitFor { random.count > 0 }
        println("tabs: " + (0..3).map { tabs.getTabAt(it)!!.text } + "\njokes: " + contents(random).take(3) + "\nheader: " + header(main).text)
        // Of the 24 seeded jokes the first page holds 10 rows, and a full page leaves paging open.
        assertEquals(10, random.count)
        // Bringing row 9, the last one, into view makes onScroll see first + visible >= total and
        // fetch page 2.
        random.setSelection(9)
        waitFor { random.count == 20 }
        // Tab position 2 is sent as type 2, for which the backend keeps only the jokes with a
        // picture: ids 3, 6, …, 24, eight in id order.
        tabs.getTabAt(2)!!.select()
        val pictures = shown(main)
        waitFor { pictures.childCount > 0 }
        assertEquals((1..8).map { "笑话 " + it * 3 }, contents(pictures))
        // The first row's picture is p3.png, so the viewer is expected to load MyApp.imageUrl +
        // "p3.png".
        pictures.getChildAt(0).findViewById<View>(R.id.pic).performClick()
        val image = next<ViewerActivity>(main).findViewById(R.id.image) as SketchImageView
        assertEquals(MyApp.imageUrl + "p3.png", image.displayCache!!.uri)
    }

    @Test
    fun adIdsAreStored() {
        // An empty app_id with a non-empty banner_id; the check below expects neither value to be
        // stored in that case.
        backend.adid = mapOf("app_id" to "", "banner_id" to "b")
        main()
        waitFor { "index/adid/everyday" in backend.calls }
        // The call is logged before the reply is written, so this sleep lets the reply arrive
        // before the looper is idled.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", XPreferencesUtils.get("banner_id", ""))
        backend.adid = mapOf("app_id" to "a", "banner_id" to "b")
        main()
        waitFor { XPreferencesUtils.get("app_id", "") == "a" }
        assertEquals("b", XPreferencesUtils.get("banner_id", ""))
    }

    @Test
    fun drawerBackAndFling() {
        val main = main()
        // On MainActivity the home button is expected to open the drawer rather than finish the
        // screen as it does in BaseActivity.
        main.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val drawerLayout = main.findViewById(R.id.drawerLayout) as DrawerLayout
        // Robolectric draws nothing: the drawer's slide is stepped here.
        waitFor { drawerLayout.computeScroll(); drawerLayout.isDrawerOpen(Gravity.START) }
        pick(main, R.id.nav_about)
        assertEquals("每日笑话,支持的话偶尔帮忙点下广告!", toast())
        val login = Robolectric.setupActivity(LoginActivity::class.java)
        for (screen in listOf(main, login)) {
            // The events come at 0, 10 and 20 ms with x at 50, 250 and 450. The up is 400 px right
            // of the down within 20 ms, past BaseActivity's limits, so LoginActivity finishes
            // while MainActivity is expected to stay.
            for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
                screen.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, 50f + i * 200, 300f, 0))
        }
        assertFalse(main.isFinishing)
        assertTrue(login.isFinishing)
        // Two presses 2.1 s apart don't finish the main screen; the press right after the second
        // one does.
        main.onBackPressed()
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun loginFillsTheHeader() {
        // The pause and resume cycle, together with the receiver count checked below, shows that
        // resuming does not register a second "logined" receiver.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().pause().resume().get()
        header(main).performClick()
        val login = next<LoginActivity>(main)
        // An empty password is refused without a request. "wrong" reaches the backend and comes
        // back as a 400 whose msg BaseActivity.post shows. "123456" logs in. That makes two
        // user/login calls in all.
        for (password in listOf("", "wrong", "123456")) {
            (login.findViewById(R.id.name) as EditText).setText("leo")
            (login.findViewById(R.id.password) as EditText).setText(password)
            login.findViewById<View>(R.id.login).performClick()
            if (password == "") assertEquals("请输入用户名和密码!", toast())
            if (password == "wrong") waitFor { toast() == "用户名或密码错误" }
        }
        waitFor { header(main).text == "Leo" }
        assertEquals(1, shadowOf(main.application).registeredReceivers.count { it.intentFilter.hasAction("logined") })
        assertTrue(login.isFinishing)
        assertEquals(2, backend.calls.count { it == "user/login" })
        // Clearing uid and running MyApp.onCreate again shows that the login is read back from the
        // preferences LoginActivity committed.
        MyApp.uid = 0
        (RuntimeEnvironment.getApplication() as MyApp).onCreate()
        assertEquals(1, MyApp.uid)
        assertEquals("p1.png", MyApp.avatar)
    }

    @Test
    fun logoutClearsTheLogin() {
        // Sets up both a stored and an in-memory login, so the logout has both to clear.
        MyApp.pe!!.putInt("uid", 1).commit()
        MyApp.uid = 1
        val main = main()
        pick(main, R.id.nav_logout)
        assertEquals(0, MyApp.preferences!!.getInt("uid", 0))
        // The header is expected to show this text when no one is logged in, and a click on it
        // then opens the login screen.
        assertEquals("登录", header(main).text)
        header(main).performClick()
        assertEquals(LoginActivity::class.java.name, started(main))
    }

    @Test
    fun myJokesNeedALogin() {
        val main = main()
        // With no login, both items are expected only to show a toast.
        pick(main, R.id.nav_public)
        pick(main, R.id.nav_comment)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("先请登录!", toast())
        assertNull(shadowOf(main).nextStartedActivity)
        MyApp.uid = 1
        MyApp.nickname = "Leo"
        // The backend's comments link uid 1 to jokes 5, 10, 15 and 20 and returns them highest id
        // first; the list title is the nickname passed along.
        pick(main, R.id.nav_comment)
        val list = next<JokeListActivity>(main)
        waitFor { contents(shown(list)) == listOf("笑话 20", "笑话 15", "笑话 10", "笑话 5") }
        assertEquals("Leo", list.title)
    }

    @Test
    fun addedJokeIsRecordedAndListed() {
        // The granted splash is expected to prepare the folder and the database that AddActivity
        // writes to.
        splash(PERMISSION_GRANTED)
        MyApp.uid = 2
        val main = main()
        main.findViewById<View>(R.id.add).performClick()
        val add = next<AddActivity>(main)
        // The empty text is refused with a toast and no call; the second text is sent exactly
        // once.
        for (text in listOf("", "新笑话")) {
            (add.findViewById(R.id.content) as EditText).setText(text)
            add.findViewById<View>(R.id.send).performClick()
        }
        waitFor { add.isFinishing }
        assertTrue(ShadowToast.showedToast("请输入内容!"))
        assertEquals(1, backend.calls.count { it == "joke/add" })
        // The backend numbers the new joke jokes.size + 1 = 25 after the 24 seeded ones, and
        // AddActivity records it with type 1.
        assertEquals(1, MyApp.published[25])
        MyApp.published.clear()
        Robolectric.setupActivity(SplashActivity::class.java) // reads the published table back
        assertEquals(1, MyApp.published[25])
        // The public list asks joke/user with type 1 for uid 2. The backend answers with the odd
        // seeded ids, whose uid is 1 + id % 2 = 2, and joke 25, highest id first.
        pick(main, R.id.nav_public)
        val list = next<JokeListActivity>(main)
        waitFor { "新笑话" in contents(shown(list)) }
    }

    @Test
    fun historyListsThePickedDay() {
        val history = Robolectric.setupActivity(HistoryActivity::class.java)
        for (day in listOf(1, 2, 30)) {
            (history.findViewById(R.id.calendar) as DatePicker).updateDate(2026, 11, day)
            // The backend dates joke n on day 1 + n % 3, which gives eight jokes each for days 1
            // and 2 and none for day 30.
            waitFor { contents(shown(history)) == (1..24).filter { 1 + it % 3 == day }.map { "笑话 $it" } }
        }
    }

    @Test
    fun avatarIsCroppedAndUploaded() {
        MyApp.uid = 1
        val main = main()
        // A gif is refused with a toast and starts nothing more; the jpg leads to a crop request.
        for (photo in listOf("a.gif", "a.jpg")) {
            drawer(main).getHeaderView(0).findViewById<View>(R.id.avatar).performClick()
            val picked = Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(MyApp.path + photo))
            // Each avatar click starts the picker; its intent is popped here and answered with one
            // path.
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, picked)
        }
        assertEquals("以后会支持gif,谢谢!", toast())
        val crop = shadowOf(main).nextStartedActivity
        assertNull(shadowOf(main).nextStartedActivity)
        // The crop screen never runs here, so its output file is written directly where the upload
        // is expected to read it.
        File(MyApp.path).mkdirs()
        File(MyApp.path + "avatar.jpg").writeText("jpeg")
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null)
        // The backend names the upload from the user id and its file count, so the expected name
        // is read back from users[0] instead of being fixed.
        waitFor { MyApp.avatar == backend.users[0].avatar }
        // The backend keeps the multipart file as ISO-8859-1 text and turns it back into the same
        // bytes.
        assertEquals("jpeg", String(backend.files[MyApp.avatar]!!))
        assertEquals(MyApp.avatar, MyApp.preferences!!.getString("avatar", ""))
    }
}
