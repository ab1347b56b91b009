/*
 * Holds the fields of an IP-programming operation, reads them from a received byte buffer and
 * writes them back into that buffer for sending. Payload fields start right after
 * ArtNet_Header.SIZE, and received and getSendDataBytes walk them in the same fixed order, so the
 * layout is defined twice and both must change together. Instances are recycled through a static
 * pool guarded by s_SyncPool: getFromPool reuses and refreshes a pooled instance or builds a new
 * one, and close returns it. Setters set m_Changed only when a value really differs, which lets
 * getSendDataBytes skip rewriting unchanged data.
 */
package SolmeVan;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * used to program the IP, subnet mask and port address of the node.
 */

public class ArtNet_Op_ArtIPProg extends ArtNet_Op
{
  /**
   * Payload length after the header: 2 revision bytes, 2 fillers, the command, 1 filler, 4 IP
   * bytes, 4 mask bytes, 2 port bytes and 8 spare bytes make 24.
   */
  public final static int    OP_SIZE                = 24;
  public final static int    OP_CODE                = 63488;

  /**
   * Lock for every access to s_Pool, because ArrayList is not thread-safe and callers may get and
   * return instances from different threads.
   */
  public final static Object s_SyncPool             = new Object();
  public static ArrayList<ArtNet_Op_ArtIPProg> s_Pool                =
      new ArrayList<ArtNet_Op_ArtIPProg>();

  /**
   * Takes the last pooled instance, which is a cheap removal from the end of an ArrayList, and
   * calls refresh() to zero its fields and bind a new header. An empty pool falls back to the
   * outgoing constructor.
   */
  public static ArtNet_Op_ArtIPProg getFromPool()
  {
    ArtNet_Op_ArtIPProg o_ArtNet_Op_ArtIPProg;
    synchronized (s_SyncPool)
    {
      if (s_Pool.size() > 0)
      {
        o_ArtNet_Op_ArtIPProg = s_Pool.get(s_Pool.size() - 1);
        s_Pool.remove(s_Pool.size() - 1);
        o_ArtNet_Op_ArtIPProg.refresh();
      }
      else
      {
        o_ArtNet_Op_ArtIPProg = new ArtNet_Op_ArtIPProg();
      }
    }
    return o_ArtNet_Op_ArtIPProg;
  }

  /**
   * Variant for received packets: a reused instance is re-parsed via refresh(header, bytes), so
   * callers should check m_Valid before trusting the fields.
   */
  public static ArtNet_Op_ArtIPProg getFromPool(ArtNet_Header p_ArtNet_Header,
      ArtNetData_Bytes p_ArtNetData_Bytes)
  {
    ArtNet_Op_ArtIPProg o_ArtNet_Op_ArtIPProg;
    synchronized (s_SyncPool)
    {
      if (s_Pool.size() > 0)
      {
        o_ArtNet_Op_ArtIPProg = s_Pool.get(s_Pool.size() - 1);
        s_Pool.remove(s_Pool.size() - 1);
        o_ArtNet_Op_ArtIPProg.refresh(p_ArtNet_Header, p_ArtNetData_Bytes);
      }
      else
      {
        o_ArtNet_Op_ArtIPProg = new ArtNet_Op_ArtIPProg(p_ArtNet_Header,
            p_ArtNetData_Bytes);
      }
    }
    return o_ArtNet_Op_ArtIPProg;
  }

  /**
   * A null argument is ignored so close paths need no null check.
   */
  public static void addToPool(ArtNet_Op_ArtIPProg p_ArtNet_Op_ArtIPProg)
  {
    if (p_ArtNet_Op_ArtIPProg == null)
    {
      return;
    }
    synchronized (s_SyncPool)
    {
      s_Pool.add(p_ArtNet_Op_ArtIPProg);
    }
  }

  /**
   * Zeroes every payload field except the low revision byte, which takes ArtNet.PROTOCOLREVISION.
   * The arrays are allocated only on first use and then cleared in place, so pooled instances keep
   * their buffers. m_Changed is left untouched.
   */
  private void initMembers()
  {
    m_Filler1 = 0;
    m_Filler2 = 0;
    m_Command = 0;
    m_Filler4 = 0;

    if (m_Spare == null)
    {
      m_Spare = new byte[8];
    }
    int intByte;
    for (intByte = 0; intByte < 8; intByte++)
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
    for (intByte = 0; intByte < 4; intByte++)
    {
      m_IP[intByte] = 0;
      m_SubNetMask[intByte] = 0;
    }

    m_ProtocolRevision_Low = ArtNet.PROTOCOLREVISION;
    m_ProtocolRevision_High = 0;
  }

  /**
   * A second close returns early; otherwise the base class closes first and the instance goes back
   * to the pool, so it must not be used afterwards.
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

  // 1
  private byte m_ProtocolRevision_High; // set to zero

  public byte getProtocolRevisionHigh()
  {
    return m_ProtocolRevision_High;
  }

  // 2
  private byte m_ProtocolRevision_Low; // Current Revision 14

  public byte getProtocolRevisionLow()
  {
    return m_ProtocolRevision_Low;
  }

  public int getProtocolRevision()
  {
    int intRevision;
    intRevision = 0;
    // High byte shifted up by 8 plus the unsigned low byte; high 0 and low 14 give 14, high 1 and
    // low 2 give 258.
    intRevision += m_ProtocolRevision_High;
    intRevision <<= 8;
    intRevision += m_ProtocolRevision_Low & 0xFF;
    return intRevision;
  }

  // 3
  private byte m_Filler1;

  // 4
  private byte m_Filler2;

  // 5
  private byte m_Command; // 0x00 = Enquiry
                          // (read the programmed data) ,
                          // 0x88 = Reset ,
                          // 0x86 = Program IP Address and Subnet Mask ,
                          // 0xC0 = Program by DHCP

  public void setCommand(byte p_Command)
  {
    // The no-op when unchanged keeps m_Changed false, letting getSendDataBytes return the bytes it
    // already wrote.
    if (m_Command == p_Command)
    {
      return;
    }
    m_Command = p_Command;
    m_Changed = true;
  }

  public void setCommand_Enquiry()
  {
    if (m_Command == 0)
    {
      return;
    }
    m_Command = 0;
    m_Changed = true;
  }

  public void setCommand_Reset()
  {
    // As signed bytes, 0x88 is 136 - 256 = -120; likewise 0x86 becomes -122 and 0xC0 becomes -64
    // in the setters below.
    if (m_Command == -120)
    {
      return;
    }
    m_Command = -120;
    m_Changed = true;
  }

  public void setCommand_IPSubNet()
  {
    if (m_Command == -122)
    {
      return;
    }
    m_Command = -122;
    m_Changed = true;
  }

  public void setCommand_DHCP()
  {
    if (m_Command == -64)
    {
      return;
    }
    m_Command = -64;
    m_Changed = true;
  }

  public byte getCommand()
  {
    return m_Command;
  }

  // 6
  @SuppressWarnings("unused")
  private byte m_Filler4;

  // 7,8,9,10
  private byte[] m_IP; // This will be 0.0.0.0 in a "Program" packet. Ignored if
                       // DHCP in use

  public void setIP4Address(InetAddress p_InetAddress)
  {
    if (p_InetAddress == null)
    {
      int intByte;
      for (intByte = 0; intByte < 4; intByte++)
      {
        if (m_IP[intByte] != 0)
        {
          m_IP[intByte] = 0;
          m_Changed = true;
        }
      }
      return;
    }
    byte[] o_IPBytes;
    // Only the first four bytes of getAddress() are compared and copied.
    o_IPBytes = p_InetAddress.getAddress();
    int intByte;
    for (intByte = 0; intByte < 4; intByte++)
    {
      if (m_IP[intByte] != o_IPBytes[intByte])
      {
        m_IP[intByte] = o_IPBytes[intByte];
        m_Changed = true;
      }
    }
  }

  public void setIP4Address(byte[] p_IP4Address)
  {
    if ((p_IP4Address == null) || (p_IP4Address.length != 4))
    {
      int intByte;
      for (intByte = 0; intByte < 4; intByte++)
      {
        if (m_IP[intByte] != 0)
        {
          m_IP[intByte] = 0;
          m_Changed = true;
        }
      }
      return;
    }
    int intByte;
    for (intByte = 0; intByte < 4; intByte++)
    {
      if (m_IP[intByte] != p_IP4Address[intByte])
      {
        m_IP[intByte] = p_IP4Address[intByte];
        m_Changed = true;
      }
    }
  }

  public InetAddress getIP4Address()
  {
    InetAddress o_InetAddress;
    try
    {
      // For stored bytes {-64,-88,0,10}, getByAddress gives 192.168.0.10. Any exception yields
      // null instead of propagating.
      o_InetAddress = Inet4Address.getByAddress(m_IP);
    }
    catch (Exception e)
    {
      o_InetAddress = null;
    }
    return o_InetAddress;
  }

  // 11,12,13,14
  private byte[] m_SubNetMask; // Ignored if DHCP in use

  /**
   * Each octet is compared separately, so changing one octet sets m_Changed once and leaves the
   * other three as they were.
   */
  public void setSubNetMask(byte p_Octet0, byte p_Octet1, byte p_Octet2,
      byte p_Octet3)
  {
    if (m_SubNetMask[0] != p_Octet0)
    {
      m_SubNetMask[0] = p_Octet0;
      m_Changed = true;
    }
    if (m_SubNetMask[1] != p_Octet1)
    {
      m_SubNetMask[1] = p_Octet1;
      m_Changed = true;
    }
    if (m_SubNetMask[2] != p_Octet2)
    {
      m_SubNetMask[2] = p_Octet2;
      m_Changed = true;
    }
    if (m_SubNetMask[3] != p_Octet3)
    {
      m_SubNetMask[3] = p_Octet3;
      m_Changed = true;
    }
  }

  /**
   * Same clearing rule as setIP4Address(byte[]): null or a length other than 4 zeroes the mask.
   */
  public void setSubNetMask(byte[] p_SubNetMask)
  {
    if ((p_SubNetMask == null) || (p_SubNetMask.length != 4))
    {
      int intByte;
      for (intByte = 0; intByte < 4; intByte++)
      {
        if (m_SubNetMask[intByte] != 0)
        {
          m_SubNetMask[intByte] = 0;
          m_Changed = true;
        }
      }
      return;
    }
    int intByte;
    for (intByte = 0; intByte < 4; intByte++)
    {
      if (m_SubNetMask[intByte] != p_SubNetMask[intByte])
      {
        m_SubNetMask[intByte] = p_SubNetMask[intByte];
        m_Changed = true;
      }
    }
  }

  /**
   * Returns the field's own array, so writing into it does not set m_Changed, and getSendDataBytes
   * will not reserialize those writes until a setter marks the packet changed.
   */
  public byte[] getSubNetMask()
  {
    return m_SubNetMask;
  }

  // 15
  private byte m_ProgPortHigh; // Ignored when "Program" field is 0

  // 16
  private byte m_ProgPortLow; // Ignored when "Program" field is 0

  // 17,18,19,20,21,22,23,24
  private byte[] m_Spare; // Set to zero

  /**
   * Constructor for received data: the header, if given, is linked back to this operation, and
   * m_Valid records whether parsing succeeded.
   */
  public ArtNet_Op_ArtIPProg(ArtNet_Header p_ArtNet_Header,
      ArtNetData_Bytes p_ArtNetData_Bytes)
  {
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
    // Reuses m_OpCode from the earlier construction rather than OP_CODE.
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
   * Any exception while reading, such as from a buffer too short for the payload, returns false
   * and may leave earlier fields already overwritten. The result is only returned; m_Valid is set
   * here solely for null input, and the constructor and refresh assign the return value.
   */
  public boolean received(ArtNetData_Bytes p_ArtNetData_Bytes)
  {
    if (p_ArtNetData_Bytes == null)
    {
      m_Valid = false;
      return m_Valid;
    }

    // The payload begins immediately after the header and ends at ArtNet_Header.SIZE + OP_SIZE.
    int intOffset = ArtNet_Header.SIZE;

    try
    {
      m_ProtocolRevision_High = p_ArtNetData_Bytes.getByte(intOffset);
      intOffset++;

      m_ProtocolRevision_Low = p_ArtNetData_Bytes.getByte(intOffset);
      intOffset++;

      m_Filler1 = p_ArtNetData_Bytes.getByte(intOffset);
      intOffset++;

      m_Filler2 = p_ArtNetData_Bytes.getByte(intOffset);
      intOffset++;

      m_Command = p_ArtNetData_Bytes.getByte(intOffset);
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

      // Copies the last 8 payload bytes into m_Spare.
      p_ArtNetData_Bytes.getByteData(intOffset, m_Spare, 0, 8);
      intOffset += 8;
    }
    catch (Exception e)
    {
      return false;
    }

    return true;
  }

  /**
   * Outgoing constructor: the buffer is sized for header plus payload, and a pooled header is
   * bound to this operation.
   */
  public ArtNet_Op_ArtIPProg()
  {
    super(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);

    initMembers();

    m_ArtNet_Header = ArtNet_Header.getFromPool(this);
  }

  /**
   * Same reset as the outgoing constructor, used when a pooled instance is reused for sending.
   */
  public void refresh()
  {
    super.refresh(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);

    initMembers();

    m_ArtNet_Header = ArtNet_Header.getFromPool(this);
  }

  @Override
  public byte[] getSendDataBytes()
  {
    ArtNetData_Bytes o_ArtNetData_Bytes = m_ArtNetData_Bytes;
    if (o_ArtNetData_Bytes == null)
    {
      m_Valid = false;
      return null;
    }

    // When nothing changed, the buffer already holds the serialized fields and is returned as is.
    if (m_Changed)
    {
      int intOffset = ArtNet_Header.SIZE;
      try
      {
        // setByte returns the count of bytes written, which advances the offset.
        intOffset += o_ArtNetData_Bytes.setByte(m_ProtocolRevision_High,
            intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_ProtocolRevision_Low,
            intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_Filler1, intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_Filler2, intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_Command, intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_Filler4, intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_IP[0], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_IP[1], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_IP[2], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_IP[3], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_SubNetMask[0], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_SubNetMask[1], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_SubNetMask[2], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_SubNetMask[3], intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_ProgPortHigh, intOffset);

        intOffset += o_ArtNetData_Bytes.setByte(m_ProgPortLow, intOffset);

        intOffset +=
            o_ArtNetData_Bytes.setByteArray(m_Spare, 0, intOffset, 8);

        m_Valid = true;

      }
      catch (Exception e)
      {
        m_Valid = false;
      }
      // On failure the method returns null and leaves m_Changed set, so the next call retries the
      // write.
      if (!m_Valid)
      {
        return null;
      }
      m_Changed = false;
    }
    // Returns the first m_Size bytes of the buffer, header included.
    return o_ArtNetData_Bytes.getData(m_Size);
  }
}
