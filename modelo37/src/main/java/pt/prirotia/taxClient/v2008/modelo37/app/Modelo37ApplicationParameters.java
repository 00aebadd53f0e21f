package pt.prirotia.taxClient.v2008.modelo37.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import pt.opensoft.util.Parameters;

/**
 * The settings of the Modelo 37 client, read from the resource /v2008/modelo37-app.properties.
 */
public class Modelo37ApplicationParameters extends Parameters {

    public static final String RESOURCE = "/v2008/modelo37-app.properties";

    /**
     * Must stay the first static field: the settings below read from it, and static fields
     * initialize in textual order.
     */
    private static final Modelo37ApplicationParameters instance = new Modelo37ApplicationParameters();

    public static final String APP_VERSION = instance.getString("modelo37.app.version", "1.0");

    /**
     * Errors of one table after which its lines are no longer checked.
     */
    public static final int VALIDATE_MAX_ERRORS = instance.getIntValue("modelo37.validate.max.errors", 100);

    /**
     * The codes accepted in Quadro 6 and Quadro 7 (code to code, as decimal strings), as the
     * tables offer them.
     */
    public static final Map VALID_Q06_CODES = getCodes("1,2,3,4,5,6,7,11,13,14,15,16,17,18,21,22,23,24,25,26,27,28");
    public static final Map VALID_Q07_CODES = getCodes("8,9,10,12,19,20");

    private Modelo37ApplicationParameters() {
        super("Modelo37ApplicationParameters", load(RESOURCE));
    }

    public static Modelo37ApplicationParameters getInstance() {
        return instance;
    }

    private static Map getCodes(String list) {
        String[] codes = list.split(",");
        Map map = new LinkedHashMap();
        for (int i = 0; i < codes.length; i++)
            map.put(codes[i], codes[i]);
        return map;
    }

    /**
     * The properties of a classpath resource; none when it is absent.
     */
    static Properties load(String resource) {
        Properties properties = new Properties();
        InputStream in = Modelo37ApplicationParameters.class.getResourceAsStream(resource);
        if (in != null) {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                throw new RuntimeException("Unable to read " + resource + ": " + e);
            }
        }
        return properties;
    }
}
