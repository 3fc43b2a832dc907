/*
 * Maps Android feature names and ABI names to single-bit long flags, and folds lists of names into
 * one bitmask by OR-ing their bits. The static initializer fills both maps once, and featureMask
 * and abiMask then read them. A name missing from a map adds no bit. featureMask also forces the
 * two screen-orientation bits on, so its result is never zero, while abiMask returns 0 for an
 * empty or wholly unknown list.
 */
package net.melsafen.amaroidsdk;

import java.util.HashMap;
import java.util.List;

public class FeatureFlags {

    /**
     * Each value is a distinct power of two, from 1 up to 2^62, so bit 63 is never used and every
     * mask built from these values stays non-negative.
     */
    public static HashMap<String, Long> features = new HashMap<>();
    /**
     * Maps each ABI name to a bit from 1 through 128; "arm64" and "arm64-v8a" are separate names
     * with separate bits.
     */
    public static HashMap<String, Long> abiFlags = new HashMap<>();
    static {
        // Bit values must stay unique across the map, because once two names share a bit a mask
        // can no longer tell them apart; a new entry needs a power of two not yet used.
        features.put("android.hardware.audio.low_latency", 1l);
        features.put("android.hardware.bluetooth", 4l);
        features.put("android.hardware.camera", 8l);
        features.put("android.hardware.camera.autofocus", 16l);
        features.put("android.hardware.camera.flash", 32l);
        features.put("android.hardware.camera.front", 64l);
        features.put("android.hardware.location", 128l);
        features.put("android.hardware.location.network", 256l);
        features.put("android.hardware.location.gps", 512l);
        features.put("android.hardware.microphone", 1024l);
        features.put("android.hardware.nfc", 2048l);
        features.put("android.hardware.sensor.accelerometer", 4096l);
        features.put("android.hardware.sensor.barometer", 8192l);
        features.put("android.hardware.sensor.compass", 16384l);
        features.put("android.hardware.sensor.gyroscope", 32768l);
        features.put("android.hardware.sensor.light", 65536l);
        features.put("android.hardware.sensor.proximity", 131072l);
        features.put("android.hardware.screen.landscape", 262144l);
        features.put("android.hardware.screen.portrait", 524288l);
        features.put("android.hardware.telephony", 1048576l);
        features.put("android.hardware.telephony.cdma", 2097152l);
        features.put("android.hardware.telephony.gsm", 4194304l);
        features.put("android.hardware.type.television", 8388608l);
        features.put("android.hardware.faketouch", 16777216l);
        features.put("android.hardware.faketouch.multitouch.distinct", 33554432l);
        features.put("android.hardware.faketouch.multitouch.jazzhand", 67108864l);
        features.put("android.hardware.touchscreen", 134217728l);
        features.put("android.hardware.touchscreen.multitouch", 268435456l);
        features.put("android.hardware.touchscreen.multitouch.distinct", 536870912l);
        features.put("android.hardware.touchscreen.multitouch.jazzhand", 1073741824l);
        features.put("android.hardware.usb.host", 2147483648l);
        features.put("android.hardware.usb.accessory", 4294967296l);
        features.put("android.hardware.wifi", 8589934592l);
        features.put("android.software.live_wallpaper", 17179869184l);
        features.put("android.software.sip", 34359738368l);
        features.put("android.software.sip.voip", 68719476736l);
        features.put("android.hardware.audio.output", 137438953472l);
        features.put("android.hardware.audio.pro", 274877906944l);
        features.put("android.hardware.bluetooth_le", 549755813888l);
        features.put("android.hardware.camera.any", 1099511627776l);
        features.put("android.hardware.camera.capability.manual_post_processing", 2199023255552l);
        features.put("android.hardware.camera.capability.manual_sensor", 4398046511104l);
        features.put("android.hardware.camera.capability.raw", 8796093022208l);
        features.put("android.hardware.camera.external", 17592186044416l);
        features.put("android.hardware.camera.level.full", 35184372088832l);
        features.put("android.hardware.type.automotive", 70368744177664l);
        features.put("android.hardware.type.watch", 140737488355328l);
        features.put("android.hardware.fingerprint", 281474976710656l);
        features.put("android.hardware.gamepad", 562949953421312l);
        features.put("android.hardware.consumerir", 1125899906842624l);
        features.put("android.hardware.nfc.hce", 2251799813685248l);
        features.put("android.hardware.opengles.aep", 4503599627370496l);
        features.put("android.hardware.sensor.ambient_temperature", 9007199254740992l);
        features.put("android.hardware.sensor.hifi_sensors", 18014398509481984l);
        features.put("android.hardware.sensor.heartrate", 36028797018963968l);
        features.put("android.hardware.sensor.heartrate.ecg", 72057594037927936l);
        features.put("android.hardware.sensor.relative_humidity", 144115188075855872l);
        features.put("android.hardware.sensor.stepcounter", 288230376151711744l);
        features.put("android.hardware.sensor.stepdetector", 576460752303423488l);
        features.put("android.hardware.wifi.direct", 1152921504606846976l);
        features.put("android.software.webview", 2305843009213693952l);
        features.put("android.software.input_methods", 4611686018427387904l);

        abiFlags.put("armeabi", 1l);
        abiFlags.put("armeabi-v7a", 2l);
        abiFlags.put("mips", 4l);
        abiFlags.put("x86", 8l);
        abiFlags.put("arm64", 16l);
        abiFlags.put("arm64-v8a", 32l);
        abiFlags.put("mips64", 64l);
        abiFlags.put("x86_64", 128l);
    }

    /**
     * Looks up each name and ORs its bit into the result, so duplicates change nothing, and a null
     * list throws NullPointerException from the loop. Example: "android.hardware.camera" and
     * "android.hardware.wifi" give 8 | 8589934592 | 786432 = 8590721032.
     */
    public static long featureMask(List<String> featureNames) {
        long result = 0;
        for (String name : featureNames) {
            Long mask = features.get(name);
            if (mask != null) {
                result |= mask;
            }
        }
        // screen landscape and portrait flags are always set
        result |= 786432L;
        return result;
    }

    /**
     * Does the same OR-fold over abiFlags, with no forced bits; for example ["arm64-v8a",
     * "armeabi-v7a"] gives 32 | 2 = 34, and an empty list gives 0.
     */
    public static long abiMask(List<String> abis) {
        long result = 0;
        for (String abi : abis) {
            Long mask = abiFlags.get(abi);
            if (mask != null) {
                result |= mask;
            }
        }
        return result;
    }
}
