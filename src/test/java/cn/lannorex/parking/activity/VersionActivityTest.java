/*
 * Tests how VersionActivity downloads an update APK and hands it to the installer, using the URL
 * it receives in its "url" extra. Each test starts the activity with an APK on the stub server, a
 * missing file, or bytes from a local HttpServer. It then grants or denies storage through
 * Robolectric shadows and polls for the install intent or a toast, since the download finishes off
 * the main thread. The state of the progress button is read back by drawing it onto a recording
 * canvas.
 */
package cn.lannorex.parking.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.View;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;
import cn.lannorex.parking.utils.ConstantUtil;
import cn.lannorex.parking.utils.HttpUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionActivityTest extends AppTestCase {
    /**
     * The order matters: the first test compares this array element by element with the
     * permissions the activity requested.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * One result per entry of STORAGE, in the same order, as onRequestPermissionsResult pairs the
     * two arrays by index.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /**
     * Holds the re-signed APK and its keystore, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Keeps the most recent server started by serve so that stopFileServer can shut it down after
     * the test.
     */
    private HttpServer mFileServer;

    @Test
    public void downloadsOnceStorageGrantedAndHandsApkToInstaller() throws Exception {
        VersionActivity activity = start(ConstantUtil.RESOURCE_ADDRESS + "app/parking.apk");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Robolectric records the permission dialog as a started activity, and
        // getNextStartedActivity removes it from the queue, so the wait below can only see the
        // install intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Granted on the application before the callback, so a permission check the activity makes
        // afterwards already sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The download runs off the main thread, so this polls until the install intent is queued.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("cn.lannorex.parking.fileprovider", install.getData().getAuthority());
        assertEquals("Parking.apk", install.getData().getLastPathSegment());
        // Comparing bytes proves the whole served APK was saved under the name the intent points
        // to.
        assertArrayEquals(Files.readAllBytes(servedApk()),
                Files.readAllBytes(new File(HttpUtil.getDiskCacheDir(activity), "Parking.apk").toPath()));
        assertEquals("100%", shownText(activity.findViewById(R.id.activity_version_adb)));
    }

    @Test
    public void apkSignedByAnotherKeyFailsCheck() throws Exception {
        byte[] apk = Files.readAllBytes(signedByAnotherKey().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The announced length matches the body, so the download itself succeeds and only the
        // signature check can fail.
        VersionActivity activity = start(serve(apk, apk.length));
        waitUntil(() -> "安装包校验失败,请重试或前往官网下载".equals(ShadowToast.getTextOfLatestToast()));
        // An empty string means the button went back to its arrow rather than staying on a
        // percentage.
        assertEquals("", shownText(activity.findViewById(R.id.activity_version_adb)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A download cut off after its start, and a file the server does not have. */
    @Test
    public void failedDownloadToastsAndResetsButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Announcing 1000 bytes but writing 100 makes the body end 900 bytes early, so the client
        // sees a broken download.
        VersionActivity cut = start(serve(new byte[100], 1000));
        waitUntil(() -> "安装包下载失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", shownText(cut.findViewById(R.id.activity_version_adb)));

        VersionActivity missing = start(ConstantUtil.RESOURCE_ADDRESS + "app/missing.apk");
        // The latest toast already has the failure text from the first activity, so the count of 2
        // is what shows that the second download has failed too.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("安装包下载失败,请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    /** Denied storage toasts the rationale while the system may ask again, else points to the settings. */
    @Test
    public void deniedStorageToasts() {
        VersionActivity asked = start(ConstantUtil.RESOURCE_ADDRESS + "app/parking.apk");
        // The shadow package manager is shared by both activities, so these flags also hold for
        // the second activity below.
        shadowOf(asked.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        shadowOf(asked.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        asked.onRequestPermissionsResult(shadowOf(asked).getLastRequestedPermission().requestCode, STORAGE, DENIED);
        assertEquals("没有存储权限，您将不能升级到新的版本", ShadowToast.getTextOfLatestToast());

        // Clearing the flag for just one of the two permissions is enough to switch to the toast
        // that points to the settings.
        shadowOf(asked.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], false);
        VersionActivity never = start(ConstantUtil.RESOURCE_ADDRESS + "app/parking.apk");
        never.onRequestPermissionsResult(shadowOf(never).getLastRequestedPermission().requestCode, STORAGE, DENIED);
        assertEquals("请前往APP应用设置中打开存储权限", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void stopFileServer() {
        if (mFileServer != null) {
            mFileServer.stop(0);
        }
    }

    /** Serves body at a URL of its own, announcing length bytes. */
    private String serve(byte[] body, int length) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        mFileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mFileServer.createContext("/update.apk", exchange -> {
            // With length larger than body, the handler closes the stream short, which is what the
            // cut-download test relies on.
            exchange.sendResponseHeaders(200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mFileServer.start();
        return "http://localhost:" + mFileServer.getAddress().getPort() + "/update.apk";
    }

    private static VersionActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionActivity.class).putExtra("url", url);
        // setup() runs the activity through create, start and resume, which is where the
        // permission request or the download begins.
        return Robolectric.buildActivity(VersionActivity.class, intent).setup().get();
    }

    /** The text the button draws: the percentage while it shows progress, nothing as an arrow. */
    private static String shownText(View button) {
        Canvas canvas = new Canvas();
        button.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The shadow canvas records drawText calls; the first recorded text is the percentage, and
        // none being recorded means the arrow was drawn.
        return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(0).text;
    }

    /** A copy of the served APK signed with a fresh key by the JDK's keytool and jarsigner. */
    private File signedByAnotherKey() throws Exception {
        File apk = new File(temp.getRoot(), "other.apk");
        Files.copy(servedApk(), apk.toPath());
        String keystore = new File(temp.getRoot(), "other.p12").getPath();
        File bin = new File(System.getProperty("java.home"), "bin");
        // A PKCS12 keystore with a new 2048-bit RSA key gives a signer that differs from the key
        // of the served APK.
        run(new File(bin, "keytool").getPath(), "-genkeypair", "-keystore", keystore, "-storetype", "PKCS12",
                "-storepass", "another", "-alias", "other", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=Another", "-validity", "2");
        // jarsigner signs the copy in place under the alias "other", so the file keeps the served
        // content but gains a different signature.
        run(new File(bin, "jarsigner").getPath(), "-keystore", keystore, "-storepass", "another", apk.getPath(), "other");
        return apk;
    }

    private Path servedApk() throws Exception {
        // Loaded from the test classpath so that it can be compared with what the stub server
        // sends.
        return Paths.get(getClass().getResource("/server/files/app/parking.apk").toURI());
    }

    private static void run(String... command) throws Exception {
        // Exit code 0 is required, so a failing keytool or jarsigner stops the test here and not
        // at a later assertion.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
