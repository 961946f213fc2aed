/*
 * Basic-settings tab holding a serial/data-packing panel and a network panel, both built from the
 * same DeviceSettings in BasicTabInit, which must precede the other calls.
 */
import javax.swing.JPanel;

import se.datadosen.component.RiverLayout;

public class BasicTab extends JPanel
{
	private SerialSet serial_settings = null; 
	private NetSet net_settings = null;

	public void BasicTabInit(DeviceSettings deviceInfo)
	{		
			serial_settings = new SerialSet("Serial & Data Packing Settings");
			serial_settings.SerialSetInit(deviceInfo);

		net_settings = new NetSet("Network Settings");
		net_settings.NetSetInit(deviceInfo);

		this.setLayout(new RiverLayout());
		this.add("vtop", serial_settings);
		this.add("tab", net_settings);		
	}	

	/**
	 * Applies the serial panel first and the network panel only if the serial panel returned 0, so
	 * a serial error leaves the network values unapplied and returns the serial code.
	 */
	public int setDeviceInfo(DeviceSettings deviceInfo)  
	{		
		int ret = 0;

			ret = serial_settings.setDeviceInfo(deviceInfo);

		if (ret == 0)
			{
				ret = net_settings.setDeviceInfo(deviceInfo);
			}

		return ret;
	}

	public void updateDeviceInfo(DeviceSettings deviceInfo)
	{
			serial_settings.ShowData(deviceInfo);

		net_settings.ShowData(1, deviceInfo);		
	}

	public void BasicTabGc()
	{
		serial_settings.SerialSetGc();
		serial_settings = null;
		net_settings.NetSetGc();
		net_settings = null;
	}

}
