/*
 * Exchanges length-prefixed text messages over a TCP socket. Each frame starts with a header of
 * _HEADERLENGTH bytes holding, as an unsigned big-endian number, the length of header plus body.
 * write builds such a frame and read parses one. The streams are opened once per connection and
 * shared by both calls, and close shuts the streams and then the socket.
 */
package pt.opensoft.net;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.StringUtil;

public class CGISocket {
	protected Socket _socket = null;
	protected DataInputStream _dis = null;
	protected BufferedOutputStream _bos = null;
	/**
	 * Header width in bytes; the constructors that take a header size replace it after the streams
	 * are opened.
	 */
	protected int _HEADERLENGTH = 2;
	protected int _DEFAULT_TIMEOUT = 5000;

	public CGISocket(Socket socket) throws IOException {
		this._socket = socket;
		initStreams(socket);
	}

	public CGISocket(Socket socket, int tamanhoHeader) throws IOException {
		this(socket);
		this._HEADERLENGTH = tamanhoHeader;
	}

	protected void initStreams(Socket socket) throws IOException {
		_dis = new DataInputStream(socket.getInputStream());
		_bos = new BufferedOutputStream(socket.getOutputStream());
	}

	public CGISocket(InetSocketAddress addr, int timeOut) throws IOException {
		_socket = new Socket();
		_socket.connect(addr, timeOut);
		initStreams(_socket);
	}

	public CGISocket(InetSocketAddress addr, int timeOut, int tamanhoHeader)
			throws IOException {
		this(addr, timeOut);
		this._HEADERLENGTH = tamanhoHeader;
	}

	public String read() throws IOException {

		int nBytes = 0; // Bytes cabeça + corpo
		byte[] bArray = new byte[_HEADERLENGTH];
		// The timeout is applied again on every read, so setTimeout takes effect on the next
		// message.
		_socket.setSoTimeout(this._DEFAULT_TIMEOUT);
		_dis.readFully(bArray);

		for (int i = 0; i < _HEADERLENGTH; i++) {
			int intAux = bArray[i];
			if (intAux < 0) {
				// Java bytes are signed, so a byte of -1 is taken as 255.
				intAux = 256 + bArray[i];
			}
			// Example with a two-byte header 0x01 0x02: 1*256 + 2 = 258 in total, so 256 body
			// bytes follow.
			nBytes += (int) (intAux * (Math.pow(256.0,
					(double) (_HEADERLENGTH - i - 1))));
		}
		byte[] bArray2 = new byte[nBytes - _HEADERLENGTH];
		_dis.readFully(bArray2);
		return ByteUtil.toString(bArray2);
	}

	public void write(String sStr) throws IOException {
		int dim = sStr.length();
		int tamanho = _HEADERLENGTH;
		byte[] bArray = new byte[dim + _HEADERLENGTH];
		int resto = (dim + _HEADERLENGTH);
		int pot = 0;
		// Example: "hello" with a two-byte header gives a total of 7, written as the bytes 0 and
		// 7.
		for (int i = 0; i < tamanho; i++) {
			pot = (int) (Math.pow(256.0, (double) (tamanho - i - 1)));
			bArray[i] = (byte) (resto / pot);
			resto = resto % pot;
		}

		byte[] bArrayTmp = StringUtil.toByteArray(sStr);
		System.arraycopy(bArrayTmp, 0, bArray, _HEADERLENGTH, dim);

		_bos.write(bArray);
		_bos.flush();
	}

	public void close() throws IOException {
		_dis.close();
		_bos.close();
		_socket.close();
	}

	public void setTimeout(int timeOut) {
		this._DEFAULT_TIMEOUT = timeOut;
	}
}
