/*
 * Opens the Matisse image picker from an activity or a fragment once write-external-storage
 * permission is held. Both invokeSelector overloads ask for the permission through EasyPermissions
 * with request code 1 and do not open the picker in that call, so the caller has to invoke again
 * after the grant. When permission is present they pass a Matisse bound to the host into doSelect.
 * doSelect configures the picker and launches it, and the chosen images return to the host's
 * result callback under code, which defaults to 10006.
 */
package com.elnora.teach.widget.imageSelect

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

import androidx.fragment.app.Fragment

import com.elnora.teach.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import kotlin.jvm.JvmStatic

import pub.devrel.easypermissions.EasyPermissions

object ImageSelectUtil {

    /**
     * JvmStatic lets Java call this overload statically. The fragment overload lacks it, so from
     * Java it needs ImageSelectUtil.INSTANCE.
     */
    @JvmStatic
    fun invokeSelector(activity: Activity, maxSelect: Int, code: Int = 10006) {
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(activity, "必要的权限", 1, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            doSelect(Matisse.from(activity), maxSelect, code)
        }
    }

    fun invokeSelector(fragment: Fragment, maxSelect: Int, code: Int = 10006) {
        // requireContext throws if the fragment is not attached.
        if (!EasyPermissions.hasPermissions(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(fragment, "必要的权限", 1, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            doSelect(Matisse.from(fragment), maxSelect, code)
        }
    }

    fun doSelect(matisse: Matisse, maxSelect: Int, code: Int) {
        matisse.choose(MimeType.ofImage(), false) // 选择 mime 的类型
            .theme(R.style.Matisse)                     // 主题
            .maxSelectable(maxSelect)                   // 图片选择的最多数量
            .capture(true)                              // 是否提供拍照功能
            .captureStrategy(                           // 存储到哪里
                CaptureStrategy(
                    true,
                    "com.elnora.teach.provider"
                )
            )
            .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)          // 屏幕方向
            .thumbnailScale(0.85f)//图片缩放比
            .imageEngine(GlideEngine())//加载引擎
            .forResult(code)
    }

}
