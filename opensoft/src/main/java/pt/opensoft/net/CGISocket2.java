/*
 * Uses the same framing as CGISocket, but the header carries the total frame length as decimal
 * text of _HEADERLENGTH characters instead of binary bytes.
 */
package pt.opensoft.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.StringUtil;

public class CGISocket2 extends CGISocket {
    public CGISocket2( Socket socket ) throws IOException {
        super(socket);
    }

    public CGISocket2( Socket socket, int tamanhoHeader ) throws IOException {
        super(socket,tamanhoHeader);
    }

    public CGISocket2(InetSocketAddress addr, int timeOut) throws IOException {
        super (addr,timeOut);
    }

    public CGISocket2(InetSocketAddress addr, int timeOut,int tamanhoHeader) throws IOException {
        super (addr,timeOut,tamanhoHeader);
    }

    public String read() throws IOException {

        int nBytes=0; //Bytes cabeça + corpo
        byte[] bHeader = new byte[_HEADERLENGTH];

        _socket.setSoTimeout(_DEFAULT_TIMEOUT);
        _dis.readFully(bHeader);

        String size = new String(bHeader);
        // Example: a four-character header "0012" gives 12, so 8 body bytes are read; trim allows
        // space padding.
        nBytes = Integer.parseInt(size.trim());

        byte[] bBody = new byte[nBytes-_HEADERLENGTH];
        _dis.readFully(bBody);
        return ByteUtil.toString(bBody);
    }

    public void write(String sStr) throws IOException {

        // The length counts the header, so "hello" with a four-character header is announced as 9.
        int len = sStr.length()+_HEADERLENGTH;
        // Add the header + body;
        String finalStr = StringUtil.padZeros(len,_HEADERLENGTH)+sStr;
        byte[] bArray = StringUtil.toByteArray(finalStr);
        _bos.write(bArray);
        _bos.flush();
    }
}
