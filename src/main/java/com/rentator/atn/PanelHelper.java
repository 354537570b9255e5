/*
 * Gives a panel a right-justified titled etched border. The inner empty border has zero insets, so
 * it adds no spacing inside the title border.
 */
package com.rentator.atn;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PanelHelper {

    public static void setBorder(JComponent panel, String label)
    {
            Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
            TitledBorder titleBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(), label);
            titleBorder.setTitleJustification(TitledBorder.RIGHT);
            panel.setBorder(BorderFactory.createCompoundBorder(titleBorder, emptyBorder));
    }
}
