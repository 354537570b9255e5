/*
 * Ties a batch of graph attribute changes to one panel tab and optional evidence. apply runs
 * forward by default: it raises the tab, applies the batch, then highlights and adds the evidence
 * as the flags ask. After setUndo(true), the same call reverts the batch and removes the evidence
 * only if it was added. Null evidence skips every evidence step.
 */
package com.rentator.atn;

import java.util.Collection;

public class PanelUpdate
{
    BatchGraphUpdate _graphUpdate;
    int _tab;
    int _side;
    Collection _evidence;
    boolean _undo;
    boolean _raise;
    boolean _add;
    boolean _hl;
    
    public PanelUpdate(BatchGraphUpdate gu, int side, int tab, Collection ev, 
            boolean raise, boolean add, boolean hl)
    {
        _graphUpdate = gu;
        _tab = tab;
        _evidence = ev;
        _side = side;
        _undo = false;
        _raise = raise;
        _add = add;
        _hl = hl;
    }
    
    public void apply(VisualizationPanel vis)
    {
        if (_undo)
        {
            _graphUpdate.undo();
            if (_evidence != null && _add) vis.removeCredentials(_evidence, _tab);
        }
        else
        {
            vis.setRaised(_tab);
            _graphUpdate.apply();
            if (_evidence != null && _hl) vis.highlightCredentials(_evidence, _tab);
            if (_evidence != null && _add) vis.addCredentials(_evidence, _tab);

        }
    }
    
    public void setUndo(boolean b)
    {
        _undo = b;
    }
    
    public int getSide()
    {
        return _side;
    }

    public boolean isEmpty(){
        return _graphUpdate.isEmpty();
    }
}
