package net.quarivex.gwangdeok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileCacheTaskTest {
    private HttpServer server;
    private String host;
    private final String cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();

    /** Serves /image.png as a PNG, /notice.txt as text and nothing else (404). */
    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/image.png") ? png.toByteArray() : "not an image".getBytes();
            exchange.sendResponseHeaders(path.equals("/gone.png") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the task and idles the main looper; returns {file, imageData}, or null with no callback. */
    private Object[] download(String url, String fileName) throws Exception {
        Object[][] result = new Object[1][];
        FileCacheTask task = new FileCacheTask(url, cachePath, fileName);
        task.setOnResultCallback((file, imageData) -> result[0] = new Object[]{file, imageData});
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void imageIsCachedAndHandedBackAsJpeg() throws Exception {
        for (String url : new String[]{"http://" + host + "/image.png", host + "/image.png"}) {
            Object[] result = download(url, "image.jpg");
            assertEquals(cachePath + "/image.jpg", result[0]);
            byte[] jpeg = (byte[]) result[1];
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        }
    }

    @Test
    public void missingFileGivesEmptyPathAndNotImageGivesNoCallback() throws Exception {
        Object[] missing = download("http://" + host + "/gone.png", "gone.jpg");
        assertEquals("", missing[0]);
        assertNull(missing[1]);
        assertNull(download("http://" + host + "/notice.txt", "notice.jpg"));
    }
}
