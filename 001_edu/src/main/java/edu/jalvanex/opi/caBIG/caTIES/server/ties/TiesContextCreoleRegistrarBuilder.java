/*
 * Starts GATE from a configured home directory, then fills its CREOLE register with the ANNIE
 * plugin directory and with hand-built ResourceData entries for the pipeline's processing
 * resources. setGateHome must be called before execute, because initializeGate copies gateHome
 * into the system properties that Gate.init reads, and the register is fetched only after that
 * init. Each setup method builds a ResourceData holding a jar name, a display name, a class and a
 * ParameterList of Parameter descriptions, then puts it into the shared creoleRegister field keyed
 * by the class's fully qualified name. Once execute has run, getCreoleRegister returns the filled
 * register.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.ties;

import edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_CodeableChunkFinderPR;
import edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_NobleCoderPR;
import edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_Resetter;
import edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_SectionizerPR;
import edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_SynopticDetectorPR;
import edu.jalvanex.opi.caBIG.caTIES.creole.ContextFeatureTagger;

import gate.CreoleRegister;
import gate.Factory;
import gate.Gate;
import gate.creole.Parameter;
import gate.creole.ParameterList;
import gate.creole.ResourceData;
import gate.creole.ResourceInstantiationException;
import gate.creole.gazetteer.DefaultGazetteer;
import gate.creole.splitter.SentenceSplitter;
import gate.creole.tokeniser.DefaultTokeniser;
import gate.util.GateException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 *  This class generates a registry of the plugins used with the
 *  TIES CONTEXT pipeline file.
 */
public class TiesContextCreoleRegistrarBuilder {

	/**
	 * Assigned in execute from Gate.getCreoleRegister() right after GATE starts; it stays null
	 * until then, and every setup method writes into it.
	 */
	private CreoleRegister creoleRegister;
	/**
	 * Root directory for gate.home and the parent directory of gate.xml and gate.session; it must
	 * be set through setGateHome before execute, since System.setProperty throws
	 * NullPointerException for a null value.
	 */
	private String gateHome;

	/**
	 * GATE is initialised first because the register and Gate.getGateHome are read from it; the
	 * ANNIE directory is registered next, then the six resource descriptions are put in one by
	 * one, each under its own class-name key.
	 */
	public void execute() throws Exception {
		initializeGate();
		creoleRegister = Gate.getCreoleRegister();

		// An empty resource name makes the path end at the ANNIE directory itself, so with a GATE
		// home of /opt/gate and that directory present the result is
		// "file:/opt/gate/plugins/ANNIE/".
		String annieDirectoryPath = getUrlPathForResource("ANNIE", "");

		// registerDirectories takes a URL, so the "file:" string is parsed back into one; the
		// value is null if the string fails to parse as a URI.
		URL annieUrl = deriveUrlFromDirectoryPath(annieDirectoryPath);

		// Registers the whole ANNIE plugin directory, so its resources become known to the
		// register alongside the entries put in by hand below.
		creoleRegister.registerDirectories(annieUrl);

		setupResetterPR();

		setupSynopticDetector();

		setupCodeableChunkFinderPR();

		setupNobleCoderPR();

		setupContextPR();

		setupSectionizerPR();
	}

	/**
	 * Parses the string as a URI and converts it to a URL. A MalformedURLException is wrapped in a
	 * ResourceInstantiationException and rethrown, while a URISyntaxException only prints its
	 * stack trace and leaves the method returning null, which then reaches registerDirectories in
	 * execute.
	 */
	private URL deriveUrlFromDirectoryPath(String directoryPath)
			throws ResourceInstantiationException {
		URL url = null;

		try {
			URI result = new URI(directoryPath);
			url = result.toURL();
		} catch (MalformedURLException e) {
			throw new ResourceInstantiationException(e);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Builds the file location gateHome/plugins/<pluginName>/<resourceName>, turns it into a URL
	 * through File.toURI, keeps only the path part, and puts a "file:" scheme in front so
	 * deriveUrlFromDirectoryPath can parse it as an absolute URI. On a MalformedURLException the
	 * trace is printed and null is returned.
	 */
	private String getUrlPathForResource(String pluginName, String resourceName) {

		File listsFile = new File(Gate.getGateHome() + "/plugins/" + pluginName
				+ "/" + resourceName);
		String result = null;
		try {
			// getPath drops the scheme, so "file:/opt/gate/plugins/ANNIE/" becomes
			// "/opt/gate/plugins/ANNIE/" and the prefix is added back below.
			result = listsFile.toURI().toURL().getPath();

			if (!result.startsWith("file:")) {
				result = "file:" + result;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * All three properties are set before Gate.init so that it picks them up. The user config and
	 * session files sit directly in gateHome; for example, a gateHome of /opt/gate on Unix gives
	 * /opt/gate/gate.xml and /opt/gate/gate.session.
	 */
	private void initializeGate() throws GateException {
		System.setProperty("gate.home", gateHome);
		System.setProperty("gate.user.config", gateHome + File.separator
				+ "gate.xml");

		System.setProperty("gate.user.session", gateHome + File.separator
				+ "gate.session");

		Gate.init();
	}

	/**
	 * Describes the tokeniser, sentence splitter and gazetteer by hand through the three
	 * setupAnnie methods, in that order.
	 */
	private void setUpAnnieExplicitly() {

		setupAnnieEnglishTokeniserPR();

		setupAnnieSentenceSplitterPR();

		setupAnnieGazetteer();

	}

	/**
	 * Describes the resetter with a single runtime parameter, the document. The class object is
	 * attached directly as well as by name, and the entry is keyed by that name.
	 */
	private void setupResetterPR() {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("caties.jar");

		resourceData.setName("CaTIES Resetter");
		resourceData.setClassName(CaTIES_Resetter.class.getName());
		resourceData.setResourceClass(CaTIES_Resetter.class);

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be processed");
		// A runtime parameter is supplied for each document run, not fixed when the resource is
		// created.
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		// Each entry gets its own empty feature map, not one shared between resources.
		resourceData.setFeatures(Factory.newFeatureMap());

		// The key is the fully qualified class name, the same string passed to setClassName, so
		// lookups by class find this description.
		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the ANNIE tokeniser by class name only, with no class object attached. The
	 * document and an optional output annotation set are runtime parameters; the rules file, the
	 * post-processing grammar and the encoding are creation-time parameters with defaults.
	 */
	private void setupAnnieEnglishTokeniserPR() {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("gate.jar");

		resourceData.setName("ANNIE English Tokeniser");
		resourceData.setClassName(DefaultTokeniser.class.getName());

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be tokenised");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("annotationSetName");
		parameter
				.setComment("The annotation set to be used for the generated annotations");
		parameter.setRuntime(true);
		parameter.setOptional(true);
		parameter.setTypeName("java.lang.String");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("tokeniserRulesURL");
		// The default is a relative path string; the rules file is taken from here only when no
		// other URL is supplied at creation.
		parameter.setDefaultValueString("resources/tokeniser/DefaultTokeniser.rules");
		parameter.setComment("The URL to the rules file");
		parameter.setTypeName("java.net.URL");
		// runtime false marks a creation-time parameter, so changing the rules later means
		// creating the tokeniser again.
		parameter.setRuntime(false);
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("transducerGrammarURL");
		parameter.setDefaultValueString("resources/tokeniser/postprocess.jape");
		parameter.setComment("The URL to the postprocessing transducer");
		parameter.setTypeName("java.net.URL");
		parameter.setRuntime(false);
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("encoding");
		parameter.setDefaultValueString("UTF-8");
		parameter.setComment("The encoding used for reading the definitions");
		parameter.setTypeName("java.lang.String");
		parameter.setRuntime(false);
		parameters.add(parameter);

		// Icon name the GATE user interface shows for this resource type.
		resourceData.setIcon("tokeniser");

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the ANNIE gazetteer. Runtime parameters cover the document, the optional
	 * annotation set and the whole-word and longest-match switches; the others, such as case
	 * sensitivity and encoding, carry defaults.
	 */
	private void setupAnnieGazetteer() {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("gate.jar");

		resourceData.setName("ANNIE Gazetteer");
		resourceData.setClassName(DefaultGazetteer.class.getName());
		resourceData.setComment("A list lookup component.");

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be tokenised");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("gazetteerFeatureSeparator");
		parameter
				.setComment("The character used to separate features for entries in gazetteer lists. Accepts strings like "
						+ "&quot;\t&quot;"
						+ " and will unescape it to the relevant character. If not specified, this gazetteer does not support extra features.");
		// Optional, so the gazetteer can be created without a feature separator; per its own
		// comment, extra features in list entries are then not supported.
		parameter.setOptional(true);
		parameter.setTypeName("java.lang.String");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("gazetteerFeatureSeparator");
		parameter.setComment("The URL to the file with list of lists");
		parameter.setDefaultValueString("resources/gazetteer/lists.def");
		parameter.setTypeName("java.net.URL");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("caseSensitive");
		parameter.setComment("Should this gazetteer diferentiate on case?");
		parameter.setDefaultValueString("resources/gazetteer/lists.def");
		parameter.setTypeName("java.lang.Boolean");
		parameter.setDefaultValueString("false");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("encoding");
		parameter.setComment("The encoding used for reading the definitions");
		parameter.setDefaultValueString("resources/gazetteer/lists.def");
		parameter.setTypeName("java.lang.String");
		parameter.setDefaultValueString("UTF-8");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("annotationSetName");
		parameter
				.setComment("The annotation set to be used for the generated annotations");
		parameter.setRuntime(true);
		parameter.setOptional(true);
		parameter.setTypeName("java.lang.String");
		parameter.setDefaultValueString("UTF-8");
		parameters.add(parameter);

		// Defaults to true, so only whole words match unless a run sets it to false.
		parameter = new Parameter(null);
		parameter.setName("wholeWordsOnly");
		parameter
				.setComment("Should this gazetteer only match whole words?");
		parameter.setRuntime(true);
		parameter.setOptional(true);
		parameter.setTypeName("java.lang.Boolean");
		parameter.setDefaultValueString("true");
		parameters.add(parameter);

		// Also defaults to true, so by default only the longest match from each offset is kept.
		parameter = new Parameter(null);
		parameter.setName("longestMatchOnly");
		parameter
				.setComment("Should this gazetteer only match the longest string starting from any offset?");
		parameter.setRuntime(true);
		parameter.setTypeName("java.lang.Boolean");
		parameter.setDefaultValueString("true");
		parameters.add(parameter);

		resourceData.setIcon("gazetteer");

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the ANNIE sentence splitter. It reads Token annotations from inputASName and
	 * writes Sentence and Split annotations to outputASName; both names are optional runtime
	 * values. Its list definition and grammar URLs are optional with relative defaults.
	 */
	private void setupAnnieSentenceSplitterPR() {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("gate.jar");

		resourceData.setName("ANNIE Sentence Splitter");
		resourceData.setClassName(SentenceSplitter.class.getName());

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be tokenised");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		// The named set must already hold Token annotations, so the tokeniser has to run before
		// the splitter on the same set.
		parameter = new Parameter(null);
		parameter.setName("inputASName");
		parameter
				.setComment("The annotation set to be used as input that must contain 'Token' annotations");
		parameter.setRuntime(true);
		parameter.setOptional(true);
		parameter.setTypeName("java.lang.String");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("outputASName");
		parameter
				.setComment("The annotation set to be used as output for 'Sentence' and 'Split' annotations");
		parameter.setRuntime(true);
		parameter.setOptional(true);
		parameter.setTypeName("java.lang.String");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("encoding");
		parameter.setDefaultValueString("UTF-8");
		parameter.setComment("The encoding used for reading the definition files");
		parameter.setTypeName("java.lang.String");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("gazetteerListsURL");
		parameter.setDefaultValueString("resources/sentenceSplitter/gazetteer/lists.def");
		parameter
				.setComment("The URL to the custom list lookup definition file");
		parameter.setOptional(true);
		parameter.setTypeName("java.net.URL");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("transducerURL");
		parameter.setDefaultValueString("resources/sentenceSplitter/grammar/main.jape");
		parameter.setComment("The URL to the custom Jape grammar file");
		parameter.setOptional(true);
		parameter.setTypeName("java.net.URL");
		parameters.add(parameter);

		resourceData.setIcon("sentence-splitter");

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the codeable chunk finder with the same two runtime parameters as the synoptic
	 * detector, context and sectionizer entries: the required document and an optional Boolean
	 * debugging switch.
	 */
	private void setupCodeableChunkFinderPR() throws Exception {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("caties.jar");

		resourceData.setName("CaTIES CodeableChunkFinderPR");
		resourceData
				.setClassName(CaTIES_CodeableChunkFinderPR.class.getName());
		resourceData.setResourceClass(CaTIES_CodeableChunkFinderPR.class);

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be processed");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameter = new Parameter(null);
		// Optional with no default, so a run may leave diagnostics unset.
		parameter.setName("debugging");
		parameter.setComment("Are diagnostic messages shown?");
		parameter.setOptional(true);
		parameter.setRuntime(true);
		parameter.setTypeName("java.lang.Boolean");
		parameters.add(parameter);

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the synoptic detector from caties.jar, attaching its class object and the usual
	 * document and optional debugging parameters.
	 */
	private void setupSynopticDetector() {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("caties.jar");

		resourceData.setName("CaTIES Synoptic Detector");
		resourceData.setClassName(CaTIES_SynopticDetectorPR.class.getName());
		resourceData.setResourceClass(CaTIES_SynopticDetectorPR.class);

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be processed");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("debugging");
		parameter.setComment("Are diagnostic messages shown?");
		parameter.setOptional(true);
		parameter.setRuntime(true);
		parameter.setTypeName("java.lang.Boolean");
		parameters.add(parameter);

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the NobleCoder resource. Besides the document and debugging parameters, it needs a
	 * terminology location supplied at run time.
	 */
	private void setupNobleCoderPR() throws Exception {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("caties.jar");

		resourceData.setName("CaTIES NobleCoder");
		resourceData.setClassName(CaTIES_NobleCoderPR.class.getName());
		resourceData.setResourceClass(CaTIES_NobleCoderPR.class);

		ParameterList parameterList = new ParameterList();

		List<Parameter> parameters = new ArrayList<Parameter>();

		Parameter parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be processed");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameter = new Parameter(null);
		// The location is typed as a plain String, not a URL, so it is passed on as text; it is
		// required, but the default below applies when no value is given.
		parameter.setName("terminologyUrl");
		parameter.setComment("Location of the terminology cache");
		parameter.setRuntime(true);
		// Default terminology location, used when a run supplies no value of its own.
		parameter.setDefaultValueString("file:/E:/terminologies/TIES_Pathology");
		parameter.setOptional(false);
		parameter.setTypeName("java.lang.String");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("debugging");
		parameter.setComment("Are diagnostic messages shown?");
		parameter.setOptional(true);
		parameter.setRuntime(true);
		parameter.setTypeName("java.lang.Boolean");
		parameters.add(parameter);

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the context feature tagger, with the same document and debugging parameters as the
	 * CaTIES resources.
	 */
	private void setupContextPR() {

		ResourceData resourceData = new ResourceData();

		// This resource names its own jar, unlike the resources registered from caties.jar.
		resourceData.setJarFileName("contextfeaturetagger.jar");

		resourceData.setName("CaTIES Context PR");
		resourceData.setClassName(ContextFeatureTagger.class.getName());
		resourceData.setResourceClass(ContextFeatureTagger.class);

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be processed");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("debugging");
		parameter.setComment("Are diagnostic messages shown?");
		parameter.setOptional(true);
		parameter.setRuntime(true);
		parameter.setTypeName("java.lang.Boolean");
		parameters.add(parameter);

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/**
	 * Describes the sectionizer, the last entry that execute puts into the register, with the
	 * document and optional debugging parameters.
	 */
	private void setupSectionizerPR() {

		ResourceData resourceData = new ResourceData();

		resourceData.setJarFileName("caties.jar");

		resourceData.setName("CaTIES SectionizerPR");
		resourceData.setClassName(CaTIES_SectionizerPR.class.getName());
		resourceData.setResourceClass(CaTIES_SectionizerPR.class);

		ParameterList parameterList = new ParameterList();
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter parameter;

		parameter = new Parameter(null);
		parameter.setName("document");
		parameter.setComment("The document to be processed");
		parameter.setRuntime(true);
		parameter.setTypeName("gate.Document");
		parameters.add(parameter);

		parameter = new Parameter(null);
		parameter.setName("debugging");
		parameter.setComment("Are diagnostic messages shown?");
		parameter.setOptional(true);
		parameter.setRuntime(true);
		parameter.setTypeName("java.lang.Boolean");
		parameters.add(parameter);

		parameterList.addAll(parameters);
		resourceData.setParameterList(parameterList);

		resourceData.setFeatures(Factory.newFeatureMap());

		creoleRegister.put(resourceData.getClassName(), resourceData);
	}

	/* Getters and Setters */

	public void setGateHome(String gateHome) {
		// Has to be called before execute, since initializeGate reads this value straight into the
		// system properties.
		this.gateHome = gateHome;
	}

	public CreoleRegister getCreoleRegister() {
		// Returns null until execute has assigned the register; afterwards it returns the same
		// register GATE holds, with all entries put in above.
		return creoleRegister;
	}
}
