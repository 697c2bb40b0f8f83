/*
 * Presents a remote database's DatabaseMetaData as a local one. Every interface method except
 * getConnection, isWrapperFor and unwrap funnels into call. call packs the method name, the
 * declared parameter types and the argument values into two parallel lists and hands them, with
 * the remote object's key, to the owning CaTIES_Connection. Answers are unwrapped in one place: an
 * error answer becomes an SQLException and a null marker becomes null, so each one-line method
 * only casts and, for primitives, unboxes. Nothing is cached, so every metadata query is its own
 * round trip.
 */
package edu.jalvanex.opi.caBIG.caTIES.connector.bridge;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DatabaseMetaData of a bridged connection. Each call goes through the connection to the
 * server's own DatabaseMetaData, cached there under remoteObjectUuid; result sets come back as
 * CaTIES_ResultSet, and a null answer as CaTIES_Null.
 */
public class CaTIES_DatabaseMetaData implements DatabaseMetaData
{
	/**
	 * Used by every no-argument method. With a zero-length signature the packing loop in call runs
	 * no times, so both lists go out empty. One array serves all calls because nothing ever writes
	 * into it.
	 */
	private static final Class<?>[] NO_PARAMETERS = new Class<?>[0];

	/**
	 * The bridged connection that carries each remote call; getConnection hands back this same
	 * object, not the server's connection.
	 */
	private final CaTIES_Connection connection;

	/**
	 * Sent with every call so that the server can find the metadata object it holds for this
	 * instance; it is fixed at construction and never changes.
	 */
	private final String remoteObjectUuid;

	/**
	 * Makes no remote call itself; the first round trip happens when a metadata method is first
	 * used.
	 */
	public CaTIES_DatabaseMetaData(CaTIES_Connection connection, String remoteObjectUuid, CaTIES_MySql5DatabaseMetaDataDefaults defaults)
	{
		this.connection = connection;
		this.remoteObjectUuid = remoteObjectUuid;
	}

	/**
	 * The single path to the server. returnClass is passed on as the expected answer type, and
	 * signature lists the declared parameter types, paired by index with parameters. The loop runs
	 * over signature's length, so parameters needs at least that many entries, and each entry must
	 * be Serializable or the cast throws ClassCastException. Boxed primitives, Strings, String[]
	 * and int[] all pass. A null argument casts without error and travels as a null list entry.
	 */
	private Object call(Class<?> returnClass, String methodName, Class<?>[] signature, Object... parameters) throws SQLException
	{
		// Both lists hold only Serializable values because they are handed on for the remote call;
		// Class objects are Serializable, so the signature list can carry them directly.
		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		for (int idx = 0; idx < signature.length; idx++)
		{
			// Primitive parameter types stay as int.class or boolean.class even though the values
			// arrive boxed. The signature therefore names the declared types of the
			// DatabaseMetaData method, not the Integer or Boolean types of the values.
			methodSignature.add(signature[idx]);
			// Autoboxing has already turned an int argument into an Integer and a boolean into a
			// Boolean, which is why the Serializable cast succeeds for them.
			methodParameters.add((Serializable) parameters[idx]);
		}
		// The answer comes back as a plain Object; its type is checked only by the two tests below
		// and by each caller's cast.
		Object resultObj = connection.remoteCall(returnClass, remoteObjectUuid, methodName, methodSignature, methodParameters);
		// A remote failure arrives as a returned value, not a thrown one, so it must be checked
		// before the answer is used. It is rethrown as a checked SQLException built from the
		// error's getException(), which keeps JDBC callers on their usual error path.
		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
		// The server marks a null answer with CaTIES_Null, and mapping it back here lets nullable
		// String answers such as getURL or getUserName come out as null. Any other object is
		// returned unchanged for the caller to cast.
		return resultObj instanceof CaTIES_Null ? null : resultObj;
	}

	/**
	 * The two calls that declare no SQLException throw a failed call unchecked.
	 */
	private int callForInt(String methodName)
	{
		try
		{
			// Takes the same path as the other getters, with an empty signature; the returned
			// Integer is unboxed to int on return.
			return (Integer) call(Integer.class, methodName, NO_PARAMETERS);
		}
		catch (SQLException x)
		{
			// Keeps the SQLException as the cause, so the remote error stays reachable from the
			// unchecked exception.
			throw new IllegalStateException(x);
		}
	}

	/**
	 * Both driver version numbers are answered by the metadata object held on the server, so they
	 * describe the driver on that side of the bridge.
	 */
	public int getDriverMajorVersion() { return callForInt("getDriverMajorVersion"); }
	public int getDriverMinorVersion() { return callForInt("getDriverMinorVersion"); }
	/**
	 * Answered locally with no remote call, so it returns even when the server cannot be reached;
	 * the caller gets the bridge connection, through which any further statements go.
	 */
	public Connection getConnection() throws SQLException { return connection; }
	/**
	 * No wrapped object is exposed: isWrapperFor answers false for every interface and unwrap
	 * always throws, and neither contacts the server.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return false; }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
	/**
	 * Boolean getters pass Boolean.class as the expected type and unbox the answer through the
	 * cast; the same pattern repeats for every boolean method below.
	 */
	public boolean allProceduresAreCallable() throws SQLException { return (Boolean) call(Boolean.class, "allProceduresAreCallable", NO_PARAMETERS); }
	public boolean allTablesAreSelectable() throws SQLException { return (Boolean) call(Boolean.class, "allTablesAreSelectable", NO_PARAMETERS); }
	/**
	 * String getters return the String the server sends, or null when it answers with CaTIES_Null.
	 */
	public String getURL() throws SQLException { return (String) call(String.class, "getURL", NO_PARAMETERS); }
	public String getUserName() throws SQLException { return (String) call(String.class, "getUserName", NO_PARAMETERS); }
	public boolean isReadOnly() throws SQLException { return (Boolean) call(Boolean.class, "isReadOnly", NO_PARAMETERS); }
	/**
	 * The four null-ordering checks are separate remote calls. A caller that tests all four pays
	 * four round trips, since nothing in this class keeps an earlier answer.
	 */
	public boolean nullsAreSortedHigh() throws SQLException { return (Boolean) call(Boolean.class, "nullsAreSortedHigh", NO_PARAMETERS); }
	public boolean nullsAreSortedLow() throws SQLException { return (Boolean) call(Boolean.class, "nullsAreSortedLow", NO_PARAMETERS); }
	public boolean nullsAreSortedAtStart() throws SQLException { return (Boolean) call(Boolean.class, "nullsAreSortedAtStart", NO_PARAMETERS); }
	public boolean nullsAreSortedAtEnd() throws SQLException { return (Boolean) call(Boolean.class, "nullsAreSortedAtEnd", NO_PARAMETERS); }
	/**
	 * The product name and version come from the server-side metadata object, so they describe the
	 * database behind the bridge.
	 */
	public String getDatabaseProductName() throws SQLException { return (String) call(String.class, "getDatabaseProductName", NO_PARAMETERS); }
	public String getDatabaseProductVersion() throws SQLException { return (String) call(String.class, "getDatabaseProductVersion", NO_PARAMETERS); }
	public String getDriverName() throws SQLException { return (String) call(String.class, "getDriverName", NO_PARAMETERS); }
	public String getDriverVersion() throws SQLException { return (String) call(String.class, "getDriverVersion", NO_PARAMETERS); }
	public boolean usesLocalFiles() throws SQLException { return (Boolean) call(Boolean.class, "usesLocalFiles", NO_PARAMETERS); }
	public boolean usesLocalFilePerTable() throws SQLException { return (Boolean) call(Boolean.class, "usesLocalFilePerTable", NO_PARAMETERS); }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "supportsMixedCaseIdentifiers", NO_PARAMETERS); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "storesUpperCaseIdentifiers", NO_PARAMETERS); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "storesLowerCaseIdentifiers", NO_PARAMETERS); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "storesMixedCaseIdentifiers", NO_PARAMETERS); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "supportsMixedCaseQuotedIdentifiers", NO_PARAMETERS); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "storesUpperCaseQuotedIdentifiers", NO_PARAMETERS); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "storesLowerCaseQuotedIdentifiers", NO_PARAMETERS); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return (Boolean) call(Boolean.class, "storesMixedCaseQuotedIdentifiers", NO_PARAMETERS); }
	public String getIdentifierQuoteString() throws SQLException { return (String) call(String.class, "getIdentifierQuoteString", NO_PARAMETERS); }
	public String getSQLKeywords() throws SQLException { return (String) call(String.class, "getSQLKeywords", NO_PARAMETERS); }
	public String getNumericFunctions() throws SQLException { return (String) call(String.class, "getNumericFunctions", NO_PARAMETERS); }
	public String getStringFunctions() throws SQLException { return (String) call(String.class, "getStringFunctions", NO_PARAMETERS); }
	public String getSystemFunctions() throws SQLException { return (String) call(String.class, "getSystemFunctions", NO_PARAMETERS); }
	public String getTimeDateFunctions() throws SQLException { return (String) call(String.class, "getTimeDateFunctions", NO_PARAMETERS); }
	public String getSearchStringEscape() throws SQLException { return (String) call(String.class, "getSearchStringEscape", NO_PARAMETERS); }
	public String getExtraNameCharacters() throws SQLException { return (String) call(String.class, "getExtraNameCharacters", NO_PARAMETERS); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return (Boolean) call(Boolean.class, "supportsAlterTableWithAddColumn", NO_PARAMETERS); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return (Boolean) call(Boolean.class, "supportsAlterTableWithDropColumn", NO_PARAMETERS); }
	public boolean supportsColumnAliasing() throws SQLException { return (Boolean) call(Boolean.class, "supportsColumnAliasing", NO_PARAMETERS); }
	public boolean nullPlusNonNullIsNull() throws SQLException { return (Boolean) call(Boolean.class, "nullPlusNonNullIsNull", NO_PARAMETERS); }
	/**
	 * The no-argument overload sends an empty signature, while the two-argument one below sends
	 * int.class twice, so the two never resolve to the same remote method even though they share a
	 * name.
	 */
	public boolean supportsConvert() throws SQLException { return (Boolean) call(Boolean.class, "supportsConvert", NO_PARAMETERS); }
	/**
	 * Trace: supportsConvert(4, 12) packs methodSignature as [int.class, int.class] and
	 * methodParameters as [Integer 4, Integer 12]; the Boolean answer is unboxed on return.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return (Boolean) call(Boolean.class, "supportsConvert", new Class<?>[] { int.class, int.class }, fromType, toType); }
	public boolean supportsTableCorrelationNames() throws SQLException { return (Boolean) call(Boolean.class, "supportsTableCorrelationNames", NO_PARAMETERS); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return (Boolean) call(Boolean.class, "supportsDifferentTableCorrelationNames", NO_PARAMETERS); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return (Boolean) call(Boolean.class, "supportsExpressionsInOrderBy", NO_PARAMETERS); }
	public boolean supportsOrderByUnrelated() throws SQLException { return (Boolean) call(Boolean.class, "supportsOrderByUnrelated", NO_PARAMETERS); }
	public boolean supportsGroupBy() throws SQLException { return (Boolean) call(Boolean.class, "supportsGroupBy", NO_PARAMETERS); }
	public boolean supportsGroupByUnrelated() throws SQLException { return (Boolean) call(Boolean.class, "supportsGroupByUnrelated", NO_PARAMETERS); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return (Boolean) call(Boolean.class, "supportsGroupByBeyondSelect", NO_PARAMETERS); }
	public boolean supportsLikeEscapeClause() throws SQLException { return (Boolean) call(Boolean.class, "supportsLikeEscapeClause", NO_PARAMETERS); }
	public boolean supportsMultipleResultSets() throws SQLException { return (Boolean) call(Boolean.class, "supportsMultipleResultSets", NO_PARAMETERS); }
	public boolean supportsMultipleTransactions() throws SQLException { return (Boolean) call(Boolean.class, "supportsMultipleTransactions", NO_PARAMETERS); }
	public boolean supportsNonNullableColumns() throws SQLException { return (Boolean) call(Boolean.class, "supportsNonNullableColumns", NO_PARAMETERS); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return (Boolean) call(Boolean.class, "supportsMinimumSQLGrammar", NO_PARAMETERS); }
	public boolean supportsCoreSQLGrammar() throws SQLException { return (Boolean) call(Boolean.class, "supportsCoreSQLGrammar", NO_PARAMETERS); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return (Boolean) call(Boolean.class, "supportsExtendedSQLGrammar", NO_PARAMETERS); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return (Boolean) call(Boolean.class, "supportsANSI92EntryLevelSQL", NO_PARAMETERS); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return (Boolean) call(Boolean.class, "supportsANSI92IntermediateSQL", NO_PARAMETERS); }
	public boolean supportsANSI92FullSQL() throws SQLException { return (Boolean) call(Boolean.class, "supportsANSI92FullSQL", NO_PARAMETERS); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return (Boolean) call(Boolean.class, "supportsIntegrityEnhancementFacility", NO_PARAMETERS); }
	public boolean supportsOuterJoins() throws SQLException { return (Boolean) call(Boolean.class, "supportsOuterJoins", NO_PARAMETERS); }
	public boolean supportsFullOuterJoins() throws SQLException { return (Boolean) call(Boolean.class, "supportsFullOuterJoins", NO_PARAMETERS); }
	public boolean supportsLimitedOuterJoins() throws SQLException { return (Boolean) call(Boolean.class, "supportsLimitedOuterJoins", NO_PARAMETERS); }
	public String getSchemaTerm() throws SQLException { return (String) call(String.class, "getSchemaTerm", NO_PARAMETERS); }
	public String getProcedureTerm() throws SQLException { return (String) call(String.class, "getProcedureTerm", NO_PARAMETERS); }
	public String getCatalogTerm() throws SQLException { return (String) call(String.class, "getCatalogTerm", NO_PARAMETERS); }
	public boolean isCatalogAtStart() throws SQLException { return (Boolean) call(Boolean.class, "isCatalogAtStart", NO_PARAMETERS); }
	public String getCatalogSeparator() throws SQLException { return (String) call(String.class, "getCatalogSeparator", NO_PARAMETERS); }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return (Boolean) call(Boolean.class, "supportsSchemasInDataManipulation", NO_PARAMETERS); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return (Boolean) call(Boolean.class, "supportsSchemasInProcedureCalls", NO_PARAMETERS); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return (Boolean) call(Boolean.class, "supportsSchemasInTableDefinitions", NO_PARAMETERS); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return (Boolean) call(Boolean.class, "supportsSchemasInIndexDefinitions", NO_PARAMETERS); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return (Boolean) call(Boolean.class, "supportsSchemasInPrivilegeDefinitions", NO_PARAMETERS); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return (Boolean) call(Boolean.class, "supportsCatalogsInDataManipulation", NO_PARAMETERS); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return (Boolean) call(Boolean.class, "supportsCatalogsInProcedureCalls", NO_PARAMETERS); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return (Boolean) call(Boolean.class, "supportsCatalogsInTableDefinitions", NO_PARAMETERS); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return (Boolean) call(Boolean.class, "supportsCatalogsInIndexDefinitions", NO_PARAMETERS); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return (Boolean) call(Boolean.class, "supportsCatalogsInPrivilegeDefinitions", NO_PARAMETERS); }
	public boolean supportsPositionedDelete() throws SQLException { return (Boolean) call(Boolean.class, "supportsPositionedDelete", NO_PARAMETERS); }
	public boolean supportsPositionedUpdate() throws SQLException { return (Boolean) call(Boolean.class, "supportsPositionedUpdate", NO_PARAMETERS); }
	public boolean supportsSelectForUpdate() throws SQLException { return (Boolean) call(Boolean.class, "supportsSelectForUpdate", NO_PARAMETERS); }
	/**
	 * Like every capability flag, this is answered by the remote database at call time, and
	 * calling it again repeats the round trip.
	 */
	public boolean supportsStoredProcedures() throws SQLException { return (Boolean) call(Boolean.class, "supportsStoredProcedures", NO_PARAMETERS); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return (Boolean) call(Boolean.class, "supportsSubqueriesInComparisons", NO_PARAMETERS); }
	public boolean supportsSubqueriesInExists() throws SQLException { return (Boolean) call(Boolean.class, "supportsSubqueriesInExists", NO_PARAMETERS); }
	public boolean supportsSubqueriesInIns() throws SQLException { return (Boolean) call(Boolean.class, "supportsSubqueriesInIns", NO_PARAMETERS); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return (Boolean) call(Boolean.class, "supportsSubqueriesInQuantifieds", NO_PARAMETERS); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return (Boolean) call(Boolean.class, "supportsCorrelatedSubqueries", NO_PARAMETERS); }
	public boolean supportsUnion() throws SQLException { return (Boolean) call(Boolean.class, "supportsUnion", NO_PARAMETERS); }
	public boolean supportsUnionAll() throws SQLException { return (Boolean) call(Boolean.class, "supportsUnionAll", NO_PARAMETERS); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return (Boolean) call(Boolean.class, "supportsOpenCursorsAcrossCommit", NO_PARAMETERS); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return (Boolean) call(Boolean.class, "supportsOpenCursorsAcrossRollback", NO_PARAMETERS); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return (Boolean) call(Boolean.class, "supportsOpenStatementsAcrossCommit", NO_PARAMETERS); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return (Boolean) call(Boolean.class, "supportsOpenStatementsAcrossRollback", NO_PARAMETERS); }
	/**
	 * Integer getters pass Integer.class and unbox the answer. The remote driver's value is
	 * returned unchanged, including 0, which JDBC uses for a limit that is unlimited or unknown.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { return (Integer) call(Integer.class, "getMaxBinaryLiteralLength", NO_PARAMETERS); }
	public int getMaxCharLiteralLength() throws SQLException { return (Integer) call(Integer.class, "getMaxCharLiteralLength", NO_PARAMETERS); }
	public int getMaxColumnNameLength() throws SQLException { return (Integer) call(Integer.class, "getMaxColumnNameLength", NO_PARAMETERS); }
	public int getMaxColumnsInGroupBy() throws SQLException { return (Integer) call(Integer.class, "getMaxColumnsInGroupBy", NO_PARAMETERS); }
	public int getMaxColumnsInIndex() throws SQLException { return (Integer) call(Integer.class, "getMaxColumnsInIndex", NO_PARAMETERS); }
	public int getMaxColumnsInOrderBy() throws SQLException { return (Integer) call(Integer.class, "getMaxColumnsInOrderBy", NO_PARAMETERS); }
	public int getMaxColumnsInSelect() throws SQLException { return (Integer) call(Integer.class, "getMaxColumnsInSelect", NO_PARAMETERS); }
	public int getMaxColumnsInTable() throws SQLException { return (Integer) call(Integer.class, "getMaxColumnsInTable", NO_PARAMETERS); }
	public int getMaxConnections() throws SQLException { return (Integer) call(Integer.class, "getMaxConnections", NO_PARAMETERS); }
	public int getMaxCursorNameLength() throws SQLException { return (Integer) call(Integer.class, "getMaxCursorNameLength", NO_PARAMETERS); }
	public int getMaxIndexLength() throws SQLException { return (Integer) call(Integer.class, "getMaxIndexLength", NO_PARAMETERS); }
	public int getMaxSchemaNameLength() throws SQLException { return (Integer) call(Integer.class, "getMaxSchemaNameLength", NO_PARAMETERS); }
	public int getMaxProcedureNameLength() throws SQLException { return (Integer) call(Integer.class, "getMaxProcedureNameLength", NO_PARAMETERS); }
	public int getMaxCatalogNameLength() throws SQLException { return (Integer) call(Integer.class, "getMaxCatalogNameLength", NO_PARAMETERS); }
	public int getMaxRowSize() throws SQLException { return (Integer) call(Integer.class, "getMaxRowSize", NO_PARAMETERS); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return (Boolean) call(Boolean.class, "doesMaxRowSizeIncludeBlobs", NO_PARAMETERS); }
	public int getMaxStatementLength() throws SQLException { return (Integer) call(Integer.class, "getMaxStatementLength", NO_PARAMETERS); }
	public int getMaxStatements() throws SQLException { return (Integer) call(Integer.class, "getMaxStatements", NO_PARAMETERS); }
	public int getMaxTableNameLength() throws SQLException { return (Integer) call(Integer.class, "getMaxTableNameLength", NO_PARAMETERS); }
	public int getMaxTablesInSelect() throws SQLException { return (Integer) call(Integer.class, "getMaxTablesInSelect", NO_PARAMETERS); }
	public int getMaxUserNameLength() throws SQLException { return (Integer) call(Integer.class, "getMaxUserNameLength", NO_PARAMETERS); }
	/**
	 * The isolation level comes back as the plain int the remote driver reports, to be compared
	 * with the Connection TRANSACTION_ constants.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { return (Integer) call(Integer.class, "getDefaultTransactionIsolation", NO_PARAMETERS); }
	public boolean supportsTransactions() throws SQLException { return (Boolean) call(Boolean.class, "supportsTransactions", NO_PARAMETERS); }
	/**
	 * The level is sent as a boxed Integer under an int.class signature, the same single-int
	 * packing used by supportsResultSetType and the visibility checks further down.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return (Boolean) call(Boolean.class, "supportsTransactionIsolationLevel", new Class<?>[] { int.class }, level); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return (Boolean) call(Boolean.class, "supportsDataDefinitionAndDataManipulationTransactions", NO_PARAMETERS); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return (Boolean) call(Boolean.class, "supportsDataManipulationTransactionsOnly", NO_PARAMETERS); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return (Boolean) call(Boolean.class, "dataDefinitionCausesTransactionCommit", NO_PARAMETERS); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return (Boolean) call(Boolean.class, "dataDefinitionIgnoredInTransactions", NO_PARAMETERS); }
	/**
	 * A null catalog or pattern is sent as a null list entry. JDBC's rule that null drops that
	 * criterion from the search therefore reaches the server unchanged.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getProcedures", new Class<?>[] { String.class, String.class, String.class }, catalog, schemaPattern, procedureNamePattern); }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getProcedureColumns", new Class<?>[] { String.class, String.class, String.class, String.class }, catalog, schemaPattern, procedureNamePattern, columnNamePattern); }
	/**
	 * The types filter travels as a whole String[] under String[].class; a null array, which JDBC
	 * reads as all table types, is sent as null like any other argument.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { return (ResultSet) call(ResultSet.class, "getTables", new Class<?>[] { String.class, String.class, String.class, String[].class }, catalog, schemaPattern, tableNamePattern, types); }
	/**
	 * This no-argument getSchemas is told apart from the two-String overload further down only by
	 * its empty signature.
	 */
	public ResultSet getSchemas() throws SQLException { return (ResultSet) call(ResultSet.class, "getSchemas", NO_PARAMETERS); }
	public ResultSet getCatalogs() throws SQLException { return (ResultSet) call(ResultSet.class, "getCatalogs", NO_PARAMETERS); }
	public ResultSet getTableTypes() throws SQLException { return (ResultSet) call(ResultSet.class, "getTableTypes", NO_PARAMETERS); }
	/**
	 * The four String arguments map one to one onto four String.class entries. call pairs them by
	 * position, so argument order must follow the declared order.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getColumns", new Class<?>[] { String.class, String.class, String.class, String.class }, catalog, schemaPattern, tableNamePattern, columnNamePattern); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getColumnPrivileges", new Class<?>[] { String.class, String.class, String.class, String.class }, catalog, schema, table, columnNamePattern); }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getTablePrivileges", new Class<?>[] { String.class, String.class, String.class }, catalog, schemaPattern, tableNamePattern); }
	/**
	 * scope goes as an Integer and nullable as a Boolean, under int.class and boolean.class in the
	 * signature; mixed parameter kinds pack the same way as uniform ones.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { return (ResultSet) call(ResultSet.class, "getBestRowIdentifier", new Class<?>[] { String.class, String.class, String.class, int.class, boolean.class }, catalog, schema, table, scope, nullable); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return (ResultSet) call(ResultSet.class, "getVersionColumns", new Class<?>[] { String.class, String.class, String.class }, catalog, schema, table); }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { return (ResultSet) call(ResultSet.class, "getPrimaryKeys", new Class<?>[] { String.class, String.class, String.class }, catalog, schema, table); }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { return (ResultSet) call(ResultSet.class, "getImportedKeys", new Class<?>[] { String.class, String.class, String.class }, catalog, schema, table); }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { return (ResultSet) call(ResultSet.class, "getExportedKeys", new Class<?>[] { String.class, String.class, String.class }, catalog, schema, table); }
	/**
	 * The longest signature in the class: six String.class entries matched by position, the first
	 * three naming the primary-key table and the last three the foreign-key table.
	 */
	public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { return (ResultSet) call(ResultSet.class, "getCrossReference", new Class<?>[] { String.class, String.class, String.class, String.class, String.class, String.class }, primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema, foreignTable); }
	public ResultSet getTypeInfo() throws SQLException { return (ResultSet) call(ResultSet.class, "getTypeInfo", NO_PARAMETERS); }
	/**
	 * unique and approximate both travel as Boolean values under boolean.class, after the three
	 * String entries.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { return (ResultSet) call(ResultSet.class, "getIndexInfo", new Class<?>[] { String.class, String.class, String.class, boolean.class, boolean.class }, catalog, schema, table, unique, approximate); }
	/**
	 * The int is a ResultSet type constant; the answer describes what the remote driver supports
	 * for that type.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return (Boolean) call(Boolean.class, "supportsResultSetType", new Class<?>[] { int.class }, type); }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return (Boolean) call(Boolean.class, "supportsResultSetConcurrency", new Class<?>[] { int.class, int.class }, type, concurrency); }
	/**
	 * The six visibility checks and the three detection checks that follow each send the single
	 * result set type as an Integer and unbox a Boolean answer.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return (Boolean) call(Boolean.class, "ownUpdatesAreVisible", new Class<?>[] { int.class }, type); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return (Boolean) call(Boolean.class, "ownDeletesAreVisible", new Class<?>[] { int.class }, type); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return (Boolean) call(Boolean.class, "ownInsertsAreVisible", new Class<?>[] { int.class }, type); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return (Boolean) call(Boolean.class, "othersUpdatesAreVisible", new Class<?>[] { int.class }, type); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return (Boolean) call(Boolean.class, "othersDeletesAreVisible", new Class<?>[] { int.class }, type); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return (Boolean) call(Boolean.class, "othersInsertsAreVisible", new Class<?>[] { int.class }, type); }
	public boolean updatesAreDetected(int type) throws SQLException { return (Boolean) call(Boolean.class, "updatesAreDetected", new Class<?>[] { int.class }, type); }
	public boolean deletesAreDetected(int type) throws SQLException { return (Boolean) call(Boolean.class, "deletesAreDetected", new Class<?>[] { int.class }, type); }
	public boolean insertsAreDetected(int type) throws SQLException { return (Boolean) call(Boolean.class, "insertsAreDetected", new Class<?>[] { int.class }, type); }
	public boolean supportsBatchUpdates() throws SQLException { return (Boolean) call(Boolean.class, "supportsBatchUpdates", NO_PARAMETERS); }
	/**
	 * types goes as an int[] under int[].class. Primitive arrays are Serializable, so the cast in
	 * call succeeds, and a null array is sent as null.
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { return (ResultSet) call(ResultSet.class, "getUDTs", new Class<?>[] { String.class, String.class, String.class, int[].class }, catalog, schemaPattern, typeNamePattern, types); }
	/**
	 * Savepoint, named-parameter, multiple-result and generated-key support are remote answers
	 * too, each a separate Boolean round trip.
	 */
	public boolean supportsSavepoints() throws SQLException { return (Boolean) call(Boolean.class, "supportsSavepoints", NO_PARAMETERS); }
	public boolean supportsNamedParameters() throws SQLException { return (Boolean) call(Boolean.class, "supportsNamedParameters", NO_PARAMETERS); }
	public boolean supportsMultipleOpenResults() throws SQLException { return (Boolean) call(Boolean.class, "supportsMultipleOpenResults", NO_PARAMETERS); }
	public boolean supportsGetGeneratedKeys() throws SQLException { return (Boolean) call(Boolean.class, "supportsGetGeneratedKeys", NO_PARAMETERS); }
	/**
	 * The names arg0 to arg3 carry no meaning here; the values are sent strictly in positional
	 * order to the same-named remote method.
	 */
	public ResultSet getSuperTypes(String arg0, String arg1, String arg2) throws SQLException { return (ResultSet) call(ResultSet.class, "getSuperTypes", new Class<?>[] { String.class, String.class, String.class }, arg0, arg1, arg2); }
	public ResultSet getSuperTables(String arg0, String arg1, String arg2) throws SQLException { return (ResultSet) call(ResultSet.class, "getSuperTables", new Class<?>[] { String.class, String.class, String.class }, arg0, arg1, arg2); }
	public ResultSet getAttributes(String arg0, String arg1, String arg2, String arg3) throws SQLException { return (ResultSet) call(ResultSet.class, "getAttributes", new Class<?>[] { String.class, String.class, String.class, String.class }, arg0, arg1, arg2, arg3); }
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return (Boolean) call(Boolean.class, "supportsResultSetHoldability", new Class<?>[] { int.class }, holdability); }
	/**
	 * Holdability comes back as the remote driver's int constant, unboxed like the other Integer
	 * getters.
	 */
	public int getResultSetHoldability() throws SQLException { return (Integer) call(Integer.class, "getResultSetHoldability", NO_PARAMETERS); }
	public int getDatabaseMajorVersion() throws SQLException { return (Integer) call(Integer.class, "getDatabaseMajorVersion", NO_PARAMETERS); }
	public int getDatabaseMinorVersion() throws SQLException { return (Integer) call(Integer.class, "getDatabaseMinorVersion", NO_PARAMETERS); }
	/**
	 * The JDBC version numbers come from the metadata object held on the server, like the driver
	 * and database versions above.
	 */
	public int getJDBCMajorVersion() throws SQLException { return (Integer) call(Integer.class, "getJDBCMajorVersion", NO_PARAMETERS); }
	public int getJDBCMinorVersion() throws SQLException { return (Integer) call(Integer.class, "getJDBCMinorVersion", NO_PARAMETERS); }
	public int getSQLStateType() throws SQLException { return (Integer) call(Integer.class, "getSQLStateType", NO_PARAMETERS); }
	public boolean locatorsUpdateCopy() throws SQLException { return (Boolean) call(Boolean.class, "locatorsUpdateCopy", NO_PARAMETERS); }
	public boolean supportsStatementPooling() throws SQLException { return (Boolean) call(Boolean.class, "supportsStatementPooling", NO_PARAMETERS); }
	/**
	 * RowIdLifetime is an enum and so Serializable; the answer is cast to it directly, and a
	 * CaTIES_Null answer comes out as null.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException { return (RowIdLifetime) call(RowIdLifetime.class, "getRowIdLifetime", NO_PARAMETERS); }
	/**
	 * The two-String overload of getSchemas; its pair of String.class entries, not the name, is
	 * what separates it from the no-argument form.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getSchemas", new Class<?>[] { String.class, String.class }, catalog, schemaPattern); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return (Boolean) call(Boolean.class, "supportsStoredFunctionsUsingCallSyntax", NO_PARAMETERS); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return (Boolean) call(Boolean.class, "autoCommitFailureClosesAllResultSets", NO_PARAMETERS); }
	/**
	 * A ResultSet query with no arguments, so it shares the empty NO_PARAMETERS signature with
	 * getSchemas(), getCatalogs() and getTypeInfo().
	 */
	public ResultSet getClientInfoProperties() throws SQLException { return (ResultSet) call(ResultSet.class, "getClientInfoProperties", NO_PARAMETERS); }
	/**
	 * Function lookups follow the same pattern as the procedure lookups: three or four
	 * String.class entries, with null patterns passed through as null.
	 */
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getFunctions", new Class<?>[] { String.class, String.class, String.class }, catalog, schemaPattern, functionNamePattern); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getFunctionColumns", new Class<?>[] { String.class, String.class, String.class, String.class }, catalog, schemaPattern, functionNamePattern, columnNamePattern); }
	/**
	 * Four String.class entries, matched by index like getColumns; a null pattern is passed
	 * through as a null entry.
	 */
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return (ResultSet) call(ResultSet.class, "getPseudoColumns", new Class<?>[] { String.class, String.class, String.class, String.class }, catalog, schemaPattern, tableNamePattern, columnNamePattern); }
	/**
	 * The last forwarded flag; like every Boolean getter it reaches the server through call with
	 * an empty signature and is unboxed on return.
	 */
	public boolean generatedKeyAlwaysReturned() throws SQLException { return (Boolean) call(Boolean.class, "generatedKeyAlwaysReturned", NO_PARAMETERS); }
}
