/**
 * Callbacks for a panel to set the cursor and request cleanup.
 */
public interface mgrEvent//Event_From_Panel
{
	void mgrChangeCursor(int cursor);
	void mgrClearup(String tabname);
}
