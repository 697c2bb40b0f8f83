/*
 * Row object that exposes its cell values by zero-based column index.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable;

public interface TableRow
{
  public Object getColumnValue(int col);
  public void setColumnValue(int col, Object val);
}
