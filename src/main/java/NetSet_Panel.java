/*
 * Lets the user view and change a device's hostname and per-interface Ethernet settings, then save
 * them or reboot the device. The constructor lays out the panel with Save and Reboot disabled,
 * sets wait cursors and starts getDevInfoThread, which runs Get_LAN_INFO off the event thread.
 * Back on the event thread it either shows the hostname and one tab per interface and enables the
 * buttons, or reports the failure and asks parent to clear up. Save checks the inputs through
 * save_changes, asks for the root password and calls Set_Save; Reboot asks for it and calls
 * Set_Reboot. Each maps the return code to a message, and on 0 offers a broadcast search, frees
 * state and asks parent to clear up.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import se.datadosen.component.RiverLayout;

public class NetSet_Panel extends JPanel implements mgrEvent{
	
	// --- tabbed panel --- //
	private JTabbedPane ifTabbedPane = null;
	
	// --- save button --- //
	private JButton save_btn = null;
	
	// --- reboot button --- //
	private JButton reboot_btn = null;
	
	// --- device setting panels --- //
	// eth_if_pnl //
	private eth_if_obj[] if_panel = null;
	
	// --- device object --- //
	private Device_obj dev_obj = null;
	
	// --- host name text field --- //
	private JTextField hostName = null;
	
	// --- parent frame --- //
	private JFrame parent_frame = null;

	// --- mgr event --- //
	private mgrEvent parent = null;
	
	// --- manager event --- //
	private mgrEvent mgr = null;
	
	private String devIPstr = null;
	
	/**
	 * Static, so it reaches the panel only through the reference passed in.
	 */
	private static class getDevInfoThread extends Thread
	{
		private final NetSet_Panel panel;
	
		private getDevInfoThread(NetSet_Panel netSet_Panel)
		{
			panel = netSet_Panel;
		}
	
		public void run()
		{
			// Final so the event-thread Runnable below can read it.
			final int ret;
			
			// --- get the device information --- //
			ret = panel.dev_obj.Get_LAN_INFO();
			
			// The result is shown on the event thread, which alone may change the components.
			SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// --- recover mouse --- //
				panel.mgr.mgrChangeCursor(Cursor.DEFAULT_CURSOR);
			
				// 0 means the device information was read; any other value is treated as failure.
				if(ret == 0)
				{
					// --- show host name --- //
					if(panel.dev_obj.dev_hostname != null)
					{
						panel.hostName.setText(panel.dev_obj.dev_hostname);
					}
				
					// --- show Ethernet interface information --- //
					panel.eth_if_panel_init();
				
					// Both the parent and this panel got a wait cursor in the constructor, so both
					// are restored.
					panel.parent.mgrChangeCursor(Cursor.DEFAULT_CURSOR);
					panel.mgrChangeCursor(Cursor.DEFAULT_CURSOR);
				
					// --- enabled buttons --- //
					panel.save_btn.setEnabled(true);
					panel.reboot_btn.setEnabled(true);
			    }
				else
				{
					panel.parent.mgrChangeCursor(Cursor.DEFAULT_CURSOR);
				
					JOptionPane.showMessageDialog(null, 
						"Get device information failed, please check the network status and try again.", "Error", JOptionPane.ERROR_MESSAGE);
					// Without the device information the panel has nothing to edit, so parent is
					// asked to clear up.
					panel.parent.mgrClearup("");
				}
				panel.repaint();
			}
			});
    }	
	}
	
	/**
	 * mgr and parent are separate callbacks: mgr and parent both get cursor changes, and only
	 * parent is asked to clear up.
	 */
	public NetSet_Panel(String devIPstr, String devMAC, mgrEvent mgr, mgrEvent parent)
	{
		actionHandler ahandler = null;

		// --- record the ip and mgr --- //
		this.devIPstr = devIPstr;
		this.mgr = mgr;
		
		// --- record the parent --- //
		this.parent = parent;
	
		// --- set layout --- //
		this.setLayout(new RiverLayout());
		
		// --- create Device_obj --- //
		dev_obj = new Device_obj(devIPstr, devMAC);
		
		// --- create tabbed panel --- //
		ifTabbedPane = new JTabbedPane();
		
		// --- host name text field --- //
		hostName = new JTextField(15);
		
		ahandler = null;
		
		// --- action handler --- //
		ahandler = new actionHandler();
		
		// --- save button --- //
		save_btn = new JButton("Save");
		save_btn.addActionListener(ahandler);
		// Save stays disabled until the device information has loaded and the tabs exist.
		save_btn.setEnabled(false);
		
		// --- reboot button --- //
		reboot_btn = new JButton("Reboot");
		reboot_btn.addActionListener(ahandler);
		reboot_btn.setEnabled(false);
		
		// -------------------- //
		// --- layout ------- //
		// -------------------- //
		this.add("br", new JLabel("hostname"));
		this.add("tab tab", hostName);
		this.add("br", ifTabbedPane);
		this.add("p left", save_btn);
		this.add("", reboot_btn);
		
		// --- set background --- //
		this.setBackground(Color.WHITE);
		
		ahandler = null;
		
		// --- start get information task --- //
		// change cursor //
		this.parent.mgrChangeCursor(Cursor.WAIT_CURSOR);
		// The wait cursors stay until getDevInfoThread restores them on the event thread.
		this.mgrChangeCursor(Cursor.WAIT_CURSOR);
		
		// new thread //
	    new getDevInfoThread(this).start();
	}
	
	/**
	 * With zero interfaces no tabs are added and if_panel stays null; otherwise tabs are named
	 * eth0, eth1 and so on.
	 */
	private void eth_if_panel_init()
	{
		if(dev_obj.eth_if_num > 0)
		{
			// --- create eth if panel array --- //
			if_panel = new eth_if_obj[dev_obj.eth_if_num];
			
			for(int k = 0; k < dev_obj.eth_if_num; k ++)
			{
				// --- create each tab --- //
				if_panel[k] = new eth_if_obj(dev_obj, k);
				
				// --- add the tab --- //
				ifTabbedPane.addTab("eth" + k, if_panel[k]);
			}
			
			// --- show the if tabbed panel --- //
			this.repaint();
		}
	}
	
	/**
	 * Returns 0 only when the hostname is 1 to 128 characters and every interface tab passes
	 * checkInputs; 128 passes, 129 fails.
	 */
	private int save_changes()
	{
		// --- check host name --- //
		if(hostName.getText().length() > 128)
		{
            JOptionPane.showMessageDialog(null, "please input a hostname less than 128 bytes", "Error", JOptionPane.ERROR_MESSAGE);
            return(-1);
		}
		else if(hostName.getText().compareTo("") == 0)
		{
            JOptionPane.showMessageDialog(null, "hostname should not be blank", "Error", JOptionPane.ERROR_MESSAGE);
            return(-1);
		}
		
		// --- set host name --- //
		dev_obj.dev_hostname = null;
		// The hostname is stored in dev_obj before the interface checks, so it stays changed even
		// when a tab then fails.
		dev_obj.dev_hostname = hostName.getText();
		
		// --- check each interface ----------------------------- //
		for(int k = 0; k < dev_obj.eth_if_num; k ++)
		{
			// Stops at the first interface whose checkInputs returns nonzero.
			if(if_panel[k].checkInputs() != 0)
			{
				return(-1);
			}
		}
		
		return(0);
	}

	// ---------------------------------------------------------- //
	// --- action handler ------------------------------------- //
	// ---------------------------------------------------------- //
	private class actionHandler implements ActionListener
	{
		/**
		 * Set_Save and Set_Reboot run here on the event thread, so the window does not respond
		 * until they return.
		 */
		public void actionPerformed(ActionEvent e)
		{
			int ret_code;
			
			// -------------------------- //
			// --- save button ------- //
			// -------------------------- //
			if(e.getSource() == save_btn)
			{
				// --- check inputs --- //
				if(save_changes() != 0)
				{
					return;
				}

				// --- disable buttons --- //
				reboot_btn.setEnabled(false);
				// Both buttons are disabled before the password prompt and enabled again after the
				// call, whatever its result.
				save_btn.setEnabled(false);
				
	            // --- input password --- //
	            String password = JOptionPane.showInputDialog("Please input password of root", "");
	            
	            // --- change cursor --- //
	            parent.mgrChangeCursor(Cursor.WAIT_CURSOR);
	            mgrChangeCursor(Cursor.WAIT_CURSOR);
	            // --- save the information --- //
	            ret_code = dev_obj.Set_Save(password);
	            
  	            // --- enable buttons --- //
	            reboot_btn.setEnabled(true);
	            save_btn.setEnabled(true);
	            
	            // --- return cursor --- //
	            parent.mgrChangeCursor(Cursor.DEFAULT_CURSOR);
	            mgrChangeCursor(Cursor.DEFAULT_CURSOR);
	            
	            // --- set information --- //
	            switch(ret_code)
	            {
	            	// --- fail --- //
	            	case -4:
	            	// Codes -4 and -2 share the same save-failure message.
	            	case -2:
	                    JOptionPane.showMessageDialog(null, 
                        		"save device failed, please check network status and try again", 
                        		"Error", JOptionPane.ERROR_MESSAGE);
		            	break;
		            
	            	// --- success --- //
	            	case 0:
	                    // 0 means the save succeeded; answering yes raises
	                    // Manager.broadcastSearchFlag.
	                    if(JOptionPane.showConfirmDialog(null, "device will be ready " + 
	                    	"5 seconds later.\r\n" + 
	                    	"do broadcast search to refresh table?") == JOptionPane.YES_OPTION)
	                    {
	                    	// Only the flag is set here; the search itself is not started in this
	                    	// panel.
	                    	Manager.broadcastSearchFlag = true;
	                    }
	                    
	        			// --- delete the route --- //
	        			GlobalFunc.routerDel(devIPstr);
	        			
	        			// --- gc --- //
			        	gc();
			        	
			        	// --- dispose main panel --- //
			        	parent.mgrClearup("");
	                    // routerDel runs before gc because gc nulls devIPstr.
	                    break;
	                    
	            	// --- password error --- //
	            	case -3:
	                    JOptionPane.showMessageDialog(null, "invalid password", "Error", JOptionPane.ERROR_MESSAGE);
	            		break;
			            
	            	// --- connect to device fail --- //
	            	case -1:
	                    JOptionPane.showMessageDialog(null, 
                        		"try to connect to device failed, please check network status and try again", 
                        		"Error", JOptionPane.ERROR_MESSAGE);
	            		break;
			            
	            	// --- get response fail --- //
	            	case -5:
	                    JOptionPane.showMessageDialog(null, 
                        		"get device response failed, please check network status and try again", 
                        		"Error", JOptionPane.ERROR_MESSAGE);
	            		break;
			            
	            	// --- default --- //
	            	default:
	            		// Codes not listed show no message.
	            		break;
	            }
			}
			
			// ---------------------- //
			// --- reboot button- //
			// ---------------------- //
			else if(e.getSource() == reboot_btn)
			{
				// --- disable buttons --- //
				reboot_btn.setEnabled(false);
				save_btn.setEnabled(false);
				
	            // --- input password --- //
	            String password = JOptionPane.showInputDialog("Please input password of root", "");
	            
	            // --- change cursor --- //
	            parent.mgrChangeCursor(Cursor.WAIT_CURSOR);
	            mgrChangeCursor(Cursor.WAIT_CURSOR);
	            
	            // --- reboot the device --- //
	            ret_code = dev_obj.Set_Reboot(password);
	            
  	            // --- enable buttons --- //
	            reboot_btn.setEnabled(true);
	            save_btn.setEnabled(true);
	            
	            // --- return cursor --- //
	            parent.mgrChangeCursor(Cursor.DEFAULT_CURSOR);
	            mgrChangeCursor(Cursor.DEFAULT_CURSOR);
	            
	            // --- set information --- //
	            switch(ret_code)
	            {
	            	// --- fail --- //
	            	case -4:
	            	// Codes -4 and -2 share the reboot-failure message.
	            	case -2:
	                    JOptionPane.showMessageDialog(null, 
                        		"reboot device failed, please check network status and try again", 
                        		"Error", JOptionPane.ERROR_MESSAGE);
		            	break;
		            
	            	// --- success --- //
	            	case 0:
	                    // Unlike the save path, a successful reboot does not call routerDel.
	                    if(JOptionPane.showConfirmDialog(null, "device rebooting now.\r\n" + 
	                    	"do broadcast search to refresh table?") == JOptionPane.YES_OPTION)
	                    {
	                    	Manager.broadcastSearchFlag = true;
	                    }
	                    
	        			// --- gc --- //
			        	gc();
			        	
			        	// --- dispose main panel --- //
			        	parent.mgrClearup("");
	                    break;
	                    
	            	// --- password error --- //
	            	case -3:
	                    JOptionPane.showMessageDialog(null, "invalid password", "Error", JOptionPane.ERROR_MESSAGE);
	            		break;
			            
	            	// --- connect to device fail --- //
	            	case -1:
	                    JOptionPane.showMessageDialog(null, 
                        		"try to connect to device failed, please check network status and try again", 
                        		"Error", JOptionPane.ERROR_MESSAGE);
	            		break;
			            
	            	// --- get response fail --- //
	            	case -5:
	                    JOptionPane.showMessageDialog(null, 
	                    	"get device response failed, please check network status and try again", 
	                    	"Error", JOptionPane.ERROR_MESSAGE);
	            		break;
			            
	            	// --- default --- //
	            	default:
	            		break;
	            }
			}
    	}
	}
	
	// ---------------------------------------------------------- //
	// --- gc ------------------------------------------------- //
	// ---------------------------------------------------------- //
    public void gc()
    {   	
    	// --- device object --- //
    	if(dev_obj != null)
    	{
        	// --- eth interface panel --- //
    		for(int k = 0; k < dev_obj.eth_if_num; k ++)
    		{
    			// Loops over eth_if_num and skips empty slots.
    			if(if_panel[k] != null)
    			{
    				if_panel[k].gc();
    			}
    		}
    		
    	    // Frees the device object last, after the interface panels.
    	    dev_obj.gc();
    	}
    	
    	// After this, the save path can no longer pass the address to routerDel.
    	devIPstr = null;
    }
    
    // --------------------------------------------------------------- //
    // --- interface functions for manager module -------------------- //
    // --------------------------------------------------------------- //
    /* 
     * procedures:
     *   change cursor
     *
     * parameters:
     * 	cur: cursor type
     * 	
     *
     * return value:
     *  none
     */
	public void mgrChangeCursor(int cur)
	{
		// Builds a cursor from one of the predefined type codes, such as Cursor.WAIT_CURSOR; a
		// code outside that set makes the Cursor constructor throw.
		Cursor tmpcur = null;
		
		tmpcur = new Cursor(cur);
		this.setCursor(tmpcur);
		tmpcur = null;
	}
	
    /* 
     * procedures:
     *   clear the frame (does nothing here)
     *
     * parameters:
     * 	macstr: mac address string //
     * 	
     *
     * return value:
     *  none
     */
	public void mgrClearup(String macstr)
	{	
	}
}
