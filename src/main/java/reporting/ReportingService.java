/*
 * Base JobIntentService that logs when the service is created and destroyed. On creation it first
 * builds an error reporter, but only when AppConfig enables error reporting.
 */
package reporting;

import config.AppConfig;

import logging.Logger;

import androidx.core.app.JobIntentService;

/**
 * Base JobIntentService that sets up the error reporter when it is enabled.
 */
public abstract class ReportingService extends JobIntentService {

    private com.gameanalytics.sdk.errorreporter.a_2 errorReporter;


    @Override
    public void onCreate() {
        // Checked before super.onCreate, so the reporter is created before JobIntentService runs
        // its own setup.
        if (AppConfig.isErrorReportingEnabled()) {
            errorReporter = com.gameanalytics.sdk.errorreporter.a_2.a(this);
        }
        Logger.log("ReportingIntentService: onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, so the destroy log line is written after the base service
        // has shut down.
        super.onDestroy();
        Logger.log("ReportingIntentService: onDestroy");
    }
}
