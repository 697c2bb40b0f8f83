/*
 * Scans de-identified reports and finds or scrubs three kinds of identifier: the patient's real
 * name, patient IDs and record IDs. start() reads its options from the settings list, then pages
 * through identified documents from the private middle tier. For each one it loads the linked
 * de-identified document from the public middle tier and runs the three scrubbers against its
 * text. It can quarantine or flag a report for review when anything is found, and commits a report
 * only when it changed. It reports progress and status through property change events.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataMiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.deid.TIES_RealNameScrubber;
import edu.jalvanex.opi.caBIG.caTIES.server.deid.TIES_StringScrubber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class HIPAAScrubberUtility extends DatabaseUtility {
	
	public static final String SETTING_START_ID = "Start ID";
	public static final String SETTING_QUARANTINE = "Quarantine";
	public static final String SETTING_ACTION = "Action"; 
	/**
	 * These three strings are choices in the Action list, not setting keys; start() compares only
	 * the list's first element against them.
	 */
	public static final String SETTING_SCRUB = "Find & Scrub"; 
	public static final String SETTING_FIND = "Find";
	public static final String SETTING_REVIEW = "Review";
	public static final String SETTING_SCRUBQUARANTINE = "Find & Scrub Quarantined Reports Only";
	
	
	public HIPAAScrubberUtility(CaTIES_ConfigurationProperties conf) {
		super(conf);
	}

	/**
	 * Start ID defaults to 0, and both flags default to false. Find is listed first in the Action
	 * options, so start() stays in find-only mode unless the list reaches it with a different
	 * first element.
	 */
	public List<FormField> getDefaultSettings() {
		List<FormField> defaults = new ArrayList<FormField>();
		
		FormField p = new FormField(SETTING_START_ID, SETTING_START_ID, "Identified Document ID(ident_document.id) to start processing from", new Long(0));
		defaults.add(p);
		
		String[] options = { SETTING_FIND, SETTING_SCRUB, SETTING_SCRUBQUARANTINE };
		p = new FormField(SETTING_ACTION, SETTING_ACTION, SETTING_ACTION, Arrays.asList(options));
		defaults.add(p);
		
		p = new FormField(SETTING_QUARANTINE, SETTING_QUARANTINE, "Quarantine the reports if they contain identifiers", new Boolean(false));
		defaults.add(p);
		
		p = new FormField(SETTING_REVIEW, SETTING_REVIEW, "Mark reports for review if they contain identifiers.", new Boolean(false));
		defaults.add(p);
		
		return defaults;
	}
	public String getName() {
		return "HIPAA Scrubber";
	}
	
	public boolean runOnFirstView() {
		return false;
	}
	/**
	 * Runs the whole scan on the caller's thread. stopRequested is checked only between batches,
	 * so a stop request takes effect after the current batch of up to 100 documents. The finally
	 * block always calls destroy(), on early return, normal end or failure.
	 */
	protected void start() {
		stopRequested=false;
		long lastId = 0;
		
		try {
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_RUNNING);
			
			TIES_RealNameScrubber rnc = new TIES_RealNameScrubber();
			TIES_StringScrubber pidc = new TIES_StringScrubber("PATIENTID");
			TIES_StringScrubber ridc = new TIES_StringScrubber("RECORDID");

			CaTIES_DataMiddleTierImpl pubMT = getPublicMiddleTier();
			CaTIES_DataMiddleTierImpl pvtMT = getPrivateMiddleTier();

			Long lastIdObj = null;
			Boolean quarantine = null;
			Boolean review = null;
			Boolean scrub = null;
			Boolean scrubQuarantineOnly = null;

			
			// Settings with unknown property names are ignored. A null Start ID leaves lastId at
			// 0. Any Boolean that is never set stays null, which the later checks treat as false.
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
				} else if (p.getProperty().equals(SETTING_ACTION)) {
					// Only element 0 of the Action list decides the mode. For example, a list
					// ordered [Find & Scrub, Find, ...] gives scrub=true and
					// scrubQuarantineOnly=false.
					if (((List)p.getValue()).get(0).equals(HIPAAScrubberUtility.SETTING_SCRUB)) {
						scrub = true;
						scrubQuarantineOnly=false;
					} else  if (((List)p.getValue()).get(0).equals(HIPAAScrubberUtility.SETTING_SCRUBQUARANTINE)) {
						scrub = true;
						scrubQuarantineOnly=true;
					} else {
						scrub=false;
						scrubQuarantineOnly=false;
					}
				}
			}

			
			// The label only affects log output. It reads "Found:" when scrub was explicitly set
			// to false, and "Scrubbed:" otherwise.
			String label = " Scrubbed:";
			if (scrub != null && scrub==false) {
				label = " Found:";
			}
			// The count from lastId sets the progress bar length. When it is zero, the run ends as
			// Finished before any batch is fetched, and destroy() still runs.
			long totalCount = pvtMT.getCountForIdentifiedDocumentsInStatus(null, lastId);
			System.out.println("There are " + totalCount + " documents to be processed.");
			if (totalCount == 0) {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FINISHED);
				return;
			}
			firePropertyChange(PROPERTY_TASK_LENGTH_LONG, new Long(totalCount));

			
			
			List<IdentifiedDocumentImpl> dl = null;
			int count = 0;
			
			
			long nameFound = 0;
			long patientIDFound = 0;
			long recordIDFound = 0;
			int quarantined = 0;
			int markedForReview = 0;
			int scrubbed = 0;
			
			
			// Each pass fetches a batch of 100 starting from lastId, then processes it. The loop
			// ends on a stop request or when a fetch returns no documents.
			for (;;) {
				if (this.stopRequested) {
					break;
				}
				
				dl = pvtMT.getIdentDocuments(100, lastId);
				
				for(IdentifiedDocumentImpl iddoc : dl) {
					
					// Logs before each document is processed: at counts 0, 1000, …, 9000, and
					// after that only at 10000, 20000 and so on, because the second test covers
					// multiples of 10000.
					if (count < 10000 && count % 1000 == 0 || count % 10000 == 0) {
						System.out.println(TIMEFORMAT.format(new Date()) + "   " + "Processed " + count + " documents. " + " Last ID:" + lastId + label  
								+ " Names:" + nameFound +  ", Patient IDs:" + patientIDFound + ", Record IDs:" + recordIDFound
								);
					}
					count++;
					// lastId advances before the skip checks. Skipped documents still move the
					// paging position forward and still count toward progress.
					lastId = iddoc.getId();
					
					// Documents still being de-identified, or with no de-identified copy, are
					// skipped.
					if (iddoc.getApplicationStatus().equals("DEIDENTIFYING") || iddoc.getDeidentifiedId() == null) {
						continue;
					}
					
					DocumentImpl doc = pubMT.getDocumentForUuid(iddoc.getDeidentifiedId());
					
					// Without the document text or the patient, neither the scrub input nor the
					// name list can be built.
					if (doc == null || doc.getDocumentData()==null || iddoc.getPatient()==null) {
						continue;
					}
					
					// In quarantined-only mode, a report is skipped only when its quarantine flag
					// is explicitly false. A null flag is still processed.
					if (scrubQuarantineOnly !=null && scrubQuarantineOnly==true) {
						Boolean q = doc.getIsQuarantined();
						if (q != null && q == false) {
							continue;
						}
						
					}
					

					String deidText = doc.getDocumentData().getDocumentText();
					
					// These identifier lists come from the identified record and are the values
					// searched for in the de-identified text.
					Set<String> recordIDs = CaTIES_DataMiddleTierImpl.getRecordIDs(iddoc);
					List<String> patientIDs = CaTIES_DataMiddleTierImpl.getPatientIDs(iddoc.getPatient());
					TIES_RealNameScrubber.Name name = createNameObject(iddoc);
					List<TIES_RealNameScrubber.Name> nameList = new ArrayList<TIES_RealNameScrubber.Name>();
					nameList.add(name);

					boolean namefound = false;
					boolean pfound = false;
					boolean rfound = false;

					boolean dirty = false;
					
					// Find mode runs all three searches on the same original text and never
					// changes the document, so dirty stays false unless quarantine or review is
					// set below.
					if (scrub != null && scrub==false) {
						if (rnc.find(deidText, nameList)) {
							namefound = true;
						}

						if (pidc.find(deidText, patientIDs)) {
							pfound = true;
						}
						
						if (ridc.find(deidText, recordIDs)) {
							rfound = true;
						}

					
					} else { // Scrub
						
						// This counts every document that reaches the scrub branch, whether or not
						// its text ends up changing.
						scrubbed++;
						
						
						// The passes are chained: names, then patient IDs on that output, then
						// record IDs on the result. Each length comparison below therefore
						// measures only its own pass.
						String scrubbedText = rnc.scrub(deidText, nameList);
						String scrubbedText2 = pidc.scrub(scrubbedText, patientIDs);
						String scrubbedText3 = ridc.scrub(scrubbedText2, recordIDs);

						
						// A hit is inferred from a change in length. For example, 500 characters
						// before and 492 after the name pass sets namefound.
						if (scrubbedText.length() != deidText.length()) {
							namefound = true;
						}
						
						if (scrubbedText2.length() != scrubbedText.length()) {
							pfound = true;
						}

						if (scrubbedText3.length() != scrubbedText2.length()) {
							rfound = true;
						}
						
						// Only the final chained text is stored. The document gets a new
						// de-identification time and is set to CODING.
						if (namefound || pfound || rfound) {
							
							doc.getDocumentData().setDocumentText(scrubbedText3);
							doc.setLastDeidentified(new Date());
							doc.setApplicationStatus("CODING");
							dirty = true;

						}

					}
					
					if (namefound || pfound || rfound) {
						if (namefound) {
							nameFound++;
						}
						if (pfound) {
							patientIDFound++;
						}
						if (rfound) {
							recordIDFound++;
						}
					
						
						// Quarantine and review are applied in both modes, but only to documents
						// with at least one hit.
						if (quarantine != null && quarantine) {
							quarantined++;
							doc.setIsQuarantined(true);
							dirty = true;
						}
						if (review != null && review) {
							markedForReview++;
							doc.setIsFlaggedForReview(true);
							dirty = true;
						}
					}
					
					
					// All changes to a document are committed together in one save.
					if (dirty) {
						pubMT.saveOrUpdateObjectWithCommit(doc);
					}
					
					
					firePropertyChange(PROPERTY_PROGRESS_LONG, new Long(count));
					
				}

				// Both sessions are cleared after every batch, including the last empty one,
				// before the end-of-data check.
				pubMT.clearSession();
				pvtMT.clearSession();
				

				if (dl.size() <=0) {
					break;
				}
			}
			
			
			
			System.out.println(TIMEFORMAT.format(new Date()) + "   " + "Processed " + count + " documents. " + " Last ID:" + lastId + label  
					+ " Names:" + nameFound +  ", Patient IDs:" + patientIDFound + ", Record IDs:" + recordIDFound
					);

			if (scrub) {
				System.out.println(scrubbed + " reports were scrubbed.");
			}
			
			if (quarantine) {
				System.out.println(quarantined + " reports were quarantined.");
			}

			if (review) {
				System.out.println(markedForReview + " reports were marked for review.");
			}

			
			// A stop request still prints the totals above before reporting Stopped instead of
			// Finished.
			if (this.stopRequested) {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_STOPPED);
				return;
			} else {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FINISHED);
				return;
			}		
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Last ID:" + lastId);
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FAILED);
			return;
		} finally {
			destroy();
		}
	}

	

	
	/**
	 * Callers check that the patient is non-null before calling this. The name list passed to the
	 * scrubber always holds just this one name.
	 */
	private TIES_RealNameScrubber.Name createNameObject(IdentifiedDocumentImpl iddoc) {
		return new TIES_RealNameScrubber.Name(iddoc.getPatient().getFirstName(), iddoc.getPatient().getLastName());
	}
}
