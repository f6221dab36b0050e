package com.quabezo.models.tagging;

/**
 * Each string is the recorded "Action" value. Several differ from their constant names, for
 * example FAVORITES is "Favs", PROFILE is "Profil" and PREROLL_SKIP is "skip". Rename constants
 * freely, but changing a value changes what is recorded.
 */
public @interface GAAction
{
    /**
     * Attribut "Action" de l'évènement d'ouverture d'ajout à calendrier
     */
    String ADD_CALENDAR = "Add_Calendar";

    /**
     * Attribut "Action" de l'évènement d'ouverture de favoris
     */
    String FAVORITES = "Favs";

    /**
     * Attribut "Action" de l'évènement d'ouverture "Open App"
     */
    String OPEN_APP = "Open_app";

    /**
     * Attribut "Action" de l'évènement d'ouverture de profil
     */
    String PROFILE = "Profil";

    /**
     * Attribut "Action" de l'évènement ouvrir la newsletter
     */
    String NEWSLETTERS = "Newsletters";

    /**
     * Attribut "Action" de l'évènement ouvrir les notifications
     */
    String NOTIFICATIONS = "Notifications";

    /**
     * Attribut "Action" de l'évènement changer de son notifications
     */
    String NOTIFICATIONS_SOUND = "Notifications_Sound";

    /**
     * Attribut "Action" de l'évènement changer de son vibrations
     */
    String NOTIFICATIONS_VIBRO = "Notifications_Vibro";

    String CLIC_PUB = "Clic_Pub";

    String ONGLET = "Onglet";

    String SEARCH = "Search";

    String SHARE = "Share";

    String WELCOME = "Welcome";

    String INSTALL_APP = "Install_app";

    String CONNEXION = "Connexion";

    String CONTACT = "Contact";

    /**
     * Unlike most values here, these are lowercase. Keep the exact case when reusing them.
     */
    String ERROR = "error";
    String CLOSE = "close";
    String FINISH = "finish";
    String ZOOM = "zoom";
    String PREROLL_SKIP = "skip";

    /**
     * The number is part of the value. Add any new step in the same "play-N" form.
     */
    String PLAY_25 = "play-25";
    String PLAY_50 = "play-50";
    String PLAY_75 = "play-75";

    String BOUNCE = "Bounce";
    String SWIPE = "Swipe";
    String ADDED = "Added";
    String REMOVED = "Removed";
    String STARTS = "starts";

    /**
     * REPORT has the same value as GAScreen.REPORT, so the string alone does not say which of the
     * two was used.
     */
    String REPORT = "Report";
    String RATE = "Rate";
    String RATE_APP = "Rate_App";
    String READ_MORE = "Read_more";

    String FILTER = "Filter";
    String COMMENTS = "Comments";
    String WIDGET = "Widget";
    String NAVIGATION = "Navigation";
    String PREMIUM = "Premium";

    /**
     * Attribut "Action" de l'évènement d'appel à l'initialisation de la librairie Vast
     */
    String CALLS_VAST = "calls-vast";

    /**
     * Attribut "Action" de l'évènement d'appel à la requête VAST
     */
    String VAST_RESPONSE = "vast-response";

    /**
     * Attribut "Action" de l'évènement d'appel au partners associés
     */
    String PARTNERS = "Partners";

    /**
     * Attribut "Action" lié aux évenements du Cmp Didomi : "Cookies"
     */
    String CMP_DIDOMI_COOKIES = "Cookies";

    /**
     * Attribut "Action" lié aux évenements du Cmp Didomi : "Content Personnalization"
     */
    String CMP_DIDOMI_CONTENT_PERSONNALIZATION = "Content_Personalization";

    /**
     * Attribut "Action" lié aux évenements du Cmp Didomi : "Advertising Personnalization"
     */
    String CMP_DIDOMI_ADVERTISING_PERSONNALIZATION = "Advertising_Personalization";

    /**
     * Attribut "Action" lié aux évenements du Cmp Didomi : "Analytics"
     */
    String CMP_DIDOMI_ANALYTICS = "Analytics";

    /**
     * Attribut "Action" lié aux évenements du Cmp Didomi : "Ad Delivery"
     */
    String CMP_DIDOMI_AD_DELIVERY = "Ad_Delivery";

    /**
     * Attribut "Action" lié à l'évenement du Cmp Legal Status
     */
    String CMP_LEGAL_CONSENT = "Legal_Consent";
}
