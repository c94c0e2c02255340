/*
 * Makes Robolectric's package-archive lookup report an APK's v1 signing certificate in
 * PackageInfo.signatures. The base shadow parses the archive, and the JDK's verifying JarFile then
 * supplies the signer.
 */
package com.garralin.driver.rn_bridge;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.InputStream;
import java.security.CodeSigner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** The device's part: reads an archive's v1 signers, as Android does, with the JDK's JarFile. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ArchiveSigners extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        // The flag is cleared for the base call; the signatures are filled in below from the JAR
        // signature instead.
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
            return info;
        }
        // Passing true makes JarFile check entries against the signature files, so a changed entry
        // throws while being read, and the catch turns that into null.
        try (JarFile jar = new JarFile(path, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                // getCodeSigners only answers after the entry has been read to its end, so the
                // bytes are drained first.
                in.readAllBytes();
            }
            CodeSigner[] signers = manifest.getCodeSigners();
            // An unsigned manifest gives null signers, and the info is returned without
            // signatures. Otherwise the first certificate of the first signer's path, its own
            // certificate, becomes the single Signature.
            if (signers != null) {
                info.signatures = new Signature[] {
                        new Signature(signers[0].getSignerCertPath().getCertificates().get(0).getEncoded())};
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
