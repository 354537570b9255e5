/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the nodes (by name) and edges of a graph, in the order they were added, and the panels
 * that show it.
 */
public class Subgraph extends Element
{
    private Map nodes = new LinkedHashMap();
    private Vector edges = new Vector();
    private Vector panels = new Vector();

    protected Subgraph(String name)
    {
        super(name);
    }

    public Node findNodeByName(String name)
    {
        return (Node)nodes.get(name);
    }

    public Enumeration nodeElements()
    {
        return new Vector(nodes.values()).elements();
    }

    public Enumeration edgeElements()
    {
        return edges.elements();
    }

    /** A node that is already in the graph changes nothing. */
    public void addNode(Node node)
    {
        nodes.put(node.getName(), node);
    }

    /** An edge that is already in the graph changes nothing. */
    public void addEdge(Edge edge)
    {
        if (!edges.contains(edge)) edges.add(edge);
    }

    void addPanel(GrappaPanel panel)
    {
        panels.add(panel);
    }

    /**
     * The panels read the attributes each time they paint, so there is nothing to rebuild.
     */
    public void resync()
    {
    }

    /** Lays out and repaints every panel that shows this graph; safe from any thread. */
    public void repaint()
    {
        for (Iterator i = panels.iterator(); i.hasNext(); ) {
            GrappaPanel panel = (GrappaPanel)i.next();
            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Writes the graph in the dot language with every attribute, names and values quoted.
     */
    public void printSubgraph(PrintWriter out)
    {
        out.println("digraph " + quote(getName()) + " {");
        if (!getLocalAttributes().isEmpty()) out.println("\tgraph" + attributeList(this) + ";");
        for (Enumeration e = nodeElements(); e.hasMoreElements(); ) {
            Node node = (Node)e.nextElement();
            out.println("\t" + quote(node.getName()) + attributeList(node) + ";");
        }
        for (Enumeration e = edgeElements(); e.hasMoreElements(); ) {
            Edge edge = (Edge)e.nextElement();
            out.println("\t" + quote(edge.getTail().getName()) + " -> "
                + quote(edge.getHead().getName()) + attributeList(edge) + ";");
        }
        out.println("}");
        out.flush();
    }

    private static String attributeList(Element element)
    {
        StringBuffer list = new StringBuffer();
        for (Iterator i = element.getLocalAttributes().entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            list.append(list.length() == 0 ? " [" : ", ");
            list.append(quote(entry.getKey().toString())).append('=')
                .append(quote(entry.getValue().toString()));
        }
        return list.length() == 0 ? "" : list.append(']').toString();
    }

    private static String quote(String s)
    {
        return "\"" + s.replace("\"", "\\\"") + "\"";
    }
}
