/*
 * Table model built on the default Swing model in which only positions explicitly listed as
 * editable accept edits, and every other cell is read-only. The editable positions are stored
 * apart from the cell data and change only through setCellEditable.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class EditableTableModel
    extends DefaultTableModel
{
  private static Logger logger = Logger.getLogger(EditableTableModel.class);
  /**
   * Positions marked editable; each position appears at most once, because one is added only when
   * the cell is not already editable.
   */
  List list = new ArrayList();
  
  public EditableTableModel(Object[][] datavals,
      Object[] colnames)
  {
    super(datavals, colnames);
  }
    
  /**
   * A listed cell is editable; any other is not.
   */
  public boolean isCellEditable(int row, int col)
  {
    Coordinate c = new Coordinate(row, col);
    Iterator i = list.iterator();
    while (i.hasNext())
    {
      Coordinate key = (Coordinate)i.next();
      if (key.equals(c))
      {
        logger.debug("found");
        return true;
      }
    }
    return false;
  }
  
  public void setCellEditable(int row, int col, boolean editable)
  {
    // Adds the position only when a read-only cell is made editable, and removes it only when an
    // editable cell is made read-only; any other request leaves the list unchanged.
    if (isCellEditable(row,
        col) == false && editable)
    {
      list.add(new Coordinate(row, col));
    }
    else if (isCellEditable(row,
                     col) &&
             editable == false)
    {
      Iterator i = list.iterator();
      while (i.hasNext())
      {
        Coordinate key = (Coordinate)i.next();
        if (key.equals(new Coordinate(row, col)))
        {
          // Returning right after the removal stops the iterator before it advances over the list
          // it just changed.
          list.remove(key);
          return;
        }
      }
    }
  }
}
