package de.cynebex.shinyprofileviewer;

import javax.swing.tree.TreeModel;

/**
 * A TreeModel whose nodes also have column values. The column whose class is TreeTableModel.class
 * is shown as the tree.
 */
public interface TreeTableModel extends TreeModel {
    int getColumnCount();
    String getColumnName(int column);
    Class getColumnClass(int column);
    /**
     * Returns the value of node in the given column.
     */
    Object getValueAt(Object node, int column);
}
