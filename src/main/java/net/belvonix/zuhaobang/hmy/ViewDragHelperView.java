/*
 * A FrameLayout that lets one chosen child, targetView, be dragged with ViewDragHelper and keeps
 * it where it was dropped across later layouts. Touches inside the child's bounds are offered to
 * the helper for interception, and onTouchEvent feeds every event to it. DragCallback captures
 * only targetView, leaves its position unclamped during the drag and records its left and top in
 * capturedLeft and capturedTop. onLayout then places the child at that recorded position, clamped
 * to this view's bounds, so a relayout does not return it to its gravity position.
 */
package net.belvonix.zuhaobang.hmy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

public class ViewDragHelperView extends FrameLayout {
    public final String tag="ViewDragHelperView";
    private ViewDragHelper dragHelper;
    /**
     * Public and set from outside; while null, nothing can be captured and onLayout leaves the
     * children where FrameLayout placed them.
     */
    public View targetView ;
    /**
     * Last known left and top of targetView, shared between the drag callbacks and onLayout.
     */
    float capturedLeft;
    float capturedTop;
    public ViewDragHelperView(@NonNull Context context) {
        this(context, null);
    }

    public ViewDragHelperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDragHelperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        targetView = null;
        // NaN means no position has been recorded yet (a drag past the edge records one below 0).
        // onLayout then adopts the child's laid-out position.
        capturedLeft = Float.NaN;
        capturedTop = Float.NaN;

        // ViewDragHelper.Callback 是一个抽象类, DragCallback 则是处理触摸事件的回调, 可以说他的作用就是桥梁, 所有触摸事件
        // 都会经过 DragCallback, 可以进行具体的操作处理
        dragHelper = ViewDragHelper.create(this, new DragCallback());

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dragHelper 要处理所有分发过来的触摸事件
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here after ACTION_DOWN.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Uses getX and getY, which include translation, for the bounds test; touches outside the
        // target fall through to FrameLayout so other children still receive them.
        if (targetView != null) {
            if (event.getX() >= targetView.getX() && event.getX() <= targetView.getX() + targetView.getWidth() &&
                    event.getY() >= targetView.getY() && event.getY() <= targetView.getY() + targetView.getHeight()){
                // 事件处理
                return dragHelper.shouldInterceptTouchEvent(event);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 重写重新摆放 child 位置的方法
        if(targetView != null){
            if(Float.isNaN(capturedLeft)){
                capturedLeft = targetView.getLeft();
                capturedTop = targetView.getTop();
            }
            // 限制childView左边界不小于0
            capturedLeft = Math.max(0, capturedLeft);
            // 限制childView上边界不小于0
            capturedTop = Math.max(0, capturedTop);
            // 限制childView右边界不大于ViewGroup部分宽度
            capturedLeft = Math.min(getWidth() - targetView.getWidth(), capturedLeft);
            // 限制childView下边界不大于ViewGroup部分高度
            capturedTop = Math.min(getHeight() - targetView.getHeight(), capturedTop);
            // Example: this view 1000 wide, target 200 wide, recorded left 900: min(800, 900)
            // places it at 800. If the target is wider than this view, the min step runs last and
            // leaves a negative left.
            targetView.layout((int) capturedLeft,
                    (int)capturedTop,
                    (int)(capturedLeft + targetView.getWidth()),
                    (int)(capturedTop + targetView.getHeight()));
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while a settle animation is still moving the view; each
        // invalidate schedules another computeScroll for the next frame.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {


        // 该方法用来判断捕获的是哪个view，实现监听
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only targetView can be dragged; other children are ignored.
            return child == targetView;
        }


        // 拖动时记录 targetView 当前位置，left：目的地的X坐标，原样返回
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // ViewDragHelper calls this before moving the child, so these reads give the previous
            // step's position; onViewPositionChanged then records the new one.
            capturedLeft = targetView.getLeft();
            capturedTop = targetView.getTop();
            return left;
        }

        // 拖动时记录 targetView 当前位置，top：目的地的Y坐标，原样返回
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            capturedLeft = targetView.getLeft();
            capturedTop = targetView.getTop();
            return top;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Runs after each move, so this is the value onLayout will reuse.
            capturedLeft = targetView.getLeft();
            capturedTop = targetView.getTop();
        }

        // 捕获view释放
        @Override
        public void onViewReleased(final View releasedChild, float xvel, float yvel) {
            // xvel,和yvel 手指释放时的X,Y轴速度

            if (releasedChild == targetView) {
                // Settles at the current position, so a release applies no fling; the invalidate
                // below lets computeScroll run.
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), releasedChild.getTop());
            }
            capturedLeft = targetView.getLeft();
            capturedTop = targetView.getTop();
            invalidate();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Example: 1080 wide with a 200 wide target gives 880.
            return getWidth() - targetView.getWidth();
        }
        @Override
        public int getViewVerticalDragRange(View child) {
            // Positive, as the horizontal range, while the child is shorter than this view.
            return getHeight() - targetView.getHeight();
        }
    }



}
