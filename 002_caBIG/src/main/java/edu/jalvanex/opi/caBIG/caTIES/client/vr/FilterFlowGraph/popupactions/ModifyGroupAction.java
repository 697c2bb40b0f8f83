/*
 * A Swing popup-menu action labelled "Modify Group"; firing it calls createGroup, which asks the
 * FilterFlowGraph given at construction to apply its layout.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ModifyGroupAction extends AbstractAction
{

    private FilterFlowGraph graph;
    private Object groupCell;

    public ModifyGroupAction(FilterFlowGraph graph, Object groupcell){
        super("Modify Group");
        groupCell = groupcell;
        this.graph = graph;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        createGroup();
    }

    private void createGroup(){
        // The graph must be non-null here, since it is dereferenced without a check when the
        // action fires.
        graph.applyLayout();
    }

}
