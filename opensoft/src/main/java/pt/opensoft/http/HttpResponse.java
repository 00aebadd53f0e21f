package pt.opensoft.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The answer of an HTTP server: status code, body (as text, or as a stream in streaming mode),
 * cookies (pt.opensoft.http.Cookie) and headers (name to value).
 */
public class HttpResponse {

    protected int _statusCode;
    protected String _body;
    protected InputStream _bodyStream;
    protected List _cookies;
    protected Map _headers;

    public HttpResponse(int statusCode, String body, List cookies, Map headers) {
        _statusCode = statusCode;
        _body = body;
        _cookies = cookies;
        _headers = headers;
    }

    /**
     * Streaming mode: the connection stays open until the caller disconnects or closes it.
     */
    public HttpResponse(int statusCode, InputStream body, List cookies, Map headers) {
        _statusCode = statusCode;
        _bodyStream = body;
        _cookies = cookies;
        _headers = headers;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public String getBody() {
        return _body;
    }

    public InputStream getBodyStream() {
        return _bodyStream;
    }

    public List getCookies() {
        return _cookies;
    }

    public String toString() {
        return "HttpResponse[" + _statusCode + "]: " + (_bodyStream != null ? "<stream>" : _body);
    }
}
