// Stand-in for the jokes backend: a small server on loopback doing every call of the app, in
// memory, from a seed of users, jokes (spread over 2026-12-01 to 03), comments and pictures.
package com.leo.backend

import com.alibaba.fastjson.JSON
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Base64

class JokesBackend {
    class User(val id: Int, val name: String, val password: String, val nickname: String, var avatar: String)

    inner class Joke(val id: Int, val uid: Int, val content: String, val pic: String, val created: String) {
        val nickname get() = users[uid - 1].nickname
    }

    val users = listOf(User(1, "leo", "123456", "Leo", "p1.png"), User(2, "amy", "654321", "Amy", ""))
    val jokes = (1..24).map { Joke(it, 1 + it % 2, "笑话 $it", if (it % 3 == 0) "p$it.png" else "", "2026-12-0" + (1 + it % 3)) }.toMutableList()
    val comments = (5..20 step 5).map { 1 to it }
    var adid = mapOf("app_id" to "everyday-app", "banner_id" to "everyday-banner")
    val files = HashMap<String, ByteArray>()

    val calls = ArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:" + server.address.port + "/"

    init {
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mPwWR/wHxkzkC4AAM/wJKFdCt9VAAAAAElFTkSuQmCC")
        (jokes.map { it.pic } + "p1.png").forEach { files[it] = png }
        server.createContext("/") {
            try {
                handle(it)
            } catch (e: Exception) {
                reply(it, 400, mapOf("msg" to e.message))
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/")
        calls.add(path)
        val q = form(ex.requestURI.rawQuery ?: "") + body(ex)
        fun int(key: String) = q[key]!!.toInt()
        fun page(list: List<Joke>) = ok(ex, list.drop((int("page") - 1) * int("size")).take(int("size")))
        when (path) {
            "joke/list" -> page(when (int("type")) {
                0 -> jokes.shuffled()
                1 -> jokes.sortedByDescending { j -> comments.count { it.second == j.id } }
                2 -> jokes.filter { it.pic != "" }
                else -> jokes.sortedWith(compareBy({ it.created }, { it.id })).reversed()
            })
            "joke/user" -> page(jokes.filter { if (int("type") == 1) it.uid == int("uid") else (int("uid") to it.id) in comments }.reversed())
            "joke/day" -> page(jokes.filter { it.created == q["date"] })
            "joke/add" -> {
                require(q["content"]!!.isNotBlank()) { "内容不能为空" }
                jokes.add(Joke(jokes.size + 1, int("uid"), q["content"]!!, "", LocalDate.now().toString()))
                ok(ex, jokes.size)
            }
            "user/login" -> {
                val user = users.find { it.name == q["name"] && it.password == q["password"] }
                require(user != null) { "用户名或密码错误" }
                ok(ex, mapOf("id" to user!!.id, "nickname" to user.nickname, "avatar" to user.avatar))
            }
            "user/avatar" -> {
                val user = users[int("id") - 1]
                user.avatar = "avatar" + user.id + "-" + files.size + ".jpg"
                files[user.avatar] = q["file"]!!.toByteArray(Charsets.ISO_8859_1)
                ok(ex, user.avatar)
            }
            "index/adid/everyday" -> ok(ex, adid)
            else -> reply(ex, 200, files[path.removePrefix("/files/")]!!)
        }
    }

    /** Fields of a url-encoded or multipart body; a file's bytes stay as ISO-8859-1 chars. */
    private fun body(ex: HttpExchange): Map<String, String> {
        val text = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (!type.startsWith("multipart")) return form(text)
        return text.split("--" + type.substringAfter("boundary=")).filter { "name=\"" in it }.associate {
            it.substringAfter("name=\"").substringBefore("\"") to it.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }
    }

    private fun form(text: String) = text.split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun ok(ex: HttpExchange, data: Any) = reply(ex, 200, mapOf("data" to data))

    private fun reply(ex: HttpExchange, status: Int, body: Any) {
        val bytes = body as? ByteArray ?: JSON.toJSONString(body).toByteArray()
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
        ex.close()
    }
}
