/*
 * Lets the user set an HTTP proxy and optional NT authentication in a dialog. The values are kept
 * in static fields, so every instance and every later submission share them until the program
 * exits. actionPerformed fills and reads the dialog, and configure copies the stored settings onto
 * a connection before it is sent.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pt.opensoft.http.IHttpConnection;
import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;

/**
 * "Configurar Proxy": o proxy (e a sua autenticação NT) por onde a submissão passa,
 * guardado enquanto o programa corre.
 */
public class ConfigureProxyAction extends EnhancedAction {

    /**
     * Null when no proxy is set, in which case configure skips setProxy.
     */
    private static String host;

    private static int port;

    private static String domain;

    private static String user;

    private static String password;

    public ConfigureProxyAction() {
        super("Configurar Proxy", IconFactory.getIconSmall(GUIParameters.ICON_PROXY), IconFactory.getIconBig(GUIParameters.ICON_PROXY));
    }

    public void actionPerformed(ActionEvent e) {
        // Fields start with the saved settings; a null host, domain or user gives an empty field,
        // and port 0 shows as blank.
        JTextField hostField = new JTextField(host, 20);
        JTextField portField = new JTextField(port > 0 ? String.valueOf(port) : "", 6);
        JTextField domainField = new JTextField(domain, 20);
        JTextField userField = new JTextField(user, 20);
        JPasswordField passwordField = new JPasswordField(password, 20);
        JPanel panel = new JPanel(new GridLayout(5, 2, 4, 4));
        panel.add(new JLabel("Servidor:"));
        panel.add(hostField);
        panel.add(new JLabel("Porto:"));
        panel.add(portField);
        panel.add(new JLabel("Domínio NT:"));
        panel.add(domainField);
        panel.add(new JLabel("Utilizador:"));
        panel.add(userField);
        panel.add(new JLabel("Senha:"));
        panel.add(passwordField);
        // Cancel or closing the dialog keeps every setting unchanged.
        if (JOptionPane.showConfirmDialog(null, panel, "Configurar Proxy", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        try {
            // Parsed before anything is stored, so a port such as "80a" shows an error and keeps
            // all old values. A blank port stores 0.
            port = portField.getText().trim().length() == 0 ? 0 : Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(null, "O porto tem que ser numérico.", "Configurar Proxy", JOptionPane.ERROR_MESSAGE);
            return;
        }
        host = blankToNull(hostField.getText());
        domain = blankToNull(domainField.getText());
        user = blankToNull(userField.getText());
        // The password is stored as typed, with no trimming or blank-to-null step.
        password = new String(passwordField.getPassword());
    }

    private static String blankToNull(String s) {
        // Trims the text and turns blank input into null: " x " gives "x", and "   " gives null.
        return (s == null || s.trim().length() == 0) ? null : s.trim();
    }

    /** Passa o proxy configurado (se houver) para a ligação. */
    public static void configure(IHttpConnection con) throws UnknownHostException {
        if (host != null)
            con.setProxy(host, port);
        // NT authentication is applied whenever a user is set, even when no host is set.
        if (user != null)
            con.setProxyNTAuthentication(domain, user, password);
    }
}
