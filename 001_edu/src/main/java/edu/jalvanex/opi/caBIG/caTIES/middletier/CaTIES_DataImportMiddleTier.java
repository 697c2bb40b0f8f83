package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;

/**
 * The data middle tier over a data source manager, whose session it reopens as needed.
 */
public class CaTIES_DataImportMiddleTier extends CaTIES_DataMiddleTierImpl {

    public CaTIES_DataImportMiddleTier(CaTIES_DataSourceManager dataSourceManager) {
        super(null);
        this.dataSourceManager = dataSourceManager;
    }
}
