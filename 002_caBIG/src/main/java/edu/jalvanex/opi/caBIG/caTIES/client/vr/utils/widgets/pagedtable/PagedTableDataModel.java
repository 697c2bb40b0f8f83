/*
 * Table model over a list of row objects that shows one page at a time. A view row maps to a list
 * index by adding currentPage times pageLength. Paging stays off until setPageLength is called,
 * because the default length is the largest int. setPageLength computes the page count from the
 * current list size, so it must be called again after the list changes.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PagedTableDataModel extends AbstractTableModel
{
  List datalist;
  String [] columnNames;
  int currentPage = 0;
  int pageLength = Integer.MAX_VALUE;
  int pageCount = 1;
  
  
  public PagedTableDataModel(String [] columnNames, List datalist)
  {
    this.columnNames = columnNames;
    this.datalist = datalist;
  }
  
  
  public String getColumnName(int col)
  {
    return columnNames[col];
  }
  
  public String [] getColumnNames()
  {
    return columnNames;
  }
  
  public int getColumnCount()
  {
    return columnNames.length;
  }
  
  public int getRowCount()
  {
    int count = getRealRowCount();
    if (count > pageLength)
    {
      // Every page but the last is full, and the last holds the remainder; for example, 25 rows at
      // length 10 give pages of 10, 10 and 5.
      if (currentPage + 1 != pageCount)
        return pageLength;
      else
        if (count % pageLength == 0)
          return pageLength;
        else
          return count % pageLength;
    }
    else
      return count;
  }
  
  public double getTotalRowCount()
  {
    return datalist.size();
  }
  
  public int getRealRowNo(int row)
  {
    int nrow = row;
    // With paging off, view rows equal list rows.
    if (pageLength != Integer.MAX_VALUE)
      nrow = currentPage * pageLength + row;
    return nrow;
  }
  
  
  public Object getValueAt(int row, int col)
  {
    int nrow = getRealRowNo(row);
    return getRealValueAt(nrow, col);
  }
  
  public void setValueAt(Object value, int row, int col)
  {
    int nrow = getRealRowNo(row);
    setRealValueAt(value, nrow, col);
  }
  
  public int setPageLength(int pagelength)
  {
    pageLength = pagelength;
    // Dividing as a float rounds partial pages up; for example, 25 rows at length 10 give
    // ceil(2.5) = 3 pages.
    pageCount = (int)Math.ceil((float)getRealRowCount()/pagelength);
    return this.pageCount;
  }
  
  private int getRealRowCount()
  {
    return datalist.size();
   
  }
  
  public void setPage(int pageno)
  {
   
    // The page number is not checked against pageCount, so callers must keep it in range.
    currentPage = pageno;
    
  }
  
  public Object getRealValueAt(int row, int col)
  {
    return ((TableRow)datalist.get(row)).getColumnValue(col);
  }
  
  public void setRealValueAt(Object value, int row, int col)
  {
    ((TableRow)datalist.get(row)).setColumnValue(col, value);
  }

  public List getDataList()
  {
    return datalist;
  }
  
  public void setDataList(List datalist)
  {
    this.datalist = datalist;
  }
  
  public TableRow getRow(int row)
  {
    return ((TableRow)datalist.get(this.getRealRowNo(row)));
  }
  
  public void removeAllRows()
  {
    // Replaces the list instead of clearing it, so a list handed in by a caller keeps its rows.
    datalist = new ArrayList();
  }
}
