// Stand-in for androidx.databinding (not served): the binding type the mapper returns.
package androidx.databinding;

public abstract class ViewDataBinding {
}
