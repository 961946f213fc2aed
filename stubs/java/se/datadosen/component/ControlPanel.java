// Stand-in for the RiverLayout library's ControlPanel, which no registry serves: a panel laid out
// by RiverLayout inside a titled border.
package se.datadosen.component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ControlPanel extends JPanel
{
	public ControlPanel(String title)
	{
		super(new RiverLayout());
		setBorder(BorderFactory.createTitledBorder(title));
	}
}
