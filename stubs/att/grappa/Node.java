/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

import java.util.Enumeration;
import java.util.Vector;

public class Node extends Element
{
    private Vector edges = new Vector();

    /**
     * Builds the node and adds it to the subgraph.
     */
    public Node(Subgraph subgraph, String name)
    {
        super(name);
        subgraph.addNode(this);
    }

    /**
     * The edges that start or end at this node, in the order they were built.
     */
    public Enumeration edgeElements()
    {
        return edges.elements();
    }

    void addEdge(Edge edge)
    {
        if (!edges.contains(edge)) edges.add(edge);
    }
}
