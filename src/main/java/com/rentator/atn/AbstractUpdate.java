/*
 * Shared fields for updates: the side that each subclass constructor sets, plus skip and undo
 * flags that start false and are changed through the setters.
 */
package com.rentator.atn;

public abstract class AbstractUpdate implements Update {
    protected int     _side;
    protected boolean _skip = false;
    protected boolean _undo = false;

    public int getSide(){
        return _side;
    }

    public boolean getSkip(){
        return _skip;
    }

    public void setSkip(boolean b){
        _skip = b;
    }

    public boolean getUndo(){
        return _undo;
    }

    public void setUndo(boolean b){
        _undo = b;
    }
}
