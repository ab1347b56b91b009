package TelriFen;

import NetworkTools.UDP_Transport_Multicast;

import PrisaTec.Protocols;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Connects one DMX universe to its multicast group. connect() builds the transport, sender and
 * receiver, and disconnect() releases them. Status 5 means connected and 2 means not connected.
 */
public class ACN_Direct_ProtocolConfiguration_ACN_1_31 extends 
														Protocols.ProtocolConfiguration
														implements 
														Protocols.ProtocolSenderInterface
	{
	
	/************************************************************************/
	/* constants															*/
	/************************************************************************/

	/** [Version] The software version of this class. */
	public static final int SOFTWAREVERSION = 1;
	
	/** [Multicast] Refresh time in milliseconds. */
	public static int ACN_REFRESHTIME = 2000;
	
	/** [Multicast] Timeout in milliseconds. */
	public static int ACN_TIMEOUT = 2500;

	
	/** Default socket SO timeout in milliseconds */
	public static int SocketSOTimeout = 1000;
	
	
	/************************************************************************/
	/* members																*/
	/************************************************************************/

	/** The dmx universe number. */
	private int m_UniverseNumber;
	
	/** The multicast inet address. */
	private InetAddress m_MulticastInetAddress;
	
	/** The multicast port. */
	private int m_MulticastPort;
	
	/** The timeout seconds. */
	private int m_TimeoutSeconds;

    /** The udp transport multicast. */
    private UDP_Transport_Multicast m_UDP_Transport_Multicast;
    
    /** The sender. */
    private ACN_Direct_Sender m_ACNSender;
    
    /** The receiver. */
    private ACN_Direct_Receiver m_ACNReceiver;
    
    /** The ACN interpreter. */
    private ACNInterpreter	m_ACNInterpreter;
    
    /** The connection status. */
    private int m_ConnectionStatus;
    
    /** The local inet address. */
    private InetAddress m_LocalInetAddress;

	
	/************************************************************************/
	/* construction															*/
	/************************************************************************/
	
	/**
	 * Instantiates a new ACN 1.31 protocol configuration.
	 *
	 * @param p_ProtocolLANInterface the protocol lan interface
	 */
	public ACN_Direct_ProtocolConfiguration_ACN_1_31(
										Protocols.ProtocolLANInterface p_ProtocolLANInterface)
		{
		// ACN 1.31 is the only type for which ACN_Direct_Sender builds a frame.
		super(Protocols.ACN_1_31_PROTOCOL, 
			  p_ProtocolLANInterface);
	
		// initMembers() leaves m_MulticastInetAddress null, so the following
		// setDMXUniverseNumber(0) skips its early return and builds 239.255.0.0.
		initMembers();
		setDMXUniverseNumber(0);
		}

	
	/**
	 * Inits the members.
	 */
	private void initMembers()
		{
		m_UniverseNumber = 0;
		m_MulticastPort = Protocols.ACN_1_31_PORT;	
		m_TimeoutSeconds = 1;
		// Status 2 is the disconnected state. disconnect() closes nothing while the status is 2 or
		// below.
		m_ConnectionStatus = 2;
		m_LocalInetAddress = null;		
		}

	
	/* (non-Javadoc)
	 * @see PrisaTec.Protocols.ProtocolConfiguration#close()
	 */
	@Override
	public void close()
		{
		disconnect();
		m_ACNInterpreter = null;
		}

	/**
	 * Sets the ACN interpreter.
	 *
	 * @param p_ACNInterpreter the new ACN interpreter
	 */
	public void setACNInterpreter(ACNInterpreter p_ACNInterpreter)
		{
		m_ACNInterpreter = p_ACNInterpreter;
		}

	
	/**
	 * Gets the dmx universe number.
	 *
	 * @return the universe number
	 */
	public int getDMXUniverseNumber(){
		return m_UniverseNumber;
		}
	
	/**
	 * Sets the dmx universe number.
	 *
	 * @param p_DMXUniverseNumber the dmx universe number
	 */
	public void setDMXUniverseNumber(int p_DMXUniverseNumber){
		// The address is rebuilt when the number changes, or when no address exists yet, even for
		// the same number. Changing the number does not rejoin the group of an open connection.
		if(m_UniverseNumber == p_DMXUniverseNumber && m_MulticastInetAddress != null)
			{
			return;
			}
		
		m_UniverseNumber = p_DMXUniverseNumber;
		
	    InetAddress o_InetAddress = constructMulticastInetAddress();
	    // If the lookup fails, the previous multicast address is kept.
	    if(o_InetAddress != null)
	    	{
	    	m_MulticastInetAddress = o_InetAddress;
	    	}
		}
	
	
	/**
	 * Sets the timeout_ milliseconds.
	 *
	 * @param p_Seconds the new timeout_ milliseconds
	 */
	public void setTimeout_Milliseconds(int p_Seconds){
		// Negative values are clamped to 0.
		if(p_Seconds < 0){
			m_TimeoutSeconds = 0;
			}
		else{
			m_TimeoutSeconds = p_Seconds;
			}
		}
	
	/**
	 * Gets the timeout_ milliseconds.
	 *
	 * @return the timeout_ milliseconds
	 */
	public static int getTimeout_Milliseconds(){
		return ACN_REFRESHTIME;
		}
	
	
	/**
	 * Construct multicast inet address 239.255.<high>.<low> from the universe number.
	 *
	 * @return the inet address
	 */
	private InetAddress constructMulticastInetAddress(){
		
	    int intUniverse = m_UniverseNumber;

	    int intLow = intUniverse & 0x00ff;
	    intUniverse >>>= 8;
	    int intHigh = intUniverse & 0x00ff;

	    StringBuilder stringInetAddress = new StringBuilder();
	    stringInetAddress.append("239.255.");

	    stringInetAddress.append(intHigh);
	    stringInetAddress.append(".");
	    stringInetAddress.append(intLow);
	    
	    InetAddress o_InetAddress;
		
	    /* an unresolvable address yields null */
	    try{
	    	o_InetAddress = InetAddress.getByName(stringInetAddress.toString());
	    	}
		catch(Exception e){
			o_InetAddress = null;
			}
		
		return o_InetAddress;
		}	
	
    /**
     * Binds the multicast transport and joins the multicast group.
     *
     * @param p_LocalInetAddress the local inet address
     * @param p_LocalPort the local port
     * @return the connection status
     */
    public int connect(InetAddress p_LocalInetAddress,
    				   int p_LocalPort){
    	       
        // Without a local address, returns 2 and leaves any current connection untouched.
        if(p_LocalInetAddress == null){
            return 2;
        	}
    	       
        if(p_LocalPort < 0){
            p_LocalPort = 0;
            }
                
        // Any previous transport, sender and receiver are released before the new transport is
        // bound.
        disconnect();
        
        m_UDP_Transport_Multicast = new UDP_Transport_Multicast();
        boolean boolSuccess = m_UDP_Transport_Multicast.bind(p_LocalInetAddress, 
                                						  	  p_LocalPort);
        
        if(boolSuccess){
            m_UDP_Transport_Multicast.setSOTimeout(SocketSOTimeout);
            // Joins the group of the current universe, so set the universe number before
            // connecting.
            boolSuccess = m_UDP_Transport_Multicast.joinGroup(getRemoteInetAddress(),
            												  Protocols.ACN_1_31_PORT);
            // A socket that cannot join the group is closed again, as disconnect leaves it at
            // status 2.
            if(!boolSuccess){
                m_UDP_Transport_Multicast.close();
                }
            }

        /* build a new receiver and sender */
        if(boolSuccess){
        	m_LocalInetAddress = p_LocalInetAddress;
            m_ConnectionStatus = 5;
            
        	// Sender and receiver share the one transport, and each registers itself as its
        	// listener.
        	m_ACNReceiver = new ACN_Direct_Receiver(this);
        	m_ACNReceiver.setUDP_Transport(m_UDP_Transport_Multicast);

        	m_ACNSender = new ACN_Direct_Sender(this);
        	m_ACNSender.setUDP_Transport(m_UDP_Transport_Multicast);
        	
            m_ACNSender.setActive(true);
        	m_ACNReceiver.setActive(true);

        	m_ConnectionStatus = 5;
        	}
        else{
            m_ConnectionStatus = 2;
        	}
        
        return m_ConnectionStatus;
    	}

	/* (non-Javadoc)
	 * @see PrisaTec.Protocols.ProtocolSenderInterface#disconnect()
	 */
	@Override
	public boolean disconnect(){
	
		m_LocalInetAddress = null;
		
		/* decouple and localize */
		/* must be done first! */
		UDP_Transport_Multicast o_UDP_Transport = m_UDP_Transport_Multicast;
		m_UDP_Transport_Multicast = null;
		
		ACN_Direct_Receiver o_ACNReceiver = m_ACNReceiver;
		m_ACNReceiver = null;
		
		ACN_Direct_Sender o_ACNSender = m_ACNSender;
		m_ACNSender = null;

		// Status 2 or below means no successful connect. The fields are already cleared above, so
		// there is nothing to close.
		if(m_ConnectionStatus <= 2){
			return true;
			}
		
		// The sender sends its terminate messages while the transport is still open.
		if(o_ACNSender != null){
			o_ACNSender.close();
			}

		if(o_UDP_Transport != null){
			o_UDP_Transport.close();
			}

		if(o_ACNReceiver != null){
			o_ACNReceiver.close();
			}
		
		m_ConnectionStatus = 2;
		return true;
		}
	
	/* (non-Javadoc)
	 * @see PrisaTec.Protocols.ProtocolSenderInterface#getLocalInetAddress()
	 */
	@Override
	public InetAddress getLocalInetAddress(){
		return m_LocalInetAddress;
		}


	/* (non-Javadoc)
	 * @see PrisaTec.Protocols.ProtocolSenderInterface#getConnectionStatus()
	 */
	@Override
	public int getConnectionStatus(){
		return m_ConnectionStatus;
		}	
	
		
	/**
	 * Event received ACN_1_31.
	 *
	 * @param p_ACN_1_31_Frame the received ACN 1.31 frame
	 * @param p_RemoteInetAddress the remote inet address
	 */
	public void eventReceivedACN_1_31(
		ACN_Direct_Data_Bytes p_ACN_1_31_Frame,
		InetAddress p_RemoteInetAddress){
	
		if(p_ACN_1_31_Frame == null){
			return;
			}
		
		// A local copy is taken so that close() nulling the field between the check and the call
		// cannot cause a NullPointerException.
		ACNInterpreter o_ACNInterpreter = m_ACNInterpreter;
		if(o_ACNInterpreter == null){
			return;
			}
		
		o_ACNInterpreter.eventReceivedACN_1_31(this,
											   p_ACN_1_31_Frame,
											   p_RemoteInetAddress);
		}
	
	
	/**
	 * Gets the remote (multicast) inet address.
	 *
	 * @return the remote inet address
	 */
	public InetAddress getRemoteInetAddress(){
		return m_MulticastInetAddress;
		}
	
		
	/**
	 * Gets the remote (multicast) port.
	 *
	 * @return the remote port
	 */
	public int getRemotePort(){
		return m_MulticastPort;
		}	
	

	/**
	 * Gets the local uuid.
	 *
	 * @return the local uuid
	 */
	@Override
	public byte[] getLocalUUID(){
		
		// Local copy for the same reason. The field may be cleared concurrently.
		Protocols.ProtocolLANInterface o_ProtocolLANInterface = m_ProtocolLANInterface;
		if(o_ProtocolLANInterface == null){
			return null;
			}

		return o_ProtocolLANInterface.getLocalUUID();
		}

	
	/**
	 * Gets the source name.
	 *
	 * @return the source name
	 */
	public String getSourceName(){
		
		Protocols.ProtocolLANInterface o_ProtocolLANInterface = m_ProtocolLANInterface;
		if(o_ProtocolLANInterface == null){
			return null;
			}

		return o_ProtocolLANInterface.getSourceName();
		}

	
	/* (non-Javadoc)
	 * @see PrisaTec.Protocols.ProtocolSenderInterface#writeValues(PrisaTec.Protocols.ProtocolPlugInInterface, java.net.InetAddress, int, java.util.ArrayList, int[])
	 */
	@Override
	public boolean writeValues(
		Protocols.ProtocolPlugInInterface p_ProtocolPlugInInterface,
		InetAddress p_RemoteAddress,
		int p_SequenceNumber, 
		ArrayList<Integer> p_ChangedAddresses, 
		int[] p_AllValues){

		boolean boolSended = false;
		
		// Local copy, because disconnect() clears m_ACNSender before closing it.
		ACN_Direct_Sender o_ACNSender = m_ACNSender;
		if(o_ACNSender == null){
			return false;
			}

		int intUniverseNumber = getDMXUniverseNumber();
		// Negative universe numbers are never sent.
		if(intUniverseNumber < 0){
			return false;
			}

		boolSended = o_ACNSender.sendDMXUniverseValues(
									getRemoteInetAddress(),
									intUniverseNumber,
									p_ChangedAddresses,
									p_AllValues,
									getLANProtocolType());
		
		return boolSended;
		}

	
	/**
	 * Receives the ACN 1.31 frames of a configuration.
	 */
	public interface ACNInterpreter{
		
		/**
		 * Event received ACN_1_31.
		 *
		 * @param p_Configuration the configuration
		 * @param p_ACN_1_31_Frame the received ACN 1.31 frame
		 * @param p_RemoteInetAddress the remote inet address
		 */
		public void eventReceivedACN_1_31(
					ACN_Direct_ProtocolConfiguration_ACN_1_31 p_Configuration,
					ACN_Direct_Data_Bytes p_ACN_1_31_Frame,
					InetAddress p_RemoteInetAddress);
		}
}
