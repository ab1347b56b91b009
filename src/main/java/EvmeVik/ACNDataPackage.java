package EvmeVik;

import java.util.ArrayList;

/** Package for 1 or several ACN_PDU structures. <br>
 *  Stores a Preamble, either 1 or an ArrayList of ACN_PDU and a Postamble<br>
 *  Provides receiving raw data and correlating raw data for an ACN_PDU structure<br>
 *  Provides structure management<br>
 *  Provides sending the storing structure, either as 1 ACN_PDU or outputting an ArrayList of ACN_PDU's as several UDP-packages<br>
 *  That means all ACN_PDU of the ArrayList must be for one address (receiver)<br>
 *    If a second address is given, a second ACN_PDU list must be created
 */
public class ACNDataPackage
{
	// ------------------------------------------------ Constants
	/** Error Text if the preample is in wrong format */
	public static String ERRORSTRING_WRONGPREAMBLE = "Wrong Preamble";
	
	// ------------------------------------------------ Sub Classes
	/** Listener to this package */
	public interface DataPackageListener
	{
		/** Sets an error, and sends a short error cause<br>
		 *  For analyzing further ACNData_Interface and its area List must be cycled<br>
		 *  @param p_DataPackage Getting the feedback-parameter - because this call may come from subclasses without pointer
		 *  @param p_ACNData_Interface A leaf-node of ACN_PDU's tree (or null)
		 *  @param p_ACN_PDU Actual ACN_PDU (or null)
		 *  @param p_ErrorCause Short reason for the error */
		public void setError(ACNDataPackage p_DataPackage, ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause);
	}
	/** ACN Preamble for opening the UDP-structure */
	public static class Preample extends ACN_ByteData
	{
		// ------------------------------------------------ Members
		/** Back reference of package */
		private ACNDataPackage m_DataPackage;
		/** For informing, how big the incoming postample will be */
		private int m_PostampleSize;
	
		// ------------------------------------------------ Constructor
		/** Standard constructor for creating the called byte array - offset is 0<br>
		 *  Initiates data array
		 *  @param p_DataPackage the class calling the preamble */
		public Preample(ACNDataPackage p_DataPackage)
		{
			super(16);
			initMembers();
			m_DataPackage = p_DataPackage;
		}
	
		// ------------------------------------------------ Init
		/** Initiates data array */
		private void initMembers()
		{
			// --- First PDU tag
			m_Data[0] = 0;
			// --- Size of transmission layer (Preample is allways 16, as well as this length field)
			m_Data[1] = 16;
			// --- Size of postample
			m_Data[2] = 0;
			m_Data[3] = 0;
			// --- ACN Packet Identifier
			m_Data[4] = 65;
			m_Data[5] = 83;
			m_Data[6] = 67;
			m_Data[7] = 45;
			m_Data[8] = 69;
			m_Data[9] = 49;
			m_Data[10] = 46;
			m_Data[11] = 49;
			m_Data[12] = 55;
			m_Data[13] = 0;
			m_Data[14] = 0;
			m_Data[15] = 0;
		}
		
		/** Closes the preamble */
		public void close()
		{
			super.closeByExtendedClass();
		}
		
		// ------------------------------------------------ Methods
		/** Analyzes content of incoming data if correct (only set values are checked)<br>
		 *  If set, sets error to data package<br>
		 *  Stores the content of the postample size<br>
		 *  @return Analyzation / data is correct */
		@Override
		public boolean analyze()
		{
			if(m_DataReceiveRestCount > 0)
			{
				// --- Still data necessary
				return false;
			}
			boolean boolError = false;

			// --- First PDU tag
			if(m_Data[0] != 0)
			{
				boolError = true;
			}
			// --- Size of transmission layer (Preample is allways 16, as well as this length field)
			if(m_Data[1] != 16)
			{
				boolError = true;
			}
			// --- Size of postample
			m_PostampleSize = ((m_Data[2]&0xFF) << 8) | (m_Data[3]&0xFF);
			// --- ACN Packet Identifier
			if(m_Data[4] != 65)
			{
				boolError = true;
			}
			if(m_Data[5] != 83)
			{
				boolError = true;
			}
			if(m_Data[6] != 67)
			{
				boolError = true;
			}
			if(m_Data[7] != 45)
			{
				boolError = true;
			}
			if(m_Data[8] != 69)
			{
				boolError = true;
			}
			if(m_Data[9] != 49)
			{
				boolError = true;
			}
			if(m_Data[10] != 46)
			{
				boolError = true;
			}
			if(m_Data[11] != 49)
			{
				boolError = true;
			}
			if(m_Data[12] != 55)
			{
				boolError = true;
			}
			if(m_Data[13] != 0)
			{
				boolError = true;
			}
			if(m_Data[14] != 0)
			{
				boolError = true;
			}
			if(m_Data[15] != 0)
			{
				boolError = true;
			}
			// --- If error, write error to package
			if(boolError == true)
			{
				m_DataPackage.setError(null, null, ERRORSTRING_WRONGPREAMBLE);
			}
			return(boolError == false);
		}
		
		/** Returns the postample size, only set, if the preample raw data is analyzed
		 * @return amount of bytes for the postample */
		public int getPostampleSize()
		{
			return m_PostampleSize;
		}
	}

	/** ACN Postample for finishing and closing the UDP-structure */
	public static class Postample extends ACN_ByteData
	{
		// ------------------------------------------------ Constructor
		/** Standard constructor for creating the called byte array<br>
		 *  @param p_Size size of the postample in bytes */
		public Postample(int p_Size)
		{
			super(p_Size);
			initMembers();
			if(p_Size >= 0)
			{
				m_Data = new byte[p_Size];
			}
		}
	
		// ------------------------------------------------ Init
		/** Initiates data array */
		private void initMembers()
		{
			
		}
	
		/** Closes the postample */
		public void close()
		{
			super.closeByExtendedClass();
		}
		
		// ------------------------------------------------ Methods
		/** Analyzes content of incoming data if correct<br>
		 *  The postample content is not checked
		 *  @return Analyzation / data is correct */
		@Override
		public boolean analyze()
		{
			// --- Not necessary, so always true
			return true;
		}
	}

	// ------------------------------------------------ Members
	/** Package data preample */
	private Preample m_Preample;
	/** Package data postample - at least for ensuring no data remains after receiving */
	private Postample m_Postample;

	/** for receiving raw data: actual status of input position */
	private int m_PositionReceived;
	/** for filling output raw data: Position in output data */
	private int m_PositionFilled;

	/** Status of this structure received? */
	private boolean m_IsReceived;
	/** Status of this structure received data containing? */
	private boolean m_HasReceivedData;
	/** Status of this structure filled? */
	private boolean m_IsFilled;
	/** Status of this structure filled containing? */
	private boolean m_HasFilledData;
	
	/** List of stored ACN_PDU for this package<br> */
	protected ArrayList<ACN_PDU> m_ACN_PDUs;

	// ------------------------------------------------ Constructor
	/** Creates the data package.
	 *  For receiving, the method resetReceived must be called, for sending first fillByteArray,
	 *  than resetFilled and fillByteArray again */
	public ACNDataPackage()
	{
		initMembers();
	}

	// ------------------------------------------------ Init
	/** Inits all primitive type members */
	private void initMembers()
	{
		// --- For receiving: actual status of input position
		m_PositionReceived = 0;
		// --- For filling output raw data: Position in output data
		m_PositionFilled = 0;

		// --- Status of this structure received?
		m_IsReceived = false;
		// --- Status of this structure received data containing?
		m_HasReceivedData = false;
		// --- Status of this structure filled?
		m_IsFilled = false;
		// --- Status of this structure filled containing?
		m_HasFilledData = false;

		// --- Preample
		m_Preample = new Preample(this);
		// --- Postample, at least for receiving: postampleSize=0 means nothing left <br>
		//      Afterwards set to any size by preample
		m_Postample = new Postample(0);

		// --- List of stored ACN_PDU
		m_ACN_PDUs = new ArrayList<>();
	}

	/** Closes the package */
	public void close()
	{
		if(m_Preample != null)
		{
			m_Preample.close();
		}
		for(int intPDU = m_ACN_PDUs.size() - 1; intPDU >= 0; --intPDU)
		{
			ACN_PDU o_ACN_PDU = m_ACN_PDUs.get(intPDU);
			m_ACN_PDUs.remove(o_ACN_PDU);
			o_ACN_PDU.close();
		}
		if(m_Postample != null)
		{
			m_Postample.close();
		}
	}
	
	// ------------------------------------------------ Getter/Setter
	/** Returns the preample object */
	public Preample getPreample()
	{
		return m_Preample;
	}
	/** Returns the postample object */
	public Postample getPostample()
	{
		return m_Postample;
	}
	
	// ------------------------------------------------ Methods
	/** Called if the class of that listener receives data
	 * @param p_Data raw input data
	 * @param p_Offset actual offset in data to start the receiving (will be correlated internally by the regarding class)
	 * @param p_Length length of incoming data array
	 * @return offset in output data (receive status is accessed by class member isReceived)
	 */
	public int eventDataReceived(byte[] p_Data, int p_Offset, int p_Length)
	{
		ACN_PDU o_ACN_PDU = null;
		int intNewOffset = p_Offset;
		int intPDUOffset;
		m_HasReceivedData = true;
		
		// --- First receive preample
		if(m_Preample.isReceived() == false)
		{
			// --- Receive preample
			intNewOffset = m_Preample.eventDataReceived(p_Data, intNewOffset, p_Length);
			if(intNewOffset < 0)
			{
				// --- Reset all data and return
				resetReceived();
				return intNewOffset;
			}
			// --- If not enough data for receiving preample, return with position of receiving
			if(m_Preample.isReceived() == false)
			{
				return intNewOffset;
			}
			// --- If postample needed: here created
			if(m_Preample.getPostampleSize() > 0)
			{
				m_Postample.setSize(m_Preample.getPostampleSize());
			}
		}
		// --- Then receive all ACN_PDU's till remains of postample
		while(intNewOffset < (p_Length - m_Preample.getPostampleSize()))
		{
			// --- Check if the latest ACN_PDU is still receiving data, and can therefore be continued
			if(m_ACN_PDUs.size() > 0)
			{
				o_ACN_PDU = m_ACN_PDUs.get(m_ACN_PDUs.size() - 1);
				// --- If this PDU is already fully received, don't use it
				if(o_ACN_PDU.isReceived() == true)
				{
					o_ACN_PDU = null;
				}
			}
			// --- Create new ACN_PDU and add it to the list
			if(o_ACN_PDU == null)
			{
				o_ACN_PDU = new ACN_PDU(m_PositionReceived, null, ACN_RootLayer.getInstance());
				m_ACN_PDUs.add(o_ACN_PDU);
			}
			// --- Start receive of the ACN_PDU
			intPDUOffset = intNewOffset;
			intNewOffset = o_ACN_PDU.eventDataReceived(p_Data, intNewOffset, p_Length, m_PositionReceived);
			// --- Add the bytes this ACN_PDU took (depending on size of incoming data, maybe correlated)
			m_PositionReceived += (intNewOffset - intPDUOffset);
			// --- Test of having received the whole ACN_PDU
			if(o_ACN_PDU.isReceived() == false)
			{
				// --- No, so return for receiving further data
				return intNewOffset;
			}
		}
		// --- Receive postample, if set
		if((m_Postample.getSize() > 0) && (m_Postample.isReceived() == false))
		{
			// --- Receive postample
			intNewOffset = m_Postample.eventDataReceived(p_Data, intNewOffset, p_Length);
			if(m_Postample.isReceived() == false)
			{
				// --- Still data necessary: return
				return intNewOffset;
			}
		}
		// --- Set the received status and position in data
		m_IsReceived = true;
		return intNewOffset;
	}
	
	/** Returns if the data package is received or not */
	public boolean isReceived()
	{
		return m_IsReceived;
	}
	/** Allows a repeated receiving of the same instance<br>
	 *  For receiving is has to be called allways (no effect, if not necessary because initial state)<br>
	 *  Doesn't act recursive */
	public void resetReceived()
	{
		if(m_HasReceivedData == false)
		{
			return;
		}
		m_HasReceivedData = false;
		m_PositionReceived = 0;
		m_Preample.resetReceive();
		for(int intPDU = 0; intPDU < m_ACN_PDUs.size(); ++intPDU)
		{
			m_ACN_PDUs.get(intPDU).resetReceive();
		}
		m_Postample.resetReceive();
		m_IsReceived = false;
	}
	
	/** For access : returns the count of ACN-root-objects
	 * @return vector-count */
	public int getACNRootCount()
	{
		return m_ACN_PDUs.size();
	}
	
	/** For access : returns an ACN-Root
	 * @param p_Index Index of ACN-Root
	 * @return  Wanted ACN_Root or null if no ACN_Root */
	public ACN_RootLayer.ACN_Root getACN_Root(int p_Index)
	{
		if(p_Index < 0)
		{
			return null;
		}
		if(p_Index >= m_ACN_PDUs.size())
		{
			return null;
		}
		return (ACN_RootLayer.ACN_Root) m_ACN_PDUs.get(p_Index).getACNData();
	}
	
	/** Adds an ACN-Root-object
	 * @param p_ACN_Root ACN-Root */
	public void addACNRoot(ACN_RootLayer.ACN_Root p_ACN_Root)
	{
		if(p_ACN_Root == null)
		{
			return;
		}
		ACN_PDU o_ACN_PDU = p_ACN_Root.getACN_PDU();
		if(m_ACN_PDUs.contains(o_ACN_PDU))
		{
			return;
		}
		m_ACN_PDUs.add(o_ACN_PDU);
	}
	
	// ------------------------------------------------ Methods for sending
	/** Get full byte size (count of all bytes) of structure
	 *  @return Full byte size (count of all bytes) of structure */
	public int getByteSize()
	{
		int intByteSize = 0;

		//  --- Preample
		if(m_Preample != null)
		{
			intByteSize += m_Preample.getSize();
		}

		// --- Protocols
		for(int intPDU = 0; intPDU < m_ACN_PDUs.size(); ++intPDU)
		{
			ACN_PDU o_ACN_PDU = m_ACN_PDUs.get(intPDU);
			intByteSize += o_ACN_PDU.calculateSize();
		}

		//  --- Postample
		if(m_Postample != null)
		{
			intByteSize += m_Postample.getSize();
		}
		
		return intByteSize;
	}

	/** For sending a UDP-package<br>
	 *  Fills and returns a byte array with according data of the preample, the complete ArrayList
	 *  of ACN_PDU stored in this class and the postample<br>
	 *  Creates furthermore the needed size of byte array<br>
	 *  For starting the processing from the beginning, the function resetFilled has to be called first!
	 *  @return Byte array */
	public byte[] createByteArray()
	{
		// --- Create byte array
		byte[] o_ByteArray = new byte[getByteSize()];
		int intOffset = 0;

		// --- Preample
		if(m_Preample != null)
		{
			intOffset = m_Preample.fillByteArray(o_ByteArray, intOffset);
		}
		// --- Protocols and their content
		int intNewOffset = fillByteArray(o_ByteArray, intOffset, m_PositionFilled);
		m_PositionFilled += (intNewOffset - intOffset);
		intOffset = intNewOffset;
		
		// --- Postample
		if(m_Postample != null)
		{
			intOffset = m_Postample.fillByteArray(o_ByteArray, intOffset);
		}
		return o_ByteArray;
	}

	/** Fills the byte array for only the packets<br>
	 *  For creating the whole array use createByteArray()
	 *  @param p_ByteArray Byte array to be filled
	 *  @param p_Offset Offset of according position in byte array
	 *  @param p_Position position in filling data (also if this package is again 'provoked' by another call)
	 *  @return Actual offset in byte array */
	public int fillByteArray(byte[] p_ByteArray, int p_Offset, int p_Position)
	{
		int intNewOffset = p_Offset;
		int intNewPosition = p_Position;
		m_HasFilledData = true;

		// --- Protocols and their content
		for(int intObject = 0; intObject < m_ACN_PDUs.size(); ++intObject)
		{
			ACN_PDU o_ACN_PDU = m_ACN_PDUs.get(intObject);
			intNewOffset = o_ACN_PDU.fillByteArray(p_ByteArray, intNewOffset, intNewPosition);
			if(o_ACN_PDU.isFilled() == false)
			{
				// --- No, set the position in protocol list and exit / return!
				//  This part of the class will be called again!
				return intNewOffset;
			}
			// --- Add last offset step (depending on size of incoming data, maybe correlated)
			intNewPosition = p_Position + (intNewOffset - p_Offset);
		}
		m_IsFilled = true;
		return intNewOffset;
	}

	/** Returns if the data package is fully filled and can be sent
	 *  @return filled or not */
	public boolean isFilled()
	{
		return m_IsFilled;
	}
	
	/** Allows a repeated filling of bytes from the same instance<br>
	 *  with new initialized / filled data<br>
	 *  For sending is has to be called allways<br>
	 *  Doesn't act recursive, only datapackage level! */
	public void resetFilled()
	{
		if(m_HasFilledData == false)
		{
			return;
		}
		m_HasFilledData = false;
		m_PositionFilled = 0;
		m_Preample.resetFilled();
		for(int intPDU = 0; intPDU < m_ACN_PDUs.size(); ++intPDU)
		{
			m_ACN_PDUs.get(intPDU).resetFilled();
		}
		m_Postample.resetFilled();
		m_IsFilled = false;
	}

	/** Sets an error, and sends a short error cause..<br>
	 *  Currently without effect<br>
	 *  @param p_ACNData_Interface A leaf-node of ACN_PDU's tree (or null)
	 *  @param p_ACN_PDU Actual ACN_PDU (or null)
	 *  @param p_ErrorCause Short reason for the error */
	public void setError(ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause)
	{
	}
}
