package com.zenmeren.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseApplicationCacheTest {

    @Test
    public void nullableAndStructuredValuesRoundTrip() throws Exception {
        BaseApplicationCache cache = new BaseApplicationCache(RuntimeEnvironment.getApplication());
        assertNull(cache.getLong("zip"));
        assertNull(cache.getInt("limit"));
        assertNull(cache.getIntegerArray("bookmarks"));

        cache.saveLong("zip", 1234567890123L);
        cache.saveInt("limit", 0);
        cache.saveIntegerArray("bookmarks", new ArrayList<Integer>(Arrays.asList(7, 2, 9)));
        cache.saveJSON("purchase", new JSONObject().put("SKU", "s1"));

        // A second cache over the same context reads what the first one wrote.
        BaseApplicationCache other = new BaseApplicationCache(RuntimeEnvironment.getApplication());
        assertEquals(Long.valueOf(1234567890123L), other.getLong("zip"));
        assertEquals(Integer.valueOf(0), other.getInt("limit"));
        assertEquals(Arrays.asList(7, 2, 9), other.getIntegerArray("bookmarks"));
        assertEquals("s1", other.getJSON("purchase").getString("SKU"));

        other.removeKey("purchase");
        assertNull(cache.getJSON("purchase"));
    }

}
