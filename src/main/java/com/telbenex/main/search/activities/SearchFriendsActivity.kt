/*
 * Looks up another user by numeric id. The search button handler trims the input, checks that it
 * is all digits and sends it to SearchService; the response is handled on the main thread. A found
 * uid opens UserProfileActivity, and a non-200 code or an empty uid both show the same not-found
 * toast. Network errors show nothing.
 */
package com.telbenex.main.search.activities

import android.content.Intent
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.User
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.search.services.SearchService
import com.mijian.main.R
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import unnamed.AccountManager
import unnamed.ApiClient
import kotlin.text.Regex

class SearchFriendsActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_friends
    }

    override fun initialize() {
        findViewById<TextView>(R.id.search_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val key = findViewById<EditText>(R.id.input).text.toString()
                val trimKey = key.trim()
                // Empty or all-whitespace input is ignored with no message.
                if (!TextUtils.isEmpty(trimKey)) {
                    // only numeric user ids are accepted
                    if (trimKey.matches(Regex("^\\d+$"))) {
                        searchUser(trimKey)
                    } else {
                        Toast.makeText(this@SearchFriendsActivity, "请输入正确的用户id！", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun searchUser(suid: String) {
        val mapParams = ArrayMap<String, String>()
        mapParams.put("token", AccountManager.getToken())
        mapParams.put("suid", suid)
        // Each search also sends the platform name and a fixed client version string along with
        // the token and searched id.
        mapParams.put("os", "android")
        mapParams.put("version", "1.4.0.2")
        // Results are observed on the main thread because the handler shows toasts and starts an
        // activity.
        ApiClient.retrofit()
                .create(SearchService::class.java)
                .searchUser(mapParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                // errors are ignored
                .subscribe(Action1<Response<User>> { response -> handleSearchResponse(response) },
                        Action1<Throwable> { })
    }

    private fun handleSearchResponse(response: Response<User>) {
        if (response.code == 200) {
            // If data is null, uid is null, TextUtils.isEmpty treats it as empty, and the
            // not-found path runs.
            val uid = response.data?.uid
            if (!TextUtils.isEmpty(uid)) {
                val intent = Intent(this@SearchFriendsActivity, UserProfileActivity::class.java)
                // The "uid" key must match the extra that UserProfileActivity checks in
                // initialize, or the profile screen makes no request.
                intent.putExtra("uid", uid)
                this@SearchFriendsActivity.startActivity(intent)
            } else {
                showNotFoundToast()
            }
        } else {
            showNotFoundToast()
        }
    }

    private fun showNotFoundToast() {
        Toast.makeText(this, "抱歉，您搜索的朋友不存在或者已经注销！", Toast.LENGTH_SHORT).show()
    }
}
