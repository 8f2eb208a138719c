package com.elneria.skipping;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithEveryPluginAnsweringOnItsChannel() {
        String[] channels = {"com.elneria.alioss/method", "com.elneria.ui", "com.elneria.pk_flutter_base",
                "com.elneria.pk_flutter_image_cropping", "com.elneria.umshare", "com.elneria.uni-app"};
        for (String channel : channels) {
            Reply reply = call(channel, "noSuchMethod", null);
            assertTrue(channel, reply.notImplemented);
        }
    }
}
