/*
 * Stand-in for the tax authority's declaration server, which cannot be had here. It takes the
 * Modelo 37 client's submission (a form POST: tax, version, user<i>.id/.nif/.password and
 * declaracao, the XML of the declaration), really checks it, and answers one name=value per line:
 * status=OK with a new declId, the year and the reception date, or status=ERRO with one erro line
 * per failure. Start it with the client's class path (for the schema /v2008/xsd/Modelo37.xsd):
 *   java -cp ... taxserver.Modelo37SubmitServer [port]
 */
package taxserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Modelo37SubmitServer implements HttpHandler {

    public static final String PATH = "/modelo37/submit";

    static final String NAMESPACE = "http://www.dgci.gov.pt/2008/Modelo37";

    private static int lastId;

    private HttpServer server;

    public Modelo37SubmitServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;)
            body.write(buffer, 0, n);
        String answer = answer(parseForm(body.toString("ISO-8859-1")));
        byte[] bytes = answer.getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map parseForm(String body) throws IOException {
        Map form = new HashMap();
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pairs[i].substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pairs[i].substring(eq + 1), "ISO-8859-1"));
        }
        return form;
    }

    private String answer(Map form) {
        List errors = new ArrayList();
        if (!"Modelo37".equals(form.get("tax")) || !"v2008".equals(form.get("version")))
            errors.add("Declara\u00e7\u00e3o ou vers\u00e3o desconhecida.");
        if (form.get("user1.id") == null)
            errors.add("Falta quem assina a declara\u00e7\u00e3o.");
        Map signers = new HashMap();
        for (int i = 1; form.get("user" + i + ".id") != null; i++) {
            String nif = (String) form.get("user" + i + ".nif");
            String password = (String) form.get("user" + i + ".password");
            if (!isNifValid(nif))
                errors.add("O NIF " + nif + " \u00e9 inv\u00e1lido.");
            else if (password == null || password.length() == 0)
                errors.add("Falta a senha do NIF " + nif + ".");
            signers.put(form.get("user" + i + ".id"), nif);
        }

        String year = null;
        try {
            String xml = (String) form.get("declaracao");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            if (!"Modelo37".equals(doc.getDocumentElement().getLocalName()) || !NAMESPACE.equals(doc.getDocumentElement().getNamespaceURI()))
                throw new IllegalArgumentException("a raiz n\u00e3o \u00e9 Modelo37");
            URL schema = Modelo37SubmitServer.class.getResource("/v2008/xsd/Modelo37.xsd");
            if (schema != null)
                SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema).newValidator().validate(new StreamSource(new StringReader(xml)));
            year = text(doc, "Q02-Ano");
            if (year == null)
                errors.add("Falta o ano da declara\u00e7\u00e3o.");
            if (!String.valueOf(text(doc, "Q01-Declarante")).equals(signers.get("D")))
                errors.add("O declarante que assina n\u00e3o \u00e9 o do quadro 1.");
            String toc = text(doc, "Q04-TOC");
            if (toc != null && !toc.equals(signers.get("TOC")))
                errors.add("A declara\u00e7\u00e3o tem TOC no quadro 4 e tem que ser assinada por ele.");
        } catch (Exception e) {
            errors.add("Declara\u00e7\u00e3o inv\u00e1lida: " + String.valueOf(e.getMessage()).replace('\n', ' ').replace('\r', ' '));
        }

        StringBuffer answer = new StringBuffer();
        if (!errors.isEmpty()) {
            answer.append("status=ERRO\r\n");
            for (int i = 0; i < errors.size(); i++)
                answer.append("erro=").append(errors.get(i)).append("\r\n");
            return answer.toString();
        }
        return answer.append("status=OK\r\ndeclId=").append(newId()).append("\r\nyear=").append(year)
            .append("\r\ndate=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\r\n").toString();
    }

    private static synchronized String newId() {
        return "M37-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + (++lastId);
    }

    private static String text(Document doc, String element) {
        NodeList nodes = doc.getElementsByTagNameNS(NAMESPACE, element);
        return (nodes.getLength() == 0) ? null : nodes.item(0).getTextContent().trim();
    }

    /** Nine digits whose last one is the mod-11 check digit of the other eight. */
    static boolean isNifValid(String nif) {
        if (nif == null || !nif.matches("\\d{9}"))
            return false;
        int sum = 0;
        for (int i = 0; i < 8; i++)
            sum += (nif.charAt(i) - '0') * (9 - i);
        int check = 11 - sum % 11;
        return (check >= 10 ? 0 : check) == nif.charAt(8) - '0';
    }

    public static void main(String[] args) throws IOException {
        Modelo37SubmitServer server = new Modelo37SubmitServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Modelo 37 submission stand-in at " + server.getUrl());
    }
}
