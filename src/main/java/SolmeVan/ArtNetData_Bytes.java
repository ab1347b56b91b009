package SolmeVan;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the bytes of a protocol and gives read and write access to them
 * You enter a size and the event-method will fill-in this amount of bytes from the given array
 */
public class ArtNetData_Bytes  
{
	/**
	 * International charset
	 */
	public static final Charset CHARSET= Charset.forName("ISO-8859-1");

	/**
	 * The static string for the error "Parse Error"
	 */
	public static String s_ParseError = "ParseError";

	/**
	 * The size of the data array
	 */
	protected int m_Size;

	/**
	 * The data array with the complete size to the data
	 */
	protected byte[] m_Data;
	
	/**
	 * After this data was received, this position will contain the count of bytes received
	 */
	protected int m_DataReceivedCount;

	/**
	 * After the last data receive, this field contains the rest of the bytes, to complete the receive
	 */
	protected int m_DataReceiveRestCount;
	
	/**
	 * After this data was filled, this position will contain the count of bytes filled
	 */
	protected int m_DataFilledCount;
	
	/**
	 * After the last data filling, this field contains the rest of the bytes, to complete the filling
	 */
	protected int m_DataFilledRestCount;
	
	/**
	 * If this object should be closed, this is set to true
	 */
	protected boolean m_Closed;
	
	/**
	 * Guards only the closed flag in close(); close() takes this lock first and then the pool
	 * lock.
	 */
	protected final Object m_SyncObject = new Object();
	

/*-*****************************************************************************************************************
 * Object Pool of ArtNetData_Bytes
 *******************************************************************************************************************/
	
	/**
	 * The sync object for synchronize the pool
	 */
	private static final Object s_SyncPool = new Object();

	/**
	 * Maximum number of different sizes kept in the pool
	 */
	private static int s_PoolMaxSize = 600;

	/**
	 * Maximum number of pooled ArtNetData_Bytes objects per size
	 */
	private static int s_PoolMaxSize_PerSize = 20;
	
	/**
	 * Pool of ArtNetData_Bytes objects per size
	 * Synchronize via s_SyncPool
	 */
	private static HashMap<Integer, ArrayList<ArtNetData_Bytes>> s_Pool_ArtNetData_Bytes = new HashMap<Integer, ArrayList<ArtNetData_Bytes>>();

	

	/**
	 * <b>Important:</b> After getting and using the object, close it via the method close. This will put it in the pool again!
	 * After getting a ArtNetData_Bytes object in the pool, you do not need to synchronize it with the pool-sync
	 * 
	 * @param p_Size The size of the ArtNetData_Bytes object
	 * @return The ArtNetData_Bytes object
	 */
	public static ArtNetData_Bytes getPoolArtNetData_Bytes(int p_Size)
	{
		// The pool is keyed by exact array size, so a request only reuses objects of that same
		// size.
		synchronized (s_SyncPool)
		{
			ArrayList<ArtNetData_Bytes> o_ListArtNetData_Bytes = s_Pool_ArtNetData_Bytes.get(p_Size);		
			if(o_ListArtNetData_Bytes == null || o_ListArtNetData_Bytes.size() <= 0)
				return new ArtNetData_Bytes(p_Size);
			
			// The last entry is taken so removal from the ArrayList needs no shifting.
			ArtNetData_Bytes o_ArtNetData_Bytes = o_ListArtNetData_Bytes.get(o_ListArtNetData_Bytes.size() - 1);
			o_ListArtNetData_Bytes.remove(o_ListArtNetData_Bytes.size() - 1);
			// Only the counters and the closed flag are reset; the data bytes still hold the
			// previous user's content.
			o_ArtNetData_Bytes.initMembers();
			return o_ArtNetData_Bytes;
		}
		
	}

	/**
	 * Adds the given ArtNetData_Bytes object to the pool of ArtNetData_Bytes
	 * @param p_ArtNetData_Bytes The ArtNetData_Bytes to add to the pool
	 */
	public static void addPoolArtNetDataBytes(ArtNetData_Bytes p_ArtNetData_Bytes)
	{
		if(p_ArtNetData_Bytes == null)
			return;
		
		synchronized (s_SyncPool)
		{
			int intSize = p_ArtNetData_Bytes.getSize();
			ArrayList<ArtNetData_Bytes> o_ListArtNetData_Bytes = s_Pool_ArtNetData_Bytes.get(intSize);
			
			if(o_ListArtNetData_Bytes == null)
			{
				// A new size key is refused only once the map already holds more than
				// s_PoolMaxSize keys, so up to 601 sizes can be kept.
				if(s_Pool_ArtNetData_Bytes.size() > s_PoolMaxSize)
					return;
				
				o_ListArtNetData_Bytes = new ArrayList<ArtNetData_Bytes>();
				s_Pool_ArtNetData_Bytes.put(intSize, o_ListArtNetData_Bytes);
			}

			// The check is "greater than", so with a limit of 20 a list can hold 21 objects; a
			// refused object is simply not kept.
			if(o_ListArtNetData_Bytes.size() > s_PoolMaxSize_PerSize)
				return;

			o_ListArtNetData_Bytes.add(p_ArtNetData_Bytes);
		}
	}
	
	
/*-*****************************************************************************************************************************************************
 * Constructor and creators
 *******************************************************************************************************************************************************/
	
	/**
	 * New ArtNetData_Bytes
	 * @param p_Size The size of the data array
	 */
	public ArtNetData_Bytes(int p_Size)
	{
		// m_Size must be set before initMembers, which copies it into both rest counters.
		m_Size = p_Size;
		initMembers();
		m_Data = new byte[p_Size];	
		initMembersFurther();
	}	
	
	/**
	 * initialize (or reinitialize) the members
	 */
	private void initMembers()
	{
		m_Closed = false;
		
		m_DataReceivedCount = 0;
		m_DataFilledCount = 0;
		
		m_DataReceiveRestCount = m_Size;
		m_DataFilledRestCount = m_Size;
	}
	
	/**
	 * This method is called at the end of the constructor
	 */
	private void initMembersFurther()
	{
	}
	

/*-*****************************************************************************************************************************************************
 * closing 
 *******************************************************************************************************************************************************/

	/**
	 * close this instance: Put it in the pool of ArtNetData_Bytes
	 * You may not use this instance after calling this method
	 */
	public void close()
	{		
		// The closed flag makes a second close a no-op, so the same object never enters the pool
		// twice.
		synchronized (m_SyncObject)
		{
			if(m_Closed)
				return;
			
			m_Closed = true;

			addPoolArtNetDataBytes(this);
		}
	}

	
/*-*****************************************************************************************************************************************************
 * Access methods
 *******************************************************************************************************************************************************/
	
	public boolean getByteData(int p_Offset, byte[] p_Destination, int p_StartByte, int p_Length)
	{
		if(p_Destination == null)
			return false;
		// An empty destination returns false and copies nothing.
		if(p_Destination.length <= 0)
			return false;
		
		// Clamped to the bytes left in this buffer and to the room left in the destination after
		// p_StartByte.
		int intBytesToCopy = p_Length; 
		if(p_Offset + p_Length > m_Size)
			intBytesToCopy = m_Size - p_Offset;
		if(p_StartByte + p_Length > p_Destination.length)
		{
			if(p_Destination.length - p_StartByte < intBytesToCopy)
				intBytesToCopy = p_Destination.length - p_StartByte;
		}
		System.arraycopy(m_Data, p_Offset, p_Destination, p_StartByte, intBytesToCopy);
		// The rest of the requested range is zeroed as far as the destination reaches.
		for(int intByte=intBytesToCopy; intByte < p_Length && p_StartByte + intByte < p_Destination.length; intByte++)
		{
			p_Destination[p_StartByte + intByte] =0;
		}
		
		return true;
	}
	
	public boolean getByteDataInt(int p_Offset, ArrayList<Integer> p_Destination, int p_StartByte, int p_Length)
	{
		if(p_Destination == null)
			return false;
		// The list must already have its elements, because set() replaces entries and never adds
		// them.
		if(p_Destination.size() <= 0)
			return false;
		
		int intBytesToCopy = p_Length; 
		if(p_Offset + p_Length > m_Size)
			intBytesToCopy = m_Size - p_Offset;
		if(p_StartByte + p_Length > p_Destination.size())
		{
			if(p_Destination.size() - p_StartByte < intBytesToCopy)
				intBytesToCopy = p_Destination.size() - p_StartByte;
		}
		for(int intByte=0; intByte < intBytesToCopy; intByte++)
		{
			// Each byte is stored unsigned, 0 to 255.
			p_Destination.set(p_StartByte + intByte, m_Data[p_Offset + intByte] & 0xFF);
		}
		// The rest of the requested range is zeroed as far as the list reaches; a source range that
		// starts past this buffer copies nothing and zeroes from p_StartByte on.
		for(int intByte=Math.max(intBytesToCopy, 0); intByte < p_Length && p_StartByte + intByte < p_Destination.size(); intByte++)
		{
			p_Destination.set(p_StartByte + intByte, 0);
		}
		
		return true;
	}
	

	/**
	 * Fills in the current array withs bytes, which are taken from the bytearray
	 * @param p_ByteArray The byte array which is the source for the copy of bytes
	 * @param p_SrcStartByte The byte in the source array where the copy starts
	 * @param p_DestOffset The offset in the destionation array where the copy starts
	 * @param p_Length The length of bytes which should be copied
	 * 
	 * @return The number of copied bytes
	 */
	public int setByteArray(byte[] p_ByteArray, int p_SrcStartByte, int p_DestOffset, int p_Length)
	{
		// Clamped to both arrays. Example: m_Size 10, p_DestOffset 8, p_Length 5 copies 2 bytes.
		// The return value can be below p_Length, and a non-positive result means nothing was
		// copied.
		int intBytesToCopy = p_Length;
		if(p_SrcStartByte + p_Length > p_ByteArray.length)
			intBytesToCopy = p_ByteArray.length - p_SrcStartByte;
		if(intBytesToCopy > m_Size - p_DestOffset)
			intBytesToCopy = m_Size - p_DestOffset;
		if(intBytesToCopy > 0)
			System.arraycopy(p_ByteArray, p_SrcStartByte, m_Data, p_DestOffset,  intBytesToCopy);
		
		return intBytesToCopy;
	}

	/**
	 * @param p_IntegerArray The Integer Array (only the first 8 bits of each Int is used)
	 * @param p_Offset The offset where to copy the integers to
	 * 
	 * @return The number of bytes copied
	 */
	public int setBytesFromIntList(ArrayList<Integer> p_IntegerArray, int p_Offset, int p_Length)
	{
		if(p_IntegerArray == null)
			return 0;

		if(p_IntegerArray.size() <= 0)
			return 0;
		
		// Values are read from index 0 of the list and clamped to its size and to the room after
		// p_Offset.
		int intBytesToCopy = p_Length;
		if(p_Length > p_IntegerArray.size())
			intBytesToCopy = p_IntegerArray.size();
		if(intBytesToCopy > m_Size - p_Offset)
			intBytesToCopy = m_Size - p_Offset;
		
		for(int intByte=0; intByte < intBytesToCopy; intByte++)
		{
			// Only the low 8 bits are kept, so 300 is stored as 44.
			m_Data[p_Offset + intByte] = (byte) (p_IntegerArray.get(intByte) & 0xff);
			
		}		
		
		return intBytesToCopy;
	}

	
	public int[] getIntegerArray(int p_StartByte, int p_Length)
	{
		int intBytesToCopy;
		// The returned array has the clamped length, so it can be shorter than p_Length.
		if(p_StartByte + p_Length > m_Size)
			intBytesToCopy = m_Size - p_StartByte;
		else
			intBytesToCopy = p_Length;
		
		int[] o_Bytes = new int[intBytesToCopy];
		int intByte;
		

		for(intByte=0; intByte < intBytesToCopy; intByte++)
		{
			// Masked so a stored 0xFF becomes 255, not -1.
			o_Bytes[intByte] = m_Data[p_StartByte + intByte] & 0xFF;
		}
		
		for(intByte=intBytesToCopy; intByte < o_Bytes.length; intByte++)
		{
			o_Bytes[intByte] = 0;
		}
		
		return o_Bytes;
	}	
	
	/**
	 * @param p_IntegerArray The byte array which is the source for the copy of bytes
	 * @param p_Offset The offset in the destionation array where the copy starts
	 * @param p_StartByte The byte in the source array where the copy starts
	 * @param p_Length The length of bytes which should be copied
	 * 
	 * @return The number of bytes copied
	 */
	public int setBytesFromIntegerArray(int[] p_IntegerArray, int p_Offset, int p_StartByte, int p_Length)
	{
		int intBytesToCopy = p_Length;
		// Clamped to the room after p_Offset and to the source entries after p_StartByte.
		if(p_Offset + p_Length > m_Data.length)
			intBytesToCopy = m_Data.length - p_Offset;
		if(intBytesToCopy > p_IntegerArray.length -p_StartByte)
			intBytesToCopy = p_IntegerArray.length - p_StartByte;
		
		for(int intByte=0; intByte < intBytesToCopy; intByte++)
		{
			m_Data[p_Offset + intByte] = (byte) (p_IntegerArray[p_StartByte + intByte] & 0xff);
			
		}
		
		return intBytesToCopy;
	}
	
	
	/**
	 * Returns the byte at the given offset
	 */
	public byte getByte(int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		// Any offset whose byte lies past m_Size throws, and the message includes the offset.
		if(m_Data == null || m_Size < p_Offset + 1)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		return m_Data[p_Offset];
	}

	public int setByte(int p_Value, int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + 1)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		m_Data[p_Offset] = (byte) (p_Value & 0xff);
		
		return 1; //Return the number of filled bytes
	}
	
	public int setInt16(int p_Value, int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + 2)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		// Little-endian: low byte first. 0x1234 is written as 0x34, 0x12. Bits above 16 are
		// dropped.
		m_Data[p_Offset + 0] = (byte) (p_Value & 0x000000FF);
		m_Data[p_Offset + 1] = (byte) ((p_Value & 0x0000FF00) >> 8);
			
		return 2; //Return the number of filled bytes
	}
	
	public int getInt16(int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + 2)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		int intValue = 0;
		
		// The result is unsigned, 0 to 65535.
		intValue += (m_Data[p_Offset] & 0xFF);
		intValue += ((m_Data[p_Offset + 1] & 0xFF) << 8);
		
		return intValue;
	}

	public int setInt(int p_Value, int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + 4)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		m_Data[p_Offset + 0] = (byte) (p_Value & 0x000000FF);
		m_Data[p_Offset + 1] = (byte) ((p_Value & 0x0000FF00) >> 8);
		m_Data[p_Offset + 2] = (byte) ((p_Value & 0x00FF0000) >> 16);
		// The shift sign-extends, but the byte cast keeps only the low 8 bits, so the top byte is
		// still correct.
		m_Data[p_Offset + 3] = (byte) ((p_Value & 0xFF000000) >> 24);
		
		
		return 4; //Return the number of filled bytes
	}
	
	public int getInt(int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + 4)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		int intValue = 0;
		
		intValue += (m_Data[p_Offset] & 0xFF);
		intValue += ((m_Data[p_Offset + 1] & 0xFF) << 8);
		intValue += ((m_Data[p_Offset + 2] & 0xFF) << 16);
		// A top byte of 0x80 or more makes the result negative; the bit pattern round-trips with
		// setInt.
		intValue += ((m_Data[p_Offset + 3] & 0xFF) << 24);
		
		return intValue;
	}
	
	public int setLong(long p_Value, int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + 8)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		m_Data[p_Offset + 0] = (byte) (p_Value & 0x00000000000000FFL);
		m_Data[p_Offset + 1] = (byte) ((p_Value & 0x000000000000FF00L) >> 8);
		m_Data[p_Offset + 2] = (byte) ((p_Value & 0x0000000000FF0000L) >> 16);
		m_Data[p_Offset + 3] = (byte) ((p_Value & 0x00000000FF000000L) >> 24);
		m_Data[p_Offset + 4] = (byte) ((p_Value & 0x000000FF00000000L) >> 32);
		m_Data[p_Offset + 5] = (byte) ((p_Value & 0x0000FF0000000000L) >> 40);
		m_Data[p_Offset + 6] = (byte) ((p_Value & 0x00FF000000000000L) >> 48);
		// The mask is a negative long and the shift sign-extends, but the byte cast still keeps
		// the right 8 bits.
		m_Data[p_Offset + 7] = (byte) ((p_Value & 0xFF00000000000000L) >> 56);
		
		return 8; //Return the number of filled bytes
	}
	
	public long getLong(int p_Offset) throws Exception
	{
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + 8)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		long intValue = 0;
		
		intValue += (((long) m_Data[p_Offset] & 0x00000000000000FF));
		intValue += (((long) (m_Data[p_Offset + 1]) & 0x00000000000000FF) << 8);
		intValue += (((long) (m_Data[p_Offset + 2]) & 0x00000000000000FF) << 16);
		intValue += (((long) (m_Data[p_Offset + 3]) & 0x00000000000000FF) << 24);
		intValue += (((long) (m_Data[p_Offset + 4]) & 0x00000000000000FF) << 32);
		intValue += (((long) (m_Data[p_Offset + 5]) & 0x00000000000000FF) << 40);
		intValue += (((long) (m_Data[p_Offset + 6]) & 0x00000000000000FF) << 48);
		// Little-endian, matching setLong byte for byte.
		intValue += (((long) (m_Data[p_Offset + 7]) & 0x00000000000000FF) << 56);
		
		return intValue;
	}
	
	public String getString(int p_Offset, int p_Length) throws Exception
	{
		int intPos;
		
		if(p_Offset < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + p_Length)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		// A zero terminator is required within p_Length bytes; without one this throws.
		for(intPos=0; intPos < p_Length; intPos++)
		{
			if(m_Data[p_Offset + intPos] == 0x00)
				break;
		}
		
		if(intPos >= p_Length)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		//The terminating zero is not part of the string
		return new String (m_Data, p_Offset, intPos, CHARSET);
	}
	
	public int setString(String p_String, int p_Offset, int p_Length) throws Exception
	{
		if(p_String == null)
			throw new Exception (s_ParseError);
		
		if(p_Offset < 0)
			throw new Exception (s_ParseError);
		
		// One byte of the field is reserved for the terminator, so p_Length 0 throws. "Hello" in a
		// field of 4 becomes "Hel" plus a zero byte.
		int intMaxStringLength = p_Length - 1;
		if(intMaxStringLength < 0)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
		
		if(m_Data == null || m_Size < p_Offset + p_Length)
			throw new Exception (s_ParseError + " at byte " + p_Offset);
			
		StringBuilder o_StringBuilder = new StringBuilder(p_Length);
		if(p_String.length() > intMaxStringLength)
			o_StringBuilder.append(p_String, 0, intMaxStringLength);
		else
			o_StringBuilder.append(p_String);
		
		

		// ISO-8859-1 gives one byte per char, so the byte count equals the char count; chars
		// outside it become the charset's replacement byte.
		System.arraycopy(o_StringBuilder.toString().getBytes(CHARSET), 0, m_Data, p_Offset, o_StringBuilder.length());
			
		// Always true, because at most p_Length - 1 chars were kept. Bytes after the terminator
		// keep their old content.
		if(o_StringBuilder.length() < p_Length)
			m_Data[p_Offset + o_StringBuilder.length()] = 0;
		
		// The whole field width is reported as filled, whatever the string length.
		return p_Length; //Return the number of filled bytes
	}



/*-********************************************************************************************************************************************************
 * Receiving data and data access
 **********************************************************************************************************************************************************/	
	
	/**
	 * Called when data is received
	 * @param p_Data The buffer where the data is written to
	 * @param p_Offset Offset in p_Data where the received data begins
	 * @param p_ReceivedLength The number of bytes, received
	 * 
	 * @return the index in p_Data where the last byte is, which is readen 
	 */
	public int eventDataReceived(byte[] p_Data, int p_Offset, int p_ReceivedLength)
	{
		// Once complete, further data is not consumed and the offset comes back unchanged.
		if(m_DataReceiveRestCount == 0)
			return p_Offset;
		
		
		m_DataReceiveRestCount = m_Size - m_DataReceivedCount;
		int intBytesToRead;
		
		// p_ReceivedLength is treated as the end index in p_Data, not a count. Example: m_Size 18
		// with 10 already received, p_Offset 4 and p_ReceivedLength 20 reads 8 bytes and returns
		// 12.
		if((p_ReceivedLength - p_Offset) >= m_DataReceiveRestCount)
			intBytesToRead = m_DataReceiveRestCount;
		else
			intBytesToRead = p_ReceivedLength - p_Offset;

		System.arraycopy(p_Data, p_Offset, m_Data, m_DataReceivedCount, intBytesToRead);
		m_DataReceivedCount += intBytesToRead;
		m_DataReceiveRestCount -= intBytesToRead;

		if(m_DataReceiveRestCount == 0)
		{
		}
		
		// The returned offset is where the caller's next reader should start in p_Data.
		return p_Offset + intBytesToRead;
	}
	
	public boolean isReceived()
	{
		if(m_DataReceiveRestCount <= 0)
			return true;
		else
			return false;
	}

	public void resetReceive()
	{
		m_DataReceivedCount = 0;
		m_DataReceiveRestCount = m_Size;
	}
	
	protected void setError()
	{
	}

	public int getSize()
	{
		if(m_Data == null)
			return 0;
		
		return m_Size;
	}
	
	/**
	 * Returns the internal array itself, only when the caller names its exact length, so writes to
	 * it change this object.
	 */
	public byte[] getData(int p_Size)
	{
		if(p_Size != m_Data.length)
			return null;
		
		return m_Data;
	}

	public boolean isFilled()
	{
		if(m_DataFilledRestCount <= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Fills the given array with the bytes from this element
	 * @param p_ByteArray the byte array to fill with the bytes of this elment
	 * @param p_Offset the offset in the byte array where to start the copy
	 * 
	 * @return the new offset, after the fill is finished
	 */
	public int fillByteArray(byte[] p_ByteArray, int p_Offset)
	{
		if(p_ByteArray == null)
			return p_Offset;
		
		if(m_DataFilledRestCount <= 0)
			return p_Offset;
	
		int intByteArrayOffset = p_Offset;
		
		// Copies as much as fits, and the next call resumes at m_DataFilledCount. This lets one
		// buffer be spread over several target arrays.
		int intBytesToFill = m_Size - m_DataFilledCount;
		
		if(p_ByteArray.length - intByteArrayOffset < intBytesToFill)
			intBytesToFill = p_ByteArray.length - intByteArrayOffset;
		
		// If the copy throws, the counters stay as they were and the original offset is returned.
		try {
			System.arraycopy(m_Data, m_DataFilledCount, p_ByteArray, intByteArrayOffset, intBytesToFill);
			
			intByteArrayOffset += intBytesToFill;
			m_DataFilledCount += intBytesToFill;
			m_DataFilledRestCount -= intBytesToFill;
		} catch (Exception e) {
		}
		
		
		return intByteArrayOffset;
	}
	
	
	public void resetFilled()
	{
		m_DataFilledCount = 0;
		m_DataFilledRestCount = m_Size;
	}
	
	
/*-*****************************************************************************************************************************************************
 * Interfaces and classes
 *******************************************************************************************************************************************************/

	public interface ACNData_BytesListener
	{
		public void eventChanged(ArtNetData_Bytes p_ArtNetData_Bytes);
	}
	
	
}
