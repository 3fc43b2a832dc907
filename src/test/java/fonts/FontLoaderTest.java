/*
 * Drives FontLoader against FontFolderProvider, which is installed under Robolectric as a signed
 * package holding the provider. Every test starts with an empty typeface cache. The tests cover a
 * synchronous load followed by a cache hit, and two concurrent asynchronous requests that must
 * share a single load. They also cover the status codes returned for an unknown provider, a wrong
 * certificate and an unknown font. The callback posts to the main looper, so answers fill up only
 * when that looper is idled.
 */
package fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FontFolderProvider;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {

    static final String AUTHORITY = "standin.fonts";
    static final String PACKAGE = "standin.fonts.provider";
    /**
     * The package is signed with these bytes, so a request must list the same bytes to pass the
     * certificate check, as the wrong-certificate case shows.
     */
    static final byte[] CERTIFICATE = "font provider stand-in".getBytes();

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds outcomes in delivery order: a Typeface for each success and an Integer reason for each
     * failure.
     */
    final List<Object> answers = new ArrayList<>();
    final CallbackWithHandler callback = new CallbackWithHandler(new FontsContractCompat.FontRequestCallback() {
        public void onTypefaceRetrieved(Typeface typeface) {
            answers.add(typeface);
        }

        public void onTypefaceRequestFailed(int reason) {
            answers.add(reason);
        }
    }, new Handler(Looper.getMainLooper()));

    @Before
    public void installProvider() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FontFolderProvider.class.getName();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.signatures = new Signature[] {new Signature(CERTIFICATE)};
        pkg.providers = new ProviderInfo[] {provider};
        // Registers the package with its signature, so package manager lookups find both the
        // provider and its certificate.
        shadowOf(context.getPackageManager()).installPackage(pkg);
        // Creates the provider instance that answers queries for AUTHORITY.
        Robolectric.buildContentProvider(FontFolderProvider.class).create(provider);
        // typefaceCache is static and outlives a single test, so it is emptied to make each test's
        // first load go through the provider.
        FontLoader.typefaceCache.evictAll();
    }

    static FontRequest request(String authority, String query, byte[] certificate) {
        // Builds one certificate set holding one certificate; the query is the font name the
        // provider matches against.
        return new FontRequest(authority, PACKAGE, query, List.of(List.of(certificate)));
    }

    @Test
    public void getFontSyncLoadsThroughTheProviderThenFromTheCache() {
        FontRequest request = request(AUTHORITY, "DejaVuSansMono", CERTIFICATE);
        Typeface typeface = FontLoader.getFontSync(context, request, callback, Typeface.NORMAL, 5000);
        assertNotNull(typeface);
        // The second call must return the identical object from the cache, and it still reports
        // through the callback, giving two answers.
        assertSame(typeface, FontLoader.getFontSync(context, request, callback, Typeface.NORMAL, 5000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(typeface, typeface), answers);
    }

    @Test
    public void concurrentAsyncRequestsForOneFontShareOneLoad() throws InterruptedException {
        FontRequest request = request(AUTHORITY, "DejaVuSansMono", CERTIFICATE);
        AtomicInteger loads = new AtomicInteger();
        // Runs each task on a new thread and counts the runs, so loads shows how many loads
        // FontLoader actually started.
        Executor executor = task -> {
            loads.incrementAndGet();
            new Thread(task).start();
        };
        // Each call returns null here, and the typeface arrives later through the callback.
        assertNull(FontLoader.getFontAsync(context, request, Typeface.NORMAL, executor, callback));
        assertNull(FontLoader.getFontAsync(context, request, Typeface.NORMAL, executor, callback));
        // Polls up to 100 times at 50 ms each, about five seconds, idling the main looper so the
        // posted answers land.
        for (int i = 0; i < 100 && answers.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two requests lead to one load, which means the second joined the first, and both
        // callbacks receive the same typeface.
        assertEquals(1, loads.get());
        assertEquals(2, answers.size());
        assertNotNull(answers.get(0));
        assertSame(answers.get(0), answers.get(1));
    }

    @Test
    public void failuresAreStatusCodes() {
        String font = "DejaVuSansMono";
        // Calls loadFontResult directly and reads each failure from statusCode, with no callback
        // involved.
        assertEquals(FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND, FontLoader.loadFontResult("a", context, request("no.such.provider", font, CERTIFICATE), 0).statusCode);
        assertEquals(FontsContractCompat.FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES, FontLoader.loadFontResult("b", context, request(AUTHORITY, font, "other".getBytes()), 0).statusCode);
        assertEquals(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND, FontLoader.loadFontResult("c", context, request(AUTHORITY, "NoSuchFont", CERTIFICATE), 0).statusCode);
    }
}
