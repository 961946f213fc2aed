/*
 * Builds a Swing form for choosing a device's operating mode (TCP server, TCP client, Real COM,
 * UDP) and editing the ports, remote address and timeout of that mode, then copies the entries
 * back into a DeviceSettings object. OpSetInit must run first: it reads which modes and options
 * the device supports, builds one sub-panel per mode, fills every field through ShowData and
 * attaches the sub-panel for the stored mode. One shared item listener swaps sub-panels when the
 * mode combo changes, toggles the timeout fields, switches the two UDP layouts and calls back into
 * the owning OpModeTab. setDeviceInfo checks the fields of the selected mode and writes them,
 * returning 0 on success or -1 on the first failure; OpSetGc drops the component references
 * afterwards.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;
import se.datadosen.component.RiverLayout;

/**
 * Only one of the mode sub-panels is attached below the mode combo at a time; the others are kept
 * built so switching back keeps their entries.
 */
class OpSet extends ControlPanel
{
    /**
     * One sub-panel per mode; the two UDP inner panels exist only when the device supports the
     * broadcast/specific-host choice.
     */
    private JPanel clientPanel = null;
    private JPanel serverPanel = null;
    private JPanel udpPanel = null;
    private JPanel udpbdPanel = null;
	private JPanel udpshPanel = null;
	private JComboBox Opmode = null;
	private JComboBox ClientConAt = null;
	private JComboBox udpModeCfg = null;
	private JTextField TcpListenPort = null;
	private JTextField sTmout = null;
	private JTextField TcpDestPort = null;
	private JTextField DestIpAddr = null;
	private JTextField TcpLPort = null;	
	private JTextField QueryNameText = null;
	private JTextField cTmout = null;
	/**
	 * Three UDP field sets are kept, for the plain layout, the specific-host layout (_sh) and the
	 * broadcast layout (_bd); ShowData loads all of them from the same stored values.
	 */
	private JTextField UDP_DestIpAddr = null;
	private JTextField UDP_LocalPort = null;
	private JTextField UDP_DestPort = null;
	
	private JTextField UDP_DestIpAddr_sh = null;
	private JTextField UDP_LocalPort_sh = null;
	private JTextField UDP_DestPort_sh = null;
	
	private JTextField UDP_LocalPort_bd = null;
	private JTextField UDP_DestPort_bd = null;
	
	/**
	 * Both timeout checkboxes mirror one stored enable flag and one stored value, so server and
	 * client modes share a single timeout setting.
	 */
	private JCheckBox sTmoutEn = null;
	private JCheckBox cTmoutEn = null;

	/**
	 * Owning tab, called back to clear its panel and show DNS/DDNS settings, and asked whether DNS
	 * lookup is enabled.
	 */
	private OpModeTab parentTab = null;
	
	/**
	 * Capability flags read once in OpSetInit; they decide which fields are laid out, shown and
	 * validated.
	 */
	private boolean supportDNS;
	private boolean supportDDNS;
	private boolean supportLport;	
	private boolean supportUDPbd;

    public OpSet(String title)
    {
        super(title);
    }
    
	//註冊事件
	// register event
    public void OpSetInit(DeviceSettings setInfo, OpModeTab parent_Tab)
    {
    	// Item order matters: setDeviceInfo stores the selected index ("0" for Startup, "1" for
    	// Serial data in), and ShowData maps it back the same way.
    	String[] ClientConAt_item = {"Startup", "Serial data in"};
    	String[] udpModeCfg_item = {"Broadcast", "Specific Host"};
    
    	parentTab = parent_Tab;
 
    	supportDNS = setInfo.getSupportDNS();
    	supportDDNS = setInfo.getSupportDDNS();

		supportLport = setInfo.getSupportCltLPort();
	    itemListenerHandler handler = new itemListenerHandler();
	    	    
	    //選項的初始化;
	    //initial options.
	    Opmode = new JComboBox();
	    	    
	    // The listener is added before any item, so the first addItem, which makes that item the
	    // selection, already fires a SELECTED event while every sub-panel is still null; the
	    // handler's null checks cover this.
	    Opmode.addItemListener(handler);    
	   	    
	    try 
	    { 
	    	// Each character of the support string enables one mode. For "1102" the combo gets Tcp
	    	// Server, Tcp Client and UDP; a '2' in the fourth place also turns on the UDP mode
	    	// choice further down.
	    	if (setInfo.getOpModeSupport().charAt(0) == '1')	    
                Opmode.addItem("Tcp Server");	    
      
        	if (setInfo.getOpModeSupport().charAt(1) == '1')
            	Opmode.addItem("Tcp Client");
       
    	    if (setInfo.getOpModeSupport().charAt(2) == '1')
            	Opmode.addItem("Real COM");
            	
        	if (setInfo.getOpModeSupport().charAt(3) == '1' || setInfo.getOpModeSupport().charAt(3) == '2')
            	Opmode.addItem("UDP");
        }
        catch (IndexOutOfBoundsException ex) { /*do nothing*/	}
        
        //Setting permition serverPanel, include text box and other component		        
        TcpListenPort = new JTextField();	    
        //預設timeout為4格字元
        //default timeout includes 4 characters.
	    sTmout = new JTextField(4);

	    sTmoutEn = new JCheckBox("Timeout:");
	    sTmoutEn.addItemListener(handler);
	    
	    serverPanel = new JPanel();	    
		serverPanel.setLayout(new RiverLayout());  
	    serverPanel.add(new JLabel("Listen Port:"));
	    // RiverLayout constraints: "br" starts a new line, "p" a new paragraph, "tab" moves to the
	    // next tab stop and "hfill" stretches the component horizontally.
	    serverPanel.add("tab tab hfill", TcpListenPort);
	    serverPanel.add("p hfill", new JSeparator());
		serverPanel.add("br", sTmoutEn);
		serverPanel.add("tab", sTmout);
		serverPanel.add("tab hfill", new JLabel("(1~65535 ms)"));
		   
	    /*----------------------Client----------------------*/
	    TcpDestPort = new JTextField();
	    TcpLPort = new JTextField();
	    DestIpAddr = new JTextField();	    
	    QueryNameText = new JTextField(10);
	    
	    ClientConAt = new JComboBox(ClientConAt_item);
	    ClientConAt.addItemListener(handler);
	   
	    cTmout = new JTextField(4);
	    cTmoutEn = new JCheckBox("Timeout:");
	    cTmoutEn.addItemListener(handler);	   	        
	
		clientPanel = new JPanel();
		clientPanel.setLayout(new RiverLayout());  
	    clientPanel.add(new JLabel("Remote IP:"));
	    clientPanel.add("tab tab hfill", DestIpAddr);

		// The host-name row is laid out only when DNS is supported; the field is created either
		// way, so ShowData and RemoteSetEabled can still touch it.
		if (supportDNS)
		{
		 	clientPanel.add("br", new JLabel("Remote host name:"));
	    	clientPanel.add("tab tab hfill", QueryNameText);
		}	    
		
		clientPanel.add("br", new JLabel("Remote Port:"));
		clientPanel.add("tab tab hfill", TcpDestPort);
		
		if (supportLport) 
		{
			clientPanel.add("br", new JLabel("Local Port:"));
			clientPanel.add("tab tab hfill", TcpLPort);
		}
		
		clientPanel.add("br", new JLabel("Connect At:"));
		clientPanel.add("tab tab hfill", ClientConAt);
		clientPanel.add("p hfill", new JSeparator());
		clientPanel.add("br", cTmoutEn);
		clientPanel.add("tab", cTmout);
		clientPanel.add("tab hfill", new JLabel("(1~65535 ms)"));	    
	    /*----------------------UDP----------------------*/
	    if (setInfo.getOpModeSupport().length() > 3 && setInfo.getOpModeSupport().charAt(3) == '2')
            supportUDPbd = true;
        
        UDP_DestIpAddr = new JTextField(10);
        UDP_DestPort = new JTextField();
        UDP_LocalPort = new JTextField();
		
		UDP_DestIpAddr_sh = new JTextField(10);
        UDP_DestPort_sh = new JTextField();
        UDP_LocalPort_sh = new JTextField();
        
        UDP_DestPort_bd = new JTextField(10);
        UDP_LocalPort_bd = new JTextField();
        	    
	    udpPanel = new JPanel();
	    udpPanel.setLayout(new RiverLayout());
	    udpModeCfg = new JComboBox(udpModeCfg_item);	    
	    udpModeCfg.addItemListener(handler);
	    	    
	    // With the mode choice, the UDP panel holds the mode combo plus one of two inner panels;
	    // without it, the plain three-field layout is used directly.
	    if (supportUDPbd)
	   	{
	   		udpPanel.add(new JLabel("UDP Mode:"));
	   		udpPanel.add("tab tab hfill", udpModeCfg);
	   		
	   		udpbdPanel = new JPanel();
	   		udpbdPanel.setLayout(new RiverLayout());
	   		udpbdPanel.add(new JLabel("Remote Port:"));
			udpbdPanel.add("tab tab hfill", UDP_DestPort_bd);
			udpbdPanel.add("br", new JLabel("Local Port:"));
			udpbdPanel.add("tab tab hfill", UDP_LocalPort_bd);
	   		
	   		udpshPanel = new JPanel();
	   		udpshPanel.setLayout(new RiverLayout());
	   		udpshPanel.add(new JLabel("Remote IP:"));
			udpshPanel.add("tab tab hfill", UDP_DestIpAddr_sh);
			udpshPanel.add("br", new JLabel("Remote Port:"));
			udpshPanel.add("tab tab hfill", UDP_DestPort_sh);
			udpshPanel.add("br", new JLabel("Local Port:"));
			udpshPanel.add("tab tab hfill", UDP_LocalPort_sh);
			
		   	// The stored UDP mode picks the inner panel shown first: '0' shows broadcast (ports
		   	// only), anything else shows specific host.
		   	if (setInfo.getUDPmodeCfg().charAt(0) == '0')
		   		udpPanel.add("br", udpbdPanel);
		   	else
		   		udpPanel.add("br", udpshPanel);
		}
		else
		{
			udpPanel.add(new JLabel("Remote IP:"));
			udpPanel.add("tab tab hfill", UDP_DestIpAddr);
			udpPanel.add("br", new JLabel("Remote Port:"));
			udpPanel.add("tab tab hfill", UDP_DestPort);
			udpPanel.add("br", new JLabel("Local Port:"));
			udpPanel.add("tab tab hfill", UDP_LocalPort);			
		}		
		   
	    // ShowData runs after all fields exist and before the sub-panel is attached; its
	    // setSelectedItem on the mode combo may fire the handler, which then attaches the matching
	    // panel itself.
	    ShowData(setInfo);
	    
	    
	    add(new JLabel("OpMode: "));
	    add("tab hfill", Opmode);
	    
	    //init opmode
	    if (setInfo.getOpMode().equals("TS"))
            add("br", serverPanel);             
        else if (setInfo.getOpMode().equals("TC"))
            add("br", clientPanel);    
        else if (setInfo.getOpMode().equals("UD"))
            add("br", udpPanel);
	    
		// Only clears the local parameter; the caller's object is untouched.
		setInfo = null;
	}  

    /**
     * Call only when the form is discarded: the handler, ShowData and setDeviceInfo dereference
     * these fields. The combos udpModeCfg and ClientConAt and the capability flags are not
     * cleared.
     */
    public void OpSetGc()
    {
        clientPanel = null;
        serverPanel = null;
        udpPanel = null;
		udpbdPanel = null;
		udpshPanel = null;
		Opmode = null;
		TcpListenPort = null;
		TcpDestPort = null;
		TcpLPort = null;
		DestIpAddr = null;
		sTmout = null;
		sTmoutEn = null;
		cTmout = null;
		cTmoutEn = null;
		QueryNameText = null;
		UDP_DestIpAddr = null;
		UDP_LocalPort = null;
		UDP_DestPort = null;
		
		UDP_DestIpAddr_sh = null;
        UDP_LocalPort_sh = null;
        UDP_DestPort_sh = null;
        
        UDP_LocalPort_bd = null;
		UDP_DestPort_bd = null;
		
        parentTab = null;
    }

	private class itemListenerHandler implements ItemListener
	{
	 	public void itemStateChanged(ItemEvent event)
	 	{
	 		String key = null;
	 	
	 		// Only SELECTED is handled for the mode combo, because each change also fires
	 		// DESELECTED for the old item and would otherwise swap panels twice.
	 		if (event.getStateChange() == ItemEvent.SELECTED)
	 		{
	 			if (event.getSource() == Opmode)  //判單是哪個物件觸發事件 // get the object which register event.
	 			{
	 				// "Real COM" matches no branch, so picking it leaves the current sub-panel in
	 				// place and calls nothing on the parent tab.
	 				key = Opmode.getSelectedItem().toString(); //選項有變更是顯示對應的操作畫面//available option will be showed.
					if (key.equals("Tcp Server"))
					{
				        // Removing all sub-panels first guarantees exactly one is attached after
				        // the switch, whichever was shown before.
				        removeSubPanel();
						if (serverPanel != null)
							add("br", serverPanel);
								
						revalidate();
						// The parent's extra panel is cleared on every switch; DDNS settings come
						// back only for server mode and DNS settings only for client mode.
						parentTab.cleanRightPanel();
												
						if (supportDDNS) 
							parentTab.ShowDDNSset();
					}
					else if (key.equals("Tcp Client"))
					{
				        removeSubPanel();
						if (clientPanel != null)
							add("br", clientPanel);
								
						revalidate();
						parentTab.cleanRightPanel();
						
						if (supportDNS)
							parentTab.ShowDNSset();
					}
					else if (key.equals("UDP"))
					{	
				        removeSubPanel();
						if (udpPanel != null)
							add("br", udpPanel);
								
						revalidate();
						parentTab.cleanRightPanel();
					}
					
					key = null;
	 			}
	 		}
	 			
	   		// The checkbox branches are not limited to SELECTED, since unchecking must also lock
	   		// the field and blank its text so an old value is not shown.
	   		if (event.getSource() == sTmoutEn) 
		    {
	    		if ( sTmoutEn.isSelected() )	    		   	
	    			sTmout.setEditable(true);
	    		else
	    		{
	    			sTmout.setEditable(false);
	    			sTmout.setText("");
	    		}
		    }
	    		
	 		if (event.getSource() == cTmoutEn) 
		    {
	    		if ( cTmoutEn.isSelected() )	    		   	
	    			cTmout.setEditable(true);
	    		else
	    		{
	    			cTmout.setEditable(false);
	    			cTmout.setText("");
	    		}
		    }
		    	
	    	// Runs for both the deselect and the select event of one change, each time reading the
	    	// new index: 0 swaps in the broadcast panel, 1 the specific-host panel.
	    	if (event.getSource() == udpModeCfg)
    		{
    			if (udpModeCfg.getSelectedIndex()==0)
    			{
    				if (udpshPanel.isVisible())
    				{
    					udpPanel.remove(udpshPanel);
    					udpPanel.add("br", udpbdPanel);
    				}
    			}
    			else 
    			{
    				if (udpbdPanel.isVisible())
    				{
    					udpPanel.remove(udpbdPanel);
    					udpPanel.add("br", udpshPanel);
    				}
    			}
    			revalidate();	                
			}
	 	}	
	}
	//設定要存回EEPROM 或 SRAM的資料 //prepared data for saving in EEPROM or SRAM.
   	public int setDeviceInfo(DeviceSettings setInfo)
   	{
		StringBuffer value = null;
		int err = -1;
		String key = null;
    	
    	try 
    	{
    		key = Opmode.getSelectedItem().toString();
    		if (key.equals("Tcp Server"))
			{
				//server mode
				value = new StringBuffer();
				
				// Mode codes "TS", "TC" and "UD" are the same ones ShowData and OpSetInit compare
				// against.
				value.append("TS");
				setInfo.setOpMode(value);
				
				//處理listen port //process listen port.
				if (GlobalFunc.checkInt(TcpListenPort.getText(),1,65535) == -1)
				{
					JOptionPane.showMessageDialog(this, "invalid listen port", "Error", JOptionPane.ERROR_MESSAGE);
					return err;
				}					
				else
				{
					// The one buffer is reused for every write by clearing it with setLength(0)
					// first; skipping that would append to the previous value.
					value.setLength(0);
					value.append(TcpListenPort.getText());
					setInfo.setTcpSerPort(value);
				}

				// "TO" stores an enabled timeout with its value; "AC" stores it disabled and
				// leaves the stored value unchanged.
				if (sTmoutEn.isSelected() )
				{
					//處理timeout (1~65535)
					//process timeout (1~65535)
					if (GlobalFunc.checkInt(sTmout.getText(), 1, 65535) == -1)
					{
					 	JOptionPane.showMessageDialog(this,"invalid timeout", "Error",JOptionPane.ERROR_MESSAGE);
			    		return err;
					}
	
					value.setLength(0);
					value.append(sTmout.getText());
					setInfo.setConTmoutMin(value);
					
					value.setLength(0);
					value.append("TO");
					setInfo.setConTmoutEn(value);
				}			
				else
				{
					value.setLength(0);
					value.append("AC");
					setInfo.setConTmoutEn(value);
				}
				
			}
			else if (key.equals("Tcp Client"))
			{
				//client mode
				value = new StringBuffer();
				
				value.append("TC");
				setInfo.setOpMode(value);

				//處理remote port // process remote port.
				if (GlobalFunc.checkInt(TcpDestPort.getText(), 1, 65535) == -1)
				{
				 	JOptionPane.showMessageDialog(this,"invalid remote port", "Error",JOptionPane.ERROR_MESSAGE);
		    		return err;
				}				
				else
				{
					value.setLength(0);
					value.append(TcpDestPort.getText());
					setInfo.setTcpCltPort(value);
				}					

				//處理local port
				//process local port				
				if (supportLport)
				{
					if (GlobalFunc.checkInt(TcpLPort.getText(), 1, 65535) == -1)
					{
					 	JOptionPane.showMessageDialog(this, "invalid local port", "Error", JOptionPane.ERROR_MESSAGE);
			    			return err;
					}				
					else
					{
						value.setLength(0);
						value.append(TcpLPort.getText());
						setInfo.setTcpCltLPort(value);					
					}	
				}	
					
				if (cTmoutEn.isSelected())
				{
					//處理timeout (1~65535)
					//process timeout (1~65535)
					if (GlobalFunc.checkInt(cTmout.getText(), 1, 65535) == -1)
					{
						 JOptionPane.showMessageDialog(this, "invalid timeout", "Error", JOptionPane.ERROR_MESSAGE);
				    		return err;
					}					
					else
					{
						value.setLength(0);
						value.append(cTmout.getText());
						setInfo.setConTmoutMin(value);

						value.setLength(0);
						value.append("TO");
						setInfo.setConTmoutEn(value);
					}
				}
				else
				{
					value.setLength(0);
					value.append("AC");
					setInfo.setConTmoutEn(value);				
				}

				value.setLength(0);
				// E.g. selecting "Serial data in" (index 1) stores "1".
				value.append(Integer.toString(ClientConAt.getSelectedIndex())); 
				setInfo.setTcpCltConAt(value);
				
				//處理remote IP address
				//process remote IP address
				if (supportDNS && parentTab.dnsSetIsEnable())
				{
					if (QueryNameText.getText().equals(""))
					{
						JOptionPane.showMessageDialog(this, "Remote host name can't be blank", "Error", JOptionPane.ERROR_MESSAGE);
				    		return err;
					}
					// A name of 25 characters or more is rejected; 24 is accepted.
					if(QueryNameText.getText().length()>24)
					{
						JOptionPane.showMessageDialog(this, "24 bytes most for remote host name", "Error", JOptionPane.ERROR_MESSAGE);
				    		return err;
					}
					else
					{
						value.setLength(0);
						value.append(QueryNameText.getText());
						setInfo.setDNS_QueryName(value);
					}					
				}
				else
				{
				
					value.setLength(0);
					value.append(DestIpAddr.getText());									
					if (value == null || value.equals("") || GlobalFunc.checkIPaddr(DestIpAddr.getText()) != 0){
						JOptionPane.showMessageDialog(this, "invalid remote IP address", "Error", JOptionPane.ERROR_MESSAGE);
				    		return err;
					}								
					else
					{					
						setInfo.setTcpCltDestIP(value);					
					}
				}
				
			}
			else if (key.equals("UDP"))
			{
				//UDP
				value = new StringBuffer();
				
				value.append("UD");
				setInfo.setOpMode(value);
				
				if(supportUDPbd)
				{
					// Broadcast mode stores only the two ports and mode "0"; specific-host mode
					// also stores the destination IP and mode "1". The stored destination IP is
					// kept in broadcast mode.
					if (udpModeCfg.getSelectedIndex()==0)
					{
						if (GlobalFunc.checkInt(UDP_DestPort_bd.getText(), 1, 65535) == -1)
						{
							JOptionPane.showMessageDialog(this, "invalid remote port", "Error", JOptionPane.ERROR_MESSAGE);
				    			return err;
						}
						else
						{
							value.setLength(0);	
							value.append(UDP_DestPort_bd.getText());
							setInfo.setUDPrport(value);
						}
						
						if (GlobalFunc.checkInt(UDP_LocalPort_bd.getText(), 1, 65535) == -1)
						{
							JOptionPane.showMessageDialog(this, "invalid local port", "Error", JOptionPane.ERROR_MESSAGE);
		    					return err;
						}
						else
						{
							value.setLength(0);	
							value.append(UDP_LocalPort_bd.getText());
							setInfo.setUDPlport(value);	
						}
						
						value.setLength(0);	
						value.append("0");						
					}
					else
					{
						value.setLength(0);	
						value.append(UDP_DestIpAddr_sh.getText());				
						if (value == null || value.equals("") || GlobalFunc.checkIPaddr(UDP_DestIpAddr_sh.getText()) != 0)
						{
							JOptionPane.showMessageDialog(this, "invalid remote IP address", "Error", JOptionPane.ERROR_MESSAGE);
			    				return err;
						}
						else
							setInfo.setUDPdestIP(value);				
						
						if (GlobalFunc.checkInt(UDP_DestPort_sh.getText(), 1, 65535) == -1)
						{
							JOptionPane.showMessageDialog(this, "invalid remote port", "Error", JOptionPane.ERROR_MESSAGE);
				       		return err;
						}	
						else
						{
							value.setLength(0);	
							value.append(UDP_DestPort_sh.getText());
							setInfo.setUDPrport(value);	
						}
						
						if (GlobalFunc.checkInt(UDP_LocalPort_sh.getText(), 1, 65535) == -1)
						{
							JOptionPane.showMessageDialog(this, "invalid local port", "Error", JOptionPane.ERROR_MESSAGE);
			    					return err;
						}	
						else
						{
							value.setLength(0);	
							value.append(UDP_LocalPort_sh.getText());
							setInfo.setUDPlport(value);	
						}
						
						value.setLength(0);	
						value.append("1");						
					}
					
					// The buffer holds "0" or "1" here, set by whichever branch ran.
					setInfo.setUDPmodeCfg(value);
				}
				else
				{
					//UDP IP address
					value.setLength(0);	
					value.append(UDP_DestIpAddr.getText());				
					if (value == null || value.equals("") || GlobalFunc.checkIPaddr(UDP_DestIpAddr.getText()) != 0)
					{
						JOptionPane.showMessageDialog(this, "invalid remote IP address", "Error", JOptionPane.ERROR_MESSAGE);
			    			return err;
					}
					else
						setInfo.setUDPdestIP(value);				
					
					if (GlobalFunc.checkInt(UDP_DestPort.getText(), 1, 65535) == -1)
					{
						JOptionPane.showMessageDialog(this, "invalid remote port", "Error", JOptionPane.ERROR_MESSAGE);
				       	return err;
					}	
					else
					{
						value.setLength(0);	
						value.append(UDP_DestPort.getText());
						setInfo.setUDPrport(value);	
					}
					
					if (GlobalFunc.checkInt(UDP_LocalPort.getText(), 1, 65535) == -1)
					{
						JOptionPane.showMessageDialog(this, "invalid local port", "Error", JOptionPane.ERROR_MESSAGE);
			    			return err;
					}	
					else
					{
						value.setLength(0);	
						value.append(UDP_LocalPort.getText());
						setInfo.setUDPlport(value);	
					}
				}			
			}				
			
			err = 0;
    	}
	 	catch (NumberFormatException ex) { err = -1; } //do nothing 
	 	catch (Throwable t){}
		finally
		{
			value = null;
			
   		}
     
   		return err;
   	}
	/**
	 * Copies stored values into every field, including those of modes not currently shown, so
	 * switching modes shows current data. Needs the fields and capability flags set by OpSetInit.
	 */
	public void ShowData(DeviceSettings setInfo)
	{
		String temp = null;

		//Setting Port Buffer.
		TcpListenPort.setText(setInfo.getTcpSerPort());
		TcpDestPort.setText(setInfo.getTcpCltPort());
		DestIpAddr.setText(setInfo.getTcpCltDestIP());
		
		if (supportLport) TcpLPort.setText(setInfo.getTcpCltLPort());

		// Any value but "1" selects "Startup".
		if(setInfo.getTcpCltConAt().equals("1"))
			ClientConAt.setSelectedIndex(1);			
		else
			ClientConAt.setSelectedIndex(0);				
		
		if (supportDNS)
		{
			temp = setInfo.getDNS_QueryName();		

			// A name that is empty or begins with a NUL character is shown as blank.
			if ((temp.length() == 0) || (temp.charAt(0) == '\0'))			
				QueryNameText.setText("");			
			else 
				QueryNameText.setText(temp);
			
			// Exactly one of IP address and host name is editable, following the stored DNS enable
			// flag; RemoteSetEabled applies the same pairing later.
			if(setInfo.getDNS_Enable().equals("0"))
			{
				DestIpAddr.setEditable(true);
				QueryNameText.setEditable(false);
			}
			else
			{
				DestIpAddr.setEditable(false);
				QueryNameText.setEditable(true);
			}
		}

		UDP_DestIpAddr.setText(setInfo.getUDPdestIP());

		UDP_LocalPort.setText(setInfo.getUDPlport());
		UDP_DestPort.setText(setInfo.getUDPrport());
		
		UDP_DestIpAddr_sh.setText(setInfo.getUDPdestIP());
		UDP_LocalPort_sh.setText(setInfo.getUDPlport());
		UDP_DestPort_sh.setText(setInfo.getUDPrport());
		
		UDP_LocalPort_bd.setText(setInfo.getUDPlport());
		UDP_DestPort_bd.setText(setInfo.getUDPrport());
		
		if (supportUDPbd)
		{
			if (setInfo.getUDPmodeCfg().charAt(0) == '0')
				udpModeCfg.setSelectedIndex(0);
			else
				udpModeCfg.setSelectedIndex(1);
		}
		
		// Both timeout fields get the same stored value; when disabled they are only locked, and
		// their text is left as is.
		if (setInfo.getConTmoutEn().equals("TO"))
		{		
			sTmoutEn.setSelected(true);
			sTmout.setEditable(true);
			sTmout.setText(setInfo.getConTmoutMin());
			
			cTmoutEn.setSelected(true);
			cTmout.setEditable(true);
			cTmout.setText(setInfo.getConTmoutMin());
		}
		else
		{
			sTmoutEn.setSelected(false);
			sTmout.setEditable(false);
			
			cTmoutEn.setSelected(false);
			cTmout.setEditable(false);
		}	
		 
		// Selecting a mode different from the current item fires the handler, which swaps in the
		// matching sub-panel and calls the parent tab.
		if (setInfo.getOpMode().equals("TS"))
	    	Opmode.setSelectedItem("Tcp Server");
	    else if (setInfo.getOpMode().equals("TC"))
	    	Opmode.setSelectedItem("Tcp Client");
		else if (setInfo.getOpMode().equals("UD"))
	    	Opmode.setSelectedItem("UDP");
	    
	    temp = null;				
	}

  	/**
  	 * true makes the IP address editable and locks the host name; false does the reverse.
  	 */
  	public void RemoteSetEabled(boolean en)
	{
		DestIpAddr.setEditable(en);
		QueryNameText.setEditable(!en);
	}

	/**
	 * Detaches each mode sub-panel that exists and is visible, so the caller can attach exactly
	 * one afterward.
	 */
	private void removeSubPanel()
	{
		if (clientPanel != null)
		{
			if (clientPanel.isVisible())
				remove(clientPanel);
		}
			
		if (udpPanel != null)  
		{
			if (udpPanel.isVisible())				    
				remove(udpPanel);
		}
		
		
		if (serverPanel != null)
		{
			if (serverPanel.isVisible())				    
				remove(serverPanel);
		}	
	}				
}
