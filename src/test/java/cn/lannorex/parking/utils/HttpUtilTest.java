/*
 * Tests HttpUtil's post and downloadFile against the stub server and a local HttpServer. Both
 * listeners write one string per callback into events, and last() blocks until a final outcome is
 * recorded. The tests then check the order, count and values of the recorded events, and the files
 * left on disk.
 */
package cn.lannorex.parking.utils;

import cn.lannorex.parking.AppTestCase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpUtilTest extends AppTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Records what a listener was told, one line per call.
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private String last() {
        // Only outcomes end the wait: a "start" or "progress" line does not, so last() returns the
        // final success, failure or response.
        waitUntil(() -> !events.isEmpty() && events.get(events.size() - 1).matches("(success|failed|body|io).*"));
        return events.get(events.size() - 1);
    }

    private final HttpUtil.OnHttpListener http = new HttpUtil.OnHttpListener() {
        @Override
        public void onSuccess(Response response) {
            try {
                // The body is read inside the callback, and a read error is recorded as "failed"
                // so that last() still returns.
                events.add("body " + response.code() + " " + response.body().string());
            } catch (IOException e) {
                events.add("failed " + e);
            }
        }

        @Override
        public void onFailed(IOException e) {
            // The simple class name lets tests compare against names such as ConnectException.
            events.add("io " + e.getClass().getSimpleName());
        }
    };

    private final HttpUtil.OnDownloadFileListener download = new HttpUtil.OnDownloadFileListener() {
        @Override
        public void onDownloadStart(long fileSize) {
            events.add("start " + fileSize);
        }

        @Override
        public void onDownloading(int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onDownloadSuccess(File file) {
            events.add("success " + file.getPath());
        }

        @Override
        public void onDownloadFailed(String msg) {
            events.add("failed " + msg);
        }
    };

    private JSONArray favourites() {
        events.clear();
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS,
                "{\"logic\":\"getCollectionParkingLotList\",\"param\":{}}", http);
        String reply = last();
        assertTrue(reply, reply.startsWith("body 200 "));
        // substring(9) drops the 9-character prefix "body 200 " before parsing the JSON.
        return JSON.parseObject(reply.substring(9)).getJSONArray("sql").getJSONObject(0).getJSONArray("data");
    }

    @Test
    public void bothPostFormsCarryTheirBodyToTheServer() {
        // The stub server starts with three favourites; after lot 1002 is marked, a fourth entry
        // with id 1002 is expected at the end.
        assertEquals(3, favourites().size());

        events.clear();
        HttpUtil.getInstance().post(ConstantUtil.MARK, RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), "{\"parking_lot_id\":\"1002\"}"), http);
        assertEquals("body 200 {\"success\":true}", last());

        JSONArray after = favourites();
        assertEquals(4, after.size());
        assertEquals("1002", after.getJSONObject(3).getString("id"));
    }

    @Test
    public void serverDownGivesOnFailed() {
        stopServer();
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, "{}", http);
        // With the server stopped, the connection is refused and onFailed is the only callback.
        assertEquals("io " + ConnectException.class.getSimpleName(), last());
        assertEquals(1, events.size());
    }

    @Test
    public void downloadSavesTheUpdateApkIntoANewFolder() throws Exception {
        // The folder does not exist beforehand, so the download must create it.
        File dir = new File(tmp.getRoot(), "cache/update");
        HttpUtil.getInstance().downloadFile(ConstantUtil.RESOURCE_ADDRESS + "app/parking.apk",
                dir.getPath(), "parking.apk", download);

        File saved = new File(dir, "parking.apk");
        assertEquals("success " + saved.getPath(), last());
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/files/app/parking.apk"));
        assertEquals("start " + apk.length, events.get(0));
        // The event just before success must be the final progress of 100.
        assertEquals("progress 100", events.get(events.size() - 2));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** Progress rises in percent to 100 when the length is sent, and is -1 throughout when it is not. */
    @Test
    public void progressIsInPercentOrMinusOneWithoutLength() throws Exception {
        byte[] payload = new byte[200000];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // A fixed length makes HttpServer send a Content-Length, while 0 makes it send a
            // chunked response with no length, so /unsized hides its size.
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/sized") ? payload.length : 0);
            try (OutputStream out = ex.getResponseBody()) {
                // The body is written and flushed in 200 chunks of 1000 bytes, so the client reads
                // it in pieces and reports several progress steps.
                for (int i = 0; i < payload.length; i += 1000) {
                    out.write(payload, i, 1000);
                    out.flush();
                }
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            HttpUtil.getInstance().downloadFile(base + "/sized", tmp.getRoot().getPath(), "sized", download);
            assertTrue(last().startsWith("success "));
            assertEquals("start " + payload.length, events.get(0));
            List<Integer> progress = progress();
            // Over two values are required so the check sees intermediate steps, and each value
            // must be strictly larger than the one before.
            assertTrue(progress.toString(), progress.size() > 2);
            for (int i = 1; i < progress.size(); i++) {
                assertTrue(progress.toString(), progress.get(i - 1) < progress.get(i));
            }
            assertEquals(100, (int) progress.get(progress.size() - 1));

            events.clear();
            HttpUtil.getInstance().downloadFile(base + "/unsized", tmp.getRoot().getPath(), "unsized", download);
            assertTrue(last().startsWith("success "));
            assertEquals("start -1", events.get(0));
            // Without a length, the download reports exactly one progress event, with the value
            // -1.
            assertEquals(Collections.singletonList(-1), progress());
            assertEquals(payload.length, new File(tmp.getRoot(), "unsized").length());
        } finally {
            server.stop(0);
        }
    }

    private List<Integer> progress() {
        List<Integer> values = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith("progress ")) {
                // substring(9) drops the 9-character prefix "progress ".
                values.add(Integer.parseInt(event.substring(9)));
            }
        }
        return values;
    }

    @Test
    public void downloadFailsOnMissingFileOrDownServer() {
        File dir = tmp.getRoot();
        HttpUtil.getInstance().downloadFile(ConstantUtil.RESOURCE_ADDRESS + "app/none.apk",
                dir.getPath(), "none.apk", download);
        // A 404 gives a single failure event with the status in its message, no "start" event, and
        // no file left behind.
        assertEquals("failed HTTP 404", last());
        assertEquals(1, events.size());
        assertFalse(new File(dir, "none.apk").exists());

        stopServer();
        events.clear();
        HttpUtil.getInstance().downloadFile(ConstantUtil.RESOURCE_ADDRESS + "app/parking.apk",
                dir.getPath(), "parking.apk", download);
        String failed = last();
        // The exact message depends on the connection error, so the test only requires one that is
        // not null.
        assertTrue(failed, failed.startsWith("failed ") && !failed.equals("failed null"));
        assertEquals(1, events.size());
        assertFalse(new File(dir, "parking.apk").exists());
    }
}
