/*
 * Keeps table cell renderers in a map keyed by row and column position, and returns null for any
 * cell that has no renderer registered.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

public class DefaultCellRendererFactory implements AbstractCellRendererFactory
{  
  HashMap map;
  
  public DefaultCellRendererFactory()
  {
    map = new HashMap();
  }


  
  public TableCellRenderer getCellRenderer(int row, int col)
  {
    Coordinate c = new Coordinate(row, col);
    Set s = map.keySet();
    Iterator i = s.iterator();
    // Scans every key with equals instead of calling map.get, so each lookup takes time in
    // proportion to the number of registered cells.
    while (i.hasNext())
    {
      Coordinate key = (Coordinate)i.next();
      if (key.equals(c))
        return (TableCellRenderer) map.get(key);
    }
    return null;
  }
  
  public void setCellRenderer(int row, int col, TableCellRenderer renderer)
  {
    // A second call for the same cell replaces the earlier renderer, because equal coordinates
    // hash alike.
    map.put(new Coordinate(row, col), renderer);
  }
}
