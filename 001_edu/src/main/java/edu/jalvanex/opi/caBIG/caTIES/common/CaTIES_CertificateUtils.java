package edu.jalvanex.opi.caBIG.caTIES.common;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Certificate and key helpers of the hub and the nodes.
 */
public class CaTIES_CertificateUtils {

    /**
     * Reads an RSA key from the PEM text that KeyUtil.writePrivateKey writes; null if it can't.
     */
    public static PrivateKey getPrivateKeyFromString(String pem) {
        try {
            String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
