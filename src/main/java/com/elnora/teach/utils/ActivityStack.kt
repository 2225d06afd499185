/*
 * Keeps one process-wide record of activities in push order, oldest at the bottom and newest on
 * top. Callers push each activity as it is created and call removeActivity when it ends. The pop
 * methods both finish an activity and drop it from the record. The bulk-clearing loops work from
 * the oldest or newest end until a size check or an empty stack stops them.
 */
package com.elnora.teach.utils

import android.app.Activity
import com.evvino.yizhan.common.util.LogUtils
import java.util.Stack

//说明：ActivityStack信息统计
class ActivityStack private constructor() {
    companion object {
        val instance: ActivityStack = ActivityStack()
    }

    //activity栈
    val mActivityStack: Stack<Activity> by lazy {
        Stack<Activity>()
    }

    val stackSize: Int
        get() = mActivityStack.size

    /**
     * Activity入栈
     */
    @Synchronized
    fun pushActivity(activity: Activity) {
        mActivityStack.add(activity)
        LogUtils.d("ActivityStack->ADD Activity :${activity.localClassName}")
    }

    /**
     * Finishes the activity before removing it and ignores null. Unlike removeActivity, it neither
     * checks membership nor logs.
     */
    fun popActivity(activity: Activity?) {
        activity?.let {
            it.finish()
            mActivityStack.remove(it)
        }
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        return if (!mActivityStack.isEmpty()) {
            mActivityStack.lastElement()
        } else {
            null
        }
    }

    /**
     * 获取堆栈中第一个压入的Activity，栈为空时返回null
     */
    fun firstActivity(): Activity? {
        return if (!mActivityStack.isEmpty()) {
            mActivityStack.firstElement()
        } else {
            null
        }
    }

    /**
     * 清空Activity
     * 只保留栈顶的Activity，且仅当其类型为参数指定的类型时保留
     */
    fun popAllActivityExceptOne(cls: Class<*>) {
        // Pops from the oldest end until one entry remains. That top entry survives only if its
        // exact class equals cls, so subclasses do not match. Example: [A, B, C] with cls C
        // finishes A and B and keeps C; with cls A, all three are finished.
        while (true) {
            val activity =
                firstActivity() ?: break
            if (mActivityStack.size == 1) {
                if (activity.javaClass != cls) {
                    popActivity(activity)
                }
                break
            }
            popActivity(activity)
        }
    }

    /**
     * 除了栈顶的Activity外，清理其余所有
     */
    fun popAllActivityExceptTop() {
        // Uses the same oldest-first loop but keeps the last entry whatever its type; an empty
        // stack exits at once.
        while (true) {
            val activity =
                firstActivity() ?: break
            if (mActivityStack.size == 1) {
                break
            }
            popActivity(activity)
        }
    }

    /**
     * 清空全部Activity
     */
    fun popAllActivity() {
        // Pops newest-first until currentActivity returns null, so the stack always ends empty.
        while (true) {
            val activity =
                currentActivity() ?: break
            popActivity(activity)
        }
    }

    /**
     * 移除指定的Activity
     */
    fun removeActivity(activity: Activity) {
        // Drops the entry without finishing it, for activities that are already ending. The total
        // count is logged even when nothing was removed.
        if (mActivityStack.contains(activity)) {
            mActivityStack.remove(activity)
            LogUtils.d("ActivityStack->Remove Activity :${activity.localClassName}")
        }
        LogUtils.d("ActivityStack->Total count of Activities :${mActivityStack.size}")
    }
}
