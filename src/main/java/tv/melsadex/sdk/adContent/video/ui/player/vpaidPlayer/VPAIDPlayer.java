/*
 * Runs a VPAID ad creative inside a WebView and connects it to the SDK's native player interface.
 * Commands go from native code to the page as JavaScript strings run through evaluateJs. The page
 * answers through the "nativeInterface" bridge: vpaidLoaded leads to initAd, and handleVpaidEvent
 * turns each VPAID event JSON into PlayerCallbacks calls posted to the main thread. Boolean flags
 * (vpaidLoaded, initAdSent, adLoaded, adStartRequested, adPlaying) gate this sequence, so startAd
 * is sent only after both start() and AdLoaded. init must run before preLoad, because it installs
 * the client that reacts to the page load and the bridge that the page calls.
 */
package tv.melsadex.sdk.adContent.video.ui.player.vpaidPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.melsadex.sdk.adContent.views.AdContentView;

import adcontent.MediaAsset;
import app.util.ViewUtils;
import app.util.ResourceUtils;
import logging.Logger;
import player.NativePlayer;
import player.PlayerCallbacks;

/**
 * Plays VPAID ads inside a WebView.
 */
@SuppressWarnings("deprecation")
public class VPAIDPlayer extends WebView implements View.OnTouchListener, NativePlayer {

  // Log
  private static final String TAG = "VPAIDPlayer";

  // Media
  protected MediaAsset mediaFile;
  /**
   * Raw parameters for initAd. initAdIfReady overwrites this field with its escaped form, or with
   * an empty string when it is null, so the field holds the raw value only until initAd is sent.
   */
  protected String adParameters;

  // Layout
  protected ViewGroup videoContainer, attachedView;
  /**
   * Width divided by height, used by onMeasure to letterbox the view. It starts at 16:9 (about
   * 1.778), takes the media asset's ratio on the first attach, and is replaced on each valid
   * AdVideoMetadata event. A value of 0 turns the letterboxing off.
   */
  protected float aspectRatio = 16f / 9f;
  /**
   * Ratio read from the media asset on the first attach that has a media height. It stays 0 until
   * then, and only a non-zero value is pushed to the container.
   */
  protected float initialRatio;

  // Event Callback
  @Nullable protected CopyOnWriteArrayList<PlayerCallbacks> listeners;

  /**
   * Bound to the main looper. JavaScript bridge methods do not run on the main thread, so every
   * listener callback and every evaluateJavascript call is posted through this handler.
   */
  protected Handler mainHandler;

  // VPAID State
  protected long adDurationSeconds = 0;
  /**
   * Last progress value sent to listeners. AdDurationChange notifies only when the recomputed
   * value differs from this one.
   */
  protected long elapsedMillis = 0;
  /**
   * Only read in attach, where it does nothing but log.
   */
  protected boolean autoPlay = false;
  /**
   * Set when the main frame fails to load. It stops onPageFinished from injecting the creative,
   * and init clears it.
   */
  protected boolean hasError = false;
  /**
   * Keeps initAd to at most one send per instance, because init does not reset it.
   */
  protected boolean initAdSent = false;
  /**
   * Set by the page through the bridge once the VPAID script is ready. init clears it.
   */
  protected boolean vpaidLoaded = false;
  /**
   * Set by the AdLoaded event. Together with adStartRequested it gates startAd, resumeAd and
   * resizeAd.
   */
  protected boolean adLoaded = false;
  /**
   * Set by the first start() call made before the ad has loaded.
   */
  protected boolean adStartRequested = false;
  /**
   * Set as soon as start, restart or an AdStarted/AdPlaying event happens, and cleared by pause or
   * AdPaused. It is never cleared on completion.
   */
  protected boolean adPlaying = false;
  protected boolean adCompleted = false;

  /**
   * Starts muted, and startAdIfReady applies this state to the creative right after startAd.
   */
  protected boolean muted = true;
  /**
   * Last volume the creative reported in AdLoaded or AdVolumeChange. It is null until one parses,
   * and events without a readable volume keep the previous value.
   */
  private Double adVolume;

  // Touch
  private float touchDownX, touchDownY;
  /**
   * True from ACTION_DOWN until the finger moves more than 10 px. Only while it is true does
   * ACTION_UP count as a tap.
   */
  private boolean touchInProgress = false;

  // Timeout
  private Handler timeoutHandler;

  /**
   * Listener that consumes move events only.
   */
  View.OnTouchListener moveConsumingTouchListener =
      new View.OnTouchListener() {
        // Returns true only for ACTION_MOVE, so drags never reach the WebView while taps and other
        // events still reach the page. This listener sends nothing to PlayerCallbacks.
        public boolean onTouch(View v, MotionEvent event) {
          return event.getAction() == MotionEvent.ACTION_MOVE;
        }
      };

  /**
   * Keeps the media and parameters, registers the first callback (the one that also gets quartile
   * and progress events), sets an accessibility description from a string resource looked up by
   * name, and binds mainHandler to the main looper. Loading starts later, through init and
   * preLoad.
   */
  public VPAIDPlayer(
      Context context,
      @NonNull MediaAsset mediaFile,
      @Nullable String adParameters,
      PlayerCallbacks callback) {
    super(context);

    this.mediaFile = mediaFile;
    this.adParameters = adParameters;

    listeners = new CopyOnWriteArrayList<>();
    listeners.add(callback);

    this.setContentDescription(
        context.getString(ResourceUtils.getIdentifier(context, "string", "melsadex_playerdescription")));

    mainHandler = new Handler(context.getMainLooper());
    this.setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * Leaves mediaFile, adParameters, listeners and mainHandler unset, so preLoad returns early on
   * the null media file.
   */
  public VPAIDPlayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Reads data.adVolume from the event JSON. If the JSON is malformed or the data object or field
   * is missing, it prints the stack trace and returns null. Example:
   * {"type":"AdVolumeChange","data":{"adVolume":0.5}} gives 0.5.
   */
  @Nullable
  private Double parseAdVolume(String adPayload) {
    Double adVolume = null;
    try {
      JSONObject adData = new JSONObject(adPayload).getJSONObject("data");
      adVolume = adData.getDouble("adVolume");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return adVolume;
  }

  @Override
  public void preLoad() {

    // Without a media file, loadVpaidScript would have no creative URI to inject after the page
    // loads, so the container page is not loaded at all.
    if (mediaFile == null) {
      Logger.warning(TAG, "preLoad error: media file null");
      return;
    }

    Logger.debug(TAG, "preLoad");
    // Once this page finishes, the client installed by init calls loadVpaidScript.
    this.loadUrl("https://cdn.melsadex.tv/media/sdk/1.0.3/vpaidcontainer.html");
  }

  @Override
  public Bitmap getCurrentFrame() {
    return null;
  }

  @Override
  public boolean isAutoPlay() {
    return false;
  }

  @Override
  public void setAutoStart(boolean autoStart) {
  }

  @Override
  public boolean isTouchBlocked() {
    return false;
  }

  @Override
  public void disableTouchConsumption() {
    setTouchConsumption(false);
  }

  @Override
  public void rewind() {
  }

  @Override
  public void mute() {
    // The duration argument only reaches muteAd's log line.
    this.muteAd(0);
  }

  /**
   * Called from both attach and vpaidLoaded. It sends initAd the first time it runs after the page
   * has reported vpaidLoaded, and every later call does nothing.
   */
  protected void initAdIfReady() {
    if (vpaidLoaded && !initAdSent) {

      if (this.adParameters != null) {
        // Escape for use inside a double-quoted JavaScript string literal
        this.adParameters = escapeJsString(this.adParameters);
      } else {
        // A null value is sent as an empty parameter string.
        this.adParameters = "";
      }

      // The flag is set before the timer and the JavaScript call, so a repeat call cannot send a
      // second initAd or start a second timer.
      initAdSent = true;

      // Report an error if AdLoaded does not arrive in time
      timeoutHandler = new Handler(getContext().getMainLooper());
      // After 8000 ms every listener gets onError unless AdLoaded or release has removed this task
      // first.
      timeoutHandler.postDelayed(new AdLoadTimeoutTask(listeners), TimeUnit.SECONDS.toMillis(8));
      this.evaluateJs("initAd(\"" + this.adParameters + "\");");
    }
  }

  @Override
  public void addListener(PlayerCallbacks listener) {
    if (listeners == null) {
      listeners = new CopyOnWriteArrayList<>();
    }
    // CopyOnWriteArrayList does not remove duplicates, so a listener added twice gets each event
    // twice.
    listeners.add(listener);
  }

  @Override
  public boolean isMuted() {
    return muted;
  }

  @Override
  public long getDuration() {
    // Converts seconds to milliseconds, so a 30 s ad gives 30000. It is 0 until the first
    // AdDurationChange.
    return adDurationSeconds * 1000;
  }

  @Override
  public float getRatio() {
    return aspectRatio;
  }

  public float getSoundVolume() {
    // Only two levels exist: muted gives 0 and anything else gives 1.
    return muted ? 0f : 1f;
  }

  /**
   * Posts to the main thread, so scripts run in the order they were requested. The script's result
   * is dropped.
   */
  protected void evaluateJs(final String jsCode) {
    mainHandler.post(
        new Runnable() { // EvaluateJavascript must be called on UI thread
          @Override
          public void run() {
            VPAIDPlayer.this.evaluateJavascript(jsCode, null);
          }
        });
  }

  /**
   * Called by the page on a bridge thread with a JSON event. State flags change right away on that
   * thread, while listener calls are posted to the main thread. Unparsable JSON, a missing type or
   * an unknown type is ignored.
   */
  @JavascriptInterface
  public void handleVpaidEvent(String vpaidEvent) {
    String eventType = null;
    try {
      eventType = new JSONObject(vpaidEvent).getString("type");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (eventType == null) {
      return;
    }

    switch (eventType) {
        // LOCAL INTERACT

      case "AdClickThru":
        {
          // If the data object is missing, these defaults are used. If only playerHandles is
          // missing, the url parsed before it is kept.
          String clickUrl = "";
          boolean playerHandles = true;
          try {
            JSONObject adData = new JSONObject(vpaidEvent).getJSONObject("data");

            clickUrl = adData.getString("url");
            playerHandles = adData.getBoolean("playerHandles");
          } catch (JSONException e) {
            e.printStackTrace();
          }

          final String eventName = eventType;
          final String url = clickUrl;
          final boolean handled = playerHandles;
          mainHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  // listeners is read again when the runnable runs, because release may have set
                  // it to null after the post.
                  if (listeners != null) {
                    for (PlayerCallbacks listener : listeners) {
                      // playerHandles reaches listeners as the string "true" or "false".
                      listener.onEvent(eventName, url, String.valueOf(handled));
                    }
                  }
                }
              });
          break;
        }
      // User interaction events are forwarded by name only, with no payload.
      case "AdInteraction":
      case "AdSkipped":
      case "AdUserAcceptInvitation":
      case "AdUserClose":
      case "AdUserMinimize":
      case "AdSkippableStateChange":
        {

          final String eventName = eventType;
          mainHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  if (listeners != null) {
                    for (PlayerCallbacks listener : listeners) {
                      listener.onEvent(eventName);
                    }
                  }
                }
              });
          break;
        }

      case "AdStarted":
        {
          // Marking the ad as playing here stops a following AdPlaying from being reported as a
          // resume.
          adPlaying = true;

          mainHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  if (listeners != null) {

                    for (PlayerCallbacks listener : listeners) {
                      listener.onStartPlaying();
                    }
                  }
                }
              });

          break;
        }
      case "AdPlaying":
        // Only a change from not playing to playing produces onResumed, so repeated AdPlaying
        // events are dropped.
        if (!adPlaying) {
          adPlaying = true;

          mainHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  if (listeners != null) {
                    for (PlayerCallbacks listener : listeners) {
                      listener.onResumed();
                    }
                  }
                }
              });
        }
        break;
      case "AdPaused":
        // A creative pause is reported to listeners as onStalled.
        mainHandler.post(
            new Runnable() {
              @Override
              public void run() {
                if (listeners != null) {
                  for (PlayerCallbacks listener : listeners) {
                    listener.onStalled();
                  }
                }
              }
            });

        adPlaying = false;
        break;
      case "AdStopped":
      case "AdVideoComplete":
        // Both events mark the ad complete, which is what lets restart() run.
        adCompleted = true;

        mainHandler.post(
            new Runnable() {
              @Override
              public void run() {
                if (listeners != null) {
                  for (PlayerCallbacks listener : listeners) {
                    listener.onFinishPlaying();
                  }
                }
              }
            });

        break;
      case "AdError":
        String errorMsg = "";
        try {
          JSONObject adData = new JSONObject(vpaidEvent).getJSONObject("data");
          errorMsg = adData.getString("message");
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (errorMsg == null) {
          errorMsg = "";
        }

        // If the data or message is missing, the error is still reported with an empty message.
        Logger.logError(TAG, "VPAID Error " + errorMsg);

        final String errorMessage = errorMsg;
        mainHandler.post(
            new Runnable() {
              @Override
              public void run() {
                requestLayout();

                if (listeners != null) {
                  for (PlayerCallbacks listener : listeners) {
                    listener.onError(new VPAIDException(errorMessage));
                  }
                }
              }
            });
        break;

      case "AdLoaded":
        {
          // Handles the creative's load: records it, keeps any reported volume, cancels the load
          // timeout, then notifies listeners and tries to start.
          adLoaded = true;

          Double volume = parseAdVolume(vpaidEvent);
          if (volume != null) {
            adVolume = volume;
          }

          if (timeoutHandler != null) {
            // Passing null removes every pending task on this handler, which here is only the load
            // timeout, so no late "Timeout before AdLoaded" error arrives.
            timeoutHandler.removeCallbacksAndMessages(null);
          }

          mainHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  if (listeners != null) {

                    for (PlayerCallbacks listener : listeners) {
                      listener.onPlayerLoaded();
                    }
                  }
                  // Runs after the listeners. If start() was already called, the ad starts here;
                  // otherwise the delayed call inside start() will start it.
                  startAdIfReady();
                }
              });

          break;
        }

      case "AdImpression":
        mainHandler.post(
            new Runnable() {
              @Override
              public void run() {
                if (listeners != null) {
                  for (PlayerCallbacks listener : listeners) {
                    listener.onBegin();
                  }
                }
                // Sends the current view size to the creative. resizeAd does nothing unless start
                // was requested and the ad has loaded.
                resizeAd();
              }
            });
        break;

        // TRACKING

      case "AdVideoFirstQuartile":
        mainHandler.post(
            new Runnable() {
              @Override
              public void run() {
                // Quartile events go only to the first registered listener, unlike lifecycle
                // events, which go to every listener.
                if (listeners != null
                    && listeners.size() > 0
                    && listeners.get(0) != null) {
                  listeners.get(0).onFirstQuartile();
                }
              }
            });
        break;
      case "AdVideoMidpoint":
        mainHandler.post(
            new Runnable() {
              @Override
              public void run() {
                if (listeners != null
                    && listeners.size() > 0
                    && listeners.get(0) != null) {
                  listeners.get(0).onMidpoint();
                }
              }
            });
        break;
      case "AdVideoThirdQuartile":
        mainHandler.post(
            new Runnable() {
              @Override
              public void run() {
                if (listeners != null
                    && listeners.size() > 0
                    && listeners.get(0) != null) {
                  listeners.get(0).onThirdQuartile();
                }
              }
            });
        break;

        // VPAID EVENTS

      case "AdDurationChange":
        {
          // Boxed values stay null when their field is missing. A duration parsed before a failing
          // remaining-time read is still kept.
          Long adDuration = null;
          Long adRemaining = null;
          try {
            JSONObject adData = new JSONObject(vpaidEvent).getJSONObject("data");
            adDuration = adData.getLong("adDuration");
            adRemaining = adData.getLong("adRemainingTime");
          } catch (JSONException e) {
            e.printStackTrace();
          }

          if (adDuration != null) {
            adDurationSeconds = adDuration;
          }

          // Example: adDuration 30 and adRemainingTime 18 give elapsedMillis (30 - 18) * 1000 =
          // 12000. It is reported only if the last reported value was different.
          if (adDuration != null
              && adRemaining != null
              && (adDuration - adRemaining) * 1000 != elapsedMillis) {
            elapsedMillis = (adDuration - adRemaining) * 1000;

            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (listeners != null
                        && listeners.size() >= 1
                        && listeners.get(0) != null) {
                      listeners.get(0).onProgressUpdate(elapsedMillis);
                    }
                  }
                });
          }
          break;
        }

      case "AdVideoMetadata":
        {
          try {
            JSONObject videoMetadataObj = new JSONObject(vpaidEvent).getJSONObject("data");
            final int width = videoMetadataObj.getInt("width");
            final int height = videoMetadataObj.getInt("height");

            // Needs a positive height and at least one side over 10. For example, 640x360 gives
            // 1.778. A size such as 0x0 or 8x8 returns early with no layout change and no
            // notification.
            if ((width > 10 || height > 10) && height > 0) {
              aspectRatio = ((float) width) / ((float) height);
            } else {
              return;
            }

            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    requestLayout();

                    if (listeners != null) {
                      for (PlayerCallbacks listener : listeners) {
                        // Screen density is passed along with the pixel size, falling back to 1.0
                        // when the display metrics are not available.
                        listener.onSizeChanged(width, height,
                            getResources() != null && getResources().getDisplayMetrics() != null
                                ? getResources().getDisplayMetrics().density
                                : 1.0f);
                      }
                    }
                  }
                });

          } catch (JSONException e) {
            Logger.logErrorWithException(TAG, "Unable to parse AdVideoMetadata", e);
          }
          break;
        }
      case "AdVolumeChange":
        {
          Double volume = parseAdVolume(vpaidEvent);
          if (volume != null) {
            adVolume = volume;
          }

          // Any volume of 0 or below counts as muted. If no volume has ever parsed, the event is
          // not forwarded and muted is left as it was.
          if (adVolume != null) {
            this.muted = adVolume <= 0.0;

            final String eventName = eventType;
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (listeners != null) {

                      for (PlayerCallbacks listener : listeners) {
                        listener.onEvent(eventName);
                      }
                    }
                  }
                });
          }
          break;
        }
    }
  }

  @Override
  public void removeListener(PlayerCallbacks listener) {
    if (listeners != null) {
      listeners.remove(listener);
    }
  }

  /**
   * Sets up the WebView: JavaScript on, remote debugging in debuggable builds, playback without a
   * user gesture, this object exposed as "nativeInterface", and a client that links page load to
   * creative injection and turns navigations into click-throughs. It resets vpaidLoaded and
   * hasError first.
   */
  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  @Override
  public void init() {
    Logger.debug(TAG, "init");

    vpaidLoaded = false;
    hasError = false;

    WebSettings webViewSettings = this.getSettings();

    webViewSettings.setJavaScriptEnabled(true);

    // Remote content debugging is switched on only when the host app is built debuggable.
    if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    // Lets startAd play media without a tap on the page.
    this.getSettings().setMediaPlaybackRequiresUserGesture(false);
    this.setVerticalScrollBarEnabled(false);
    this.setHorizontalScrollBarEnabled(false);
    // Makes handleVpaidEvent, loadError and vpaidLoaded callable from the page as methods of
    // nativeInterface.
    this.addJavascriptInterface(this, "nativeInterface");
    // Starts with this class's onTouch handling taps.
    this.setTouchConsumption(false);

    getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

    this.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
            // onPageFinished can follow a failed main-frame load, and hasError keeps the creative
            // from being injected into that page.
            if (!hasError) {
              loadVpaidScript();
            }
          }

          @Override
          public void onReceivedError(
              WebView view, WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Failures of subresources are ignored; only a main-frame failure makes the ad fail.
            if (!request.isForMainFrame()) {
              return;
            }

            Logger.warning(TAG, "onReceivedError");

            hasError = true;
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (listeners != null) {

                      for (PlayerCallbacks listener : listeners) {
                        listener.onError(new VPAIDException(error.toString()));
                      }
                    }
                  }
                });
          }

          @Override
          public boolean shouldOverrideUrlLoading(
              WebView view, final WebResourceRequest request) {
            // Every navigation the page attempts is cancelled by returning true and reported as
            // AdClickThru with playerHandles "true", leaving the opening to the listener.
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (listeners != null) {

                      for (PlayerCallbacks listener : listeners) {
                        listener.onEvent(
                            "AdClickThru",
                            request.getUrl().toString(),
                            String.valueOf(true));
                      }
                    }
                  }
                });

            return true;
          }

          // Older platform overload of the same click-through handling, for systems that do not
          // call the WebResourceRequest version.
          @SuppressWarnings("deprecation")
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (listeners != null) {
                      for (PlayerCallbacks listener : listeners) {
                        listener.onEvent("AdClickThru", url, String.valueOf(true));
                      }
                    }
                  }
                });

            return true;
          }
        });
  }

  @Override
  public boolean isPlaying() {
    // Returns the local flag, which start and pause set right away without waiting for the
    // creative to confirm.
    return adPlaying;
  }

  @Override
  public void unmute(int duration) {
    Logger.debug(TAG, "unMute");
    // Always sets full volume (1), whatever the duration. The flag changes at once, while the
    // script runs later on the main thread.
    this.muted = false;
    this.evaluateJs("vpaidAd.setAdVolume(1);");
  }

  @Override
  public void restart() {
    // A replay is possible only after AdStopped or AdVideoComplete has been received.
    if (!adCompleted) {
      return;
    }

    Logger.debug(TAG, "restart");

    this.evaluateJs("replayAd();");
    // Marked as playing right away. A later AdPlaying event therefore produces no onResumed.
    adPlaying = true;
  }

  /**
   * True once the creative or its page failed to load.
   */
  public boolean hasError() {
    return hasError;
  }

  /**
   * Asks the creative for its expanded state.
   */
  public void expand() {
    this.evaluateJs("vpaidAd.expandAd();");
  }

  @JavascriptInterface
  public void loadError(String errorMessage) {
    Logger.debug(TAG, "error: " + errorMessage);
  }

  @Override
  public void attach(Context context, ViewGroup videoContainerToAttachTo) {
    Logger.debug(TAG, "attach");

    // Assigned before the null check, so attaching null clears the old reference.
    this.attachedView = videoContainerToAttachTo;

    if (videoContainerToAttachTo == null) {
      new NullPointerException("Trying to attach a null view, aborting now").printStackTrace();
      return;
    }

    this.videoContainer =
        videoContainerToAttachTo.findViewById(
            ResourceUtils.getIdentifier(this.getContext(), "id", "melsadex_VideoContainerFrameLayout"));

    // addView throws IllegalStateException for a child that already has a parent, so the view is
    // detached from any earlier parent first.
    if (this.getParent() != null) {
      ((ViewGroup) this.getParent()).removeView(this);
    }

    // If the container id is not found, the view stays detached.
    if (this.videoContainer != null) {
      FrameLayout.LayoutParams parameters =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      parameters.gravity = Gravity.CENTER;
      this.videoContainer.addView(this, parameters);
    }

    if (this.videoContainer != null) {
      this.videoContainer.requestLayout();
    }

    // The ratio is taken only once, so a later attach does not undo a ratio set by
    // AdVideoMetadata.
    if (initialRatio == 0 && mediaFile != null && mediaFile.height != 0) {
      initialRatio = mediaFile.getAspectRatio();
      aspectRatio = mediaFile.getAspectRatio();
    }

    if (initialRatio != 0) {
      applyRatioToContainer();
    }

    if (autoPlay) {
      Logger.debug(TAG, "AutoPlay after attach called");
    }

    initAdIfReady();
  }

  @Override
  public void enableTouchConsumption() {
    setTouchConsumption(true);
  }

  /**
   * Needs start requested, AdLoaded received and the ad not playing. It is reached from the
   * AdLoaded handler and from the delayed task in start, and whichever runs second sends startAd.
   */
  protected void startAdIfReady() {
    if (adStartRequested && adLoaded && !adPlaying) {
      this.evaluateJs("vpaidAd.startAd();");

      if (muted) {
        // The current mute state is applied again right after startAd, so the creative's volume
        // matches muted.
        this.muteAd(0);
      } else {
        this.unmute(0);
      }

      // Setting the flag here stops the other caller from sending a second startAd.
      adPlaying = true;
    }
  }

  /**
   * Shrinks one side of the measured size so the view keeps aspectRatio, leaving differences
   * within 1% alone.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (aspectRatio == 0) {
      return; // nothing to do
    }

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    float webviewRatio = ((float) width) / height;
    // Example: measured 1080x1080 with a 16:9 aspectRatio gives a webview ratio of 1 and a change
    // of about 0.78, so the height becomes 1080 / 1.778 = 607. With 1920x1080 and 4:3, the change
    // is -0.25, so the width becomes 1080 * 1.333 = 1440.
    float changeRatio = (aspectRatio / webviewRatio) - 1;
    if (Math.abs(changeRatio) <= 0.01f) {
      return; // not enough change to be worth considering
    }

    if (changeRatio > 0) {
      height = (int) (width / aspectRatio);
    } else {
      width = (int) (height * aspectRatio);
    }
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * Handling the necessary Action according to user touch interaction with the webview.
   *
   * @param v view of the player
   * @param event touch event
   * @return true if action has been handled, false otherwise
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Tells a tap from a drag and reports taps to every listener as inside or outside the video
    // container.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = event.getX();
        touchDownY = event.getY();
        this.touchInProgress = true;
        // Returning true on ACTION_DOWN makes this listener receive the later MOVE and UP events
        // of the same gesture.
        return true;

      case MotionEvent.ACTION_MOVE:
        if (this.touchInProgress) {
          // A move of more than 10 px on either axis cancels the tap, and the event is left to the
          // WebView.
          if (Math.abs(touchDownX - event.getX()) > 10
              || Math.abs(touchDownY - event.getY()) > 10) {
            this.touchInProgress = false;
            return false;
          }
        }
        return false;

      case MotionEvent.ACTION_UP:
        if (this.touchInProgress && !isTouchBlocked() && listeners != null) {
          // Compares raw screen coordinates with the container's bounds. A tap inside gives
          // onTouch(false), and a tap outside gives onTouch(true).
          if (ViewUtils.isPointInView(event.getRawX(), event.getRawY(), videoContainer)) {
            Logger.debug(TAG, "vpaidVideoPlayerDidTouch");
            for (final PlayerCallbacks listener : listeners) {
              listener.onTouch(false);
            }
          } else {
            Logger.debug(TAG, "vpaidVideoPlayerDidTouchBackground");
            for (final PlayerCallbacks listener : listeners) {
              listener.onTouch(true);
            }
          }

          return true;
        }

      // An ACTION_UP that is not a tap falls through here and returns false.
      default:
        return false;
    }
  }

  /**
   * Sends the view size in density-independent units. For example, 1080x607 px at density 3 gives
   * resizeAd(360.0, 202.33333, …).
   */
  protected void resizeAd() {
    if (adStartRequested
        && adLoaded
        && getResources() != null
        && getResources().getDisplayMetrics() != null) {
      this.evaluateJs(
          "vpaidAd.resizeAd("
              + getWidth() / getResources().getDisplayMetrics().density
              + ", "
              + getHeight() / getResources().getDisplayMetrics().density
              + ", \"\");");
    }
  }

  @Override
  public void pause() {
    Logger.debug(TAG, "pause");
    // adPlaying is cleared right away, before the creative confirms with AdPaused.
    this.evaluateJs("vpaidAd.pauseAd();");
    adPlaying = false;
  }

  /**
   * Clearing listeners silences callbacks that are already queued, and the timeout is cancelled.
   * Loading a blank page unloads the creative.
   */
  @Override
  public void release() {
    listeners = null;

    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacksAndMessages(null);
    }

    this.loadUrl("about:blank");
  }

  /**
   * Injects the media asset's URI into the container page. The page is expected to call
   * vpaidLoaded when it is ready, and mediaFile must be non-null here.
   */
  public void loadVpaidScript() {
    Logger.debug(TAG, "onPageLoaded");
    this.evaluateJs("loadVpaid(\"" + escapeJsString(mediaFile.getUri().toString()) + "\");");
  }

  /**
   * Backslashes are escaped first, so the backslashes added by later replacements are not doubled.
   * For example, C:\x"y becomes C:\\x\"y. U+2028 and U+2029 are escaped because they can end a
   * JavaScript string literal.
   */
  private static String escapeJsString(String value) {
    return value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029");
  }

  @Override
  public void setSoundVolume(float volume) {
    // Any positive value, such as 0.3, gives full volume. Zero or less mutes.
    if (volume > 0) {
      this.unmute(0);
    } else {
      this.mute();
    }
  }

  /**
   * Before the ad has loaded, this records the start request and tries startAdIfReady after 700
   * ms. Once the ad is loaded and start was requested, it resumes the ad after 500 ms instead.
   */
  @Override
  public void start() {
    Logger.debug(TAG, "start");

    if (adStartRequested && adLoaded) {
      mainHandler.postDelayed(
          new Runnable() { // Execute resume after 500ms
            @Override
            public void run() {
              VPAIDPlayer.this.evaluateJs("vpaidAd.resumeAd();");
            }
          },
          500);
    } else {
      adStartRequested = true;
      mainHandler.postDelayed(
          new Runnable() { // Execute start after 700ms
            @Override
            public void run() {
              startAdIfReady();
            }
          },
          700);
    }
  }

  /**
   * Only an AdContentView parent receives the ratio, and it gets initialRatio, not any later
   * aspectRatio.
   */
  public void applyRatioToContainer() {
    if (attachedView instanceof AdContentView) {
      ((AdContentView) attachedView).setRatio(initialRatio);
    }
  }

  /**
   * true installs the listener that swallows moves and sends no taps to listeners; false makes
   * this class's onTouch handle taps.
   */
  public void setTouchConsumption(boolean shouldConsumeTouch) {
    setOnTouchListener(shouldConsumeTouch ? moveConsumingTouchListener : this);
  }

  /**
   * The duration is only logged, and muted is set before the posted script runs.
   */
  public void muteAd(int duration) {
    Logger.debug(TAG, "mute: " + duration);
    this.evaluateJs("vpaidAd.setAdVolume(0);");
    muted = true;
  }

  /**
   * The page calls this through the bridge once the VPAID script has loaded, which unlocks initAd.
   */
  @JavascriptInterface
  public void vpaidLoaded() {
    Logger.debug(TAG, "vpaidLoaded");
    vpaidLoaded = true;
    initAdIfReady();
  }

  /**
   * Holds the listener list weakly, so the pending 8 s task does not keep it alive. It reports the
   * timeout to each listener in that list if the list is still reachable.
   */
  private class AdLoadTimeoutTask implements Runnable {
    private final WeakReference<CopyOnWriteArrayList<PlayerCallbacks>>

            listenersRef;

    public AdLoadTimeoutTask(CopyOnWriteArrayList<PlayerCallbacks> listeners) {
      listenersRef = new WeakReference<>(listeners);
    }

    @Override
    public void run() {
      CopyOnWriteArrayList<PlayerCallbacks> listeners = listenersRef.get();
      if (listeners != null) {
        for (PlayerCallbacks listener : listeners) {
          listener.onError(new VPAIDException("Timeout before AdLoaded"));
        }
      }
    }
  }
}
