/*
 * Requests runtime permissions that are passed in through an Intent, and reports success to a
 * listener held in a static field. start stores the listener in the companion, puts the permission
 * list into the extra and launches the activity. onCreate filters out permissions that are already
 * granted. It then either requests the rest with code 1024 or finishes at once.
 * onRequestPermissionsResult checks the grant results, and finishWithResult closes the activity,
 * calling allow() only when everything was granted. start must run before the activity is created,
 * so that the lateinit listener is set.
 */
package com.sensetime.heze.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi

import app.core.permission.listener.PermissionListener

/**
 * Name：PermissionAcquireActivity
 * Description：动态权限申请
 */
@RequiresApi(Build.VERSION_CODES.M)
class PermissionAcquireActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reassigning window.attributes is what makes the changed alpha take effect on the window.
        window.attributes = window.attributes.apply {
            alpha = 1f
        }
        val sdkVersion = Build.VERSION.SDK_INT
        intent?.let {
            val permissionList = it.getStringArrayListExtra(permissionListKey)

            //创建没有被授予权限的集合
            val unGrantedPermissionList = ArrayList<String>()
            // A missing extra gives a null list, which leaves the ungranted list empty, so the
            // activity finishes with success at once.
            permissionList?.forEach { permission ->
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    //把这个权限放进容器里面，用官方提供的方法就可以一次性把所有的权限一起申请了
                    unGrantedPermissionList.add(permission) // add the perm to the collection of unGranted
                }
            }

            var allGranted = true
            // 如果没有授权的权限集合的长度不等于0，说明就需要授权
            if (unGrantedPermissionList.size != 0) {
                allGranted = false
                //请求授权     参数1：容器类型     参数2：请求码,会传递到下面的回调方法中
                requestPermissions(unGrantedPermissionList.toTypedArray(), 1024)
            }
            //如果全部权限已经申请授权了，直接下一步操作
            if (allGranted) {
                finishWithResult(true)
            }
        }
    }

    companion object {
        // Notified once all requested permissions are granted.
        lateinit var sPermissionListener: PermissionListener

        // A key for the permission list in the Intent extra.
        const val permissionListKey = "key_permission_list"

        @JvmStatic
        fun start(context: Context, permissionList: ArrayList<String>, permissionListener: PermissionListener) {
            // The listener is stored statically, so a second start call replaces the listener that
            // any pending request will notify.
            sPermissionListener = permissionListener
            with(Intent()) {
                putStringArrayListExtra(permissionListKey, permissionList)
                setClass(context, PermissionAcquireActivity::class.java)
                context.startActivity(this)
            }
        }
    }

    /**
     * 请求权限的回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with any other request code are ignored, and the activity stays open.
        if (requestCode == 1024) {
            if (allGranted(grantResults)) {//如果同意权限
                finishWithResult(true)//允许权限，就调用接口方法里面的允许权限代码
            } else {//如果不同意
                finishWithResult(false)//拒绝权限，直接结束
            }
        }
    }

    /**
     * @param grantResults 授权结果
     * @return true/false
     */
    fun allGranted(grantResults: IntArray): Boolean {
        // An empty result array, as from a cancelled request, grants nothing.
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return grantResults.isNotEmpty()
    }

    /**
     * When allow is false, the activity only finishes and the listener is not told.
     */
    fun finishWithResult(allow: Boolean) {
        finish()
        if (allow) {
            sPermissionListener.allow()
        }
    }
}
