/*
 * Maps a layout resource ID to the binding for a view already inflated from that layout. The
 * single method is a switch over the app's R.layout constants. Each case passes the same view and
 * binding component to one binding class's static bind and returns its result. Any ID without a
 * case falls through to null, so a caller has to treat null as "no binding for this layout".
 * Nothing is kept between calls, so calls can come in any order and any number of times.
 */
package android.databinding;

import android.view.View;

import com.oblenia.quickwallet.R;
import com.oblenia.quickwallet.databinding.ActivityAddTransactionBinding;
import com.oblenia.quickwallet.databinding.ActivityBaseBinding;
import com.oblenia.quickwallet.databinding.ActivityBaseFragmentBinding;
import com.oblenia.quickwallet.databinding.ActivityChatBinding;
import com.oblenia.quickwallet.databinding.ActivityGroupChatBinding;
import com.oblenia.quickwallet.databinding.ActivityOnboardingBinding;
import com.oblenia.quickwallet.databinding.ActivitySplashBinding;
import com.oblenia.quickwallet.databinding.BottomSheetActionsBinding;
import com.oblenia.quickwallet.databinding.ChatItemBinding;
import com.oblenia.quickwallet.databinding.CommonMessageItemBinding;
import com.oblenia.quickwallet.databinding.CountryItemBinding;
import com.oblenia.quickwallet.databinding.DashboardFragmentBinding;
import com.oblenia.quickwallet.databinding.DashboardUserBalanceItemBinding;
import com.oblenia.quickwallet.databinding.DateItemBinding;
import com.oblenia.quickwallet.databinding.GroupListFragmentBinding;
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding;
import com.oblenia.quickwallet.databinding.GroupMessageBinding;
import com.oblenia.quickwallet.databinding.HomeFragmentBinding;
import com.oblenia.quickwallet.databinding.ItemGroupBinding;
import com.oblenia.quickwallet.databinding.ItemGroupExpenseBinding;
import com.oblenia.quickwallet.databinding.ItemGroupTransactionBinding;
import com.oblenia.quickwallet.databinding.ItemMemberAmountBinding;
import com.oblenia.quickwallet.databinding.ItemMemberBalanceBinding;
import com.oblenia.quickwallet.databinding.ItemMessageOpponentBinding;
import com.oblenia.quickwallet.databinding.ItemMessageUserBinding;
import com.oblenia.quickwallet.databinding.ItemNumberContactBinding;
import com.oblenia.quickwallet.databinding.ItemSelectContactBinding;
import com.oblenia.quickwallet.databinding.ItemSelectedContactBinding;
import com.oblenia.quickwallet.databinding.ItemSettleTransactionBinding;
import com.oblenia.quickwallet.databinding.ItemStringPaddedBinding;
import com.oblenia.quickwallet.databinding.ItemTransactionOpponentBinding;
import com.oblenia.quickwallet.databinding.ItemTransactionUserBinding;
import com.oblenia.quickwallet.databinding.LoginBinding;
import com.oblenia.quickwallet.databinding.LoginFragmentBinding;
import com.oblenia.quickwallet.databinding.MainBinding;
import com.oblenia.quickwallet.databinding.MemberBalancesBinding;
import com.oblenia.quickwallet.databinding.OnboardingOneFragmentBinding;
import com.oblenia.quickwallet.databinding.OnboardingThreeBinding;
import com.oblenia.quickwallet.databinding.OnboardingTwoBinding;
import com.oblenia.quickwallet.databinding.PartialRequestPermissionBinding;
import com.oblenia.quickwallet.databinding.PartialSelectPaymentBinding;
import com.oblenia.quickwallet.databinding.SelectContactBinding;
import com.oblenia.quickwallet.databinding.SelectCountryBinding;
import com.oblenia.quickwallet.databinding.SettingsBinding;
import com.oblenia.quickwallet.databinding.SettleUpBinding;

/**
 * The app's layout-to-binding map, as the data binding compiler would generate it: each bound layout
 * gives the binding class that checks its root tag.
 */
class DataBinderMapper {
    /**
     * The layout ID alone picks the binding class, so a view passed with the wrong ID goes to the
     * wrong class's bind. bindingComponent is passed on unchanged in every case. Each case returns
     * at once, so no case falls through into the next.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Java allows only compile-time constants as case labels, so this switch builds only while
        // the R.layout fields are final. Two layouts sharing one value would fail to compile. A
        // layout added with a binding needs its own case here, or its ID reaches the null at the
        // end.
        switch (layoutId) {
            case R.layout.activity_add_transaction:
                return ActivityAddTransactionBinding.bind(view, bindingComponent);
            case R.layout.activity_base:
                return ActivityBaseBinding.bind(view, bindingComponent);
            case R.layout.activity_base_fragment:
                return ActivityBaseFragmentBinding.bind(view, bindingComponent);
            case R.layout.activity_chat:
                return ActivityChatBinding.bind(view, bindingComponent);
            case R.layout.activity_group_chat:
                return ActivityGroupChatBinding.bind(view, bindingComponent);
            // Binding class names do not always follow the layout's file name. activity_login
            // binds with LoginBinding, and activity_main below binds with MainBinding. A new case
            // must name the class that belongs to the layout, not one built from its file name.
            case R.layout.activity_login:
                return LoginBinding.bind(view, bindingComponent);
            case R.layout.activity_main:
                return MainBinding.bind(view, bindingComponent);
            // activity_member_balances also drops the Activity word and binds with
            // MemberBalancesBinding.
            case R.layout.activity_member_balances:
                return MemberBalancesBinding.bind(view, bindingComponent);
            case R.layout.activity_onboarding:
                return ActivityOnboardingBinding.bind(view, bindingComponent);
            case R.layout.activity_splash:
                return ActivitySplashBinding.bind(view, bindingComponent);
            // Here the kind word moves to the end: dialog_group_member_selection binds with
            // GroupMemberSelectionDialogBinding. fragment_bottom_sheet_actions below drops
            // Fragment altogether.
            case R.layout.dialog_group_member_selection:
                return GroupMemberSelectionDialogBinding.bind(view, bindingComponent);
            case R.layout.fragment_bottom_sheet_actions:
                return BottomSheetActionsBinding.bind(view, bindingComponent);
            case R.layout.fragment_dashboard:
                return DashboardFragmentBinding.bind(view, bindingComponent);
            case R.layout.fragment_group_list:
                return GroupListFragmentBinding.bind(view, bindingComponent);
            case R.layout.fragment_home:
                return HomeFragmentBinding.bind(view, bindingComponent);
            case R.layout.fragment_login:
                return LoginFragmentBinding.bind(view, bindingComponent);
            // The onboarding pages are not named alike. Page one binds with
            // OnboardingOneFragmentBinding, while pages two and three drop the Fragment word. The
            // cases follow layout name order, so three comes before two.
            case R.layout.fragment_onboarding_one:
                return OnboardingOneFragmentBinding.bind(view, bindingComponent);
            case R.layout.fragment_onboarding_three:
                return OnboardingThreeBinding.bind(view, bindingComponent);
            case R.layout.fragment_onboarding_two:
                return OnboardingTwoBinding.bind(view, bindingComponent);
            case R.layout.fragment_select_contact:
                return SelectContactBinding.bind(view, bindingComponent);
            case R.layout.fragment_select_country:
                return SelectCountryBinding.bind(view, bindingComponent);
            case R.layout.fragment_settings:
                return SettingsBinding.bind(view, bindingComponent);
            // Most row layouts bind with classes named Item…Binding. item_chat,
            // item_common_message, item_country, item_dashboard_user_balance and item_date_stamp
            // instead put Item at the end. item_date_stamp becomes DateItemBinding, without the
            // Stamp.
            case R.layout.item_chat:
                return ChatItemBinding.bind(view, bindingComponent);
            case R.layout.item_common_message:
                return CommonMessageItemBinding.bind(view, bindingComponent);
            case R.layout.item_country:
                return CountryItemBinding.bind(view, bindingComponent);
            case R.layout.item_dashboard_user_balance:
                return DashboardUserBalanceItemBinding.bind(view, bindingComponent);
            case R.layout.item_date_stamp:
                return DateItemBinding.bind(view, bindingComponent);
            case R.layout.item_group:
                return ItemGroupBinding.bind(view, bindingComponent);
            case R.layout.item_group_expense:
                return ItemGroupExpenseBinding.bind(view, bindingComponent);
            // Two group rows take short names without the Item prefix: item_group_message binds
            // with GroupMessageBinding, and item_group_settle binds with SettleUpBinding.
            case R.layout.item_group_message:
                return GroupMessageBinding.bind(view, bindingComponent);
            case R.layout.item_group_settle:
                return SettleUpBinding.bind(view, bindingComponent);
            case R.layout.item_group_transaction:
                return ItemGroupTransactionBinding.bind(view, bindingComponent);
            case R.layout.item_member_amount:
                return ItemMemberAmountBinding.bind(view, bindingComponent);
            case R.layout.item_member_balance:
                return ItemMemberBalanceBinding.bind(view, bindingComponent);
            case R.layout.item_message_opponent:
                return ItemMessageOpponentBinding.bind(view, bindingComponent);
            case R.layout.item_message_user:
                return ItemMessageUserBinding.bind(view, bindingComponent);
            case R.layout.item_number_contact:
                return ItemNumberContactBinding.bind(view, bindingComponent);
            case R.layout.item_select_contact:
                return ItemSelectContactBinding.bind(view, bindingComponent);
            case R.layout.item_selected_contact:
                return ItemSelectedContactBinding.bind(view, bindingComponent);
            case R.layout.item_settle_transaction:
                return ItemSettleTransactionBinding.bind(view, bindingComponent);
            case R.layout.item_string_padded:
                return ItemStringPaddedBinding.bind(view, bindingComponent);
            case R.layout.item_transaction_opponent:
                return ItemTransactionOpponentBinding.bind(view, bindingComponent);
            case R.layout.item_transaction_user:
                return ItemTransactionUserBinding.bind(view, bindingComponent);
            // The partial_ layouts keep their prefix in the class name.
            case R.layout.partial_request_permission:
                return PartialRequestPermissionBinding.bind(view, bindingComponent);
            case R.layout.partial_select_payment:
                return PartialSelectPaymentBinding.bind(view, bindingComponent);
        }
        // Reached for every ID not listed above. No exception is thrown, so the caller must check
        // for null.
        return null;
    }
}
