/*
 * An internal IOException subtype with no message or cause, so any handler catching IOException
 * also catches it.
 */
package com.quabezo.util.premium.worker

import java.io.IOException

internal class DownloadCancelledException : IOException()
