// Stands in for the androidx.databinding runtime's DataBinderMapper, not served by any registry.
package androidx.databinding;

import android.view.View;

import java.util.List;

/**
 * Maps a module's binding layouts, by layout id or root tag, to their binding classes.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    public abstract List<DataBinderMapper> collectDependencies();
}
