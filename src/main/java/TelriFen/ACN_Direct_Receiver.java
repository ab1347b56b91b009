package TelriFen;

import NetworkTools.UDP_Transport_Multicast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * The Class ACN_Direct_Receiver.
 */
public class ACN_Direct_Receiver 
									implements 
									UDP_Transport_Multicast.UDPTransportListener{

	
    /***************************************************************************/
    /* members                     */
    /***************************************************************************/
    
	/** The udp transport. */
	protected UDP_Transport_Multicast m_UDP_Transport_Multicast;
    

    /** The list of data received packages. */
    protected ArrayList<ACN_Direct_Data_Bytes> m_List_ACN_Direct_Data_Bytes;
    
    /** The protocol configuration_s ACN. */
    protected ACN_Direct_ProtocolConfiguration_ACN_1_31 m_ProtocolConfiguration_sACN;
    
    
    /** The used protocol as unique string*/
    protected String m_UsedProtocol;
    
    /** Indicate the active state */
    protected boolean m_IsActive;
    
    
    /** The sync of the udp transport. */
    protected final Object m_SyncUDPTransport = new Object();
    
    /** The sync of the packages. */
    protected final Object m_SyncPackages = new Object();
    
    
    /***************************************************************************/
    /* construction                                                            */
    /***************************************************************************/

    /**
     * Instantiates a new ACN_Direct_Receiver.
     *
     * @param p_ProtocolConfiguration_sACN the p_ protocol configuration_s ACN
     */
    public ACN_Direct_Receiver(
    				ACN_Direct_ProtocolConfiguration_ACN_1_31 p_ProtocolConfiguration_sACN){
    	
        // Members are reset first, then the owning configuration is stored. Received frames are
        // forwarded to that configuration.
        initMembers();
        m_ProtocolConfiguration_sACN = p_ProtocolConfiguration_sACN;
        }

    
    /**
     * Inits the members.
     */
    private void initMembers(){
    	
    	m_UDP_Transport_Multicast = null;
    	m_List_ACN_Direct_Data_Bytes = new ArrayList<ACN_Direct_Data_Bytes>();
    	}
    

    /**
     * Closes the receiver and releases the pending packages.
     */
    public void close(){
    	
    	// Detaches from the transport first, so no further datagrams are dispatched here while the
    	// pending list is drained.
    	setUDP_Transport(null);
    	m_IsActive = false;
    	
    	ArrayList<ACN_Direct_Data_Bytes> o_DataPackages = null;
    	synchronized (m_SyncPackages){
    		if(m_List_ACN_Direct_Data_Bytes == null){
    			return;
    			}
    		
   			if(m_List_ACN_Direct_Data_Bytes.size() <= 0){
   				return;
   				}
   			
    		// Pending frames are copied and the list is cleared under the lock. Each frame is
    		// closed afterwards, outside the lock.
    		o_DataPackages = new ArrayList<ACN_Direct_Data_Bytes>(m_List_ACN_Direct_Data_Bytes.size());
    		o_DataPackages.addAll(m_List_ACN_Direct_Data_Bytes);
    		m_List_ACN_Direct_Data_Bytes.clear();
			}
    	
    	int intPackage;
    	ACN_Direct_Data_Bytes o_DataPackage;
    	for(intPackage = o_DataPackages.size()-1;intPackage >= 0;intPackage--){
    		o_DataPackage = o_DataPackages.get(intPackage);
    		o_DataPackages.remove(o_DataPackage);
    		o_DataPackage.close();
    		}
    	
    	o_DataPackages.clear();
    	}
    

    /**
     * Sets the udp transport multicast.
     *
     * @param p_UDP_Transport_Multicast the new udp transport multicast
     */
    public void setUDP_Transport(UDP_Transport_Multicast p_UDP_Transport_Multicast){
    	
    	UDP_Transport_Multicast o_UDP_Transport;
    	// The transport field is read and written under the lock. Listener add and remove calls
    	// are made outside the lock.
    	synchronized (m_SyncUDPTransport){
    		o_UDP_Transport = m_UDP_Transport_Multicast;
			}
        
        /* decouple the old transport */
        if(o_UDP_Transport != null){
        	o_UDP_Transport.removeUDPTransportListener(this);
            }
        
        synchronized (m_SyncUDPTransport){
        	m_UDP_Transport_Multicast = p_UDP_Transport_Multicast;
        	o_UDP_Transport = m_UDP_Transport_Multicast;
			}
        
        /* couple the new transport */
        if(o_UDP_Transport != null){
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
     * @param p_DatagramPacket the p_ datagram packet
     * @return the data package offset
     */
    public int eventDataReceived(DatagramPacket p_DatagramPacket){
    	
    	// While inactive, the datagram is dropped and 0 is returned.
    	if(m_IsActive == false){
    		return 0;
    		}
    	
    	int intPackageOffset = 0;
        // One datagram may hold several frames. Each parse returns the offset after its frame, or
        // a negative value on error. The loop ends when the offset reaches the datagram length.
        while(intPackageOffset < p_DatagramPacket.getLength() &&
        	  intPackageOffset >= 0){
        	
            ACN_Direct_Data_Bytes o_ACN_Direct_Data_Bytes;
        	synchronized (m_SyncUDPTransport){
                o_ACN_Direct_Data_Bytes = ACN_Direct_Data_Bytes.poolGet();
                intPackageOffset = o_ACN_Direct_Data_Bytes.eventDataReceived(
                        						p_DatagramPacket.getData(),
                        						intPackageOffset);
        	    }
        	
        	// On a parse error the pooled frame is closed and -1 is returned. Frames already
        	// delivered from this datagram stay delivered.
        	if(intPackageOffset < 0){
        	    o_ACN_Direct_Data_Bytes.close();
        		return -1;
        		}

        	// A frame cut off at the end of the datagram is discarded rather than kept for the
        	// next datagram.
        	if(o_ACN_Direct_Data_Bytes.isFilled() == false){
        	    o_ACN_Direct_Data_Bytes.close();
        		return -1;
        		}
        	
        	// The frame is closed as soon as this call returns.
        	computeDataPackage(o_ACN_Direct_Data_Bytes,
        					   p_DatagramPacket.getAddress());
        	o_ACN_Direct_Data_Bytes.close();
        	}
        
        return intPackageOffset;
    	}
    

    /**
     * Event data received.
     *
     * @param p_Data the p_ data
     * @param p_PackageOffset the p_ package offset
     * @param p_Length the p_ length
     * @return the new offset, or -1 on error
     */
    public int eventDataReceived(byte[] p_Data, 
    							 int p_PackageOffset,
    							 int p_Length){
    	
    	// Frames in this overload can span several calls. The last list entry is reused until it
    	// is filled, and a new pooled frame is appended only when the last one is filled. Filled
    	// frames stay in the list until close().
    	int intNewOffset = p_PackageOffset;
    	
    	ACN_Direct_Data_Bytes o_ACN_Direct_Data_Bytes = null;
    	synchronized (m_SyncPackages){
        	if(m_List_ACN_Direct_Data_Bytes.size() > 0){
        		o_ACN_Direct_Data_Bytes = m_List_ACN_Direct_Data_Bytes.get(m_List_ACN_Direct_Data_Bytes.size()-1);
        		if(o_ACN_Direct_Data_Bytes.isFilled()){
        			o_ACN_Direct_Data_Bytes = null;
        			}
        		}

        	if(o_ACN_Direct_Data_Bytes == null){
        		o_ACN_Direct_Data_Bytes = ACN_Direct_Data_Bytes.poolGet();
        		m_List_ACN_Direct_Data_Bytes.add(o_ACN_Direct_Data_Bytes);
        		}    		
			}
    	
		// Parsing happens outside the lock.
		intNewOffset = o_ACN_Direct_Data_Bytes.eventDataReceived(p_Data,intNewOffset);
		
    	if(intNewOffset < 0){
        	synchronized (m_SyncPackages){
        		// On error the partial frame is removed from the list and closed, so the next call
        		// starts a new frame.
        		if(m_List_ACN_Direct_Data_Bytes.contains(o_ACN_Direct_Data_Bytes) == true){
        			m_List_ACN_Direct_Data_Bytes.remove(o_ACN_Direct_Data_Bytes);
                    }
            	
                o_ACN_Direct_Data_Bytes.close();
            	}    		

    		return -1;
    		}

    	return intNewOffset;
    	}
    
    /**
     * Compute data package.
     *
     * @param p_ACN_Direct_Data_Bytes the received ACN data bytes
     * @param p_RemoteAddress the p_ remote address
     */
    public void computeDataPackage(ACN_Direct_Data_Bytes p_ACN_Direct_Data_Bytes,
    							   InetAddress p_RemoteAddress){
    	
    	if(m_ProtocolConfiguration_sACN == null){
    		return;
    		}

    	if(p_ACN_Direct_Data_Bytes == null){
    		return;
    		}
    	
    	m_ProtocolConfiguration_sACN.eventReceivedACN_1_31(p_ACN_Direct_Data_Bytes,
    													   p_RemoteAddress);
        }
    	
    
 
	/* (non-Javadoc)
	 * @see NetworkTools.UDP_Transport_Multicast.UDPTransportListener#eventDataReceived(NetworkTools.UDP_Transport_Multicast, java.net.DatagramPacket, java.net.InetSocketAddress)
	 */
	public void eventDataReceived(
						UDP_Transport_Multicast p_UDP_Transport,
            			DatagramPacket p_DatagramPacket, 
            			InetSocketAddress p_ReceiverInetSocketAddress){

		if(m_IsActive == false){
    		return;
    		}
		
		eventDataReceived(p_DatagramPacket);
		}
	
	
	/* (non-Javadoc)
	 * @see NetworkTools.UDP_Transport_Multicast.UDPTransportListener#eventClosed(NetworkTools.UDP_Transport_Multicast)
	 */
	public void eventClosed(UDP_Transport_Multicast p_UDP_Transport){
		// Only a close event for the current transport clears it. A late event from an earlier
		// transport is ignored.
		if(m_UDP_Transport_Multicast == p_UDP_Transport){
			setUDP_Transport(null);
			}
		}

	
	/* (non-Javadoc)
	 * @see NetworkTools.UDP_Transport_Multicast.UDPTransportListener#eventBound(NetworkTools.UDP_Transport_Multicast)
	 */
	public void eventBound(UDP_Transport_Multicast p_UDP_Transport){
		
		}
	
	
	/* (non-Javadoc)
	 * @see NetworkTools.UDP_Transport_Multicast.UDPTransportListener#eventError(NetworkTools.UDP_Transport_Multicast, java.lang.Exception)
	 */
	public void eventError(UDP_Transport_Multicast p_UDP_Transport, Exception p_Exception){
		
		}
	
	
	
	
  
    /***************************************************************************/
    /* interface ACNReceiverInterface                                             */
    /***************************************************************************/
    
    /** The ACN receiver interface. */
    public interface ACNReceiverInterface {
        
    	/**
    	 * Gets the dmx universe number.
    	 *
    	 * @return the dmx universe number
    	 */
    	int getDMXUniverseNumber();
        
        /**
         * Event values received.
         *
         * @param p_DMXUniverseNumber the p_ dmx universe number
         * @param p_AllValues the p_ all values
         */
        void eventValuesReceived(int p_DMXUniverseNumber, 
        						 int[] p_AllValues);
    	}

	}
