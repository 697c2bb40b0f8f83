package edu.jalvanex.opi.caBIG.caTIES.common;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Certificate and key helpers of the hub and the nodes.
 */
public class CaTIES_CertificateUtils {

    private static final Logger logger = Logger.getLogger(CaTIES_CertificateUtils.class);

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

    /**
     * Writes the organization's certificate (PEM text) to directory/fileName.
     */
    public static void writeCertificateToDirectory(OrganizationImpl org, String directory, String fileName) {
        try {
            new File(directory).mkdirs();
            FileWriter writer = new FileWriter(new File(directory, fileName));
            try {
                writer.write(org.getCertificate());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            logger.error("Cannot write " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Gives the user of the organization a distinguished name under the organization's, a new key
     * and a certificate for it that the organization signs with its own key, valid as long as the
     * organization's.
     */
    public static void secureSpiritUser(UserImpl user, OrganizationImpl org) throws Exception {
        X509Certificate orgCertificate = org.fetchX509Certificate();
        KeyPair keyPair = KeyUtil.generateRSAKeyPair1024();
        user.setDistinguishedName("O=" + escapeDNValue(org.getName()) + ",OU=CATIES,OU=SPIRIT,CN=" + escapeDNValue(user.getUsername()));
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(orgCertificate.getSubjectX500Principal(),
                BigInteger.valueOf(System.currentTimeMillis()), new Date(), orgCertificate.getNotAfter(),
                new X500Principal(user.getDistinguishedName()), keyPair.getPublic());
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(org.getOrganizationKey().getPrivateKeyObject())));
        StringWriter pem = new StringWriter();
        PEMWriter writer = new PEMWriter(pem);
        writer.writeObject(certificate);
        writer.close();
        user.setCertificate(pem.toString());
        user.getUserKey().setPrivateKeyObject(keyPair.getPrivate());
    }

    /** The value escaped for a distinguished name, as BouncyCastle writes one. */
    public static String escapeDNValue(String value) {
        return (value == null) ? null : IETFUtils.valueToString(new DERUTF8String(value));
    }
}
