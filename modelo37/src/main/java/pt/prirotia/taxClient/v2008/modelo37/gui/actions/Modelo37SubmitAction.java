/*
 * Fills the hooks SubmitAction calls during a submission. These are the users whose passwords are
 * asked for, the XML body, the server address and the receipt step after a response. The body is
 * written by Modelo37File, the same writer Gravar uses, so a submission sends exactly what a saved
 * file would hold.
 */
package pt.prirotia.taxClient.v2008.modelo37.gui.actions;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.actions.SubmitAction;
import pt.prirotia.taxClient.v2008.common.http.SubmitResponse;
import pt.prirotia.taxClient.v2008.common.http.SubmitUser;
import pt.prirotia.taxClient.v2008.modelo37.app.Modelo37ApplicationParameters;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.filereader.Modelo37File;
import pt.prirotia.taxClient.v2008.modelo37.util.Modelo37PrintSubmitReceipt;
import pt.prirotia.taxClient.v2008.modelo37.validator.Modelo37Validator;

/**
 * Submissão do Modelo 37: assinam o declarante do quadro 1 e, com o quadro 4 preenchido, o
 * TOC. O endereço do servidor é a definição modelo37.submit.url (propriedade de sistema ou
 * modelo37-app.properties).
 */
public class Modelo37SubmitAction extends SubmitAction {

    public Modelo37SubmitAction(DeclaracaoTreeModel declaracao, Modelo37Validator validator) {
        super(declaracao, validator);
    }

    /**
     * The declarant always comes first, and the TOC is added only when Quadro 4 has a value, so a
     * declaration without a TOC yields a single user. The NIFs go out as decimal strings.
     */
    protected List getSubmitUsers() {
        // This relies on the form under ROSTO_ID being a Rosto; a declaration without one fails at
        // rosto.t1.
        Rosto rosto = (Rosto) _declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);
        List users = new ArrayList();
        users.add(new SubmitUser(USER_DECLARANTE, String.valueOf(rosto.t1.getFQ01_Declarante())));
        if (rosto.t4.hasFQ04_TOC)
            users.add(new SubmitUser(USER_TOC, String.valueOf(rosto.t4.getFQ04_TOC())));
        return users;
    }

    protected String getDeclarationXml() throws IOException {
        StringWriter writer = new StringWriter();
        new Modelo37File(_declaracao).write(writer);
        return writer.toString();
    }

    /**
     * Each call reads the settings afresh. The system property wins over the properties file, and
     * with neither the result is null. The GUI test uses this: it points the property at a local
     * server and later changes it between submissions.
     */
    protected String getSubmitUrl() {
        String url = Modelo37ApplicationParameters.getInstance().getString("modelo37.submit.url", null);
        return System.getProperty("modelo37.submit.url", url);
    }

    protected void printReceipt(SubmitResponse response) {
        Modelo37PrintSubmitReceipt.print(this, response);
    }
}
