/*
 * Drives PlayBackController directly with the string and Boolean commands the control panel would
 * send, and records each notification in _shown. Three PanelUpdates with empty batches are enough,
 * since only their order, identity and _undo flag are checked. A tiny delay setting keeps the play
 * test short. Step forward past the end emits "CLEAR" and starts over. Step back from the start
 * replays everything forward. Fast forward shows only the remaining steps, and rewind emits
 * "CLEAR" and resets the index to 0.
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class PlayBackControllerTest
{
    private PanelUpdate[] _updates = new PanelUpdate[3];
    private PlayBackController _controller;
    /**
     * Guarded because play notifies from a thread other than the test's.
     */
    private final List<Object> _shown = new ArrayList<Object>();

    @Before
    public void build()
    {
        for (int i = 0; i < _updates.length; i++)
            _updates[i] = new PanelUpdate(new BatchGraphUpdate(), 0, 0, null, false, false, false);
        Properties props = new Properties();
        props.setProperty("atnvis.defaultDelay", "1");
        _controller = new PlayBackController(new ArrayList<Object>(Arrays.asList(_updates)), props);
        _controller.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                synchronized (_shown) { _shown.add(arg); }
            }
        });
    }

    private void send(Object command)
    {
        // No source observable is passed; the command alone selects the action.
        _controller.update(null, command);
    }

    @Test
    public void stepForwardShowsEachUpdateThenClearsBeforeStartingAgain()
    {
        // The third step leaves the index at 3, the fourth emits "CLEAR", and the fifth shows
        // update 0 again, leaving the index at 1.
        for (int i = 0; i < 5; i++) send("stepf");
        assertEquals(Arrays.asList(_updates[0], _updates[1], _updates[2], "CLEAR", _updates[0]), _shown);
        assertFalse(_updates[0]._undo);
        assertEquals(1, _controller.getIndex());
    }

    @Test
    public void stepBackUndoesTheLastUpdateAndFromTheStartFastForwards()
    {
        send("stepf");
        send("stepf");
        // The step back re-sends update 1 with _undo set and moves the index from 2 to 1.
        send("stepb");
        assertSame(_updates[1], _shown.get(2));
        assertTrue(_updates[1]._undo);
        assertEquals(1, _controller.getIndex());

        // The first press undoes update 0 and reaches index 0; the second, at the start, replays
        // all three forward as entries 4 to 6.
        send("stepb");
        send("stepb");
        assertEquals(Arrays.asList(_updates[0], _updates[1], _updates[2]), _shown.subList(4, 7));
        assertFalse(_updates[0]._undo);
        assertEquals(3, _controller.getIndex());
        // after a step back to the start, the next step shows the first update, not a clear
        for (int i = 0; i < 3; i++) send("stepb");
        send("stepf");
        assertSame(_updates[0], _shown.get(_shown.size() - 1));
    }

    @Test
    public void fastForwardShowsTheRestAndRewindClears()
    {
        send("stepf");
        // From index 1, only updates 1 and 2 are added, so the list holds each update once.
        send("ff");
        assertEquals(Arrays.asList(_updates[0], _updates[1], _updates[2]), _shown);
        assertEquals(3, _controller.getIndex());
        send("rewind");
        assertEquals("CLEAR", _shown.get(3));
        assertEquals(0, _controller.getIndex());
        send("stepf");
        assertSame(_updates[0], _shown.get(4));
    }

    @Test
    public void playLoopsUntilPausedOrWithoutLoopStopsOnTheLastUpdate() throws Exception
    {
        // Loop is on by default: over 300 time units at delay 1, the controller passes the end,
        // and entry 3 is the clear between rounds.
        send("play");
        Thread.sleep(300);
        send("pause");
        // The pause lets a step already under way finish before the list is read.
        Thread.sleep(50);
        synchronized (_shown)
        {
            assertTrue(_shown.toString(), _shown.size() > 8 && _shown.get(3).equals("CLEAR"));
        }

        // A Boolean command sets the loop flag; false makes play stop on the last update.
        send(Boolean.FALSE);
        send("rewind");
        _shown.clear();
        send("play");
        Thread.sleep(300);
        assertEquals(Arrays.asList(_updates[0], _updates[1], _updates[2]), _shown);
        assertEquals(3, _controller.getIndex());
    }
}
