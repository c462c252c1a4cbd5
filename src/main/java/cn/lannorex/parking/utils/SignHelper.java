package cn.lannorex.parking.utils;

import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signing certificate of a downloaded APK.
 */
public class SignHelper {

    /**
     * Returns the hash code of the APK's first signing certificate, as Signature gives it, or 0
     * when the APK has no signature or cannot be read. A signature that does not match the
     * content gives -1, so it never passes as unsigned.
     */
    public static int getSignaturesFromApk(String apkPath) {
        try (JarFile jarFile = new JarFile(apkPath)) {
            JarEntry entry = jarFile.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return 0;
            }
            // The certificates of an entry are known only after it has been read to the end.
            byte[] buffer = new byte[8192];
            try (InputStream in = jarFile.getInputStream(entry)) {
                while (in.read(buffer) != -1) {
                }
            }
            Certificate[] certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                return 0;
            }
            return new Signature(certs[0].getEncoded()).hashCode();
        } catch (SecurityException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException | CertificateEncodingException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
