package EvmeVik;

/** List of methods for sending and receiving for a stored structure in an ACN_PDU
 * For receiving, the methods resetReceive and eventDataReceived must be called<br>
 * For sending first fillByteArray
 */
public interface ACNData_Interface
{
	/** Returns the parent ACN_PDU<br>
	 *  Caution must be taken, which PDU is requested and which is set!!
	 *  @return Parent ACN_PDU (or null)
	 */
	public ACN_PDU getParentACN_PDU();

	/** Returns the ACN_PDU of this object<br>
	 *  Caution must be taken, which PDU is requested and which is set!!
	 *  @return ACN_PDU (or null)
	 */
	public ACN_PDU getACN_PDU();
	
	/** Returns the next ACNData object in the hierarchy, following the given one<br>
	 *  If p_ACNData_Interface==null, the search is started from the beginning<br>
	 *  @param p_ACNData_Interface The last found object (or null for starting search)
	 *  @return Found ACNData object (or null, if nothing is found)
	 */
	public ACNData_Interface getACNDataHeritage(ACNData_Interface p_ACNData_Interface);


	/** Returns the next PDU_Vector indifferently of nest height and ACN_PDU-upper levels<br>
	 *  - if not found, returns null
	 *  @param p_ACNData_Interface an ACNData-Object to start (usually a ACN_PDU)
	 *  @return found PDU_Vector
	 */
	public ACN_PDU.PDU_Vector getPDUVectorHeritage(ACNData_Interface p_ACNData_Interface);


	/** Returns the next PDU_Header indifferently of nest height and ACN_PDU-upper levels<br>
	 *  - if not found, returns null
	 *  @param p_ACNData_Interface an ACNData-Object to start (usually a ACN_PDU)
	 *  @return found PDU_Header
	 */
	public ACN_PDU.PDU_Header getPDUHeaderHeritage(ACNData_Interface p_ACNData_Interface);


	/** Adds an ACNData object to the vector level
	 * @param p_ACNData ACNData object which will be added to this PDU */
	public void addACNData(ACNData_Interface p_ACNData);
	/** Removes an ACNData object for the vector level
	 * @param p_ACNData ACNData object which will be removed from this PDU */
	public void removeACNData(ACNData_Interface p_ACNData);
	
	/** Setting the parent ACNData object
	 * @param p_ParentACNData The next hierarchy level up to the root / tree top */
	public void setParentACNData(ACNData_Interface p_ParentACNData);
	/** Getting the parent ACNData object
	 * @return The next hierarchy level up to the root / tree top */
	public ACNData_Interface getParentACNData();
	
	
	/** Creates the according ACN layer for the nested structure
	 *   or returns null if there is deepest layer
	 * @return the next layer or null
	 */
	public ACNLayer_Interface createNextACNLayer();
	
	/** Returns the ACNLayer of the according ACN_PDU object
	 * @return ACNLayer object of according ACN layer */
	public ACNLayer_Interface getACNLayer();
	
	/** Called if the class of that listener receives data
	 * @param p_Data raw input data
	 * @param p_Offset actual offset in data to start the receiving (will be correlated internally by the regarding class)
	 * @param p_Length length of incoming data array
	 * @param p_Position position in receiving data (also if this package is again 'provoked' by another call)
	 * @return offset in output data
	 */
	public int eventDataReceived(byte[] p_Data, int p_Offset, int p_Length, int p_Position);

	/** Returns if the according receive is received yet
	 * @return received or not
	 */
	public boolean isReceived();
	
	/** Allows a repeated receiving of the same instance<br>
	 *  For receiving is has to be called allways
	 */
	public void resetReceive();

	/** Sets an error, and sends a short error cause..<br>
	 *  For analyzing further ACNData_Interface and its area List must be cycled<br>
	 *  @param p_ACNData_Interface A leaf-node of ACN_PDU's tree (or null)
	 *  @param p_ACN_PDU Actual ACN_PDU (or null)
	 *  @param p_ErrorCause Short reason for the error	 
	 */
	public void setError(ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause);
	
	/** Needed for error granulation and deleting destroyed payload */
	public void close();
	
	/** For sending fills and returns a byte array
	 *  @param p_ByteArray Byte array to be filled
	 *  @param p_Offset Offset of according position in byte array
	 *  @param p_Position position in filling data
	 *  @return Actual offset in byte array */
	public int fillByteArray(byte[] p_ByteArray, int p_Offset, int p_Position);

	/** For sending is has to be called allways after filling
	 *  @return filled or not */
	public boolean isFilled();
	
	/** Allows a repeated filling of the same instance
	 *  For sending is has to be called allways<br>
	 *  Doesn't act recursive, only direct content, not for nested ACNData_Interface-objects */
	public void resetFilled();
	
	/** Sets this object to being discarded
	 *  @param p_Discarded discarded or not */
	public void setDiscarded(boolean p_Discarded);

	/** Calculates the size needed for filling this structure and all its nested structures
	 *  @return the whole size needed for this class and all nested classes */
	public int calculateSize();
}
