// Stand-in for the caGrid GUMS (Grid User Management Service) client type of this name: a sign-in service that
// can't be had here.
// It contacts no server: it issues the proxy itself, a self-signed certificate for CN=<user name> with its key,
// and keeps each user's proxy for the life of the process, as the server would.
package gov.nih.nci.cagrid.gums.client;

import gov.nih.nci.cagrid.gums.bean.BasicAuthCredential;
import gov.nih.nci.cagrid.gums.common.GridUserManagementService;
import gov.nih.nci.cagrid.gums.common.GumsException;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.globus.gsi.GlobusCredential;

public class GridUserManagementClient implements GridUserManagementService {
    private static final Map<String, GlobusCredential> proxies = new HashMap<String, GlobusCredential>();

    private final BasicAuthCredential credential;

    public GridUserManagementClient(URL service, BasicAuthCredential credential) {
        this.credential = credential;
    }

    public GlobusCredential getProxy() throws GumsException {
        synchronized (proxies) {
            GlobusCredential proxy = proxies.get(credential.getUsername());
            if (proxy == null) {
                throw new GumsException("No proxy for " + credential.getUsername());
            }
            return proxy;
        }
    }

    public GlobusCredential createProxy(int hours) throws GumsException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            X500Name subject = new X500Name("O=caBIG,OU=GUMS,CN=" + credential.getUsername());
            long now = System.currentTimeMillis();
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now),
                    new Date(now + hours * 3600000L), subject, keys.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
            GlobusCredential proxy = new GlobusCredential(keys.getPrivate(), new X509Certificate[] { certificate });
            synchronized (proxies) {
                proxies.put(credential.getUsername(), proxy);
            }
            return proxy;
        } catch (Exception x) {
            throw new GumsException("Cannot issue a proxy: " + x);
        }
    }
}
