/*
 * Holds an organization's private key as text in a CLOB and converts it to and from a PrivateKey
 * object on request. Its row is joined to the organization on the primary key rather than through
 * a separate column. OrganizationImpl.setOrganizationKey is the usual way the link gets set.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_CertificateUtils;

import java.io.Serializable;
import java.security.PrivateKey;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;
import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * Private key of one organization, stored in ORG_KEY under the organization's id.
 */
@Entity
@Table(name = "ORG_KEY")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class OrganizationKeyImpl implements Serializable {

    private static final long serialVersionUID = 384177432067955L;

    /**
     * Shared with the owning organization: the "foreign" generator copies its id, so organization is set before the first save.
     */
    @Id
    @GeneratedValue(generator = "foreign")
    @GenericGenerator(name = "foreign", strategy = "foreign", parameters = @Parameter(name = "property", value = "organization"))
    @Column(name = "id")
    protected Long id;

    @Column(name = "PRIVATE_KEY")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String privateKey;

    /**
     * Fetched lazily with optional=true; because the join uses the shared primary key, ORG_KEY has
     * no foreign-key column of its own for it.
     */
    @OneToOne(fetch = FetchType.LAZY, optional = true)
    @PrimaryKeyJoinColumn
    protected OrganizationImpl organization;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public OrganizationImpl getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationImpl organization) {
        this.organization = organization;
    }


    /**
     * Returns null when no key text is stored.
     */
    public PrivateKey getPrivateKeyObject() {
        // Only null and zero-length text count as empty; whitespace-only text is handed to the
        // parser.
        if (privateKey == null || privateKey.length() == 0) {
            return null;
        }
        return CaTIES_CertificateUtils.getPrivateKeyFromString(privateKey);
    }

    /**
     * Passing null clears the stored key text.
     */
    public void setPrivateKeyObject(PrivateKey privateKeyObj) {
        try {
            // The cast selects the writePrivateKey overload that takes a String password and
            // passes null for it. If writing throws, the trace is printed and the previous key
            // text stays, since setPrivateKey is never reached.
            this.setPrivateKey(privateKeyObj == null ? null : KeyUtil.writePrivateKey(privateKeyObj, (String) null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
