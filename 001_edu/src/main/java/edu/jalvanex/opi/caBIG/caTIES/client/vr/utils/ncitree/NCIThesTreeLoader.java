/*
 * Builds a JTree model of the NCI_Thesaurus vocabulary by querying a DescLogicConcept object. The
 * constructor searches with the term "*" and places each concept that has no superconcepts under a
 * fixed root node. load then recurses down each concept's subconcepts, fetching each one by name.
 * The whole tree is built before setModel is called, so the constructor blocks until every lookup
 * has returned.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncitree;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.ConceptUserObject;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree.SearchableObject;

import gov.nih.nci.EVS.bean.Concept;
import gov.nih.nci.EVS.bean.DescLogicConcept;
import gov.nih.nci.EVS.search.DescLogicConceptSearchCriteria;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Fills the tree with the NCI Thesaurus from EVS: its top concepts under the root, each concept's
 * subconcepts under it. Every node holds a SearchableObject, so the tree can be searched.
 */
public class NCIThesTreeLoader {

	private static final String VOCABULARY = "NCI_Thesaurus";

	private final DescLogicConcept evs = new DescLogicConcept();

	public NCIThesTreeLoader(JTree tree) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Vocabulary());
		DescLogicConceptSearchCriteria all = criteria("*");
		// A concept whose superconcept lookup returns an empty array counts as a top concept, and
		// its whole subtree is loaded before the next search result is checked.
		for (Concept concept : evs.search(all))
			if (evs.getSuperConcepts(VOCABULARY, concept.getName(), Boolean.FALSE, Boolean.TRUE).length == 0)
				root.add(load(concept));
		tree.setModel(new DefaultTreeModel(root));
	}

	private static DescLogicConceptSearchCriteria criteria(String term) {
		DescLogicConceptSearchCriteria criteria = new DescLogicConceptSearchCriteria();
		criteria.setVocabularyName(VOCABULARY);
		criteria.setSearchTerm(term);
		// The limit is set to Integer.MAX_VALUE so that no smaller cap cuts the result list short.
		criteria.setLimit(Integer.MAX_VALUE);
		return criteria;
	}

	private DefaultMutableTreeNode load(Concept concept) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ConceptUserObject(concept));
		// The recursion goes as deep as the hierarchy does, and a subconcept reached from several
		// parents is loaded again under each of them.
		for (String name : evs.getSubConcepts(VOCABULARY, concept.getName(), Boolean.FALSE, Boolean.TRUE))
			node.add(load(evs.getConceptByName(criteria(name))));
		return node;
	}

	/**
	 * The root's user object keeps only its own search-match flag and gives its fixed display text
	 * to searches.
	 */
	private static class Vocabulary implements SearchableObject {
		private boolean searchMatch;

		public boolean isSearchMatch() {
			return searchMatch;
		}

		public void setSearchMatch(boolean matchStatus) {
			searchMatch = matchStatus;
		}

		public String getSearchableText() {
			return toString();
		}

		public String toString() {
			return "NCI Thesaurus";
		}
	}
}
