/*
 * Describes a PDU layer as one shared instance with a 4-byte vector, a 64-byte header holding a
 * source name, and no header length bytes. For vector value 2 it builds an ACN_1_31_Frame, which
 * registers fixed-size members in order: priority (1 byte), reserved (2), sequence number (1),
 * options (1) and universe number (2). The default constructor sets the vector, the source name
 * and the member defaults for building a frame, while the PDU constructor leaves received values
 * alone. A frame's createNextACNLayer hands a nested PDU with vector 2 to the DMP layer singleton,
 * which is how frames lead on to DMP data.
 */
package WelveZo;

import EvmeVik.ACNDataAbstract;
import EvmeVik.ACNData_Interface;
import EvmeVik.ACNLayerAbstract;
import EvmeVik.ACNLayer_Interface;
import EvmeVik.ACN_ByteData;
import EvmeVik.ACN_PDU;

// ############################################################################

public class ACN_1_31_FrameLayer extends ACNLayerAbstract {
    
    // ########################################################################
    // ########################################################################
    // Singleton Pattern
    
    public static ACN_1_31_FrameLayer getInstance() {
        // Returns the static instance that both ACN_1_31_Frame constructors bind their data to.
        return m_SelfReference;
    }
    
    // ########################################################################

    public ACN_1_31_FrameLayer() {
        super();
        // initMembers is empty, so the layer holds no state beyond the base.
        initMembers();
    }
    
    private void initMembers() {
    }
    
    public void close() {
        
        super.close();
    }
    
    // ########################################################################
    // ########################################################################
    // Common
    
    // ########################################################################
    // PDU
    
    public int getACN_Vector_Size() {
        
        // Returns 4, the byte width of the vector at this layer.
        return ACN_1_31_FrameLayer.PDUVECTORSIZE;
    }
    
    public int getACN_PDU_HeaderSize() {
        
        // Returns 64, the header size in bytes, which holds the source name string.
        return ACN_1_31_FrameLayer.PDUHEADERSIZE;
    }
    
    public int getACN_PDU_HeaderLengthBytesCount() {
        
        // Returns 0: no header length bytes are counted at this layer.
        return ACN_1_31_FrameLayer.PDUHEADERLENGTHSIZE;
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
        
        // Only vector value 2 builds a frame, matching the value that initMembersFurther writes;
        // any other value gives null.
        switch(intVector) {
            case 2: o_ACNData_Interface = new ACN_1_31_Frame(p_ACN_PDU.getParentACNData(), p_ACN_PDU);
                break;
            default: o_ACNData_Interface = null;
        }
        
        return o_ACNData_Interface;
    }
    
    // ########################################################################
    // ########################################################################
    // Constants
    
    public static int PDUVECTORSIZE = 4;
    public static int PDUHEADERLENGTHSIZE = 0;
    /**
     * The 64-byte header size returned by getACN_PDU_HeaderSize.
     */
    public static int PDUHEADERSIZE = 64;
    
    // ########################################################################
    // ########################################################################
    // Local Classes
    
    public static class ACN_1_31_Frame extends ACNDataAbstract {
        
        // ####################################################################
        // ####################################################################
        
        public ACN_1_31_Frame() {
            // initMembersFurther then dereferences m_ACN_PDU without a null check, so this path
            // depends on the base constructor providing a PDU.
            super(null, ACN_1_31_FrameLayer.getInstance(), null);
            initMembers();
            // Defaults must be written after initMembers has created the members.
            initMembersFurther();
        }

        /**
         * For a received PDU: its vector and header are kept, so no defaults are set.
         */
        public ACN_1_31_Frame(ACNData_Interface p_ParentACNData, ACN_PDU p_ACN_PDU) {
            super(p_ParentACNData, ACN_1_31_FrameLayer.getInstance(), p_ACN_PDU);
            // Only the members are created here, so the received vector, header and values stay as
            // they are.
            initMembers();
        }

        private void initMembers() { // setup all data members here
            
            // Members are registered in the order priority, reserved, sequence number, options,
            // universe, making 7 bytes in all.
            m_Priority = ACN_ByteData.poolGet(1);
            addDataACN_Member(m_Priority);
            
            m_Reserved = ACN_ByteData.poolGet(2);
            addDataACN_Member(m_Reserved);
            
            m_SequenceNumber = ACN_ByteData.poolGet(1);
            addDataACN_Member(m_SequenceNumber);
            
            m_OptionsFlag = ACN_ByteData.poolGet(1);
            addDataACN_Member(m_OptionsFlag);
            
            m_UniverseNumber = ACN_ByteData.poolGet(2);
            addDataACN_Member(m_UniverseNumber);
        }
        
        private void initMembersFurther() {
            // Vector 2 is the value that createACNData accepts at this layer.
            m_ACN_PDU.getPDU_Vector().setInt(2);
            // Writes a fixed default source name into the header content.
            m_ACN_PDU.getPDU_Header().getHeaderContent().setString("LiveShow");
            // The default priority is 100.
            m_Priority.setInt(100);
            m_Reserved.setInt(0);
            m_SequenceNumber.setInt(0);
            // The options member is one byte, so it is cleared with setByte.
            m_OptionsFlag.setByte(0, (byte)0);
            m_UniverseNumber.setInt(0);
        }
        
        public void close() {
            super.close();
        }
        
        // ####################################################################
        // ####################################################################
        // Local Public Methods
        
        public String getSourceName() {
            
            // The header name is returned only for a received vector; a locally built frame
            // returns an empty string even though initMembersFurther wrote a name.
            if(m_ACN_PDU.getPDU_Vector().isReceived()) {
                return m_ACN_PDU.getPDU_Header().getHeaderContent().getString();
            } else {
                return "";
            }
        }
        
        public void setPriority(int p_Priority) {
            // Stored in the one-byte priority member.
            m_Priority.setInt(p_Priority);
        }

        public int getPriority() {
            return m_Priority.getInt();
        }

        public void setSequenceNumber(int p_SequenceNumber) {
            // Stored in the one-byte sequence member.
            m_SequenceNumber.setInt(p_SequenceNumber);
        }

        public int getSequenceNumber() {
            return m_SequenceNumber.getInt();
        }
        
        public void setUniverseNumber(int p_UniverseNumber) {
            // Stored in the 2-byte universe member.
            m_UniverseNumber.setInt(p_UniverseNumber);
        }

        public int getUniverseNumber() {
            return m_UniverseNumber.getInt();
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
                // A nested vector of 2 is handed to the DMP layer; any other value ends the chain.
                case 2: o_ACNLayer_Interface = ACN_1_31_DMPLayer.getInstance(); break;
                default: o_ACNLayer_Interface = null;
            }
            return o_ACNLayer_Interface;
        }
        
        // ########################################################################
        // Event Handling

        public void eventDataMemberReceived(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {
            
        }
        
        /**
         * All frame members have fixed sizes, so no event needs to resize anything.
         */
        public void eventDataMemberFilled(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

        }
        
        public void eventDataMemberChanged(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

        }
        
        public void eventDataReceived(ACNData_Interface p_ACNData_Interface) {
        
        }
        
        public void eventDataFilled(ACNData_Interface p_ACNData_Interface) {

        }
        
        // ####################################################################
        // ####################################################################
        // Members

        protected ACN_ByteData m_Priority;
        /**
         * Two reserved bytes, set to 0 by default.
         */
        protected ACN_ByteData m_Reserved;
        /**
         * One byte, starting at 0 in a locally built frame.
         */
        protected ACN_ByteData m_SequenceNumber;
        /**
         * One byte of option flags, cleared by default.
         */
        protected ACN_ByteData m_OptionsFlag;
        /**
         * Two bytes holding the universe number, 0 by default.
         */
        protected ACN_ByteData m_UniverseNumber;
    }
    
    // ########################################################################
    // ########################################################################
    // Members
    
    public static ACN_1_31_FrameLayer m_SelfReference = new ACN_1_31_FrameLayer();
}
// ############################################################################
