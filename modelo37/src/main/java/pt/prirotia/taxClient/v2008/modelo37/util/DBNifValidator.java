package pt.prirotia.taxClient.v2008.modelo37.util;

/**
 * A register of NIFs, which the caller may hand to Modelo37Validator (setDbNifValidator).
 */
public interface DBNifValidator {

    /**
     * True when the NIF is in the register.
     */
    public boolean validate(long nif);
}
