/*
 * Discovers devices over UDP by sending a three-byte request to port 5000 and decoding the tagged
 * replies into a nine-slot info array that is passed to Manager.updateDeviceTab. udpSearchDevice
 * drives the search for one address or for each address of a "first:last" range. For each address
 * it first tries an unbound socket and then sockets bound to each local address from
 * GlobalFunc.getIPtab. udpCmdResp sends the request and collects replies, and parseResponse
 * decodes each one. udpSearchDevice and udpCmdResp check the shared Manager.prgCancelFlag between
 * steps so a cancel stops the search early.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

// ---------------------------------------------------------------------------
// Class: UdpCmd
// ---------------------------------------------------------------------------
public class UdpCmd {

// ---------------------------------------------------------------------------
// Method: udpSearchDevice                           static public
// ---------------------------------------------------------------------------
	static public int udpSearchDevice(String iparg, boolean search) {
		// Stays -1 when the range text has no colon or its bounds are rejected; otherwise it holds
		// the result of the most recent udpCmdResp call.
		int status = -1;

		final String protoName = "udpSearchDevice";

		String[] localIPtab = new String[128];
		// The table has room for 128 entries, and localIPcnt tells how many were filled.
		int localIPcnt = GlobalFunc.getIPtab(localIPtab);

		try {
			// In udpCmdResp, 1 means a unicast reply arrived and -1 means a socket error or a
			// cancel. 0 means no reply, or a broadcast that has finished. Only 0 leads on to the
			// bound tries, so a broadcast always goes on to every local address.
			if (search == false) {
				status = udpCmdResp(iparg, null);
				if (status == 1)
					return status;
				if (status == -1) {
					return status;
				}
				for (int i = 0; i < localIPcnt; i++) {
					System.out.println("bind ip: " + localIPtab[i]);
					status = udpCmdResp(iparg, localIPtab[i]);
					if (status == 1) {
						break;
					}
					if (status == -1) {
						break;
					}
					if (Manager.prgCancelFlag == true) {
						break;
					}
				}
			} else {
				// Address range given as "first:last"
				int pos = iparg.indexOf(':');
				if (pos == -1) {
					return status;
				}
				String str1 = iparg.substring(0, pos);
				String str2 = iparg.substring(pos + 1, iparg.length());
				long ipAddr1 = GlobalFunc.ipStr2long(str1);
				long ipAddr2 = GlobalFunc.ipStr2long(str2);
				// Bounds that are not positive or are given in reverse order are rejected before
				// any packet is sent.
				if (ipAddr1 <= 0 || ipAddr1 > ipAddr2) {
					return status;
				}
				StringBuffer sb = new StringBuffer();
				while (ipAddr1 <= ipAddr2) {
					GlobalFunc.long2ipStr(ipAddr1, sb);
					MgrMonitorProgress.set_Message("search " + sb.toString() + " ...");

					status = udpCmdResp(sb.toString(), null);
					if (status == 1) {
						ipAddr1++;
						if (Manager.prgCancelFlag == true) {
							break;
						}
						continue;
					}

					// Unlike single-address mode, a -1 from a bound try does not end this loop.
					// Only a reply or a cancel stops it early.
					for (int i = 0; i < localIPcnt; i++) {
						System.out.println("bind ip: " + localIPtab[i]);
						status = udpCmdResp(sb.toString(), localIPtab[i]);
						if (status == 1) {
							break;
						}
						if (Manager.prgCancelFlag == true) {
							break;
						}
					}
					ipAddr1++;
					if (Manager.prgCancelFlag == true) {
						break;
					}
				}
			}
		} catch (IndexOutOfBoundsException ee) {
			ee.printStackTrace();
		} catch (Throwable ee) {
			// any other failure keeps the current status
		} finally {
			System.out.println(protoName + ": finally");
		}
		// The caller sees only the outcome of the last address and socket tried.
		return status;
	}

// ---------------------------------------------------------------------------
// Method: udpCmdResp
// ---------------------------------------------------------------------------
	private static int udpCmdResp(String ip, String bindip) {
		DatagramPacket pktRecv = null, pktSend = null;
		DatagramSocket socket = null;
		SocketAddress socketAddress;
		// The request is framed as 0x55, 0x01, 0xAA, while replies are framed the other way round,
		// 0xAA to 0x55, which parseResponse checks.
		byte[] bufSend = new byte[3];
		InetAddress targetIp;
		Object[] info;
		int status = 0;

		bufSend[0] = 0x55; // Start Byte
		bufSend[1] = 0x01; // Request Identifier
		bufSend[2] = (byte) 0xAA; // Stop Byte
		byte[] bufRecv = new byte[1024];

		{
			try {
				if (Manager.prgCancelFlag == true) {
					return -1;
				}
				if (bindip == null) {
					socket = new DatagramSocket();
				} else {
					// Each bound try uses the fixed local port 5010. If that port is busy, a
					// SocketException makes the result -1.
					socketAddress = new InetSocketAddress(bindip, 5010);
					socket = new DatagramSocket(socketAddress);
				}
				// Without this 3000 ms timeout, receive would block forever when no device
				// answers.
				socket.setSoTimeout(3000);

				if (Manager.prgCancelFlag == true) {
					return -1;
				}
				pktRecv = new DatagramPacket(bufRecv, bufRecv.length);
				targetIp = InetAddress.getByName(ip);
				pktSend = new DatagramPacket(bufSend, bufSend.length, targetIp, 5000);

				// A broadcast may be answered by many devices
				int max = 1;
				// For the broadcast address, up to 100 replies per send are collected until the
				// timeout. status is never set to 1, so all three sends take place.
				if (ip.equals(Manager.broadcastAddr))
					max = 100;
				// A unicast reply sets status to 1 and stops the retries. A timeout leaves it at 0
				// and leads to another send.
				for (int i = 0; i < 3; i++) { // 3 Retries
					if (status != 0)
						break;
					if (Manager.prgCancelFlag == true) {
						return -1;
					}

					socket.send(pktSend);
					// The break after the try means this loop body runs exactly once per send.
					while (true) { // Receive Repetition
						try {
							for (int j = 0; j < max; j++) {
								if (Manager.prgCancelFlag == true) {
									return -1;
								}
								socket.receive(pktRecv);
								if (Manager.prgCancelFlag == true) {
									return -1;
								}

								info = new Object[9];
								// A reply that fails to parse is not stored but still counts. In
								// unicast mode it still sets status to 1.
								if (parseResponse(bufRecv, pktRecv, info) == 0) {
									Manager.updateDeviceTab(info);
								}
								if (max == 1) {
									status = 1;
									break;
								}
							}
						} catch (SocketTimeoutException ie) {
						}
						break;
					} // End While
				}
			} catch (SocketException ee) {
				ee.printStackTrace();
				status = -1;
			} catch (SecurityException ee) {
				ee.printStackTrace();
				status = -1;
			} catch (UnknownHostException ee) {
				ee.printStackTrace();
				status = -1;
			} catch (IOException ee) {
				ee.printStackTrace();
				status = -1;
			} catch (Throwable ee) {
				// any other failure keeps the current status
			} finally {
				pktRecv = pktSend = null;
				bufSend = bufRecv = null;
				targetIp = null;
				info = null;
				// Because finally runs before each early return, the socket is also closed when a
				// cancel returns -1.
				if (socket != null)
					socket.close();
				socket = null;
			}
			return status;
		}
	}

// ---------------------------------------------------------------------------
// Method: parseResponse
// ---------------------------------------------------------------------------
	private static int parseResponse(byte[] buf, DatagramPacket pkt, Object[] info) {
		// Returns 0 for a usable reply and -1 otherwise. remain is the read position in buf.
		int status = 0, remain = 1;
		StringBuffer sb = null;

		try {
			int lng = pkt.getLength();
			// buf is the shared 1024-byte receive buffer, so only its first lng bytes belong to
			// this packet.
			if (lng <= 0 || buf[0] != (byte) 0xAA || buf[lng - 1] != 0x55) {
				status = -1;
				return status;
			}

			sb = new StringBuffer();
			// Each field is laid out as a tag byte, then a length byte, then the value. bcnt
			// counts the bytes left before the stop byte; for example, lng 10 with remain 1 gives
			// bcnt 8.
			for (remain = 1; remain < (lng - 1) && status == 0;) {
				int bcnt = lng - 1 - remain;
				switch (buf[remain]) {
				case 0x01:
					// Length(1-Byte) + MAC(6-Byte) = 7
					if (bcnt < 7) {
						status = -1;
						break;
					}
					// Skips the tag and length bytes. The six MAC bytes then become uppercase hex
					// pairs joined by colons, so 0x0A, 0xFF starts "0A:FF".
					remain += 2;
					sb.setLength(0);
					for (int i = 0; i < 6; i++) {
						sb.append(Integer.toHexString((buf[remain] >>> 4) & 0x0F).toUpperCase());
						sb.append(Integer.toHexString(buf[remain] & 0x0F).toUpperCase());
						remain++;
						if (i == 5)
							break;
						sb.append(':');
					}
					info[1] = sb.toString();
					info[2] = pkt.getAddress().getHostAddress();
					continue;

				case 0x02: // Network Subnet Mask (6-Byte)
				case 0x09: // Gateway (6-Byte)
					// These fields are skipped by a fixed six bytes, without reading their length
					// byte.
					remain = remain + 6;
					break;

				case 0x07: // Name (String)
					// The length byte is signed, so lengths above 127 come out negative.
					if (bcnt < (buf[remain + 1] + 1)) {
						status = -1;
						break;
					}
					sb.setLength(0);
					// The name bytes are decoded with the platform default charset.
					sb.append(new String(buf, remain + 2, buf[remain + 1]));
					info[0] = sb.toString();
					remain = remain + 2 + buf[remain + 1];
					break;

				case 0x03: // IP Address
					// Length(1-Byte) + IP(4-Byte) = 5
					if (bcnt < 5) {
						status = -1;
						break;
					}
					remain += 2;
					sb.setLength(0);
					for (int i = 0; i < 4; i++) {
						// Masking with 0xFF makes the byte unsigned, so 0xC0 prints as 192.
						sb.append(Integer.toString(buf[remain++] & 0xFF));
						if (i == 3)
							break;
						sb.append('.');
					}
					info[3] = sb.toString();
					break;

				case 0x04: // NAT IP
					// Length(1-Byte) + IP(4-Byte) = 5
					if (bcnt < 5) {
						status = -1;
						break;
					}
					remain += 2;
					sb.setLength(0);
					for (int i = 0; i < 4; i++) {
						sb.append(Integer.toString(buf[remain++] & 0xFF));
						if (i == 3)
							break;
						sb.append('.');
					}
					info[4] = sb.toString();
					break;

				case 0x06: // DHCP
					// The DHCP field is skipped using its own length byte.
					remain = remain + 2 + buf[remain + 1];
					break;

				case 0x08: // Dimming
					if (bcnt < 1) {
						status = -1;
						break;
					}
					sb.setLength(0);
					if (buf[remain + 2] == 0)
						sb.append("None");
					else
						sb.append("Yes");
					info[5] = sb.toString();
					remain = remain + 3;
					break;

				case 0x0A: // Project Code
					if (bcnt < 3) {
						status = -1;
						break;
					}
					sb.setLength(0);
					// The two value bytes form a big-endian number, so 0x01, 0x2C gives 300. That
					// number is looked up in column 0 of Manager.projectList, and no match leaves
					// an empty string.
					int code = ((buf[remain + 2] << 8) & 0xFF00) + (buf[remain + 3] & 0xFF);
					Integer Code = new Integer(code);
					for (int i = 0; i < Manager.projectList.length; i++) {
						if (Manager.projectList[i][0].equals(Code)) {
							sb.append(Manager.projectList[i][1]);
							break;
						}
					}
					info[6] = sb.toString();
					remain = remain + 4;
					break;

				case 0x0B: // Controller MODE
					if (bcnt < 2) {
						status = -1;
						break;
					}
					sb.setLength(0);
					switch (buf[remain + 2]) {
					case 1:
						sb.append("Normal");
						break;
					case 2:
						sb.append("Download");
						break;
					case 3:
						sb.append("Loader");
						break;
					default:
						sb.append("Unknown");
						break;
					}
					info[7] = sb.toString();
					remain = remain + 3;
					break;

				case 0x0F: // Device Type
					// The type is stored as the signed byte value, so 0x80 becomes -128.
					info[8] = new Integer(buf[remain + 2]);
					remain = remain + 3;
					break;

				default:
					// Unknown tag: stop parsing
					remain = lng;
					break;
				}
			}
		} catch (IndexOutOfBoundsException ee) {
			// Reading past the end of buf turns the whole reply into a failure.
			status = -1;
		} catch (Throwable ee) {
			// any other failure keeps the current status
		} finally {
			buf = null;
			pkt = null;
			info = null;
			sb = null;
		}
		return status;
	}
}
