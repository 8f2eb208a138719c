/*
 * Checks the upload plugin end to end against a StorageStandIn. Each test sets a token URL over
 * the method channel, calls uploadFile with a temp file and an object key, then listens on the
 * event channel. Events are maps with an int type and a value map; the assertions use type 0 for
 * progress, 1 for the stored file's URL and 2 for an error. The HTTP proxy properties send the
 * plugin's requests to the storage's port and are cleared afterwards.
 */
package com.elneria.pk_flutter_alioss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elneria.skipping.AppTestBase;
import com.elneria.standin.StorageStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OssUploadPluginTest extends AppTestBase {
    private static final String METHOD = "com.elneria.alioss/method";
    private static final String EVENT = "com.elneria.alioss/event";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StorageStandIn storage;
    private File stored;
    private File file;
    /**
     * Filled from a seeded Random, so every run uploads the same 5000 bytes and assertArrayEquals
     * can compare what was stored.
     */
    private final byte[] bytes = new byte[5000];

    @Before
    public void startStorage() throws Exception {
        stored = temp.newFolder("stored");
        storage = new StorageStandIn(stored);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(storage.getPort()));
        new java.util.Random(7).nextBytes(bytes);
        file = temp.newFile("avatar.bin");
        Files.write(file.toPath(), bytes);
    }

    @After
    public void stopStorage() {
        storage.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Both calls must answer true; setTokenUrl comes first so the upload has a token URL to use.
     */
    private void startUpload(String tokenUrl, String key) {
        assertEquals(true, call(METHOD, "setTokenUrl", tokenUrl).value);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("filePath", file.getPath());
        arguments.put("objectKey", key);
        assertEquals(true, call(METHOD, "uploadFile", arguments).value);
    }

    private List<Object> upload(String tokenUrl, String key) throws Exception {
        startUpload(tokenUrl, key);
        // The listen begins only after uploadFile has answered; the list then collects events as
        // they arrive.
        final List<Object> events = listen(EVENT);
        // The stop condition holds once the latest event is not progress, i.e. success or error.
        // An empty key is given only 1000 because no event is expected.
        idle(key.isEmpty() ? 1000 : 20000, () -> !events.isEmpty() && (int) type(events.get(events.size() - 1)) != 0);
        return events;
    }

    private static Object type(Object event) {
        return ((Map<?, ?>) event).get("type");
    }

    private static Map<?, ?> value(Object event) {
        return (Map<?, ?>) ((Map<?, ?>) event).get("value");
    }

    @Test
    public void uploadStoresTheFileAndReportsProgressThenItsUrl() throws Exception {
        // The stored copy is found under the picoocheadportrait directory followed by the object
        // key, and the fileUrl asserted below ends in that key.
        List<Object> events = upload(storage.getBaseUrl() + StorageStandIn.TOKEN_PATH, "avatars/a.bin");
        Object last = events.get(events.size() - 1);
        assertEquals(1, type(last));
        assertEquals("http://cdn2.example/avatars/a.bin", value(last).get("fileUrl"));
        // The event before success is the final progress: 5000 of 5000 bytes as Longs and progress
        // 1.0f as a Float.
        Map<?, ?> progress = value(events.get(events.size() - 2));
        assertEquals(0, type(events.get(events.size() - 2)));
        assertEquals(5000L, progress.get("totalByteSent"));
        assertEquals(5000L, progress.get("totalBytesExpectedToSend"));
        assertEquals(1.0f, progress.get("progress"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(stored, "picoocheadportrait/avatars/a.bin").toPath()));
    }

    @Test
    public void credentialsTheStorageDoesNotKnowGiveTheServiceError() throws Exception {
        // A second storage issues credentials the first one does not accept, giving the service's
        // InvalidAccessKeyId XML as the error message, and nothing is stored.
        StorageStandIn other = new StorageStandIn(temp.newFolder("other"));
        try {
            List<Object> events = upload(other.getBaseUrl() + StorageStandIn.TOKEN_PATH, "avatars/b.bin");
            Object last = events.get(events.size() - 1);
            assertEquals(2, type(last));
            String message = (String) value(last).get("errorMessage");
            assertTrue(message, message.startsWith("<?xml") && message.contains("<Code>InvalidAccessKeyId</Code>"));
            assertFalse(new File(stored, "picoocheadportrait/avatars/b.bin").exists());
        } finally {
            other.stop();
        }
    }

    @Test
    public void anUploadNobodyListensToStillStoresTheFile() throws Exception {
        startUpload(storage.getBaseUrl() + StorageStandIn.TOKEN_PATH, "avatars/c.bin");
        File stored = new File(this.stored, "picoocheadportrait/avatars/c.bin");
        // No events are listened to here, so completion is judged by the stored file appearing.
        idle(20000, stored::exists);
        // A condition that never holds makes idle use its full 500 before the bytes are compared.
        idle(500, () -> false);
        assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void noCredentialsGiveTheClientError() throws Exception {
        // A token URL that the storage does not serve gives no credentials, so the error comes
        // from the client, mentioning the federation token.
        List<Object> events = upload(storage.getBaseUrl() + "/no-such-path", "avatars/d.bin");
        Object last = events.get(events.size() - 1);
        assertEquals(2, type(last));
        String message = (String) value(last).get("errorMessage");
        assertTrue(message, message.contains("federation token"));
    }

    @Test
    public void anEmptyObjectKeyAnswersTrueAndSendsNoEvent() throws Exception {
        // An empty object key still answers true to uploadFile but produces no event.
        assertTrue(upload(storage.getBaseUrl() + StorageStandIn.TOKEN_PATH, "").isEmpty());
    }
}
