/*
 * Builds synthetic HL7 pathology messages for one patient's run of visits. execute picks one
 * random organ, draws distinct report sections for it, and dates the first visit a Gaussian number
 * of days after birth and each later one a Gaussian follow-up gap after the previous one. Each
 * visit becomes one HL7 message, and the messages are appended to a StringWriter that toString
 * returns. The patient, organization, Random, parameter cache, birth date, section arrays and mask
 * must all be set before execute runs. eventNumber is never reset here, so message numbering
 * carries on across attempts and across patients.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.datagen;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_DateTimeUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class PatientVisitGenerator {

	private static final Logger logger = Logger.getLogger(PatientVisitGenerator.class);
	/**
	 * removeNegation strips these phrases from a drawn section. replaceAll treats them as regular
	 * expressions; they contain no special characters.
	 */
	private static final String CONST_NEGATION_DISEASE = " was not seen";
	private static final String CONST_NEGATION_FINDING = "No evidence of ";

	private Random randomGenerator;
	private GuassianParameterCache guassianParameterCache;
	private OrganizationImpl organization;
	private IdentifiedPatientImpl identifiedPatient;
	
	private int eventNumber = 0;
	private int patientNumber = 0;
	
	private DateTime timeNow = new DateTime();
	private DateTime currentBirthDate;
	private DateTime currentEventDate;
	
	/**
	 * With the default of -1, no sections are drawn, so execute writes no messages and only dates
	 * the diagnosis offset.
	 */
	private Integer eventsPerPatient = -1;
	
	/**
	 * Each attempt replaces this writer, so only the messages from the last attempt remain.
	 */
	private StringWriter writer = new StringWriter();
	private ArrayList<String> sections;
	
	private String[] sectionNames;
	private String[] sectionCodes;
	/**
	 * Indexed in step with sectionNames and sectionCodes, so it must be at least as long as
	 * sectionNames.
	 */
	private boolean[] whiteListMask;
	
	public PatientVisitGenerator() {
		logger.debug("Built Patient Generator");
	}

	/**
	 * The execute command is going to perform all tasks necessary for
	 * generation of a single patient's life time of disease events.
	 * 
	 * To perform this it needs the following:
	 * 	A Pre-generated Patient's Demographic 
	 *  The Events Per Patient Ratio
	 *  The Gaussian Control for Timings of events between diagnosis and visits
	 *  The Patient's Birth and the Current Date (for putting bounds on all generated events)
	 *  
	 *  This method will compute the events and store in state.
	 *  It retries up to 100 times until the last event date lies before now.
	 * @throws IOException 
	 */
	public boolean execute() throws IOException {

		// Loops until the checked date falls before construction time, giving up after 100 failed
		// attempts. It returns false in that case, and the writer then holds the messages from the
		// last failed attempt.
		boolean isSuccess = false;
		int failedDateComputations = 0;
		
		do {
			generateFeasibleProgression();				
			// currentEventDate was advanced one follow-up gap past the last written message, so
			// this checks the date after the final visit.
			if (currentEventDate.isBefore(timeNow)) {
				isSuccess = true;
			}else {
				failedDateComputations++;
			}
		} while (!isSuccess && failedDateComputations < 100);
		
		return isSuccess;
	}
	
	/**
	 * Generates one HL7 message per section and collects them in the writer.
	 */
	private void generateFeasibleProgression() {
		writer = new StringWriter();
		sections = generateOrganSpecificRandomSections();

		// The first visit is offset from birth by the diagnosis Gaussian. For example, an offset
		// of 365 days puts it one year after the birth date.
		currentEventDate = nextRandomDateTime(currentBirthDate, nextTimeToDiagnosis());

		for ( String section : sections ) {	

			// An empty section is only reported on stdout; a message is still built for it.
			if ( section.length() == 0 ) {
				System.out.println("Got zero length section.");
			}
			// Incremented on every attempt, including ones that later fail, so failed attempts use
			// up event numbers.
			eventNumber++;
			String hl7 = generateHl7(identifiedPatient, section, currentEventDate.toDate());
			writer.append(hl7);
			writer.append("\n");
			// Runs after every message, the last one included, and this extra step is the date
			// execute tests.
			currentEventDate = nextRandomDateTime(currentEventDate, nextTimeToFollowUp());
		}
	}


	/**
	 * Fills the header template's @ placeholders through fillMetaData and then adds one OBX line
	 * per whitelisted section that has a non-empty code. Every such OBX line carries the same
	 * sectionText, each under a different code.
	 */
	private String generateHl7(IdentifiedPatientImpl identifiedPatient, String sectionText, Date eventDate) {
		StringBuffer sb;
		sb = new StringBuffer();
        sb.append("\n");
		sb.append("MSH|^~\\&|SPIRIT|X|SPIRIT||@ReportDate||SPIRIT^R01|@ReportNumber|P|0.0\n");
		sb.append("PID|1||@PatientNumber^^^AA|@PatientPmcId|@Name||@BirthDateAndTime|@Sex||@Race|@Address||@Phone||||||@SSN\n");
		sb.append("PV1|1||@VisitLocation||||@AttendingDoctor||||||||||@AdmittingDoctor|@PatientType|@VisitNumber|@FinancialClass||||||||||||||||||||||||@AdmitDateTime\n");
		sb.append("ORC|@OrderControl||@PlacerOrderNumber||@OrderStatus||||@OrderDateTime|@OrderingProvider||@AttendingDoctor\n");
		sb.append("OBR|1||@PlacerOrderNumberWithId|SPIRITSP^SPIRIT Pathology|||@RequestedDateTime|||||||@SpecimenReceivedDateTime|@SpecimenSource|999999||||^@PatientAgeAtCollection^Y|-1|@ResultRptStatusChngDateTime||SP|@Sex|||||||@Technician|@Technician\n");
		String hl7 = sb.toString(); //header

		hl7 = fillMetaData(hl7, identifiedPatient, eventDate); //meta info

		for ( int sdx = 0; sdx < sectionNames.length; sdx++ ) {
			if ( whiteListMask[sdx] ) {
                if (sectionCodes[sdx].length() > 0) {
                    sb = new StringBuffer();
                    sb.append("OBX|1|TX|");
                    sb.append(sectionCodes[sdx]);
                    sb.append("|@PlacerOrderId|");
                    sb.append(sectionText);
                    sb.append("||||||F");
                    sb.append("\n");
                    String sectionHl7 = sb.toString(); //section
                    String placerOrderNumber7Digits = CaTIES_FormatUtils.formatIntegerAsDigitString(eventNumber, "0000000");
                    // The OBX lines are added after fillMetaData has run, so their @PlacerOrderId
                    // has to be replaced here with the current event number.
                    sectionHl7 = sectionHl7.replaceAll("@PlacerOrderId","pmc" + placerOrderNumber7Digits);
                    hl7 += sectionHl7;
                }
			}
		}

		return hl7;
	}

	private String fillMetaData(String hl7, IdentifiedPatientImpl identifiedPatient, Date eventDate) {
		boolean showSeconds = true;
		String reportDateAsStringWithSeconds = CaTIES_FormatUtils.dateTimeToHl7String(eventDate, showSeconds);
		showSeconds = false;
		String reportDateAsStringWithoutSeconds = CaTIES_FormatUtils.dateTimeToHl7String(eventDate, showSeconds);
		String birthDateAsString = CaTIES_FormatUtils.dateToHl7String(identifiedPatient.getBirthDate());
		String patientNumber7Digits = CaTIES_FormatUtils.formatIntegerAsDigitString(patientNumber, "0000000");
		String placerOrderNumber5Digits = CaTIES_FormatUtils.formatIntegerAsDigitString(eventNumber, "00000");
		String placerOrderNumber7Digits = CaTIES_FormatUtils.formatIntegerAsDigitString(eventNumber, "0000000");

		// Age comes from the event date and the patient's birth date, so successive visits can
		// show increasing ages.
		String patientAgeAtAcquisitionAsString = String.valueOf(CaTIES_DateTimeUtils.computeAgeAtAcquisition(eventDate, identifiedPatient.getBirthDate()));

        hl7 = hl7.replaceAll("@PatientPmcId","pmc" + patientNumber7Digits);
        hl7 = hl7.replaceAll("@PatientAgeAtCollection", patientAgeAtAcquisitionAsString);
        hl7 = hl7.replaceAll("@PatientNumber", CaTIES_FormatUtils.formatIntegerAsDigitString(patientNumber, "00000"));
        hl7 = hl7.replaceAll("@ReportNumber", CaTIES_FormatUtils.formatIntegerAsDigitString(eventNumber, "00000000000000"));
        hl7 = hl7.replaceAll("@ReportDate", reportDateAsStringWithSeconds);
        // Expands to a component-separated name, and the three lines below fill its parts.
        hl7 = hl7.replaceAll("@Name","@LastName^@FirstName^@MiddleInitial");
        hl7 = hl7.replaceAll("@LastName", identifiedPatient.getLastName());
        hl7 = hl7.replaceAll("@FirstName", identifiedPatient.getFirstName());
        hl7 = hl7.replaceAll("@MiddleInitial", identifiedPatient.getMiddleName());
        hl7 = hl7.replaceAll("@BirthDateAndTime", birthDateAsString);
        hl7 = hl7.replaceAll("@Sex", identifiedPatient.getGender());
        hl7 = hl7.replaceAll("@Race", identifiedPatient.getRace());
        // The address written in PID comes from the organization, not from the patient.
        hl7 = hl7.replaceAll("@Address","@Street1^@City^@State^@ZipCode^United States");
        hl7 = hl7.replaceAll("@Street1", organization.getAddress().getStreet());
        hl7 = hl7.replaceAll("@City", organization.getAddress().getCity());
        hl7 = hl7.replaceAll("@State", organization.getAddress().getState());
        hl7 = hl7.replaceAll("@ZipCode", organization.getAddress().getZipCode());
        hl7 = hl7.replaceAll("@Phone", "(999) 999-9999");
        hl7 = hl7.replaceAll("@SSN", identifiedPatient.getSocialSecurityNumber());
        hl7 = hl7.replaceAll("@VisitLocation","SPIRIT^9999");
        hl7 = hl7.replaceAll("@AttendingDoctor","999999^DOE^JOHN");
        hl7 = hl7.replaceAll("@AdmittingDoctor","^DOE^JOHN");
        hl7 = hl7.replaceAll("@PatientType","I");
        hl7 = hl7.replaceAll("@VisitNumber", CaTIES_FormatUtils.formatIntegerAsDigitString(eventNumber, "0000000000000"));
        hl7 = hl7.replaceAll("@FinancialClass","XL");
        hl7 = hl7.replaceAll("@AdmitDateTime", reportDateAsStringWithoutSeconds);
        hl7 = hl7.replaceAll("@OrderControl","RE");
        hl7 = hl7.replaceAll("@PlacerOrderNumberWithId","SPIRIT-" + placerOrderNumber5Digits + "^SPIRIT^pmc" + placerOrderNumber7Digits);
        hl7 = hl7.replaceAll("@PlacerOrderNumber","SPIRIT-" + placerOrderNumber5Digits + "^SPIRIT");
        hl7 = hl7.replaceAll("@OrderStatus","CM");
        hl7 = hl7.replaceAll("@OrderDateTime", reportDateAsStringWithoutSeconds);
        hl7 = hl7.replaceAll("@OrderingProvider","^DOE^JANE");
        hl7 = hl7.replaceAll("@RequestedDateTime", reportDateAsStringWithoutSeconds);
        hl7 = hl7.replaceAll("@SpecimenReceivedDateTime", reportDateAsStringWithoutSeconds);
        hl7 = hl7.replaceAll("@SpecimenSource", "spirit");
        hl7 = hl7.replaceAll("@ResultRptStatusChngDateTime", reportDateAsStringWithoutSeconds);
        hl7 = hl7.replaceAll("@PlacerOrderId","pmc" + placerOrderNumber7Digits);
        hl7 = hl7.replaceAll("@Technician","999999^DOE^JOHN");

		return hl7;
	}

	/**
	 * Days from birth to the first visit, drawn from the cache's diagnosis mean and standard
	 * deviation.
	 */
	public Integer nextTimeToDiagnosis(){
		return nextGaussianDate(
				guassianParameterCache.getAvgTimeToDiagnosis(), 
				guassianParameterCache.getStdTimeToDiagnosis());
	}

	/**
	 * Days between one visit and the next, drawn from the cache's follow-up mean and standard
	 * deviation.
	 */
	public Integer nextTimeToFollowUp(){
		return nextGaussianDate(
				guassianParameterCache.getAvgTimeToFollowUp(), 
				guassianParameterCache.getStdTimeToFollowUp());
	}

	/**
	 * Scales a standard normal draw by std and shifts it by mean, then truncates toward zero. With
	 * mean 30 and std 10, a draw of 1.5 gives 45 days and a draw of -0.25 gives 27.5, which
	 * becomes 27. With mean 5 and std 10, a draw of -1 gives -5, which moves the date backwards.
	 */
	private Integer nextGaussianDate(Integer mean, Integer std) {
		Double accumulator;
		Integer result = 0;
		accumulator = randomGenerator.nextGaussian();
		accumulator *= std;
		accumulator += mean;
		result = new Double(accumulator).intValue();
		return result;
	}	
	
	/**
	 * The organ is chosen once per attempt, so all visits of a patient share it. The loop ends
	 * only after eventsPerPatient distinct strings have been collected. Duplicates are checked
	 * after negation removal, so two variants of one source section count as different.
	 */
	private ArrayList<String> generateOrganSpecificRandomSections() {
		ArrayList<String> randomSections = new ArrayList<String>();
		HashSet<String> usedRandomSections = new HashSet<String>();
		int numberOfVisitsAssigned = 0;

		SectionGenerator diagnosisTable = SectionGenerator.getInstance();
		String organ = diagnosisTable.getRandomOrgan(); 
		while (numberOfVisitsAssigned < getEventsPerPatient()) {
			String candidateSection = removeNegation(diagnosisTable.getSectionForOrgan(organ));
			if (!usedRandomSections.contains(candidateSection)) {
				usedRandomSections.add(candidateSection);
				randomSections.add(candidateSection);
				++numberOfVisitsAssigned;
			}
		}
		return randomSections;
	}

	private String removeNegation(String srcSection) {
		String randomSection = "";
		// Picks each of the three cases with roughly equal chance. Case 0 strips both phrases,
		// case 1 strips only the trailing " was not seen", and case 2 keeps the text unchanged.
		// For example, "Carcinoma was not seen" becomes "Carcinoma" in cases 0 and 1.
		switch (randomGenerator.nextInt(3)) {
		case 0:
			randomSection = srcSection.replaceAll(CONST_NEGATION_DISEASE, "");
			randomSection = randomSection.replaceAll(CONST_NEGATION_FINDING, "");
			break;
		case 1:
			randomSection = srcSection.replaceAll(CONST_NEGATION_DISEASE, "");
			break;
		default:
			randomSection = srcSection;
			break;
		}
		return randomSection;
	}

	/**
	 * A negative day count moves the date earlier.
	 */
	private DateTime nextRandomDateTime(DateTime lastDateTime, int days) {
		return lastDateTime.plusDays(days);
	}
	
	public Integer getEventsPerPatient() {
		return eventsPerPatient;
	}
	
	public void setEventsPerPatient(Integer eventsPerPatient) {
		this.eventsPerPatient = eventsPerPatient;
	}
	
	public IdentifiedPatientImpl getIdentifiedPatient() {
		return identifiedPatient;
	}
	
	public void setIdentifiedPatient(IdentifiedPatientImpl identifiedPatient) {
		this.identifiedPatient = identifiedPatient;
	}
	

	public DateTime getCurrentEventDate() {
		return currentEventDate;
	}

	public void setCurrentEventDate(DateTime currentEventDate) {
		this.currentEventDate = currentEventDate;
	}

	/**
	 * Injector method for the random generator.
	 * @param randomGenerator
	 */
	public void setRandomGenerator(Random randomGenerator) {
		this.randomGenerator = randomGenerator;
	}

	/**
	 * Injector method for the Gaussian timing parameters.
	 * @param guassianParameterCache
	 */
	public void setGuassianParameterCache(
			GuassianParameterCache guassianParameterCache) {
		this.guassianParameterCache = guassianParameterCache;
	}

	public void setOrganization(OrganizationImpl organization) {
		this.organization = organization;
	}

	public void setCurrentBirthDate(DateTime currentBirthDate) {
		this.currentBirthDate = currentBirthDate;
	}

	public String[] getSectionNames() {
		return sectionNames;
	}
	
	public void setSectionNames(String[] sectionNames) {
		this.sectionNames = sectionNames;
	}
	
	public void setSectionCodes(String[] sectionCodes) {
		this.sectionCodes = sectionCodes;
	}

	/**
	 * Returns the messages from the latest attempt. Each one starts with the header's leading
	 * newline and ends with an appended newline.
	 */
	@Override
	public String toString() {
		return writer.toString();
	}

	public int getEventNumber() {
		return eventNumber;
	}

	/**
	 * Lets a caller seed the counter so report, visit and order numbers keep rising from one
	 * patient to the next.
	 */
	public void setEventNumber(int eventNumber) {
		this.eventNumber = eventNumber;
	}

	public int getPatientNumber() {
		return patientNumber;
	}

	/**
	 * Used in the PID segment, both for the patient number and for the pmc-prefixed identifier.
	 */
	public void setPatientNumber(int patientNumber) {
		this.patientNumber = patientNumber;
	}

	public boolean[] getWhiteListMask() {
		return whiteListMask;
	}

	/**
	 * A true entry allows the section at the same index to produce an OBX line.
	 */
	public void setWhiteListMask(boolean[] whiteListMask) {
		this.whiteListMask = whiteListMask;
	}
}
