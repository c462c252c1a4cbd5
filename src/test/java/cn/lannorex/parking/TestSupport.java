package cn.lannorex.parking;

import android.os.Looper;

import cn.lannorex.parking.utils.ConstantUtil;

import java.io.IOException;
import java.net.URI;

import server.BusinessServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the business server stand-in where the tests' parking.base_address setting
 * points, and waiting for the replies that okhttp threads hand to the main looper.
 */
public final class TestSupport {
    private static BusinessServer sServer;

    private TestSupport() {
    }

    /** Starts a fresh server, its state read anew from the data file. */
    public static void startServer() throws IOException {
        stopServer();
        sServer = new BusinessServer(URI.create(ConstantUtil.BASE_ADDRESS).getPort());
        sServer.start();
    }

    public static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs what is due on the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
