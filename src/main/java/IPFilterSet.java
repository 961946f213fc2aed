/*
 * A panel with a checkbox and an address field; the checkbox controls whether the field is
 * editable. ShowData loads both from DeviceSettings, and setDeviceInfo checks them and stores them
 * back. IPFilterSetInit must run first.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

/**
 * Panel for IP filtering: the only address allowed to connect, editable while filtering is on.
 */
class IPFilterSet extends ControlPanel {
	private JCheckBox IPFilterEn = null;
	private JTextField IPFilterIP = null;

	public IPFilterSet(String text) {
		super(text);
	}

	public void IPFilterSetInit(DeviceSettings settings) {
		IPFilterEn = new JCheckBox("IP Filtering Enable");
		// The listener is attached before ShowData, so ticking the box there also runs it.
		IPFilterEn.addItemListener(new itemListenerHandler());
		IPFilterIP = new JTextField(10);

		// ShowData runs before the components are added, so they appear already filled.
		ShowData(settings);

		add(IPFilterEn);
		add("br", new JLabel("IP Address:"));
		add("tab hfill", IPFilterIP);
	}

	public void IPFilterSetGc() {
		IPFilterEn = null;
		IPFilterIP = null;
	}

	private class itemListenerHandler implements ItemListener
	{
		public void itemStateChanged(ItemEvent event) {
			IPFilterIP.setEditable(IPFilterEn.isSelected());
		}
	}

	/**
	 * Returns 0 when stored (off stores only "0"), and -1 after an error dialog for an invalid
	 * address.
	 */
	public int setDeviceInfo(DeviceSettings settings) {
		if (!IPFilterEn.isSelected()) {
			// Turning filtering off leaves the stored IPFilterIP as it was.
			settings.setIPFilterEn(new StringBuffer("0"));
			return 0;
		}
		if (GlobalFunc.checkIPaddr(IPFilterIP.getText()) != 0) {
			JOptionPane.showMessageDialog(this, "invalid IP address", "Error", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		settings.setIPFilterEn(new StringBuffer("1"));
		settings.setIPFilterIP(new StringBuffer(IPFilterIP.getText()));
		return 0;
	}

	public void ShowData(DeviceSettings settings) {
		// Only "1" ticks the box; "" from a key that was never read leaves it unticked.
		IPFilterEn.setSelected(settings.getIPFilterEn().equals("1"));
		IPFilterIP.setText(settings.getIPFilterIP());
		IPFilterIP.setEditable(IPFilterEn.isSelected());
	}
}
