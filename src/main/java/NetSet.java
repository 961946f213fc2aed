/*
 * Edits a device's LAN settings in a form: IP mode, IP address, netmask, gateway, an optional TCP
 * window size, plus read-only MAC and link status. NetSetInit creates the fields, fills them from
 * DeviceSettings through ShowData and lays them out; the item listener locks the three address
 * fields while DHCP is chosen. setDeviceInfo writes the form back into the same kind of
 * DeviceSettings, checking addresses only in static mode, and returns 0 or -1. NetSetGc drops the
 * field references when the panel is done with.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

class NetSet extends ControlPanel
{
    private JTextField ipAddr = null;
    private JTextField DestIpAddr = null;
    private JTextField nmAddr = null;
    private JTextField gwAddr = null;
    private JTextField macAddr = null;
    private JTextField lanStat = null;
    private JComboBox IPCfg = null;
    private JComboBox winSizeBox = null;
    
    public NetSet(String t)
    {
        super(t);
    }
    
    /**
     * The fields must exist before ShowData writes to them, so creation comes first and layout
     * last.
     */
    public void NetSetInit(DeviceSettings dev_setting)
    {
        JLabel label = null;
        
        itemListenerHandler ihandler = null;
        
        // The list order is the stored value: index 0 is static and 1 is DHCP, as setDeviceInfo,
        // ShowData and the listener all assume.
        String[] net_cfgdesc = {"Static", "DHCP"};
        // The window size is stored as a list index, not as the number; choosing "512" stores "2".
        String[] window_szDesc = {"128", "256",
        		"512", "1024"};
        
        ipAddr = new JTextField();
        nmAddr = new JTextField();
        gwAddr = new JTextField();
        ihandler = new itemListenerHandler();
        IPCfg = new JComboBox(net_cfgdesc);
        IPCfg.addItemListener(ihandler);
        // Always created, even when the device lacks window-size support; it is only added to the
        // layout when supported.
        winSizeBox = new JComboBox(window_szDesc);
        macAddr = new JTextField();
        lanStat = new JTextField();
        
        // A bandWidth of 0 also fills and locks the MAC and status fields.
        ShowData(0, dev_setting);
        
        // ---normal ip configurate ---- //
        label = new JLabel("IP Mode");
        add("br", label);
        add("tab hfill", IPCfg);
        
        label = new JLabel("IP Address: ");
        add("br", label);
        add("tab hfill", ipAddr);
        
        label = new JLabel("Subnet Mask: ");
        add("br", label);
        add("tab hfill", nmAddr);
        
        label = new JLabel("Gateway: ");
        add("br", label);
        add("tab hfill", gwAddr);
        
        // --- window size --- //
        if(dev_setting.getSupportLanWinSize())
        {
            label = new JLabel("TCP window size: ");
            add("br", label);
            add("tab hfill", winSizeBox);
        }

        // --- separator --- //
        add("p hfill", new JSeparator());
        
        label = new JLabel("MAC address: ");
        add("br", label);
        add("tab hfill", macAddr);
        
        label = new JLabel("Ethernet Status: ");
        add("br", label);
        add("tab hfill", lanStat);
        ihandler = null;
        label = null;
    }

    public void NetSetGc()
    {
        ipAddr = null;
        DestIpAddr = null;
        nmAddr = null;
        gwAddr = null;
        macAddr = null;
        lanStat = null;
        IPCfg = null;
        winSizeBox = null;
    }

    private class itemListenerHandler implements ItemListener
    {
         public void itemStateChanged(ItemEvent e)
         {
             // --- check event type --- //
             if(e.getStateChange() != ItemEvent.SELECTED)
             {
                 return;
             }

             if(e.getSource() == IPCfg)
             {    
                 // DHCP gives the addresses, so the static fields are made read-only; choosing
                 // static makes them editable again.
                 if(IPCfg.getSelectedIndex() == 1)
                 {
                     ipAddr.setEditable(false);
                     nmAddr.setEditable(false);
                     gwAddr.setEditable(false);
                 }
                 else
                 {
                     ipAddr.setEditable(true);
                     nmAddr.setEditable(true);
                     gwAddr.setEditable(true);
                 }
             }
         }
    }

    /**
     * Writes the window size, then the mode, then in static mode the IP, netmask and gateway,
     * stopping with a dialog and -1 at the first invalid address. Values written before that stop
     * stay in setting. Any exception before the end also yields -1, since retcode is set to 0 only
     * as the last step of the try.
     */
    public int setDeviceInfo(DeviceSettings setting)
    {
        int retcode = -1;
        StringBuffer tmpValue = null;
        
        try
        {
        	tmpValue = new StringBuffer();
        	
            // --- window size --- //
            if(setting.getSupportLanWinSize())
            {
            	// --- convert --- //
            	tmpValue.append(Integer.toString(winSizeBox.getSelectedIndex()));
            	
                // The one buffer is cleared with setLength(0) and refilled before each setter
                // call.
                setting.setLanWinSize(tmpValue);
            }
            
            // --- set IP configurate mode --- //
        	// clear value buffer //
            tmpValue.setLength(0);
            
            // convert //
            tmpValue.append(Integer.toString
            		(IPCfg.getSelectedIndex()));
            // The mode goes out as the index text, "0" for static or "1" for DHCP.
            setting.setLanCfg(tmpValue);
            
            // --- static IP: check and set addresses --- //
            if(IPCfg.getSelectedIndex() != 1)
            {
                // --- check IP --- //
            	// clear value buffer //
            	tmpValue.setLength(0);
            	
            	// convert //
            	tmpValue.append(ipAddr.getText());
                // A nonzero result from GlobalFunc.checkIPaddr is taken as invalid.
                if((tmpValue == null) || (tmpValue.equals("")) ||
                   (GlobalFunc.checkIPaddr(ipAddr.getText()) != 0))
                {
                    JOptionPane.showMessageDialog(NetSet.this, "invalid IP address", "Error", JOptionPane.ERROR_MESSAGE);
                    retcode = -1;
                    return(retcode);
                }
                setting.setLanIP(tmpValue);

                // --- check net mask --- //
            	// clear value buffer //
            	tmpValue.setLength(0);
            	
            	// convert //
            	tmpValue.append(nmAddr.getText());
                if((tmpValue == null) || (tmpValue.equals("")) ||
                   (GlobalFunc.checkIPaddr(nmAddr.getText()) != 0))
                {
                    JOptionPane.showMessageDialog(NetSet.this, "invalid netmask", "Error", JOptionPane.ERROR_MESSAGE);
                    retcode = -1;
                    return(retcode);
                }
                setting.setLanNM(tmpValue);

                // --- check gateway --- //
            	// clear value buffer //
            	tmpValue.setLength(0);
            	
            	// convert //
            	tmpValue.append(gwAddr.getText());
                // Unlike the IP and netmask, an empty gateway passes; only non-empty text is
                // checked.
                if((tmpValue == null) ||
                   ((!gwAddr.getText().equals(""))&&
                    (GlobalFunc.checkIPaddr(gwAddr.getText()) != 0)))
                {
                    JOptionPane.showMessageDialog(NetSet.this, "invalid gateway", "Error", JOptionPane.ERROR_MESSAGE);
                    retcode = -1;
                    return(retcode);
                }
                setting.setLanGW(tmpValue);
            }

            // --- retcode --- //
            retcode = 0;
        }
        catch (java.lang.NumberFormatException enf)
        {
            retcode = -1;
        }
        catch (java.lang.Throwable e) {}
        finally
        {
        	// --- gc --- //
        	tmpValue = null;
        }

        return(retcode);
    }
    
    /**
     * Fills the form from set; ShowData is also where the DHCP lock is applied when the form is
     * first shown.
     */
    public void ShowData(int bandWidth, DeviceSettings set)
    {
    	try
    	{
            // --- show data to panel --- //
            ipAddr.setText(set.getLanIP());
            nmAddr.setText(set.getLanNM());

            // --- check gateway --- //
            if(set.getLanGW().equals("0.0.0.0"))
            {
                gwAddr.setText("");
            }
            else
            {
                gwAddr.setText(set.getLanGW());
            }

            // --- set IP configurate mode --- //
            if(set.getLanCfg().equals("1"))
            {
                IPCfg.setSelectedItem("DHCP");
        
                // --- set normal IP text to un-editable --- //
                ipAddr.setEditable(false);
                nmAddr.setEditable(false);
                gwAddr.setEditable(false);
            }
            else
            {
                IPCfg.setSelectedItem("Static"); 
            }

            if(bandWidth == 0)
            {
                macAddr.setText(set.getLanMAC());
                macAddr.setEditable(false);

                lanStat.setText(set.getLanStatus());
                lanStat.setEditable(false);
            }
            
            // --- window size --- //
            if(set.getSupportLanWinSize())
            {
                // The stored value is parsed as a list index; a non-number or an index outside 0
                // to 3 throws and is caught below, leaving the earlier selection.
                winSizeBox.setSelectedIndex(Integer.parseInt(set.getLanWinSize()));
            }
    	}
        catch (java.lang.NumberFormatException e)
        {
        	e.printStackTrace();
        }
        catch (java.lang.IllegalArgumentException ex)
        {
        	ex.printStackTrace();
        }
    }
}
