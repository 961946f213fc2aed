/*
 * Writes a DeviceSettings object to a text file as device command lines. Save picks the output
 * file, opens a FileWriter and hands it to makeTXTdata, then closes the writer if it was opened.
 * It folds every outcome into one status: 0 when all lines are written, -2 when a write fails, and
 * -1 when the file cannot be opened or closed or a null is met.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class SavetoFile {

	public static int Save(File file, DeviceSettings dSet)  {

		int		status = -1;
		FileWriter fw = null;

		try {

			// A name without any dot gets ".txt" appended, so "settings" becomes "settings.txt" in
			// the same directory, while "cfg.bak" is used as given.
			if (file.getName().indexOf(".") == -1)  {

				File nFile = new File(file.getParent(), file.getName() + ".txt");
				fw = new FileWriter(nFile);
			}
			else  {

				fw = new FileWriter(file);
			}

			// Stays -1 if makeTXTdata throws instead of returning, for example on a null
			// DataPkCfg.
			status = makeTXTdata(fw, dSet);
		}
		catch (FileNotFoundException e)  {

			status = -1;
		}
		catch (IOException e)  {

			status = -1;
		}
		catch (NullPointerException e)  {

			status = -1;
		}
		finally {

			try  {

				if (fw != null)  {

					fw.close();
				}
				fw = null;
			}
			catch (IOException ex)  {

				// A failed close replaces an earlier 0 or -2 with -1.
				status = -1;
			}

			// returning here also swallows any other exception
			return status;
		}
	}

	/**
	 * Writes one command per line, each ending in CRLF. A conditional line appears only after the
	 * switch line that enables it. TcpCmd_NIO sends the same lines to the device.
	 */
	static int makeTXTdata(Writer fw, DeviceSettings dSet)  {

		try {

			// header
			fw.write("Contoso Configuration file\r\n");
			// device name
			fw.write("$SBN" + dSet.getDeviceName() + "\r\n");
			// baudrate
			fw.write("$SSB" + dSet.getBaudrate() + "\r\n");
			// data bit, parity, stop bit
			fw.write("$SSD" + dSet.getDataFormat() + "\r\n");
			// flow control
			fw.write("$SSF" + dSet.getFlowCtrl() + "\r\n");
			// serial interface
			fw.write("$SSI" + dSet.getSerialIF() + "\r\n");
			// Data packing
			fw.write("$SOD" + dSet.getDataPkCfg() + "\r\n");
			// DataPkCfg is read as flags by position: characters 0, 1 and 2 enable the $SOS, $SOT
			// and $SOL lines. So "101" writes $SOS and $SOL but not $SOT, and the string must have
			// at least three characters.
			if (dSet.getDataPkCfg().charAt(0) == '1')  {
				fw.write("$SOS" + dSet.getDataPkDlm() + "\r\n");
			}
			if (dSet.getDataPkCfg().charAt(1) == '1')  {
				fw.write("$SOT" + dSet.getDataPkTmoutMs() + "\r\n");
			}
			if (dSet.getDataPkCfg().charAt(2) == '1')  {
				fw.write("$SOL" + dSet.getDataPkLen() + "\r\n");
			}

    		// LAN setting
			fw.write("$SLC" + dSet.getLanCfg() + "\r\n");
			// Only a LAN config of "0" adds the $SLI, $SLN and $SLG lines; any other value writes
			// $SLC alone.
			if (dSet.getLanCfg().equals("0"))  {
				fw.write("$SLI" + dSet.getLanIP() + "\r\n");
				fw.write("$SLN" + dSet.getLanNM() + "\r\n");
				fw.write("$SLG" + dSet.getLanGW() + "\r\n");
			}
			// LAN window size
			if (dSet.getSupportLanWinSize())  {
				fw.write("$SLW" + dSet.getLanWinSize() + "\r\n");
			}

			// operation mode
			fw.write("$SOM" + dSet.getOpMode() + "\r\n");

			// Only "TS", "TC" and "UD" add mode-specific lines; any other mode ends the file after
			// $SOM. TS and TC both end with the $SOC/$SOU and $SOF/$SOI pairs, and the second line
			// of each pair is written only when its enable value is "TO" or "1".
			if (dSet.getOpMode().equals("TS"))  {
				fw.write("$SVP" + dSet.getTcpSerPort() + "\r\n");

				if (dSet.getSupportDDNS())  {

					fw.write("$SVE" + dSet.getDDNS_Enable() + "\r\n");
					if (dSet.getDDNS_Enable().equals("1"))  {

						fw.write("$SVS" + dSet.getDDNS_Provider() + "\r\n");
						fw.write("$SVN" + dSet.getDDNS_Account() + "\r\n");
						fw.write("$SVW" + dSet.getDDNS_Password() + "\r\n");
						fw.write("$SVH" + dSet.getDDNS_HostName() + "\r\n");
						fw.write("$SCS" + dSet.getDNS_IP() + "\r\n");
					}
				}

				fw.write("$SOC" + dSet.getConTmoutEn() + "\r\n");
				if (dSet.getConTmoutEn().equals("TO"))  {
					fw.write("$SOU" + dSet.getConTmoutMin() + "\r\n");
				}
				// ip filter
				fw.write("$SOF" + dSet.getIPFilterEn() + "\r\n");
				if (dSet.getIPFilterEn().equals("1"))  {
					fw.write("$SOI" + dSet.getIPFilterIP() + "\r\n");
				}
			}
			else if (dSet.getOpMode().equals("TC"))  {
				fw.write("$SCP" + dSet.getTcpCltPort() + "\r\n");
				fw.write("$SCC" + dSet.getTcpCltConAt() + "\r\n");
				if (dSet.getSupportCltLPort())  {
					fw.write("$SCL" + dSet.getTcpCltLPort() + "\r\n");
				}

				// Exactly one way of naming the destination is written: the $SCN/$SCS pair when
				// DNS is supported and enabled, otherwise $SCI.
				if (dSet.getSupportDNS())  {

					fw.write("$SCE" + dSet.getDNS_Enable() + "\r\n");
					if (dSet.getDNS_Enable().equals("1"))  {

						fw.write("$SCN" + dSet.getDNS_QueryName() + "\r\n");
						fw.write("$SCS" + dSet.getDNS_IP() + "\r\n");
					}
					else  {
						fw.write("$SCI" + dSet.getTcpCltDestIP() + "\r\n");
					}
				}
				else  {
					fw.write("$SCI" + dSet.getTcpCltDestIP() + "\r\n");
				}

				fw.write("$SOC" + dSet.getConTmoutEn() + "\r\n");
				if (dSet.getConTmoutEn().equals("TO"))  {
					fw.write("$SOU" + dSet.getConTmoutMin() + "\r\n");
				}
				// ip filter
				fw.write("$SOF" + dSet.getIPFilterEn() + "\r\n");
				if (dSet.getIPFilterEn().equals("1"))  {
					fw.write("$SOI" + dSet.getIPFilterIP() + "\r\n");
				}
			}
			else if (dSet.getOpMode().equals("UD"))  {
				fw.write("$SUP" + dSet.getUDPrport() + "\r\n");
				fw.write("$SUL" + dSet.getUDPlport() + "\r\n");

				// new udp mode
				if (dSet.getOpModeSupport().length() > 3 && dSet.getOpModeSupport().charAt(3) == '2')  {

					fw.write("$SUC" + dSet.getUDPmodeCfg() + "\r\n");
					if (dSet.getUDPmodeCfg().equals("1"))  {

						fw.write("$SUI" + dSet.getUDPdestIP() + "\r\n");
					}
				}
				else {

					fw.write("$SUI" + dSet.getUDPdestIP() + "\r\n");
				}
			}
		}
		catch (IOException e)  {

			// Writing stops at the line that failed, so the file keeps the lines before it.
			return -2;
		}

		return 0;
	}
}
