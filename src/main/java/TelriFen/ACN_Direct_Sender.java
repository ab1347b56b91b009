package TelriFen;

import NetworkTools.UDP_Transport_Multicast;

import PrisaTec.Protocols;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * Builds and sends frames on a shared transport. It keeps a sequence number from 0 to 255 and the
 * last destination, which refresh and terminate messages reuse.
 */
public class ACN_Direct_Sender implements UDP_Transport_Multicast.UDPTransportListener{


	/*****************************************************************/
	/* constants 									     */
	/*****************************************************************/
	
	/** The udp datagram size */
	public static int UDP_DATAGRAM_SIZE = 1472;
	
	
    
    /*****************************************************************/
	/* members 										 */
	/*****************************************************************/

    /** The udp transport multicast. */
	protected UDP_Transport_Multicast m_UDP_Transport;

	/** The protocol configuration. */
	protected ACN_Direct_ProtocolConfiguration_ACN_1_31 m_ACN_Direct_ProtocolConfiguration_ACN_1_31;
   	 

	/** the used sequence number*/
	protected int m_SequenceNumber;
    
    /** The used protocol as unique string*/
    protected String m_UsedProtocol;
    
    /** Indicate the active state */
    protected boolean m_IsActive;
    
    /** The last remote address. */
    protected InetAddress m_LastRemoteAddress;
    
    
	/** synchronization */
	protected final Object m_SyncUDPTransport = new Object();


	/*****************************************************************/
	/* construction 								     */
	/*****************************************************************/
    
    /**
     * Instantiates a new ACN sender.
     *
     * @param p_ProtocolConfiguration the p_ protocol configuration
     */
    public ACN_Direct_Sender(
    			ACN_Direct_ProtocolConfiguration_ACN_1_31 p_ProtocolConfiguration){
        
        initMembers();
        m_ACN_Direct_ProtocolConfiguration_ACN_1_31 = p_ProtocolConfiguration;
        
        // Starts active. connect() also sets it active explicitly.
        m_IsActive = true;
    	}
    
    
    /**
     * Inits the members.
     */
    private void initMembers(){

		m_UDP_Transport = null;
    	   	 
    	m_SequenceNumber = 0;
    	m_LastRemoteAddress = null;
    	}
    

    /**
     * Closes the sender after sending the terminate messages.
     */
    public void close(){
    	
    	// Deactivating first makes sendDMXUniverseValues refuse new values. send() does not check
    	// m_IsActive, so the terminate frames below still go out.
    	m_IsActive = false;
    	
		// send the terminate messages
		ACN_Direct_Data_Bytes o_ACN_Direct_Data_Bytes = ACN_Direct_Data_Bytes.poolGet();
		o_ACN_Direct_Data_Bytes.fill_Send_TerminateTransfer(
										m_SequenceNumber, 
										m_ACN_Direct_ProtocolConfiguration_ACN_1_31.getLocalUUID(),
										m_ACN_Direct_ProtocolConfiguration_ACN_1_31.getSourceName(),
										m_ACN_Direct_ProtocolConfiguration_ACN_1_31.getDMXUniverseNumber());
		
		// The frame is filled once, so all three copies carry the sequence number current at fill
		// time. The counter still advances on each successful send.
		for(int intSend = 0;intSend < 3;intSend++){
			send(o_ACN_Direct_Data_Bytes, 
				 m_LastRemoteAddress, 
				 Protocols.ACN_1_31_PORT);
			}
		
		o_ACN_Direct_Data_Bytes.close();
		
		// The transport is detached only after the terminate frames, because send() needs it.
		setUDP_Transport(null);
    	}
    


	/**
	 * Sets the udp transport.
	 *
	 * @param p_UDP_Transport the new udp transport
	 */
	public void setUDP_Transport(UDP_Transport_Multicast p_UDP_Transport){
		
    	UDP_Transport_Multicast o_UDP_Transport;
    	
    	synchronized (m_SyncUDPTransport){
    		o_UDP_Transport = m_UDP_Transport;
			}

    	if(o_UDP_Transport != null){
        	o_UDP_Transport.removeUDPTransportListener(this);
    	    }
    	
    	synchronized (m_SyncUDPTransport){
    		m_UDP_Transport = p_UDP_Transport;
    		o_UDP_Transport = m_UDP_Transport;
			}
    	
        if (o_UDP_Transport != null){
        	o_UDP_Transport.addUDPTransportListener(this);
        	}		
    	}    
	
    
    /**
     * Sets the active.
     *
     * @param p_Active the new active
     */
    public void setActive(boolean p_Active){
    	m_IsActive = p_Active;
    	}
    
    
    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public boolean isActive(){
    	return m_IsActive;
    	}
    
    /**
     * Change protocol.
     *
     * @param p_Protocol the p_ protocol
     */
    public void changeProtocol(String p_Protocol){
    	m_UsedProtocol = p_Protocol;
    	}
    
    

	/**
	 * Event data received.
	 *
	 * @param p_UDP_Transport the p_ udp transport
	 * @param p_DatagramPacket the p_ datagram packet
	 * @param p_ReceiverInetSocketAddress the p_ receiver inet socket address
	 */
	public void eventDataReceived(
					UDP_Transport_Multicast p_UDP_Transport,
					DatagramPacket p_DatagramPacket, 
					InetSocketAddress p_ReceiverInetSocketAddress) {
		}
	
	
	/**
	 * Event closed.
	 *
	 * @param p_UDP_Transport the p_ udp transport
	 */
	@Override
	public void eventClosed(UDP_Transport_Multicast p_UDP_Transport) {
		if(m_UDP_Transport == p_UDP_Transport){
			setUDP_Transport(null);
			}
		}		
	
	
	/**
	 * Event bound.
	 *
	 * @param p_UDP_Transport the p_ udp transport
	 */
	@Override
	public void eventBound(UDP_Transport_Multicast p_UDP_Transport) {

	}	


	/**
	 * Event error.
	 *
	 * @param p_UDP_Transport the p_ udp transport
	 * @param p_Exception the p_ exception
	 */
	@Override
	public void eventError(UDP_Transport_Multicast p_UDP_Transport, Exception p_Exception) {

	}		

	
	/**
	 * Send refresh.
	 *
	 * @param p_DMXUniverseNumber the p_ dmx universe number
	 * @param p_AllValues the p_ all values
	 * @param p_ProtocolType the p_ protocol type
	 * @return true, if successful
	 */
	public boolean sendRefresh(
		int p_DMXUniverseNumber, 
		int[] p_AllValues, 
		int p_ProtocolType){
		
		// A refresh requires an earlier successful send. It resends all values to that address
		// with no change list.
		if(m_LastRemoteAddress == null){
			return false;
			}
		
		sendDMXUniverseValues(
			m_LastRemoteAddress,
			p_DMXUniverseNumber,
			null, 
			p_AllValues,
			p_ProtocolType);
		
		return true;
		}
	
	/**
	 * Send dmx universe values.
	 *
	 * @param p_RemoteInetAddress the p_ remote inet address
	 * @param p_DMXUniverseNumber the p_ dmx universe number
	 * @param p_ChangedAddresses the p_ changed addresses
	 * @param p_AllValues the p_ all values
	 * @param p_ProtocolType the p_ protocol type
	 * @return true, if successful
	 */
	public boolean sendDMXUniverseValues(InetAddress p_RemoteInetAddress,
			  int p_DMXUniverseNumber, 
			  ArrayList<Integer> p_ChangedAddresses, 
			  int[] p_AllValues,
			  int p_ProtocolType){

		// have a target?
		if(p_RemoteInetAddress == null){
			return false;
			}
		
		// have values?		
		if(p_AllValues == null){
			return false;
			}

		// correct dimension?
		if(p_AllValues.length <= 0){
			return false;
			}
		
		// should send?
		if(m_IsActive == false){
			return false;
			}
		
		// which mode?
		if(Protocols.ACN_1_31_PROTOCOL == p_ProtocolType){
			// have configuration?
			if(m_ACN_Direct_ProtocolConfiguration_ACN_1_31 == null){
				return false;
				}
			
			ACN_Direct_Data_Bytes o_ACN_Direct_Data_Bytes = ACN_Direct_Data_Bytes.poolGet();
			o_ACN_Direct_Data_Bytes.fill_Send_DMXValues(
					m_SequenceNumber,
					m_ACN_Direct_ProtocolConfiguration_ACN_1_31.getLocalUUID(),
					m_ACN_Direct_ProtocolConfiguration_ACN_1_31.getSourceName(), 
					p_DMXUniverseNumber, 
					p_AllValues, 
					p_AllValues.length);
			
			// The send result is ignored, so true here does not mean a frame went out.
			send(o_ACN_Direct_Data_Bytes, 
				 p_RemoteInetAddress, 
				 Protocols.ACN_1_31_PORT);
			
			o_ACN_Direct_Data_Bytes.close();
			}
		
		return true;
		}

	/**
	 * Send.
	 *
	 * @param p_ACN_Direct_Data_Bytes the p_ send data
	 * @param p_RemoteInetAddress the p_ remote inet address
	 * @param p_Port the p_ port
	 * @return true, if successful
	 */
	public boolean send(
		ACN_Direct_Data_Bytes p_ACN_Direct_Data_Bytes, 
		InetAddress p_RemoteInetAddress,
		int p_Port){

		if(p_ACN_Direct_Data_Bytes == null){
			return false;
			}
		
		byte[] o_DataArray = null;
		boolean boolSended = false;
		UDP_Transport_Multicast o_UDP_Transport;
		
		// The transport is read under the lock, and the send itself runs outside it.
		synchronized (m_SyncUDPTransport){
			o_UDP_Transport = m_UDP_Transport;
			}

		o_DataArray = p_ACN_Direct_Data_Bytes.createPackageArray();
		
		if(o_UDP_Transport != null && 
		   o_DataArray != null){
			
			boolSended = o_UDP_Transport.send(o_DataArray, 
											o_DataArray.length, 
											p_RemoteInetAddress, 
											p_Port);			
			}
		
		// The destination and sequence number advance only on success, so a failed send leaves the
		// next frame with the same sequence number.
		if(boolSended == true){
			m_LastRemoteAddress = p_RemoteInetAddress;
			
			// increment sequence number
			m_SequenceNumber++;
			// The counter wraps after 255 back to 0, so it fits in one byte.
			if(m_SequenceNumber > 255){
				m_SequenceNumber = 0;
				}
			}
		
		return boolSended;
		}
	
	}
