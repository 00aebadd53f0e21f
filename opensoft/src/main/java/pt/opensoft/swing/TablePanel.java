/*
 * Lays out components in a grid through one GridBagConstraints cursor, gbc, used like an HTML
 * table. td places a component at the current cell and moves gridx past it, tr starts the next row
 * at column 0, and end closes the table with a filler. Anchor, padding, fill and weights live in
 * gbc and carry over to every later cell until changed. A non-null border given at construction is
 * set on each JComponent that is added.
 */
package pt.opensoft.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Table layout panel (wraps the GridBagLayout).
 *
 * @see java.awt.GridBagConstraints
 */
public class TablePanel extends JPanel {
    public static final int REMAINDER = GridBagConstraints.REMAINDER;
    public static final int NONE = GridBagConstraints.NONE;
    public static final int BOTH = GridBagConstraints.BOTH;
    public static final int HORIZONTAL = GridBagConstraints.HORIZONTAL;
    public static final int VERTICAL = GridBagConstraints.VERTICAL;
    public static final int CENTER = GridBagConstraints.CENTER;
    public static final int NORTH = GridBagConstraints.NORTH;
    public static final int NORTHEAST = GridBagConstraints.NORTHEAST;
    public static final int EAST = GridBagConstraints.EAST;
    public static final int SOUTHEAST = GridBagConstraints.SOUTHEAST;
    public static final int SOUTH = GridBagConstraints.SOUTH;
    public static final int SOUTHWEST = GridBagConstraints.SOUTHWEST;
    public static final int WEST = GridBagConstraints.WEST;
    public static final int NORTHWEST = GridBagConstraints.NORTHWEST;

    /**
     * gbc is the running cursor; add hands it to GridBagLayout, which keeps its own copy, so later
     * changes only affect cells added afterwards.
     */
    protected GridBagLayout gbl = new GridBagLayout();
    protected GridBagConstraints gbc = new GridBagConstraints();
    protected Border border;

    public TablePanel() {
        this(null, 0);
    }

    public TablePanel(Border b) {
        this(b, 0);
    }

    public TablePanel(int padding) {
        this(null, padding);
    }

    public TablePanel(Border b, int padding) {
        this(b, padding, padding, padding, padding);
    }

    public TablePanel(int top, int left, int bottom, int right) {
        this(null, top, left, bottom, right);
    }

    /**
     * Every other constructor delegates here; the cursor starts at cell (0,0), anchored top-left,
     * with no weights, and padding 5 gives insets of 5 on all four sides.
     */
    public TablePanel(Border b, int top, int left, int bottom, int right) {
        border = b;
        setLayout(gbl);
        setAnchor(NORTHWEST);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0d;
        gbc.weighty = 0.0d;
        setPadding(top, left, bottom, right);
    }

    public void setAnchor(int anchor) {
        gbc.anchor = anchor;
    }

    /**
     * Each known fill gets matching weights so the cell actually takes space, e.g. HORIZONTAL sets
     * weightx 1 and weighty 0; any other value leaves the weights as they were but still becomes
     * gbc.fill.
     */
    public void setFill(int fill) {
        switch (fill) {
            case NONE:
                gbc.weightx = 0.0d;
                gbc.weighty = 0.0d;
                break;
            case BOTH:
                gbc.weightx = 1.0d;
                gbc.weighty = 1.0d;
                break;
            case HORIZONTAL:
                gbc.weightx = 1.0d;
                gbc.weighty = 0.0d;
                break;
            case VERTICAL:
                gbc.weightx = 0.0d;
                gbc.weighty = 1.0d;
                break;
        }
        gbc.fill = fill;
    }

    /**
     * Fill is derived from which weights are positive: (0.5, 0) gives HORIZONTAL, (0, 0) gives
     * NONE.
     */
    public void setFill(float w, float h) {
        gbc.weightx = w;
        gbc.weighty = h;
        if (w > 0 && h > 0) {
            gbc.fill = BOTH;
        } else if (w > 0) {
            gbc.fill = HORIZONTAL;
        } else if (h > 0) {
            gbc.fill = VERTICAL;
        } else {
            gbc.fill = NONE;
        }
    }

    /**
     * Weights and fill are set independently, e.g. weight 1 with NONE lets a cell take extra space
     * without stretching its component.
     */
    public void setFill(float w, float h, int fill) {
        gbc.weightx = w;
        gbc.weighty = h;
        gbc.fill = fill;
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void setPadding(int top, int left, int bottom, int right) {
        gbc.insets = new Insets(top, left, bottom, right);
    }

    public void tr() {
        gbc.gridy++;
        gbc.gridx = 0;
    }

    /**
     * Resets fill and weights to none, so a plain td never inherits stretching from an earlier
     * cell.
     */
    public void td(Component c) {
        setFill(NONE);
        td(c, 1, 1);
    }

    public void td(Component c, int fill) {
        setFill(fill);
        td(c, 1, 1);
    }

    public void td(Component c, float wx, float wy) {
        setFill(wx, wy);
        td(c, 1, 1);
    }

    public void td(Component c, float wx, float wy, int fill) {
        setFill(wx, wy, fill);
        td(c, 1, 1);
    }

    /**
     * Fill and weights stay as last set; after placing, gridx moves past the spanned columns, so
     * at column 1 with width 2 the next cell goes to column 3.
     */
    public void td(Component c, int width, int height) {
        gbc.gridwidth = width;
        gbc.gridheight = height;
        if (border != null && c instanceof JComponent) {
            ((JComponent) c).setBorder(border);
        }
        add(c, gbc);
        gbc.gridx += width;
    }

    public void td(Component c, int width, int height, int fill) {
        setFill(fill);
        td(c, width, height);
    }

    public void td(Component c, int width, int height, float wx, float wy) {
        setFill(wx, wy);
        td(c, width, height);
    }

    public void td(Component c, int width, int height, float wx, float wy, int fill) {
        setFill(wx, wy, fill);
        td(c, width, height);
    }

    /**
     * On a new row, adds a blank label with width and height 0, which GridBagConstraints treats as
     * REMAINDER, and weights of 1, so it absorbs the spare space below the rows and keeps them at
     * the top.
     */
    public void end() {
        tr();
        JLabel endComponent = new JLabel(" ", JLabel.CENTER);
        td(endComponent, 0, 0, BOTH);
    }

    /**
     * Outputs a dump of the current status of the GridBagConstraints
     */
    public String toString() {
        // Reports only the cursor's position, span and fill; anchor, weights and insets are left
        // out.
        StringBuffer result = new StringBuffer();
        result.append("x = " + gbc.gridx);
        result.append(", y = " + gbc.gridy);
        result.append(", width = " + gbc.gridwidth);
        result.append(", height = " + gbc.gridheight);
        result.append(", fill = " + gbc.fill);
        return result.toString();
    }
}
