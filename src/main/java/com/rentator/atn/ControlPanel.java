/*
 * Builds a horizontal playback control bar and turns user input into observer notifications.
 * Button presses go through actionPerformed, which toggles which buttons are enabled and then
 * passes the action command string to observers. The loop checkbox passes a Boolean and the delay
 * spinner passes the JSpinner itself, so observers must tell messages apart by type. The
 * auto-raise checkbox bypasses the observers and calls the visualization directly. The initial
 * loop and delay values come from the supplied properties, with defaults from
 * VisualizationConstants.
 */
package com.rentator.atn;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ControlPanel extends JPanel
        implements ActionListener , VisualizationConstants
{
        /**
         * Each button's action command is what actionPerformed and the observers see: play, pause,
         * stepf, stepb, rewind and ff.
         */
        JButton _play , _pause , _stepForward , _stepBack , _rewind , _fastForward , _stop;
        /**
         * Observers registered through addObserver are kept here, and each of them receives every
         * notification from this panel.
         */
        InternalObservable _observable;
        Visualization _vis;

        public ControlPanel(Properties props , Visualization vis){
                super();

                _vis = vis;
                _observable = new InternalObservable();

		// The leading slash makes each icon path absolute from the classpath root, so the
		// resources folder must sit at that root.
		Class c = this.getClass();

                _play = new JButton(new ImageIcon(c.getResource("/resources/Play24.gif") , "play"));
                _play.setActionCommand("play");
                _play.addActionListener(this);
                _play.setEnabled(true);

                _pause = new JButton(new ImageIcon(c.getResource("/resources/Pause24.gif") , "pause"));
                _pause.setActionCommand("pause");
                _pause.addActionListener(this);
                // Pause starts disabled because nothing is playing yet; actionPerformed swaps its
                // state with play.
                _pause.setEnabled(false);

                _stepForward = new JButton(new ImageIcon(c.getResource("/resources/StepForward24.gif") , "step forward"));
                _stepForward.setActionCommand("stepf");
                _stepForward.addActionListener(this);
                _stepForward.setEnabled(true);
                // Mnemonics let the step buttons be triggered from the keyboard, using the
                // platform's mnemonic modifier plus F or B.
                _stepForward.setMnemonic(KeyEvent.VK_F);

                _stepBack = new JButton(new ImageIcon(c.getResource("/resources/StepBack24.gif") , "step back"));
                _stepBack.setActionCommand("stepb");
                _stepBack.addActionListener(this);
                _stepBack.setEnabled(true);
                _stepBack.setMnemonic(KeyEvent.VK_B);

                _rewind = new JButton(new ImageIcon(c.getResource("/resources/Rewind24.gif") , "rewind"));
                _rewind.setActionCommand("rewind");
                _rewind.addActionListener(this);
                _rewind.setEnabled(true);

                _fastForward = new JButton(new ImageIcon(c.getResource("/resources/FastForward24.gif") , "fast forward"));
                _fastForward.setActionCommand("ff");
                _fastForward.addActionListener(this);
                _fastForward.setEnabled(true);

                // Fixing the minimum, maximum and preferred sizes keeps BoxLayout from stretching
                // the buttons beyond their 24 by 24 icons.
                setStyle(_play);
                setStyle(_pause);
                setStyle(_stepForward);
                setStyle(_stepBack);
                setStyle(_rewind);
                setStyle(_fastForward);
                setLayout(new BoxLayout(this , BoxLayout.X_AXIS));
                add(_rewind);
                add(_stepBack);
                add(_play);
                add(_pause);
                add(_stepForward);
                add(_fastForward);

                // The property text is parsed as a boolean, so any value other than true (ignoring
                // case) starts the box unchecked.
                JCheckBox loopCheckbox = new JCheckBox("loop" , new Boolean(props.getProperty(LOOP_PROP , LOOP_DEFAULT)).booleanValue());
                loopCheckbox.addItemListener(new ItemListener(){
                        public void itemStateChanged(ItemEvent e){
                                int state = e.getStateChange();
                                Boolean loop = Boolean.TRUE;
                                if (state == ItemEvent.DESELECTED){
                                        loop = Boolean.FALSE;
                                }
                                // Observers receive Boolean.TRUE when looping is switched on and
                                // Boolean.FALSE when it is switched off.
                                _observable.notify(loop);
                        }
                });
                this.add(Box.createHorizontalStrut(10));
                add(loopCheckbox);

                JCheckBox autoRaise = new JCheckBox("auto raise" , true);
                autoRaise.addItemListener(new ItemListener(){
                        public void itemStateChanged(ItemEvent e){
                                int state = e.getStateChange();
                                boolean raise = true;
                                if (state == ItemEvent.DESELECTED){
                                        raise = false;
                                }
                                // Auto raise starts checked, but nothing is sent to the
                                // visualization until the user toggles it.
                                _vis.setAutoRaise(raise);
                        }
                });
                this.add(Box.createHorizontalStrut(10));
                add(autoRaise);


                // The delay property must parse as an integer from 0 to 5000, otherwise parseInt
                // or the spinner model throws. The spinner arrows move the value in steps of 100
                // ms.
                JSpinner delaySpinner = new JSpinner(new SpinnerNumberModel(Integer.parseInt(props.getProperty(DELAY_PROP , DELAY_DEFAULT)), 0, 5000, 100));
                JLabel delayLabel = new JLabel("delay (msec)");
                delaySpinner.addChangeListener(new ChangeListener(){
                        public void stateChanged(ChangeEvent e){
                                // The spinner itself is sent, so observers read the current delay
                                // from its value.
                                _observable.notify(e.getSource());
                        }
                });

                add(delaySpinner);
                add(Box.createHorizontalStrut(5));
                add(delayLabel);

                PanelHelper.setBorder(this, "Controls");
        }

        public void addObserver(Observer o){
                _observable.addObserver(o);
        }

        private void setStyle(JButton button){
                button.setMinimumSize(new Dimension(24 , 24));
                button.setMaximumSize(new Dimension(24 , 24));
                button.setPreferredSize(new Dimension(24 , 24));
                button.setBorderPainted(false);
        }

        /**
         * Only play and pause change button states. Play disables every other button until pause
         * is pressed, and pause enables them again. Every command, including the step, rewind and
         * fast forward ones, is then forwarded to observers as its string.
         */
        public void actionPerformed(ActionEvent e){
                String action = e.getActionCommand();
                if (action.equals("play")){
                        _stepForward.setEnabled(false);
                        _stepBack.setEnabled(false);
                        _rewind.setEnabled(false);
                        _fastForward.setEnabled(false);
                        _play.setEnabled(false);
                        _pause.setEnabled(true);
                }
                else if (action.equals("pause")){
                        _stepForward.setEnabled(true);
                        _stepBack.setEnabled(true);
                        _rewind.setEnabled(true);
                        _fastForward.setEnabled(true);
                        _play.setEnabled(true);
                        _pause.setEnabled(false);
                }
                _observable.notify(e.getActionCommand());
        }

        /**
         * Observable.setChanged is protected, so this subclass exposes notify to set the changed
         * flag before each broadcast. Without that flag, notifyObservers would send nothing.
         */
        private static class InternalObservable extends Observable{
                public void notify(Object o){
                        this.setChanged();
                        this.notifyObservers(o);
                }
        }
}
