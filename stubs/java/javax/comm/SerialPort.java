// Stand-in for the Java Communications API (javax.comm), whose jar no registry serves: an open
// serial port, handed to jSerialComm. When the receive timeout passes, read(byte[], int, int)
// returns 0 and read() returns -1, as the callers expect.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort
{
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private final com.fazecast.jSerialComm.SerialPort port;

	SerialPort(com.fazecast.jSerialComm.SerialPort port)
	{
		this.port = port;
	}

	public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException
	{
		if (!port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, ms, 0))
			throw new UnsupportedCommOperationException("receive timeout refused");
	}

	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException
	{
		if (!port.setComPortParameters(baud, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException("port parameters refused");
	}

	public InputStream getInputStream() throws IOException
	{
		return new InputStream()
		{
			public int read(byte[] b, int off, int len)
			{
				return port.readBytes(b, len, off);
			}

			public int read()
			{
				byte[] one = new byte[1];
				return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
			}
		};
	}

	public OutputStream getOutputStream() throws IOException
	{
		return new OutputStream()
		{
			public void write(byte[] b, int off, int len) throws IOException
			{
				if (port.writeBytes(b, len, off) != len)
					throw new IOException("serial write failed");
			}

			public void write(int b) throws IOException
			{
				write(new byte[] {(byte) b}, 0, 1);
			}
		};
	}

	public void close()
	{
		port.closePort();
	}
}
