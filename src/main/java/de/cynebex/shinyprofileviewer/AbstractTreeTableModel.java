package de.cynebex.shinyprofileviewer;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel. Subclasses give getChild, getChildCount and the columns; leaves and
 * child indices are derived from those, so any filtering there applies everywhere.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {
    private Object root;
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * root may be null for an empty tree.
     */
    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    /**
     * Returns -1 when child is not one of parent's children as getChild gives them.
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        for(int i = 0; i < getChildCount(parent); i++) {
            if(getChild(parent, i) == child)
                return i;
        }
        return -1;
    }

    /**
     * The nodes are not editable, so this does nothing.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }
}
