/*
 * Adapts a library slideshow to a list of image URLs, with a mosaic mode (0) and a single-image
 * mode (1). Each page is an ImageFragment, and a Toolbar created as the header becomes the action
 * bar and shows a count title in mosaic mode. When dataMode is 1 the list can grow: loadNextPage
 * posts a JVActionEvent on EventBus and sets loadingNextPage. onData accepts a Content whose
 * action event equals a freshly built one, appends the URLs, replaces paging and clears the flag.
 * The fragment listens on EventBus only between onStart and onStop. URLs and paging come from the
 * arguments on first creation and from the saved state afterwards. Ads are disabled: every ad
 * request reports an error at once.
 */
package com.quabezo.ui.fragment.more.gallery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.common.collect.Collections2;
import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.api.games.Image;
import com.quabezo.models.events.api.JVActionEvent;
import com.gardenor.analytics.TagManager;
import com.gardenor.slideshow.errors.SlideshowError;
import com.gardenor.slideshow.fragments.PagedFragment;
import com.gardenor.slideshow.interfaces.InterstitialAdListener;
import com.gardenor.slideshow.interfaces.NativeAdListener;
import com.gardenor.slideshow.models.PreRollAdModel;
import com.gardenor.slideshow.models.SlideshowEvent;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.primitives.ObjectUtil;

import app.support.BatchTracker;
import app.support.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SlideshowFragment extends com.gardenor.slideshow.fragments.SlideshowFragment {
    private static final String TAG = "SlideshowFragment";

    private static final String ARG_DATA = "data";

    private static final String ARG_PAGING = "paging";

    private static final String ARG_LOADING = "loading";

    private static final String ARG_DATA_MODE = "dataMode";

    private static final String ARG_MACHINE = "machine";

    private static final String ARG_BEAN_ID = "beanId";

    private int dataMode;

    private boolean loadingNextPage;

    private Paging paging;

    private List<String> imageUrls;

    private Toolbar toolbar;

    /**
     * onData compares a request built by this method against the reply's event. Requests and
     * replies must therefore be built from the same arguments, and paging is added only to the
     * posted copy.
     */
    private JVActionEvent createImagesEvent() {
        Bundle data = new Bundle();
        data.putInt(ARG_BEAN_ID, getArguments().getInt(ARG_BEAN_ID));
        data.putString("artifact", "images");

        // The action code 14 and the fixed "images" artifact are part of the request that onData
        // matches against.
        return new JVActionEvent.Builder(14)
                .data(data)
                .selectedMachine(getArguments().getString(ARG_MACHINE))
                .build();
    }

    @Override
    public void bindGridImageView(ImageView imageView, int thumbnailSize, int position) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Thumbnails are center-cropped into a square of thumbnailSize on each side, so grid cells
        // are square.
        ImageLoader.with(getContext()).loadString(imageUrls.get(position))
                .scaleType(ImageView.ScaleType.CENTER_CROP).resize(thumbnailSize, thumbnailSize)
                .into(imageView);
    }

    @Override
    public View getFooterView(View currentFooter, int position) {
        return currentFooter;
    }

    @Override
    public View getHeaderView(View currentHeader, int position) {
        // The Toolbar is created only on the first call and installed as the support action bar.
        // The title updates in onNewPageLoaded and onSlideshowModeSwitched use this same toolbar
        // field.
        if (currentHeader == null) {
            toolbar = new Toolbar(getContext());

            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.icon_generic_android_back);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);

            return toolbar;
        }

        return currentHeader;
    }

    @Override
    public int getInitialPosition() {
        return getArguments().getInt("initialPosition");
    }

    @Override
    public PagedFragment getItem(int position) {
        return ImageFragment.newInstance(imageUrls.get(position));
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean hasNextPage() {
        // Reads paging, which onCreate always sets and onData replaces.
        return paging.hasNextPage();
    }

    @Override
    public boolean isLoadingNextPage() {
        return loadingNextPage;
    }

    @Override
    public boolean isPageable() {
        // Only data mode 1 allows more pages to be loaded.
        return dataMode == 1;
    }

    @Override
    public void loadNextPage() {
        if (paging.hasNextPage()) {
            // Set before posting. It stays true until onData receives a matching reply.
            loadingNextPage = true;

            JVActionEvent actionEvent = createImagesEvent();
            // The page number and page size are set only on the posted event, not on a fresh
            // request used for comparison.
            actionEvent.setPage(paging.getNextPage());
            actionEvent.setPerPage(paging.getPerPage());

            EventBus.getDefault().post(actionEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataMode = getArguments().getInt(ARG_DATA_MODE);

        if (savedInstanceState == null) {
            imageUrls = getArguments().getStringArrayList(ARG_DATA);

            // When the arguments include paging, it is kept but reset to page 1 with 10 per page.
            // Without it, a Paging is built from the current URL count.
            paging = getArguments().getParcelable(ARG_PAGING);
            if (paging == null) {
                paging = new Paging(imageUrls.size(), 1, 10, -1, -1);
            } else {
                paging.setPage(1);
                paging.setPerPage(10);
            }
        } else {
            // The in-flight flag starts cleared, because a reply to a load started before
            // recreation is not received.
            imageUrls = savedInstanceState.getStringArrayList(ARG_DATA);

            paging = savedInstanceState.getParcelable(ARG_PAGING);
            loadingNextPage = false;
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.slideshow_menu, menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onData(Content<Image> content) {
        if (content != null) {
            JVActionEvent actionEvent = createImagesEvent();

            // Any Content whose action event does not equal this fragment's request is ignored, so
            // replies to other images requests leave the list unchanged.
            if (ObjectUtil.equals(actionEvent, content.getActionEvent())) {
                Collection<String> newUrls = (content.getData() == null) ? null
                        : Collections2.transform(content.getData(), Image.GET_URL);
                // A reply with no images still replaces paging and reports zero new items to the
                // base class.
                if (!IterUtil.isEmpty(newUrls)) {
                    imageUrls.addAll(newUrls);
                }

                paging = content.getPaging();
                // Example: a reply with 10 images grows imageUrls from 20 to 30 and reports 10 new
                // items.
                onNewPageLoaded((newUrls == null) ? 0 : newUrls.size());
                loadingNextPage = false;
            }
        }
    }

    @Override
    public void onError(SlideshowError error) {
        Log.w(TAG, "Slideshow error", error);
    }

    @Override
    public void onEvent(SlideshowEvent event) {
        switch (event.getType()) {
            case 8:
                TagManager.ga().event("Slideshow", "Open").label("Slideshow").tag();
                break;

            case 7:
                // Only content type 0 records a Photo screen view, with the URL at the event's
                // position as custom dimension 24.
                if (event.getParams().getContentType() == 0) {
                    String imageUrl = imageUrls.get(event.getParams().getPosition());
                    TagManager.ga().screen("Photo").customDimens(24, imageUrl)
                            .tag();
                }
                break;
        }
    }

    @Override
    public int getAdInsertionFrequency() {
        return 0;
    }

    @Override
    public int getAdInsertionInitialOffset() {
        return 0;
    }

    @Override
    public int getStartingBehaviour() {
        return 0;
    }

    @Override
    public View requestInterstitialAd(InterstitialAdListener adListener, int mode,
                                      @Nullable String adUnit, FrameLayout adSlot) {
        // ads are not loaded
        adListener.onAdError();
        // The listener is told of the error first, then an empty placeholder view is returned.
        return new View(requireContext());
    }

    @Override
    public void requestNativeAd(NativeAdListener listener) {
        // ads are not loaded
        listener.onAdError();
    }

    @Override
    public void handleAdClick(Context context, PreRollAdModel ad) {
        // ads are not loaded
    }

    @Override
    public void onNewPageLoaded(int itemCount) {
        super.onNewPageLoaded(itemCount);

        // In mosaic mode the title is updated only when no total is known, using the number of
        // URLs loaded so far. With a known total, the title set on the mode switch is left as it
        // is.
        if (getCurrentSlideshowMode() == 0 && (paging == null ||
                paging.getTotalItemCount() < 0)) {
            toolbar.setTitle(getResources().getQuantityString(R.plurals.gallery_title,
                    imageUrls.size(), imageUrls.size()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // In mosaic mode, home switches the display mode instead of leaving the screen.
            if (getCurrentSlideshowMode() == 0) {
                switchDisplayMode();
            } else {
                getActivity().onBackPressed();
            }

            return true;
        }

        if (item.getItemId() == R.id.gallery) {
            switchDisplayMode();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The gallery item is shown only in single-image mode.
        menu.findItem(R.id.gallery).setVisible(getCurrentSlideshowMode() == 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (imageUrls != null) {
            // Copies the list into an ArrayList, as putStringArrayList requires.
            outState.putStringArrayList(ARG_DATA, new ArrayList<>(imageUrls));
        }

        outState.putParcelable(ARG_PAGING, paging);

        // Saved here, but onCreate does not read it back.
        outState.putBoolean(ARG_LOADING, loadingNextPage);
    }

    @Override
    public void onSlideshowModeSwitched(int newMode, int position) {
        if (newMode == 0) {
            TagManager.ga().screen("Mosaic").tag();
            BatchTracker.INSTANCE.trackPageVisit("Mosaic");

            int count;

            // The total from paging is used only in a pageable data mode with a non-negative
            // total. Otherwise the count is the number of URLs loaded. Example: dataMode 1 with 20
            // loaded and a total of 120 gives a title for 120; a total of -1 gives 20.
            if (dataMode == 0 || paging == null || paging.getTotalItemCount() < 0) {
                count = imageUrls.size();
            } else {
                count = paging.getTotalItemCount();
            }

            toolbar.setTitle(getResources().getQuantityString(R.plurals.gallery_title, count,
                    count));
        } else {
            toolbar.setTitle("");
        }

        // Rebuilds the menu so onPrepareOptionsMenu can update the gallery item's visibility for
        // the new mode.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration starts in onStart, so page replies that arrive while stopped are not
        // delivered to onData.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void recycleGridImageView(ImageView imageView) {
        if (imageView != null) {
            // Cancels the grid thumbnail load so a recycled view does not receive an image for its
            // old position.
            ImageLoader.cancelImageRequest(getContext(), imageView);
        }
    }
}
