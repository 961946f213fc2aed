/*
 * Lets the user change a device password through a panel with old, new and confirmation password
 * fields and Accept and Abort buttons that share one listener. PasswdSetInit builds the fields and
 * the layout, and it must run after the constructor and before the panel is used. Accept stores
 * the new password and raises the new-password flag in the DeviceSettings, but only when three
 * checks pass: the old password matches, the new one has at most 8 characters, and the
 * confirmation equals it. Abort lowers the flag and clears all fields.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;

import se.datadosen.component.ControlPanel;

public class PasswdSet extends ControlPanel {

	private JPasswordField		OldPasswd = null;
	private JPasswordField		NewPasswd = null;
	private JPasswordField		CnfPasswd = null;

	private JButton				acceptBtn = null;
	private JButton				abortBtn  = null;

	private DeviceSettings		dInfo = null;

	/**
	 * Creates new form PasswdSet
	 */
	public PasswdSet(String title) {
		super(title);
	}

	public void PasswdSetInit(DeviceSettings dInfo) {

		this.dInfo = dInfo;

		OldPasswd = new JPasswordField(8);
		NewPasswd = new JPasswordField(8);
		CnfPasswd = new JPasswordField(8);

		actionHandler actHandler = new actionHandler();

		acceptBtn = new JButton("Accept");
		acceptBtn.addActionListener(actHandler);

		abortBtn  = new JButton("Abort");
		abortBtn.addActionListener(actHandler);

		this.add(new JLabel("Old Password: "));
		this.add("tab", OldPasswd);
		this.add("br", new JLabel("New Password: "));
		this.add("tab", NewPasswd);
		this.add("br", new JLabel("Re-type again: "));
		this.add("tab",CnfPasswd);
		this.add("p hfill",new JSeparator());
		this.add("p",acceptBtn);
		this.add("tab",abortBtn);

		// Only the local reference is dropped; both buttons still hold the shared listener.
		actHandler = null;
	}

	/**
	 * Releases the fields, buttons and settings. After this the handler has nothing to act on, so
	 * call it only once the panel is no longer used.
	 */
	public void PasswdSetGc() {

		OldPasswd	= null;
		NewPasswd	= null;
		CnfPasswd	= null;
		acceptBtn	= null;
		abortBtn	= null;
		dInfo		= null;
	}

	private class actionHandler implements ActionListener {

		public void actionPerformed(ActionEvent e)  {

			if(e.getSource() == acceptBtn)  {

				try  {

					// If the settings or the stored old password are null, this line throws; the
					// catch below drops the exception and no dialog appears.
					if (dInfo.getOldPasswd().equals(String.valueOf(OldPasswd.getPassword())))  {

						String new_password;

						new_password = new String(NewPasswd.getPassword());

						// The limit counts characters, so "123456789" is rejected. An empty new
						// password passes when the confirmation is also empty.
						if (new_password.length() > 8)  {
							JOptionPane.showMessageDialog(PasswdSet.this, "Password should be 8 bytes at most", "Error", JOptionPane.ERROR_MESSAGE);
						}
						else if (new_password.equals(String.valueOf(CnfPasswd.getPassword())))  {

							dInfo.setNewPasswdFlag(true);
							dInfo.setNewPasswd(new_password);
							JOptionPane.showMessageDialog(PasswdSet.this, "New password accepted", "Process OK", JOptionPane.PLAIN_MESSAGE);

						}
						else {

							JOptionPane.showMessageDialog(PasswdSet.this, "Confirm password not match", "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
					else {

						JOptionPane.showMessageDialog(PasswdSet.this, "Password error", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
				catch (NullPointerException ex)  {
				}
			}
			else if(e.getSource() == abortBtn) {

				dInfo.setNewPasswdFlag(false);
				OldPasswd.setText("");
		        NewPasswd.setText("");
		        CnfPasswd.setText("");
			}
		}
	}
}
