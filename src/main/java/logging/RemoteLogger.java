/*
 * A single shared instance, created by init, sends sampled log events as string key-value params
 * over HTTP to a collector URL. Nothing is sent until parseSettings succeeds, which sets the
 * enabled flag, the collector and the sample rate. log and logError each check the flags and draw
 * a random sample. They then merge provider params with the call's alternating key/value arguments
 * in buildParams, and send enqueues an asynchronous request. reset drops the providers and the
 * HTTP client, after which send drops every event.
 */
package logging;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import httpresult.HttpCall;
import httpresult.HttpCallback;
import httpresult.HttpClient;
import httpresult.HttpClientBuilder;
import httpresult.HttpRequest;
import httpresult.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote logging via sumologic endpoints implementation.
 */
public class RemoteLogger {

    /**
     * Stays null until init runs, so getInstance can return null; Logger guards its calls with a
     * catch-all.
     */
    private static RemoteLogger instance;
    private String moduleName;
    private String packageName;
    private boolean enabled = false;
    private boolean errorsEnabled = false;
    /**
     * Compared in shouldSample against a uniform value in [0,1), so 1 sends every event and 0.25
     * about one in four.
     */
    private double sampleRate = 0d;
    private String collector = "";
    @Nullable
    private ParamsProvider defaultParams;
    @Nullable
    private ParamsProvider callParams;
    @Nullable
    private HttpClient httpClient;
    private HttpClientBuilder clientFactory;

    private RemoteLogger(Context context, @NonNull String moduleName){
        this.moduleName = moduleName;
        if(context != null){
            this.packageName = context.getPackageName();
        }
        clientFactory = new HttpClientBuilder();
        this.httpClient = clientFactory.createClient();
    }

    /**
     * Later puts override earlier ones: the default params come first, then the call params (only
     * when infoLogger is true), then the fixed "os" and "event" keys, then the varargs pairs. For
     * example, ("tag","A","message",null) adds tag=A and message="". A trailing key with no value
     * is dropped.
     */
    private Map<String, String> buildParams(final boolean infoLogger, String event, Object... params) {
        Map<String, String> infoParams = new HashMap<>();
        if(defaultParams != null) {
            ExtraParams extra = new ExtraParams();
            defaultParams.provideParams(extra);
            if(extra.params.size() > 0){
                infoParams.putAll(extra.params);
            }
        }
        if(callParams != null && infoLogger) {
            ExtraParams extra = new ExtraParams();
            callParams.provideParams(extra);
            if(extra.params.size() > 0){
                infoParams.putAll(extra.params);
            }
        }

        infoParams.put("os", "Android");
        infoParams.put("event", event);
        String key = null;
        for(Object p: params) {
            // Null is turned into an empty string so String.valueOf does not yield the text
            // "null".
            if (p == null) {
                p = "";
            }
            if (key == null) {
                key = String.valueOf(p);
            } else {
                infoParams.put(key, String.valueOf(p));
                key = null;
            }
        }

        return infoParams;
    }

    private void send(Map<String, String> params) {
        HttpRequest.HttpRequestBuilder builder = clientFactory.newRequestBuilder();
        // After reset the client is null, so the event is silently dropped.
        if (builder != null && httpClient != null) {
            HttpRequest sumoRequest = builder.url(collector).params(params).build();
            httpClient.newCall(sumoRequest).enqueue(
                    new HttpCallback() {
                        @Override
                        public void onResponse(HttpCall call, HttpResult response) {
                            // Closing the body releases the connection; the response content is
                            // not used.
                            response.body().close();
                        }

                        @Override
                        public void onFailure(HttpCall call, Exception e) {
                            Logger.debug("RemoteLog", "Fail sending sumologic request: " + e);
                        }
                    }
            );
        }
    }

    private boolean shouldSample() {
        Random r = new Random();
        double random = r.nextDouble();
        return random <= sampleRate;
    }

    @Nullable
    public static RemoteLogger getInstance() {
        return instance;
    }

    /**
     * The first call creates the instance with module name "default". Later calls only refresh
     * packageName, and only when a context is given. If the first context is null, packageName
     * stays null and the "apps" list can never match.
     */
    public static RemoteLogger init(Context context) {
      if (null == instance) {
        instance = new RemoteLogger(context, "default");
      }  else if (context != null) {
        instance.packageName = context.getPackageName();
      }
        return instance;
    }

    /**
     * Requires both enabled and errorsEnabled. Passes infoLogger as true, so per-call params are
     * included.
     */
    void logError(Object... params) {
        if(enabled && errorsEnabled) {
            if(!shouldSample()){
                return;
            }
            send(buildParams(true,"error", params));
        }
    }

    /**
     * Expects a "sumologic" object holding amount, collector, errors, disabledModulesAndroid and
     * apps. enabled is set before the arrays are read, so a missing array throws and the catch
     * turns it off again. A listed module forces the rate to 0 and skips the apps check; a listed
     * package forces it to 1.
     */
    public void parseSettings(@Nullable String sumoSettings) {
        if (TextUtils.isEmpty(sumoSettings)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(sumoSettings);
            JSONObject configObj = jsonObject.getJSONObject("sumologic");
            sampleRate = configObj.getDouble("amount");
            collector = configObj.getString("collector");
            errorsEnabled = configObj.getBoolean("errors");
            enabled = true;

            //disabledModulesAndroid
            JSONArray jsonArray = configObj.getJSONArray("disabledModulesAndroid");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                if (jsonArray.getString(i).equals(moduleName)) {
                    sampleRate = 0d;
                    return;
                }
            }

            //apps
            JSONArray jsonPkgsArray = configObj.getJSONArray("apps");
            if (packageName != null ) {
              len = jsonPkgsArray.length();
              for (int k = 0; k < len; k++) {
                if (packageName.equals(jsonPkgsArray.getString(k))) {
                  sampleRate = 1d;
                  break;
                }
              }
            }
        } catch (Exception e) {
            enabled = false;
            Logger.warning("RemoteLog", "Could not parse sumologic settings: "+e);
        }
    }

    /**
     * Parsed settings and flags stay as they are; only the providers and the client are cleared.
     */
    public void reset() {
        defaultParams = null;
        callParams = null;
        httpClient = null;
    }

    /**
     * An empty name sends nothing. infoLogger decides whether call params are merged in.
     */
    public void log(final String name, final boolean infoLogger, Object... params) {
        if(enabled && !TextUtils.isEmpty(name)) {
            if(!shouldSample()){
                return;
            }
            send(buildParams(infoLogger, name, params));
        }
    }

    /**
     * Sets default params provider.
     *
     * @param defaultParams
     *            provider of default params.
     */
    public void setDefaultParams(@Nullable ParamsProvider defaultParams) {
        this.defaultParams = defaultParams;
    }

    /**
     * Sets per call params provider.
     *
     * @param params
     *            provider of per call params.
     */
    public void setCallParams(@Nullable ParamsProvider params) {
        this.callParams = params;
    }
}
