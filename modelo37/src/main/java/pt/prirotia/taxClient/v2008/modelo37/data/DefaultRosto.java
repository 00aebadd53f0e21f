/*
 * Builds a Rosto pre-filled from the initial-values map: Exerc goes to t2, RepFin to t3 and Nif to
 * t1.
 */
package pt.prirotia.taxClient.v2008.modelo37.data;

import java.util.Map;

public class DefaultRosto extends Rosto {

    public DefaultRosto(Map initialValues) {
        // Each key is optional, but a present value must be a numeric String. For example, "2008"
        // becomes short 2008; anything unparsable throws NumberFormatException and construction
        // fails.
        if (initialValues != null) {
//Exerc

            if (initialValues.get(DeclaracaoModelo37Params.EXERCICIO) != null) {
                t2.setFQ02_Ano(Short.parseShort((String) initialValues.get(DeclaracaoModelo37Params.EXERCICIO)));
            }

//REP FIN

            if (initialValues.get(DeclaracaoModelo37Params.REP_FIN) != null) {
                t3.setFQ03_SF(Short.parseShort((String) initialValues.get(DeclaracaoModelo37Params.REP_FIN)));
            }

//NIF

            if (initialValues.get(DeclaracaoModelo37Params.NIF) != null) {
                t1.setFQ01_Declarante(Long.parseLong((String) initialValues.get(DeclaracaoModelo37Params.NIF)));
            }
        }
    }
}
