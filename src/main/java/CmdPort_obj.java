/**
 * Command channel to one device: connect retries with added routes, send and recv move text over
 * the inherited socket, and getResponse pairs them into one exchange; every method is
 * synchronized, so only one exchange runs at a time per object.
 */
public class CmdPort_obj extends NetIO_obj
{
	private String devMacStr = null;   

	public CmdPort_obj(String ip, int tcport, int timeout, String mac)
	{
		super(ip, tcport, timeout);
		devMacStr = mac;
	} 

	public synchronized int connect() throws Exception
	{
		String ipTab[] = new String[128];
		int i=0, ipCnt = 0, ret = -1;

		ipCnt = GlobalFunc.getIPtab(ipTab);

		// With ipCnt local addresses there are ipCnt+1 attempts; for example, ipCnt 2 gives three
		// tries, adding a route through ipTab[0] and then ipTab[1] after the first two failures.
		for (i=0; i<=ipCnt; i++)
		{
			ret = netio_connect();
			if (ret == 0)
				break;

			if (i < ipCnt)
			{
				GlobalFunc.routerAdd(Dest_IP, devMacStr, ipTab[i]);
			}
		}

		ipTab = null;
		return ret;
	}

	public synchronized int send(String message) throws Exception
	{
		int length = message.getBytes().length;
		length = netio_send(message.getBytes(), length);
		message = null;
		return length;
	}

	public synchronized String recv() throws Exception
	{
		int i = 0;
		String rspMsg = null;

		i = netio_read();
		if (i > 0)
			rspMsg = new String(read_bytebuf, 0, i);

		return rspMsg;
	}

	public synchronized String getResponse(String cmdMsg) throws Exception
	{
		int ret = -1;
		String rspStr = null;

		ret = send(cmdMsg);
		if (ret == 0)
			rspStr = recv();

		return rspStr;
	}

}
