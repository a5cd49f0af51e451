// Stand-in for androidx.databinding (not served): the component type the mapper methods take.
package androidx.databinding;

public interface DataBindingComponent {
}
