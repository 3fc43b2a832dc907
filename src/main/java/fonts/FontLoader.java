package fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
     * Object responsible for creating and caching fonts.
     */
abstract class FontLoader {

    static final j.e_2 typefaceCache =
            new j.e_2(16);
    private static final ExecutorService executor = i_2.a("fonts-androidx", 10, 10000);
    static final Object lock = new Object();

    // The map from cache keys to the list of request callbacks to be notified when the result is
    // ready.
    static final j.g_2
            pendingRequests =
            new j.g_2();

    private static String createCacheKey(f_2 request, int style) {
        return request.d() + "-" + style;
    }

    private static int getResultCode(h_2.a_2 providerResult) {
        if (providerResult.c() != 0) {
            // Status 1 maps to -2; any other failure is a load error (-3).
            return providerResult.c() == 1
                    ? -2
                    : -3;
        }

        int resultCode = 0; // Success
        final h_2.b_2[] fonts = providerResult.b();
        if (fonts == null || fonts.length == 0) {
            resultCode = 1; // No font found
        } else {
            for (h_2.b_2 font : fonts) {
                int fontResultStatus = font.b();
                if (fontResultStatus != 0) {
                    // Report the first font that is not ok; negative statuses become a load error.
                    resultCode = fontResultStatus < 0
                            ? -3
                            : fontResultStatus;
                    break;
                }
            }
        }
        return resultCode;
    }

    static TypefaceResult loadFontResult(
            String id, Context context, f_2 request, int style) {
        j.e_2 cache = typefaceCache;
        Typeface cachedTypeface = (Typeface) cache.c(id);
        if (cachedTypeface != null) {
            return new TypefaceResult(cachedTypeface);
        }

        h_2.a_2 providerResult;

        try {
            providerResult = w.e_2.e(context, request,
                    null);
        } catch (PackageManager.NameNotFoundException e) {
            return  new TypefaceResult(-1);
        }
        int resultCode = getResultCode(providerResult);
        if (resultCode != 0) {
            return new TypefaceResult(resultCode);
        }
        final Typeface typeface = androidx.core.graphics.i_2.b(
                context, null /* cancellation_signal */, providerResult.b(), style);
        if (typeface == null) {
            return new TypefaceResult(
                    -3);
        }
        cache.d(id, typeface);
        return new TypefaceResult(typeface);
    }

    static final class TypefaceResult {
        final Typeface typeface;
        final int statusCode;

        // Create a successful result.
        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        TypefaceResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        boolean isSuccess() {
            return this.statusCode == 0;
        }
    }

    static Typeface getFontAsync(
            final Context context,
            final f_2 request,
            final int style,
            Executor executor,
            final a_2 fontCallback) {
        final String id = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.c(id);
        if (typeface != null) {
            fontCallback.b(new TypefaceResult(typeface));
            return typeface;
        }

        y.a_2 monitoringFontCallback =
                new y.a_2() {
                    @Override
                    public void a(Object result) {
                        TypefaceResult finalResult = (TypefaceResult) result;
                        if (result == null) {
                            finalResult = new TypefaceResult(
                                    -3);
                        }
                        fontCallback.b(finalResult);
                    }
                };

        synchronized (lock) {
            ArrayList<y.a_2> pendingReplies =
                    (ArrayList<y.a_2>) FontLoader.pendingRequests.get(id);
            if (pendingReplies != null) {
                pendingReplies.add(monitoringFontCallback);
                return null;
            }

            ArrayList<y.a_2> newPendingReplies =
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
                            -3);
                }
            }
        };

        y.a_2 reply = new y.a_2() {
            @Override
            public void a(Object result) {
                ArrayList<y.a_2> callbacks;
                synchronized (lock) {
                    callbacks = (ArrayList<y.a_2>) FontLoader.pendingRequests.get(id);
                    if (callbacks == null) return;
                    FontLoader.pendingRequests.remove(id);
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).a(result);
                }
            }
        };

        i_2.b(executor == null ? FontLoader.executor : executor, loadFont, reply);
        return null;

    }

    static Typeface getFontSync(
            final Context context,
            final f_2 request,
            final a_2 fontCallback,
            final int style,
            final int timeoutInMillis) {
        final String id = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.c(id);
        if (typeface != null) {
            fontCallback.b(new TypefaceResult(typeface));
            return typeface;
        }

        if (timeoutInMillis == -1) {
            TypefaceResult resultWrapper = loadFontResult(id, context, request, style);
            fontCallback.b(resultWrapper);
            return resultWrapper.typeface;
        }

        Callable<TypefaceResult> loadFont = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                TypefaceResult result = loadFontResult(id, context, request, style);
                return result;
            }
        };

        try {
            TypefaceResult realResult = (TypefaceResult) i_2.c(FontLoader.executor,
                    loadFont,  timeoutInMillis);
            fontCallback.b(realResult);
            return realResult.typeface;
        } catch (InterruptedException e) {
            fontCallback.b(new TypefaceResult(
                    -3));
            return null;
        }
    }
}
