package com.rentator.atn;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Permits replay of parsed PanelUpdate objects with a side-effect on
 * a VisualizationPanel.
 *
 */

public class PlayBackController extends Observable implements Observer,
VisualizationConstants
{
    private List _updates;
    private int _index = 0;
    private int _delay;
    private boolean _loop;
    private boolean _clear = true;
    private volatile boolean _playing = false;
    private volatile Thread _playThread;

    /**
     * Constructor
     *
     * @param updates
     *                 All parsed updates from a negotiation.
     * @param props
     *                 Configuration supplying the delay and loop settings.
     */
    public PlayBackController(List updates, Properties props)
    {
        // Parsed with Integer.parseInt, so a non-numeric delay value throws here. The value is
        // passed to Thread.sleep, so it is in milliseconds.
        _delay = Integer.parseInt(props.getProperty(DELAY_PROP, DELAY_DEFAULT));
        // The Boolean(String) constructor yields true only for "true", ignoring case. Any other
        // value turns looping off.
        _loop = (new Boolean(props.getProperty(LOOP_PROP,LOOP_DEFAULT))).booleanValue();

        _updates = updates;
    }

    /**
     * Dispatches on the argument type. A String is a playback command, a JSpinner supplies a new
     * delay, and a Boolean sets looping. Unknown commands and types are ignored.
     */
    public void update(Observable src, Object obj)
    {
        if (obj instanceof String)
        {
            String str = (String)obj;
            if (str.equals("play"))
            {
                _playing = true;
                // Each "play" starts its own thread. It runs until _playing is false or a later
                // "play" has started another.
                _playThread = new Thread(new PlayThread());
                _playThread.start();
            }
            else if (str.equals("pause"))
            {
                // let the current update complete and stop playing
                _playing = false;
            }
            else if (str.equals("stepf"))
            {
                stepf();
            }
            else if (str.equals("stepb"))
            {
                stepb();
            }
            else if (str.equals("ff"))
            {
                ff();
            }
            else if (str.equals("rewind"))
            {
                rewind();
            }
        }
        else if (obj instanceof JSpinner)
        {
            _delay = ((SpinnerNumberModel)((JSpinner)obj).getModel()).
                getNumber().intValue();
        }
        else if (obj instanceof Boolean)
        {
            _loop = ((Boolean)obj).booleanValue();
        }
    }

    public int getIndex()
    {
        return _index;
    }

    private synchronized void stepf()
    {
        // Past the last update the index wraps to 0, and this step goes on to clear.
        if(_index == _updates.size())
        {
            // rewind
            _index = 0;
        }
        // Restarting from the beginning takes two steps. This one only sends "CLEAR" and leaves
        // _index at 0, and the next one shows update 0.
        if (_index == 0 && !_clear)
        {
            // clear
            _clear = true;
            setChanged();
            notifyObservers("CLEAR");
            return;
        }
        else
        {
            _clear = false;
        }
        // The list must not be empty. With no updates, get(0) throws.
        PanelUpdate upd = (PanelUpdate)_updates.get(_index);
        upd.setUndo(false);
        setChanged();
        notifyObservers(upd);
        ++_index;
        // Without looping, playback stops on the last update.
        if (_index == _updates.size() && _playing && !_loop)
        {
            _playing = false;
        }
    }

    private synchronized void stepb()
    {
        // Stepping back from the start jumps to the end by replaying everything.
        if (_index == 0)
        {
            ff();
            return;
        }
        --_index;
        PanelUpdate upd = (PanelUpdate)_updates.get(_index);
        upd.setUndo(true);
        setChanged();
        notifyObservers(upd);

        if (_index == 0)
        {
            // back at the start, nothing is shown any more
            _clear = true;
        }
    }

    private synchronized void ff()
    {
        // _index is set before each notify, so observers reading getIndex see the update being
        // shown. It ends equal to size().
        int i = _index;
        for (; i < _updates.size(); ++i)
        {
            setChanged();
            PanelUpdate upd = (PanelUpdate)_updates.get(i);
            upd.setUndo(false);
            _index = i;
            notifyObservers(upd);
        }
        _clear = false;
        _index = i;
    }

    private synchronized void rewind()
    {
        // jump to beginning
        _index = 0;
        // Individual updates are not undone here; observers reset the whole view on "CLEAR".
        _clear = true;
        setChanged();
        notifyObservers("CLEAR");
    }

    private class PlayThread implements Runnable
    {
        public void run()
        {
            while (_playing && _playThread == Thread.currentThread())
            {
                try
                {
                    stepf();
                    // The delay is read on each pass, so a spinner change applies from the next
                    // step. An interruption ends the thread with a RuntimeException.
                    Thread.sleep(_delay);
                }
                catch(InterruptedException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        }
    }
}
