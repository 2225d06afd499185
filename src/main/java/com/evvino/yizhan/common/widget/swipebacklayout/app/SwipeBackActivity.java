package com.evvino.yizhan.common.widget.swipebacklayout.app;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evvino.yizhan.common.widget.swipebacklayout.SwipeBackLayout;

/**
 * An activity that closes when swiped from the left edge: its window content is moved into a
 * SwipeBackLayout once the content view is set.
 */
public class SwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {

    /**
     * Null until onCreate; it is attached only in onPostCreate.
     */
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After onCreate, so the content view set there is what gets wrapped.
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void scrollToFinishActivity() {
        // Requires onPostCreate to have run, since mActivity is set by attachToActivity.
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
