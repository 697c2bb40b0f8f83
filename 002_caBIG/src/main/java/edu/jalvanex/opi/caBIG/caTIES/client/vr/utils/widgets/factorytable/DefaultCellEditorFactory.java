/*
 * Keeps table cell editors in a map keyed by row and column position, and returns null for any
 * cell that has no editor registered.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.table.TableCellEditor;

public class DefaultCellEditorFactory implements AbstractCellEditorFactory
{  
  HashMap map;
  
  public DefaultCellEditorFactory()
  {
    map = new HashMap();
  }


  
  public TableCellEditor getCellEditor(int row, int col)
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
        return (TableCellEditor) map.get(key);
    }
    return null;
  }
  
  public void setCellEditor(int row, int col, TableCellEditor editor)
  {
    // A second call for the same cell replaces the earlier editor, because equal coordinates hash
    // alike.
    map.put(new Coordinate(row, col), editor);
  }
}
