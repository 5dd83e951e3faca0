package de.cynebex.shinyprofileviewer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A JTable whose rows are the visible rows of a JTree over a TreeTableModel. The tree draws the
 * column whose class is TreeTableModel.class; the other cells come from getValueAt(node, column).
 */
public class JTreeTable extends JTable {
    TreeTableCellRenderer tree;

    public JTreeTable(TreeTableModel model) {
        init(model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                treeMousePressed(evt);
            }
        });
    }

    /**
     * Shows model, which replaces the one shown before. Column widths and renderers set on the
     * old columns are lost.
     */
    public void init(TreeTableModel model) {
        tree = new TreeTableCellRenderer(model);
        final AbstractTableModel rows = new AbstractTableModel() {
            public int getRowCount() {
                return tree.getRowCount();
            }

            public int getColumnCount() {
                return model.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                return model.getColumnName(column);
            }

            @Override
            public Class getColumnClass(int column) {
                return model.getColumnClass(column);
            }

            public Object getValueAt(int row, int column) {
                return model.getValueAt(tree.getPathForRow(row).getLastPathComponent(), column);
            }
        };
        setModel(rows);
        // The tree paints a row as selected where the table has selected it.
        tree.setSelectionModel(new DefaultTreeSelectionModel() {
            {
                JTreeTable.this.setSelectionModel(listSelectionModel);
            }
        });
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent evt) {
                rows.fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent evt) {
                rows.fireTableDataChanged();
            }
        });
        tree.setShowsRootHandles(true);
        tree.setRowHeight(getRowHeight());
        tree.setFont(getFont());
        setDefaultRenderer(TreeTableModel.class, tree);
    }

    /**
     * A press in the tree column toggles the node of that row when it is a double click or lies
     * left of the node's label, where the expand handle is.
     */
    void treeMousePressed(MouseEvent evt) {
        int row = rowAtPoint(evt.getPoint());
        int column = columnAtPoint(evt.getPoint());
        if(row < 0 || column < 0 || getColumnClass(column) != TreeTableModel.class)
            return;
        TreePath path = tree.getPathForRow(row);
        Rectangle bounds = tree.getPathBounds(path);
        int x = evt.getX() - getCellRect(row, column, false).x;
        if(evt.getClickCount() != 2 && x >= bounds.x)
            return;
        if(tree.isExpanded(path))
            tree.collapsePath(path);
        else
            tree.expandPath(path);
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if(tree != null)
            tree.setRowHeight(rowHeight);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if(tree != null)
            tree.setFont(font);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if(tree != null)
            tree.updateUI();
    }

    /**
     * Paints one row of the whole tree: the tree is as high as the table and is shifted up to the
     * row being drawn.
     */
    class TreeTableCellRenderer extends JTree implements TableCellRenderer {
        int visibleRow;

        TreeTableCellRenderer(TreeTableModel model) {
            super(model);
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }
}
