/*
 * Adds a parent-to-child edge to the graph during initialization, and later shows, or hides again,
 * that edge together with its child node. initialize must run first: it creates or updates the
 * child through its NodeUpdate, requires the parent node to exist already, and creates the edge.
 * apply and undo look up the nodes and the edge by name each time, and hand the child's own state
 * changes to the wrapped NodeUpdate. Evidence is added to the panel at initialize for local edges
 * and at apply for non-local ones.
 */
package com.rentator.atn;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.Node;

import java.util.Collection;
import java.util.Enumeration;

public class EdgeUpdate extends AbstractUpdate implements Update, VisualizationConstants
{

        private String _parentNodeName;
        private NodeUpdate _childNode;
        private String _type;
        private Collection _evidence;
        private boolean _local;

        public EdgeUpdate(String parentNodeName, NodeUpdate childNode, String type,
                boolean local, Collection evidence, int side)
        {
            _parentNodeName = parentNodeName;
            _childNode = childNode;
            _type = type;
            _local = local;
            _evidence = evidence;
            _side = side;
        }

        public int initialize(VisualizationPanel vis)
        {
                Graph graph = vis.getGraph();
                // Initializing the child first creates its node if needed, so only a missing
                // parent should make the lookups below fail.
                _childNode.initialize(vis);

                Node parent = graph.findNodeByName(_parentNodeName);
                Node child = graph.findNodeByName(_childNode.getName());

                // Each failure names the missing node; when both nodes are missing, the two names
                // are joined with ===.
                if (parent == null && child == null){
                    throw new RuntimeException(_parentNodeName +
                            " === " + _childNode.getName());
                }
                if (parent == null){
                    throw new RuntimeException(_parentNodeName);
                }
                if (child == null){
                    throw new RuntimeException(_childNode.getName());
                }

                new Edge(graph, parent, child);
                if (_local) {
                    vis.addCredentials(_evidence, _local);
                }
                // This 3 matches what NodeUpdate.initialize returns for a newly created node.
                return 3;

        }

        public Collection getEvidence()
        {
            return _evidence;
        }

        public boolean getLocal()
        {
            return _local;
        }

        public String getType()
        {
           return _type;
        }

        public boolean apply(VisualizationPanel vis)
        {
                Graph graph = vis.getGraph();
                Node parent = graph.findNodeByName(_parentNodeName);
                Node child = graph.findNodeByName(_childNode.getName());
                Edge edge = getEdgeBetween(graph, parent, child);                                
                vis.setEdgeProperties(edge, _type, _local);

                vis.clearSelection();

                // The child is always passed to setNodeProperties as new when it is applied
                // through an edge, even if initialize found it already present.
                _childNode.setNew();
                _childNode.apply(vis);
                if (!_local) {
                    vis.addCredentials(_evidence, _local);
                }

                vis.highlightCredentials(_evidence, _local);

                return true;
        }

       /**
         * Get the edge with the given parent and child.  Go through
         * each edge that starts at the parent and return the one
         * that ends at the given child
         */
        private Edge getEdgeBetween(Graph graph, Node parent, Node child)
        {
                // Only edges whose tail is the parent and whose head is the child match. The first
                // such edge is returned, and null if there is none; parent must be non-null.
                for (Enumeration e = parent.edgeElements(); e.hasMoreElements() ;){

                        Edge edge = (Edge)e.nextElement();
                        Node head = edge.getHead();
                        if (edge.getTail().getName().equals(parent.getName()) &&
                                head.getName().equals(child.getName())){
                                return edge;
                        }
                }

                return null;
        }

        public void undo(VisualizationPanel vis)
        {
                Graph graph = vis.getGraph();
                Node parent = graph.findNodeByName(_parentNodeName);
                Node child = graph.findNodeByName(_childNode.getName());

                Edge edge = getEdgeBetween(graph, parent, child);

                _childNode.undo(vis);

                // The edge stays in the graph; it is drawn as a shadow or made invisible depending
                // on the panel's local mode.
                if (!vis.getLocal()){
                        vis.setShadow(edge);
                }
                else{
                        vis.setInvis(edge);
                }

        }

        public Element getElement(VisualizationPanel vis){
        Graph graph = vis.getGraph();
        Node parent = graph.findNodeByName(_parentNodeName);
        Node child = graph.findNodeByName(_childNode.getName());

        return getEdgeBetween(graph, parent, child);
        }

        public Node getChild(VisualizationPanel vis){
            Graph graph = vis.getGraph();
            return graph.findNodeByName(_childNode.getName());
        }

        public String getChildName(){
            return _childNode.getName();
        }
}
