/*
 * Parses a VAST XML string off the main thread into a VastAdModel and hands the outcome to a
 * Response listener on the main thread. doInBackground parses only the first argument and stores
 * any failure in eventualException instead of throwing. onPostExecute reads that field. For a
 * model that carries an exception or is marked timed out, it picks an error code, fires the
 * model's error tracking URLs and reports the source. It then calls onVASTError or onVASTSuccess.
 */
package com.gardenor.webediads.player.vast;

import errorreporting.ErrorReporter;

import android.os.AsyncTask;
import android.util.Log;

import vast.ErrorUrlBuilder;
import vastmodel.VastAdModel;

import vastparser.VastParser;

import com.gardenor.util.network.NetworkUtil;
import com.gardenor.webediads.player.vast.errors.UnknownException;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

/**
 * AsyncTask responsible for VAST parsing
 */
public class VASTClient extends AsyncTask<String, Void, VastAdModel> {
    /**
     * Listener for the final outcome; when null, publishError and publishResult drop the outcome.
     */
    private Response response;
    /**
     * Failure recorded by doInBackground on the worker thread and read by onPostExecute on the
     * main thread; null means no error was recorded.
     */
    protected Exception eventualException;

    public VASTClient(Response response) {
        setOnResponse(response);
    }

    /**
     * Overridable parsing step that doInBackground calls with the first argument; its checked
     * exceptions are caught there and stored, not rethrown.
     */
    protected VastAdModel parse(String xmlVastString) throws IOException, ParserConfigurationException {
        VastParser parser = new VastParser();
        return parser.parse(xmlVastString);
    }

    protected void publishError(Exception e) {
        // Cancelling the task suppresses this callback even when parsing already finished.
        if (response != null && !isCancelled()) {
            response.onVASTError(e);
        }
    }
    protected void publishResult(VastAdModel result) {
        if (response != null && !isCancelled()) {
            try {
                response.onVASTSuccess(result);
            } catch (Exception e) {
                publishError(e);
            }
        }
    }

    public void setOnResponse(Response response) {
        this.response = response;
    }

    @Override
    protected VastAdModel doInBackground(String... args) {
        VastAdModel vastAd = null;
        // Only args[0] is parsed and extra arguments are ignored; a missing argument is recorded
        // as an IllegalArgumentException with a null result.
        if ((args == null) || (args.length == 0)) {
            eventualException = new IllegalArgumentException("No VAST document to parse");
        } else {
            try {
                vastAd = parse(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
                eventualException = e;
            }
        }
        return vastAd;
    }

    /**
     * Runs on the main thread. A parsed model that timed out or came with an exception first has
     * its error tracking URLs hit. Then the
     * listener gets one outcome, but an exception thrown by onVASTSuccess is also passed to
     * onVASTError.
     */
    @Override
    protected void onPostExecute(VastAdModel result) {
        super.onPostExecute(result);
        if (result != null && (eventualException != null || result.timedOut)) {
            // 403 is the fallback. IllegalArgumentException or any IOException subclass maps to
            // 303, and ParserConfigurationException maps to 100. A timed-out model becomes 301
            // whatever the exception, so a timed-out model with an IOException is reported as 301.
            int errorCode = 403;
            if (eventualException instanceof IllegalArgumentException || eventualException instanceof IOException) {
                errorCode = 303;
            } else if (eventualException instanceof ParserConfigurationException) {
                errorCode = 100;
            }
            if (result.timedOut) {
                errorCode = 301;
            }
            List<String> errorUrls = ErrorUrlBuilder.build(result.getErrorTrackings(), errorCode);
            NetworkUtil.hit(errorUrls);
            // The bug report and log happen only when the builder produced at least one URL.
            if (errorUrls != null && !errorUrls.isEmpty()) {
                //Report a bug with the VAST here
                ErrorReporter.report(result.getSource(), "some-error");
                Log.d("Hitman", "error : ad with no media " + errorUrls.toString());
            }
        }
        if (result != null) {
            Log.d("VASTClient", "ad count " + result.getAdCount());
        }
        // A null result with no recorded exception still reaches the listener, as an
        // UnknownException, so a failed run is never silent unless the listener is null or the
        // task is cancelled.
        if (eventualException != null || result == null) {
            publishError(eventualException == null
                    ? new UnknownException("Unknown Exception from VASTParsingTask")
                    : eventualException);
        } else {
            publishResult(result);
        }
    }


    public interface Response {
        void onVASTError(Exception e);
        void onVASTSuccess(VastAdModel vastAdModel);
    }
}
