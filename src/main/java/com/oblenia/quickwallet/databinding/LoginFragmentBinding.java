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

/**
 * Holds typed references to the login layout. It covers the onboarding start section, country
 * selection, and the phone, OTP and name inputs.
 */
public class LoginFragmentBinding extends android.a.g {
   private static final android.a.g.b sIncludes = null;
   /**
    * Resource id to bindings slot for 20 views. Slot 0 is the root.
    */
   private static final SparseIntArray sViewsWithIds;
   public final Button loginStartButton;
   /**
    * This field uses a CircularProgressButton from the loading button library, not a plain Button.
    * The layout's btnSubmit must be that type, or the cast below fails.
    */
   public final CircularProgressButton submitButton;
   public final EditText nameInput;
   public final EditText otpInput;
   public final EditText phoneInput;
   public final ImageView onboardImage;
   public final RelativeLayout beginLayout;
   public final RelativeLayout countryLayout;
   private long mDirtyFlags;
   private final RelativeLayout rootLayout;
   public final RelativeLayout loginInputLayout;
   public final TextView addNameTitle;
   public final TextView codeText;
   public final TextView countryText;
   public final TextView countryCode;
   public final TextView currencyText;
   public final TextView headerText;
   public final TextView otpTitle;
   public final TextView phoneTitle;
   public final TextView resendOtpText;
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

   public LoginFragmentBinding(android.a.d bindingComponent, View root) {
      super(bindingComponent, root, 0);
      // Every bit starts set, so e() is true until c() clears it.
      this.mDirtyFlags = -1L;
      // The size 21 is the highest slot, 20 (btnSubmit), plus one for the root.
      Object[] bindings = a(bindingComponent, root, 21, sIncludes, sViewsWithIds);
      // Each cast must match the view class in the layout for that slot, or construction throws
      // ClassCastException.
      this.loginStartButton = (Button)bindings[10];
      this.submitButton = (CircularProgressButton)bindings[20];
      this.nameInput = (EditText)bindings[17];
      this.otpInput = (EditText)bindings[19];
      this.phoneInput = (EditText)bindings[14];
      this.onboardImage = (ImageView)bindings[1];
      this.rootLayout = (RelativeLayout)bindings[0];
      // Once the root tag is cleared, a second bind() on this view fails the tag check.
      this.rootLayout.setTag(null);
      this.beginLayout = (RelativeLayout)bindings[3];
      this.countryLayout = (RelativeLayout)bindings[6];
      this.loginInputLayout = (RelativeLayout)bindings[11];
      this.addNameTitle = (TextView)bindings[16];
      this.codeText = (TextView)bindings[8];
      this.countryText = (TextView)bindings[7];
      this.countryCode = (TextView)bindings[13];
      this.currencyText = (TextView)bindings[9];
      this.headerText = (TextView)bindings[2];
      this.otpTitle = (TextView)bindings[18];
      this.phoneTitle = (TextView)bindings[12];
      this.resendOtpText = (TextView)bindings[15];
      this.selectCountryText = (TextView)bindings[5];
      this.startText = (TextView)bindings[4];
      this.a(root);
      this.d();
   }

   @Override
   public void d() {
      // Locked so that d(), e() and c() see a consistent flag value.
      synchronized(this) {
         // The value 1 is non-zero and so is reported as pending by e().
         this.mDirtyFlags = 1L;
      }

      this.g();
   }

   @Override
   public boolean e() {
      // Returns true only while the flags are non-zero.
      synchronized(this) {
         if(this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   @Override
   protected void c() {
      synchronized(this) {
         // The flags are read and cleared in one locked step.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

   }

   public static LoginFragmentBinding bind(View view, android.a.d bindingComponent) {
      // Accepts only a view tagged for the login layout. A null or mismatched tag throws with that
      // tag in the message.
      if(!"layout/fragment_login_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new LoginFragmentBinding(bindingComponent, view);
      }
   }
}
