// Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout): a
// ViewGroup that fills itself with its content child and slides in a drawer child (one with a
// horizontal layout_gravity) over it. Listeners hear onDrawerOpened and onDrawerClosed. A tap
// beside an open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends ViewGroup {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private Drawable shadow;
    private View openDrawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerShadow(int shadowResId, int gravity) {
        shadow = getContext().getDrawable(shadowResId);
        invalidate();
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public void closeDrawer(View drawerView) {
        if (openDrawer != drawerView) {
            return;
        }
        openDrawer = null;
        drawerView.setVisibility(INVISIBLE);
        requestLayout();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerClosed(drawerView);
        }
    }

    public void openDrawer(int gravity) {
        View drawerView = findDrawer(gravity);
        if (drawerView == null || openDrawer == drawerView) {
            return;
        }
        if (openDrawer != null) {
            closeDrawer(openDrawer);
        }
        openDrawer = drawerView;
        drawerView.setVisibility(VISIBLE);
        requestLayout();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerOpened(drawerView);
        }
    }

    public void closeDrawer(int gravity) {
        View drawerView = findDrawer(gravity);
        if (drawerView != null) {
            closeDrawer(drawerView);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawerView = findDrawer(gravity);
        return drawerView != null && openDrawer == drawerView;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int k = 0; k < getChildCount(); k++) {
            if (side != 0 && side == drawerSide(getChildAt(k))) {
                return getChildAt(k);
            }
        }
        return null;
    }

    private int drawerSide(View child) {
        return Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerSide(child) != 0 && child != openDrawer) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = drawerSide(child) == 0 || lp.width < 0 ? width - lp.leftMargin - lp.rightMargin : lp.width;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int left;
            switch (drawerSide(child)) {
                case Gravity.LEFT:
                    left = child == openDrawer ? 0 : -w;
                    break;
                case Gravity.RIGHT:
                    left = child == openDrawer ? width - w : width;
                    break;
                default:
                    left = lp.leftMargin;
            }
            child.layout(left, lp.topMargin, left + w, lp.topMargin + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (openDrawer != null && drawerSide(child) == 0) {
            canvas.drawColor(0x99000000);
            if (shadow != null) {
                int w = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : 0;
                shadow.setBounds(openDrawer.getRight(), openDrawer.getTop(), openDrawer.getRight() + w, openDrawer.getBottom());
                shadow.draw(canvas);
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return openDrawer != null && !isOverDrawer(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (openDrawer != null && ev.getActionMasked() == MotionEvent.ACTION_UP && !isOverDrawer(ev)) {
            closeDrawer(openDrawer);
        }
        return openDrawer != null;
    }

    private boolean isOverDrawer(MotionEvent ev) {
        return ev.getX() >= openDrawer.getLeft() && ev.getX() < openDrawer.getRight();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(new MarginLayoutParams(p));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
