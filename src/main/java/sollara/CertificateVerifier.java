/*
 * Verifies a signed settings file against a public key taken from a certificate embedded in the
 * code, and exposes the resulting properties. The constructor sets default properties and the
 * signature engine that loadCertificate needs for verification. Only after loadCertificate
 * succeeds are the defaults replaced by the properties from the file; getProperty reads whichever
 * set is current.
 */
package sollara;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignedObject;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

public final class CertificateVerifier {

    /**
     * Starts with Version and Date defaults and is replaced as a whole only by a verified load.
     */
    private Properties properties;
    /**
     * Stays null if the algorithm lookup in the constructor fails, in which case verification in
     * loadCertificate throws and the load returns false.
     */
    private Signature signature;

    public CertificateVerifier() {
        try {
            this.properties = new Properties();
            this.properties.setProperty("Version", "1");
            this.properties.setProperty("Date", new Date().toString());
            this.signature = Signature.getInstance("SHA1withDSA");
        } catch (NoSuchAlgorithmException nsaex) {
            nsaex.printStackTrace();
        }
    }

    /**
     * Returns false for a missing file, a parse or read error, a wrong object type, or a failed
     * signature check, leaving the properties unchanged; returns true only after the verified
     * properties are installed.
     */
    public final boolean loadCertificate(File file) {
        if (!file.exists()) {
            return false;
        } // if

        String[] certificate = new String[]{"-----BEGIN CERTIFICATE-----",
            "MIIDRzCCAwWgAwIBAgIESGVPwDALBgcqhkjOOAQDBQAwgYYxCzAJBgNVBAYTAlVTMRAwDgYDVQQI",
            "EwdHZW9yZ2lhMRYwFAYDVQQHEw1MYXdyZW5jZXZpbGxlMR0wGwYDVQQKExRTb2Z0d2FyZSBEZXZl",
            "bG9wbWVudDEQMA4GA1UECxMHRGlyU3luYzEcMBoGA1UEAxMTQW50cyBBcm15IENvbXB1dGluZzAe",
            "Fw0wODA2MjcyMDM4MjRaFw0wODA5MjUyMDM4MjRaMIGGMQswCQYDVQQGEwJVUzEQMA4GA1UECBMH",
            "R2VvcmdpYTEWMBQGA1UEBxMNTGF3cmVuY2V2aWxsZTEdMBsGA1UEChMUU29mdHdhcmUgRGV2ZWxv",
            "cG1lbnQxEDAOBgNVBAsTB0RpclN5bmMxHDAaBgNVBAMTE0FudHMgQXJteSBDb21wdXRpbmcwggG3",
            "MIIBLAYHKoZIzjgEATCCAR8CgYEA/X9TgR11EilS30qcLuzk5/YRt1I870QAwx4/gLZRJmlFXUAi",
            "UftZPY1Y+r/F9bow9subVWzXgTuAHTRv8mZgt2uZUKWkn5/oBHsQIsJPu6nX/rfGG/g7V+fGqKYV",
            "DwT7g/bTxR7DAjVUE1oWkTL2dfOuK2HXKu/yIgMZndFIAccCFQCXYFCPFSMLzLKSuYKi64QL8Fgc",
            "9QKBgQD34aCF1ps93su8q1w2uFe5eZSvu/o66oL5V0wLPQeCZ1FZV4661FlP5nEHEIGAtEkWcSPo",
            "TCgWE7fPCTKMyKbhPBZ6i1R8jSjgo64eK7OmdZFuo38L+iE1YvH7YnoBJDvMpPG+qFGQiaiD3+Fa",
            "5Z8GkotmXoB7VSVkAUw7/s9JKgOBhAACgYAHSW5bjkNvnWftugFpsAyBf8EJYNX4aTOq8RKnNfFl",
            "zSzc25cCPm0IfGvRRALvdmg8jXDFCLis7vbprFoVf1fBhwimNHIdcRSqfxj/Mvr4UR03qMa/1r8m",
            "qZYj+c20sYPtMIw5OVAeJhlqPhx1la1ENHtaqssn5+4ZuYyIqJ/vBjALBgcqhkjOOAQDBQADLwAw",
            "LAIUXWq9uFSf5jkX7LFMDW0Xpo2MVH4CFGumIuCNFAM8Wqu3ltPH0/9xLHN/",
            "-----END CERTIFICATE-----"};

        try {
            // Each line counts its length plus one for the newline appended below, so a
            // 76-character line takes 77 bytes and the buffer is filled exactly.
            int size = 0;
            for (String line : certificate) {
                size += line.length() + 1;
            } // for

            ByteBuffer buffer = ByteBuffer.allocate(size);
            for (String line : certificate) {
                // The lines are ASCII Base64, so the byte count written matches the character
                // count used for sizing.
                buffer.put(line.getBytes());
                buffer.put((byte) '\n');
            } // for

            ByteArrayInputStream certInputStream =
                    new ByteArrayInputStream(buffer.array());

            BufferedInputStream bin = new BufferedInputStream(certInputStream);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            X509Certificate cert = (X509Certificate) cf.generateCertificate(bin);
            FileInputStream inputStream = new FileInputStream(file);
            BufferedInputStream inputBuffer = new BufferedInputStream(inputStream);
            // Resolves only SignedObject and byte arrays ("[B"), the classes a serialized
            // SignedObject holds; any other class in the stream ends the load with an
            // InvalidClassException.
            ObjectInputStream instream = new ObjectInputStream(inputBuffer) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!SignedObject.class.getName().equals(name) &&
                            !"[B".equals(name)) {
                        throw new InvalidClassException(name,
                                "Unexpected class in certificate");
                    }
                    return super.resolveClass(desc);
                }
            };
            SignedObject signobj = (SignedObject) instream.readObject();
            // The file's content is accepted only if it was signed by the key in the embedded
            // certificate.
            if (signobj.verify(cert.getPublicKey(), this.signature)) {
                // A payload that is not a Properties throws ClassCastException here, which the
                // catch turns into a false result.
                this.properties = (Properties) signobj.getObject();
            } else {
                throw new Exception("Bad or fake certificate");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for keys absent from the current set.
     */
    public final String getProperty(String key) {
        return this.properties.getProperty(key);
    }
}
