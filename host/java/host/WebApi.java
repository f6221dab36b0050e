package host;

import org.junit.rules.ExternalResource;

import webapi.WebApiServer;

/**
 * A job test's class rule: starts the stand-in web API on a free port before the class, points the app
 * at it, and stops it after the class ({@code @ClassRule public static final WebApi webApi = new WebApi();}).
 */
public final class WebApi extends ExternalResource {

    private WebApiServer server;

    @Override
    protected void before() throws Exception {
        server = WebApiServer.start(0);
        server.pointAppAtThis();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The running server, to read what it kept or to set its state. */
    public WebApiServer server() {
        return server;
    }
}
