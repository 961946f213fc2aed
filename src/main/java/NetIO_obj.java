import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * Non-blocking TCP client using a single selector. Connect and read each wait in 1 s select
 * rounds, and connected_flag follows the outcome.
 */
public class NetIO_obj {
	public String Dest_IP = null;
	public int Dest_Port = 0;
	public byte[] read_bytebuf = null;
	public boolean connected_flag = false;
	private SocketChannel clientChl = null;
    private Selector selector = null;
	
	public NetIO_obj(String Dest_IP, int Dest_port, int size)
	{
		connected_flag = false;
		this.Dest_IP = Dest_IP;
		this.Dest_Port = Dest_port;
		// Each read copies up to 1024 bytes into this array. With size below 1024, a larger read
		// makes bb.get throw IndexOutOfBoundsException.
		this.read_bytebuf = new byte[size];
	}
	
	/**
	 * After this call the object cannot read again, because read_bytebuf is null.
	 */
	public void gc()
	{
		netio_close();
		Dest_IP = null;
		read_bytebuf = null;
	}
	
    public int netio_connect() throws Exception
    {
    	SelectionKey key = null;
    	Iterator<SelectionKey> iter = null;
    	SocketChannel sChl = null;
    	int retcode = -1;
    	boolean rup = false;
    	
    	clientChl = SocketChannel.open();
    	clientChl.configureBlocking(false);
    	
        selector = Selector.open();
        // Once connected, only read interest stays registered (see below), so netio_read's
        // select waits for data instead of returning at once for a writable channel.
        clientChl.register(selector, SelectionKey.OP_CONNECT |
        							 SelectionKey.OP_READ |
        							 SelectionKey.OP_WRITE);
        InetSocketAddress server = new InetSocketAddress(Dest_IP, Dest_Port);
        
        // Exactly one connect attempt is made.
        for(int i = 0;i < 1;i++)
        {
            System.out.println("connect: " + i);
        	
            // --- do connection --- //
            clientChl.connect(server);
            
            // Each select waits up to 1 s. When nothing becomes ready in that time, the loop ends
            // with retcode still -1.
            while(selector.select(1000) > 0)
            {
            	// --- get key --- //
            	iter = selector.selectedKeys().iterator();
            	
            	while(iter.hasNext())
            	{
                	// --- get key --- //
            		key = iter.next();
            		iter.remove();
            		
            		sChl = (SocketChannel)key.channel();
            		
            		// -- check the connectable -- //
            		if(key.isConnectable())
            		{
            			if(sChl.isConnectionPending())
            			{
                			// finishConnect completes the non-blocking connect and throws
                			// IOException if it was refused; that exception propagates to the
                			// caller.
                			sChl.finishConnect();
                			System.out.println("sChl.finishConnect");
            			}
            			key.interestOps(SelectionKey.OP_READ);
            			rup = true;
            			break;
            		}
            	}
            	
            	// --- check flag --- //
            	if(rup)
            	{
                	// Returns 0 once connected, or -1 when no connect event arrived within the
                	// wait.
                	retcode = 0;
            		break;
            	}
            }
            
            // --- check rup --- //
            if(rup)
            {
            	break;
            }
            else
            {
                System.out.println("connect failed");
            }
        }
        
        // --- connected flag --- //
        if(retcode == 0)
        {
        	connected_flag = true;
        }
        
        // --- gc --- //
        key = null;
        iter = null;
        sChl = null;
        rup = false;
        
        // --- return --- //
        return(retcode);
    }

    public int netio_send(byte[] msg, int len) throws Exception
    {
    	ByteBuffer bb = null;
    	int written = 0;
    	int wrt = -2;
    	
    	// --- convert the msg to bytebuffer --- //
		bb = ByteBuffer.wrap(msg, 0, len);
		
		// --- send message to device --- //
		// The channel is non-blocking, so a write may take only part of the message; writing
		// goes on until all of it is sent, and 0 is returned whenever it doesn't throw.
		while(bb.hasRemaining())
		{
			written += clientChl.write(bb);
		}
		bb.clear();
		wrt = 0;
		
		// --- gc --- //
		bb = null;
		written = 0;
		
		// --- return --- //
		return(wrt);
    }

    public int netio_read() throws Exception
    {
        SelectionKey key = null;
        Iterator<SelectionKey> iter = null;
        SocketChannel sChl = null;
    	// -3 is returned when nothing is readable within 1 s, or when read gives 0 or -1 (end of
    	// stream).
    	int retcode = -3;
        
        // -- read the data from net -- //
        while(selector.select(1000) > 0)
        {	
        	// --- get key --- //
        	iter = selector.selectedKeys().iterator();
        	
        	boolean rup = false;
        	while(iter.hasNext())
        	{
            	// --- get key --- //
        		key = iter.next();
        		iter.remove();	        		
        		sChl = (SocketChannel)key.channel();
        		
        		// -- check the readable -- //
        		if(key.isReadable())
        		{	          
        			ByteBuffer bb = ByteBuffer.allocate(1024);
        			int numBytesRead = sChl.read(bb);
        			if(numBytesRead <= 0)
        			{
        				System.out.println("sChl.read: " + numBytesRead);
        				// --- return at once, the peer has closed or sent nothing --- //
        				connected_flag = false;
        				return(retcode);
        			}
        			else
        			{
        				bb.flip();
        				// Only this read's bytes are copied: at most 1024 per call, with the rest
        				// left for the next call. A positive return is the byte count.
        				bb.get(read_bytebuf, 0, numBytesRead);
        				retcode = numBytesRead;
        				rup = true;
        				break;
        			}
        		}
        	}
        	
        	if(rup)
        	{
        		break;
        	}
        }
        
        // --- gc data --- //
        key = null;
        iter = null;
        sChl = null;
        
        // --- connected flag --- //
        if(retcode <= 0)
        {
        	// Reached only when no data arrived within the select wait.
        	connected_flag = false;
        }

        // --- return --- //
       return(retcode);
    }
    
	public void netio_close()
	{
		try
		{
			if(clientChl != null)
			{
	            clientChl.close();
			}
			if(selector != null)
			{
	            selector.close();
			}
		}
        catch(IOException ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
        	// These fields are cleared even if a close throws, so repeated netio_close calls and
        	// the one in gc do nothing further.
        	selector = null;
        	clientChl = null;
        	connected_flag = false;
        }
	}
}
