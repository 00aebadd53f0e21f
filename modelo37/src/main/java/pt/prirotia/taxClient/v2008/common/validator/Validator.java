package pt.prirotia.taxClient.v2008.common.validator;

import java.util.Map;

import pt.opensoft.field.NifValidator;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;

/**
 * Checks a declaration, attaching DeclErrors to its forms and tables.
 */
public abstract class Validator {

    protected Declaracao declaracao;
    protected Map initialValues;

    /**
     * initialValues are the launch values (Nif, Exerc, ...), or null.
     */
    public Validator(Declaracao declaracao, Map initialValues) {
        this.declaracao = declaracao;
        this.initialValues = initialValues;
    }

    /**
     * Runs every check and returns the number of errors added.
     */
    public abstract int validate();

    public Declaracao getDeclaracao() {
        return declaracao;
    }

    /**
     * The check digit of a Portuguese NIF.
     */
    protected boolean isNifValid(long nif) {
        return NifValidator.validate(nif);
    }
}
