/*
 * Builds the caCORE transfer schema in a fresh database and fills its caties_spr table with four
 * rows carrying one coded document made by the TiesPipe. It then runs the transferer's main with
 * source and target both set to that database, and checks the patients, reports, concepts and
 * referents it writes. The document is Java-serialized and gzip-compressed before it goes into
 * SPR_GATE_COMPRESSED. gate.home must point at the directory of the classpath's gate.xml before
 * the transferer runs.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipeTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The coded reports of a caties_spr table, moved into the caCORE tables through the GATE datastore. */
public class CaTIES_CoreSDKTransfererTest {

	static final String DATABASE = "ties_gate_xfer";
	/**
	 * The URL names no database; the database is set separately for each side.
	 */
	static final String URL = "jdbc:mysql://127.0.0.1:3306/?user=caties&password=caties";

	@Test
	public void movesEachReportWithItsConceptsIntoTheCaCORETables() throws Exception {
		Statement statement = DataToolsTest.database(DATABASE);
		Connection connection = statement.getConnection();
		InputStream schema = getClass().getResourceAsStream("/sql/caTIES_caCORE_transfer.sql");
		// The \A delimiter makes the Scanner return the whole resource as one token. Comment lines
		// are stripped before the split at semicolons.
		for (String sql : new Scanner(schema, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "").split(";"))
			if (sql.trim().length() > 0)
				statement.execute(sql);

		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(compressed));
		out.writeObject(TiesPipeTest.deployedTiesPipe().processMessage(TiesPipeTest.REPORT));
		// Closing finishes the gzip stream and writes its trailer; without it, toByteArray would
		// return an incomplete stream.
		out.close();
		PreparedStatement insert = connection.prepareStatement("insert into caties_spr (OID, ORIGINAL_ID, MRN, RACE, SEX,"
				+ " ACCESSION_NUMBER, AGE, SPR, SPR_GATE_COMPRESSED, CODER_DATE) values (?, ?, ?, 'W', 'M', ?, 61, 'text', ?, ?)");
		// the first report has no coder date; the next ones are the same patient's, then another's, whose
		// second report has no document: it is left out, and no rows of the report before it are made for it
		String[][] reports = { { "spr1", "MRN1", null }, { "spr2", "MRN1", "2007-03-01 10:00:12" },
				{ "spr3", "MRN2", "2007-03-02 10:00:12" }, { "spr4", "MRN2", "2007-03-03 10:00:12" } };
		for (String[] report : reports) {
			insert.setString(1, report[0]);
			insert.setString(2, "orig-" + report[0]);
			insert.setString(3, report[1]);
			insert.setString(4, "S07-" + report[0]);
			// Every report except spr4 gets the same compressed bytes; spr4 gets a null document.
			insert.setBytes(5, report[0].equals("spr4") ? null : compressed.toByteArray());
			insert.setString(6, report[2]);
			insert.executeUpdate();
		}

		String[] xfer = { "source", "target" };
		for (String side : xfer) {
			System.setProperty("cacore.xfer." + side + ".driver", "com.mysql.jdbc.Driver");
			System.setProperty("cacore.xfer." + side + ".url", URL);
			// Source and target are the same server and database, so the transfer reads and writes
			// one place.
			System.setProperty("cacore.xfer." + side + ".database", DATABASE);
		}
		System.setProperty("gate.home", new File(getClass().getResource("/gate-home/gate.xml").toURI()).getParent());
		CaTIES_CoreSDKTransferer.main(new String[0]);

		// Two patients come from MRN1 and MRN2, and three reports because spr4 is left out. The
		// four classifications are the Organ, Procedure, Diagnosis and Modifier names checked
		// below.
		assertEquals("2 3 4 2 6", count(statement, "patient") + " " + count(statement, "pathology_report") + " "
				+ count(statement, "concept_classification") + " " + count(statement, "application") + " "
				+ count(statement, "execution"));
		ResultSet referents = statement.executeQuery("select group_concat(cc.NAME, ':', c.CUI, ':', r.IS_NEGATED"
				+ " order by r.START_OFFSET separator ' ') from concept_referent r join concept c on c.ID = r.CONCEPT_ID"
				+ " join concept_classification cc on cc.ID = r.CONCEPT_CLASSIFICATION_ID join pathology_report p"
				+ " on p.ID = r.PATHOLOGY_REPORT_ID where p.ORIGINAL_ID = 'orig-spr1'");
		referents.next();
		// Referents run in start-offset order, and a negated one shows 1, as CL001192 and C0024204
		// do here.
		assertEquals("Organ:C0033572:0 Procedure:C0194825:0 Diagnosis:C0001418:0 Diagnosis:CL001192:1 "
				+ "Modifier:C0024204:1 Modifier:C0475368:0", referents.getString(1));
		ResultSet codes = statement.executeQuery("select CONCEPT_CODES, NEGATED_CONCEPT_CODES from pathology_report"
				+ " where ORIGINAL_ID = 'orig-spr2'");
		codes.next();
		assertEquals("NCL001192\nNC0024204\nAC0475368\n", codes.getString(1));
		// The second column lists every referent in offset order as N or A, then its
		// classification, Cui and code. For example, the negated Diagnosis CL001192 gives
		// NDiagnosisCuiCL001192. The first column holds three of the codes with the same N or A
		// prefix.
		assertEquals("AOrganCuiC0033572\nAProcedureCuiC0194825\nADiagnosisCuiC0001418\nNDiagnosisCuiCL001192\n"
				+ "NModifierCuiC0024204\nAModifierCuiC0475368\n", codes.getString(2));
		assertEquals(6, count(statement, "concept"));
		// The six distinct codes are shared, while each of the three stored reports, all carrying
		// the same document, gets six referents: 3 times 6 is 18.
		assertEquals(18, count(statement, "concept_referent"));
		connection.close();
	}

	/**
	 * The table name goes straight into the SQL, so callers pass fixed names only.
	 */
	static int count(Statement statement, String table) throws Exception {
		ResultSet count = statement.executeQuery("select count(*) from " + table);
		count.next();
		return count.getInt(1);
	}
}
