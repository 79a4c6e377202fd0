/*
 * Checks that BasePreference keeps the home address and the first-startup flag beyond one object.
 * The singleton made at application start holds neither test value at first. Values set on it are
 * then read back through a new instance built on the same application.
 */
package com.gq.np.jd.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasePreferenceTest {

    private static final String HOME = "http://127.0.0.1:8699/index.html";

    @Test
    public void keepsHomeAddressAndFirstStartupAcrossInstances() {
        // BaseApplication, started from the manifest, made the instance.
        BasePreference preference = BasePreference.getInstance();
        assertNotEquals(HOME, preference.getHomeAddress());
        assertTrue(preference.isFirstStartup());

        preference.setHomeAddress(HOME);
        preference.setFirstStartup(false);

        // A separate instance must see the values, so they cannot live only in the singleton's
        // fields.
        BasePreference again = new BasePreference(RuntimeEnvironment.getApplication());
        assertEquals(HOME, again.getHomeAddress());
        assertFalse(again.isFirstStartup());
    }
}
