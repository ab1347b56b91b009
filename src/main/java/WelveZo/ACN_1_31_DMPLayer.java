/*
 * Describes a PDU layer as one shared instance with a 1-byte vector, a 1-byte header and no header
 * length bytes. For vector value 2 it builds an ACN_1_31_DMP, which registers four byte-data
 * members in order: a 2-byte first address, a 2-byte increment, a 2-byte count, and a values
 * buffer holding the start code followed by property values. Whenever the count member is received
 * or changed, the values buffer is resized to the count, so the count decides how many value bytes
 * the object holds. The default constructor fills in values for building a PDU, while the PDU
 * constructor keeps what is received. Accessors read and write the members, and getDMXData copies
 * at most 512 unsigned values out.
 */
package WelveZo;

import EvmeVik.ACNDataAbstract;
import EvmeVik.ACNData_Interface;
import EvmeVik.ACNLayerAbstract;
import EvmeVik.ACNLayer_Interface;
import EvmeVik.ACN_ByteData;
import EvmeVik.ACN_PDU;

// ############################################################################

public class ACN_1_31_DMPLayer extends ACNLayerAbstract {
    
    // ########################################################################
    // ########################################################################
    // Singleton Pattern
    
    public static ACN_1_31_DMPLayer getInstance() {
        // Returns the static instance that both ACN_1_31_DMP constructors bind their data to.
        return m_SelfReference;
    }
    
    // ########################################################################
    
    public void close() {
        
        super.close();
    }
    
    // ########################################################################
    // ########################################################################
    // Common
    
    // ########################################################################
    // PDU
    
    public int getACN_Vector_Size() {
        
        // Returns 1, the byte width of the vector at this layer.
        return PDUVECTORSIZE;
    }
    
    public int getACN_PDU_HeaderSize() {
        
        // Returns 1: the header is a single byte, which initMembersFurther fills with the address
        // and data type.
        return PDUHEADERSIZE;
    }
    
    public int getACN_PDU_HeaderLengthBytesCount() {
        
        // Returns 0: no header length bytes are counted at this layer.
        return PDUHEADERLENGTHSIZE;
    }
    
    // ########################################################################
    // Data
    
    public ACNData_Interface createACNData(ACN_PDU p_ACN_PDU) {
        
        // A null PDU yields null.
        if(p_ACN_PDU == null) return null;
        ACNData_Interface o_ACNData_Interface = null;
        
        ACN_PDU.PDU_Vector o_PDU_Vector = p_ACN_PDU.getPDU_Vector();
        // A PDU without a vector yields null.
        if(o_PDU_Vector == null) return o_ACNData_Interface;
        
        int intVector = o_PDU_Vector.getVectorValue();
        
        // Only vector value 2 builds a DMP object, which is the same value that initMembersFurther
        // writes when building one; for example, vector 1 gives null.
        switch(intVector) {
            case 2: o_ACNData_Interface = new ACN_1_31_DMP(p_ACN_PDU.getParentACNData(), p_ACN_PDU);
                break;
            default: o_ACNData_Interface = null;
        }
        
        return o_ACNData_Interface;
    }
    
    // ########################################################################
    // ########################################################################
    // Constants
    
    public static int PDUVECTORSIZE = 1;
    public static int PDUHEADERLENGTHSIZE = 0;
    /**
     * The one-byte header holds the address and data type.
     */
    public static int PDUHEADERSIZE = 1;
    
    // ########################################################################
    // ########################################################################
    // Local Classes
    
    public static class ACN_1_31_DMP extends ACNDataAbstract {
        
        // ####################################################################
        // ####################################################################
        
        public ACN_1_31_DMP() {
            // Given no PDU, the base class creates one; initMembersFurther then sets its vector and
            // header bytes and the address, increment and count defaults.
            super(null, ACN_1_31_DMPLayer.getInstance(), null);
            initMembers();
            // initMembersFurther must run after initMembers, because it writes to the members that
            // initMembers creates.
            initMembersFurther();
        }

        /**
         * For a received PDU: its vector and address type are kept, so no defaults are set.
         */
        public ACN_1_31_DMP(ACNData_Interface p_ParentACNData, ACN_PDU p_ACN_PDU) {
            super(p_ParentACNData, ACN_1_31_DMPLayer.getInstance(), p_ACN_PDU);
            // Only the members are created here, so every value comes from the received PDU.
            initMembers();
        }
        
        private void initMembers() { // setup all data members here
            
            // A 2-byte field holds the first property address.
            m_ACN_Data_Address = ACN_ByteData.poolGet(2);
            // Members are registered in the order address, increment, count, values; the count
            // precedes the values buffer whose size it sets.
            addDataACN_Member(m_ACN_Data_Address);
            
            m_ACN_Data_Increment = ACN_ByteData.poolGet(2);
            addDataACN_Member(m_ACN_Data_Increment);

            m_ACN_ByteData_Count = ACN_ByteData.poolGet(2);
            addDataACN_Member(m_ACN_ByteData_Count);
            
            // The buffer starts at one byte, room for the start code alone, and grows when the
            // count events resize it.
            m_ACN_ByteData_Values = ACN_ByteData.poolGet(1);
            addDataACN_Member(m_ACN_ByteData_Values);
        }
        
        private void initMembersFurther() {
            // The vector byte 2 matches the case handled in createACNData.
            if(m_ACN_PDU != null) {
                m_ACN_PDU.getPDU_Vector().setByte(0, (byte)2);
                m_ACN_PDU.getPDU_Header().getHeaderContent().setByte(0, (byte)0xA1); // address and data type
            }
            m_ACN_Data_Address.setInt(0); // first property address
            m_ACN_Data_Increment.setInt(1); // sequential
            // A count of 1 covers just the start code, which matches the one-byte values buffer.
            m_ACN_ByteData_Count.setInt(1);
        }
        
        public void close() {
            super.close();
        }
        
        // ####################################################################
        // ####################################################################
        // Local Public Methods
        
        public void setAddressDataType(int p_AddressType) {
            // Writes the address type into the PDU header content; m_ACN_PDU is dereferenced, so
            // the object must have a PDU.
            m_ACN_PDU.getPDU_Header().getHeaderContent().setInt(p_AddressType);
        }
        
        public int getAddressDataType() {
            // Reads the address type back from the PDU header content.
            return m_ACN_PDU.getPDU_Header().getHeaderContent().getInt();
        }
        
        public void setFirstPropertyAddress(int p_FirstAddress) {
            // Stored in the 2-byte address member.
            m_ACN_Data_Address.setInt(p_FirstAddress);
        }
        
        public int getFirstPropertyAddress() {
            return m_ACN_Data_Address.getInt();
        }

        public void setAddressIncrement(int p_AddressIncrement) {
            // Stored in the 2-byte increment member; initMembersFurther sets it to 1 by default.
            m_ACN_Data_Increment.setInt(p_AddressIncrement);
        }
        
        public int getAddressIncrement() {
            return m_ACN_Data_Increment.getInt();
        }
        
        public void setPropertyValueCount(int p_PropertyValueCount) {
            // A change to this member makes eventDataMemberChanged resize the values buffer to the
            // new count.
            m_ACN_ByteData_Count.setInt(p_PropertyValueCount);
        }
        
        public int getPropertyValueCount() {
            return m_ACN_ByteData_Count.getInt();
        }
        
        public int getStartCode() {
            byte byteStartCode = m_ACN_ByteData_Values.getByte(0);
            // Masking turns the signed byte into 0 to 255, so byte -1 reads as 255.
            return byteStartCode & 0xff;
        }
        
        public void setStartCode(int p_StartCode) {
            // Only the low eight bits are kept, so 0x1FF is stored as 0xFF.
            byte byteStartCode = (byte)(p_StartCode & 0xFF);
            m_ACN_ByteData_Values.setByte(0, byteStartCode);
        }
        
        public int[] getPropertyValues() {
            return m_ACN_ByteData_Values.getIntegerArray(1, m_ACN_ByteData_Values.getSize()); // skip start code
        }
        
        public void setPropertyValues(int[] p_Values) {
            int intByteCount;
            if(p_Values == null) {
                intByteCount = 0; // no values, the count is the start code alone
            } else if(p_Values.length > 512) {
                // The cap is 512 values: 600 values give a count of 513, and only the first 512
                // are written.
                intByteCount = 512;
            } else {
                intByteCount = p_Values.length;
            }
            setPropertyValueCount(intByteCount+1); // incl. startcode
            if(p_Values != null)
                m_ACN_ByteData_Values.setIntegerArray(p_Values, 0, 1, intByteCount);
        }
        
        public int[] getDMXData(int[] p_DMXDataInt, int p_Length) {
            
            // Without an array, a new 512-entry array is filled and returned.
            if(p_DMXDataInt == null) p_DMXDataInt = new int[512];
            
            int intDataStartByte = 1; // account for DMX512 start code
            
            int intBytesToCopy;
            // An array shorter than 512 limits the copy to its length.
            if(p_DMXDataInt.length < 512)
                intBytesToCopy = p_DMXDataInt.length; // we only support max. 512 properties (for DMX512)
            else
                intBytesToCopy = 512;
                
            int intDataLength = m_ACN_ByteData_Values.getSize();
            
            // The copy is clamped to the bytes after the start code. For example, a 101-byte
            // buffer with a 512-entry array copies 100 values, and the remaining entries keep
            // their old contents.
            if(intDataStartByte+intBytesToCopy > intDataLength)
                intBytesToCopy = intDataLength-intDataStartByte;
            
            for(int intByte = 0; intByte < intBytesToCopy; intByte++) {
                try {
                    // Each byte is read as unsigned, so every entry falls between 0 and 255.
                    p_DMXDataInt[intByte] = Byte.toUnsignedInt(m_ACN_ByteData_Values.getByte(intDataStartByte+intByte));
                } catch(Exception e) {
                    // Any exception from reading a byte stops the copy early; entries already
                    // copied are kept and the rest are untouched.
                    return p_DMXDataInt;
                }
            }
            return p_DMXDataInt;
        }
        
        // ####################################################################
        // ####################################################################
        // ACNData_Interface
        
        // ########################################################################
        // Data

        public ACNLayer_Interface createNextACNLayer(ACN_PDU.PDU_Vector p_PDU_Vector, ACN_PDU.PDU_Header p_PDU_Header) {
            
            // The vector is dereferenced without a check, so null throws NullPointerException.
            int intVectorValue = p_PDU_Vector.getVectorValue();
            
            ACNLayer_Interface o_ACNLayer_Interface = null;
            
            switch(intVectorValue) {
                // Only a default branch exists, so no layer follows a DMP PDU.
                default: o_ACNLayer_Interface = null;
            }
            
            return o_ACNLayer_Interface;
        }

        // ########################################################################
        // Event Handling

        public void eventDataMemberReceived(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {
            
            // A received count sizes the values buffer; for example, a count of 513 makes room for
            // the start code plus 512 values.
            if(p_ACN_ByteData == m_ACN_ByteData_Count) {
                int intCount = m_ACN_ByteData_Count.getInt();
                m_ACN_ByteData_Values.setSize(intCount);
            }
        }
        
        public void eventDataMemberFilled(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

        }
        
        public void eventDataMemberChanged(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

            if(p_ACN_ByteData == m_ACN_ByteData_Count) {
                int intCount = m_ACN_ByteData_Count.getInt();
                // The same resize runs on a local change, so setPropertyValueCount keeps the
                // buffer in step with the count.
                m_ACN_ByteData_Values.setSize(intCount);
            }
        }
        
        public void eventDataReceived(ACNData_Interface p_ACNData_Interface) {
        
        }
        
        public void eventDataFilled(ACNData_Interface p_ACNData_Interface) {

        }
        
        // ####################################################################
        // ####################################################################
        // Members
        
        protected ACN_ByteData m_ACN_Data_Address;

        /**
         * The 2-byte address increment, which is 1 by default.
         */
        protected ACN_ByteData m_ACN_Data_Increment;
        
        /**
         * The 2-byte count, which includes the start code.
         */
        protected ACN_ByteData m_ACN_ByteData_Count;

        /**
         * Byte 0 is the start code and the later bytes are property values; the size follows the
         * count.
         */
        protected ACN_ByteData m_ACN_ByteData_Values;
        
    }
    
    // ########################################################################
    // ########################################################################
    // Members
    
    public static ACN_1_31_DMPLayer m_SelfReference = new ACN_1_31_DMPLayer();
    
}
// ############################################################################
