/* Stand-in for HListView 1.2's AbsHListView: only the members this app calls. Lays one child per adapter
   item out in a horizontal row (rebuilt on setAdapter and on notifyDataSetChanged), scrolls sideways by
   drag or by moving the selection with the d-pad, and hands clicks and long clicks on the items, or
   d-pad centre/enter on the selected one, to the item listeners. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * Builds a child for every adapter item at once, passing null as the convert view each time, and a
 * drag scrolls only while the finger moves, with no fling afterwards, unlike HListView, which
 * creates just the visible children, reuses them as they scroll off, and keeps flinging after a
 * fast drag.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private Drawable mSelector;
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    private final OnClickListener mItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = indexOfChild(v);
            performItemClick(v, position, mAdapter.getItemId(position));
        }
    };

    private final OnLongClickListener mItemLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = indexOfChild(v);
            return performItemLongClick(v, position, mAdapter.getItemId(position));
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(true);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mSelectedPosition = INVALID_POSITION;
        scrollTo(0, 0);
        populate();
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            mSelectedPosition = position;
            scrollToShow(getChildAt(position));
            invalidate();
        }
    }

    /** Drawn behind the selected item while the list has focus. */
    public void setSelector(Drawable selector) {
        mSelector = selector;
        invalidate();
    }

    private void populate() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            if (!child.hasOnClickListeners()) {
                child.setOnClickListener(mItemClick);
                child.setOnLongClickListener(mItemLongClick);
            }
            addView(child);
        }
        if (mSelectedPosition >= count || (mSelectedPosition < 0 && count > 0)) {
            mSelectedPosition = count > 0 ? Math.min(Math.max(mSelectedPosition, 0), count - 1) : INVALID_POSITION;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, unbounded, heightMeasureSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        scrollTo(getScrollX(), 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, computeHorizontalScrollRange() - getWidth())), 0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        int count = getChildCount();
        return count == 0 ? getWidth() : getChildAt(count - 1).getRight() + getPaddingRight();
    }

    private void scrollToShow(View child) {
        if (child.getRight() - getScrollX() > getWidth() - getPaddingRight()) {
            scrollTo(child.getRight() + getPaddingRight() - getWidth(), 0);
        } else if (child.getLeft() - getScrollX() < getPaddingLeft()) {
            scrollTo(child.getLeft() - getPaddingLeft(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selected = getSelectedView();
        if (mSelector != null && selected != null && hasFocus()) {
            mSelector.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mSelectedPosition > 0) {
                    setSelection(mSelectedPosition - 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mSelectedPosition < getChildCount() - 1) {
                    setSelection(mSelectedPosition + 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (getSelectedView() != null) {
                    event.startTracking();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        View selected = getSelectedView();
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && selected != null) {
            performItemLongClick(selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        View selected = getSelectedView();
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && selected != null) {
            if (!event.isCanceled()) {
                performItemClick(selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mLastX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mDragging = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollTo(getScrollX() + Math.round(mLastX - ev.getX()), 0);
            mLastX = ev.getX();
        }
        return true;
    }
}
