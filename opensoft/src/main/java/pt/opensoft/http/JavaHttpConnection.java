/*
 * Posts form parameters to a URL with java.net by running each exchange on a worker thread, which
 * send waits on for at most the configured timeout. The worker sets the proxy as JVM system
 * properties and adds Basic and proxy authorization headers when both user and password are set.
 * It writes the parameters as a name=value&... body and reads the reply into an HttpResponse. In
 * streaming mode the response wraps the live input stream, so the thread and its connection are
 * kept until close; otherwise both are released when send returns.
 */
package pt.opensoft.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import pt.opensoft.text.Base64;
import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.Pair;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;

/**
 * JavaHttpConnection sends requests through the HTTP protocol using java.net.
 * This class provides methods to post messages, optionally with basic authentication and a proxy.
 * That is to say, this class simulates forms to servers.
 */
public class JavaHttpConnection extends AbstractHttpConnection {
    /**
     * No communication
     */
    public final static int COM_STATUS_IDDLE = 0;
    /**
     * Status in parameters send phase
     */
    public final static int COM_STATUS_SEND = 1;
    /**
     * Status in response receive phase
     */
    public final static int COM_STATUS_RECEIVE = 2;
    /**
     * Communication finished
     */
    public final static int COM_STATUS_FINISH = 3;

    /**
     * Basic authentication credentials; the header is added only when both are non-empty.
     */
    protected String _user;
    protected String _password;
    /**
     * Worker of the current exchange; while it is non-null a new send is refused, and close uses
     * it to disconnect a streamed response.
     */
    private JavaHttpConnectionThread communicationThread = null;

    /**
     * When true, send returns the open response stream instead of a fully read string, and closing
     * is left to close().
     */
    protected boolean isStreaming;


    public JavaHttpConnection(URL url, boolean isStreaming) {
        super(url);
        this.isStreaming = isStreaming;
    }

    public JavaHttpConnection(URL url) {
        this(url, false);
    }

    /**
     * A GET method is rejected with an error before the supported-method check, so only POST
     * passes this constructor.
     */
    public JavaHttpConnection(URL url, int method, boolean isStreaming) {
        this(url, isStreaming);
        if (METHOD_GET == method) {
            throw new IllegalAccessError("Method GET not yet implemented! Use POST");
        }
        if (method == METHOD_POST || method == METHOD_GET) {
            setMethod(method);
        } else {
            throw new IllegalArgumentException("Method not supported: (" + method + ")");
        }
    }

    public JavaHttpConnection(URL url, int method) {
        this(url, method, false);
    }

    public void addParameter(String name, String value) {
        _parameters.add(new Pair(name, value));
    }

    /**
     * A null map is ignored; entries are appended in the map's iteration order, and keys already
     * added are not replaced, so duplicates are sent twice.
     */
    public void addParameters(Map parameters) {
        if (parameters == null) {
            return;
        }
        Iterator iterator = parameters.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            _parameters.add(new Pair(key, parameters.get(key)));
        }
    }

    /**
     * Sets HTTP Basic Authentication for Web Page. User and Password are converted to Base64 format and written to the connection header
     * @param _user User to the webPage
     * @param _password Password to the webPage
     */
    public void setBasicAuthentication(String _user, String _password) {
        this._user = _user;
        this._password = _password;
    }

    /**
     * Factory hook; subclasses can return a thread that overrides how the connection is created or
     * how the exchange runs.
     */
    protected JavaHttpConnectionThread getConnectionThread() {
        return new JavaHttpConnectionThread();
    }

    /**
     * Sends the Http Connection with the given parameters, waiting at most the configured timeout.
     * @return The response to the Server Call.
     */
    public HttpResponse send() throws pt.opensoft.http.ConnectionTimeoutException, InterruptedIOException, IOException {
        // The timeout is measured from before the thread starts. For example, with _timeout 5000
        // and 5003 ms elapsed after join, nX becomes -3, the worker is interrupted and the message
        // reports 3ms exceeded. With no positive timeout, send waits without limit.
        try {
            long start = System.currentTimeMillis();
            long nX = _timeout;

            // A thread still held from an earlier streaming send blocks a new exchange until
            // close() clears it.
            if (communicationThread != null) {
                throw new NullPointerException("Connection not closed yet!");
            }
            communicationThread = getConnectionThread();
            communicationThread.start();
            if (nX > 0) {
                communicationThread.join(nX);
                nX = nX - (System.currentTimeMillis() - start);
                if (nX <= 0) {
                    communicationThread.interrupt();
                    throw new ConnectionTimeoutException("Timeout occured. Timeout Default: " + _timeout + "ms, Exceeded time: " + ((nX < 0) ? (-nX) : nX) + "ms.");
                }
            } else {
                communicationThread.join();
            }

            // Failures inside the worker cannot propagate across threads, so they are read back
            // here and rethrown as an IOException carrying the text of the original.
            if (communicationThread.getThreadException() != null) {
                Exception threadException = communicationThread.getThreadException();
                communicationThread = null;
                throw new IOException("Exception occured in send: " + threadException.toString());
            }

            // If the worker left before finishing, for example after an interrupt, no response is
            // returned.
            if (communicationThread.getStatus() != COM_STATUS_FINISH) {
                throw new InterruptedIOException("Communication Not Finished");
            }
            return communicationThread.getHttpResponse();
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex.toString());
        } finally {
            // In streaming mode the thread, and through it the open connection, must outlive send
            // so the caller can read the stream and then call close.
            if (!isStreaming) {
                communicationThread = null;
            }
        }
    }

    /**
     * Disconnects any connection the worker still holds and allows the next send; calling it with
     * no exchange pending does nothing.
     */
    public void close() {
        if (communicationThread != null) {
            communicationThread.disconnect();
            communicationThread = null;
        }
    }

    /**
     * Reports COM_STATUS_IDDLE once the worker has been released, so after a non-streaming send
     * the phase of the finished exchange is no longer visible.
     */
    public int getCommunicationThreadStatus() {
        if (communicationThread == null) {
            return COM_STATUS_IDDLE;
        }
        return communicationThread.getStatus();
    }

    /////////////////////// COMMUNICATION THREAD AUXILIARY CLASS ////////////////////
    protected class JavaHttpConnectionThread extends Thread implements Runnable{
        /**
         * These fields are written by the worker and read by send after join, which makes the
         * worker's writes visible to the caller.
         */
        protected int status;
        protected HttpResponse httpResponse = null;
        protected Exception threadException = null;
        protected HttpURLConnection myConnection = null;

        public JavaHttpConnectionThread() {
            status = COM_STATUS_IDDLE;
        }

        /**
         * Releases the connection if the thread object is collected while still holding one, as in
         * a streamed exchange never closed.
         */
        protected void finalize() throws Throwable {
            disconnect();
            super.finalize();
        }

        /**
         * The proxy properties are applied first because they are JVM-wide and read when the
         * connection opens. A method value other than POST or GET leaves the response null but
         * still reaches COM_STATUS_FINISH.
         */
        public void run() {
            try {
                setSystemProxy();
                switch (_method) {
                    case METHOD_POST:
                        setHttpResponse(doHttpPost(_url));
                        break;

                    case METHOD_GET:
                        setHttpResponse(sendHttpGET(_url));
                        break;
                }

                setStatus(COM_STATUS_FINISH);
            } catch (Exception e) {
                setThreadException(e);
            }
        }

        public HttpResponse getHttpResponse() {
            return httpResponse;
        }

        public Exception getThreadException() {
            return threadException;
        }

        public int getStatus() {
            return status;
        }

        private void setHttpResponse(HttpResponse httpResponse) {
            this.httpResponse = httpResponse;
        }

        private void setThreadException(Exception threadException) {
            this.threadException = threadException;
        }

        protected void setStatus(int status) {
            this.status = status;
        }

        protected HttpURLConnection createHttpConnection(URL url) throws IOException {
            return (HttpURLConnection) url.openConnection();
        }

        /**
         * Moves the status through SEND and RECEIVE so a caller polling
         * getCommunicationThreadStatus can tell which phase stalled.
         */
        protected HttpResponse doHttpPost(URL url) throws Exception {
            myConnection = createHttpConnection(url);

            try {
                if (!StringUtil.isEmpty(_user) && !StringUtil.isEmpty(_password)) {
                    String userPassword = Base64.encode(_user + ":" + _password);
                    myConnection.setRequestProperty("Authorization", "Basic " + userPassword);
                }

                if (!StringUtil.isEmpty(_proxyUser) && !StringUtil.isEmpty(_proxyPass)) {
                    String userPassword = Base64.encode(_proxyUser + ":" + _proxyPass);
                    myConnection.setRequestProperty("Proxy-Authorization", "Basic " + userPassword);
                }

                // Output must be enabled before getOutputStream is called in sendHttpPost, or the
                // body cannot be written.
                myConnection.setDoInput(true);
                myConnection.setDoOutput(true);

                setStatus(COM_STATUS_SEND);
                sendHttpPost(myConnection);

                setStatus(COM_STATUS_RECEIVE);
                // Status code and the last two arguments are passed as 0 and null; only the body,
                // as a stream or a string, is filled in.
                if (isStreaming) {
                    return new HttpResponse(0, myConnection.getInputStream(), null, null);
                } else {
                    String response = receiveHttpPost(myConnection);
                    return new HttpResponse(0, response, null, null);
                }
            } catch (Exception e) {
                // On failure the connection is dropped even in streaming mode, since no stream
                // will be handed to the caller.
                disconnect();
                throw e;
            } finally {
                // In streaming mode the connection stays open because the returned response still
                // reads from its input stream.
                if (!isStreaming) {
                    disconnect();
                }
            }
        }

        public void disconnect() {
            if (myConnection != null) {
                myConnection.disconnect();
                myConnection = null;
            }
        }
    }

    /**
     * Sends HttpPost in the connection given as parameter.
     * @param myConnection URLConnection for sending the request to the server.
     * @throws IOException
     */

    protected void sendHttpPost(URLConnection myConnection)
            throws IOException {
                // The body is built from all added parameters at the moment of sending and
                // converted to bytes through StringUtil.toByteArray.
                String wWriterOutputString = constructOutputString();

                OutputStream stream = myConnection.getOutputStream();
                try {
                    stream.write(StringUtil.toByteArray(wWriterOutputString));
                } finally {
                    stream.close();
                }
    }

    protected String receiveHttpPost(URLConnection myConnection)
            throws IOException {
                // Reads the whole reply in FILE_BLOCK_SIZE chunks, converting each chunk
                // separately through ByteUtil.toCharArray and appending it.
                StringBuffer wResult = new StringBuffer(SystemParameters.FILE_BLOCK_SIZE);
                byte[] readBuffer = new byte[SystemParameters.FILE_BLOCK_SIZE];
                int readLength = -1;

                InputStream stream = myConnection.getInputStream();

                try {
                    while ((readLength = stream.read(readBuffer, 0, readBuffer.length))
                        != -1) {
                        wResult.append(ByteUtil.toCharArray(readBuffer, 0, readLength));
                    }
                } finally {
                    stream.close();
                }

                return wResult.toString();
            }

    /**
     * Appends the encoded parameters to the URL after "?", so with no parameters the URL simply
     * ends in "?".
     */
    private HttpResponse sendHttpGET(URL url) throws IOException {
                String urlGet = url + "?";
                urlGet += constructOutputString();

                byte[] readBuffer = new byte[SystemParameters.FILE_BLOCK_SIZE];
                int readLength = -1;

                ByteArrayOutputStream bOut = null;
                URLConnection Connection = new URL(urlGet).openConnection();

                try {
                    Connection.setDoInput(true);

                    bOut = new ByteArrayOutputStream(SystemParameters.FILE_BLOCK_SIZE);

                    try {
                        InputStream stream = Connection.getInputStream();
                        try {
                            readLength = -1;

                            while ((readLength = stream.read(readBuffer, 0, readBuffer.length)) != -1) {
                                bOut.write(readBuffer, 0, readLength);
                            }
                        } finally {
                            stream.close();
                        }
                    } finally {
                        bOut.close();
                    }
                } finally {
                    ((HttpURLConnection) Connection).disconnect();
                }
                // Closing a ByteArrayOutputStream has no effect on its contents, so the buffered
                // bytes can still be read after the finally blocks.
                return new HttpResponse(0, ByteUtil.toString(bOut.toByteArray()) , null, null);
            }


    /**
     * A missing name, an empty name or port 0 clears the proxy. Otherwise the same host and port
     * are set for both http and https, which affects every connection in the JVM, not just this
     * one.
     */
    private void setSystemProxy() {
        if (_proxyName == null || _proxyName.equals("") || _proxyPort == 0) {
            unsetProxy();
        } else {
            String propertyValue = String.valueOf(_proxyPort);
            System.setProperty("http.proxyHost", _proxyName);
            System.setProperty("http.proxyPort", propertyValue);
            System.setProperty("http.proxySet", "true");
            System.setProperty("https.proxyHost", _proxyName);
            System.setProperty("https.proxyPort", propertyValue);
            System.setProperty("https.proxySet", "true");
        }
    }

    private void unsetProxy() {
        Properties systemProperties = System.getProperties();
        systemProperties.remove("http.proxyHost");
        systemProperties.remove("http.proxyPort");
        systemProperties.remove("http.proxySet");
        systemProperties.remove("https.proxyHost");
        systemProperties.remove("https.proxyPort");
        systemProperties.remove("https.proxySet");         
    }


    /**
     * Joins the pairs in insertion order as name=value separated by "&"; for example (a,1),(b,2)
     * gives "a=1&b=2". Names and values are written exactly as given, and an empty list yields an
     * empty body.
     */
    protected String constructOutputString() {
        StringWriter body = new StringWriter();
        for (Iterator iter = _parameters.iterator(); iter.hasNext();) {
            Pair element = (Pair) iter.next();
            if (!body.toString().equals("")) {
                body.write("&");
            }
            body.write(element.getFirst() + "=" + element.getSecond());
        }
        return body.toString();
    }

    /**
     * Appends the parameters to the base description in query-string form, with "?" before the
     * first pair and "&" before each later one.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        boolean first = true;
        for (Iterator i = _parameters.iterator(); i.hasNext();) {
            Pair parameter = (Pair) i.next();
            if (first) {
                buffer.append("?");
                first = false;
            } else {
                buffer.append("&");
            }
            buffer.append(parameter.getFirst()).append("=").append(parameter.getSecond());
        }
        return buffer.toString();
    }

}
