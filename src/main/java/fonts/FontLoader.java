/*
 * Loads typefaces from a font provider and keeps up to 16 of them in an LRU cache keyed by request
 * identifier and style. getFontSync loads either on the calling thread or on the shared executor
 * with a timeout. getFontAsync merges concurrent requests for the same key, so one load runs and
 * every waiting callback gets its result. loadFontResult fetches, turns the provider status into
 * one callback code through getResultCode, builds the typeface and caches it. lock guards
 * pendingRequests, which holds callbacks between scheduling and delivery.
 */
package fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
     * Object responsible for creating and caching fonts.
     */
abstract class FontLoader {

    /**
     * Maps keys from createCacheKey to Typeface; a hit skips the provider entirely.
     */
    static final LruCache typefaceCache =
            new LruCache(16);
    private static final ExecutorService executor = RequestExecutor.createDefaultExecutor("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND, 10000);
    static final Object lock = new Object();

    // The map from cache keys to the list of request callbacks to be notified when the result is
    // ready.
    static final SimpleArrayMap
            pendingRequests =
            new SimpleArrayMap();

    /**
     * For example, identifier "abc" with style 1 gives "abc-1", so one font in two styles is
     * cached and loaded separately.
     */
    private static String createCacheKey(FontRequest request, int style) {
        return request.getIdentifier() + "-" + style;
    }

    /**
     * Collapses a family result into one callback code: a family-level failure wins, then an empty
     * font list, then the first font whose own code is not OK. For instance, per-font codes OK, 3,
     * -1 yield 3 because the loop stops at the first failure, while OK, -1, 3 yield the load-error
     * reason.
     */
    private static int getResultCode(FontsContractCompat.FontFamilyResult providerResult) {
        if (providerResult.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            // Any failure but wrong certificates is a load error.
            return providerResult.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES
                    ? FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES
                    : FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
        }

        int resultCode = FontRequestCallback.RESULT_OK;
        final FontsContractCompat.FontInfo[] fonts = providerResult.getFonts();
        if (fonts == null || fonts.length == 0) {
            resultCode = FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
        } else {
            for (FontsContractCompat.FontInfo font : fonts) {
                int fontResultStatus = font.getResultCode();
                if (fontResultStatus != FontsContractCompat.Columns.RESULT_CODE_OK) {
                    // Report the first font that is not ok; negative statuses become a load error.
                    resultCode = fontResultStatus < 0
                            ? FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR
                            : fontResultStatus;
                    break;
                }
            }
        }
        return resultCode;
    }

    /**
     * id must be the key for request and style. Only a successful typeface is cached under it, so
     * after a failure a later call asks the provider again.
     */
    static TypefaceResult loadFontResult(
            String id, Context context, FontRequest request, int style) {
        Typeface cachedTypeface = (Typeface) typefaceCache.get(id);
        if (cachedTypeface != null) {
            return new TypefaceResult(cachedTypeface);
        }

        FontsContractCompat.FontFamilyResult providerResult;

        try {
            providerResult = FontsContractCompat.fetchFonts(context, null,
                    request);
        } catch (PackageManager.NameNotFoundException e) {
            return  new TypefaceResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        int resultCode = getResultCode(providerResult);
        if (resultCode != FontRequestCallback.RESULT_OK) {
            return new TypefaceResult(resultCode);
        }
        // Builds from the same font list that getResultCode accepted, so every entry here has an
        // OK code.
        final Typeface typeface = TypefaceCompat.createFromFontInfo(
                context, null /* cancellation_signal */, providerResult.getFonts(), style);
        if (typeface == null) {
            return new TypefaceResult(
                    FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
        typefaceCache.put(id, typeface);
        return new TypefaceResult(typeface);
    }

    /**
     * Holds either a typeface with RESULT_OK or a null typeface with a failure code; isSuccess
     * tests only the code.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        final int statusCode;

        // Create a successful result.
        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = FontRequestCallback.RESULT_OK;
        }

        TypefaceResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        boolean isSuccess() {
            return this.statusCode == FontRequestCallback.RESULT_OK;
        }
    }

    /**
     * On a cache hit the callback runs synchronously and the typeface is returned. Otherwise null
     * is returned and the result arrives later through fontCallback. A null executor selects the
     * shared background executor.
     */
    static Typeface getFontAsync(
            final Context context,
            final FontRequest request,
            final int style,
            Executor executor,
            final CallbackWithHandler fontCallback) {
        final String id = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(id);
        if (typeface != null) {
            fontCallback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }

        // Wraps the caller's callback so that a null result reaches it as a load error.
        Consumer monitoringFontCallback =
                new Consumer() {
                    @Override
                    public void accept(Object result) {
                        TypefaceResult finalResult = (TypefaceResult) result;
                        if (result == null) {
                            finalResult = new TypefaceResult(
                                    FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                        }
                        fontCallback.onTypefaceResult(finalResult);
                    }
                };

        synchronized (lock) {
            ArrayList<Consumer> pendingReplies =
                    (ArrayList<Consumer>) FontLoader.pendingRequests.get(id);
            // A load for this key is already pending, so the callback is queued for that load's
            // reply and only the first caller schedules work.
            if (pendingReplies != null) {
                pendingReplies.add(monitoringFontCallback);
                return null;
            }

            ArrayList<Consumer> newPendingReplies =
                    new ArrayList<>();
            newPendingReplies.add(monitoringFontCallback);
            FontLoader.pendingRequests.put(id, newPendingReplies);
        }


        Callable<TypefaceResult> loadFont = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    return loadFontResult(id, context, request, style);
                } catch (Throwable t) {
                    return new TypefaceResult(
                            FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                }
            }
        };

        Consumer reply = new Consumer() {
            @Override
            public void accept(Object result) {
                ArrayList<Consumer> callbacks;
                // Takes and removes the whole callback list under the lock, then notifies outside
                // it. A request for the same key that arrives after the removal starts a fresh
                // list and load instead of joining this one. If the entry is absent, nothing is
                // delivered.
                synchronized (lock) {
                    callbacks = (ArrayList<Consumer>) FontLoader.pendingRequests.get(id);
                    if (callbacks == null) return;
                    FontLoader.pendingRequests.remove(id);
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).accept(result);
                }
            }
        };

        RequestExecutor.execute(executor == null ? FontLoader.executor : executor, loadFont, reply);
        return null;

    }

    /**
     * A timeoutInMillis of -1 loads on the calling thread with no time limit. Any other value runs
     * the load on the shared executor and waits through RequestExecutor.submitAndWait. The
     * cache-hit, direct and executor paths each report through fontCallback before returning the
     * typeface, which is null on failure.
     */
    static Typeface getFontSync(
            final Context context,
            final FontRequest request,
            final CallbackWithHandler fontCallback,
            final int style,
            final int timeoutInMillis) {
        final String id = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(id);
        if (typeface != null) {
            fontCallback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }

        if (timeoutInMillis == -1) {
            TypefaceResult resultWrapper = loadFontResult(id, context, request, style);
            fontCallback.onTypefaceResult(resultWrapper);
            return resultWrapper.typeface;
        }

        Callable<TypefaceResult> loadFont = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return loadFontResult(id, context, request, style);
            }
        };

        try {
            TypefaceResult realResult = RequestExecutor.submitAndWait(FontLoader.executor,
                    loadFont,  timeoutInMillis);
            fontCallback.onTypefaceResult(realResult);
            return realResult.typeface;
        } catch (InterruptedException e) {
            fontCallback.onTypefaceResult(new TypefaceResult(
                    FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
            return null;
        }
    }
}
