/*
 * Shares a URL to a social platform through the Umeng share SDK, either by opening
 * ShareBottomDialog or directly without UI. For a direct share to WEIXIN, getShareConfig first
 * matches the URL path against known page patterns. It then picks that page type's entry from the
 * JSON in shareConfigJson and appends the extracted ids and the original url to its path. With
 * such a config the link goes out as a UMMin mini-program card, otherwise as a UMWeb card. Every
 * direct share reports to CustomShareListener, which logs success and shows toasts on errors.
 * While shareConfigJson stays "{}" no key matches, so every share falls back to a web card.
 */
package com.elnora.teach.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.elnora.teach.R
import com.elnora.teach.utils.widget.ShareBottomDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import com.evvino.yizhan.common.util.LogUtils
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import java.util.regex.Pattern
import org.json.JSONObject

class ShareUtil {
    companion object {
        /**
         * Single shared instance; the class holds no per-instance state, so this and new instances
         * behave alike.
         */
        val instance: ShareUtil = ShareUtil()
        /**
         * Read on every direct share, so an update applies to the next call. Keys are page types
         * such as "news" or "game", and each value is deserialized into ShareConfig.
         */
        var shareConfigJson = "{}"
    }

    fun shareLink(
        activity: AppCompatActivity,
        url: String,
        title: String?,
        description: String?,
        platform: String
    ) {
        // Only hands the arguments to ShareBottomDialog, with a null title turned into ""; the
        // dialog decides how the platform string is used.
        ShareBottomDialog.showDialog(
            activity.supportFragmentManager,
            url,
            title ?: "",
            description,
            platform
        )
    }

    fun shareLinkWithoutDisplay(
        activity: Activity,
        url: String,
        title: String?,
        description: String?,
        shareMedia: SHARE_MEDIA
    ) {
        // Runs before the platform check, so malformed shareConfigJson throws here even for
        // non-WEIXIN media.
        val shareConfig = getShareConfig(url)
        // Only WEIXIN chat uses a mini-program card; WEIXIN_CIRCLE and every other medium get the
        // web card.
        if (shareMedia == SHARE_MEDIA.WEIXIN && shareConfig != null) {
            shareMicroApp(activity, url, title ?: "", description, shareConfig)
        } else {
            // The web card always uses the launcher icon as thumbnail; a null description becomes
            // "" but the title is passed as given.
            val thumb = UMImage(activity, R.mipmap.ic_launcher)
            UMWeb(url).apply {
                setTitle(title)
                setDescription(description ?: "")
                setThumb(thumb)
            }.also {
                ShareAction(activity).setPlatform(shareMedia).withMedia(it)
                    .setCallback(CustomShareListener(activity))
                    .share()
            }
        }
    }

    private fun shareMicroApp(
        activity: Activity,
        defaultUrl: String,
        title: String,
        description: String?,
        shareConfig: ShareConfig
    ) {
        val thumb = shareConfig.thumb
        UMMin(defaultUrl).apply {
            // Without a thumb in the config no thumbnail is set at all, unlike the web card.
            if (!thumb.isNullOrEmpty()) {
                setThumb(UMImage(activity, thumb))
            }
            setTitle(title)
            setDescription(description)
            setPath(shareConfig.path)
            // The config id is used as the mini-program user name, and path already carries the
            // appended query parameters.
            setUserName(shareConfig.id)
        }.also {
            ShareAction(activity)
                .withMedia(it)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(CustomShareListener(activity))
                .share()
        }
    }

    /**
     * Returns null when the URL does not parse, is not http/https, matches no pattern, has no
     * entry in shareConfigJson, or the entry fails to parse or encode.
     */
    private fun getShareConfig(url: String): ShareConfig? {
        LogUtils.d("ShareUtil", shareConfigJson)
        // Runs outside the try block, so malformed shareConfigJson throws to the caller instead of
        // returning null. A url that URI rejects gives null.
        val config = JSONObject(shareConfigJson)
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            return null
        }
        val params = HashMap<String, String>()
        val key = if (uri.scheme == "http" || uri.scheme == "https") {
            val newsMatcher = Pattern.compile("/news/(.*)\\.html").matcher(uri.path)
            val gameMatcher = Pattern.compile("/game/(.*)/(\\d)\\.html").matcher(uri.path)
            // "/match/i/st3/xyz.html" gives st=3 and matchId=xyz. The st and type groups accept
            // one digit only, so "/game/abc/12.html" matches no pattern.
            val matchMatcher =
                Pattern.compile("/match/i/st(\\d)/(.*)\\.html").matcher(uri.path)
            // The trailing digit is matched but not captured, so only bookId is kept.
            val chessbookMatcher =
                Pattern.compile("/chessbook/(.*)/\\d\\.html").matcher(uri.path)
            val liveMatcher = Pattern.compile("/live/(.*)/(\\d)\\.html").matcher(uri.path)
            val inviteMatcher = Pattern.compile("/invite/(.*).html").matcher(uri.path)
            val friendMatcher = Pattern.compile("/friend/(.*).html").matcher(uri.path)

            when {
                newsMatcher.matches() -> {
                    params["newsId"] = newsMatcher.group(1)
                    "news"
                }
                gameMatcher.matches() -> {
                    params["gameId"] = gameMatcher.group(1)
                    params["type"] = gameMatcher.group(2)
                    "game"
                }
                matchMatcher.matches() -> {
                    params["st"] = matchMatcher.group(1)
                    params["matchId"] = matchMatcher.group(2)
                    "match"
                }
                chessbookMatcher.matches() -> {
                    params["bookId"] = chessbookMatcher.group(1)
                    "chessbook"
                }
                liveMatcher.matches() -> {
                    params["gameId"] = liveMatcher.group(1)
                    params["type"] = liveMatcher.group(2)
                    "live"
                }
                inviteMatcher.matches() -> {
                    params["playerId"] = inviteMatcher.group(1)
                    "invite"
                }
                friendMatcher.matches() -> {
                    params["playerId"] = friendMatcher.group(1)
                    "friend"
                }
                else -> null
            }.also { params["url"] = url }
        } else null

        return try {
            // A page type with no entry in the config yields null, so only configured page types
            // become mini-program cards.
            if (key != null && config.has(key)) {
                val configJson = config.getJSONObject(key)
                // Any exception from parsing here or encoding below is caught and turned into
                // null.
                val conf = Gson().fromJson(configJson.toString(), ShareConfig::class.java)
                // Each param is appended URL-encoded, after "?" when the path has no query yet and
                // "&" otherwise. For example, path "pages/a?x=1" with newsId=5 becomes
                // "pages/a?x=1&newsId=5&url=https%3A...". HashMap order is not defined.
                params.forEach {
                    val separator = if (conf.path.contains("?")) "&" else "?"
                    conf.path = "${conf.path}$separator${it.key}=${URLEncoder.encode(it.value, "UTF-8")}"
                }
                conf
            } else null
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Callback for direct shares. It holds the activity weakly, so mActivity.get() may be null
     * when onError runs, and that null is passed to AppUtils.isInstall as is.
     */
    private class CustomShareListener(activity: Activity) : UMShareListener {

        private val mActivity: WeakReference<Activity> = WeakReference(activity)

        override fun onStart(platform: SHARE_MEDIA) {

        }

        override fun onResult(platform: SHARE_MEDIA) {
            // Matched by enum name; a favorite save is only logged.
            if (platform.name == "WEIXIN_FAVORITE") {
                LogUtils.i("$platform 收藏成功啦")
            } else {
                // Success is logged only for platforms outside this list; the same list makes
                // errors from those platforms silent in onError.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS &&
                    platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE
                ) {
                    LogUtils.i("$platform 分享成功")
                }
            }
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS &&
                platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE
            ) {
                // A missing WeChat or QQ app takes precedence over the error message;
                // WEIXIN_CIRCLE also checks for the WEIXIN app.
                if ((platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) &&
                    !AppUtils.isInstall(mActivity.get(), SHARE_MEDIA.WEIXIN)
                ) {
                    MyToast.showMsg("安装微信，与好友分享弈智学堂精彩内容")
                } else if (platform == SHARE_MEDIA.QQ &&
                    !AppUtils.isInstall(mActivity.get(), SHARE_MEDIA.QQ)
                ) {
                    MyToast.showMsg("安装QQ，与好友分享弈智学堂精彩内容")
                } else {
                    // Otherwise the throwable's message is shown, or a generic failure toast when
                    // there is no throwable.
                    if (t != null) {
                        MyToast.showMsg(t.message)
                        LogUtils.d(t.message)
                    } else {
                        MyToast.showMsg("分享失败啦")
                    }
                }
            }
        }

        override fun onCancel(platform: SHARE_MEDIA) {

        }
    }

    /**
     * path is var so getShareConfig can append query parameters to the instance Gson created.
     * thumb is optional and is passed to UMImage as a string.
     */
    data class ShareConfig(val id: String, var path: String, val thumb: String?)

}
