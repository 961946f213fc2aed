/*
 * Ordered JUnit 5 tests that share one running program and one set of simulated devices, both
 * started once in start. The order matters: several tests read rows left in the table by earlier
 * searches, and changes made to a device persist into later tests. A socat pair of linked
 * pseudo-terminals provides a serial line, with DeviceStandIn on end B and the program pointed at
 * end A for the firmware upgrade. Tests open windows by double-clicking rows and answer every
 * dialog through Gui, then check the commands, settings and files recorded by DeviceStandIn.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per job of JOBS.md, run as a user runs it: Manager.main, then clicks and dialogs,
 * against the device stand-in on 127.0.0.2-6.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest
{
	/**
	 * Two minutes for searches, longer than Gui.WAIT because a search covers every address.
	 */
	static final long SEARCH = 120000;
	/**
	 * Static, because every test shares these; start assigns them once.
	 */
	static DeviceStandIn devices;
	static Process socat;
	static File pty;
	static JFrame main;
	static JTable table;
	static JList cfgMenu;

	/**
	 * JUnit creates this folder once for the class and deletes it afterwards.
	 */
	@TempDir
	static File tmp;

	@BeforeAll
	static void start() throws Exception
	{
		pty = Files.createTempDirectory("pty").toFile();
		// socat links two pseudo-terminals as pty/A and pty/B; raw,echo=0 passes bytes unchanged,
		// so whatever one end writes the other end reads.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pty + "/A", "pty,raw,echo=0,link=" + pty + "/B").start();
		devices = DeviceStandIn.start("--serial", pty + "/B", "127.0.0.2=WE-200M", "127.0.0.3=MATRIX-500:root",
			"127.0.0.4=SE-100M:secret", "127.0.0.5=WE-400M", "127.0.0.6=SE-101M");
		Manager.main(new String[0]);
		// Waits up to Gui.WAIT for the main window with this exact title.
		main = (JFrame) Gui.window("Search & Configurate Utility  v2.10b", null);
		table = Gui.find(main, JTable.class, t -> true);
		// The configuration menu list is recognised by its first item.
		cfgMenu = Gui.find(main, JList.class, l -> "Broadcast Search".equals(l.getModel().getElementAt(0)));
	}

	@AfterAll
	static void stop()
	{
		devices.stop();
		socat.destroy();
	}

	static String cell(int row, int col)
	{
		// String.valueOf turns a null cell into "null", which rows treats as the end.
		return Gui.onEdt(() -> String.valueOf(table.getValueAt(row, col)));
	}

	static int row(String ip)
	{
		// Scans at most 100 rows and returns -1 when the address is not among them.
		for (int i = 0; i < 100; i++)
		{
			if (cell(i, 3).equals(ip))
				return i;
		}
		return -1;
	}

	static int rows()
	{
		int n = 0;
		// Counting stops at the first row whose column 0 reads "" or "null".
		while (!cell(n, 0).equals("") && !cell(n, 0).equals("null"))
			n++;
		return n;
	}

	static boolean searching()
	{
		// A search is running while a thread of the inner class Manager$searchDeviceThread is
		// alive.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().equals("Manager$searchDeviceThread"));
	}

	static Color color(int row)
	{
		// The renderer's foreground for column 1 shows whether a row is marked.
		return Gui.onEdt(() -> table.prepareRenderer(table.getCellRenderer(row, 1), row, 1).getForeground());
	}

	static void search(String input, String... ips)
	{
		Gui.clickMenu(cfgMenu, "Search by IP");
		Gui.input("IP Group(start ip:end ip)", input);
		for (String ip : ips)
			Gui.waitFor(ip + " in the table", SEARCH, () -> row(ip) != -1);
		Gui.waitFor("search done", SEARCH, () -> !searching() && !Gui.showing("search by IP"));
	}

	static Window openConfig(String ip)
	{
		// Two clicks make a double click.
		Gui.clickRow(table, row(ip), 2);
		return Gui.window("Configuration Utility", "Model: ");
	}

	static void close(Window w)
	{
		// Sends WINDOW_CLOSING as the close box does, so the window's own close handling runs.
		Gui.later(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		Gui.waitFor("window closed", Gui.WAIT, () -> !w.isShowing());
	}

	static JTextField field(Window w, String text)
	{
		// JPasswordField extends JTextField, so password fields are excluded explicitly.
		return Gui.find(w, JTextField.class, f -> f.getText().equals(text) && !(f instanceof JPasswordField));
	}

	/** Double-clicks the row of a device that is stopped and answers the error it gives. */
	static void doubleClickWhileDown(String ip, String error) throws Exception
	{
		DeviceStandIn.Device d = devices.device(ip);
		// Unbinding makes the address stop answering; bind runs in finally so that later tests
		// find the device again.
		d.unbind();
		try
		{
			Gui.clickRow(table, row(ip), 2);
			Gui.answer(error, "OK");
		}
		finally
		{
			d.bind(ip);
		}
	}

	@Test
	@Order(1)
	void job1StartShowsMainWindowAndSearchesByItself()
	{
		// button fails when nothing matches, so these lookups serve as assertions.
		Gui.button(main, "Exit");
		Gui.button(main, "Configuration");
		Gui.button(main, "Monitor");
		Gui.find(main, JTextArea.class, t -> !t.isEditable());
		assertEquals("IP Address", table.getColumnName(3));
		assertEquals("Search by IP", cfgMenu.getModel().getElementAt(2));
		Gui.window("Search progress", "broadcast search...");
		// The program searches on its own at start and finds all five devices.
		Gui.waitFor("automatic search", SEARCH, () -> rows() == 5 && !searching());
	}

	@Test
	@Order(2)
	void job2BroadcastSearchFillsOneRowPerDevice()
	{
		// Narrowing the table to one row first means the broadcast has to refill all five rows.
		search("127.0.0.3", "127.0.0.3");
		Gui.clickMenu(cfgMenu, "Broadcast Search");
		Gui.window("Search progress", "broadcast search...");
		Gui.waitFor("broadcast search", SEARCH, () -> rows() == 5 && !searching());
		int we = row("127.0.0.2");
		assertEquals(Arrays.asList("WE-200M-2", "00:13:48:00:00:02", "127.0.0.2", "255.0.0.0", "127.0.0.1", "None", "WE-200M", "Normal"),
			Arrays.asList(cell(we, 1), cell(we, 2), cell(we, 3), cell(we, 4), cell(we, 5), cell(we, 6), cell(we, 7), cell(we, 8)));
		assertEquals("Yes", cell(row("127.0.0.4"), 6));
		assertEquals("MATRIX-500", cell(row("127.0.0.3"), 7));
	}

	@Test
	@Order(3)
	void job3SearchByIpTakesOneAddressOrARange()
	{
		search("127.0.0.4", "127.0.0.4");
		// A single address replaces the table with one row; a range then gives three.
		assertEquals(1, rows());
		search("127.0.0.2:127.0.0.4", "127.0.0.2", "127.0.0.3", "127.0.0.4");
		assertEquals(3, rows());
	}

	@Test
	@Order(4)
	void searchByIpRefusesBadInputAndCancelStopsARange()
	{
		Gui.clickMenu(cfgMenu, "Search by IP");
		Gui.input("IP Group(start ip:end ip)", "127.0.0");
		Gui.answer("invalid IP address", "OK");
		Gui.clickMenu(cfgMenu, "Search by IP");
		// A range whose start is above its end is refused.
		Gui.input("IP Group(start ip:end ip)", "127.0.0.4:127.0.0.2");
		Gui.answer("invalid IP group", "OK");
		Gui.clickMenu(cfgMenu, "Search by IP");
		// None of the 41 addresses answers, so the search lasts long enough for Cancel to stop it;
		// stopping must take under 15 s.
		Gui.input("IP Group(start ip:end ip)", "127.0.0.20:127.0.0.60");
		Gui.waitFor("range search", Gui.WAIT, () -> searching());
		Gui.click(Gui.window("Search progress", null), "Cancel");
		Gui.waitFor("range search stopped", 15000, () -> !searching());
	}

	@Test
	@Order(5)
	void job4DoubleClickOpensTheConfigurationWindow()
	{
		search("127.0.0.2:127.0.0.6", "127.0.0.2", "127.0.0.6");
		// A device may report fewer than four operation-mode flags.
		devices.device("127.0.0.6").settings.put("MS", "110");
		close(openConfig("127.0.0.6"));
		// Restores four flags so that later windows see the usual value.
		devices.device("127.0.0.6").settings.put("MS", "1102");
		Window w = openConfig("127.0.0.2");
		assertTrue(Gui.shows(w, "Model: WE-200M") && Gui.shows(w, "Firmware Version: 1.0.0") && Gui.shows(w, "WE-200M-2"));
		JTabbedPane tabs = Gui.find(w, JTabbedPane.class, t -> true);
		// Four tabs, the last one for web conversion and upload.
		assertEquals(4, tabs.getTabCount());
		assertEquals("Web page Convert and upload", tabs.getTitleAt(3));
		field(w, "127.0.0.2");
		Gui.find(w, JComboBox.class, c -> "9600".equals(c.getSelectedItem()));
		// The row turns green while its window is open; a second double-click is refused, and the
		// row turns black after closing.
		assertEquals(Color.GREEN, color(row("127.0.0.2")));
		Gui.clickRow(table, row("127.0.0.2"), 2);
		Gui.answer("Configuration Utility has been opened for this device", "OK");
		close(w);
		Gui.waitFor("row released", Gui.WAIT, () -> color(row("127.0.0.2")).equals(Color.BLACK));
	}

	@Test
	@Order(6)
	void openingConfigurationAsksPasswordAndReportsErrors() throws Exception
	{
		Gui.clickRow(table, row("127.0.0.4"), 2);
		Gui.input("Enter password:", "wrong");
		Gui.answer("wrong password", "OK");
		doubleClickWhileDown("127.0.0.6", "connect to device failed");
	}

	@Test
	@Order(7)
	void job5SaveToModuleSendsEveryTabAndRestarts()
	{
		Window w = openConfig("127.0.0.5");
		Gui.click(w, "Edit Device Name");
		Gui.input("Please New Device Name", "Saved-5");
		JComboBox baud = Gui.find(w, JComboBox.class, c -> "9600".equals(c.getSelectedItem()));
		JCheckBox filter = Gui.find(w, JCheckBox.class, c -> c.getText().equals("IP Filtering Enable"));
		// Both changes run on the event thread; ticking the box makes the filter field editable,
		// which the wait below observes.
		Gui.later(() -> {
			baud.setSelectedItem("19200");
			filter.doClick();
		});
		JTextField filterIP = Gui.find(Gui.panel(w, "Enable IP Filtering"), JTextField.class, f -> true);
		Gui.waitFor("filter field", Gui.WAIT, () -> filterIP.isEditable());
		Gui.setText(filterIP, "127.0.0.9");
		// The second and third password fields get the same new password; the first is left empty.
		List<JPasswordField> passwd = Gui.onEdt(() -> Gui.all(Gui.panel(w, "Password Settings"), JPasswordField.class, f -> true));
		Gui.setText(passwd.get(1), "pw5");
		Gui.setText(passwd.get(2), "pw5");
		Gui.click(w, "Accept");
		Gui.answer("New password accepted", "OK");
		Gui.click(w, "Save to Module");
		Gui.answer("Are you sure to save new settings to device?", "Yes");
		Gui.answer("save to device ok, and device rebooted.", "No");
		DeviceStandIn.Device d = devices.device("127.0.0.5");
		// The name, baud rate, filter flag and address, and the password all reached 127.0.0.5.
		assertEquals(Arrays.asList("Saved-5", "19200", "1", "127.0.0.9", "pw5"),
			Arrays.asList(d.settings.get("BN"), d.settings.get("SB"), d.settings.get("OF"), d.settings.get("OI"), d.password));
		// $SEA comes last, as in setToDevice: the $S lines, then $SPW, then $SEA.
		assertEquals("$SEA", d.commands.get(d.commands.size() - 1));
		Gui.waitFor("window closed", Gui.WAIT, () -> !w.isShowing());
	}

	@Test
	@Order(8)
	void saveToModuleSendsNothingWhenATabRefusesAValue()
	{
		DeviceStandIn.Device d = devices.device("127.0.0.2");
		Window w = openConfig("127.0.0.2");
		int sent = d.commands.size();
		// Each case finds its field by its current value, enters a bad value, sees Save refused
		// with the given message, and puts the old value back so the next case can find its own
		// field.
		String[][] cases = {{"127.0.0.2", "300.1.1.1", "invalid IP address"}, {"4660", "0", "invalid listen port"}};
		for (String[] c : cases)
		{
			JTextField f = field(w, c[0]);
			Gui.setText(f, c[1]);
			Gui.click(w, "Save to Module");
			Gui.answer(c[2], "OK");
			Gui.setText(f, c[0]);
		}
		Gui.click(w, "Edit Device Name");
		// A 20-character name is refused.
		Gui.input("Please New Device Name", "a name of 20 chars!!");
		Gui.click(w, "Save to Module");
		Gui.answer("invalid device name", "OK");
		// An unchanged command count shows that none of the refused saves sent anything.
		assertEquals(sent, d.commands.size());
		close(w);
	}

	@Test
	@Order(9)
	void job6ExportWritesTheShownSettings() throws Exception
	{
		Window w = openConfig("127.0.0.2");
		File out = new File(tmp, "export.txt");
		Gui.click(w, "Export");
		Gui.choose(out);
		Gui.answer("Save to file finished", "OK");
		close(w);
		List<String> lines = Files.readAllLines(out.toPath());
		// The first line is skipped; every later line is $S plus a key plus a value, and each
		// value must equal the device's own.
		assertTrue(lines.contains("$SBNWE-200M-2") && lines.contains("$SSB9600") && lines.contains("$SLI127.0.0.2") && lines.contains("$SVP4660"));
		for (String line : lines.subList(1, lines.size()))
			assertEquals(devices.device("127.0.0.2").settings.get(line.substring(2, 4)), line.substring(4), line);
	}

	@Test
	@Order(10)
	void job7ImportShowsAFilesValues() throws Exception
	{
		File in = new File(tmp, "import.txt");
		// A first line, then $S lines for the name, baud rate, operation mode and listen port.
		Files.write(in.toPath(), "settings\r\n$SBNImported\r\n$SSB38400\r\n$SOMTS\r\n$SVP1234\r\n".getBytes());
		// A read-only file is imported too; the immutable flag refuses writing to root as well.
		in.setReadOnly();
		// Only the wait is bounded at 10 s; the exit status of chattr is not checked.
		new ProcessBuilder("chattr", "+i", in.getPath()).start().waitFor(10, TimeUnit.SECONDS);
		File none = new File(tmp, "none.txt");
		Files.write(none.toPath(), "nothing here\r\n".getBytes());
		Window w = openConfig("127.0.0.2");
		Gui.click(w, "Import");
		Gui.choose(in);
		Gui.waitFor("imported values", Gui.WAIT, () -> Gui.shows(w, "Imported"));
		Gui.find(w, JComboBox.class, c -> "38400".equals(c.getSelectedItem()));
		field(w, "1234");
		// The flag is removed so that the temporary folder can be deleted at the end.
		new ProcessBuilder("chattr", "-i", in.getPath()).start().waitFor(10, TimeUnit.SECONDS);
		Gui.click(w, "Import");
		Gui.choose(none);
		// A file with no $S lines is refused; the message text is matched as the program shows it.
		Gui.answer("file can't be  recognized", "OK");
		close(w);
	}

	/**
	 * Builds the expected bytes in FileCvtSet's layout; the character count equals the byte count
	 * only because all the texts are ASCII.
	 */
	static byte[] anf(String... nameAndText) throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.write(0xF2);
		for (int i = 0; i < nameAndText.length; i += 2)
		{
			out.write(nameAndText[i].getBytes(StandardCharsets.UTF_8));
			out.write(0);
			out.writeInt(nameAndText[i + 1].length());
			out.write(nameAndText[i + 1].getBytes());
		}
		return b.toByteArray();
	}

	@Test
	@Order(11)
	void job8ConvertMakesAnAnfFileFromAFolder() throws Exception
	{
		File web = new File(tmp, "web");
		new File(web, "img").mkdirs();
		Files.write(new File(web, "index.html").toPath(), "<html>hi</html>".getBytes());
		Files.write(new File(web, "img/a.gif").toPath(), "GIF89a".getBytes());
		File out = new File(tmp, "site.anf");
		Window w = openConfig("127.0.0.2");
		List<JTextField> fields = Gui.onEdt(() -> Gui.all(Gui.panel(w, "Convert web files to binary"), JTextField.class, f -> true));
		Gui.setText(fields.get(0), web.getPath());
		Gui.setText(fields.get(1), out.getPath());
		Gui.click(w, "Convert");
		Gui.answer("convert finished", "OK");
		// img/a.gif comes first because FileCvtSet sorts each folder by name.
		assertArrayEquals(anf("img/a.gif", "GIF89a", "index.html", "<html>hi</html>"), Files.readAllBytes(out.toPath()));
		// After a conversion, the upload field holds the output path.
		Gui.find(Gui.panel(w, "Upload binary file to device"), JTextField.class, f -> f.getText().equals(out.getPath()));
		close(w);
	}

	@Test
	@Order(12)
	void job9UploadSendsTheAnfFileByTftp() throws Exception
	{
		File good = new File(tmp, "upload.anf");
		// 1500 bytes fill more than one 512-byte TFTP block: 512, 512 and 476.
		Files.write(good.toPath(), anf("index.html", "x".repeat(1500)));
		File bad = new File(tmp, "bad.anf");
		Files.write(bad.toPath(), "not a web binary".getBytes());
		Window w = openConfig("127.0.0.2");
		JTextField name = Gui.find(Gui.panel(w, "Upload binary file to device"), JTextField.class, f -> true);
		// bad.anf has the right extension but the wrong first byte; x.txt is refused for its
		// extension before its contents matter.
		String[][] refused = {{bad.getPath(), "file don't match"}, {new File(tmp, "x.txt").getPath(), ".anf file needed"}};
		for (String[] r : refused)
		{
			Gui.setText(name, r[0]);
			Gui.click(w, "Upload");
			Gui.answer(r[1], "OK");
		}
		Gui.setText(name, good.getPath());
		Gui.click(w, "Upload");
		Gui.answer("Are you sure to upload binary file?", "Yes");
		Gui.answer("Upload file OK", "OK");
		// The device stops answering: the error shows and the progress dialog closes.
		DeviceStandIn.Device d = devices.device("127.0.0.2");
		d.unbind();
		try
		{
			Gui.click(w, "Upload");
			Gui.answer("Are you sure to upload binary file?", "Yes");
			Gui.answer("connect to device failed", "OK");
			// The progress window must close after the failure.
			Gui.waitFor("progress closed", Gui.WAIT, () -> Arrays.stream(Window.getWindows()).noneMatch(p -> p instanceof MgrMonitorProgress && p.isShowing()));
		}
		finally
		{
			d.bind("127.0.0.2");
		}
		close(w);
		// The device received $SYCN and stored exactly the bytes of upload.anf.
		assertTrue(devices.device("127.0.0.2").commands.contains("$SYCN"));
		assertArrayEquals(Files.readAllBytes(good.toPath()), Files.readAllBytes(new File(devices.dir, "upload.anf").toPath()));
	}

	@Test
	@Order(13)
	void job10RebootActsOnTheRowUnderThePointer() throws Exception
	{
		// Another row is selected; the right button is pressed over the SE-100M row and held as a
		// hand holds it.
		Gui.clickRow(table, row("127.0.0.5"), 1);
		Gui.waitFor("other row selected", Gui.WAIT, () -> table.getSelectedRow() == row("127.0.0.5"));
		Rectangle r = Gui.onEdt(() -> table.getCellRect(row("127.0.0.4"), 1, true));
		Point p = Gui.onEdt(() -> table.getLocationOnScreen());
		// Robot makes real platform events, so the popup trigger is recognised as it is for a
		// user; a display is required.
		Robot robot = new Robot();
		robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		// All windows are searched, since the popup may appear in its own window or inside the
		// main one.
		Gui.waitFor("row menu", Gui.WAIT, () -> Arrays.stream(Window.getWindows()).anyMatch(w -> !Gui.all(w, JMenuItem.class, m -> m.isShowing() && m.getText().equals("Reboot")).isEmpty()));
		JMenuItem reboot = Gui.onEdt(() -> Arrays.stream(Window.getWindows()).flatMap(w -> Gui.all(w, JMenuItem.class, m -> m.isShowing() && m.getText().equals("Reboot")).stream()).findFirst().get());
		Gui.later(() -> reboot.doClick());
		Gui.input("Enter password:", "secret");
		Gui.answer("device rebooting now.", "No");
		assertTrue(devices.device("127.0.0.4").commands.contains("$SYCR"));
		// Only the row under the pointer was rebooted.
		assertFalse(devices.device("127.0.0.5").commands.contains("$SYCR"));
	}

	@Test
	@Order(14)
	void job11SerialUpgradeSendsTheFirmwareByXmodem() throws Exception
	{
		// 300 bytes starting with 0xF1, the rest counting up from 1.
		byte[] image = new byte[300];
		image[0] = (byte) 0xF1;
		for (int i = 1; i < image.length; i++)
			image[i] = (byte) i;
		File aff = new File(tmp, "fw.aff");
		Files.write(aff.toPath(), image);
		Gui.clickRow(table, row("127.0.0.4"), 1);
		Gui.clickMenu(cfgMenu, "Upgrade");
		// The first attempt is refused on a system that does not report Windows.
		Gui.answer("this function support windows only", "OK");
		String os = System.getProperty("os.name");
		// jSerialComm picks its native part by os.name when first loaded: load it for this system.
		com.fazecast.jSerialComm.SerialPort.getCommPorts();
		System.setProperty("os.name", "Windows 10");
		// Maps COM1 to end A, whose bytes reach DeviceStandIn on end B.
		System.setProperty("javax.comm.ports", "COM1=" + pty + "/A");
		try
		{
			Gui.clickMenu(cfgMenu, "Upgrade");
			Window dlg = Gui.window("Upgrade Dialog", null);
			Gui.setText(Gui.find(dlg, JTextField.class, f -> !(f instanceof JPasswordField)), aff.getPath());
			Gui.setText(Gui.find(dlg, JPasswordField.class, f -> true), "secret");
			Gui.click(dlg, "OK");
			Gui.answer("Are you sure to upgrade this file?", "Yes");
			Gui.answer("upgrade ok, and device rebooted.", "No");
		}
		finally
		{
			// Restored even when the upgrade fails, so the later tests see the real system name.
			System.setProperty("os.name", os);
		}
		byte[] got = Files.readAllBytes(new File(devices.dir, "127.0.0.4-firmware.aff").toPath());
		// XMODEM sends 128-byte blocks: 300 bytes take three blocks, 384 bytes, and the last 84
		// are filled with 0x1A.
		assertEquals(384, got.length);
		assertArrayEquals(image, Arrays.copyOf(got, image.length));
		byte[] padding = new byte[got.length - image.length];
		Arrays.fill(padding, (byte) 0x1A);
		assertArrayEquals(padding, Arrays.copyOfRange(got, image.length, got.length));
	}

	@Test
	@Order(15)
	void job12MatrixNetworkSettingsSaveAndReboot()
	{
		// The device's answer is shown on the event thread only.
		List<String> offEdt = Collections.synchronizedList(new ArrayList<String>());
		// The replacement RepaintManager records any component inside NetSet_Panel that asks for a
		// repaint from another thread; it is removed once the interfaces show.
		Gui.onEdt(() -> {
			RepaintManager.setCurrentManager(new RepaintManager()
			{
				public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
				{
					if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.getAncestorOfClass(NetSet_Panel.class, c) != null)
						offEdt.add(c.getClass().getName());
					super.addDirtyRegion(c, x, y, w, h);
				}
			});
			return null;
		});
		Gui.clickRow(table, row("127.0.0.3"), 2);
		Window w = Gui.window("matrix network configurate", null);
		// Two interface tabs, the second titled eth1.
		Gui.waitFor("interfaces", Gui.WAIT, () -> !Gui.all(w, JTabbedPane.class, t -> t.getTabCount() == 2 && t.getTitleAt(1).equals("eth1")).isEmpty());
		Gui.onEdt(() -> {
			RepaintManager.setCurrentManager(null);
			return null;
		});
		assertEquals(Collections.emptyList(), offEdt);
		JTextField ip = field(w, "127.0.0.3");
		// A trailing dot makes the address invalid.
		Gui.setText(ip, "127.0.0.3.");
		Gui.click(w, "Save");
		Gui.answer("invalid IP address", "OK");
		Gui.setText(ip, "127.0.0.3");
		Gui.setText(field(w, "MATRIX-500-3"), "mx3");
		Gui.click(w, "Save");
		Gui.input("Please input password of root", "root");
		Gui.answer("device will be ready 5 seconds later.", "No");
		Gui.waitFor("window closed", Gui.WAIT, () -> !w.isShowing());
		DeviceStandIn.Device d = devices.device("127.0.0.3");
		assertEquals("mx3", d.settings.get("BN"));
		// Every listed command must be among those received; their order is not checked.
		assertTrue(d.commands.containsAll(Arrays.asList("$SBNmx3", "$SLC00", "$SLI0127.0.0.3", "$SLC11", "$SEA")));

		Gui.clickRow(table, row("127.0.0.3"), 2);
		Window again = Gui.window("matrix network configurate", null);
		Gui.waitFor("reboot enabled", Gui.WAIT, () -> Gui.button(again, "Reboot").isEnabled());
		Gui.click(again, "Reboot");
		Gui.input("Please input password of root", "root");
		Gui.answer("device rebooting now.", "No");
		// A matrix reboot ends with $SER.
		assertEquals("$SER", d.commands.get(d.commands.size() - 1));
	}

	@Test
	@Order(16)
	void matrixWindowReportsADeviceThatDoesNotAnswer() throws Exception
	{
		doubleClickWhileDown("127.0.0.3", "Get device information failed");
	}

	@Test
	@Order(17)
	void job13MonitorMarksADeadDeviceAndStopsOnConfiguration() throws Exception
	{
		// Searches again so that every row is present before monitoring.
		search("127.0.0.2:127.0.0.6", "127.0.0.2", "127.0.0.6");
		JTextArea messages = Gui.find(main, JTextArea.class, t -> !t.isEditable());
		Gui.click(main, "Monitor");
		// The monitor menu list is recognised by its first item.
		JList rate = Gui.find(main, JList.class, l -> "Refresh rate  ".equals(l.getModel().getElementAt(0)));
		Gui.waitFor("monitor menu", Gui.WAIT, () -> rate.isShowing());
		Gui.clickMenu(rate, "Refresh rate  ");
		// A rate that is not a number is refused.
		Gui.input("Please input refresh rate", "abc");
		Gui.answer("invalid data", "OK");
		Gui.clickMenu(rate, "Refresh rate  ");
		Gui.input("Please input refresh rate", "1");
		// A rate of 1 s is three 500 ms ticks: a pass every 1.5 s, at most six in 7.5 s.
		int searches = devices.device("127.0.0.2").searches;
		Gui.sleep(7500);
		searches = devices.device("127.0.0.2").searches - searches;
		assertTrue(searches <= 6, searches + " passes");
		DeviceStandIn.Device d = devices.device("127.0.0.6");
		d.unbind();
		try
		{
			Gui.waitFor("not alive", SEARCH, () -> messages.getText().contains("monitor: 127.0.0.6 is not alive."));
			assertEquals(Color.RED, color(row("127.0.0.6")));
			assertEquals(Color.BLACK, color(row("127.0.0.5")));
		}
		finally
		{
			d.bind("127.0.0.6");
		}
		// Rebinding must bring the "alive again" message.
		Gui.waitFor("alive again", SEARCH, () -> messages.getText().contains("monitor: 127.0.0.6 alive again."));
		Gui.click(main, "Configuration");
		// Pressing Configuration stops the monitor; the text is matched as the program prints it.
		Gui.waitFor("monitor stopped", SEARCH, () -> messages.getText().contains("monitor stoped"));
		Gui.waitFor("configuration menu", Gui.WAIT, () -> cfgMenu.isShowing());
	}
}
