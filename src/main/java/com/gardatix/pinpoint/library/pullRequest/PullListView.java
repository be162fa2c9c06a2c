package com.gardatix.pinpoint.library.pullRequest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatix.pinpoint.R;

/**
 * A list with a header that the user pulls down to refresh and a footer that loads more rows.
 * Pulling the header past its height and letting go starts a refresh (onRefresh); pulling up at
 * the end of the list, or tapping the footer, loads more (onLoadMore). The owner ends each with
 * stopRefresh / stopLoadMore. The header sits at list position 0.
 */
public class PullListView extends ListView {

    public interface PullListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RESISTANCE = 1.8f;

    private PullListViewListener mListener;
    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderHint;
    private final TextView mFooter;
    private final int mHeaderFullHeight;
    private int mHeaderHeight;
    private int mHintNormal = R.string.PULL_LIST_PULL;
    private int mHintReady = R.string.PULL_LIST_RELEASE;
    private int mHintLoading = R.string.PULL_LIST_LOADING;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mLastY = -1;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeaderFullHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderHint = new TextView(context);
        mHeaderHint.setPadding(mHeaderFullHeight / 4, 0, 0, 0);
        mHeader.addView(mHeaderProgress);
        mHeader.addView(mHeaderHint);
        setHeaderHeight(0);
        addHeaderView(mHeader, null, false);

        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setMinHeight(mHeaderFullHeight);
        mFooter.setText(R.string.PULL_LIST_LOAD_MORE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooter.setVisibility(GONE);
        addFooterView(mFooter, null, false);
    }

    public void setXListViewListener(PullListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnabled = enable;
        if (!enable) {
            hideFooter(true);
        }
    }

    public void hideFooter(boolean hide) {
        mFooter.setVisibility(hide ? GONE : VISIBLE);
    }

    /** The header's texts while pulling, once pulled far enough, and while refreshing. */
    public void setHeaderHintText(int normal, int ready, int loading) {
        mHintNormal = normal;
        mHintReady = ready;
        mHintLoading = loading;
        updateHeader();
    }

    /**
     * Shows the header as refreshing (state 1) or hides it (state 0), after the given delay in
     * milliseconds, or at once when the delay is null.
     */
    public void moveHeader(final int state, Integer delay) {
        Runnable move = new Runnable() {
            @Override
            public void run() {
                mRefreshing = state == 1;
                setHeaderHeight(mRefreshing ? mHeaderFullHeight : 0);
            }
        };
        if (delay == null) {
            move.run();
        } else {
            postDelayed(move, delay);
        }
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        mLoadingMore = false;
        mFooter.setText(R.string.PULL_LIST_LOAD_MORE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mPullRefreshEnabled && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (mHeaderHeight + deltaY / PULL_RESISTANCE));
                    return true;
                }
                if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            default:
                mLastY = -1;
                if (!mRefreshing && mHeaderHeight > 0) {
                    if (mPullRefreshEnabled && mHeaderHeight >= mHeaderFullHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderFullHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        if (mPullLoadEnabled && !mLoadingMore && mFooter.getVisibility() == VISIBLE) {
            mLoadingMore = true;
            mFooter.setText(mHintLoading);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        updateHeader();
    }

    private void updateHeader() {
        mHeaderProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
        mHeaderHint.setText(mRefreshing ? mHintLoading : mHeaderHeight >= mHeaderFullHeight ? mHintReady : mHintNormal);
    }
}
