/*
 * Sets up the Didomi consent platform and keeps analytics and ad SDKs in line with the user's
 * choices. init registers a consent listener before starting Didomi, then asks Google's consent
 * SDK for an update. On each later consent change, the listener tags a full-consent or
 * full-dissent event. It then hands the stored IAB TCF strings to Prebid, Fyber and Ogury and opts
 * Batch in or out. onDidomiReady runs the same Batch step once Didomi reports it is ready.
 */
package app.support

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.batch.android.Batch
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.quabezo.JVApplication
import com.quabezo.R
import com.ogury.cm.OguryChoiceManagerExternal
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.ga.Category
import com.gardenor.core.cmp.helper.CMPHelper
import com.gardenor.core.cmp.module.CMPModule
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.exceptions.DidomiNotReadyException
import org.prebid.mobile.TargetingParams

object ConsentManager : CMPHelper() {

    // As the CMPHelper, this object gives CMPManager its Didomi set-up. Consent is tagged and the
    // ad SDKs are told by this object's own listener, so CMPManager gets no tag action and no module.
    override val googleAnalyticsTagAction: String? = null
    override val modules: List<CMPModule> = emptyList()
    override val didomiApiKey: String
        get() = JVApplication.appContext.getString(R.string.didomi_api_key)
    override val didomiNoticeId: String?
        get() = JVApplication.appContext.getString(R.string.didomi_notice_id)

    /**
     * Fetched lazily, on first use.
     */
    private val didomi: Didomi by lazy { Didomi.getInstance() }

    private fun initDidomi(application: Application) {
        // Registered before initialize, so the listener is already in place for any consent change
        // Didomi reports once it starts.
        didomi.addEventListener(ConsentEventListener(application))

        // The API key and notice ID come from the same string resources the overridden properties
        // read; the remaining options are passed as null or false.
        didomi.initialize(
            application,
            application.getString(R.string.didomi_api_key),
            null,
            null,
            null,
            false,
            null,
            application.getString(R.string.didomi_notice_id)
        )
    }

    private fun initConsentInformation(context: Context) {
        // The answer to this request goes to ConsentUpdateListener.
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(
            arrayOf(context.getString(R.string.admob_application_id)),
            ConsentUpdateListener(context)
        )

        // The status is set to PERSONALIZED straight away, without waiting for the update's
        // answer.
        ConsentInformation.getInstance(context).consentStatus = ConsentStatus.PERSONALIZED
    }

    private fun updateBatchOptIn(context: Context?) {
        // Batch is opted out only when the Batch vendor has a recorded status and the vendor with
        // its required purposes is not consented. A null or true result counts as consent and opts
        // in.
        if (Didomi.getInstance()
                .getUserConsentStatusForVendor("c:batch-4ncPr3DD") != null &&
            didomi.getUserConsentStatusForVendorAndRequiredPurposes("c:batch-4ncPr3DD") == false
        ) {
            // A null context skips both branches, leaving Batch as it was.
            context?.let {
                Batch.optOut(context)
            }
        } else {
            context?.let {
                Batch.optIn(context)
                val jvApplication = JVApplication.getInstance()
                // The cast expects the application instance to be a JVApplication; Batch is
                // started on its current activity.
                Batch.onStart((jvApplication as JVApplication).currentActivity)
            }
        }
    }

    fun showPreferences(activity: AppCompatActivity?) {
        // Does nothing when the activity is null or already finishing.
        activity?.takeIf { !it.isFinishing }?.let {
            didomi.showPreferences(it)
        }
    }

    fun setupDidomiUi(activity: AppCompatActivity) = didomi.setupUI(activity)

    /**
     * Reads the IAB TCF v2 purpose-consent value from the default shared preferences; a missing
     * key gives an empty string.
     */
    fun getPurposeConsents(context: Context): String? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPref.getString("IABTCF_PurposeConsents", "")
    }

    /**
     * Reads the TC string from the same preferences; a missing key yields an empty string, which
     * initAdSdks passes on as is.
     */
    fun getTcString(context: Context): String? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPref.getString("IABTCF_TCString", "")
    }

    /**
     * Starts Didomi first, then sends the Google consent request.
     */
    fun init(application: Application) {
        initDidomi(application)
        initConsentInformation(application)
    }

    fun onDidomiReady() {
        Log.d("CmpHelper", "Didomi ready")
        updateBatchOptIn(JVApplication.appContext)
    }

    /**
     * Reads the TC string once and gives it to Prebid, Fyber and Ogury, passing Ogury an empty
     * array as its last argument. Ogury is then started with its id.
     */
    fun initAdSdks(context: Context) {
        val tcString = ConsentManager.getTcString(context)

        // GDPR is always marked as applying.
        TargetingParams.setSubjectToGDPR(true)
        TargetingParams.setGDPRConsentString(tcString)
        TargetingParams.setPurposeConsents(ConsentManager.getPurposeConsents(context))

        InneractiveAdManager.setGdprConsentString(tcString)
        OguryChoiceManagerExternal.TcfV2.setConsent(
            context,
            context.getString(R.string.ogury_id),
            tcString,
            arrayOf()
        )
        Ogury.start(
            OguryConfiguration
                .Builder(context, context.getString(R.string.ogury_id))
                .build()
        )
    }

    class ConsentEventListener(private val context: Context) : EventListener() {

        /**
         * Only two cases are tagged: nothing disabled gives Full_Consent, and no purpose enabled
         * gives Full_Dissent. Mixed choices send no tag. A DidomiNotReadyException is only logged,
         * so the SDK updates below still run.
         */
        override fun consentChanged(event: ConsentChangedEvent) {
            try {
                when {
                    didomi.disabledPurposes.isEmpty() && didomi.disabledVendors.isEmpty() -> {
                        TagManager.ga().event(Category.LEGAL, "Legal_Consent").label("Full_Consent").tag()
                    }
                    didomi.enabledPurposes.isEmpty() -> {
                        TagManager.ga().event(Category.LEGAL, "Legal_Consent").label("Full_Dissent").tag()
                    }
                }
            } catch (ex: DidomiNotReadyException) {
                Log.w("CmpHelper", ex)
            }

            // Ad SDKs and Batch are refreshed on every consent change, whether or not a tag was
            // sent.
            initAdSdks(context)
            updateBatchOptIn(context)
        }
    }

    /**
     * Callback for the request made in initConsentInformation.
     */
    class ConsentUpdateListener(private val context: Context) : ConsentInfoUpdateListener {
        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
            ConsentInformation.getInstance(context).adProviders
        }

        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
        }
    }
}
