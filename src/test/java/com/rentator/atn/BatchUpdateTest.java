/*
 * Checks that a batch changing one node attribute twice ends on the last new value, and that undo
 * walks the entries in reverse. Forward undo would end on "blue" instead of "black".
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;

import att.grappa.Graph;
import att.grappa.Node;

import org.junit.Test;

public class BatchUpdateTest
{
    @Test
    public void undoRestoresTheValueFromBeforeTheBatchWhenEntriesShareAnAttribute()
    {
        Node n = new Node(new Graph("g"), "n");
        n.setAttribute("color", "black");
        BatchUpdate batch = new BatchUpdate();
        batch.addElementAttribute(new ElementAttribute(n, "color", "blue", "black"));
        batch.addElementAttribute(new ElementAttribute(n, "color", "red", "blue"));

        batch.apply();
        assertEquals("red", n.getAttributeValue("color"));
        batch.undo();
        assertEquals("black", n.getAttributeValue("color"));
    }
}
