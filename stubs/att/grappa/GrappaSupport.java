/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GrappaSupport
{
    /**
     * Sends the graph to a layout process such as dot and sets the attributes of its answer
     * (positions, sizes, the bounding box) on the graph's own nodes, by name, and edges, by tail,
     * head and order. Returns false when the process could not be written to or read from.
     */
    public static boolean filterGraph(Graph graph, Process process)
    {
        Graph answer;
        try {
            graph.printSubgraph(new PrintWriter(new OutputStreamWriter(
                process.getOutputStream(), StandardCharsets.UTF_8)));
            process.getOutputStream().close();
            Parser parser = new Parser(process.getInputStream());
            parser.parse();
            answer = parser.getGraph();
        }
        catch (IOException ex) {
            return false;
        }
        Parser.setAttributes(graph, answer.getLocalAttributes());
        for (Enumeration e = answer.nodeElements(); e.hasMoreElements(); ) {
            Node node = (Node)e.nextElement();
            Node own = graph.findNodeByName(node.getName());
            if (own != null) Parser.setAttributes(own, node.getLocalAttributes());
        }
        List unmatched = new Vector();
        for (Enumeration e = graph.edgeElements(); e.hasMoreElements(); ) unmatched.add(e.nextElement());
        for (Enumeration e = answer.edgeElements(); e.hasMoreElements(); ) {
            Edge edge = (Edge)e.nextElement();
            for (Iterator i = unmatched.iterator(); i.hasNext(); ) {
                Edge own = (Edge)i.next();
                if (own.getTail().getName().equals(edge.getTail().getName())
                    && own.getHead().getName().equals(edge.getHead().getName())) {
                    Parser.setAttributes(own, edge.getLocalAttributes());
                    i.remove();
                    break;
                }
            }
        }
        return true;
    }
}
