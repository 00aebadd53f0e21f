/*
 * Parses the server's reply to a submission into an ok flag plus either a receipt with extra
 * fields, or a list of error messages. The constructor does all the work. It splits the body into
 * name=value pairs on CRLF lines and branches on status. Any status other than OK or ERRO throws,
 * so a constructed object always stands for one of those two outcomes.
 */
package pt.prirotia.taxClient.v2008.common.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.NameValue;

/**
 * A resposta do servidor a uma submissão: uma linha nome=valor por campo. Com status=OK traz
 * declId, year e date (yyyy-MM-dd HH:mm:ss) e, opcionalmente, outros campos (NUM_DUC,
 * VALOR_MONTANTE); com status=ERRO traz uma linha erro=mensagem por erro.
 */
public class SubmitResponse {

    /**
     * Names already used by the receipt or the status branches. Every other name in an OK answer
     * lands in optionalFields, so NUM_DUC=123 becomes the entry NUM_DUC -> 123.
     */
    private static final List FIXED = Arrays.asList(new String[] {"status", "erro", "declId", "year", "date"});

    private boolean ok;

    private List errors = new ArrayList();

    private SubmitReceipt receipt;

    private Map optionalFields = new HashMap();

    public SubmitResponse(String body, List users) {
        NameValue answer = new NameValue(body, "\r\n", "=");
        ok = "OK".equals(answer.getString("status"));
        if (ok) {
            receipt = new SubmitReceipt(answer.getString("declId"), answer.getString("year"),
                    new DateTime(answer.getString("date"), "yyyy-MM-dd HH:mm:ss"), users);
            String[] names = answer.elements();
            for (int i = 0; i < names.length; i++) {
                if (!FIXED.contains(names[i]))
                    optionalFields.put(names[i], answer.getString(names[i]));
            }
        } else if ("ERRO".equals(answer.getString("status"))) {
            // Several erro lines can appear, and each one becomes one entry in errors, in the
            // order getValues gives them.
            Object[] messages = answer.getValues("erro");
            // The null check lets an ERRO reply with no erro lines leave errors empty instead of
            // failing.
            for (int i = 0; messages != null && i < messages.length; i++)
                errors.add(messages[i]);
        } else {
            throw new IllegalArgumentException("Resposta inesperada do servidor: " + body);
        }
    }

    public boolean isOk() {
        return ok;
    }

    public List getErrors() {
        return errors;
    }

    /**
     * Null when the status was ERRO, because the receipt is built only in the OK branch.
     */
    public SubmitReceipt getSubmitReceipt() {
        return receipt;
    }

    public Map getOptionalFields() {
        return optionalFields;
    }
}
