import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;

/**
 * This class is used to tftp file to UDP port 69 of the remote host.
 */
public class TftpClient {
	/**
	 * All state is static, so only one transfer can run at a time. outBuf holds the write request
	 * first and then each data block.
	 */
	private static DatagramSocket udpSocket = null;
	private static FileInputStream fileInput = null;
	private static byte[] outBuf = null;
	private static int remotePort;
	
	/**
	 * putFile never closes the socket or the file on any path, so Gc must be called after each
	 * transfer.
	 */
	public static void Gc() {
		try {
			if(udpSocket != null)
				udpSocket.close();
			if(fileInput != null)
				fileInput.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			udpSocket = null;
			fileInput = null;
			outBuf = null;
		}
	}
	/**
	 * Read the file specified by <code>file</code> and tftp it to the 
	 * host specified by <code>ipstring</code>.
	 * 
	 * @param file the file to be tftp
	 * @param ipstring host ipstring(sting format like 192.168.1.7 or domain name)
	 * @return <ul><li>0:  successful</li>
	 * 			<li>-1: other error</li>
	 * 			<li>-2: request packet invalid</li>
	 * 			<li>-3: file not exist</li>
	 * 			<li>-4: wait response error</li>
	 * 			<li>-5: read response error</li>
	 * 			<li>-6: read response time out</li>
	 * 			<li>-7: put file error</li>
	 * 			<li>-8: put file cancelled</li>
	 * 			</ul>
	 */
	static public int putFile(File file, String ipstring) {

		// cancelFlag is checked between each step so a cancel stops the transfer before the next
		// network step.
		InetAddress ipaddr = null;
		int ret = -1;
		int req_len = 0;
		
		try {
			System.out.println("open file");
			MgrMonitorProgress.set_Message("open file...");
			if(file.exists()) {
				fileInput = new FileInputStream(file);
			}
			else
			{
				return -3;
			}
			if(MgrMonitorProgress.cancelFlag == 1)
				return -8;
			
			System.out.println("makeReqPacket");
			req_len = makeReqPacket(file);
			if(req_len <=0)
			{
				return req_len;
			}
			
			udpSocket = new DatagramSocket();			
			// 2 s per attempt with up to 8 attempts, so the write request waits about 16 s at
			// most.
			udpSocket.setSoTimeout(2000);
			ipaddr = InetAddress.getByName(ipstring);
			
			if(MgrMonitorProgress.cancelFlag == 1)
				return -8;
			System.out.println("send request");
			MgrMonitorProgress.set_Message("send request...");
			ret = sendReq(ipaddr, req_len);
			
			if(ret < 0)
			{
				return ret;
			}
			System.out.println("put file");
			if(MgrMonitorProgress.cancelFlag == 1)
				return -8;
			MgrMonitorProgress.set_Message("put file...");
			ret = put(ipaddr);
			
		} catch (SocketException e) {
			ret = -1;
 			e.printStackTrace();
		} catch (SecurityException e) {
			ret = -1;
 			e.printStackTrace();
		} catch (FileNotFoundException e) {
			ret = -1;
			e.printStackTrace();
		} catch (UnknownHostException e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			ipaddr = null;
		}
		return ret;
	}
	
	/**
	 * Make tftp write request packet
	 * @param file the file to be tftp
	 * @return <ul><li>-2: error</li>
	 * 			<li>positive: packet length</li>
	 * 			</ul>
	 */
	static private int makeReqPacket(File file) {
		// TFTP write request: opcode 2, file name, 0, "octet", 0, "tsize", 0, file length in
		// decimal, 0. For example, "a.bin" of 1000 bytes gives 2+5+1+5+1+5+1+4+1 = 25 bytes. A
		// name too long for the 1024-byte buffer throws IndexOutOfBoundsException, which returns
		// -2.
		byte[] temp = null;
		int i=0;
		int ret = -2;
		try
		{
			outBuf = new byte[1024];
			outBuf[i++] = (byte)0x00;
			outBuf[i++] = (byte)0x02;
			
			temp = file.getName().getBytes();
			for(int j=0 ; j<temp.length ; j++)
				outBuf[i++] = temp[j];
			temp = null;
			
			outBuf[i++] = (byte)0x00;
			
			outBuf[i++] = (byte)'o';
			outBuf[i++] = (byte)'c';
			outBuf[i++] = (byte)'t';
			outBuf[i++] = (byte)'e';
			outBuf[i++] = (byte)'t';
			
			outBuf[i++] = (byte)0x00;
			
			outBuf[i++] = (byte)'t';
			outBuf[i++] = (byte)'s';
			outBuf[i++] = (byte)'i';
			outBuf[i++] = (byte)'z';
			outBuf[i++] = (byte)'e';
			
			outBuf[i++] = (byte)0x00;
			
			temp = new Long(file.length()).toString().getBytes();
			for(int j=0 ; j<temp.length ; j++)
				outBuf[i++] = temp[j];
			temp = null;
			
			outBuf[i++] = (byte)0x00;
			
			ret = i;	
		}
		catch(IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			temp = null;
		}
		return ret;
	}
	
	/**
	 * Send tftp write request packet to the remote host
	 * @param ipaddr The remote host
	 * @param len length of the request packet
	 * @return 0:  successful
	 * 				-4: wait response error
	 * 				-5: read response error
	 * 				-6: read response time out
	 * 				-8: put file cancelled
	 */
	static private int sendReq(InetAddress ipaddr, int len)
	{
		// Only a 4-byte ACK of block 0 counts as accepted. Any other reply ends with -5 without a
		// resend, and only timeouts are retried.
		DatagramPacket udpPacket;
		DatagramPacket udpPacketIn;
		byte[] inBuf = null;
		
		int try_times = 0;
		int ret = -4;
		
		inBuf = new byte[512];
		udpPacket = new DatagramPacket( //request packet
				outBuf, len, ipaddr,69);
		udpPacketIn = new DatagramPacket(inBuf,inBuf.length);
		
		//send request
		try_times = 0;
		do {		
			try {
				if(MgrMonitorProgress.cancelFlag == 1)
				{
					ret = -8;
					break;
				}
				udpSocket.send(udpPacket);		
				udpSocket.receive(udpPacketIn);
				if(MgrMonitorProgress.cancelFlag == 1)
				{
					ret = -8;
					break;
				}
				if(udpPacketIn.getLength() == 4 && 
					inBuf[0] == 0 &&
					inBuf[1] == 4 &&
					inBuf[2] == 0 &&
					inBuf[3] == 0) {
					// The server answers from its own port, and data blocks must go to that port,
					// not 69.
					remotePort = udpPacketIn.getPort();
					System.out.println("recv response: " + remotePort);
					ret = 0;
					break;//normal response recieved
				}
				ret = -5;
				break;//error
			} catch (SocketTimeoutException e) {
				ret = -6;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			} catch (SecurityException e) {
				e.printStackTrace();
				break;
			} catch (IllegalBlockingModeException e) {
				e.printStackTrace();
				break;
			}
		} while(++try_times < 8);
		
		inBuf = null;
		udpPacket = null;
		udpPacketIn = null;
		
		return ret;
	}
	
	/**
	 * Send file content to the remote host when the host
	 * responses to the tftp write request packet.
	 * @param ipaddr The remote host
	 * @return 0:  successful
	 * 				-5:	bad Ack packet
	 * 				-6: time out
	 * 				-7: other error
	 * 				-8: canceled
	 */
	
	static private int put(InetAddress ipaddr)
	{
		// Bytes 0-1 are changed to opcode 3 (DATA) in place of the request opcode. Each block is
		// bytes 2-3 holding the block number high byte first, then up to 512 data bytes from
		// offset 4.
		DatagramPacket udpPacket;
		DatagramPacket udpPacketIn;
		byte[] inBuf = null;
		int try_times = 0;
		int len;
		int block_num;
		int ret = 0;
		boolean more;
		
		more = true;
		outBuf[0] = (byte)0x00;
		outBuf[1] = (byte)0x03;
		block_num = 1;
		
		try {
			System.out.println("setSoTimeout");
			udpSocket.setSoTimeout(1000);
			
			udpPacket = new DatagramPacket(
					outBuf, outBuf.length, ipaddr, remotePort);
			System.out.println("PacketOut");
			
			inBuf = new byte[512];
			udpPacketIn = new DatagramPacket(inBuf, inBuf.length);
			System.out.println("PacketIn");
			
			while(more) {
				if(MgrMonitorProgress.cancelFlag == 1)
				{
					ret = -8;//canceled
					break;
				}
				// Only the low 16 bits are sent, so block 65536 goes out as 0.
				outBuf[2] = (byte) ((block_num & 0xff00) >> 8);
				outBuf[3] = (byte) (block_num & 0xff);
 				System.out.println("fileInput.read");
				len = fileInput.read(outBuf, 4, 512);
 				System.out.println("read file: " + len);
				// A read shorter than 512 is the last block. When the file length is a multiple of
				// 512 the final read returns -1, and a 4-byte block with no data is sent to end
				// the transfer.
				if (len==-1 || len<512)
				{
					if(len == -1)
					{
						len = 0;
					}
					more = false;
				}
				System.out.println("read file: " + len);
				MgrMonitorProgress.set_Message("send packet: " + Integer.toString(block_num));
				// Sets the real packet length; the length given when the packet was built is never
				// sent.
				udpPacket.setData(outBuf, 0, len + 4);
				System.out.println("setData");
				
				//send block
				try_times = 0;
				ret = 0;
				// 1 s per attempt with 3 sends per block; an ACK for any other block number ends
				// the transfer with -5.
				do { //resend?
					try {
						if(MgrMonitorProgress.cancelFlag == 1)
						{
							ret = -8;
							break;
						}
						udpSocket.send(udpPacket);
						System.out.println("send");
						udpSocket.receive(udpPacketIn);
						System.out.println("receive");
						if(MgrMonitorProgress.cancelFlag == 1)
						{
							ret = -8;
							break;
						}
						if(udpPacketIn.getLength() == 4 &&
							inBuf[0] == 0 &&
							inBuf[1] == 4 &&
							inBuf[2] == outBuf[2] &&
							inBuf[3] == outBuf[3]) {
							break;//normal response recieved
						}
						ret = -5;
						more = false;
						break;//error
					} catch (SocketTimeoutException e) {
						// no ack yet, resend the block
					}
				} while(++try_times < 3);
				
				// Only reached as 3 when all three attempts timed out; a break leaves it below 3.
				if(try_times == 3) {//max resend times
					ret = -6;
					break;
				}
				if(ret < 0)//resend?
				{
					break;//cancel or bad ack
				}
				
				block_num++;
			}
		}
		catch (SocketException e) {
			e.printStackTrace();
			ret = -7;
		} catch (IOException e) {
			e.printStackTrace();
			ret = -7;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ret = -7;
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			ret = -7;
		} finally {
			inBuf = null;
			udpPacket = null;
			udpPacketIn = null;
		}		
		
		return ret;
	}
	
}
