/*
 * Callback notified with a RowCheckedEvent when row check flags change.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable;

public interface RowCheckStatusListener
{
  public void rowChecked(RowCheckedEvent ev);
}
