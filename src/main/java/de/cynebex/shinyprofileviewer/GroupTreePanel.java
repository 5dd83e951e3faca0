/*
 * Shows a profile call tree in a Swing tree-table backed by a GroupTreeModel and lets the user
 * export it as fixed-width text. A constructor builds the model from a root node first, because
 * initComponents hands that model to the new JTreeTable, and only then runs initTable, which needs
 * jTable to exist. init can later swap in the viewer's current root: it replaces the model, passes
 * it to the existing table and reapplies the column setup. The Export button starts disabled and
 * is enabled only when the viewer reports a loaded file.
 */
package de.cynebex.shinyprofileviewer;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class GroupTreePanel extends javax.swing.JPanel {
    protected static double[] percentages = {0, 0.01, 0.1, 1, 10};


    /**
     * Replaced wholesale by initModel; the table only sees a new model once it is passed to
     * treeTable.init or to the JTreeTable constructor.
     */
    GroupTreeModel model;
    /**
     * Same object as jTable, cast in initTable, and null until initTable has run.
     */
    JTreeTable treeTable;
    ProfileNode profileNodeRoot;
    ShinyProfileViewer pv;
    
    /**
     * Needs a constructor to have run first, since treeTable is set by initTable, and pv must be
     * non-null.
     */
    void init(ShinyProfileViewer pv) {
        this.pv = pv;
        initModel(pv.profileNodeRoot);
        treeTable.init(model);
        initTable();
        if(pv.fileLoaded)
        	jButtonExport.setEnabled(true);
    }
    
    class AlignmentRenderer extends DefaultTableCellRenderer {
        AlignmentRenderer(int alignment) 
        {
          this.setHorizontalAlignment(alignment);
        }

        @Override
        public void setValue(Object value)
        {		
             // Unlike the inherited version, this calls toString() directly, so a null cell value
             // throws a NullPointerException.
             setText(value.toString());
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
          super.getTableCellRendererComponent(table, value,
              isSelected, hasFocus, row, column);
          return this;
        }
      }
    
    /** Creates new form GroupTreePanel */
    public GroupTreePanel() {
        // An empty root gives the table a valid model before initComponents passes it to the
        // JTreeTable constructor.
        model = new GroupTreeModel(new ProfileNode());
        initComponents();
        initTable();
    }
    
    void initModel(ProfileNode root) {
        this.profileNodeRoot = root;
        
        model = new GroupTreeModel(this.profileNodeRoot);
    }
    
    public GroupTreePanel(ShinyProfileViewer pv, ProfileNode root) {
        this.pv = pv;
        
        initModel(root);
        
        initComponents();
        
        initTable();
    
        // pv is dereferenced here, so this constructor needs a non-null viewer.
        if(pv.fileLoaded)
            jButtonExport.setEnabled(true);
    }
    
    void initTable() {
        this.treeTable = (JTreeTable)jTable;
        this.treeTable.getColumnModel().getColumn(0).setWidth(1000);
        treeTable.getColumnModel().getColumn(1).setMaxWidth(100);
        // Right-aligns every column from index 1 up to but excluding the last; with 12 columns
        // that is indices 1 to 10, and the first and last columns keep the default renderer.
        for(int i=1; i<treeTable.getColumnModel().getColumnCount()-1; i++)
            treeTable.getColumnModel().getColumn(i).setCellRenderer(new AlignmentRenderer(SwingConstants.RIGHT));

        JTableHeader header = treeTable.getTableHeader();
        header.setUpdateTableInRealTime(true);

        header.setReorderingAllowed(true);
        
        treeTable.updateUI();
       
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new de.cynebex.shinyprofileviewer.JTreeTable(model);
        jButtonExport = new javax.swing.JButton();

        jTable.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(jTable);

        jButtonExport.setText("Export...");
        jButtonExport.setEnabled(false);
        jButtonExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane takes all spare space, and the button sits bottom-right with a 20-pixel
        // gap to the right and 6 pixels below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 907, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonExport)
                .add(20, 20, 20))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonExport)
                .add(6, 6, 6))
        );
    }

    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void jButtonExportActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // Cancelling or closing the dialog returns without writing anything.
        if(chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            // FileWriter truncates an existing file, so the user gets no overwrite prompt.
            exportText(chooser.getSelectedFile());
        } catch (IOException ex) {
            // Write errors become an error dialog naming the file and the exception message, and
            // nothing is rethrown.
            JOptionPane.showMessageDialog(this, "Could not write " + chooser.getSelectedFile() + ":\n" + ex.getMessage(),
                    "Export", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the header and then the shown tree, one line a node in pre-order, to file.
     */
    void exportText(File file) throws IOException {
        // The whole text is built as one String before the single write, and finally closes the
        // writer even if that write fails.
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(ProfileNode.getExportHeader("Name") + model.root.getExportedTextRec(model.root, 0));
        } finally {
            writer.close();
        }
    }
    
    private javax.swing.JButton jButtonExport;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;

}
