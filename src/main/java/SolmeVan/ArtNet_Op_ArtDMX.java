/*
 * Holds an ArtDMX packet (op code 0x5000): an 8-byte op header of revision, sequence, physical,
 * SubUni, Net and a big-endian length, followed by up to 512 DMX channel values. received parses
 * only the 8 header bytes, while getDMXData reads channel values straight from the buffer on
 * demand. Outgoing packets are built through the setters and setDMXData and encoded by
 * getSendDataBytes, which also shrinks the length field when fewer values were written. Universe
 * number and length are cached in int fields that the setters compare against. Instances are
 * recycled through a static LIFO pool guarded by s_SyncPool.
 */
package SolmeVan;

import java.util.ArrayList;
import java.util.Arrays;

public class ArtNet_Op_ArtDMX extends ArtNet_Op
{
    /**
     * 8 op-header bytes plus the maximum of 512 DMX values: 8 + 512 = 520.
     */
    public final static int OP_SIZE = 520;
    public final static int OP_CODE = 0x5000;

    //
    // Static Pool
    //
    public static final Object s_SyncPool = new Object();
    /**
     * Stack of pooled instances: getFromPool takes from the end and refreshes the object, and
     * addToPool appends; both work under s_SyncPool.
     */
    public static ArrayList<ArtNet_Op_ArtDMX> s_Pool = new ArrayList<>();

    public static ArtNet_Op_ArtDMX getFromPool()
    {
        ArtNet_Op_ArtDMX o_ArtNet_Op_ArtDMX;
        synchronized (s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                // return last
                o_ArtNet_Op_ArtDMX = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtDMX.refresh();
            }
            else
            {
                o_ArtNet_Op_ArtDMX = new ArtNet_Op_ArtDMX();
            }
        }
        return o_ArtNet_Op_ArtDMX;
    }

    public static ArtNet_Op_ArtDMX getFromPool(ArtNet_Header p_ArtNet_Header,
                                               ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        ArtNet_Op_ArtDMX o_ArtNet_Op_ArtDMX;
        synchronized (s_SyncPool)
        {
            if (s_Pool.size() > 0)
            {
                // return last
                o_ArtNet_Op_ArtDMX = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                o_ArtNet_Op_ArtDMX.refresh(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
            else
            {
                o_ArtNet_Op_ArtDMX = new ArtNet_Op_ArtDMX(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
        }
        return o_ArtNet_Op_ArtDMX;
    }

    public static void addToPool(ArtNet_Op_ArtDMX p_ArtNet_Op_ArtDMX)
    {
        if (p_ArtNet_Op_ArtDMX == null)
        {
            return;
        }
        synchronized (s_SyncPool)
        {
            s_Pool.add(p_ArtNet_Op_ArtDMX);
        }
    }

    private byte m_ProtocolRevision_High;
    private byte m_ProtocolRevision_Low;
    private byte m_Physical;
    private byte m_Sequence;
    /**
     * Cached combination of m_Net and m_SubUni, kept in step by getUniverseNumber and
     * setUniverseNumber so that the setter's early return compares against the current bytes.
     */
    private int  m_UniverseNumber;
    private byte m_SubUni;
    private byte m_Net;
    /**
     * Cached value of m_LengthHigh and m_LengthLow, rebuilt by getLength and used as the channel
     * count for reading and writing.
     */
    private int  m_Length;
    private byte m_LengthHigh;
    private byte m_LengthLow;
    /**
     * Channel values supplied by the caller for sending; null after initMembers.
     */
    private int[] m_DMXDataInt;


    /**
     * Resets to an empty outgoing packet, with the revision low byte from ArtNet.PROTOCOLREVISION
     * and no channel data.
     */
    private void initMembers()
    {
        m_ProtocolRevision_Low = ArtNet.PROTOCOLREVISION;
        m_ProtocolRevision_High = 0;

        m_Physical = 0;
        m_Sequence = 0;
        m_UniverseNumber = 0;
        m_Net = 0;
        m_SubUni = 0;
        m_Length = 0;
        m_LengthHigh = 0;
        m_LengthLow = 0;
        m_DMXDataInt = null;
    }

    @Override
    public void close()
    {
        // When m_Closed is already set this returns at once, so this path does not pool the object
        // again.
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
     * Big-endian revision; masking the low byte keeps 0x8E at 142 rather than a negative value.
     */
    public int getProtocolRevision()
    {
        int intRevision = 0;
        intRevision += m_ProtocolRevision_High;
        intRevision <<= 8;
        intRevision += m_ProtocolRevision_Low & 0xFF;
        return intRevision;
    }

    public void setPhysical(byte p_Physical)
    {
        if(m_Physical == p_Physical){
            return;
        }
        m_Physical = p_Physical;
        m_Changed = true;
    }

    public byte getPhysical()
    {
        return m_Physical;
    }

    public byte getSequence()
    {
        return m_Sequence;
    }

    public void setSequence(byte p_Sequence)
    {
        if(m_Sequence == p_Sequence){
            return;
        }
        m_Sequence = p_Sequence;
        m_Changed = true;
    }

    public int getNetSwitch()
    {
        return m_Net;
    }

    public int getSubUni()
    {
        return m_SubUni;
    }

    /**
     * High nibble of SubUni: 0x23 gives 2, while getPortAddress takes the low nibble, 3.
     */
    public int getSubSwitch()
    {
        return (m_SubUni >> 4) & 0x0f;
    }

    public int getPortAddress()
    {
        return m_SubUni & 0x0f;
    }

    /**
     * Net supplies the top 7 bits and SubUni the low 8, so Net 0x01 and SubUni 0x23 give 0x123 =
     * 291. The result also refreshes the cached m_UniverseNumber.
     */
    public int getUniverseNumber()
    {
        int intUniverseNumber = 0;
        intUniverseNumber += ((m_Net & 0x7f) << 8);
        intUniverseNumber += (m_SubUni & 0xff);
        m_UniverseNumber = intUniverseNumber;
        return m_UniverseNumber;
    }

    /**
     * Bits above bit 14 are dropped from Net; 0x123 gives Net 0x01 and SubUni 0x23. The early
     * return compares against the cached m_UniverseNumber, which received() refreshes.
     */
    public void setUniverseNumber(int p_UniverseNumber)
    {
        if(m_UniverseNumber == p_UniverseNumber){
            return;
        }
        m_UniverseNumber = p_UniverseNumber;
        m_Net = (byte) ((m_UniverseNumber >> 8) & 0x7f);
        m_SubUni = (byte) (m_UniverseNumber & 0xff);
        m_Changed = true;
    }

    /**
     * Both length bytes are read unsigned, so high 0x02 and low 0x00 give 512; the cached m_Length
     * is refreshed as well.
     */
    public int getLength()
    {
        int intLength = 0;
        intLength += ((m_LengthHigh & 0xff) << 8);
        intLength += (m_LengthLow & 0xff);
        m_Length = intLength;
        return m_Length;
    }

    /**
     * Negative values become 0. The early return uses the cached m_Length, which is why received
     * refreshes it. A length of 512 is stored as high 0x02 and low 0x00.
     */
    public void setLength(final int p_Length)
    {
        int intLength = p_Length;
        if(intLength < 0)
        {
            intLength = 0;
        }
        if (m_Length == intLength)
        {
            return;
        }
        m_Length = intLength;
        m_LengthHigh = (byte) ((m_Length >> 8) & 0xff);
        m_LengthLow = (byte) (m_Length & 0xff);
        m_Changed = true;
    }

    /**
     * m_Changed is set even for the same array, so calling this again after editing the values
     * forces them to be rewritten.
     */
    public void setDMXData(int[] p_DMXDataInt)
    {
        // keeps a reference, the values are copied when sending
        m_DMXDataInt = p_DMXDataInt;
        m_Changed = true;
    }

    /**
     * Fills the given array, or a new 512-entry one when null, from the buffer. The count is the
     * smallest of the array length, 512 and the current length field, so a 24-entry array with
     * length 512 receives 24 values. A read exception stops the loop and leaves the remaining
     * entries as they were.
     */
    public int[] getDMXData(int[] p_DMXDataInt, int p_Length)
    {
        // get DMXData

        int[] DMXDataInt;
        if (p_DMXDataInt == null)
        {
            DMXDataInt = new int[512];
        }
        else
        {
            DMXDataInt = p_DMXDataInt;
        }

        // DMX data follows the ArtNet header (10 bytes) and the op header (8 bytes)
        int intOffset = ArtNet_Header.SIZE;
        intOffset += 8;

        // copy to
        int intMaxBytesCount;
        if(DMXDataInt.length < 512)
        {
            intMaxBytesCount = DMXDataInt.length;
        }
        else
        {
            intMaxBytesCount = 512;
        }
        // Refreshes m_Length from the length bytes before it is used as a limit.
        getLength();
        if(intMaxBytesCount > m_Length)
        {
            intMaxBytesCount = m_Length;
        }

        int intByte = 0;
        while(intByte < intMaxBytesCount)
        {
            try
            {
                // read as unsigned so 255 does not turn into -1
                byte byteDMXValue = m_ArtNetData_Bytes.getByte(intOffset);
                DMXDataInt[intByte] = Byte.toUnsignedInt(byteDMXValue);
                intOffset++;
                intByte++;
            }
            catch (Exception e)
            {
                break;
            }
        }

        return DMXDataInt;
    }

    //
    // Constructor
    //
    public ArtNet_Op_ArtDMX(ArtNet_Header p_ArtNet_Header,
                            ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        // Incoming packet: defaults are set first, the header is linked back to this op, and only
        // then are the header bytes parsed.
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
        // Same steps as the receiving constructor, applied to a recycled instance.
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
     * Reads the eight op-header bytes in wire order; the channel values stay in the buffer for
     * getDMXData. An exception ends parsing with false, leaving the fields read so far changed and
     * the others at their defaults.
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
            m_Sequence = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Physical = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_SubUni = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Net = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_LengthHigh = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_LengthLow = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            // The setters compare against the cached universe and length, so both are refreshed.
            getUniverseNumber();
            getLength();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    public ArtNet_Op_ArtDMX()
    {
        // Outgoing packet: room for the largest body plus the header, with a header taken from the
        // header pool.
        super(OP_CODE, OP_SIZE + ArtNet_Header.SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }

    public void refresh()
    {
        super.refresh(OP_CODE, OP_SIZE + ArtNet_Header.SIZE);
        initMembers();
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }


    @Override
    public byte[] getSendDataBytes()
    {
        if (m_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            return null;
        }

        // Encodes only after a change; m_Size records the end of the written data, so an unchanged
        // packet returns the same length again.
        if (m_Changed)
        {
            // first byte after the ArtNet header
            int intOffset = ArtNet_Header.SIZE;

            try
            {
                // Write Bytes
                intOffset += m_ArtNetData_Bytes.setByte(m_ProtocolRevision_High, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_ProtocolRevision_Low, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_Sequence, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_Physical, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_SubUni, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_Net, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_LengthHigh, intOffset);
                intOffset += m_ArtNetData_Bytes.setByte(m_LengthLow, intOffset);
                // Writes up to m_Length channel values right after the eight op-header bytes and
                // returns how many were written.
                int intDMXBytesCount = m_ArtNetData_Bytes.setBytesFromIntegerArray(m_DMXDataInt, intOffset, 0, m_Length);
                if(intDMXBytesCount < m_Length)
                {
                    // fewer values than announced: correct the length field
                    setLength(intDMXBytesCount);
                    // The offset still points at the first channel byte, so -2 and -1 are the two
                    // length bytes. If 100 values were written for a length of 512, setLength(100)
                    // gives high 0x00 and low 0x64, and those bytes replace the announced length.
                    m_ArtNetData_Bytes.setByte(m_LengthHigh, intOffset-2);
                    m_ArtNetData_Bytes.setByte(m_LengthLow, intOffset-1);
                }
                intOffset += intDMXBytesCount;

                // The end offset becomes the packet size: the header size plus 8 plus the channel
                // count, so 8 + 100 bytes after the header for 100 values.
                m_Size = intOffset;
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
            // Cleared only after a successful write, so a failed encoding is attempted again on
            // the next call.
            m_Changed = false;
        }

        // The buffer may be longer than the packet: only the 18 + n bytes written go out.
        return Arrays.copyOf(m_ArtNetData_Bytes.getData(m_ArtNetData_Bytes.getSize()), m_Size);
    }
}
