import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one of the given extensions.
 */
public class ARTILA_Filter extends FileFilter
{
	private String[] extensions = null;

	public ARTILA_Filter(String[] extensions)
	{
		// A copy, since ConfigFrame clears its array once the filter is made.
		this.extensions = extensions.clone();
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		for (int i = 0; i < extensions.length; i++)
		{
			if (f.getName().toLowerCase().endsWith("." + extensions[i].toLowerCase()))
				return true;
		}
		return false;
	}

	public String getDescription()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < extensions.length; i++)
			sb.append(i == 0 ? "*." : ", *.").append(extensions[i]);
		return sb.toString();
	}
}
