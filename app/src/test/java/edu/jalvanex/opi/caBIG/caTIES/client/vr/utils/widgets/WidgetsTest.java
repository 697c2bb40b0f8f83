/*
 * Exercises four Swing widgets separately. The timeline test runs TimelineWidget.main on the event
 * thread and finds its frame by title. It paints the widget once into an off-screen image, then
 * clicks the centre of one time point and checks both the widget's selection and the label text.
 * The table tests check per-cell renderer and editability settings, and how the paged check-box
 * model maps page rows to real rows, fires check events and removes rows. The two tree tests build
 * small trees of Term nodes and drive JTreeSearchComponent through setSearchText and the tree's
 * up-key action.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable.EditableTableModel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable.FactoryTable;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.CheckBoxTableDataModel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.RowCheckStatusListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.RowCheckedEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.TableRow;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree.JTreeSearchComponent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree.SearchableObject;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.timeline.TimePoint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.timeline.TimelineWidget;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Test;

/**
 * The widget job: the timeline demo, the factory table, the paged table with check boxes and the
 * searchable tree.
 */
public class WidgetsTest {

	@Test
	public void timelineMainShowsItsTimelineAndAClickSelectsADate() throws Exception {
		// Real windows are opened, so a headless JVM skips the test.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TimelineWidget.main(new String[0]);
			}
		});
		// A one-element array lets the anonymous Runnable below read the frame found here, since a
		// local captured by an inner class must be final.
		final JFrame[] frame = new JFrame[1];
		for (Frame f : Frame.getFrames())
			if ("Timeline Widget".equals(f.getTitle()) && f.isVisible())
				frame[0] = (JFrame) f;
		assertNotNull(frame[0]);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TimelineWidget tw = find(frame[0], TimelineWidget.class, null);
				JLabel label = find(frame[0], JLabel.class, null);
				// The widget is painted once into an off-screen image of its own size before the
				// point's shape is read for the click position.
				tw.paint(new BufferedImage(tw.getWidth(), tw.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
				TimePoint point = tw.getTimePoints().get(3);
				Rectangle r = point.getShape().getBounds();
				// A synthetic MOUSE_CLICKED at the centre of the fourth point's bounds is sent
				// with dispatchEvent, which processes it at once on this thread, so the listeners
				// have run before the assertions.
				tw.dispatchEvent(new MouseEvent(tw, MouseEvent.MOUSE_CLICKED, 0, 0, (int) r.getCenterX(),
						(int) r.getCenterY(), 1, false, MouseEvent.BUTTON1));
				assertSame(point, tw.getSelection());
				// The first JLabel under the frame is expected to show the selected point's date
				// in Date.toString form.
				assertEquals(point.getDate().toString(), label.getText());
				frame[0].dispose();
			}
		});
	}

	@Test
	public void factoryTableRendersAndEditsCellByCell() {
		// A 2x2 table with columns x and y.
		FactoryTable table = new FactoryTable(new Object[][] { { "a", "b" }, { "c", "d" } }, new Object[] { "x", "y" });
		TableCellRenderer renderer = new DefaultTableCellRenderer();
		// A renderer set for cell (1,0) is returned only for that cell; cell (0,0) still gets a
		// different renderer.
		table.setCellRenderer(1, 0, renderer);
		assertSame(renderer, table.getCellRenderer(1, 0));
		assertTrue(table.getCellRenderer(0, 0) != renderer);

		EditableTableModel model = new EditableTableModel(new Object[][] { { "a", "b" } }, new Object[] { "x", "y" });
		// Cells start out not editable. setCellEditable(0,1,true) makes only that cell editable,
		// not its row, and setting it to false turns it off again.
		assertFalse(model.isCellEditable(0, 1));
		model.setCellEditable(0, 1, true);
		assertTrue(model.isCellEditable(0, 1));
		assertFalse(model.isCellEditable(0, 0));
		model.setCellEditable(0, 1, false);
		assertFalse(model.isCellEditable(0, 1));
	}

	/**
	 * Column 0 holds the check-box state, starting as Boolean.FALSE, and column 1 holds the name;
	 * both are read and written by index.
	 */
	static class Row implements TableRow {
		Object[] values;

		Row(String name) {
			values = new Object[] { Boolean.FALSE, name };
		}

		public Object getColumnValue(int col) {
			return values[col];
		}

		public void setColumnValue(int col, Object val) {
			values[col] = val;
		}
	}

	@Test
	public void pagedTableChecksRowsAcrossPages() {
		List<Row> rows = new ArrayList<Row>();
		// 25 rows, named r0 to r24.
		for (int i = 0; i < 25; i++)
			rows.add(new Row("r" + i));
		CheckBoxTableDataModel model = new CheckBoxTableDataModel(new String[] { "", "Name" }, rows);
		final List<RowCheckedEvent> events = new ArrayList<RowCheckedEvent>();
		model.addCheckStatusListener(new RowCheckStatusListener() {
			public void rowChecked(RowCheckedEvent ev) {
				events.add(ev);
			}
		});
		// With a page length of 10, 25 rows need 3 pages (10, 10 and 5), and setPageLength returns
		// that count. Page 2 holds 5 rows, so pages are counted from 0 and it is the last page.
		assertEquals(3, model.setPageLength(10));
		model.setPage(2);
		assertEquals(5, model.getRowCount());
		// Checking page row 1 on page 2 maps to real row 2*10+1 = 21; the event reports 21 and the
		// checked row's name is "r21".
		model.setValueAt(Boolean.TRUE, 1, 0);
		assertEquals(21, events.get(0).getRealrow());
		assertEquals(1, model.getCheckedRowCount());
		assertEquals("r21", model.getValueAtCheckedRow(0, 1));

		// checkAllRows checks the rows on every page. Unchecking page row 0 of page 2 (real row
		// 20) then makes allRowsChecked false.
		model.checkAllRows(true);
		assertTrue(model.allRowsChecked());
		model.setValueAt(Boolean.FALSE, 0, 0);
		assertFalse(model.allRowsChecked());
		// Only r20 is unchecked, so removing the checked rows takes the total from 25 to 1 and
		// leaves r20 first in the data list.
		model.removeCheckedRows();
		assertEquals(1, (int) model.getTotalRowCount());
		assertEquals("r20", ((Row) model.getDataList().get(0)).values[1]);
	}

	/**
	 * The search component sets the match flag and the assertions read it back; toString gives the
	 * label the tree shows.
	 */
	static class Term implements SearchableObject {
		String text;
		boolean match;

		Term(String text) {
			this.text = text;
		}

		public boolean isSearchMatch() {
			return match;
		}

		public void setSearchMatch(boolean matchStatus) {
			match = matchStatus;
		}

		public String getSearchableText() {
			return text;
		}

		public String toString() {
			return text;
		}
	}

	@Test
	public void searchableTreeMarksAndSelectsMatches() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Term("Neoplasm"));
		DefaultMutableTreeNode carcinoma = new DefaultMutableTreeNode(new Term("Carcinoma"));
		DefaultMutableTreeNode adeno = new DefaultMutableTreeNode(new Term("Adenocarcinoma"));
		DefaultMutableTreeNode lymphoma = new DefaultMutableTreeNode(new Term("Lymphoma"));
		root.add(carcinoma);
		carcinoma.add(adeno);
		root.add(lymphoma);
		JTree tree = new JTree(root);
		JTreeSearchComponent search = new JTreeSearchComponent(tree);
		new JPanel().add(search);

		// The search ignores case and matches substrings: "CARCINOMA" marks Carcinoma and
		// Adenocarcinoma but not Lymphoma. It selects the first match in tree order and makes the
		// nested match's path visible.
		search.setSearchText("CARCINOMA");
		assertTrue(((Term) carcinoma.getUserObject()).isSearchMatch());
		assertTrue(((Term) adeno.getUserObject()).isSearchMatch());
		assertFalse(((Term) lymphoma.getUserObject()).isSearchMatch());
		assertSame(carcinoma, tree.getSelectionPath().getLastPathComponent());
		assertTrue(tree.isVisible(new javax.swing.tree.TreePath(adeno.getPath())));

		// A new search clears the earlier marks, so Carcinoma is no longer marked after searching
		// "lymph".
		search.setSearchText("lymph");
		assertFalse(((Term) carcinoma.getUserObject()).isSearchMatch());
		assertTrue(((Term) lymphoma.getUserObject()).isSearchMatch());
	}

	/**
	 * The timeout makes the test fail instead of running on if the up action keeps looping.
	 */
	@Test(timeout = 10000)
	public void upFromAboveEveryShownMatchGoesToTheLastMatch() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Term("Neoplasm"));
		DefaultMutableTreeNode tumor = new DefaultMutableTreeNode(new Term("Tumor"));
		DefaultMutableTreeNode carcinoma = new DefaultMutableTreeNode(new Term("Carcinoma"));
		DefaultMutableTreeNode lymphoma = new DefaultMutableTreeNode(new Term("Lymphoma"));
		root.add(tumor);
		tumor.add(carcinoma);
		root.add(lymphoma);
		JTree tree = new JTree(root);
		JTreeSearchComponent search = new JTreeSearchComponent(tree);
		new JPanel().add(search);
		search.setSearchText("carcinoma");
		// Collapsing Tumor hides Carcinoma, the only match, and the selection is then put on
		// Lymphoma, below it. The up action still has to land on Carcinoma.
		tree.collapsePath(new TreePath(tumor.getPath()));
		tree.setSelectionPath(new TreePath(lymphoma.getPath()));
		// The action is taken from the tree's ActionMap under "UpKeyAction" and invoked directly,
		// so no key event or focus is needed.
		tree.getActionMap().get("UpKeyAction").actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, null));
		assertSame(carcinoma, tree.getSelectionPath().getLastPathComponent());
	}
}
