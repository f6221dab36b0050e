/*
 * Routes each presenter call for a row to a child presenter chosen by view type, so one adapter
 * can mix several card layouts. The factory creates a child on the first use of a view type. The
 * child is cached in a SparseArray, so that view type keeps it for the life of this object. bind
 * and bindAd stay inherited and reach the child through the overridden hooks. The child's inflater
 * does all the inflating.
 */
package card.presenter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.common.base.Function;
import com.quabezo.models.ads.AdWrapper;

public class DelegatingPresenter<T, VH extends RecyclerView.ViewHolder> extends CellPresenter<T, VH> {

    /**
     * The factory receives the view type and returns the presenter for it.
     */
    private Function<Integer, ? extends CellPresenter<? extends T, VH>> factory;
    private SparseArray<CellPresenter<? extends T, VH>> presenters;

    public DelegatingPresenter(Function<Integer, ? extends CellPresenter<? extends T, VH>> factory) {
        // No inflater is kept here; createView and createAdView go to the child, which inflates.
        super(null);
        this.factory = factory;
        presenters = new SparseArray();
    }

    @Override
    public void bindContent(FragmentActivity activity, VH holder, T content, int viewType, int position) {
        getPresenter(viewType).bindContent(activity, holder, content, viewType, position);
    }

    @Override
    protected void prepareAd(FragmentActivity activity, VH holder, AdWrapper wrappedAd, int viewType, int position) {
        getPresenter(viewType).prepareAd(activity, holder, wrappedAd, viewType, position);
    }

    @Override
    protected NativeAdView getNativeAdView(VH holder, int viewType) {
        return getPresenter(viewType).getNativeAdView(holder, viewType);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return getPresenter(viewType).getLayoutRes(viewType);
    }

    @Override
    protected int getAdLayoutRes(int viewType) {
        return getPresenter(viewType).getAdLayoutRes(viewType);
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        return getPresenter(viewType).createView(parent, viewType);
    }

    @Override
    public View createAdView(ViewGroup parent, int viewType) {
        return getPresenter(viewType).createAdView(parent, viewType);
    }

    @Override
    protected void bindAdView(NativeAdView adView, VH holder, com.google.android.gms.ads.nativead.NativeAd nativeAd, int viewType) {
        getPresenter(viewType).bindAdView(adView, holder, nativeAd, viewType);
    }

    @Override
    public void bindDetails(FragmentActivity activity, VH holder, T content, int viewType, int position) {
        getPresenter(viewType).bindDetails(activity, holder, content, viewType, position);
    }

    @Override
    protected void bindAdWrapper(FragmentActivity activity, VH holder, AdWrapper wrappedAd, int viewType, int position) {
        getPresenter(viewType).bindAdWrapper(activity, holder, wrappedAd, viewType, position);
    }

    /**
     * synchronized so that two threads asking for the same new view type create only one child
     * presenter.
     */
    protected synchronized CellPresenter<T, VH> getPresenter(int viewType) {
        // The cast is unchecked: the child is declared for a subtype of T, so content bound under
        // a view type must match the presenter the factory chose for it.
        CellPresenter<T, VH> presenter = (CellPresenter<T, VH>) presenters.get(viewType);
        if (presenter == null) {
            presenter = (CellPresenter<T, VH>) factory.apply(viewType);
            presenters.put(viewType, presenter);
        }
        return presenter;
    }

}
