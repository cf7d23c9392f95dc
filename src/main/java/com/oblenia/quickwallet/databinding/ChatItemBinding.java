/*
 * Gives typed access to the thirteen identified views of a chat list row, all found in one pass
 * over the inflated tree. The static table maps each view ID to a slot in the array that
 * mapBindings fills, and the constructor casts each slot into a public final field. The bind
 * factory checks the root's layout tag before construction. The constructor then marks the binding
 * dirty and schedules a rebind. The layout declares no variables, so executing bindings only
 * clears the dirty flags and never writes to the views.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ChatItemBinding extends ViewDataBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings has nothing to expand.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps a view ID to an array slot. Slots 1 to 13 are registered below; slot 0 is kept for the
     * root, which mapBindings finds by its tag rather than by an ID.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final TextView chatBalanceLabel;
    public final TextView chatBorrowedLabel;
    public final TextView chatLentLabel;
    public final TextView chatNameLabel;
    public final TextView groupBalanceLabel;
    public final TextView groupBalanceValue;
    public final TextView lastMessageLabel;
    public final TextView settledUpLabel;
    public final TextView timeLabel;
    public final View divider;
    public final ImageView chatIcon;
    public final LinearLayout chatDetailsLayout;
    public final LinearLayout llGroupBalance;

    /**
     * Bit flags for pending work, where zero means nothing is pending. The value starts with every
     * bit set, and the constructor's invalidateAll narrows it to bit 0.
     */
    private long mDirtyFlags = -1;
    public final RelativeLayout rootView;

    static {
        sViewsWithIds.put(R.id.ivChat, 1);
        sViewsWithIds.put(R.id.tvLastMessage, 2);
        sViewsWithIds.put(R.id.tvChatBalance, 3);
        sViewsWithIds.put(R.id.llChatDetails, 4);
        sViewsWithIds.put(R.id.tvChatName, 5);
        sViewsWithIds.put(R.id.tvSettledUp, 6);
        sViewsWithIds.put(R.id.tvChatLent, 7);
        sViewsWithIds.put(R.id.tvChatBorrowed, 8);
        sViewsWithIds.put(R.id.llGroupBalance, 9);
        sViewsWithIds.put(R.id.tvGroupBalanceText, 10);
        sViewsWithIds.put(R.id.tvGroupBalance, 11);
        sViewsWithIds.put(R.id.tvTime, 12);
        sViewsWithIds.put(R.id.divider, 13);
    }

    public ChatItemBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument is the count of observable fields to watch; this layout has none.
        super(bindingComponent, root, 0);
        // Length 14 is the root in slot 0 plus the 13 registered slots. A slot whose ID does not
        // occur in the inflated tree stays null, so its field below would also be null.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.chatBalanceLabel = ((TextView) bindings[3]);
        this.chatBorrowedLabel = ((TextView) bindings[8]);
        this.chatLentLabel = ((TextView) bindings[7]);
        this.chatNameLabel = ((TextView) bindings[5]);
        this.groupBalanceLabel = ((TextView) bindings[10]);
        this.groupBalanceValue = ((TextView) bindings[11]);
        this.lastMessageLabel = ((TextView) bindings[2]);
        this.settledUpLabel = ((TextView) bindings[6]);
        this.timeLabel = ((TextView) bindings[12]);
        this.divider = ((View) bindings[13]);
        this.chatIcon = ((ImageView) bindings[1]);
        this.chatDetailsLayout = ((LinearLayout) bindings[4]);
        this.llGroupBalance = ((LinearLayout) bindings[9]);
        this.rootView = ((RelativeLayout) bindings[0]);
        // Clears the layout marker that bind checked and mapBindings used to find the root.
        // setRootTag then links the root view back to this binding.
        this.rootView.setTag((Object)null);
        setRootTag(root);
        // Marks the binding dirty and schedules executeBindings for later instead of running it
        // immediately.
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
            // Returns true from construction until the first executeBindings run resets the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        // The lock makes reading and clearing the flags one step with respect to invalidateAll on
        // another thread, so a flag set during the swap is not silently overwritten.
        synchronized(this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static ChatItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag is stamped on the root during the data binding build step. A view from another
        // layout fails here with a RuntimeException naming the tag that was found; a view with no
        // tag fails with "null".
        if (!"layout/item_chat_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChatItemBinding(bindingComponent, view);
    }

}
