/*
 * Shows a collapsible "Report Information" panel that lists de-identified facts about one report
 * as a two-column grid of captions and values. The constructor stores the document, builds the
 * grid in buildPanel and then fills the values in loadSynoptics, which asks the document to load
 * its object and reads fields from it. The value labels and the two text fields are instance
 * fields shared by both methods: buildPanel places them and loadSynoptics only changes their text.
 * When the report fails to load, most values show an error message instead.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_DateTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DocumentImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class CaTIES_ReportSynopticsSubView extends JCollapsibleTitledPane {

	/**
	 * Source of every displayed value; loadObject is called once per view, in loadSynoptics, and
	 * its obj field is read only after a successful load.
	 */
	private CaTIES_DocumentImpl document;

	JLabel age = new JLabel();
	JLabel gender = new JLabel();
	JLabel race = new JLabel();
	JLabel eth = new JLabel();
	JLabel cdt = new JLabel();
	/**
	 * The two IDs are text fields rather than labels; buildPanel makes them read-only, borderless
	 * and transparent so they look like labels while their text can still be selected.
	 */
	JTextField patientid = new JTextField();
	JTextField docid = new JTextField();
	JLabel org = new JLabel();
	JLabel tis = new JLabel();
	JLabel cy = new JLabel();
	JLabel tags = new JLabel();
	private CaTIES_ReportSynopticsSubView self;

	public CaTIES_ReportSynopticsSubView(CaTIES_DocumentImpl document) {
		// The new JPanel passed here becomes the child component that buildPanel gets back with
		// getChildComponent and fills with the grid.
		super("Report Information", new JPanel());

		this.document = document;

		init();

		buildPanel();

		loadSynoptics();
	}

	/**
	 * The goal is to have the data loaded at the same time the view itself is loaded.
	 */
	private void loadSynoptics() {

		// Loading runs here, on the calling thread, before any field is read;
		// isReportSuccessfullyLoaded then picks between filling the values and showing errors.
		document.loadObject();

		if (document.isReportSuccessfullyLoaded()) {
			org.setText(document.obj.getOrganization().getName());
			// Without a patient the ID field stays empty; the same null check guards the
			// demographic fields at the end.
			if (document.obj.getPatient() != null)
				patientid.setText(document.obj.getPatient().getId().toString());

			docid.setText(document.obj.getUuid());
			// Concatenating with an empty string converts the age to text without any null check.
			age.setText("" + document.obj.getPatientAgeAtCollection());

			// Null shows "Unknown", true "Yes" and false "No".
			if (document.obj.getIsTissueAvailable() == null) {
				tis.setText("Unknown");
			} else if (document.obj.getIsTissueAvailable() == true) {
				tis.setText("Yes");
			} else if (document.obj.getIsTissueAvailable() == false) {
				tis.setText("No");
			}

			cdt.setText(CaTIES_Aesthetics.DATEFORMAT.format(document.obj.getEventDateTime()));
			Integer i = document.obj.getEventYear();
			// When the stored event year is null, the year is derived from the event date instead,
			// so the year field shows the year part of that date as YEARFORMAT renders it.
			if (i == null) {
				cy.setText(CaTIES_DateTask.YEARFORMAT.format(document.obj.getEventDateTime()));
			} else {
				cy.setText(i.toString());
			}

			// Returning here leaves gender, race and ethnicity at their initial empty text when
			// the report has no patient.
			if (document.obj.getPatient() == null)
				return;

			gender.setText(document.obj.getPatient().getGender());
			race.setText(document.obj.getPatient().getRace());
			eth.setText(document.obj.getPatient().getEthnicity());

		} else {
			// On failure eight value components get the error text; gender, race and ethnicity
			// keep their initial empty text.
			patientid.setText("Error retrieving information");
			docid.setText("Error retrieving information");
			org.setText("Error retrieving information");
			age.setText("Error retrieving information");
			tis.setText("Error retrieving information");
			cdt.setText("Error retrieving information");
			cy.setText("Error retrieving information");
			tags.setText("Error retrieving information");
		}
	}

	private void init() {


		self = this;
	}

	private void buildPanel() {

		// The cast holds because the constructor passes a JPanel as the child component.
		final JPanel synPanel = (JPanel) getChildComponent();
		synPanel.setLayout(new SpringLayout());

		JLabel pcl = new JLabel("Deidentified Patient ID", JLabel.LEADING);
		JLabel acl = new JLabel("Deidentified Report ID", JLabel.LEADING);
		JLabel ol = new JLabel("Owning Institution", JLabel.LEADING);
		JLabel al = new JLabel("Age At Event", JLabel.LEADING);
		JLabel gl = new JLabel("Gender", JLabel.LEADING);
		JLabel rl = new JLabel("Race", JLabel.LEADING);
		JLabel el = new JLabel("Ethnicity", JLabel.LEADING);
		JLabel tl = new JLabel("Associated tissue available", JLabel.LEADING);
		JLabel cl = new JLabel("De-identified Event Date", JLabel.LEADING);
		JLabel cyl = new JLabel("Event Year", JLabel.LEADING);
		JLabel tagsl = new JLabel("Tags", JLabel.LEADING);

		JPanel pcp = new JPanel(new BorderLayout());
		// Each value sits in the WEST slot of its own BorderLayout panel, so it keeps its
		// preferred width and hugs the left edge while the wrapper stretches to fill the grid
		// cell; the wrappers also carry the cell borders.
		pcp.add(patientid, BorderLayout.WEST);

		JPanel acp = new JPanel(new BorderLayout());
		acp.add(docid, BorderLayout.WEST);

		JPanel op = new JPanel(new BorderLayout());
		op.add(org, BorderLayout.WEST);

		JPanel ap = new JPanel(new BorderLayout());
		ap.add(age, BorderLayout.WEST);

		JPanel gp = new JPanel(new BorderLayout());
		gp.add(gender, BorderLayout.WEST);

		JPanel rp = new JPanel(new BorderLayout());
		rp.add(race, BorderLayout.WEST);

		JPanel ep = new JPanel(new BorderLayout());
		ep.add(eth, BorderLayout.WEST);

		JPanel tp = new JPanel(new BorderLayout());
		tp.add(tis, BorderLayout.WEST);

		JPanel cp = new JPanel(new BorderLayout());
		cp.add(cdt, BorderLayout.WEST);

		JPanel cyp = new JPanel(new BorderLayout());
		cyp.add(cy, BorderLayout.WEST);

		JPanel tagsp = new JPanel(new BorderLayout());
		tagsp.add(tags, BorderLayout.WEST);

		// <JLabel, JPanel>

		synPanel.add(pcl);
		synPanel.add(pcp);

		synPanel.add(acl);
		synPanel.add(acp);

		synPanel.add(ol);
		synPanel.add(op);


		synPanel.add(cyl);
		synPanel.add(cyp);
		
		synPanel.add(cl);
		synPanel.add(cp);

		synPanel.add(al);
		synPanel.add(ap);

		synPanel.add(gl);
		synPanel.add(gp);

		synPanel.add(rl);
		synPanel.add(rp);

		synPanel.add(el);
		synPanel.add(ep);

		synPanel.add(tl);
		synPanel.add(tp);

		// makeCompactGrid arranges the components already added, in add order, into 10 rows of 2
		// columns with no padding, sizing each column to its widest cell; the row count must match
		// the ten caption/value pairs added above, so adding or removing a row means changing it
		// too.
		SpringUtilities.makeCompactGrid(synPanel, 10, 2, 0, 0, 0, 0);

		patientid.setEditable(false);
		patientid.setBorder(BorderFactory.createEmptyBorder());
		docid.setEditable(false);
		docid.setBorder(BorderFactory.createEmptyBorder());

		// Captions get a light-gray bottom line plus padding, with 30 pixels on the right to keep
		// them apart from the values.
		pcl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		acl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));


		el.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		rl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));

		ol.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));

		cl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		
		cyl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));

		al.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));

		gl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));

		// The tissue caption is in the last row, so it gets padding but no bottom line; the pane's
		// own dark-gray bottom border closes the grid.
		tl.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 30));

		// Value cells draw a left and a bottom line, which together with the caption lines form
		// the rules between columns and rows.
		ap.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		gp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		pcp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		acp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		rp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		ep.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		op.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		cp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		cyp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));
		// As the last row, the tissue value draws only its left line.
		tp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3,
		                30)));

		patientid.setOpaque(false);
		docid.setOpaque(false);

		// Transparent wrappers let the read-only background set on synPanel show through every
		// value cell.
		ap.setOpaque(false);
		gp.setOpaque(false);
		rp.setOpaque(false);
		acp.setOpaque(false);
		pcp.setOpaque(false);
		ep.setOpaque(false);
		tp.setOpaque(false);
		op.setOpaque(false);
		cp.setOpaque(false);
		cyp.setOpaque(false);
		tagsp.setOpaque(false);
		synPanel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));

		// A zero minimum size lets a parent layout shrink this pane as far as it needs.
		this.setMinimumSize(new Dimension(0, 0));
	}
}
