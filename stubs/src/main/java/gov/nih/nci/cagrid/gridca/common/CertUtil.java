// Stands in for caGrid's gridca CertUtil: loads PEM certificates and signs an intermediate CA
// certificate, handed on to BouncyCastle.
package gov.nih.nci.cagrid.gridca.common;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CertUtil {

    public static X509Certificate loadCertificate(File file) throws IOException, GeneralSecurityException {
        PEMParser parser = new PEMParser(new FileReader(file));
        try {
            return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) parser.readObject());
        } finally {
            parser.close();
        }
    }

    public static X509Certificate generateIntermediateCACertificate(X509Certificate caCertificate, PrivateKey caKey,
            X509Name subject, Date start, Date end, PublicKey publicKey)
            throws IOException, GeneralSecurityException, OperatorCreationException {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
            new JcaX509CertificateHolder(caCertificate).getSubject(), BigInteger.valueOf(System.currentTimeMillis()),
            start, end, X500Name.getInstance(subject.toASN1Primitive()), publicKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true,
            new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
        return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
    }
}
