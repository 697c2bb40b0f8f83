package edu.jalvanex.opi.caBIG.caTIES.creole;

import gate.Annotation;
import gate.AnnotationSet;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Annotations in text order: by start offset, then end offset, then id.
 */
public class CaTIES_SortedAnnotationSet extends TreeSet<Annotation> {

	private static final long serialVersionUID = 1L;

	private static final Comparator<Annotation> IN_TEXT_ORDER = new Comparator<Annotation>() {
		public int compare(Annotation a, Annotation b) {
			int order = a.getStartNode().getOffset().compareTo(b.getStartNode().getOffset());
			if (order == 0)
				order = a.getEndNode().getOffset().compareTo(b.getEndNode().getOffset());
			return order != 0 ? order : a.getId().compareTo(b.getId());
		}
	};

	public CaTIES_SortedAnnotationSet() {
		super(IN_TEXT_ORDER);
	}

	/**
	 * The annotations of the set that its document still holds: one taken off the document after the
	 * set was read (as CaTIES_Utilities.subsume does) is left out.
	 */
	public CaTIES_SortedAnnotationSet(AnnotationSet annotations) {
		this();
		for (Annotation annotation : annotations)
			if (annotations.getDocument().getAnnotations().get(annotation.getId()) == annotation)
				add(annotation);
	}
}
