/*
 * Hosts a WebView with JavaScript on and a WebAppBridge exposed to pages as "Android", loads the
 * home page, and reloads it when the connectivity watcher calls back. That watcher is registered
 * only between onResume and onPause. A download, whether it starts from the page or from the
 * bridge, first opens the system save dialog and keeps its URL in pendingUrl. When the user picks
 * a file, a task matching the URL writes to it through TaskExecutor, and a toast reports the
 * result.
 */
package net.melsafen.building.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.concurrent.Callable;

import net.manyar.building.clientx.R;
import tasks.Base64FileWriter;
import tasks.TaskCallback;
import tasks.TaskExecutor;
import tasks.UrlDownloadTask;
import webprint.ConnectivityWatcher;
import webprint.WebAppBridge;

public class MainActivity extends Activity {

    /**
     * Request code that onActivityResult matches, so the save dialog's answer is told apart from
     * other results.
     */
    static final int CREATE_DOCUMENT = 1;

    WebView webView;
    private ConnectivityWatcher connectivityWatcher;
    private final TaskExecutor taskExecutor = new TaskExecutor();
    // The download waiting for the user to pick where it goes.
    String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppBridge(this, this, webView), "Android");
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                downloadFile(url, URLUtil.guessFileName(url, contentDisposition, mimeType)));
        webView.loadUrl(getString(R.string.homePage));
        connectivityWatcher = new ConnectivityWatcher(() -> webView.reload());
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityWatcher.register(this);
    }

    @Override
    protected void onPause() {
        connectivityWatcher.unregister(this);
        super.onPause();
    }

    /**
     * Asks the user where to save the file; the download runs once a place is picked.
     */
    public void downloadFile(final String url, final String fileName) {
        // Runs on the UI thread, so pendingUrl and startActivityForResult are always touched
        // there, whatever thread calls in.
        runOnUiThread(() -> {
            // Only one pending download is kept, so a second call made before the dialog answers
            // replaces the first URL.
            pendingUrl = url;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_TITLE, fileName);
            startActivityForResult(intent, CREATE_DOCUMENT);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and a cancelled dialog. It also ignores a result that
        // arrives when no download is pending.
        if (requestCode != CREATE_DOCUMENT || resultCode != RESULT_OK || pendingUrl == null)
            return;
        Callable task;
        // A data: URL carries its bytes inline, so Base64FileWriter decodes it instead of fetching
        // it; a page link such as data:text/plain;base64,... takes this branch.
        if (pendingUrl.startsWith("data:")) {
            Base64FileWriter writer = new Base64FileWriter(this, pendingUrl);
            writer.setDestination(data.getData());
            task = writer;
        } else {
            UrlDownloadTask download = new UrlDownloadTask(this, pendingUrl);
            download.setDestination(data.getData());
            task = download;
        }
        // Cleared before the task starts, so a repeated result for the same dialog finds nothing
        // to do.
        pendingUrl = null;
        // The callback shows a toast on cancel, failure or success, and does nothing when the task
        // starts.
        taskExecutor.execute(task, new TaskCallback() {
            public void onStarted() {
            }

            public void onCancelled() {
                Toast.makeText(MainActivity.this, "Download cancelled", Toast.LENGTH_SHORT).show();
            }

            public void onError(Throwable ex) {
                Toast.makeText(MainActivity.this, "Download failed: " + ex, Toast.LENGTH_LONG).show();
            }

            public void onSuccess(Object result, Callable task) {
                Toast.makeText(MainActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
