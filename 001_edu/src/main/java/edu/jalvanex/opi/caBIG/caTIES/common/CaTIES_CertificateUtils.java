package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.StringReader;
import java.security.PrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Certificate and key helpers of the hub and the nodes.
 */
public class CaTIES_CertificateUtils {

    /**
     * Reads a private key from the PEM text that KeyUtil.writePrivateKey writes; null if it can't.
     */
    public static PrivateKey getPrivateKeyFromString(String pem) {
        try {
            Object obj = new PEMParser(new StringReader(pem)).readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (obj instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) obj).getPrivate();
            }
            return converter.getPrivateKey((PrivateKeyInfo) obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
