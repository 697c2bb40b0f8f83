/*
 * Stores one user's private key and password in USER_KEY, with one row per user that shares the
 * user's primary key. The key is kept as text in a CLOB. getPrivateKeyObject parses that text into
 * a PrivateKey, and setPrivateKeyObject writes a PrivateKey back as text, so both views work on
 * the same privateKey field.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_CertificateUtils;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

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
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * Before updating a detached key, Hibernate first selects the row and skips the update if nothing
 * changed; inserts and updates write only the columns that carry values or have changed.
 */
@Entity
@Table(name = "USER_KEY")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class UserKeyImpl implements Serializable {

    private static final long serialVersionUID = -2621981796344986479L;

    @Column(name = "PRIVATE_KEY")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String privateKey;

    @Column(name = "PASSWORD", length = 150)
    protected String password;

    /**
     * The foreign generator copies the id from the user property, so the user must be set before
     * the key is saved, and the key's id then equals that user's id.
     */
    @Id
    @GeneratedValue(generator = "foreign")
    @GenericGenerator(name = "foreign", strategy = "foreign", parameters = @Parameter(name = "property", value = "user"))
    @Column(name = "id")
    private Long id;

    /**
     * Saving or updating a key also saves or updates its user; the two rows are joined on their
     * shared id, not on a separate column.
     */
    @OneToOne(fetch = FetchType.LAZY, optional = true)
    @Cascade(CascadeType.SAVE_UPDATE)
    @PrimaryKeyJoinColumn
    protected UserImpl user;

    /**
     * Transient, so it is never written to the table and lives only as long as this object.
     */
    @Transient
    protected String newPassword;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public UserImpl getUser() {
        return user;
    }

    public void setUser(UserImpl user) {
        this.user = user;
    }

    public PrivateKey getPrivateKeyObject() {
        PrivateKey resultPrivateKey = null;

        String privateKeyAsString = this.getPrivateKey();
        // An empty string counts as no key, just like null; only non-empty text reaches the
        // parser.
        if ((privateKeyAsString != null) && (privateKeyAsString.length() > 0)) {
            resultPrivateKey = CaTIES_CertificateUtils.getPrivateKeyFromString(privateKeyAsString);
        } else {
            resultPrivateKey = null;
        }

        return resultPrivateKey;
    }

    public void setPrivateKeyObject(PrivateKey privateKeyObj) {
        try {
            if (privateKeyObj == null) {
                this.setPrivateKey(null);
            } else {
                String privateKeyAsString = KeyUtil.writePrivateKey(privateKeyObj, (String) null);
                this.setPrivateKey(privateKeyAsString);
            }
        } catch (Exception e) {
            // A failure is only printed, so privateKey keeps the value it held before the call.
            e.printStackTrace();
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName() + "\n");
        sb.append("ID ==> " + this.getId() + "\n");
        sb.append("HASHCODE ==> " + this.hashCode() + "\n");

        if (privateKey == null) {
            sb.append("PRIVATE_KEY ==> No Private Key set.\n");
        } else {
            // Shows at most the first 20 characters of the key, so a 900-character key prints 20
            // and a 12-character key prints whole; the password is never printed.
            sb.append("PRIVATE_KEY ==> " + privateKey.substring(0, Math.min(privateKey.length(), 20)) + "\n");
        }

        return sb.toString();
    }
}
