/*
 * Switches the visualization panel into or out of local mode when a cluster starts or ends. apply
 * turns local mode on only for the start of a local cluster, and turns it off in every other case.
 * undo turns local mode on exactly when one of start and local is set, but not both.
 */
package com.rentator.atn;

import att.grappa.Element;

public class ClusterUpdate extends AbstractUpdate implements Update
{

        private int _cluster;
        private boolean _start;
        private boolean _local;

        public ClusterUpdate(int cluster , boolean start , boolean local , int side){
                _cluster = cluster;
                _start = start;
                _local = local;
                _side = side;
        }

        /**
         * Returns a fixed 3 without touching the panel.
         */
        public int initialize(VisualizationPanel vis){
                return 3;
        }
        public boolean apply(VisualizationPanel vis){
                if (_start && _local){
                        vis.setRaised(_local);
                        vis.setLocal(true);
                }
                else{
                        vis.setLocal(false);
                }
                return true;
        }
        /**
         * For example, start=true and local=false turns local mode back on, while start=false and
         * local=false leaves it off.
         */
        public void undo(VisualizationPanel vis){
                if (_start && _local){
                        vis.setLocal(false);
                }
                else if (!_start && _local){
                        vis.setLocal(true);
                }
                else if (_start && !_local){
                        vis.setLocal(true);
                }
                else{
                        vis.setLocal(false);
                }

        }
        public int getCluster(){
                return _cluster;
        }
        public boolean getLocal(){
                return _local;
        }
        public boolean getStart(){
                return _start;
        }

        public Element getElement(VisualizationPanel vis){
                throw new RuntimeException();
        }
}
