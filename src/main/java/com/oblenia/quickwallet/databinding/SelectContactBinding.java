/*
 * Gives typed access to a CoordinatorLayout screen holding a toolbar, two EditTexts, a Button,
 * several labels and two RecyclerViews. The twelve registered IDs map to slots 1 through 12, the
 * root takes slot 0, and the constructor casts each slot into its field. bind rejects views that
 * are not tagged for this layout; construction then clears the tag, ties the binding to the root
 * and schedules a rebind. A rebind only clears the dirty flags, so list adapters, listeners and
 * text are all left to the code that holds the binding.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class SelectContactBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots follow the IDs in the order given: toolbar views take 1 to 3, the group detail views 4
     * to 9, and the search field, label and contact list 10 to 12.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final Button btnCreateGroup;
    public final RecyclerView rvContacts;
    public final EditText etGroupName;
    public final EditText etSearchContact;
    public final ImageView toolbarBack;
    public final LinearLayout llGroupDetails;
    public final RecyclerView rvSelectedContacts;
    public final RelativeLayout toolbar;
    public final TextView addNameLabel;
    public final TextView groupMembersLabel;
    public final TextView tvGroupName;
    public final TextView tvToolbarTitle;

    /**
     * Starts with every bit set; the constructor's invalidateAll reduces it to bit 0.
     */
    private long mDirtyFlags = -1;
    private final CoordinatorLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.ivToolbarBack, 2);
        sViewsWithIds.put(R.id.tvToolbarTitle, 3);
        sViewsWithIds.put(R.id.llGroupDetails, 4);
        sViewsWithIds.put(R.id.tvGroupMembers, 5);
        sViewsWithIds.put(R.id.rvSelectedContacts, 6);
        sViewsWithIds.put(R.id.tvGroupName, 7);
        sViewsWithIds.put(R.id.etGroupName, 8);
        sViewsWithIds.put(R.id.btnCreateGroup, 9);
        sViewsWithIds.put(R.id.etSearchContact, 10);
        sViewsWithIds.put(R.id.tvAddName, 11);
        sViewsWithIds.put(R.id.rvContacts, 12);
    }

    public SelectContactBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 13 is the root slot plus the twelve registered views.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.btnCreateGroup = ((Button) bindings[9]);
        this.etGroupName = ((EditText) bindings[8]);
        this.etSearchContact = ((EditText) bindings[10]);
        this.toolbarBack = ((ImageView) bindings[2]);
        this.llGroupDetails = ((LinearLayout) bindings[4]);
        this.rootLayout = ((CoordinatorLayout) bindings[0]);
        // Clears the marker once mapBindings has found the root, leaving the plain tag unused by
        // the binding.
        this.rootLayout.setTag((Object)null);
        this.rvContacts = ((RecyclerView) bindings[12]);
        // rvContacts and rvSelectedContacts are both RecyclerViews; slot 6 is the
        // selected-contacts list and slot 12 is the full list.
        this.rvSelectedContacts = ((RecyclerView) bindings[6]);
        this.toolbar = ((RelativeLayout) bindings[1]);
        this.addNameLabel = ((TextView) bindings[11]);
        this.groupMembersLabel = ((TextView) bindings[5]);
        this.tvGroupName = ((TextView) bindings[7]);
        this.tvToolbarTitle = ((TextView) bindings[3]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A single flag covers the whole binding because no variables are declared.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports true until the rebind scheduled by requestRebind has run.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Reading and zeroing happen under one lock, so a concurrent invalidateAll is not
            // overwritten halfway through the swap.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static SelectContactBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for any view not tagged for the select contact fragment layout, so a mismatched
        // tree never reaches the casts.
        if (!"layout/fragment_select_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SelectContactBinding(bindingComponent, view);
    }

}
