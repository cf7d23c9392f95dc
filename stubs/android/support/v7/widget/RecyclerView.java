// Stand-in for the support library's RecyclerView: a LinearLayout holding one bound ViewHolder per adapter item, as direct children in adapter order, kept in step with the adapter's notify calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends LinearLayout {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    // holders.get(i) shows item i; its itemView is child i.
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnItemTouchListener> onItemTouchListeners = new ArrayList<>();
    private OnItemTouchListener activeOnItemTouchListener;
    private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    private int pendingScrollPosition = NO_POSITION;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        while (!holders.isEmpty()) {
            removeHolder(holders.size() - 1);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        dataSetChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Rows are shown only once both an adapter and a layout manager are set. */
    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        applyLayoutManager();
        dataSetChanged();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    void applyLayoutManager() {
        // Any other layout manager leaves the orientation and gravity unchanged, so rows still
        // stack in one line, unlike the library, where the manager itself places the rows.
        if (!(layout instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linear = (LinearLayoutManager) layout;
        boolean vertical = linear.orientation == LinearLayoutManager.VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        int main = linear.stackFromEnd ? (vertical ? Gravity.BOTTOM : Gravity.END) : (vertical ? Gravity.TOP : Gravity.START);
        setGravity(main | (vertical ? Gravity.START : Gravity.TOP));
    }

    private boolean showsRows() {
        return adapter != null && layout != null;
    }

    private void dataSetChanged() {
        if (!showsRows()) {
            while (!holders.isEmpty()) {
                removeHolder(holders.size() - 1);
            }
            return;
        }
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            removeHolder(holders.size() - 1);
        }
        for (int i = 0; i < count; i++) {
            rebind(i);
        }
    }

    private void itemRangeChanged(int positionStart, int itemCount) {
        if (showsRows()) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                rebind(i);
            }
        }
    }

    private void itemRangeInserted(int positionStart, int itemCount) {
        if (showsRows()) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                insertHolder(i);
            }
        }
    }

    private void itemRangeRemoved(int positionStart, int itemCount) {
        if (showsRows()) {
            for (int i = 0; i < itemCount; i++) {
                removeHolder(positionStart);
            }
        }
    }

    /** Binds item position into its holder, replacing the holder if missing or of another view type. */
    private void rebind(int position) {
        if (position < holders.size() && holders.get(position).itemViewType == adapter.getItemViewType(position)) {
            adapter.onBindViewHolder(holders.get(position), position);
            return;
        }
        if (position < holders.size()) {
            removeHolder(position);
        }
        insertHolder(position);
    }

    private void insertHolder(int position) {
        int viewType = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
        holder.itemViewType = viewType;
        holder.recyclerView = this;
        holders.add(position, holder);
        addView(holder.itemView, position);
        adapter.onBindViewHolder(holder, position);
    }

    private void removeHolder(int position) {
        ViewHolder holder = holders.remove(position);
        holder.recyclerView = null;
        removeView(holder.itemView);
    }

    /** Scrolls (at the next layout) just enough to show the row at position. */
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        // No animation here: the library's smoothScrollToPosition animates the scroll.
        scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollPosition >= 0 && pendingScrollPosition < holders.size()) {
            View row = holders.get(pendingScrollPosition).itemView;
            if (getOrientation() == VERTICAL) {
                if (row.getTop() < getScrollY()) {
                    scrollTo(getScrollX(), row.getTop());
                } else if (row.getBottom() > getScrollY() + getHeight()) {
                    scrollTo(getScrollX(), row.getBottom() - getHeight());
                }
            } else {
                if (row.getLeft() < getScrollX()) {
                    scrollTo(row.getLeft(), getScrollY());
                } else if (row.getRight() > getScrollX() + getWidth()) {
                    scrollTo(row.getRight() - getWidth(), getScrollY());
                }
            }
        }
        pendingScrollPosition = NO_POSITION;
    }

    /** Rows get their own size along the list (a list's rows may run past its end). */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int horizontalPadding = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
        int verticalPadding = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
        if (getOrientation() == VERTICAL) {
            child.measure(getChildMeasureSpec(parentWidthMeasureSpec, horizontalPadding, lp.width),
                    alongListSpec(parentHeightMeasureSpec, verticalPadding, lp.height));
        } else {
            child.measure(alongListSpec(parentWidthMeasureSpec, horizontalPadding, lp.width),
                    getChildMeasureSpec(parentHeightMeasureSpec, verticalPadding, lp.height));
        }
    }

    private static int alongListSpec(int parentSpec, int padding, int childDimension) {
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (childDimension == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(parentSpec) != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentSpec) - padding), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    public View findChildViewUnder(float x, float y) {
        float contentX = x + getScrollX();
        float contentY = y + getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (contentX >= left && contentX <= left + child.getWidth() && contentY >= top && contentY <= top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    public void addItemDecoration(ItemDecoration decor) {
        itemDecorations.add(decor);
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        itemDecorations.remove(decor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : itemDecorations) {
            decor.onDraw(c, this);
        }
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        onItemTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        onItemTouchListeners.remove(listener);
        if (activeOnItemTouchListener == listener) {
            activeOnItemTouchListener = null;
        }
    }

    /** The first listener that claims a gesture gets the rest of it. */
    private boolean claimGesture(MotionEvent e) {
        for (OnItemTouchListener listener : new ArrayList<>(onItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e)) {
                activeOnItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            activeOnItemTouchListener = null;
        }
        return claimGesture(e) && action != MotionEvent.ACTION_CANCEL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (activeOnItemTouchListener == null && action != MotionEvent.ACTION_DOWN) {
            claimGesture(e);
        }
        if (activeOnItemTouchListener != null) {
            activeOnItemTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeOnItemTouchListener = null;
            }
        }
        // Returns true for every event but never scrolls; the library's RecyclerView scrolls and
        // flings on a drag by itself.
        return true;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Rows are created, bound and removed at once inside each notify call here, whereas the
         * library queues the changes and binds at its next layout pass.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.dataSetChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.itemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.itemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.itemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;
        RecyclerView recyclerView;

        /**
         * A null itemView is accepted here, while the library's ViewHolder throws
         * IllegalArgumentException.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The holder's row index, or NO_POSITION once its row is gone. */
        public final int getAdapterPosition() {
            return recyclerView == null ? NO_POSITION : recyclerView.holders.indexOf(this);
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    // Decorations here only draw beneath the rows: there is no onDrawOver or getItemOffsets, so
    // they never add space around rows as the library's decorations can.
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }
}
