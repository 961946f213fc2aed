/*
 * Reads a text file of device settings into a DeviceSettings object. Lines starting with "$S" are
 * records: chars 2 to 3 name a setting and the rest, from index 4, is its value. Any other line is
 * skipped. Most values must match a fixed list, a numeric range or an IP check before the matching
 * setter is called; a value that fails is dropped without a call. Four support flags are first
 * copied from currentdevice, and later keys can depend on them. The returned status shows whether
 * any free-text key was read.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class importSettings
{
	
	/**
	 * A null argument throws a NullPointerException inside the try, which is caught, so the method
	 * returns -1. A missing file also returns -1, and then nothing is read or set.
	 */
	public static int importCfg(File configFile, DeviceSettings device, DeviceSettings currentdevice)
	{
		// Declared outside the try so that the finally block can close it on every path.
		RandomAccessFile rf=null;
		StringBuffer strEdit=null;
		String strRET=null;
		String value=null;
		// Stays -1 unless a BN, VS, VN, VW, VH, CN or OI line is read. Those free-text keys set it
		// to 0 even when their value is empty. No other key changes it, so a file holding only
		// "$SSB9600" sets the baud rate and still returns -1.
		int status = -1;
		try
		{
			//check file exist or not, configFile is the import file from the local hard disk.
			if (configFile.exists())
			{
				// The file is only read, so mode "r" also opens a read-only file.
				rf = new RandomAccessFile(configFile, "r");
				// One buffer serves every key: each branch clears it with setLength(0) before
				// appending, so a setter sees only the current line's value in it.
				strEdit = new StringBuffer();

				// Copied before any line is read because the CL branch tests
				// device.getSupportCltLPort(). If the copy came later, CL lines would be judged
				// against the device's old flag.
				device.setSupportLanWinSize(currentdevice.getSupportLanWinSize());
				device.setSupportDDNS(currentdevice.getSupportDDNS());
				device.setSupportDNS(currentdevice.getSupportDNS());
				device.setSupportCltLPort(currentdevice.getSupportCltLPort());
				// Leaves only when readLine returns null at end of file, or when an exception is
				// thrown. RandomAccessFile.readLine turns each byte into one char, so multi-byte
				// text is not decoded as such.
				do
				{
					//Read one line.
					strRET=rf.readLine();
					if(strRET==null)
					{
						//end of read.
						break;
					}
					//Check head. (start with $S)
					//if head of string not equals "$S", next line.
					if(strRET.startsWith("$S") == false)
					{continue;}
					
					// Keys are tested with separate if statements, not else-if. Because every key
					// is a different two-char code, a line still enters at most one branch.
					// Example: "$SBNGate1" sets the name to "Gate1", and "$SBN" sets it to an
					// empty string; both set status to 0.
					if(strRET.startsWith("BN", 2))
					{
						status = 0;
						strEdit.setLength(0);
						if (strRET.length() > 4)
							strEdit.append(strRET.substring(4));
						else
							strEdit.append("");
						device.setDeviceName(strEdit);
					}
					// Only an exact match of one of the six rates is applied. "$SSB115200", or
					// "$SSB9600" with a trailing space, is dropped silently.
					if(strRET.startsWith("SB", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("1200")) ||
							(value.equals("2400")) ||
							(value.equals("4800")) ||
							(value.equals("9600")) ||
							(value.equals("19200")) ||
							(value.equals("38400")))
							{
								strEdit.append(value);
								device.setBaudrate(strEdit);
							}
							value = null;
						}
					}
					// The comparison is case-sensitive, so "n81" is not accepted.
					if(strRET.startsWith("SD", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("E71")) ||
							(value.equals("O71")) ||
							(value.equals("N81")) ||
							(value.equals("E81")) ||
							(value.equals("O81")) ||
							(value.equals("N72")) ||
							(value.equals("E72")) ||
							(value.equals("O72")) ||
							(value.equals("N82")))
							{
								strEdit.append(value);
								device.setDataFormat(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("SF", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("NONE")) ||
							(value.equals("RTS/CTS")) ||
							(value.equals("XON/XOFF")))
							{
								strEdit.append(value);
								device.setFlowCtrl(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("SI", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("RS-232")) ||
							(value.equals("RS-485")) ||
							(value.equals("RS-422")))
							{
								strEdit.append(value);
								device.setSerialIF(strEdit);
							}
							value = null;
						}
					}
					// A total length of exactly 7 means a three-char value after "$SOD". Its
					// content is not checked.
					if(strRET.startsWith("OD", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() == 7)
						{
							strEdit.append(strRET.substring(4));
							device.setDataPkCfg(strEdit);
						}
					}
					// Only lines of 6 or 8 chars pass, which means a 2- or 4-char value; for
					// "$SOSxxyy" the value is "xxyy". Other lengths are dropped, and content is
					// never checked.
					if(strRET.startsWith("OS", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() == 6 ||strRET.length() == 8)
						{
							strEdit.append(strRET.substring(4));
							device.setDataPkDlm(strEdit);
						}
					}
					if(strRET.startsWith("OT", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							// A checkInt result of -1 counts as rejection. On any other result the
							// original text, not a parsed number, is stored. Here the range is 1
							// to 65535.
							if (GlobalFunc.checkInt(value, 1, 65535) != -1)
							{
								strEdit.append(value);
								device.setDataPkTmoutMs(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("OL", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							// The same check as above, with a range of 1 to 1024.
							if (GlobalFunc.checkInt(value, 1, 1024) != -1)
							{
								strEdit.append(value);
								device.setDataPkLen(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("LC", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("0")) ||
							(value.equals("1")))
							{
								strEdit.append(value);
								device.setLanCfg(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("LI", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							// A checkIPaddr result of 0 counts as a valid address. The same test
							// guards LN, LG, CI and UI.
							if(GlobalFunc.checkIPaddr(value)==0)
							{
								strEdit.append(value);
								device.setLanIP(strEdit);
							}

							value = null;
						}
					}
					if(strRET.startsWith("LN", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if(GlobalFunc.checkIPaddr(value)==0)
							{
								strEdit.append(value);
								device.setLanNM(strEdit);
							}

							value = null;
						}
					}
					if(strRET.startsWith("LG", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if(GlobalFunc.checkIPaddr(value) == 0)
							{
								strEdit.append(value);
								device.setLanGW(strEdit);
							}

							value = null;
						}
						else
						{
							strEdit.append("0.0.0.0");
							device.setLanGW(strEdit);
						}
					}
					
					// Accepts 0 to 3. The copied getSupportLanWinSize flag is not consulted here.
					if(strRET.startsWith("LW", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("0")) ||
								(value.equals("1")) ||
								(value.equals("2")) ||
								(value.equals("3")))
								{
									strEdit.append(value);
									device.setLanWinSize(strEdit);
								}
								value = null;
						}
					}
				
					if(strRET.startsWith("OM", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("TS")) ||
							(value.equals("TC")) ||
							(value.equals("UD")))
							{
								strEdit.append(value);
								device.setOpMode(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("OC", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("AC")) ||
							(value.equals("TO")))
							{
								strEdit.append(value);
								device.setConTmoutEn(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("OU", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if (GlobalFunc.checkInt(value, 1, 65535) != -1)
							{
								strEdit.append(value);
								device.setConTmoutMin(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("VP", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if (GlobalFunc.checkInt(value, 1, 65535) != -1)
							{
								strEdit.append(value);
								device.setTcpSerPort(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("VE", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("0")) ||
							(value.equals("1")))
							{
								strEdit.append(value);
								device.setDDNS_Enable(strEdit);
							}
							value = null;
						}
					}
					// Like BN, CN and OI, the keys VS, VN, VW and VH store any text, even empty
					// text, and each sets status to 0.
					if(strRET.startsWith("VS", 2))
					{
						status = 0;
						strEdit.setLength(0);
						if (strRET.length() > 4)
							strEdit.append(strRET.substring(4));
						else
							strEdit.append("");
						device.setDDNS_Provider(strEdit);
					}
					if(strRET.startsWith("VN", 2))
					{
						status = 0;
						strEdit.setLength(0);
						if (strRET.length() > 4)
							strEdit.append(strRET.substring(4));
						else
							strEdit.append("");
						device.setDDNS_Account(strEdit);
					}
					if(strRET.startsWith("VW", 2))
					{
						status = 0;
						strEdit.setLength(0);
						if (strRET.length() > 4)
							strEdit.append(strRET.substring(4));
						else
							strEdit.append("");
						device.setDDNS_Password(strEdit);
					}
					if(strRET.startsWith("VH", 2))
					{
						status = 0;
						strEdit.setLength(0);
						if (strRET.length() > 4)
							strEdit.append(strRET.substring(4));
						else
							strEdit.append("");
						device.setDDNS_HostName(strEdit);
					}
					
					// Stores any non-empty text with no IP check, unlike CI. An empty CS line
					// calls no setter.
					if(strRET.startsWith("CS", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							strEdit.append(strRET.substring(4));
							device.setDNS_IP(strEdit);
						}
					}
					if(strRET.startsWith("CP", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if (GlobalFunc.checkInt(value, 1, 65535) != -1)
							{
								strEdit.append(value);
								device.setTcpCltPort(strEdit);
							}
							value = null;
						}
					}
				
					// When the support flag copied from currentdevice is false, a CL line is
					// skipped even if its port is in range.
					if(strRET.startsWith("CL", 2)&&device.getSupportCltLPort())
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if (GlobalFunc.checkInt(value, 1, 65535) != -1)
							{
								strEdit.append(value);
								device.setTcpCltLPort(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("CC", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("0")) ||
							(value.equals("1")))
							{
								strEdit.append(value);
								device.setTcpCltConAt(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("CI", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if(GlobalFunc.checkIPaddr(value) == 0)
							{
								strEdit.append(value);
								device.setTcpCltDestIP(strEdit);
							}

							value = null;
						}
					}
					if(strRET.startsWith("CE", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("0")) ||
							(value.equals("1")))
							{
								strEdit.append(value);
								device.setDNS_Enable(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("CN", 2))
					{
						status = 0;
						strEdit.setLength(0);
						if (strRET.length() > 4)
							strEdit.append(strRET.substring(4));
						else
							strEdit.append("");
						device.setDNS_QueryName(strEdit);
					}
					if(strRET.startsWith("OF", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("0")) ||
							(value.equals("1")))
							{
								strEdit.append(value);
								device.setIPFilterEn(strEdit);
							}
							value = null;
						}
					}
					// The filter address is stored unchecked, unlike LI or UI, and an empty value
					// is stored too.
					if(strRET.startsWith("OI", 2))
					{
						status = 0;
						strEdit.setLength(0);
						if (strRET.length() > 4)
							strEdit.append(strRET.substring(4));
						else
							strEdit.append("");
						device.setIPFilterIP(strEdit);
					}
					
					if(strRET.startsWith("UP", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if (GlobalFunc.checkInt(value, 1, 65535) != -1)
							{
								strEdit.append(value);
								device.setUDPrport(strEdit);
							}
							value = null;
						}
					}
					if(strRET.startsWith("UL", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if (GlobalFunc.checkInt(value, 1, 65535) != -1)
							{
								strEdit.append(value);
								device.setUDPlport(strEdit);
							}
							value = null;
						}
					}
					
					if(strRET.startsWith("UI", 2))
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if(GlobalFunc.checkIPaddr(value) == 0)
							{
								strEdit.append(value);
								device.setUDPdestIP(strEdit);
							}

							value = null;
						}
					}
					// UC is read only when char 3 of the op-mode support string is '2'. A string
					// shorter than 4 chars has no such char, so its UC lines are skipped.
					if(strRET.startsWith("UC", 2) && currentdevice.getOpModeSupport().length() > 3 && currentdevice.getOpModeSupport().charAt(3)=='2')
					{
						strEdit.setLength(0);
						if (strRET.length() > 4)
						{
							value = strRET.substring(4);
							if ((value.equals("0")) ||
							(value.equals("1")))
							{
								strEdit.append(value);
								device.setUDPmodeCfg(strEdit);
							}
							value = null;
						}
					}
				}while(true);
			}
		}
		catch (IOException e1)
		{
			// Each caught exception, including an index error from an odd line, sets status back
			// to -1 even if earlier lines had set it to 0. Setters already called are not undone.
			e1.printStackTrace();
			status = -1;
		}
		catch (SecurityException e1)
		{
			e1.printStackTrace();
			status = -1;
		}
		catch (IllegalArgumentException e1)
		{
			e1.printStackTrace();
			status = -1;
		}
		catch (NullPointerException e1)
		{
			e1.printStackTrace();
			status = -1;
		}
		catch (IndexOutOfBoundsException e1)
		{
			e1.printStackTrace();
			status = -1;
		}
		finally
		{
			// Runs on every path, including the missing-file case where rf is still null. A
			// failure while closing is ignored, so it cannot change the returned status.
			try
			{
				if(rf!=null)
					rf.close();
			}
			catch (IOException e1)
			{}
			strEdit = null;
			strRET = null;
			value = null;
			rf = null;

		}
		return status;
	}
}
