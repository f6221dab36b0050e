/*
 * Wraps the Didomi consent SDK in a process-wide singleton that initializes it once and passes its
 * state on to the modules supplied by CMPHelper. On construction, a listener for consent changes
 * and notice dismissal is registered, the SDK is initialized with the helper's API key and notice
 * id, and an onReady callback flips the ready StateFlow and notifies every module. After that,
 * each module gets init. Callers read ready or getUserConsentNeededState to learn whether consent
 * must be gathered, collect getEvents for a stream of SDK events, and use the companion's display
 * functions to show the notice or preferences on an activity. Modules receive the IAB TCF string
 * and the purpose-consents string read from preferences, or empty strings when those are absent.
 */
package com.gardenor.core.cmp

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.gardenor.core.cmp.helper.CMPHelper
import com.gardenor.core.helper.HelperProvider
import com.gardenor.util.activity.isExploitable
import com.gardenor.util.application.stringPref
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.HidePreferencesEvent
import io.didomi.sdk.events.LanguageUpdateFailedEvent
import io.didomi.sdk.events.LanguageUpdatedEvent
import io.didomi.sdk.events.NoticeClickAgreeEvent
import io.didomi.sdk.events.NoticeClickDisagreeEvent
import io.didomi.sdk.events.NoticeClickMoreInfoEvent
import io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent
import io.didomi.sdk.events.NoticeClickViewSPIPurposesEvent
import io.didomi.sdk.events.NoticeClickViewVendorsEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent
import io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent
import io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent
import io.didomi.sdk.events.PreferencesClickResetAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickSPICategoryAgreeEvent
import io.didomi.sdk.events.PreferencesClickSPICategoryDisagreeEvent
import io.didomi.sdk.events.PreferencesClickSPIPurposeAgreeEvent
import io.didomi.sdk.events.PreferencesClickSPIPurposeDisagreeEvent
import io.didomi.sdk.events.PreferencesClickSPIPurposeSaveChoicesEvent
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent
import io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent
import io.didomi.sdk.events.PreferencesClickViewPurposesEvent
import io.didomi.sdk.events.PreferencesClickViewSPIPurposesEvent
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.events.ShowNoticeEvent
import io.didomi.sdk.events.ShowPreferencesEvent
import io.didomi.sdk.events.SyncDoneEvent
import io.didomi.sdk.events.SyncErrorEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.functionalinterfaces.DidomiEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Only the application context is kept, so holding this object in the static instance does not pin
 * an activity. The constructor is private, and instances come from the companion's get.
 */
@SuppressLint("StaticFieldLeak")
class CMPManager private constructor(context: Context) {
    /**
     * The constructor argument may be an activity, because the display functions pass one to get,
     * so only its application context is kept for the module callbacks and for initialize.
     */
    private val context = context.applicationContext

    /**
     * Resolved on first access, which happens in initDidomi during construction.
     * Didomi.getInstance returns the SDK's shared instance, so this property and any other caller
     * of getInstance use the same object.
     */
    val didomi: Didomi by lazy {
        Didomi.getInstance()
    }

    /**
     * Built from the constructor argument. It supplies the API key, the notice id and the module
     * list that every callback below iterates. It must be declared above the init block, because
     * initDidomi uses it.
     */
    private val helper =
        HelperProvider.get(context).getHelper(CMPHelper::class.java)

    // IAB TCF values stored in the default shared preferences by the CMP
    private val iabConsent by context.stringPref(key = "IABTCF_TCString")
    /**
     * Both values are passed through orEmpty at each callback, so a module sees an empty string,
     * not null, when the CMP has not written that key.
     */
    private val iabPurposeConsents by context.stringPref(key = "IABTCF_PurposeConsents")

    /**
     * Starts false and is set to true only inside the onReady callback. Nothing sets it back to
     * false.
     */
    private val _ready = MutableStateFlow(false)
    /**
     * Read-only view for collectors. getUserConsentNeededState also checks its current value.
     */
    val ready: StateFlow<Boolean> = _ready.asStateFlow()

    /**
     * Runs after the property initializers above, so helper and _ready already exist when the SDK
     * callbacks are wired. Moving this block above them would leave them uninitialized when the
     * callbacks use them.
     */
    init {
        initDidomi()
        initModules()
    }

    /**
     * Order matters here. The listener is attached before initialize, so consent and notice events
     * the SDK raises from then on reach the modules. onReady is registered afterwards to mark
     * readiness.
     */
    private fun initDidomi() {
        didomi.also {
            it.addEventListener(object : EventListener() {
                override fun consentChanged(event: ConsentChangedEvent) {
                    // Consent is tagged through the helper before the modules are told, so each
                    // module runs after that tagging.
                    helper.tagConsent(didomi)

                    // Each module receives the application context, the SDK, and the two IAB
                    // strings read afresh for this event.
                    helper.modules.forEach { module ->
                        module.onConsentUpdated(
                            this@CMPManager.context,
                            didomi,
                            iabConsent.orEmpty(),
                            iabPurposeConsents.orEmpty()
                        )
                    }
                }

                // Modules get only the context and the SDK here, with no consent strings.
                override fun hideNotice(event: HideNoticeEvent) {
                    helper.modules.forEach { module ->
                        module.onNoticeHidden(this@CMPManager.context, didomi)
                    }
                }
            })

            // The cast requires the stored context to be an Application. That holds because the
            // stored value came from applicationContext.
            didomi.initialize(
                context.applicationContext as Application,
                DidomiInitializeParameters(helper.didomiApiKey, noticeId = helper.didomiNoticeId)
            )

            // _ready is set before the modules are notified. So a module that checks ready or
            // calls getUserConsentNeededState from onCMPReady sees true, or a Known state.
            it.onReady {
                _ready.value = true
                helper.modules.forEach { module ->
                    module.onCMPReady(context, didomi, iabConsent.orEmpty(), iabPurposeConsents.orEmpty())
                }
            }
        }
    }

    /**
     * Runs after initDidomi, so modules are initialized only once the listener is in place and the
     * SDK has been asked to initialize.
     */
    private fun initModules() {
        helper.modules.forEach { module ->
            module.init(context, didomi)
        }
    }

    // Forwards Didomi events while collected; the listener is removed when the flow closes
    fun getEvents(): Flow<Event> = callbackFlow {
        // Each collector gets its own listener. The callbacks are not suspending, so trySend is
        // used: an event is dropped rather than waited on when the channel buffer is full or the
        // flow is closed.
        val listener = object : DidomiEventListener {
            override fun consentChanged(event: ConsentChangedEvent) {
                trySend(event)
            }

            override fun error(event: ErrorEvent) {
                trySend(event)
            }

            override fun hideNotice(event: HideNoticeEvent) {
                trySend(event)
            }

            override fun hidePreferences(event: HidePreferencesEvent) {
                trySend(event)
            }

            override fun languageUpdateFailed(event: LanguageUpdateFailedEvent) {
                trySend(event)
            }

            override fun languageUpdated(event: LanguageUpdatedEvent) {
                trySend(event)
            }

            override fun noticeClickAgree(event: NoticeClickAgreeEvent) {
                trySend(event)
            }

            override fun noticeClickDisagree(event: NoticeClickDisagreeEvent) {
                trySend(event)
            }

            override fun noticeClickMoreInfo(event: NoticeClickMoreInfoEvent) {
                trySend(event)
            }

            override fun noticeClickPrivacyPolicy(event: NoticeClickPrivacyPolicyEvent) {
                trySend(event)
            }

            override fun noticeClickViewSPIPurposes(event: NoticeClickViewSPIPurposesEvent) {
                TODO("Not yet implemented")
            }

            override fun noticeClickViewVendors(event: NoticeClickViewVendorsEvent) {
                trySend(event)
            }

            override fun preferencesClickAgreeToAll(event: PreferencesClickAgreeToAllEvent) {
                trySend(event)
            }

            override fun preferencesClickAgreeToAllPurposes(event: PreferencesClickAgreeToAllPurposesEvent) {
                trySend(event)
            }

            override fun preferencesClickAgreeToAllVendors(event: PreferencesClickAgreeToAllVendorsEvent) {
                trySend(event)
            }

            override fun preferencesClickCategoryAgree(event: PreferencesClickCategoryAgreeEvent) {
                trySend(event)
            }

            override fun preferencesClickCategoryDisagree(event: PreferencesClickCategoryDisagreeEvent) {
                trySend(event)
            }

            override fun preferencesClickDisagreeToAll(event: PreferencesClickDisagreeToAllEvent) {
                trySend(event)
            }

            override fun preferencesClickDisagreeToAllPurposes(event: PreferencesClickDisagreeToAllPurposesEvent) {
                trySend(event)
            }

            override fun preferencesClickDisagreeToAllVendors(event: PreferencesClickDisagreeToAllVendorsEvent) {
                trySend(event)
            }

            override fun preferencesClickPurposeAgree(event: PreferencesClickPurposeAgreeEvent) {
                trySend(event)
            }

            override fun preferencesClickPurposeDisagree(event: PreferencesClickPurposeDisagreeEvent) {
                trySend(event)
            }

            override fun preferencesClickResetAllPurposes(event: PreferencesClickResetAllPurposesEvent) {
                trySend(event)
            }

            override fun preferencesClickSPICategoryAgree(event: PreferencesClickSPICategoryAgreeEvent) {
                TODO("Not yet implemented")
            }

            override fun preferencesClickSPICategoryDisagree(event: PreferencesClickSPICategoryDisagreeEvent) {
                TODO("Not yet implemented")
            }

            override fun preferencesClickSPIPurposeAgree(event: PreferencesClickSPIPurposeAgreeEvent) {
                TODO("Not yet implemented")
            }

            override fun preferencesClickSPIPurposeDisagree(event: PreferencesClickSPIPurposeDisagreeEvent) {
                TODO("Not yet implemented")
            }

            override fun preferencesClickSPIPurposeSaveChoices(event: PreferencesClickSPIPurposeSaveChoicesEvent) {
                TODO("Not yet implemented")
            }

            override fun preferencesClickSaveChoices(event: PreferencesClickSaveChoicesEvent) {
                trySend(event)
            }

            override fun preferencesClickVendorAgree(event: PreferencesClickVendorAgreeEvent) {
                trySend(event)
            }

            override fun preferencesClickVendorDisagree(event: PreferencesClickVendorDisagreeEvent) {
                trySend(event)
            }

            override fun preferencesClickVendorSaveChoices(event: PreferencesClickVendorSaveChoicesEvent) {
                trySend(event)
            }

            override fun preferencesClickViewPurposes(event: PreferencesClickViewPurposesEvent) {
                trySend(event)
            }

            override fun preferencesClickViewSPIPurposes(event: PreferencesClickViewSPIPurposesEvent) {
                TODO("Not yet implemented")
            }

            override fun preferencesClickViewVendors(event: PreferencesClickViewVendorsEvent) {
                trySend(event)
            }

            override fun ready(event: ReadyEvent) {
                trySend(event)
            }

            override fun showNotice(event: ShowNoticeEvent) {
                trySend(event)
            }

            override fun showPreferences(event: ShowPreferencesEvent) {
                trySend(event)
            }

            override fun syncDone(event: SyncDoneEvent) {
                trySend(event)
            }

            override fun syncError(event: SyncErrorEvent) {
                trySend(event)
            }
        }
        // Registered only when the producer block runs, that is, when collection starts. Events
        // raised before that are not replayed.
        didomi.addEventListener(listener)
        // Suspends the producer until the collector cancels, so the listener stays attached for
        // exactly the life of that collection.
        awaitClose { didomi.removeEventListener(listener) }
    }

    /**
     * Separates "SDK not ready, answer not yet known" from a real yes or no, so callers need not
     * treat an early false as final.
     */
    sealed class UserConsentNeededState {
        object Unknown : UserConsentNeededState()
        data class Known(val needed: Boolean) : UserConsentNeededState()
    }

    /**
     * Example: before onReady fires this returns Unknown. After it, the result is Known(true) if
     * the SDK says consent should be collected, otherwise Known(false). Nothing is cached, so each
     * call asks the SDK again.
     */
    fun getUserConsentNeededState(): UserConsentNeededState =
        if (ready.value) {
            UserConsentNeededState.Known(didomi.shouldConsentBeCollected())
        } else {
            UserConsentNeededState.Unknown
        }

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees a fully published instance.
         */
        @Volatile
        private var instance: CMPManager? = null

        /**
         * Uses double-checked locking. The fast path returns an existing instance without locking,
         * and the second null check inside the lock stops two threads from both constructing one.
         * Only the first caller's context is used, and later contexts are ignored.
         */
        @JvmStatic
        operator fun get(context: Context): CMPManager =
            instance ?: synchronized(CMPManager::class.java) {
                instance ?: CMPManager(context).also {
                    instance = it
                }
            }

        /**
         * Opens the preferences screen directly. The declared exception can reach the caller when
         * the SDK is not ready yet, so a caller may check ready first.
         */
        @JvmStatic
        @Throws(DidomiNotReadyException::class)
        fun displayCMPFromSettings(activity: AppCompatActivity) {
            // Nothing is shown when the activity is not exploitable.
            if (activity.isExploitable) {
                get(activity).didomi.showPreferences(activity)
            }
        }

        /**
         * Hands the activity to setupUI, which leaves the choice of whether to show the notice to
         * the SDK. Unlike the other two display functions, it declares no exception.
         */
        @JvmStatic
        fun displayCMPIfNeeded(activity: AppCompatActivity) {
            if (activity.isExploitable) {
                get(activity).didomi.setupUI(activity)
            }
        }

        /**
         * Shows the notice through forceShowNotice rather than setupUI, so the SDK is not left to
         * decide whether it is needed. Like displayCMPFromSettings, it is declared to throw when
         * the SDK is not ready.
         */
        @JvmStatic
        @Throws(DidomiNotReadyException::class)
        fun forceDisplayCMP(activity: AppCompatActivity) {
            if (activity.isExploitable) {
                get(activity).didomi.forceShowNotice(activity)
            }
        }
    }
}
