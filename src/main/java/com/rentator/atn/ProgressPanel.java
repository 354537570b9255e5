package com.rentator.atn;

import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Allows parties to view the progress of the negotiation.
 *
 */

public class ProgressPanel extends JPanel implements Observer
{
    JProgressBar _progress;

    /**
     *  Constructor
     */
    public ProgressPanel()
    {
        super();
        setLayout(new BorderLayout());
        // The maximum stays 1 until setMax is called.
        _progress = new JProgressBar(0, 1);

        _progress.setValue(0);
        _progress.setStringPainted(true);
        add(_progress, BorderLayout.CENTER);
        PanelHelper.setBorder(this,"Negotiation Progress");
    }


    /**
     * Set the maximum value for the progress meter.
     * @param max
     *            Number of steps.
     */
    public void setMax(int max)
    {
        // denote complete.
        _progress.setMaximum(max-1);
    }

    public void update(Observable obj, Object arg)
    {
        // Only a PlayBackController may be observed. Any other Observable throws
        // ClassCastException.
        PlayBackController controller = (PlayBackController)obj;
        // After setMax(n) the maximum is n-1, while the index reaches n after the last step.
        // JProgressBar clamps the value to its maximum, so the bar shows full.
        _progress.setValue(controller.getIndex());
    }

}
