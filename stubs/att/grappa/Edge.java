/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

public class Edge extends Element
{
    private Node tail;
    private Node head;

    /**
     * Builds the edge from tail to head and adds it to the subgraph; two edges may join the same
     * nodes.
     */
    public Edge(Subgraph subgraph, Node tail, Node head)
    {
        super(tail.getName() + "->" + head.getName());
        this.tail = tail;
        this.head = head;
        tail.addEdge(this);
        head.addEdge(this);
        subgraph.addEdge(this);
    }

    public Node getHead()
    {
        return head;
    }

    public Node getTail()
    {
        return tail;
    }
}
