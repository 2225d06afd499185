/*
 * Shows a bottom sheet of share targets for one link. showDialog packs the url, title, description
 * and a comma-separated platform list into the fragment's arguments and commits an add
 * transaction. onCreateDialog then inflates the layout, and initView reads those arguments back.
 * It reveals the icon and label pair for each listed platform and wires each icon to a ShareUtil
 * share call followed by dismissal. The QQ target first checks write-external-storage permission
 * through EasyPermissions and asks for it instead of sharing when it is missing.
 */
package com.elnora.teach.utils.widget

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elnora.teach.R
import com.elnora.teach.utils.ShareUtil
import com.umeng.socialize.bean.SHARE_MEDIA

import pub.devrel.easypermissions.EasyPermissions

class ShareBottomDialog : BottomSheetDialogFragment() {

    /**
     * Configures the inflated view in initView before it becomes the dialog's content, so
     * visibility and listeners are set before the sheet shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val view = View.inflate(context, R.layout.dialog_share_bottom, null)
        initView(view)
        dialog.setContentView(view)
        return dialog
    }

    private fun initView(view: View) {
        val arguments = this.arguments
        if (arguments != null) {
            // Without a URL there is nothing to share. Returning here leaves the layout
            // unconfigured, with no icons revealed and no click listeners, not even Cancel.
            val url = arguments.getString("URL") ?: return
            val title = arguments.getString("TITLE")
            val description = arguments.getString("DESCRIPTION")
            val platform = arguments.getString("PLATFORM")
            // PLATFORM tokens are matched exactly. For example "WEIXIN,QQ" reveals only the WeChat
            // and QQ pairs. Unknown tokens, or ones with spaces such as " QQ", match no branch and
            // are ignored.
            if (!TextUtils.isEmpty(platform)) {
                val strPlatforms = platform!!.split(",")
                for (str in strPlatforms) {
                    when (str) {
                        "WEIXIN" -> {
                            view.findViewById<ImageView>(R.id.ivWeChat)!!.visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tvWeChat)!!.visibility = View.VISIBLE
                        }
                        "QQ" -> {
                            view.findViewById<ImageView>(R.id.ivQQ)!!.visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tvQQ)!!.visibility = View.VISIBLE
                        }
                        "SINA" -> {
                            view.findViewById<ImageView>(R.id.ivWeibo)!!.visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tvWeibo)!!.visibility = View.VISIBLE
                        }
                        "CIRCLE" -> {
                            view.findViewById<ImageView>(R.id.ivCircle)!!.visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tvCircle)!!.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Gives the sheet's content full width and a fixed height taken from the dp_144
            // dimension.
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_144))

            // Every button dismisses with dismissAllowingStateLoss, so closing does not throw
            // after the host's state has been saved.
            view.findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { dismissAllowingStateLoss() }

            view.findViewById<ImageView>(R.id.ivWeibo)!!.setOnClickListener {
                // A missing title becomes an empty string, while the description is passed through
                // unchanged and may be null.
                ShareUtil.instance.shareLinkWithoutDisplay(activity!!, url, title ?: "", description, SHARE_MEDIA.SINA)
                dismissAllowingStateLoss()
            }

            view.findViewById<ImageView>(R.id.ivQQ)!!.setOnClickListener {
                // When permission is missing, the result goes to the activity under request code
                // 0. The dialog stays open, so the user can tap QQ again once permission is
                // granted.
                if (!EasyPermissions.hasPermissions(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(activity!!, "必要的权限", 0, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    ShareUtil.instance.shareLinkWithoutDisplay(activity!!, url, title ?: "", description, SHARE_MEDIA.QQ)
                    dismissAllowingStateLoss()
                }
            }

            view.findViewById<ImageView>(R.id.ivCircle)!!.setOnClickListener {
                ShareUtil.instance.shareLinkWithoutDisplay(activity!!, url, title ?: "", description, SHARE_MEDIA.WEIXIN_CIRCLE)
                dismissAllowingStateLoss()
            }

            view.findViewById<ImageView>(R.id.ivWeChat)!!.setOnClickListener {
                ShareUtil.instance.shareLinkWithoutDisplay(activity!!, url, title ?: "", description, SHARE_MEDIA.WEIXIN)
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        /**
         * Callers create the sheet here and never construct it directly, since initView depends on
         * the argument keys set below.
         */
        fun showDialog(
            fragmentManager: FragmentManager,
            url: String,
            title: String,
            description: String?,
            platform: String
        ) {
            val shareBottomDialog = ShareBottomDialog()
            val bundle = Bundle()
            bundle.putString("URL", url)
            bundle.putString("TITLE", title)
            bundle.putString("DESCRIPTION", description)
            bundle.putString("PLATFORM", platform)
            shareBottomDialog.arguments = bundle
            val transaction = fragmentManager.beginTransaction()
            // The fragment is added under the tag "ShareBottomDialog". commitAllowingStateLoss
            // keeps a late call from throwing, but the sheet may then not survive state
            // restoration.
            transaction.add(shareBottomDialog, "ShareBottomDialog")
            transaction.commitAllowingStateLoss()
        }
    }

}
