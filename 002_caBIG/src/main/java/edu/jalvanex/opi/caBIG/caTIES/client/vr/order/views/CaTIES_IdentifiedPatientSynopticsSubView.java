/*
 * Shows a patient's identifying details for a pathology report in a collapsible "Patient
 * Synoptics" pane: name, date of birth, gender, race, ethnicity, marital status, MRN and SSN. The
 * constructor stores the report, builds a two-column table of caption cells and value cells in
 * initGUI, and then fills the eight value labels from the report's identified object in
 * loadSynoptics. The value labels are fields, so they exist before the constructor body runs and
 * already sit in the table when loadSynoptics writes their text. When the report carries no
 * identified object, every value shows the same error message instead.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_PathologyReportImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class CaTIES_IdentifiedPatientSynopticsSubView extends JPanel{

	/**
	 * Report whose identified object (idobj) supplies the patient values; it is read once, in
	 * loadSynoptics.
	 */
	private CaTIES_PathologyReportImpl document;
	/**
	 * Value labels, one per table row; initGUI places them and loadSynoptics sets their text.
	 */
	JLabel name = new JLabel();
	JLabel bday = new JLabel();	
	JLabel gender = new JLabel();
	JLabel race = new JLabel();
	JLabel ethnicity = new JLabel();
	JLabel marit = new JLabel();	
	JLabel mrn = new JLabel();
	JLabel ssn = new JLabel();
	private CaTIES_IdentifiedPatientSynopticsSubView self;
	
	public CaTIES_IdentifiedPatientSynopticsSubView(CaTIES_PathologyReportImpl document){
		this.document = document;								
		init();
		initGUI();
		loadSynoptics();
	}

	/**
	 * Fills every value label from idobj's patient; a null idobj writes the error text into all
	 * eight labels and returns before any patient getter is reached.
	 */
	private void loadSynoptics(){
		if(document.idobj==null){
			name.setText("Error retrieving Identified Pathology Report");
			bday.setText("Error retrieving Identified Pathology Report");
			gender.setText("Error retrieving Identified Pathology Report");
			race.setText("Error retrieving Identified Pathology Report");
			ethnicity.setText("Error retrieving Identified Pathology Report");
			marit.setText("Error retrieving Identified Pathology Report");
			mrn.setText("Error retrieving Identified Pathology Report");
			ssn.setText("Error retrieving Identified Pathology Report");
			return;
		}
		// Joins first, middle and last name with single spaces, so "A", "B" and "C" give "A B C".
		name.setText(new StringBuffer().append(document.idobj.getPatient().getFirstName()).append(" ").append(document.idobj.getPatient().getMiddleName()).append(" ").append(document.idobj.getPatient().getLastName()).toString());
		// The date of birth is shown in the date object's own toString form.
		bday.setText(document.idobj.getPatient().getBirthDate().toString());	
		gender.setText(document.idobj.getPatient().getGender());
		race.setText(document.idobj.getPatient().getRace());
		ethnicity.setText(document.idobj.getPatient().getEthnicity());
		marit.setText(document.idobj.getPatient().getMaritalStatus());	
		mrn.setText(document.idobj.getPatient().getMedicalRecordNumber());
		ssn.setText(document.idobj.getPatient().getSocialSecurityNumber());		
	}
	
	private void init(){
		self = this;
	}
	
	/**
	 * Builds the table: each row is a caption label followed by its value label wrapped in a
	 * BorderLayout panel, and the rows are added in this order so that each caption stays beside
	 * its value.
	 */
	private void initGUI(){
		JPanel synPanel = new JPanel(new SpringLayout());
		JLabel namel = new JLabel ("Name",JLabel.LEADING);
		JLabel bdayl = new JLabel ("Date of Birth",JLabel.LEADING);	
		JLabel genderl = new JLabel ("Gender",JLabel.LEADING);
		JLabel racel = new JLabel ("Race",JLabel.LEADING);
		JLabel ethnicityl = new JLabel ("Ethnicity",JLabel.LEADING);
		JLabel maritl = new JLabel ("Marital Status",JLabel.LEADING);	
		JLabel mrnl = new JLabel ("Medical Record No.(MRN)",JLabel.LEADING);
		JLabel ssnl = new JLabel("Social Security No.(SSN)",JLabel.LEADING);
		
		JPanel namep = new JPanel(new BorderLayout());		
		namep.add(name);
		JPanel bdayp = new JPanel(new BorderLayout());		
		bdayp.add(bday);
		JPanel genderp = new JPanel(new BorderLayout());		
		genderp.add(gender);
		JPanel racep = new JPanel(new BorderLayout());		
		racep.add(race);
		JPanel ethnicityp = new JPanel(new BorderLayout());		
		ethnicityp.add(ethnicity);
		JPanel maritp = new JPanel(new BorderLayout());		
		maritp.add(marit);
		JPanel mrnp = new JPanel(new BorderLayout());		
		mrnp.add(mrn);
		JPanel ssnp = new JPanel(new BorderLayout());		
		ssnp.add(ssn);
		
		synPanel.add(namel);
		synPanel.add(namep);
		synPanel.add(bdayl);
		synPanel.add(bdayp);
		synPanel.add(genderl);
		synPanel.add(genderp);
		synPanel.add(racel);
		synPanel.add(racep);
		synPanel.add(ethnicityl);
		synPanel.add(ethnicityp);
		synPanel.add(maritl);
		synPanel.add(maritp);
		synPanel.add(mrnl);
		synPanel.add(mrnp);
		synPanel.add(ssnl);
		synPanel.add(ssnp);
	
		// Lays the 16 children out as 8 rows by 2 columns with no padding; the row count must
		// match the number of caption/value pairs added above.
		SpringUtilities.makeCompactGrid(synPanel, 8, 2, 0, 0, 0, 0);
		JCollapsibleTitledPane synoptics = new JCollapsibleTitledPane("Patient Synoptics", synPanel);
		
		setLayout(new BorderLayout());
		add(synoptics,BorderLayout.CENTER);
		
		// Caption cells get a light bottom rule and value cells a left and bottom rule, so lines
		// separate the rows and the two columns; the empty border pads 3 pixels top, left and
		// bottom and 30 pixels on the right.
		namel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));		
		namep.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));
		bdayl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));		
		bdayp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));
		genderl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));		
		genderp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));	
		racel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));		
		racep.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));
		ethnicityl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));		
		ethnicityp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));
		maritl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));		
		maritp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));			
		mrnl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));		
		mrnp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));
		// The last row gets no bottom rule, which leaves the pane's dark bottom border, set below,
		// as the only line under the table.
		ssnl.setBorder(BorderFactory.createEmptyBorder(3,3,3,30));		
		ssnp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,1,0,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));
		// The value panels are not opaque, so the white background of synPanel shows behind them.
		namep.setOpaque(false);
		bdayp.setOpaque(false);
		genderp.setOpaque(false);
		racep.setOpaque(false);
		ethnicityp.setOpaque(false);
		maritp.setOpaque(false);
		mrnp.setOpaque(false);
		ssnp.setOpaque(false);
		synPanel.setBackground(Color.white);				
		synoptics.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
		// A zero minimum size lets an enclosing layout shrink this view as far as it needs.
		setMinimumSize(new Dimension(0,0));
	}
	
}
