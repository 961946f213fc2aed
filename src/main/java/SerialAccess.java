/*
 * Uploads a file to a device over a serial port using an XMODEM-style exchange of 128-byte packets
 * with an additive checksum. The port is held in one static field. serial_open finds the port by
 * name and opens it; serial_xmodem then sets 19200 baud, 8 data bits, no parity and 1 stop bit
 * with a 3-second receive timeout, runs the transfer and closes the port. Every transfer therefore
 * needs a fresh serial_open. During the transfer, MgrMonitorProgress's cancel flag is polled and
 * its progress message is updated.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class SerialAccess {

	private static SerialPort serialPort = null;

	public static int serial_open(String pname)  {

	    int status = -1;

		CommPortIdentifier portId = null;

		try {

			// Cleared first so that a failed lookup leaves no port from an earlier call. Status
			// stays -1 when no serial port has exactly this name, and becomes -2 when the port is
			// in use.
			serialPort = null;

			Enumeration portList = CommPortIdentifier.getPortIdentifiers();

			while (portList.hasMoreElements()) {

				portId = (CommPortIdentifier) portList.nextElement();

				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {

					if (portId.getName().equals(pname))  {

						status = 0;
						break;
					}
				}
			}

			if (status == 0)  {

				serialPort = (SerialPort) portId.open("manager", 100);
			}
		}
		catch (PortInUseException e) {

			e.printStackTrace();
			status = -2;
		}
		finally {

			portId = null;

			// returning here also swallows any other exception
			return status;
		}
	}

	public static int serial_xmodem(String filename)  {

		int status = -1;

		try {
			if (serialPort != null)  {

				serialPort.enableReceiveTimeout(3000);

				serialPort.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                status = xmodem_trans(filename);
			}
		}
        catch (UnsupportedCommOperationException e) {
            e.printStackTrace();
            status = -1;
        }
		finally {

			// The port is closed and cleared whatever the transfer returned.
			if (serialPort != null)  {
				serialPort.close();
			}
			serialPort = null;

			// returning here also swallows any other exception
			return status;
		}
	}

	private static int xmodem_trans(String filename)  {

		// Stays -2 for a missing file or any caught exception. Otherwise -3 means no reply to the
		// start byte, -4 means too many NAKs or unacknowledged EOTs, and -5 means a cancel.
		int status = -2;

		final int wait_c = 2;
		final int wait_ack = 3;
		final int ack_response = 4;
		final int eot = 6;
		final int eot_response = 7;

		final int seq_max = 1024;

		final byte soh = 0x01;
		final byte eot_byte = 0x04;
		final byte ext = 0x75;
		final byte sub = 0x1A;

		final int retry_max = 3;
		int retry = 0;
		int state = wait_c;
		// Packet numbers start at 1. Being a byte, they wrap past 127 to -128, which is 0x80 on
		// the wire. The complement pairs 1 with 0xFE.
		byte seq_num = soh;
		byte seq_comp = (byte)(~seq_num);
		byte[] xmodem_buf = null;
		int	tramit_len = 0;
		int rx_len;

		File fl = null;
		FileInputStream fis = null;
		InputStream is = null;
		OutputStream os = null;


		try {
			fl = new File(filename);

			if (!fl.exists())  {
				status = -2;
				return status;
			}

			fis = new FileInputStream(fl);

			xmodem_buf = new byte[seq_max];

			is = serialPort.getInputStream();
			os = serialPort.getOutputStream();

			// drain pending input until nothing more arrives
			do  {
				
				if (MgrMonitorProgress.cancelFlag == 1)  {
					status = -5;
					return status;
				}
				
				// The loop ends once a read yields no bytes or end of stream, and everything read
				// before that is discarded.
				rx_len = is.read(xmodem_buf, 0, seq_max);
			} while (rx_len != 0 && rx_len != -1);

			// The device must answer this byte with at least one byte before the packet loop
			// starts; the answer itself is discarded.
			os.write(ext);

			if (is.read(xmodem_buf, 0, seq_max) <= 0)  {
				
				status = -3;
				return status;
			}

			while (state != 1)  {
				
				if (MgrMonitorProgress.cancelFlag == 1)  {
					status = -5;
					return status;
				}
				switch (state)  {
				case wait_c:
					if (is.read() == 0x15)  {
						state = wait_ack;
					}
					break;
				case wait_ack:
					// A short last read leaves the rest of the packet as padding, not as the bytes
					// of the packet before.
					Arrays.fill(xmodem_buf, 3, 131, sub);
					if (fis.read(xmodem_buf, 3, 128) == -1)  {

						state = eot;
						retry = 0;
						break;
					}
					xmodem_buf[0] = soh;
					xmodem_buf[1] = seq_num;
					xmodem_buf[2] = seq_comp;
					xmodem_buf[131] = Check_Sum(xmodem_buf); // check sum

					state = ack_response;
					retry = 0;

					break;
				case ack_response:
					// send packet
					os.write(xmodem_buf, 0, 132);
					state = 5;

					// Counted on each send, so a resent packet adds 128 again. After three packets
					// that were each sent once, the message reads "transmit length: 384".
					tramit_len += 128;
					MgrMonitorProgress.set_Message("transmit length: " + Integer.toString(tramit_len));
					break;
				case 5:
					int rx_code = is.read();

					if (rx_code == 0x06)  {
						// ACK
						state = wait_ack;
						xmodem_buf[0] = soh;
						seq_num++;
						xmodem_buf[1] = seq_num;
						seq_comp = (byte)(~seq_num);
						xmodem_buf[2] = seq_comp;
					}
					else if (rx_code == 0x15)  {
						// NAK
						if (retry > retry_max)  {
							status = -4;
							return status;
						}

						state = ack_response;
						retry++;
					}
					break;
				case eot:
					os.write(eot_byte);
					state = eot_response;
					break;
				case eot_response:
					// wait response from server
					if (is.read() == 0x06)  {
						// ACK
						state = 1;
		
						os.write('q');
					}
					else  {
						state = eot;
					}
					
					// EOT is sent at most four times; retry restarts at 0 when this phase begins.
					// An acknowledged EOT ends the transfer whatever the count.
					retry++;
					if (state != 1 && retry > retry_max)  {
						status = -4;
						return status;
					}
					break;
				default:
					break;
				}
			}

			status = 0;
		}
		catch (IOException e)  {
            e.printStackTrace();
		}
        catch (NullPointerException e)  {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
		finally  {

			try {
				if (fis != null)  {

					fis.close();
				}
			}
			catch (IOException e)  {
                e.printStackTrace();
			}

			is = null;
			os = null;
			xmodem_buf = null;
			fis = null;
			fl = null;

			// returning here also swallows any other exception
			return status;
		}
	}

	/**
	 * Adds bytes 3 to 130 into a byte, so the sum wraps modulo 256. For example, a packet of 128
	 * padding bytes 0x1A totals 3328, which wraps to 0.
	 */
	private static byte Check_Sum(byte[] buf)  {

		byte rs = 0;

		for (int i = 3; i < 131; i++)  {

			rs += buf[i];
		}

		return rs;
	}
}
