package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcesser;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import org.apache.axis.encoding.Base64;
import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Stores the gate xml of a document back into the pathology_report table and
 * dispatches CaTIES commands to their command processers.
 */
public class DocumentSyncer {

    public String processMessage(String value) {

        String response = null;

        try {

            // Convert the request string into an input stream
            // so that we can use jdom to handle it.
            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities or DTDs from the request
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            byte[] byteArray = value.getBytes();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            Document requestDocument = builder.build(byteArrayInputStream);

            // A CaTIESCommand root goes to a command processer,
            // anything else is treated as a synchronization request.
            String rootElementName = requestDocument.getRootElement().getName();
            Element requestRootElement = requestDocument.getRootElement();
            if (rootElementName.equals("CaTIESCommand")) {
                response = processCaTIESCommand(requestDocument);
            }
            else {
                response = processDocumentSyncRequest(requestRootElement);
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }
          
        return response;
    }

    protected String processCaTIESCommand(Document doc) throws Exception {
        Element commandElement = doc.getRootElement();
        String action = commandElement.getAttributeValue("action");
        String uuid = commandElement.getAttributeValue("uuid");
        String className = commandElement.getAttributeValue("className");
        if (action.equals("new")) {
            uuid = CaBIG_UUIdGenerator.getUUID();
            Class commandProcesserClass = Class.forName(className, false, DocumentSyncer.class.getClassLoader());
            if (!CaTIES_CommandProcesser.class.isAssignableFrom(commandProcesserClass)) {
                throw new IllegalArgumentException("Not a command processer: " + className);
            }
            Class[] emptyClassArgs = new Class[0];
            Object[] emptyObjectArgs = new Object[0];
            Constructor commandProcesserConstructor = commandProcesserClass.getConstructor(emptyClassArgs);
            CaTIES_CommandProcesser commandProcesser = (CaTIES_CommandProcesser)commandProcesserConstructor.newInstance(emptyObjectArgs);
            commandProcesser.setLuceneIndexLocation(this.getLuceneIndexLocation());
            commandProcessers.put(uuid, commandProcesser);
            commandElement.setAttribute("uuid", uuid);
        }
        else if (action.equals("dispose")) {
            commandProcessers.remove(uuid);
        }
        else {
            CaTIES_CommandProcesser commandProcesser =
              (CaTIES_CommandProcesser)commandProcessers.get(uuid);
            doc = commandProcesser.process(doc);
        }
        return CaTIES_JDomUtils.convertDocumentToString(doc, null);
    }

    protected String processDocumentSyncRequest(Element requestRootElement) throws Exception {

        // Find the uuid of the document to update and the gate xml
        String documentUUID = requestRootElement.getChild("DocumentUUID").getText();
        CDATA gateXMLasCDATA = (CDATA)requestRootElement.getChild("DocumentGateXML").getContent(0);
        String gateXML = gateXMLasCDATA.getText();

        // Update the document
        updateReportDirect(documentUUID, gateXML);

        // Create a response document indicating success or failure
        Document responseDocument = new Document(new Element("SyncStatus"));
        if (isSyncSuccess) {
            responseDocument.getRootElement().addContent("Success");
        }
        else {
            responseDocument.getRootElement().addContent("Failure");
        }

        // Return the results
        return CaTIES_JDomUtils.convertDocumentToString(responseDocument,null);
    }

    public String getLuceneIndexLocation() {
        return luceneIndexLocation;
    }

    public void setLuceneIndexLocation(String luceneIndexLocation) {
        this.luceneIndexLocation = luceneIndexLocation;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    private void updateReportDirect(String documentUUID, String gateXML) {

        // Connect to the database
        openClientSideCodeBookConnection();

        try {

            // Assume we have an unsuccessful synchronization
            isSyncSuccess = false;

            // Take the gate xml and convert it to binary and then into a base64 string
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            GZIPOutputStream gzipWriter = new GZIPOutputStream(writer);
            ObjectOutputStream oos = new ObjectOutputStream(gzipWriter);
            oos.writeObject(gateXML);
            oos.flush();
            oos.close();

            String payLoad = wrapWithCData(writer.toByteArray());

            // Update the pathology_report table
            String sql =
              "update pathology_report set DOCUMENT_BINARY = ?  where UUID = ? ";

            // Execute the blob update statement
            PreparedStatement s =
              clientSideCodeBookConnection.prepareStatement(sql);
            s.setBytes(1, payLoad.getBytes());
            s.setString(2, documentUUID);
            int count = s.executeUpdate();
            s.close();
            logger.debug(count + " rows were updated");

            // Synchronization succeeded only if a row was updated
            isSyncSuccess = count > 0;
        }
        catch (Exception x) {
            x.printStackTrace();
        }

        // Close the database connection
        closeClientSideCodeBookConnection();
    }
    /**
     * Open the JDBC client side codebook connection.
     */
    private void openClientSideCodeBookConnection() {

        try {

            // Open the database connection with the configured driver and credentials.
            Class.forName(dbDriver);
            clientSideCodeBookConnection =
              DriverManager.getConnection(dbUrl, dbUser, dbPassword);
        }
        catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
          * Close the JDBC client side codebook connection.
          */
    private void closeClientSideCodeBookConnection() {
        try {
            clientSideCodeBookConnection.close();
            clientSideCodeBookConnection = null;
        }
        catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Base64-encode the bytes and wrap them in a cdata tag.
     */
    protected String wrapWithCData(byte[] x) {

        // Add CDATA wrapper
        String bytesAsString = "<![CDATA[";
        bytesAsString += Base64.encode(x);
        bytesAsString += "]]>";
        return bytesAsString;
    }

    private boolean isSyncSuccess = false;
    private String luceneIndexLocation = null; // Location of lucence index
    private String dbDriver = null;
    private String dbUrl = null;
    private String dbUser = null;
    private String dbPassword = null;

    private Connection clientSideCodeBookConnection = null; // JDBC connection used by client side code to touch codebook
    private final Hashtable commandProcessers = new Hashtable();

    private static final Logger logger;
    static Class documentSyncerClass;

// Class initializer
    static {
        Class theClass = documentSyncerClass;
        if (theClass == null) {
            try {
                theClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncer");
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            documentSyncerClass = theClass;
        }
        logger = Logger.getLogger(theClass);
    }
}
