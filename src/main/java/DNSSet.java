/*
 * Builds a Swing form with a DNS-enable checkbox and primary and secondary server addresses,
 * loading it from and saving it to DeviceSettings. DNSSetInit stores the OpSet panel, creates the
 * controls, loads them via ShowData and lays them out; setDeviceInfo validates and writes back,
 * returning 0 or -1. Toggling the checkbox flips the fields' editability and calls RemoteSetEabled
 * on the OpSet panel with the opposite value. dnsIsEnable exposes the live checkbox state.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

class DNSSet extends ControlPanel {
	private JCheckBox DNSEn = null;
	private JTextField PriDNSText = null;
	private JTextField SecDNSText = null;
	
	/**
	 * The listener dereferences this panel, so it must be set before ShowData, whose setSelected
	 * call can fire the listener.
	 */
	private OpSet opSetPanel = null;			// the panel op
	
	public DNSSet(String text) {
		super(text);
	}
	
	public void DNSSetInit(DeviceSettings settings, OpSet opSet){
		ItemListener listen = null;
		
		opSetPanel = opSet;
		listen = new itemListenerHandler();
		
		DNSEn = new JCheckBox("DNS Enable");
		DNSEn.addItemListener(listen);
		PriDNSText = new JTextField(10);
		SecDNSText = new JTextField(10);
		
		ShowData(settings);
		
		add(DNSEn);
		add("br", new JLabel("Primary DNS:"));
		add("tab hfill", PriDNSText);
		add("br", new JLabel("Secondary DNS:"));
		add("tab hfill", SecDNSText);
		
		listen = null;
	}
	
	/**
	 * Drops all references, including the OpSet panel; DNSSetInit must run again before other
	 * methods are used.
	 */
	public void DNSSetGc() {
		DNSEn = null;
		PriDNSText = null;
		SecDNSText = null;
		opSetPanel = null;
	}
	
	private class itemListenerHandler implements ItemListener
	{
		public void itemStateChanged(ItemEvent event) {
			Object source = event.getSource();
			if(source == DNSEn) {
				if(DNSEn.isSelected()) {
					PriDNSText.setEditable(true);
					SecDNSText.setEditable(true);
					// Enabling DNS here passes false to the OpSet panel, and disabling passes
					// true.
					opSetPanel.RemoteSetEabled(false);
				}else{
					PriDNSText.setEditable(false);
					SecDNSText.setEditable(false);
					opSetPanel.RemoteSetEabled(true);
				}
			}
		}
	}
	
	/**
	 * With DNS off only the flag "0" is stored and DNS_IP is left as it was. The flag "1" is
	 * stored before validation, so it stays set even when an invalid address returns -1.
	 */
	public int setDeviceInfo(DeviceSettings settings) {
		StringBuffer buf = null;
		String priDnsStr = null;
		String secDnsStr = null;
		int retStatus = -1;
		
		buf = null;
		priDnsStr = null;
		secDnsStr = null;
		
		if(!DNSEn.isSelected())
		{
			settings.setDNS_Enable(new StringBuffer("0"));
			return 0;
		}else
			settings.setDNS_Enable(new StringBuffer("1"));
		
		try {
			priDnsStr = PriDNSText.getText();
			secDnsStr = SecDNSText.getText();
			
			if(priDnsStr.equals("") || GlobalFunc.checkIPaddr(priDnsStr) != 0) {
				JOptionPane.showMessageDialog(this, "Primary DNS invalid", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			
			buf = new StringBuffer(priDnsStr);
			
			// An empty secondary keeps just the primary; otherwise the stored value is
			// "primary,secondary".
			if(!secDnsStr.equals(""))
			{
				if(GlobalFunc.checkIPaddr(secDnsStr) != 0) {
					JOptionPane.showMessageDialog(this, "Secondary DNS invalid", "Error", JOptionPane.ERROR_MESSAGE);
					return retStatus;
				}else
					buf.append(new StringBuffer().append(",").append(secDnsStr));
			}
			settings.setDNS_IP(buf);
			
			retStatus = 0;
		} catch (NullPointerException e)
		{
			retStatus = -1;
		} catch (Throwable e)
		{
			// any other failure is reported as -1
		} finally {
			buf = null;
			priDnsStr = null;
			secDnsStr = null;
		}
		return retStatus;
	}
	
	public void ShowData(DeviceSettings settings) {
		String[] priAndSec = null;
		// Only the exact string "1" ticks the checkbox and unlocks the fields.
		if(settings.getDNS_Enable().equals("1"))
		{
			DNSEn.setSelected(true);
			PriDNSText.setEditable(true);
			SecDNSText.setEditable(true);
		}else{
			DNSEn.setSelected(false);
			PriDNSText.setEditable(false);
			SecDNSText.setEditable(false);
		}
		
		try {
			PriDNSText.setText("");
			SecDNSText.setText("");
			
			priAndSec = settings.getDNS_IP().split(",");
			
			if(priAndSec.length > 0 && !priAndSec[0].equals("0.0.0.0"))
				PriDNSText.setText(priAndSec[0]);
			if(priAndSec.length > 1 && !priAndSec[1].equals("0.0.0.0"))
				SecDNSText.setText(priAndSec[1]);
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} finally {
			priAndSec = null;
		}
			
	}
	
	/**
	 * Reports the checkbox as currently shown, which may differ from what was last stored in the
	 * settings.
	 */
	public boolean dnsIsEnable() {
		return DNSEn.isSelected();
	}
}
