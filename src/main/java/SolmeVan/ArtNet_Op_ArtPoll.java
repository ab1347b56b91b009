/*
 * Holds a poll packet whose 4-byte body after the shared header carries a protocol revision, a
 * TalkToMe byte and a priority byte. Instances are recycled through a static last-in first-out
 * pool guarded by s_SyncPool: getFromPool refreshes a pooled object or builds a new one, and close
 * hands it back. The two-argument path parses a received buffer through received, and the
 * no-argument path starts from defaults with a header from the header pool. Setters raise
 * m_Changed only on a real change, and getSendDataBytes rewrites the body only while that flag is
 * set.
 */
package SolmeVan;

import java.util.ArrayList;

public class ArtNet_Op_ArtPoll extends ArtNet_Op
{
    // constance
    public static final int OP_SIZE = 4;
    public static final int OP_CODE = 8192;
        
    //pooling
    public static final Object s_SyncPool = new Object();		//syncing of s_Pool
    /**
     * Idle instances, reused last-in first-out; access them only while holding s_SyncPool.
     */
    public static ArrayList<ArtNet_Op_ArtPoll> s_Pool = new ArrayList<>();
    /**
     * Refreshes the popped instance while still holding the lock, so two threads never receive the
     * same object; an empty pool yields a new outgoing poll.
     */
    public static ArtNet_Op_ArtPoll getFromPool()
    {
        ArtNet_Op_ArtPoll o_ArtNet_Op_ArtPoll;
        synchronized(s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                o_ArtNet_Op_ArtPoll = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtPoll.refresh();
            }
            else
            {
                o_ArtNet_Op_ArtPoll = new ArtNet_Op_ArtPoll();
            }
        }
        return o_ArtNet_Op_ArtPoll;
    }
    /**
     * Same pop-or-create path for a received buffer; the validity of the result comes from
     * received.
     */
    public static ArtNet_Op_ArtPoll getFromPool(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        ArtNet_Op_ArtPoll o_ArtNet_Op_ArtPoll;
        synchronized(s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                o_ArtNet_Op_ArtPoll = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtPoll.refresh(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
            else
            {
                o_ArtNet_Op_ArtPoll = new ArtNet_Op_ArtPoll(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
        }
        return o_ArtNet_Op_ArtPoll;
    }
    /**
     * Null is ignored; adding the same object twice is prevented only by close returning early on
     * a second call.
     */
    public static void addToPool(ArtNet_Op_ArtPoll p_ArtNet_Op_ArtPoll)
    {
        if (p_ArtNet_Op_ArtPoll == null)
        {
            return;
        }
        synchronized(s_SyncPool)
        {
            s_Pool.add(p_ArtNet_Op_ArtPoll);
        }
    }
    
    //methodes
    private void initMembers()
    {
        // Defaults for an outgoing poll; Priority starts at 0b00010000, which is 16.
        m_TalkToMe = 0b00000010;                        // bit 1 set
        m_Priority = 0b00010000;
        m_ProtocolRevision_Low = ArtNet.PROTOCOLREVISION;
        m_ProtocolRevision_High = 0;
    }
    
    @Override
    public void close()
    {
        // After the first close, the instance may be handed out again by getFromPool, so the
        // closer must stop using it.
        if (m_Closed)                                   //already closed once
        {
            return;
        }
        super.close();
        addToPool(this);
    }    
    
    //GET SET
    public byte getProtocolRevisionHigh()
    {
        return m_ProtocolRevision_High;
    }
    public byte getProtocolRevisionLow()
    {
        return m_ProtocolRevision_Low;
    }
    /**
     * Joins the two bytes big-endian: high 0 and low 14 give 0 << 8 plus 14, which is 14; the mask
     * keeps a low byte above 127 from turning negative.
     */
    public int getProtocolRevision()
    {
        int intRevision = 0;
        intRevision += m_ProtocolRevision_High;
        intRevision = intRevision << 8;
        intRevision += m_ProtocolRevision_Low & 0xFF;
        return intRevision;
    }
    public void setTalkToMe(byte p_TalkToMe)
    {
        if (m_TalkToMe == p_TalkToMe)                   //no change
        {
            return;
        }
        m_TalkToMe = p_TalkToMe;
        m_Changed = true;
    }
    public byte getTalkToMe()
    {
        return m_TalkToMe;
    }
    /**
     * Same change tracking as setTalkToMe, so setting an unchanged value leaves the buffer
     * untouched.
     */
    public void setPrieority(byte p_Priority)
    {
        if (m_Priority == p_Priority)                   //no change
        {
            return;
        }
        m_Priority = p_Priority;
        m_Changed = true;
    }
    public byte getPriority()
    {
        return m_Priority;
    }
    
    //data
    private byte m_ProtocolRevision_High;
    private byte m_ProtocolRevision_Low;
    private byte m_TalkToMe;
    private byte m_Priority;
    
    //constructor
    public ArtNet_Op_ArtPoll(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        // The header may be null; when it is present, it is pointed back at this op before the
        // body is parsed.
        super(OP_CODE, p_ArtNetData_Bytes);
        initMembers();
        m_ArtNet_Header = p_ArtNet_Header;
        if (m_ArtNet_Header != null)
        {
            m_ArtNet_Header.setArtNet_Op(this);
        }
        m_Valid = received(p_ArtNetData_Bytes);
    }
    public void refresh(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        // Resets a pooled instance for a new received buffer in the same order as the constructor.
        super.refresh(OP_CODE, p_ArtNetData_Bytes);
        initMembers();
        m_ArtNet_Header = p_ArtNet_Header;
        if (m_ArtNet_Header != null)
        {
            m_ArtNet_Header.setArtNet_Op(this);
        }
        m_Valid = received(p_ArtNetData_Bytes);
    }
    /**
     * Reads the four body bytes at offsets ArtNet_Header.SIZE through SIZE + 3. Any exception from
     * the buffer, such as a packet that is too short, returns false, and the fields read so far
     * stay overwritten.
     */
    public boolean received(ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        if (p_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            return false;
        }
        //first 10 bytes belong to the Header
        int intOffset = ArtNet_Header.SIZE;
        try {
            m_ProtocolRevision_High = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_ProtocolRevision_Low = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_TalkToMe = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Priority = p_ArtNetData_Bytes.getByte(intOffset);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Outgoing poll: the buffer covers the header plus the 4-byte body, and a header is taken from
     * its pool with this op passed in.
     */
    public ArtNet_Op_ArtPoll()
    {
        super(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }    
    public void refresh()
    {
        super.refresh(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }    
    
    /**
     * Returns null when no buffer is attached. On a change, it writes the four body bytes after
     * the header and clears m_Changed only on success, so the next call retries a failed write;
     * otherwise the result of getData(m_Size) is returned unchanged.
     */
    @Override
    public byte[] getSendDataBytes()
    {
        ArtNetData_Bytes o_ArtNetData_Bytes = m_ArtNetData_Bytes;
        if (o_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            return null;
        }
        if (m_Changed)
        {
            //first 10 bytes are set by the ArtNet_Header
            int intOffset = ArtNet_Header.SIZE;
            try
            {
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_ProtocolRevision_High, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_ProtocolRevision_Low, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_TalkToMe, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_Priority, intOffset);
                m_Valid = true;
            } catch (Exception e)
            {
                m_Valid = false;
            }
            if (!m_Valid)
            {
                return null;
            }
            m_Changed = false;
        }
        return o_ArtNetData_Bytes.getData(m_Size);
    }  
}
