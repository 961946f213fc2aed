/*
 * Static helpers that wrap a frame, panel or applet in a window sized to the given dimensions,
 * titled from the object's class name, and set to exit the JVM on close. A separate call tries to
 * install the Windows look and feel.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Console {

    // Default setting
    public static void run(JFrame f, int x, int y) {
        f.setTitle(title(f));
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(x, y);
        f.setVisible(true);        
    }
    
    /**
     * Exits the JVM when the window it is attached to starts closing.
     */
    static class myWindowAdapter extends WindowAdapter {
        public void windowClosing(WindowEvent evt) {
            System.exit(0);
        }
    }
    
    public static void run(JPanel w, int x, int y) {
        JFrame f = new JFrame(title(w));
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.getContentPane().add(w);
        f.setSize(x, y);
        f.setVisible(true);        
    }

    public static void run(JApplet applet, int x, int y) {
        JFrame f = new JFrame(title(applet));
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.getContentPane().add(applet);
        f.setSize(x, y);
        // init and start run before the frame becomes visible.
        applet.init();
        applet.start();
        f.setVisible(true);
    }      

    public static String title(Object o) {
        String t = o.getClass().toString();
        // Class.toString gives, for example, "class Foo", and dropping the first six characters
        // leaves "Foo"; a string without "class" is returned whole.
        if (t.indexOf("class") != -1) {
            t = t.substring(6);
        }
        return t;
    }
    
    public static void setDefaultUI() 
    {
    	
		// Each of the four failures only prints a message and keeps the current look and feel.
		try 
			{
				// Set Windows L&F
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
			catch (ClassNotFoundException e) {
					  System.out.println("error found!");
			  } 
			catch (InstantiationException e) {
					  System.out.println("error found!");
			  } 
			catch (IllegalAccessException e) {
					  System.out.println("error found!");
			  } 
			catch (UnsupportedLookAndFeelException e) {
					  System.out.println("error found!");
			  }
	}
}
