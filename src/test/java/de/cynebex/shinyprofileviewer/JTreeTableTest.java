/*
 * Tests JTreeTable through synthetic mouse presses in the tree column, and tests
 * ProfileNodeTreeModel's Hide below fraction and Flat option on a small three-level tree. The node
 * and smallTree helpers are shared with GroupTreeModelTest.
 */
package de.cynebex.shinyprofileviewer;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class JTreeTableTest {

    /**
     * groups goes into the group field as given. Energy fields keep their defaults.
     */
    static ProfileNode node(String name, String groups, int hits, double self, double total, ProfileNode... children) {
        ProfileNode node = new ProfileNode();
        node.name = name;
        node.group = groups;
        node.hits = hits;
        node.self = self;
        node.total = total;
        for(ProfileNode child : children)
            node.children.add(child);
        return node;
    }

    /** root (1000 us) with a (900 us, holding a1) and b (100 us). */
    static ProfileNode smallTree() {
        return node("root", "", 1, 0, 1000,
                node("a", "", 9, 800, 900, node("a1", "", 90, 100, 100)),
                node("b", "", 2, 100, 100));
    }

    /**
     * x is measured from the cell's left edge and y lies 2 pixels into the row. The event is
     * dispatched directly, so the table's mouse listener runs without a shown window.
     */
    static void press(JTreeTable table, int row, int x, int clickCount) {
        Rectangle cell = table.getCellRect(row, 0, false);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                cell.x + x, cell.y + 2, clickCount, false, MouseEvent.BUTTON1));
    }

    @Test
    public void rowsFollowExpandAndCollapseInTheTreeColumn() {
        JTreeTable table = new JTreeTable(new ProfileNodeTreeModel(smallTree(), "", 0, false));
        // The root starts expanded with a and b collapsed under it, giving 3 rows.
        assertEquals(3, table.getRowCount());
        assertEquals("a", table.getValueAt(1, 0));
        // Column 2 holds hits, column 5 the total time, and column 6 the share of the root: 900 of
        // 1000 is 90.0%.
        assertEquals(9, table.getValueAt(1, 2));
        assertEquals("900.00 us", table.getValueAt(1, 5));
        assertEquals("90.0%  ", table.getValueAt(1, 6));

        // x of a's label in tree coordinates; the expand handle lies to its left.
        int label = table.tree.getPathBounds(table.tree.getPathForRow(1)).x;
        press(table, 1, label + 5, 1);
        assertEquals("a single click on the label toggles nothing", 3, table.getRowCount());
        press(table, 1, label + 5, 2);
        assertEquals(4, table.getRowCount());
        assertEquals("a1", table.getValueAt(2, 0));
        assertEquals("b", table.getValueAt(3, 0));

        // A single press 5 pixels left of the label hits the handle and collapses a again.
        press(table, 1, label - 5, 1);
        assertEquals("a click on the handle collapses", 3, table.getRowCount());
        assertEquals("b", table.getValueAt(2, 0));
    }

    @Test
    public void percentageHidesSmallChildrenAndFlatHidesGrandchildren() {
        // b and a1 are exactly 10 % of the root: they stay at 0.1 and go above it.
        JTreeTable table = new JTreeTable(new ProfileNodeTreeModel(smallTree(), "", 0.1, false));
        // Row 1 is a. With 0.1 both a1 and b stay, giving root, a, a1 and b.
        table.tree.expandRow(1);
        assertEquals(4, table.getRowCount());
        // With 0.11 both 100 us nodes are hidden, so expanding a adds nothing: root and a.
        table.init(new ProfileNodeTreeModel(smallTree(), "", 0.11, false));
        table.tree.expandRow(1);
        assertEquals(2, table.getRowCount());

        // Flat keeps b but drops a1, the root's grandchild, so expanding a adds no row.
        table.init(new ProfileNodeTreeModel(smallTree(), "", 0, true));
        table.tree.expandRow(1);
        assertEquals(3, table.getRowCount());
        assertEquals("b", table.getValueAt(2, 0));
    }
}
