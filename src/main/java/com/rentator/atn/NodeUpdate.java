/*
 * Carries one node's reported satisfaction and processing status, and applies it to the graph's
 * node and its NodeState. initialize creates the node and its state when they are absent, and
 * otherwise merges the status into the existing state. apply takes a snapshot of the state, merges
 * the status again and redraws; undo restores from that snapshot. undo therefore needs an earlier
 * apply that found the node.
 */
package com.rentator.atn;

import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.Node;

public class NodeUpdate extends AbstractUpdate implements Update, VisualizationConstants
{

        private String _name;
        private String _type;
        private String _cluster;
        private String _satisfied;
        private String _processed;
        private boolean _local;
        /**
         * Copy taken in apply. The NodeState copy constructor carries name, type, satisfied,
         * hidden and bolded, but leaves the processed flags false.
         */
        private NodeState _oldState;
        /**
         * True when initialize created the node or setNew was called; it is passed on to
         * setNodeProperties.
         */
        private boolean _newNode;

        public NodeUpdate(String name, String type, String cluster,
                String satisfied, String processed, int side, boolean local)
        {
			_name = name;
			_type = type;
                        _cluster = cluster;
			_satisfied = satisfied;
			_processed = processed;
			_side = side;
                        _local = local;
	    	_newNode = false;
        }

        public String toString(){
			return "NodeUpdate: " + _name + " " + _type + " " + _cluster + " "
            			+ _satisfied + " " + _processed;
        }

        public boolean getLocal(){
                return _local;
        }

        public int initialize(VisualizationPanel vis)
		{

                Graph graph = vis.getGraph();

                Node node = graph.findNodeByName(_name);
                if (node == null){
                    new Node(graph, _name);
                    NodeState nodeState = new NodeState(_name, _type);
                    nodeState.updateState(this);
                    vis.addNodeState(nodeState);
                    _newNode = true;
                    // 3 equals the most updateState can return (2 for a satisfied change plus 1
                    // for a processed change), and it is reported for every new node.
                    return 3;

                }
                NodeState nodeState = vis.getNodeState(_name);
                // Returns the sum from updateState. For example, a first opponent report on a node
                // whose satisfaction is unchanged gives 0 + 1 = 1.
                return nodeState.updateState(this);
		}


	public Element getElement(VisualizationPanel vis){
                Graph graph = vis.getGraph();
                return graph.findNodeByName(_name);

        }
        public boolean apply(VisualizationPanel vis)
	    {
                Graph graph = vis.getGraph();
                Node node = graph.findNodeByName(_name);
                if (node != null){

                    NodeState nodeState = vis.getNodeState(_name);
                    _oldState = new NodeState(nodeState);
                    nodeState.updateState(this);
                    vis.setNodeProperties(node, nodeState, _local, _newNode);
                    return true;
                }

                return false;
            }

        public void undo(VisualizationPanel vis)
	    {
                if (_oldState == null){
                        throw new RuntimeException();
                }
                Graph graph = vis.getGraph();
                Node node = graph.findNodeByName(_name);
                if (node == null) {
                    throw new RuntimeException();
                }

                NodeState ns = vis.getNodeState(_name);

                // The panel is redrawn from the snapshot itself, while only hidden and satisfied
                // are copied back into the live state.
                ns.setHidden(_oldState.getHidden());
                ns.setSatisfied(_oldState.getSatisfied());
                vis.setNodeProperties(node, _oldState, _local, _newNode);
	    }

        public String getName()
		{
			return _name;
		}

        public String getSatisfied()
		{
			return _satisfied;
		}

        public String getProcessed()
		{
			return _processed;
		}
	public void setNew(){
	    _newNode = true;
	}

}
