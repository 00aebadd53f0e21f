/*
 * Lays out a title label on top, the content in the centre and an optional toolbar at the bottom,
 * all inside a grey line border. A null content or toolbar leaves its area empty.
 */
package pt.opensoft.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Painel com uma barra de título, opcionalmente com uma barra de ferramentas em baixo.
 */
public class TitledPanel2 extends JPanel {

    protected JLabel title;

    public TitledPanel2(String title, JComponent content) {
        this(title, content, null);
    }

    public TitledPanel2(String title, JComponent content, EnhancedToolBar toolbar) {
        super(new BorderLayout());
        this.title = new JLabel(title);
        // A JLabel does not paint its background unless opaque, so the dark title colour would not
        // show without this.
        this.title.setOpaque(true);
        this.title.setBackground(new Color(0, 51, 102));
        this.title.setForeground(Color.WHITE);
        this.title.setFont(this.title.getFont().deriveFont(Font.BOLD));
        // 3 pixels of padding above and below the text and 6 on each side.
        this.title.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
        add(this.title, BorderLayout.NORTH);
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
        if (toolbar != null) {
            add(toolbar, BorderLayout.SOUTH);
        }
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
