/*
 * Builds a Swing panel with an operation-settings group and, when the device supports them, DNS
 * and DDNS groups; OpModeTabInit must run before the other methods, since it creates the groups.
 * Only the group matching the device's op mode is shown: DNS for "TC", DDNS for "TS".
 * setDeviceInfo and updateDeviceInfo handle the operation group first, then the group for the
 * current mode. ShowDNSset, ShowDDNSset and cleanRightPanel swap the optional group while the
 * panel is on screen.
 */
import java.awt.Dimension;

import javax.swing.JPanel;

import se.datadosen.component.RiverLayout;

public class OpModeTab extends JPanel
{
   /**
    * Set only by OpModeTabInit; OpModeTabGc, setDeviceInfo and updateDeviceInfo use it without a
    * null check.
    */
   private OpSet op_settings;
   private DNSSet dns_settings;
   private DDNSSet ddns_settings;
   
   public OpModeTab()
   {
      op_settings = null;
      dns_settings = null;
      ddns_settings = null;
   }
   
   public void OpModeTabInit(DeviceSettings device_settings)
   {
      setLayout( new RiverLayout());

      setPreferredSize(new Dimension(600,200));

      op_settings = new OpSet("Operation Settings");
      op_settings.OpSetInit(device_settings, this);

      if(device_settings.getSupportDNS())
      {
         dns_settings = new DNSSet("DNS Settings");
         dns_settings.DNSSetInit(device_settings, op_settings);
      }

      if(device_settings.getSupportDDNS())
      {
         ddns_settings = new DDNSSet("DDNS Settings");
         ddns_settings.DDNSSetInit(device_settings);
      }


      add("vtop", op_settings);
    
   
      // Both optional groups may be built, but at most one is added here; a device in another mode
      // gets only the operation group.
      if(device_settings.getSupportDNS() && device_settings.getOpMode().equals("TC"))
           add("tab", dns_settings);
      else if(device_settings.getSupportDDNS() && device_settings.getOpMode().equals("TS"))
	   add("tab", ddns_settings);
    }
    
   public void OpModeTabGc()
   {
     op_settings.OpSetGc();
     op_settings=null;
     
     if(dns_settings != null)
     {
       dns_settings.DNSSetGc();
       dns_settings=null;
     }
     
     if(ddns_settings != null)
     {
        ddns_settings.DDNSSetGc();
	ddns_settings=null;
     }
   }
 
   /**
    * Returns the first nonzero code and stops, so a code of 2 from the operation group skips the
    * DNS or DDNS group; returns 0 when all succeed or no group matches.
    */
   public int setDeviceInfo(DeviceSettings device_settings)
   {
      int ret = 0;
      String op_mode;

      ret = op_settings.setDeviceInfo(device_settings);
      if(ret != 0) return ret;

      // The mode is read after op_settings.setDeviceInfo, so it reflects whatever that call left
      // in device_settings.
      op_mode = device_settings.getOpMode();
      if(dns_settings != null && op_mode.equals("TC"))
      {
        ret = dns_settings.setDeviceInfo(device_settings);
      }
      else if(ddns_settings != null && op_mode.equals("TS"))
      {
        ret = ddns_settings.setDeviceInfo(device_settings);
      }
      else 
      {
        op_mode = null;
        return ret;
      }

      op_mode = null;
      return ret;
   }

   public void updateDeviceInfo(DeviceSettings device_settings)
   {
      String op_mode;

      op_settings.ShowData(device_settings);

      op_mode = device_settings.getOpMode();
      if(dns_settings != null && op_mode.equals("TC"))
      {
        dns_settings.ShowData(device_settings);
      }
      else if(ddns_settings != null && op_mode.equals("TS"))
      {
        ddns_settings.ShowData(device_settings);
      }
      op_mode = null;

   }

   /**
    * Adds without removing the DNS group, so calling cleanRightPanel first keeps both groups from
    * showing together.
    */
   public void ShowDDNSset()
   {
      if(ddns_settings != null)
      {
         add("tab", ddns_settings);
         revalidate();
      }
   }

   public void ShowDNSset()
   {
      if(dns_settings != null)
      {
         add("tab", dns_settings);
         revalidate();
      }
   }
 
   /**
    * Each group is removed separately because either may never have been built.
    */
   public void cleanRightPanel()
   {
      if(dns_settings != null) 
      {
         remove(dns_settings);
	 revalidate();
       }
      if(ddns_settings != null) 
      {
         remove(ddns_settings);
         revalidate();
       }
   }
   
   public boolean dnsSetIsEnable()
   {
      return(dns_settings.dnsIsEnable());
    }   
}
