import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules and error paths the jobs rest on: address and number checks, the import's value checks,
 * and the codes of the command and TFTP clients.
 */
class RulesTest
{
	/**
	 * JUnit gives each test a new directory, so files written here are not seen by other tests.
	 */
	@TempDir
	File tmp;

	@BeforeEach
	void noCancel()
	{
		MgrMonitorProgress.cancelFlag = 0;
	}

	@Test
	void addressAndNumberChecks() throws Exception
	{
		assertEquals(0, GlobalFunc.checkIPaddr("192.168.1.254"));
		// Each of these gives -1: a first octet 0, a last octet 255, an octet over 255, a letter,
		// empty and null; the input is the failure message, so a failing case names itself.
		for (String bad : new String[] {"0.1.2.3", "1.2.3.255", "1.2.3.256", "1.2.x.4", "", null})
			assertEquals(-1, GlobalFunc.checkIPaddr(bad), String.valueOf(bad));

		// A number inside [min, max] comes back as itself; 0 is below the minimum 1 and gives -1,
		// and with both bounds -1 the value 100000 still comes back while "abc" does not.
		assertEquals(5, GlobalFunc.checkInt("5", 1, 65535));
		assertEquals(-1, GlobalFunc.checkInt("0", 1, 65535));
		assertEquals(-1, GlobalFunc.checkInt("abc", -1, -1));
		assertEquals(100000, GlobalFunc.checkInt("100000", -1, -1));

		StringBuffer sb = new StringBuffer("old text");
		// The octets are packed high to low: 192<<24 | 168<<16 | 1<<8 | 2 = 0xC0A80102, so
		// comparing the numbers compares the addresses.
		assertEquals(0xC0A80102L, GlobalFunc.ipStr2long("192.168.1.2"));
		assertTrue(GlobalFunc.ipStr2long("192.168.1.2") < GlobalFunc.ipStr2long("192.168.2.1"));
		GlobalFunc.long2ipStr(GlobalFunc.ipStr2long("192.168.1.255") + 1, sb);
		assertEquals("192.168.2.0", sb.toString());

		File aff = new File(tmp, "fw.aff");
		// The first byte 0xF1 is -15 as a signed byte, so -15 matches and -14 does not; a missing
		// file also gives -1.
		Files.write(aff.toPath(), new byte[] {(byte) 0xF1, 1, 2});
		assertEquals(0, GlobalFunc.checkFormat(aff, (byte) -15));
		assertEquals(-1, GlobalFunc.checkFormat(aff, (byte) -14));
		assertEquals(-1, GlobalFunc.checkFormat(new File(tmp, "missing.aff"), (byte) -15));
	}

	@Test
	void importKeepsValuesThatFailTheirCheckAndRefusesAFileWithoutSettings() throws Exception
	{
		DeviceSettings current = new DeviceSettings();
		DeviceSettings device = new DeviceSettings();
		// These start values show whether a value that fails its check overwrites them.
		device.setBaudrate(new StringBuffer("9600"));
		device.setLanIP(new StringBuffer("10.0.0.1"));
		File f = new File(tmp, "cfg.txt");
		Files.write(f.toPath(), "title\r\n$SBNdev\r\n$SSB12345\r\n$SLI1.2.3.255\r\n$SOD1\r\n$SVP80\r\n".getBytes());
		assertEquals(0, importSettings.importCfg(f, device, current));
		assertEquals("dev", device.getDeviceName());
		assertEquals("9600", device.getBaudrate());
		assertEquals("10.0.0.1", device.getLanIP());
		assertEquals("000", device.getDataPkCfg());
		assertEquals("80", device.getTcpSerPort());

		// A file holding only a title and $SSB38400 gives -1.
		Files.write(f.toPath(), "title\r\n$SSB38400\r\n".getBytes());
		assertEquals(-1, importSettings.importCfg(f, new DeviceSettings(), current));
	}

	@Test
	void commandPortCodes() throws Exception
	{
		DeviceStandIn devices = DeviceStandIn.start("127.0.1.2=WE-200M:pw");
		try (ServerSocket mute = new ServerSocket())
		{
			mute.bind(new InetSocketAddress("127.0.1.8", 5001));
			List<Socket> held = new ArrayList<Socket>();
			// Closes the first connection at once, then keeps the second open in held, so that
			// client connects but never gets a reply.
			new Thread(() -> {
				try
				{
					mute.accept().close();
					held.add(mute.accept());
				}
				catch (Exception e)
				{
				}
			}).start();
			DeviceSettings s = new DeviceSettings();
			// With no listener the code is -1; a connection closed at once gives -3.
			assertEquals(-1, TcpCmd_NIO.loginToDevice("127.0.1.9", "", "pw", s));
			assertEquals(-3, TcpCmd_NIO.loginToDevice("127.0.1.8", "", "pw", s));
			// connected, and nothing comes back
			assertEquals(-3, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> TcpCmd_NIO.loginToDevice("127.0.1.8", "", "pw", s)));
			// A wrong password gives -4, as does a command with a null password, while changeMode
			// reports the wrong password as -1.
			assertEquals(-4, TcpCmd_NIO.loginToDevice("127.0.1.2", "", "bad", s));
			assertEquals(-4, TcpCmd_NIO.sendCmdToDevice("127.0.1.2", "", null, "$SYCN\r\n"));
			assertEquals(-1, TcpCmd_NIO.changeMode("127.0.1.2", "", "bad", "$SYCR"));

			assertEquals(0, TcpCmd_NIO.loginToDevice("127.0.1.2", "", "pw", s));
			// MI is the part of WE-200M before the dash, and IS is 111 in the device's settings;
			// OldPasswd keeps the password used to log in.
			assertEquals("WE", s.getModelID());
			assertEquals("111", s.getSerialIfSupport());
			assertTrue(s.getSupportLanWinSize() && s.getSupportDDNS() && s.getSupportDNS() && s.getSupportCltLPort());
			assertEquals("pw", s.getOldPasswd());

			s.setBaudrate(new StringBuffer("fast"));
			// "fast" is not all digits, so the device answers %SSBERR, setToDevice gives -6, and
			// the device's stored SB stays 9600.
			assertEquals(-6, TcpCmd_NIO.setToDevice("127.0.1.2", "", "pw", s));
			assertEquals("9600", devices.device("127.0.1.2").settings.get("SB"));
			MgrMonitorProgress.cancelFlag = 1;
			assertEquals(-2, TcpCmd_NIO.setToDevice("127.0.1.2", "", "pw", s));
		}
		finally
		{
			// Closes the device's sockets so the addresses can be bound again.
			devices.stop();
		}
	}

	@Test
	void tftpCodesForAMissingFileAndNoAnswer() throws Exception
	{
		File anf = new File(tmp, "web.anf");
		Files.write(anf.toPath(), new byte[] {(byte) 0xF2});
		// A missing file gives -3; an existing file sent to an address where nothing answers gives
		// -6.
		assertEquals(-3, TftpClient.putFile(new File(tmp, "missing.anf"), "127.0.1.9"));
		TftpClient.Gc();
		assertEquals(-6, TftpClient.putFile(anf, "127.0.1.9"));
		TftpClient.Gc();
	}
}
