/*
 * Holds one device's settings as strings in a map keyed by two-letter codes, and keeps the
 * passwords and four capability flags in separate fields. Each named getter and setter is a thin
 * wrapper over get or set with a fixed key, so a value stored with set("SB", ...) is the same one
 * getBaudrate returns. get turns a missing key into "", so callers can call equals on any result
 * without a null check. The constructor seeds OD and UC before anything else runs. gc empties the
 * map and both passwords.
 */
import java.util.HashMap;

/**
 * The settings of one serial device server. Each value is kept under the two-letter key that the
 * device's $GAL reply and the export file's $S lines use, so TcpCmd_NIO fills it from $GAL
 * directly. A value never read is "", except DataPkCfg "000" and UDPmodeCfg "0", which the panels
 * read by position. Setters copy the buffer's contents, since callers reuse one buffer.
 */
public class DeviceSettings
{
	/**
	 * Each key holds at most one value, so a later set replaces an earlier one; a second GSB item
	 * in one $GAL reply would overwrite the first.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();

	/**
	 * Kept outside the map, so get and set never reach the passwords; TcpCmd_NIO.setToDevice sends
	 * NewPasswd only while NewPasswdFlag is true.
	 */
	private String OldPasswd = "";
	private String NewPasswd = "";
	private boolean NewPasswdFlag = false;

	/**
	 * All four are false until set; TcpCmd_NIO.loginToDevice sets each one from whether its key
	 * (LW, VE, CE, CL) appears in the $GAL reply.
	 */
	private boolean SupportLanWinSize = false;
	private boolean SupportDDNS = false;
	private boolean SupportDNS = false;
	private boolean SupportCltLPort = false;

	public DeviceSettings()
	{
		// With "000", charAt(0) through charAt(2) return '0'; on "" the same call would throw
		// StringIndexOutOfBoundsException before any device value arrived.
		values.put("OD", "000");
		values.put("UC", "0");
	}

	/**
	 * The value under key, or "" when there is none.
	 */
	public String get(String key)
	{
		// HashMap.get gives null both for an absent key and for a stored null, so set("VP", null)
		// also reads back as "".
		String value = values.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Neither the key length nor the value is checked; any string can be stored under any key.
	 */
	public void set(String key, String value)
	{
		values.put(key, value);
	}

	/**
	 * Drops every value; the object is not used afterwards.
	 */
	public void gc()
	{
		// Clearing also removes the OD and UC seeds, so getDataPkCfg returns "" rather than "000"
		// after this call.
		values.clear();
		OldPasswd = "";
		NewPasswd = "";
	}

	/**
	 * These accessors store exactly what they are given; loginToDevice turns a null password into
	 * "" before calling setOldPasswd.
	 */
	public String getOldPasswd() { return OldPasswd; }
	public void setOldPasswd(String passwd) { OldPasswd = passwd; }
	public String getNewPasswd() { return NewPasswd; }
	public void setNewPasswd(String passwd) { NewPasswd = passwd; }
	public boolean getNewPasswdFlag() { return NewPasswdFlag; }
	public void setNewPasswdFlag(boolean flag) { NewPasswdFlag = flag; }

	public boolean getSupportLanWinSize() { return SupportLanWinSize; }
	public void setSupportLanWinSize(boolean flag) { SupportLanWinSize = flag; }
	public boolean getSupportDDNS() { return SupportDDNS; }
	public void setSupportDDNS(boolean flag) { SupportDDNS = flag; }
	public boolean getSupportDNS() { return SupportDNS; }
	public void setSupportDNS(boolean flag) { SupportDNS = flag; }
	public boolean getSupportCltLPort() { return SupportCltLPort; }
	public void setSupportCltLPort(boolean flag) { SupportCltLPort = flag; }

	/* read-only values from the device */
	public String getFwVer() { return get("FV"); }
	public String getModelID() { return get("MI"); }
	public String getModelName() { return get("MN"); }
	public String getLanMAC() { return get("LM"); }
	public String getLanStatus() { return get("LS"); }
	public String getSerialIfSupport() { return get("IS"); }
	public String getOpModeSupport() { return get("MS"); }
	public String getDDNS_Status() { return get("VR"); }

	/* settings, the same keys as the $S lines */
	public String getDeviceName() { return get("BN"); }
	/**
	 * The string is taken when the setter runs: after setDeviceName(sb) with sb holding "Box", a
	 * later sb.setLength(0) leaves getDeviceName returning "Box". A null buffer throws
	 * NullPointerException.
	 */
	public void setDeviceName(StringBuffer value) { set("BN", value.toString()); }
	public String getBaudrate() { return get("SB"); }
	public void setBaudrate(StringBuffer value) { set("SB", value.toString()); }
	public String getDataFormat() { return get("SD"); }
	public void setDataFormat(StringBuffer value) { set("SD", value.toString()); }
	public String getFlowCtrl() { return get("SF"); }
	public void setFlowCtrl(StringBuffer value) { set("SF", value.toString()); }
	public String getSerialIF() { return get("SI"); }
	public void setSerialIF(StringBuffer value) { set("SI", value.toString()); }
	/**
	 * Returns the seeded "000" until setDataPkCfg or a GOD item replaces it.
	 */
	public String getDataPkCfg() { return get("OD"); }
	public void setDataPkCfg(StringBuffer value) { set("OD", value.toString()); }
	public String getDataPkDlm() { return get("OS"); }
	public void setDataPkDlm(StringBuffer value) { set("OS", value.toString()); }
	public String getDataPkTmoutMs() { return get("OT"); }
	public void setDataPkTmoutMs(StringBuffer value) { set("OT", value.toString()); }
	public String getDataPkLen() { return get("OL"); }
	public void setDataPkLen(StringBuffer value) { set("OL", value.toString()); }
	public String getLanCfg() { return get("LC"); }
	public void setLanCfg(StringBuffer value) { set("LC", value.toString()); }
	public String getLanIP() { return get("LI"); }
	public void setLanIP(StringBuffer value) { set("LI", value.toString()); }
	public String getLanNM() { return get("LN"); }
	public void setLanNM(StringBuffer value) { set("LN", value.toString()); }
	public String getLanGW() { return get("LG"); }
	public void setLanGW(StringBuffer value) { set("LG", value.toString()); }
	public String getLanWinSize() { return get("LW"); }
	public void setLanWinSize(StringBuffer value) { set("LW", value.toString()); }
	public String getOpMode() { return get("OM"); }
	public void setOpMode(StringBuffer value) { set("OM", value.toString()); }
	public String getTcpSerPort() { return get("VP"); }
	public void setTcpSerPort(StringBuffer value) { set("VP", value.toString()); }
	public String getDDNS_Enable() { return get("VE"); }
	public void setDDNS_Enable(StringBuffer value) { set("VE", value.toString()); }
	public String getDDNS_Provider() { return get("VS"); }
	public void setDDNS_Provider(StringBuffer value) { set("VS", value.toString()); }
	public String getDDNS_Account() { return get("VN"); }
	public void setDDNS_Account(StringBuffer value) { set("VN", value.toString()); }
	public String getDDNS_Password() { return get("VW"); }
	public void setDDNS_Password(StringBuffer value) { set("VW", value.toString()); }
	public String getDDNS_HostName() { return get("VH"); }
	public void setDDNS_HostName(StringBuffer value) { set("VH", value.toString()); }
	public String getDNS_IP() { return get("CS"); }
	public void setDNS_IP(StringBuffer value) { set("CS", value.toString()); }
	public String getTcpCltPort() { return get("CP"); }
	public void setTcpCltPort(StringBuffer value) { set("CP", value.toString()); }
	public String getTcpCltConAt() { return get("CC"); }
	public void setTcpCltConAt(StringBuffer value) { set("CC", value.toString()); }
	public String getTcpCltLPort() { return get("CL"); }
	public void setTcpCltLPort(StringBuffer value) { set("CL", value.toString()); }
	public String getDNS_Enable() { return get("CE"); }
	public void setDNS_Enable(StringBuffer value) { set("CE", value.toString()); }
	public String getDNS_QueryName() { return get("CN"); }
	public void setDNS_QueryName(StringBuffer value) { set("CN", value.toString()); }
	public String getTcpCltDestIP() { return get("CI"); }
	public void setTcpCltDestIP(StringBuffer value) { set("CI", value.toString()); }
	public String getConTmoutEn() { return get("OC"); }
	public void setConTmoutEn(StringBuffer value) { set("OC", value.toString()); }
	public String getConTmoutMin() { return get("OU"); }
	public void setConTmoutMin(StringBuffer value) { set("OU", value.toString()); }
	public String getIPFilterEn() { return get("OF"); }
	public void setIPFilterEn(StringBuffer value) { set("OF", value.toString()); }
	public String getIPFilterIP() { return get("OI"); }
	public void setIPFilterIP(StringBuffer value) { set("OI", value.toString()); }
	public String getUDPrport() { return get("UP"); }
	public void setUDPrport(StringBuffer value) { set("UP", value.toString()); }
	public String getUDPlport() { return get("UL"); }
	public void setUDPlport(StringBuffer value) { set("UL", value.toString()); }
	/**
	 * Returns the seeded "0" until setUDPmodeCfg or a GUC item replaces it.
	 */
	public String getUDPmodeCfg() { return get("UC"); }
	public void setUDPmodeCfg(StringBuffer value) { set("UC", value.toString()); }
	public String getUDPdestIP() { return get("UI"); }
	public void setUDPdestIP(StringBuffer value) { set("UI", value.toString()); }
}
