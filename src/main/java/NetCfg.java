import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import se.datadosen.component.RiverLayout;

/**
 * Frame that hosts one mgrPanel. Cleanup requests are forwarded to the event given to init, along
 * with the MAC stored there.
 */
public class NetCfg implements mgrEvent {
	
    public JFrame devFrame = null;
    mgrPanel mainPanel = null;
    mgrEvent m_event = null;
	String dev_macstr = null;
	
	/**
	 * This has a return type, so it is an ordinary method, not a constructor; the implicit default
	 * constructor is used.
	 */
	public void NetCfg()
	{
	}
	 	
	public void init(String host, String mac, mgrEvent event)
    {
    	// --- record the mac and event --- //
    	m_event = event;
    	dev_macstr = mac;
    	
    	// -------------------------------- //
    	// --- main operation panel ------- //
    	// -------------------------------- //
        devFrame = new JFrame("matrix network configurate");
        // setDefaultLookAndFeelDecorated is static and applies to frames created after the call,
        // so it does not affect devFrame.
        devFrame.setDefaultLookAndFeelDecorated(true);
        
        // --- set close option --- //
        devFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // --- set layout --- //
        devFrame.getContentPane().setLayout(new RiverLayout());
        
        // --- main panel --- //
        mainPanel = new mgrPanel(host, mac, event, this);
        devFrame.getContentPane().add("hfill", mainPanel);
        
        // ------------------------------- //
    	// --- main frame setting -------- //
    	// ------------------------------- //
    	// --- get the screen size --- //
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        int column = (int)screenSize.getWidth();
        int row = (int)screenSize.getHeight();
         
        // --- main frame width and height --- //
    	int frm_w = 500;
    	// Centering uses this fixed 500x300 rather than the packed size. For example, a 1920x1080
    	// screen gives (710,390); pack() later changes only the size.
    	int frm_h = 300;
    	
    	// --- set location --- //
    	devFrame.setLocation( (column - frm_w) / 2, 
                			(row - frm_h) / 2);
	        
	        // --- pack --- //
	        devFrame.pack();  
	        
	        // --- show --- //
	        devFrame.setVisible(true);
	       
	        // ------------------------- //
	        // --- window listener  ---- //
	        // ------------------------- //
	        devFrame.addWindowListener(new WindowAdapter()
		        {
		            public void windowClosing(WindowEvent e)
		            {
		            	// The event owner is told first with the stored MAC, then the panel is
		            	// released; DISPOSE_ON_CLOSE disposes the frame itself.
		            	m_event.mgrClearup(dev_macstr);
		            	
		            	// --- gc --- //
		            	if(mainPanel != null)
		            	{
		            		mainPanel.gc();
		            	}
		            	System.gc();
		            }
		        });
    }
	
    // --------------------------------------------------------------- //
    // --- interface functions for manager module -------------------- //
    // --------------------------------------------------------------- //
    /* 
     * procedures:
     *  change the main frame cursor
     *
     * parameters:
     * 	curIndex: cursor index
     *
     * return value:
     *  none
     */
	public void mgrChangeCursor(int curIndex)
	{
        // --- dynamic create cursor --- //
        Cursor cur = null;
        cur = new Cursor(curIndex);
        // curIndex must be a java.awt.Cursor type constant; any other value makes the Cursor
        // constructor throw IllegalArgumentException.
        devFrame.setCursor(cur);	
        cur = null;
	}
	
    /* 
     * procedures:
     * dispose the main frame 
     *
     * parameters:
     * 	mac: unused
     *
     * return value:
     *  none
     */
	public void mgrClearup(String mac)
	{
		// --- dispose --- //
		m_event.mgrClearup(dev_macstr);
		// The argument is ignored and the stored MAC is passed on. dispose() fires windowClosed,
		// not windowClosing, so the listener above does not notify the owner a second time.
		devFrame.dispose();
	}
}
