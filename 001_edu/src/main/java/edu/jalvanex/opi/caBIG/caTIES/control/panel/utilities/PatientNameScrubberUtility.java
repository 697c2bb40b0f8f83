/*
 * Finds or removes each patient's real name in their de-identified reports. It pages through
 * identified documents from the private middle tier and loads each linked document from the public
 * middle tier. It checks or scrubs the text using the patient's first and last name. When a name
 * is found, it can quarantine the report or flag it for review, and it commits the report only if
 * something changed. Progress and status are reported through property change events, and
 * destroy() runs at the end of every run.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataMiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.deid.TIES_RealNameScrubber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientNameScrubberUtility extends DatabaseUtility {
	
	public static final String SETTING_START_ID = "Start ID";
	public static final String SETTING_QUARANTINE = "Quarantine";
	public static final String SETTING_SCRUB = "Scrub";
	public static final String SETTING_REVIEW = "Review";
	
	public PatientNameScrubberUtility(CaTIES_ConfigurationProperties conf) {
		super(conf);
	}

	/**
	 * Scrub defaults to false, so a run with the defaults only searches and changes nothing unless
	 * quarantine or review is switched on.
	 */
	public List<FormField> getDefaultSettings() {
		List<FormField> defaults = new ArrayList<FormField>();
		
		FormField p = new FormField(SETTING_START_ID, SETTING_START_ID, null, new Long(0));
		defaults.add(p);
		
		
		p = new FormField(SETTING_SCRUB, SETTING_SCRUB, null, new Boolean(false));
		defaults.add(p);
		
		p = new FormField(SETTING_QUARANTINE, SETTING_QUARANTINE, null, new Boolean(false));
		defaults.add(p);
		
		p = new FormField(SETTING_REVIEW, SETTING_REVIEW, null, new Boolean(false));
		defaults.add(p);
		
		
		return defaults;
	}
	public String getName() {
		return "Patient Name Scrubber";
	}
	
	public boolean runOnFirstView() {
		return false;
	}
	/**
	 * The steps match the HIPAA scrubber but cover only the name scrubber, with scrub set by a
	 * Boolean setting. stopRequested is checked only between batches of 100.
	 */
	protected void start() {
		stopRequested=false;
		long lastId = 0;
		try {
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_RUNNING);
			
			
			TIES_RealNameScrubber sc = new TIES_RealNameScrubber();
			

			CaTIES_DataMiddleTierImpl pubMT = getPublicMiddleTier();
			CaTIES_DataMiddleTierImpl pvtMT = getPrivateMiddleTier();

			Long lastIdObj = null;
			Boolean quarantine = null;
			Boolean review = null;

			Boolean scrub = null;
			// Unknown setting names are ignored. A null Start ID keeps lastId at 0, and unset
			// flags stay null, which later checks treat as false.
			for (FormField p : this.settings) {
				if (p.getProperty().equals(SETTING_START_ID)) {
					lastIdObj = (Long)p.getValue();
					if (lastIdObj != null) {
						lastId = lastIdObj;
					}
				} else if (p.getProperty().equals(SETTING_QUARANTINE)) {
					quarantine = (Boolean)p.getValue();
				} else if (p.getProperty().equals(SETTING_REVIEW)) {
					review = (Boolean)p.getValue();
				} else if (p.getProperty().equals(SETTING_SCRUB)) {
					scrub = (Boolean)p.getValue();
				}
			}
			

			
			String label = " Scrubbed:";
			// Only an explicit false switches to find mode. A null scrub setting falls through to
			// scrubbing below.
			if (scrub != null && scrub==false) {
				label = " Found:";
			}
			long totalCount = pvtMT.getCountForIdentifiedDocumentsInStatus(null, lastId);
			System.out.println("There are " + totalCount + " documents to be processed.");
			// With nothing to process, the run reports Finished at once, and the finally block
			// still calls destroy().
			if (totalCount == 0) {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FINISHED);
				return;
			}
			firePropertyChange(PROPERTY_TASK_LENGTH_LONG, new Long(totalCount));

			
			
			List<IdentifiedDocumentImpl> dl = null;
			int count = 0;
			
			

			long nameFound = 0;
			
			
			for (;;) {
				if (this.stopRequested) {
					break;
				}
				
				dl = pvtMT.getIdentDocuments(100, lastId);
				
				for(IdentifiedDocumentImpl iddoc : dl) {
					
					// Logs at counts 0, 1000, …, 9000, then every 10000, before the current
					// document is counted.
					if (count < 10000 && count % 1000 == 0 || count % 10000 == 0) {
						System.out.println(TIMEFORMAT.format(new Date()) + "   " + "Processed " + count + " documents. " + " Last ID:" + lastId + label  
								+ nameFound
								);
					}
					count++;
					// lastId advances even for documents skipped below, so the next batch request
					// starts past them.
					lastId = iddoc.getId();
					
					// Skips documents still being de-identified and those with no de-identified
					// copy.
					if (iddoc.getApplicationStatus().equals("DEIDENTIFYING") || iddoc.getDeidentifiedId() == null) {
						continue;
					}
					
					DocumentImpl doc = pubMT.getDocumentForUuid(iddoc.getDeidentifiedId());
					
					// A missing document, missing text or missing patient means there is nothing
					// to check, so the document is skipped.
					if (doc == null || doc.getDocumentData()==null || iddoc.getPatient()==null) {
						continue;
					}

					String deidText = doc.getDocumentData().getDocumentText();
					
					TIES_RealNameScrubber.Name name = createNameObject(iddoc);
					List<TIES_RealNameScrubber.Name> nameList = new ArrayList<TIES_RealNameScrubber.Name>();
					nameList.add(name);

					boolean found = false;
					boolean dirty = false;
					
					// Find mode reads the text and leaves it unchanged.
					if (scrub != null && scrub==false) {
						if (sc.find(deidText, nameList)) {
							found = true;
						}
					} else { // Scrub
						String scrubbedText = sc.scrub(deidText, nameList);
						// A name counts as found only when scrubbing changed the text length. For
						// example, 812 characters before and 806 after sets found. That changed
						// text is then stored, with a new de-identification time and status
						// CODING.
						if (scrubbedText.length() != deidText.length()) {
							found = true;
							doc.getDocumentData().setDocumentText(scrubbedText);
							doc.setLastDeidentified(new Date());
							doc.setApplicationStatus("CODING");
							dirty = true;

						}

					}
					
					if (found) {
						nameFound++;
					
						
						// Quarantine and review flags are set only for documents where a name was
						// found, in either mode.
						if (quarantine != null && quarantine) {
							doc.setIsQuarantined(true);
							dirty = true;
						}
						if (review != null && review) {
							doc.setIsFlaggedForReview(true);
							dirty = true;
						}
					}
					
					
					// One commit per changed document covers the text, flags and status together.
					if (dirty) {
						pubMT.saveOrUpdateObjectWithCommit(doc);
					}
					
					
					firePropertyChange(PROPERTY_PROGRESS_LONG, new Long(count));
					
				}

				// Both sessions are cleared once per batch, before the loop checks for an empty
				// batch.
				pubMT.clearSession();
				pvtMT.clearSession();
				

				if (dl.size() <=0) {
					break;
				}
			}
			
			
			
			System.out.println(TIMEFORMAT.format(new Date()) + "   " + "Processed " + count + " documents. " + " Last ID:" + lastId + label  
					+ nameFound
					);


			
			
			// A stop request still prints the final totals, then reports Stopped.
			if (this.stopRequested) {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_STOPPED);
				return;
			} else {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FINISHED);
				return;
			}		
		} catch (Exception e) {
			e.printStackTrace();
			// The last id reached is printed to help choose a Start ID for a later run.
			System.out.println("Last ID:" + lastId);
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FAILED);
			return;
		} finally {
			destroy();
		}
	}

	

	
	/**
	 * The caller has already checked that the patient is non-null. The name is built only from the
	 * first and last name fields.
	 */
	private TIES_RealNameScrubber.Name createNameObject(IdentifiedDocumentImpl iddoc) {
		return new TIES_RealNameScrubber.Name(iddoc.getPatient().getFirstName(), iddoc.getPatient().getLastName());
	}
}
