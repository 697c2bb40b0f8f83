// Stands in for caGrid's gridca KeyUtil: RSA key pairs and PEM private keys, handed on to the JDK and
// BouncyCastle. Keys are written without a password; a password given for loading is used for an
// encrypted PEM key.
package gov.nih.nci.cagrid.gridca.common;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;

public class KeyUtil {

    public static KeyPair generateRSAKeyPair1024() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * The password argument is ignored and the key always comes out unencrypted, unlike caGrid's
     * KeyUtil, which encrypts the key with the password when one is given.
     */
    public static String writePrivateKey(PrivateKey key, String password) throws IOException {
        StringWriter text = new StringWriter();
        PEMWriter writer = new PEMWriter(text);
        writer.writeObject(key);
        writer.close();
        return text.toString();
    }

    public static PrivateKey loadPrivateKey(File file, String password) throws IOException {
        PEMParser parser = new PEMParser(new FileReader(file));
        try {
            Object pem = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (pem instanceof PEMEncryptedKeyPair)
                pem = ((PEMEncryptedKeyPair) pem).decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(password.toCharArray()));
            if (pem instanceof PEMKeyPair)
                return converter.getKeyPair((PEMKeyPair) pem).getPrivate();
            return converter.getPrivateKey((PrivateKeyInfo) pem);
        } finally {
            parser.close();
        }
    }
}
