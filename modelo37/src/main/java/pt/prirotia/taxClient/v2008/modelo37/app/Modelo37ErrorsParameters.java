package pt.prirotia.taxClient.v2008.modelo37.app;

import pt.opensoft.util.Parameters;

/**
 * The messages of the validation errors, by error code, read from the resource
 * /v2008/modelo37-errors.properties.
 */
public class Modelo37ErrorsParameters extends Parameters {

    public static final String RESOURCE = "/v2008/modelo37-errors.properties";

    private static final Modelo37ErrorsParameters instance = new Modelo37ErrorsParameters();

    private Modelo37ErrorsParameters() {
        super("Modelo37ErrorsParameters", Modelo37ApplicationParameters.load(RESOURCE));
    }

    public static Modelo37ErrorsParameters getInstance() {
        return instance;
    }
}
