/*
 * Checks FeatureFlags' two mask builders. featureMask ORs one bit for each known feature onto the
 * two screen bits that are always set, and abiMask ORs one bit for each known ABI; unknown names
 * add nothing in both.
 */
package net.melsafen.amaroidsdk;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    @Test
    public void masksOrKnownBitsAndSkipUnknownNames() {
        // landscape and portrait are always in the feature mask
        long screens = 262144L | 524288L;
        assertEquals(8L | 4611686018427387904L | screens,
                FeatureFlags.featureMask(List.of("android.hardware.camera", "android.software.input_methods", "no.such.feature")));
        assertEquals(screens, FeatureFlags.featureMask(List.of()));
        // arm64-v8a and x86_64 give 32 | 128 = 160, and sparc adds nothing; sparc on its own gives
        // 0.
        assertEquals(32L | 128L, FeatureFlags.abiMask(List.of("arm64-v8a", "x86_64", "sparc")));
        assertEquals(0L, FeatureFlags.abiMask(List.of("sparc")));
    }
}
