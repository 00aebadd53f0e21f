package pt.prirotia.taxClient.v2008.modelo37.util;

/**
 * The taxpayers of each tax office, which the caller may hand to Modelo37Validator
 * (setSfValidator).
 */
public interface SFValidator {

    /**
     * True when the NIF belongs to the tax office with that code.
     */
    public boolean hasNif(String sfCode, long nif);
}
