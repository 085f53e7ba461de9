/*
 * Checks whether a fixed third-party package is signed with an expected certificate.
 * isWpsSignatureValid reads the expected fingerprint from the config.properties asset. It then
 * takes the SHA-256 hash of the package's first signing certificate, formats it through
 * bytesToHex, and compares the two trimmed strings. Each handled failure leaves one side empty or
 * null, so the result is false rather than an exception.
 */
package com.hihonor.systemui.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ConcurrentModificationException;
import java.util.Properties;

/**
 * SignCertChecker
 */
public final class SignCertChecker {
    /**
     * Formats bytes as uppercase two-digit hex pairs joined by colons. For example, {0x0A, 0xFF}
     * becomes "0A:FF", and a null array gives "".
     */
    private static String bytesToHex(byte[] bytes) {
        SystemUiHelper.logInfo("ThirdSignCheck", "byte2HexFormatted");
        if (bytes == null) {
            SystemUiHelper.logError("ThirdSignCheck", "byte to hex formatted array is null");
            return "";
        }

        StringBuilder builder = new StringBuilder(bytes.length * 2);
        String sTemp;
        int len;

        for (int i = 0; i < bytes.length; i++) {
            // toHexString sign-extends the byte to an int, so -1 gives "ffffffff", and the last
            // two characters "ff" are kept. A byte of 10 gives "a", which is padded to "0a".
            sTemp = Integer.toHexString((byte) bytes[i]);
            len = sTemp.length();
            if (len == 1) {
                sTemp = "0" + sTemp;
            } else if (len > 2) {
                sTemp = sTemp.substring(len - 2, len);
            } else {
                SystemUiHelper.logDebug("ThirdSignCheck", "byte to hex format two length");
            }
            // The final equals check is case-sensitive, so the expected value must use the same
            // uppercase form.
            sTemp = sTemp.toUpperCase();
            builder.append(sTemp);
            // Adds a separator between pairs only, so there is never a trailing colon.
            if (i < bytes.length - 1) {
                builder.append(':');
            }
        }

        return builder.toString();
    }

    /**
     * Close errors are logged and swallowed, so cleanup in a finally block cannot throw over the
     * method's result.
     */
    private static void closeQuietly(InputStream inputStream) {
        InputStream closeable = inputStream;
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                SystemUiHelper.logError("ThirdSignCheck", "Stream io exception");
            }
        }
    }

    /**
     * Verification signature
     */
    public static boolean isWpsSignatureValid(Context context) {
        SystemUiHelper.logInfo("ThirdSignCheck", "check sign");
        if (context == null) {
            SystemUiHelper.logError("ThirdSignCheck", "context is null");
            return false;
        }

        Signature[] signatures = null;
        String wpsFingerPrint = "";
        String wpsSignCert = "";
        InputStream inputStream = null;
        PackageManager packageManager = null;
        PackageInfo localPackageInfo = null;

        SystemUiHelper.logDebug("ThirdSignCheck", "getSignCertInfo");
        Properties p = new Properties();
        try {
            // If the asset cannot be read, wpsSignCert stays empty. If the property is absent,
            // getProperty returns null. Either way the check fails below.
            inputStream = context.getAssets().open("config.properties");
            p.load(inputStream);
            wpsSignCert = p.getProperty("wps_sign_cert");
        } catch (IOException e) {
            SystemUiHelper.logError("ThirdSignCheck", "get sign cert info exception");
        } finally {
            // Runs on both the success and the exception path.
            closeQuietly(inputStream);
        }

        packageManager = context.getPackageManager();
        String wpsPackage = "cn.wps.moffice_eng";
        if (packageManager == null) {
            SystemUiHelper.logError("ThirdSignCheck", "PackageManager is null");
        } else {
            try {
                // If the package is not installed, NameNotFoundException is caught below, the
                // fingerprint stays empty, and the result is false.
                localPackageInfo = packageManager.getPackageInfo(wpsPackage, PackageManager.GET_SIGNATURES);
                if (localPackageInfo == null) {
                    SystemUiHelper.logError("ThirdSignCheck", "packageInfo is null");
                } else {
                    signatures = localPackageInfo.signatures;
                    if (signatures == null || signatures.length == 0) {
                        SystemUiHelper.logError("ThirdSignCheck", "signatures is null");
                    } else {
                        InputStream input = null;
                        try {
                            // Only the first signature is examined, even if more are present.
                            byte[] publicKey = signatures[0].toByteArray();
                            input = new ByteArrayInputStream(publicKey);

                            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                            Certificate certificate = certFactory.generateCertificate(input);
                            // A certificate that is not X.509 leaves the fingerprint empty, so the
                            // check fails.
                            if (certificate instanceof X509Certificate) {
                                X509Certificate cert = (X509Certificate) certificate;
                                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                                // The hash covers the certificate's full encoded form, not just
                                // its public key.
                                byte[] hashValueACert = messageDigest.digest(cert.getEncoded());
                                wpsFingerPrint = bytesToHex(hashValueACert);
                            }
                        } catch (CertificateException e) {
                            SystemUiHelper.logError("ThirdSignCheck", "getCertificateSHA256Fingerprint CertificateException");
                        } catch (NoSuchAlgorithmException e) {
                            SystemUiHelper.logError("ThirdSignCheck", "NoSuchAlgorithmException");
                        } catch (ConcurrentModificationException e) {
                            SystemUiHelper.logError("ThirdSignCheck", "ConcurrentModificationException");
                        } finally {
                            closeQuietly(input);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                SystemUiHelper.logError("ThirdSignCheck", "getCertificateSHA256Fingerprint NameNotFoundException.");
            }
        }

        boolean result = false;
        // TextUtils.isEmpty also treats null as empty, which covers a missing property.
        if (!TextUtils.isEmpty(wpsSignCert) && !TextUtils.isEmpty(wpsFingerPrint)) {
            // Trimming tolerates surrounding whitespace in the properties value.
            if (wpsFingerPrint.trim().equals(wpsSignCert.trim())) {
                result = true;
            }
        } else {
            SystemUiHelper.logError("ThirdSignCheck", "get wps certificate failed.");
        }

        return result;
    }
}
