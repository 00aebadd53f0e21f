/*
 * Builds a form area with a bold white title bar across the top and an inner BorderLayout panel
 * filling the rest. Callers put form content into that inner panel through addInternal, not into
 * the outer panel.
 */
package pt.prirotia.taxClient.v2008.common.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pt.prirotia.taxClient.v2008.common.data.DesignationTable;

/**
 * Área dos formulários: um cabeçalho com o título e um painel interior com o conteúdo.
 */
public class FormPanel extends JPanel {

    /**
     * Sits in the outer panel's CENTER slot, so it takes all the space the title bar leaves.
     */
    private JPanel internal = new JPanel(new BorderLayout());

    public FormPanel(String title, DesignationTable designations) {
        // Short form: uses a fixed RGB title background and passes false for the flag.
        this(title, designations, new Color(0x33, 0x66, 0x99), false);
    }

    public FormPanel(String title, DesignationTable designations, Color nameBackground, boolean flag) {
        super(new BorderLayout());
        JLabel name = new JLabel(title);
        name.setOpaque(true);
        name.setBackground(nameBackground);
        name.setForeground(Color.WHITE);
        name.setFont(name.getFont().deriveFont(Font.BOLD, 14f));
        name.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        add(name, BorderLayout.NORTH);
        add(internal, BorderLayout.CENTER);
    }

    public void addInternal(Component c, Object constraints) {
        // The constraints belong to the inner panel's BorderLayout, for example
        // BorderLayout.CENTER or BorderLayout.NORTH.
        internal.add(c, constraints);
    }
}
