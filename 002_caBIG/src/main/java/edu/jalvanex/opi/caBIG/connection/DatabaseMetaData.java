/*
 * Answers JDBC metadata requests for this connection package by declining nearly all of them.
 * Every method except getDriverMajorVersion and getDriverMinorVersion throws
 * SQLFeatureNotSupportedException before reading its arguments. The class has no fields, so each
 * instance behaves identically. A caller that branches on capabilities cannot get a true or false
 * from any query here. It must catch the exception and treat the answer as unknown, supplying its
 * own default. The two driver-version methods return 0 because the interface declares them without
 * SQLException, so no checked exception can leave them.
 */
package edu.jalvanex.opi.caBIG.connection;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Implements java.sql.DatabaseMetaData. The GridDataService describes no database through the
 * SQL activities, so none of its members is supported.
 */
public class DatabaseMetaData implements java.sql.DatabaseMetaData {

    /**
     * These throw instead of answering, so whether any procedure is callable or any table
     * selectable can't be learned here. The caught exception is the only signal.
     */
    public boolean allProceduresAreCallable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean allTablesAreSelectable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The int argument here, and in the insertsAreDetected, updatesAreDetected and own or others
     * visibility checks, is a ResultSet type constant. It isn't checked, so TYPE_FORWARD_ONLY and
     * an invalid value such as -1 fail identically.
     */
    public boolean deletesAreDetected(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Catalog queries that return a ResultSet, such as getAttributes, getColumns and getTables,
     * throw instead of producing a set. A caller therefore never gets rows to iterate or a result
     * to close. Null patterns, which JDBC treats as match-anything, are not examined either.
     */
    public java.sql.ResultSet getAttributes(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getBestRowIdentifier(String p0, String p1, String p2, int p3, boolean p4) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Catalog terms and separators are Strings a SQL builder would splice into statement text.
     * Since they throw, a builder relying on them fails before composing any SQL.
     */
    public String getCatalogSeparator() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getCatalogTerm() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getCatalogs() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getColumnPrivileges(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getColumns(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getConnection throws, so code that holds only this metadata object cannot get back to a
     * Connection through it.
     */
    public java.sql.Connection getConnection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getCrossReference(String p0, String p1, String p2, String p3, String p4, String p5) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The database product and version getters throw, unlike the driver versions below. A 0
     * obtained from this class can therefore come only from getDriverMajorVersion or
     * getDriverMinorVersion.
     */
    public int getDatabaseMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getDatabaseMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getDatabaseProductName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getDatabaseProductVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getDefaultTransactionIsolation() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * java.sql.DatabaseMetaData declares this method without SQLException, so a checked
     * SQLFeatureNotSupportedException cannot be thrown here and 0 is returned instead.
     */
    public int getDriverMajorVersion() { return 0; }
    /**
     * The same constraint applies to the minor version. For example, code printing major + "." +
     * minor shows "0.0", while getDriverName, which may throw, fails.
     */
    public int getDriverMinorVersion() { return 0; }
    /**
     * getDriverName and getDriverVersion are declared with SQLException and do throw, so of the
     * four driver members only the two numeric ones answer.
     */
    public String getDriverName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getDriverVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getExportedKeys(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getExtraNameCharacters() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getFunctionColumns(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getFunctions(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getIdentifierQuoteString() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getImportedKeys(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getIndexInfo(String p0, String p1, String p2, boolean p3, boolean p4) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The JDBC version getters throw too, so a caller cannot gate JDBC 4 features on a version
     * number from this class.
     */
    public int getJDBCMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getJDBCMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Limits such as getMaxColumnNameLength or getMaxConnections throw instead of returning a
     * number. JDBC reads 0 as "no limit or unknown", so a caller gets neither a limit nor that
     * answer and must catch the exception to go on.
     */
    public int getMaxBinaryLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxCatalogNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxCharLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInIndex() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInSelect() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInTable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxConnections() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxCursorNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxIndexLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxProcedureNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxRowSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxSchemaNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxStatementLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxStatements() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxTableNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxTablesInSelect() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxUserNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The function lists and getSQLKeywords are comma-separated Strings in JDBC. They throw, so a
     * caller that splits them on commas never receives even an empty string to split.
     */
    public String getNumericFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getPrimaryKeys(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getProcedureColumns(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getProcedureTerm() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getProcedures(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getPseudoColumns(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * No default holdability can be read, since this throws instead of returning one of the
     * ResultSet holdability constants.
     */
    public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Throws, so no RowIdLifetime value, not even ROWID_UNSUPPORTED, comes from this class.
     */
    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSQLKeywords() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Throws, so callers cannot learn from here whether SQLState codes follow the X/Open or the
     * SQL convention. They have to read the codes as they arrive.
     */
    public int getSQLStateType() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSchemaTerm() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getSchemas() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getSchemas(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSearchStringEscape() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getStringFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getSuperTables(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getSuperTypes(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSystemFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getTablePrivileges(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getTableTypes() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getTables takes a String array of table types and getUDTs an int array of type codes.
     * Neither array is read, so null, empty and filled arrays all fail the same way.
     */
    public java.sql.ResultSet getTables(String p0, String p1, String p2, String[] p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getTimeDateFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getUDTs(String p0, String p1, String p2, int[] p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getURL() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getUserName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getVersionColumns(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean insertsAreDetected(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCatalogAtStart() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isReadOnly() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Throws for every Class it is given, as the rest of the class does, so a wrapper check on
     * this object ends in the exception rather than a boolean.
     */
    public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean locatorsUpdateCopy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The four null-sorting checks report where NULLs fall in ORDER BY. All four throw, so none of
     * the positions can be ruled in or out from here.
     */
    public boolean nullPlusNonNullIsNull() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullsAreSortedAtEnd() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullsAreSortedAtStart() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullsAreSortedHigh() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullsAreSortedLow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Whether changes made by other result sets or by the same one are visible can't be read for
     * any ResultSet type, since all six visibility checks throw.
     */
    public boolean othersDeletesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean othersInsertsAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean othersUpdatesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean ownDeletesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean ownInsertsAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean ownUpdatesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The identifier case checks throw, so a caller building names cannot tell how the database
     * folds case. getIdentifierQuoteString throws too, leaving no quoting hint at all.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Every supports query throws, from the ANSI-92 levels down to the union checks at the end of
     * the class. None yields true or false, so capability-driven code must catch
     * SQLFeatureNotSupportedException on each query.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsANSI92FullSQL() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsBatchUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsColumnAliasing() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsConvert() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The two-int supportsConvert takes java.sql.Types codes for the source and target types. For
     * example, (Types.INTEGER, Types.VARCHAR) fails exactly like the no-argument form.
     */
    public boolean supportsConvert(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCoreSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsFullOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGetGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGroupByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsLikeEscapeClause() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsLimitedOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMinimumSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMultipleOpenResults() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMultipleResultSets() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMultipleTransactions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsNamedParameters() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsNonNullableColumns() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOrderByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsPositionedDelete() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsPositionedUpdate() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The ResultSet type, concurrency and holdability constants passed to these checks aren't
     * validated before the throw.
     */
    public boolean supportsResultSetConcurrency(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsResultSetHoldability(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsResultSetType(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSavepoints() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSelectForUpdate() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsStatementPooling() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsStoredProcedures() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSubqueriesInComparisons() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSubqueriesInExists() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSubqueriesInIns() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Takes a Connection TRANSACTION_ constant and throws for all of them. Together with
     * getDefaultTransactionIsolation and supportsTransactions, which also throw, no isolation
     * information is available here.
     */
    public boolean supportsTransactionIsolationLevel(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsTransactions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsUnion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsUnionAll() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * unwrap throws for any requested class, so no value of type T is ever returned from this
     * object.
     */
    public <T> T unwrap(Class<T> p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean updatesAreDetected(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean usesLocalFilePerTable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * usesLocalFiles and usesLocalFilePerTable end the class the same way as every query except
     * the two driver versions.
     */
    public boolean usesLocalFiles() throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
