/*
 * Runs MainActivity under Robolectric against WebAppServer, listening on the home page's port.
 * Setup builds the activity through setup() and takes the bridge registered with the WebView as
 * "Android". Download tests start through the bridge or through the WebView's download listener.
 * saveTo answers the save dialog with a temporary file and waits for the toast. Other tests check
 * the home page load, the URL built for a unit asset, opening a browser, reloading on connectivity
 * broadcasts, and the report name format.
 */
package net.melsafen.building.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Date;

import net.manyar.building.clientx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WebAppServer;
import webprint.WebAppBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HttpServer server;
    MainActivity activity;
    WebAppBridge bridge;

    @Before
    public void start() throws Exception {
        String homePage = RuntimeEnvironment.getApplication().getString(R.string.homePage);
        // Listens on the port of the home page string, so the WebView's address and the bridge's
        // asset downloads reach files under WebAppServer.FOLDER.
        server = WebAppServer.start(WebAppServer.FOLDER, URI.create(homePage).getPort());
        // setup() runs create, start and resume, so the connectivity watcher is already
        // registered.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (WebAppBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // Answers the save dialog with a new file and waits for the task's toast.
    File saveTo(String title) throws Exception {
        // downloadFile posts to the UI thread, so the main looper has to run before the dialog
        // intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals(title, request.getStringExtra(Intent.EXTRA_TITLE));
        File file = folder.newFile();
        // Answers as if a document had been picked, so the file's Uri becomes the task's
        // destination.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Polls up to 100 times at 50 ms each, idling the main looper so the callback's toast can
        // appear, and stops at the first toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return file;
    }

    @Test
    public void startLoadsTheHomePageWithTheBridge() {
        assertEquals(activity.getString(R.string.homePage), shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
    }

    @Test
    public void downloadAssetSavesTheServersFile() throws Exception {
        bridge.downloadAsset("plan.txt", "doc", "7", "floor-plan.txt");
        File saved = saveTo("plan.txt");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The saved bytes must equal the server's file at ws/asset/get/doc/7/floor-plan.txt, so
        // the arguments after the title build that path.
        assertArrayEquals(Files.readAllBytes(new File(WebAppServer.FOLDER, "ws/asset/get/doc/7/floor-plan.txt").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void missingAssetEndsInError() throws Exception {
        bridge.downloadAsset("none.txt", "doc", "7", "none.txt");
        saveTo("none.txt");
        // A missing asset shows up as the FileNotFoundException text inside the failure toast that
        // onError builds.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: java.io.FileNotFoundException"));
    }

    @Test
    public void pageDownloadOfDataUriWritesTheDecodedBytes() throws Exception {
        // Calls the download listener the way a page download would: the data: URL takes the
        // Base64FileWriter branch, and the title comes from the Content-Disposition file name.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("data:text/plain;base64,SGVsbG8sIGJ1aWxkaW5nIQ==",
                "agent", "attachment; filename=\"hello.txt\"", "text/plain", 0);
        File saved = saveTo("hello.txt");
        assertEquals("Hello, building!", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void downloadUnitAssetBuildsTheUnitsAddress() {
        bridge.downloadUnitAsset("a.pdf", "unit7", "doc", "12", "a.pdf");
        // Idling runs the posted downloadFile, and only the built URL is checked, read from
        // pendingUrl before any dialog answer.
        shadowOf(Looper.getMainLooper()).idle();
        // The unit name unit7 becomes the host's first label before the domain string, and doc, 12
        // and a.pdf fill in the path.
        assertEquals("https://unit7." + activity.getString(R.string.domain) + "ws/asset/get/doc/12/a.pdf",
                activity.pendingUrl);
    }

    @Test
    public void openBrowserStartsView() {
        bridge.openBrowser("https://example.org/plans");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/plans"), intent.getData());
    }

    @Test
    public void connectivityBroadcastAfterTheFirstReloads() {
        Context context = activity;
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The first broadcast after registering does not reload, and the second does, which pins
        // the count at 0 and then 1.
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void printedReportIsNamedForNow() {
        // Names are formatted to the minute before and after the call, and accepting either one
        // covers a minute boundary crossed in between.
        String before = String.format("Report_%tY-%<tm-%<td_%<tH-%<tM", new Date());
        String name = WebAppBridge.generateReportName();
        String after = String.format("Report_%tY-%<tm-%<td_%<tH-%<tM", new Date());
        assertTrue(name, name.equals(before) || name.equals(after));
    }
}
