// Stand-in for the host's TV RecyclerView: OK/centre clicks on the focused item go to an item listener, a key hook
// runs first, focus stays inside on the sides where leaving is off, and the focused position can be set and
// remembered.
package com.alvabex.tv.plugin.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class CommonRecyclerView extends RecyclerView {
    public interface IOnItemListener {
        void onItemClick(RecyclerView parent, View itemView, int position);


        /** No-op base for listeners that handle only some events. */
        abstract class Stub implements IOnItemListener {
            @Override public void onItemClick(RecyclerView parent, View itemView, int position) { }
        }
    }

    public interface OnDispatchKeyEvent {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    private IOnItemListener itemListener;
    private OnDispatchKeyEvent keyHook;
    private boolean outLeft = true, outUp = true, outRight = true, outDown = true;
    private boolean rememberFocus, shakeWhenReachBorder, needHelpFocus, resolveRightFocus, resolveRightWithoutScroll;
    private int focusPosition = NO_POSITION;

    public CommonRecyclerView(Context context) { this(context, null); }

    public CommonRecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CommonRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setOnItemListener(IOnItemListener listener) { itemListener = listener; }

    public void setOnDispatchKeyEvent(OnDispatchKeyEvent hook) { keyHook = hook; }

    /** Whether focus may leave the list to the left, up, right and down. */
    public void setFocusOut(boolean left, boolean up, boolean right, boolean down) {
        outLeft = left;
        outUp = up;
        outRight = right;
        outDown = down;
    }

    public void setShakeWhenReachBorder(boolean shake) { shakeWhenReachBorder = shake; }

    public void setRememberCurrentFocus(boolean remember) { rememberFocus = remember; }

    public void setNeedHelpFocus(boolean help) { needHelpFocus = help; }

    public void setResolveRightFocus(boolean resolve) { resolveRightFocus = resolve; }

    public void setResolveRightFocusWithoutScroll(boolean resolve) { resolveRightWithoutScroll = resolve; }

    /** Forgets the remembered focus position. */
    public void resetStatus() { focusPosition = NO_POSITION; }

    /** Scrolls to the position and focuses its item once laid out. */
    public void setCurrentFocusPosition(int position) {
        focusPosition = position;
        scrollToPosition(position);
        post(() -> {
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder != null) holder.itemView.requestFocus();
        });
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) focusPosition = position;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyHook != null && keyHook.dispatchKeyEvent(event)) return true;
        int code = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_UP && itemListener != null
                && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)) {
            View focused = getFocusedChild();
            int position = focused == null ? NO_POSITION : getChildAdapterPosition(focused);
            if (position != NO_POSITION) {
                itemListener.onItemClick(this, focused, position);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        boolean inside = next != null && isDescendant(next);
        if (inside || allowOut(direction)) return next;
        return focused;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && rememberFocus && focusPosition != NO_POSITION) setCurrentFocusPosition(focusPosition);
    }

    private boolean allowOut(int direction) {
        switch (direction) {
            case FOCUS_LEFT: return outLeft;
            case FOCUS_UP: return outUp;
            case FOCUS_RIGHT: return outRight;
            case FOCUS_DOWN: return outDown;
            default: return true;
        }
    }

    private boolean isDescendant(View view) {
        for (Object p = view; p instanceof View; p = ((View) p).getParent()) {
            if (p == this) return true;
        }
        return false;
    }
}
