import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Checks and network helpers shared by the windows, panels and command classes.
 */
public class GlobalFunc
{
	/**
	 * Returns the value when s is a decimal integer in min..max (min and max both -1 mean no
	 * bounds), otherwise -1.
	 */
	public static int checkInt(String s, int min, int max)
	{
		try
		{
			int value = Integer.parseInt(s);
			if ((min == -1 && max == -1) || (value >= min && value <= max))
				return value;
		}
		catch (NumberFormatException e)
		{
		}
		return -1;
	}

	/**
	 * Returns 0 for four dot-separated numbers 0..255 whose first is not 0 and last is not 255, the
	 * rules of eth_if_obj.checkIPaddr; -1 otherwise, blank and null included.
	 */
	public static int checkIPaddr(String ipAddr)
	{
		if (ipAddr == null)
			return -1;
		String[] part = ipAddr.split("\\.", -1);
		if (part.length != 4 || part[0].equals("0"))
			return -1;
		for (int i = 0; i < 4; i++)
		{
			int tmp = checkInt(part[i], 0, 255);
			if (tmp == -1 || (tmp == 255 && i == 3))
				return -1;
		}
		return 0;
	}

	/**
	 * The address as a number, e.g. 1.0.0.2 gives 16777218; -1 when it is not four numbers 0..255.
	 */
	public static long ipStr2long(String ipAddr)
	{
		String[] part = ipAddr.split("\\.", -1);
		long value = 0;
		if (part.length != 4)
			return -1;
		for (int i = 0; i < 4; i++)
		{
			int tmp = checkInt(part[i], 0, 255);
			if (tmp == -1)
				return -1;
			value = (value << 8) + tmp;
		}
		return value;
	}

	/**
	 * Writes the address of value into sb, emptied first.
	 */
	public static void long2ipStr(long value, StringBuffer sb)
	{
		sb.setLength(0);
		sb.append((value >> 24) & 0xFF).append('.').append((value >> 16) & 0xFF).append('.')
		  .append((value >> 8) & 0xFF).append('.').append(value & 0xFF);
	}

	/**
	 * Writes this machine's IPv4 addresses other than loopback into tab, at most its length, and
	 * returns how many.
	 */
	public static int getIPtab(String[] tab)
	{
		int count = 0;
		try
		{
			Enumeration ifs = NetworkInterface.getNetworkInterfaces();
			while (ifs != null && ifs.hasMoreElements())
			{
				Enumeration addrs = ((NetworkInterface) ifs.nextElement()).getInetAddresses();
				while (addrs.hasMoreElements() && count < tab.length)
				{
					InetAddress addr = (InetAddress) addrs.nextElement();
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress())
						tab[count++] = addr.getHostAddress();
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Adds the host route and static ARP entry that reach a device in another subnet through the
	 * local interface localIP (Windows' route and arp; failures are ignored).
	 */
	public static void routerAdd(String ip, String mac, String localIP)
	{
		runCommand("route add " + ip + " mask 255.255.255.255 " + localIP);
		runCommand("arp -s " + ip + " " + mac.replace(':', '-') + " " + localIP);
	}

	/**
	 * Removes what routerAdd added for ip.
	 */
	public static void routerDel(String ip)
	{
		runCommand("route delete " + ip);
		runCommand("arp -d " + ip);
	}

	private static void runCommand(String cmd)
	{
		try
		{
			Runtime.getRuntime().exec(cmd).waitFor();
		}
		catch (IOException e)
		{
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Returns 0 when the file's first byte is tag, -1 when it is not or the file can't be read.
	 */
	public static int checkFormat(File f, byte tag)
	{
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(f);
			return in.read() == (tag & 0xFF) ? 0 : -1;
		}
		catch (IOException e)
		{
			return -1;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
