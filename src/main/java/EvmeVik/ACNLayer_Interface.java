package EvmeVik;

/** Common properties of a specific ACN layer */
public interface ACNLayer_Interface
{
	// ------------------------------------------------ Methods
	/** For the nested PDU root node the byte size is returned (usually much smaller than instance size, because
	 *  only header relevant information is stored on this layer<br>
	 *  Must be get directly from the layer of the ACN_PDU of this ACNDAta-Object, it's parent node
	 * @return Size of ACN_PDU header */
	public int getACN_PDU_HeaderSize();
	
	/** For the nested PDU root node the byte count of the header length field is returned<br>
	 *  Must be get directly from the layer of the ACN_PDU of this ACNDAta-Object, it's parent node
	 * @return Byte count of the ACN_PDU header length */
	public int getACN_PDU_HeaderLengthBytesCount();
	
	/** Returns the vector size in bytes for this layer
	 * @return size of the byte field for storing in this vector as one part */
	public int getACN_Vector_Size();
	
	/** Creates the ACNData object of this layer for the given ACN_PDU
	 * @param p_ACN_PDU ACN_PDU object derived from level of act layer needed for proper structural classes
	 * @return The created ACNData object
	 */
	public ACNData_Interface createACNData(ACN_PDU p_ACN_PDU);
	
	/** Closing this instance<br>
	 *  Restore state, from which this class was created */
	public void close();
	
	/** Sets an error, and sends a short error cause.<br>
	 *  For analyzing further ACNData_Interface and its area List must be cycled
	 *  @param p_ACNData_Interface A leaf-node of ACN_PDU's tree (or null)
	 *  @param p_ACN_PDU Actual ACN_PDU (or null)
	 *  @param p_ErrorCause Short reason for the error
	 */
	public void setError(ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause);
}
