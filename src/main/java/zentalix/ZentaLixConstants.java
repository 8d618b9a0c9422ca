/*
 * Shared string constants: a resource path for the view and the property keys for four
 * progress-bar colors.
 */
package zentalix;

public class ZentaLixConstants
	{
	// resources: view
	public static final String MD5_FILE_VIEW_RESOURCES = "md5droplet/resources/MD5dropletView";
		
	// gui stuff
	public static final String MD5_PROGRESS_BAR_BACKGROUND = "jProgressBar.background";
	public static final String MD5_PROGRESS_BAR_FOREGROUND = "jProgressBar.foreground";
	public static final String MD5_PROGRESS_BAR_SELECTED_FOREGROUND = "jProgressBar.selectionForeground";
	public static final String MD5_PROGRESS_BAR_SELECTED_BACKGROUND = "jProgressBar.selectionBackground";
	}
