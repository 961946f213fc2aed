/*
 * Places one network-settings panel in a scroll pane, as the only tab of a tabbed pane that fills
 * this panel under RiverLayout.
 */
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import se.datadosen.component.RiverLayout;

public class mgrPanel extends JPanel {

	private NetSet_Panel netsetPanel = null;
	private JTabbedPane mgrTabbedPane = null;
	private JScrollPane tablescrollPane = null;
	
	public mgrPanel(String usb_devid, String usb_com, mgrEvent parent, mgrEvent reportEvent){
		setLayout(new RiverLayout());
		netsetPanel = new NetSet_Panel(usb_devid, usb_com, parent, reportEvent);		
		tablescrollPane = new JScrollPane(netsetPanel);
		mgrTabbedPane = new JTabbedPane();
		mgrTabbedPane.addTab("Network Settings", tablescrollPane);
		// The "hfill vfill" constraint lets the tabbed pane stretch both ways.
		this.add("hfill vfill", mgrTabbedPane);
		setPreferredSize(new Dimension(525, 325));
	}
	
	
	/**
	 * Passes gc on to the inner panel, if one was built.
	 */
	public void gc(){		
		if(netsetPanel!=null) netsetPanel.gc();
	}
}
