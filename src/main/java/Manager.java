/*
 * Swing utility that finds networked devices by UDP broadcast, by a single IP or by an IP range,
 * and lists up to 100 of them in a nine-column table. From that table the user can open a
 * configuration window, reboot a device, or upgrade its firmware over a serial port. main builds
 * the window on the event thread, and managerInit starts a 500 ms Swing Timer whose TimerListener
 * polls static flags set by buttons, menus and worker threads: broadcastSearchFlag, monitorBegin,
 * monitorEn and monitorStart. Each long operation shows a progress popup, waits until it is on
 * screen, then runs on its own Thread, which closes the popup when done. select_item holds the
 * MACs whose configuration is open, and monitor mode probes every listed IP each refresh period.
 */
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import se.datadosen.component.RiverLayout;

/**
 * Nearly all state is static; the single instance is handed to NetCfg.init and to the config,
 * reboot and upgrade threads, and it carries the instance methods that use the selectedXxx fields.
 */
public class Manager implements mgrEvent
{
	/* panels */
	private static JFrame frame = null;
	/**
	 * Its left component is either the configuration menu or the monitor menu, and the click
	 * handlers compare getLeftComponent against the two scroll panes to tell which mode is active.
	 */
	private static JSplitPane splitPane =null;
	private static JPanel functionBtn = null;
	private static JPanel mainPanel = null;
	
	/* Menu at the left hand side */
	private static JList cfg_menuList = null;
	private static JList mnt_menuList = null;

	
	/* two scrollPane */
	private static JScrollPane tablescrollPane=null;
	private static JScrollPane messagescrollPane=null;
	
	/* Scroll pane of the menu */
	private static JScrollPane cfg_menuListScrollPane = null;
	private static JScrollPane mnt_menuListScrollPane = null;
	
	/* text box show messages from devices */
	private static JTextArea show_message = null;
	
		
	/* panel size */
	private static int w_panel;
	private static int h_panel;
	
	/* Device table */
	private static JTable deviceTable;
	
	/* function buttons */
	private static JButton exit=null;
	private static JButton config=null;
	private static JButton monitor=null;
	
	/**
	 * Holds the last IP string accepted by "Search by IP" and pre-fills the next input dialog; it
	 * is only overwritten after a valid entry has started a search.
	 */
	private static StringBuffer searchByIPstr = null;
	
	/**
	 * Filled in managerInit with 18 rows; column 0 holds an Integer and column 1 the matching
	 * model name string.
	 */
	public static Object[][] projectList = null;
	
	/* broadcast address of the searches, from the system property manager.broadcast */
	public static final String broadcastAddr = System.getProperty("manager.broadcast", "255.255.255.255");
	
	private static Timer runTimer = null;
	/**
	 * Set by the startup runnable in main and by the reboot and upgrade threads after success;
	 * TimerListener clears it on its next tick and starts a broadcast search unless monitoring is
	 * on.
	 */
	public static boolean broadcastSearchFlag = false;
	
	
	/**
	 * These public static file holders are only reset here (the first three) in ManagerGc.
	 */
	public static File fileCvtInputDir = null;
	public static File fileCvtOutputDir = null;
	
	public static File uploadWebFile = null;
	
	public static File saveCfgFile = null;
	public static File impCfgFile = null;
	
	/* selected ones */
	public static String[] select_item = null;
	/**
	 * One flag per table row, true when that row's MAC is in select_item; update_select_row
	 * recomputes it and the renderer paints flagged rows green.
	 */
	private static boolean[] select_row = null;
	
	
	/* popup menu on the device table */
	private static JPopupMenu popupMenu_se = null;
	private static JMenuItem seRebootMI;
	
	
	
	/* for mouse click operation */
	private String selectedIP = null;
	/**
	 * Together with selectedIP, filled from the selected table row by getSelectedInfo; the click
	 * and menu handlers reset these fields to null in finally blocks so a later action never
	 * reuses stale values.
	 */
	private String selectedMAC = null;
	private String selectedModel = null;
	private String selectedPasswdEn = null;
	/**
	 * Set by showPasswordDialog; it stays null when the device has no password, and that null
	 * reaches gotoConfig or gotoReboot as the password.
	 */
	private String passwordData = null;
	
	
	/**
	 * Built once in managerInit and reused for every upgrade; popUp re-adds its components each
	 * time.
	 */
	private static upgradeDlg upgrade_dlg = null;
	
	
	/**
	 * searchDeviceThread spins until this is false, clears it, and closes the progress popup
	 * afterwards only if it is still false; monitorThread skips a probe round while it is true.
	 */
	public static volatile boolean prgCancelFlag;
	
	/**
	 * Counted in 500 ms timer ticks, not seconds; the refresh-rate menu stores the user's seconds
	 * times two.
	 */
	private static int refreshRate;
	private static int refreshRate_count;
	/**
	 * True while monitor mode runs; the renderer then colours rows by alive_status, and
	 * monitorThread loops only while it stays true.
	 */
	private static volatile boolean monitorEn;
	/**
	 * Set by TimerListener each time the refresh period elapses, and cleared by monitorThread when
	 * it begins a probe round.
	 */
	private static volatile boolean monitorStart; 
	/**
	 * True when no monitor thread is running; monitor() sets it false and the thread sets it true
	 * as it exits, so the timer can tell when a new thread may start.
	 */
	private static volatile boolean monitorThreadStop;
	/**
	 * Request flag raised by the Monitor button; TimerListener acts on it only once
	 * monitorThreadStop is true.
	 */
	private static volatile boolean monitorBegin;
	
	/**
	 * Per-row reachability from the last monitor probe, indexed like the table rows; false rows
	 * are painted red in monitor mode.
	 */
	private static boolean alive_status[];	
	
	
	/**
	 * Used by the device-table handler to show a wait cursor before opening the network
	 * configuration dialog.
	 */
	public void mgrChangeCursor(int cursorType)
	{
		Cursor c =  new Cursor(cursorType);
		
		frame.setCursor(c);
		c = null;
	}
	
	/**
	 * Removes the MAC from the open-configuration set, which turns its row back from green to
	 * black via update_select_row.
	 */
	public void mgrClearup(String s)
	{
        clear_selectItem( s );
	}
	
	
	
	/* initialize for manager */
	private void managerInit()
	{
		actionHandler action = null;
		mouseHandler_menuList menuListMouseHandler = null;
		
		
		// Monitoring starts off with no thread running; refreshRate 4 means a probe round every 5
		// ticks, since the timer fires when the count exceeds the rate.
		monitorEn = false;
		monitorStart = false;
		monitorBegin = false;
		monitorThreadStop = true;
		refreshRate_count = 0;
		refreshRate = 4;
		
		prgCancelFlag = false;
		// All three arrays have 100 slots, matching the 100 fixed rows of MyTableModel, so row
		// indexes can be used directly.
		select_item = new String[100];
		select_row = new boolean[100];
		alive_status = new boolean[100];
		
		// Every row starts as alive so that nothing is painted red before the first probe round.
		for(int i = 0 ; i< alive_status.length ; i++)
		{
			alive_status[i] = true;
		}
		
		// The empty second entry is a blank spacer row, the same pattern setCfgMenu uses.
		String[] mntItems = {
		         "Refresh rate  ",
		          ""};
		
		
		/* function buttons */
		functionBtn = new JPanel();
		functionBtn.setLayout(new RiverLayout());
		
		action = new actionHandler();
		
		exit = new JButton("Exit");
		exit.addActionListener(action);
		config = new JButton("Configuration");
		config.addActionListener(action);
		monitor = new JButton("Monitor");
		monitor.addActionListener(action);
		
		
		
		functionBtn.add(exit);
		functionBtn.add(config);
		functionBtn.add(monitor);
		
		functionBtn.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		/* set mouse_menu handle */
		menuListMouseHandler = new mouseHandler_menuList();
		
		/* set menu items at the left-hand panel */
		cfg_menuList = new JList();
		// setCfgMenu calls setListData on cfg_menuList, so the list must be created before this
		// call.
		setCfgMenu(null, 0);
		
		cfg_menuList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cfg_menuList.setSelectedIndex(0);
		cfg_menuListScrollPane = new JScrollPane(cfg_menuList);
		cfg_menuList.addMouseListener(menuListMouseHandler);
		
		
		mnt_menuList = new JList(mntItems);
		mnt_menuList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mnt_menuList.setSelectedIndex(0);
		mnt_menuListScrollPane = new JScrollPane(mnt_menuList);
		mnt_menuList.addMouseListener(menuListMouseHandler);
		
		/* the right-hand panel */	
		deviceTable = new JTable(new MyTableModel());
			
		/* set table properties */
		TableCellRenderer renderer = new MyTableCellRenderer();
		// The bound of 9 must equal the column count of MyTableModel, or getColumn would throw.
		for(int i=0;i<9;i++)
			deviceTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
		
		deviceTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		deviceTable.getColumnModel().getColumn(2).setPreferredWidth(90);
		deviceTable.getColumnModel().getColumn(3).setPreferredWidth(70);
		deviceTable.getColumnModel().getColumn(4).setPreferredWidth(70);
		deviceTable.getColumnModel().getColumn(5).setPreferredWidth(70);
		deviceTable.getColumnModel().getColumn(6).setPreferredWidth(40);
		deviceTable.getColumnModel().getColumn(8).setPreferredWidth(50);
		
		/* set properties of deviceTable */
		deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		deviceTable.setPreferredScrollableViewportSize(new Dimension(500, 367));
		// The handler selects rows on right press, opens configuration on double click and shows
		// the reboot popup on right click.
		deviceTable.addMouseListener(new mouseHandler_deviceTab());
		
		
		/* create the scroll pane and add the deviceTable */
		tablescrollPane = new JScrollPane(deviceTable);
		
		
		show_message = new JTextArea(5,5);
		show_message.setEditable(false);
		messagescrollPane = new JScrollPane(show_message);
		
		/* add panel to contain the table and messages from devices */
		mainPanel = new JPanel();
		mainPanel.setLayout(new RiverLayout());
		mainPanel.add("hfill",this.tablescrollPane);
		
		mainPanel.add("p hfill vfill", this.messagescrollPane);
		
		/* set pane divider */
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,cfg_menuListScrollPane,mainPanel);
		splitPane.setOneTouchExpandable(true);
		// The Config and Monitor buttons reset the divider to this same 125 after swapping the
		// left component.
		splitPane.setDividerLocation(125);
		
		/* set panel height and width */
		w_panel = 925;
		// Also used by createAndShowGUI to centre the frame on screen.
		h_panel = 540;
		
		
		splitPane.setPreferredSize(new Dimension(w_panel, h_panel));
		searchByIPstr = new StringBuffer();
		
		projectList = new Object[18][2];
		projectList[0][0] = new Integer(2561);
		projectList[0][1] = "SE-100M";
		projectList[1][0] = new Integer(2563);
		projectList[1][1] = "ECOV";
		projectList[2][0] = new Integer(2564);
		projectList[2][1] = "Aport-211-S";
		projectList[3][0] = new Integer(2565);
		projectList[3][1] = "WE-200M";
		projectList[4][0] = new Integer(2566);
		projectList[4][1] = "SE-101M";
		projectList[5][0] = new Integer(2567);
		projectList[5][1] = "GM-100";
		projectList[6][0] = new Integer(2569);
		projectList[6][1] = "WE-400M";
		projectList[7][0] = new Integer(2571);
		projectList[7][1] = "MATRIX-500";
		projectList[8][0] = new Integer(2573);
		projectList[8][1] = "WE-201M";
		projectList[9][0] = new Integer(2574);
		projectList[9][1] = "MATRIX-400";
		projectList[10][0] = new Integer(2579);
		projectList[10][1] = "SE-110S";
		projectList[11][0] = new Integer(2580);
		projectList[11][1] = "BWS-136";
		projectList[12][0] = new Integer(2593);
		projectList[12][1] = "EX-9486-L";
		projectList[13][0] = new Integer(2596);
		projectList[13][1] = "EX9486-2L";
		projectList[14][0] = new Integer(2576);
		projectList[14][1] = "Aport-211-W";
		projectList[15][0] = new Integer(2583);
		projectList[15][1] = "PP-7000LAN";
		projectList[16][0] = new Integer(2585);
		projectList[16][1] = "Aport-211S";
		projectList[17][0] = new Integer(2592);
		projectList[17][1] = "Aport-211W";
		
		// The Reboot item shares the button ActionListener, which tells it apart by event source.
		popupMenu_se = new JPopupMenu();
		seRebootMI  = new JMenuItem("Reboot");
		seRebootMI.addActionListener(action);
		popupMenu_se.add(seRebootMI);
		
		action = null;
		menuListMouseHandler = null;
		
		// The dialog's constructor uses the static frame as owner, so createAndShowGUI must create
		// frame before calling managerInit.
		upgrade_dlg = new upgradeDlg();
		
		broadcastSearchFlag = false;
		
		// Started last, after every widget it touches exists; it fires on the event thread every
		// 500 ms.
		runTimer = new Timer(500, new TimerListener());
		runTimer.start();

	}

	
	/* storing information read from deviceTable */
	private static class MyTableModel extends  AbstractTableModel{
		/**
		 * Fixed at 100 rows by 9 columns; cells start as null until clearDeviceTab writes "" into
		 * each, and "" is what marks an empty row.
		 */
		private Object[][] data = null;
		private final String[] columnNames;
	
		private MyTableModel(){
			data = new Object[100][9];
			columnNames = new String[]{"Number","Device Name","MAC Address","IP Address","Netmask","Gateway","Password","Model Name","Device Mode"};
		}
		
		
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Always reports 100 rows whether or not devices were found, so unfilled rows show as
		 * blank lines.
		 */
		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

	
		/*
		 * Don't need to implement this method unless your table's
		 * editable.
		 */
		public boolean isCellEditable(int row, int col) {
			// Cells are read-only to the user; the program still changes them through setValueAt.
			return false;
		}

		
		/*
		 * Don't need to implement this method unless your table's
		 * data can change.
		 */
		public void setValueAt(Object value, int row, int col) {
			// Firing the update makes the JTable repaint just that cell after the program writes a
			// result.
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
		
	/* rendering table cell */
	private static class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Monitor mode takes priority: rows are black when alive_status is true and red otherwise,
		 * and the green highlight for an open configuration applies only outside monitor mode.
		 */
		public Component getTableCellRendererComponent
		(JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
		{
		
			Component c = super.getTableCellRendererComponent
			(table,
			value,
			isSelected,
			hasFocus,
			row,
			column);
			
			if(monitorEn)
			{
				if(alive_status[row] == true)
				{
					c.setForeground(Color.BLACK);
				}
				else
				{
					c.setForeground(Color.RED);
				}
				
				return c;

			}
			
			if(!select_row[row])
			{
				
				c.setForeground(Color.BLACK);
			}
			else
			{
				
				c.setForeground(Color.GREEN);
			}
			
			return c;
		}
	}
	
	
	/* handling click on the menu to do the action */
	private class mouseHandler_menuList extends MouseAdapter 
	{
		
		public mouseHandler_menuList(){
			
		}
		
		/**
		 * Dispatches on which menu is in the left pane and on the selected entry's text; blank
		 * spacer entries match no branch and do nothing.
		 */
		public void mouseClicked(MouseEvent e) 
		{
			if (e.getClickCount() > 0) 
			{
				if(splitPane.getLeftComponent() == cfg_menuListScrollPane){
					if(cfg_menuList.getSelectedValue().equals("Broadcast Search"))
					{
						// The menu is reset to the two search entries because the search clears
						// the table, leaving no selected device for "Upgrade".
						setCfgMenu(null, 0);
						searchDevice("Search progress", "broadcast search...", broadcastAddr, false);
						
					}
					else if(cfg_menuList.getSelectedValue().equals("Search by IP"))
					{
						setCfgMenu(null, 0);
						deviceTable.clearSelection();
						// The dialog is pre-filled with the last accepted search string;
						// cancelling returns null and ends the handler.
						String ipAddr = JOptionPane.showInputDialog(frame,"Please input\r\n" + "IP Address(e.g. 192.168.127.254) or\r\n" + "IP Group(start ip:end ip)(e.g. 192.168.1.0:192.168.3.2): ", searchByIPstr);
						if(ipAddr == null)
						{
							return ;
						}
						// checkSearchIPstr returns 1 for a single address, 2 for a start:end
						// range, -1 for a malformed entry and -2 for a range it rejects.
						int searchMode_ret = checkSearchIPstr(ipAddr);
						if(searchMode_ret < 0)
						{
							switch(searchMode_ret)
							{
								case -1:
									JOptionPane.showMessageDialog(frame, "invalid IP address", "Error", JOptionPane.ERROR_MESSAGE);
									break;
									
								case -2:
									JOptionPane.showMessageDialog(frame, "invalid IP group", "Error", JOptionPane.ERROR_MESSAGE);
									break;
									
								default:
									break;
							}
							return ;
						}
						switch(searchMode_ret)
						{
							case 1://search by ip
								searchDevice("Search progress", "search by IP...", ipAddr, false);
								break;
							case 2://search by ip group
								searchDevice("Search progress", "search by IP group...", ipAddr, true);
								break;
							default:
								break;
						}
						searchByIPstr.setLength(0);
						searchByIPstr.append(ipAddr);
						ipAddr = null;
					}
					else if(cfg_menuList.getSelectedValue().equals("Upgrade"))
					{
						try {
							String passwd;
							
							// Fails (non-zero) when no row is selected, the row is empty, or a
							// configuration window is already open for that MAC.
							int ret = getSelectedInfo();
							if(ret != 0){
								return;
							}
							// Only devices whose model name lacks "MATRIX", or has no model, go to
							// serial upgrade; the value passed is the table's password-enabled
							// text, which decides whether the dialog asks for a password.
							if((selectedModel == null)||(selectedModel.indexOf("MATRIX") == -1))
							{
								passwd = selectedPasswdEn;
								gotoSerialUpgrade("Serial upgrade", "upgrade...", selectedIP, selectedMAC, passwd);
							}
						}catch(NullPointerException e_1){
							e_1.printStackTrace();
						}
						finally{
							selectedIP = null;
							selectedMAC = null;
							selectedModel = null;
							selectedPasswdEn = null;
						}
						
					}
				}
				else if(splitPane.getLeftComponent() == mnt_menuListScrollPane)
				{
					if(mnt_menuList.getSelectedValue().equals("Refresh rate  "))
					{
						int rate_count;
						String rate_s = JOptionPane.showInputDialog(frame,"Please input refresh rate: (s)");
						if(rate_s == null)
						{
							return;
						}
						
						// checkInt returns -1 for input it rejects, and that value is treated as
						// invalid here.
						rate_count = GlobalFunc.checkInt(rate_s, -1, -1);
						rate_s = null;
						if(rate_count == -1)
						{
							JOptionPane.showMessageDialog(frame, "invalid data", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Seconds become 500 ms ticks; for 3 s the rate is 6, and since the timer
						// tests ++count > 6, a round starts every 7 ticks, that is every 3.5 s.
						refreshRate = rate_count*2;
					}
				}
				
			}
			
		}
	}
	
	private class mouseHandler_deviceTab extends MouseAdapter
	{
		private int clickCount;
		
		public mouseHandler_deviceTab(){
			
		}
		
		/**
		 * A right press makes Robot send a left press and release at the pointer, so the row under
		 * it is selected before mouseClicked reads the selection for the popup; if Robot cannot be
		 * created the selection stays as it was.
		 */
		public void mousePressed(MouseEvent  e)
		{
			if(SwingUtilities.isRightMouseButton(e))
			{
				try
				{
					Robot robot_m2_m1 = new Robot();
					robot_m2_m1.mousePress(InputEvent.BUTTON1_MASK);
					robot_m2_m1.mouseRelease(InputEvent.BUTTON1_MASK);
					robot_m2_m1 = null;
				}
				catch(AWTException e_m2_m1)
				{
					
				}
				
			}
		}
		
		/**
		 * Acts only in configuration mode; in monitor mode clicks on the table do nothing here.
		 */
		public void mouseClicked(MouseEvent e){
		
			
			try	{
				
				if(splitPane.getLeftComponent() == cfg_menuListScrollPane){
					clickCount=e.getClickCount();
					/* double click */
					if(clickCount==2)
					{
						// isMetaDown is true for the right button, so a right double click is
						// ignored.
						if(e.isMetaDown()){
							return;
						}
						
						int ret = getSelectedInfo();
						if(ret != 0){
							return;
						}
						
						/* If the device is MATRIX, go to network config */
						if((selectedModel != null)&&(selectedModel.indexOf("MATRIX") != -1))
						{
							if(selectedModel.indexOf("MATRIX") != -1)
							{
								// The MAC is marked open before the dialog starts, so its row
								// turns green and getSelectedInfo refuses a second open until
								// mgrClearup removes it.
								add_selectItem(selectedMAC);
								mgrChangeCursor(Cursor.WAIT_CURSOR);
								NetCfg tmpHmtDlg = new NetCfg();
								tmpHmtDlg.init(selectedIP, selectedMAC, Manager.this);
								tmpHmtDlg = null;
							}
							
						}
						else	/* Go to device config */
						{
							String passwd;
							
							// Only a "Yes" in the Password column prompts; otherwise passwordData
							// is null and the login is tried without a password.
							if(selectedPasswdEn.equals("Yes"))	/* is the password enabled ? */
							{
								ret = showPasswordDialog();
								if(ret != 0)
								{
									return;
								}
							}
							passwd = passwordData;
							gotoConfig("Login progress", "login to device...", selectedIP, selectedMAC, passwd);
						}
					}
					else if(clickCount == 1)	
					{
						String[] menuItems = null;
						// The menu is reset first, so a click on an empty row leaves only the two
						// search entries.
						setCfgMenu(null, 0);
						
						if(getSelectedInfo()!=0){
							return;
						}
						
						menuItems = new String[1];
						// Non-MATRIX devices get an "Upgrade" entry, giving the menu six lines
						// including spacers; MATRIX devices get none.
						if((selectedModel == null)||(selectedModel.indexOf("MATRIX") == -1))
						{
							menuItems[0] = new String("Upgrade");
							setCfgMenu(menuItems, 1);
						}
						menuItems = null;
						/* if the mouse right button is pressed */
						if (e.isMetaDown())
						{ 
							if((selectedModel == null)||(selectedModel.indexOf("MATRIX") == -1))
							{
								/* popup menu */
								popupMenu_se.show(e.getComponent(), e.getX(), e.getY());
							}
						}
						
					}
				}
			}
			//JTable related exceptions
			catch(IllegalArgumentException e_DT_2)
			{
				e_DT_2.printStackTrace();
			}
			catch(NullPointerException e_DT_1){
				e_DT_1.printStackTrace();
			}
			finally{
				selectedIP = null;
				selectedMAC = null;
				selectedModel = null;
				selectedPasswdEn = null;
				passwordData = null;
			}
		}
	}

	/**
	 * The text is split at the first ':', and each half must pass GlobalFunc.checkIPaddr; a range
	 * returns -2 when ipStr2long gives a start of 0 or less or a start above the end.
	 */
	private int checkSearchIPstr(String ipStr)
	{
		String startIP = null;
		String endIP = null;
		int ret = 0;
		
		// An empty entry is rejected at once, before any parsing.
		if(ipStr.equals(""))
		{
			return -1;
		}
		
		//check ':'
		ret = ipStr.indexOf(':');
		if(ret != -1)
		{
			try
			{
				//check ip addr
				startIP = ipStr.substring(0, ret);
				endIP = ipStr.substring(ret+1, ipStr.length());
				
				if((GlobalFunc.checkIPaddr(startIP) != 0)||(GlobalFunc.checkIPaddr(endIP) != 0))
				{
					return -1;
				}
				long tmpL1 = GlobalFunc.ipStr2long(startIP);
				long tmpL2 = GlobalFunc.ipStr2long(endIP);
				
				if((tmpL1 <= 0)||(tmpL1 > tmpL2))
				{
					return -2;
				}
				
			}catch(IndexOutOfBoundsException e){
				startIP = null;
				endIP = null;
				return -1;
			}
			return 2;//search by ip group
		}
		
		// Without a colon the whole text must be one valid address.
		if(GlobalFunc.checkIPaddr(ipStr) == 0)
		{
			return 1;//search by single ip
		}
		else
		{
			return -1;
		}
	}
	
	/* initializing the GUI */
    private static void createAndShowGUI() 
    { 	
    	// frame is created before managerInit because the upgrade dialog built there uses it as
    	// owner, and functionBtn and splitPane exist only after managerInit.
    	Manager manager = null;
    	
    	Container c = null;
    	
    	JFrame.setDefaultLookAndFeelDecorated(true);
    	
    	//Create and set up the window.
        frame = new JFrame("Search & Configurate Utility  v2.10b");
        
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        // Clears the static references before exiting; EXIT_ON_CLOSE is also set on the frame.
        frame.addWindowListener(new WindowAdapter(){
	    	 public void windowClosing(WindowEvent e){
    	    		 ManagerGc();
    	    		 
    	    		 System.gc();
    	    		 System.exit(0);
	    	 }

    	     } );
        
	    manager = new Manager();
        manager.managerInit();
        // The instance stays reachable through the inner-class listeners it registered, since each
        // non-static inner class holds a reference to Manager.this.
        manager = null;
        /* add widgets to container */
        c = frame.getContentPane();
        c.setLayout(new RiverLayout());
        c.add("hfill",functionBtn);
        c.add("br vfill hfill",splitPane);
	    
        //Display the window.
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        int srw_w=(int)size.getWidth();
        int srw_h=(int)size.getHeight();
        // Centres on the fixed 925x540 size rather than the packed size; on a 1920x1080 screen the
        // origin is (497, 270).
        frame.setLocation((srw_w-w_panel)/2, (srw_h-h_panel)/2);
        size = null;
        
        c = null;
        
        frame.pack();
        frame.setVisible(true);
        
      
    }
    /* this is the application entry point */
    public static void main(String[] args)
    {
        //Schedule a job for the event dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            // Runs on the event dispatch thread, so createAndShowGUI and the flag write happen
            // before the timer's next tick can read broadcastSearchFlag.
            public void run() {
                createAndShowGUI();
                
            	// The first broadcast search is triggered only once the table is on screen. The
            	// flag set below is picked up by the next tick of the 500 ms timer that
            	// managerInit started.
            	while(!deviceTable.isShowing())
            	{
            		
            	}
            	
            	broadcastSearchFlag = true;
            }
        });
        
        
    }

    
    
    
    /* for the menu buttons */
    private class actionHandler implements ActionListener 
    {
	    public void actionPerformed(ActionEvent e) 
		{
    	
	    	if ((e.getSource() == exit)) 
	    	{
	    	    System.gc();
	    		System.exit(0);
	    	    
	    	}  
	    	else if((e.getSource() == config))
	    	{
	    		// Clearing monitorEn ends the monitor thread's loop; the thread then sets
	    		// monitorThreadStop so monitoring can be restarted later.
	    		monitorEn = false;
	    		monitorStart = false;
	    		monitorBegin = false;
	    		refreshRate_count = 0;
	    		// The current left component is removed before the configuration menu is installed
	    		// in its place.
	    		splitPane.remove(splitPane.getLeftComponent());
	    		setCfgMenu(null, 0);
	    		cfg_menuList.setSelectedIndex(0);
	    		splitPane.setLeftComponent(cfg_menuListScrollPane);
	    		splitPane.setDividerLocation(125);
	    		
	    		deviceTable.clearSelection();
	    	}
	    	else if((e.getSource() == monitor))
	    	{
	    		splitPane.remove(splitPane.getLeftComponent());
	    		splitPane.setLeftComponent(mnt_menuListScrollPane);
	    		splitPane.setDividerLocation(125);
	    		
	    		deviceTable.clearSelection();
	    		// Monitoring does not start here; TimerListener starts the thread on a later tick,
	    		// once no earlier monitor thread is still running.
	    		monitorBegin = true;
	    	}
	    	else if(e.getSource() == seRebootMI)
	    	{
	    		try{
				    String passwd;

				    // Reboot only applies in configuration mode, where the popup is shown.
				    if(splitPane.getLeftComponent() != cfg_menuListScrollPane){

				    	return;
				    }
				    
			    	int ret = getSelectedInfo();
			    	if(ret != 0){

			    		return;
			    	}
			    	
		    		{
		    			int ret_1 = -1;
		    			
		    			// passwd first holds the password-enabled flag text and is then replaced
		    			// by the typed password, or null when none was asked for.
		    			passwd = selectedPasswdEn;
		    			
		    			if((selectedModel == null)||(selectedModel.indexOf("MATRIX") == -1))
			    		{
		    				if(passwd.equals("Yes"))	/* is the password enabled ? */
				    		{
				    			ret_1 = showPasswordDialog();
				    			if(ret_1 != 0)
				    			{
				    				return;
				    			}
				    		}

				    		passwd = passwordData;
				    		gotoReboot("reboot progress", "login to device...", selectedIP, selectedMAC, passwd);
			    		}
		    			
		    			
		    		}
				
			    }	catch(NullPointerException E){
				E.printStackTrace();
			    }
			    finally{
				selectedIP = null;
				selectedMAC = null;
				selectedModel = null;
				selectedPasswdEn = null;
				passwordData = null;
			    }	

			    
	    		
	    	}

	    }
	}
	/* setting menu items on the left hand side */
	public static void setCfgMenu(String[] item_menu, int item_count)
	{
		String[] menuItems;
		int i;
		// Each entry is followed by a blank spacer; for item_count 1 the list has 6 lines:
		// "Broadcast Search", "", "Search by IP", "", the item, "". item_menu may be null only
		// when item_count is 0.
		menuItems = new String[item_count*2+4];
		
		i = 0;
		menuItems[i++] = "Broadcast Search";
		menuItems[i++] = "";
		menuItems[i++] = "Search by IP";
		menuItems[i++] = "";
		
		for(int j = 0;j < item_count;j++)
		{
			menuItems[i++] = item_menu[j];
			menuItems[i++] = "";
		}

		cfg_menuList.setListData(menuItems);
		menuItems = null;
	}
	
	/* set to empty */
	private static void clearDeviceTab()
	{
		// Writes "" into all 900 cells; updateDeviceTab and monitorThread take the first "" as the
		// end of the list.
		int i, j;
		for(i=0;i<100;i++)
		{ 
			for(j=0;j<9;j++)
			{
				deviceTable.setValueAt("", i, j);
			}
		}
	}
	
	/* start searching your devices */
	private static void searchDevice(String title, String message, String ipAddr, boolean ipGroupFlag)
	{
		searchDeviceThread searchThread = null;
		MgrMonitorProgress progress;
			
		
		// Clears selection, rows and the Upgrade entry before searching, so the new results fill
		// the table from row 0.
		deviceTable.clearSelection();
		clearDeviceTab();
		setCfgMenu(null, 0);
		
		progress = new MgrMonitorProgress(frame, title);
		progress.progressPopup(message);
		// The search thread starts only after the progress popup is on screen, so its close call
		// cannot come before the popup appears.
		while(progress.isShowing() != true)
		{
			
			/* wait for popup */
			Thread.yield();
		}
		searchThread = new searchDeviceThread(ipAddr, ipGroupFlag);
		searchThread.start();
	}
	
	private static class searchDeviceThread extends Thread
	{
		String th_ipaddr = null;
		boolean th_ipGroupFlag;
		int ret;
		
		public searchDeviceThread(String strIP, boolean flag)
		{
			th_ipaddr = strIP;
			th_ipGroupFlag = flag;
		}
		
		/**
		 * Waits out any earlier cancelled search still marked in prgCancelFlag before starting
		 * this one.
		 */
		public void run()
		{	
			while(prgCancelFlag){
				
			}
			prgCancelFlag = false;
			// The second argument chooses range mode, with th_ipaddr holding "start:end".
			ret = UdpCmd.udpSearchDevice(th_ipaddr, th_ipGroupFlag);
			th_ipaddr = null;
			
			//search never been canceled
			if(prgCancelFlag == false)
			{
				MgrMonitorProgress.close();
			}
			
			prgCancelFlag = false;
			
			
		}
	}
	
	/**
	 * objData holds 8 values copied into columns 1 to 8, with objData[1] being the MAC compared
	 * against column 2; a MAC already listed adds no row.
	 */
	public static void updateDeviceTab(Object[] objData)
	{
		int i, j;
		boolean known_host = false;
		
		for(i=0;i<100;i++)
		{
			// Stops at the first empty row, since rows are filled from the top without gaps.
			if(deviceTable.getValueAt(i,0).equals("")){
				break;
			}
			if (deviceTable.getValueAt(i,2).equals(objData[1])) 
			{
				known_host = true;
			}
		}
		
		if(known_host == false)	
		{
			for(i=0;i<100;i++)
			{
				if(deviceTable.getValueAt(i,0).equals(""))
				{
					// Column 0 gets the 1-based row number; with rows 0 and 1 filled, a new device
					// goes to row 2 and is numbered "3". When all 100 rows are full nothing is
					// added.
					deviceTable.setValueAt(Integer.toString(i+1), i, 0);
					for(j=0;j<8;j++)
					{
						deviceTable.setValueAt(objData[j], i, j+1);
					}
					break;
				}
			}
		}
		
		objData = null;
		
		/* update the selected rows */
		update_select_row();

		

	}
	
	private void gotoConfig(String title, String message, String ipaddr, String mac, String passwd)
	{
		MgrMonitorProgress progress;
		gotoConfigThread configThread = null;
		
		progress = new MgrMonitorProgress(frame, title);
		progress.progressPopup(message);
		// Same popup-first order as searchDevice, so the thread's close call follows the popup's
		// appearance.
		while(progress.isShowing() != true)
		{
			/*wait for popup*/
			Thread.yield();
		}
		configThread = new gotoConfigThread(this, ipaddr, mac, passwd);
		configThread.start();
	}
	
	static class gotoConfigThread extends Thread
	{
		String th_ipaddr = null;
		String th_mac = null;
		String th_passwd = null;
		DeviceSettings deviceInfo = null;
		int ret;
		ConfigFrame configFrame = null;
		StringBuffer errStr = null;
		Manager manager = null;
		
		public gotoConfigThread(Manager man, String ipaddr, String mac, String passwd)
		{
			manager = man;
			th_ipaddr = ipaddr;
			th_mac = mac;
			if(passwd != null)
			{
				th_passwd = passwd;
			}
		}
		
		/**
		 * Logs in and fills deviceInfo; on 0 it opens the configuration window and marks the MAC
		 * open, otherwise it shows an error chosen by the return code.
		 */
		public void run()
		{
			deviceInfo = new DeviceSettings();

			
			ret = TcpCmd_NIO.loginToDevice(th_ipaddr, th_mac, th_passwd, deviceInfo);	
			// Address and password are dropped right after login; th_mac is kept because
			// add_selectItem still needs it.
			th_ipaddr = null;
			th_passwd = null;
			
			System.out.println("loginToDevice ret: " + ret);
			
			if(ret == 0)
			{
				configFrame = new ConfigFrame(deviceInfo);
				configFrame.ConfigFrameInit();
				MgrMonitorProgress.close();
				System.out.println("MgrMonitorProgress.close");
				configFrame.createAndShowGUI(frame);
				
				//set selected
				manager.add_selectItem(th_mac);
			}
			else
			{
				MgrMonitorProgress.close();
				deviceInfo.gc();
				
				errStr = new StringBuffer();
				// The popup's last status text is read after close and used as a prefix for the -3
				// and -5 messages; -2 and unlisted codes show nothing.
				errStr.append(MgrMonitorProgress.get_Message());
				switch(ret)
				{
				case -1:
					JOptionPane.showMessageDialog(frame, "connect to device failed", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -3:
					JOptionPane.showMessageDialog(frame, errStr + ": failed", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -4:
					JOptionPane.showMessageDialog(frame, "wrong password", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -5:
					JOptionPane.showMessageDialog(frame, errStr + ": invalid response", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				default:
					break;
				}
				errStr = null;
			}
			
			th_mac = null;
			deviceInfo = null;
		}
	}
	
	
	private static class TimerListener implements ActionListener {
	    /**
	     * Each tick handles a pending broadcast search first, then advances the monitor period,
	     * then starts monitoring if it was requested.
	     */
	    public void actionPerformed(ActionEvent evt) { 
	    	if(broadcastSearchFlag)
	    	{
	    		System.out.println("broadcastSearchFlag");
	    		
	    		broadcastSearchFlag = false;
	    		
	    		/* only search while the monitor is disabled */
	    		if(monitorEn == false)
				{
	    			// A search request made during monitoring is dropped, because the flag was
	    			// cleared just above.
	    			searchDevice("Search progress", "broadcast search...", broadcastAddr, false);
				}
	    	}
	    	
    		if(monitorEn == true)
    		{
    			// The count is incremented before comparing; with the default rate 4 it reaches 5
    			// on the fifth tick, so probe rounds start every 2.5 s.
    			if(++refreshRate_count > refreshRate)
    			{
    				refreshRate_count = 0;
    				monitorStart = true;
    			}
    		}	
    		
    		// Waiting for monitorThreadStop keeps a second monitor thread from starting while an
    		// earlier one is still leaving its loop.
    		if( (monitorBegin == true)&&(monitorThreadStop == true) )
    		{
    			monitorBegin = false;
    			// monitorEn is set before monitor() so the new thread's while loop runs.
    			monitorEn = true;
	    		monitorStart = false;
	    		refreshRate_count = 0;
	    		monitor();
    		}
    		
	    }
	}
	
	
    /**
     * Nulls the static widget and data references just before System.exit in the window-closing
     * handler.
     */
    private static void ManagerGc()
    {
    	
    	frame = null;
    	splitPane = null;
    	functionBtn = null ;
    	mainPanel = null;
    	cfg_menuList = null;

    	mnt_menuList = null;

    	tablescrollPane=null;
    	messagescrollPane=null;
    	
    	cfg_menuListScrollPane = null;
    	mnt_menuListScrollPane = null;

    	deviceTable = null;
    	
    	exit=null;
    	config=null;
    	monitor=null;
    	searchByIPstr = null;
    	projectList = null;

    	runTimer = null;
    	    	
    	fileCvtInputDir = null;
    	fileCvtOutputDir = null;
    	uploadWebFile = null;
    	
    }
    
    
    /**
     * Returns 0 with selectedIP, selectedMAC, selectedModel and selectedPasswdEn filled; any
     * failure returns -1, including a message when the device's configuration is already open.
     */
    private int getSelectedInfo()
    {
    	int selectedRow;
    	int col;
    	
    	selectedIP = null;
    	selectedMAC = null;
    	selectedModel = null;
    	selectedPasswdEn = null;
    	
    	try
    	{
	    	// With no selection this is -1, and the cell read below then throws
	    	// ArrayIndexOutOfBoundsException, caught as -1.
	    	selectedRow = deviceTable.getSelectedRow();	
			// Columns are looked up by header name, so the reads still hit the right data if the
			// user drags columns into a new order.
			col = deviceTable.getColumnModel().getColumnIndex("IP Address");
			selectedIP = deviceTable.getValueAt(selectedRow, col).toString();
		
			col = deviceTable.getColumnModel().getColumnIndex("MAC Address");
			selectedMAC = deviceTable.getValueAt(selectedRow, col).toString();
			
			if((selectedRow < 0)||(selectedIP == null)||(selectedMAC == null)||
			 (selectedIP.equals(""))||(selectedMAC.equals("")))
			{
				return -1;
			}
			
			if(this.is_selectItem(selectedMAC))
			{
				JOptionPane.showMessageDialog(frame, "Configuration Utility has been opened for this device", "Information", JOptionPane.INFORMATION_MESSAGE);
				return -1;
			}
			col = deviceTable.getColumnModel().getColumnIndex("Model Name");
			// The model cell is null-checked because selectedModel null is a valid state that
			// callers treat as a non-MATRIX device.
			Object obj = deviceTable.getValueAt(selectedRow, col);
			if(obj != null)
			{
				selectedModel = obj.toString();	
			}
			else{
				selectedModel = null;
			}
			obj = null;
			
			col = deviceTable.getColumnModel().getColumnIndex("Password");
			selectedPasswdEn = deviceTable.getValueAt(selectedRow, col).toString();

	    }
    	catch(IllegalArgumentException e){
    		e.printStackTrace();
    		return -1;
    	}
    	catch(NullPointerException e){
    		e.printStackTrace();
    		return -1;
		}
    	catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
			return -1;
		}
    	
		return 0;
	    	
    }

    
    /**
     * Returns 0 only when OK is pressed with a non-empty password; Cancel or a blank entry returns
     * -1, and a blank entry also shows an error.
     */
    private int showPasswordDialog()
    {
    	int i = 0;
    	int ret = -1;
    	String message = "Enter password:";
    	passwordData = null;
    	
    	JPasswordField passwordField=new JPasswordField();
    	Object msgObj[]={message,passwordField};
    	int infoType=JOptionPane.OK_CANCEL_OPTION;
    	i=JOptionPane.showConfirmDialog(frame, msgObj,"input",infoType);
    	message = null;
    	msgObj = null;
    	if(i==JOptionPane.OK_OPTION)
    	{
		    char[] password = passwordField.getPassword();
		    // passwordData keeps the typed text even when it is blank, but callers go on only when
		    // the result is 0.
		    passwordData = new String(password);
		
		    password = null;
		    
		   if(!passwordData.equals(""))
		   {
			   ret = 0;
		   }
		   else
		   {
			   JOptionPane.showMessageDialog(frame, "password can't be blank", "Error", JOptionPane.ERROR_MESSAGE);
		   }
		   
    	}
    	passwordField = null;
    	
    	return ret;
	
    }
	
	/**
	 * Stores the MAC in the first free slot and repaints the highlights; duplicates are not
	 * checked here, because getSelectedInfo already refuses a device whose MAC is present, and
	 * when all 100 slots are used nothing is stored.
	 */
	private void add_selectItem(String mac)
	{
		try
		{
			for(int i = 0;i<select_item.length;i++)
			{
				if( select_item[i] == null )
				{
					select_item[i] = new String(mac);
					break;
				}
			}
			update_select_row();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes only the first matching slot, then recomputes the row highlights.
	 */
	public static void clear_selectItem(String mac)
	{
		try
		{
			for(int i = 0;i<select_item.length;i++)
			{
				if( select_item[i] == null )
				{
					continue;
				}

				if( select_item[i].equals(mac) )
				{
					select_item[i] = null;
					break;
				}
			}
			update_select_row();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Linear search over the slots, skipping empty ones.
	 */
	private static boolean is_selectItem(String mac)
	{
		boolean ret = false;
		try
		{
			for(int i = 0;i<select_item.length;i++)
			{
				if( select_item[i] == null )
				{
					continue;
				}

				if( select_item[i].equals(mac) )
				{
					ret = true;
					return ret;
				}
			}
			return ret;
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			ret = false;
			return ret;
		}
		finally
		{
			return ret;
		}
	}

	
	/**
	 * Rebuilds the flags for all 100 rows from the MAC column and repaints so the renderer picks
	 * them up; every MAC cell must be non-null for toString.
	 */
	private static void update_select_row()
	{
		int col;
		col = deviceTable.getColumnModel().getColumnIndex("MAC Address");
		
		for(int i = 0;i< select_row.length;i++)
		{
			select_row[i] = false;
			if( is_selectItem(deviceTable.getValueAt(i,col).toString()) )
			{
				select_row[i] = true;
			}
		}
		deviceTable.repaint();
	}

	private void gotoReboot(String title, String message, String ipaddr, String mac, String passwd)
	{
		MgrMonitorProgress progress;
		gotoRebootThread rebootThread = null;
		
		progress = new MgrMonitorProgress(frame, title);
		progress.progressPopup(message);
		while(progress.isShowing() != true)
		{
			/*wait for popup*/
			Thread.yield();
		}
		// Same popup-first order as the other workers.
		rebootThread = new gotoRebootThread(this, ipaddr, mac, passwd);
		rebootThread.start();
	}
	
	static class gotoRebootThread extends Thread
	{
		String th_ipaddr = null;
		String th_mac = null;
		String th_passwd = null;
		int ret;
		Manager manager;
		
		public gotoRebootThread(Manager man, String ipaddr, String mac, String passwd)
		{
			this.manager = man;
			th_ipaddr = ipaddr;
			th_mac = mac;
			if(passwd != null)
			{
				th_passwd = passwd;
			}
		}
		
		public void run()
		{
			// Sends the "$SYCR" mode string to the device; 0 offers a new broadcast search through
			// broadcastSearchFlag, -1 shows an error, and other codes show nothing.
			ret = TcpCmd_NIO.changeMode(th_ipaddr, th_mac, th_passwd, "$SYCR");
			th_ipaddr = null;
			th_passwd = null;
			th_mac = null;
			MgrMonitorProgress.close();
			
			switch(ret)
			{
			case 0:
				if(JOptionPane.showConfirmDialog(frame, "device rebooting now.\r\ndo broadcast search to refresh table?") == JOptionPane.YES_OPTION)
				{
					broadcastSearchFlag = true;
				}
				break;
			case -1:
				JOptionPane.showMessageDialog(frame, "reboot device failed", "Error", JOptionPane.ERROR_MESSAGE);
				break;
			default:
				break;
			}
		}
	}
	
	
	private void gotoSerialUpgrade(String title, String message, String ipaddr, String mac, String passwd)
	{
		MgrMonitorProgress progress;
		gotoUpgradeThread upgradeThread = null;

		try
		{
			// The upgrade is refused on any OS whose name does not begin with "Windows"; a
			// SecurityException from reading the property is reported below.
			String os = System.getProperty("os.name");
			
			if(os.startsWith("Windows"))
			{
				
			}
			else
			{
				JOptionPane.showMessageDialog(frame, "this function support windows only", "Error", JOptionPane.ERROR_MESSAGE);
				return ;
			}
			
			os = null;
			/* call serial upgrade dialog */
			upgrade_dlg.popUp(passwd);
			
			if(!upgrade_dlg.upgradeFlag)
			{
				return;
			}
			
			
			progress = new MgrMonitorProgress(frame, title);
			progress.progressPopup(message);
			while(progress.isShowing() != true)
			{
				/*wait for popup*/
				Thread.yield();
			}
			
			// The thread reads the port, file and password from upgradeDlg's static fields, not
			// from passwd.
			upgradeThread = new gotoUpgradeThread(this, ipaddr, mac);
			upgradeThread.start();
		}
		catch(SecurityException e)
		{
			JOptionPane.showMessageDialog(frame, "get os information failed", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	static class gotoUpgradeThread extends Thread
	{
		String th_ipaddr = null;
		String th_mac = null;
		int ret;
		Manager manager = null;
		
		public gotoUpgradeThread(Manager man, String ipaddr, String mac)
		{
			manager = man;
			th_ipaddr = ipaddr;
			th_mac = mac;
		}
		
		/**
		 * Opens the chosen serial port, sends "$SYCS" over TCP with the dialog's password, then
		 * sends the file with serial_xmodem; each failure closes the popup and shows the error
		 * matching its code.
		 */
		public void run()
		{
			try
			{
				MgrMonitorProgress.set_Message("open serial port...");
				ret = SerialAccess.serial_open(upgradeDlg.inputComPort);
				
				if(ret < 0)
				{
					MgrMonitorProgress.close();
					
					switch(ret)
					{
					case -1:
						JOptionPane.showMessageDialog(frame, "no such a port", "Error", JOptionPane.ERROR_MESSAGE);
						return ;
					case -2:
						JOptionPane.showMessageDialog(frame, "open serial port failed", "Error", JOptionPane.ERROR_MESSAGE);
						return ;
					default:
						return ;
					}
				}
				
				
				ret = TcpCmd_NIO.changeMode(th_ipaddr, th_mac, upgradeDlg.passwdText, "$SYCS");
				
				if(ret != 0)
				{
					MgrMonitorProgress.close();
					JOptionPane.showMessageDialog(frame, "try to enter serial loader failed", "Error", JOptionPane.ERROR_MESSAGE);
					return ;
				}
				
				
				MgrMonitorProgress.set_Message("enter serial loader...");
				ret = SerialAccess.serial_xmodem(upgradeDlg.inputFileName);
				
				MgrMonitorProgress.close();
				switch(ret)
				{
				case 0:
					if(JOptionPane.showConfirmDialog(frame, "upgrade ok, and device rebooted.\r\ndo broadcast search to refresh table?") == JOptionPane.YES_OPTION)
					{
						broadcastSearchFlag = true;
					}
					break;
				case -1:
					JOptionPane.showMessageDialog(frame, "access serial port failed", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -2:
					JOptionPane.showMessageDialog(frame, "open file failed", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -3:
					JOptionPane.showMessageDialog(frame, "try to download failed", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -4:
					JOptionPane.showMessageDialog(frame, "transmit file failed", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				case -5:
					JOptionPane.showMessageDialog(frame, "user canceled", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				default:
					break;
				}
			}
			catch(NoClassDefFoundError e)
			{
				MgrMonitorProgress.close();
				JOptionPane.showMessageDialog(frame, "javax.comm can't found, please install it and then try again", "Error", JOptionPane.ERROR_MESSAGE);
			}
			finally
			{
				th_ipaddr = null;
				th_mac = null;
				
				/* clear passwd */
				upgradeDlg.passwdText = null;
			}
		}
	}
	
	/**
	 * Modal dialog collecting firmware file, COM port and, when needed, a password; results go
	 * into public static fields read by gotoUpgradeThread, while upgradeFlag tells
	 * gotoSerialUpgrade whether to go on.
	 */
	private static class upgradeDlg extends JDialog{
		
		/* define varibles */
		private 
		JPasswordField passwdFld= null;
		private JTextField upgradefileName = null;
		private JButton brsBtn = null;/*browse button*/
		private JButton cancelBtn = null;/*cancel button*/
		private JButton OKBtn = null;/*ok button*/
		private JComboBox ComPort = null;/*select port, from COM1 to COM256*/
		private JLabel passwdLable = null;
		private JLabel frmLable = null;
		private JLabel sportLable = null;
		private JFileChooser fileChooser = null;
		
		private boolean upgradeFlag = false;
		
		public static String passwdText = null;
		public static String inputComPort = null;
		public static String inputFileName = null;
		
		
		/* construct the dialog */
		public upgradeDlg(){
			
			super(frame,"Upgrade Dialog",true);
			// The chooser filter is built from this extension list.
			final String fileExtensions[] = {"aff"};

			this.setModal(true);
			
        	this.getContentPane().setLayout(new RiverLayout());
        	
        	
        	//all composites
			this.passwdFld = new JPasswordField(12);    
			this.upgradefileName = new JTextField(12);
			// Names run from "COM1" for i = 0 to "COM256" for i = 255.
			String num[] = new String[256];
			for(int i=0;i<256;i++)
				num[i]=new String("COM"+Integer.toString(i+1));
			this.ComPort = new JComboBox(num);
			num = null;
			
			actionHandler action = new actionHandler();
			this.brsBtn = new JButton("Browse...");
			this.brsBtn.addActionListener(action);
			this.OKBtn = new JButton("   OK    ");
			this.OKBtn.addActionListener(action);
			this.cancelBtn = new JButton(" Cancel  ");
			this.cancelBtn.addActionListener(action);
			action = null;
			
			passwdLable = new JLabel("Password: ");
			frmLable = new JLabel("Firmware File:");
			sportLable = new JLabel("Serial Port:");
			
			/* create the file chooser with a custom file filter */
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);	
			fileChooser.setFileFilter(new ARTILA_Filter(fileExtensions));
			
		}
	
		/* pop up dialog */
		public void popUp(String str)
		{
			// The flag and password are reset on each opening, so Cancel or closing the window
			// leaves upgradeFlag false.
			upgradeFlag = false;
			this.passwdText = null;
			// Adding a component that already has a parent moves it, so calling popUp again does
			// not duplicate rows.
			this.getContentPane().add("p",this.frmLable);
			this.getContentPane().add("tab",this.upgradefileName);
			this.getContentPane().add("tab",this.brsBtn);
			
			this.getContentPane().add("p",this.sportLable);
			this.getContentPane().add("tab",this.ComPort);
			
			
			// "Yes" is the table's password-enabled value; the dialog is made taller for the extra
			// password row and shorter when that row is removed.
			if(str.equals("Yes"))
			{
				this.passwdFld.setText("");
				this.add("p", this.passwdLable);
				this.add("tab", this.passwdFld);
				this.setSize(350, 219);
			}
			else
			{
				remove(this.passwdLable);
				remove(passwdFld);
				this.setSize(350, 180);
			}
			
			
			this.getContentPane().add("p right",this.OKBtn);
			this.getContentPane().add(this.cancelBtn);
			
			this.setLocationRelativeTo(frame);
			// Because the dialog is modal, show blocks the caller until an action disposes it.
			this.show();
			
		}
	
		/* handling button click */
		private class actionHandler implements ActionListener{
		
			public void actionPerformed(ActionEvent e){
					
				if(e.getSource()==brsBtn){
					// Only Cancel is tested, so closing the chooser another way falls through and
					// reads getSelectedFile, which may be null; that NullPointerException is not
					// caught here.
					int opt = fileChooser.showOpenDialog(upgradeDlg.this);

					
					if(opt==JFileChooser.CANCEL_OPTION){
						return;
					}
					
					upgradefileName.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
				else if(e.getSource()==cancelBtn){
					dispose();
					return;
				}
				else if(e.getSource()==OKBtn){
					
					try
					{
						passwdText = null;
						
						// The password is read only when its field is on screen, that is when the
						// device has a password enabled.
						if(passwdFld.isShowing() == true)
						{
							char[] password = passwdFld.getPassword();
							passwdText = new String(password);
							
							password = null;
							
							if(passwdText.equals(""))
							{
								JOptionPane.showMessageDialog(upgradeDlg.this, "password can't be blank", "Error", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						
						inputFileName = upgradefileName.getText();
						
						// Any name not ending in ".aff", a short one too, gets the error dialog.
						if((inputFileName == null) || (inputFileName.equals("")) || 
								(!inputFileName.endsWith(".aff")))
						{
				            JOptionPane.showMessageDialog(upgradeDlg.this, ".aff file needed", "Error", JOptionPane.ERROR_MESSAGE);
				            
				        }
						else
						{
							try
							{
							    File fileUpgardade=new File(inputFileName);
							    // GlobalFunc.checkFormat checks the file's content; a negative
							    // result rejects the file.
							    if(GlobalFunc.checkFormat(fileUpgardade, (byte) -15) < 0)
							    {
							    	JOptionPane.showMessageDialog(upgradeDlg.this, "file don't match", "Error", JOptionPane.ERROR_MESSAGE);
							    	fileUpgardade = null;
							    	
							    	return ;
							    	
							    }
							    fileUpgardade = null;
							}
							catch (NullPointerException ex)
							{
								ex.printStackTrace();
								return ;

							}
							catch (IndexOutOfBoundsException ex2) {
								ex2.printStackTrace();
								return ;

							}

							
							int rVal=JOptionPane.showConfirmDialog(upgradeDlg.this, "Are you sure to upgrade this file?");
					          
					        if(rVal==JOptionPane.YES_OPTION)
					        {
					        	//yes					        	
					        	inputComPort = ComPort.getSelectedItem().toString();

					        	upgradeFlag = true;
					        	
					        	dispose();
					        	return;
					        	
					        }
					        else
					        {
					        	//no
					        	return;
					        }
							
						}
					}
					catch(NullPointerException ex)
					{
						ex.printStackTrace();
						return ;
					}
					catch(IndexOutOfBoundsException ex2)
					{
						ex2.printStackTrace();
						return ;
					}
					
				}
			}
		}
		
	}

	private static void monitor()
	{
		monitorThread thread = null;
		
		System.out.println("monitor");
		// Set before the thread starts so the timer cannot start a second monitor thread in
		// between.
		monitorThreadStop = false;
		thread = new monitorThread();
		thread.start();
	}
	static class monitorThread extends Thread
	{
		
		/**
		 * Loops while monitorEn is true; on each monitorStart it probes rows from the top until
		 * the first null or empty IP, and udpSearchDevice returning 1 counts as alive.
		 */
		public void run()
		{
			int col;
			
			col = deviceTable.getColumnModel().getColumnIndex("IP Address");
			displayMessage("monitor start\r\n");
			while(monitorEn == true)
			{
				if(monitorStart == true)
				{
					int i;
					monitorStart = false;
					
					// While a search cancellation is pending the round is skipped, and the loop
					// waits for the next monitorStart.
					if(prgCancelFlag == true)
					{
						continue;
					}
					
					for(i=0; i<100 ; i++)
					{
						String ipAddr ;
						
						// Re-checked per row so pressing Configuration stops a round part-way.
						if(monitorEn == false)
						{
							break;
						}
						
						if(deviceTable.getValueAt(i, col) == null)
						{
							break;
						}
						ipAddr = deviceTable.getValueAt(i, col).toString();
						if(ipAddr.equals(""))
						{
							ipAddr = null;
							break;
						}
						int ret = UdpCmd.udpSearchDevice(ipAddr, false);
						System.out.println("udpSearchDevice " + ipAddr + " ret: " + ret);
						if(ret != 1)
						{
							// Messages appear only on state changes: a row that keeps failing logs
							// "not alive" once, and one line appears when it answers again.
							if(alive_status[i] == true)
							{
								displayMessage("monitor: " + ipAddr + " is not alive.\r\n");
							}
							alive_status[i] = false;
							/* set to red */
							deviceTable.repaint();
						}
						else
						{
							if(alive_status[i] == false)
							{
								displayMessage("monitor: " + ipAddr + " alive again.\r\n");
							}
							alive_status[i] = true;	
							/* back from red */
							deviceTable.repaint();
						}
						ipAddr = null;
					}
					monitorStart = false;
				}
				
			}
			
			// Tells TimerListener a new monitor thread may be started.
			monitorThreadStop = true;
			displayMessage("monitor stoped\r\n");
			
		}
	}
	
	/**
	 * Posted to the event thread because the monitor thread calls it; once the text exceeds 4000
	 * characters it is cleared before appending, and the caret is moved to the end so the view
	 * scrolls to the newest line.
	 */
	public static void displayMessage(final String messageToDisplay)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				if(show_message.getText().length() > 4000)
				{
					show_message.setText("");
					show_message.setCaretPosition(0);
				}
				show_message.append(messageToDisplay);
				show_message.setCaretPosition(show_message.getText().length());
			}
		});
	}
	
}
