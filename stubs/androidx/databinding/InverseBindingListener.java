// Stand-in for androidx.databinding (not served): the callback a two-way binding adapter calls when
// its view's value changes.
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
