package com.rentator.atn;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Finds the parts of a window and clicks its buttons as a user would, on the event thread.
 */
public class Components
{
    public static <T> List<T> all(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container)c, type));
        }
        return found;
    }

    public static <T> T first(Container root, Class<T> type)
    {
        return all(root, type).get(0);
    }

    /** The button or checkbox with this action command or text. */
    public static AbstractButton button(Container root, String command)
    {
        for (AbstractButton b : all(root, AbstractButton.class))
            if (command.equals(b.getActionCommand()) || command.equals(b.getText())) return b;
        throw new AssertionError("no button " + command);
    }

    public static void click(final AbstractButton b, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(0); } });
    }
}
