package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

/**
 * Binding for item_number_contact: a number with a hint text.
 */
public class ItemNumberContactBinding extends android.a.g
{
    private static final  android.a.g.b sIncludes = null;
    /**
     * tvNumber takes slot 1 and tvHint slot 2. The constructor reads them at those indices.
     */
    private static final  SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 makes e() true until c() first runs.
     */
    private long mDirtyFlags = -1;
    private final  RelativeLayout rootLayout;
    public final  TextView tvHint;
    public final  TextView tvNumber;

    static {
        ItemNumberContactBinding.sViewsWithIds.put(R.id.tvNumber, 1);
        ItemNumberContactBinding.sViewsWithIds.put(R.id.tvHint, 2);
    }

    public ItemNumberContactBinding(final android.a.d bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // The size 3 is the two ids plus the root in slot 0.
        final Object[] views = a(bindingComponent, view, 3, ItemNumberContactBinding.sIncludes, ItemNumberContactBinding.sViewsWithIds);
        this.rootLayout = (RelativeLayout)views[0];
        // Clears the root's tag after the views have been read.
        this.rootLayout.setTag(null);
        this.tvHint = (TextView)views[2];
        this.tvNumber = (TextView)views[1];
        this.a(view);
        this.d();
    }

    public static ItemNumberContactBinding bind(final View view, final android.a.d bindingComponent) {
        // Only a view tagged item_number_contact binds. Any other tag, null included, throws.
        if (!"layout/item_number_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemNumberContactBinding(bindingComponent, view);
    }

    @Override
    protected void c() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean e() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void d() {
        // Assigns 1 under the lock, then calls g() outside the lock.
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.g();
    }
}
