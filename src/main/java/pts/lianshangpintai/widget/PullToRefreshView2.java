/*
 * Layout that turns an over-scroll of its first child into a pull gesture. onInterceptTouchEvent
 * takes over once the finger passes the touch slop while the child cannot scroll further that way.
 * onTouchEvent then shifts the layout's own scroll by half the finger distance and, on release,
 * calls the matching listener. After a listener fires, the offset stays until the caller invokes
 * the matching complete method.
 */
package pts.lianshangpintai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载更多的布局：第一个子View已在顶部时下拉调用头部监听，
 * 已在底部时上拉调用底部监听（手指抬起时）。
 */
public class PullToRefreshView2 extends LinearLayout {
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;   // 下拉刷新
    private static final int PULL_UP = 2;     // 上拉加载

    private final int touchSlop;
    private float downY;
    private int pullState = PULL_NONE;
    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;

    public PullToRefreshView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullState = PULL_NONE;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            pullState = pullStateFor(ev.getY() - downY);
        }
        // Returning true takes the rest of the gesture from the child, which receives
        // ACTION_CANCEL.
        return pullState != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullState == PULL_NONE) {
                    pullState = pullStateFor(ev.getY() - downY);
                }
                // 内容跟随手指移动一半距离
                int offset = (int) (downY - ev.getY()) / 2;
                if (pullState == PULL_DOWN) {
                    // min clamps at 0, so moving back above the start point can't push a down-pull
                    // upward; max does the same for up-pulls.
                    scrollTo(0, Math.min(offset, 0));
                } else if (pullState == PULL_UP) {
                    scrollTo(0, Math.max(offset, 0));
                }
                break;
            case MotionEvent.ACTION_UP:
                int state = pullState;
                pullState = PULL_NONE;
                if (state == PULL_DOWN && headerRefreshListener != null) {
                    headerRefreshListener.onHeaderRefresh(this);
                } else if (state == PULL_UP && footerRefreshListener != null) {
                    footerRefreshListener.onFooterRefresh(this);
                } else {
                    // With no pull or no listener, the content snaps back at once.
                    scrollTo(0, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pullState = PULL_NONE;
                scrollTo(0, 0);
                break;
        }
        // Always consumes the event, so later events of the gesture keep arriving here.
        return true;
    }

    // 超过滑动阈值且内容不能再朝该方向滚动时开始拉动
    private int pullStateFor(float dy) {
        View content = getChildAt(0);
        // canScrollVertically(-1) is false when the child is at its top, and a missing child
        // counts as being at both ends.
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            return PULL_DOWN;
        }
        if (dy < -touchSlop && (content == null || !content.canScrollVertically(1))) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    public void onHeaderRefreshComplete() {
        scrollTo(0, 0);
    }

    public void onFooterRefreshComplete() {
        scrollTo(0, 0);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerRefreshListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView2 view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView2 view);
    }
}
