package com.rentator.atn;

/**
 * Satisfaction is a string state: "Satisfied" and "Failed" are final until clearState, and
 * processing is tracked per player.
 */
public class NodeState implements VisualizationConstants
{
    private String _satisfied;
    
    private boolean _opponentProcessed;
    private boolean _verifierProcessed;
    
    private boolean _hidden;
    private boolean _bolded;
    private String _name;
    private String _type;

    /**
     * Copies name, satisfaction, type, hidden and bolded only; both processed flags start false in
     * the copy.
     */
    public NodeState(NodeState state){
        _name = state.getName();
        _satisfied = state.getSatisfied();
        _type = state.getType();
        _hidden = state.getHidden();
        _bolded = state.getBolded();
    }

    /**
     * A new state starts hidden, unbolded, Unknown and unprocessed.
     */
    public NodeState(String name, String type)
    {
        _name = name;
        _type = type;
        _satisfied = UNKNOWN;

        _opponentProcessed = false;
        _verifierProcessed = false;
        
        _hidden = true;
        _bolded = false;
    }

    /**
     * Update state of the node based on information provided in the update
     * parameter.
     */
    public int updateState(NodeUpdate update)
    {
        // Returns 0 to 3: 2 when the satisfaction changed, plus 1 when a player's processed flag
        // was newly set.
        _hidden = false;
        int stateChange = setSatisfied(update.getSatisfied());
        stateChange += setProcessed(update.getProcessed());
        return stateChange;
    }

    /**
     * Updates the satisfaction state of the node unless it is already
     * satisfied or failed.
     *
     * @param newSatisfied the new state of the node
     * @return 2 if the state is changed, 0 otherwise
     */
    public int setSatisfied(String newSatisfied)
    {
        int stateChange = 0;
        if (_satisfied.equals(SATISFIED) || _satisfied.equals(NOT_SATISFIED))
        {
            stateChange = 0; // already finally satisfied or failed
        }
        else
        {
            // A null state counts as Unknown. The comparison ignores case, so "unknown" against
            // "Unknown" returns 0 and keeps the old spelling.
            if (newSatisfied == null) newSatisfied = UNKNOWN;
            if (_satisfied.toLowerCase().equals(newSatisfied.toLowerCase())) stateChange = 0;
            else {
                stateChange = 2;
                _satisfied = newSatisfied;
            }
        }
        return stateChange;
    }

    /**
     * Updates the node state to reflect the node being processed by
     * the given player.
     */
    public int setProcessed(String newProcessed)
    {
        int stateChange = 0;
        // newProcessed must not be null. Unrecognised values change nothing and return 0, and
        // "Fully" returns 1 if either flag was still unset.
        if (newProcessed.toLowerCase().equals(VERIFIER_PROC.toLowerCase()))
        {
            if (!_verifierProcessed) stateChange = 1;
            _verifierProcessed = true;
        }
        else if (newProcessed.toLowerCase().equals(OPPONENT_PROC.toLowerCase()))
        {
            if (!_opponentProcessed) stateChange = 1;
            _opponentProcessed = true;
        }
        else if (newProcessed.toLowerCase().equals(FULLY_PROC.toLowerCase()))
        {
            if (!_opponentProcessed || !_verifierProcessed) stateChange = 1;

            _opponentProcessed = true;
            _verifierProcessed = true;
        }

        return stateChange;
    }

    public String getSatisfied()
    {
        return _satisfied;
    }

    public String getProcessed()
    {
        if (_opponentProcessed && _verifierProcessed) return FULLY_PROC;
        if (_opponentProcessed) return OPPONENT_PROC;
        if (_verifierProcessed) return VERIFIER_PROC;
        return NOT_PROC;
    }

    public void setHidden(boolean hidden){
        _hidden = hidden;
    }
    /**
     * @return whether or not the node hasn't been changed from initialization.
     */
    public boolean getHidden(){
        return _hidden;
    }

    public String getType()
    {
        return _type;
    }

    public String getName()
    {
        return _name;
    }

    public void setBolded(boolean bold){
        _bolded = bold;
    }

    public boolean getBolded(){
        return _bolded;
    }

    public void clearState(){
        // Only final satisfaction states are reset to Unknown; any other value is kept.
        if (_satisfied.equals(SATISFIED) || _satisfied.equals(NOT_SATISFIED)) _satisfied = UNKNOWN;
        _opponentProcessed = false;
        _verifierProcessed = false;
        _hidden = true;
        _bolded = false;
    }
}
