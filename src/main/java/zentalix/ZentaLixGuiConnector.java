/*
 * Callbacks through which the view reports list selection and cancel clicks.
 */
package zentalix;

import javax.swing.event.ListSelectionEvent;

public interface ZentaLixGuiConnector 
	{
	public void handleListSelection(ListSelectionEvent pa_tEvent);
	public void handleButtonCancel();
	}
