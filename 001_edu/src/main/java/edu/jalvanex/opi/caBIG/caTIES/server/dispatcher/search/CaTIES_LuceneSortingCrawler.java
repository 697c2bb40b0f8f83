package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.caTIES.server.index.CaTIES_DocumentTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * The search engine behind the dispatcher, over the Lucene index of caties.lucene.index. A command
 * whose Request holds a query starts a search; one whose Request is empty, or missing, goes on with
 * it. The Response of each reply is the XML of a Response element: its processingState (SEARCHING,
 * or FINISHED once nothing is left to send), the payload sizes of this reply and of the search so
 * far, the index searches of this command and of the search so far, and a Document per hit, whose
 * attributes are the hit's stored fields (the text aside).
 * <p>
 * Each event condition of the query is searched in patient and event order, and the hits of all
 * are merged in that order, a hit found by two event conditions once; up to the count of the
 * condition's all element, or a random draw of that many for a random element, 100 a reply. A query
 * with returnStatistics cutpoints is answered instead with the number of hits in each cutpoint's
 * interval, one index search a cutpoint.
 */
public class CaTIES_LuceneSortingCrawler extends CaTIES_CommandProcessor implements CaTIES_LuceneCrawlerInf {

	private static final Logger logger = Logger.getLogger(CaTIES_LuceneSortingCrawler.class);

	private static final int PAGE_SIZE = 100;

	private static final Sort PATIENT_EVENT_ORDER = new Sort(new SortField("patientId", SortField.Type.STRING),
			new SortField("eventDateTime", SortField.Type.STRING), new SortField("documentId", SortField.Type.STRING));

	private DirectoryReader reader;

	private IndexSearcher searcher;

	private QueryParser queryParser;

	/** The search in hand. */
	private final List<EventConditionHits> eventConditionHits = new ArrayList<EventConditionHits>();

	private int documentsLeft;

	/** For a random draw: the hits not yet looked at; -1 otherwise. */
	private int hitsLeftToDraw = -1;

	private int cumulativePayLoadSize;

	private int totalIndexSearches;

	private final Random random = new Random();

	/** The hits of one event condition, in patient and event order, and the one in hand. */
	private class EventConditionHits {
		private final CaTIES_HitsFacadeInf hits = new CaTIES_HitsFacadeCriteriaSorted();
		private int nextHitIndex = 0;
		private Document hit;
		private CaTIES_SequenceInf sequence;

		private EventConditionHits(String luceneQuery) throws Exception {
			hits.setSearcher(searcher);
			hits.setQueryParser(queryParser);
			hits.setSortCriteria(PATIENT_EVENT_ORDER);
			hits.setLuceneQueryObject(luceneQuery);
			hits.setCacheSize(PAGE_SIZE);
			hits.searchInitially();
			next();
		}

		private void next() throws IOException {
			hit = hits.getHitAt(nextHitIndex++);
			sequence = (hit == null) ? null : new CaTIES_SequencePatientEvent(hit.get("patientId"),
					StringUtils.defaultString(hit.get("eventDateTime")) + " " + hit.get("documentId"));
		}
	}

	public void establishLuceneIndex() {
		String indexLocation = properties.getProperty("caties.lucene.index", System.getProperty("caties.lucene.index"));
		try {
			reader = DirectoryReader.open(FSDirectory.open(new File(indexLocation)));
			searcher = new IndexSearcher(reader);
			queryParser = new QueryParser(Version.LUCENE_40, "documentText", CaTIES_DocumentTemplate.initialAnalyzersForAllFields());
		} catch (IOException x) {
			logger.error("Cannot open the Lucene index at " + indexLocation, x);
		}
	}

	public void closeIndex() {
		try {
			if (reader != null)
				reader.close();
		} catch (IOException x) {
			logger.error("Cannot close the Lucene index", x);
		}
		reader = null;
		searcher = null;
	}

	@Override
	public void dispose() {
		closeIndex();
		super.dispose();
	}

	/** How many documents a search may send, for the count its query asks for. */
	protected int limitDocuments(int requestedCount) {
		return requestedCount;
	}

	protected void addDocument(Element responseElement, Document hit) {
		Element documentElement = new Element("Document");
		for (IndexableField field : hit.getFields())
			if (!field.name().equals("documentText"))
				documentElement.setAttribute(field.name(), field.stringValue());
		responseElement.addContent(documentElement);
	}

	@Override
	protected Object processRequestElement(Element requestElement) throws Exception {
		if (searcher == null)
			establishLuceneIndex();
		if (searcher == null || queryParser == null)
			throw new IOException("Cannot open the Lucene index of caties.lucene.index; the cause is in the log");
		Element responseElement = new Element("Response");
		int iterationIndexSearches = 0;
		Element queryElement = requestElement.getChild("query");
		if (queryElement != null) {
			eventConditionHits.clear();
			documentsLeft = 0;
			hitsLeftToDraw = -1;
			cumulativePayLoadSize = 0;
			totalIndexSearches = 0;
			List<String> luceneQueries = new ArrayList<String>();
			for (Object eventCondition : XPath.selectNodes(queryElement, "conditions/condition/events/eventcondition/*")) {
				String luceneQuery = new CaTIES_QueryXmlToLuceneTransformer((Element) eventCondition).getLuceneQueryAsString();
				queryParser.parse(luceneQuery); // a query Lucene can't read fails the command here
				luceneQueries.add("( " + luceneQuery + " )");
			}
			String unionQuery = StringUtils.join(luceneQueries, " || ");
			logActivity("Search", unionQuery, false);
			if (XPath.selectSingleNode(queryElement, "returnStatistics/breakdownVariable/breakdown/cutpoint") != null) {
				for (Object breakdownVariable : queryElement.getChild("returnStatistics").getChildren("breakdownVariable")) {
					Element breakdownCounts = new Element("breakdownVariable");
					breakdownCounts.setAttribute("name", ((Element) breakdownVariable).getAttributeValue("name"));
					breakdownCounts.setAttribute("ordinal", ((Element) breakdownVariable).getAttributeValue("ordinal"));
					for (Object cutpoint : XPath.selectNodes(breakdownVariable, "breakdown/cutpoint")) {
						breakdownCounts.addContent(countCutpoint((Element) breakdownVariable, (Element) cutpoint, unionQuery));
						iterationIndexSearches++;
					}
					responseElement.addContent(breakdownCounts);
				}
			} else {
				for (String luceneQuery : luceneQueries)
					eventConditionHits.add(new EventConditionHits(luceneQuery));
				iterationIndexSearches = luceneQueries.size();
				Element selection = (Element) XPath.selectSingleNode(queryElement, "conditions/condition/all | conditions/condition/random");
				String count = (selection == null) ? null : selection.getAttributeValue("count");
				documentsLeft = limitDocuments((count == null) ? Integer.MAX_VALUE : Integer.parseInt(count));
				if (selection != null && selection.getName().equals("random")) {
					hitsLeftToDraw = searcher.search(queryParser.parse(unionQuery), 1).totalHits;
					iterationIndexSearches++;
				}
			}
			totalIndexSearches += iterationIndexSearches;
		}
		int responsePayLoadSize = 0;
		Document hit = null;
		while (responsePayLoadSize < PAGE_SIZE && documentsLeft > 0 && (hit = nextHit()) != null) {
			if (hitsLeftToDraw >= 0 && random.nextInt(hitsLeftToDraw--) >= documentsLeft)
				continue;
			addDocument(responseElement, hit);
			responsePayLoadSize++;
			documentsLeft--;
		}
		cumulativePayLoadSize += responsePayLoadSize;
		boolean isFinished = documentsLeft == 0 || hit == null || !hasNextHit();
		responseElement.setAttribute("processingState", isFinished ? "FINISHED" : "SEARCHING");
		responseElement.setAttribute("cumulativePayLoadSize", "" + cumulativePayLoadSize);
		responseElement.setAttribute("responsePayLoadSize", "" + responsePayLoadSize);
		responseElement.setAttribute("iterationIndexSearches", "" + iterationIndexSearches);
		responseElement.setAttribute("totalIndexSearches", "" + totalIndexSearches);
		return CaTIES_JDomUtils.convertElementToString(responseElement, null);
	}

	/** The first hit of the merge, taken from every event condition that has it. */
	private Document nextHit() throws IOException {
		EventConditionHits least = null;
		for (EventConditionHits hits : eventConditionHits)
			if (hits.hit != null && (least == null || hits.sequence.isLessThan(least.sequence)))
				least = hits;
		if (least == null)
			return null;
		Document hit = least.hit;
		CaTIES_SequenceInf sequence = least.sequence;
		for (EventConditionHits hits : eventConditionHits)
			if (hits.hit != null && hits.sequence.isEqualTo(sequence))
				hits.next();
		return hit;
	}

	private boolean hasNextHit() {
		for (EventConditionHits hits : eventConditionHits)
			if (hits.hit != null)
				return true;
		return false;
	}

	/**
	 * The hits of the query within the cutpoint's interval, whose first and second values (cn, or
	 * an empty minvalue or maxvalue for no bound) are its ends, closed or open as its closure says.
	 */
	private Element countCutpoint(Element breakdownVariable, Element cutpoint, String unionQuery) throws Exception {
		Element interval = cutpoint.getChild("interval");
		String[] closure = interval.getAttributeValue("closure").split("-");
		List<?> ends = interval.getChildren();
		Element range = new Element("and");
		addBound(range, closure[0].equals("closed") ? "gte" : "gt", breakdownVariable, (Element) ends.get(0));
		addBound(range, closure[1].equals("closed") ? "lte" : "lt", breakdownVariable, (Element) ends.get(1));
		String luceneQuery = "( " + unionQuery + " )";
		if (!range.getChildren().isEmpty())
			luceneQuery += " && " + new CaTIES_QueryXmlToLuceneTransformer(range).getLuceneQueryAsString();
		Element cutpointCount = new Element("cutpoint");
		cutpointCount.setAttribute("ordinal", cutpoint.getAttributeValue("ordinal"));
		cutpointCount.setAttribute("name", cutpoint.getAttributeValue("name"));
		cutpointCount.setAttribute("count", "" + searcher.search(queryParser.parse(luceneQuery), 1).totalHits);
		return cutpointCount;
	}

	private void addBound(Element range, String operator, Element breakdownVariable, Element end) {
		if (end.getTextTrim().length() > 0) {
			Element bound = new Element(operator);
			bound.addContent(new Element("variableComponent").setText(breakdownVariable.getChildText("variableComponent")));
			bound.addContent(new Element("cm").setText(end.getTextTrim()));
			range.addContent(bound);
		}
	}
}
