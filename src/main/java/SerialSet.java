/*
 * Builds a Swing settings panel for a serial port and moves values between it and a DeviceSettings
 * object. SerialSetInit must run first: it creates every control, registers one shared listener,
 * fills the interface list and calls ShowData to load the saved settings before placing the
 * controls on the panel. Afterwards, the listener makes each data packing text field editable or
 * read-only, and clears it, as its check box is toggled. setDeviceInfo reads the controls back,
 * checks the packing values and writes them into the settings, returning 0 on success and -1 after
 * showing an error dialog.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

public class SerialSet extends ControlPanel {
	
	/*
	 * The following combo boxes are the selections of baudrate, data format, 
	 * flow control and interface.
	 */
	private JComboBox BaudRate = null;
	private JComboBox DataFormat = null;
	private JComboBox FlowCtrl = null;
	private JComboBox SerialIF = null;
	
	
	/*
	 * The following 3 check boxes present if data packing by length, timeout 
	 * and delimiter is enabled.
	 */
	private JCheckBox DataPkLenEn = null;
	private JCheckBox DataPkTmoutEn = null;
	private JCheckBox DataPkDlmEn = null;
	/*
	 * The following 3 text fields are corresponding to the 3 check boxes above.
	 */
	private JTextField DataPkLen = null;
	private JTextField DataPkTmout = null;
	private JTextField DataPkDlm0 = null;
	
	public SerialSet(String title) {
		super(title);
		
	}
	
	public void SerialSetInit(DeviceSettings device_setting) {
		String BaudRate_item[] = {
	        "1200", "2400", "4800",
	        "9600", "19200", 
	        "38400"};
		String FlowCtrl_item[]={
				"NONE", 
				"RTS/CTS",
				"XON/XOFF"};
		String DataFormat_item[]={
				"E71",
				"O71",
				"N81",
				"E81",
				"O81",
				"N72",
				"E72",
				"O72",
				"N82"};
		// One handler serves all seven controls, but itemStateChanged only reacts to the three
		// check boxes, so events from the combo boxes match no branch and change nothing.
		itemListenerHandler handler = new itemListenerHandler();
		
		
		
		// initial baudrate combo box
		BaudRate = new JComboBox(BaudRate_item);
		BaudRate.addItemListener(handler);
		// initial data format combo box
		DataFormat = new JComboBox(DataFormat_item);
		DataFormat.addItemListener(handler);
		// initial flow control combo box
		FlowCtrl = new JComboBox(FlowCtrl_item);
		FlowCtrl.addItemListener(handler);
		// initial interface combo box
		SerialIF = new JComboBox();
		SerialIF.addItemListener(handler);
		
		try
		{
			// The support string is read by position: char 0 is RS-232, 1 is RS-485 and 2 is
			// RS-422, and any character other than '1' leaves that interface out. For example,
			// "101" lists RS-232 and RS-422. A string shorter than three characters ends the
			// method here, before the packing controls are created and before anything is added to
			// the panel.
			if(device_setting.getSerialIfSupport().charAt(0) == '1')
				SerialIF.addItem("RS-232");
			if(device_setting.getSerialIfSupport().charAt(1) == '1')
				SerialIF.addItem("RS-485");
			if(device_setting.getSerialIfSupport().charAt(2) == '1')
				SerialIF.addItem("RS-422");
		}
		catch(IndexOutOfBoundsException e)
		{
			// device support config string invalid
			return;
		}
		//initial data packing field
		DataPkLenEn = new JCheckBox("Length");
		DataPkLen = new JTextField(4);
		DataPkLenEn.addItemListener(handler);
		
		DataPkTmout = new JTextField(4);
		DataPkTmoutEn = new JCheckBox("Timeout");
		DataPkTmoutEn.addItemListener(handler);

		
		DataPkDlm0 = new JTextField(4);
		DataPkDlmEn = new JCheckBox("Delimiter");
		DataPkDlmEn.addItemListener(handler);
		
	
		// This must come after all ten controls exist, because ShowData sets each of them and its
		// setSelected(true) calls fire the handler, which touches the text fields.
		ShowData(device_setting);
		add(new JLabel("Baud (bps): "));
		add("tab hfill", BaudRate);
		
		add("br", new JLabel("Data Format: "));
		add("tab hfill", DataFormat);
		
		add("br", new JLabel("Flow Control: "));
		add("tab hfill", FlowCtrl);
		
		add("br", new JLabel("Interface: "));
		add("tab hfill", SerialIF);	
		
		add("p hfill", new JSeparator());
		add("br", new JLabel("Data Packing by: "));
		
		add("br", DataPkLenEn);
		add("tab", DataPkLen);
		add(new JLabel("(1~1024)bytes"));
		
		add("br", DataPkTmoutEn);
		add("tab", DataPkTmout);
		add(new JLabel("(1~65535)ms"));
		
		add("br", DataPkDlmEn);
		add("tab", DataPkDlm0);
		add(new JLabel("(2 Hex bytes most)"));
		
		//local reference returned to gc collector
		handler = null;
	}
	
	
	/**
	 * Only this class's references are dropped; the panel's own child list still holds the added
	 * components. ShowData or setDeviceInfo called after this would dereference null fields.
	 */
	public void SerialSetGc() {
		BaudRate = null;
		DataFormat = null;
		FlowCtrl = null;
		SerialIF = null;
		DataPkLenEn = null;
		DataPkTmoutEn = null;
		DataPkDlmEn	= null;
		DataPkLen = null;
		DataPkTmout = null;
		DataPkDlm0 = null;
	}
	/*
	 * update the items in the control panel to device settings
	 * using saved device settings 
	 */
	public void ShowData(DeviceSettings device_setting) {
		// Each saved value is matched with equals against the list entries; since these combo
		// boxes are not editable, a value that is not in the list leaves the current selection in
		// place.
		BaudRate.setSelectedItem(device_setting.getBaudrate());
		DataFormat.setSelectedItem(device_setting.getDataFormat());
		FlowCtrl.setSelectedItem(device_setting.getFlowCtrl());
		SerialIF.setSelectedItem(device_setting.getSerialIF());
		
		try {
			
			// The packing config is read by position: char 0 is delimiter, 1 is timeout and 2 is
			// length, the same order setDeviceInfo writes. For example, "011" turns the delimiter
			// off and the timeout and length on.
			if(device_setting.getDataPkCfg().charAt(0) == '1') {
				DataPkDlmEn.setSelected(true);
				DataPkDlm0.setText(device_setting.getDataPkDlm());
			}
			else {
				// On an unselected box, setSelected(false) fires no item event, so the handler
				// never runs and the field has to be made read-only here.
				DataPkDlmEn.setSelected(false);
				DataPkDlm0.setEditable(false);
			}
		
			if(device_setting.getDataPkCfg().charAt(1) == '1') {
				DataPkTmoutEn.setSelected(true);
				DataPkTmout.setText(device_setting.getDataPkTmoutMs());
			}
			else {
				DataPkTmoutEn.setSelected(false);
				DataPkTmout.setEditable(false);
			}
		
			if(device_setting.getDataPkCfg().charAt(2) == '1') {
				DataPkLenEn.setSelected(true);
				DataPkLen.setText(device_setting.getDataPkLen());
			}
			else {
				DataPkLenEn.setSelected(false);
				DataPkLen.setEditable(false);
			}
		}
		catch(IndexOutOfBoundsException e) {
			// data packing config string invalid
			return;
		}
			
	}

	/** This listener enables or disables the data packing fields
	 * when the corresponding box is checked.
	 */
	
	private class itemListenerHandler implements ItemListener
	{
		/**
		 * Unchecking a box clears its field, so turning a packing option off and on again loses
		 * the value typed before.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			if(e.getSource() == DataPkLenEn)
			{
				if(DataPkLenEn.isSelected())
				{
					DataPkLen.setEditable(true);
				}
				else
				{
					DataPkLen.setEditable(false);
					DataPkLen.setText("");
				}
			}
			else if(e.getSource() == DataPkTmoutEn)
			{
				if(DataPkTmoutEn.isSelected())
				{
					DataPkTmout.setEditable(true);
				}
				else
				{
					DataPkTmout.setEditable(false);
					DataPkTmout.setText("");
				}
			}
			else if(e.getSource() == DataPkDlmEn)
			{
				if(DataPkDlmEn.isSelected())
				{
					DataPkDlm0.setEditable(true);
				}
				else
				{
					DataPkDlm0.setEditable(false);
					DataPkDlm0.setText("");
				}
			}			
		}
	}
	/*
	 * Update the device settings with control panel items
	 */
	public int setDeviceInfo(DeviceSettings device_setting) {
		StringBuffer temp = new StringBuffer();
		int i = 0;
		// This stays -1 unless every enabled packing field passes its check, and only then is it
		// set to 0. Baud rate, format, flow control and interface are written before any check, so
		// they are stored even when validation later fails.
		int ret = -1;
		
		temp.append(BaudRate.getSelectedItem());
		device_setting.setBaudrate(temp);
		temp.setLength(0);
		
		temp.append(DataFormat.getSelectedItem());
		device_setting.setDataFormat(temp);
		temp.setLength(0);
		
		temp.append(FlowCtrl.getSelectedItem());
		device_setting.setFlowCtrl(temp);
		temp.setLength(0);
		
		temp.append(SerialIF.getSelectedItem());
		device_setting.setSerialIF(temp);
		temp.setLength(0);
		
		try
		{
			temp.setLength(0);
			if(DataPkDlmEn.isSelected()) {//delimiter
				int len = DataPkDlm0.getText().length();
				// Only one or two delimiter bytes are allowed, each written as two hex digits:
				// "0D" is one byte and "0D0A" is two.
				if((len != 4) && (len != 2))
				{
					JOptionPane.showMessageDialog(this, 
							"data packing Delimiter invalid", "Error", 
							JOptionPane.ERROR_MESSAGE);
					return ret;
				}
				
				
				for(i=0 ; i<len ; i+=2)
				{
					int temp_int = 0;
					// A non-hex pair throws NumberFormatException, which the outer catch turns
					// into the generic error dialog. A pair like "-1" parses to -1, which the
					// range check below rejects.
					temp_int = Integer.parseInt(DataPkDlm0.getText().substring(i, i+2), 16);
					if(temp_int < 0 || temp_int > 0xff)
					{
						JOptionPane.showMessageDialog(this, 
								"data packing Delimiter invalid", "Error", 
								JOptionPane.ERROR_MESSAGE);
						return ret;
					}		
				}
				// One flag character is appended per option, in the order delimiter, timeout,
				// length. For example, only the timeout enabled gives "010".
				temp.append('1');
				device_setting.setDataPkDlm(new StringBuffer(DataPkDlm0.getText()));
			}
			else
			{
				temp.append('0');
			}
			 
			if(DataPkTmoutEn.isSelected()) {//timeout
				if(DataPkTmout.getText().equals(""))
				{
					JOptionPane.showMessageDialog(this, 
							"data packing timout can't be blank", "Error", 
							JOptionPane.ERROR_MESSAGE);
					return ret;
				}
				else
				{
					int temp_int = 0;
					// Non-numeric text throws NumberFormatException and ends in the generic
					// dialog. Accepted values are 1 to 65535, matching the label shown beside the
					// field.
					temp_int = Integer.parseInt(DataPkTmout.getText());
					if(temp_int <= 0 || temp_int > 65535)
					{
						JOptionPane.showMessageDialog(this, 
								"data packing timout invalid", "Error", 
								JOptionPane.ERROR_MESSAGE);
						return ret;
					}
				}
				temp.append('1');
				device_setting.setDataPkTmoutMs(new StringBuffer(DataPkTmout.getText()));
			}
			else
			{
				temp.append('0');
			}
			
			if(DataPkLenEn.isSelected()) {//length
				if(DataPkLen.getText().equals(""))
				{
					JOptionPane.showMessageDialog(this, 
							"data packing length can't be blank", "Error", 
							JOptionPane.ERROR_MESSAGE);
					return ret;
				}
				else
				{
					int temp_int = 0;
					temp_int = Integer.parseInt(DataPkLen.getText());
					if(temp_int <= 0 || temp_int > 1024)
					{
						JOptionPane.showMessageDialog(this, 
								"data packing length invalid", "Error", 
								JOptionPane.ERROR_MESSAGE);
						return ret;
					}
				}
				temp.append('1');
				device_setting.setDataPkLen(new StringBuffer(DataPkLen.getText()));
			}
			else
			{
				temp.append('0');
			}
			// The flags are stored only after all three options have passed. For an unchecked
			// option, its value setter is never called; only its flag becomes '0'.
			device_setting.setDataPkCfg(temp);
			ret = 0;
		}
		catch(NumberFormatException e1)
		{
			JOptionPane.showMessageDialog(this, 
					"Serial & Data Packing Settings: invalid data", "Error", 
					JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			temp = null;
		}
		return ret;			
	}
}
