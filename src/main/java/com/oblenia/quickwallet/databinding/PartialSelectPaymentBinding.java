/*
 * Gives typed access to the views of a payment selection layout. These are a heading and amount,
 * three LinearLayout rows (llPayUpi, llPayCash, llPayOther), two RelativeLayout groups that each
 * hold a label, an EditText and a button, and btnCancelSettle. The constructor maps 15 slots in
 * one tree walk, casts each slot to its field and calls invalidateAll. executeBindings then only
 * clears the dirty flag, since no view takes bound values. Use bind to attach to an existing
 * inflated view, which must carry this layout's tag.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class PartialSelectPaymentBinding extends ViewDataBinding {

   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   /**
    * The public fields cover slots 1 to 14. Each is final and set once in the constructor, so a
    * view swapped into the hierarchy later is not reflected here.
    */
   public final Button btnCancelSettle;
   public final Button btnEnterOther;
   public final Button btnEnterUpiID;
   public final EditText etOtherDescription;
   public final EditText etUpiID;
   public final LinearLayout llPayCash;
   public final LinearLayout llPayOther;
   public final LinearLayout llPayUpi;
   /**
    * A single dirty bit: -1 while constructing, 1 once invalidated, 0 after executeBindings. Every
    * access holds the lock on this binding.
    */
   private long mDirtyFlags;
   private final LinearLayout rootLayout;
   public final RelativeLayout rlOtherOptions;
   public final RelativeLayout rlUpiOptions;
   public final TextView tvAmount;
   public final TextView tvEnterID;
   public final TextView tvHeading;
   public final TextView tvOtherDescription;


   // Maps view ids to their index in the bindings array
   static {
      android.util.SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      // Each index must agree with the constructor's cast. For example, R.id.etUpiID maps to 6,
      // and bindings[6] is cast to EditText for etUpiID.
      viewsWithIds.put(R.id.tvHeading, 1);
      viewsWithIds.put(R.id.tvAmount, 2);
      viewsWithIds.put(R.id.llPayUpi, 3);
      viewsWithIds.put(R.id.rlUpiOptions, 4);
      viewsWithIds.put(R.id.tvEnterID, 5);
      viewsWithIds.put(R.id.etUpiID, 6);
      viewsWithIds.put(R.id.btnEnterUpiID, 7);
      viewsWithIds.put(R.id.llPayCash, 8);
      viewsWithIds.put(R.id.llPayOther, 9);
      viewsWithIds.put(R.id.rlOtherOptions, 10);
      viewsWithIds.put(R.id.tvOtherDescription, 11);
      viewsWithIds.put(R.id.etOtherDescription, 12);
      viewsWithIds.put(R.id.btnEnterOther, 13);
      // 14 is the highest index, hence the 15 passed to mapBindings.
      viewsWithIds.put(R.id.btnCancelSettle, 14);
   }

   public PartialSelectPaymentBinding(DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Only the root and the 14 ids above get slots. Other views in the layout are not kept, so
      // reaching them needs findViewById on the root.
      Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
      this.btnCancelSettle = (Button)bindings[14];
      this.btnEnterOther = (Button)bindings[13];
      this.btnEnterUpiID = (Button)bindings[7];
      this.etOtherDescription = (EditText)bindings[12];
      this.etUpiID = (EditText)bindings[6];
      this.llPayCash = (LinearLayout)bindings[8];
      this.llPayOther = (LinearLayout)bindings[9];
      this.llPayUpi = (LinearLayout)bindings[3];
      this.rootLayout = (LinearLayout)bindings[0];
      // The root is slot 0. Its layout tag string is cleared because setRootTag below takes over
      // the tag.
      this.rootLayout.setTag((Object)null);
      this.rlOtherOptions = (RelativeLayout)bindings[10];
      this.rlUpiOptions = (RelativeLayout)bindings[4];
      this.tvAmount = (TextView)bindings[2];
      this.tvEnterID = (TextView)bindings[5];
      this.tvHeading = (TextView)bindings[1];
      this.tvOtherDescription = (TextView)bindings[11];
      // Stores this binding on root, so a later lookup of the view's binding can return this
      // instance.
      setRootTag(root);
      this.invalidateAll();
   }

   // Marks all bindings dirty and schedules a rebind
   @Override
   public void invalidateAll() {
      synchronized(this) {
         // Overwriting with 1 is enough, since this layout tracks only one flag.
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   // Reports whether bindings are still pending
   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   // Clears the dirty flags; this layout has no bound expressions
   @Override
   protected void executeBindings() {
      synchronized(this) {
         // The read and reset happen together under the lock. An invalidateAll that arrives after
         // the reset sets the flag again and requests another pass.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
   }

   public static PartialSelectPaymentBinding bind(View view, DataBindingComponent component) {
      // A view not tagged with this exact string, including one with no tag, throws a
      // RuntimeException that names the tag it found.
      if(!"layout/partial_select_payment_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new PartialSelectPaymentBinding(component, view);
      }
   }
}
