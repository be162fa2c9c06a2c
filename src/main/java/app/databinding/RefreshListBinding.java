/*
 * Holds the refreshable list layout's views and a bindable DeviceViewModel: a root
 * ConstraintLayout, a SwipeRefreshLayout, two guidelines, a RecyclerView and an empty-state text.
 * The static inflate and bind overloads route through ViewDataBinding with the refresh list layout
 * id. Overloads without a component argument use DataBindingUtil.getDefaultComponent(). Storing
 * the view model and scheduling updates is left to a subclass through setListViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardatix.airmediaui.AppResources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.connect.DeviceViewModel;

public abstract class RefreshListBinding extends ViewDataBinding {

    /**
     * Read through getListViewModel; set through setListViewModel so the subclass can react, since
     * direct assignment bypasses it.
     */
    @Bindable
    public DeviceViewModel listViewModel;

    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final Guideline topGuideline;
    @NonNull
    public final Guideline bottomGuideline;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final AppCompatTextView emptyText;

    /**
     * Views map to fields by position; the two Guideline arguments are top then bottom, and a swap
     * would compile silently.
     */
    public RefreshListBinding(Object object, View view, int i, ConstraintLayout constraintLayout, SwipeRefreshLayout swipeRefreshLayout, Guideline guideline, Guideline guideline2, RecyclerView recyclerView, AppCompatTextView appCompatTextView) {
        super(object, view, i);
        this.rootLayout = constraintLayout;
        this.refreshLayout = swipeRefreshLayout;
        this.topGuideline = guideline;
        this.bottomGuideline = guideline2;
        this.recyclerView = recyclerView;
        this.emptyText = appCompatTextView;
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // With a non-null viewGroup and z true the list is attached to that parent; the cast
        // relies on the layout id belonging to this binding.
        return (RefreshListBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.refreshList, viewGroup, z, obj);
    }

    @Deprecated
    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        return (RefreshListBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.refreshList, null, false, obj);
    }

    public static RefreshListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RefreshListBinding bind(@NonNull View view, @Nullable Object obj) {
        // Wraps a view already inflated from the refresh list layout.
        return (RefreshListBinding) ViewDataBinding.bind(obj, view, AppResources.LayoutIds.refreshList);
    }

    @Nullable
    public DeviceViewModel getListViewModel() {
        return this.listViewModel;
    }

    /**
     * Subclasses define how a new view model reaches the views, including whether a rebind is
     * requested.
     */
    public abstract void setListViewModel(@Nullable DeviceViewModel deviceViewModel);
}
