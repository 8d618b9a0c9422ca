package zentalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the program as main starts it and drives its window. Needs an X display.
 */
public class ZentaLixAppTest
	{
	private static ZentaLixView m_tView;

	@BeforeClass
	public static void launch() throws Exception
		{
		m_tView = launchView(new String[0]);
		}

	/**
	 * Started in a child JVM by close(): starts the program and closes its window as the window
	 * manager does.
	 */
	public static void main(String[] pa_tArgs) throws Exception
		{
		final ZentaLixView lc_tView = launchView(pa_tArgs);
		EventQueue.invokeLater(() -> lc_tView.dispatchEvent(new WindowEvent(lc_tView, WindowEvent.WINDOW_CLOSING)));
		}

	@Test
	public void start() throws Exception
		{
		ResourceBundle lc_tBundle = ResourceBundle.getBundle(ZentaLixConstants.MD5_FILE_VIEW_RESOURCES);
		Color lc_tDropZone = Application.getInstance(ZentaLixApp.class).getContext().getResourceMap(ZentaLixView.class).getColor("jPanelDropZone.background");

		assertTrue(m_tView.isShowing());
		assertEquals(lc_tBundle.getString("Form.title"), m_tView.getTitle());
		assertEquals(lc_tBundle.getString("jLabelMD5.text"), this.<JLabel>find("jLabelMD5").getText());
		assertEquals(lc_tBundle.getString("jButtonCancel.text"), cancel().getText());
		assertEquals(lc_tDropZone, m_tView.getDropZone().getBackground());
		assertTrue(dropTarget().isActive());
		assertFalse(cancel().isEnabled());
		}

	@Test
	public void close() throws Exception
		{
		Process lc_tChild = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), ZentaLixAppTest.class.getName()).inheritIO().start();

		assertTrue(lc_tChild.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, lc_tChild.exitValue());
		}

	private static ZentaLixView launchView(String[] pa_tArgs) throws Exception
		{
		ZentaLixApp.main(pa_tArgs);
		return waitFor(() -> 
			{
			for(Frame lc_tFrame: Frame.getFrames())
				{
				if(lc_tFrame instanceof ZentaLixView && lc_tFrame.isShowing() && null != ((ZentaLixView)lc_tFrame).getDropZone().getDropTarget())
					{
					return (ZentaLixView)lc_tFrame;
					}
				}
			return null;
			});
		}

	private static DropTarget dropTarget()
		{
		return m_tView.getDropZone().getDropTarget();
		}

	private JButton cancel()
		{
		return find("jButtonCancel");
		}

	@SuppressWarnings("unchecked")
	private <T extends Component> T find(String pa_sName)
		{
		return (T)find(m_tView.getContentPane(), pa_sName);
		}

	private static Component find(Container pa_tParent, String pa_sName)
		{
		for(Component lc_tChild: pa_tParent.getComponents())
			{
			Component lc_tFound = pa_sName.equals(lc_tChild.getName()) ? lc_tChild : (lc_tChild instanceof Container ? find((Container)lc_tChild, pa_sName) : null);

			if(null != lc_tFound)
				{
				return lc_tFound;
				}
			}
		return null;
		}

	private static <T> T onEdt(Callable<T> pa_tCall) throws Exception
		{
		FutureTask<T> lc_tTask = new FutureTask<T>(pa_tCall);

		EventQueue.invokeLater(lc_tTask);
		return lc_tTask.get();
		}

	/** Polls the call on the event thread until it gives neither null nor false, for 30 s at most. */
	private static <T> T waitFor(Callable<T> pa_tCall) throws Exception
		{
		for(long lc_lEnd = System.currentTimeMillis() + 30000; System.currentTimeMillis() < lc_lEnd; Thread.sleep(20))
			{
			T lc_tValue = onEdt(pa_tCall);

			if(null != lc_tValue && false == Boolean.FALSE.equals(lc_tValue))
				{
				return lc_tValue;
				}
			}
		throw new AssertionError("timed out");
		}
	}
