/*
 * Parses a profile XML file with SAX into ProfileXMLData, lists its cores in a combo box, and
 * shows the chosen core's call tree in the Calls tree table and, through groupTreePanel.init, in
 * the Groups tab. loadFile builds everything in local variables and only then sets data and
 * fileLoaded. It then calls showCore, which sets profileNodeRoot; updateCallsModel and the Groups
 * tab are rebuilt from that state. The Hide below combo box and the Flat check box rebuild only
 * the Calls model. A file can come from the File menu, the first command-line argument or a
 * desktop open-file event, and all three go through handleOpenFile, which reports a failure in a
 * dialog.
 */
package de.cynebex.shinyprofileviewer;

import java.awt.Desktop;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The main window: loads a profile and shows the call tree of one core in the "Calls" tab and by
 * groups in the "Groups" tab.
 */
public class ShinyProfileViewer extends javax.swing.JFrame implements MacOSHandler {
    /**
     * The parsed file whose cores are listed in the core box. It is null until the first
     * successful load and is replaced only once a whole new file has parsed.
     */
    ProfileXMLData data;
    /**
     * Root of the core shown in both tabs. showCore sets it, and updateCallsModel and the Groups
     * tab read it.
     */
    ProfileNode profileNodeRoot;
    /**
     * Set only after data holds a parsed file. The Hide below and Flat controls can fire before
     * any file is open, and this flag stops updateCallsModel from reading a null data.
     */
    boolean fileLoaded = false;

    /** Creates new form ShinyProfileViewer */
    public ShinyProfileViewer() {
        // The components must exist before any desktop handler is registered, because an open-file
        // event leads to loadFile, which uses jComboBoxCore and the tables.
        initComponents();
        registerDesktopHandlers();
    }

    /**
     * Where java.awt.Desktop supports them (on macOS), the open-file, about and quit events call
     * the MacOSHandler methods.
     */
    private void registerDesktopHandlers() {
        // With no Desktop support, for example in a headless environment, none of the handlers is
        // set.
        if(!Desktop.isDesktopSupported())
            return;
        Desktop desktop = Desktop.getDesktop();
        // Each setter is guarded because Desktop throws UnsupportedOperationException for an
        // action it does not support. Of an open-file event, only the first file is loaded.
        if(desktop.isSupported(Desktop.Action.APP_OPEN_FILE))
            desktop.setOpenFileHandler(e -> handleOpenFile(e.getFiles().get(0).getPath()));
        if(desktop.isSupported(Desktop.Action.APP_ABOUT))
            desktop.setAboutHandler(e -> handleAbout());
        // handleQuit ends the JVM, so the quit response is never used.
        if(desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
            desktop.setQuitHandler((e, response) -> handleQuit());
    }

    /**
     * Parses file and shows its first core. On any error this throws and the view stays as it was.
     */
    void loadFile(File file) throws Exception {
        // The parse fills a fresh object, so an exception thrown anywhere below leaves data,
        // profileNodeRoot and the tables untouched.
        ProfileXMLData newData = new ProfileXMLData();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace aware parser fills in.
        factory.setNamespaceAware(true);
        // The SAXReader handler writes the cores and basepath it reads into newData.
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(new SAXReader(newData));
        // parse takes a system id, so the File is passed as a file: URI string.
        reader.parse(file.toURI().toString());
        // A well-formed file without any core element is rejected here, before any field is
        // changed, because showCore(0) would otherwise fail.
        if(newData.cores.isEmpty())
            throw new SAXException("The file holds no <core>.");

        // DefaultComboBoxModel selects the first element added to it, so the box shows core 0,
        // matching the showCore(0) call below.
        DefaultComboBoxModel cores = new DefaultComboBoxModel();
        for(ProfileXMLData.CoreData core : newData.cores) {
            // Resolves source paths once per load for every node of every core, so later rendering
            // does not repeat the work.
            setAbsoluteFiles(core.root, newData.basepath);
            cores.addElement(core.id);
        }
        // From here on nothing can throw from the parse, so the view switches to the new file.
        data = newData;
        fileLoaded = true;
        setTitle("ShinyProfileViewer - " + file.getName());
        jComboBoxCore.setModel(cores);
        showCore(0);
    }

    /**
     * Sets absoluteFile of node and all nodes below it, resolving "$" with basepath.
     */
    static void setAbsoluteFiles(ProfileNode node, String basepath) {
        // One stack frame is used per tree level, so recursion depth equals the depth of the call
        // tree.
        node.absoluteFile = node.getFilenameResolved(basepath);
        for(ProfileNode child : node.children)
            setAbsoluteFiles(child, basepath);
    }

    /**
     * Shows the core at index of the loaded file in both tabs.
     */
    void showCore(int index) {
        // index must lie within data.cores. The core box holds one id per core in the same order,
        // so its selected index picks the matching core.
        profileNodeRoot = data.cores.get(index).root;
        updateCallsModel();
        groupTreePanel.init(this);
    }

    /**
     * Builds the Calls table's model from the shown core and the Hide below and Flat controls.
     * Before a file is loaded there is nothing to build.
     */
    void updateCallsModel() {
        if(!fileLoaded)
            return;
        // The percentage entries are percents, and the model takes a fraction of the root. For
        // example, entry 2 holds 0.1 and is passed as 0.001.
        ProfileNodeTreeModel model = new ProfileNodeTreeModel(profileNodeRoot, data.basepath,
                GroupTreePanel.percentages[jComboBoxPercentage.getSelectedIndex()] / 100, jCheckBoxFlat.isSelected());
        // init replaces the tree, so every expanded row collapses whenever Hide below or Flat
        // changes.
        jTreeTableCalls.init(model);
        // Widths are applied after init, because init's setModel rebuilds the columns and drops
        // any widths set earlier.
        model.setColumnWidths(jTreeTableCalls.getColumnModel());
    }

    /**
     * Loads value when it is not null. Returns whether that succeeded.
     */
    @Override
    public Boolean handleOpenApplication(String value) {
        // A null value means no file was named, and that counts as success with nothing loaded.
        if(value == null)
            return true;
        return handleOpenFile(value);
    }

    /**
     * Loads the file at path value; a failure is shown in a message dialog and gives false.
     */
    @Override
    public Boolean handleOpenFile(String value) {
        // Any exception from loadFile, whether I/O, parser or an empty file, ends up in the
        // dialog, and the previous view stays shown.
        try {
            loadFile(new File(value));
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Could not load " + value + ":\n" + ex,
                    "Open", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    @Override
    public Boolean handleAbout() {
        JOptionPane.showMessageDialog(this, "ShinyProfileViewer\nShows profiler output written as XML.",
                "About ShinyProfileViewer", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    @Override
    public Boolean handleQuit() {
        // System.exit does not return normally, so the return below exists only to satisfy the
        // Boolean signature.
        dispose();
        System.exit(0);
        return true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jPanelControls = new javax.swing.JPanel();
        jComboBoxCore = new javax.swing.JComboBox();
        jComboBoxPercentage = new javax.swing.JComboBox();
        jCheckBoxFlat = new javax.swing.JCheckBox();
        jTabbedPane = new javax.swing.JTabbedPane();
        jScrollPaneCalls = new javax.swing.JScrollPane();
        // Starts with an empty ProfileNodeTreeModel so the table exists and can be laid out before
        // any file is loaded.
        jTreeTableCalls = new de.cynebex.shinyprofileviewer.JTreeTable(new ProfileNodeTreeModel());
        groupTreePanel = new de.cynebex.shinyprofileviewer.GroupTreePanel();
        jMenuBar = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemOpen = new javax.swing.JMenuItem();
        jMenuItemQuit = new javax.swing.JMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemAbout = new javax.swing.JMenuItem();

        // Closing the window ends the JVM, as Quit does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ShinyProfileViewer");

        jComboBoxCore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxCoreActionPerformed(evt);
            }
        });

        // Labels use at most two decimals with trailing zeros dropped. For example, 0.1 becomes
        // "0.1 %" and 1.0 becomes "1 %".
        DefaultComboBoxModel percents = new DefaultComboBoxModel();
        for(double p : GroupTreePanel.percentages)
            percents.addElement(new DecimalFormat("0.##").format(p) + " %");
        jComboBoxPercentage.setModel(percents);
        jComboBoxPercentage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxPercentageActionPerformed(evt);
            }
        });

        jCheckBoxFlat.setText("Flat");
        jCheckBoxFlat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxFlatActionPerformed(evt);
            }
        });

        jPanelControls.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));
        jPanelControls.add(new javax.swing.JLabel("Core"));
        jPanelControls.add(jComboBoxCore);
        jPanelControls.add(new javax.swing.JLabel("Hide below"));
        jPanelControls.add(jComboBoxPercentage);
        jPanelControls.add(jCheckBoxFlat);
        getContentPane().add(jPanelControls, java.awt.BorderLayout.NORTH);

        // JTreeTable.setFont also passes the font to its tree, so the tree column and the other
        // cells share it.
        jTreeTableCalls.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        jScrollPaneCalls.setViewportView(jTreeTableCalls);
        jTabbedPane.addTab("Calls", jScrollPaneCalls);
        jTabbedPane.addTab("Groups", groupTreePanel);
        getContentPane().add(jTabbedPane, java.awt.BorderLayout.CENTER);

        jMenuFile.setText("File");
        jMenuItemOpen.setText("Open...");
        jMenuItemOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpen);
        jMenuItemQuit.setText("Quit");
        jMenuItemQuit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleQuit();
            }
        });
        jMenuFile.add(jMenuItemQuit);
        jMenuBar.add(jMenuFile);

        jMenuHelp.setText("Help");
        jMenuItemAbout.setText("About");
        jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleAbout();
            }
        });
        jMenuHelp.add(jMenuItemAbout);
        jMenuBar.add(jMenuHelp);
        setJMenuBar(jMenuBar);

        setSize(1000, 600);
    }

    private void jMenuItemOpenActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // A cancelled dialog loads nothing.
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            handleOpenFile(chooser.getSelectedFile().getPath());
    }

    private void jComboBoxCoreActionPerformed(java.awt.event.ActionEvent evt) {
        // Each core choice rebuilds both tabs.
        showCore(jComboBoxCore.getSelectedIndex());
    }

    private void jComboBoxPercentageActionPerformed(java.awt.event.ActionEvent evt) {
        // Changes only the Calls tab; the Groups tab is not rebuilt.
        updateCallsModel();
    }

    private void jCheckBoxFlatActionPerformed(java.awt.event.ActionEvent evt) {
        updateCallsModel();
    }

    /**
     * Opens the main window; a first argument names a profile to load at once.
     */
    public static void main(final String args[]) {
        // The frame is built and loaded on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                ShinyProfileViewer viewer = new ShinyProfileViewer();
                viewer.setVisible(true);
                // The load runs after setVisible, so an error dialog has a visible parent.
                viewer.handleOpenApplication(args.length > 0 ? args[0] : null);
            }
        });
    }

    private javax.swing.JPanel jPanelControls;
    /**
     * The fields without private access are read by the tests in this package.
     */
    javax.swing.JComboBox jComboBoxCore;
    javax.swing.JComboBox jComboBoxPercentage;
    javax.swing.JCheckBox jCheckBoxFlat;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JScrollPane jScrollPaneCalls;
    JTreeTable jTreeTableCalls;
    GroupTreePanel groupTreePanel;
    private javax.swing.JMenuBar jMenuBar;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenuItem jMenuItemOpen;
    private javax.swing.JMenuItem jMenuItemQuit;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuItem jMenuItemAbout;
}
