/*
 * A LinearLayout the user can drag around the screen; it moves itself by changing its own left and
 * top margins from raw touch coordinates. It registers itself as its own touch listener at
 * construction. onTouch records the finger's offset from the margins on ACTION_DOWN, moves the
 * margins on ACTION_MOVE within the screen size read from the Activity's display metrics, and on
 * ACTION_UP measures how long an unmoved press lasted. A delayed task is posted on press and
 * removed on move or release. viewX and viewY hold the last applied margins and feed both the
 * getters and the child-index calculation.
 */
package net.belvonix.zuhaobang.hmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

@SuppressLint("AppCompatCustomView")
public class MoveLinear extends LinearLayout implements View.OnTouchListener {

    /**
     * Cleared by the first ACTION_MOVE and reset on ACTION_DOWN, so the release branch runs only
     * for presses that never moved.
     */
    private boolean canClick = true;
    /**
     * Captured once, on the first touch where both are still 0, from the view's laid-out size;
     * later size changes are not picked up.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * Last margins applied by a drag; they start at 0, not at the initial 50 px margins, until the
     * first accepted move.
     */
    private int viewX = 0;
    private int viewY = 0;
    /**
     * Distance from the finger to the margins at ACTION_DOWN; subtracting it on move keeps the
     * same point of the view under the finger.
     */
    private int dragOffsetY;
    private int dragOffsetX;
    private long pressTime = 0;
    private long releaseTime = 0;
    /**
     * Child index under the finger from calculateOffset, refreshed on every touch event.
     */
    private int lastOffset = 0;
    private OnLongClickListener longClickListener = null;
    private Runnable longPressTask = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view.
     */
    private Handler handler = new Handler();
    /**
     * Must be an Activity, because getDisplayMetrics casts it.
     */
    private Context context;
    private ViewGroup rootView;

    public MoveLinear(Context context) {
        this(context, null);
    }

    //用来计算布局偏移量，子控件宽高为0时返回0
    private int calculateOffset(int rawX, int rawY, int childWidth, int childHeight) {
        // Integer division turns the distance from the view's edge into a child index. Horizontal:
        // viewX 100, rawX 350, childWidth 100 gives 2. Vertical subtracts two child heights first:
        // viewY 200, rawY 500, childHeight 50 gives (500-200-100)/50 = 4.
        int orientation = getOrientation();
        if (childWidth != 0 && childHeight != 0) {
            if (orientation == HORIZONTAL) { //水平
                return (rawX - viewX) / childWidth;
            }
            return (rawY - viewY - 2 * childHeight) / childHeight;
        }
        return 0;
    }

    public interface OnClickListener {
    }

    public interface OnLongClickListener {
    }

    /**
     * Reads the full display size through the Activity's WindowManager; onTouch calls it on every
     * event.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        Activity activity = (Activity) context;
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Starts the view 50 px from the left and top at wrap-content size; onTouch casts the params
     * back to LinearLayout.LayoutParams, so the view's params must stay of that type.
     */
    private void initLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 50;
        layoutParams.topMargin = 50;
        setLayoutParams(layoutParams);
        setOnTouchListener(this);
    }

    public void setOnClickListener(OnClickListener listener) {

    }

    public void setOnLongClickListener(OnLongClickListener longClickListener) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen-based, so they stay stable while the view moves under the
        // finger.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = v.getWidth();
            viewHeight = v.getHeight();
        }
        int orientation = getOrientation();//如果是水平方向则返回0，垂直方向则返回1
        ViewGroup viewGroup = (ViewGroup) v;
        int childCount = viewGroup.getChildCount();

        if (childCount > 0) {
            // Each child with a non-zero size overwrites lastOffset, so the last such child's size
            // decides the result.
            for (int i = 0; i < childCount; i++) {
                int childWidth = viewGroup.getChildAt(i).getWidth();
                int childHeight = viewGroup.getChildAt(i).getHeight();
                if (childWidth != 0 && childHeight != 0) {
                    lastOffset = calculateOffset(
                            rawX,
                            rawY,
                            childWidth,
                            childHeight);
                }
            }
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                canClick = true;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                // Example: a finger at rawX 300 with leftMargin 50 gives dragOffsetX 250; a move
                // to rawX 400 then yields left 150.
                dragOffsetX = rawX - params.leftMargin;
                dragOffsetY = rawY - params.topMargin;

                if (canClick) {//长按
                    pressTime = System.currentTimeMillis();
                    // Kept in a field so ACTION_MOVE and ACTION_UP can cancel the same task.
                    longPressTask = new Runnable() {
                        public void run() {
                            if (longClickListener != null) {

                            }
                        }
                    };
                    handler.postDelayed(longPressTask, 1500);//1.5秒内没有离开，则判定为长按
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                //如果手指是移动事件，则移除长按
                handler.removeCallbacks(longPressTask);
                canClick = false;
                int buttonCount;
                // buttonCount divides viewHeight in the bottom-edge test below. Horizontal layouts
                // use the full height.
                if (orientation == HORIZONTAL) {
                    buttonCount = 1; //水平按钮个数
                } else {
                    buttonCount = viewGroup.getChildCount();//按钮总个数
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                int left;
                // This only bounds left to 0..screenWidth; the check below decides whether it is
                // applied.
                if (rawX - dragOffsetX >= screenWidth) {//超出屏幕右边边界
                    left = screenWidth;
                } else {
                    left = Math.max(rawX - dragOffsetX, 0);//此处最小值是0
                }
                int top = Math.max(rawY - dragOffsetY, 0); //此处最小值是0
                // Rearranged, this accepts the new left only while left < screenWidth - viewWidth,
                // keeping the right edge on screen. Example: screen 1080, view 200: a left of 870
                // is applied, while 900 is not and the margin keeps its last value.
                if (rawX - dragOffsetX - viewWidth < screenWidth - viewWidth * 2) {
                    layoutParams.leftMargin = left;
                    viewX = left;
                }
                // Example: viewHeight 300 in a vertical layout of 3 children gives 100, so on a
                // 1920 px screen tops up to 1520 are applied; a horizontal layout, with divisor 1,
                // allows up to 1320.
                if (viewHeight / buttonCount + top <= screenHeight - viewHeight) {//若剩余高度不足则不移动
                    layoutParams.topMargin = top;
                    viewY = top;
                }
                // Reassigning the params requests a new layout with the updated margins.
                v.setLayoutParams(layoutParams);
                break;
            }
            //离开事件
            case MotionEvent.ACTION_UP:
                if (canClick) {
                    handler.removeCallbacks(longPressTask);
                    releaseTime = System.currentTimeMillis();
                    // Whole seconds between press and release, truncated by integer division.
                    long time = (releaseTime - pressTime) / 1000;
                    int res = (time < 2 ? -1 : (time == 2 ? 0 : 1));
                }
                break;
        }
        // Set through setRootView; invalidated after every event so the parent redraws.
        if (rootView != null) {
            rootView.invalidate();
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener after
        // ACTION_DOWN.
        return true;
    }

    public MoveLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    /**
     * Both getters return the last margins applied by a drag, or 0 before the first one.
     */
    public int getViewX() {
        return viewX;
    }

    public int getViewY() {
        return viewY;
    }
}
