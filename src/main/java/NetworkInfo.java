import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.StringTokenizer;

public final class NetworkInfo
{
   /**
    * Shared fill count for str_buf. Only getIPAddress resets it, so the parse methods continue
    * from whatever count an earlier call left.
    */
   private static int ip_number;
   
  /** Get the ip address of the localhost.
  @param str_buf (out) a string array to contain the ip addresses.
  @return the number of addresses found for the host, 0 if an error occurred.
  */
  public static final synchronized int getIPAddress( String[] str_buf) throws IOException
  {
      InetAddress[] Addrs = null;
      
      int index = 0;
      String host_name = null;
      // Start filling str_buf from slot 0 again.
      ip_number = 0;  
  
     
		try {
		   host_name = InetAddress.getLocalHost().getHostName();
		   Addrs = InetAddress.getAllByName(host_name);
	   } 
	   catch (UnknownHostException e) 
	   {
		     e.printStackTrace();
		     return 0;
	   }
      for(int a = 0; a < Addrs.length; a++)
      {
	 String tmp_str = new String(Addrs[a].toString());
	 index = tmp_str.indexOf("/");
         if(index > 0)
	 {
	       // Addresses beyond the array length are dropped, but they still count in the return
	       // value.
	       if(ip_number < str_buf.length)
	          str_buf[ip_number++] = tmp_str.substring(index+1).trim(); 
	 }
      } 
     // This is the number of resolved addresses, not the number stored, so it can exceed
     // str_buf.length.
     return Addrs.length;
  }

  
 /** Parse ip address from ipconfig information.
  @param str_buffer (in) string to be parsed.
  @param str_buf (out) a string array to contain the ip addresses.
  @return the current number of ip addresses stored.
  */
    
  private static final int windowsParseIPAddress(String str_buffer, String [] str_buf) 
                                                                                                                      throws ParseException
{
  StringTokenizer st1;
  String tmp_str;
  String host_name = null;
  int index = 0;
  
  try {
       // If the local host cannot be resolved, this throws ParseException at offset 0 before any
       // text is parsed.
       host_name = InetAddress.getLocalHost().getHostAddress();
   }
   catch (UnknownHostException e) 
   {
      host_name = null;
      e.printStackTrace();
      throw new ParseException(e.getMessage(), index);
   }
   
  //find the lines holding an ip address
   st1 = new StringTokenizer(str_buffer, "\n");
   while(st1.hasMoreTokens())
   {
      tmp_str = st1.nextToken().trim();
      // The value is everything after the first colon on a line containing "IP Address".
      if(tmp_str.indexOf("IP Address") != -1)
      {
	index = tmp_str.indexOf(":");
	 if(index > 0)
	 {
	    if(ip_number < str_buf.length)
	       str_buf[ip_number++] = tmp_str.substring(index+1).trim(); 
	 }
       }
   }
   st1 = null;
   tmp_str = null;
   host_name = null;
return ip_number;
}

/** Run the ipconfig command and  return the result in a string.
    @return the result string */ 
  
private static final String  windowsRunIpConfigCommand() throws IOException
 { 
    StringBuffer str_buffer;
    Process p;
    
    p = Runtime.getRuntime().exec("ipconfig");
    InputStream in = new BufferedInputStream(p.getInputStream());
    str_buffer = new StringBuffer();

    int c;
    // Each byte becomes one char without charset decoding. The loop blocks until the process
    // closes its output.
    while((c = in.read()) != -1)
	str_buffer.append((char)c);
    
    String ss = str_buffer.toString();
    
    in.close();
    p = null;
    in = null;
    str_buffer = null;
    
    return ss;
}
  
    
    
    
    
  /** Parse ip address from ifconfig information, skipping the loopback address.
  @param str_buffer (in) string to be parsed.
  @param str_buf (out) a string array to contain the ip addresses.
  @return the current number of ip addresses stored.
  */
  
private static final int linuxParseIPAddress( String str_buffer, String [] str_buf) 
                                                                                                                      throws ParseException
{
  StringTokenizer st1;
  String tmp_str;
  String host_name = null;
  int index = 0;
  
  try {
        // If the local host cannot be resolved, this throws ParseException at offset 0 before any
        // text is parsed.
        host_name = InetAddress.getLocalHost().getHostAddress();
     }
     catch (UnknownHostException e) 
     {
        host_name = null;
        e.printStackTrace();
        throw new ParseException(e.getMessage(), index);
     }
   
    //find the lines holding an ip address
  st1 = new StringTokenizer(str_buffer, "\n");
  while(st1.hasMoreTokens())
  {
      tmp_str = st1.nextToken().trim();
      if(tmp_str.indexOf("inet addr") != -1)
      {
	index = tmp_str.indexOf(":");
	 if(index > 0)
	 {
             if(ip_number < str_buf.length)
             {
		tmp_str = tmp_str.substring(index+1).trim();
                index = tmp_str.indexOf(" "); //find ip address space mask portion
		if(index > 0)
		{  
		  str_buf[ip_number++] = tmp_str.substring(0,index);
                  // Loopback is stored and then un-counted, so the next address overwrites that
                  // slot.
                  if( str_buf[ip_number-1].equals("127.0.0.1") )
                     ip_number--; 
		}
	     } 
	  }
       }   
  }
  st1 = null;
  tmp_str = null;
  host_name = null;
  
return ip_number;
}






/** Check if the string has the length of a mac address.
  @param str (in) string with the form of xx:xx:xx:xx:xx:xx, where xx is a two digit hexical number.
  @return true if the string is 17 characters long, false otherwise.
*/

private static final boolean linuxIsMacAddress(String str)
{
  // Only the length is checked: "xx:xx:xx:xx:xx:xx" is 17 characters. The characters themselves
  // are not validated.
  if(str.length() != 17) return false;
  
  return true;
}

 /** Run the ifconfig command and  return the result in a string.
    @return the result string */ 
  
private static final String  linuxRunIfConfigCommand() throws IOException
 { 
    StringBuffer str_buffer;
    Process p;
    
    p = Runtime.getRuntime().exec("ifconfig");
    InputStream in = new BufferedInputStream(p.getInputStream());
    str_buffer = new StringBuffer();

    int c;
    while((c = in.read()) != -1)
	str_buffer.append((char)c);
    
    String ss = str_buffer.toString();
    
    in.close();
    p = null;
    in = null;
    str_buffer = null;
    
    return ss;
}
}
