/*
 * Adapts a ProfileNode tree to a tree-table model with twelve columns by default, where column
 * names, classes and cell values are indexed in parallel by column number. Children can be hidden
 * below a share threshold or, in flat mode, shown only under the root; getChildCount and getChild
 * apply the same share filter so that indices stay consistent.
 */
package de.cynebex.shinyprofileviewer;

import javax.swing.table.TableColumnModel;

public class ProfileNodeTreeModel extends AbstractTreeTableModel {
    protected static String  [] cOriginalNames = {  "Name", "Group", "Hits", "Self", "", "Total", "", "SelfE", "", "TotalE", "", "File" };
    /**
     * Starts as the very same array as cOriginalNames; resetColumnNames gives this model its own
     * copy to edit.
     */
    String  [] cNames = cOriginalNames;
    protected static Class[]  cTypes = new Class [] {
                TreeTableModel.class, String.class, Integer.class, String.class, String.class, String.class, String.class, 
                String.class, String.class, String.class, String.class, String.class
    };
    
    ProfileNode root;
    String ug4path;
    boolean bFlat;
    /**
     * A fraction of root.total, not a percent: 0.01 keeps children whose total is at least 1% of
     * the root's, and 0 shows all children.
     */
    public double dPercentage;
    
    void resetColumnNames() {
        cNames = cOriginalNames.clone();
    }

    public ProfileNodeTreeModel(ProfileNode root, String ug4path, double dPercentage, boolean bFlat) {
        super(root);
        this.root = root;
        this.ug4path = ug4path;
        this.dPercentage = dPercentage;
        this.bFlat = bFlat;
    }
    
    public ProfileNodeTreeModel() {
        super(null);
        root = null;
    }
    
    @Override
    public int getChildCount(Object node) {
        ProfileNode pn = (ProfileNode) node;
        // In flat mode only the root reports children, so the tree is one level deep.
        if(bFlat && pn != root)
            return 0;
        if(dPercentage == 0)
            return pn.children.size();
        
        int s = 0;
        for(ProfileNode p : pn.children) {
            if(p.total / root.total >= dPercentage)    
                s++;
        }
        return s;
    }

    @Override
    public Object getChild(Object node, int i) {
        ProfileNode pn = (ProfileNode) node;
        if(dPercentage == 0)
            return pn.children.get(i);
        // Index i counts only children that pass the filter; an out-of-range i returns null here,
        // whereas with no filter children.get throws.
        int s = 0;
        for(ProfileNode p : pn.children) {
            if(p.total / root.total >= dPercentage) {
                if(s == i)
                    return p;
                s++;
            }
        }
        return null;        
    }

    @Override
    public int getColumnCount() {
        return cNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return cNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        return cTypes[column];
    }

    @Override
    public Object getValueAt(Object node, int column) {
        ProfileNode pn = (ProfileNode) node;
        switch(column) {
            case 0: return pn.name;
            case 1: return pn.group;
            case 2: return pn.hits;
            case 3: return pn.getSelf();
            // For example, a 12.345 percent share becomes "12.3%  ", and the trailing spaces are
            // part of the cell text.
            case 4: return String.format("%.1f%%  ", pn.getSelfPercent(root));
            case 5: return pn.getTotal();
            case 6: return String.format("%.1f%%  ", pn.getTotalPercent(root));
            
            case 7: return pn.getSelfEnergy();
            case 8: return String.format("%.1f%%  ", pn.getSelfEnergyPercent(root));
            case 9: return pn.getTotalEnergy();
            case 10: return String.format("%.1f%%  ", pn.getTotalEnergyPercent(root));
            case 11: return pn.getFileName();
            default: return "";
        }
    }
    
    /**
     * Column 11, the file column, gets no maximum width.
     */
    void setColumnWidths(TableColumnModel columnModel) {
        columnModel.getColumn(0).setWidth(1000);
        columnModel.getColumn(1).setMaxWidth(100);
        columnModel.getColumn(2).setMaxWidth(70);
        columnModel.getColumn(3).setMaxWidth(100);
        columnModel.getColumn(4).setMaxWidth(70);
        columnModel.getColumn(5).setMaxWidth(100);
        columnModel.getColumn(6).setMaxWidth(70);
        columnModel.getColumn(7).setMaxWidth(100);
        columnModel.getColumn(8).setMaxWidth(70);
        columnModel.getColumn(9).setMaxWidth(100);
        columnModel.getColumn(10).setMaxWidth(70);

    }
}
