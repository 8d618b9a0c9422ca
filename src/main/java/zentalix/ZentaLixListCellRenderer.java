package zentalix;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each ZentaLixRecord of the list as its file name; the selected record's MD5 is shown by the
 * view below the list.
 */
public class ZentaLixListCellRenderer extends DefaultListCellRenderer
	{
	@Override
	public Component getListCellRendererComponent(JList<?> pa_tList, Object pa_tValue, int pa_iIndex, boolean pa_bSelected, boolean pa_bFocused)
		{
		return super.getListCellRendererComponent(pa_tList, ((ZentaLixRecord)pa_tValue).getFileName(), pa_iIndex, pa_bSelected, pa_bFocused);
		}
	}
