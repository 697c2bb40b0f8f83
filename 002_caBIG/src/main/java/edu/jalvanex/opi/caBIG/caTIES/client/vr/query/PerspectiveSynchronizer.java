/*
 * Translates a query between two views: a filter-flow graph of constraint nodes and a dashboard of
 * text query rows with separate age, sex and race constraints. syncWithGraph walks the graph from
 * its single start node to its finish node. Straight chains become rows joined by AND, and
 * fan-outs become groups of rows joined by OR. It returns false when the graph's shape cannot be
 * expressed as rows. syncWithDashboard clears the graph and rebuilds it from the rows, then adds
 * the demographic constraints. Both methods read and change the graph and dash objects held as
 * fields.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard.DashboardQuery;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard.QueryRow;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowGraphUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;

import java.util.List;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;

public class PerspectiveSynchronizer {

  /**
   * Both sync directions use this graph and dashboard, which are set once in the constructor.
   */
  FilterFlowGraph graph;
  DashboardQuery dash;

  public PerspectiveSynchronizer(FilterFlowGraph graph,
                                 DashboardQuery dash) {
    this.graph = graph;
    this.dash = dash;

  }

  /**
   * Returns the node directly after cell only if cell has a single outgoing edge, and that node
   * holds a FieldConstraint with the same display name that is flagged NOT. Otherwise it returns
   * null, and callers then treat cell as a row on its own.
   */
  private DefaultGraphCell getExcludeNode(DefaultGraphCell cell) {
    FieldConstraint fc = (FieldConstraint)cell.getUserObject();
    DefaultPort cellout = FilterFlowGraphUtilities.getOutPort(cell, graph.getModel());
    if(cellout.getEdges().size()>1) {
      return null;
    }else {
      DefaultGraphCell ncell = (DefaultGraphCell)DefaultGraphModel.getTargetVertex(graph.getModel(), cellout.getEdges().toArray()[0]);
      if(ncell.getUserObject() instanceof FieldConstraint) {
        FieldConstraint nfc = (FieldConstraint)ncell.getUserObject();
        if(fc.getDisplayName().equals(nfc.getDisplayName())) {
          if(nfc.isNOT()) {
            return ncell;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns false for more than one start node, an OR fan-out with no end node, a repeated AGE,
   * SEX or RACE constraint, or more than one OR branch that does not lead straight to the join.
   * Otherwise it fills the dashboard and returns true.
   */
  public boolean syncWithGraph() {

    if(graph.getStartNodes().size()>1) {
      return false;
    }
    // An advanced dashboard is switched back and its GUI rebuilt from the graph's constraint
    // fields before clearing, so the rows can hold those fields.
    if(dash.advancedQuery) {
      dash.advancedQuery = false;
      dash.initGUI(graph.getConstraintFields());
    }
    dash.clearDashboard();
    DefaultGraphCell top = (DefaultGraphCell)graph.getStartNodes().get(0);
    // Each demographic constraint may appear only once in the graph; a second occurrence aborts
    // with false.
    boolean ageSet = false;
    boolean raceSet = false;
    boolean genderSet = false;
    // Each pass consumes one step of the graph and leaves top on the last node it read, so the
    // next pass continues from there.
    while (top != ((DefaultGraphCell)graph.getFinishNodes().get(0)))
    {
      DefaultPort out = FilterFlowGraphUtilities.getOutPort(top, graph.getModel());
      // Several outgoing edges mean the following nodes are OR alternatives that meet again at
      // orend.
      if(out.getEdges().size()>1) {
        // Get the end node for this list of OR nodes so we'll know when to stop.
        DefaultGraphCell orend = (DefaultGraphCell)FilterFlowGraphUtilities.getORLoopEndNode(graph, top);
        if(orend==null) {
          return false;
        }
        // At most one branch may not lead straight into orend. It is held here and emitted after
        // the loop as the last OR row, and any second such branch aborts.
        DefaultGraphCell lastrownodeconstraint= null;
        DefaultGraphCell lastrownodeexcludeconstraint=null;
        // For two simple branches A and B after an existing row R, R gets AND, then A gets OR,
        // giving R AND A OR B.
        boolean firstforbranch = true;
        // Loop over each branch.  Each branch must either be a single node or a single node that is
        // connected to a NOT node..
        for(int i=0; i<out.getEdges().size(); i++) {

          DefaultGraphCell cell = (DefaultGraphCell)DefaultGraphModel.getTargetVertex(graph.getModel(), out.getEdges().toArray()[i]);
          FieldConstraint fc = (FieldConstraint)cell.getUserObject();
          if (fc instanceof TextConstraint) {
            // A text node followed by a same-named NOT node forms one row with an include and an
            // exclude constraint.
            DefaultGraphCell ncell = getExcludeNode(cell);
            if (ncell != null && !fc.isNOT()) {
              DefaultPort nout = FilterFlowGraphUtilities.getOutPort(ncell, graph.getModel());
              // The branch is complex if the NOT node fans out or does not feed orend directly.
              if (nout.getEdges().size() > 1 || 
                      (DefaultGraphModel.getTargetVertex(graph.getModel(), nout.getEdges().toArray()[0]) != orend)) {
                if(lastrownodeconstraint!=null || lastrownodeexcludeconstraint!=null) {
                  return false;
                }else {
                  lastrownodeconstraint = cell;
                  lastrownodeexcludeconstraint = ncell;
                }
              } else {
                if (dash.getQueryRows().size() != 0) {

                  QueryRow qr = (QueryRow) dash.getQueryRows().get(dash.getQueryRows().size() - 1);
                  if (firstforbranch) {
                    firstforbranch = false;
                    qr.setConnector(QueryRow.CONNECTOR_AND);
                  } else {
                    qr.setConnector(QueryRow.CONNECTOR_OR);
                  }

                }
                firstforbranch = false;
                dash.addQueryRow();
                QueryRow qr = (QueryRow) dash.getQueryRows().get(dash.getQueryRows().size() - 1);
                qr.setConstraint((TextConstraint) cell.getUserObject());
                qr.setExcludeConstraint((TextConstraint) ncell.getUserObject());
                // Moving top to the NOT node skips it on later passes, since it is already stored
                // in this row.
                top = ncell;
              }
            } else {
              DefaultPort cellout = FilterFlowGraphUtilities.getOutPort(cell, graph.getModel());
              if (cellout.getEdges().size() > 1 || (DefaultGraphModel.getTargetVertex(graph.getModel(), cellout.getEdges().toArray()[0]) != orend)) {
                if(lastrownodeconstraint!=null) {
                  return false;
                }else {
                  lastrownodeconstraint = cell;
                }
              } else {
                if (dash.getQueryRows().size() != 0) {

                  QueryRow qr = (QueryRow) dash.getQueryRows().get(dash.getQueryRows().size() - 1);
                  if (firstforbranch) {
                    firstforbranch = false;
                    qr.setConnector(QueryRow.CONNECTOR_AND);
                  } else {
                    qr.setConnector(QueryRow.CONNECTOR_OR);
                  }

                }
                firstforbranch = false;
                dash.addQueryRow();
                QueryRow qr = (QueryRow) dash.getQueryRows().get(dash.getQueryRows().size() - 1);
                // A lone NOT text node fills only the row's exclude slot.
                if (((TextConstraint) cell.getUserObject()).isNOT()) {
                  qr.setExcludeConstraint((TextConstraint) cell.getUserObject());
                } else {
                  qr.setConstraint((TextConstraint) cell.getUserObject());
                }
                top = cell;
              }
            }
          } else {
            // Non-text branch nodes named AGE, SEX or RACE (ignoring case) go to the dashboard's
            // own fields. Other names add no row and only move top.
            if (fc.getDisplayName().equalsIgnoreCase("AGE")) {
              if (ageSet) {
                return false;
              } else {
                ageSet = true;
                dash.setAgeConstraint((NumericConstraint) fc);
                top = cell;
              }
            } else if (fc.getDisplayName().equalsIgnoreCase("SEX")) {
              if (genderSet) {
                return false;
              } else {
                genderSet = true;
                dash.setGenderConstraint((EnumeratedConstraint) fc);
                top = cell;
              }
            } else if (fc.getDisplayName().equalsIgnoreCase("RACE")) {

              if (raceSet) {
                return false;
              } else {
                raceSet = true;
                dash.setRaceConstraint((EnumeratedConstraint) fc);
                top = cell;
              }
            } else {
              top = cell;
            }
          }
        }
        // The held branch becomes the final OR alternative. Since top is left on it, its later
        // nodes are read by the next passes as chained rows.
        if(lastrownodeconstraint!=null || lastrownodeexcludeconstraint!=null) {
          if (dash.getQueryRows().size() != 0) {
            QueryRow qr = (QueryRow) dash.getQueryRows().get(dash.getQueryRows().size() - 1);
            qr.setConnector(QueryRow.CONNECTOR_OR);
          }
          dash.addQueryRow();
          QueryRow qr = (QueryRow) dash.getQueryRows().get(dash.getQueryRows().size() - 1);
          if(lastrownodeconstraint!=null) {
            if (((TextConstraint) lastrownodeconstraint.getUserObject()).isNOT()) {
              qr.setExcludeConstraint((TextConstraint) lastrownodeconstraint.getUserObject());
              if (lastrownodeexcludeconstraint != null) {
                qr.setConnector(QueryRow.CONNECTOR_AND);
                dash.addQueryRow();
                qr = (QueryRow) dash.getQueryRows().get(dash.getQueryRows().size() - 1);
              }
            } else {
              qr.setConstraint((TextConstraint) lastrownodeconstraint.getUserObject());
            }
            top = lastrownodeconstraint;
          }
          if(lastrownodeexcludeconstraint!=null) {
            qr.setExcludeConstraint((TextConstraint) lastrownodeexcludeconstraint.getUserObject());
            top = lastrownodeexcludeconstraint;
          }
        }
      }else {
        // With a single outgoing edge the chain is linear, so a text node adds a new row ANDed to
        // the previous one.
        DefaultGraphCell cell = (DefaultGraphCell)DefaultGraphModel.getTargetVertex(graph.getModel(), out.getEdges().toArray()[0]);
        if(cell.getUserObject() instanceof FieldConstraint) {
          FieldConstraint fc = (FieldConstraint)cell.getUserObject();
          if(fc instanceof TextConstraint) {
            if( dash.getQueryRows().size()!=0) {

              QueryRow qr = (QueryRow)dash.getQueryRows().get(dash.getQueryRows().size()-1);
              qr.setConnector(QueryRow.CONNECTOR_AND);
            }
            dash.addQueryRow();
            QueryRow qr = (QueryRow)dash.getQueryRows().get(dash.getQueryRows().size()-1);
            if(((TextConstraint)cell.getUserObject()).isNOT()) {
              qr.setExcludeConstraint((TextConstraint)cell.getUserObject());
            }
            else{
              qr.setConstraint((TextConstraint)cell.getUserObject());
            }
            top = cell;
            // A following same-named NOT node is folded into the same row's exclude slot, and top
            // skips past it.
            DefaultGraphCell ncell = getExcludeNode(cell);
            if(ncell!=null&&!fc.isNOT()) {
              qr.setExcludeConstraint((TextConstraint)ncell.getUserObject());
              top = ncell;
            }
          }else {
            if(fc.getDisplayName().equalsIgnoreCase("AGE")){
              if(ageSet) {
                return false;
              }else {
                ageSet = true;
                dash.setAgeConstraint((NumericConstraint)fc);
                top = cell;
              }
            }else if(fc.getDisplayName().equalsIgnoreCase("SEX")){
              if(genderSet) {
                return false;
              }else {
                genderSet = true;
                dash.setGenderConstraint((EnumeratedConstraint)fc);
                top = cell;
              }
            }else if(fc.getDisplayName().equalsIgnoreCase("RACE")){

              if(raceSet) {
                return false;
              }else {
                raceSet = true;
                dash.setRaceConstraint((EnumeratedConstraint)fc);
                top = cell;
              }
            }else {
              top = cell;
            }
          }
        }else {
          // A node without a FieldConstraint ends the walk early, and the rows built so far are
          // kept.
          break;
        }
      }
    }
    // The dashboard always ends with at least one row, left empty when the graph had no text
    // constraints.
    if(dash.getQueryRows().size()==0) {
      dash.addQueryRow();
    }
    dash.syncPerformed();
    return true;
  }

  /**
   * Rebuilds the graph from scratch, so any node not expressed by the rows or demographic fields
   * is lost.
   */
  public void syncWithDashboard() {
    graph.clearGraph();
    List qrlist = dash.getQueryRows();
    DefaultGraphCell top = (DefaultGraphCell)graph.getStartNodes().get(0);
    // ptop and pbot mark the top and bottom of the previous row's chain. AND rows chain below
    // pbot, and OR rows fork from ptop.
    DefaultGraphCell ptop = null;
    DefaultGraphCell pbot = null;
    AddVertexAction ava = new AddVertexAction(3, graph, top);
    Object[] rows = qrlist.toArray();
    for(int i=0; i<rows.length; i++) {
      QueryRow qr = (QueryRow)rows[i];
      // Rows whose pair is null, or whose two entries are both null, add nothing.
      Object[] cset = qr.getConstraint();
      if(cset!=null) {
        if (cset[0] != null || cset[1] != null) {
          if(ptop != null) {
            // The connector is read from the row just before this one, even if that row added
            // nothing.
            QueryRow prevqr = (QueryRow)rows[i-1];
            if(prevqr.getConnector() == QueryRow.CONNECTOR_AND) {
              // For an AND, the new pair hangs below the previous bottom. Its second entry goes
              // under its first, or directly under pbot when the first is null, and pbot moves to
              // the new bottom.
              top = pbot;
              ptop = pbot;
              if (cset[0] != null) {
                top = ava.addVertexBelow(top, cset[0]);
              }
              if (cset[1] != null) {
                pbot = ava.addVertexBelow(top, cset[1]);
              }else {
                pbot = top;
              }
            } else if (prevqr.getConnector() == QueryRow.CONNECTOR_OR) {
              if (cset[0] != null) {
                // The node below pbot is where the previous branch rejoins, so the sibling spans
                // from ptop to that same node and forms a parallel branch.
                DefaultPort out = FilterFlowGraphUtilities.getOutPort(pbot, graph.getModel());
                DefaultGraphCell bot = (DefaultGraphCell)DefaultGraphModel.getTargetVertex(graph.getModel(), (DefaultEdge)out.getEdges().toArray()[0]);
                // ptop is left unchanged, so further OR rows fork from the same node and widen the
                // same group.
                top = ava.addSiblingBetween(ptop, bot, cset[0]);
                if (cset[1] != null) {
                  pbot = ava.addVertexBelow(top, cset[1]);
                }else {
                  pbot = top;
                }
              }else {
                // With only a second entry, it is added below ptop rather than between ptop and
                // the join, and pbot is set to it.
                pbot = ava.addVertexBelow(ptop, cset[1]);
              }
            }
          }else {
            // For the first row, ptop records the start node that the row hangs from.
            ptop = top;
            if (cset[0] != null) {
              top = ava.addVertexBelow(top, cset[0]);
            }
            if (cset[1] != null) {
              pbot = ava.addVertexBelow(top, cset[1]);
            }else {
              pbot = top;
            }
          }
        }
      }
    }
    // Race, sex and age constraints are each added with addVertexAbove against the finish node,
    // after all the rows have been placed.
    DefaultGraphCell bot=(DefaultGraphCell)graph.getFinishNodes().get(0);
    if(dash.getRaceConstraint()!=null) {
      ava.addVertexAbove(bot, dash.getRaceConstraint());
    }
    if(dash.getGenderConstraint()!=null) {
      ava.addVertexAbove(bot, dash.getGenderConstraint());
    }
    if(dash.getAgeConstraint()!=null) {
      ava.addVertexAbove(bot, dash.getAgeConstraint());
    }
  }
}
