/*
 * Stacks a conversion panel above an upload panel on one tab. WETabInit must run first, because
 * setUpLoadFile and WETabGc use the panels it creates.
 */
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

import se.datadosen.component.RiverLayout;

public class WETab extends JPanel {
	private FileCvtSet file_convert = null;
	private UpLoadSet  file_upload = null;
	
	public WETab(){
		super();
	}
	
  public void WETabInit(JFrame pFrame, DeviceSettings dev) {
	file_convert = new FileCvtSet("Convert web files to binary");
	// The conversion panel receives this tab as well as the frame.
	file_convert.FileCvtSetInit(pFrame, this);
	file_upload	= new UpLoadSet("Upload binary file to device");
	file_upload.UpLoadSetInit(pFrame, dev);
	this.setLayout(new RiverLayout());
    this.add("vtop", file_convert);
    this.add("tab", file_upload);
  }
 
  /**
   * Releases both child panels; after it setUpLoadFile can no longer be used.
   */
  public void WETabGc( ) {
	  file_convert.FileCvtSetGc( );
	  file_convert = null;
	  file_upload.UpLoadGc( );
	  file_upload = null;
  }
  
  public void setUpLoadFile(File f) {
	  file_upload.setFileName(f);
  }
  
}
