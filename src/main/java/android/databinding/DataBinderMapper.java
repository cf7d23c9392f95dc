package android.databinding;

import android.view.View;

import com.oblenia.quickwallet.R;
import com.oblenia.quickwallet.databinding.ActivityChatBinding;
import com.oblenia.quickwallet.databinding.CommonMessageItemBinding;
import com.oblenia.quickwallet.databinding.DateItemBinding;
import com.oblenia.quickwallet.databinding.ItemMessageOpponentBinding;
import com.oblenia.quickwallet.databinding.ItemMessageUserBinding;
import com.oblenia.quickwallet.databinding.ItemSettleTransactionBinding;
import com.oblenia.quickwallet.databinding.ItemTransactionOpponentBinding;
import com.oblenia.quickwallet.databinding.ItemTransactionUserBinding;

/**
 * The app's layout-to-binding map, as the data binding compiler would generate it: each bound layout
 * gives the binding class that checks its root tag.
 */
class DataBinderMapper {
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_chat:
                return ActivityChatBinding.bind(view, bindingComponent);
            case R.layout.item_common_message:
                return CommonMessageItemBinding.bind(view, bindingComponent);
            case R.layout.item_date_stamp:
                return DateItemBinding.inflate(view, bindingComponent);
            case R.layout.item_message_opponent:
                return ItemMessageOpponentBinding.bind(view, bindingComponent);
            case R.layout.item_message_user:
                return ItemMessageUserBinding.bind(view, bindingComponent);
            case R.layout.item_settle_transaction:
                return ItemSettleTransactionBinding.bind(view, bindingComponent);
            case R.layout.item_transaction_opponent:
                return ItemTransactionOpponentBinding.bind(view, bindingComponent);
            case R.layout.item_transaction_user:
                return ItemTransactionUserBinding.bind(view, bindingComponent);
        }
        return null;
    }
}
