/*
 * Edits one Ethernet interface of a Device_obj, picking its slot in the device's eth arrays by
 * eth_no. The constructor loads the stored values and sets the mode combo box. Choosing DHCP makes
 * the three address fields read-only, both at load time and through the item listener. checkInputs
 * writes the mode back. In static mode it also checks and stores the IP, mask and gateway in
 * order, stopping at the first bad one with a dialog and -1.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.datadosen.component.RiverLayout;

public class eth_if_obj extends JPanel {
	private JComboBox IPCfg = null;
	private JTextField ipAddr = null;
	private JTextField nmAddr = null;
	private JTextField gwAddr = null;
	/**
	 * Index into each eth array of ref_dev; it must be valid for all four of them.
	 */
	private int eth_no;

	private Device_obj ref_dev = null;
	
	
	public eth_if_obj(Device_obj ref_device, int eth_no){
		super();
		setLayout(new RiverLayout());
		this.ref_dev = ref_device;
		this.eth_no = eth_no;
		
		String[] IPCfg_Opt = 
		{"Static", "DHCP"}; 
		IPCfg= new JComboBox(IPCfg_Opt);
		itemListenerHandler handler = null;
		handler = new itemListenerHandler();
		IPCfg.addItemListener(handler);
		handler = null;
		
		ipAddr = new JTextField(10);
		nmAddr = new JTextField(10);
		gwAddr = new JTextField(10);

		try {
			ipAddr.setText(ref_dev.eth_ip_addr[eth_no]);
			nmAddr.setText(ref_dev.eth_nm_addr[eth_no]);
			gwAddr.setText(ref_dev.eth_gw_addr[eth_no]);
			// Only the character '1' means DHCP; any other value selects Static.
			if (ref_dev.eth_ipcfg[eth_no] == '1' ) {
				IPCfg.setSelectedIndex(1);
				ipAddr.setEditable(false);
				nmAddr.setEditable(false);
				gwAddr.setEditable(false);
			}	
			else {
				IPCfg.setSelectedIndex(0);
			}
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
		}
		
		add("br", new JLabel("IP Mode"));
		add("tab hfill", IPCfg);
		add("br", new JLabel("IP Address: "));
		add("tab hfill", ipAddr);
		add("br", new JLabel("Subnet Mask: "));
		add("tab hfill", nmAddr);
		add("br", new JLabel("Gateway: "));
		add("tab hfill", gwAddr);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(259, 160));
		
	}
	
	
	private class itemListenerHandler implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
					// Only SELECTED events are handled, so the DESELECTED event for the old item
					// does not toggle the fields twice.
					if ( e.getStateChange() == ItemEvent.SELECTED && e.getSource() == eth_if_obj.this.IPCfg ) {
										if ( eth_if_obj.this.IPCfg.getSelectedIndex() == 1 ) {
				                ipAddr.setEditable(false);
				                nmAddr.setEditable(false);
				                gwAddr.setEditable(false);
										}
										else {
				                ipAddr.setEditable(true);
				                nmAddr.setEditable(true);
				            		gwAddr.setEditable(true);
										}
			      }
			}
	}


	public int checkInputs() {

		String temp_input = null;  //log the user's input from GUI
			
		// store the selected IP mode as '0' (static) or '1' (DHCP)
		ref_dev.eth_ipcfg[eth_no]  = (char)('0' + IPCfg.getSelectedIndex());
			// In DHCP mode nothing is checked, and the stored addresses keep their old values.
			if ( ref_dev.eth_ipcfg[eth_no] == '0' ) {
				//驗證 IP Addr
				temp_input = ipAddr.getText();
				if (temp_input == null || temp_input.equals("") ||
						checkIPaddr(temp_input) != 0) {
					JOptionPane.showMessageDialog(null, 
							"invalid IP address", "Error", JOptionPane.ERROR_MESSAGE);
					return -1;
				}
				// Each address is stored as soon as it passes. A later failure therefore leaves
				// earlier fields already updated in ref_dev.
				ref_dev.eth_ip_addr[eth_no] = temp_input;
				//驗證 subnet Mask
				temp_input = nmAddr.getText();
				if (temp_input == null || temp_input.equals("") ||
						checkIPaddr(temp_input) != 0) {
					JOptionPane.showMessageDialog(null, 
							"invalid address", "Error", JOptionPane.ERROR_MESSAGE);
					return -1;
				}
				ref_dev.eth_nm_addr[eth_no] = temp_input;
				//驗證 Gateway Addr
				temp_input = gwAddr.getText();
				if (temp_input == null || temp_input.equals("") ||
						checkIPaddr(temp_input) != 0) {
					JOptionPane.showMessageDialog(null, 
							"invalid address", "Error", JOptionPane.ERROR_MESSAGE);
					return -1;
				}
				ref_dev.eth_gw_addr[eth_no] = temp_input;
			}
		
		return 0;	
	}
		
	public int checkIPaddr(String ipAddr){
		int i;
		try {
			// The limit -1 keeps trailing empty parts. "1.2.3." gives four parts, and its empty
			// last part fails parseInt, so the result is -1.
			String ipaddr[] = ipAddr.split("\\.", -1);
			if (ipaddr.length != 4 || ipaddr[0].equals("0")) 
				return -1;
			for (i=0; i<4; i++) {
				int tmp = Integer.parseInt(ipaddr[i]);
				if ( tmp < 0 || tmp > 255 )
					return -1;
				if ( tmp == 255 && i == 3 )
					return -1;
			}
			return 0;
		}catch (PatternSyntaxException ex) {     
			 ex.printStackTrace();
			 return -1;
		}
		catch (NumberFormatException ex) {
			return -1;
		}
		catch (Throwable ex) {
			// other failures, e.g. a null address, are not reported as invalid
			return 0;
		}
	}
	
	
	/**
	 * Only the device reference is released; checkInputs cannot be used after this.
	 */
	public void gc()
	{
		ref_dev = null;
	}
	
	
}
