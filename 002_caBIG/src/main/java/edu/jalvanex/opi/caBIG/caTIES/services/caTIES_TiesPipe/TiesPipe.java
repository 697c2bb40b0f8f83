package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe;

import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.LanguageAnalyser;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The TiesPipe service implementation: runs the TIES text pipeline on a report and hands back
 * the annotated document. The pipeline is built on the first message from the GATE home and the
 * resource URLs the service was deployed with: reset, the two gazetteers, the section chunker,
 * sections, synoptic lines, codeable chunks, NobleCoder concepts, NegEx triggers, negation
 * context, the concept filter and the concept categorizer. The terminology is the GATE home's, and
 * a relative gate home or URL is taken from the working folder or the gate home.
 */
public class TiesPipe {

	private static final Logger logger = Logger.getLogger(TiesPipe.class);

	private String gateHome;
	private String creoleUrlName;
	private String caseInsensitiveGazetteerUrlName;
	private String caseSensitiveGazetteerUrlName;
	private String sectionChunkerUrlName;
	private String conceptFilterUrlName;
	private String negExUrlName;
	private String conceptCategorizerUrlName;

	private List<LanguageAnalyser> pipeline;

	/**
	 * Takes a &lt;Report name="..."&gt;&lt;Body&gt;text&lt;/Body&gt;&lt;/Report&gt; and returns
	 * the report as GATE document XML with the pipeline's annotations.
	 */
	public synchronized String processMessage(String message) throws RemoteException {
		Document document = null;
		try {
			if (pipeline == null)
				pipeline = createPipeline();
			Element report = new SAXBuilder().build(new StringReader(message)).getRootElement();
			document = Factory.newDocument(report.getChildText("Body"));
			document.setName(report.getAttributeValue("name"));
			for (LanguageAnalyser resource : pipeline) {
				resource.setDocument(document);
				resource.execute();
			}
			return document.toXml();
		} catch (Exception x) {
			logger.error("processMessage FAILED", x);
			throw new RemoteException(x.getMessage(), x);
		} finally {
			if (document != null)
				Factory.deleteResource(document);
		}
	}

	private List<LanguageAnalyser> createPipeline() throws Exception {
		File home = new File(gateHome).getAbsoluteFile();
		if (!Gate.isInitialised()) {
			Gate.setGateHome(home);
			Gate.setUserConfigFile(new File(home, "gate.xml"));
			Gate.init();
		}
		URL homeUrl = home.toURI().toURL();
		Gate.getCreoleRegister().registerDirectories(new URL(homeUrl, creoleUrlName));
		List<LanguageAnalyser> resources = new ArrayList<LanguageAnalyser>();
		resources.add(create("edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_Resetter"));
		resources.add(create("gate.creole.gazetteer.DefaultGazetteer", "listsURL",
				new URL(homeUrl, caseInsensitiveGazetteerUrlName), "caseSensitive", Boolean.FALSE));
		resources.add(create("gate.creole.gazetteer.DefaultGazetteer", "listsURL",
				new URL(homeUrl, caseSensitiveGazetteerUrlName), "caseSensitive", Boolean.TRUE));
		resources.add(create("gate.creole.Transducer", "grammarURL", new URL(homeUrl, sectionChunkerUrlName)));
		resources.add(create("edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_SectionizerPR"));
		resources.add(create("edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_SynopticDetectorPR"));
		resources.add(create("edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_CodeableChunkFinderPR"));
		resources.add(create("edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_NobleCoderPR", "terminologyUrl",
				"terminologies/TIES_Pathology"));
		resources.add(create("gate.creole.Transducer", "grammarURL", new URL(homeUrl, negExUrlName)));
		resources.add(create("edu.jalvanex.opi.caBIG.caTIES.creole.ContextFeatureTagger"));
		resources.add(create("gate.creole.Transducer", "grammarURL", new URL(homeUrl, conceptFilterUrlName)));
		resources.add(create("gate.creole.Transducer", "grammarURL", new URL(homeUrl, conceptCategorizerUrlName)));
		return resources;
	}

	/** Creates a resource from its registered description; pairs of name and value set parameters. */
	private LanguageAnalyser create(String className, Object... parameters) throws Exception {
		FeatureMap features = Factory.newFeatureMap();
		for (int i = 0; i < parameters.length; i += 2)
			features.put(parameters[i], parameters[i + 1]);
		return (LanguageAnalyser) Factory.createResource(className, features);
	}

	public void setGateHome(String gateHome) {
		this.gateHome = gateHome;
	}

	public void setCreoleUrlName(String creoleUrlName) {
		this.creoleUrlName = creoleUrlName;
	}

	public void setCaseInsensitiveGazetteerUrlName(String caseInsensitiveGazetteerUrlName) {
		this.caseInsensitiveGazetteerUrlName = caseInsensitiveGazetteerUrlName;
	}

	public void setCaseSensitiveGazetteerUrlName(String caseSensitiveGazetteerUrlName) {
		this.caseSensitiveGazetteerUrlName = caseSensitiveGazetteerUrlName;
	}

	public void setSectionChunkerUrlName(String sectionChunkerUrlName) {
		this.sectionChunkerUrlName = sectionChunkerUrlName;
	}

	public void setConceptFilterUrlName(String conceptFilterUrlName) {
		this.conceptFilterUrlName = conceptFilterUrlName;
	}

	public void setNegExUrlName(String negExUrlName) {
		this.negExUrlName = negExUrlName;
	}

	public void setConceptCategorizerUrlName(String conceptCategorizerUrlName) {
		this.conceptCategorizerUrlName = conceptCategorizerUrlName;
	}
}
