// Device stand-in: plays serial device servers and MATRIX devices, each on its own local address,
// so the program can be tried and tested on one machine. It answers as the program's own classes
// fix: UdpCmd, TcpCmd_NIO's header comment, Device_obj and NetSet_Panel for MATRIX devices,
// TftpClient and SerialAccess. It is not a device's firmware: it answers the search on UDP 5000,
// the command port on TCP 5001, a TFTP write on UDP 69 after $SYCN, and the XMODEM loader on a
// pty after $SYCS, and prints what it gets.
//   java -cp target/device-manager-2.10.jar DeviceStandIn [--broadcast ADDR] [--dir FOLDER]
//        [--serial PTY] ADDRESS=MODEL[:PASSWORD] ...
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceStandIn
{
	/* the project codes of Manager.projectList, which the search reply carries */
	private static final String MODELS = "2561=SE-100M,2563=ECOV,2564=Aport-211-S,2565=WE-200M,2566=SE-101M,"
		+ "2567=GM-100,2569=WE-400M,2571=MATRIX-500,2573=WE-201M,2574=MATRIX-400,2579=SE-110S,2580=BWS-136,"
		+ "2593=EX-9486-L,2596=EX9486-2L,2576=Aport-211-W,2583=PP-7000LAN,2585=Aport-211S,2592=Aport-211W";
	private static final String READ_ONLY = " FV MI MN LM LS IS MS VR ";
	private static final String NUMERIC = " SB OT OL LW VP CP CL UP UL OU ";

	public final File dir;
	private final String serialPath;
	private final List<Device> devices = new ArrayList<Device>();
	private final DatagramSocket broadcastSocket;

	public static void main(String[] args) throws Exception
	{
		start(args);
		Thread.currentThread().join();
	}

	public static DeviceStandIn start(String... args) throws IOException
	{
		String broadcast = "127.255.255.255";
		String folder = null;
		String serial = null;
		List<String> specs = new ArrayList<String>();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("--broadcast"))
				broadcast = args[++i];
			else if (args[i].equals("--dir"))
				folder = args[++i];
			else if (args[i].equals("--serial"))
				serial = args[++i];
			else
				specs.add(args[i]);
		}
		File dir = folder != null ? new File(folder) : Files.createTempDirectory("devices").toFile();
		dir.mkdirs();
		return new DeviceStandIn(broadcast, dir, serial, specs);
	}

	private DeviceStandIn(String broadcast, File dir, String serialPath, List<String> specs) throws IOException
	{
		this.dir = dir;
		this.serialPath = serialPath;
		for (String spec : specs)
		{
			String[] p = spec.split("[=:]", 3);
			Device d = new Device(p[0], p[1], p.length > 2 ? p[2] : "");
			d.bind(p[0]);
			devices.add(d);
		}
		broadcastSocket = new DatagramSocket(new InetSocketAddress(broadcast, 5000));
		thread(new Runnable()
		{
			public void run()
			{
				DatagramPacket req = new DatagramPacket(new byte[16], 16);
				while (receive(broadcastSocket, req))
				{
					for (Device d : devices)
						d.answerSearch(req);
				}
			}
		});
		System.out.println("device stand-in: " + specs + ", broadcast " + broadcast + ", files in " + dir);
	}

	public Device device(String address)
	{
		for (Device d : devices)
		{
			if (d.address.equals(address))
				return d;
		}
		return null;
	}

	public void stop()
	{
		broadcastSocket.close();
		for (Device d : devices)
			d.unbind();
	}

	private static void thread(Runnable r)
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static boolean receive(DatagramSocket s, DatagramPacket p)
	{
		try
		{
			p.setLength(p.getData().length);
			s.receive(p);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** One device: its settings, the values waiting for $SEA, and its sockets. */
	public class Device
	{
		public volatile String address;
		public final String model;
		public volatile String password;
		public final boolean matrix;
		public final Map<String, String> settings = new LinkedHashMap<String, String>();
		public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
		public volatile int searches;
		private final Map<String, String> pending = new LinkedHashMap<String, String>();
		private String pendingPasswd = null;
		private final byte[] mac = new byte[6];
		private final int code;
		private volatile boolean tftpArmed = false;
		private DatagramSocket udp;
		private DatagramSocket tftp;
		private ServerSocket tcp;

		Device(String address, String model, String password)
		{
			this.address = address;
			this.model = model;
			this.password = password;
			int found = -1;
			for (String pair : MODELS.split(","))
			{
				if (pair.endsWith("=" + model))
					found = Integer.parseInt(pair.substring(0, pair.indexOf('=')));
			}
			if (found == -1)
				throw new IllegalArgumentException("unknown model " + model);
			code = found;
			matrix = model.startsWith("MATRIX");
			byte[] ip = addressBytes(address);
			mac[0] = 0x00; mac[1] = 0x13; mac[2] = 0x48; mac[3] = ip[1]; mac[4] = ip[2]; mac[5] = ip[3];
			String name = model + "-" + (ip[3] & 0xFF);
			if (matrix)
			{
				put("BN", name, "LC0", "0", "LI0", address, "LN0", "255.0.0.0", "LG0", "127.0.0.1",
					"LC1", "1", "LI1", "0.0.0.0", "LN1", "0.0.0.0", "LG1", "0.0.0.0");
				return;
			}
			put("BN", name, "SB", "9600", "SD", "N81", "SF", "NONE", "SI", "RS-232", "OD", "000", "OS", "",
				"OT", "", "OL", "", "LC", "0", "LI", address, "LN", "255.0.0.0", "LG", "127.0.0.1", "LW", "2",
				"OM", "TS", "VP", "4660", "VE", "0", "VS", "dyndns.org", "VN", "", "VW", "", "VH", "",
				"CS", "0.0.0.0", "CP", "4660", "CC", "0", "CL", "5000", "CE", "0", "CN", "", "CI", "127.0.0.1",
				"OC", "AC", "OU", "60", "OF", "0", "OI", "", "UP", "4660", "UL", "4660", "UC", "0",
				"UI", "127.0.0.1", "FV", "1.0.0", "MI", model.substring(0, model.indexOf('-')), "MN", model,
				"LM", macString(), "LS", "100M Full", "IS", "111", "MS", "1102", "VR", "");
		}

		private void put(String... pairs)
		{
			for (int i = 0; i < pairs.length; i += 2)
				settings.put(pairs[i], pairs[i + 1]);
		}

		public String macString()
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 6; i++)
				sb.append(i == 0 ? "" : ":").append(String.format("%02X", mac[i]));
			return sb.toString();
		}

		synchronized void bind(String addr) throws IOException
		{
			final DatagramSocket u = new DatagramSocket(new InetSocketAddress(addr, 5000));
			final DatagramSocket t;
			final ServerSocket s;
			try
			{
				t = new DatagramSocket(new InetSocketAddress(addr, 69));
				s = new ServerSocket();
				s.bind(new InetSocketAddress(addr, 5001));
			}
			catch (IOException e)
			{
				u.close();
				throw e;
			}
			udp = u;
			tftp = t;
			tcp = s;
			thread(new Runnable()
			{
				public void run()
				{
					DatagramPacket req = new DatagramPacket(new byte[16], 16);
					while (receive(u, req))
						answerSearch(req);
				}
			});
			thread(new Runnable()
			{
				public void run()
				{
					DatagramPacket req = new DatagramPacket(new byte[600], 600);
					while (receive(t, req))
						tftpWrite(req);
				}
			});
			thread(new Runnable()
			{
				public void run()
				{
					try
					{
						while (true)
							serve(s.accept());
					}
					catch (IOException e)
					{
						// closed by unbind
					}
				}
			});
		}

		synchronized void unbind()
		{
			udp.close();
			tftp.close();
			try
			{
				tcp.close();
			}
			catch (IOException e)
			{
			}
		}

		/* search: 55 01 AA -> AA, name, MAC, netmask, gateway, password flag, project code, mode, 55 */
		void answerSearch(DatagramPacket req)
		{
			byte[] q = req.getData();
			if (req.getLength() != 3 || q[0] != 0x55 || q[1] != 0x01 || q[2] != (byte) 0xAA)
				return;
			String k = matrix ? "0" : "";
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			byte[] name = settings.get("BN").getBytes();
			r.write(0xAA);
			r.write(0x07);
			r.write(name.length);
			r.write(name, 0, name.length);
			r.write(0x01);
			r.write(6);
			r.write(mac, 0, 6);
			r.write(0x03);
			r.write(4);
			r.write(addressBytes(settings.get("LN" + k)), 0, 4);
			r.write(0x04);
			r.write(4);
			r.write(addressBytes(settings.get("LG" + k)), 0, 4);
			r.write(0x08);
			r.write(1);
			r.write(password.length() > 0 ? 1 : 0);
			r.write(0x0A);
			r.write(2);
			r.write(code >> 8);
			r.write(code & 0xFF);
			r.write(0x0B);
			r.write(1);
			r.write(1);
			r.write(0x55);
			try
			{
				udp.send(new DatagramPacket(r.toByteArray(), r.size(), req.getSocketAddress()));
				searches++;
				System.out.println(address + " search from " + req.getSocketAddress() + ": answered");
			}
			catch (IOException e)
			{
				System.out.println(address + " search answer failed: " + e);
			}
		}

		/* command port: one connection, one line per command, one reply each */
		void serve(final Socket conn)
		{
			thread(new Runnable()
			{
				public void run()
				{
					boolean[] loggedIn = new boolean[1];
					try
					{
						InputStream in = conn.getInputStream();
						OutputStream out = conn.getOutputStream();
						StringBuffer line = new StringBuffer();
						int c;
						while ((c = in.read()) != -1)
						{
							line.append((char) c);
							if (line.length() < 2 || !line.toString().endsWith("\r\n"))
								continue;
							String cmd = line.substring(0, line.length() - 2);
							line.setLength(0);
							commands.add(cmd);
							String reply = command(cmd, loggedIn);
							System.out.println(address + " < " + cmd + "   > " + reply);
							out.write((reply + "\r\n").getBytes());
							out.flush();
							if (cmd.equals("$SEA"))
							{
								conn.close();
								restart();
							}
						}
					}
					catch (IOException e)
					{
						// connection closed
					}
					finally
					{
						try
						{
							conn.close();
						}
						catch (IOException e)
						{
						}
					}
				}
			});
		}

		synchronized String command(String cmd, boolean[] loggedIn)
		{
			if (cmd.startsWith("$LOG"))
			{
				loggedIn[0] = cmd.substring(4).equals(password);
				return loggedIn[0] ? "%LOGOK" : "%LOGERR";
			}
			if (!loggedIn[0] && !(matrix && cmd.equals("$GAL")))
				return "%ERR";
			if (cmd.equals("$GAL"))
				return "%GAL" + gal();
			if (cmd.equals("$SEA"))
			{
				settings.putAll(pending);
				pending.clear();
				if (pendingPasswd != null)
					password = pendingPasswd;
				pendingPasswd = null;
				return "%SEAOK";
			}
			if (matrix && cmd.equals("$SER"))
				return "%SEROK";
			if (!matrix && (cmd.equals("$SYCR") || cmd.equals("$SYCS") || cmd.equals("$SYCN")))
			{
				if (cmd.equals("$SYCN"))
					tftpArmed = true;
				if (cmd.equals("$SYCS") && serialPath != null)
				{
					thread(new Runnable()
					{
						public void run()
						{
							serialLoader();
						}
					});
				}
				return "%" + cmd.substring(1) + "OK";
			}
			if (!matrix && cmd.startsWith("$SPW"))
			{
				pendingPasswd = cmd.substring(4);
				return "%SPWOK";
			}
			if (cmd.startsWith("$S") && cmd.length() >= 4)
			{
				String key = cmd.substring(2, matrix && !cmd.startsWith("$SBN") ? Math.min(5, cmd.length()) : 4);
				String value = cmd.substring(2 + key.length());
				if (!settings.containsKey(key) || READ_ONLY.indexOf(" " + key + " ") != -1
					|| (NUMERIC.indexOf(" " + key + " ") != -1 && !value.matches("[0-9]+")))
					return "%S" + key + "ERR";
				pending.put(key, value);
				return "%S" + key + "OK";
			}
			return "%ERR";
		}

		private String gal()
		{
			StringBuffer sb = new StringBuffer();
			if (matrix)
			{
				sb.append("GBN").append(settings.get("BN")).append(";GIFOK;GIQ2;");
				for (int i = 0; i < 2; i++)
				{
					for (String k : new String[] {"LC", "LI", "LN", "LG"})
						sb.append('G').append(k).append(i).append(settings.get(k + i)).append(';');
				}
				return sb.toString();
			}
			for (Map.Entry<String, String> e : settings.entrySet())
				sb.append('G').append(e.getKey()).append(e.getValue()).append(';');
			return sb.toString();
		}

		/* after $SEA: answer on the new static address when it can be bound here */
		private void restart()
		{
			String k = matrix ? "0" : "";
			String newAddress = settings.get("LI" + k);
			if (!settings.get("LC" + k).equals("0") || newAddress.equals(address))
				return;
			unbind();
			try
			{
				bind(newAddress);
				System.out.println(address + " restarted on " + newAddress);
				address = newAddress;
			}
			catch (IOException e)
			{
				System.out.println(address + " can't bind " + newAddress + ", stays: " + e);
				try
				{
					bind(address);
				}
				catch (IOException e2)
				{
					System.out.println(address + " can't bind again: " + e2);
				}
			}
		}

		/* TFTP write: accepted after $SYCN, ACK 0 and every block from a new port */
		void tftpWrite(DatagramPacket req)
		{
			byte[] q = req.getData();
			if (req.getLength() < 4 || q[0] != 0 || q[1] != 2)
				return;
			int end = 2;
			while (end < req.getLength() && q[end] != 0)
				end++;
			String name = new File(new String(q, 2, end - 2)).getName();
			DatagramSocket s = null;
			try
			{
				s = new DatagramSocket(new InetSocketAddress(address, 0));
				if (!tftpArmed)
				{
					byte[] err = "\0\5\0\2no $SYCN\0".getBytes();
					s.send(new DatagramPacket(err, err.length, req.getSocketAddress()));
					System.out.println(address + " tftp " + name + " refused: no $SYCN");
					return;
				}
				tftpArmed = false;
				s.setSoTimeout(5000);
				ByteArrayOutputStream file = new ByteArrayOutputStream();
				byte[] ack = {0, 4, 0, 0};
				s.send(new DatagramPacket(ack, 4, req.getSocketAddress()));
				DatagramPacket data = new DatagramPacket(new byte[516], 516);
				int block = 1;
				while (true)
				{
					data.setLength(516);
					s.receive(data);
					byte[] d = data.getData();
					int num = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
					if (d[1] != 3)
						continue;
					if (num == (block & 0xFFFF))
					{
						file.write(d, 4, data.getLength() - 4);
						block++;
					}
					ack[2] = d[2];
					ack[3] = d[3];
					s.send(new DatagramPacket(ack, 4, data.getSocketAddress()));
					if (data.getLength() < 516 && num == ((block - 1) & 0xFFFF))
						break;
				}
				File f = new File(dir, name);
				Files.write(f.toPath(), file.toByteArray());
				System.out.println(address + " tftp received " + name + ", " + file.size() + " bytes, in " + f);
			}
			catch (IOException e)
			{
				System.out.println(address + " tftp " + name + " failed: " + e);
			}
			finally
			{
				if (s != null)
					s.close();
			}
		}

		/* XMODEM loader on the pty: 'u' -> a reply, NAK each second until SOH, ACK per packet, EOT */
		void serialLoader()
		{
			long deadline = System.currentTimeMillis() + 120000;
			try
			{
				FileInputStream fin = new FileInputStream(serialPath);
				FileOutputStream out = new FileOutputStream(serialPath);
				DataInputStream in = new DataInputStream(fin);
				try
				{
					System.out.println(address + " serial loader on " + serialPath);
					while (System.currentTimeMillis() < deadline && (fin.available() == 0 || in.read() != 'u'))
						sleep();
					out.write("loader\r\n".getBytes());
					ByteArrayOutputStream image = new ByteArrayOutputStream();
					int expected = 1;
					long lastNak = 0;
					while (System.currentTimeMillis() < deadline)
					{
						if (fin.available() == 0)
						{
							if (expected == 1 && System.currentTimeMillis() - lastNak >= 1000)
							{
								out.write(0x15);
								lastNak = System.currentTimeMillis();
							}
							sleep();
							continue;
						}
						int b = in.read();
						if (b == 0x04)
						{
							out.write(0x06);
							break;
						}
						if (b != 0x01)
							continue;
						byte[] p = new byte[131];
						in.readFully(p);
						byte sum = 0;
						for (int i = 2; i < 130; i++)
							sum += p[i];
						if (p[0] == (byte) ~p[1] && sum == p[130] && (p[0] & 0xFF) == (expected & 0xFF))
						{
							image.write(p, 2, 128);
							expected++;
							out.write(0x06);
						}
						else
							out.write((p[0] & 0xFF) == ((expected - 1) & 0xFF) ? 0x06 : 0x15);
					}
					File f = new File(dir, address + "-firmware.aff");
					Files.write(f.toPath(), image.toByteArray());
					System.out.println(address + " serial loader received " + image.size() + " bytes, in " + f);
				}
				finally
				{
					fin.close();
					out.close();
				}
			}
			catch (IOException e)
			{
				System.out.println(address + " serial loader failed: " + e);
			}
		}
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
		}
	}

	private static byte[] addressBytes(String address)
	{
		byte[] b = new byte[4];
		String[] p = address.split("\\.");
		for (int i = 0; i < 4 && p.length == 4; i++)
			b[i] = (byte) Integer.parseInt(p[i]);
		return b;
	}
}
