/*
 * Maps one row of ORGANIZATION to a network node: names, a visibility flag, public and private
 * host and port as text, a PEM certificate, a postal address, its private key row, a parent with
 * child organizations, and its user memberships. Child organizations, memberships, address and key
 * are saved and deleted along with the organization through cascade ALL. The certificate and X.509
 * name are stored as text and turned into objects on each call: injectX509Certificate and
 * fetchX509Certificate convert to and from PEM, while getX509Name parses the stored name or builds
 * a default one. publicKey lives only in memory.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_CertificateUtils;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.bouncycastle.asn1.x509.X509Name;
import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * A member organization (node) of the network: its addresses, key, certificate, users and protocols.
 */
@Entity
@Table(name = "ORGANIZATION")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class OrganizationImpl implements Serializable {

    private static final long serialVersionUID = 229530277508819L;

    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "UUID", length = 50)
    protected String uuid;

    @Column(name = "NAME", length = 255)
    protected String name;

    @Column(name = "ABBREVIATION_NAME", length = 50)
    protected String abbreviationName;

    @Column(name = "IS_VISIBLE")
    protected Boolean isVisible;

    /**
     * Addresses and ports are plain strings; nothing here checks their format, and the column
     * limits each port to ten characters.
     */
    @Column(name = "PUBLIC_IP", length = 100)
    protected String publicIP;

    @Column(name = "PUBLIC_HTTP_PORT", length = 10)
    protected String publicHTTPPort;

    @Column(name = "PRIVATE_IP", length = 100)
    protected String privateIP;

    @Column(name = "PRIVATE_HTTP_PORT", length = 10)
    protected String privateHTTPPort;

    @Column(name = "CERTIFICATE")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String certificate;

    /**
     * Transient, so it is never written to the table and is null on every freshly loaded instance
     * until setPublicKey is called; nothing here derives it from the certificate.
     */
    @Transient
    protected PublicKey publicKey;

    /**
     * Cascade ALL saves, merges and deletes the address together with this organization, joined
     * through ADDRESS_ID in this table.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "ADDRESS_ID")
    protected AddressImpl address;

    /**
     * Owned by OrganizationKeyImpl.organization, whose primary key is this row's id; the setter keeps both sides in step.
     */
    @OneToOne(mappedBy = "organization", cascade = CascadeType.ALL)
    protected OrganizationKeyImpl organizationKey;

    /**
     * The parent link and the child collection both map PARENT_ORG_ID; addOrganization sets both
     * so they agree.
     */
    @ManyToOne(targetEntity = OrganizationImpl.class)
    @JoinColumn(name = "PARENT_ORG_ID")
    protected OrganizationImpl parentOrganization;

    /**
     * With cascade ALL, deleting an organization also deletes every child organization in this
     * set, and in turn their children. The HashSet compares by identity, since OrganizationImpl
     * defines no equals.
     */
    @OneToMany(targetEntity = OrganizationImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "PARENT_ORG_ID")
    protected Collection<OrganizationImpl> organizationCollection = new HashSet<OrganizationImpl>();

    /**
     * Joined by ORG_ID on the membership rows, with cascade ALL, so memberships are saved and
     * deleted with the organization.
     */
    @OneToMany(targetEntity = UserOrganizationImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "ORG_ID")
    protected Collection<UserOrganizationImpl> userOrganizationCollection = new HashSet<UserOrganizationImpl>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviationName() {
        return abbreviationName;
    }

    public void setAbbreviationName(String abbreviationName) {
        this.abbreviationName = abbreviationName;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public String getPublicHTTPPort() {
        return publicHTTPPort;
    }

    public void setPublicHTTPPort(String publicHTTPPort) {
        this.publicHTTPPort = publicHTTPPort;
    }

    public String getPrivateIP() {
        return privateIP;
    }

    public void setPrivateIP(String privateIP) {
        this.privateIP = privateIP;
    }

    public String getPrivateHTTPPort() {
        return privateHTTPPort;
    }

    public void setPrivateHTTPPort(String privateHTTPPort) {
        this.privateHTTPPort = privateHTTPPort;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public AddressImpl getAddress() {
        return address;
    }

    public void setAddress(AddressImpl address) {
        this.address = address;
    }

    public OrganizationKeyImpl getOrganizationKey() {
        return organizationKey;
    }

    /**
     * Passing null clears only this side; the key object held before keeps its reference to this
     * organization.
     */
    public void setOrganizationKey(OrganizationKeyImpl organizationKey) {
        this.organizationKey = organizationKey;
        if (organizationKey != null) {
            organizationKey.setOrganization(this);
        }
    }

    public OrganizationImpl getParentOrganization() {
        return parentOrganization;
    }

    public void setParentOrganization(OrganizationImpl parentOrganization) {
        this.parentOrganization = parentOrganization;
    }

    public Collection<OrganizationImpl> getOrganizationCollection() {
        return organizationCollection;
    }

    /**
     * Replacing the collection does not set parentOrganization on its members; addOrganization
     * keeps both sides matching.
     */
    public void setOrganizationCollection(Collection<OrganizationImpl> organizationCollection) {
        this.organizationCollection = organizationCollection;
    }

    /**
     * A child moved here from another parent also stays in the old parent's collection, since only
     * this set and the child's parent field are updated.
     */
    public void addOrganization(OrganizationImpl organization) {
        this.organizationCollection.add(organization);
        organization.setParentOrganization(this);
    }

    public Collection<UserOrganizationImpl> getUserOrganizationCollection() {
        return userOrganizationCollection;
    }

    public void setUserOrganizationCollection(Collection<UserOrganizationImpl> userOrganizationCollection) {
        this.userOrganizationCollection = userOrganizationCollection;
    }

    public void addUserOrganization(UserOrganizationImpl userOrganization) {
        this.userOrganizationCollection.add(userOrganization);
        userOrganization.setOrganization(this);
    }

    /**
     * The X.509 name is kept as its text; when none was set, it is the network's name for the
     * organization, O=name,OU=CATIES,OU=SPIRIT (under which its users are CN=username).
     */
    @Column(name = "X509_NAME", length = 255)
    protected String x509Name;

    /**
     * Builds a new X509Name on every call and never returns null. A stored name is parsed back
     * from the text that setX509Name wrote, so the value round-trips through its string form.
     */
    public X509Name getX509Name() {
        return new X509Name((x509Name == null) ? "O=" + CaTIES_CertificateUtils.escapeDNValue(name) + ",OU=CATIES,OU=SPIRIT" : x509Name);
    }

    /**
     * Null clears the stored text, so later reads fall back to the derived name.
     */
    public void setX509Name(X509Name x509Name) {
        this.x509Name = (x509Name == null) ? null : x509Name.toString();
    }

    /**
     * Keeps the certificate as PEM text in CERTIFICATE.
     */
    public void injectX509Certificate(X509Certificate certificate) throws CertificateEncodingException {
        // The MIME encoder splits the Base64 text into 64-character lines joined by newlines but
        // adds no newline after the last one, hence the newline before the END line. For example,
        // a 1000-byte DER certificate becomes 1336 Base64 characters: 20 full lines and one line
        // of 56. If getEncoded throws, the stored text is left unchanged.
        this.certificate = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    /**
     * Returns null when no certificate text is stored.
     */
    public X509Certificate fetchX509Certificate() throws CertificateException {
        // Whitespace-only text counts as empty here.
        if (certificate == null || certificate.trim().length() == 0) {
            return null;
        }
        // Each call parses the stored text again; text that is not a valid certificate raises
        // CertificateException.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate.getBytes()));
    }
}
