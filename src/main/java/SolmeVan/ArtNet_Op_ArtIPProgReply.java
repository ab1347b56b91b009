/*
 * Holds one reply packet whose fixed 24-byte body follows the shared header. The body is a
 * protocol revision, four filler bytes, a four-byte IP address, a four-byte subnet mask, two port
 * bytes, a status byte and seven spare bytes. Instances come from a static last-in first-out pool
 * guarded by s_SyncPool: getFromPool either refreshes a pooled object or builds a new one, and
 * close hands it back. The two-argument path parses a received buffer through received, while the
 * no-argument path starts from zeroed defaults with a header taken from the header pool. Setters
 * raise m_Changed only when a byte really differs, and getSendDataBytes rewrites the body into the
 * buffer only while that flag is set.
 */
package SolmeVan;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

public class ArtNet_Op_ArtIPProgReply extends ArtNet_Op
{
    //constance
    public static final int OP_SIZE = 24;
    public static final int OP_CODE = 63744;
    
    //pooling
    public static final Object s_SyncPool = new Object();                                      //syncing of s_Pool
    /**
     * Stack of idle instances where the last entry is reused first; it must only be touched while
     * holding s_SyncPool, as the three pool methods here do.
     */
    public static ArrayList<ArtNet_Op_ArtIPProgReply> s_Pool = new ArrayList<>();
    /**
     * Pops the most recently pooled instance and refreshes it while still inside the lock, so no
     * other thread can take the same object; an empty pool falls back to a new outgoing packet
     * with a fresh header.
     */
    public static ArtNet_Op_ArtIPProgReply getFromPool()
    {
        ArtNet_Op_ArtIPProgReply o_ArtNet_Op_ArtIPProgReply;
        synchronized(s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                o_ArtNet_Op_ArtIPProgReply = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtIPProgReply.refresh();
            }
            else
            {
                o_ArtNet_Op_ArtIPProgReply = new ArtNet_Op_ArtIPProgReply();
            }
        }
        return o_ArtNet_Op_ArtIPProgReply;
    }
    /**
     * Same pop-or-create path for a received packet; the validity of the returned object reflects
     * the parse done by refresh or by the constructor.
     */
    public static ArtNet_Op_ArtIPProgReply getFromPool(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        ArtNet_Op_ArtIPProgReply o_ArtNet_Op_ArtIPProgReply;
        synchronized(s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                o_ArtNet_Op_ArtIPProgReply = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtIPProgReply.refresh(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
            else
            {
                o_ArtNet_Op_ArtIPProgReply = new ArtNet_Op_ArtIPProgReply(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
        }
        return o_ArtNet_Op_ArtIPProgReply;
    }
    /**
     * Null is ignored, and nothing here rejects an instance that is already pooled, so adding one
     * object twice is prevented only by close returning early once m_Closed is set.
     */
    public static void addToPool(ArtNet_Op_ArtIPProgReply p_ArtNet_Op_ArtIPProgReply)
    {
        if (p_ArtNet_Op_ArtIPProgReply == null)
        {
            return;
        }
        synchronized(s_SyncPool)
        {
            s_Pool.add(p_ArtNet_Op_ArtIPProgReply);
        }
    }
    
    //methodes
    private void initMembers()
    {
        // Resets every body field to its default. The spare, IP and mask arrays are allocated only
        // on first use and zeroed afterwards, so a pooled instance keeps its arrays across reuse.
        m_Filler1 = 0;
        m_Filler2 = 0;
        m_Filler3 = 0;
        m_Filler4 = 0;
        m_Status = 0;
        if (m_Spare == null)
        {
            m_Spare = new byte[7];
        }
        for (int intByte = 0; intByte < 7; intByte++)
        {
            m_Spare[intByte] = 0;
        }
        m_ProgPortHigh = 0;
        m_ProgPortLow = 0;
        if (m_IP == null)
        {
            m_IP = new byte[4];
        }
        if (m_SubNetMask == null)
        {
            m_SubNetMask = new byte[4];
        }
        for (int intByte = 0; intByte < 4; intByte++)
        {
            m_IP[intByte] = 0;
            m_SubNetMask[intByte] = 0;
        }
        // New packets carry ArtNet.PROTOCOLREVISION in the low byte with a zero high byte.
        m_ProtocolRevision_Low = ArtNet.PROTOCOLREVISION;
        m_ProtocolRevision_High = 0;
    }
    
    /**
     * Only the first close hands the object back to the pool; after that, getFromPool may give the
     * instance out again, so the closer must stop using it.
     */
    @Override
    public void close()
    {
        if (m_Closed)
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
     * Joins the two bytes big-endian: high 1 and low 0x0E give 1 << 8 = 256, plus 14, which is
     * 270; masking the low byte keeps values above 127 from turning negative.
     */
    public int getProtocolRevision()
    {
        int intRevision = 0;
        intRevision += m_ProtocolRevision_High;
        intRevision = intRevision << 8;
        intRevision += m_ProtocolRevision_Low & 0xFF;
        return intRevision;
    }
    /**
     * Null clears the address to zeros. Otherwise only the first four bytes from getAddress are
     * compared and copied, and m_Changed is raised only when one of them differs.
     */
    public void setIP4Address(InetAddress p_InetAddress)
    {
        if (p_InetAddress == null)
        {
            for (int intByte = 0; intByte < 4; intByte++)
            {
                if (m_IP[intByte] != 0)
                {
                    m_IP[intByte] = 0;
                    m_Changed = true;
                }
            }
            return;
        }
        byte[] o_IPBytes = p_InetAddress.getAddress();
        for (int intByte = 0; intByte < 4; intByte++)
        {
            if (m_IP[intByte] != o_IPBytes[intByte])
            {
                m_IP[intByte] = o_IPBytes[intByte];
                m_Changed = true;
            }
        }
    }
    /**
     * Builds an address from the four stored bytes; any exception from that conversion yields null
     * instead of propagating.
     */
    public InetAddress getIP4Address()
    {
        InetAddress o_InetAddress;
        try
        {
            o_InetAddress = Inet4Address.getByAddress(m_IP);
        }
        catch (Exception e)
        {
            o_InetAddress = null;
        }
        return o_InetAddress;
    }

    /**
     * Each byte is compared and copied on its own, so the order of the checks has no effect;
     * m_Changed is set if any byte differs.
     */
    public void setSubNetMask(byte mask0, byte mask1, byte mask2, byte mask3)
    {
        if (m_SubNetMask[3] != mask3)
        {
            m_SubNetMask[3] = mask3;
            m_Changed = true;
        }
        if (m_SubNetMask[2] != mask2)
        {
            m_SubNetMask[2] = mask2;
            m_Changed = true;
        }
        if (m_SubNetMask[1] != mask1)
        {
            m_SubNetMask[1] = mask1;
            m_Changed = true;
        }
        if (m_SubNetMask[0] != mask0)
        {
            m_SubNetMask[0] = mask0;
            m_Changed = true;
        }
    }
    public void setSubNetMask(byte[] p_SubNetMask)
    {
        if ((p_SubNetMask == null) || (p_SubNetMask.length != 4))
        {
            for (int intByte = 0; intByte < 4; intByte++)
            {
                if (m_SubNetMask[intByte] != 0)
                {
                    m_SubNetMask[intByte] = 0;
                    m_Changed = true;
                }
            }
            return;
        }
        for (int intByte = 0; intByte < 4; intByte++)
        {
            if (m_SubNetMask[intByte] != p_SubNetMask[intByte])
            {
                m_SubNetMask[intByte] = p_SubNetMask[intByte];
                m_Changed = true;
            }
        }
    }
    /**
     * Returns the internal array itself, so writing into it alters the mask without raising
     * m_Changed.
     */
    public byte[] getSubNetMask()
    {
        return m_SubNetMask;
    }
    /**
     * Raising m_Changed only on a real change lets getSendDataBytes skip rewriting an unchanged
     * buffer.
     */
    public void setStatus(byte p_Status)
    {
        if (m_Status != p_Status)
        {
            m_Status = p_Status;
            m_Changed = true;
        }
    }
    public byte getStatus()
    {
        return m_Status;
    }
    //data
    private byte m_ProtocolRevision_High;
    private byte m_ProtocolRevision_Low;
    private byte m_Filler1;
    private byte m_Filler2;
    private byte m_Filler3;
    private byte m_Filler4;
    /**
     * Both arrays hold exactly four bytes, in the order they appear in the packet.
     */
    private byte[] m_IP;
    private byte[] m_SubNetMask; 
    private byte m_ProgPortHigh;
    private byte m_ProgPortLow;
    private byte m_Status;
    /**
     * Seven trailing bytes that are parsed and written back as they are, with no setter shown.
     */
    private byte[] m_Spare;
    //constructor
    public ArtNet_Op_ArtIPProgReply(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes) 
    {
        // Parses a received buffer. The given header, which may be null, is pointed back at this
        // op, and m_Valid records whether all 24 body bytes could be read.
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
        // Reuses a pooled instance for a new received buffer in the same order as the constructor:
        // base reset, defaults, header binding, then parsing.
        super.refresh(m_OpCode, p_ArtNetData_Bytes);
        initMembers();
        m_ArtNet_Header = p_ArtNet_Header;
        if (m_ArtNet_Header != null)
        {
            m_ArtNet_Header.setArtNet_Op(this);
        }
        m_Valid = received(p_ArtNetData_Bytes);
    }
    /**
     * Reads the body fields one by one, starting right after the header. An exception from the
     * buffer, such as one that is too short, makes it return false; fields already read stay
     * overwritten and later ones keep their prior values.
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
            m_Filler1 = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Filler2 = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Filler3 = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Filler4 = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_IP[0] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_IP[1] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_IP[2] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_IP[3] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_SubNetMask[0] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_SubNetMask[1] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_SubNetMask[2] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_SubNetMask[3] = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_ProgPortHigh = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_ProgPortLow = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Status = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            // The final seven bytes go into m_Spare and end at offset 34.
            p_ArtNetData_Bytes.getByteData(intOffset, m_Spare, 0, 7);
            intOffset = intOffset + 7;
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Builds an outgoing packet whose buffer size is ArtNet_Header.SIZE plus the 24-byte body.
     */
    public ArtNet_Op_ArtIPProgReply()
    {
        // The header comes from its pool already bound to this op.
        super(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }
    /**
     * Resets a pooled instance into an outgoing packet like the no-argument constructor, including
     * taking a new header from the header pool.
     */
    public void refresh()
    {
        super.refresh(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }
    /**
     * Returns null if no buffer is attached. When m_Changed is set, it writes the body after the
     * header, and each setByte result advances the offset. A failed write returns null and leaves
     * m_Changed set, so the next call tries again; otherwise the result of getData(m_Size) is
     * returned.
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
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_Filler1, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_Filler2, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_Filler3, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_Filler4, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_IP[0], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_IP[1], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_IP[2], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_IP[3], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_SubNetMask[0], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_SubNetMask[1], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_SubNetMask[2], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_SubNetMask[3], intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_ProgPortHigh, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_ProgPortLow, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByte(m_Status, intOffset);
                intOffset = intOffset + o_ArtNetData_Bytes.setByteArray(m_Spare, 0, intOffset, 7);
                m_Valid = true;
            }
            catch (Exception e)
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
