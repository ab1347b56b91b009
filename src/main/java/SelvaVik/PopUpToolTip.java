/*
 * Shows a tooltip as a popup menu: just before the popup becomes visible, it asks its invoker for
 * the tooltip text under the mouse. Text is taken from the renderer of the hovered table cell,
 * table header column or list item, falling back to the component's own tooltip. For other Swing
 * components it is the component's own tooltip. The popup listens to itself, and the found text
 * fills a label followed by an icon-only close item. When no text is found, both items are taken
 * out.
 */
package SelvaVik;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

// this is the mouse over popup window, that shows the tooltip
public class PopUpToolTip extends JPopupMenu implements PopupMenuListener {
    /**
     * Shared instance created when the class loads; getSelfReference returns it, and the public
     * constructor still allows further instances.
     */
    public static PopUpToolTip s_SelfReference = new PopUpToolTip();
    
    public static PopUpToolTip getSelfReference() {
        return s_SelfReference;
    }
    
    public PopUpToolTip() throws HeadlessException {
        initComponentsFurther();
    }
    
    private JLabel m_JLabel_ToolTip;
    private JMenuItem m_JMenuItem_Close;
    
    private void initComponentsFurther() {
        m_JLabel_ToolTip = new JLabel();
        super.add(m_JLabel_ToolTip);
        
        super.addPopupMenuListener(this);
        
        // The close item has no text, only an icon loaded from a resource in this class's package.
        m_JMenuItem_Close = new JMenuItem("", new ImageIcon(getClass().getResource("PopUpToolTip_IconCLose.png")));
        super.add(m_JMenuItem_Close);
    }
    
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The invoker is the component this popup was shown for, and the tooltip is looked up for
        // the point the mouse is over now.
        JPopupMenu o_PopupMenu = (JPopupMenu) e.getSource();

        Component o_ComponentInvoker = o_PopupMenu.getInvoker();
        
        String stringToolTipText = null;
        
        if (o_ComponentInvoker instanceof JTable) {
            JTable o_JTable = (JTable) o_ComponentInvoker;
            Point o_PointMousePosition = o_JTable.getMousePosition();

            // When the mouse is not over the table, the method returns at once, so the popup keeps
            // the text and items from its previous showing.
            if (o_PointMousePosition==null) return;

            int intRow = o_JTable.rowAtPoint(o_PointMousePosition);
            int intCol = o_JTable.columnAtPoint(o_PointMousePosition);

            // Below the last row or right of the last column there is no cell (index -1), and the
            // table's own tooltip is used.
            TableCellRenderer o_TableCellRenderer = (intRow >= 0 && intCol >= 0) ? o_JTable.getCellRenderer(intRow, intCol) : null;

            if (o_TableCellRenderer != null) {
                // The renderer is configured for the hovered cell so that it can report a per-cell
                // tooltip. It is rendered as neither selected nor focused. Row and column are view
                // indices, so the value is read through the table's view.
                Component o_ComponentOfRenderer = o_TableCellRenderer.getTableCellRendererComponent(o_JTable, o_JTable.getValueAt(intRow,intCol), false, false, intRow, intCol);

                // Renderers such as the default JLabel-based one are JComponents; any other
                // renderer component gives no per-cell text.
                if (o_ComponentOfRenderer != null && o_ComponentOfRenderer instanceof JComponent) {
                    stringToolTipText = ((JComponent) (o_ComponentOfRenderer)).getToolTipText();
                }
            }

            // Without a per-cell tooltip, the table's own tooltip text is the fallback, which may
            // itself be null.
            if (stringToolTipText == null) {
                stringToolTipText = o_JTable.getToolTipText();
            }
        } else if (o_ComponentInvoker instanceof JTableHeader) {
            JTableHeader o_JTableHeader = (JTableHeader) o_ComponentInvoker;
            JTable o_JTable = o_JTableHeader.getTable();
            Point o_PointMousePosition = o_JTableHeader.getMousePosition();

            if (o_PointMousePosition==null) return;

            int intCol = o_JTableHeader.columnAtPoint(o_PointMousePosition);

            // The header's default renderer is used for every column, and the text falls back to
            // the table's tooltip rather than the header's.
            TableCellRenderer o_TableCellRenderer = o_JTableHeader.getDefaultRenderer();

            if (o_TableCellRenderer != null && intCol >= 0) {
                // A header renderer gets the column's header value and row -1.
                Component o_ComponentOfRenderer = o_TableCellRenderer.getTableCellRendererComponent(o_JTable, o_JTable.getColumnModel().getColumn(intCol).getHeaderValue(), false, false, -1, intCol);

                if (o_ComponentOfRenderer != null && o_ComponentOfRenderer instanceof JComponent) {
                    stringToolTipText = ((JComponent) (o_ComponentOfRenderer)).getToolTipText();
                }
            }

            if (stringToolTipText == null) {
                stringToolTipText = o_JTable.getToolTipText();
            }
        } else if (o_ComponentInvoker instanceof JList) {
            JList o_JList = (JList) o_ComponentInvoker;
            ListCellRenderer o_ListCellRenderer = o_JList.getCellRenderer();
            Point o_PointMousePosition = o_JList.getMousePosition();

            if (o_PointMousePosition==null) return;

            // locationToIndex returns the nearest item, so a point below the last item still maps
            // to it; -1 can come back for an empty list, which the range check guards.
            int intIndex = o_JList.locationToIndex(o_PointMousePosition);

            if (intIndex >= 0 && intIndex<o_JList.getModel().getSize() && o_ListCellRenderer != null) {
                Component o_ComponentOfRenderer = o_ListCellRenderer.getListCellRendererComponent(o_JList, o_JList.getModel().getElementAt(intIndex), intIndex, false, false);

                if (o_ComponentOfRenderer != null && o_ComponentOfRenderer instanceof JComponent) {
                    stringToolTipText = ((JComponent) (o_ComponentOfRenderer)).getToolTipText();
                }
            }

            if (stringToolTipText == null) {
                stringToolTipText = o_JList.getToolTipText();
            }
        } else if (o_ComponentInvoker instanceof JComponent) {
            // Any other Swing component supplies its own tooltip text; a non-Swing invoker leaves
            // the text null.
            stringToolTipText = ((JComponent) o_ComponentInvoker).getToolTipText();
        }
        
        // With no text, both items are removed and the popup is left empty.
        if (stringToolTipText==null) {
            remove(m_JMenuItem_Close);
            remove(m_JLabel_ToolTip);
        } else {
            // Adding a child already in the popup moves it to the end, so adding the label and
            // then the close item keeps the label on top, even when both are left over from an
            // earlier showing.
            add(m_JLabel_ToolTip);
            m_JLabel_ToolTip.setText(stringToolTipText);
            add(m_JMenuItem_Close);
        }
    }
    
    /**
     * Nothing is done on hiding; the contents stay until the next showing rebuilds them.
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        
    }
    
    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        
    }
}
