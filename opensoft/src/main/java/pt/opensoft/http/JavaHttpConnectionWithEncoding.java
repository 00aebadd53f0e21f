/*
 * Variant of the java.net connection that writes the request body and decodes the reply with a
 * named character set. It overrides only the body write and read hooks, so threading, timeout,
 * authentication and proxy handling stay those of the parent. The charset is validated when set,
 * so an unknown name fails at construction rather than during send.
 */
package pt.opensoft.http;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import pt.opensoft.util.SystemParameters;

public class JavaHttpConnectionWithEncoding extends JavaHttpConnection {
    /**
     * Charset name used for both directions; it is set only after Charset.isSupported accepts it.
     */
    private String encode;

    public JavaHttpConnectionWithEncoding(URL url, String encode)
            throws UnsupportedEncodingException {
                this(url, encode, false);
            }

    public JavaHttpConnectionWithEncoding(URL url, String encode, boolean isStreaming)
            throws UnsupportedEncodingException {
                super(url, isStreaming);
                setEncoding(encode);
            }

    public void setEncoding(String encode)
            throws UnsupportedEncodingException {
                // An unknown name throws and leaves the previously set charset unchanged.
                if (!Charset.isSupported(encode)) {
                    throw new UnsupportedEncodingException("Unsupported encode : " + encode);
                }
                this.encode = encode;
            }

    public String getEncode() {
            return encode;
        }

    protected void sendHttpPost(URLConnection myConnection)
            throws IOException {
                String wWriterOutputString = constructOutputString();

                OutputStream stream = myConnection.getOutputStream();

                PrintWriter writer = null;

                try {
                    // Flushing before close pushes the encoded text through the writer's buffer
                    // into the connection's stream.
                    writer = new PrintWriter(new OutputStreamWriter(stream, getEncode()));
                    writer.print(wWriterOutputString);
                    writer.flush();
                } catch (UnsupportedEncodingException e) {
                    throw new IOException(e.toString());
                } finally {
                    writer.close();
                    stream.close();
                }
            }

    protected String receiveHttpPost(URLConnection myConnection)
            throws IOException {
                StringBuffer wResult = new StringBuffer(SystemParameters.FILE_BLOCK_SIZE);
                char[] readBuffer = new char[SystemParameters.FILE_BLOCK_SIZE];
                int readLength = -1;
                InputStreamReader inReader = null;

                try {
                    // The reply is decoded with the same charset used for the request, regardless
                    // of any charset the server declares.
                    inReader = new InputStreamReader(myConnection.getInputStream(), getEncode());
                    while ((readLength = inReader.read(readBuffer, 0, readBuffer.length)) != -1) {
                        wResult.append(readBuffer, 0, readLength);
                    }
                } finally {
                    if (inReader != null) {
                        inReader.close();
                    }
                }
                return wResult.toString();
            }
}
