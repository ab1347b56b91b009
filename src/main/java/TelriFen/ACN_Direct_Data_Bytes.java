/*
 * Builds and parses fixed-layout ACN packets carrying DMX values in one 638-byte buffer, m_Data,
 * where each field of the root layer, framing layer and DMP layer sits at a fixed offset. Sending
 * goes through fill_Send_DMXValues or fill_Send_TerminateTransfer, which write the fields and then
 * the nested lengths from the inside out; getPackageLength and createPackageArray then give the
 * bytes to send. Receiving goes through eventDataReceived, which may be called again and again
 * with chunks of a stream. It copies each layer up to its cumulative boundary, checks the constant
 * fields, and sets m_IsFilled once the DMP length is reached, after which getDMP_Layer_DMXData can
 * read the values. Instances are recycled through a static last-in-first-out pool guarded by
 * s_SyncPool: poolGet hands out a cleared instance and close returns one.
 */
package TelriFen;

import java.util.ArrayList;

public class ACN_Direct_Data_Bytes {
  /**
   * Free instances waiting for reuse; poolGet takes from its end and poolAddEmpty appends to its
   * end, so the most recently closed instance is handed out first. Both methods touch it only
   * while holding s_SyncPool.
   */
  public static ArrayList<ACN_Direct_Data_Bytes> s_Pool = new ArrayList<ACN_Direct_Data_Bytes>();
  /**
   * Equals the offset of the first DMX value (126) plus 512 values, so one full universe fills
   * m_Data exactly.
   */
  public final static int MAX_ACN_1_31_PACKAGESIZE = 638;			//638 ist die Maximale Paketsize(ACN_Root_Layer_Header,..).
  /**
   * Lock object held by poolAddEmpty and poolGet for every pool access.
   */
  public static final Object s_SyncPool = new Object();
  /**
   * Cap on pooled instances; poolAddEmpty does not store any instance offered once this many are
   * held.
   */
  public static int s_MaxPoolSize = 100;
  /**
   * Zero-filled source that initMembers and refresh copy over m_Data to clear it.
   */
  public static byte[] s_Empty_ByteArray = new byte[MAX_ACN_1_31_PACKAGESIZE];
  
  public static int s_Size_RootLayer_Header;			//Längen werden initialisiert, das diese sich nicht mehr ändern

  public static int s_Size_RootLayer_Body;				

  public static int s_Size_FramingLayer;

  public static int s_Size_DMPLayer_Header;

  /**
   * Packet buffer of MAX_ACN_1_31_PACKAGESIZE bytes; every field accessor reads or writes it at a
   * fixed offset, and incoming chunks are assembled into it.
   */
  protected byte[] m_Data;



  /**
   * Number of packet bytes already assembled into m_Data across calls to eventDataReceived; it is
   * also the write position for the next copy.
   */
  protected int m_ReceiveOffset;		
  
  /**
   * Read position in the chunk currently passed to eventDataReceived; each receive step advances
   * it by the bytes it copied, and it becomes that method's return value.
   */
  protected int m_ReceiveDataStartIndex;

  /**
   * Set once a packet is fully received or fully built; getPackageLength returns -1 until then.
   */
  protected boolean m_IsFilled;
  
  /**
   * Guards close so that one instance is added to the pool at most once until refresh clears the
   * flag.
   */
  protected boolean m_Closed;
  
  /**
   * Output array of createPackageArray, kept and reused across calls while its length still
   * matches.
   */
  private byte[] m_PackageArray;
  
  /**
   * Written at offset 125 ahead of the values; getDMP_Layer_DMXData copies nothing when that byte
   * is not zero.
   */
  public static final byte DMX512A_STARTCODE = 0;
  
  
  static {
	  for (int intByte = 0; intByte < MAX_ACN_1_31_PACKAGESIZE; intByte++) {
		s_Empty_ByteArray[intByte] = 0;  
	  }
	  
	  // The layer sizes chain into the offsets used below: the root header ends at 16, the root
	  // body at 38 (16+22), the framing layer at 115 (38+77) and the DMP header at 125 (115+10),
	  // where the start code sits ahead of the values at 126.
	  s_Size_RootLayer_Header = 16;
	  s_Size_RootLayer_Body = 22;
	  s_Size_FramingLayer = 77;
	  s_Size_DMPLayer_Header = 10;

  }
  


  
/////////////////////////////////////////////////////////////////////////////////////
// Pooling:
/////////////////////////////////////////////////////////////////////////////////////  
  public static void poolAddEmpty(ACN_Direct_Data_Bytes p_ACN_Direct_Data_Bytes) {
    // A null instance is ignored.
    if (p_ACN_Direct_Data_Bytes == null) {
      return;
    }
    
    synchronized (ACN_Direct_Data_Bytes.s_SyncPool) {
      // When the pool is full the instance is simply not stored.
      if (ACN_Direct_Data_Bytes.s_Pool.size() >= ACN_Direct_Data_Bytes.s_MaxPoolSize) {
        return;
      }
      ACN_Direct_Data_Bytes.s_Pool.add(p_ACN_Direct_Data_Bytes);
    }
  }
  
  
  /**
   * Returns a cleared instance, reusing the last pooled one when there is one and creating a new
   * one otherwise; the check, the take and the removal all run under s_SyncPool, so two threads
   * never receive the same pooled instance.
   */
  public static ACN_Direct_Data_Bytes poolGet() {
    ACN_Direct_Data_Bytes o_ACN_Direct_Data_Bytes;
    
    //--- poolget ---
    synchronized (ACN_Direct_Data_Bytes.s_SyncPool) {
      if (ACN_Direct_Data_Bytes.s_Pool.size() > 0) {
        o_ACN_Direct_Data_Bytes = ACN_Direct_Data_Bytes.s_Pool.get(ACN_Direct_Data_Bytes.s_Pool.size() - 1);
        // refresh runs before removal but still inside the lock; it wipes the data from the
        // instance's previous use and resets m_Closed so a later close can pool it again.
        o_ACN_Direct_Data_Bytes.refresh();
        // Removing the last index avoids shifting the remaining elements.
        ACN_Direct_Data_Bytes.s_Pool.remove(ACN_Direct_Data_Bytes.s_Pool.size() - 1);
      }
      else {
        o_ACN_Direct_Data_Bytes = new ACN_Direct_Data_Bytes();
      }
    }
    
    //--- Ergebnis ---
    return o_ACN_Direct_Data_Bytes;
  }
/////////////////////////////////////////////////////////////////////////////////////  

  
/////////////////////////////////////////////////////////////////////////////////////
// Konstruktor, Refresh, Close, getter, setter:
/////////////////////////////////////////////////////////////////////////////////////  
  public ACN_Direct_Data_Bytes() {
	  initMembers();
  }
  

  /**
   * Allocates a fresh buffer and resets the receive state; refresh does the same work on the
   * existing buffer.
   */
  private void initMembers() {
	  m_Data = new byte[MAX_ACN_1_31_PACKAGESIZE];
	  System.arraycopy(s_Empty_ByteArray, 0, m_Data, 0, MAX_ACN_1_31_PACKAGESIZE);
	  m_ReceiveOffset = 0;
	  m_ReceiveDataStartIndex = 0;
	  m_IsFilled = false;
	  m_Closed = false;
  }

  

  /**
   * Clears m_Data and resets the receive state so the instance can take a new packet; poolGet
   * calls it on every reused instance. An array from createPackageArray that is m_Data itself is
   * wiped too.
   */
  public void refresh() {
    //--- Daten löschen ---
	System.arraycopy(s_Empty_ByteArray, 0, m_Data, 0, m_Data.length);
	
	//--- Variablen initialisieren ---
	m_ReceiveOffset = 0;
	m_ReceiveDataStartIndex = 0;
	m_IsFilled = false;
	m_Closed = false;
  }

  
  /**
   * Hands the instance back to the pool; the caller must stop using it afterwards, because poolGet
   * may give it out again and refresh will erase its contents.
   */
  public void close() {
	if (m_Closed) {
		return;
	}
	  
	// The flag is set before pooling, so a second close call returns early and cannot put the same
	// instance into the pool twice.
	m_Closed = true;
	ACN_Direct_Data_Bytes.poolAddEmpty(this);
  }
/////////////////////////////////////////////////////////////////////////////////////  
  

/////////////////////////////////////////////////////////////////////////////////////
// Receive Paket:
/////////////////////////////////////////////////////////////////////////////////////    
  public boolean isFilled() {
	// True after receiveDMP_Layer_Values completed a packet or after a fill_Send method built one.
	return m_IsFilled;
  }
  

  /**
   * Feeds one chunk of incoming bytes, starting at p_Offset, into the packet being assembled.
   * Returns the index in p_Data just after the last consumed byte, which is p_Data.length when the
   * chunk ran out before the packet ended; the caller then calls again with the next chunk and
   * checks isFilled. Returns -1 when a constant field fails its check or any exception is thrown,
   * such as the index error from an offset beyond the chunk.
   */
  public int eventDataReceived(byte[] p_Data, int p_Offset) {
	  //--- Speichern ---
	  m_ReceiveDataStartIndex = p_Offset;
	  
	  // Each stage returns true at once when m_ReceiveOffset already passes its boundary, so on
	  // later calls the earlier stages copy nothing and their checks simply run again on the bytes
	  // already held.
	  try {
		  //--- Root_ ---
		  //--- Header ---
		  if (!receiveRoot_Layer_Header(p_Data)) {
			  return m_ReceiveDataStartIndex;
		  }
		  // The identifier is checked only after all 16 header bytes are in, so a partial header
		  // never fails early.
		  if (!checkRoot_Layer_ACNPacketIdentifier()) {
			  return -1;
		  }
		  
		  //--- Body ---
		  if (!receiveRoot_Layer_Body(p_Data)) {
			  return m_ReceiveDataStartIndex;
		  }
		  if (!checkRoot_Layer_Vector()) {
			  return -1;
		  }
		  
		  
		  //--- Framing_ ---
		  if (!receiveFraming_Layer(p_Data)) {
			  return m_ReceiveDataStartIndex;
		  }
		  if (!checkFraming_Layer_Vector()) {
			  return -1;
		  }
		  
		  
		  //--- DMP_ ---
		  //--- Header ---
		  if (!receiveDMP_Layer_Header(p_Data)) {
			  return m_ReceiveDataStartIndex;
		  }
		  // All DMP constants are checked before the values stage, and that stage relies on the
		  // header stage having completed, because it reads the DMP length at 115.
		  if (!checkDMP_Layer_Vector()) {
			  return -1;
		  }
		  if (!checkDMP_Layer_AddressDataType()) {
			  return -1;
		  }
		  if (!checkDMP_Layer_AddressIncrement()) {
			  return -1;
		  }
		  if (!checkDMP_Layer_FirstPropertyAddress()) {
			  return -1;
		  }
		  
		  
		  //--- Values ---
		  if (!receiveDMP_Layer_Values(p_Data)) {
			  return m_ReceiveDataStartIndex;
		  }

	  }
	  catch (Exception e) {
		  return -1;
	  }
	  
	  
	  //--- Fertig ---
	  if (m_IsFilled) {
		  //--- Ergebnis ---
		  return m_ReceiveDataStartIndex;
	  }

	  

	  //--- Fertig ---
	  return m_ReceiveDataStartIndex;
  }
/////////////////////////////////////////////////////////////////////////////////////    

  
/////////////////////////////////////////////////////////////////////////////////////
// receive*:
/////////////////////////////////////////////////////////////////////////////////////    
  private boolean receiveRoot_Layer_Header(byte[] p_Data) throws Exception {
	  //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header) {
	      // Already complete from an earlier call: nothing is copied and m_ReceiveDataStartIndex
	      // stays where it is.
	      return true;
	  }

      // A null chunk reports incomplete, so eventDataReceived returns the unchanged start index.
      if (p_Data == null) {
    	  return false;
      }

      
      //--- Kopieren ---
      int intBytesToCopy = s_Size_RootLayer_Header - m_ReceiveOffset;		//Größe des Headers(16) - anzahl der bereits erhaltenen bytes(m_ReceiveOffset)
      
      if (p_Data.length - m_ReceiveDataStartIndex < intBytesToCopy) {		//wenn intdataArrayLength(byte Array) < intBytesToCopy.. Kopier so viele bytes wie aktuell vorhanden sind
    	  intBytesToCopy = p_Data.length - m_ReceiveDataStartIndex;
      }
      System.arraycopy(p_Data, 						//Quell Array
    	  m_ReceiveDataStartIndex, 					//Start Index im Quellarray
    	  m_Data, 									//Ziel Array
    	  m_ReceiveOffset,							//Start Index im Ziel Array
    	  intBytesToCopy);							//AnzahlbytesToCopy
      
      // Both counters advance together, m_ReceiveOffset in m_Data and m_ReceiveDataStartIndex in
      // the chunk. Example: a 10-byte chunk at offset 0 copies 10 bytes and returns false, and the
      // next call copies the remaining 6 into m_Data[10..15].
      m_ReceiveOffset = m_ReceiveOffset + intBytesToCopy;
      m_ReceiveDataStartIndex = m_ReceiveDataStartIndex + intBytesToCopy;
      
      
      //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header) {
	      return true;
	  }
      
      
      //--- Fertig ---
      return false;
  }

  
  /**
   * Same pattern as the header step, with the boundary at 38 (16+22), covering the root
   * flags/length, vector and CID.
   */
  private boolean receiveRoot_Layer_Body(byte[] p_Data) throws Exception {
	  //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body) {
	      return true;
	  }

	  
      if (p_Data == null) {
    	  return false;
      }

      
      //--- Kopieren ---
      int intBytesToCopy = s_Size_RootLayer_Header + s_Size_RootLayer_Body - m_ReceiveOffset;
      
      if (p_Data.length - m_ReceiveDataStartIndex < intBytesToCopy) {
    	  intBytesToCopy = p_Data.length - m_ReceiveDataStartIndex;
      }
      System.arraycopy(p_Data, 
    	  m_ReceiveDataStartIndex, 
    	  m_Data, 
    	  m_ReceiveOffset, 
    	  intBytesToCopy);
      
      m_ReceiveOffset = m_ReceiveOffset + intBytesToCopy;
      m_ReceiveDataStartIndex = m_ReceiveDataStartIndex + intBytesToCopy;
      
      //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body) {
	      return true;
	  }
      
      
      //--- Fertig ---
      return false;
  }
  
  
  /**
   * Copies up to offset 115 (16+22+77), covering the framing flags/length, vector, source name,
   * priority, reserved bytes, sequence number, options and universe number.
   */
  private boolean receiveFraming_Layer(byte[] p_Data) throws Exception {
	  //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
			  s_Size_FramingLayer) {
	      return true;
	  }

	  
      if (p_Data == null) {
    	  return false;
      }
      
      //--- Kopieren ---
      int intBytesToCopy = s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
    		               s_Size_FramingLayer - m_ReceiveOffset;
      
      if (p_Data.length - m_ReceiveDataStartIndex < intBytesToCopy) {
    	  intBytesToCopy = p_Data.length - m_ReceiveDataStartIndex;
      }
      System.arraycopy(p_Data, 
    	  m_ReceiveDataStartIndex, 
    	  m_Data, 
    	  m_ReceiveOffset, 
    	  intBytesToCopy);
      
      m_ReceiveOffset = m_ReceiveOffset + intBytesToCopy;
      m_ReceiveDataStartIndex = m_ReceiveDataStartIndex + intBytesToCopy;
      
      
      //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
			                 s_Size_FramingLayer) {
	      return true;
	  }
      
      
      //--- Fertig ---
      return false;
  }


  /**
   * Copies up to offset 125 (115+10), ending just before the start code; the two counter updates
   * come in the other order here, which changes nothing.
   */
  private boolean receiveDMP_Layer_Header(byte[] p_Data) throws Exception {
	  //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
			  s_Size_FramingLayer + s_Size_DMPLayer_Header) {
	      return true;
	  }

	  
      if (p_Data == null) {
    	  return false;
      }
      
      //--- Kopieren ---
      int intBytesToCopy = s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
    		               s_Size_FramingLayer + s_Size_DMPLayer_Header - m_ReceiveOffset;
      
      if (p_Data.length - m_ReceiveDataStartIndex < intBytesToCopy) {
    	  intBytesToCopy = p_Data.length - m_ReceiveDataStartIndex;
      }
      System.arraycopy(p_Data, 
    	  m_ReceiveDataStartIndex, 
    	  m_Data, 
    	  m_ReceiveOffset, 
    	  intBytesToCopy);
      
      m_ReceiveDataStartIndex = m_ReceiveDataStartIndex + intBytesToCopy;
      m_ReceiveOffset = m_ReceiveOffset + intBytesToCopy;
      
      
      //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
			                 s_Size_FramingLayer + s_Size_DMPLayer_Header) {
	      return true;
	  }
      
      
      //--- Fertig ---
      return false;
  }
  
  
  /**
   * The packet end is 115 plus the DMP length read at 115, since that length counts from the start
   * of the DMP layer. Example: a full universe declares 523 (10 header bytes, the start code, 512
   * values), so the end is 638; a declared length that carries the copy past m_Data makes
   * arraycopy throw, which eventDataReceived turns into -1.
   */
  private boolean receiveDMP_Layer_Values(byte[] p_Data) throws Exception {
	  //--- Prüfen ---
	  int intDMP_PDU_Length = get_FlagsLength(115);
	  
	  // When the held bytes already reach the end, true is returned without copying.
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
			  s_Size_FramingLayer + intDMP_PDU_Length) {
	      return true;
	  }

	  
      if (p_Data == null) {
    	  return false;
      }
      
      //--- Kopieren ---
      int intBytesToCopy = s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
    		               s_Size_FramingLayer + intDMP_PDU_Length - m_ReceiveOffset;
      
      if (p_Data.length - m_ReceiveDataStartIndex < intBytesToCopy) {
    	  intBytesToCopy = p_Data.length - m_ReceiveDataStartIndex;
      }
      System.arraycopy(p_Data, 
    	  m_ReceiveDataStartIndex, 
    	  m_Data, 
    	  m_ReceiveOffset, 
    	  intBytesToCopy);
      
      m_ReceiveDataStartIndex = m_ReceiveDataStartIndex + intBytesToCopy;
      m_ReceiveOffset = m_ReceiveOffset + intBytesToCopy;
      
      
      //--- Prüfen ---
	  if (m_ReceiveOffset >= s_Size_RootLayer_Header + s_Size_RootLayer_Body + 
			                 s_Size_FramingLayer + intDMP_PDU_Length) {
		  //--- Paket vollständig ---
		  m_IsFilled = true;

	      return true;
	  }
      
      
      //--- Fertig ---
      return false;
  }
/////////////////////////////////////////////////////////////////////////////////////


/////////////////////////////////////////////////////////////////////////////////////
// get*:
/////////////////////////////////////////////////////////////////////////////////////  
  public void getDMP_Layer_DMXData(int[] p_DMXValues, int p_Length) {
	  // A null destination leaves everything as it is.
	  if (p_DMXValues == null) {
		  return;
	  }
	  
	  // p_Length is clamped to the destination size, then to the value count in the packet.
	  if (p_Length > p_DMXValues.length) {
		  p_Length = p_DMXValues.length;
	  }
	  
	  if (p_Length <= 0) {
		  return;
	  }
	  
	  
	  //--- Prüfen ---
	  // The count at 123 includes the start code, so a full universe reads 513 and holds 512
	  // values after 126.
	  int intValueCount = get_Integer(123) - 1;
	  
	  // Example: a count of 25 at 123 gives 24 values, so a request for 512 copies only 24; a
	  // count of 0 gives -1, and then nothing is copied.
	  if (p_Length > intValueCount) {
		  p_Length = intValueCount;
	  }
	  
	  // Only packets whose start code at 125 is zero are read; for any other start code the
	  // destination is left untouched.
	  if ((m_Data[125] & 0xFF) != 0) {
		  return;
	  }
	  
	  
	  //--- Abhohlen ---
	  replace_IntegerArray(p_DMXValues, 0, 126, p_Length);
  }
/////////////////////////////////////////////////////////////////////////////////////  


/////////////////////////////////////////////////////////////////////////////////////
// _FlagsLength:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fill_FlagsLength(int p_Length, int p_Offset) {
	  // Needs two bytes; an offset past m_Data.length - 2 writes nothing.
	  if (p_Offset > m_Data.length - 2) {
		  return;
	  }
	  
	  
	  //--- Schreiben ---
	  //--- 2. Byte in das erste bits/ Byte schreiben ---
	  for (int intByte = 1; intByte >= 0; intByte--) {
	      // The loop writes big-endian: the low byte goes to p_Offset+1, the next byte to
	      // p_Offset.
	      m_Data[intByte + p_Offset] = (byte)(p_Length & 0xFF);
	      p_Length = p_Length >> 8;
	  }
	  
	  
	  //--- Flags setzen ---
	  m_Data[p_Offset] = (byte)(0x0F & m_Data[p_Offset]);
	  // The high nibble of the first byte is cleared and set to 7, leaving 12 bits for the length.
	  // Example: 523 = 0x020B becomes 0x72 0x0B; lengths above 4095 lose their upper bits.
	  m_Data[p_Offset] = (byte)(0x70 | m_Data[p_Offset]); 
  }
  
  /**
   * Reverse of fill_FlagsLength: drops the flag nibble and joins the remaining 12 bits big-endian,
   * so 0x72 0x0B reads as 523; returns -1 when fewer than two bytes remain at p_Offset.
   */
  public int get_FlagsLength(int p_Offset) {
	  if (p_Offset > m_Data.length - 2) {
		  return -1;
	  }
	  
	  //--- Abhohlen ---
	  int intResult = 0;
	  
	  intResult = m_Data[p_Offset] & 0x0F;
	  intResult = intResult << 8;
	  intResult = intResult + (m_Data[p_Offset + 1] & 0xFF);
	  
	  
	  //--- Fertig ---
	  return intResult;
  }
///////////////////////////////////////////////////////////////////////////////////// 

  
/////////////////////////////////////////////////////////////////////////////////////
// _Integer:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fill_Integer(int p_Integer, int p_Offset) {
	  // Negative values are written as 0; values above 65535 keep only their low 16 bits.
	  if (p_Integer < 0) {
		  p_Integer = 0;
	  }
	  if (p_Offset > m_Data.length - 2) {
		  return;
	  }
	  
	  
	  //--- Schreiben ---
	  //--- 2. Byte in das erste bits/ Byte schreiben ---
	  for (int intByte = 1; intByte >= 0; intByte--) {
	      // Big-endian two-byte write, e.g. 513 becomes 0x02 0x01.
	      m_Data[intByte + p_Offset] = (byte)(p_Integer & 0xFF);
	      p_Integer = p_Integer >> 8;
	  }
  }
  
  /**
   * Reads an unsigned 16-bit big-endian value in 0..65535, or -1 when fewer than two bytes remain
   * at p_Offset.
   */
  public int get_Integer(int p_Offset) {
	  if (p_Offset > m_Data.length - 2) {
		  return -1;
	  }
	  
	  //--- Abhohlen ---
	  int intResult = 0;
	  
	  intResult = m_Data[p_Offset] & 0xFF;
	  intResult = intResult << 8;
	  intResult = intResult + (m_Data[p_Offset + 1] & 0xFF);
	  
	  
	  //--- Fertig ---
	  return intResult;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  

/////////////////////////////////////////////////////////////////////////////////////
// _String:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fill_String(String p_String, int p_Offset, int p_Length) {
	  // Writes p_String as UTF-8 into a field of p_Length bytes at p_Offset and zero-pads the rest
	  // of the field.
	  byte[] o_StringArray = null;
	  int intLength = 0;
	  
	  // Null is written as a field of zeros.
	  if (p_String == null) {
		  p_String = "";
	  }
	  
	  
	  //--- Normaleweise UTF-8 ---
	  try {
		  o_StringArray = p_String.getBytes("UTF-8");
		  intLength = o_StringArray.length;
	  }
	  catch (Exception e) {
		  // If encoding fails the field ends up all zeros.
		  intLength = 0;
		  o_StringArray = new byte[0];
	  }
	  
	  // Both the string length and the field length are cut to the space left in m_Data.
	  if (intLength > m_Data.length - p_Offset) {
		  intLength = m_Data.length - p_Offset;
	  }
	  if (p_Length > m_Data.length - p_Offset) {
		  p_Length = m_Data.length - p_Offset;
	  }
	  
	  //--- Da noch das Nullbyte zum Begrenzen mit übertragen wird, darf bei entsprechender Länge maximal Length - 1 geschrieben werden ---
	  if (intLength >= p_Length) {
		  // One byte is kept free for the terminating zero. Example: a 70-byte name in the 64-byte
		  // source name field keeps 63 bytes, and byte 107 becomes 0.
		  intLength = p_Length - 1;		 
	  }
	  
	  
	  //--- Schreiben ---
	  System.arraycopy(o_StringArray, 
		  0, 
		  m_Data, 
		  p_Offset, 
		  intLength);
	  
	  
	  //--- Nullbyte schreiben ---
	  for (int intByte = p_Offset + intLength; intByte < p_Offset + p_Length; intByte++) {
		  // Zeroes everything from the end of the string to the end of the field, so no bytes of
		  // an earlier, longer string remain.
		  m_Data[intByte] = 0;
	  }
  }

  
  //--- get ---
  public String getString(int p_Offset) {
	  // Reads a zero-terminated UTF-8 string starting at p_Offset; returns null when the offset is
	  // outside m_Data, when no zero byte follows before the end, or when decoding fails.
	  if (p_Offset >= m_Data.length) {
		  return null;
	  }
	  
	  //--- Prüfen ---
	  String stringResult = "";
	  int intLength = -1;
	  int intByteIndex = p_Offset;
	  
	  
	  // The scan runs to the end of m_Data, not to the end of any one field.
	  for (intByteIndex = p_Offset; intByteIndex < m_Data.length; intByteIndex++) {
		  if (m_Data[intByteIndex] == 0) {
			  break;
		  }
	  }
	  
  
	  //--- Ende nicht gefunden ---
	  if (intByteIndex >= m_Data.length) {
		  return null;
	  }
	  
	  
	  //--- Abhohlen ---
	  intLength = intByteIndex - p_Offset;
	  // A zero at p_Offset itself yields the empty string.
	  if (intLength <= 0) {
		  return "";
	  }

	  
	  //--- Normalerweise UTF-8 ---
	  try {
		  stringResult = new String(m_Data, 
	              p_Offset, 
	              intLength, 
			  	  "UTF-8");
	  }
	  catch (Exception e) {
		  return null;
	  }
	  
	  
	  //--- Fertig ---
	  return stringResult;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  

  /////////////////////////////////////////////////////////////////////////////////////
  // _IntegerArray:
  ///////////////////////////////////////////////////////////////////////////////////// 
  /**Fügt im Datencontainer in ein Bytearray das IntegerArray als Byte ein.Dabei werden nur die unteren 8 bits überschrieben.
   * 
   * 
   * @param p_IntegerArray
   * @param p_StartIndex
   * @param p_Length
   * @param p_Offset
   * @return = <0 bei Fehlern
   *           >=0 Anzahl der gespeicherten Array-Elemente
   */
  public int fillIntegerArray(int[] p_IntegerArray, int p_StartIndex, int p_Length, int p_Offset) {
	  // A null source, an offset outside m_Data or a negative length gives -1.
	  if (p_IntegerArray == null) {
		  return -1;
	  }
	  
	  if (p_Offset >= m_Data.length) {		//kein intValueCount(Anzahl der Values), irrelevant für das Feld
		  return -1;
	  }
	  
	  if (p_Length < 0) {
		  return -1;
	  }
	  
	  
	  //--- Anzahl bestimmen ---
	  int intValueCount = p_Length;
	  
	  // The count is limited to what remains of the source after p_StartIndex and to what remains
	  // of m_Data after p_Offset. Example: 600 values written at offset 126 are cut to 512.
	  if (p_StartIndex + p_Length > p_IntegerArray.length) {
		  intValueCount = p_IntegerArray.length - p_StartIndex;
	  }
	  
	  if (intValueCount > m_Data.length - p_Offset) {
		  intValueCount = m_Data.length - p_Offset;
	  }
	  
	  // Nothing to write returns 0, which is not an error.
	  if (intValueCount <= 0) {
		  return 0;
	  }
	  
	  
	  //--- Schreiben ---
	  for (int intValue = 0; intValue < intValueCount; intValue++) {
		  // Only the low 8 bits are kept, so 300 is stored as 44.
		  m_Data[p_Offset + intValue] = (byte)(p_IntegerArray[p_StartIndex + intValue] & 0xFF);
	  }
	  
	  
	  //--- Fertig ---
	  return intValueCount;
  }
  /////////////////////////////////////////////////////////////////////////////////////
  // _Root_Layer_Header:
  /////////////////////////////////////////////////////////////////////////////////////
  public void fillRoot_Layer_PreambleSize() {
	  // Bytes 0-1 hold the preamble size 16 in big-endian order.
	  m_Data[0] = 0;
	  m_Data[1] = 16;
  }
  
  /**
   * Bytes 2-3 hold a postamble size of zero.
   */
  public void fillRoot_Layer_PostambleSize() {
	  m_Data[2] = 0;
	  m_Data[3] = 0;
  }
  
  /**
   * Writes the 12-byte identifier at 4..15: nine ASCII characters followed by three zero bytes.
   */
  public void fillRoot_Layer_ACNPacketIdentifier() {
	  m_Data[4] = 'A';
	  m_Data[5] = 'S';
	  m_Data[6] = 'C';
	  m_Data[7] = '-';
	  m_Data[8] = 'E';
	  m_Data[9] = '1';
	  m_Data[10] = '.';
	  m_Data[11] = '1';
	  m_Data[12] = '7';
	  m_Data[13] = 0;
	  m_Data[14] = 0;
	  m_Data[15] = 0;
  }
  /**
   * Compares all 12 identifier bytes; any difference makes eventDataReceived return -1.
   */
  public boolean checkRoot_Layer_ACNPacketIdentifier() {
	  //--- Prüfen ---
	  if ((m_Data[4] & 0xFF) != 'A') {
		  return false;
	  }
	  if ((m_Data[5] & 0xFF) != 'S') {
		  return false;
	  }
	  if ((m_Data[6] & 0xFF) != 'C') {
		  return false;
	  }
	  if ((m_Data[7] & 0xFF) != '-') {
		  return false;
	  }
	  if ((m_Data[8] & 0xFF) != 'E') {
		  return false;
	  }
	  if ((m_Data[9] & 0xFF) != '1') {
		  return false;
	  }
	  if ((m_Data[10] & 0xFF) != '.') {
		  return false;
	  }
	  if ((m_Data[11] & 0xFF) != '1') {
		  return false;
	  }
	  if ((m_Data[12] & 0xFF) != '7') {
		  return false;
	  }
	  if ((m_Data[13] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[14] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[15] & 0xFF) != 0) {
		  return false;
	  }

	  //--- Fertig ---
	  return true;
  }
  ///////////////////////////////////////////////////////////////////////////////////// 

  
/////////////////////////////////////////////////////////////////////////////////////
// _Root_Layer_FlagsLength:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillRoot_Layer_FlagsLength(int p_Length) {
	  // Root flags/length at 16; the fill_Send methods pass the length counted from 16 to the end
	  // of the packet.
	  fill_FlagsLength(p_Length, 16);
  }
 
  public int getRoot_Layer_FlagsLength() {
	  // getPackageLength adds the 16 header bytes to this value to get the full packet size.
	  return get_FlagsLength(16);
  }
///////////////////////////////////////////////////////////////////////////////////// 
  
  
/////////////////////////////////////////////////////////////////////////////////////
// _Root_Layer_Vector:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillRoot_Layer_Vector() {
	  //--- VECTOR_ROOT_E131_DATA ---
	  m_Data[18] = 0;
	  m_Data[19] = 0;
	  m_Data[20] = 0;
	  // The vector is a 4-byte big-endian value at 18..21, so the value 4 sits in the last byte.
	  m_Data[21] = 4;
  }
  
  //--- check ---
  public boolean checkRoot_Layer_Vector() {
	  //--- VECTOR_ROOT_E131_DATA ---
	  if ((m_Data[18] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[19] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[20] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[21] & 0xFF) != 4) {
		  return false;
	  }

	  
	  //--- Fertig ---
	  return true;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  

/////////////////////////////////////////////////////////////////////////////////////
// _Root_Layer_CID:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillRoot_Layer_CID(String p_CID) {
	  // The string form writes at most 15 UTF-8 bytes into the 16-byte CID field at 22, because
	  // fill_String keeps the last byte for a zero.
	  fill_String(p_CID, 22, 16);
  }
  
/////////////////////////////////////////////////////////////////////////////////////
// _Root_Layer_CID:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillRoot_Layer_CID(byte[] p_CIDBytes) {
	  // A null array clears the CID field to zeros.
	  if (p_CIDBytes == null)  {
		  for (int intByteIndex = 22; intByteIndex < 22 + 16; intByteIndex++) {
			  m_Data[intByteIndex] = 0;
		  }
	  }
	  else {
		  int intLength = p_CIDBytes.length;
		  // Longer arrays are cut to 16 bytes; shorter ones are zero-padded to the end of the
		  // field at 37.
		  if (intLength > 16) {
			  intLength  = 16;
		  }
	  
		  System.arraycopy(p_CIDBytes, 
			  0, 
			  m_Data, 
			  22, 
			  intLength);
		  
		  for (int intByteIndex = 22 + intLength; intByteIndex < 22 + 16; intByteIndex++) {
			  m_Data[intByteIndex] = 0;
		  }
	  }
  }
  
  //--- get ---
  public byte[] getRoot_Layer_CID(byte[] p_CIDBytes) {
	  // The caller's array is reused only when it is exactly 16 bytes long; otherwise a new one is
	  // allocated, so callers must use the returned array.
	  if (p_CIDBytes == null 
		  || p_CIDBytes.length != 16) {
		  p_CIDBytes = new byte[16];
	  }
	  
	  System.arraycopy(m_Data, 
		  22, 
		  p_CIDBytes, 
		  0, 
		  16);
		  
	  
	  return p_CIDBytes;
  }
///////////////////////////////////////////////////////////////////////////////////// 

	
/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_FlagsLength:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFraming_Layer_FlagsLength(int p_Length) {
	  // Framing flags/length at 38, covering the framing layer and everything after it.
	  fill_FlagsLength(p_Length, 38);
  }
 
  public int getFraming_Layer_FlagsLength() {
	  return get_FlagsLength(38);
  }
///////////////////////////////////////////////////////////////////////////////////// 
  
  
/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_Vector:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFraming_Layer_Vector() {
	  //--- VECTOR_E131_DATA_PACKET ---
	  m_Data[40] = 0;
	  m_Data[41] = 0;
	  m_Data[42] = 0;
	  // A 4-byte big-endian vector at 40..43 with the value 2 in the last byte;
	  // checkFraming_Layer_Vector requires exactly this.
	  m_Data[43] = 2;
  }
  
  //--- check ---
  public boolean checkFraming_Layer_Vector() {
	  //--- VECTOR_E131_DATA_PACKET ---
	  if ((m_Data[40] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[41] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[42] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[43] & 0xFF) != 2) {
		  return false;
	  }
	  
	  //--- Fertig ---
	  return true;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  
  
/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_SourceName:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFraming_Layer_SourceName(String p_String) {
	  // The source name field spans 44..107, so up to 63 UTF-8 bytes plus a zero fit.
	  fill_String(p_String, 44, 64);
  }
  
  //--- get ---
  public String getFraming_Layer_SourceName() {
	  // For a name written by fillFraming_Layer_SourceName the terminating zero lies within the
	  // field.
	  return getString(44);
  }
///////////////////////////////////////////////////////////////////////////////////// 

/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_Priority:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFraming_Layer_Priority(Integer p_Priority) {
	  //--- Standard-Priorität ---
	  if (p_Priority == null) {
		  // A null priority becomes 100; the fill_Send methods always pass null, so built packets
		  // carry 100.
		  p_Priority = 100;
	  }
	  
	  // The priority is clamped to 0..200 before the single-byte write at 108.
	  if (p_Priority < 0) {
		  p_Priority = 0;
	  }
	  if (p_Priority > 200) {
		  p_Priority = 200;
	  }
	  
	  
	  //--- Schreiben ---
	  m_Data[108] = (byte)(p_Priority & 0xFF);
	 
  }
  
  //--- get ---
  public int getFraming_Layer_Priority() {
	  return m_Data[108] & 0xFF;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  

/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_Reserved:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFRaming_Layer_Reserved() {
	  m_Data[109] = 0;
	  m_Data[110] = 0;
  }
///////////////////////////////////////////////////////////////////////////////////// 
	

/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_SequenceNumber:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFraming_Layer_SequenceNumber(int p_SequenceNumber) {
	  // The sequence number is clamped, not wrapped: 256 is written as 255, not 0.
	  if (p_SequenceNumber < 0) {
		  p_SequenceNumber = 0;
	  }
	  if (p_SequenceNumber > 255) {
		  p_SequenceNumber = 255;
	  }
	  
	  
	  //--- Schreiben ---
	  m_Data[111] = (byte)(p_SequenceNumber & 0xFF);
  }
  
  //--- get ---
  public int getFraming_Layer_SequenceNumbery() {
	  return m_Data[111] & 0xFF;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  
  
/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_Options:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFraming_Layer_Options(byte p_Options) {
	  // The options byte at 112 is written as given; fill_Send_TerminateTransfer puts 64 there and
	  // fill_Send_DMXValues puts 0.
	  m_Data[112] = p_Options;
  }
  
  //--- get ---
  public byte getFraming_Layer_Options() {
	  return m_Data[112];
  }
///////////////////////////////////////////////////////////////////////////////////// 
 

/////////////////////////////////////////////////////////////////////////////////////
// _Framing_Layer_UniverseNumber:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillFraming_Layer_UniverseNumber(int p_UniverseNumber) {
	  // Values outside 1..65535 are written as 0 rather than clamped. Example: 70000 becomes 0,
	  // not 65535.
	  if (p_UniverseNumber < 1) {
		  p_UniverseNumber = 0;
	  }
	  if (p_UniverseNumber > 65535) {
		  p_UniverseNumber = 0;
	  }
	  
	  
	  //--- Schreiben ---
	  fill_Integer(p_UniverseNumber, 113);
  }
  
  //--- get ---
  public int getFraming_Layer_UniverseNumber() {
	  // Two-byte big-endian read at 113..114.
	  return get_Integer(113);
  }
///////////////////////////////////////////////////////////////////////////////////// 
   
  
/////////////////////////////////////////////////////////////////////////////////////
// _DMP_Layer_FlagsLength:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillDMP_Layer_FlagsLength(int p_Length) {
	  // DMP flags/length at 115; receiveDMP_Layer_Values uses the value read here to find the
	  // packet end.
	  fill_FlagsLength(p_Length, 115);
  }
 
  public int getDMP_Layer_FlagsLength() {
	  return get_FlagsLength(115);
  }
  ///////////////////////////////////////////////////////////////////////////////////// 
  
  
/////////////////////////////////////////////////////////////////////////////////////
// _DMP_Layer_Vector:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillDMP_Layer_Vector() {
	  //--- VECTOR_DMP_SET_PROPERTY ---
	  m_Data[117] = 2;
  }
  
  //--- check ---
  public boolean checkDMP_Layer_Vector() {
	  //--- VECTOR_DMP_SET_PROPERTY ---
	  if ((m_Data[117] & 0xFF) != 2) {
		  return false;
	  }
	  
	  
	  //--- Fertig ---
	  return true;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  
  
/////////////////////////////////////////////////////////////////////////////////////
// _DMP_Layer_AddressDataType:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillDMP_Layer_AddressDataType() {
	  // Single byte 0xA1 at 118; checkDMP_Layer_AddressDataType requires exactly this value.
	  m_Data[118] = (byte)0xA1;
  }
  
  //--- check ---
  public boolean checkDMP_Layer_AddressDataType() {
	  if ((m_Data[118] & 0xFF) != 0xA1) {
		  return false;
	  }
	  
	  
	  //--- Fertig ---
	  return true;
  }
///////////////////////////////////////////////////////////////////////////////////// 
 
  
/////////////////////////////////////////////////////////////////////////////////////
// _DMP_Layer_First_Property_Address:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillDMP_Layer_FirstPropertyAddress() {
	  // The first property address is two zero bytes at 119..120.
	  m_Data[119] = 0;
	  m_Data[120] = 0;
  }
  
  //--- check ---
  public boolean checkDMP_Layer_FirstPropertyAddress() {
	  if ((m_Data[119] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[120] & 0xFF) != 0) {
		  return false;
	  }
	  
	  
	  //--- Fertig ---
	  return true;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  

/////////////////////////////////////////////////////////////////////////////////////
// _DMP_Layer_AddressIncrement:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillDMP_Layer_AddressIncrement() {
	  // The address increment is the big-endian value 1 at 121..122.
	  m_Data[121] = 0;
	  m_Data[122] = 1;
  }
  
  //--- check ---
  public boolean checkDMP_Layer_AddressIncrement() {
	  if ((m_Data[121] & 0xFF) != 0) {
		  return false;
	  }
	  if ((m_Data[122] & 0xFF) != 1) {
		  return false;
	  }
	  
	  
	  //--- Fertig ---
	  return true;
  }
///////////////////////////////////////////////////////////////////////////////////// 
  

/////////////////////////////////////////////////////////////////////////////////////
// _DMP_Layer_PropertyValueCount:
///////////////////////////////////////////////////////////////////////////////////// 
  //--- fill ---
  public void fillDMP_Layer_PropertyValueCount(int p_ValueCount) {
	  // The property value count at 123..124 counts the start code plus the values, e.g. 513 for a
	  // full universe.
	  fill_Integer(p_ValueCount, 123);
  }
  
  //--- get ---
  public int getDMP_Layer_PropertyValueCount() {
	  return get_Integer(123);
  }
///////////////////////////////////////////////////////////////////////////////////// 
  
  
/////////////////////////////////////////////////////////////////////////////////////
// _DMP_Layer_DMXValues:
///////////////////////////////////////////////////////////////////////////////////// 
  public int fillDMP_Layer_DMXValues(int[] p_Values, int p_Length) {
	  //--- Prüfen ---
	  int intValueCount = 0;
	  
	  // The usable count is the array length capped at 512; a null or empty array gives 0.
	  if (p_Values == null) {
		  intValueCount = 0;
	  }
	  else if (p_Values.length <= 0) {
		  intValueCount = 0;
	  }
	  else if (p_Values.length > 512) {
		  intValueCount = 512;
	  }
	  else {
		  intValueCount = p_Values.length;
	  }
	  
	  if (p_Length < 0) {
		  p_Length = 0;
	  }
	  
	  // p_Length is clamped into 0..that count. Example: an array of 600 with p_Length 600 writes
	  // 512 values.
	  if (p_Length > intValueCount) {
		  p_Length = intValueCount;
	  }
	  
	  
	  //--- DMX512 Startcode ---
	  m_Data[125] = ACN_Direct_Data_Bytes.DMX512A_STARTCODE;
	  
	  
	  //--- ist intValueCount == 0 ---
	  if (p_Length <= 0) {
		  //--- Fertig ---
		  return 0;
	  }
	  
	  
	  //--- Schreiben ---
	  intValueCount = fillIntegerArray(p_Values, 0, p_Length, 126);
	  
	  
	  //--- Fertig ---
	  if (intValueCount < 0) {
		  // An error result from fillIntegerArray is reported as 0 values written.
		  return 0;
	  }
	  return intValueCount;
  }
  
  /**
   * Copies p_Length bytes from m_Data at p_Offset into p_DestIntegerArray at p_DestOffset as
   * unsigned values 0..255. The count is cut to what remains in m_Data and in the destination;
   * returns false when the destination is null, when p_DestOffset lies beyond it, or when nothing
   * is left to copy.
   */
  public boolean replace_IntegerArray(int[] p_DestIntegerArray, int p_DestOffset, int p_Offset, int p_Length) {
	  if (p_DestIntegerArray == null) {
		  return false;
	  }
	  
	  int intBytesToCopy = p_Length;
	  
	  if (intBytesToCopy > m_Data.length - p_Offset) {
		  intBytesToCopy = m_Data.length - p_Offset;
	  }
	  
	  //--- p_Length ---
	  if (p_DestOffset >= p_DestIntegerArray.length) {
		  return false;
	  }
	  
	  if (intBytesToCopy > p_DestIntegerArray.length - p_DestOffset) {
		  intBytesToCopy = p_DestIntegerArray.length - p_DestOffset;
	  }
	  
	  if (intBytesToCopy <= 0) {
		  return false;
	  }
	  
	  
	  //--- Schreiben ---
	  for (int intByte = 0; intByte < intBytesToCopy; intByte++) {
		  // Masking with 0xFF turns the signed byte into 0..255, so a stored 0xFF reads as 255,
		  // not -1.
		  p_DestIntegerArray[intByte + p_DestOffset] =  m_Data[p_Offset + intByte] & 0xFF;
	  }

	  
	  //--- Fertig ---
	  return true;

  }
  /////////////////////////////////////////////////////////////////////////////////////
  // Send DMX Values:
  ///////////////////////////////////////////////////////////////////////////////////// 
  public boolean fill_Send_DMXValues(
		  int p_SequenceNumber, 
		  byte[] p_CID, 
		  String p_SourceName, 
		  int p_UniverseNumber, 
		  int[] p_Values, 
		  int p_Length) {
	  // Writes every fixed field, then the values, and only then the lengths, since each length
	  // depends on the value count; the field writes touch separate offsets, so their order among
	  // themselves does not matter.
	  fillRoot_Layer_ACNPacketIdentifier();
	  fillRoot_Layer_CID(p_CID);
	  fillRoot_Layer_PostambleSize();
	  fillRoot_Layer_PreambleSize();
	  fillRoot_Layer_Vector();
	  
	  
	  fillFRaming_Layer_Reserved();
	  fillFraming_Layer_Options((byte)0);
	  fillFraming_Layer_Priority(null);
	  fillFraming_Layer_SequenceNumber(p_SequenceNumber);
	  fillFraming_Layer_SourceName(p_SourceName);
	  fillFraming_Layer_UniverseNumber(p_UniverseNumber);
	  fillFraming_Layer_Vector();
	  
	  
	  fillDMP_Layer_AddressDataType();
	  fillDMP_Layer_AddressIncrement();
	  fillDMP_Layer_FirstPropertyAddress();
	  fillDMP_Layer_Vector();
	  
	  
	  //--- DMX-Werte schreiben ---
	  int intValuesFilled = fillDMP_Layer_DMXValues(p_Values, p_Length);
	  if (intValuesFilled < 0) {
		  return false;
	  }
	  
	  
	  //--- Countspeichern ---
	  int intLength = intValuesFilled + 1;		//--- inkl. Startcode ---
	  // The lengths are built from the inside out. Example for 512 values: count 513, DMP length
	  // 523, framing length 600, root length 622, giving a 638-byte packet from getPackageLength.
	  fillDMP_Layer_PropertyValueCount(intLength);
	  intLength = intLength + s_Size_DMPLayer_Header;
	  fillDMP_Layer_FlagsLength(intLength);
	  
	  intLength = intLength + s_Size_FramingLayer;
	  fillFraming_Layer_FlagsLength(intLength);
	  
	  // The root length covers the 22 root body bytes but not the 16 header bytes, which
	  // getPackageLength adds back.
	  intLength = intLength + s_Size_RootLayer_Body;
	  fillRoot_Layer_FlagsLength(intLength);
	  
	  
	  //--- Fertig ---
	  m_IsFilled = true;
	  
	  return true;
  }
/////////////////////////////////////////////////////////////////////////////////////
// Terminate Transfer:
///////////////////////////////////////////////////////////////////////////////////// 
  public boolean fill_Send_TerminateTransfer(
		  int p_SequenceNumber, 
		  byte[] p_CID, 
		  String p_SourceName, 
		  int p_UniverseNumber) {
	  
	  // Same layout as fill_Send_DMXValues but with no DMX values: only the start code is written,
	  // and the options byte is 64.
	  fillRoot_Layer_ACNPacketIdentifier();
	  fillRoot_Layer_CID(p_CID);
	  fillRoot_Layer_PostambleSize();
	  fillRoot_Layer_PreambleSize();
	  fillRoot_Layer_Vector();
	  
	  
	  fillFRaming_Layer_Reserved();
	  fillFraming_Layer_Options((byte)64);		//Stream Terminated
	  fillFraming_Layer_Priority(null);
	  fillFraming_Layer_SequenceNumber(p_SequenceNumber);
	  fillFraming_Layer_SourceName(p_SourceName);
	  fillFraming_Layer_UniverseNumber(p_UniverseNumber);
	  fillFraming_Layer_Vector();
	  
	  
	  fillDMP_Layer_AddressDataType();
	  fillDMP_Layer_AddressIncrement();
	  fillDMP_Layer_FirstPropertyAddress();
	  fillDMP_Layer_Vector();
	  
	  
	  //--- Keine DMX-Werte ---
	  int intValuesFilled = fillDMP_Layer_DMXValues(null, 0);
	  if (intValuesFilled < 0) {
		  return false;
	  }
	  
	  
	  //--- Countspeichern ---
	  int intLength = intValuesFilled + 1;		//--- inkl. Startcode ---
	  // Example: count 1, DMP length 11, framing length 88, root length 110, so the packet is 126
	  // bytes and ends right after the start code.
	  fillDMP_Layer_PropertyValueCount(intLength);
	  intLength = intLength + s_Size_DMPLayer_Header;
	  fillDMP_Layer_FlagsLength(intLength);
	  
	  intLength = intLength + s_Size_FramingLayer;
	  fillFraming_Layer_FlagsLength(intLength);
	  
	  intLength = intLength + s_Size_RootLayer_Body;
	  fillRoot_Layer_FlagsLength(intLength);
	  
	  
	  //--- Fertig ---
	  m_IsFilled = true;
	  
	  return true;
  }
  
  /////////////////////////////////////////////////////////////////////////////////////
  // getPackage*

  ///////////////////////////////////////////////////////////////////////////////////// 
  public int getPackageLength() {
	  //--- Prüfen ---
	  if (!m_IsFilled) {
		  // Returns -1 until a packet has been built or received.
		  return -1;
	  }

	  
	  //--- Berechnen ---
	  int intLength = getRoot_Layer_FlagsLength();
	  // Root length plus the 16-byte header; for a received packet this is the length declared in
	  // the packet, not the number of bytes copied.
	  intLength = intLength + s_Size_RootLayer_Header;
	  	  
	  
	  //--- Fertig ---
	  return intLength;
  }
  
  
  //Erstellt/ Kopiert das benutzte Byte Array
  public byte[] createPackageArray() {
	  //--- Length ---
	  int intSize = getPackageLength();
	  
	  
	  //--- Array ---
	  if (intSize == MAX_ACN_1_31_PACKAGESIZE) {
		  // A full-size packet returns m_Data itself without copying, so later changes to this
		  // instance, including refresh after pooling, show up in that array.
		  m_PackageArray = m_Data;
	  }
	  
	  else {
		  // Smaller packets are copied into m_PackageArray, which is reallocated only when the
		  // size changes, so the next call of the same size overwrites the array returned before.
		  // Call this only once isFilled is true; otherwise the size is -1 and the allocation
		  // throws.
		  if (m_PackageArray == null 
			  || m_PackageArray.length != intSize) {
			  m_PackageArray = new byte[intSize];
		  }
		  
		  System.arraycopy(m_Data, 
			  0, 
			  m_PackageArray, 
			  0, 
			  intSize);
	  }
	  

	  

	  //--- FErtig ---
	  return m_PackageArray;
  }
}
