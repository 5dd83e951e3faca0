/*
 * Checks GroupTreeModel's group sums on a hand-built call tree, and checks that
 * GroupTreePanel.init shows and exports the groups of a frame's profileNodeRoot. Nodes are built
 * with JTreeTableTest.node, whose second argument is the space-separated group list.
 */
package de.cynebex.shinyprofileviewer;

import static de.cynebex.shinyprofileviewer.JTreeTableTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

public class GroupTreeModelTest {

    @Test
    public void groupsSumTheirNodesAndTotalOnlyTheOutermost() {
        // The tree is r (total 100) with children x (group a, 60) and z (group b, 30), and x holds
        // y (groups a and b, 50).
        ProfileNode y = node("y", "a b", 3, 20, 50);
        ProfileNode x = node("x", "a", 2, 10, 60, y);
        ProfileNode z = node("z", "b", 4, 30, 30);
        ProfileNode root = node("r", "", 1, 10, 100, x, z);

        GroupTreeModel model = new GroupTreeModel(root);
        ProfileNode groups = (ProfileNode) model.getRoot();
        assertEquals("Groups", groups.name);
        assertEquals(100, groups.total, 0);
        assertEquals(2, model.getChildCount(groups));

        // a gets hits 2+3=5 and self 10+20=30, but its total is only x's 60, because y lies inside
        // x while a is open. So y is neither added again nor listed as a child.
        ProfileNode a = (ProfileNode) model.getChild(groups, 0);
        assertEquals("a", a.name);
        assertEquals(5, a.hits);
        assertEquals(30, a.self, 0);
        assertEquals(60, a.total, 0);
        assertEquals(1, a.children.size());
        assertSame(x, a.children.get(0));

        // b is not open above y, so both y and z are outermost: hits 3+4=7, self 20+30=50, total
        // 50+30=80.
        ProfileNode b = (ProfileNode) model.getChild(groups, 1);
        assertEquals("b", b.name);
        assertEquals(7, b.hits);
        assertEquals(50, b.self, 0);
        assertEquals(80, b.total, 0);
        assertSame(y, b.children.get(0));
        assertSame(z, b.children.get(1));
    }

    @Test
    public void initAfterNoArgConstructorShowsTheTreeAndExportsIt() throws Exception {
        ShinyProfileViewer viewer = new ShinyProfileViewer();
        // x and y are both in group a, with y nested under x, so a has x as its one child.
        viewer.profileNodeRoot = node("r", "", 1, 10, 100, node("x", "a", 2, 90, 90, node("y", "a", 3, 5, 5)));
        viewer.fileLoaded = true;
        GroupTreePanel panel = new GroupTreePanel();
        panel.init(viewer);

        // The root is shown expanded and a collapsed, giving the rows Groups and a.
        assertEquals(2, panel.treeTable.getRowCount());
        assertEquals("a", panel.treeTable.getValueAt(1, 0));
        for(Component c : panel.getComponents()) {
            if(c instanceof JButton)
                assertTrue(c.isEnabled());
        }

        File file = File.createTempFile("export", ".txt");
        file.deleteOnExit();
        // The export walks the whole tree regardless of expansion, indenting one space per level,
        // so x and y appear although they are not shown as rows.
        panel.exportText(file);
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(5, lines.size());
        assertTrue(lines.get(0).startsWith("Name "));
        assertTrue(lines.get(1).startsWith("Groups "));
        assertTrue(lines.get(2).startsWith(" a "));
        assertTrue(lines.get(3).startsWith("  x "));
        assertTrue(lines.get(4).startsWith("   y "));
        // x's total of 90 against the root's 100 gives 90.00 %.
        assertTrue(lines.get(3).endsWith("90.00 us  90.00 %"));
    }
}
