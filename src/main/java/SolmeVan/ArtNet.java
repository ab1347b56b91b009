package SolmeVan;

import java.nio.charset.Charset;

/**
 *	Entry point for parsing received ArtNet packages
 */
public class ArtNet 
{
	public static final int PROTOCOLREVISION = 14;
	
	public static int ArtNetRefreshTime = 2700;
	/**
	 * International charset for ArtNet
	 */
	public static Charset s_ArtNetCharset = Charset.forName("UTF-8");

	/**
	 * The string for the error-pdu "Wrong Preamble"
	 */
	public static String ERRORSTRING_WRONGPREAMBLE = "Wrong Preamble";
	
	
	/**
	 * Called when an ArtNet package is received
	 * This method has only to create a op-object and return it
	 * @param p_ArtNetData_Bytes The Data which was received
	 * @return The op-element this data represents. If the data does not identify a valid op-element, null is returned
	 */

	public static ArtNet_Op eventReceived(ArtNetData_Bytes p_ArtNetData_Bytes)
	{
		// A null buffer gives null, the same result as any packet that cannot be parsed.
		if(p_ArtNetData_Bytes == null)
			return null;
		
		ArtNet_Header o_ArtNet_Header = null;
		ArtNet_Op o_ArtNet_Op = null;
				
		// The header is read first because its validity and op code decide which op object, if
		// any, is built.
		o_ArtNet_Header = ArtNet_Header.getFromPool(p_ArtNetData_Bytes);
		
		if(!o_ArtNet_Header.getValid())
			return null;
		
		switch(o_ArtNet_Header.getOpCode())
		{
			case ArtNet_Op_ArtPoll.OP_CODE:
				o_ArtNet_Op = ArtNet_Op_ArtPoll.getFromPool(o_ArtNet_Header, p_ArtNetData_Bytes);
				break;
			
			case ArtNet_Op_ArtPollReply.OP_CODE:
				o_ArtNet_Op = ArtNet_Op_ArtPollReply.getFromPool(o_ArtNet_Header, p_ArtNetData_Bytes);
				break;
				
			case ArtNet_Op_ArtDMX.OP_CODE:
				o_ArtNet_Op = ArtNet_Op_ArtDMX.getFromPool(o_ArtNet_Header, p_ArtNetData_Bytes);
				break;

			case ArtNet_Op_ArtAddress.OP_CODE:
				o_ArtNet_Op = ArtNet_Op_ArtAddress.getFromPool(o_ArtNet_Header, p_ArtNetData_Bytes);
				break;
	
			case ArtNet_Op_ArtIPProg.OP_CODE:
				o_ArtNet_Op = ArtNet_Op_ArtIPProg.getFromPool(o_ArtNet_Header, p_ArtNetData_Bytes);
				break;
				
			case ArtNet_Op_ArtIPProgReply.OP_CODE:
				o_ArtNet_Op = ArtNet_Op_ArtIPProgReply.getFromPool(o_ArtNet_Header, p_ArtNetData_Bytes);
				break;
							
			// Unknown op codes give null rather than an error.
			default:
				o_ArtNet_Op = null;
				break;
				
		}
		
		// An op object whose own parse failed is dropped here, so callers only ever get null or a
		// valid op.
		if(o_ArtNet_Op != null && o_ArtNet_Op.getValid())
			return o_ArtNet_Op;
		
		return null;
		
	}
	
	public void setError(ArtNetData_Interface p_ArtNetData_Interface, String p_ErrorCause)
	{
		
	}

	
	
}
