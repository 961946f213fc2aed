/*
 * Helpers that let tests act on Swing windows from the test thread. Lookups run on the event
 * thread through onEdt, while clicks are posted with later so that a modal dialog opened by a
 * click cannot block the test. waitFor polls a condition every 100 ms and fails at its deadline,
 * listing the label texts of any dialogs that are showing. The finders walk the component tree
 * depth-first, and find returns the first match.
 */
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's windows as a user does: clicks, typing and answers to dialogs, each wait
 * with a deadline.
 */
class Gui
{
	/**
	 * The default deadline, 20 s, for waits on windows and dialogs.
	 */
	static final long WAIT = 20000;

	/**
	 * Returns without waiting; a click that opens a modal dialog would otherwise hold the caller
	 * until the dialog closed.
	 */
	static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	static <T> T onEdt(Callable<T> c)
	{
		AtomicReference<T> result = new AtomicReference<T>();
		try
		{
			// Runs directly on the event thread, since invokeAndWait called from that thread
			// throws an Error.
			if (SwingUtilities.isEventDispatchThread())
				return c.call();
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					result.set(c.call());
				}
				catch (Exception e)
				{
					// A checked exception from c arrives wrapped twice: once here and again in the
					// outer catch.
					throw new RuntimeException(e);
				}
			});
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static void waitFor(String what, long ms, BooleanSupplier cond)
	{
		// The deadline is checked only after the condition is false, so a condition that already
		// holds returns at once, and the last check can run up to about 100 ms past the deadline.
		long end = System.currentTimeMillis() + ms;
		while (!onEdt(() -> cond.getAsBoolean()))
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; dialogs showing: " + onEdt(() -> dialogs()));
			sleep(100);
		}
	}

	private static List<String> dialogs()
	{
		List<String> texts = new ArrayList<String>();
		for (Window w : Window.getWindows())
		{
			// JOptionPane shows its messages in JDialogs, so their labels land in the failure
			// text.
			if (w.isShowing() && w instanceof JDialog)
				all(w, JLabel.class, l -> l.getText() != null).forEach(l -> texts.add(l.getText()));
		}
		return texts;
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Does not switch threads itself; callers wrap it in onEdt. Parents come before their
	 * children, so find takes the first component in depth-first order.
	 */
	static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> p)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			// The predicate sees only components of the requested type.
			if (type.isInstance(c) && p.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type, p));
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p)
	{
		List<T> found = onEdt(() -> all(root, type, p));
		if (found.isEmpty())
			fail("no " + type.getSimpleName() + " in " + root.getName());
		return found.get(0);
	}

	/** The panel inside a titled border with this title. */
	static JComponent panel(Container root, String title)
	{
		// The title must match exactly; a panel without a TitledBorder never matches.
		return find(root, JComponent.class, c -> c.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) c.getBorder()).getTitle()));
	}

	static String text(Component c)
	{
		if (c instanceof JLabel)
			return ((JLabel) c).getText();
		if (c instanceof JTextComponent)
			return ((JTextComponent) c).getText();
		return null;
	}

	static boolean shows(Window w, String text)
	{
		// Buttons do not count, since text returns null for anything other than labels and text
		// components; a match is a substring, not the whole text.
		return !all(w, Component.class, c -> text(c) != null && text(c).contains(text)).isEmpty();
	}

	/** The showing window whose title is title, or which shows text when title is null. */
	static Window window(String title, String text)
	{
		AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor("window " + title + " / " + text, WAIT, () -> {
			for (Window w : Window.getWindows())
			{
				// Windows other than dialogs and frames get "", so they can match only when title
				// is null.
				String t = w instanceof JDialog ? ((JDialog) w).getTitle() : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : "";
				if (w.isShowing() && (title == null || title.equals(t)) && (text == null || shows(w, text)))
				{
					found.set(w);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	static boolean showing(String text)
	{
		return onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && shows(w, text))
					return true;
			}
			return false;
		});
	}

	static AbstractButton button(Container root, String label)
	{
		// The text is trimmed before comparing, so " OK " matches "OK".
		return find(root, AbstractButton.class, b -> label.equals(b.getText() == null ? null : b.getText().trim()));
	}

	static void click(Container root, String label)
	{
		AbstractButton b = button(root, label);
		// The button is looked up now, and the click is posted for later.
		later(() -> b.doClick());
	}

	/** Waits for a dialog that shows text and presses its button. */
	static void answer(String text, String label)
	{
		click(window(null, text), label);
	}

	/** Types into the first text field of the dialog that shows prompt, then presses OK. */
	static void input(String prompt, String value)
	{
		Window w = window(null, prompt);
		// The first editable text component, such as a JOptionPane input field.
		JTextComponent field = find(w, JTextComponent.class, f -> f.isEditable());
		onEdt(() -> {
			field.setText(value);
			return null;
		});
		click(w, "OK");
	}

	static void setText(JTextComponent field, String value)
	{
		onEdt(() -> {
			field.setText(value);
			return null;
		});
	}

	/** Picks file in the file chooser that is showing. */
	static void choose(File file)
	{
		AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
		waitFor("file chooser", WAIT, () -> {
			for (Window w : Window.getWindows())
			{
				List<JFileChooser> c = all(w, JFileChooser.class, f -> true);
				// The chooser must sit in a showing dialog; a chooser that was built but not shown
				// does not count.
				if (w.isShowing() && w instanceof JDialog && !c.isEmpty())
				{
					chooser.set(c.get(0));
					return true;
				}
			}
			return false;
		});
		// Setting the file and approving behaves like typing a name and pressing the approve
		// button.
		later(() -> {
			chooser.get().setSelectedFile(file);
			chooser.get().approveSelection();
		});
	}

	/** Clicks at the middle of r; a click after the first is lost while a modal dialog shows. */
	static void mouse(JComponent c, Rectangle r, int clicks)
	{
		// For a rectangle at x=0, y=32, width 100, height 16, the click lands at (50, 40).
		int x = r.x + r.width / 2;
		int y = r.y + r.height / 2;
		for (int i = 1; i <= clicks; i++)
		{
			// The copy is needed for the lambda; n is also the click count, so the second posted
			// click carries 2 and counts as a double click.
			int n = i;
			later(() -> {
				for (Window w : Window.getWindows())
				{
					// The check runs when each posted click executes, not when it is posted.
					if (n > 1 && w.isShowing() && w instanceof JDialog && ((JDialog) w).isModal())
						return;
				}
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, n, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, n, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, n, false, MouseEvent.BUTTON1));
			});
		}
	}

	static void clickRow(JTable table, int row, int clicks)
	{
		// Clicks the cell in column 1 of the row.
		mouse(table, onEdt(() -> table.getCellRect(row, 1, true)), clicks);
	}

	static void clickMenu(JList list, String item)
	{
		// The index is looked up again when clicking, after the wait has seen the item.
		waitFor("menu item " + item, WAIT, () -> indexOf(list, item) != -1);
		mouse(list, onEdt(() -> list.getCellBounds(indexOf(list, item), indexOf(list, item))), 1);
	}

	private static int indexOf(JList list, String item)
	{
		for (int i = 0; i < list.getModel().getSize(); i++)
		{
			if (item.equals(list.getModel().getElementAt(i)))
				return i;
		}
		return -1;
	}
}
