/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

/**
 * A directed graph.
 */
public class Graph extends Subgraph
{
    public Graph(String name)
    {
        super(name);
    }
}
