/*
 * Builds a list screen in code: a ListView over an in-memory joke list that is filled page by page
 * by GETs through XHttp. Scrolling drives the paging: whenever the last row is in view and no load
 * is running or finished, load asks for the next page with the path and params saved in the
 * arguments by of. The page counter and the busy flag are the only state that requests share. A
 * reply appends rows, advances the page and, when the page comes back short, stops further loads.
 */
package com.leo.everyday

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.leo.model.Joke
import com.leo.model.Msg
import com.youth.xframe.utils.http.HttpCallBack
import com.youth.xframe.utils.http.XHttp
import com.youth.xframe.widget.XToast

/** The jokes of one GET call, a page more each time the list reaches its end. */
class JokeFragment : Fragment() {
    /**
     * The adapter reads this list directly, so rows appear by appending here and calling
     * notifyDataSetChanged.
     */
    private val jokes = ArrayList<Joke>()
    /**
     * The 1-based page number sent next; only a successful reply advances it, so a failed page is
     * asked for again.
     */
    private var page = 1
    /** Asking for a page, or past the last one. */
    private var busy = false

    companion object {
        /**
         * The tab position is sent as the type for joke/list.
         */
        fun newFragment(position: Int) = of("joke/list", hashMapOf("type" to position))

        /**
         * The params must be a Serializable HashMap to go into the Bundle; load copies them before
         * adding its page keys, so the stored arguments keep their original content.
         */
        fun of(path: String, params: HashMap<String, Any>) = JokeFragment().apply {
            arguments = Bundle().apply { putString("path", path); putSerializable("params", params) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(context)
        list.adapter = object : ArrayAdapter<Joke>(requireContext(), 0, jokes) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Rows are recycled through convertView, so every field, including the picture's
                // visibility and click listener, is set again for each position.
                val row = convertView ?: inflater.inflate(R.layout.item_joke, parent, false)
                val joke = jokes[position]
                (row.findViewById(R.id.nickname) as TextView).text = joke.nickname
                (row.findViewById(R.id.content) as TextView).text = joke.content
                val pic = row.findViewById(R.id.pic) as ImageView
                // A null or empty pic hides the image; any other value is loaded from
                // MyApp.imageUrl + pic.
                pic.visibility = if (joke.pic.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (pic.visibility == View.VISIBLE) Glide.with(this@JokeFragment).load(MyApp.imageUrl + joke.pic).into(pic)
                // ViewerActivity receives only the relative picture name, in the extra "pic".
                pic.setOnClickListener { startActivity(Intent(context, ViewerActivity::class.java).putExtra("pic", joke.pic)) }
                return row
            }
        }
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                // AbsListView also calls onScroll when the listener is set; with an empty list 0 +
                // 0 >= 0 holds, and that starts the first load.
                if (first + visible >= total && !busy) load(list)
            }
        })
        return list
    }

    private fun load(list: ListView) {
        // Set before the request, so the scroll callbacks that fire while it runs don't start a
        // second one.
        busy = true
        val params = HashMap(arguments!!.getSerializable("params") as HashMap<String, Any>)
        params["page"] = page
        params["size"] = MyApp.pageSize
        XHttp.obtain().get(MyApp.url + arguments!!.getString("path"), params, object : HttpCallBack<Msg>() {
            override fun onSuccess(t: Msg) {
                // Msg.data holds the page as JSON, which is parsed into Joke objects by property
                // name.
                val more = JSON.parseArray(t.data, Joke::class.java)
                jokes.addAll(more)
                // A short page leaves busy true for good. For example, with 24 jokes and size 10
                // the pages give 10, 10 and 4 rows, and the third one ends the paging.
                busy = more.size < MyApp.pageSize
                page++
                (list.adapter as ArrayAdapter<*>).notifyDataSetChanged()
            }

            // Clearing busy lets the next scroll ask for the same page again.
            override fun onFailed(error: String?) {
                busy = false
                XToast.error("加载失败, 请稍后再试!")
            }
        })
    }
}
