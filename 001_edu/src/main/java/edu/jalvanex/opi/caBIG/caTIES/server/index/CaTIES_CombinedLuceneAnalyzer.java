package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.AnalyzerWrapper;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.util.Version;

/**
 * One analyzer per field: the fields given an analyzer of their own use it, every other field the
 * standard analyzer. Writers and query parsers of the conceptual index share it.
 */
public class CaTIES_CombinedLuceneAnalyzer extends AnalyzerWrapper {

	private final Analyzer defaultAnalyzer = new StandardAnalyzer(Version.LUCENE_40);

	private final Map<String, Analyzer> fieldAnalyzers = new HashMap<String, Analyzer>();

	public CaTIES_CombinedLuceneAnalyzer() {
		super(PER_FIELD_REUSE_STRATEGY);
	}

	public void setFieldAnalyzer(String fieldName, Analyzer analyzer) {
		fieldAnalyzers.put(fieldName, analyzer);
	}

	/**
	 * The field named by the section type takes its text as one term (a key word tag), as white
	 * space separated terms (a white space tag) or through the standard analyzer. A field keeps the
	 * analyzer it was first written with for the life of this analyzer.
	 */
	public void injectSectionType(SectionTypeImpl sectionType) {
		if (Boolean.TRUE.equals(sectionType.getIsKeyWordTag()))
			setFieldAnalyzer(sectionType.getName(), new KeywordAnalyzer());
		else if (Boolean.TRUE.equals(sectionType.getIsWhiteSpaceTag()))
			setFieldAnalyzer(sectionType.getName(), new WhitespaceAnalyzer(Version.LUCENE_40));
	}

	@Override
	protected Analyzer getWrappedAnalyzer(String fieldName) {
		Analyzer analyzer = fieldAnalyzers.get(fieldName);
		return (analyzer == null) ? defaultAnalyzer : analyzer;
	}
}
