/*
 * Manages Open Measurement sessions for ad views. initialize activates the OM SDK and creates a
 * partner on the main thread. startSession builds at most one session per view, also on the main
 * thread, and records it in a shared map; the session object forwards impression, video and
 * obstruction events to the OM SDK. startSession returns null until the posted activation has run,
 * so initialize must be called first. The OM JavaScript library text is cached in a static field
 * for native sessions, fetched on a new thread when asked for from the main thread.
 */
package com.smartadserver.android.library.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver.Omid;
import com.iab.omid.library.smartadserver.adsession.AdEvents;
import com.iab.omid.library.smartadserver.adsession.AdSession;
import com.iab.omid.library.smartadserver.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver.adsession.Owner;
import com.iab.omid.library.smartadserver.adsession.Partner;
import com.iab.omid.library.smartadserver.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver.adsession.video.PlayerState;
import com.iab.omid.library.smartadserver.adsession.video.Position;
import com.iab.omid.library.smartadserver.adsession.video.VastProperties;
import com.iab.omid.library.smartadserver.adsession.video.VideoEvents;
import com.smartadserver.android.coresdk.util.SCSFileUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.components.remotelogger.node.SASLogOpenMeasurementNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class manages an Open Measurement session
 */
public class SASOpenMeasurementManagerImpl extends SASOpenMeasurementManager {

    private static final String TAG = SASOpenMeasurementManagerImpl.class.getSimpleName();

    /**
     * Open Measurement library script content. Contains the JS library of the Open Measurement SDK
     */
    private static volatile String OMLibraryScriptContent;

    /**
     * Url of the OM Javascript library
     */
    public static final String OM_LIBRARY_SCRIPT_URL = "https://ns.sascdn.com/js/omsdk/1.2.15/omsdk-v1.js";

    /**
     * Passed with the library version to Partner.createPartner once activation succeeds.
     */
    private static final String OM_PARTNER_NAME = "Smartadserver";

    /**
     * Remote logger manager for Open Measurement logs
     */
    private SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(false);


    /**
     * Current OMSDK Partner
     */
    private Partner partner = null;

    /**
     * True if the manager is active and can use OM sessions.
     */
    private boolean activated = false;

    /**
     * Map of OM sessions associated to the ad views
     */
    HashMap<View, AdViewSessionImpl> adViewSessionMap = new HashMap<>();

    /**
     * @return Retrieves a copy of the Open Measurement SDK JS library. Downloads it if needed.
     */
    private String getOMLibraryScriptContent() {
        // Null means not yet fetched. Each call that sees null starts its own fetch, and the last
        // one to store wins.
        if (OMLibraryScriptContent == null) {

            Runnable getRemoteContent = new Runnable() {
                @Override
                public void run() {
                    URL OMScriptURL;
                    // If the URL can't be parsed, nothing is stored and the field stays null, so a
                    // later call tries again.
                    try {
                        OMScriptURL = new URL(OM_LIBRARY_SCRIPT_URL);
                        // The download runs without holding the manager monitor; only the
                        // store of its result is done under the lock.
                        String content = SCSFileUtil.getFileContentsFromURL(OMScriptURL);
                        synchronized (SASOpenMeasurementManagerImpl.this) {
                            OMLibraryScriptContent = content;
                        }
                    } catch (MalformedURLException e) {
                        // do nothing
                    }
                }
            };

            // From the main thread the fetch runs on a new thread so the UI thread does not wait
            // on the network. This call then returns the current value, which is null on the first
            // call. On other threads the fetch runs inline and its result is returned.
            if (isMainThread()) {
                new Thread(getRemoteContent).start();
            } else {
                getRemoteContent.run();
            }
        }

        return OMLibraryScriptContent;
    }

    /**
     * Checks if the current thread is the main thread
     *
     * @return true if current thread is the main UI thread
     */
    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public AdViewSession getSession(View adView) {
        // Every read and write of the map synchronizes on the map itself, because sessions are
        // added on the main thread while callers on other threads look them up or remove them.
        synchronized (adViewSessionMap) {
            return adViewSessionMap.get(adView);
        }
    }

    @Override
    public void initialize(final Context context) {
        // Activation happens later on the main thread. Until this post has run, activated is false
        // and startSession returns null.
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // partner is created only when activation succeeds. An
                    // IllegalArgumentException leaves activated false and partner null.
                    activated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
                    if (activated) {
                        partner = Partner.createPartner(OM_PARTNER_NAME, SASLibraryInfo.getSharedInstance().getVersion());
                    }
                } catch (IllegalArgumentException e) {
                    SCSLog.getSharedInstance().logDebug(TAG, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }


    /**
     * Insertion depends on a literal closing head tag, and String.replace inserts before every one
     * it finds. HTML with no such tag comes back unchanged. For example, "<head></head>" becomes
     * the head with one script element pointing at OM_LIBRARY_SCRIPT_URL placed before the closing
     * tag. Content already containing the URL is returned as is.
     */
    @Override
    public String injectJavascriptTag(String htmlContent) {
        // if not already inside the html, add the OM SDK script tag inside the HTML
        return htmlContent.contains(OM_LIBRARY_SCRIPT_URL) ? htmlContent :
                htmlContent.replace("</head>", "<script src=\"" + OM_LIBRARY_SCRIPT_URL + "\"></script>" + "</head>");
    }

    @Override
    public AdViewSession startSession(final View adView, final List<HashMap<String, String>> adVerifications) {
        // Without activation no session is built and the result is null. Otherwise the library
        // fetch below is started early, so native sessions are more likely to find the text
        // cached.
        if (!activated) return null;
        // retrieve the OM library script content if not already done
        getOMLibraryScriptContent();

        // A view that already has a session keeps it, and that session is returned without
        // building another.
        if (getSession(adView) == null) {

            Runnable newSessionRunnable = new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> usedAdVerificationHash = null;
                    // randomly select an Ad Verification to use for metrics
                    if (adVerifications != null && adVerifications.size() > 0) {
                        // Math.random is in [0, 1), so the index is in [0, size - 1]. With three
                        // entries, 0.72 * 3 = 2.16 truncates to 2. The pick only decides which
                        // vendor and script URL are logged; the session gets the whole list.
                        int indexToUse = (int) (Math.random() * adVerifications.size());
                        usedAdVerificationHash = adVerifications.get(indexToUse);
                    }
                    try {
                        // instantiate OM session
                        AdViewSessionImpl adViewSession = new AdViewSessionImpl(partner, adView, adVerifications);
                        // The entry is added only after the constructor returns, so a failed
                        // construction leaves no entry and startSession returns null.
                        synchronized (adViewSessionMap) {
                            adViewSessionMap.put(adView, adViewSession);
                        }
                        SCSLog.getSharedInstance().logDebug(TAG, "Start session for Open Measurement SDK");
                        // log info (info used for remote logs)
                        if (usedAdVerificationHash != null) {
                            // Logged as a native implementation whatever kind of view this is,
                            // unlike the error path below.
                            remoteLoggerManager.logOMInfo(usedAdVerificationHash.get("vendor"),
                                    usedAdVerificationHash.get("javascriptResourceUrl"),
                                    SASLogOpenMeasurementNode.ImplementationType.NATIVE);
                        }

                    } catch (IllegalArgumentException e) {
                        // On failure the implementation type comes from the view class: a WebView
                        // counts as a web view, any other view as native.
                        SCSLog.getSharedInstance().logDebug(TAG, "Can start session for Open Measurement SDK : " + e.getMessage());
                        // retrieve OMSDK error and implementation type for remote log
                        SASLogOpenMeasurementNode.ImplementationType implementationType =
                                adView instanceof WebView ? SASLogOpenMeasurementNode.ImplementationType.WEBVIEW :
                                        SASLogOpenMeasurementNode.ImplementationType.NATIVE;
                        // log error (error info used for remote logs)
                        if (usedAdVerificationHash != null) {
                            // The same randomly picked verification is reported with the error.
                            // With no verifications, vendor and URL are logged as null.
                            remoteLoggerManager.logOMAPIError(e, usedAdVerificationHash.get("vendor"),
                                    usedAdVerificationHash.get("javascriptResourceUrl"), implementationType);
                        } else {
                            remoteLoggerManager.logOMAPIError(e, null, null, implementationType);
                        }
                    }
                    // Here this is the Runnable itself, the monitor the waiting caller holds.
                    // notify must be called while holding it and wakes that caller.
                    synchronized (this) {
                        this.notify();
                    }
                }
            };

            // the session is created on the main thread; other threads wait until it is done
            if (isMainThread()) {
                // On the main thread the runnable runs inline. Posting and then waiting would
                // block the looper that has to run it, so the thread would never wake.
                newSessionRunnable.run();
            } else {
                // The lock is taken before posting, so the main thread can't reach notify until
                // wait has released the monitor. Otherwise notify could fire before wait and the
                // caller would block forever.
                synchronized (newSessionRunnable) {
                    SCSUtil.getMainLooperHandler().post(newSessionRunnable);
                    try {
                        // Returns after notify, or on interrupt, in which case the thread's
                        // interrupt flag is set again.
                        newSessionRunnable.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // Null when construction failed, or when an interrupt ended the wait before the main
        // thread had stored the session.
        return getSession(adView);

    }

    /**
     * Implementation of OM session management, for web view and native ad views.
     */
    private class AdViewSessionImpl implements AdViewSession {

        /**
         * Context and configuration are built once in the constructor. currentAdSession is set to
         * null only by the finish that stopSession posts.
         */
        AdSessionContext adSessionContext;
        AdSessionConfiguration adSessionConfiguration;
        AdSession currentAdSession;

        /**
         * Set only for non-WebView views. For a WebView session it stays null.
         */
        VideoEvents currentVideoEvents;

        /**
         * Holds one resource per ad verification entry that could be turned into a resource. Only
         * the native session context receives the list.
         */
        List<VerificationScriptResource> adVerificationScriptResources;

        View adView;

        /**
         * Creates an AdViewSessionImpl with a partner
         *
         * @param partner Partner to associated to kick off session
         * @param adView  the newly added view which will be the main session view
         */
        public AdViewSessionImpl(Partner partner, View adView, List<HashMap<String, String>> adVerifications) throws IllegalArgumentException {

            this.adView = adView;
            this.adVerificationScriptResources = new ArrayList<>();

            // Create a VerificationScriptResource for each ad verification entry
            if (adVerifications != null && adVerifications.size() > 0) {
                // Each entry is handled in its own try, so an exception for one entry, for example
                // a missing or malformed javascriptResourceUrl, skips only that entry and the
                // others are still added.
                for (HashMap<String, String> ad : adVerifications) {
                    try {
                        String params = ad.get("verificationParameters");
                        String vendor = ad.get("vendor");
                        URL url = new URL(ad.get("javascriptResourceUrl"));
                        VerificationScriptResource verificationScriptResource;

                        // An empty vendor picks the URL-only resource. A null or non-empty vendor
                        // goes on to the vendor variants, chosen by params: vendor "v" with params
                        // "" gets no parameters, with params "x" gets them.
                        if (vendor != null && vendor.length() == 0) {
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
                        } else {
                            if (params.length() > 0) {
                                verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, url, params);
                            } else {
                                verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendor, url);
                            }
                        }

                        adVerificationScriptResources.add(verificationScriptResource);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // A WebView session takes the web view itself as its HTML context and gets no video
            // events.
            if (adView instanceof WebView) {
                this.adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, ((WebView) adView), "");
                // Create a configuration object with a native impression owner and no video events owner
                this.adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false);
                this.currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

            } else {
                // a native video ad
                this.adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, getOMLibraryScriptContent(), adVerificationScriptResources, "");
                // Create a configuration object with native impression and video events owners
                this.adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);
                // Native sessions embed the library text. This runs on the main thread, where
                // getOMLibraryScriptContent only returns what is already cached, which is null if
                // the first fetch hasn't finished.
                this.currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
                // Only this branch creates a VideoEvents object for the video callbacks below.
                this.currentVideoEvents = VideoEvents.createVideoEvents(this.currentAdSession);
            }

            // Once the constructor returns, the session is registered to adView and already
            // started.
            this.currentAdSession.registerAdView(adView);
            this.currentAdSession.start();

        }

        /**
         * Runs on the caller's thread, unlike the event methods, which post to the main thread.
         */
        @Override
        public void addFriendlyObstruction(View friendlyObstructionView) {
            // Add a friendly obstruction to the view tree to discount this view when viewability is calculated
            try {
                currentAdSession.addFriendlyObstruction(friendlyObstructionView);
            } catch (IllegalArgumentException | IllegalStateException e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        @Override
        public void onImpression() {
            // Each impression creates a fresh AdEvents object for the session current when the
            // post runs.
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdEvents adEvents;
                    try {
                        adEvents = AdEvents.createAdEvents(currentAdSession);
                        adEvents.impressionOccurred();
                        SCSLog.getSharedInstance().logDebug(TAG, "trigger impression for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onVideoAdLoaded(final float skipOffset, final boolean isAutoplay) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // skipOffset and isAutoplay are captured as finals. The position is always
                        // standalone.
                        VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableVideo(skipOffset, isAutoplay, Position.STANDALONE);
                        currentVideoEvents.loaded(vastProperties);
                        SCSLog.getSharedInstance().logDebug(TAG, "trigger onVideoAdLoaded for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onVideoComplete() {
            // Only IllegalStateException is caught here, and it is printed rather than logged
            // through SCSLog.
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.complete();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoFirstQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.firstQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoFullScreen(final boolean fullscreen) {
            // Checks for a video events object before posting, so on a WebView session this call
            // does nothing.
            if (currentVideoEvents != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // true maps to FULLSCREEN, false to NORMAL.
                            PlayerState playerState = fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL;
                            currentVideoEvents.playerStateChange(playerState);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        @Override
        public void onVideoMidPoint() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.midpoint();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoPaused() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoResumed() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.resume();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoSkipped() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.skipped();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoStart(final float duration, final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Duration and volume are forwarded unchanged, captured when the method
                        // was called.
                        currentVideoEvents.start(duration, volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoThirdQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.thirdQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void onVolumeChange(final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The volume is captured when the method is called and applied when the
                        // post runs.
                        currentVideoEvents.volumeChange(volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void removeFriendlyObstruction(View friendlyObstructionView) {
            // Removed a previously added instance of friendly obstruction
            try {
                // Runs on the caller's thread and catches the same two exception types as
                // addFriendlyObstruction.
                currentAdSession.removeFriendlyObstruction(friendlyObstructionView);
            } catch (IllegalArgumentException | IllegalStateException e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Can not remove Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        @Override
        public void stopSession() {
            // The map entry is removed first and synchronously, so getSession returns null for
            // this view right away. A new startSession can then build a fresh session before the
            // old one has finished.
            synchronized (SASOpenMeasurementManagerImpl.this.adViewSessionMap) {
                SASOpenMeasurementManagerImpl.this.adViewSessionMap.remove(adView);
            }

            if (currentAdSession != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is checked again when the post runs and set to null there, so
                        // a second stopSession doesn't finish the same session twice.
                        if (currentAdSession != null) {
                            currentAdSession.finish();
                            currentAdSession = null;
                        }
                    }
                });
            }

            // The calling thread sleeps 100 ms after posting. On the main thread this blocks the
            // UI thread, and the posted finish can only run after the sleep ends.
            try {
                // sleep briefly after scheduling the end of the session
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
