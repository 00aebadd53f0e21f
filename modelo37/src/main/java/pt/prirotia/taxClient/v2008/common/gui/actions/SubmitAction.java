/*
 * Submits the declaration to the server by HTTP POST. actionPerformed runs full validation, asks
 * each signer for a password, sends through send, then shows either the server's errors or the
 * receipt id and reception time, and finally offers printReceipt. Subclasses supply the signers,
 * the declaration XML and the URL. The proxy comes from the shared proxy settings.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import pt.opensoft.http.AbstractHttpConnection;
import pt.opensoft.http.HttpConnectionWraper;
import pt.opensoft.http.HttpResponse;
import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.ErrorDialog;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.opensoft.swing.InfoDialog;
import pt.opensoft.swing.WarningDialog;
import pt.opensoft.util.StringUtil;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.http.SubmitResponse;
import pt.prirotia.taxClient.v2008.common.http.SubmitUser;
import pt.prirotia.taxClient.v2008.common.validator.Validator;

/**
 * "Submeter": valida a declaração, pede as senhas de quem a assina, envia-a ao servidor e
 * mostra a resposta, oferecendo a impressão do comprovativo.
 */
public abstract class SubmitAction extends EnhancedAction {

    /**
     * Signer id that getUserDescFromId shows with the declarant NIF label.
     */
    public static final String USER_DECLARANTE = "D";

    public static final String USER_TOC = "TOC";

    /**
     * Passed both as the connection timeout and as the response timeout in send.
     */
    private static final int TIMEOUT = 60000;

    protected DeclaracaoTreeModel _declaracao;

    protected Validator _validator;

    protected SubmitAction(DeclaracaoTreeModel declaracao, Validator validator) {
        super("Submeter", IconFactory.getIconSmall(GUIParameters.ICON_SUBMETER), IconFactory.getIconBig(GUIParameters.ICON_SUBMETER));
        _declaracao = declaracao;
        _validator = validator;
    }

    public void actionPerformed(ActionEvent e) {
        // Runs the same validation as Validar, which clears and refills each form's errors but
        // does not list them in the help panel. Any error blocks sending.
        if (!ValidateAction.validate(_validator).isEmpty()) {
            new WarningDialog(null, "Submeter", "A declaração contém erros: corrija os erros (Validar) antes de submeter.");
            return;
        }
        List users = getSubmitUsers();
        // Cancel in the password dialog stops before any connection is made.
        if (!askPasswords(users))
            return;
        SubmitResponse response;
        try {
            // Any exception, including the IOException that send throws for a non-200 status, is
            // shown as a communication error; a null message is shown as "null".
            response = send(users);
        } catch (Exception ex) {
            new ErrorDialog(null, "Submeter", "<html>Erro de comunicação com o servidor:<br>" + StringUtil.toHtml(String.valueOf(ex.getMessage()), true) + "</html>");
            return;
        }
        // A rejected submission lists each server error on its own line.
        if (!response.isOk()) {
            StringBuffer message = new StringBuffer("<html>A declaração não foi aceite:");
            for (int i = 0; i < response.getErrors().size(); i++)
                message.append("<br>").append(response.getErrors().get(i));
            new ErrorDialog(null, "Submeter", message.append("</html>").toString());
            return;
        }
        new InfoDialog(null, "Submeter", "<html>A declaração foi submetida.<br>Identificação: " + response.getSubmitReceipt().getDeclId()
                + "<br>Data e hora de recepção: " + response.getSubmitReceipt().getDate().formatDateTime() + "</html>");
        // Printing is offered only after a successful submission; the base printReceipt does
        // nothing.
        if (JOptionPane.showConfirmDialog(null, "Deseja imprimir o comprovativo?", "Submeter", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            printReceipt(response);
    }

    private boolean askPasswords(List users) {
        // One row per signer, with a label holding the signer description and NIF, and a password
        // field.
        JPanel panel = new JPanel(new GridLayout(users.size(), 2, 4, 4));
        JPasswordField[] fields = new JPasswordField[users.size()];
        for (int i = 0; i < users.size(); i++) {
            SubmitUser user = (SubmitUser) users.get(i);
            panel.add(new JLabel(getUserDescFromId(user).trim() + " " + user.getNif() + " - senha:"));
            panel.add(fields[i] = new JPasswordField(12));
        }
        if (JOptionPane.showConfirmDialog(null, panel, "Submeter", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return false;
        // Passwords go onto the signers only after OK, matched to the fields by position.
        for (int i = 0; i < users.size(); i++)
            ((SubmitUser) users.get(i)).setPassword(new String(fields[i].getPassword()));
        return true;
    }

    /**
     * Envia a declaração e os assinantes; uma resposta HTTP que não seja 200 é um erro de
     * comunicação.
     */
    protected SubmitResponse send(List users) throws IOException {
        HttpConnectionWraper con = new HttpConnectionWraper(new URL(getSubmitUrl()), HttpConnectionWraper.COMMONS_HTTP_CONNECTION);
        con.setMethod(AbstractHttpConnection.METHOD_POST);
        con.setTimeout(TIMEOUT);
        con.setResponseTimeout(TIMEOUT);
        // Applies any proxy and NT authentication set in Configurar Proxy.
        ConfigureProxyAction.configure(con);
        con.addParameter("tax", _declaracao.getId());
        con.addParameter("version", "v2008");
        // Signers are numbered from 1: with two signers the parameters are user1.id, user1.nif and
        // user1.password, then the same three for user2.
        for (int i = 0; i < users.size(); i++) {
            SubmitUser user = (SubmitUser) users.get(i);
            con.addParameter("user" + (i + 1) + ".id", user.getId());
            con.addParameter("user" + (i + 1) + ".nif", user.getNif());
            con.addParameter("user" + (i + 1) + ".password", user.getPassword());
        }
        con.addParameter("declaracao", getDeclarationXml());
        HttpResponse answer = con.send();
        // Only status 200 is parsed; a 500, for example, becomes IOException "HTTP 500".
        if (answer.getStatusCode() != 200)
            throw new IOException("HTTP " + answer.getStatusCode());
        return new SubmitResponse(answer.getBody(), users);
    }

    public String getUserDescFromId(SubmitUser user) {
        // Known ids map to padded labels, which askPasswords trims; any other id is shown as it
        // is.
        if (USER_DECLARANTE.equals(user.getId()))
            return "  NIF do Declarante:  ";
        if (USER_TOC.equals(user.getId()))
            return "  NIF do TOC:  ";
        return user.getId();
    }

    protected abstract List getSubmitUsers();

    protected abstract String getDeclarationXml() throws IOException;

    protected abstract String getSubmitUrl();

    /**
     * Hook called after a successful submission when the user accepts printing; it is empty by
     * default.
     */
    protected void printReceipt(SubmitResponse response) {
    }
}
