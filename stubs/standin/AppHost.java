package standin;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import net.manyar.building.clientx.R;
import net.melsafen.building.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Android device that hosts the app, which can't be had here: starts the web
 * app's server stand-in, then the real MainActivity under Robolectric, and prints the address its
 * WebView loaded and how the server answered it. Started by the README's start command
 * (mvn test -Dtest=AppHost); its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        String homePage = RuntimeEnvironment.getApplication().getString(R.string.homePage);
        HttpServer server = WebAppServer.start(WebAppServer.FOLDER, URI.create(homePage).getPort());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            String loaded = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
            HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
            System.out.println("WebView loaded " + loaded + " (HTTP " + page.getResponseCode() + ")");
        } finally {
            server.stop(0);
        }
    }
}
