/*
 * Runs the viewer end to end on example/profile.xml, resolved from the working directory. The
 * tests check the Calls and Groups rows, core switching, source-line node names, the Hide below
 * and Flat controls, text split by entities, and that failed loads change nothing.
 */
package de.cynebex.shinyprofileviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ShinyProfileViewerTest {

    /**
     * The assertion fails the test if the example file cannot be loaded.
     */
    static ShinyProfileViewer openExample() {
        ShinyProfileViewer viewer = new ShinyProfileViewer();
        assertTrue(viewer.handleOpenFile("example/profile.xml"));
        return viewer;
    }

    @Test
    public void mainOpensTheWindowWithTheArgumentLoaded() throws Exception {
        // main only posts its work with invokeLater, so waiting on an empty task afterwards lets
        // that earlier task finish first.
        ShinyProfileViewer.main(new String[] {"example/profile.xml"});
        EventQueue.invokeAndWait(() -> { });
        int shown = 0;
        // Each matching frame is disposed so later tests do not count it.
        for(Frame frame : Frame.getFrames()) {
            if(frame instanceof ShinyProfileViewer && frame.isVisible()) {
                assertEquals("main", ((ShinyProfileViewer) frame).jTreeTableCalls.getValueAt(0, 0));
                frame.dispose();
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void openShowsTheFirstCoreAndTheCoreBoxSwitchesCores() {
        ShinyProfileViewer viewer = openExample();
        assertTrue(viewer.getTitle().contains("profile.xml"));
        JTreeTable calls = viewer.jTreeTableCalls;
        assertEquals(5, calls.getRowCount());
        assertEquals("main", calls.getValueAt(0, 0));
        assertEquals("2.50 s ", calls.getValueAt(0, 5));
        assertEquals("solve", calls.getValueAt(2, 0));
        assertEquals(10, calls.getValueAt(2, 2));
        assertEquals("200.00 ms", calls.getValueAt(2, 3));
        // Groups, then algebra, app, disc, io and xml
        assertEquals(6, viewer.groupTreePanel.treeTable.getRowCount());
        assertEquals("algebra", viewer.groupTreePanel.treeTable.getValueAt(1, 0));

        // setSelectedIndex fires the core box's action listener, which calls showCore(1) and
        // rebuilds both tabs.
        viewer.jComboBoxCore.setSelectedIndex(1);
        assertEquals(3, calls.getRowCount());
        assertEquals("worker", calls.getValueAt(0, 0));
        assertEquals("exchange", calls.getValueAt(2, 0));
        assertEquals("comm", viewer.groupTreePanel.treeTable.getValueAt(3, 0));
    }

    @Test
    public void sourceLineNodesShowTheirLine() {
        ShinyProfileViewer viewer = openExample();
        // The example's first source-line node shows the text of its line from the resolved file.
        ProfileNode line = viewer.profileNodeRoot.children.get(0).children.get(0).children.get(0);
        assertEquals("currentElement = currentElement.XMLSubElementStart(uri, localName, qName, atts);",
                line.toString());

        // A file that does not exist gives name:line instead of source text.
        assertEquals("such.cpp:7", sourceLine("$/no/such.cpp", "7").toString().trim());
        // A line past the end of an existing file also gives name:line. It is asked twice to check
        // that a repeated call gives the same text.
        ProfileNode pastTheEnd = sourceLine("$/src/main/java/de/cynebex/shinyprofileviewer/MacOSHandler.java", "500");
        assertEquals("MacOSHandler.java:500", pastTheEnd.toString());
        assertEquals("MacOSHandler.java:500", pastTheEnd.toString());
    }

    /**
     * Sets file and line the way the parser does through XMLSubElementEnd, then resolves against
     * "." so that "$" becomes the working directory.
     */
    static ProfileNode sourceLine(String file, String line) {
        ProfileNode node = new ProfileNode();
        node.name = "@x";
        node.XMLSubElementEnd("file", null, file);
        node.XMLSubElementEnd("line", null, line);
        node.absoluteFile = node.getFilenameResolved(".");
        return node;
    }

    @Test
    public void hideBelowAndFlatChangeTheRows() {
        ShinyProfileViewer viewer = openExample();
        JTreeTable calls = viewer.jTreeTableCalls;
        // 0.1 % hides printStats, 0.02 % of the run
        viewer.jComboBoxPercentage.setSelectedIndex(2);
        assertEquals(4, calls.getRowCount());
        // Index 1 is a lower threshold, so printStats shows again.
        viewer.jComboBoxPercentage.setSelectedIndex(1);
        assertEquals(5, calls.getRowCount());

        // Expanding row 1 adds one child row. After Flat, updateCallsModel rebuilds the tree
        // collapsed, and expanding again shows no child.
        calls.tree.expandRow(1);
        assertEquals(6, calls.getRowCount());
        viewer.jCheckBoxFlat.doClick();
        calls.tree.expandRow(1);
        assertEquals(5, calls.getRowCount());
    }

    /**
     * The temp file is removed when the JVM exits.
     */
    static File profileFile(String text) throws Exception {
        File file = File.createTempFile("profile", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void textSplitAtEntitiesIsKeptWhole() throws Exception {
        ShinyProfileViewer viewer = new ShinyProfileViewer();
        // The name's text is entity-escaped and starts with a newline and spaces. It must come out
        // joined and trimmed.
        viewer.loadFile(profileFile("<p><core id=\"0\"><node><name>\n  std::vector&lt;int&gt;::push_back</name>"
                + "<groups>a</groups></node></core></p>"));
        assertEquals("std::vector<int>::push_back", viewer.profileNodeRoot.name);
    }

    @Test
    public void aFileThatFailsToParseLeavesTheViewAsItWas() throws Exception {
        ShinyProfileViewer viewer = openExample();
        ProfileNode shown = viewer.profileNodeRoot;
        // The three inputs are malformed XML, a node whose line is x, and a well-formed file
        // without any core.
        String[] bad = {
            "not xml",
            "<p><core id=\"0\"><node><name>n</name><line>x</line></node></core></p>",
            "<p><basepath>.</basepath></p>"
        };
        for(String text : bad) {
            try {
                viewer.loadFile(profileFile(text));
                fail("loaded " + text);
            } catch (Exception expected) {
            }
            // The shown root, the first Calls row and the title all still belong to the example
            // file.
            assertSame(shown, viewer.profileNodeRoot);
            assertEquals("main", viewer.jTreeTableCalls.getValueAt(0, 0));
            assertTrue(viewer.getTitle().contains("profile.xml"));
        }
    }
}
