// Stand-in for the Java Communications API (javax.comm), whose jar no registry serves. The ports
// are jSerialComm's, under their system names (COM3 on Windows), plus each NAME=PATH pair of the
// system property javax.comm.ports (e.g. COM1=/dev/pts/3), so a pty can stand in for a COM port.
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;

	private final String name;
	private final String path;

	private CommPortIdentifier(String name, String path)
	{
		this.name = name;
		this.path = path;
	}

	public static Enumeration getPortIdentifiers()
	{
		Vector ports = new Vector();
		com.fazecast.jSerialComm.SerialPort[] found = com.fazecast.jSerialComm.SerialPort.getCommPorts();
		for (int i = 0; i < found.length; i++)
			ports.add(new CommPortIdentifier(found[i].getSystemPortName(), found[i].getSystemPortPath()));
		String extra = System.getProperty("javax.comm.ports", "");
		String[] pairs = extra.split(",");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				ports.add(new CommPortIdentifier(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim()));
		}
		return ports.elements();
	}

	public int getPortType()
	{
		return PORT_SERIAL;
	}

	public String getName()
	{
		return name;
	}

	public SerialPort open(String owner, int timeout) throws PortInUseException
	{
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(path);
		if (!port.openPort(timeout))
			throw new PortInUseException(name + " can't be opened");
		return new SerialPort(port);
	}
}
