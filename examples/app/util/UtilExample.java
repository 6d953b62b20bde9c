/*
 * Runs four small demos in turn: a CommandLine with a default for "name" set before parsing, a
 * three-slot ObjectStack, a round trip through the AbstractConverter for each sample value's type,
 * and GraphCopier copies of a three-node, two-edge chain. The copier is reused, so its settings
 * add up: the shallow copy keeps the earlier defaults, and the attribute copy still has shallow
 * nodes and edges turned on. print reports only the node and edge counts of a copy.
 */
package app.util;

import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Locale;

/**
 * Example: command line, stack, converters and graph copies.
 * Run with -Dexec.args="-v -name demo input.txt".
 */
public class UtilExample
{
	public static void main(String[] args)
	{
		CommandLine commandLine = new CommandLine();
		commandLine.setOption("name", "none");
		commandLine.parse(args);
		System.out.println("options " + commandLine.getOptions() + ", verbose " + commandLine.getFlag("v")
			+ ", name " + commandLine.getOption("name") + ", operand " + commandLine.getOperand());

		ObjectStack stack = new ObjectStack(3);
		stack.push("a");
		stack.push("b");
		System.out.println("stack pop " + stack.pop() + ", size " + stack.size() + " of " + stack.capacity());

		Object[] values = { String.class, new Color(255, 0, 0, 128), new Date(0), new Font("Dialog", Font.BOLD, 12),
			Locale.CANADA_FRENCH };
		for (int i = 0; i < values.length; i++)
		{
			// Class and Date values are looked up by their declared types rather than getClass();
			// Color, Font and Locale are looked up by their runtime class.
			Class type = values[i] instanceof Class ? Class.class : values[i] instanceof Date ? Date.class
				: values[i].getClass();
			AbstractConverter converter = AbstractConverter.getConverter(type);
			String text = converter.toString(values[i]);
			// Each line prints the converter's text for the value and the object parsed back from
			// that text.
			System.out.println(type.getSimpleName() + " -> " + text + " -> " + converter.toObject(text));
		}

		Graph graph = new Graph();
		Node a = graph.createNode();
		Node b = graph.createNode();
		Node c = graph.createNode();
		graph.createEdge(a, b);
		graph.createEdge(b, c);
		graph.setValue("label", a, "A");
		graph.setValue("label", b, "B");
		GraphCopier copier = new GraphCopier();
		print("whole", copier.copy(graph));
		NodeList subset = new NodeList();
		subset.add(a);
		subset.add(b);
		// Only a and b are passed as the nodes to copy; c is left out of the source.
		print("subset", copier.copy(graph, subset.iterator()));
		copier.setShallowNodes(true);
		copier.setShallowEdges(true);
		print("shallow", copier.copy(graph));
		copier.setCopyAttributes(true);
		Graph copy = copier.copy(graph);
		print("attributes", copy);
		StringBuffer labels = new StringBuffer();
		// next() is read before advance(), so each pass labels the current node; c was never given
		// a label, so its entry prints whatever getValue holds for an unset value.
		for (app.graph.NodeIterator it = copy.getNodeIterator(); it.hasNext(); it.advance())
		{
			labels.append(copy.getValue("label", it.next())).append(' ');
		}
		System.out.println("copied labels " + labels.toString().trim());
	}

	private static void print(String mode, Graph copy)
	{
		System.out.println(mode + " copy: " + copy.nodeCount() + " nodes, " + copy.edgeCount() + " edges");
	}
}
