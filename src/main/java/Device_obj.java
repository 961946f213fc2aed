/*
 * Talks to a networked device over TCP port 5001 with a line-based text protocol: each command
 * starts with "$", each reply with "%", and both end in "\r\n". Get_LAN_INFO sends $GAL and parses
 * the reply into the public hostname and per-interface fields. Set_Save logs in and writes those
 * same fields back, and Set_Reboot logs in and sends $SER. These three go through cmdProcess,
 * connecting first and closing in a finally block, so each call uses its own connection. The
 * private cmdport_* and nio_connect methods drive a non-blocking SocketChannel with a Selector and
 * 2-second waits, sharing clientChl, selector and connected_flag; results are 0 on success and
 * negative codes on failure.
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.AlreadyConnectedException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.ConnectionPendingException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.util.Iterator;

public class Device_obj {
	
	public String dev_ip = null;
	public String dev_hostname = null;
	/**
	 * Interface count, a single digit 0..9 taken from the GIQ item; it bounds the Set_Save loop
	 * and the index checks in Get_LAN_INFO.
	 */
	public int	eth_if_num;
	/**
	 * The three address arrays are indexed by interface and sized eth_if_num; they are reallocated
	 * whenever a GIQ item with a digit is parsed.
	 */
	public String eth_ip_addr[] = null;
	public String eth_nm_addr[] = null;
	public String eth_gw_addr[] = null;
	/**
	 * Per-interface mode character; Set_Save sends address, netmask and gateway only when it is
	 * not '1'.
	 */
	public char []eth_ipcfg = null;

	/**
	 * 1024-byte receive buffer that cmdport_tcp_process hands to cmdport_readresp, so a reply is
	 * at most 1024 bytes.
	 */
	private byte []respbyte = null;

	/**
	 * Set to 1 by Get_LAN_INFO and reset to 0 by cmdport_close.
	 */
	public int	send_cmd_flag ; /* command channel flag */
	
	/* create the socket channel */
	private SocketChannel clientChl = null;
	private Selector selector = null;
	/**
	 * cmdport_tcp_process sends only while this is 1; Get_LAN_INFO and cmdport_close set it to 0.
	 */
	private int connected_flag;
	/**
	 * Passed to cmdProcess and to GlobalFunc.routerAdd when cmdport_connect retries.
	 */
	private String remoteMAC;
	
	private CmdPort_obj cmdProcess = null;

	/* construction of the device object */
         public Device_obj(String ip, String mac) 
         {
        	 dev_ip = new String(ip);
        	 this.respbyte = new byte[1024];
        	 this.send_cmd_flag = 0; /* 0 closed, 1 opened */
        	 this.eth_if_num = 0;
        	 
        	 this.remoteMAC = mac;
        	 
        	 // Same port 5001 that nio_connect uses; 1024 matches the receive buffer size.
        	 this.cmdProcess = new CmdPort_obj(this.dev_ip, 5001, 1024, this.remoteMAC);
         }
         
         public int getEthIfNum() 
         {
        	 return eth_if_num;
         }
         
         /**
          * Returns the connect code if connect fails, -4 for no login reply, -3 for a login reply
          * other than %LOGOK, and -5 for any later missing or unexpected reply or exception. It
          * stops at the first failure, so commands already accepted by the device stay applied. It
          * expects dev_hostname and the arrays to be filled, for example by Get_LAN_INFO; null
          * arrays with eth_if_num above 0 end in a caught exception and -5.
          */
         public int Set_Save(String passwd) { /* Save Device IP Config infomation */
        	 int retval = 0;
        	 String recv = null;
        	 int i;

        	 try {
        		 retval = cmdProcess.connect();
        		 if(retval != 0) {
        			 return retval; /* Connect error */
        		 }

        		 // The reply must equal the expected text exactly, including the trailing "\r\n".
        		 recv = cmdProcess.getResponse("$LOG" + passwd + "\r\n");

        		 if(recv == null) { 
        				 retval = -4;
        				 return retval; /* cmd_recv error */
        		 }
        		 else
        			 if (recv.compareTo("%LOGOK\r\n") != 0) {
        				 retval = -3;
        				 return retval; /* Password wrong*/
        			 }

        		/* Set Hostname */
        		recv = cmdProcess.getResponse("$SBN" + this.dev_hostname + "\r\n");
             	if (recv == null) {
             		retval = -5;
             		return retval; /* cmd_recv error */
             	}
             	else
             		if(recv.compareTo("%SBNOK\r\n") != 0) {
             			retval = -5;
             			return retval; /* cmd_recv error */
             		}
             	
         		/* Set LAN INFO */
        		for(i=0;i<eth_if_num;i++) {
             		// The index digit is followed by the mode character, so interface 0 in mode
             		// '1' sends "$SLC01\r\n" and expects "%SLC0OK\r\n".
             		recv = cmdProcess.getResponse("$SLC" + i + this.eth_ipcfg[i] + "\r\n");
              		if(recv == null) {
             			retval = -5;
             			return retval; /* cmd_recv error */
             		}
             		else
             			if(recv.compareTo("%SLC" + i + "OK\r\n") != 0) {
             				retval = -5;
             				return retval; /* cmd_recv error */
             			}             		
              		
              		/* Address, netmask and gateway are only sent when the mode is not '1' */
              		if(this.eth_ipcfg[i] != '1') {

              			// Same pattern as $SLC: "$SLI" + index + address, acknowledged by "%SLI" +
              			// index + "OK\r\n".
              			recv = cmdProcess.getResponse("$SLI" + i + this.eth_ip_addr[i] + "\r\n");
              			if(recv == null) { 
                  			retval = -5;
              				return retval; /* cmd_recv error */
              			}
              			else
              				if(recv.compareTo("%SLI" + i + "OK\r\n") != 0) {
              					retval = -5;
              					return retval; /* cmd_recv error */
              				}
              			
              			recv = cmdProcess.getResponse("$SLN" + i + this.eth_nm_addr[i] + "\r\n");
              			if(recv == null) { 
                  			retval = -5;
              				return retval; /* cmd_recv error */
              			}
              			else
              				if(recv.compareTo("%SLN" + i + "OK\r\n") != 0) {
              					retval = -5;
              					return retval; /* cmd_recv error */
              				}

              			recv = cmdProcess.getResponse("$SLG" + i + this.eth_gw_addr[i] + "\r\n");
              			if(recv == null)
              			{
                  			retval = -5;
              				return retval; /* cmd_recv error */
              			}
              			else
              				if(recv.compareTo("%SLG" + i + "OK\r\n") != 0) {
              					retval = -5;
              					return retval; /* cmd_recv error */
              				}
              		}/* end if(this.eth_ipcfg[i] != '1') */
             	}

        		/* Send $SEA command after the settings */
        		recv = cmdProcess.getResponse("$SEA\r\n");
        		if(recv == null) {
        			retval = -5;
     				return retval; /* cmd_recv error */
     			}
         		else 
         			if(recv.compareTo("%SEAOK\r\n") != 0) {
         				retval = -5;
         				return retval; /* cmd_recv error */
         			}

        	 } catch(Exception e) {
        		 // Any exception, such as a null array entry, maps to -5.
        		 retval = -5;
        		 e.printStackTrace();
        	 } finally {
					// Runs on every early return too, so each path closes the connection.
					cmdProcess.netio_close();
				}
        	 return retval;
         }
         
         /**
          * Same login rules and codes as Set_Save; it returns 0 only when the reply to $SER is
          * exactly "%SEROK\r\n".
          */
         public int Set_Reboot(String passwd) { /* Device IP Reboot command */
        	 int retval = 0;
			 String recv = null;

             	try {
					retval = cmdProcess.connect();
		 			if(retval == 0) {
		 				recv = cmdProcess.getResponse("$LOG" + passwd + "\r\n");
		 				if(recv == null)
		 					retval = -4; /* cmd_recv error */
		 				else
		 					if (recv.compareTo("%LOGOK\r\n") != 0) 
		 						retval = -3;/* Password wrong*/
		 					else {
		 						recv = cmdProcess.getResponse("$SER\r\n");
		 						if(recv == null)
		 							retval = -5; /* cmd_recv error */
		 						else
		 							if(recv.compareTo("%SEROK\r\n") == 0)
		 								retval = 0; /* Set Reboot OK*/
		 							else
		 								retval = -5; /* cmd_recv error */
		 					}
		 			}
		 		} catch (Exception e) {
		 			retval = -5;
		 			e.printStackTrace();
		 		}
				 finally {
					cmdProcess.netio_close();
				}
	        	return retval;
         }

         /**
          * Returns 0 when the reply was parsed, the connect code if connect fails, -4 when the
          * reply is missing, lacks "%GAL" or has a GIF item other than "GIFOK", and -5 on
          * exception. Fields not present in the reply keep their earlier values.
          */
         public int Get_LAN_INFO() { /* List the Infomation of Specified Device */
			int retval = -1;
			String[] arrayCmds = null;
			String cmd = null;
			int if_num = 0;
			int i;
			this.send_cmd_flag = 1;

			// Cleared here only; nothing in this method sets it back to 1.
			connected_flag = 0;
			
			try {
	             	retval = cmdProcess.connect();
	             	if(retval == 0) {
						cmd = "$GAL\r\n";
						
						cmd = cmdProcess.getResponse(cmd);
						
	             		if (cmd == null)
	             			retval = -4; /* receive error */
	             		else
	             		{
	         				int stroffset;
	         				if(cmd.indexOf("%GAL") == -1) {
	         					retval = -4; /* receive error */
	         				}
	         				else {
								// The first four characters are dropped wherever "%GAL" was found,
								// so the tag is assumed to lead the reply.
								stroffset = 4;
								// For example, "%GALGBNdev1;GIFOK;GIQ2;GLC01" splits into
								// "GBNdev1", "GIFOK", "GIQ2" and "GLC01", giving hostname "dev1",
								// two interfaces, and mode '1' for interface 0.
								arrayCmds = cmd.substring(stroffset).split(";");
								/* arrayCmds[] items:
								 * GBN hostname, GIF response, GIQ interface number,
								 * GLC/GLI/GLN/GLG per-interface mode, address, netmask, gateway */
									
								for (i=0;i<arrayCmds.length;i++) {
									// Tags are matched with indexOf anywhere in the item and
									// tested in this order, so an item containing "GBN" is always
									// taken as the hostname first.
									if(arrayCmds[i].indexOf("GBN") != -1) {
										dev_hostname = arrayCmds[i].substring(3);
									}
									else
										if(arrayCmds[i].indexOf("GIF") != -1) {
											// A failing GIF item stops parsing, so any items after
											// it are ignored.
											if(arrayCmds[i].compareTo("GIFOK") != 0) {
												retval = -4;
												break;
											}
										}
										else
											if(arrayCmds[i].indexOf("GIQ") != -1) { /* Interface number */
												// if_num briefly holds the character code here. A
												// non-digit leaves the previous count and arrays
												// untouched.
												if_num = arrayCmds[i].charAt(3);
												if((if_num >= '0') &&(if_num <= '9')) {
													eth_if_num = arrayCmds[i].charAt(3) - 48;
													// Fresh arrays wipe earlier values, so per-interface
													// items must come after GIQ; any that come before it
													// are dropped by the bounds checks or overwritten.
													eth_ipcfg = new char[eth_if_num];
													eth_ip_addr = new String[eth_if_num];
													eth_nm_addr = new String[eth_if_num];
													eth_gw_addr = new String[eth_if_num];
												}
											}
											else
												if(arrayCmds[i].indexOf("GLC") != -1) {
													// Subtracting 48 (the code of '0') turns the digit
													// into an index, e.g. "GLC1..." gives 1. Non-digits
													// and indexes at or above eth_if_num are skipped.
													// The mode is the character right after the index.
													if_num = arrayCmds[i].charAt(3) - 48;
													if((if_num >= 0) && (if_num < eth_if_num)) {
														eth_ipcfg[if_num] = arrayCmds[i].charAt(4);
													}
												}
												else
													if(arrayCmds[i].indexOf("GLI") != -1) {
														if_num = arrayCmds[i].charAt(3) - 48;
														if((if_num >= 0) && (if_num < eth_if_num))
															eth_ip_addr[if_num] = arrayCmds[i].substring(4);
													}
													else
														if(arrayCmds[i].indexOf("GLN") != -1) {
															if_num = arrayCmds[i].charAt(3) - 48;
															if((if_num >= 0) && (if_num < eth_if_num))
																eth_nm_addr[if_num] = arrayCmds[i].substring(4);
														}	
														else
														if(arrayCmds[i].indexOf("GLG") != -1) {
															if_num = arrayCmds[i].charAt(3) - 48;
															if((if_num >= 0) && (if_num < eth_if_num))
																eth_gw_addr[if_num] = arrayCmds[i].substring(4);
														}					
								}
	         				}
	         			}	 		
	             	} 
	         } catch (Exception e) {
	        	 retval = -5;
	        	 e.printStackTrace();
	         } finally {
	     		cmdProcess.netio_close();
			}
                         
	         return retval;
         }


         
         /**
          * Closes the command port and drops the parsed data; eth_if_num is not reset, so a later
          * Set_Save with a count above 0 reaches null arrays and returns -5.
          */
         public void gc()
         {
        	 cmdProcess.netio_close();
        	 dev_ip = null;
        	 this.respbyte = null;
        	 
        	 dev_hostname = null;
        	 eth_ip_addr = null;
        	 eth_nm_addr = null;
        	 eth_gw_addr = null;
        	 
        	 eth_ipcfg = null;
         }

  	/**
  	 * The finally block nulls the channel and selector even when close throws, so the next
  	 * nio_connect starts from new objects.
  	 */
  	public void cmdport_close(){
		try {
			this.connected_flag = 0; /* Channel is closed */
			this.send_cmd_flag = 0;
			
			if (clientChl != null)
				clientChl.close();
			if (this.selector != null)
				this.selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			selector = null;
			clientChl = null;
		}
	}

   	/**
   	 * Returns -1 when not connected, -2 when the send fails, -3 when the read fails, or the number
   	 * of bytes read into respbyte. Any failure closes the channel first.
   	 */
   	private int cmdport_tcp_process(String cmdText) {
   		int retval = -1;
   		byte [] byteText = cmdText.getBytes();
   		int length = cmdText.length();

   		if(this.connected_flag == 1) {
   		retval = cmdport_sendcmd(byteText, length);
   		byteText = null;

   		if(retval!= 0)  {
   	 		/* write error */
   			cmdport_close();

   	 		return retval;
   	 	}

   		retval = cmdport_readresp(this.respbyte);

   	 		// cmdport_readresp never returns 0, so this catches only its -3.
   	 		if(retval <= 0) {
   	 			/* read error */
   	 			cmdport_close();

   	 			return retval;
   		}
   		}

   		return retval;
	}

   	/**
   	 * Waits in 2-second selects for a readable key and reads at most 1024 bytes once, copying them
   	 * to the start of buffer. It returns the byte count, or -3 on timeout, end of stream or
   	 * exception. The buffer must hold at least 1024 bytes.
   	 */
   	private int cmdport_readresp(byte buffer[]){
		int ret = -3;

		Iterator<SelectionKey> iter;
		SelectionKey key;
		SocketChannel sChl;
		ByteBuffer rcvBuf;

		try {
			// A select that returns 0 (2 seconds with no ready key) ends the loop with -3. Keys
			// that are not readable are removed and skipped, and select runs again.
			while (this.selector.select(2000) > 0) {
				iter = this.selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					key = iter.next();
					iter.remove();

					sChl = (SocketChannel) key.channel();
					if (key.isReadable()) {
						
					// A new 1024-byte buffer on each call; a longer reply is left for later reads.
					rcvBuf = ByteBuffer.allocate(1024);
					int len = sChl.read(rcvBuf);
					if (len > 0) {
						rcvBuf.flip();
						rcvBuf.get(buffer, 0, len);
						ret = len;
					} else {
						/* nothing read: keep the error code */
						System.out.println("sChl.read: " + len);
						// A read of 0 or -1 (end of stream) returns the preset -3.
						return ret;
					}

					return ret;
					}
				}
			}
		} catch (NotYetConnectedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			/* Socket is closed */
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (AlreadyConnectedException e) {
			e.printStackTrace();
		} catch (ConnectionPendingException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClosedSelectorException e) {
			e.printStackTrace();
		} catch (NoConnectionPendingException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} catch (CancelledKeyException e) {
			e.printStackTrace();
		} 
		finally {
			key = null;
			iter = null;
		}
		
		return ret;
	}
   	

       	/**
       	 * Wraps the first length bytes and writes them in a single call. It returns 0 once write
       	 * returns, or -2 on any listed exception.
       	 */
       	private int cmdport_sendcmd(byte [] byteCmd,int length) {
		int ret = -2;
		ByteBuffer sendBuffer = null;
		
		try {
			sendBuffer = ByteBuffer.wrap(byteCmd, 0, length);
			clientChl.write(sendBuffer);
			sendBuffer.clear();
			ret= 0;
		} catch (NotYetConnectedException e) {
			e.printStackTrace();
		} catch (IOException e) { //Socket is closed
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (AlreadyConnectedException e) {
			e.printStackTrace();
		} catch (ConnectionPendingException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClosedSelectorException e) {
			e.printStackTrace();
		} catch (NoConnectionPendingException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} catch (CancelledKeyException e) {
			e.printStackTrace();
		} finally {
			sendBuffer = null;
		}

		return ret;
	}

	/**
	 * GlobalFunc.getIPtab fills up to 128 local addresses and returns their count n. Connecting is
	 * tried up to n+1 times, and after each failure except the last, a route is added through the
	 * next local address. For example, with n = 2: try, route via entry 0, try, route via entry 1,
	 * try. The last result is returned.
	 */
	private int cmdport_connect(String ip_addr) {
		int retval = -1;
		String [] localIPtab = new String[128];
		int localIPcnt;
		int times;
		localIPcnt = GlobalFunc.getIPtab(localIPtab);
		
		for(times = 0; times <= localIPcnt; times++) {
			retval = nio_connect(ip_addr);
			if(retval == 0) {
				break;
			}
			
			if(times < localIPcnt) {
				GlobalFunc.routerAdd(ip_addr, remoteMAC, localIPtab[times]);
			}
		}

		return retval;
	}


	/**
	 * Opens a new channel and selector each time and stores them in the shared fields. It
	 * registers for connect, read and write and starts a non-blocking connect to port 5001. It
	 * returns 0 at the first connectable key, or -1 when no key arrives within a 2-second select
	 * or any listed exception occurs.
	 */
	private int nio_connect(String ip_addr) {
		int retval = -1;
		int i;
		InetSocketAddress isa;
		
		try {
			clientChl = SocketChannel.open();
			clientChl.configureBlocking(false);
			
			selector = Selector.open();
			clientChl.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE | SelectionKey.OP_CONNECT);
			
			isa = new InetSocketAddress(ip_addr, 5001); 
			// The loop body runs once.
			for (i = 0; i < 1; i++) {
				clientChl.connect(isa); 

				Iterator<SelectionKey> iter;
				SelectionKey key;
				SocketChannel sChl;
				while (selector.select(2000) > 0) {
					iter = selector.selectedKeys().iterator();

					while (iter.hasNext()) {
								key = iter.next();
								iter.remove();
								
								sChl = (SocketChannel) key.channel();

								if (key.isConnectable()) {
									if (sChl.isConnectionPending()) {
										// finishConnect throws IOException when the connection is
										// refused; that is caught below, so the method returns -1.
										sChl.finishConnect();
										System.out.println("sChl.finishConnect");
									}
									
									retval = 0;
									return retval;
								}
					}
				}
				
				System.out.println("connect failed");
			}
		} catch(NoRouteToHostException e) { /* No Route */
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AlreadyConnectedException e) {
			e.printStackTrace();
		} catch (ConnectionPendingException e) {
			e.printStackTrace();
		} catch (UnresolvedAddressException e) {
			e.printStackTrace();
		} catch (UnsupportedAddressTypeException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClosedSelectorException e) {
			e.printStackTrace();
		} catch (NoConnectionPendingException e) {
			e.printStackTrace();
		} finally {
			isa = null;
		}
		
		return retval;
	}


	  
  }
