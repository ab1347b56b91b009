/*
 * Holds the fields of an ArtAddress packet (op code 0x6000) and moves them to and from a byte
 * buffer, starting after the ArtNet header. Incoming packets go through the two-argument
 * constructor or refresh, which link the header to this op and parse the body with received.
 * Outgoing packets start from the no-argument constructor or refresh, are filled through the
 * setters, and are encoded by getSendDataBytes only when a setter has marked m_Changed. Instances
 * are recycled through a static LIFO pool guarded by s_SyncPool: getFromPool reuses the last
 * pooled object after refreshing it, and close returns it to the pool.
 */
package SolmeVan;

import java.util.ArrayList;

public class ArtNet_Op_ArtAddress extends ArtNet_Op
{
    /**
     * Body length after the ArtNet header: 2 revision bytes, NetSwitch, BindIndex, an 18-byte
     * Name, a 64-byte LongName, 4 SwIn, 4 SwOut, SubSwitch, SwVideo and Command, so
     * 2+1+1+18+64+4+4+1+1+1 = 97.
     */
    public final static int OP_SIZE = 97;
    public final static int OP_CODE = 0x6000;

    //
    // Static Pool
    //
    public static final Object s_SyncPool = new Object();
    /**
     * Recycled instances, always accessed under s_SyncPool; the list is used as a stack, so the
     * most recently pooled object is handed out first.
     */
    public static ArrayList<ArtNet_Op_ArtAddress> s_Pool = new ArrayList<>();

    /**
     * Returns an op ready for sending; a pooled one is removed and refreshed under the lock, so no
     * other thread can take the same instance between removal and reset.
     */
    public static ArtNet_Op_ArtAddress getFromPool()
    {
        ArtNet_Op_ArtAddress o_ArtNet_Op_ArtAddress;
        synchronized (s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                // return last
                o_ArtNet_Op_ArtAddress = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtAddress.refresh();
            }
            else
            {
                o_ArtNet_Op_ArtAddress = new ArtNet_Op_ArtAddress();
            }
        }
        return o_ArtNet_Op_ArtAddress;
    }

    /**
     * Works like the no-argument version, but binds the instance to a received header and buffer
     * and parses it; m_Valid then holds the result of received.
     */
    public static ArtNet_Op_ArtAddress getFromPool(ArtNet_Header p_ArtNet_Header,
                                                   ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        ArtNet_Op_ArtAddress o_ArtNet_Op_ArtAddress;
        synchronized (s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                // return last
                o_ArtNet_Op_ArtAddress = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtAddress.refresh(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
            else
            {
                o_ArtNet_Op_ArtAddress = new ArtNet_Op_ArtAddress(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
        }
        return o_ArtNet_Op_ArtAddress;
    }

    /**
     * Null is ignored; close reaches this only while m_Closed is not set.
     */
    public static void addToPool(ArtNet_Op_ArtAddress p_ArtNet_Op_ArtAddress)
    {
        if (p_ArtNet_Op_ArtAddress == null)
        {
            return;
        }
        synchronized (s_SyncPool)
        {
            s_Pool.add(p_ArtNet_Op_ArtAddress);
        }
    }

    private byte m_ProtocolRevision_High;
    private byte m_ProtocolRevision_Low;

    private byte m_NetSwitch;
    private byte m_BindIndex;
    private String m_Name;
    private String m_LongName;
    private byte[] m_SWIns;
    private byte[] m_SWOuts;
    private byte m_SubSwitch;
    private byte m_SWVideo;
    private byte m_Command;



    /**
     * Resets every field to the defaults of a fresh outgoing packet: revision low byte from
     * ArtNet.PROTOCOLREVISION, BindIndex 1, empty names and zeroed switch arrays. The two arrays
     * are allocated only when missing, so a pooled instance keeps its existing arrays and clears
     * them.
     */
    private void initMembers()
    {
        m_ProtocolRevision_Low = ArtNet.PROTOCOLREVISION;
        m_ProtocolRevision_High = 0;

        m_NetSwitch = 0;
        m_BindIndex = 1;
        m_Name = "";
        m_LongName = "";

        if (m_SWIns == null)
        {
            m_SWIns = new byte[4];
        }
        if (m_SWOuts == null)
        {
            m_SWOuts = new byte[4];
        }
        for (int intByte = 0; intByte < 4; intByte++)
        {
            m_SWIns[intByte] = 0;
            m_SWOuts[intByte] = 0;
        }
        m_SubSwitch = 0;
        m_SWVideo = 0;
        m_Command = 0;
    }

    @Override
    public void close()
    {
        // A close while m_Closed is already set does nothing, so this path does not pool the
        // object a second time.
        if (m_Closed)
        {
            return;
        }
        super.close();
        addToPool(this);
    }

    public byte getProtocolRevisionHigh()
    {
        return m_ProtocolRevision_High;
    }

    public byte getProtocolRevisionLow()
    {
        return m_ProtocolRevision_Low;
    }

    /**
     * Combines the two bytes big-endian. The low byte is masked, so 0x8E counts as 142; high 0 and
     * low 14 give 14.
     */
    public int getProtocolRevision()
    {
        int intRevision = 0;
        intRevision += m_ProtocolRevision_High;
        intRevision <<= 8;
        intRevision += m_ProtocolRevision_Low & 0xFF;
        return intRevision;
    }

    /**
     * Each setter here marks m_Changed only when the value really differs, which lets
     * getSendDataBytes skip re-encoding an unchanged packet.
     */
    public void setNetSwitch(byte p_NetSwitch)
    {
        if(m_NetSwitch == p_NetSwitch){
            return;
        }
        m_NetSwitch = p_NetSwitch;
        m_Changed = true;
    }

    public byte getNetSwitch()
    {
        return m_NetSwitch;
    }

    public void setBindIndex(byte p_BindIndex)
    {
        if(m_BindIndex == p_BindIndex){
            return;
        }
        m_BindIndex = p_BindIndex;
        m_Changed = true;
    }

    public byte getBindIndex()
    {
        return m_BindIndex;
    }

    public void setName(String p_Name)
    {
        // Null or empty becomes "?". Normalising happens before the equality check, so setting the
        // same 20-character name twice compares the same 17-character prefix, and only the first
        // call marks a change.
        if (p_Name == null || p_Name.length() <= 0) {
            p_Name = "?";
        }
        // leave room for the terminating zero of the 18 byte field
        if (p_Name.length() > 17) {
            p_Name = p_Name.substring(0, 17);
        }
        if (p_Name.equals(m_Name)) {
            return;
        }
        m_Name = p_Name;
        m_Changed = true;
    }

    public String getName()
    {
        return m_Name;
    }

    public void setLongName(String p_LongName)
    {
        // Same rules as setName, applied to the 64-byte field: anything longer than 63 characters
        // keeps its first 63.
        if (p_LongName == null || p_LongName.length() <= 0)
        {
            p_LongName = "?";
        }
        // leave room for the terminating zero of the 64 byte field
        if (p_LongName.length() > 63)
        {
            p_LongName = p_LongName.substring(0, 63);
        }
        if (p_LongName.equals(m_LongName))
        {
            return;
        }
        m_LongName = p_LongName;
        m_Changed = true;
    }

    public String getLongName()
    {
        return m_LongName;
    }

    public void setSWIn(int p_Index, byte p_SWIn)
    {
        // Indexes outside 0..3 are ignored without error, and getSWIn returns 0 for them.
        if (p_Index < 0 || p_Index >= 4)
        {
            return;
        }
        if(m_SWIns[p_Index] == p_SWIn){
            return;
        }
        m_SWIns[p_Index] = p_SWIn;
        m_Changed = true;
    }

    public byte getSWIn(int p_Index)
    {
        if (p_Index < 0 || p_Index >= 4)
        {
            return 0;
        }
        return m_SWIns[p_Index];
    }


    public void setSWOut(int p_Index, byte p_SWOut)
    {
        // Same bounds and change rule as setSWIn, applied to the four output bytes.
        if (p_Index < 0 || p_Index >= 4)
        {
            return;
        }
        if(m_SWOuts[p_Index] == p_SWOut)
        {
            return;
        }
        m_SWOuts[p_Index] = p_SWOut;
        m_Changed = true;
    }

    public byte getSWOut(int p_Index)
    {
        if (p_Index < 0 || p_Index >= 4)
        {
            return 0;
        }
        return m_SWOuts[p_Index];
    }

    public void setSubSwitch(byte p_SubSwitch)
    {
        if(m_SubSwitch == p_SubSwitch){
            return;
        }
        m_SubSwitch = p_SubSwitch;
        m_Changed = true;
    }

    public byte getSubSwitch()
    {
        return m_SubSwitch;
    }

    public void setSWVideo(byte p_SWVideo)
    {
        if(m_SWVideo == p_SWVideo){
            return;
        }
        m_SWVideo = p_SWVideo;
        m_Changed = true;
    }

    public byte getSWVideo()
    {
        return m_SWVideo;
    }

    public void setCommand(byte p_Command)
    {
        if(m_Command == p_Command){
            return;
        }
        m_Command = p_Command;
        m_Changed = true;
    }

    public byte getCommand()
    {
        return m_Command;
    }


    //
    // Constructor
    //
    public ArtNet_Op_ArtAddress(ArtNet_Header p_ArtNet_Header,
                                ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        // Incoming packet: the received buffer is passed up. initMembers runs first, so any field
        // that received cannot read keeps its default, and the header is pointed back at this op.
        super(OP_CODE, p_ArtNetData_Bytes);
        initMembers();
        m_ArtNet_Header = p_ArtNet_Header;
        if (m_ArtNet_Header != null)
        {
            m_ArtNet_Header.setArtNet_Op(this);
        }
        m_Valid = received(p_ArtNetData_Bytes);
    }

    public void refresh(ArtNet_Header p_ArtNet_Header,
                        ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        // Mirrors the receiving constructor for a pooled instance; super.refresh is given the new
        // buffer before parsing.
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
     * Reads fields in wire order from the first byte after the header, advancing the offset by
     * each field's width (1, 18, 64 or 4). Any exception, such as a buffer that is too short,
     * stops reading and returns false. Fields read before the failure keep their new values, and
     * the rest keep what initMembers set.
     */
    public boolean received(ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        if (p_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            return false;
        }

        // first byte after the ArtNet header
        int intOffset = ArtNet_Header.SIZE;

        try
        {
            // read Bytes
            m_ProtocolRevision_High = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_ProtocolRevision_Low = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_NetSwitch = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_BindIndex = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Name = p_ArtNetData_Bytes.getString(intOffset, 18);
            intOffset += 18;
            m_LongName = p_ArtNetData_Bytes.getString(intOffset, 64);
            intOffset += 64;
            p_ArtNetData_Bytes.getByteData(intOffset, m_SWIns, 0, 4);
            intOffset += 4;
            p_ArtNetData_Bytes.getByteData(intOffset, m_SWOuts, 0, 4);
            intOffset += 4;
            m_SubSwitch = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_SWVideo = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Command = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            return true;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Outgoing packet: a buffer of OP_SIZE plus the header size is requested, and a header linked
     * to this op is taken from the header pool.
     */
    public ArtNet_Op_ArtAddress()
    {
        super(OP_CODE, OP_SIZE + ArtNet_Header.SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }

    public void refresh()
    {
        // Same set-up as the no-argument constructor, used when getFromPool recycles an instance.
        super.refresh(OP_CODE, OP_SIZE + ArtNet_Header.SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }

    @Override
    public byte[] getSendDataBytes()
    {
        // Without a buffer nothing can be sent, so the op is marked invalid and null is returned.
        if (m_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            return null;
        }

        // Fields are written only after a setter changed something; otherwise the bytes from the
        // last write are returned as they are. m_Changed is cleared only after a write without
        // exception, so a failed write is retried on the next call.
        if (m_Changed)
        {
            // first byte after the ArtNet header
            int intOffset = ArtNet_Header.SIZE;

            try
            {
                // Write Bytes
                intOffset += m_ArtNetData_Bytes.setByte(m_ProtocolRevision_High, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_ProtocolRevision_Low, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_NetSwitch, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_BindIndex, intOffset);
                intOffset += m_ArtNetData_Bytes.setString(m_Name, intOffset, 18);
                intOffset += m_ArtNetData_Bytes.setString(m_LongName, intOffset, 64);
                intOffset += m_ArtNetData_Bytes.setByteArray(m_SWIns, 0, intOffset, 4);
                intOffset += m_ArtNetData_Bytes.setByteArray(m_SWOuts, 0, intOffset, 4);
                intOffset += m_ArtNetData_Bytes.setByte(m_SubSwitch, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_SWVideo, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_Command, intOffset);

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

        // Hands back getData for m_Size bytes as the packet to send, whether or not anything was
        // rewritten.
        return m_ArtNetData_Bytes.getData(m_Size);
    }

}
