/*
 * Wraps a message row whose only identified view is a TextView, reached through tvMessage after a
 * single mapBindings pass. The bind factory rejects views that are not tagged for the common
 * message layout. The constructor schedules an initial rebind, which only clears the dirty flags
 * because the layout binds no variables.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class CommonMessageItemBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final TextView tvMessage;

    /**
     * All bits are set until the constructor calls invalidateAll. After that, bit 0 is the only
     * flag in use.
     */
    private long mDirtyFlags = -1;
    private final RelativeLayout rootView;

    static {
        sViewsWithIds.put(R.id.tvMessage, 1);
    }

    public CommonMessageItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root in slot 0 and the message text in slot 1, as registered in the
        // static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootView = ((RelativeLayout) bindings[0]);
        // Drops the layout marker once the root has been located.
        this.rootView.setTag((Object)null);
        this.tvMessage = ((TextView) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial all-ones value, counts as pending.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static CommonMessageItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for any view whose tag is not this layout's marker, including a view with no tag.
        if (!"layout/item_common_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CommonMessageItemBinding(bindingComponent, view);
    }

}
