/*
 * Builds and runs the device configuration window: ConfigFrameInit assembles the tabs from a
 * DeviceSettings, createAndShowGUI lays them out and shows them, and the buttons drive editing,
 * saving, export and import. Every save or export first runs checkSettings, which pulls each tab's
 * values into the shared deviceInfo, so that object holds the edited state. Saving hands the
 * startup address and password to a background thread, which reports the result, disposes the
 * frame and calls ConfigFrameGc. Import only refreshes the tabs; deviceInfo changes when a later
 * check copies the tabs back.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import se.datadosen.component.RiverLayout;

// this class is to handle all the things of configuration
public class ConfigFrame
{
	/**
	 * Shared with all tabs and with the save thread; ConfigFrameGc calls gc() on it and sets it to
	 * null, so nothing may use it after teardown.
	 */
	private DeviceSettings deviceInfo = null;	

	private JFrame cfgFrame = null;
	
	private JPanel systemInfoPane = null;
	private JPanel buttonPane = null;
	private JTabbedPane cfgTabbedPane = null;
	
	private JButton editDeviceNameBtn = null;
	private JButton wtFlashBtn = null;
	private JButton savetoFileBtn = null;
	private JButton abortBtn = null;
	private JButton importBtn = null;

	private JLabel deviceName = null;	

	private BasicTab basicTab = null;
	private OpModeTab opmodeTab = null;
	private ACTab acTab = null;
	private WETab weTab = null;

	private JFileChooser fileChooser = null;

	/**
	 * These are captured in ConfigFrameInit before any edit, and the save thread uses them to
	 * reach the device at the address it had when the frame opened.
	 */
	private String remoteIP_org = null;
	private String remoteMAC_org = null;
	private String orgPasswd_org = null;

	/**
	 * Only creates the frame; ConfigFrameInit must follow before createAndShowGUI, which adds
	 * panes that ConfigFrameInit builds.
	 */
	public ConfigFrame(DeviceSettings dinfo)
	{		
		cfgFrame = new JFrame("Configuration Utility"); 
		deviceInfo = dinfo;
	}

	public void ConfigFrameInit()
	{
		ImageIcon deviceImage = null;
		JLabel imageLabel = null;
		JPanel systemName = null;
		JLabel verLabel = null;
		
		//Set up system information
		systemName = new JPanel();
		systemName.setLayout(new RiverLayout());
		// Shows the stored name only if it is non-empty and does not start with a NUL character;
		// otherwise the label is blank.
		if (deviceInfo.getDeviceName().length() != 0 &&
			deviceInfo.getDeviceName().charAt(0) != (char)0)
			this.deviceName = new JLabel(deviceInfo.getDeviceName());
		else this.deviceName = new JLabel("");
		verLabel = new JLabel("Model: " + deviceInfo.getModelName());
		systemName.add("br", verLabel);
		verLabel = new JLabel("Firmware Version: " + deviceInfo.getFwVer());
		// One listener instance serves all five buttons and tells them apart by the event source.
		actionHandler listen = new actionHandler();
		editDeviceNameBtn = new JButton("Edit Device Name");
		editDeviceNameBtn.addActionListener(listen);
		systemName.add("br", verLabel);
		systemName.add("br", new JLabel("Deivce Name: "));
		systemName.add("tab", this.deviceName);
		systemName.add("tab", editDeviceNameBtn);

		deviceImage = new ImageIcon(ConfigFrame.class.getResource("info2.GIF"));		
		imageLabel = new JLabel(deviceImage);

		systemInfoPane = new JPanel();
		systemInfoPane.setLayout(new RiverLayout());
		systemInfoPane.add("tab", imageLabel);
		systemInfoPane.add("center", systemName);	
		systemInfoPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		//	Set up buttons

		wtFlashBtn = new JButton("Save to Module");
		wtFlashBtn.addActionListener(listen);
		savetoFileBtn = new JButton("Export");
		savetoFileBtn.addActionListener(listen);
		abortBtn = new JButton("Abort");
		abortBtn.addActionListener(listen);
		importBtn = new JButton("Import");
		importBtn.addActionListener(listen);	
		
		buttonPane = new JPanel();
		buttonPane.setLayout(new RiverLayout());
		buttonPane.add(wtFlashBtn);
		buttonPane.add(savetoFileBtn);
		buttonPane.add(importBtn);
		buttonPane.add(abortBtn);

		//----------------------   tabbed pane ---------------------//

		//Setup Basic settings tab
		basicTab =new BasicTab();
		basicTab.BasicTabInit(deviceInfo);
						
		//Setup Opmode settings tab
		opmodeTab =new OpModeTab();
		opmodeTab.OpModeTabInit(deviceInfo);
		
		//Setup Access Control settings tab
		acTab=new ACTab();		
		acTab.ACTabInit(deviceInfo);

		//Set up tabs		
		//Initialize the JTabbedPane
		cfgTabbedPane = new JTabbedPane();
		cfgTabbedPane.addTab("Basic Settings", basicTab);
		cfgTabbedPane.addTab("Operation Mode Settings", opmodeTab);
		cfgTabbedPane.addTab("Access Control Settings", acTab);
		
		// The web-page tab is added only for model ID WE, so weTab stays null for other models,
		// and teardown checks for that.
		if (deviceInfo.getModelID().equals("WE"))
			{
				//Setup Web page Convert and upload tab
				weTab = new WETab();
				weTab.WETabInit(cfgFrame, deviceInfo);
				cfgTabbedPane.addTab("Web page Convert and upload", weTab);				
			}

		String ext[] = new String[1];
		ext[0] = "txt";

		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The dialog filter is built from the single extension txt, and the import handler still
		// checks the .txt suffix on its own.
		fileChooser.setFileFilter(new ARTILA_Filter(ext));

		remoteIP_org = deviceInfo.getLanIP();
		remoteMAC_org = deviceInfo.getLanMAC();
		// An empty stored password leaves orgPasswd_org null, and the save thread then receives
		// null.
		if (!deviceInfo.getOldPasswd().equals(""))
			orgPasswd_org = deviceInfo.getOldPasswd();	

		ext[0] = null;
		ext = null;
		verLabel = null;
		listen = null;
		systemName = null;
		deviceImage = null;
		imageLabel = null;
	}

	public void createAndShowGUI(JFrame frame)
	{		
		JFrame.setDefaultLookAndFeelDecorated(true);

		//Set what happens when you close the main window:
		cfgFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		cfgFrame.getContentPane().setLayout(new RiverLayout());
		cfgFrame.getContentPane().add("hfill", systemInfoPane);		
		cfgFrame.getContentPane().add("br hfill vfill", cfgTabbedPane);
		cfgFrame.getContentPane().add("br right", buttonPane);

		//Arrange the main window elements
		cfgFrame.pack();

		//Show the main window
		cfgFrame.setVisible(true);
		
		// The listener is added after the frame is shown; closing the window tears down the
		// frame's state and then requests a garbage collection.
		cfgFrame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
					{
						ConfigFrameGc();
						System.gc();
					}
			}
		);	
	}

	/**
	 * Clears the Manager selection, releases deviceInfo and nulls the fields, then calls each
	 * tab's own teardown. It must run only once per frame, since a second call would dereference
	 * the nulled deviceInfo.
	 */
	final void ConfigFrameGc()
	{
		System.out.println("ConfigFrameGc");
		// Reads the MAC here, before deviceInfo is released below.
		Manager.clear_selectItem(deviceInfo.getLanMAC());

		remoteIP_org = null;
		remoteMAC_org = null;
		orgPasswd_org = null;

		deviceInfo.gc();
		deviceInfo = null;		
		deviceName = null;

		systemInfoPane = null;
		buttonPane = null;
		cfgTabbedPane = null;

		wtFlashBtn = null;
		savetoFileBtn = null;
		abortBtn = null;
		importBtn = null;
		editDeviceNameBtn = null;
		
		fileChooser = null;

		basicTab.BasicTabGc();
		basicTab = null;
		opmodeTab.OpModeTabGc();
		opmodeTab = null;
		acTab.ACTabGc();
		acTab = null;

		if (weTab != null)
			{
				weTab.WETabGc();
				weTab = null;
			}

		cfgFrame = null;
	}
	
	private void saveToDevice(String title,
							  String msg,
							  String ip,
							  String mac,
							  String passwd)
	{
		// Shows the progress popup; the worker started below performs the save and closes the
		// popup when done.
		MgrMonitorProgress progress = new MgrMonitorProgress(cfgFrame, title);
		progress.progressPopup(msg);
		// Waits until the progress dialog is showing, so the worker's MgrMonitorProgress.close()
		// cannot come before the popup appears.
		while (!progress.isShowing())
			Thread.yield();
		new saveToDeviceThread(this, ip, mac, passwd).start();
	}

	/**
	 * Static, so it reaches the frame only through owner; run reads owner.deviceInfo when it
	 * starts.
	 */
	private static class saveToDeviceThread extends Thread
	{
		String th_ipaddr = null;
		String th_mac = null;
		String th_passwd = null;
		StringBuffer errStr = null;
		int ret;

		private final ConfigFrame owner ;

		public saveToDeviceThread(ConfigFrame owner, String IP, String mac, String passwd)
			{
				this.owner = owner ;
				th_ipaddr = IP;
				th_mac = mac;
				if (passwd != null)
					th_passwd = passwd;
			}
	
		public void run()
		{	
			// A result of 0 means success; -1 to -6 map to the error dialogs below, and any other
			// value shows no error message.
			ret = TcpCmd_NIO.setToDevice(th_ipaddr, th_mac, th_passwd, owner.deviceInfo);
			th_ipaddr = null;
			th_mac = null;
			th_passwd = null;

			// The progress popup is closed before any result dialog is shown.
			MgrMonitorProgress.close();
			if (ret == 0)
			{				
				// Only Yes flags a broadcast search.
				if (JOptionPane.showConfirmDialog(owner.cfgFrame,
								   				  "save to device ok, and device rebooted.\r\n" +
												   "do broadcast search to refresh table?") == JOptionPane.YES_OPTION)
					Manager.broadcastSearchFlag = true;										
			}
			else
			{
				// For -3, -5 and -6 the message starts with the progress monitor's last message
				// followed by the reason; for example, text X becomes "X: invalid response".
				errStr = new StringBuffer();
				errStr.append(MgrMonitorProgress.get_Message());
				switch (ret)
					{
						case -1:
							JOptionPane.showMessageDialog(owner.cfgFrame,	
				 										  "connect to device failed",
				 										  "save to device failed",
				 										  JOptionPane.ERROR_MESSAGE);
							break;
						case -2:	// canceled by user
							JOptionPane.showMessageDialog(owner.cfgFrame,
														  "user canceled",
														  "save to device failed",
														  JOptionPane.ERROR_MESSAGE);
							break;
						case -3:	// recv Device_Info cmd failed
							JOptionPane.showMessageDialog(owner.cfgFrame,
														  errStr.append(": " + "get device information failed").toString(),
														  "save to device failed",
														  JOptionPane.ERROR_MESSAGE);
							break;

						case -4:	// wrong password
							JOptionPane.showMessageDialog(owner.cfgFrame,
														  "wrong password",
														  "save to device failed",
														  JOptionPane.ERROR_MESSAGE);
							break;

						case -5:	// invalid response
							JOptionPane.showMessageDialog(owner.cfgFrame,
														  errStr.append(": ").append("invalid response").toString(),
														  "save to device failed",
														  JOptionPane.ERROR_MESSAGE);
							break;

						case -6:
							JOptionPane.showMessageDialog(owner.cfgFrame,
														  errStr.append(": ").append("invalid settings").toString(),
														  "save to device failed",
														  JOptionPane.ERROR_MESSAGE);
							break;

						default:
							break;	
					}

				errStr = null;
				// After a failure the user may also request a broadcast search.
				if (JOptionPane.showConfirmDialog(owner.cfgFrame, "do broadcast search to refresh table?") == JOptionPane.YES_OPTION)
					Manager.broadcastSearchFlag = true;
			}
			
			// Every outcome, success or failure, ends by disposing the frame and releasing its
			// state.
			owner.cfgFrame.dispose();
			owner.ConfigFrameGc();
		}

	}

	private class actionHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == editDeviceNameBtn)
			{
				// Only emptiness is checked here; checkSettings later rejects names longer than 14
				// characters.
				String inputDialogValue = JOptionPane.showInputDialog(cfgFrame,
																	  "Please New Device Name: (14 bytes at most)",
																	  deviceInfo.getDeviceName());
				// Null means the dialog was cancelled, which leaves the name unchanged.
				if (inputDialogValue != null)
				{
					if (inputDialogValue.equals(""))
					{	
							JOptionPane.showMessageDialog(cfgFrame, "Deivce Name can't be blank",
														  "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}	
				deviceName.setText(inputDialogValue);
				deviceName.setForeground(Color.blue);
				deviceInfo.setDeviceName(new StringBuffer(inputDialogValue));
				}
			}
			else
			if (e.getSource() == wtFlashBtn)
			{				
				// checkSettings writes all tab values into deviceInfo before the confirm dialog
				// appears, so declining still leaves deviceInfo updated.
				if (checkSettings() == 0)
				{			
					if (JOptionPane.showConfirmDialog(cfgFrame,"Are you sure to save new settings to device?") != JOptionPane.YES_OPTION )
						return;					

					saveToDevice("save progress",
							 	 "save to device...",
							 	 remoteIP_org,
							 	 remoteMAC_org,
							 	 orgPasswd_org);
				}
			}
			else
			if ( e.getSource() == abortBtn )
			{				
				cfgFrame.dispose();
				ConfigFrameGc();
			}
			else
			if (e.getSource() == savetoFileBtn)
			{	
				// Export validates first, so the file receives the tab values that were just
				// copied into deviceInfo.
				if (checkSettings() != 0)
					return;

				// Manager keeps the last chosen file, so the dialog reopens where the previous
				// export went.
				fileChooser.setCurrentDirectory(Manager.saveCfgFile);
				if (fileChooser.showSaveDialog(cfgFrame) == JFileChooser.CANCEL_OPTION)
				{
					return;
				}

				Manager.saveCfgFile = fileChooser.getSelectedFile();
							
				if (SavetoFile.Save(Manager.saveCfgFile, deviceInfo) != 0)
				{					
	 				JOptionPane.showMessageDialog(cfgFrame, "Save to file failed", "Error", JOptionPane.ERROR_MESSAGE);
				}
				else 
				{					
	 				JOptionPane.showMessageDialog(cfgFrame, "Save to file finished", "Finished", JOptionPane.INFORMATION_MESSAGE) ;
				}
			}
			else
			if (e.getSource() == importBtn)
			{				
				String detStr = null;
				DeviceSettings tempDeviceInfo = null;

				fileChooser.setCurrentDirectory(Manager.impCfgFile);				
				if (fileChooser.showOpenDialog(cfgFrame) == JFileChooser.CANCEL_OPTION)
				{					
					return ;
				}

				detStr = fileChooser.getSelectedFile().getAbsolutePath();

				// The suffix check is case-sensitive; for example, cfg.TXT is rejected.
				if (detStr == null || detStr.equals("") ||
					!detStr.substring(detStr.length() - 4).equals(".txt"))
				{
					JOptionPane.showMessageDialog(cfgFrame, ".txt file needed",
												  "Error", JOptionPane.ERROR_MESSAGE);
					detStr = null;
					return;
				}
				
				detStr = null;

				Manager.impCfgFile = fileChooser.getSelectedFile();
				tempDeviceInfo = new DeviceSettings();				

				// A negative result is treated as an unrecognized file and leaves the tabs as they
				// were.
				if (importSettings.importCfg(Manager.impCfgFile, tempDeviceInfo, deviceInfo) < 0)
				{
	 				JOptionPane.showMessageDialog(cfgFrame, "file can't be  recognized",
										  		  "Error", JOptionPane.ERROR_MESSAGE);
				}
				else
				{	
					// Only the three fixed tabs are refreshed; weTab does not receive the imported
					// values.
					deviceName.setText(tempDeviceInfo.getDeviceName());
					basicTab.updateDeviceInfo(tempDeviceInfo);
					opmodeTab.updateDeviceInfo(tempDeviceInfo);
					acTab.updateDeviceInfo(tempDeviceInfo);
				}				
			
				tempDeviceInfo = null;
			}
		}
			
	}
	
	/**
	 * Returns 0 only when all three tabs accept their values and the name is 1 to 14 characters
	 * long. The first failing tab stops the check, so later tabs are not copied into deviceInfo.
	 */
	private int checkSettings()
	{
		if (basicTab.setDeviceInfo(deviceInfo) != 0)
			return -1;

		if (opmodeTab.setDeviceInfo(deviceInfo) != 0)
			return -1;

		if (acTab.setDeviceInfo(deviceInfo) != 0)
			return -1;	

		StringBuffer nameStr = null;		
				
		// Length is counted in Java chars; for example, a 15-character name brings up this dialog
		// and the method returns -1.
		if (deviceName.getText().equals("") ||
			deviceName.getText().length() > 14)
			JOptionPane.showMessageDialog(cfgFrame, "invalid device name", "Error", JOptionPane.ERROR_MESSAGE);
		else
		{
			nameStr = new StringBuffer(deviceName.getText());
			deviceInfo.setDeviceName(nameStr);
			return 0;
		}
		
		return -1;
	}
}
