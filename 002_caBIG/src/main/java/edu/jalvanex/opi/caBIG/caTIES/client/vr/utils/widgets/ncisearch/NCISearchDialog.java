/*
 * Dialog with two tabs, one for a searchable thesaurus tree and one for a metathesaurus search.
 * The constructor runs init and then buildGUI, and buildGUI adds the components that init stored
 * in fields. The thesaurus tree is built once and cached as an application object under a fixed
 * key, so later dialogs reuse that same tree.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.ncisearch;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.NCIMetaSearchComponent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncitree.NCIThesTreeLoader;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.treeutils.DragSourceJTree;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree.JTreeSearchComponent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

public class NCISearchDialog extends JDialog
{
  JTreeSearchComponent ncitree;
  NCIMetaSearchComponent ncimetatree;
  public NCISearchDialog(JFrame f)
  {
    super(f);
  	init();
  	buildGUI();
  }
  
  private void init()
  {
  	ncimetatree=new NCIMetaSearchComponent(new DragSourceJTree());
  	// loadNCITree replaces its argument with a new component and stores it in ncitree, so the
  	// value passed here is never read.
  	loadNCITree(ncitree);
  }
  
  public void loadNCITree(JTreeSearchComponent ntree)
  {
    DragSourceJTree ptree;
    // the thesaurus tree is loaded once and shared through the application objects
    Object o = App.getAppObject("NCITree");
    // The first caller builds and caches the tree; every later caller reuses the cached instance.
    if (o == null)
	{
		ptree = new DragSourceJTree();
    	new NCIThesTreeLoader(ptree);
    	App.setAppObject("NCITree",ptree);
  		}
	else
	{
		ptree = (DragSourceJTree)o;
	}
    // Each call wraps the shared tree in a new search component, replacing any earlier one held in
    // ncitree.
    ntree= new JTreeSearchComponent(ptree);
    ncitree = ntree;
  }
  private void buildGUI()
  {
   JTabbedPane tpane = new JTabbedPane();
   tpane.addTab("NCI Thesaurus",ncitree);
   tpane.addTab("NCI Metathesaurus",ncimetatree);
   getContentPane().add(tpane);
  }

  /**
   * Standalone entry point that shows only the thesaurus search in a frame and loads a fresh tree
   * without using the application cache.
   */
  public static void main(String[] args)
  {
  	JFrame f= new JFrame("NCI Thesaurus Browser");
	JTree ptree= new JTree();
  	new NCIThesTreeLoader(ptree);
  	JTreeSearchComponent searchtree= new JTreeSearchComponent(ptree);
  	f.getContentPane().add(searchtree);
  	f.pack();
  	f.show();
  }
}
