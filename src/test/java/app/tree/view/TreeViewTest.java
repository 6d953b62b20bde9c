/*
 * Checks what a GraphTreeModel over a TreeView reports to Swing: each listener event is logged as
 * its kind, the names along its path and its child indices, so whole event sequences compare as
 * strings. Tests cover display in a JTree, sorting with grouping, moves between groups and
 * folders, batched changes, edge restyling around folders, visible-node walks and parent paths.
 */
package app.tree.view;

import V.T.N;
import V.d.dW;
import V.d.eA;
import V.d.eq;
import V.d.gC;
import V.V.r;
import org.junit.jupiter.api.Test;

import javax.swing.JTree;
import javax.swing.JLabel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TreeViewTest {
  dW root = new dW();
  TreeView view = new TreeView(root);
  List<String> log = new ArrayList<>();
  GraphTreeModel model;

  void model(boolean grouping) {
    model = new GraphTreeModel(view, grouping);
    model.addTreeModelListener(new TreeModelListener() {
      // An entry such as "ins R f [1]" means an insert at index 1 under f, a child of the root R.
      public void treeNodesChanged(TreeModelEvent e) { log("chg", e); }
      public void treeNodesInserted(TreeModelEvent e) { log("ins", e); }
      public void treeNodesRemoved(TreeModelEvent e) { log("rem", e); }
      public void treeStructureChanged(TreeModelEvent e) { log("str", e); }
    });
  }

  void log(String kind, TreeModelEvent e) {
    StringBuilder s = new StringBuilder(kind);
    for (Object o : e.getPath()) s.append(' ').append(name(o));
    log.add(s + " " + Arrays.toString(e.getChildIndices()));
  }

  static String name(Object o) {
    // The model's root is not an N and prints as R.
    return o instanceof N ? ((dW) ((N) o).d_5()).d_53((N) o) : "R";
  }

  String children(Object parent) {
    StringBuilder s = new StringBuilder();
    // Reads through the model, so it shows the model's order, which grouping changes.
    for (int i = 0; i < model.getChildCount(parent); i++) s.append(name(model.getChild(parent, i))).append(' ');
    return s.toString().trim();
  }

  void fire(int type) { view.fireChange(new TreeChangeEvent(view, (byte) type, root, null)); }

  static V.T.w list(N... nodes) {
    V.T.w w = new V.T.w();
    // Order is kept: list(b, a) makes moveNodes report b before a.
    for (N n : nodes) w.Y(n);
    return w;
  }

  @Test
  void jtreeShowsHierarchyRootLabelAndIcons() {
    model(false);
    N g = view.createGroupNode(root, "g");
    view.createNode(g, "a");
    N f = view.createFolderNode(root, "f");
    view.createNode(f, "x");
    JTree tree = new JTree(model);
    List<String> rows = new ArrayList<>();
    // Each expansion adds rows, so the loop also reaches rows hidden when it started, giving
    // depth-first order.
    for (int i = 0; i < tree.getRowCount(); i++) {
      tree.expandRow(i);
      rows.add(name(tree.getPathForRow(i).getLastPathComponent()));
    }
    assertEquals("[R, g, a, f, x]", rows.toString());
    RootAwareCellRenderer renderer = new RootAwareCellRenderer();
    renderer.setRootLabel("Top");
    assertEquals("Top", ((JLabel) renderer.getTreeCellRendererComponent(tree, root, false, true, false, 0, false)).getText());
    GraphTreeModel.installIcons(tree);
    BasicTreeUI ui = (BasicTreeUI) tree.getUI();
    assertTrue(ui.getCollapsedIcon() instanceof PlusIcon && ui.getExpandedIcon() instanceof MinusIcon);
  }

  @Test
  void insertRemoveAndChangesAreReported() {
    model(false);
    N a = view.createNode(root, "a");
    view.createNode(root, "b");
    root.setLabelText(a, "a2");
    root.d_49(a);
    root.setRealizer(a, new eA());
    root.setRealizer(a, new FolderStateRealizer());
    view.removeNode(a);
    // The four calls on a yield only two chg events, each at a's index 0.
    assertEquals(List.of("ins R [0]", "ins R [1]", "chg R [0]", "chg R [0]", "rem R [0]"), log);
  }

  @Test
  void groupFirstSortingAndReSortOnRename() {
    model(true);
    N b = view.createNode(root, "b");
    view.createGroupNode(root, "z");
    view.createNode(root, "A");
    view.createFolderNode(root, "y");
    // Folder y and group z come before the plain nodes A and b.
    assertEquals("y z A b", children(root));
    log.clear();
    root.setLabelText(b, "0");
    // Renaming b to 0 moves it from index 3 to 2, ahead of A, reported as a remove then an insert.
    assertEquals(List.of("rem R [3]", "ins R [2]"), log);
  }

  @Test
  void movedNodesAreReportedWithIndicesTheListenersSaw() {
    model(false);
    N g = view.createGroupNode(root, "g");
    N a = view.createNode(g, "a"), b = view.createNode(g, "b");
    view.createNode(g, "c");
    N f = view.createFolderNode(root, "f");
    view.createNode(f, "x");
    children(g);
    log.clear();
    view.moveNodes(list(b, a), f);
    // b and a leave g at their indices at that moment (1, then 0) and go after x in f, at 1 and 2.
    assertEquals(List.of("rem R g [1]", "rem R g [0]", "ins R f [1]", "ins R f [2]"), log);
    assertSame(view.getInnerGraph(f), a.d_5());
    log.clear();
    view.moveNodes(list(f), g);
    // f leaves the root at index 1, enters g at 1 after c, then each of its three inner nodes is
    // reported as inserted under g f.
    assertEquals(List.of("rem R [1]", "ins R g [1]", "ins R g f [0]", "ins R g f [1]", "ins R g f [2]"), log);
  }

  @Test
  void nestedChangesAreQueuedAndFlushedAtTheOuterEnd() {
    model(false);
    N f1 = view.createFolderNode(root, "f1");
    N f2 = view.createFolderNode(f1, "f2");
    log.clear();
    fire(10);
    view.createNode(f2, "x");
    fire(11);
    assertEquals(List.of("ins R f1 f2 [0]"), log);
    log.clear();
    fire(10);
    fire(10);
    view.createNode(f2, "y");
    view.createNode(f2, "z");
    fire(11);
    // With two fire(10) calls open, the first fire(11) reports nothing.
    assertTrue(log.isEmpty());
    fire(11);
    // The second reports both queued inserts under f2 as one structure change on the path R f1.
    assertEquals(List.of("str R f1 []"), log);
    log.clear();
    fire(10);
    for (int i = 0; i < 501; i++) view.createNode(f2, "n");
    fire(11);
    // 501 inserts in one batch become one structure change at the root.
    assertEquals(List.of("str R []"), log);
  }

  @Test
  void groupAndFolderLooksAreSwitched() {
    SelectionStateListener listener = new SelectionStateListener();
    listener.setEditable(true);
    view.addChangeHandler(listener);
    N g = view.createGroupNode(root, "g"), f = view.createFolderNode(root, "f");
    FolderStateRealizer groupLook = new FolderStateRealizer(), folderLook = new FolderStateRealizer();
    folderLook.y(5, 7);
    eq realizers = new eq(new eA[] { groupLook, folderLook });
    realizers.y(true);
    root.setRealizer(g, realizers);
    view.fireChange(new TreeChangeEvent(view, (byte) 4, root, g));
    // A type-4 event for g makes the realizer set show groupLook, which is not a folder.
    assertTrue(realizers.getActive() == groupLook && !groupLook.isFolder() && realizers.I());
    root.setRealizer(f, realizers);
    view.fireChange(new TreeChangeEvent(view, (byte) 6, root, g));
    view.fireChange(new TreeChangeEvent(view, (byte) 4, root, f));
    // After a type-6 event for g and a type-4 event for folder f, the same set shows folderLook as
    // a folder.
    assertTrue(realizers.getActive() == folderLook && folderLook.isFolder());
    assertEquals(0, folderLook.d_9());
  }

  @Test
  void aFolderMovedIntoAFolderKeepsItsInnerNodes() {
    N f = view.createFolderNode(root, "F"), g = view.createFolderNode(root, "G");
    N x = view.createNode(root, "x"), y = view.createNode(root, "y");
    V.T.E e = root.createEdge(x, y);
    view.moveNodes(list(x), f);
    view.moveNodes(list(y), g);
    view.moveNodes(list(f), g);
    assertSame(view.getInnerGraph(g), f.d_5());
    assertSame(view.getInnerGraph(f), x.d_5());
    // The edge x→y now reports F through V_4 and y through d_6, lives in G's inner graph and is
    // hidden.
    assertTrue(e.V_4() == f && e.d_6() == y && e.d_4() == view.getInnerGraph(g) && view.isHidden(e));
  }

  @Test
  void edgesIntoAndOutOfFoldersAreRestyled() {
    N a = view.createNode(root, "a"), b = view.createNode(root, "b"), f = view.createFolderNode(root, "f");
    V.T.E e = root.createEdge(a, b);
    gC style = root.d_50(e);
    r port = new r(1, 1);
    style.V(port);
    style.d(port);
    style.addBend(3, 3);
    view.moveNodes(list(b), f);
    // Inside folder f, only the target port resets to r.V; the source port and the bend stay.
    assertTrue(e.d_6() == f && view.isHidden(e) && style.getTargetPort() == r.V && style.getSourcePort() == port);
    assertEquals(1, style.bendCount());
    view.moveNodes(list(b), root);
    // Back at the root, the edge ends at b, shows again and loses its bends.
    assertTrue(e.d_6() == b && !view.isHidden(e) && style.bendCount() == 0);
  }

  @Test
  void visibleWalkAndRemovalOfHiddenEdges() {
    N g = view.createGroupNode(root, "g");
    view.createNode(g, "a");
    N s = view.createGroupNode(g, "s");
    view.createNode(s, "s1");
    N b = view.createNode(root, "b"), f = view.createFolderNode(root, "f");
    N x = view.createNode(f, "x");
    V.T.E e = root.createEdge(b, g);
    view.moveNodes(list(g), f);
    StringBuilder walk = new StringBuilder();
    for (V.T.d_2 c = view.visibleNodes(null); c.d_5(); c.I()) walk.append(name(c.d_8())).append(' ');
    assertEquals("b f ", walk.toString());
    walk.setLength(0);
    for (V.T.d_2 c = view.visibleNodes(f); c.d_5(); c.I()) walk.append(name(c.d_8())).append(' ');
    // Each group follows its members: s1 before s, a and s before g.
    assertEquals("x a s1 s g ", walk.toString());
    assertTrue(e.V_4() == b && e.d_6() == f);
    view.removeNode(x);
    assertNotNull(e.d_4());
    view.removeNode(g);
    // Removing x left the edge's d_4() alone; removing g clears it and also d_5() of s inside g.
    assertNull(e.d_4());
    assertNull(s.d_5());
  }

  @Test
  void parentPathOfADetachedGraphIsNull() {
    ParentCursor cursor = TreeView.getParentCursor(view, root);
    N lost = new dW().createNode("lost");
    // The preemptive timeout fails the test instead of hanging if the search for a node of another
    // graph does not end.
    assertNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> cursor.buildPathTo(lost)));
    N f = view.createFolderNode(root, "f");
    N x = view.createNode(f, "x");
    V.T.d_2 path = cursor.buildPathTo(x).d_12();
    assertSame(x, path.d_8());
    path.I();
    assertSame(f, path.d_8());
  }
}
