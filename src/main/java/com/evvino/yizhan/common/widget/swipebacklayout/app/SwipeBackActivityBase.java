package com.evvino.yizhan.common.widget.swipebacklayout.app;

import com.evvino.yizhan.common.widget.swipebacklayout.SwipeBackLayout;

/**
 *
 * 这个接口是必须要实现的，主要是提供两个方法：
 *  1、获取SwipeBackLayout控件
 *  2、如果滑动后要关闭activity，需要调用Activity的finish()方法，这里是scrollToFinishActivity
 *
 */
public interface SwipeBackActivityBase {
	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();

	/**
	 * Called when a swipe should close the activity.
	 */
	public abstract void scrollToFinishActivity();

}
