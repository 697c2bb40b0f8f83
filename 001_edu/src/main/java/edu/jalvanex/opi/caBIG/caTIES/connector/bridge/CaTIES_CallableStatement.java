package edu.jalvanex.opi.caBIG.caTIES.connector.bridge;

import java.sql.CallableStatement;

/**
 * The type CaTIES_Connection.prepareCall declares. The bridge carries no stored procedure calls:
 * prepareCall always throws, so no instance is ever made.
 */
public abstract class CaTIES_CallableStatement implements CallableStatement
{
}
