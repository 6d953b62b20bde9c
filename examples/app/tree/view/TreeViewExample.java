package app.tree.view;

import V.d.dW;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Example: a root graph with a group of two nodes and a folder with an inner graph, shown in a
 * JTree window; then a node is inserted, one renamed and one removed in a nested change. The
 * window closes after five seconds. Needs a display (xvfb-run where there is none).
 */
public class TreeViewExample
{
	public static void main(String[] args)
	{
		// Swing components are built and shown on the event dispatch thread, so show() is queued
		// there instead of being run on the main thread.
		SwingUtilities.invokeLater(TreeViewExample::show);
	}

	static void show()
	{
		dW root = new dW();
		TreeView view = new TreeView(root);
		GraphTreeModel model = new GraphTreeModel(view, false);
		V.T.N group = view.createGroupNode(root, "group");
		V.T.N a = view.createNode(group, "a");
		V.T.N b = view.createNode(group, "b");
		V.T.N folder = view.createFolderNode(root, "folder");
		view.createNode(folder, "inner");

		// The app shows labels: the graph's label text for nodes, the root label for the root.
		JTree tree = new JTree(model)
		{
			public String convertValueToText(Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus)
			{
				return value instanceof V.T.N
					? ((dW) ((V.T.N) value).d_5()).d_53((V.T.N) value) : String.valueOf(value);
			}
		};
		tree.setCellRenderer(new RootAwareCellRenderer());
		GraphTreeModel.installIcons(tree);
		JFrame frame = new JFrame("Tree view");
		frame.add(new JScrollPane(tree));
		frame.setSize(300, 300);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
		print("before", tree);

		// The three edits between this event and the one with code 11 make up the nested change;
		// the tree is printed only after the closing event.
		view.fireChange(new TreeChangeEvent(view, (byte) 10, root, null));
		view.createNode(group, "c");
		root.setLabelText(b, "b renamed");
		view.removeNode(a);
		view.fireChange(new TreeChangeEvent(view, (byte) 11, root, null));
		print("after", tree);

		new Timer(5000, e -> frame.dispose()).start();
	}

	static void print(String title, JTree tree)
	{
		System.out.println(title + ":");
		// getRowCount() is re-read on each pass because expanding a row adds its children after
		// it, so nested rows get expanded too.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
		for (int row = 0; row < tree.getRowCount(); row++)
		{
			Object value = tree.getPathForRow(row).getLastPathComponent();
			// The text comes from the renderer, so the root shows RootAwareCellRenderer's label;
			// the cast needs the renderer to return a JLabel.
			Object shown = tree.getCellRenderer().getTreeCellRendererComponent(tree, value,
				false, false, false, row, false);
			// Two spaces per path element: the root, with a path of one, gets two.
			System.out.println("  ".repeat(tree.getPathForRow(row).getPathCount())
				+ ((javax.swing.JLabel) shown).getText());
		}
	}
}
