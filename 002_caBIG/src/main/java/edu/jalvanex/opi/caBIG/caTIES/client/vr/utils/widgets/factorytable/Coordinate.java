/*
 * Holds a row and column pair used as a lookup key, compared by value so two separately built
 * instances for the same cell match.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable;

public class Coordinate
{
  
  public int row;
  public int col;
  
  public boolean equals(Object o)
  {
    if (o instanceof Coordinate)
    {
      if (row == ((Coordinate)o).row &&
        col == ((Coordinate)o).col)
        return true;
      else
        return false;
    }
    else
    return false;
  }

  /**
   * Equal coordinates always hash alike, so they can serve as map keys; for example, (2,5) gives
   * 31*2+5 = 67.
   */
  public int hashCode()
  {
    return 31 * row + col;
  }

  protected Coordinate(int row, int col)
  {
    this.row = row;
    this.col = col;
  }
  
}
