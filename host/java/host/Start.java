package host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import webapi.WebApiServer;

/**
 * The README's start command: runs the app under Robolectric as the phone's (or the TV's) launcher
 * would, with the stand-in web API on 127.0.0.1, and reports the screen it settles on.
 * <p>
 * System properties: {@code start.tv=true} starts the TV launcher activity in television mode;
 * {@code start.link=URI} then opens that link through UriHandlerActivity, as a tap on a link would.
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        final WebApiServer server = WebApiServer.start(0);
        server.pointAppAtThis();
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        try {
            final boolean tv = Boolean.getBoolean("start.tv");
            final Result result = JUnitCore.runClasses(tv ? Tv.class : Phone.class);
            for (Failure failure : result.getFailures()) {
                System.err.println(failure.getTrace());
            }
            System.exit(result.wasSuccessful() ? 0 : 1);
        } finally {
            server.stop();
        }
    }

    static void run(String launcherActivity, String name) throws Exception {
        final Launcher launcher = new Launcher();
        final Intent main = new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), launcherActivity);
        Activity screen = launcher.launch(main);
        // A splash screen may hold itself up a while (the TV one at least 2 s): wait past it.
        for (int i = 0; i < 10 && screen.getClass().getSimpleName().equals("SplashActivity"); i++) {
            launcher.settle();
            screen = launcher.current();
        }
        Launcher.report(screen, new File("target/start-" + name + ".png"));

        final String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .setClassName(RuntimeEnvironment.getApplication(), "com.quabezo.ui.activity.UriHandlerActivity");
            screen = launcher.launch(view);
            Launcher.report(screen, new File("target/start-" + name + "-link.png"));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi", application = HostApplication.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            run("com.quabezo.ui.activity.SplashActivity", "phone");
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w960dp-h540dp-television-xhdpi", application = HostApplication.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Tv {
        @Test
        public void start() throws Exception {
            run("com.quabezo.ui.tv.activity.SplashActivity", "tv");
        }
    }
}
