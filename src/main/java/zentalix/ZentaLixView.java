/*
 * Builds and drives a Swing window with a list of file/MD5 records, a read-only field showing the
 * selected record's hash, an empty drop-zone panel beside them, and a progress section with two
 * bars and a Cancel button. Colors and texts come from a ResourceBundle, with hex strings parsed
 * into Color objects, and the drop zone background comes from the application framework's
 * ResourceMap. List selection and Cancel clicks go to private handlers that forward them to the
 * connector handed to the constructor, and callers push results back through the public setters.
 * The progress methods queue their updates on the Swing event thread, while setMD5,
 * setCurrentFile, setSelectedMD5, addListEntry, checkButtons and the list clearing in reset act on
 * the calling thread.
 */
package zentalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Main window: a drop zone, a list of file/MD5 records with the selected hash below it, and a
 * progress section with a Cancel button. User actions are forwarded to the ZentaLixGuiConnector
 * passed to the constructor.
 */
public class ZentaLixView extends JFrame{

    /*
     * Public members and methods
     */
    public ZentaLixView(ZentaLixGuiConnector pa_tGuiConnector, WindowListener pa_tWindowListener ) {

        //
        // Setting up some UIManager stuff
        //
        if (null != m_tResources)
        {
            // The field initializer of m_tResources has already run by this point, so the bundle
            // is available here. These defaults are set before initComponents creates the progress
            // bars, so the bars pick them up when their UI delegate is installed. Each value is a
            // hex string parsed in base 16, e.g. "FF8000" gives 0xFF8000, i.e. red 255, green 128,
            // blue 0. A string that is not valid hex throws NumberFormatException and aborts
            // construction.
            UIManager.put("ProgressBar.background", new Color(Integer.valueOf(m_tResources.getString("jProgressBar.background"), 16)));
            UIManager.put("ProgressBar.foreground", new Color(Integer.valueOf(m_tResources.getString("jProgressBar.foreground"), 16)));
            UIManager.put("ProgressBar.selectionBackground", new Color(Integer.valueOf(m_tResources.getString("jProgressBar.selectionBackground"), 16)));
            UIManager.put("ProgressBar.selectionForeground", new Color(Integer.valueOf(m_tResources.getString("jProgressBar.selectionForeground"), 16)));
        }

        //
        // Build component
        //
        initComponents();

        //
        // Setup some elements
        //

        // Save the connector to the class
        m_tGuiConnector = pa_tGuiConnector;

        // Setup the list including its content
        jListMD5.setModel(new DefaultListModel<ZentaLixRecord>());
        // The model is replaced after initComponents, so reset and addListEntry can cast
        // getModel() to DefaultListModel without failing.
        jListMD5.setCellRenderer(new ZentaLixListCellRenderer());
        
        // Configure progress bars
        jProgressBarCurrentFile.setIndeterminate(false);
        // String painting draws the bar's percentage text, computed from value against the range
        // set by initCurrentProgress or initTotalProgress.
        jProgressBarCurrentFile.setStringPainted(true);
        // Indeterminate mode is off for both bars, so they show real values instead of an
        // animation.
        jProgressBarTotal.setIndeterminate(false);
        jProgressBarTotal.setStringPainted(true);

        // Attach window Listener
        addWindowListener(pa_tWindowListener);
    }

    /**
     * Return the drop zone JPanel.
     * @return The drop zone.
     */
    public JPanel getDropZone() {
        // The panel is handed out so callers can attach drop handling to it; this class adds no
        // children or handlers of its own.
        return jPanelDropZone;
    }

    /**
     * Set the MD5 display to the given value.
     * @param pa_sValue The MD5 hash string.
     */
    public void setMD5(String pa_sValue) {
        // Runs on the calling thread, unlike the progress setters which are queued with
        // invokeLater.
        jTextFieldMD5.setText(pa_sValue);
    }

    /**
     * Set the current file name to display.
     * @param pa_sValue A file name.
     */
    public void setCurrentFile(String pa_sValue) {
        // Also runs on the calling thread; resetProgress calls it from inside its queued task, so
        // that call happens on the event thread.
        jTextFieldCurrentFile.setText(pa_sValue);
    }

    /**
     * Initialize the current progress bar upper limit and reset its value.
     * @param pa_iMaxValue The maximum progress value for this bar.
     */
    public void initCurrentProgress(final int pa_iMaxValue) {
        // Queued on the event dispatch thread, so it may be called from a background worker. Tasks
        // queued from one thread run in call order, so a later setCurrentProgress from the same
        // thread applies to the new range.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                jProgressBarCurrentFile.setMinimum(0);
                // Minimum is set first, then maximum, then value. Example:
                // initCurrentProgress(200) followed by setCurrentProgress(50) shows 25%.
                jProgressBarCurrentFile.setMaximum(pa_iMaxValue);
                jProgressBarCurrentFile.setValue(0);
            }
        });
    }

    /**
     * Initialize the total progress bar upper limit and reset its value.
     * @param pa_iMaxValue The maximum progress value for this bar.
     */
    public void initTotalProgress(final int pa_iMaxValue) {
        // Same queuing and ordering as initCurrentProgress, but for the bar covering the whole
        // job.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                jProgressBarTotal.setMinimum(0);
                jProgressBarTotal.setMaximum(pa_iMaxValue);
                jProgressBarTotal.setValue(0);
            }
        });
    }

    /**
     * Set the current progress bar to the given value.
     * @param pa_iValue A progress value. 
     */
    public void setCurrentProgress(final int pa_iValue) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Values outside the range set by initCurrentProgress are clamped by the bar's
                // model rather than rejected.
                jProgressBarCurrentFile.setValue(pa_iValue);
            }
        });
    }

    /**
     * Set the total progress bar to the given value.
     * @param pa_iValue A progress value. 
     */
    public void setTotalProgress(final int pa_iValue) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Values outside the range set by initTotalProgress are clamped by the bar's
                // model.
                jProgressBarTotal.setValue(pa_iValue);
            }
        });
    }

    /**
     * Reset the whole progress section as well as the currrent file display.
     */
    public void resetProgress() {
        // The file text is cleared inside this task, but the two progress setters queue further
        // tasks, so the bars are zeroed one event-thread step later. The bars' maximums are left
        // unchanged, so a new job should call the init methods again.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                setCurrentFile("");
                setCurrentProgress(0);
                setTotalProgress(0);
            }
        });
    }
    
    /** 
     * Reset the view to its initial state.
     */
    public void reset() {
        // clear the list of files and MD5s
        DefaultListModel<ZentaLixRecord> lc_tModel = 
                (DefaultListModel<ZentaLixRecord>)jListMD5.getModel();
        // The list is cleared immediately on the calling thread, while the progress reset below is
        // deferred; the MD5 text field is not touched here.
        if (null != lc_tModel) { lc_tModel.clear(); }
        
        // reset progress bars
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                resetProgress();
            }
        });
    }

    /**
     * Write the selected MD5 hash to the Text Field. 
     */
    public void setSelectedMD5() {
        // The cast is needed because jListMD5 is declared as a raw JList. Single selection mode
        // means at most one value is returned.
        ZentaLixRecord lc_tRecord = (ZentaLixRecord)jListMD5.getSelectedValue();
        // With no selection, such as an empty or just-cleared list, the field is set to an empty
        // string instead of null.
        setMD5(null != lc_tRecord ? lc_tRecord.getMD5() : "");
    }

    /**
     * Add an item to the MD5 list.
     * @param pa_tRecord A record holding filename and MD5 hash.
     */
    public void addListEntry(ZentaLixRecord pa_tRecord) {
        DefaultListModel<ZentaLixRecord> lc_tModel = 
                (DefaultListModel<ZentaLixRecord>)jListMD5.getModel();
        // The selection is read before adding, so the code can tell whether anything was selected.
        int lc_iOldIndex = jListMD5.getSelectedIndex();

        if (null != lc_tModel) {
            lc_tModel.addElement(pa_tRecord);
            // getSelectedIndex returns -1 when nothing is selected. Example: adding the first
            // record to an empty list gives old index -1, so index 0 is selected and the selection
            // listener fires. If index 2 was already selected, the selection stays on it.
            if (0 > lc_iOldIndex) { jListMD5.setSelectedIndex(0); }
        }
    }

    /** 
     * Enable or disable the "Cancel" button.
     * @param pa_bIsWorking True if background job is currently
     *                      working, false otherwise.
     */
    public void checkButtons(boolean pa_bIsWorking) {
        // The button starts disabled in initComponents, so it only becomes usable once a caller
        // reports that a job is running.
        jButtonCancel.setEnabled(pa_bIsWorking);
    }
    


    /*
     * Private members and methods
     */
    private ZentaLixGuiConnector m_tGuiConnector;
    /**
     * Field initializers run before the constructor body, so the constructor can use this bundle
     * for the UIManager colors. initComponents loads the same base name again into a local
     * variable.
     */
    private ResourceBundle m_tResources = ResourceBundle.getBundle(
            "md5droplet/resources/MD5dropletView");
    
    /** Initialize the GUI components and their layout. */
    private void initComponents() {

        // All components are created before any is configured because the group layouts below
        // refer to several of them at once.
        jPanelDropZone = new JPanel();
        jPanelMD5 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jListMD5 = new JList<ZentaLixRecord>();
        jLabelMD5 = new JLabel();
        jTextFieldMD5 = new JTextField();
        jPanelProcessing = new JPanel();
        jLabelProgress = new JLabel();
        jTextFieldCurrentFile = new JTextField();
        jProgressBarTotal = new JProgressBar();
        jProgressBarCurrentFile = new JProgressBar();
        jButtonCancel = new JButton();

        // Closing the window does nothing by default, so the WindowListener given to the
        // constructor must handle a close request.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("md5droplet/resources/MD5dropletView"); // NOI18N
        setTitle(bundle.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        // Only the drop zone background comes from the framework's ResourceMap; the other colors
        // and texts in this method come from the bundle.
        ResourceMap resourceMap = Application.getInstance(ZentaLixApp.class).getContext().getResourceMap(ZentaLixView.class);
        jPanelDropZone.setBackground(resourceMap.getColor("jPanelDropZone.background")); // NOI18N
        // A null title font means the border's default font is used; only the title color is
        // overridden from a hex string.
        jPanelDropZone.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("jPanelDropZone.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(Integer.valueOf(bundle.getString("dropzoneHeader.foreground"), 16).intValue()))); // NOI18N
        jPanelDropZone.setName("jPanelDropZone"); // NOI18N

        GroupLayout jPanelDropZoneLayout = new GroupLayout(jPanelDropZone);
        jPanelDropZone.setLayout(jPanelDropZoneLayout);
        // The drop zone has no children, so these gaps alone set its preferred size to 129 by 251,
        // and Short.MAX_VALUE lets it grow.
        jPanelDropZoneLayout.setHorizontalGroup(
            jPanelDropZoneLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 129, Short.MAX_VALUE)
        );
        jPanelDropZoneLayout.setVerticalGroup(
            jPanelDropZoneLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 251, Short.MAX_VALUE)
        );

        jPanelMD5.setBorder(BorderFactory.createTitledBorder(bundle.getString("jPanelMD5.border.title"))); // NOI18N
        jPanelMD5.setName("jPanelMD5"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jListMD5.setBackground(new Color(Integer.valueOf(bundle.getString("jList.background"), 16).intValue()));
        jListMD5.setForeground(new Color(Integer.valueOf(bundle.getString("jList.foreground"), 16).intValue()));
        // Single selection keeps getSelectedValue and getSelectedIndex referring to at most one
        // record.
        jListMD5.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListMD5.setName("jListMD5"); // NOI18N
        jListMD5.setSelectionBackground(new Color(Integer.valueOf(bundle.getString("jList.selectionBackground"), 16).intValue()));
        jListMD5.setSelectionForeground(new Color(Integer.valueOf(bundle.getString("jList.selectionForeground"), 16).intValue()));
        // This listener is registered before the constructor stores the connector, which is why
        // handleListSelection checks for null.
        jListMD5.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                handleListSelection(evt);
            }
        });
        jScrollPane1.setViewportView(jListMD5);

        jLabelMD5.setLabelFor(jTextFieldMD5);
        jLabelMD5.setText(bundle.getString("jLabelMD5.text")); // NOI18N
        jLabelMD5.setName("jLabelMD5"); // NOI18N

        // Both text fields are read-only; their contents change only through setMD5,
        // setSelectedMD5, setCurrentFile and resetProgress.
        jTextFieldMD5.setEditable(false);
        jTextFieldMD5.setText(bundle.getString("jTextFieldMD5.text")); // NOI18N
        jTextFieldMD5.setName("jTextFieldMD5"); // NOI18N

        GroupLayout jPanelMD5Layout = new GroupLayout(jPanelMD5);
        jPanelMD5.setLayout(jPanelMD5Layout);
        // The list fills the panel's width, with the MD5 label and text field in a row beneath it;
        // both stretch when the window is resized.
        jPanelMD5Layout.setHorizontalGroup(
            jPanelMD5Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelMD5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelMD5Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                    .addGroup(jPanelMD5Layout.createSequentialGroup()
                        .addComponent(jLabelMD5)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jTextFieldMD5, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelMD5Layout.setVerticalGroup(
            jPanelMD5Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelMD5Layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanelMD5Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelMD5)
                    .addComponent(jTextFieldMD5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanelProcessing.setBorder(BorderFactory.createTitledBorder(bundle.getString("jPanelProcessing.border.title"))); // NOI18N
        jPanelProcessing.setName("jPanelProcessing"); // NOI18N

        jLabelProgress.setText(bundle.getString("jLabelProgress.text")); // NOI18N
        jLabelProgress.setName("jLabelProgress"); // NOI18N

        jTextFieldCurrentFile.setEditable(false);
        jTextFieldCurrentFile.setText(bundle.getString("jTextFieldCurrentFile.text")); // NOI18N
        jTextFieldCurrentFile.setName("jTextFieldCurrentFile"); // NOI18N

        jProgressBarTotal.setName("jProgressBarTotal"); // NOI18N

        jProgressBarCurrentFile.setName("jProgressBarCurrentFile"); // NOI18N

        jButtonCancel.setText(bundle.getString("jButtonCancel.text")); // NOI18N
        // Disabled until checkButtons(true) is called.
        jButtonCancel.setEnabled(false);
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                actionPerformedButtonCancel(evt);
            }
        });

        GroupLayout jPanelProcessingLayout = new GroupLayout(jPanelProcessing);
        jPanelProcessing.setLayout(jPanelProcessingLayout);
        // The label and current-file field form a left column and the two bars a right column,
        // with Cancel aligned to the right edge below them.
        jPanelProcessingLayout.setHorizontalGroup(
            jPanelProcessingLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelProcessingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelProcessingLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanelProcessingLayout.createSequentialGroup()
                        .addGroup(jPanelProcessingLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabelProgress, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                            .addComponent(jTextFieldCurrentFile, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelProcessingLayout.createParallelGroup(Alignment.TRAILING, false)
                            .addComponent(jProgressBarCurrentFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jProgressBarTotal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jButtonCancel, Alignment.TRAILING))
                .addContainerGap())
        );
        // Vertically the total bar shares a row with the label, and the current-file bar shares a
        // row with the file field, then an 18-pixel gap before Cancel.
        jPanelProcessingLayout.setVerticalGroup(
            jPanelProcessingLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelProcessingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelProcessingLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jProgressBarTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelProgress))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanelProcessingLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jProgressBarCurrentFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldCurrentFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jButtonCancel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Linking vertical size gives all five components the height of the tallest, so each bar
        // lines up with its label or field.
        jPanelProcessingLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jButtonCancel, jLabelProgress, jProgressBarCurrentFile, jProgressBarTotal, jTextFieldCurrentFile});

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The MD5 panel and the drop zone sit side by side with a 9-pixel gap, and the processing
        // panel spans the full width below. The drop zone keeps its preferred width, so extra
        // width goes to the MD5 panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jPanelProcessing, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanelMD5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(9, 9, 9)
                        .addComponent(jPanelDropZone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The top row takes any extra height, while the processing panel stays at its preferred
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanelDropZone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelMD5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jPanelProcessing, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack sizes the frame from the preferred sizes set up by these layouts.
        pack();
    }

    /**
     * Events that arrive before the constructor stores the connector are dropped.
     */
    private void handleListSelection(ListSelectionEvent evt) {
        if (null != m_tGuiConnector) {
            m_tGuiConnector.handleListSelection(evt);
        }
    }

    /**
     * Also drops clicks while no connector is set, though the button starts disabled.
     */
    private void actionPerformedButtonCancel(ActionEvent evt) {
        if (null != m_tGuiConnector) {
            m_tGuiConnector.handleButtonCancel();
        }
    }
    
    
    /*
    * Member declaration
    */
    private JButton jButtonCancel;
    private JLabel jLabelMD5;
    private JLabel jLabelProgress;
    /**
     * Declared as a raw JList, which is why selected values are cast to ZentaLixRecord.
     */
    private JList jListMD5;
    private JPanel jPanelDropZone;
    private JPanel jPanelMD5;
    private JPanel jPanelProcessing;
    /**
     * Updated only through queued tasks in the progress methods.
     */
    private JProgressBar jProgressBarCurrentFile;
    /**
     * Shows progress over the whole job, paired with jLabelProgress in the layout.
     */
    private JProgressBar jProgressBarTotal;
    private JScrollPane jScrollPane1;
    private JTextField jTextFieldCurrentFile;
    private JTextField jTextFieldMD5;
         
}
