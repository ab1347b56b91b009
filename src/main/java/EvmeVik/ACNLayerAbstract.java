/*
 * Base for ACN layer descriptions: it keeps a closed flag so the body of close runs only once, and
 * leaves sizes and data creation to subclasses. Errors are reported by printing the simple class
 * names of the given PDU and data object, followed by the cause, to standard output.
 */
package EvmeVik;

/** Properties of a specific ACN layer */
public abstract class ACNLayerAbstract implements ACNLayer_Interface
{
	// ------------------------------------------------ Members
	/** Is object closed */
	protected boolean m_IsClosed;
	
	// ------------------------------------------------ Constructor
	/** Inits object */
	public ACNLayerAbstract()
	{
		initMembers();
		initMembersFurther();
	}
	
	/** Init primitive type members */
	private void initMembers()
	{
		// --- Initialize state
		m_IsClosed = false;
	}

	/** Init extended members */
	private void initMembersFurther()
	{
	}
	
	// ------------------------------------------------ Methods
	@Override
	public void close()
	{
		// A repeated close returns early, and the flag never goes back to false.
		if(m_IsClosed)
		{
			return;
		}
		m_IsClosed = true;
	}

	@Override
	public abstract int getACN_Vector_Size();
	
	@Override
	public abstract int getACN_PDU_HeaderSize();

	@Override
	public abstract int getACN_PDU_HeaderLengthBytesCount();

	@Override
	public abstract ACNData_Interface createACNData(ACN_PDU p_ACN_PDU);

	@Override
	public void setError(ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause)
	{
		// Empty strings stand in for null arguments, so the separators stay: with both null the
		// line reads " Error:" followed by three spaces and the cause.
		String stringACNData_Interface = "";
		String stringACN_PDU = "";
		if(p_ACNData_Interface != null)
		{
			stringACNData_Interface = p_ACNData_Interface.getClass().getSimpleName();
		}
		if(p_ACN_PDU != null)
		{
			stringACN_PDU = p_ACN_PDU.getClass().getSimpleName();
		}
		System.out.println(" Error: " + stringACN_PDU + " " + stringACNData_Interface + " " + p_ErrorCause);
	}
}
