package edu.jalvanex.opi.caBIG.caTIES.server.index;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.AnalyzerWrapper;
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

	@Override
	protected Analyzer getWrappedAnalyzer(String fieldName) {
		Analyzer analyzer = fieldAnalyzers.get(fieldName);
		return (analyzer == null) ? defaultAnalyzer : analyzer;
	}
}
