package SolmeVan;

import EvmeVik.ACNLayer_Interface;
import EvmeVik.ACN_PDU;

/**
 * This interface defines the methods for the data handling of ArtNet bytes and objects
 */

public interface ArtNetData_Interface
{
	/**
	 * Called when a child was created as heritage of this node. 
	 * @param p_HeritageNode - The created heritage
	 * @return The object, to which the heritage with the data belong. May be this or a child or null, if the header is invalid
	 */
	public ArtNetData_Interface getACNDataHeritage(ArtNetData_Interface p_HeritageNode);
	
	/**
	 * Add the given object as a child-heritage. 
	 * @param p_HeritageNode - The heritage to add
	 */
	public void addACNData(ArtNetData_Interface p_HeritageNode);
	
	/**
	 * Removes the given child-heritage
	 * @param p_HeritageNode The heritage to remove
	 */
	public void removeACNData(ArtNetData_Interface p_HeritageNode);
	
	/**
	 * Set the parent data (heritage) of this data
	 * @param p_ArtNetData The parent node of this data
	 */
	public void setParentACNData(ArtNetData_Interface p_ArtNetData);

	/**
	 * Returns the parent logical level data
	 * @return The parent logical level data
	 */
	public ArtNetData_Interface getParentArtNetData();
	
	/**
	 * Returns a new instance of the next logical level data
	 * @return A new empty instance of level data
	 */
	public ACNLayer_Interface createNextArtNetLayer();
	/**
	 * Returns the instance of the next logical level data
	 * @return The instance of the level data
	 */
	public ACNLayer_Interface getArtNetLayer();
	
	/**
	 * Called when data is received
	 * If the datanode hasnt all data, it will only add what it has
	 * @param p_Data The buffer where the data is written to
	 * @param p_Offset Offset in p_Data where the received data begins
	 * @param p_NewReadCount The number of new received bytes
	 * @param p_ReadoffsetOldLayer after reading at the given layer, the read offset of the next layer is given back
	 * 
	 * @return The new offset in p_Data where this layer has fully read its value
	 */
	public int eventDataReceived(byte[] p_Data, int p_Offset, int p_NewReadCount, int p_ReadoffsetOldLayer);
	
	/**
	 * Receive-side state that pairs with eventDataReceived, which returns the offset where this
	 * layer stopped reading.
	 */
	public boolean isReceived();
	
	public void resetReceive();
	
	/**
	 * Besides the cause text, this takes the child node where the error arose and the error PDU.
	 */
	public void setError(ArtNetData_Interface p_HeritageNode, ACN_PDU p_PDUError, String p_ErrorCause);

	/**
	 * Cleans up all members and adds this data into the pools again
	 */
	public void close();

	/**
	 * Fills the given array with the bytes from this element
	 * @param p_ByteArray the byte array to fill with the bytes of this elment
	 * @param p_Offset the offset in the byte array where to start the copy
	 * @param p_EstBytesToFill The number of estimates prepared bytes in the bytearray
	 * 
	 * @return the new offset, after the fill is finished
	 */
	public int fillByteArray(byte[] p_ByteArray, int p_Offset, int p_EstBytesToFill);

	/**
	 * Fill-side state that pairs with fillByteArray, which returns the offset after the bytes
	 * written.
	 */
	public boolean isFilled();
	/**
	 * Clears the fill state so fillByteArray can write this element's bytes again from the start.
	 */
	public void resetFilled();
	
	/**
	 * Set if this data has been discarded
	 * @param p_Discarded true if the data has been discarded
	 */
	public void setDiscarded(boolean p_Discarded);
	
	/**
	 * Returns the size of this layer data: Header + Children and their children
	 * @return The size in bytes
	 */
	public int calculateSize();
	

}
