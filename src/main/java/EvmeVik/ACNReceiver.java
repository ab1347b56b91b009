package EvmeVik;

import WelveZo.ACN_1_31_FrameLayer;
import WelveZo.ProtocolConfiguration_ACN_1_31;

import NetworkTools.UDP_Transport_Multicast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/** Central receiving class for several ACN-packages containing several ACN_PDU's<br>
 *   Implementation of ACNDataPackage raw receiving and analyzation
 */
public class ACNReceiver implements UDP_Transport_Multicast.UDPTransportListener
{
	// ------------------------------------------------ Interface
	/** Interface for receiving DMX-values and a DMX-universe-number
	 *  for getting the according DMX-values from ACN packages */
	public interface ACNReceiverInterface
	{

		/** Fills the DMX-values for the according universe for this communication object
		 *  @param p_Universe Universe for the values
		 *  @param p_DMXValues values for the according universe
		 */
		public void eventValuesReceived(int p_Universe, int[] p_DMXValues);

		/** Returns the DMX-universe for the communication object
		 * @return The corresponding DMX-universe
		 */
		public int getDMXUniverseNumber();
	}

	// ------------------------------------------------ Members
	/** UDP-multicast-transport delivering the received packages */
	protected UDP_Transport_Multicast m_UDP_Transport_Multicast;
	
	/** Data packages, which can consist of one or several UDP-packages.<br>
	 *  A package is removed once it is fully received */
	protected ArrayList<ACNDataPackage> m_DataPackages;

	/** Protocol configuration receiving the ACN 1.31 frames */
	protected ProtocolConfiguration_ACN_1_31 m_ProtocolConfiguration_ACN_1_31;

	/** Used protocol */
	protected String m_UsedProtocol;

	/** Is receiving active or not */
	protected boolean m_IsActive;
	
	// --------------------------------- Synchronization
	/** Sync object for the UDP transport */
	protected final Object m_SyncUDPTransport = new Object();

	/** Sync object for list of data packages */
	protected final Object m_SyncPackages = new Object();
	
	// ------------------------------------------------ Constructor
	/** Creates receiver.<br>
	 *  Don't has an UDP-instance yet, this has to be set with method setUDP_Transport */
	public ACNReceiver(ProtocolConfiguration_ACN_1_31 p_ProtocolConfiguration_ACN_1_31)
	{
		initMembers();
		m_ProtocolConfiguration_ACN_1_31 = p_ProtocolConfiguration_ACN_1_31;
	}
	
	/** Inits members in constructor */
	private void initMembers()
	{
		// --- Initialize UDP transport object
		m_UDP_Transport_Multicast = null;
		// --- List of data packages
		m_DataPackages = new ArrayList<>();
	}
	
	/** Closes the receiver<br>
	 *  Restore state, from which this class was created */
	public void close()
	{
		// --- Setting the UDP-transport object to null results in resetting listener to this instance
		setUDP_Transport(null);
		// --- Set active state in receiving
		m_IsActive = false;

		ArrayList<ACNDataPackage> o_DataPackages;
		synchronized(m_SyncPackages)
		{
			// --- Test of array for closing
			if(m_DataPackages == null)
			{
				return;
			}
			// --- Test of size of data package list
			if(m_DataPackages.size() <= 0)
			{
				return;
			}
			// --- Get access to the package structures
			o_DataPackages = new ArrayList<>(m_DataPackages.size());
			o_DataPackages.addAll(m_DataPackages);
			m_DataPackages.clear();
		}
		// --- Cycle packages and remove
		for(int intPackage = o_DataPackages.size() - 1; intPackage >= 0; --intPackage)
		{
			ACNDataPackage o_DataPackage = o_DataPackages.get(intPackage);
			o_DataPackages.remove(o_DataPackage);
			o_DataPackage.close();
		}
		o_DataPackages.clear();
	}
	
	/** Setting the UDP-transport object<br>
	 *  If an old UDP-transport object was still set before, this receiver is removed as its listener
	 * @param p_UDP_Transport_Multicast UDP-transport object for multicast communication
	 */
	public void setUDP_Transport(UDP_Transport_Multicast p_UDP_Transport_Multicast)
	{
		// --- Remove listening from old object 
		UDP_Transport_Multicast o_UDP_Transport;
		synchronized(m_SyncUDPTransport)
		{
			o_UDP_Transport = m_UDP_Transport_Multicast;
		}
		if(o_UDP_Transport != null)
		{
			o_UDP_Transport.removeUDPTransportListener(this);
		}

		// --- Set new object
		synchronized(m_SyncUDPTransport)
		{
			m_UDP_Transport_Multicast = p_UDP_Transport_Multicast;
			o_UDP_Transport = m_UDP_Transport_Multicast;
		}
		// --- Add listening to new object
		if(o_UDP_Transport != null)
		{
			o_UDP_Transport.addUDPTransportListener(this);
		}
	}

	// ------------------------------------------------ Methods
	/** Sets active flag for receiving */
	public void setActive(boolean p_Active)
	{
		m_IsActive = p_Active;
	}
	
	/** Returns active flag for receiving */
	public boolean isActive()
	{
		return m_IsActive;
	}
	
	// ------------------------------------------------ Protocol
	/** Changes the used ACN-protocol
	 * @param p_Protocol Used protocol
	 */
	public void changeProtocol(String p_Protocol)
	{
		m_UsedProtocol = p_Protocol;
	}
	
	// ------------------------------------------------ Methods for receiving
	/** Receives a UDP packet and calls other <br>
	 * @param p_DatagramPacket UDP packet
	 * @return Receiving position in UDP package (UDP-package may be filled only half)
	 */
	public int eventDataReceived(DatagramPacket p_DatagramPacket)
	{
		if(m_IsActive == false)
		{
			return 0;
		}

		// --- Pass the data on to the data packages
		int intOffset = 0;
		// --- Synchronize with access from other threads (closing, opening, ..)
		synchronized(m_SyncUDPTransport)
		{
			while(intOffset < p_DatagramPacket.getLength() && intOffset >= 0)
			{
				intOffset = eventDataReceived(p_DatagramPacket.getData(), intOffset, p_DatagramPacket.getLength());
			}
		}
		
		// --- Store all received incoming package data
		ArrayList<ACNDataPackage> o_DataPackages;
		synchronized(m_SyncPackages)
		{
			// --- Test of getting no access to any object
			if(m_DataPackages == null)
			{
				return intOffset;
			}
			// --- Test of size of receiving data packages
			if(m_DataPackages.size() <= 0)
			{
				return intOffset;
			}
			// --- Get access to the data package structures
			o_DataPackages = new ArrayList<>(m_DataPackages.size());
			o_DataPackages.addAll(m_DataPackages);
		}
		// --- Analyze for the package data
		for(int intDataPackage = 0; intDataPackage < o_DataPackages.size(); ++intDataPackage)
		{
			// --- Get next object
			ACNDataPackage o_DataPackage = o_DataPackages.get(intDataPackage);
			// --- Test of having received yet for deletion
			if(o_DataPackage.isReceived() == false)
			{
				// --- No, this is the last one containing input data from this analysis, escape
				break;
			}
			// --- Access the packet structure for deletion
			synchronized(m_SyncPackages)
			{
				// --- Remove data package from array
				m_DataPackages.remove(o_DataPackage);
			}
			// --- Process the data package data
			computeDataPackage(o_DataPackage, p_DatagramPacket.getAddress());
		}
		
		return intOffset;
	}
	
	/** Receives a byte position of a UDP packet<br>
	 * @param p_Data raw input data
	 * @param p_Offset actual offset in data to start the receiving (will be correlated internally by the regarding class)
	 * @param p_Length length of incoming data array
	 * @return Receiving position in UDP package (UDP-package may be filled only half)
	 */
	public int eventDataReceived(byte[] p_Data, int p_Offset, int p_Length)
	{
		int intNewOffset = p_Offset;
		ACNDataPackage o_DataPackage = null;
		// --- Access the packet structure (synchronized)
		synchronized(m_SyncPackages)
		{
			// --- Check if the last entered list package has received all data
			if(m_DataPackages.size() > 0)
			{
				o_DataPackage = m_DataPackages.get(m_DataPackages.size() - 1);
				if(o_DataPackage.isReceived() == true)
				{
					o_DataPackage = null;
				}
			}
			if(o_DataPackage == null)
			{
				o_DataPackage = new ACNDataPackage();
				m_DataPackages.add(o_DataPackage);
			}
		}
		// --- Process the data received for this package, returns its progress in data array
		intNewOffset = o_DataPackage.eventDataReceived(p_Data, intNewOffset, p_Length);
		// --- A broken package is dropped, so the next data starts a new one
		if(intNewOffset < 0)
		{
			synchronized(m_SyncPackages)
			{
				m_DataPackages.remove(o_DataPackage);
			}
			o_DataPackage.close();
		}

		// --- Return the position in data array
		return intNewOffset;
	}
	
	/** Processes a fully received data package.<br>
	 *  This may contain several ACN-Root objects; each contained ACN 1.31 frame is passed on
	 * @param p_DataPackage received data package
	 * @param p_RemoteInetAddress Remote address
	 */
	public void computeDataPackage(ACNDataPackage p_DataPackage, InetAddress p_RemoteInetAddress)
	{
		// --- Process several Root objects
		for(int intRoot = 0; intRoot < p_DataPackage.getACNRootCount(); ++intRoot)
		{
			ACN_RootLayer.ACN_Root o_ACN_Root = p_DataPackage.getACN_Root(intRoot);
			
			// --- Process the contained data objects
			for(int intRootData = 0; intRootData < o_ACN_Root.getACNDataObjectCount(); ++intRootData)
			{
				if(o_ACN_Root.getACNDataObject(intRootData) instanceof ACN_1_31_FrameLayer.ACN_1_31_Frame)
				{
					ACN_1_31_FrameLayer.ACN_1_31_Frame o_ACN_1_31_Frame = (ACN_1_31_FrameLayer.ACN_1_31_Frame) o_ACN_Root.getACNDataObject(intRootData);
					computeACN_1_31(o_ACN_1_31_Frame, p_RemoteInetAddress);
				}
			}
		}
	}
	
	/** Process a received ACN 1.31 frame 
	 * @param p_ACN_1_31_Frame ACN frame to process
	 * @param p_RemoteInetAddress Remote address */
	public void computeACN_1_31(ACN_1_31_FrameLayer.ACN_1_31_Frame p_ACN_1_31_Frame, InetAddress p_RemoteInetAddress)
	{
		if(m_ProtocolConfiguration_ACN_1_31 == null)
		{
			return;
		}
		if(p_ACN_1_31_Frame == null)
		{
			return;
		}
		// --- Process data
		m_ProtocolConfiguration_ACN_1_31.eventReceivedACN_1_31_Frame(p_ACN_1_31_Frame, p_RemoteInetAddress);
		// --- Close own processing data
		p_ACN_1_31_Frame.close();
	}

	// ------------------------------------------------ Event listener
	@Override
	public void eventDataReceived(UDP_Transport_Multicast p_UDP_Transport, DatagramPacket p_DatagramPacket, InetSocketAddress p_ReceiverInetSocketAddress)
	{
		// --- Test of active
		if(m_IsActive == false)
		{
			return;
		}
		// --- Call own receiving
		eventDataReceived(p_DatagramPacket);
	}

	@Override
	public void eventBound(UDP_Transport_Multicast p_UDP_Transport)
	{
	}

	@Override
	public void eventClosed(UDP_Transport_Multicast p_UDP_Transport)
	{
		if(m_UDP_Transport_Multicast == p_UDP_Transport)
		{
			setUDP_Transport(null);
		}
	}

	@Override
	public void eventError(UDP_Transport_Multicast p_UDP_Transport, Exception p_Exception)
	{
	}
}
