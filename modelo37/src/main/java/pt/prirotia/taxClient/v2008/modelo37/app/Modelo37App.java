package pt.prirotia.taxClient.v2008.modelo37.app;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import pt.opensoft.swing.Frame;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;

/**
 * Arranque do cliente do Modelo 37 numa janela própria. Sem argumentos a declaração é livre;
 * argumentos nome=valor (Nif, Exerc, RepFin, ReadWrite, Applet) são os valores de arranque,
 * que fixam o NIF, o ano e o serviço de finanças.
 */
public class Modelo37App extends Frame implements Titleable {

    public static void main(String[] args) {
        final Map initialValues = (args.length == 0) ? null : new HashMap();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0)
                throw new IllegalArgumentException("argumento sem nome=valor: " + args[i]);
            initialValues.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Modelo37App frame = new Modelo37App();
                frame.setContentPane(new Modelo37GUI(frame, initialValues));
                frame.setSize(1000, 750);
                frame.setVisible(true);
            }
        });
    }
}
