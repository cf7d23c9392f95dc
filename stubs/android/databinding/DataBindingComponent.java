// Stand-in for the data binding runtime's DataBindingComponent: the (empty) component type handed to every binding.
package android.databinding;

public interface DataBindingComponent {
}
