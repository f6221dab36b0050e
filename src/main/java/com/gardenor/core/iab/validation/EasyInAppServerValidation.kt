package com.gardenor.core.iab.validation

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.gardenor.core.ads.util.EasyNoAdvertisingInfoIdAvailable
import com.gardenor.core.ads.util.getAdvertisingIdInfo
import com.gardenor.core.iab.models.ReceiptContainer
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Performs server-side in-app purchase (subscription) validation.
 */
object EasyInAppServerValidation {

    private const val TAG = "InAppServerValidation"

    /**
     * With the trailing slash, addPathSegments("iap/validate") yields /api/1/iap/validate.
     */
    private val baseUrl = "https://api.example/api/1/".toHttpUrl()

    /**
     * Created on first use and shared by all calls.
     */
    private val httpClient by lazy { OkHttpClient() }
    private val gson by lazy { Gson() }
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Gives Java callers the singleton without going through INSTANCE.
     */
    @JvmStatic
    fun getInstance() = this

    /**
     * Verifies the given subscription with the backend server.
     *
     * @param context       A context to get the advertising id from
     * @param data          The data from the purchase.
     * @param signature     The signature from the purchase.
     * @param appId         The application identifier.
     * @param listener      The listener to call when the validation result is known.
     */
    @JvmOverloads
    fun validateSingleInApp(
        coroutineScope: CoroutineScope = ProcessLifecycleOwner.get().lifecycleScope,
        context: Context,
        data: String?,
        signature: String?,
        appId: String?,
        listener: InAppServerValidationListener?
    ) {
        // Work runs off the main thread, but the listener is always called on Main. The default
        // scope is the process lifecycle scope, so the call is not tied to any screen.
        coroutineScope.launch(Dispatchers.Default) {
            try {
                val advertisingId = context.getAdvertisingId()
                // The check-in must finish before validation, because its token becomes the
                // Authorization header of the validation request.
                val checkInResponse = checkIn(CheckInBody(appId, advertisingId))
                val inAppValidateResponse = callValidation(data, signature, checkInResponse)
                withContext(Dispatchers.Main) {
                    listener?.onInAppValidated(inAppValidateResponse)
                }
            } catch (e: Exception) {
                Log.w(TAG, e)
                withContext(Dispatchers.Main) {
                    listener?.onException(e)
                }
            }
        }
    }

    /**
     * Verifies the given subscriptions with the backend server.
     *
     * @param context               A context to get the advertising id from
     * @param datasAndSignatures    The pairs (data, signature) of all In App to verify.
     * @param appId                 The application identifier.
     * @param listener              The listener to call when the validation result is known.
     */
    @JvmOverloads
    fun validateMultipleInApp(
        coroutineScope: CoroutineScope = ProcessLifecycleOwner.get().lifecycleScope,
        datasAndSignatures: Map<String, String>,
        context: Context,
        appId: String?,
        listener: InAppServerValidationListener?
    ) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                val advertisingId = context.getAdvertisingId()
                // The check-in must finish before validation, because its token becomes the
                // Authorization header of the validation request.
                val checkInResponse = checkIn(CheckInBody(appId, advertisingId))
                val inAppValidateResponse = callValidationMultiple(datasAndSignatures, checkInResponse)
                withContext(Dispatchers.Main) {
                    listener?.onInAppValidated(inAppValidateResponse)
                }
            } catch (e: Exception) {
                Log.w(TAG, e)
                withContext(Dispatchers.Main) {
                    listener?.onException(e)
                }
            }
        }
    }

    /**
     * Sends In App content to the server side for validation.
     *
     * @param data      Data (JSON format).
     * @param signature Signature of data.
     * @throws IOException                 If the request could not be executed due to cancellation, a
     *                                     connectivity problem or timeout, or if the response is unsuccessful.
     * @throws IllegalStateException       If the call was already executed.
     */
    private suspend fun callValidation(
        data: String?,
        signature: String?,
        checkInResponse: CheckInResponse
    ): InAppValidateResponse {
        val dataJson = withContext(Dispatchers.Default) { gson.toJson(ReceiptContainer(data, signature)) }
        val request = Request.Builder()
            .url(baseUrl.newBuilder().addPathSegments("iap/validate").build())
            .header("Authorization", checkInResponse.token)
            .post(dataJson.toRequestBody(JSON))
            .build()

        val response = httpClient.newCall(request).await()
        return withContext(Dispatchers.Default) {
            // string() reads the whole body and closes it. A malformed payload throws from Gson
            // and reaches the listener's onException.
            gson.fromJson(response.requireSuccessfulBody().string(), InAppValidateResponse::class.java)
        }
    }

    /**
     * Sends all In App content to the server side for validation.
     *
     * @param datasAndSignatures    All in App datas and signatures (JSON format).
     * @throws IOException                 If the request could not be executed due to cancellation, a
     *                                     connectivity problem or timeout, or if the response is unsuccessful.
     * @throws IllegalStateException       If the call was already executed.
     */
    private suspend fun callValidationMultiple(
        datasAndSignatures: Map<String, String>,
        checkInResponse: CheckInResponse
    ): InAppValidateResponse {
        val dataJson = withContext(Dispatchers.Default) {
            // Each map entry is sent as one receipt, with the key as data and the value as
            // signature. An empty map sends an empty list.
            gson.toJson(
                InAppValidateBody(
                    datasAndSignatures.map { (data, signature) -> ReceiptContainer(data, signature) }
                )
            )
        }

        val request = Request.Builder()
            .url(baseUrl.newBuilder().addPathSegments("iap/validates").build())
            .header("Authorization", checkInResponse.token)
            .post(dataJson.toRequestBody(JSON))
            .build()

        val response = httpClient.newCall(request).await()
        return withContext(Dispatchers.Default) {
            gson.fromJson(response.requireSuccessfulBody().string(), InAppValidateResponse::class.java)
        }
    }

    /**
     * Authenticates this android app with the backend API.
     *
     * @param body          The check-in body holding the application identifier and advertising id.
     * @throws IOException                 If the request could not be executed due to cancellation, a
     *                                     connectivity problem or timeout, or if the response is unsuccessful.
     * @throws IllegalStateException       If the call was already executed.
     */
    private suspend fun checkIn(body: CheckInBody): CheckInResponse {
        // This request carries no Authorization header, since it is the call that obtains the
        // token.
        val request = Request.Builder()
            .url(baseUrl.newBuilder().addPathSegments("account/checkIn").build())
            .post(body.asJson.toRequestBody(JSON))
            .build()

        val response = httpClient.newCall(request).await()
        return withContext(Dispatchers.Default) {
            gson.fromJson(response.requireSuccessfulBody().string(), CheckInResponse::class.java)
        }
    }

    // Falls back to "0" when no advertising id can be obtained.
    private suspend fun Context.getAdvertisingId() = try {
        getAdvertisingIdInfo().id
    } catch (e: EasyNoAdvertisingInfoIdAvailable) {
        "0"
    } catch (e: Exception) {
        // Only unexpected failures are logged. A missing advertising id is treated as normal.
        Log.w(TAG, e)
        "0"
    }

    @Throws(IOException::class)
    private fun Response.requireSuccessfulBody(): ResponseBody {
        // Non-2xx responses become IOException, so callers treat HTTP errors and network failures
        // alike.
        if (!isSuccessful) throw IOException("HTTP error $code with message $message")
        return body ?: throw IOException("Empty response body")
    }

    private suspend fun Call.await(): Response {
        return suspendCancellableCoroutine { continuation ->
            val callback = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any HTTP status resumes here. Non-2xx codes are rejected later by
                    // requireSuccessfulBody.
                    continuation.resume(response)
                }
            }

            // Enqueuing through FirebasePerfOkHttpClient lets Firebase Performance record the
            // request. The callbacks run on an OkHttp thread, not the caller's.
            FirebasePerfOkHttpClient.enqueue(this, callback)

            // Cancelling the coroutine also cancels the OkHttp call. A cancel failure is swallowed
            // because the coroutine is already being cancelled.
            continuation.invokeOnCancellation {
                try {
                    cancel()
                } catch (ex: Exception) {
                    // Ignore cancel exception
                }
            }
        }
    }
}
