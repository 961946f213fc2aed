import java.io.StringWriter;

/*
 * Command-port client for serial device servers: TCP 5001 through CmdPort_obj, one reply per
 * command, every command and reply ending in \r\n.
 *   $LOG<password>      -> %LOGOK or %LOGERR ($LOG alone without a password); before a login
 *                          every other command gets %ERR
 *   $GAL                -> %GAL and items joined by ';', each G + a two-letter key + the value:
 *                          the keys of SavetoFile's $S lines, plus the read-only FV firmware,
 *                          MI model ID, MN model name, LM MAC (as in the search table), LS
 *                          Ethernet status, IS serial interfaces, MS operation modes, VR DDNS
 *                          status. LW, VE, CE and CL present set the four Support flags.
 *   $S<key><value>      -> %S<key>OK, or %S<key>ERR for a refused value
 *   $SPW<new password>  -> %SPWOK
 *   $SEA                -> %SEAOK; the device saves, restarts and takes the new values
 *   $SYCR $SYCS $SYCN   -> %SYCROK %SYCSOK %SYCNOK: reboot, serial loader, one web binary by TFTP
 * Return codes: 0 ok, -1 cannot connect, -2 cancelled, -3 no reply, -4 wrong password, -5 reply
 * not understood, -6 a value refused. The progress text names each step.
 */
public class TcpCmd_NIO
{
	private static final int CMD_PORT = 5001;

	/**
	 * Logs in and fills settings from $GAL; OldPasswd becomes the password used, "" for none.
	 */
	public static int loginToDevice(String ip, String mac, String passwd, DeviceSettings settings)
	{
		CmdPort_obj port = new CmdPort_obj(ip, CMD_PORT, 1024, mac);
		try
		{
			int ret = open(port, passwd);
			if (ret != 0)
				return ret;

			MgrMonitorProgress.set_Message("get device information...");
			String reply = request(port, "$GAL\r\n");
			if (reply == null)
				return -3;
			if (!reply.startsWith("%GAL"))
				return -5;

			String[] items = reply.substring(4).split(";");
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].length() >= 3 && items[i].charAt(0) == 'G')
					settings.set(items[i].substring(1, 3), items[i].substring(3));
			}
			String keys = ";" + reply.substring(4);
			settings.setSupportLanWinSize(keys.indexOf(";GLW") != -1);
			settings.setSupportDDNS(keys.indexOf(";GVE") != -1);
			settings.setSupportDNS(keys.indexOf(";GCE") != -1);
			settings.setSupportCltLPort(keys.indexOf(";GCL") != -1);
			settings.setOldPasswd(passwd == null ? "" : passwd);
			return 0;
		}
		finally
		{
			port.gc();
		}
	}

	/**
	 * Sends the $S lines of the export file, the new password when one was accepted, then $SEA.
	 */
	public static int setToDevice(String ip, String mac, String passwd, DeviceSettings settings)
	{
		CmdPort_obj port = new CmdPort_obj(ip, CMD_PORT, 1024, mac);
		try
		{
			int ret = open(port, passwd);
			if (ret != 0)
				return ret;

			StringWriter lines = new StringWriter();
			SavetoFile.makeTXTdata(lines, settings);
			String[] cmds = lines.toString().split("\r\n");
			for (int i = 0; i < cmds.length; i++)
			{
				if (!cmds[i].startsWith("$S"))
					continue;
				MgrMonitorProgress.set_Message("set " + cmds[i].substring(2, 4) + "...");
				ret = command(port, cmds[i], "%S" + cmds[i].substring(2, 4));
				if (ret != 0)
					return ret;
			}

			if (settings.getNewPasswdFlag())
			{
				MgrMonitorProgress.set_Message("set new password...");
				ret = command(port, "$SPW" + settings.getNewPasswd(), "%SPW");
				if (ret != 0)
					return ret;
			}

			MgrMonitorProgress.set_Message("save to device...");
			return command(port, "$SEA", "%SEA");
		}
		finally
		{
			port.gc();
		}
	}

	/**
	 * mode is "$SYCR" or "$SYCS"; 0 when the device accepted it, -1 otherwise.
	 */
	public static int changeMode(String ip, String mac, String passwd, String mode)
	{
		return sendCmdToDevice(ip, mac, passwd, mode + "\r\n") == 0 ? 0 : -1;
	}

	/**
	 * Logs in and sends cmd (with its \r\n), which the device answers with % + the command + OK.
	 */
	public static int sendCmdToDevice(String ip, String mac, String passwd, String cmd)
	{
		CmdPort_obj port = new CmdPort_obj(ip, CMD_PORT, 1024, mac);
		try
		{
			int ret = open(port, passwd);
			if (ret != 0)
				return ret;

			String name = cmd.trim();
			MgrMonitorProgress.set_Message("send " + name + "...");
			return command(port, name, "%" + name.substring(1));
		}
		finally
		{
			port.gc();
		}
	}

	/**
	 * Connects and logs in: 0, -1 cannot connect, -3 no reply, -4 wrong password, -5 otherwise.
	 */
	private static int open(CmdPort_obj port, String passwd)
	{
		MgrMonitorProgress.set_Message("connect to device...");
		try
		{
			if (port.connect() != 0)
				return -1;
		}
		catch (Exception e)
		{
			return -1;
		}

		MgrMonitorProgress.set_Message("login to device...");
		String reply = request(port, "$LOG" + (passwd == null ? "" : passwd) + "\r\n");
		if (reply == null)
			return -3;
		if (reply.equals("%LOGOK"))
			return 0;
		return reply.startsWith("%LOG") ? -4 : -5;
	}

	/**
	 * Sends cmd unless Cancel was pressed (-2): 0 for expect + "OK", -6 for expect + "ERR", -3 with
	 * no reply, -5 otherwise.
	 */
	private static int command(CmdPort_obj port, String cmd, String expect)
	{
		if (MgrMonitorProgress.cancelFlag == 1)
			return -2;
		String reply = request(port, cmd + "\r\n");
		if (reply == null)
			return -3;
		if (reply.equals(expect + "OK"))
			return 0;
		return reply.equals(expect + "ERR") ? -6 : -5;
	}

	/**
	 * The reply to cmd without its \r\n, read until the line is complete; null when none came.
	 */
	private static String request(CmdPort_obj port, String cmd)
	{
		try
		{
			String reply = port.getResponse(cmd);
			while (reply != null && !reply.endsWith("\r\n"))
			{
				String more = port.recv();
				if (more == null)
					return null;
				reply = reply + more;
			}
			return reply == null ? null : reply.substring(0, reply.length() - 2);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
