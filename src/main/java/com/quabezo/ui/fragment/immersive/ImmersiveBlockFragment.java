/*
 * Serves as one page of an immersive container. It hosts a single block fragment, which HomeRouter
 * picks for a bean rebuilt from the page's arguments. A Realm instance is opened in onCreate, used
 * in onCreateView to mark content beans as read, and closed in onDestroy. The inner fragment is
 * added once under the tag "inner", and onVisible later finds it by that tag to pass on visibility
 * changes. The static removeScrollListener helper is shared with the inner fiche pages, which push
 * their scroll offset back to this fragment.
 */
package com.quabezo.ui.fragment.immersive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.ui.fragment.HomeRouter;
import com.quabezo.ui.fragment.block.AbstractBlockFragment;
import com.gardenor.core.ads.immersive.fragments.EasyImmersiveChildFragment;
import com.gardenor.core.ads.immersive.model.Skin;

import io.realm.Realm;

public class ImmersiveBlockFragment extends EasyImmersiveChildFragment {

    private Realm realm;

    /**
     * Starts from the container's argument Bundle and adds the bean info under "beanInfo", the key
     * onCreateView reads back. getArguments() is therefore non-null for pages made here.
     */
    public static ImmersiveBlockFragment create(int columnSize, Skin skin, int sectionIndex, JVBean.BeanInfo beanInfo) {
        Bundle bundle = getBundle(columnSize, skin, sectionIndex);
        bundle.putParcelable("beanInfo", beanInfo);
        ImmersiveBlockFragment immersiveBlockFragment = new ImmersiveBlockFragment();
        immersiveBlockFragment.setArguments(bundle);

        return immersiveBlockFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy, so the instance lives exactly as long as the
        // fragment.
        realm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_block_immersive, container, false);
        // Expects the arguments set by create(). A fragment built any other way has no arguments,
        // and this call fails.
        final JVBean bean = JVBean.createEmptyBean(getArguments().getParcelable("beanInfo"));

        // Only content beans are marked read. This runs on every view creation, including after a
        // configuration change.
        if (bean instanceof JVContentBean) {
            ReadStore.getInstance().markRead(realm, bean.getId());
        }

        // On restore the child FragmentManager brings back the "inner" fragment itself, so adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            // The router may return null for a bean it doesn't handle. The container then stays
            // empty and onVisible finds nothing.
            Fragment fragment = HomeRouter.createBlockFragment(bean, null);
            if (fragment != null) {

                // Makes sure an arguments Bundle exists before writing "defaultPage", which takes
                // this page's visibility at the moment the view is created.
                Bundle fragmentArguments = fragment.getArguments();
                if (fragmentArguments == null) {
                    fragmentArguments = new Bundle();
                    fragment.setArguments(fragmentArguments);
                }
                fragmentArguments.putBoolean("defaultPage", mVisible);
                // The "inner" tag is the key onVisible uses to find this fragment.
                getChildFragmentManager().beginTransaction().add(R.id.container, fragment, "inner").commit();
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the getDefaultInstance call in onCreate.
        realm.close();
    }

    /**
     * Inner pages' scroll listeners call this with their current scrollY. It only forwards to the
     * container base class.
     */
    @Override
    public void onVerticalScrollChanged(int scrollY) {
        super.onVerticalScrollChanged(scrollY);
    }

    /**
     * Removes the scroll listener that an inner page added in onViewCreated. By the page's
     * onDestroyView its view has left the window, so the listener sits on the window's observer.
     */
    static void removeScrollListener(Fragment page, @Nullable ViewTreeObserver.OnScrollChangedListener listener) {
        // A null listener means the page had no scroll view in onViewCreated, so nothing was
        // registered.
        if (listener != null) {
            page.requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(listener);
        }
    }

    @Override
    protected void onVisible(boolean visible) {
        super.onVisible(visible);
        // The cast assumes the router always produces an AbstractBlockFragment. The lookup returns
        // null while nothing has been added.
        AbstractBlockFragment fragment = (AbstractBlockFragment) getChildFragmentManager().findFragmentByTag("inner");

        if (fragment != null) {
            fragment.onSelectionChanged(visible);
        }
    }
}
