package zentalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as main starts it and drives its window; drops reach the drop zone's DropTarget
 * on the event thread, as AWT delivers them. Needs an X display.
 */
public class ZentaLixAppTest
	{
	// RFC 1321 test vectors: the MD5 of "", "a" and "abc".
	private static final String MD5_EMPTY = "d41d8cd98f00b204e9800998ecf8427e";
	private static final String MD5_A = "0cc175b9c0f1b6a831c399e269772661";
	private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";
	private static final DataFlavor URI_LIST = new DataFlavor("text/uri-list;class=java.lang.String", null);

	private static ZentaLixView m_tView;

	@Rule
	public TemporaryFolder m_tFolder = new TemporaryFolder();

	/**
	 * A drop event that acts as a pending drop of AWT's: once rejected or completed, it can't be
	 * accepted, read or completed again. Its user action is a move, as a file manager's plain drag
	 * often is.
	 */
	static class PendingDrop extends DropTargetDropEvent
		{
		private final Object m_tData;
		private final DataFlavor[] m_tFlavors;
		private boolean m_bAccepted = false;
		private boolean m_bRejected = false;
		private boolean m_bComplete = false;
		private boolean m_bSuccess = false;
		private int m_iAction = DnDConstants.ACTION_NONE;

		PendingDrop(Object pa_tData, DataFlavor... pa_tFlavors)
			{
			super(dropTarget().getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE);
			m_tData = pa_tData;
			m_tFlavors = pa_tFlavors;
			}

		public Transferable getTransferable()
			{
			return new Transferable()
				{
				public DataFlavor[] getTransferDataFlavors()
					{
					return m_tFlavors.clone();
					}

				public boolean isDataFlavorSupported(DataFlavor pa_tFlavor)
					{
					return Arrays.asList(m_tFlavors).contains(pa_tFlavor);
					}

				public Object getTransferData(DataFlavor pa_tFlavor)
					{
					if(false == m_bAccepted || true == m_bComplete)
						{
						throw new InvalidDnDOperationException("No drop current");
						}
					return pa_tFlavor.isFlavorJavaFileListType() ? m_tData : m_tData.toString();
					}
				};
			}

		public void acceptDrop(int pa_iAction)
			{
			m_bAccepted |= (false == m_bComplete);
			m_iAction = pa_iAction;
			}

		public void rejectDrop()
			{
			if(true == m_bComplete || true == m_bAccepted)
				{
				throw new InvalidDnDOperationException("invalid rejectDrop()");
				}
			m_bRejected = m_bComplete = true;
			}

		public void dropComplete(boolean pa_bSuccess)
			{
			if(true == m_bComplete)
				{
				throw new InvalidDnDOperationException("No Drop pending");
				}
			m_bSuccess = pa_bSuccess;
			m_bComplete = true;
			}
		}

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

	@Test
	public void dropHashesFilesSortedAndSkipsFoldersAndUnreadableFiles() throws Exception
		{
		File lc_tB = write("b.txt", "abc");
		File lc_tA = write("A.txt", "a");
		File lc_tC = write("C.txt", "");
		// Reading /proc/self/mem from its start fails with an I/O error, even for root.
		PendingDrop lc_tDrop = drop(lc_tB, m_tFolder.newFolder("D"), lc_tA, new File("/proc/self/mem"), lc_tC);

		assertTrue(lc_tDrop.m_bSuccess);
		// The files are only read: a move drop is taken as a copy, so the source keeps them.
		assertEquals(DnDConstants.ACTION_COPY, lc_tDrop.m_iAction);
		assertEquals(Arrays.asList(lc_tA + " " + MD5_A, lc_tC + " " + MD5_EMPTY, lc_tB + " " + MD5_ABC), rows());
		assertEquals(0, onEdt(() -> this.<JList<?>>find("jListMD5").getSelectedIndex()).intValue());
		assertEquals(MD5_A, md5Field());
		}

	@Test
	public void textDropIsRejectedAndNextDropIsHashed() throws Exception
		{
		PendingDrop lc_tText = new PendingDrop("some text", DataFlavor.stringFlavor, new DataFlavor("text/plain;class=java.lang.String", null));
		File lc_tA = write("a.txt", "a");

		deliver(lc_tText);
		waitForReady();
		assertTrue(lc_tText.m_bRejected);

		drop(lc_tA);
		assertEquals(Arrays.asList(lc_tA + " " + MD5_A), rows());
		}

	@Test
	public void selectionShowsItsMD5() throws Exception
		{
		drop(write("x.txt", "a"), write("y.txt", "abc"));
		JList<?> lc_tList = find("jListMD5");

		onEdt(() -> { lc_tList.setSelectedIndex(1); return null; });
		assertEquals(MD5_ABC, md5Field());
		onEdt(() -> { lc_tList.clearSelection(); return null; });
		assertEquals("", md5Field());
		}

	@Test
	public void cancelStopsTheRun() throws Exception
		{
		PendingDrop lc_tDrop = new PendingDrop(Arrays.asList(big("big1.bin"), big("big2.bin")), URI_LIST, DataFlavor.javaFileListFlavor);

		deliver(lc_tDrop);
		// The first file is being hashed: its bar moves, and the total has not counted it yet.
		waitFor(() -> 0 < this.<JProgressBar>find("jProgressBarCurrentFile").getValue() && 0 == this.<JProgressBar>find("jProgressBarTotal").getValue());
		onEdt(() -> { cancel().doClick(); return null; });
		waitForReady();
		waitFor(() -> "".equals(this.<JTextField>find("jTextFieldCurrentFile").getText()) && 0 == this.<JProgressBar>find("jProgressBarCurrentFile").getValue() && 0 == this.<JProgressBar>find("jProgressBarTotal").getValue());
		// The worker stops at its next read; it must list nothing then either.
		Thread.sleep(500);
		assertEquals(Arrays.asList(), rows());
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

	/** Hands the drop to the drop zone's DropTarget on the event thread, as AWT does. */
	private static void deliver(PendingDrop pa_tDrop) throws Exception
		{
		onEdt(() -> { dropTarget().drop(pa_tDrop); return null; });
		}

	/** Drops the files as a file manager offers them, and waits until the run is over. */
	private PendingDrop drop(File... pa_tFiles) throws Exception
		{
		PendingDrop lc_tDrop = new PendingDrop(Arrays.asList(pa_tFiles), URI_LIST, DataFlavor.javaFileListFlavor);

		deliver(lc_tDrop);
		waitForReady();
		return lc_tDrop;
		}

	private void waitForReady() throws Exception
		{
		waitFor(() -> false == cancel().isEnabled() && dropTarget().isActive());
		}

	/** Each row as its renderer shows it, then its MD5. */
	private List<String> rows() throws Exception
		{
		return onEdt(() -> 
			{
			JList<Object> lc_tList = find("jListMD5");
			ListModel<Object> lc_tModel = lc_tList.getModel();
			String[] lc_tRows = new String[lc_tModel.getSize()];

			for(int lc_iI = 0; lc_iI < lc_tRows.length; lc_iI++)
				{
				JLabel lc_tRow = (JLabel)lc_tList.getCellRenderer().getListCellRendererComponent(lc_tList, lc_tModel.getElementAt(lc_iI), lc_iI, false, false);
				lc_tRows[lc_iI] = lc_tRow.getText() + " " + ((ZentaLixRecord)lc_tModel.getElementAt(lc_iI)).getMD5();
				}
			return Arrays.asList(lc_tRows);
			});
		}

	private String md5Field() throws Exception
		{
		return onEdt(() -> this.<JTextField>find("jTextFieldMD5").getText());
		}

	private JButton cancel()
		{
		return find("jButtonCancel");
		}

	private File write(String pa_sName, String pa_sContent) throws Exception
		{
		return Files.writeString(new File(m_tFolder.getRoot(), pa_sName).toPath(), pa_sContent).toFile();
		}

	/** A sparse file of 1 GiB, long enough to hash that Cancel comes during the run. */
	private File big(String pa_sName) throws Exception
		{
		File lc_tFile = m_tFolder.newFile(pa_sName);

		try(RandomAccessFile lc_tRaf = new RandomAccessFile(lc_tFile, "rw"))
			{
			lc_tRaf.setLength(1L << 30);
			}
		return lc_tFile;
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
