/*
 * Paged table model whose first column holds a Boolean check flag for each row. Helpers count,
 * collect, remove and address checked rows across the whole data list, not just the current page.
 * Every flag change notifies the registered listeners with the page-relative row, the absolute row
 * and an all-checked flag. Only checkAllRows sets that flag, and storing false into column 0
 * clears it.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CheckBoxTableDataModel extends PagedTableDataModel
{
  
  
  boolean allchecked = false;
  private Vector checkListeners = new Vector();
  
  public void addCheckStatusListener(RowCheckStatusListener listener)
  {
    // A listener already registered is not added twice, so it is notified once per event.
    if ( checkListeners.contains( listener )){ return;}
      checkListeners.addElement( listener );
    
  }

  public CheckBoxTableDataModel(String[] columnNames, List datalist)
  {
    super(columnNames, datalist);
  }
  
  public boolean isRowChecked(int row)
  {
    return ((Boolean)getValueAt(row, 0)).booleanValue();
  }
  
 
  public boolean isCellEditable(int row,int col)
  {
    if (col == 0)
      return true;
    return false;
  }
  
  public void removeCheckedRows()
  {
    // Works on the whole data list; a page count computed earlier by setPageLength stays as it
    // was.
    datalist.removeAll(getCheckedRows());
  }
  
  public Collection getCheckedRows()
  {
    List checkList = new ArrayList();
    Iterator it = datalist.iterator();
    while (it.hasNext())
    {
      TableRow row = (TableRow)it.next();
      if (
          ((Boolean)row.getColumnValue(0)).booleanValue())
        checkList.add(row);
    }
    return checkList;
  }
  
  public void checkAllRows(boolean status)
  {
    for (int i = 0; i < datalist.size();i++)
    {
      this.setRealValueAt(new Boolean(status), i, 0);
    }
    allchecked = status;
    // A bulk change reports row 0 as the event row, with the all-checked flag carrying the new
    // status.
    fireRowCheckedEvent(0);
  }
  
  public void setValueAt(Object value, int row, int col)
  {
    super.setValueAt(value,row,col);
    // Column 0 values are cast to Boolean, so only Boolean values may be stored in the check
    // column.
    if (col == 0 && ((Boolean)value).booleanValue() == false)
    {
      allchecked = false;
    }
    fireRowCheckedEvent(row);
  }
  
  private void fireRowCheckedEvent(int row)
  {
    // Notifies over a copy, so a listener that registers another listener during the callback does
    // not disturb the loop.
    Vector vtemp=(Vector)checkListeners.clone();  
    for(int x=0;x<vtemp.size();x++) 
    {
      RowCheckStatusListener target=(RowCheckStatusListener)vtemp.elementAt( x );
      target.rowChecked(new RowCheckedEvent(row, getRealRowNo(row), allchecked));
    }
  }
  
  public boolean allRowsChecked()
  {
    return this.allchecked;
  }
  

  public int getCheckedRowCount()
  {
    int count = 0;
    for (int i = 0; i < datalist.size();i++)
    {
      if (((Boolean)(((TableRow)datalist.get(i))).getColumnValue(0)).booleanValue() == true)
        count ++;
    }
    return count;
  }
  
  public Object getValueAtCheckedRow(int row, int col)
  {
    return this.getRealValueAt(this.getRowNoForCheckedRow(row), col);
  }
  
  /**
   * Maps the nth checked row (zero-based) to its data list index; for example, flags false, true,
   * true with row 1 give 2, and too few checked rows make it return datalist.size().
   */
  public int getRowNoForCheckedRow(int row)
  {
    int count = -1;
    int realindex = 0;
    for (realindex =0;realindex < datalist.size();realindex++)
    {
      if (((Boolean)((TableRow)datalist.get(realindex)).getColumnValue(0)).booleanValue())
        count ++;
      if (count == row)
        break;
    }
    return realindex;
  }

  
}
