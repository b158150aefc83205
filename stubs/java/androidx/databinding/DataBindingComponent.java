// Stand-in for androidx.databinding.DataBindingComponent (the data-binding compiler generates it per app; not
// served): the holder of instance binding adapters. The app's bindings use static adapters only, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
