/*
 * Swing table that lets callers assign a renderer or editor to a single cell. Each lookup first
 * asks the per-cell registry. When that registry has no entry, it falls back to the column or type
 * default that JTable would otherwise pick.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class FactoryTable extends JTable implements AbstractCellRendererFactory, AbstractCellEditorFactory
{
  AbstractCellRendererFactory rendererFactory = new DefaultCellRendererFactory();
  AbstractCellEditorFactory editorFactory = new DefaultCellEditorFactory();
  
  public FactoryTable(Object[][] datavals, Object[] colnames)
  {
    super(datavals, colnames);
  }
  
  public TableCellEditor getCellEditor(int row, int col)
  {
    // A null result means no editor was registered for this cell, so the choice passes to the
    // inherited lookup.
    if (editorFactory != null)
    {
      TableCellEditor r = editorFactory.getCellEditor(row, col);
      if (r != null)
        return r;
    }
    return super.getCellEditor(row, col);
  }
  
  public TableCellRenderer getCellRenderer(int row, int col)
  {
    // A null result means no renderer was registered for this cell, so the choice passes to the
    // inherited lookup.
    if (rendererFactory != null)
    {
      TableCellRenderer r = rendererFactory.getCellRenderer(row, col);
      if (r != null)
        return r;
    }
    return super.getCellRenderer(row, col);
  }

  /**
   * Stores into the per-cell registry; later calls to getCellRenderer for that cell return this
   * renderer.
   */
  public void setCellRenderer(int row, int col, TableCellRenderer renderer)
  {
    rendererFactory.setCellRenderer(row, col, renderer);
  }

  public void setCellEditor(int row, int col, TableCellEditor editor)
  {
    editorFactory.setCellEditor(row, col, editor);
  }
}
