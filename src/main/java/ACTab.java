/*
 * Access-control tab that stacks a password panel above an IP-filter panel. ACTabInit must run
 * before the other methods, because both panel fields stay null until it does. ACTabGc releases
 * the panels.
 */
import javax.swing.JPanel;

import se.datadosen.component.RiverLayout;

public class ACTab extends JPanel
{
	private IPFilterSet IPFilter_settings = null;	
	private PasswdSet passwd_settings = null;

	public ACTab()
	{
		super();			
	}

	public void ACTabInit(DeviceSettings deviceInfo)
	{
		this.setLayout(new RiverLayout());

		passwd_settings = new PasswdSet("Password Settings");
		passwd_settings.PasswdSetInit(deviceInfo);

		IPFilter_settings = new IPFilterSet("Enable IP Filtering");
		IPFilter_settings.IPFilterSetInit(deviceInfo);

		this.add("vtop", passwd_settings);
		this.add("tab", IPFilter_settings);
	}

	public void ACTabGc()
	{
		passwd_settings.PasswdSetGc();
		passwd_settings = null;
		IPFilter_settings.IPFilterSetGc();
		IPFilter_settings = null;
	}

	/**
	 * Copies only the IP-filter panel's values into deviceInfo and returns that panel's status,
	 * where 0 means the values were accepted.
	 */
	public int setDeviceInfo(DeviceSettings deviceInfo)
	{	
		int ret = 0;

		ret = IPFilter_settings.setDeviceInfo(deviceInfo);
		return ret;
	}

	public void updateDeviceInfo(DeviceSettings deviceInfo)
	{
		IPFilter_settings.ShowData(deviceInfo);
	}

}
