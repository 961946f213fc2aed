/*
 * Builds a panel with a folder field, an output field, two Browse buttons and a Convert button,
 * all served by one inner listener that tells the buttons apart by event source. Browse opens a
 * chooser at a folder remembered in Manager's static fields and copies the chosen absolute path
 * into the matching field. Convert checks the folder, updates the remembered folders, writes the
 * binary through the recursive writeFiles, then passes the output file to weTab. FileCvtSetInit
 * must run before any click, since it creates every component the listener reads.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

/**
 * Panel that converts a folder of web files into one .anf binary: the byte 0xF2, then for each
 * file its path relative to the folder ('/' separators, UTF-8), a 0 byte, its length as 4 bytes
 * big-endian and its bytes. The result goes to the upload panel of the same WETab.
 */
public class FileCvtSet extends ControlPanel {

	/**
	 * All null until FileCvtSetInit, and null again after FileCvtSetGc.
	 */
	private JTextField webDirName = null;
	private JTextField outFileName = null;
	private JButton dirBrsBtn = null;
	private JButton outBrsBtn = null;
	private JButton convertBtn = null;
	private JFileChooser dirChooser = null;
	private JFileChooser outChooser = null;
	private JFrame pFrame = null;
	private WETab weTab = null;

	public FileCvtSet(String title) {
		super(title);
	}

	public void FileCvtSetInit(JFrame pFrame, WETab weTab) {
		String filterAnf[] = {"anf"};
		// One listener instance serves all three buttons; it compares getSource with these fields,
		// so the fields must be assigned before the listeners can fire.
		actionHandler actHandlerInst = new actionHandler();

		this.pFrame = pFrame;
		this.weTab = weTab;
		webDirName = new JTextField(12);
		outFileName = new JTextField(12);
		dirBrsBtn = new JButton("Browse...");
		dirBrsBtn.addActionListener(actHandlerInst);
		outBrsBtn = new JButton("Browse...");
		outBrsBtn.addActionListener(actHandlerInst);
		convertBtn = new JButton("Convert");
		convertBtn.addActionListener(actHandlerInst);

		add("p", new JLabel("web files folder:"));
		add("p", webDirName);
		add("tab", dirBrsBtn);
		add("p", new JLabel("binary file:"));
		add("p", outFileName);
		add("tab", outBrsBtn);
		add("p hfill", new JSeparator());
		add("p right", convertBtn);

		dirChooser = new JFileChooser();
		// With DIRECTORIES_ONLY, approving returns a folder, which is what the Convert check
		// needs.
		dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		outChooser = new JFileChooser();
		outChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		outChooser.setFileFilter(new ARTILA_Filter(filterAnf));
	}

	/**
	 * After this, a click would dereference null fields in the listener, so the panel must not be
	 * used afterwards.
	 */
	public void FileCvtSetGc() {
		webDirName = null;
		outFileName = null;
		dirBrsBtn = null;
		outBrsBtn = null;
		convertBtn = null;
		dirChooser = null;
		outChooser = null;
		pFrame = null;
		weTab = null;
	}

	private class actionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == dirBrsBtn) {
				// Convert updates this field on each valid folder, so the next Browse starts where
				// the last conversion read from.
				dirChooser.setCurrentDirectory(Manager.fileCvtInputDir);
				if (dirChooser.showOpenDialog(pFrame) == JFileChooser.APPROVE_OPTION)
					webDirName.setText(dirChooser.getSelectedFile().getAbsolutePath());
			}
			else if (e.getSource() == outBrsBtn) {
				outChooser.setCurrentDirectory(Manager.fileCvtOutputDir);
				if (outChooser.showSaveDialog(pFrame) == JFileChooser.APPROVE_OPTION)
					outFileName.setText(outChooser.getSelectedFile().getAbsolutePath());
			}
			else if (e.getSource() == convertBtn) {
				File dir = new File(webDirName.getText());
				File out = new File(outFileName.getText());
				// A path naming a regular file fails isDirectory; listFiles returns null for a
				// folder that can't be listed.
				if (webDirName.getText().equals("") || !dir.isDirectory() || dir.listFiles() == null) {
					JOptionPane.showMessageDialog(pFrame, "invalid web files folder", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Both folders are remembered before writing, so a write that fails still updates
				// them.
				Manager.fileCvtInputDir = dir;
				// getAbsoluteFile first: for a bare name such as "site.anf", getParentFile alone
				// would return null, while this returns the working directory.
				Manager.fileCvtOutputDir = out.getAbsoluteFile().getParentFile();
				DataOutputStream anf = null;
				try {
					// FileOutputStream creates the file or truncates an existing one.
					anf = new DataOutputStream(new FileOutputStream(out));
					anf.write(0xF2);
					// An empty prefix gives top-level files bare names such as index.html, and
					// sub-folder files names such as img/a.gif.
					writeFiles(anf, dir, "");
					// Closing inside the try routes a failed final flush to the error dialog;
					// setting anf to null keeps the finally block from closing it a second time.
					anf.close();
					anf = null;
				}
				catch (IOException ex) {
					JOptionPane.showMessageDialog(pFrame, "convert failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				finally {
					// The finally block closes only when an exception left the stream open. Its
					// own error is dropped because the first error has already been shown.
					try {
						if (anf != null)
							anf.close();
					}
					catch (IOException ex) {
					}
				}
				// Reached only after a complete write, because the catch returns.
				weTab.setUpLoadFile(out);
				JOptionPane.showMessageDialog(pFrame, "convert finished", "Finished", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Writes every file under dir, in name order, with its path prefixed by path.
	 */
	private static void writeFiles(DataOutputStream anf, File dir, String path) throws IOException {
		// Turning null into an IOException makes a sub-folder that can't be read end the
		// conversion with "convert failed".
		File[] files = dir.listFiles();
		if (files == null)
			throw new IOException(dir + " can't be read");
		// File sorts by pathname, so "img" comes before "index.html" ('m' < 'n') and img/a.gif is
		// written first.
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			// A folder adds no entry of its own, only its files under the longer prefix, so an
			// empty folder writes nothing.
			if (files[i].isDirectory()) {
				writeFiles(anf, files[i], path + files[i].getName() + "/");
				continue;
			}
			// The whole file is read into memory; its length must fit the 4-byte count.
			byte[] data = Files.readAllBytes(files[i].toPath());
			anf.write((path + files[i].getName()).getBytes("UTF-8"));
			anf.write(0);
			// writeInt is big-endian, so a 6-byte file is preceded by 00 00 00 06.
			anf.writeInt(data.length);
			anf.write(data);
		}
	}
}
