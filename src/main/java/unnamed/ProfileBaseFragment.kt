/*
 * Drives the own-profile screen. initView first lets the subclass wire its listeners, then asks
 * the server for the user named by the stored token and uid. A good answer goes to bindUserInfo on
 * the main thread. The remaining methods are the screen's actions: clearing Glide's caches,
 * signing out, uploading the call log and formatting amounts.
 */
package unnamed

import android.content.Intent
import android.support.v4.util.ArrayMap
import com.bumptech.glide.Glide
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.login.activities.LoginActivity
import com.telbenex.main.login.services.LoginService
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Loads the signed-in user's own profile and hands it to bindUserInfo; the actions of the "mine"
 * screen are here.
 */
abstract class ProfileBaseFragment : BaseFragment() {

    abstract fun initListeners()

    abstract fun bindUserInfo(userInfo: UserInfo)

    override fun initView() {
        initListeners()
        loadUserInfo()
    }

    private fun loadUserInfo() {
        val params = ArrayMap<String, String?>()
        params["token"] = AccountManager.getToken()
        params["ruid"] = AccountManager.getUid()
        ApiClient.retrofit()
                .create(LoginService::class.java)
                .userInfo(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Response<UserInfo>> { response ->
                    val data = response.data
                    // The view check drops an answer that arrives after the fragment's view is
                    // gone, so bindUserInfo is only ever called while a view exists.
                    if (response.code == 200 && data != null && view != null) {
                        bindUserInfo(data)
                    }
                }, ErrorIgnorer)
    }

    /**
     * Empties the image cache: memory now, disk on a background thread.
     */
    fun clearCache() {
        val glide = Glide.get(context)
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // split.
        glide.clearMemory()
        Thread { glide.clearDiskCache() }.start()
    }

    fun logout() {
        // The stored account is cleared before sign-in opens; otherwise LoginActivity would find
        // it and go straight back to the main screen.
        AccountManager.clear()
        val intent = Intent(context, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from sign-in cannot
        // return to a signed-in screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity.finish()
    }

    fun report() {
        VideoChatController.uploadLogFile()
    }

    /**
     * Two decimals in the default locale: 5.2f gives "5.20", though some locales write a comma.
     */
    fun formatAmount(amount: Float): String = String.format("%.2f", amount)
}
