/*
 * Codes the text of each CodeableChunk with a NobleCoder and adds a Concept annotation for every
 * mention it returns. Each annotation carries the mention's code, type, name and semantic type,
 * and the covered text. The coder is built on the first execute and kept across documents until
 * terminologyUrl changes. When a document has no CodeableChunk annotations, nothing is coded.
 */
package edu.jalvanex.opi.caBIG.caTIES.creole;

import edu.pitt.coder.NobleCoder;

import gate.Annotation;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Codes each CodeableChunk with NobleCoder over the terminology at terminologyUrl (a relative
 * location is taken from the GATE home). Every concept found becomes a Concept annotation with
 * its cui, tui, cn (concept name), sty (semantic type) and term (the words of the text).
 */
public class CaTIES_NobleCoderPR extends AbstractLanguageAnalyser {

	private static final Logger logger = Logger.getLogger(CaTIES_NobleCoderPR.class);

	private String terminologyUrl;
	private Boolean debugging = Boolean.FALSE;
	private NobleCoder coder;
	private String coderTerminologyUrl;

	public void execute() throws ExecutionException {
		try {
			// Rebuilding only when the URL has changed spares reloading the terminology for every
			// document.
			if (coder == null || !terminologyUrl.equals(coderTerminologyUrl)) {
				// A relative terminologyUrl is resolved against the GATE home directory; an
				// absolute URL is used as it is.
				URL terminology = new URL(Gate.getGateHome().toURI().toURL(), terminologyUrl);
				// A File from a URI needs a file: URL, so the terminology must lie on a local
				// disk.
				coder = new NobleCoder(new File(terminology.toURI()));
				coderTerminologyUrl = terminologyUrl;
			}
			String text = document.getContent().toString();
			for (Annotation chunk : document.getAnnotations().get("CodeableChunk").inDocumentOrder()) {
				long chunkStart = chunk.getStartNode().getOffset().longValue();
				// Mention offsets are relative to the chunk text, and chunkStart shifts them to
				// document offsets; a chunk at 100 with a mention from 5 to 12 gives a Concept
				// over 105 to 112.
				for (NobleCoder.Mention mention : coder.code(text.substring((int) chunkStart, chunk.getEndNode()
						.getOffset().intValue()))) {
					FeatureMap features = Factory.newFeatureMap();
					features.put("cui", mention.code);
					features.put("tui", mention.tui);
					features.put("cn", mention.name);
					features.put("sty", mention.semanticType);
					features.put("term", text.substring((int) chunkStart + mention.start, (int) chunkStart
							+ mention.end));
					document.getAnnotations().add(Long.valueOf(chunkStart + mention.start),
							Long.valueOf(chunkStart + mention.end), "Concept", features);
					if (Boolean.TRUE.equals(debugging))
						logger.debug("Concept " + features);
				}
			}
		} catch (Exception x) {
			throw new ExecutionException(x);
		}
	}

	public void setTerminologyUrl(String terminologyUrl) {
		this.terminologyUrl = terminologyUrl;
	}

	public String getTerminologyUrl() {
		return terminologyUrl;
	}

	public void setDebugging(Boolean debugging) {
		this.debugging = debugging;
	}

	public Boolean getDebugging() {
		return debugging;
	}
}
