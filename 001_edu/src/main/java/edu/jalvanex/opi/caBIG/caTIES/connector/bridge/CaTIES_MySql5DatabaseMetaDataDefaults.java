package edu.jalvanex.opi.caBIG.caTIES.connector.bridge;

/**
 * The MySQL 5 answers a CaTIES_DatabaseMetaData is built with. None is kept on the client: each
 * metadata call is answered by the server's own MySQL driver.
 */
public class CaTIES_MySql5DatabaseMetaDataDefaults
{
}
