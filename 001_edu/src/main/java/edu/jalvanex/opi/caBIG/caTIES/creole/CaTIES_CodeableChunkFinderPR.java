package edu.jalvanex.opi.caBIG.caTIES.creole;

import gate.Annotation;
import gate.Factory;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.InvalidOffsetException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Finds the stretches of text the coder is to read: the sentences and lines of each section body
 * (of the whole text when no section was found), each marked as a CodeableChunk.
 */
public class CaTIES_CodeableChunkFinderPR extends AbstractLanguageAnalyser {

	private static final Logger logger = Logger.getLogger(CaTIES_CodeableChunkFinderPR.class);

	/** A chunk ends at a line end, or at a full stop or semicolon followed by space. */
	private static final Pattern CHUNK = Pattern.compile("[^\\n]+?(?=[.;](?:\\s|$)|\\n|$)");

	private Boolean debugging = Boolean.FALSE;

	public void execute() throws ExecutionException {
		String text = document.getContent().toString();
		try {
			if (document.getAnnotations().get("Section").isEmpty())
				addChunks(text, 0, text.length());
			for (Annotation section : document.getAnnotations().get("Section")) {
				long start = section.getStartNode().getOffset().longValue();
				Annotation header = document.getAnnotations().get("SectionHeader", start, start + 1).iterator().next();
				addChunks(text, header.getEndNode().getOffset().intValue(), section.getEndNode().getOffset()
						.intValue());
			}
		} catch (InvalidOffsetException x) {
			throw new ExecutionException(x);
		}
	}

	private void addChunks(String text, int start, int end) throws InvalidOffsetException {
		Matcher chunk = CHUNK.matcher(text).region(start, end);
		while (chunk.find()) {
			String found = chunk.group();
			int from = chunk.start() + found.length() - found.replaceAll("^[\\s:.;]+", "").length();
			int to = chunk.start() + found.replaceAll("\\s+$", "").length();
			if (from < to && found.matches("(?s).*\\p{L}.*")) {
				document.getAnnotations().add(Long.valueOf(from), Long.valueOf(to), "CodeableChunk",
						Factory.newFeatureMap());
				if (Boolean.TRUE.equals(debugging))
					logger.debug("Chunk " + text.substring(from, to));
			}
		}
	}

	public void setDebugging(Boolean debugging) {
		this.debugging = debugging;
	}

	public Boolean getDebugging() {
		return debugging;
	}
}
