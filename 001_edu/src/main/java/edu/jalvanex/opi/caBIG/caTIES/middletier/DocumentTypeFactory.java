/*
 * Builds a new DocumentTypeImpl with only its name set; nothing here saves it, so the caller must
 * persist it.
 */
package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;

/**
 * Makes new, unsaved document types.
 */
public class DocumentTypeFactory {

    public static DocumentTypeImpl createDocumentType(String name) {
        DocumentTypeImpl documentType = new DocumentTypeImpl();
        documentType.setName(name);
        return documentType;
    }
}
