package android.databinding;

import android.view.View;

/**
 * The app's layout-to-binding map, as the data binding compiler would generate it: each bound layout
 * gives the binding class that checks its root tag.
 */
class DataBinderMapper {
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
        }
        return null;
    }
}
