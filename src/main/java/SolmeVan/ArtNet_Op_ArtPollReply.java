/*
 * Models one Art-Net ArtPollReply packet, either decoded from received bytes or built up through
 * setters and encoded for sending. The two constructors and two refresh methods split the work:
 * with a header and a data buffer they decode the fields right away through received, and without
 * them they size a fresh buffer for outgoing use and take a header from its pool. Setters change a
 * field only when the value differs and then set m_Changed, and getSendDataBytes re-encodes every
 * field only while that flag is set. Instances are recycled through a static pool guarded by
 * s_SyncPool: close returns an object, getFromPool hands the most recently returned one back out
 * after refreshing it.
 */
package SolmeVan;

import PrisaTec.Protocols;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

/*
* OpCode       Name
*   0x2100      ArtPollReply
*/
public class ArtNet_Op_ArtPollReply extends ArtNet_Op
{
    /**
     * The fields after the header add up to this: 16 bytes of address, port and single-byte
     * fields, 146 bytes of the three names, 2 of port count, 20 of port arrays, 24 of switches,
     * spares, style, MAC, bind IP and index, 21 of Status2, GoodOutputsStatus and Status3 plus
     * filler, giving 229.
     */
    public static int OP_SIZE = 229;//Size in bytes of the fixed data portion of a ArtPoll_Reply packet 
        
    /**
     * 8448 is 0x2100, the opcode in the header comment above.
     */
    public static final int OP_CODE = 8448;
    /**
     * Fixed name strings, encoded once with the Art-Net charset when the class loads.
     */
    public static byte[] s_LiveShow_ShortNameBytes = "lumenDeskApp".getBytes(ArtNet.s_ArtNetCharset);
    public static byte[] s_LiveShow_LongNameBytes = "lumenDeskApp Controller".getBytes(ArtNet.s_ArtNetCharset);
    /**
     * All-zero source for the trailing filler in getSendDataBytes, which copies only its first 21
     * of 26 bytes.
     */
    public static byte[] s_Filler = new byte[26];
    
    
    /**
     * Lock object for every read and write of s_Pool, because the pool is shared by all threads.
     */
    public final static Object s_SyncPool = new Object();
    /**
     * Idle instances waiting for reuse, used as a stack: addToPool appends and getFromPool takes
     * from the end.
     */
    public static ArrayList<ArtNet_Op_ArtPollReply> s_Pool = new ArrayList<>();
   
    /**
     * Get an Art Op object from the local common pool
     * @return 
     */
    public static ArtNet_Op_ArtPollReply getFromPool()
    {
        ArtNet_Op_ArtPollReply o_ArtNet_Op_ArtPollReply;
        
        synchronized(s_SyncPool)
        {
            // Taking the last element means the removal shifts no other entries, and the most
            // recently closed object is reused first.
            if(s_Pool.size() > 0)
            {
                o_ArtNet_Op_ArtPollReply = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                // The pooled object still holds the field values of its previous use, so refresh
                // must reset them before it is handed out.
                o_ArtNet_Op_ArtPollReply.refresh();
            }
            else
            {
                // Only reached when the pool is empty, so a new buffer is allocated only then.
                o_ArtNet_Op_ArtPollReply = new ArtNet_Op_ArtPollReply();
            }
        }
        
        return o_ArtNet_Op_ArtPollReply;
    }
    
    
     /**
     * Get an ArtOp  object from the local common pool
     * @param p_ArtNet_Header
     * @param p_ArtNetData_Bytes The source object holding the net bytes for this Art packet
     * @return 
     */
    public static ArtNet_Op_ArtPollReply getFromPool(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        ArtNet_Op_ArtPollReply o_ArtNet_Op_ArtPollReply;
        
        synchronized(s_SyncPool)
        {
            if(s_Pool.size() > 0)
            {
                o_ArtNet_Op_ArtPollReply = s_Pool.get(s_Pool.size() - 1);
                s_Pool.remove(s_Pool.size() - 1);
                // Resets the fields and decodes the new buffer into them, just as the matching
                // constructor does for a new object.
                o_ArtNet_Op_ArtPollReply.refresh(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
            else
            {
                o_ArtNet_Op_ArtPollReply = new ArtNet_Op_ArtPollReply(p_ArtNet_Header, p_ArtNetData_Bytes);
            }
        }
        
        return o_ArtNet_Op_ArtPollReply;
    }
    
    
    /**
     * Add an Art Op object to the pool for re-use. No check is made to prevent duplicate referecnes in the object pool.
     * 
     * @param p_ArtNet_Op_ArtPollReply The ArtReply object that should be returned to the pool
     */
    public static void addToPool(ArtNet_Op_ArtPollReply p_ArtNet_Op_ArtPollReply)
    {
        // A null argument is ignored, so the pool never holds a null entry.
        if(p_ArtNet_Op_ArtPollReply == null)
        {
            return;
        }
        
        synchronized(s_SyncPool)
        {
            // If the same object is added twice, two later getFromPool calls return it to two
            // callers who then share one buffer.
            s_Pool.add(p_ArtNet_Op_ArtPollReply);
        }
    }
    
    
    
    /**
     * Four address bytes in the order received reads them from the packet, allocated once in
     * initMembers and then overwritten in place.
     */
    private byte[] m_IPAddressBytes;
    /**
     * Defaults to Protocols.ARTNET_PORT after initMembers until received or setRemotePort changes
     * it.
     */
    private int m_Port;
    private byte m_FirmwareHigh;
    private byte m_FirmwareLow;
    private int m_Firmware;
    private byte m_Universe_Net;
    private byte m_Universe_SubSwitch;
    private byte m_OEM_High;
    private byte m_OEM_Low;
    private byte m_UEBAVersion = 0;

    //Status 1
    private byte m_Status1 = 0;
    private byte m_EstaHigh = 0;
    private byte m_EstaLow = 0;

    /**
     * Text from the 18-byte short-name field; received fills it and getSendDataBytes writes it
     * back into 18 bytes.
     */
    private String m_ShortName;
    private byte[] m_ShortName_Bytes;
    private String m_LongName;
    private byte[] m_LongName_Bytes;
    private String m_NodeReport;
    private byte[] m_NodeReport_Bytes;
    private int m_DMXPortCount;
    /**
     * The port count is kept as two raw bytes, high byte first on the wire; getPlugInCount
     * combines them.
     */
    private byte m_PortCountHigh = 0;
    private byte m_PortCountLow = 0;
    /**
     * Each per-port array has four entries, one per port, all copied as whole 4-byte blocks.
     */
    private byte[] m_PortTypes;
    private byte[] m_SwIns;
    private byte[] m_SwOuts;
    private byte[] m_GoodInputs;
    private byte[] m_GoodOutputs;
    private byte m_swVideo = 0;
    private byte m_swMacro = 0;
    private byte m_swRemote = 0;
    private byte m_Style;
    private byte[] m_MacAddress;
    private byte[] m_BindIP;
    private byte m_BindIndex;

    //Status2
    private byte m_Status2 = 0;

    //Good Output B
    private byte[] m_GoodOutputsStatus;

    //Status3
    private byte m_Status3 = 0;

    /**
     * Receives the 21 trailing bytes in received so that the read offset ends at the end of the
     * packet.
     */
    private byte[] m_Filler = new byte[21];

    /**
     * Resets every field to its default so that a new or pooled object starts the same way; arrays
     * are allocated only when still null and are otherwise zeroed in place, so a pooled object
     * keeps its buffers.
     */
    private void initMembers()
    {
        m_Port = Protocols.ARTNET_PORT;

        m_FirmwareHigh = 0;
        m_FirmwareLow = 0;
        m_Universe_Net = 0;
        m_Universe_SubSwitch = 0;
        m_OEM_High = 0;
        m_OEM_Low = 0;
        m_UEBAVersion = 0;
        m_EstaHigh = 0;
        m_EstaLow = 0;
        m_PortCountHigh = 0;
        m_PortCountLow = 0;
        m_swVideo = 0;
        m_swMacro = 0;
        m_swRemote = 0;
        m_Style = 0;
        m_BindIndex = 0;

        m_ShortName = "";
        m_LongName = "";
        m_NodeReport = "";

        // Allocated once; later calls skip this and only clear the existing bytes.
        if(m_ShortName_Bytes == null)
        {
            m_ShortName_Bytes = new byte[18];
        }
        for(int intByte = 0; intByte < 18; intByte++)
        {
            m_ShortName_Bytes[intByte] = 0;
        }

        if(m_LongName_Bytes == null)
        {
            m_LongName_Bytes = new byte[64];
        }

        if(m_NodeReport_Bytes == null)
        {
            m_NodeReport_Bytes = new byte[64];
        }

        for(int intByte = 0; intByte < 64; intByte++)
        {
            m_LongName_Bytes[intByte] = 0;
            m_NodeReport_Bytes[intByte] = 0;
        }

        if(m_MacAddress == null)
        {
            m_MacAddress = new byte[6];
        }

        for(int intByte = 0; intByte < 6; intByte++)
        {
            m_MacAddress[intByte] = 0;
        }

        // received and getSendDataBytes copy straight into and out of these arrays, so every array
        // must exist before either runs.
        if(m_IPAddressBytes == null)
        {
            m_IPAddressBytes = new byte[4];
        }

        if(m_BindIP == null)
        {
            m_BindIP = new byte[4];
        }

        if(m_PortTypes == null)
        {
            m_PortTypes = new byte[4];
        }

        if(m_SwOuts == null)
        {
            m_SwOuts = new byte[4];
        }

        if(m_SwIns == null)
        {
            m_SwIns = new byte[4];
        }

        if(m_GoodOutputs == null)
        {
            m_GoodOutputs = new byte[4];
        }

        if(m_GoodInputs == null)
        {
            m_GoodInputs = new byte[4];
        }

        if(m_GoodOutputsStatus == null)
        {
            m_GoodOutputsStatus = new byte[4];
        }

        // Zeroes all eight 4-byte arrays in one pass, since they share the same length.
        for(int intByte = 0; intByte < 4; intByte++)
        {
            m_IPAddressBytes[intByte] = 0;
            m_BindIP[intByte] = 0;
            m_PortTypes[intByte] = 0;
            m_SwOuts[intByte] = 0;
            m_SwIns[intByte] = 0;
            m_GoodOutputs[intByte] = 0;
            m_GoodInputs[intByte] = 0;
            m_GoodOutputsStatus[intByte] = 0x0;
        }

        m_Status1 = 0;
        m_Status2 = 0;
        m_Status3 = 0;
    }
    
    
    @Override
    public void close()
    {
        // If the object is already marked closed it returns at once, and it is neither closed
        // again nor added to the pool.
        if(m_Closed)
        {
            return;
        }
        
        super.close();
        
        // After this the caller must stop using the object, since getFromPool may hand it to
        // someone else and refresh its fields.
        addToPool(this);
    }
    
    
    /**
     * Sets the MAC address using a correctly formatted String
     * @param p_MacAddress  in format  "00:ab:99:17:f4:2b"
     */
    public void setMacAddress(String p_MacAddress)
    {
        if(p_MacAddress == null)
        {
            return;
        }

        if(p_MacAddress.equals(m_MacAddress))
        {
            return;//No changes
        }

        // Expects at least six colon-separated hex parts; fewer throws
        // ArrayIndexOutOfBoundsException, a non-hex part throws NumberFormatException, and parts
        // after the sixth are ignored.
        String[] macAddressParts = p_MacAddress.split(":");
        byte[] byteMacAddress = new byte[6];
        for(int i = 0, len = 6; i < len; i++)
        {
            Integer hex = Integer.parseInt(macAddressParts[i], 16);
            // byteValue keeps the low 8 bits, so "f4" parses to 244 and is stored as the byte -12,
            // which is still 0xF4 on the wire.
            byteMacAddress[i] = hex.byteValue();
        }
        // When the parsed bytes match the current ones, m_Changed stays false and no re-encode is
        // triggered.
        if(Arrays.equals(byteMacAddress, m_MacAddress))
        {
            return;//No changes
        }

        // Copies into the existing array rather than replacing it, so a reference from an earlier
        // call stays bound to this object.
        System.arraycopy(byteMacAddress, 0, m_MacAddress, 0, 6);

        m_Changed = true;
    }


    /**
     * Gets the MAC address in the format "00-AB-99-17-F4-2B"
     * @return returns MAC Address as String, returns null on error.
     */
    public String getMacAddress()
    {
        if(m_MacAddress == null)
        {
            return null;
        }

        if(m_MacAddress.length != 6)
        {
            return null;
        }

        StringBuilder o_StringBuilder = new StringBuilder();
        for(int i = 0, len = m_MacAddress.length; i < len; i++)
        {
            // Formatting a byte with %02X prints it as unsigned, so the byte -12 becomes "F4"; a
            // dash follows every byte but the last, giving for example "00-AB-99-17-F4-2B".
            o_StringBuilder.append(String.format("%02X%s", m_MacAddress[i], (i < m_MacAddress.length - 1) ? "-" : ""));
        }
        return o_StringBuilder.toString();
    }


    /**
     * Sets the short name of the node.
     * @param p_ShortName 
     */
    public void setShortName(String p_ShortName)
    {
        if(p_ShortName == null)
        {
            // A null name is stored as an empty string, the same value initMembers sets.
            p_ShortName = "";
        }

        if(p_ShortName.equals(m_ShortName))
        {
            return;
        }

        m_ShortName = p_ShortName;

        m_Changed = true;
    }


    public String getShortName()
    {
        return m_ShortName;
    }


    /**
     * Sets the long name of the node.
     * @param p_LongName 
     */
    public void setLongName(String p_LongName)
    {
        if(p_LongName == null)
        {
            p_LongName = "";
        }

        if(p_LongName.equals(m_LongName))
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

    /**
     * Sets the IP address advertised for the remote device
     * @param p_InetAddress
     */
    public void setRemoteInetAddress(InetAddress p_InetAddress)
    {
        if(p_InetAddress == null)
        {
            return;
        }

        String stringIP = p_InetAddress.getHostAddress();
        String[] stringIPParts = stringIP.split("\\.");

        byte[] ipAddressBytes = new byte[4];

        for(int i = 0, len = 4; i < len; i++)
        {
            Integer integer = Integer.parseInt(stringIPParts[i]);
            ipAddressBytes[i] = integer.byteValue();
        }

        // A matching address leaves m_Changed untouched, so no re-encode is triggered.
        if(Arrays.equals(ipAddressBytes, m_IPAddressBytes))
        {
            return;
        }

        System.arraycopy(ipAddressBytes, 0, m_IPAddressBytes, 0, 4);

        m_Changed = true;
    }


    /**
     * Gets the IP address that the remote device advertised in its ArtPollReply
     * @return returns IP Address defined in the ArtPollReply
     */
    public InetAddress getRemoteInetAddress()
    {
        String stringIP = "";
        InetAddress o_InetAddress = null;

        // The text built here is used only by the fallback lookup below.
        for(int intIndex = 0, len = m_IPAddressBytes.length; intIndex < len; intIndex++)
        {
            int intByte = 0xFF & m_IPAddressBytes[intIndex];

            stringIP += "." + intByte;
        }

        try
        {
            // m_IPAddressBytes always holds four bytes after initMembers, so this path normally
            // succeeds; if both lookups fail the method returns null.
            o_InetAddress = InetAddress.getByAddress(m_IPAddressBytes);
        }
        catch(Exception eException0)
        {
            try
            {
                o_InetAddress = InetAddress.getByName(stringIP);
            }
            catch(Exception eException1)
            {
            }
        }

        return o_InetAddress;
    }


    /**
     * Art-Net : Set the port that the remote device is supposed to be listening to
     * @param p_RemotePort
     */
    public void setRemotePort(int p_RemotePort)
    {
        // Any int is accepted here; how it fits the 16-bit field is left to setInt16.
        if(m_Port == p_RemotePort)
        {
            return;
        }

        m_Port = p_RemotePort;

        m_Changed = true;
    }


    /**
     * Art-Net : Gets the port that the remote device has advertised in it's ArtPollReply
     * @return returns the port the remote device is listening to, Protocols.ARTNET_PORT on not defined.
     */
    public int getRemotePort()
    {
        return m_Port;
    }


    public byte getFirmwareHigh()
    {
        return m_FirmwareHigh;
    }


    public byte getFirmwareLow()
    {
        return m_FirmwareLow;
    }

    public void setStatus1(byte p_Status1)
    {
        if(m_Status1 == p_Status1)
        {
            return;
        }
        m_Status1 = p_Status1;
        m_Changed = true;
    }


    public byte getStatus1()
    {
        return m_Status1;
    }

    public void setStatus2(byte p_Status2)
    {
        if(m_Status2 == p_Status2)
        {
            return;
        }
        m_Status2 = p_Status2;
        m_Changed = true;
    }


    public byte getStatus2()
    {
        return m_Status2;
    }

    /**
     * Art-Net : The Net switch value advertised by the remote device
     * @return
     */
    public byte getUniverseNet()
    {
        return m_Universe_Net;
    }

    /**
     * Art-Net : The Sub switch value advertised by the remote device
     * @return
     */
    public byte getUniverseSubSwitch()
    {
        return m_Universe_SubSwitch;
    }


    /**
     * Art-Net : Save the number of DMX ports to expose as the electrical ports for this device
     * @param p_PluginCount
     */
    public void setPlugInCount(int p_PluginCount)
    {
        // Negative counts are stored as zero.
        if(p_PluginCount < 0)
        {
            p_PluginCount = 0;
        }

        // The count is split into two bytes, for example 300 becomes low byte 44 and high byte 1;
        // bits above 16 are dropped, and m_Changed is set even when the value is unchanged.
        m_PortCountLow = (byte)(p_PluginCount & 0x00FF);
        m_PortCountHigh = (byte)((p_PluginCount & 0xFF00) >> 8);
        m_Changed = true;
    }

    /**
     * Art-Net :  Get the number of DMX ports that this device should expose for electrical DMX streams
     * @return 
     */
    public int getPlugInCount()
    {
        int intPluginCount = 0;

        // Masking with 255 undoes sign extension, so the bytes 44 and 1 rebuild 44 + (1 << 8) =
        // 300.
        intPluginCount += (m_PortCountLow & 255);
        intPluginCount += ((m_PortCountHigh & 255) << 8);

        return intPluginCount;
    }


    /**
     * Art-Net : Gets the bind IP address advertised in the ArtPollReply
     * @return returns the bind IP address
     */
    public InetAddress getBindInetAddress()
    {
        String stringIP = "";
        InetAddress o_InetAddress = null;

        for(int intIndex = 0, len = m_BindIP.length; intIndex < len; intIndex++)
        {
            int intByte = 0xFF & m_BindIP[intIndex];

            stringIP += "." + intByte;
        }

        try
        {
            // Same lookup as getRemoteInetAddress, applied to the bind address bytes.
            o_InetAddress = InetAddress.getByAddress(m_BindIP);
        }
        catch(Exception eException0)
        {
            try
            {
                o_InetAddress = InetAddress.getByName(stringIP);
            }
            catch(Exception eException1)
            {
            }
        }

        return o_InetAddress;
    }


    /**
     * @return Art-Net : The Binding Index as an unsigned value
     */
    public int getBindIndex()
    {
        // Masking gives the unsigned value, so the byte -1 is returned as 255.
        return m_BindIndex & 0xFF;
    }


    /**
     * This and the getters below return the object's own arrays, which initMembers zeroes in place
     * when the object is reused, so callers should not keep them past close.
     */
    public byte[] getPortTypes()
    {
        return m_PortTypes;
    }


    public byte[] getSwOuts()
    {
        return m_SwOuts;
    }


    public byte[] getSwIns()
    {
        return m_SwIns;
    }


    public byte[] getGoodOutputs()
    {
        return m_GoodOutputs;
    }


    public byte[] getGoodInputs()
    {
        return m_GoodInputs;
    }


    public byte[] getGoodOutputsStatus()
    {
        return m_GoodOutputsStatus;
    }


    public ArtNet_Op_ArtPollReply(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        // The base class takes the data buffer here; initMembers must then run before received so
        // that every target array exists.
        super(OP_CODE, p_ArtNetData_Bytes);

        initMembers();

        m_ArtNet_Header = p_ArtNet_Header;

        if(m_ArtNet_Header != null)
        {
            // Links the header back to this op so that each of the two can reach the other.
            m_ArtNet_Header.setArtNet_Op(this);
        }

        // A buffer that is null or too short leaves the object marked invalid rather than
        // throwing.
        m_Valid = received(p_ArtNetData_Bytes);
    }
    
    /**
     * Update object to accept a new packet (Typically used when re-using from the pool)
     * @param p_ArtNet_Header 
     * @param p_ArtNetData_Bytes 
     */
    public void refresh(ArtNet_Header p_ArtNet_Header, ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        // Runs in the same order as the decoding constructor: base refresh, member reset, header
        // link, then decode.
        super.refresh(OP_CODE, p_ArtNetData_Bytes);

        initMembers();

        m_ArtNet_Header = p_ArtNet_Header;

        if(m_ArtNet_Header != null)
        {
            m_ArtNet_Header.setArtNet_Op(this);
        }

        m_Valid = received(p_ArtNetData_Bytes);
    }


    /**
     * Load the fields found in a byte array by processing the bytes and set the member fields in this class
     * to facilitate run-time manipulation of Art-Net data
     * @param p_ArtNetData_Bytes
     * @return returns true if the data was decoded and saved
     */
    public boolean received(ArtNetData_Bytes p_ArtNetData_Bytes)
    {
        if(p_ArtNetData_Bytes == null)
        {
            // A null buffer is reported as invalid instead of throwing.
            m_Valid = false;
            return false;
        }

        // The packet fields start directly after the common header, so every offset below is
        // relative to ArtNet_Header.SIZE.
        int intOffset = ArtNet_Header.SIZE;//Move to first data field

        try
        {
            // Copies into the preallocated array, which is why initMembers must have run first.
            p_ArtNetData_Bytes.getByteData(intOffset, m_IPAddressBytes, 0, 4);
            intOffset += 4;
            m_Port = p_ArtNetData_Bytes.getInt16(intOffset);
            intOffset += 2;
            m_FirmwareHigh = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_FirmwareLow = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Universe_Net = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Universe_SubSwitch = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_OEM_High = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_OEM_Low = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_UEBAVersion = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Status1 = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            // The low ESTA byte comes before the high one here, and getSendDataBytes writes them
            // in the same order.
            m_EstaLow = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_EstaHigh = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            // Each string field has a fixed width, so the offset moves by 18, 64 and 64 whatever
            // the text length.
            m_ShortName = p_ArtNetData_Bytes.getString(intOffset, 18);
            intOffset += 18;
            m_LongName = p_ArtNetData_Bytes.getString(intOffset, 64);
            intOffset += 64;
            m_NodeReport = p_ArtNetData_Bytes.getString(intOffset, 64);
            intOffset += 64;
            // Port count high byte first, unlike the ESTA pair above.
            m_PortCountHigh = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_PortCountLow = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            p_ArtNetData_Bytes.getByteData(intOffset, m_PortTypes, 0, 4);
            intOffset += 4;//4bytes len, get 4 bytes
            p_ArtNetData_Bytes.getByteData(intOffset, m_GoodInputs, 0, 4);
            intOffset += 4;//4bytes len, get 4 bytes
            p_ArtNetData_Bytes.getByteData(intOffset, m_GoodOutputs, 0, 4);
            intOffset += 4;//4bytes len, get 4 bytes
            p_ArtNetData_Bytes.getByteData(intOffset, m_SwIns, 0, 4);
            intOffset += 4;//4bytes len, get 4 bytes
            p_ArtNetData_Bytes.getByteData(intOffset, m_SwOuts, 0, 4);
            intOffset += 4;//4bytes len, get 4 bytes
            m_swVideo = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_swMacro = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_swRemote = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            // These three reads skip the spare bytes; their values are discarded.
            p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Style = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            p_ArtNetData_Bytes.getByteData(intOffset, m_MacAddress, 0, 6);
            intOffset += 6;//6bytes len, get 6 bytes
            p_ArtNetData_Bytes.getByteData(intOffset, m_BindIP, 0, 4);
            intOffset += 4;//4bytes len, get 4 bytes
            m_BindIndex = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            m_Status2 = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            p_ArtNetData_Bytes.getByteData(intOffset, m_GoodOutputsStatus, 0, 4);
            intOffset += 4;//4bytes len, get 4 bytes
            m_Status3 = p_ArtNetData_Bytes.getByte(intOffset);
            intOffset++;
            // The last field read; in total the offset has moved OP_SIZE bytes past the header.
            p_ArtNetData_Bytes.getByteData(intOffset, m_Filler, 0, 21);
            intOffset += 21;
            m_Valid = true;
        }
        catch(Exception e)
        {
            // Any exception during decoding, such as a read past the end of the buffer, marks the
            // whole packet invalid, and fields read before the failure keep their new values.
            m_Valid = false;
        }

        return m_Valid;
    }
    
    public ArtNet_Op_ArtPollReply()
    {
        // Allocates a buffer that holds exactly one header plus the 229 data bytes.
        super(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);

        initMembers();

        // The header comes from its own pool and is given this op, so outgoing packets have a
        // header without a received buffer.
        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }
    
    /**
     * Update object to accept a new packet (Typically used when re-using from the pool)
     */
    public void refresh()
    {
        // Counterpart of the default constructor for pooled objects; it sizes the buffer for
        // outgoing use rather than decoding one.
        super.refresh(OP_CODE, ArtNet_Header.SIZE + OP_SIZE);

        initMembers();

        m_ArtNet_Header = ArtNet_Header.getFromPool(this);
    }


    /**
     * Writes every field at the offset that received reads it from, 239 bytes in all.
     */
    @Override
    public byte[] getSendDataBytes()
    {
        // Read once into a local so the null check and every write below use the same buffer.
        ArtNetData_Bytes o_ArtNetData_Bytes = m_ArtNetData_Bytes;
        if(o_ArtNetData_Bytes == null)
        {
            m_Valid = false;
            return null;
        }

        // Re-encodes only after a setter or a decode has changed a field; otherwise the bytes
        // already in the buffer are returned as they are.
        if(m_Changed)
        {
            // The header bytes are left as they are; only the data fields after them are written.
            int intOffset = ArtNet_Header.SIZE;//Move to first data field
            try
            {
                // Each setter returns the number of bytes it wrote, so adding that return value
                // moves the offset the same way received does.
                intOffset += o_ArtNetData_Bytes.setByteArray(m_IPAddressBytes, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setInt16(m_Port, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_FirmwareHigh, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_FirmwareLow, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_Universe_Net, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_Universe_SubSwitch, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_OEM_High, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_OEM_Low, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_UEBAVersion, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_Status1, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_EstaLow, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_EstaHigh, intOffset);
                // Each name is written into its fixed width, so the later fields stay at their set
                // offsets whatever the name length.
                intOffset += o_ArtNetData_Bytes.setString(m_ShortName, intOffset, 18);
                intOffset += o_ArtNetData_Bytes.setString(m_LongName, intOffset, 64);
                intOffset += o_ArtNetData_Bytes.setString(m_NodeReport, intOffset, 64);
                intOffset += o_ArtNetData_Bytes.setByte(m_PortCountHigh, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_PortCountLow, intOffset);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_PortTypes, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_GoodInputs, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_GoodOutputs, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_SwIns, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_SwOuts, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setByte(m_swVideo, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_swMacro, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_swRemote, intOffset);
                // Three spare bytes.
                intOffset += o_ArtNetData_Bytes.setByte(0, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(0, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(0, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_Style, intOffset);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_MacAddress, 0, intOffset, 6);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_BindIP, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setByte(m_BindIndex, intOffset);
                intOffset += o_ArtNetData_Bytes.setByte(m_Status2, intOffset);
                intOffset += o_ArtNetData_Bytes.setByteArray(m_GoodOutputsStatus, 0, intOffset, 4);
                intOffset += o_ArtNetData_Bytes.setByte(m_Status3, intOffset);
                // Writes the trailing filler as zeros taken from the shared array rather than from
                // m_Filler.
                intOffset += o_ArtNetData_Bytes.setByteArray(s_Filler, 0, intOffset, 21);
                m_Valid = true;
            }
            catch(Exception e)
            {
                m_Valid = false;
            }

            // A failed encode leaves m_Changed set, so the next call tries the whole encode again.
            if(!m_Valid)
            {
                return null;
            }
            // Cleared only after a full encode, so unchanged objects reuse the bytes already in
            // the buffer.
            m_Changed = false;
        }

        // Returns the first m_Size bytes of the buffer as the datagram to send.
        return o_ArtNetData_Bytes.getData(m_Size);
    }


    @Override
    public ArtNet_Header getArtNet_Header()
    {
        // Returns the header set by the constructor or by the last refresh.
        return m_ArtNet_Header;
    }

}
