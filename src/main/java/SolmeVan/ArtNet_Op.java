/*
 * Abstract base for one Art-Net operation, holding its OpCode, its size, the ArtNetData_Bytes
 * buffer for the packet, and an optional ArtNet_Header. One constructor and refresh pair wraps a
 * buffer that already holds received data; the other takes a pooled buffer of a given size for
 * building a packet. Subclasses supply the encoded bytes through getSendDataBytes. close releases
 * the header and the buffer once.
 */
package SolmeVan;

abstract public class ArtNet_Op
{
    protected boolean m_Closed;
    protected ArtNet_Header m_ArtNet_Header;
    protected int m_OpCode;
    protected int m_Size;
    protected boolean m_Changed;
    protected boolean m_Valid;
    protected ArtNetData_Bytes m_ArtNetData_Bytes;


    public ArtNet_Op(int p_OpCode, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        super();

        initMembers();

        m_OpCode = p_OpCode;

        // A null buffer leaves the op invalid, with size 0 and no buffer.
        if (p_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            m_Size = 0;
        }
        else
        {
            m_ArtNetData_Bytes = p_ArtNetData_Bytes;
            m_Size = p_ArtNetData_Bytes.getSize();
        }
    }


    public void refresh(int p_OpCode, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        initMembers();

        m_OpCode = p_OpCode;

        if (p_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            m_Size = 0;
        }
        else
        {
            m_ArtNetData_Bytes = p_ArtNetData_Bytes;
            m_Size = p_ArtNetData_Bytes.getSize();
        }
    }


    public ArtNet_Op(int p_OpCode, int p_Size)
    {
        super();

        initMembers();

        m_OpCode = p_OpCode;
        m_Size = p_Size;

        // The op does not own fixed storage; it requests a pooled buffer of p_Size bytes, which
        // close later releases.
        m_ArtNetData_Bytes = ArtNetData_Bytes.getPoolArtNetData_Bytes(m_Size);
    }


    public void refresh(int p_OpCode, int p_Size)
    {
        initMembers();

        m_OpCode = p_OpCode;

        m_Size = p_Size;

        m_ArtNetData_Bytes = ArtNetData_Bytes.getPoolArtNetData_Bytes(m_Size);
    }


    public ArtNetData_Bytes getArtNetData_Bytes()
    {
        return (m_ArtNetData_Bytes);
    }


    abstract public byte[] getSendDataBytes();


    private void initMembers()
    {
        m_Closed = false;
        m_Valid = false;
        // Every new or refreshed op starts invalid and marked as changed.
        m_Changed = true;
    }


    public void close()
    {
        if (m_Closed == true)
        {
            return;
        }

        // Set first, so repeated close calls release the header and buffer only once; both
        // references are then nulled, so later getters return null.
        m_Closed = true;

        if (m_ArtNet_Header != null)
        {
            m_ArtNet_Header.close();
            m_ArtNet_Header = null;
        }

        if (m_ArtNetData_Bytes != null)
        {
            m_ArtNetData_Bytes.close();
            m_ArtNetData_Bytes = null;
        }
    }


    public ArtNet_Header getArtNet_Header()
    {
        return (m_ArtNet_Header);
    }


    public int getOpCode()
    {
        return (m_OpCode);
    }


    public boolean getValid()
    {
        return (m_Valid);
    }
}
