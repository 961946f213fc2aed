// Stand-in for the Java Communications API (javax.comm), whose jar no registry serves: thrown
// when a serial port cannot be opened.
package javax.comm;

public class PortInUseException extends Exception
{
	public PortInUseException(String message)
	{
		super(message);
	}
}
