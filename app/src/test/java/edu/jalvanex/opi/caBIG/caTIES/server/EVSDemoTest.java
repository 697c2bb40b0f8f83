/*
 * Runs the EVS demo's main with its class logger raised to DEBUG and copied into a string, then
 * checks the captured text for each lookup result the demo prints and for the absence of its
 * failure message.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** Job: the EVS demo's lookups, answered by the EVS stand-in from its terminology file. */
public class EVSDemoTest {
    @Test
    public void looksUpTheThesaurus() {
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(EVSDemo.class);
        logger.setLevel(Level.DEBUG);
        // SimpleLayout writes each event as its level, " - " and the message, then a line break,
        // so the checks below match "DEBUG - " prefixes and the break between two events.
        logger.addAppender(new WriterAppender(new SimpleLayout(), log));
        EVSDemo.main(new String[0]);
        String text = log.toString();
        assertTrue(text, text.contains("DEBUG - Gene Expression"));
        assertTrue(text.contains("Paraneoplastic Disease Antigen Gene is subconcept of Autoantigen Gene? :true"));
        assertTrue(text.contains("Concept C21434 Retired ? :false"));
        assertTrue(text.contains("Super Concept of Iris\nDEBUG - \tEye"));
        assertTrue(text.contains("CUI :C0684249 of Type UMLS_CUI"));
        assertTrue(!text.contains("Test failed"));
    }
}
