/*
 * Mutable, nullable property holders, which fastjson fills by property name.
 */
package com.leo.model

class Msg {
    var data: String? = null
}

class Adinfo {
    var app_id: String? = null
    var banner_id: String? = null
}

class Joke {
    var nickname: String? = null
    var content: String? = null
    var pic: String? = null
}
