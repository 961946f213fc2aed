// Stand-in for the RiverLayout library's layout manager, which no registry serves. The served
// MigLayout does the layout; this class only translates the RiverLayout words the callers pass.
package se.datadosen.component;

import java.awt.Component;

import net.miginfocom.swing.MigLayout;

public class RiverLayout extends MigLayout
{
	/* the component that starts the current line, and its words without the span it has while alone */
	private Component lineStart = null;
	private String lineStartWords = null;

	/**
	 * br = line break, p = line break with a paragraph gap, tab = next column (each extra tab skips
	 * one), hfill / vfill = stretch across / down, left / center / right = horizontal alignment,
	 * vtop = top alignment. No words continues the line in the next cell. Like RiverLayout, a
	 * component keeps at least its preferred width, and one alone on its line sets no column.
	 */
	public void addLayoutComponent(Component comp, Object constraints)
	{
		StringBuffer cc = new StringBuffer("wmin pref");
		int tabs = 0;
		boolean newLine = false;
		String[] words = constraints == null ? new String[0] : constraints.toString().trim().split("\\s+");
		for (int i = 0; i < words.length; i++)
		{
			String w = words[i];
			if (w.equals("br") || w.equals("p"))
			{
				cc.append(w.equals("p") ? ",newline para" : ",newline");
				newLine = true;
			}
			else if (w.equals("tab"))
				tabs++;
			else if (w.equals("hfill"))
				cc.append(",spanx,growx,pushx");
			else if (w.equals("vfill"))
				cc.append(",growy,pushy");
			else if (w.equals("left") || w.equals("center") || w.equals("right"))
				cc.append(",spanx,split,alignx " + w);
			else if (w.equals("vtop"))
				cc.append(",aligny top");
		}
		if (tabs > 1)
			cc.append(",skip " + (tabs - 1));

		if (!newLine && lineStart != null)
			setComponentConstraints(lineStart, lineStartWords);
		lineStart = newLine && cc.indexOf("spanx") == -1 ? comp : null;
		lineStartWords = cc.toString();
		super.addLayoutComponent(comp, lineStart != null ? cc + ",spanx" : cc.toString());
	}
}
