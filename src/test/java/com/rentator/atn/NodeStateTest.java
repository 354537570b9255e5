/*
 * Tests NodeState's change counting for one graph node. Each setter returns how much it changed: 2
 * for a satisfaction change and 1 for a processing change, so updateState with both returns 3.
 * Satisfied and Failed hold until clearState, which also hides the node again. Once processing
 * reaches "Fully", a later player value is ignored.
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeStateTest
{
    /**
     * JUnit makes a new instance per test method, so each test starts from a fresh state.
     */
    private NodeState _state = new NodeState("MedSup: MedSup.discount <- Alice", "StandardTarget");

    @Test
    public void satisfiedAndFailedAreFinalUntilClearState()
    {
        assertEquals(0, _state.setSatisfied(null));
        // Lower-case "unknown" still maps to the existing "Unknown", so nothing changes and 0 is
        // returned.
        assertEquals(0, _state.setSatisfied("unknown"));
        assertEquals("Unknown", _state.getSatisfied());
        assertEquals(2, _state.setSatisfied("Failed"));
        assertEquals(0, _state.setSatisfied("Satisfied"));
        assertEquals("Failed", _state.getSatisfied());

        _state.clearState();
        assertEquals("Unknown", _state.getSatisfied());
        assertTrue(_state.getHidden());
        assertEquals(2, _state.setSatisfied("Satisfied"));
    }

    @Test
    public void eachPlayerCountsOnceAsProcessed()
    {
        assertEquals(0, _state.setProcessed("Unprocessed"));
        // "verifier" is stored as "Verifier", so the next call with "Verifier" sees no change.
        assertEquals(1, _state.setProcessed("verifier"));
        assertEquals(0, _state.setProcessed("Verifier"));
        assertEquals("Verifier", _state.getProcessed());
        assertEquals(1, _state.setProcessed("Fully"));
        assertEquals(0, _state.setProcessed("Opponent"));
        assertEquals("Fully", _state.getProcessed());
    }

    @Test
    public void anUpdateShowsTheNodeAndAddsBothChanges()
    {
        NodeUpdate update = new NodeUpdate(_state.getName(), "StandardTarget", "cluster1",
            "Satisfied", "Opponent", 0, true);
        // 2 for the satisfaction change plus 1 for the processing change; repeating the same
        // update changes nothing.
        assertEquals(3, _state.updateState(update));
        assertEquals(0, _state.updateState(update));
        assertEquals(false, _state.getHidden());
    }
}
