/*
 * Presents the premium subscription offer: a looping carousel of feature pages, offer cells priced
 * from the billing service, and links to the terms and privacy policy. createContentView reads a
 * resource array of per-feature arrays into FeatureInfo objects, shown by FeaturePageFragment
 * pages through an infinite adapter, while a Timer advances the pager every five seconds between
 * onStart and onStop or until the user drags. The fragment registers as billing handler when its
 * view is created; onBillingInit fills in prices and click handlers, and a cell click starts a
 * subscription. Purchase and error callbacks then move to the tutorial start, close the modal or
 * restore the choices, with priceLoaded gating what an error restores and reports.
 */
package com.quabezo.ui.fragment.modal.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.Maps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.ui.activity.ModalActivity;
import com.quabezo.ui.fragment.modal.AbstractModalFragment;
import com.quabezo.ui.widget.premium.OfferCell;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.carousel.EasyInfinitePagerAdapter;
import com.gardenor.core.carousel.EasyPagerStrip;
import com.gardenor.core.iab.BillingException;
import com.gardenor.core.iab.EasyInAppBilling;
import com.gardenor.core.iab.IBillingHandler;
import com.gardenor.core.iab.models.SkuDetails;
import com.gardenor.core.iab.models.TransactionDetails;
import com.gardenor.util.thread.ThreadUtil;
import com.gardenor.util.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.fragment.FragmentRef;

import app.support.BatchTracker;

import deeplink.Navigator;

import org.greenrobot.eventbus.EventBus;

public class PremiumModalFragment extends AbstractModalFragment implements IBillingHandler {

    /**
     * Content of one carousel page, read from an array resource holding the title at index 0,
     * subtext at 1, image at 2 and analytics name at 3; a missing resource id comes back as 0.
     */
    private static class FeatureInfo implements Parcelable {


        @StringRes
        private int titleRes;

        @StringRes
        private int subtextRes;

        @DrawableRes
        private int imageRes;

        private String analyticsName;


        @SuppressLint("ResourceType")
        // TypedArray.getResourceId
        FeatureInfo(Context context, @ArrayRes int arrayId) {
            final TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);

            titleRes = typedArray.getResourceId(0, 0);
            subtextRes = typedArray.getResourceId(1, 0);
            imageRes = typedArray.getResourceId(2, 0);
            analyticsName = typedArray.getString(3);

            // The TypedArray must be released once read, so all four values are copied into fields
            // first.
            typedArray.recycle();
        }


        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(titleRes);
            out.writeInt(subtextRes);
            out.writeInt(imageRes);
            out.writeString(analyticsName);
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one order
         * without the other scrambles the values.
         */
        protected FeatureInfo(Parcel in) {
            titleRes = in.readInt();
            subtextRes = in.readInt();
            imageRes = in.readInt();
            analyticsName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FeatureInfo> CREATOR = new Creator<FeatureInfo>() {
            @Override
            public FeatureInfo createFromParcel(Parcel in) {
                return new FeatureInfo(in);
            }

            @Override
            public FeatureInfo[] newArray(int size) {
                return new FeatureInfo[size];
            }
        };
    }

    /**
     * Single carousel page: resources are resolved once in onCreate from the parcelled FeatureInfo
     * and bound in onCreateView, so a null argument leaves the image and both texts unset.
     */
    public static class FeaturePageFragment extends Fragment {
        public static FeaturePageFragment newInstance(FeatureInfo feature) {
            final Bundle args = new Bundle();
            args.putParcelable("featureInfo", feature);

            final FeaturePageFragment fragment = new FeaturePageFragment();
            fragment.setArguments(args);

            return fragment;
        }

        private Drawable imageDrawable;
        private String title;
        private String subtext;


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final FeatureInfo feature = getArguments().getParcelable("featureInfo");

            if (feature != null) {
                imageDrawable = ContextCompat.getDrawable(getContext(), feature.imageRes);
                title = getString(feature.titleRes);
                subtext = getString(feature.subtextRes);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.premium_subscribe_page, container, false);

            ((ImageView) view.findViewById(R.id.image)).setImageDrawable(imageDrawable);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.subtext)).setText(subtext);
            return view;
        }
    }

    /**
     * Hands the feature list to the infinite adapter and builds a fresh FeaturePageFragment for
     * each item it asks for.
     */
    private static class FeaturesAdapter extends EasyInfinitePagerAdapter<FeatureInfo> {

        FeaturesAdapter(FragmentManager fm, List<FeatureInfo> items) {
            super(fm, items);
        }

        @Override
        protected Fragment getItem(FeatureInfo item, int position) {
            return FeaturePageFragment.newInstance(item);
        }
    }

    private PremiumManager premiumManager;
    private EasyInAppBilling billing;

    /**
     * True once loadPrices has run, whether or not usable prices came back; onBillingError only
     * re-enables choices and sends analytics after that.
     */
    private boolean priceLoaded;
    /**
     * Non-null only while auto-scrolling; stopAutoScroll cancels the timer and clears this field.
     */
    private Timer autoScrollTimer;

    private ViewPager pager;

    private FeaturesAdapter adapter;

    private ViewGroup choiceContainer;

    /**
     * Enables or disables each direct child of the choice container except Space spacers, so offer
     * cells can't be tapped while a purchase is under way.
     */
    private void setChoicesEnabled(boolean enabled) {
        for (int i = 0; i < choiceContainer.getChildCount(); i++) {
            final View v = choiceContainer.getChildAt(i);
            if (!Space.class.isInstance(v)) {
                v.setEnabled(enabled);
            }
        }
    }

    /**
     * Colors characters from debut inclusive to fin exclusive; the flag value 33 equals
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Both bounds must lie within texte, or setSpan throws.
     */
    public void setColoredSpan(TextView textView, String texte, @ColorRes int color, int debut, int fin) {
        Spannable sb = new SpannableString(texte);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), color)), debut, fin, 33);
        textView.setText(sb, TextView.BufferType.SPANNABLE);
    }

    private void openCgu(View v) {
        Navigator.openUri(getActivity(), Uri.parse(getContext().getString(R.string.cgu_url)), "Premium_subscription");
    }

    private void openPrivacyPolicy(View v) {
        Navigator.openUri(getActivity(), Uri.parse(getContext().getString(R.string.privacy_policy_url)), "Premium_subscription");
    }

    private void loadPrices() {

        // Queries subscription details for every configured product id; priceLoaded is set right
        // after the call, before the result is checked, so even a failed load counts as loaded.
        List<SkuDetails> details = billing.getSkuDetails("subs", premiumManager.getPremiumProductIds());
        priceLoaded = true;
        // Any gap, e.g. 2 details returned for 3 product ids, shows an error toast and closes the
        // modal with RESULT_CANCELED instead of showing partial prices.
        if (details == null || details.size() != premiumManager.getPremiumProductIds().length) {
            Toast.makeText(getContext(), R.string.premium_no_pricing_error, Toast.LENGTH_LONG).show();
            EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_CANCELED));
            return;
        }

        // Keys the details by product id; Guava's uniqueIndex throws if two details share an id.
        // Each OfferCell found below must carry one of these ids, since its price is read straight
        // from the map.
        Map<String, SkuDetails> detailsMap = Maps.uniqueIndex(details, PremiumManager.productIdExtractor);
        List<OfferCell> cells = ViewUtil.findViews(choiceContainer, OfferCell.class);

        for (final OfferCell cell : cells) {
            final String productId = cell.getProductId();
            SkuDetails skuDetails = detailsMap.get(productId);
            cell.setPrice(skuDetails.price);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling every choice and pausing the carousel before billing starts keeps
                    // a second offer from being tapped meanwhile; onBillingError restores both.
                    setChoicesEnabled(false);
                    stopAutoScroll();

                    TagManager.ga().event(Category.E_COMMERCE, "Premium")
                            .label("Premium_Subscribe_" + productId)
                            .tag();
                    billing.subscribe(getActivity(), productId);
                }
            });
        }
    }

    /**
     * After a 5000 ms wait and then every 5000 ms, the timer thread checks the pager and posts a
     * one-page smooth advance to the main thread, where ViewPager changes belong. It does not
     * advance past the adapter's last index. Each call puts a new Timer in autoScrollTimer.
     */
    private void startAutoScroll() {
        //AutoScroll for pager
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pager != null && adapter != null) {
                    if (pager.getCurrentItem() < adapter.getCount() - 1) {
                        ThreadUtil.postInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                            }
                        });
                    }
                }
            }
        }, 5000, 5000);
    }

    /**
     * Repeated calls do nothing extra, because the field is cleared after the cancel.
     */
    private void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }

    }

    @Override
    protected String getTitle() {
        return getString(R.string.premium);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Manager and billing are resolved on attach, so both exist before onCreateView registers
        // this fragment as a billing handler.
        premiumManager = PremiumManager.getInstance(context);
        billing = premiumManager.getBilling();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

        // Choices and carousel come back only when a price load has run and the activity is still
        // alive to show them.
        if (priceLoaded && getActivity() != null && !getActivity().isFinishing()) {
            setChoicesEnabled(true);
            startAutoScroll();
        }

        Log.w("PremiumModalFragment", "Billing error : " + errorCode, error);

        Bundle analyticsBundle = null;

        // Error details are prepared only after prices loaded; earlier errors are just logged. For
        // example, with priceLoaded true and an error that is not a BillingException, the event
        // goes out with errorCode and errorValue alone.
        if (priceLoaded) {
            analyticsBundle = new Bundle();
            analyticsBundle.putInt("errorCode", errorCode);
            analyticsBundle.putString("errorValue", BillingException.errorValue(errorCode));
        }

        if (error instanceof BillingException) {
            BillingException bex = (BillingException) error;
            int googleErrorCode = bex.getGoogleErrorCode();

            // Code 2 adds Google's code and description to the event, code 1 logs a
            // subscribe-cancel event instead, and codes 5 and 6 are also sent to Crashlytics.
            if (googleErrorCode == 2) {
                if (analyticsBundle != null) {
                    analyticsBundle.putInt("googleErrorCode", googleErrorCode);
                    analyticsBundle.putString("googleErrorValue", bex.googleErrorValue());
                }
            } else if (googleErrorCode == 1) {
                TagManager.ga().event(Category.E_COMMERCE, "Premium")
                        .label("Premium_Subscribe_Cancel").tag();

            }

            if (googleErrorCode == 5 || googleErrorCode == 6) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }

            // Among Google billing errors, only code 2 is reported to analytics
            if (googleErrorCode != 2) {
                analyticsBundle = null;
            }
        }

        if (analyticsBundle != null) {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("IAP_billing_error", analyticsBundle);
        }
    }

    @Override
    public void onBillingInit() {
        // Prices load only once billing reports it is ready, and only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadPrices();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flag, though onCreateView sets it back to false when it builds the view.
        if (savedInstanceState != null) {
            priceLoaded = savedInstanceState.getBoolean("priceLoaded");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts without prices. The handler added next stays registered until
        // onDestroy, not just for the life of the view.
        priceLoaded = false;

        premiumManager.getBilling().addBillingHandler(this);

        return view;
    }

    @Override
    public void onDestroy() {
        premiumManager.getBilling().removeBillingHandler(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes straight to the activity's back handling, with no quit confirmation on this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Logging and analytics use details.productId from the transaction, not the productId
        // argument.
        Log.d("PremiumModalFragment", "Purchased product " + details.productId);

        if (getActivity() != null && !getActivity().isFinishing()) {
            // RESULT_OK is set without finishing the activity, and the flow moves on by posting
            // the tutorial start fragment on the EventBus.
            getActivity().setResult(Activity.RESULT_OK);

            EventBus.getDefault().post(new FragmentRef(new PremiumTutorialStartFragment()));
        }

        // Google's static test product id is left out of purchase analytics.
        if (!"android.test.purchased".equals(productId)) {
            Bundle bundle = new Bundle();
            bundle.putString("productId", details.productId);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("Premium_purchase", bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("priceLoaded", priceLoaded);
    }

    @Override
    public void onStart() {
        super.onStart();
        startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoScroll();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modal_premium, container, false);

        final TextView title = view.findViewById(R.id.title);
        // Colors characters 8 to 22 of the title, so that string must be at least 22 characters
        // long. The two links below color from index 33 and from index 13 to the end of their
        // strings.
        setColoredSpan(title, getString(R.string.premium_subscribe_title), R.color.colorPrimaryVariant, 8, 22);

        final TextView termsOfUse = view.findViewById(R.id.termsOfUse);
        setColoredSpan(termsOfUse, getString(R.string.consent_cgu), R.color.colorPrimary, 33, getString(R.string.consent_cgu).length());

        final TextView privacyPolicy = view.findViewById(R.id.privacyPolicy);
        setColoredSpan(privacyPolicy, getString(R.string.see_privacy), R.color.colorPrimary, 13, getString(R.string.see_privacy).length());

        view.findViewById(R.id.termsOfUse).setOnClickListener(v -> openCgu(v));
        view.findViewById(R.id.privacyPolicy).setOnClickListener(v -> openPrivacyPolicy(v));

        // premium_pages holds one array resource per page. The optional startingArray argument
        // picks the first page shown by matching its array id, and falls back to index 0 when
        // absent or unmatched.
        final TypedArray resIds = getResources().obtainTypedArray(R.array.premium_pages);
        final List<FeatureInfo> infos = new ArrayList<>(resIds.length());
        int startOffset = 0;


        for (int i = 0; i < resIds.length(); i++) {
            final int arrayId = resIds.getResourceId(i, 0);
            infos.add(new FeatureInfo(getContext(), arrayId));
            if (getArguments() != null && getArguments().getInt("startingArray", 0) == arrayId) {
                startOffset = i;
            }
        }

        resIds.recycle();

        pager = view.findViewById(R.id.pager);
        adapter = new FeaturesAdapter(getChildFragmentManager(), infos);
        pager.setAdapter(adapter);
        // Starting deep inside the infinite adapter leaves pages on both sides. With 4 pages and
        // startOffset 2 the pager opens at item 402, which maps back to feature 402 % 4 = 2.
        pager.setCurrentItem(infos.size() * 100 + startOffset);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging or settling stops the timer, and any other state restarts it. An
                // automatic advance also passes through settling, so the five-second countdown
                // begins again after every page change.
                if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    stopAutoScroll();
                } else {
                    startAutoScroll();
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Positions run far past the list size, so the modulo recovers the feature index
                // used for per-page tracking.
                final FeatureInfo feature = infos.get(position % infos.size());

                TagManager.ga().screen("Premium_SubscriptionPage_" + feature.analyticsName).tag();
                BatchTracker.INSTANCE.trackPageVisit("Premium_SubscriptionPage_" + feature.analyticsName);

            }

        });

        ((EasyPagerStrip) view.findViewById(R.id.pager_strip)).setViewPager(pager);

        // Kept for setChoicesEnabled and loadPrices, which reach the offer cells through it once
        // this view exists.
        choiceContainer = view.findViewById(R.id.choice_container);

        return view;
    }

    @Override
    public void onProductConsumed(String productId, TransactionDetails details) {
        // nop
    }

}
