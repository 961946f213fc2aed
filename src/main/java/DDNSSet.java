/*
 * Builds a Swing form for dynamic DNS settings and moves values between it and a DeviceSettings
 * object in both directions. DDNSSetInit creates the controls, fills them through ShowData and
 * lays them out with ControlPanel constraints. setDeviceInfo validates the form and writes it
 * back, returning 0 on success or -1 after an error dialog. A checkbox listener locks or unlocks
 * the other inputs as DDNS is switched, and ShowData applies the same locking when loading. The
 * other methods read the fields DDNSSetInit creates, so it must run first; DDNSSetGc clears them
 * all.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

class DDNSSet extends ControlPanel {
	private JCheckBox DDNSEn = null;
	private JComboBox ProviderCBox = null;
	private JTextField HostNameText = null;				// 24 bytes
	private JTextField AccountText = null;				// 14 bytes
	private JTextField PriDNSText = null;
	private JTextField SecDNSText = null;
	
	/**
	 * Read-only display of the stored DDNS status; setDeviceInfo does not read it back.
	 */
	private JTextField returnCodeText = null;
	private JPasswordField PasswordText = null;			// 14 bytes
	
	public DDNSSet(String text) {
		super(text);
	}
	
	public void DDNSSetInit(DeviceSettings settings) {
		// Order matters: ShowData selects index 1 for any provider containing "3322" and index 0
		// otherwise.
		final String[] ddnsItem = {"dyndns.org", "3322.org"};
		ItemListener listen = new itemListenerHandler();
		
		DDNSEn = new JCheckBox("DDNS Enable");
		// The listener is attached before ShowData, whose setSelected call may fire it, so every
		// field it touches must already exist by then.
		DDNSEn.addItemListener(listen);
		
		ProviderCBox = new JComboBox(ddnsItem);
		HostNameText = new JTextField(10);
		AccountText = new JTextField(10);
		PasswordText = new JPasswordField(10);
		
		PriDNSText = new JTextField(10);
		SecDNSText = new JTextField(10);
		returnCodeText = new JTextField(10);
		returnCodeText.setEditable(false);
		
		ShowData(settings);
		
		add(DDNSEn);
		
		// Each label starts a new row with "br" and its field follows in the same row with "tab
		// hfill".
		add("br", new JLabel("Service Provider:"));
		add("tab hfill", ProviderCBox);
		add("br", new JLabel("Host Name Applied:"));
		add("tab hfill", HostNameText);
		
		add("br", new JLabel("Account:"));
		add("tab hfill", AccountText);
		add("br", new JLabel("Password:"));
		add("tab hfill", PasswordText);
		
		add("br", new JLabel("Primary DNS:"));
		add("tab hfill", PriDNSText);
		add("br", new JLabel("Secondary DNS:"));
		add("tab hfill", SecDNSText);
		
		add("p hfill", new JSeparator());
		add("br", new JLabel("Status:"));
		add("tab hfill", returnCodeText);
		
		listen = null;
	}
	
	/**
	 * Drops every control reference; DDNSSetInit must run again before any other method is used.
	 */
	public void DDNSSetGc() {
		DDNSEn = null;
		ProviderCBox = null;
		HostNameText = null;
		AccountText = null;
		PriDNSText = null;
		SecDNSText = null;
		returnCodeText = null;
		PasswordText = null;
	}
	
	private class itemListenerHandler implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			Object source = event.getSource();
			// Mirrors the locking in ShowData; the combo box is disabled while the text fields are
			// only made non-editable.
			if(source == DDNSEn) {
				if(DDNSEn.isSelected()) {
					ProviderCBox.setEnabled(true);
					HostNameText.setEditable(true);
					AccountText.setEditable(true);
					PasswordText.setEditable(true);
					PriDNSText.setEditable(true);
					SecDNSText.setEditable(true);
				} else {
					ProviderCBox.setEnabled(false);
					HostNameText.setEditable(false);
					AccountText.setEditable(false);
					PasswordText.setEditable(false);
					PriDNSText.setEditable(false);
					SecDNSText.setEditable(false);
				}
			}
		}
	}
	
	/**
	 * Returns 0 when DDNS is off (only the flag "0" is stored) or when every check passes, else
	 * -1. Checks run in form order and each value is stored once it passes, so a failure leaves
	 * earlier values written: a valid host with a blank account stores the enable flag, provider
	 * and host name but not account, password or DNS.
	 */
	public int setDeviceInfo(DeviceSettings settings) {
		// One buffer is reused for every setter, emptied with setLength(0) before each new value.
		StringBuffer buf = new StringBuffer();
		String tmp = null;
		int retStatus = -1;
		if(!DDNSEn.isSelected()){
			settings.setDDNS_Enable(new StringBuffer("0"));
			return 0;
		}else
			settings.setDDNS_Enable(new StringBuffer("1"));
		try {
			buf.append(ProviderCBox.getSelectedItem());
			settings.setDDNS_Provider(buf);
			
			if(HostNameText.getText().equals("")) {
				JOptionPane.showMessageDialog(this, "host name can't be blank", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			// The limit counts characters, so a 24-character name passes and a 25-character one is
			// rejected.
			if(HostNameText.getText().length() > 24){
				JOptionPane.showMessageDialog(this, "24 bytes most for host name", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			buf.setLength(0);
			buf.append(HostNameText.getText());
			settings.setDDNS_HostName(buf);
			
			if(AccountText.getText().equals("")) {
				JOptionPane.showMessageDialog(this, "account can't be blank", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			if(AccountText.getText().length() > 14){
				JOptionPane.showMessageDialog(this, "14 bytes most for account", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			buf.setLength(0);
			buf.append(AccountText.getText());
			settings.setDDNS_Account(buf);
			tmp = new String(PasswordText.getPassword());
			if(tmp.equals("")) {
				JOptionPane.showMessageDialog(this, "password can't be blank", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			// A blank password is rejected, so editing other fields needs the password retyped
			// unless ShowData loaded one.
			if(tmp.length() > 14){
				JOptionPane.showMessageDialog(this, "14 bytes most for password", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			buf.setLength(0);
			buf.append(tmp);
			settings.setDDNS_Password(buf);
			
			String priDnsStr = PriDNSText.getText();
			String secDnsStr = SecDNSText.getText();
			
			// Any non-zero result from checkIPaddr counts as invalid; the primary address is
			// required.
			if(priDnsStr.equals("") || GlobalFunc.checkIPaddr(priDnsStr) != 0) {
				JOptionPane.showMessageDialog(this, "Primary DNS invalid", "Error", JOptionPane.ERROR_MESSAGE);
				return retStatus;
			}
			buf.setLength(0);
			buf.append(priDnsStr);
			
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
			tmp = null;
		}
		return retStatus;
	}
	
	/**
	 * Every field is cleared first so values from an earlier load do not remain when the settings
	 * leave a field unset.
	 */
	public void ShowData(DeviceSettings settings) {
		String[] dnsIP = null;
		// For example "members.3322.org" selects index 1; anything else, including "dyndns.org",
		// selects index 0.
		if(settings.getDDNS_Provider().indexOf("3322") != -1)
			ProviderCBox.setSelectedIndex(1);
		else
			ProviderCBox.setSelectedIndex(0);
		HostNameText.setText("");
		AccountText.setText("");
		PasswordText.setText("");
		
		PriDNSText.setText("");
		SecDNSText.setText("");
		returnCodeText.setText("");
		
		// Only the exact string "1" enables DDNS; any other value locks the inputs.
		if(settings.getDDNS_Enable().equals("1")){
			DDNSEn.setSelected(true);
			ProviderCBox.setEnabled(true);
			HostNameText.setEditable(true);
			AccountText.setEditable(true);
			PasswordText.setEditable(true);
			PriDNSText.setEditable(true);
			SecDNSText.setEditable(true);
		}else{
			DDNSEn.setSelected(false);
			ProviderCBox.setEnabled(false);
			HostNameText.setEditable(false);
			AccountText.setEditable(false);
			PasswordText.setEditable(false);
			PriDNSText.setEditable(false);
			SecDNSText.setEditable(false);
		}
		try{
			// A value that is empty or starts with a NUL character is treated as unset and leaves
			// the field blank.
			if(settings.getDDNS_HostName().length() > 0
					&& settings.getDDNS_HostName().charAt(0) != '\0')
				HostNameText.setText(settings.getDDNS_HostName());
			if(settings.getDDNS_Account().length() > 0
					&& settings.getDDNS_Account().charAt(0) != '\0')
				AccountText.setText(settings.getDDNS_Account());
			if(settings.getDDNS_Password().length() > 0
					&& settings.getDDNS_Password().charAt(0) != '\0')
				PasswordText.setText(settings.getDDNS_Password());
			if(settings.getDDNS_Status().length() > 0
					&& settings.getDDNS_Status().charAt(0) != '\0')
				returnCodeText.setText(settings.getDDNS_Status());
			
			dnsIP = settings.getDNS_IP().split(",");
			if(dnsIP.length > 0 && !dnsIP[0].equals("0.0.0.0"))
				PriDNSText.setText(dnsIP[0]);
			if(dnsIP.length > 1 && !dnsIP[1].equals("0.0.0.0"))
				SecDNSText.setText(dnsIP[1]);
			
		}catch (IndexOutOfBoundsException e) {
			
		}catch (PatternSyntaxException e) {
			
		}finally {
			dnsIP = null;
		}
	}
}
