/*
 * Record of a check change: the page-relative row, its absolute index in the data list, and
 * whether all rows were marked checked.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable;

public class RowCheckedEvent
{
  private int row;
  private int realrow;
  private boolean allchecked;

  protected RowCheckedEvent(int row, int realrow, boolean allchecked)
  {
    this.row = row;
    this.realrow = realrow;
    this.allchecked = allchecked;
  }

  public boolean isAllchecked()
  {
    return allchecked;
  }

  public int getRealrow()
  {
    return realrow;
  }

  public int getRow()
  {
    return row;
  }
}
