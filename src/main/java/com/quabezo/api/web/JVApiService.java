/*
 * Declares the HTTP endpoints of a remote account and content API as a Retrofit interface, from
 * which Retrofit builds the implementation at runtime by reading each method's annotations. Each
 * method only creates a Call, and nothing is sent until the caller runs execute or enqueue. A Call
 * can run once, so a retry needs clone. Relative paths resolve against the base URL of the
 * Retrofit instance that creates the service, and that instance's converter turns response bodies
 * into the declared model types. Paged listings share the page and perPage query pair, and several
 * listings pass a stored tag through the If-None-Match header to make conditional requests.
 */
package com.quabezo.api.web;

import com.quabezo.models.api.ads.SponsoWrapperWrapper;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.articles.Folder;
import com.quabezo.models.api.captcha.CaptchaSession;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.common.Summary;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.details.CommentDetails;
import com.quabezo.models.api.details.ReviewDetails;
import com.quabezo.models.api.details.StoreDetails;
import com.quabezo.models.api.forum.Forum;
import com.quabezo.models.api.forum.Topic;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.GameDetails;
import com.quabezo.models.api.games.GameRelease;
import com.quabezo.models.api.games.Image;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.premium.Signature;
import com.quabezo.models.api.premium.SignatureStatus;
import com.quabezo.models.api.report.ReasonState;
import com.quabezo.models.api.report.Report;
import com.quabezo.models.api.review.AbstractReview;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.ReviewedGame;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.api.review.UserReviews;
import com.quabezo.models.api.search.Search;
import com.quabezo.models.api.store.Stores;
import com.quabezo.models.api.user.Favorites;
import com.quabezo.models.api.user.Machines;
import com.quabezo.models.api.user.NewsLetters;
import com.quabezo.models.api.user.Page;
import com.quabezo.models.api.user.Profile;
import com.quabezo.models.api.user.User;
import com.quabezo.models.api.user.UserLogin;
import com.quabezo.models.api.user.UserRegister;
import com.quabezo.models.api.user.UserValidate;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.api.wikis.Wiki;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface JVApiService {
    /**
     * === TOUT CE QUI CONCERNE L'UTILISATEUR DE L'APPLICATION ===
     */
    /*------------------------------------------------------------*/

    @POST("accounts/register")
    public Call<Void> register(@Body UserRegister userRegister, @Header("Jvc-Auth-Token") String token);

    /**
     * Posts the confirmation data, and on success the body is parsed into a User. This request
     * carries no Jvc-Auth-Token header.
     */
    @POST("accounts/confirm")
    public Call<User> validateAccount(@Body UserValidate userValidate);

    /**
     * The login reply is parsed into the same User type that validateAccount and getAccount
     * return.
     */
    @POST("accounts/login")
    public Call<User> login(@Body UserLogin userLogin);

    /**
     * Declares no body, yet the method is POST, so Retrofit sends an empty request body. With Void
     * the reply body is dropped, and only the status code shows whether the call worked.
     */
    @POST("accounts/logout")
    public Call<Void> logout();

    /**
     * Reuses the login body type for the password reset request. The reply body is dropped, as it
     * is for logout.
     */
    @POST("accounts/reset")
    public Call<Void> reinitPassword(@Body UserLogin userLogin);

    @GET("accounts/{accountId}/profile")
    public Call<Profile> getProfile(
            @Path("accountId") String accountId
    );

    /**
     * Same path prefix as getProfile but without the /profile suffix, and the result is parsed as
     * a User.
     */
    @GET("accounts/{accountId}")
    public Call<User> getAccount(@Path("accountId") String accountId);

    /**
     * page and perPage are primitives, so they are always sent. For example, page 2 with perPage
     * 20 builds accounts/{accountId}/page/reviews?page=2&perPage=20.
     */
    @GET("accounts/{accountId}/page/reviews")
    public Call<Content<ReviewedGame>> getPageReviews(
            @Path("accountId") String accountId,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * Same paging pair as getPageReviews, but the items are parsed as JVContentBean.
     */
    @GET("accounts/{accountId}/page/contents")
    public Call<Content<JVContentBean>> getPageContents(
            @Path("accountId") String accountId,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * Returns the account page as one Page object, with no paging.
     */
    @GET("accounts/{accountId}/page")
    public Call<Page> getProfilePage(@Path("accountId") String accountId);

    /**
     * Returns all favorite kinds together in one Favorites object. The per-kind lists come from
     * the methods below.
     */
    @GET("accounts/{accountId}/favorites")
    public Call<Favorites> getFavoris(@Path("accountId") String accountId);

    /**
     * Unlike getFavorisGames, this takes no paging parameters and calls the /all variant of the
     * games favorites path.
     */
    @GET("accounts/{accountId}/favorites/games/all")
    public Call<Content<Game>> getAllFavorisGames(@Path("accountId") String accountId);

    /**
     * Paged view of the same favorites/games collection that addFavorisGames and
     * deleteFavorisGames change.
     */
    @GET("accounts/{accountId}/favorites/games")
    public Call<Content<Game>> getFavorisGames(
            @Path("accountId") String accountId,
            @Query("page") int page,
            @Query("perPage") int perPage
    );
    /**
     * Adds a game by posting its Game.Keys, and the reply is parsed as a Content<Game> page.
     */
    @POST("accounts/{accountId}/favorites/games")
    public Call<Content<Game>> addFavorisGames(
            @Path("accountId") String accountId,
            @Body Game.Keys game
    );
    @HTTP(method = "DELETE", path = "accounts/{accountId}/favorites/games", hasBody = true)
    public Call<Content<Game>> deleteFavorisGames(
            @Path("accountId") String accountId,
            @Body Game.Keys game
    );

    /**
     * Paged favorite forums. Removal goes through deleteFavorisForum with a Forum.Ids body.
     */
    @GET("accounts/{accountId}/favorites/forums")
    public Call<Content<Forum>> getFavorisForum(
            @Path("accountId") String accountId,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * Same DELETE-with-body pattern as deleteFavorisGames, here sending Forum.Ids.
     */
    @HTTP(method = "DELETE", path = "accounts/{accountId}/favorites/forums", hasBody = true)
    public Call<Content<Forum>> deleteFavorisForum(
            @Path("accountId") String accountId,
            @Body Forum.Ids forumIds
    );

    /**
     * Paged favorite topics, with the same page and perPage rules as the other listings.
     */
    @GET("accounts/{accountId}/favorites/topics")
    public Call<Content<Topic>> getFavorisTopics(
            @Path("accountId") String accountId,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    @HTTP(method = "DELETE", path = "accounts/{accountId}/favorites/topics", hasBody = true)
    public Call<Content<Topic>> deleteFavorisTopics(
            @Path("accountId") String accountId,
            @Body Topic.Ids topicIds
    );

    /**
     * The lastModified argument is sent as it is in the If-None-Match header. A null value leaves
     * the header out, which makes the request unconditional.
     */
    @GET("general/config")
    public Call<Config> config(@Header("If-None-Match") String lastModified);

    /**
     * Only the q query is sent, with no paging, so the server decides how many suggestions to
     * return.
     */
    @GET("search/games/autocomplete")
    public Call<Content<Game>> searchAutocomplete(@Query("q") String query);

    /**
     * The query text is form-encoded into q by Retrofit. For example, q "a b", page 1 and perPage
     * 10 gives search/games?q=a%20b&page=1&perPage=10.
     */
    @GET("search/games")
    public Call<Content<Game>> searchGames(
            @Query("q") String query,
            @Query("page") int page,
            @Query("perPage") int perPage
    );
    /**
     * Same query and paging shape as searchGames, with the items parsed as Video.
     */
    @GET("search/videos")
    public Call<Content<Video>> searchVideos(
            @Query("q") String query,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * Same shape again, with the items parsed as Wiki.
     */
    @GET("search/wikis")
    public Call<Content<Wiki>> searchWikis(
            @Query("q") String query,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * Same shape, with the items parsed as News.
     */
    @GET("search/news")
    public Call<Content<News>> searchNews(
            @Query("q") String query,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * Same shape, with the items parsed as Article.
     */
    @GET("search/articles")
    public Call<Content<Article>> searchArticles(
            @Query("q") String query,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * The path without a type segment returns one Search object rather than a Content page, and it
     * takes no paging.
     */
    @GET("search")
    public Call<Search> search(@Query("q") String query);

    /**
     * contents/{id} is also the path of getArticle, getNews and getFolder. The reply is the same,
     * and only the declared return type decides which model the converter fills, so the caller
     * must pick the method that matches the kind of content.
     */
    @GET("contents/{id}")
    public Call<JVContentBean> getContentBean(@Path("id") int contentId);

    /**
     * Each String filter is optional because Retrofit drops a query whose value is null. For
     * example, categories null, types "a", events null, machines null, page 1 and perPage 10 gives
     * contents?types=a&page=1&perPage=10.
     */
    @GET("contents")
    public Call<Content<JVContentBean>> getContentList(
            @Query("categories") String categories,
            @Query("types") String types,
            @Query("events") String events,
            @Query("machines") String machines,
            @Query("page") int page,
            @Query("perPage") int perPage,
            @Header("If-None-Match") String lastModified
    );
    /**
     * A null machines value leaves the filter out. The If-None-Match value is handled as in
     * config.
     */
    @GET("contents/trending")
    public Call<Content<JVContentBean>> getHeadlineList(@Query("machines") String machines,
                                                        @Query("page") int page,
                                                        @Query("perPage") int perPage,
                                                        @Header("If-None-Match") String lastModified
    );

    /**
     * Month and year are passed as strings and are left out when null, so a call with only a year
     * still builds a valid URL.
     */
    @GET("games/releases")
    public Call<Content<GameRelease>> getGameReleaseList(@Query("month") String month,
                                              @Query("year") String year,
                                              @Query("machines") String machines,
                                              @Query("page") int page,
                                              @Query("perPage") int perPage,
                                              @Header("If-None-Match") String lastModified
    );

    /**
     * Calls the same contents endpoint as getContentList but sends chronicles instead of events
     * and parses the items as Video. Query pairs follow the order of the parameters, so types
     * comes after machines here.
     */
    @GET("contents")
    public Call<Content<Video>> getVideoList(@Query("categories") String categories,
                                  @Query("chronicles") String chronicles,
                                  @Query("machines") String machines,
                                  @Query("types") String type,
                                  @Query("page") int page,
                                  @Query("perPage") int perPage,
                                  @Header("If-None-Match") String lastModified
    );

    /**
     * Another typed view of the contents endpoint. Here types is placed after the paging pair,
     * which changes only the order of the query pairs in the URL.
     */
    @GET("contents")
    public Call<Content<Article>> getArticleList(@Query("machines") String machines,
                                          @Query("page") int page,
                                          @Query("perPage") int perPage,
                                          @Query("types") String type,
                                          @Header("If-None-Match") String lastModified
    );

    /**
     * The content id is a primitive int placed in the path, so it can never be null.
     */
    @GET("contents/{id}/videos")
    public Call<Content<Video>> getRelatedVideos(
            @Path("id") int id,
            @Query("page") int page,
            @Query("perPage") int perPage);

    /**
     * Same id-and-paging pattern as getRelatedVideos, with the items parsed as Wiki.
     */
    @GET("contents/{id}/wikis")
    public Call<Content<Wiki>> getRelatedWikis(
            @Path("id") int id,
            @Query("page") int page,
            @Query("perPage") int perPage);

    /**
     * Same pattern, with the items parsed as News.
     */
    @GET("contents/{id}/news")
    public Call<Content<News>> getRelatedNews(
            @Path("id") int id,
            @Query("page") int page,
            @Query("perPage") int perPage);

    @GET
    public Call<News> getSpecificNews(@Url String newsId);

    //Tech
    @GET("contents/hightech")
    public Call<Summary> getHighTechSummary(@Query("machines") String machines);

    /**
     * Shares the contents/hightech path with getHighTechSummary and getNewsHighTech. This variant
     * sends paging and a tag and parses a Summary.
     */
    @GET("contents/hightech")
    public Call<Summary> getTechList(
            @Query("page") int page,
            @Query("perPage") int perPage,
            @Header("If-None-Match") String lastModified
    );

    /**
     * Same request shape as getTechList, but the reply is parsed as a Content<Article> page.
     */
    @GET("contents/hightech")
    public Call<Content<Article>> getNewsHighTech(
            @Query("page") int page,
            @Query("perPage") int perPage,
            @Header("If-None-Match") String lastModified
    );

    //Tests
    @GET("contents/games")
    public Call<Summary> getGameSummary(@Query("machines") String machines);

    /**
     * type becomes a path segment under games, so an empty or slash-bearing value changes which
     * resource is hit. machines and machine are separate queries, and either one is left out when
     * null.
     */
    @GET("games/{type}")
    public Call<Content<Game>> getGameList(@Path("type") String type,
                                @Query("machines") String machines,
                                @Query("machine") String machine,
                                @Query("genre") String genre,
                                @Query("mode") String mode,
                                @Query("page") int page,
                                @Query("perPage") int perPage,
                                @Header("If-None-Match") String lastModified
    );


    //Videos
    @GET("contents/videos")
    public Call<Summary> getVideosSummary(@Query("machines") String machines);

    /**
     * Machines filter for the chronicles summary. A null value leaves it out.
     */
    @GET("contents/chronicles")
    public Call<Summary> getChroniclesSummary(@Query("machines") String machines);


    //Article
    @GET("contents/{id}")
    public Call<Article> getArticle(@Path("id") int id);

    //Wikis
    @GET("contents/wikis")
    public Call<Content<Wiki>> getTopWikis(@Header("If-None-Match") String lastModified);

    //Videos
    @GET("videos/{id}")
    public Call<Video> getVideo(@Path("id") int videoId);

    //News
    @GET("contents/{id}")
    public Call<News> getNews(@Path("id") int newsId);

    //Chronicles&Dossiers
    @GET("contents/{id}")
    public Call<Folder> getFolder(@Path("id") int folderId);


    /**
     * The int argument is sent as the nb query that starts a captcha session.
     */
    @GET("captcha/start")
    public Call<CaptchaSession> getCaptcha(@Query("nb") int digest);

    /**
     * Conditional request for the native ad set. A null tag leaves out If-None-Match.
     */
    @GET("general/nativeads")
    public Call<SponsoWrapperWrapper> sponso(@Header("If-None-Match") String lastModified);

    /**
     * @return Une liste de news associées à un jeu
     */
    @GET("games/{id}/{machine}/news")
    public Call<Content<JVContentBean>> getGameNews(
            @Path("id") int gameId,
            @Path("machine") String machine,
            @Query("page") int page,
            @Query("perPage") int perPage
    );
    /**
     * Overload of getGameReviews for one machine. It returns UserReviews, while the one-argument
     * overload returns a DetailedContent.
     */
    @GET("games/{id}/{machine}/reviews")
    public Call<UserReviews> getGameReviews(
            @Path("id") int gameId,
            @Path("machine") String machine
    );

    /**
     * Fixes the machine segment to the literal any instead of taking a parameter, and parses the
     * reply as Reviews with ReviewDetails.
     */
    @GET("games/{id}/any/reviews")
    public Call<DetailedContent<Reviews, ReviewDetails>> getGameReviews(
            @Path("id") int gameId
    );

    /**
     * Posts an AbstractReview.Body to the users reviews path of one game and machine. The created
     * review is parsed as a Review.
     */
    @POST("games/{id}/{machine}/reviews/users")
    public Call<Review> addReview(@Path("id") int gameId, @Path("machine") String machine, @Body AbstractReview.Body review);

    /**
     * Paged user reviews. The reply wraps the Review items together with ReviewDetails in one
     * DetailedContent.
     */
    @GET("games/{id}/{machine}/reviews/users")
    public Call<DetailedContent<Review, ReviewDetails>> getGameUserReviews(
            @Path("id") int gameId,
            @Path("machine") String machine,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * The review id is an int path segment appended after users, and it is the same id the report
     * methods use.
     */
    @GET("games/{id}/{machine}/reviews/users/{review}")
    public Call<Review> getGameReview(
            @Path("id") int gameId,
            @Path("machine") String machine,
            @Path("review") int reviewId
    );

    /**
     * Store listings for one game and machine, returned as Stores with StoreDetails.
     */
    @GET("games/{id}/{machine}/stores")
    public Call<DetailedContent<Stores, StoreDetails>> getStores(
            @Path("id") int gameId,
            @Path("machine") String machine
    );

    /**
     * @return Une liste de wiki associés à un jeu
     */
    @GET("games/{id}/{machine}/wikis")
    public Call<Content<Wiki>> getGameWikis(
            @Path("id") int gameId,
            @Path("machine") String machine,
            @Query("page") int page,
            @Query("perPage") int perPage
    );


    /**
     * @return Une liste de vidéos associées à un jeu.
     */
    @GET("games/{id}/{machine}/videos")
    public Call<Content<Video>> getGameVideos(
            @Path("id") int gameId,
            @Path("machine") String machine,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * @return Une liste d'image associé à un jeu.
     */
    @GET("games/{id}/{machine}/images")
    public Call<Content<Image>> getGameImages(
            @Path("id") int gameId,
            @Path("machine") String machine,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * @return Infos sur le jeu associé à une certaine machines
     */
    @GET("games/{id}/{machine}")
    public Call<Game> getGame(
            @Path("id") int gameId,
            @Path("machine") String machine
    );

    /**
     * @return Autres infos sur le jeu associé à une certaine machines
     */
    @GET("games/{id}/{machine}/details")
    public Call<GameDetails> getGameDetails(
            @Path("id") int gameId,
            @Path("machine") String machine
    );

    /**
     * @return Infos sur le jeu associé à une certaine machines
     */
    @GET("games/{id}/{machine}/light")
    public Call<Game> getLightGame(
            @Path("id") int gameId,
            @Path("machine") String machine
    );
    /**
     * Ajout d'un commentaire sur un article/news/chronique/dossier
     */
    @POST("contents/{contentID}/comments")
    public Call<UserComment> addComment(
            @Path("contentID") String contentID,
            @Body UserComment.Body comment
    );

    /**
     * Edition d'un commentaire
     */
    @PUT("contents/{contentID}/comments/{commentID}")
    public Call<UserComment> updateComment(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID,
            @Body UserComment.Body comment
    );

    /**
     * @return Infos sur un commentaire
     */
    @GET("contents/{contentID}/comments/{commentID}")
    public Call<UserComment> getComment(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID
    );

    /**
     * @return Les commentaires pour un article/news/chronique/dossier
     */
    @GET("contents/{contentID}/comments")
    public Call<DetailedContent<UserComment, CommentDetails>> getComments(
            @Path("contentID") String contentID,
            @Query("page") int page,
            @Query("perPage") int perPage
    );

    /**
     * Récupert tous les commentaires pour un article/news/chronique/dossier
     * dans l'arborescence d'un commentaire.
     */
    @GET("contents/{contentID}/comments/{commentID}/answers")
    public Call<DetailedContent<UserComment, CommentDetails>> getCommentAnswers(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID
    );

    /**
     * @return Les commentaires les plus populaires pour un article/news/chronique/dossier
     */
    @GET("contents/{contentID}/comments/tops")
    public Call<DetailedContent<UserComment, CommentDetails>> getTopsComments(
            @Path("contentID") String contentID
    );

    /**
     * Réponse à un commentaire
     */
    @POST("contents/{contentID}/comments/{commentID}/answers")
    public Call<UserComment> addReply(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID,
            @Body UserComment.Body replyBody);


    /**
     * Posts a UserComment.Vote and parses the updated comment as a UserComment. To remove the
     * vote, deleteCommentVote sends a DELETE with no body to the same path.
     */
    @POST("contents/{contentID}/comments/{commentID}/vote")
    public Call<UserComment> addCommentVote(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID,
            @Body UserComment.Vote vote);

    /**
     * Suppression d'un vote d'un commentaire
     */
    @DELETE("contents/{contentID}/comments/{commentID}/vote")
    public Call<Void> deleteCommentVote(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID);

    /**
     * Suppression d'un commentaire
     */
    @DELETE("contents/{contentID}/comments/{commentID}")
    public Call<Void> deleteComment(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID);

    /**
     * Restauration d'un commentaire
     */
    @POST("contents/{contentID}/comments/{commentID}")
    public Call<UserComment> restoreComment(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID,
            @Body String emptyBody);

    /**
     * Récupération des informations de signalement d'un compte
     */
    @GET("accounts/{accountId}/report")
    public Call<ReasonState> getCurrentAccountReport(@Path("accountId") String accountId);

    /**
     * Récupération des informations de signalement d'un avis
     */
    @GET("games/{id}/{machine}/reviews/users/{reviewId}/report")
    public Call<ReasonState> getCurrentReviewReport(
            @Path("id") int id,
            @Path("machine") String machine,
            @Path("reviewId") int reviewId
    );

    /**
     * Récupération des informations de signalement d'un commentaire
     */
    @GET("contents/{contentID}/comments/{commentID}/report")
    public Call<ReasonState> getCurrentCommentReport(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID
    );

    /**
     * Signalement d'un compte
     */
    @POST("accounts/{accountId}/report")
    public Call<Void> reportAccount(@Path("accountId") String accountId, @Body Report report);

    /**
     * Signalement d'un avis
     */
    @POST("games/{id}/{machine}/reviews/users/{reviewId}/report")
    public Call<Void> reportReview(
            @Path("id") int id,
            @Path("machine") String machine,
            @Path("reviewId") int reviewId,
            @Body Report report
    );

    /**
     * Signalement d'un commentaire
     */
    @POST("contents/{contentID}/comments/{commentID}/report")
    public Call<Void> reportComment(
            @Path("contentID") String contentID,
            @Path("commentID") String commentID,
            @Body Report report
    );

    /**
     * Edition de profil
     */
    @PUT("accounts/me/profile/description")
    Call<Profile> saveDescription(@Body Profile.SaveDesc description);

    /**
     * The path uses the literal segment me rather than an account id parameter. The replacement
     * machine list goes in the body, and the updated Profile is returned.
     */
    @PUT("accounts/me/profile/machines")
    Call<Profile> saveMachines(@Body Machines machines);

    /**
     * Same me path and Machines body as saveMachines, but it targets the excluded-machines list.
     */
    @PUT("accounts/me/profile/excluded-machines")
    Call<Profile> saveExcludedMachines(@Body Machines machines);

    /**
     * Update the avatar of the account
     */
    @PUT("accounts/me/avatar")
    Call<User> uploadAvatar(@Body RequestBody image);

    /**
     * Update the cover of the account
     */
    @PUT("accounts/me/cover")
    Call<User> uploadCover(@Body RequestBody image);

    /**
     * Récupération des newsletters
     */
    @GET("accounts/{accountId}/newsletter/status")
    Call<NewsLetters> getNewsLettersStatus(@Path("accountId") String accountId);

    /**
     * Mise à jour des newsletters
     */
    @POST("accounts/{accountId}/newsletter/update")
    Call<NewsLetters> updateNewsLettersStatus(@Path("accountId") String accountId, @Body NewsLetters status);

    /**
     * Envoie au serveur pour la validation de la signature de l'achat.
     */
    @POST("general/stores/android/validation")
    public Call<SignatureStatus> validateSignature(@Body Signature signature);
}
