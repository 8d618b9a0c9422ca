/*
 * Computes MD5 checksums of files dropped onto the view and lists each file name with its
 * checksum. drop() disables the drop target and buttons, init() copies the dropped file names on
 * the event thread, and execute() runs doInBackground() on a worker thread. The worker sorts the
 * names, hashes each regular file while sending progress to the view, and adds one record per
 * checksum. When the worker finishes or is cancelled, done() calls handleWorkerThreadFinished(),
 * which makes the target accept drops again. The cancel button calls cancel(true), and the loops
 * poll isCancelled() to stop early.
 */
package zentalix;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class ZentaLixApp extends SingleFrameApplication implements DropTargetListener, ZentaLixGuiConnector, WindowListener
	{
	/**
	 * Created in startup(); every progress update and result entry goes through it.
	 */
	private ZentaLixView m_tView;
	/**
	 * Deactivated from drop() until the worker finishes, so no further drops arrive while a run is
	 * in progress.
	 */
	private DropTarget m_tDropTarget;
	/**
	 * Replaced on each drop; handleButtonCancel() cancels whichever worker it holds.
	 */
	private MDdropletFileWorker m_tWorkerThread;
	
	class MDdropletFileWorker extends SwingWorker
		{
		private ArrayList<String> m_tFiles;
		// Bytes per step of the current file's bar: files over 2 GB are counted in larger steps to
		// fit the bar's int.
		private long m_lScale = 1;
		
		MDdropletFileWorker()
			{
			m_tFiles = new ArrayList<String>();
			m_tWorkerThread = null;
			}
		
		/**
		 * Must run before execute(), because doInBackground() reads only m_tFiles. A null event or
		 * a transfer with no flavors leaves the list untouched.
		 */
		public void init(DropTargetDropEvent pa_tEvent)
			{
			Transferable lc_tTransferable = null;
			DataFlavor[] lc_tDataFlavors = null;
			List lc_tFileNames = null;
			String lc_sFileName = null;
			int lc_iLength = 0;
			int lc_iFiles = 0;
			int lc_iI = 0;
			int lc_iJ = 0;
			boolean lc_bFileList = false;
			boolean lc_bReadFailed = false;
			
			if(null != pa_tEvent)
				{
				try
					{
					if(null != (lc_tTransferable = pa_tEvent.getTransferable()))
						{
						if
							(
							null != (lc_tDataFlavors = lc_tTransferable.getTransferDataFlavors())
							&&
							0 < (lc_iLength = lc_tDataFlavors.length)
							)
							{
							// The view and the name list are cleared only once the transfer offers
							// at least one flavor.
							m_tView.reset();
							m_tFiles.clear();

							for(;lc_iLength > lc_iI; lc_iI++)
								{
								if(lc_tDataFlavors[lc_iI].isFlavorJavaFileListType())
									{
									// A file-list flavor accepts the drop, wherever it stands among
									// the others; only a drop without one is rejected, below. The
									// files are only read, so the drop is taken as a copy.
									lc_bFileList = true;
									pa_tEvent.acceptDrop(DnDConstants.ACTION_COPY);
									
									if
										(
										null != (lc_tFileNames = (List)lc_tTransferable.getTransferData(lc_tDataFlavors[lc_iI]))
										&&
										0 < (lc_iFiles = lc_tFileNames.size())
										)
										{
										for(lc_iJ = 0; lc_iJ < lc_iFiles; lc_iJ++)
											{
											// For a Java file list, each element is a File, and
											// toString() gives its path.
											if(null != (lc_sFileName = lc_tFileNames.get(lc_iJ).toString()))
												{
												m_tFiles.add(lc_sFileName);
												}
											}
										}
									}
								}			
							}    	
						}
					}
				catch(Exception lc_tException)
					{
					// The drop is still completed below, and any names added before the failure
					// stay in the list.
					lc_bReadFailed = true;
					}

				// A drop that offers a file list completes as successful unless reading the
				// transfer threw; rejecting completes any other drop.
				if(true == lc_bFileList)
					{
					pa_tEvent.dropComplete(false == lc_bReadFailed);
					}
				else
					{
					pa_tEvent.rejectDrop();
					}
				}
			}
		
		protected void done() 
			{
			handleWorkerThreadFinished();
			}

        /**
         * Every name in the list counts toward total progress, but only regular files are hashed;
         * a dropped directory advances the total bar and adds no entry.
         */
        public Object doInBackground()
        	{
			File lc_tFile = null;
        	int lc_iCount = 0;
        	int lc_iSize = m_tFiles.size();
        	String lc_sCheckSum = null;

			if(0 < lc_iSize)
				{
				// Plain String order, so "B.txt" sorts before "a.txt" because uppercase letters
				// sort first.
				Collections.sort(m_tFiles, new Comparator<String>() 
					{
					public int compare(String o1, String o2) 
						{
						return o1.compareTo(o2);
						}
					});

				m_tView.initTotalProgress(lc_iSize);	
				
				for(String lc_sFileName: m_tFiles)
					{
	 				if(true == isCancelled())
						{
						return null;
						}

					if(null != (lc_tFile = new File(lc_sFileName)))
						{
						if(true == lc_tFile.isFile())
							{ 
							m_tView.setCurrentFile(lc_sFileName);
							// For a 5,000,000,000-byte file, 5,000,000,000 / 2,147,483,647 = 2, so
							// the scale is 3 and the bar maximum is 1,666,666,666. Files below
							// Integer.MAX_VALUE bytes get scale 1.
							m_lScale = 1 + lc_tFile.length() / Integer.MAX_VALUE;
							m_tView.initCurrentProgress((int)(lc_tFile.length() / m_lScale));
							
							// A null result, from an unreadable file or a cancel, adds no entry.
							if(null != (lc_sCheckSum = getMD5Checksum(lc_sFileName)))
								{
								m_tView.addListEntry(new ZentaLixRecord(lc_sFileName, lc_sCheckSum));
								}
							}

						if(false == isCancelled())
							{
							m_tView.setTotalProgress(++lc_iCount);
							}
						}
					}

				return null;
				}
			else
				{
				return null;
				}
			}
		
		/**
		 * Each byte becomes two lowercase hex digits: 0x0a gives 10 + 256 = 266, "10a", then "0a",
		 * and -1 gives 511, "1ff", then "ff". A cancel during hashing or encoding returns null, so
		 * a digest of partly read data is not listed.
		 */
		private String getMD5Checksum(String pa_sFilename)
			{
			byte[] lc_tBytes = createChecksum(pa_sFilename);
			String lc_sResult = ""; 
			int lc_iI = 0;
			int lc_iLen = 0;
					
			if(null != lc_tBytes)
				{
				for(lc_iI = 0, lc_iLen = lc_tBytes.length; lc_iI < lc_iLen; lc_iI++)
					{
					if(true == isCancelled()) return null;
					lc_sResult += Integer.toString((lc_tBytes[lc_iI] & 0xff) + 0x100, 16).substring(1);
					}
				}
			
			return (null != lc_tBytes ? lc_sResult : null);
			}
		
		/**
		 * Reads in 256 KiB chunks, feeds each chunk to the digest and moves the current-file bar;
		 * any exception yields null.
		 */
		private byte[] createChecksum(String pa_sFilename)
			{
			InputStream lc_tStream = null;
			
			int lc_iBytes = 0;
			long lc_lBytesTotal = 0;
			byte[] lc_tBuffer = new byte[262144];
			
			MessageDigest lc_tDigest = null;
     
			try 
				{
				if
					(
					null != (lc_tDigest = MessageDigest.getInstance("MD5"))
					&&
					null != (lc_tStream = new FileInputStream(pa_sFilename))
					)
					{
					do
						{
						lc_iBytes = lc_tStream.read(lc_tBuffer);
						// read() returns -1 at end of file, and clamping it keeps the running
						// total from dropping by one.
						lc_lBytesTotal += Math.max(0, lc_iBytes);
						
						if(false == isCancelled())
							{
							// Divided by the same scale as the bar maximum, so a fully read file
							// ends exactly at that maximum.
							m_tView.setCurrentProgress((int)(lc_lBytesTotal / m_lScale));
							}
						
						if(0 < lc_iBytes)
							{
							lc_tDigest.update(lc_tBuffer, 0, lc_iBytes);
							}
						}while((lc_iBytes != -1)&&(false == isCancelled()));
					}
				} 
			catch(Exception lc_tException) 
				{
				// A file that can't be opened or read has no checksum.
				lc_tDigest = null;
				}
			finally
				{
				try
					{
					if(null != lc_tStream) lc_tStream.close();
					}
				catch(Exception lc_tException)
					{
					}
				}
			
			// An MD5 digest is 16 bytes.
			return (null != lc_tDigest ? lc_tDigest.digest():null);
			}
		}
	
	@Override 
	protected void startup() 
		{
		// Passes this application as both constructor arguments, then attaches the drop target to
		// the view's drop zone.
		if(null != (m_tView = new ZentaLixView(this, this)))
			{
			show(m_tView);
			
			m_tDropTarget = new DropTarget(m_tView.getDropZone(), this);
			m_tWorkerThread = null;
			}
		}
	
	@Override 
	protected void configureWindow(Window root) 
		{
		}
	
	public static ZentaLixApp getApplication() 
		{
		return Application.getInstance(ZentaLixApp.class);
		}

	public static void main(String[] args) 
		{
		launch(ZentaLixApp.class, args);
		}

	/**
	 * Drag feedback hooks do nothing; only drop() acts.
	 */
	@Override
	public void dragEnter(DropTargetDragEvent pa_tEvent) 
		{
		}

	@Override
	public void dragExit(DropTargetEvent pa_tEvent) 
		{
		}

	@Override
	public void dragOver(DropTargetDragEvent pa_tEvent) 
		{
		}

	@Override
	public void dropActionChanged(DropTargetDragEvent pa_tEvent) 
		{
		}

	@Override
	public void drop(DropTargetDropEvent pa_tEvent) 
		{
		// Disabling comes first; init() then reads the transfer on the event thread, and execute()
		// hashes in the background.
		if(null != (m_tWorkerThread = new MDdropletFileWorker()))
			{
			m_tView.checkButtons(true);
			m_tDropTarget.setActive(false);
			
			m_tWorkerThread.init(pa_tEvent);
			m_tWorkerThread.execute();
			}
		}

	/**
	 * Called from done() on the event thread, whether the worker completed or was cancelled.
	 */
	public final void handleWorkerThreadFinished()
		{
		m_tDropTarget.setActive(true);
		m_tView.checkButtons(false);
		m_tView.resetProgress();
		}

	@Override
	public void windowClosing(WindowEvent pa_tEvent) 
		{
		Object lc_tWindowObject = null;
		
		if(null != (lc_tWindowObject = pa_tEvent.getSource()))
			{
			if(lc_tWindowObject instanceof JFrame)
				{
				// Only a closing event from the main view disposes it and exits with status 1.
				if(lc_tWindowObject == m_tView)
					{
					m_tView.dispose();
					System.exit(1);
					}
				}			
			}
		}

	@Override
	public void windowClosed(WindowEvent pa_tEvent) 
		{
		}

	@Override
	public void windowOpened(WindowEvent pa_tEvent) 
		{
		}

	@Override
	public void windowIconified(WindowEvent pa_tEvent) 
		{
		}

	@Override
	public void windowDeiconified(WindowEvent pa_tEvent) 
		{
		}

	@Override
	public void windowActivated(WindowEvent pa_tEvent) 
		{
		}

	@Override
	public void windowDeactivated(WindowEvent pa_tEvent) 
		{
		}

	@Override
	public void handleListSelection(ListSelectionEvent pa_tEvent) 
		{
		if(null != pa_tEvent)
			{
			// Skips intermediate adjusting events, so the view updates once per settled selection.
			if(false == pa_tEvent.getValueIsAdjusting())
				{
				m_tView.setSelectedMD5();
				}
			}
		}

	@Override
	public void handleButtonCancel() 
		{
		if(null != m_tWorkerThread)
			{
			// Interrupts the worker thread; done() still runs afterwards and restores the drop
			// target and progress bars.
			m_tWorkerThread.cancel(true);
			}
		}
	}
