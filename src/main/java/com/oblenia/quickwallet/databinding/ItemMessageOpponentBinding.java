/*
 * Binds an item_message_opponent row: a LinearLayout root holding a RelativeLayout with two
 * TextViews. bind() checks the root's tag, then the constructor maps the view tree into a
 * four-slot array and casts each slot into a public field. invalidateAll(), hasPendingBindings()
 * and executeBindings() coordinate through mDirtyFlags under the object's lock.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemMessageOpponentBinding extends android.databinding.ViewDataBinding
{
    private static final  android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * rlMessage, tvChatMessage and tvMessageTime take slots 1 to 3. The constructor's casts rely
     * on these exact indexes.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1;
    public final  LinearLayout rootLayout;
    public final  RelativeLayout rlMessage;
    public final  TextView tvChatMessage;
    public final  TextView tvMessageTime;

    static {
        ItemMessageOpponentBinding.sViewsWithIds.put(R.id.rlMessage, 1);
        ItemMessageOpponentBinding.sViewsWithIds.put(R.id.tvChatMessage, 2);
        ItemMessageOpponentBinding.sViewsWithIds.put(R.id.tvMessageTime, 3);
    }

    public ItemMessageOpponentBinding(final android.databinding.DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // The count of 4 covers the root at index 0 plus the three ids.
        final Object[] views = mapBindings(bindingComponent, view, 4, ItemMessageOpponentBinding.sIncludes, ItemMessageOpponentBinding.sViewsWithIds);
        this.rootLayout = (LinearLayout)views[0];
        // Drops the layout tag once construction has read it, so bind() on the same view a second
        // time throws.
        this.rootLayout.setTag(null);
        this.rlMessage = (RelativeLayout)views[1];
        this.tvChatMessage = (TextView)views[2];
        this.tvMessageTime = (TextView)views[3];
        // Stores this binding on the root view so it can be found from the view later.
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Only a root tagged layout/item_message_opponent_0 is accepted; anything else throws
     * RuntimeException with the tag shown.
     */
    public static ItemMessageOpponentBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_message_opponent_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMessageOpponentBinding(bindingComponent, view);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Sets 1 under the lock and calls requestRebind() afterwards, outside the lock.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
