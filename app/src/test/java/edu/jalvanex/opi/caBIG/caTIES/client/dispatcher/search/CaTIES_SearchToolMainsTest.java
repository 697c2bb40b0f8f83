/*
 * Runs three small mains of the search client and checks what each produces: the translator frame
 * and its menu bar, the printed contiguous and non-contiguous pairs of nine items, and the
 * elapsed-time fields of an event span.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The small mains of the search client: the translator menu, the combinations and the event span. */
public class CaTIES_SearchToolMainsTest {

	@Test
	public void translatorMenuMainShowsItsMenuBar() throws Exception {
		CaTIES_SpinQueryToLuceneTranslatorMenu.main(new String[0]);
		// An empty task run with invokeAndWait returns only after the events queued before it,
		// such as those from main, have run on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The frame is found by its title; its menu bar is the translator menu itself.
		for (Frame frame : Frame.getFrames())
			if (frame.getTitle().equals("CaTIES_SpinQueryToLuceneTranslatorMenu")) {
				CaTIES_SpinQueryToLuceneTranslatorMenu menu = (CaTIES_SpinQueryToLuceneTranslatorMenu) ((JFrame) frame).getJMenuBar();
				assertTrue(frame.isVisible());
				assertEquals("File", menu.getMenu(0).getText());
				assertEquals("Translate", menu.getMenu(1).getText());
				frame.dispose();
				return;
			}
		throw new AssertionError("no translator frame");
	}

	@Test
	public void combinationGeneratorMainPrintsBothCombinationSets() {
		// System.out is swapped for a buffer and restored in finally, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			CaTIES_CombinationGenerator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The heading splits the output: the part before it holds the contiguous pairs, and the
		// part after it holds the non-contiguous ones.
		String[] parts = bytes.toString().split("Non-Contiguous Test");
		// 9 choose 2: 8 contiguous pairs, 36 in all
		assertEquals(8, parts[0].split(" \n", -1).length - 1);
		assertEquals(36, parts[1].split(" \n", -1).length - 1);
	}

	@Test
	public void eventSpanMeasuresTheTimeBetweenTwoReports() {
		CaTIES_EventSpan.main(new String[0]);
		// Calendar months are zero-based, so 0 and 2 are the first and third months. The two dates
		// lie 776 days apart; 776 / 7 gives 110 whole weeks, and 25 whole months and 2 whole years
		// fit between them.
		CaTIES_EventSpan span = new CaTIES_EventSpan(1, 3, new GregorianCalendar(2010, 0, 15).getTime(),
				new GregorianCalendar(2012, 2, 1).getTime());
		// Event numbers 1 and 3 become a key of two-digit parts joined by an underscore.
		assertEquals("01_03", span.getEventSpanKey());
		assertEquals(776, Long.parseLong(span.getElapsedDaysLuceneField()));
		assertEquals(110, Long.parseLong(span.getElapsedWeeksLuceneField()));
		assertEquals(25, Long.parseLong(span.getElapsedMonthsLuceneField()));
		assertEquals(2, Long.parseLong(span.getElapsedYearsLuceneField()));
		// The years field is padded to 24 characters, so the value 2 is read back through
		// parseLong.
		assertEquals(24, span.getElapsedYearsLuceneField().length());
	}
}
