/*
 * Builds a panel for choosing an .anf file and uploading it to a device. UpLoadSetInit must run
 * before the panel is used: it copies the device's LAN IP, MAC and password and creates the
 * controls. Browse and Upload both write the chosen file into the static Manager.uploadWebFile,
 * which the upload thread later reads. Upload checks the name and format and asks for
 * confirmation. It then opens a progress dialog and starts a thread that sends a command over TCP,
 * transfers the file by TFTP, and turns each return code into a message.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import se.datadosen.component.ControlPanel;

public class UpLoadSet extends ControlPanel {
	
	private JTextField  uploadfileName= null;
	private JButton    fileBrsBtn = null;
	private JButton    uploadBtn = null;
	private JFileChooser fileChooser = null;
	private JFrame pFrame = null;
	private String remoteIP = null;
	private String remoteMAC = null;
	private String remotePasswd = null;
	
	public UpLoadSet(String title){
		super(title);
	}

	  public void UpLoadSetInit(JFrame pFrame, DeviceSettings dev) {
		this.pFrame = pFrame;
		remoteIP = dev.getLanIP();
		remoteMAC = dev.getLanMAC();
		// The password is copied only when it is non-empty; otherwise remotePasswd keeps its
		// current value, which is null on a fresh panel.
		if ( !(dev.getOldPasswd().equals(""))) {
			remotePasswd = dev.getOldPasswd();
		}
		actionHandler actHandlerInst = new actionHandler();
	    uploadfileName  = new JTextField(12);
	    // Pre-fills the field with the file last chosen anywhere through the shared
	    // Manager.uploadWebFile.
	    if ( Manager.uploadWebFile != null) {
	    	uploadfileName.setText(Manager.uploadWebFile.getAbsolutePath());	
	    }
	    fileBrsBtn = new JButton("Browse...");
	    fileBrsBtn.addActionListener(actHandlerInst);
	    uploadBtn = new JButton ("Upload");
	    uploadBtn.addActionListener(actHandlerInst);
	    add("p", new JLabel("select binary file:"));
	    add("p", uploadfileName);
	    add("tab", fileBrsBtn);
	    add("p hfill", new JSeparator() );
	    add("p right", uploadBtn);	    
	    // The chooser lists only files, and its filter gets the single extension "anf".
	    String filterAnf[] = {"anf"};
	    fileChooser 	= new JFileChooser();
	    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    fileChooser.setFileFilter(new ARTILA_Filter(filterAnf));
	  }

	  /**
	   * Drops every reference; afterwards setFileName and the button handlers would dereference
	   * null, so call this only when discarding the panel.
	   */
	  public void UpLoadGc( ) {
		  uploadfileName = null;
		  fileBrsBtn = null;
		  uploadBtn = null;
		  fileChooser = null;
		  pFrame = null;
		  remoteIP = null;
		  remoteMAC = null;
		  remotePasswd = null;
	  }

	  /**
	   * Shows getPath, which may be relative, whereas Browse shows the absolute path;
	   * Manager.uploadWebFile is not changed here.
	   */
	  public void setFileName(File f) {
		  uploadfileName.setText(f.getPath());
	  }

	  private class actionHandler implements ActionListener {
	    public void actionPerformed(ActionEvent e) {
	      if (e.getSource() == fileBrsBtn) {
	    	// JFileChooser opens in the parent folder when given a file, and in its default folder
	    	// when given null.
	    	fileChooser.setCurrentDirectory(Manager.uploadWebFile);
	        if (fileChooser.showOpenDialog(UpLoadSet.this) == JFileChooser.CANCEL_OPTION) {
	          return;
	        }
	        Manager.uploadWebFile = fileChooser.getSelectedFile();
	        uploadfileName.setText(Manager.uploadWebFile.getAbsolutePath());
	      }
	      else if (e.getSource() == uploadBtn) {
	    	File anf_file = null;
	    	String str = null;
	    	try {
	    		str = uploadfileName.getText();
		    	// Only names ending in ".anf" go on; any other name, a short one too, gets the
		    	// dialog below.
		    	if (str != null && !str.equals("") && 
	    				str.endsWith(".anf")) {
	    			anf_file = new File(str);
	    			// A negative result from checkFormat rejects the file before any confirmation
	    			// or network traffic.
	    			if (GlobalFunc.checkFormat(anf_file, (byte) -14) < 0) {
	    				JOptionPane.showMessageDialog(UpLoadSet.this,
	    						"file don't match", 
	    						"Error", JOptionPane.ERROR_MESSAGE);
	    				return;
	    	    	}
	    			else {
	    				// Any answer but Yes, including No, Cancel or closing the dialog, aborts
	    				// the upload.
	    				if (JOptionPane.showConfirmDialog(UpLoadSet.this,
	  					"Are you sure to upload binary file?") != JOptionPane.YES_OPTION )	{
	    					return;	
	    				}
	    				// The checked file becomes the shared file that doUploadThread sends.
	    				Manager.uploadWebFile = anf_file;
	    				doUpload("upload web file", "uploading"); 
	    				return;
	    			}
	    		}
	    		JOptionPane.showMessageDialog(UpLoadSet.this,
	    				".anf file needed", 
	    				"Error", JOptionPane.ERROR_MESSAGE);
	    	}catch (IndexOutOfBoundsException ex) {
	    		ex.printStackTrace();
	    	}catch (NullPointerException ex) {
	    		ex.printStackTrace();
	    	}
	    	finally {
	    		anf_file = null;
	    		str = null;
	    	}
	          
	      }
	    }
	  }
	  
	  private void doUpload(String title, String str) {
		  MgrMonitorProgress progress = null;
		  progress = new MgrMonitorProgress(pFrame, title);
		  progress.progressPopup(str);
		  // wait until the progress dialog is visible
		  while ( !progress.isShowing() ) {
			  Thread.yield();
		  }
		  // The transfer runs on its own thread so that the caller, here the button handler,
		  // returns and the progress dialog can repaint.
		  doUploadThread uploadThread = new doUploadThread(this);
		  uploadThread.start();
	  }
	  
	  /**
	   * Static nested thread that reaches the panel's fields through outer; it reads them when it
	   * runs, not when it is created.
	   */
	  private static class doUploadThread extends Thread {
		  private final UpLoadSet outer;
		  int ret;
		  private doUploadThread(UpLoadSet that) {
			  outer = that;
		  }
		  
	      public void run() {
	    	  // The TCP command must succeed before any file is sent. Codes -1 to -4 each get a
	    	  // message, and any other nonzero code closes the progress dialog silently.
	    	  ret = TcpCmd_NIO.sendCmdToDevice(outer.remoteIP, outer.remoteMAC, 
	    			  outer.remotePasswd, "$SYCN\r\n");
	    	  if ( ret != 0) {
        		  MgrMonitorProgress.close();
        		  switch (ret) {
        		  case -4:
        			  JOptionPane.showMessageDialog(outer,
        					  "wrong password", 
        					  "upload file failed", JOptionPane.ERROR_MESSAGE);
        			  break;
        		  case -3:
        			  JOptionPane.showMessageDialog(outer,
        					  "network error", 
        					  "upload file failed", JOptionPane.ERROR_MESSAGE);
        			  break;
        		  case -2:
        			  JOptionPane.showMessageDialog(outer,
        					  "user canceled", 
        					  "upload file failed", JOptionPane.ERROR_MESSAGE);
        			  break;
        		  case -1:
        			  JOptionPane.showMessageDialog(outer,
        					  "connect to device failed", 
        					  "upload file failed", JOptionPane.ERROR_MESSAGE);
        			  break;
        		  }
    	    	  return;
    	      }
	    	  // TftpClient.Gc runs after every transfer attempt, and the progress dialog closes
	    	  // before any result dialog appears.
	    	  ret = TftpClient.putFile(Manager.uploadWebFile, outer.remoteIP);
	    	  TftpClient.Gc();
			  MgrMonitorProgress.close();
			  if (ret == 0) {
					JOptionPane.showMessageDialog(outer,
							"Upload file OK", 
							"Process Finished", 
							JOptionPane.INFORMATION_MESSAGE);	
			  }
			  else {
				  // Codes without their own case, for example -7, fall to the generic "upload
				  // failed".
				  switch (ret) {
				  case -3:
					  JOptionPane.showMessageDialog(outer,
							  "file not exists", 
							  "Error", 
							  JOptionPane.ERROR_MESSAGE);	
					  break;
				  case -6:
					  JOptionPane.showMessageDialog(outer,
							  "no response", 
							  "Error", 
							  JOptionPane.ERROR_MESSAGE);	
					  break;
				  case -5:
					  JOptionPane.showMessageDialog(outer,
							  "get wrong response", 
							  "Error", 
							  JOptionPane.ERROR_MESSAGE);	
					  break;
				  case -8:
					  JOptionPane.showMessageDialog(outer,
							  "user canceled", 
							  "Error", 
							  JOptionPane.ERROR_MESSAGE);	
					  break;
				  default:
					  JOptionPane.showMessageDialog(outer,
							  "upload failed", 
							  "Error", 
							  JOptionPane.ERROR_MESSAGE);
					  break;
				  }
			  }
	    	  return;
	      }
	  }  
}
