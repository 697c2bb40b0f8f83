package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph;

import edu.jalvanex.opi.caBIG.caTIES.client.config.SearchConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddTemporalAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.DeleteGroupAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.DeleteVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.ModifyGroupAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.ModifyTemporalEdgeAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.ModifyVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.UnGroupAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowGraphUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.JGraphUtilities2;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jdom.Element;

/**
 * The query as a graph of filter boxes. Each sub-query is a group that flows from its start box
 * through its filters to its finish box: boxes one below the other must all match, boxes side by
 * side are alternatives (OR). A temporal edge, holding a TemporalConstraint, joins the finish box
 * of one sub-query to the start box of the next. Each box has an in port (child 0) and an out port
 * (child 1). A right click opens the box's or sub-query's actions; a double click edits a box.
 */
public class FilterFlowGraph extends JGraph implements ConstraintChangeListener {

	private static final long serialVersionUID = 1L;

	private final List<DefaultGraphCell> startNodes = new ArrayList<DefaultGraphCell>();

	private final List<DefaultGraphCell> finishNodes = new ArrayList<DefaultGraphCell>();

	private boolean temporalSearchDisabled;

	public FilterFlowGraph() {
		super(new DefaultGraphModel());
		setEditable(false);
		setConnectable(false);
		setDisconnectable(false);
		setSizeable(false);
		setAntiAliased(true);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			public void mouseClicked(MouseEvent e) {
				Object cell = getFirstCellForLocation(e.getX(), e.getY());
				if (e.getClickCount() == 2 && cell != null && !isTemporalEdge(cell))
					new ModifyVertexAction(FilterFlowGraph.this, (DefaultGraphCell) cell, e.getX(), e.getY())
							.actionPerformed(new ActionEvent(FilterFlowGraph.this, ActionEvent.ACTION_PERFORMED, "Modify"));
			}
		});
		clearGraph();
	}

	private void showPopup(MouseEvent e) {
		Object cell = getFirstCellForLocation(e.getX(), e.getY());
		if (!e.isPopupTrigger() || cell == null)
			return;
		setSelectionCell(cell);
		JPopupMenu menu = new JPopupMenu();
		if (isTemporalEdge(cell)) {
			menu.add(new ModifyTemporalEdgeAction(this, (DefaultEdge) cell, e.getX(), e.getY()));
			menu.add(new DeleteVertexAction(this));
		} else if (((DefaultGraphCell) cell).getUserObject() instanceof FieldConstraint) {
			menu.add(new ModifyVertexAction(this, (DefaultGraphCell) cell, e.getX(), e.getY()));
			if (!FilterFlowGraphUtilities.isSourceFilterBox((DefaultGraphCell) cell))
				menu.add(new AddVertexAction(4, this, cell));
			menu.add(new DeleteVertexAction(this));
		}
		DefaultGraphCell group = JGraphUtilities2.getGroup(this, cell);
		if (group != null) {
			menu.addSeparator();
			menu.add(new AddTemporalAction(this, group)).setEnabled(!temporalSearchDisabled);
			menu.add(new DeleteGroupAction(this, group, startNodes.size() > 1));
			menu.add(new ModifyGroupAction(this, group));
			menu.add(new UnGroupAction(this, group));
		}
		menu.show(this, e.getX(), e.getY());
	}

	private boolean isTemporalEdge(Object cell) {
		return getModel().isEdge(cell) && ((DefaultEdge) cell).getUserObject() instanceof FieldConstraint;
	}

	/**
	 * Removes every box and sub-query, and starts again with one empty sub-query, its start box
	 * selected (so what the Filters panel adds goes below it).
	 */
	public void clearGraph() {
		removeCells(DefaultGraphModel.getRoots(getModel()));
		createSubQuery();
		applyLayout();
		setSelectionCell(getFirstStartBox());
	}

	/**
	 * A new sub-query: a group whose start box flows straight to its finish box.
	 */
	public DefaultGraphCell createSubQuery() {
		DefaultGraphCell group = new DefaultGraphCell("Sub Query " + (startNodes.size() + 1));
		DefaultGraphCell start = createVertex(group.getUserObject());
		DefaultGraphCell finish = createVertex("Finish");
		GraphConstants.setBackground(start.getAttributes(), FilterFlowAesthetics.getCellHeaderBgColor());
		GraphConstants.setBackground(finish.getAttributes(), FilterFlowAesthetics.getCellHeaderBgColor());
		ParentMap pm = new ParentMap();
		pm.addEntry(start, group);
		pm.addEntry(finish, group);
		getModel().insert(new Object[] { group, start, finish }, null, null, pm, null);
		startNodes.add(start);
		finishNodes.add(finish);
		connect(start, finish, null);
		return group;
	}

	private DefaultGraphCell createVertex(Object userObject) {
		DefaultGraphCell cell = new DefaultGraphCell(userObject);
		cell.add(new DefaultPort("in"));
		cell.add(new DefaultPort("out"));
		AttributeMap a = cell.getAttributes();
		GraphConstants.setBounds(a, new Rectangle2D.Double(0, 0, FilterFlowAesthetics.defaultCellWidth,
				FilterFlowAesthetics.placeholderCellHeight));
		GraphConstants.setOpaque(a, true);
		GraphConstants.setBackground(a, Color.white);
		GraphConstants.setBorder(a, BorderFactory.createLineBorder(FilterFlowAesthetics.lightBorderColor));
		GraphConstants.setFont(a, FilterFlowAesthetics.cellSubHeaderFont);
		return cell;
	}

	/**
	 * A new box holding the user object, in the group.
	 */
	public DefaultGraphCell insertVertex(Object userObject, Object group) {
		DefaultGraphCell cell = createVertex(userObject);
		ParentMap pm = new ParentMap();
		pm.addEntry(cell, group);
		getModel().insert(new Object[] { cell }, null, null, pm, null);
		return cell;
	}

	/**
	 * An edge from the source box's out port to the target box's in port, in the source's group
	 * when both are in it. An edge with a user object is a temporal edge.
	 */
	public DefaultEdge connect(Object source, Object target, Object userObject) {
		DefaultEdge edge = new DefaultEdge(userObject);
		GraphConstants.setLineEnd(edge.getAttributes(), GraphConstants.ARROW_CLASSIC);
		GraphConstants.setEndFill(edge.getAttributes(), true);
		if (userObject != null)
			GraphConstants.setDashPattern(edge.getAttributes(), new float[] { 6, 4 });
		ConnectionSet cs = new ConnectionSet();
		cs.connect(edge, FilterFlowGraphUtilities.getOutPort(source, getModel()),
				getModel().getChild(target, 0));
		ParentMap pm = new ParentMap();
		Object group = getModel().getParent(source);
		if (group != null && group == getModel().getParent(target))
			pm.addEntry(edge, group);
		getModel().insert(new Object[] { edge }, null, cs, pm, null);
		return edge;
	}

	/**
	 * Removes the cells, what they hold, and the edges joined to them.
	 */
	public void removeCells(Object[] cells) {
		List all = DefaultGraphModel.getDescendants(getModel(), cells);
		all.addAll(DefaultGraphModel.getEdges(getModel(), all.toArray()));
		// Unselected first, while the graph is whole for the selection listeners.
		getSelectionModel().removeSelectionCells(all.toArray());
		startNodes.removeAll(all);
		finishNodes.removeAll(all);
		getModel().remove(all.toArray());
	}

	/**
	 * The boxes the box flows into, temporal edges aside.
	 */
	public List<DefaultGraphCell> getSuccessors(Object cell) {
		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
		for (Object edge : FilterFlowGraphUtilities.getOutPort(cell, getModel()).getEdges())
			if (!isTemporalEdge(edge))
				cells.add(JGraphUtilities2.getTargetVertex(this, (DefaultEdge) edge));
		return cells;
	}

	/**
	 * The boxes that flow into the box, temporal edges aside.
	 */
	public List<DefaultGraphCell> getPredecessors(Object cell) {
		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
		for (Object edge : ((DefaultPort) getModel().getChild(cell, 0)).getEdges())
			if (!isTemporalEdge(edge))
				cells.add((DefaultGraphCell) DefaultGraphModel.getSourceVertex(getModel(), edge));
		return cells;
	}

	/**
	 * Places each sub-query in its column, left to right: a box in the row below the lowest box
	 * that flows into it, boxes of one row side by side.
	 */
	public void applyLayout() {
		Map nested = new Hashtable();
		double x = 20;
		for (DefaultGraphCell start : startNodes) {
			Map<Object, Integer> depth = new HashMap<Object, Integer>();
			List<Object> todo = new ArrayList<Object>();
			depth.put(start, 0);
			todo.add(start);
			while (!todo.isEmpty()) {
				Object cell = todo.remove(0);
				for (DefaultGraphCell next : getSuccessors(cell))
					if (!depth.containsKey(next) || depth.get(next) < depth.get(cell) + 1) {
						depth.put(next, depth.get(cell) + 1);
						todo.add(next);
					}
			}
			List<List<Object>> rows = new ArrayList<List<Object>>();
			int width = 1;
			for (Object cell : depth.keySet()) {
				while (rows.size() <= depth.get(cell))
					rows.add(new ArrayList<Object>());
				rows.get(depth.get(cell)).add(cell);
				width = Math.max(width, rows.get(depth.get(cell)).size());
			}
			for (int r = 0; r < rows.size(); r++)
				for (int i = 0; i < rows.get(r).size(); i++) {
					Map a = new Hashtable();
					double left = x + (i + (width - rows.get(r).size()) / 2.0) * FilterFlowAesthetics.layoutSpacingWidth;
					double height = rows.get(r).get(i) instanceof DefaultGraphCell
							&& ((DefaultGraphCell) rows.get(r).get(i)).getUserObject() instanceof FieldConstraint
							? FilterFlowAesthetics.defaultCellHeight / 2 : FilterFlowAesthetics.placeholderCellHeight;
					GraphConstants.setBounds(a, new Rectangle2D.Double(left, 20 + r * FilterFlowAesthetics.layoutSpacingHeight / 2,
							FilterFlowAesthetics.defaultCellWidth, height));
					nested.put(rows.get(r).get(i), a);
				}
			x += width * FilterFlowAesthetics.layoutSpacingWidth;
		}
		getGraphLayoutCache().edit(nested);
	}

	public List getStartNodes() {
		return startNodes;
	}

	public List getFinishNodes() {
		return finishNodes;
	}

	/**
	 * The constraints of all boxes.
	 */
	public List getConstraintFields() {
		List<FieldConstraint> fields = new ArrayList<FieldConstraint>();
		for (Object cell : DefaultGraphModel.getDescendants(getModel(), DefaultGraphModel.getRoots(getModel())))
			if (!getModel().isEdge(cell) && ((DefaultGraphCell) cell).getUserObject() instanceof FieldConstraint)
				fields.add((FieldConstraint) ((DefaultGraphCell) cell).getUserObject());
		return fields;
	}

	public boolean isTemporalSearchDisabled() {
		return temporalSearchDisabled;
	}

	private DefaultGraphCell getChildOf(Object group, List<DefaultGraphCell> boxes) {
		for (DefaultGraphCell box : boxes)
			if (getModel().getParent(box) == group)
				return box;
		return null;
	}

	private DefaultGraphCell getSourceFilterBox(Object group) {
		for (int i = 0; group != null && i < getModel().getChildCount(group); i++)
			if (FilterFlowGraphUtilities.isSourceFilterBox((DefaultGraphCell) getModel().getChild(group, i)))
				return (DefaultGraphCell) getModel().getChild(group, i);
		return null;
	}

	public boolean hasDocumentTypeFilterBox(Object group) {
		return getSourceFilterBox(group) != null;
	}

	/**
	 * The report types chosen in the sub-query's Report Type box, or null when it has none.
	 */
	public List<DocumentTypeImpl> getDocumentTypeForSubQuery(Object group) {
		DefaultGraphCell box = getSourceFilterBox(group);
		if (box == null)
			return null;
		List<DocumentTypeImpl> types = new ArrayList<DocumentTypeImpl>();
		for (Object type : ((EnumeratedConstraint) box.getUserObject()).getConstraint())
			types.add((DocumentTypeImpl) type);
		return types;
	}

	/**
	 * The report types of the sub-query of the selected cell, or of the first sub-query.
	 */
	public List<DocumentTypeImpl> getDocumentTypeForCurrentSubQuery() {
		Object group = getSelectionCell() == null ? null : JGraphUtilities2.getGroup(this, getSelectionCell());
		return getDocumentTypeForSubQuery(group == null ? getModel().getParent(getFirstStartBox()) : group);
	}

	public DefaultGraphCell getStartBoxForGroup(Object group) {
		return getChildOf(group, startNodes);
	}

	public DefaultEdge getStartBoxEdgeForGroup(Object group) {
		DefaultGraphCell start = getStartBoxForGroup(group);
		for (Object edge : FilterFlowGraphUtilities.getOutPort(start, getModel()).getEdges())
			if (!isTemporalEdge(edge))
				return (DefaultEdge) edge;
		return null;
	}

	/**
	 * The edge into the group's finish box, or null while there is none.
	 */
	public DefaultEdge getFinishBoxEdgeForGroup(Object group) {
		DefaultGraphCell finish = getChildOf(group, finishNodes);
		for (Object edge : finish == null ? Collections.EMPTY_SET : ((DefaultPort) getModel().getChild(finish, 0)).getEdges())
			if (!isTemporalEdge(edge))
				return (DefaultEdge) edge;
		return null;
	}

	public DefaultGraphCell getFirstStartBox() {
		return startNodes.isEmpty() ? null : startNodes.get(0);
	}

	public DefaultEdge getFirstStartBoxEdge() {
		return getStartBoxEdgeForGroup(getModel().getParent(getFirstStartBox()));
	}

	public DefaultEdge getFirstFinishBoxEdge() {
		return getFinishBoxEdgeForGroup(getModel().getParent(getFirstStartBox()));
	}

	/**
	 * The query as the search engine reads it: each sub-query an event condition, all of whose
	 * boxes must hold, alternatives (boxes side by side) any of theirs.
	 */
	public Element getQuery() {
		Element events = new Element("events");
		for (int i = 0; i < startNodes.size(); i++) {
			Element event = new Element("eventcondition").setAttribute("id", String.valueOf(i));
			Element conditions = new Element("and").setContent(getConditions(startNodes.get(i), null));
			events.addContent(event.addContent(conditions.getChildren().size() == 1 ? (Element) conditions.removeContent(0) : conditions));
		}
		Element condition = new Element("condition").addContent(new Element("all")).addContent(events);
		return new Element("query").addContent(new Element("conditions").addContent(condition));
	}

	/**
	 * The conditions of the box and of the boxes it flows into, up to the end box or a finish box.
	 */
	private List<Element> getConditions(Object cell, Object end) {
		List<Element> conditions = new ArrayList<Element>();
		while (cell != end && !finishNodes.contains(cell)) {
			Object userObject = ((DefaultGraphCell) cell).getUserObject();
			Element condition = userObject instanceof FieldConstraint ? ((FieldConstraint) userObject).getQueryCondition() : null;
			if (condition != null)
				conditions.add(condition);
			List<DefaultGraphCell> next = getSuccessors(cell);
			Object following = next.size() > 1 ? FilterFlowGraphUtilities.getORLoopEndNode(this, cell) : next.get(0);
			if (next.size() > 1) {
				Element or = new Element("or");
				boolean always = false;
				for (DefaultGraphCell branch : next) {
					List<Element> branchConditions = getConditions(branch, following);
					always |= branchConditions.isEmpty();
					or.addContent(branchConditions.size() == 1 ? branchConditions.get(0) : new Element("and").setContent(branchConditions));
				}
				if (!always)
					conditions.add(or);
			}
			cell = following;
		}
		return conditions;
	}

	/**
	 * The graph of the query as getQuery() writes it: each event condition a sub-query, the ones after
	 * the first joined to the one before by a temporal edge.
	 */
	public void setQuery(Element query) throws Exception {
		clearGraph();
		List events = query.getChild("conditions").getChild("condition").getChild("events").getChildren();
		for (int i = 0; i < events.size(); i++) {
			if (i > 0)
				new AddTemporalAction(this, null).addTemporalConstraint();
			removeCells(new Object[] { getStartBoxEdgeForGroup(getModel().getParent(startNodes.get(i))) });
			Element condition = (Element) ((Element) events.get(i)).getChildren().get(0);
			for (Object end : addConditions(Collections.singletonList((Object) startNodes.get(i)), condition))
				connect(end, finishNodes.get(i), null);
		}
		applyLayout();
	}

	/**
	 * The boxes of the condition, flowing from the cells: an and's conditions one below the other, an
	 * or's side by side, and a condition a filter writes, that filter's box. The boxes it ends with.
	 */
	private List<Object> addConditions(List<Object> cells, Element condition) throws Exception {
		FieldConstraint fc = getConstraint(condition);
		if (fc != null) {
			DefaultGraphCell box = insertVertex(fc, getModel().getParent(cells.get(0)));
			for (Object cell : cells)
				connect(cell, box, null);
			return Collections.singletonList((Object) box);
		}
		List<Object> ends = new ArrayList<Object>();
		for (Object c : condition.getChildren())
			if (condition.getName().equals("and"))
				cells = addConditions(cells, (Element) c);
			else
				ends.addAll(addConditions(cells, (Element) c));
		return condition.getName().equals("and") ? cells : ends;
	}

	/**
	 * The constraint of the filter that writes the condition (a search term without sections: the
	 * dashboard's), or null when none does.
	 */
	private FieldConstraint getConstraint(Element condition) throws Exception {
		SearchConfiguration config = SearchConfiguration.getInstance();
		for (FieldConstraint fc : new FieldConstraint[] { new TextConstraint("Search Term", "Search Term", true),
				config.getSearchTermConstraint(), config.getSourcesConstraint(), config.getExamCodeConstraint(),
				config.getEventYearConstraint(), config.getTagsConstraint(), config.getGenderConstraint(), config.getAgeConstraint() })
			if (fc.setQueryCondition(condition))
				return fc;
		return null;
	}

	/**
	 * A box's constraint was edited: its label is drawn again.
	 */
	public void constraintChanged(ConstraintChangeEvent e) {
		getGraphLayoutCache().reload();
		repaint();
	}
}
