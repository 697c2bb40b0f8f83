/*
 * Maps the ATTRIBUTE_VALUE_DATA table to an entity that, as mapped here, carries only its
 * generated id, so a row holds nothing but its key.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * The stored value of one DocumentAttributeValueImpl.
 */
@Entity
@Table(name = "ATTRIBUTE_VALUE_DATA")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class AttributeValueDataImpl implements Serializable {

    private static final long serialVersionUID = 22583988507743L;

    /**
     * Filled in by the "hibseq" generator on first save and null before that; setId stores any
     * value it is given, without checks.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
