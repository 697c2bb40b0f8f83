/*
 * Keeps its terms as the direct children of a JTree's root, so an editor can show and change them
 * in place. Queries, copies and labels all walk only those children.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

/**
 * Terms searched in the text, any of which may match: the children of the tree's root, each a
 * String (text) or a concept.
 */
public class TextConstraint extends FieldConstraint {

	private final boolean multipleTerms;

	/**
	 * Deeper nodes are never read; only the root's children count as terms.
	 */
	private final JTree constraint = new JTree(new DefaultMutableTreeNode());

	public TextConstraint(String name, String displayName, boolean multipleTerms) {
		super(name, displayName);
		// multipleTerms is only stored and passed on to copies here.
		this.multipleTerms = multipleTerms;
	}

	public JTree getConstraint() {
		return constraint;
	}

	private DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode) constraint.getModel().getRoot();
	}

	public FieldConstraint getCopy() {
		TextConstraint c = new TextConstraint(name, displayName, multipleTerms);
		// New nodes share the user objects, so the copy's tree can change without touching this
		// one.
		for (Enumeration e = getRoot().children(); e.hasMoreElements();)
			c.getRoot().add(new DefaultMutableTreeNode(((DefaultMutableTreeNode) e.nextElement()).getUserObject()));
		c.not = not;
		return c;
	}

	public Element getQueryCondition() {
		List<Element> terms = new ArrayList<Element>();
		for (Enumeration e = getRoot().children(); e.hasMoreElements();)
			terms.add(term(((DefaultMutableTreeNode) e.nextElement()).getUserObject(), null));
		return anyOf(terms);
	}

	protected void setValues(List<Element> comparisons) {
		for (Element comparison : comparisons)
			getRoot().add(new DefaultMutableTreeNode(term(value(comparison))));
	}

	protected String getValueText() {
		StringBuffer terms = new StringBuffer();
		// A node's toString is its user object's, so two terms give "A OR B".
		for (Enumeration e = getRoot().children(); e.hasMoreElements();)
			terms.append(terms.length() == 0 ? "" : " OR ").append(e.nextElement());
		return terms.toString();
	}
}
