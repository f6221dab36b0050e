package com.quabezo.models.tagging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Screen name values. Some end with an underscore (NEWSFEED, VIDEOS_SHOWS_, SPONSO, HOMEPAGE), and
 * that trailing character is part of the value.
 */
public interface GAScreen
{
    /**
     * Retention is SOURCE and the body is empty, so this only marks parameters for readers and
     * lint. It has no runtime effect and accepts any string.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Value
    {
    }

    /**
     * Slides de l'onboarding
     */
    String WELCOME = "Welcome";

    /**
     * Écran de résultat de recherche.
     */
    String SEARCH_RESULTS = "Search_Results";
    /**
     * Each result tab value is the SEARCH_RESULTS value plus a suffix naming the content kind.
     */
    String SEARCH_RESULTS_GAMES = "Search_Results_Games";
    String SEARCH_RESULTS_WIKIS = "Search_Results_Wikis";
    String SEARCH_RESULTS_ARTICLES = "Search_Results_Articles";
    String SEARCH_RESULTS_VIDEOS = "Search_Results_Videos";
    String SEARCH_RESULTS_NEWS = "Search_Results_News";

    /**
     * Accès à un menu ou sous-menu en plus du menu principal
     */
    String MENU = "Menu";

    /**
     * Accès au menu liée aux informations de connexion au site
     */
    String CONNECTION = "Connexion";

    /**
     * Homepage de l'application
     */
    String MOSAIC = "Mosaic";
    /**
     * The trailing underscore is part of the value, unlike the full names around it.
     */
    String NEWSFEED = "Newsfeed_";

    /**
     * Page de réinitialisation des mots de passe
     */
    String RESET_PASSWORD = "Reset_Password";

    /**
     * Page liée à la création de profil
     */
    String REGISTER = "Register";

    /**
     * Page liée à l'écran de validation de création de compte
     */
    String REGISTER_VALIDATION = "Register_validation";

    /**
     * Page liée à la validation de l'email
     */
    String MAIL_VALIDATION = "Mail_validation";

    /**
     * Page liée aux mise à jour des paramètres utilisateurs
     */
    String SETTINGS = "Settings";

    /**
     * Page liée aux dernieres news concernant le jeu vidéo
     */
    String GAME_NEWS = "Game_News";
    String HEADLINES = "Headlines";

    /**
     * GAME_PAGE has the same value as TV_GAME_DETAILS.
     */
    String GAME_PAGE = "Game_Page";
    String GAME_INFOS = "Game_Infos";
    String GAME_VIDEOS = "Game_Videos";
    String GAME_WIKI = "Game_Wiki";
    String GAME_DEVICES = "Game_Devices";
    String GAME_PICS = "Game_Pics";
    String GAME_REVIEWS = "Game_Reviews";
    String GAME_REVIEWS_USERS = "Game_Reviews_Users";
    /**
     * The OneMachine variants differ from their all-machine screens only by this suffix.
     */
    String GAME_REVIEWS_ONE_MACHINE = "Game_Reviews_OneMachine";
    String GAME_REVIEWS_USER = "Game_Reviews_User";
    String GAME_REVIEWS_JV = "Game_Reviews_JV";
    String GAME_REVIEWS_USERS_ONE_MACHINE = "Game_Reviews_Users_OneMachine";
    /**
     * This is the same string as GAAction.REPORT.
     */
    String REPORT = "Report";
    String GAME_RATE = "Game_Rate";
    String TEST_PAGE = "Test_Page";
    String PREVIEW_PAGE = "Preview_Page";
    String FEATURE_PAGE = "Feature_Page";
    String GUIDE_PAGE = "Guide_Page";
    String NEWS_PAGE = "News_Page";
    String NEWS_COMMENTS = "News_Comments";
    String VIDEO_COMMENTS = "Video_Comments";
    String PREVIEW_COMMENTS = "Preview_Comments";
    String FEATURE_COMMENTS = "Feature_Comments";
    String GAME_STORE = "Game_Store";

    /**
     * The value is lowercase "contact", while GAAction.CONTACT is "Contact". The two are distinct
     * strings.
     */
    String CONTACT = "contact";

    String FILTERED_DEVICES = "Filtered_devices";

    String SAVED = "Saved";

    String ADS = "From_Ads";

    String MACHINE_MANAGER = "Machine_Manager";

    /**
     * Page liée aux suivis des forums
     */
    String FORUMS = "Forums";

    /**
     * Page liée aux suivis des derniers sujets consultés sur les forums
     */
    String PROFILE_TOPICS = "Profile_Topics";

    /**
     * Page liée aux tests précis des jeux
     */
    String CONTENT_TEST = "Content_Test";

    String CONTENT_PREVIEW = "Content_Preview";

    /**
     * Page liée aux articles manipulant des concepts particulier sur des jeux.
     */
    String CONTENT_FOLDER = "Content_Folder";

    /**
     * The mixed case ("news", "HighTech") is part of each value and must be kept as is.
     */
    String CONTENT_GAMING_NEWS = "Content_Gaming_news";
    String CONTENT_BP_NEWS = "Content_BP_news";
    String CONTENT_HIGH_TECH_NEWS = "Content_HighTech_news";
    String CONTENT_HIGH_TECH_TESTS = "Content_HighTech_tests";
    String CONTENT_HIGH_TECH_GUIDES = "Content_HighTech_guides";

    /**
     * The value is "JVtech_homepage", not the constant name.
     */
    String JVTECH_HP = "JVtech_homepage";

    /**
     * Page liée aux statistiques soumis lors appels d'interstittiels
     */
    String INTERSTITIAL = "Interstitial";

    /**
     * Page liée aux statistiques soumis lors appels des widgets android
     */
    String WIDGET = "widget";

    /**
     * Page d'affichage des jeux à venir
     */
    String GAMES_COMING_SOON = "Games_ComingSoon";

    /**
     * Page d'affichage des jeux qui buzz en ce moment
     */
    String GAMES_TRENDING = "Games_Trending";

    /**
     * Page d'affichage des jeux vidéos récents
     */
    String GAMES_RELEASED = "Games_Released";

    /**
     * Page d'affichage des jeux vidéos
     */
    String GAMES_SUMMARY = "Games";

    /**
     * Page d'affichage des médias vidéo
     */
    String VIDEO_HOMEPAGE = "Video_homepage";

    /**
     * Page d'affichage des médias vidéo des sections
     */
    String VIDEO_SECTIONS = "Video_sections";

    String VIDEOS_GAMEPLAY = "Videos_Gameplay";

    /**
     * Page liée à visionnage d'un replay issue d'un live passé
     */
    String VIDEOS_REPLAY = "Videos_Replay";

    /**
     * Page liée à visionnage de teasers vidéo
     */
    String VIDEOS_TEASERS = "Videos_Clips";

    /**
     * Page liées à visionnage de trailers jeux vidéo
     */
    String VIDEOS_TRAILERS = "Videos_Trailers";

    /**
     * Page liées à visionnage de tests vidéo
     */
    String VIDEOS_TESTS = "Videos_Tests";

    /**
     * Vidéos issutes des émissions
     */
    String VIDEOS_SHOWS = "Videos_Shows";

    /**
     * VIDEOS_SHOWS_ below differs from VIDEOS_SHOWS only by a trailing underscore. Do not merge
     * them.
     */
    String VIDEOS_GAMING_LIVE = "Videos_Gaming_Live";

    /**
     * Page liée à visionnage d'émissions vidéos
     */
    String VIDEOS_SHOWS_ = "Videos_Shows_";

    /**
     * Page liée au coulisses d'un jeu vidéo
     */
    String VIDEOS_MAKINGOF = "Videos_Makingof";

    String VIDEOS_RELATED = "Videos_Related";

    String VIDEOS_REPORT = "Videos_Report";

    /**
     * Page liée aux stats de mosaic sponso
     */
    String SPONSO = "SponsoTab_";

    /**
     * Page liée à l'écran d'accueil de la rubrique wiki.
     */
    String WIKI_PAGE = "Wiki_Page";

    /**
     * Page liée aux wikis les plus visités du site
     */
    String WIKI_TOPS = "Wiki_Search_Tops";

    /**
     * Page liée au formulaire de recherche de wiki
     */
    String WIKI_SEARCH = "Wiki_Search_Results";

    /**
     * Page liée aux profils des membres des la communauté
     */
    String OTHERS_PROFILE_MAIN = "Others_Profile_Main";
    /**
     * Unlike the constant names, the values for reviews and favs include "Games".
     */
    String OTHERS_PROFILE_REVIEWS = "Others_Profile_Games_Reviews";
    String OTHERS_PROFILE_FORUMS = "Others_Profile_Forums";
    String OTHERS_PROFILE_TOPICS = "Others_Profile_Topics";
    String OTHERS_PROFILE_FAVS = "Others_Profile_Games_Favs";

    /**
     * Page liée aux donnée de profil de l'utilisateur connecté
     */
    String PROFILE_MAIN = "Profile_Main";
    /**
     * As with the OTHERS_PROFILE_ values, reviews and favs include "Games" in the value.
     */
    String PROFILE_REVIEWS = "Profile_Games_Reviews";
    String PROFILE_FORUMS = "Profile_Forums";
    String PROFILE_FAVS = "Profile_Games_Favs";

    String PHOTO = "Photo";

    String GAME_ONE_REVIEW = "Game_One_Review";

    /**
     * NEWS_SUMMARY and GAMES_SUMMARY use the plain section words "News" and "Games".
     */
    String NEWS_SUMMARY = "News";

    /**
     * Page liée à la souscription premium
     */
    String PREMIUM_SUBSCRIPTION = "Premium_subscription";

    /**
     * Pages de l'onboarding premium
     */
    String PREMIUM_OB_START = "Premium_Onboarding_Welcome";
    /**
     * PREMIUM_OB_START uses "Welcome" and PREMIUM_OB_END uses "Finished" in their values.
     */
    String PREMIUM_OB_CONTENTS = "Premium_Onboarding_Contents";
    String PREMIUM_OB_VIDEO_QUALITY = "Premium_Onboarding_Video_Quality";
    String PREMIUM_OB_END = "Premium_Onboarding_Finished";

    /**
     * The trailing underscore is part of the value.
     */
    String HOMEPAGE = "HomePage_";

    /**
     * Réglages premium
     */
    String PREMIUM_SETTINGS = "Premium_settings";

    /**
     * Réglages premium de qualité vidéo
     */
    String PREMIUM_VIDEO_QUALITY = "Premium_video_quality";

    /**
     * The TV values use "All" for full lists, while the main rows below use the "Main_" prefix.
     */
    String TV_GAME_TRENDING_FULL = "Games_Now_All";
    String TV_GAME_AWAITED_FULL = "Games_Coming_Soon_All";

    /**
     * This has the same value as GAAction.SEARCH.
     */
    String SEARCH = "Search";

    String TV_HOME_PAGE = "Home_Page";
    String TV_TRAILERS = "Main_Trailers";
    String TV_GAME_TRENDING = "Main_Games_Now";
    String TV_GAME_AWAITED = "Main_Games_Coming_Soon";
    String TV_TESTS = "Main_Videos_Tests";
    String TV_CHRONICLES = "Main_Shows";
    String TV_GAMING_LIVE = "Main_Gaming_Live";
    /**
     * TV_GAME_DETAILS equals GAME_PAGE and TV_SEARCH_RESULTS equals SEARCH_RESULTS, so these
     * values alone do not tell TV screens from others.
     */
    String TV_GAME_DETAILS = "Game_Page";
    String TV_SEARCH_RESULTS = "Search_Results";
    String TV_TEASERS = "Main_Teasers";
    String TV_GAMING_LIVE_FULL = "Gaming_Live_All";
    String TV_TESTS_FULL = "Videos_Tests_All";
    String TV_CHRONICLES_FULL = "Shows_All";
    String TV_TEASERS_FULL = "Teasers_All";
    String TV_TRAILERS_FULL = "Trailers_All";
}
