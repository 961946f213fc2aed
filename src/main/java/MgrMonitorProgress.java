/*
 * Shows a modal dialog with a message, an indeterminate progress bar and a Cancel button, built
 * and shown on its own thread that progressPopup starts. Other code drives it through static
 * members: set_Message rewrites the shared buffer and raises setMsgFlag, close raises disposeFlag,
 * and a 10 ms Swing timer polls both flags, copying the text into the dialog or disposing it.
 * Cancel instead sets cancelFlag and Manager.prgCancelFlag and disposes at once. Both close paths
 * stop the timer and null the static references, so set_Message then does nothing and get_Message
 * returns "". Calls must go constructor, then progressPopup once.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.Timer;

import se.datadosen.component.RiverLayout;

public class MgrMonitorProgress extends JDialog  implements Runnable {
	
	/**
	 * All widgets and flags are static, so they belong to whichever dialog ran run() last, not to
	 * each instance.
	 */
	private static JProgressBar progressBar;
	private static Timer timer;
	private static JButton cancelButton;   // --- cancel button --- //
	private static int w_panel, h_panel;    // --- main panel width and height --- //
	private static boolean finishFlag;
	private static JTextArea message;
	/**
	 * Set to 1 by close(); the timer sees it, resets it to 0 and disposes the dialog.
	 */
	public static int disposeFlag;
	/**
	 * Null before progressPopup and again after either close path clears it.
	 */
	private static StringBuffer msgStr;
	/**
	 * Created once per dialog in the constructor, so progressPopup can start it only once; a
	 * second start would throw IllegalThreadStateException.
	 */
	private static Thread th_pop;
	/**
	 * Becomes 1 only when Cancel is pressed; run() puts it back to 0 for each new dialog.
	 */
	public static int cancelFlag;
	/**
	 * Raised by set_Message and lowered by the timer once the new text is in the text area.
	 */
	private static boolean setMsgFlag;
	// -------------------------------------------------------------- //
	// --- constructor and inter functions -------------------------- //
	// -------------------------------------------------------------- //
	public MgrMonitorProgress(Frame frm, String str)
	{
		// --- super class frame constructor --- //
		super(frm, str, true);
		
		// --- set modal --- //
		setModal(true);
		
		// --- create runnable object --- //
		th_pop = new Thread(this);
	}
	
	/**
	 * Replaces the shared buffer with a new one, so a message set before this call is lost.
	 */
	public void progressPopup(String str)
	{
		// --- create strbuff --- //
		msgStr = new StringBuffer(str);
		
		// --- start progress thread --- //
		th_pop.start();
	}
	
	// -------------------------------------------------------------- //
	// --- runnable thread ------------------------------------------ //
	// -------------------------------------------------------------- //
	public void run()
	{
		actionHandler ahHandler = null;
		
		// -------------------------------------- //
		// --- init -------------------------------- //
		// -------------------------------------- //
		cancelFlag = 0;
		// These statics keep the values an earlier dialog left, so they are reset here; without it
		// a stale disposeFlag of 1 would close the new dialog on the first timer tick.
		disposeFlag = 0;
		ahHandler = null;
		finishFlag = false;
		setMsgFlag = false;
		
		// --- string message --- //
		message = new JTextArea();
		message.setText(msgStr.toString());
		message.setLineWrap(true);
		message.setEditable(false);
		message.setBackground(this.getBackground());
		
		// --- progress bar --- //
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);    // --- set show string --- //
		progressBar.setString("Please wait for a moment");
		
		// --- cancel button --- //
		cancelButton = new JButton("Cancel");
		ahHandler = new actionHandler();
		cancelButton.addActionListener(ahHandler);
		
		// -------------------------------------- //
		// --- layout --------------------------- //
		// -------------------------------------- //
		// --- layout --- //
		MgrMonitorProgress.this.getContentPane().setLayout(new RiverLayout());
		
		// --- progress bar --- //
		MgrMonitorProgress.this.getContentPane().add("hfill", message);
		MgrMonitorProgress.this.getContentPane().add("p hfill", progressBar);
		MgrMonitorProgress.this.getContentPane().add("p right", cancelButton);
		
		// --- set progress bar indeterminate --- //
		progressBar.setIndeterminate(true);
		
		// --- trigger the timer --- //
		timer = new Timer(10, new TimerListener());
		// The timer fires every 10 ms on the event thread, which is where the text area and
		// dispose are touched.
		timer.start();
		
		// -------------------------------------- //
		// --- panel setting -------------------- //
		// -------------------------------------- //
		w_panel = 250;
		h_panel = 150;
		MgrMonitorProgress.this.setSize(w_panel, h_panel);
		
		// --- set location --- //
		Dimension d = getParent().getSize();
		// Puts the top-left corner 150 left of and 100 above the parent's centre; a parent at
		// (0,0) sized 800x600 places the dialog at (250, 200).
		this.setLocation(getParent().getX() + d.width/2 - 150, getParent().getY() + d.height/2 - 100 );

		ahHandler = null;
		
		// The dialog is modal, so this thread waits here until the dialog is disposed.
		show();    // --- show panel ---------------- //
	}
	
	// -------------------------------------------------------------- //
	// --- timer listener ------------------------------------------- //
	// -------------------------------------------------------------- //
	private class TimerListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// --- set message --- //
			if((setMsgFlag) && (msgStr != null))
			{
				// The flag is lowered before the copy so a set_Message arriving during it raises
				// it again for the next tick.
				setMsgFlag = false;
				message.setText(msgStr.toString());
			}

			// --- close panel --- //
			if(disposeFlag == 1)
			{
				// --- clear timer flag --- //
				disposeFlag = 0;
				
				// --- close timer --- //
				if(timer != null)
				{
					// Stopping the timer ends the polling; it has to happen before progressGc
					// drops the reference.
					timer.stop();
				}
				
				// --- close the panel --- //
				MgrMonitorProgress.this.dispose();
				
				// --- gc --- //
				progressGc();
			}
		}
	}
	
	// -------------------------------------------------------------- //
	// --- set message ---------------------------------------------- //
	// -------------------------------------------------------------- //
	public static void set_Message(String str)
	{
		// Does nothing while msgStr is null, that is before progressPopup or after the dialog
		// closed.
		try
		{
			if(msgStr != null)
			{
				// --- clear string buffer --- //
				msgStr.setLength(0);
				
				// --- set message --- //
		        msgStr.append(str);
		        
		        // --- set flag --- //
		        setMsgFlag = true;
			}
		}
		catch(java.lang.StringIndexOutOfBoundsException ex)
		{
			ex.printStackTrace();
		}
		catch(java.lang.NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}
	
	// -------------------------------------------------------------- //
	// --- cancel button listener ----------------------------------- //
	// -------------------------------------------------------------- //
	/* 
	 * procedures:
	 *   check if the cancel button is clicked
	 *
	 * parameters:
	 *   none
	 *
	 * return value:
	 *   none
	 */
	private class actionHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{		
			// Only the Cancel button is registered with this handler, but the source is still
			// checked.
			if(e.getSource() == cancelButton)
			{
				// --- break the progress --- //
				cancelFlag = 1;
				
				// --- set cancel progress flag --- //
				Manager.prgCancelFlag = true;
				
				// --- close timer --- //
				if(timer != null)
				{
					timer.stop();
				}
				
				// --- close the panel --- //
				MgrMonitorProgress.this.dispose();
				
				// --- gc --- //
				progressGc();
			}
		}
	}
	
	// -------------------------------------------------------------- //
	// --- close progress ------------------------------------------- //
	// -------------------------------------------------------------- //
	public static void close()
	{
		disposeFlag = 1;
	}
	
	// -------------------------------------------------------------- //
	// --- progress gc ---------------------------------------------- //
	// -------------------------------------------------------------- //
	private void progressGc()
	{
		// Drops references only; the flags keep their values until the next run().
		timer = null;
		message = null;
		progressBar = null;
		th_pop = null;
		cancelButton = null;
		msgStr = null;
	}
	
	// -------------------------------------------------------------- //
	// --- get message ---------------------------------------------- //
	// -------------------------------------------------------------- //
	public static String get_Message()
	{
		// Returns "" when no dialog is showing or the last one has closed.
		if(msgStr != null)
		{
			return msgStr.toString();
		}
		else
		{
			return "";
		}
	}

}
