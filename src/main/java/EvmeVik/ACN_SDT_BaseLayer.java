/*
 * Describes a PDU layer as one shared instance with a 1-byte vector, a 32-byte header and no
 * header length bytes. createACNData reads the PDU's vector and builds an ACN_SDT_Join, under the
 * PDU's own parent, only for vector value 1. A null PDU, a missing vector or any other value gives
 * null. The Join object ends the chain of layers, because its createNextACNLayer always returns
 * null, and all its event handlers are empty. As in the other layers, the static m_SelfReference
 * is created when the class is initialised, and getInstance returns it.
 */
package EvmeVik;

// ############################################################################

public class ACN_SDT_BaseLayer extends ACNLayerAbstract {
    
    // ########################################################################
    // ########################################################################
    // Singleton Pattern
    
    public static ACN_SDT_BaseLayer getInstance() {
        // Returns the static instance that both ACN_SDT_Join constructors bind their data to.
        return m_SelfReference;
    }
    
    // ########################################################################

    public ACN_SDT_BaseLayer() {
        super();
        initMembers();
        // Both setup methods are empty, so the constructor adds nothing to the base state.
        initMembersFurther();
    }
    
    private void initMembers() {
    }
    
    private void initMembersFurther() {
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
        
        // Returns 1, the byte width of the vector at this layer.
        return ACN_SDT_BaseLayer.PDUVECTORSIZE;
    }
    
    public int getACN_PDU_HeaderSize() {
        
        // Returns 32, the header size in bytes at this layer.
        return ACN_SDT_BaseLayer.PDUHEADERSIZE;
    }
    
    public int getACN_PDU_HeaderLengthBytesCount() {
        
        // Returns 0: no header length bytes are counted at this layer.
        return ACN_SDT_BaseLayer.PDUHEADERLENGTHSIZE;
    }
    
    // ########################################################################
    // Data
    
    public ACNData_Interface createACNData(ACN_PDU p_ACN_PDU) {
        
        // A null PDU yields null instead of an exception.
        if(p_ACN_PDU == null) return null;
        ACNData_Interface o_ACNData_Interface = null;
        
        ACN_PDU.PDU_Vector o_PDU_Vector = p_ACN_PDU.getPDU_Vector();
        // A PDU without a vector cannot be typed, so null is returned.
        if(o_PDU_Vector == null) return o_ACNData_Interface;
        
        int intVector = o_PDU_Vector.getVectorValue();
        
        // Only vector value 1 builds a Join, parented to the PDU's parent data; any other value,
        // for example 2, matches no case and leaves the result null.
        switch(intVector) {
            case 1: o_ACNData_Interface = new ACN_SDT_Join(p_ACN_PDU.getParentACNData(), p_ACN_PDU);
                break;
        }
        
        return o_ACNData_Interface;
    }
    
    // ########################################################################
    // ########################################################################
    // Constants
    
    public static int PDUVECTORSIZE = 1;
    public static int PDUHEADERLENGTHSIZE = 0;
    /**
     * The 32-byte header size returned by getACN_PDU_HeaderSize.
     */
    public static int PDUHEADERSIZE = 32;
    
    // ########################################################################
    // ########################################################################
    // Local Classes
    
    public static class ACN_SDT_Join extends ACNDataAbstract {
        
        // ####################################################################
        // ####################################################################
        
        public ACN_SDT_Join() {
            // Builds a Join with no parent and no PDU, bound to the shared layer instance.
            super(null, ACN_SDT_BaseLayer.getInstance(), null);
        }

        public ACN_SDT_Join(ACNData_Interface p_ParentACNData, ACN_PDU p_ACN_PDU) {
            // Used by createACNData, which passes the parent taken from the PDU.
            super(p_ParentACNData, ACN_SDT_BaseLayer.getInstance(), p_ACN_PDU);
            initMembers();
        }

        private void initMembers() {
        }
        
        public void close() {
            super.close();
        }
        
        // ####################################################################
        // ####################################################################
        // ACNData_Interface
        
        // ########################################################################
        // Data
        
        public ACNLayer_Interface createNextACNLayer(ACN_PDU.PDU_Vector p_PDU_Vector, ACN_PDU.PDU_Header p_PDU_Header) {
            
            // The vector is dereferenced without a check, so a null p_PDU_Vector throws
            // NullPointerException.
            int intVectorValue = p_PDU_Vector.getVectorValue();
            
            ACNLayer_Interface o_ACNLayer = null;
            
            switch(intVectorValue) {
                // With only a default branch, every vector value gives null, so no layer follows a
                // Join.
                default: o_ACNLayer = null;
            }
            
            return o_ACNLayer;
        }
        
        // ########################################################################
        // Event Handling

        public void eventDataMemberReceived(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {
            
        }
        
        /**
         * A Join registers no data members, so all of its event handlers are empty.
         */
        public void eventDataMemberFilled(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

        }
        
        public void eventDataMemberChanged(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

        }
        
        public void eventDataReceived(ACNData_Interface p_ACNData_Interface) {
        
        }
        
        public void eventDataFilled(ACNData_Interface p_ACNData_Interface) {

        }
    }
    
    // ########################################################################
    // ########################################################################
    // Members
    
    public static ACN_SDT_BaseLayer m_SelfReference = new ACN_SDT_BaseLayer();
    
}
// ############################################################################
