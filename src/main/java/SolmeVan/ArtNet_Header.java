/*
 * Reads and writes the 10-byte Art-Net header: an 8-byte ID field holding s_ArtNetID, followed by
 * a 16-bit OpCode. When built from received ArtNetData_Bytes, it checks the ID, extracts the
 * OpCode and sets m_Valid. When built from an ArtNet_Op, it writes the ID and the op's OpCode into
 * the start of the op's own buffer. Instances are recycled through a static pool: getFromPool
 * reuses the most recently returned header through refresh, and close returns a header to the pool
 * once.
 */
package SolmeVan;

import java.util.ArrayList;

public class ArtNet_Header
{
    public static final int SIZE = 10;
    public static String s_ArtNetID = "Art-Net";

    /**
     * Both getFromPool overloads and addToPool take this lock, so the shared pool can be used from
     * several threads.
     */
    public static final Object s_SyncPool = new Object();
    public static ArrayList<ArtNet_Header> s_Pool = new ArrayList<ArtNet_Header>();

    protected boolean m_Closed;
    protected int m_OpCode;
    protected ArtNet_Op m_ArtNet_Op;
    protected boolean m_Valid;


    public static ArtNet_Header getFromPool(ArtNet_Op p_ArtNet_Op)
    {
        ArtNet_Header o_ArtNet_Header;

        synchronized (s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                // The last entry is taken, so the most recently pooled header is reused first, and
                // removing from the end avoids shifting the list.
                o_ArtNet_Header = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                // refresh runs initMembers, which clears m_Closed, so a reused header can later be
                // closed and pooled again.
                o_ArtNet_Header.refresh(p_ArtNet_Op);
            }
            else
            {
                o_ArtNet_Header = new ArtNet_Header(p_ArtNet_Op);
            }
        }


        return (o_ArtNet_Header);
    }


    public static ArtNet_Header getFromPool(ArtNetData_Bytes p_ArtNetDataBytes)
    {
        ArtNet_Header o_ArtNet_Header;

        synchronized (s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                o_ArtNet_Header = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Header.refresh(p_ArtNetDataBytes);
            }
            else
            {
                o_ArtNet_Header = new ArtNet_Header(p_ArtNetDataBytes);
            }
        }

        return (o_ArtNet_Header);
    }


    /**
     * Adds without checking for duplicates; the m_Closed flag in close is what stops one header
     * from being pooled twice.
     */
    public static void addToPool(ArtNet_Header p_ArtNet_Header)
    {
        if (p_ArtNet_Header == null)
        {
            return;
        }

        synchronized (s_SyncPool)
        {
            s_Pool.add(p_ArtNet_Header);
        }
    }


    private void initMembers()
    {
        m_Closed = false;

        m_Valid = false;
        m_OpCode = 0;
        m_ArtNet_Op = null;
    }


    public ArtNet_Header(ArtNetData_Bytes p_ArtNetDataBytes)
    {
        super();

        initMembers();

        m_Valid = received(p_ArtNetDataBytes);
    }


    public void refresh(ArtNetData_Bytes p_ArtNetDataBytes)
    {
        initMembers();

        m_Valid = received(p_ArtNetDataBytes);
    }


    public void close()
    {
        if (m_Closed == true)
        {
            return;
        }

        // Set before pooling, so a second close returns early instead of adding the same instance
        // again.
        m_Closed = true;

        addToPool(this);
    }


    private boolean received(ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        String stringArtNetID;

        if (p_ArtNetData_Bytes == null)
        {
            return (false);
        }

        // Fewer than SIZE bytes cannot hold both the ID and the OpCode.
        if (p_ArtNetData_Bytes.getSize() < SIZE)
        {
            return (false);
        }

        int intOffset = 0;
        try
        {
            // The ID field is 8 bytes wide, and the text read from it must match s_ArtNetID in
            // both length and content.
            stringArtNetID = p_ArtNetData_Bytes.getString(intOffset, 8);
            if (stringArtNetID == null)
            {
                m_Valid = false;
                return (m_Valid);
            }

            if (stringArtNetID.length() != s_ArtNetID.length())
            {
                m_Valid = false;
                return (m_Valid);
            }

            if (s_ArtNetID.equals(stringArtNetID) == false)
            {
                m_Valid = false;
                return (m_Valid);
            }

            intOffset += 8;

            // The OpCode follows the ID at byte 8 and is read through getInt16; intOffset then
            // reaches 10, which equals SIZE.
            m_OpCode = p_ArtNetData_Bytes.getInt16(intOffset);
            intOffset += 2;

            m_Valid = true;
        }
        catch (Exception e)
        {
            // Any exception from the buffer reads is turned into an invalid header instead of
            // being passed on.
            m_Valid = false;
        }

        return (m_Valid);
    }


    public boolean getValid()
    {
        return (m_Valid);
    }


    public int getOpCode()
    {
        return (m_OpCode);
    }


    public void setArtNet_Op(ArtNet_Op p_ArtNet_Op)
    {
        m_ArtNet_Op = p_ArtNet_Op;
    }


    public ArtNet_Op getArtNet_Op()
    {
        return (m_ArtNet_Op);
    }


    /**
     * p_ArtNet_Op must not be null, because getOpCode is called on it without a check; the header
     * then writes itself into that op's buffer.
     */
    public ArtNet_Header(ArtNet_Op p_ArtNet_Op)
    {
        super();

        initMembers();

        m_ArtNet_Op = p_ArtNet_Op;

        m_OpCode = p_ArtNet_Op.getOpCode();

        fillArtNetData_Bytes();
    }


    public void refresh(ArtNet_Op p_ArtNet_Op)
    {
        initMembers();

        m_ArtNet_Op = p_ArtNet_Op;

        m_OpCode = p_ArtNet_Op.getOpCode();

        fillArtNetData_Bytes();
    }


    public boolean fillArtNetData_Bytes()
    {
        if (m_ArtNet_Op == null)
        {
            return (false);
        }

        ArtNetData_Bytes o_ArtNetData_Bytes;

        int intOffset = 0;
        try
        {
            o_ArtNetData_Bytes = m_ArtNet_Op.getArtNetData_Bytes();

            // The ID is written into 8 bytes at offset 0, and the offset then advances by the
            // count setString returns, so the OpCode lands right after the ID field.
            intOffset += o_ArtNetData_Bytes.setString(s_ArtNetID, intOffset, 8);

            intOffset += o_ArtNetData_Bytes.setInt16(m_OpCode, intOffset);

            m_Valid = true;
        }
        catch (Exception e)
        {
            // A null buffer from the op raises a NullPointerException in the try block, so the
            // header is marked invalid instead of failing.
            m_Valid = false;
        }

        return (m_Valid);
    }
}
