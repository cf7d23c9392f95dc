package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

/**
 * Views of the layout tagged "layout/item_group_settle_0", whose tag differs from this class name.
 */
public class SettleUpBinding extends android.a.g {
    private static final android.a.g.b sIncludes = null;
    public final View colorTransaction;
    private long mDirtyFlags;
    /**
     * Public, so callers can reach the root layout directly.
     */
    public final RelativeLayout mboundView0;
    public final TextView tvDescription;
    public final TextView tvDetails;
    public final TextView tvPaymentText;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        // Index 0 is the root, so these run from 1 to 4, each matching the slot cast in the
        // constructor.
        sViewsWithIds.put(R.id.colorTransaction, 1);
        sViewsWithIds.put(R.id.tvDescription, 2);
        sViewsWithIds.put(R.id.tvDetails, 3);
        sViewsWithIds.put(R.id.tvPaymentText, 4);
    }

    public SettleUpBinding(android.a.d bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // -1 sets every bit, so the binding counts as pending until d() sets it to 1.
        this.mDirtyFlags = -1;
        // 5 slots: the root plus four ids.
        Object[] bindings = a(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        // colorTransaction is typed as a plain View, so any view class in the layout fits the
        // cast.
        this.colorTransaction = (View) bindings[1];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDescription = (TextView) bindings[2];
        this.tvDetails = (TextView) bindings[3];
        this.tvPaymentText = (TextView) bindings[4];
        a(view);
        d();
    }

    @Override
    public void d() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        g();
    }

    @Override
    public boolean e() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void c() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static SettleUpBinding inflate(View view, android.a.d component) {
        // Any other tag, including a missing one, throws a RuntimeException.
        if ("layout/item_group_settle_0".equals(view.getTag())) {
            return new SettleUpBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
