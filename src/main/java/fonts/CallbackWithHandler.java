/*
 * Reports how a font load ended to a FontRequestCallback by posting it to the given handler: on
 * success the callback gets the typeface, and otherwise it gets the result's status code.
 */
package fonts;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

/**
 * Tells a FontRequestCallback, on its handler, how a font request ended.
 */
class CallbackWithHandler {

    private final FontsContractCompat.FontRequestCallback callback;
    private final Handler handler;

    CallbackWithHandler(FontsContractCompat.FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Returns at once, and the callback runs only later, when the handler's looper handles the
     * posted message.
     */
    void onTypefaceResult(FontLoader.TypefaceResult result) {
        if (result.isSuccess()) {
            final Typeface typeface = result.typeface;
            handler.post(() -> callback.onTypefaceRetrieved(typeface));
        } else {
            final int statusCode = result.statusCode;
            handler.post(() -> callback.onTypefaceRequestFailed(statusCode));
        }
    }
}
