package webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.quabezo.api.web.JVApiService;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.user.User;
import com.quabezo.models.api.user.UserLogin;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.SuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data2.ApiFactory;
import app.data2.ApiRequestHandler;
import okhttp3.OkHttpClient;
import session.SessionManager;

/**
 * The app's ApiFactory client and ApiRequestHandler against the stand-in web API: a read, a write
 * read back, and a request whose signature no longer matches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebApiClientTest {
    private static WebApiServer server;

    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ApiRequestHandler handler;

    @BeforeClass
    public static void startServer() throws IOException {
        server = WebApiServer.start(0);
        server.pointAppAtThis();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(WebApiServer.API_HOST_PROPERTY);
        System.clearProperty(WebApiServer.PROFILE_HOST_PROPERTY);
        server.stop();
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            EventBus.getDefault().unregister(handler);
        }
    }

    @Subscribe
    public void onSuccess(SuccessEvent<?> event) {
        events.add(event);
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        events.add(event);
    }

    private Context listen(OkHttpClient client, JVApiService service) {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().init(context);
        handler = new ApiRequestHandler(context, service, client);
        EventBus.getDefault().register(handler);
        EventBus.getDefault().register(this);
        return context;
    }

    private Context listen() {
        Context context = RuntimeEnvironment.getApplication();
        OkHttpClient client = ApiFactory.createHttpClient(context);
        return listen(client, ApiFactory.createApiService(context, client));
    }

    /** Sends the action through the bus and waits for its answer (a SuccessEvent or an ErrorEvent). */
    private Object call(JVActionEvent action) throws InterruptedException {
        events.clear();
        EventBus.getDefault().post(action);
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object e : events) {
                if (e instanceof SuccessEvent && ((SuccessEvent<?>) e).getActionEvent() == action
                        || e instanceof ErrorEvent && ((ErrorEvent) e).getActionEvent() == action) {
                    return e;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to screen " + action.getScreen());
    }

    private static Bundle bean(int id) {
        Bundle data = new Bundle();
        data.putInt("beanId", id);
        return data;
    }

    @Test
    public void readsANewsItem() throws Exception {
        listen();
        Object answer = call(new JVActionEvent.Builder(3).data(bean(1001)).build());

        News news = (News) ((SuccessEvent<?>) answer).getResult();
        assertEquals("Une nouvelle console annoncée", news.getTitle());
        assertEquals(50, news.getCategory());
    }

    @Test
    public void aCommentPostedAfterLoginIsReadBack() throws Exception {
        listen();
        Object login = call(new JVActionEvent.Builder(27).data(new UserLogin("Demo", "demo1234")).build());
        assertEquals("Demo", ((User) ((SuccessEvent<?>) login).getResult()).getAlias());

        Bundle comment = bean(1002);
        comment.putString(UserComment.Body.COMMENT_CONTENT, "Vivement la suite");
        Object posted = call(new JVActionEvent.Builder(42).data(comment).build());
        assertEquals(201, ((SuccessEvent<?>) posted).getStatusCode());

        Object read = call(new JVActionEvent.Builder(46).data(bean(1002)).build());
        DetailedContent<?, ?> comments = (DetailedContent<?, ?>) ((SuccessEvent<?>) read).getResult();
        UserComment first = (UserComment) comments.getData().get(0);
        assertEquals("Vivement la suite", first.getContent().getRaw());
        assertEquals("Demo", first.getUser().getAlias());
    }

    @Test
    public void aRequestChangedAfterSigningIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs after the app's interceptors, so the page sent is not the page signed.
        OkHttpClient client = ApiFactory.createHttpClient(context).newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().setQueryParameter("page", "2").build()).build()))
                .build();
        listen(client, ApiFactory.createApiService(context, client));

        Object answer = call(new JVActionEvent.Builder(2).build());

        assertTrue(answer instanceof ErrorEvent);
        assertEquals(401, ((ErrorEvent) answer).getStatusCode());
    }
}
