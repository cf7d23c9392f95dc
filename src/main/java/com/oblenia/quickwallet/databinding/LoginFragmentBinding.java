/*
 * Holds typed references to the login screen's views: an onboarding image and header, country
 * selection texts, a start button, phone number, name and OTP fields with their labels, a resend
 * text and a progress submit button. bind() checks the root's layout tag, then the constructor
 * maps the hierarchy into a 21-slot array and casts each slot to its field. Nothing is bound to
 * data, so the flag methods only record and clear a pending rebind.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.oblenia.quickwallet.R;

public class LoginFragmentBinding extends android.databinding.ViewDataBinding {
   private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
   /**
    * Maps view ids to slots 1 to 20. Several fields are named differently from their ids:
    * loginStartButton is btnLoginStart at slot 10, codeText is tvCode at 8 and headerText is
    * tvHeader at 2.
    */
   private static final SparseIntArray sViewsWithIds;
   public final Button loginStartButton;
   public final CircularProgressButton btnSubmit;
   public final EditText etName;
   public final EditText etOTP;
   public final EditText etPhoneNumber;
   public final ImageView onboardImage;
   public final RelativeLayout rlBegin;
   public final RelativeLayout countryLayout;
   /**
    * -1 during construction, 1 after invalidateAll(), and 0 after executeBindings().
    */
   private long mDirtyFlags;
   private final RelativeLayout rootLayout;
   public final RelativeLayout rlLoginInput;
   public final TextView tvAddName;
   public final TextView codeText;
   public final TextView tvCountry;
   public final TextView tvCountryCode;
   public final TextView currencyText;
   public final TextView headerText;
   public final TextView tvOTP;
   public final TextView phoneTitle;
   public final TextView tvResendOTP;
   public final TextView selectCountryText;
   public final TextView startText;

   static {
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.ivOnboard, 1);
      sViewsWithIds.put(R.id.tvHeader, 2);
      sViewsWithIds.put(R.id.rlBegin, 3);
      sViewsWithIds.put(R.id.tvStart, 4);
      sViewsWithIds.put(R.id.tvSelectCountry, 5);
      sViewsWithIds.put(R.id.rlCountry, 6);
      sViewsWithIds.put(R.id.tvCountry, 7);
      sViewsWithIds.put(R.id.tvCode, 8);
      sViewsWithIds.put(R.id.tvCurrency, 9);
      sViewsWithIds.put(R.id.btnLoginStart, 10);
      sViewsWithIds.put(R.id.rlLoginInput, 11);
      sViewsWithIds.put(R.id.tvPhone, 12);
      sViewsWithIds.put(R.id.tvCountryCode, 13);
      sViewsWithIds.put(R.id.etPhoneNumber, 14);
      sViewsWithIds.put(R.id.tvResendOTP, 15);
      sViewsWithIds.put(R.id.tvAddName, 16);
      sViewsWithIds.put(R.id.etName, 17);
      sViewsWithIds.put(R.id.tvOTP, 18);
      sViewsWithIds.put(R.id.etOTP, 19);
      sViewsWithIds.put(R.id.btnSubmit, 20);
   }

   public LoginFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // 21 slots: the root plus the 20 ids. Each cast throws ClassCastException if the layout
      // holds another type at that id.
      Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
      this.loginStartButton = (Button)bindings[10];
      // Slot 20 must hold a CircularProgressButton from the loading-button library, not a plain
      // Button.
      this.btnSubmit = (CircularProgressButton)bindings[20];
      this.etName = (EditText)bindings[17];
      this.etOTP = (EditText)bindings[19];
      this.etPhoneNumber = (EditText)bindings[14];
      this.onboardImage = (ImageView)bindings[1];
      this.rootLayout = (RelativeLayout)bindings[0];
      // Clears the root tag that bind() matched, so the same root can't be bound a second time.
      this.rootLayout.setTag(null);
      this.rlBegin = (RelativeLayout)bindings[3];
      this.countryLayout = (RelativeLayout)bindings[6];
      this.rlLoginInput = (RelativeLayout)bindings[11];
      this.tvAddName = (TextView)bindings[16];
      this.codeText = (TextView)bindings[8];
      this.tvCountry = (TextView)bindings[7];
      this.tvCountryCode = (TextView)bindings[13];
      this.currencyText = (TextView)bindings[9];
      this.headerText = (TextView)bindings[2];
      this.tvOTP = (TextView)bindings[18];
      this.phoneTitle = (TextView)bindings[12];
      this.tvResendOTP = (TextView)bindings[15];
      this.selectCountryText = (TextView)bindings[5];
      this.startText = (TextView)bindings[4];
      this.setRootTag(root);
      // First rebind request. hasPendingBindings() stays true until executeBindings() zeroes the
      // flags.
      this.invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         // Both -1 and 1 are non-zero, so a freshly built binding reports pending work.
         if(this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // The flags are taken and zeroed under the lock. No view is written, since nothing is
         // bound.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static LoginFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
      // Only a root tagged with this layout's string gets a binding. Otherwise a RuntimeException
      // carries the tag found.
      if(!"layout/fragment_login_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new LoginFragmentBinding(bindingComponent, view);
      }
   }
}
