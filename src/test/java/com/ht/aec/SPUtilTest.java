/*
 * Writes one value of each supported type through SPUtil and reads each one back. It checks that a
 * missing key read with a default gives that default, and that clear removes stored values.
 */
package com.ht.aec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ht.aec.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SPUtil works once the app's Application has started. */
@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {
    @Test
    public void keepsValues() {
        SPUtil.putString("name", "aec");
        SPUtil.putInt("count", 3);
        // 1L << 40 is 1099511627776, beyond the int range, so reading it back shows that longs
        // keep their full width.
        SPUtil.putLong("time", 1L << 40);
        SPUtil.putBoolean("on", true);
        assertEquals("aec", SPUtil.getString("name"));
        assertEquals("none", SPUtil.getString("missing", "none"));
        assertEquals(3, SPUtil.getInt("count"));
        assertEquals(1L << 40, SPUtil.getLong("time"));
        assertTrue(SPUtil.getBoolean("on"));
        SPUtil.clear();
        // After clear, the one-argument getString is expected to give an empty string, not null.
        assertEquals("", SPUtil.getString("name"));
    }
}
