/*
 * Generates synthetic patients with pathology report events and writes them as HL7 text to a file,
 * and optionally writes a section-definition file first. Command-line options fill the settings.
 * execute then builds, in order, a data-source manager from the database settings, a fixed
 * organization, and a cache of Gaussian time parameters that reads through that manager. Each
 * patient gets a name from the organization abbreviation and the running patient number, a
 * Gaussian birth date, a random gender and race, and a descending SSN. One shared
 * PatientVisitGenerator, set up once with the section tables, random source and cache, then
 * produces that patient's events, and its text is appended to the HL7 file.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.datagen;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class Hl7Generator {

    private static final Logger logger = Logger.getLogger(Hl7Generator.class);

    /**
     * -1 marks the value as not given, and isMissingRequiredInputs rejects any negative, so both
     * counts must be supplied; zero passes the check.
     */
    private int numberOfPatients = -1;
    private Integer eventsPerPatient = -1;
    private boolean isSampling = true;
    /**
     * "UNSET" is a sentinel compared with equals in isMissingRequiredInputs and execute, so a
     * value given literally as UNSET is treated as not given.
     */
    private String hibernateConnectionUrl = "UNSET";
    private String hibernateUserName = "UNSET";
    private String hibernateUserPassword = "UNSET";
    private String hl7OutputFilePath = "UNSET";
    private String sectionBootStrapFilePath = "UNSET";

    /**
     * Unseeded and shared with the visit generator, so patient attributes and visit data draw from
     * one sequence that differs on each run.
     */
    private Random randomGenerator = new Random();
    private CaTIES_DataSourceManager datastoreManager;
    private GuassianParameterCache guassianParameterCache;
    private PatientVisitGenerator patientVisitGenerator = new PatientVisitGenerator();

    private OrganizationImpl organization;
    /**
     * generateSsn counts this down, so every generated patient consumes at least one value,
     * including patients later rejected for a future birth date.
     */
    private int socialSecurityNumber = 888776666;
    /**
     * Reset to patientStartIndex when generation starts and advanced only when a patient's visits
     * succeed.
     */
    private int patientNumber = 0;
    private int patientStartIndex = 500;
    private int eventStartIndex = 2500;
    /**
     * Origin for birth dates: each Gaussian draw is a day count added to this. In Joda's default
     * ISO chronology year 0 is a leap year, so an offset of 366 days lands on 1 January of year 1.
     */
    private DateTime timeZero = new DateTime(0,1,1,0,0,0,0);
    /**
     * Fixed when the object is built, so one run compares every birth date against the same
     * instant.
     */
    private DateTime timeNow = new DateTime(); // Default is now based on the system clock
    private DateTime minimumBirthDate = new DateTime(1900,1,1,0,0,0,0);
    /**
     * Set as a side effect of getRandomBirthDate and read after generateIdentifiedPatient returns,
     * to give the visit generator the same date as a DateTime.
     */
    private DateTime currentBirthDate;

    private FileWriter writerSectionBootStrapper;
    private FileWriter writerHl7;

    /**
     * Parallel with sectionCodes and whiteListMask: index i describes one section in all three.
     * The bootstrap loop indexes sectionCodes by the length of this array, so every added name
     * needs a matching entry in the other two.
     */
    private final String sectionNames[] = {
        "Clinical History",
        "Final Diagnosis",
        "Final Neuropathological Diagnosis",
        "Gross Description",
        "Microscopic Description",
        "Pre-Op Diagnosis",
        "Post-Op Diagnosis",
        "Procedure",
        "Comment",
        "Synoptic",
        "History",
        "Findings",
        "Comparison",
        "Examination",
        "Impression",
        "Technique",
        "Report Text",
    };
    /**
     * An empty string means the section has no source code and gets no bootstrap line. Nine of the
     * seventeen entries are non-empty.
     */
    private final String sectionCodes[] = {
        "CDX",
        "FIN",
        "ANK",
        "GDT",
        "MDT",
        "",
        "",
        "PNAME",
        "DXC",
        "SYNOP",
        "",
        "",
        "",
        "",
        "IMP",
        "",
        "",
    };
    /**
     * Handed to the visit generator along with the names and codes. It is true for Clinical
     * History, Final Diagnosis, Gross Description and Microscopic Description.
     */
    private final boolean whiteListMask[] = {
        true,
        true,
        false,
        true,
        true,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
    };

    /**
     * Every option arrives as a string and the setters convert it. Integer.valueOf throws
     * NumberFormatException on non-numeric text, and that is not caught here, since only
     * ParseException is. new Boolean yields true only for "true" in any letter case, and false for
     * anything else.
     */
    public static void main(String args[]) {
        Hl7Generator hl7Generator = new Hl7Generator();
        Options options = new Options();
        options.addOption("numberOfPatients", true, "Number of test patients to generate");
        options.addOption("patientStartIndex", true, "Starting index for patients");
        options.addOption("eventStartIndex", true, "Starting index for event");
        options.addOption("eventsPerPatient", true, "Number of events to generate per patient");
        options.addOption("isSampling", true, "Derive time ranges from clinical data");
        options.addOption("hibernateConnectionUrl", true, "Url to access database including port and database name");
        options.addOption("hibernateUserName", true, "User name to access the database");
        options.addOption("hibernateUserPassword", true, "User password to access the database");
        options.addOption("hl7OutputFilePath", true, "Location of the HL7 Output File");
        options.addOption("sectionBootStrapFilePath", true, "Location of section definitions file");
        CommandLineParser parser = new BasicParser();
        try {
        	CommandLine cmd = parser.parse(options, args);
        	if (cmd.hasOption("numberOfPatients")) {
        		hl7Generator.setNumberOfPatients(cmd.getOptionValue("numberOfPatients"));
        	}
        	if (cmd.hasOption("patientStartIndex")) {
        		hl7Generator.setPatientStartIndex(cmd.getOptionValue("patientStartIndex"));
        	}
        	if (cmd.hasOption("eventStartIndex")) {
        		hl7Generator.setEventStartIndex(cmd.getOptionValue("eventStartIndex"));
        	}
        	if (cmd.hasOption("eventsPerPatient")) {
        		hl7Generator.setEventsPerPatient(cmd.getOptionValue("eventsPerPatient"));
        	}
        	if (cmd.hasOption("isSampling")) {
        		hl7Generator.setSampling(new Boolean(cmd.getOptionValue("isSampling")));
        	}
        	if (cmd.hasOption("hibernateConnectionUrl")) {
        		hl7Generator.setHibernateConnectionUrl(cmd.getOptionValue("hibernateConnectionUrl"));
        	}
        	if (cmd.hasOption("hibernateUserName")) {
        		hl7Generator.setHibernateUserName(cmd.getOptionValue("hibernateUserName"));
        	}
        	if (cmd.hasOption("hibernateUserPassword")) {
        		hl7Generator.setHibernateUserPassword(cmd.getOptionValue("hibernateUserPassword"));
        	}
        	if (cmd.hasOption("hl7OutputFilePath")) {
        		hl7Generator.setHl7OutputFilePath(cmd.getOptionValue("hl7OutputFilePath"));
        	}
        	if (cmd.hasOption("sectionBootStrapFilePath")) {
        		hl7Generator.setSectionBootStrapFilePath(cmd.getOptionValue("sectionBootStrapFilePath"));
        	}
        	// The section file path, both start indexes and the sampling flag are optional and
        	// keep their defaults. Without the other inputs, only the help text is printed.
        	if (hl7Generator.isMissingRequiredInputs()) {
                usage(hl7Generator, options);
        	} else {
            	hl7Generator.tryExecute();
        	}
        } catch (ParseException e) {
            usage(hl7Generator, options);
        }
    }

    private static void usage(Hl7Generator hl7Generator, Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(hl7Generator.getClass().getSimpleName(), options);
    }

    /**
     * Zero patients or zero events passes, so a run can produce an HL7 file with no patients.
     */
    private boolean isMissingRequiredInputs() {
    	if (getNumberOfPatients() < 0
    			|| getEventsPerPatient() < 0
    			|| getHibernateConnectionUrl().equals("UNSET")
    			|| getHibernateUserName().equals("UNSET")
    			|| getHibernateUserPassword().equals("UNSET")
    			|| getHl7OutputFilePath().equals("UNSET")
    	) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * An IOException from either file is printed to standard error and not rethrown, so main ends
	 * normally.
	 */
	public void tryExecute() {
        try {
        	execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. The cache reads through the datastore manager, and patient names need the
     * organization. The bootstrap file, when asked for, is closed before the HL7 file is opened.
     */
    public void execute() throws IOException {
    	establishDataStoreManager();
    	establishOrganization();
    	establishTimeDistributions();
    	// the section bootstrap file is written only when its path is given
    	if (!getSectionBootStrapFilePath().equals("UNSET")) {
    	openSectionBootStrapFile();
    		generateSectionBootStrapFile();
    	closeSectionBootStrapFile();
    	}
    	openHl7OutputFile();
    		generatePatientsAndEvents();
    	closeHl7OutputFile();
    }

    /**
     * Each written line joins the name, code, document type and three flags with " | ". For
     * example, index 0 gives "Clinical History | CDX | PATHOLOGY | true | true | false". Entries
     * with an empty code write nothing.
     */
    private void generateSectionBootStrapFile() throws IOException {
        // Only sections that have a source code are written out
        for (int idx = 0; idx < sectionNames.length ; idx++ ) {
            String sectionName = sectionNames[idx];
            String sourceSectionHeader = singleBracket(sectionName);
            String docType = "PATHOLOGY";
            boolean code = true;
            boolean index = true;
            boolean histogram = false;
            String bar = " | ";
            String line = sectionName
            		+ bar + sourceSectionHeader
            		+ bar + docType
            		+ bar + code
            		+ bar + index
            		+ bar + histogram;
            if (sectionCodes[idx].length() > 0) {
                sourceSectionHeader = sectionCodes[idx];
                line = sectionName
                    + bar + sourceSectionHeader
                    + bar + docType
                    + bar + code
                    + bar + index
                    + bar + histogram;
                writerSectionBootStrapper.write(line + "\n");
            }
        }
    }

    /**
     * Removes at most one bracket at each end and then wraps the text. For example, "[Procedure"
     * and "Procedure" both become "[Procedure]", while "[[X]]" comes back unchanged as "[[X]]".
     */
    private String singleBracket(String sourceSectionHeader) {
        sourceSectionHeader = sourceSectionHeader.replaceAll("^\\[", ""); // strip leading bracket if any
        sourceSectionHeader = sourceSectionHeader.replaceAll("\\]$", ""); // strip trailing brace if any
        sourceSectionHeader = "[" + sourceSectionHeader + "]"; // put back with one each
        return sourceSectionHeader;
    }

	/**
	 * Only copies the three database settings. The cache receives this manager in
	 * establishTimeDistributions, which is why this step runs first.
	 */
	private void establishDataStoreManager() {
        datastoreManager = new CaTIES_DataSourceManager();
        datastoreManager.setHibernateConnectionUrl(getHibernateConnectionUrl());
        datastoreManager.setHibernateUserName(getHibernateUserName());
        datastoreManager.setHibernateUserPassword(getHibernateUserPassword());
	}

	/**
	 * All values are fixed. Within this class only the abbreviation is read, lowercased into
	 * patient names. The whole object is also passed to the visit generator.
	 */
	private void establishOrganization() {
        OrganizationImpl org = new OrganizationImpl();
        org.setName("Example Research Institute");
        org.setAbbreviationName("EXRI");
        org.setPublicIP("caties.example");
        org.setPrivateIP("203.0.113.73");
        org.setPublicHTTPPort("80");
        org.setPrivateHTTPPort("90");
        org.setAddress(new AddressImpl());
        org.getAddress().setCity("Exampleville");
        org.getAddress().setCountry("US");
        org.getAddress().setEmailAddress("contact@datagen.example");
        org.getAddress().setPhoneNumber("5550100000");
        org.getAddress().setState("PA");
        org.getAddress().setStreet("100 Example Street");
        org.getAddress().setZipCode("00000");
        setOrganization(org);
	}

	/**
	 * The sampling flag must be set before initialize. The cache's text form is printed to
	 * standard output.
	 */
	private void establishTimeDistributions() {
		guassianParameterCache = new GuassianParameterCache();
		guassianParameterCache.setDatastoreManager(datastoreManager);
		guassianParameterCache.setSampling(isSampling() == true);
		guassianParameterCache.initialize();
		System.out.println(guassianParameterCache);
	}

	/**
	 * FileWriter truncates an existing file and uses the platform default encoding. The same holds
	 * for the HL7 file.
	 */
	private void openSectionBootStrapFile() throws IOException {
        File f = new File(getSectionBootStrapFilePath());
        writerSectionBootStrapper = new FileWriter(f);
	}

	private void closeSectionBootStrapFile() throws IOException {
		writerSectionBootStrapper.flush();
		writerSectionBootStrapper.close();
	}

	private void openHl7OutputFile() throws IOException {
		File f = new File(getHl7OutputFilePath());
        writerHl7 = new FileWriter(f);
	}

	private void closeHl7OutputFile() throws IOException {
        writerHl7.flush();
        writerHl7.close();
	}

	/**
	 * The tables, random source, cache, organization, event count and starting event number are
	 * set once. Inside the loop, only the patient, patient number and birth date change.
	 */
	private void generatePatientsAndEvents() throws IOException {
		patientVisitGenerator.setSectionNames(sectionNames);
		patientVisitGenerator.setSectionCodes(sectionCodes);
		patientVisitGenerator.setWhiteListMask(whiteListMask);
		patientVisitGenerator.setRandomGenerator(randomGenerator);
		patientVisitGenerator.setGuassianParameterCache(guassianParameterCache);
		patientVisitGenerator.setOrganization(organization);
		patientVisitGenerator.setEventsPerPatient(getEventsPerPatient());
		patientVisitGenerator.setEventNumber(getEventStartIndex());
		patientNumber = getPatientStartIndex();
		// Runs until patientNumber reaches start plus count. For example, start 500 and count 3
		// produce patients 500, 501 and 502. A rejected or failed attempt does not advance the
		// number, so the next pass draws a fresh patient under the same number.
		while (patientNumber < numberOfPatients + getPatientStartIndex()) {
            IdentifiedPatientImpl identifiedPatient = generateIdentifiedPatient();
            // A birth date after the moment this object was built is rejected. In this loop,
            // continue jumps to the loop condition and redraws.
            if (identifiedPatient.getBirthDate().after(timeNow.toDate())) {
            	continue;
            }
            patientVisitGenerator.setIdentifiedPatient(identifiedPatient);
            patientVisitGenerator.setPatientNumber(patientNumber);
            patientVisitGenerator.setCurrentBirthDate(currentBirthDate);
            // Text is appended only on success. On failure nothing is written for this attempt,
            // and the SSN it consumed is not reused.
            boolean isSuccess = patientVisitGenerator.execute();
            if (isSuccess) {
                writerHl7.append(patientVisitGenerator.toString());
                patientNumber++;
            } else {
                System.out.println("Giving up on birthday of " + currentBirthDate);
            }
    	}
	}

	private IdentifiedPatientImpl generateIdentifiedPatient() {
		logger.debug("\nPatient #"+patientNumber+"\n");
		IdentifiedPatientImpl identifiedPatient = new IdentifiedPatientImpl();
		String abbrv = organization.getAbbreviationName().toLowerCase();
		// The name is "patient_" plus the lowercased abbreviation plus the formatted number. It
		// serves as first, middle and last name and as medical record number.
		String idxAsString = CaTIES_FormatUtils.formatIntegerAsDigitString(patientNumber, "000");
		String name = "patient_" + abbrv + "_" + idxAsString;
		identifiedPatient.setFirstName(name);
		identifiedPatient.setLastName(name);
		identifiedPatient.setMiddleName(name);
		identifiedPatient.setBirthDate(getRandomBirthDate());
		identifiedPatient.setGender(getRandomGender());
		identifiedPatient.setRace(getRandomRace());
		identifiedPatient.setMedicalRecordNumber(name);
		identifiedPatient.setSocialSecurityNumber(generateSsn());
		return identifiedPatient;
	}

	private String getRandomGender() {
		// nextInt(2) returns 0 or 1 with equal chance, so about half the patients are F.
		// getRandomRace splits W and B the same way.
		int genderPicker = randomGenerator.nextInt(2);
		return genderPicker == 0 ? "F" : "M";
	}

	private String getRandomRace() {
		int racePicker = randomGenerator.nextInt(2);
		return racePicker == 0 ? "W" : "B";
	}

	/**
	 * Redraws until the date is not before minimumBirthDate. Dates after timeNow pass here and are
	 * rejected by the caller instead. currentBirthDate holds the last accepted draw.
	 */
	private Date getRandomBirthDate() {
        Integer daysTillBirthDate = nextBirthDate();
        currentBirthDate = timeZero.plusDays(daysTillBirthDate);
        while (currentBirthDate.isBefore(minimumBirthDate)) {
            daysTillBirthDate = nextBirthDate();
            currentBirthDate = timeZero.plusDays(daysTillBirthDate);
        }
		return currentBirthDate.toDate();
	}

    /**
     * The cache's mean and deviation are read as day counts, because the result is added to
     * timeZero as days.
     */
    public Integer nextBirthDate() {
    	return nextGaussianDate(guassianParameterCache.getAvgBirthDate(), guassianParameterCache.getStdBirthDate());
    }

	// Draws a day offset from a normal distribution with the given mean and deviation
	private Integer nextGaussianDate(Integer mean, Integer std) {
        // Scales a standard normal draw by std and shifts it by mean. For example, a mean of
        // 700000, std of 10000 and a draw of 1.5 give 715000. intValue then truncates toward zero,
        // so 715000.9 becomes 715000.
        double accumulator = randomGenerator.nextGaussian();
        accumulator *= std;
        accumulator += mean;
        return new Double(accumulator).intValue();
	}

    private String generateSsn() {
        String ssnAsString = null;
        // The post-decrement formats the current value and then lowers the field, so the next call
        // starts one below. Values judged invalid are skipped but still consumed.
        do { // Count down until a valid SSN is found
            ssnAsString = CaTIES_FormatUtils.formatIntegerAsDigitString(socialSecurityNumber--, "000000000");
        } while (GeneralUtilities.isSSNInvalid(ssnAsString));
        return ssnAsString;
    }

	public String getHibernateConnectionUrl() {
		return hibernateConnectionUrl;
	}

	public void setHibernateConnectionUrl(String hibernateConnectionUrl) {
		this.hibernateConnectionUrl = hibernateConnectionUrl;
	}

	public String getHibernateUserName() {
		return hibernateUserName;
	}

	public void setHibernateUserName(String hibernateUserName) {
		this.hibernateUserName = hibernateUserName;
	}

	public String getHibernateUserPassword() {
		return hibernateUserPassword;
	}

	public void setHibernateUserPassword(String hibernateUserPassword) {
		this.hibernateUserPassword = hibernateUserPassword;
	}

	public String getHl7OutputFilePath() {
		return hl7OutputFilePath;
	}

	public void setHl7OutputFilePath(String hl7OutputFilePath) {
		this.hl7OutputFilePath = hl7OutputFilePath;
	}

	public OrganizationImpl getOrganization() {
		return organization;
	}

	public void setOrganization(OrganizationImpl o) {
		this.organization = o;
	}

	public int getNumberOfPatients() {
		return numberOfPatients;
	}

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text, and a negative value
     * leaves the generator reported as missing inputs.
     */
    public void setNumberOfPatients(String numberOfPatientsAsString) {
    	int numberOfPatients = Integer.valueOf(numberOfPatientsAsString);
        this.numberOfPatients = numberOfPatients;
	}

	/**
	 * Boxed, but isMissingRequiredInputs unboxes it for the less-than-zero check, so it must not
	 * be null.
	 */
	public Integer getEventsPerPatient() {
		return eventsPerPatient;
	}

	public void setEventsPerPatient(String eventsPerPatientAsString) {
        Integer eventsPerPatient = Integer.valueOf(eventsPerPatientAsString);
        this.eventsPerPatient = eventsPerPatient;
	}

	public boolean isSampling() {
		return isSampling;
	}

	public void setSampling(boolean isSampling) {
		this.isSampling = isSampling;
	}

	public int getPatientStartIndex() {
		return patientStartIndex;
	}

	public void setPatientStartIndex(String patientStartIndexAsString) {
		int patientStartIndex = Integer.valueOf(patientStartIndexAsString);
		this.patientStartIndex = patientStartIndex;
	}

	public String getSectionBootStrapFilePath() {
		return sectionBootStrapFilePath;
	}

	public void setSectionBootStrapFilePath(String sectionBootStrapFilePath) {
		this.sectionBootStrapFilePath = sectionBootStrapFilePath;
	}

	public int getEventStartIndex() {
		return eventStartIndex;
	}

	public void setEventStartIndex(String eventStartIndexAsString) {
		this.eventStartIndex = Integer.valueOf(eventStartIndexAsString);
	}

	/**
	 * Returns the internal array itself, so changes made by a caller affect later generation runs.
	 */
	public boolean[] getWhiteListMask() {
		return whiteListMask;
	}

}
