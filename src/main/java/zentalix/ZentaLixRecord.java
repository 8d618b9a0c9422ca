/*
 * An unchangeable pair of a file name and its hexadecimal MD5 checksum, created for each hashed
 * file.
 */
package zentalix;

public class ZentaLixRecord
	{
	private String m_sFileName;
	private String m_sMD5;
	
	public ZentaLixRecord(String pa_sFileName, String pa_sMD5)
		{
		m_sFileName = pa_sFileName;
		m_sMD5 = pa_sMD5;
		}
	
	public String getFileName()
		{
		return m_sFileName;
		}
	
	public String getMD5()
		{
		return m_sMD5;
		}
	}
