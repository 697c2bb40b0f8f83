package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_ObjectGraphCacher;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import org.hibernate.Session;
import org.jdom.Element;

/**
 * Creates or updates a DistributionProtocolAssignment from the object graph
 * received in the request.
 */
public class UpdateDpa extends CaTIES_CommandProcessor {

    protected CaTIES_DataSourceManager dataSourceMgr;

    @Override
    protected Object processRequestElement(Element requestElement)
            throws Exception {
        Object objectGraph = CaBIG_LobUtilities.decodeLob(requestElement.getText().getBytes(), GRAPH_CLASSES);
        Session session = establishDatabaseSession();
        CaTIES_ObjectGraphCacher cacher = new CaTIES_ObjectGraphCacher();
        cacher.setSession(session);
        cacher.cacheGraph(objectGraph);
        return new CaTIES_Null();
    }


    /**
     * If we have a data source manager that was initialized in this instance of
     * the dispatcher, then destroy it.
     */
    protected void releaseDatabaseSession() {
        if(dataSourceMgr != null) {
            dataSourceMgr.destroy();
            dataSourceMgr = null;
        }
    }


    @Override
    public void dispose() {
        releaseDatabaseSession();
    }

    /**
     * Obtains the data source manager and returns a database session from it.
     * 
     * @return Returns a database session
     */
    private Session establishDatabaseSession() throws Exception {
        dataSourceMgr = getOrCreateDataSourceManager();
        return dataSourceMgr.getSession();
    }


}
