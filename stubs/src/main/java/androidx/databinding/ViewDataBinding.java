// Stands in for the androidx.databinding runtime's ViewDataBinding, not served by any registry.
package androidx.databinding;

import android.view.View;

/**
 * Base of the generated binding classes: holds the root view of the bound layout.
 */
public abstract class ViewDataBinding {
    private final View mRoot;

    /**
     * Unlike androidx, discards bindingComponent.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
