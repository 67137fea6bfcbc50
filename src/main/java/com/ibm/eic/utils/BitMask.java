package com.ibm.eic.utils;

import java.io.Serializable;

/**
 * Utility class for dealing with bit masks.  This class stores a 63 bit number
 * where each position in the number corresponds to a boolean (0 or 1).  This class
 * can be initialized with either a Number object or a String bitmask representation.
 */
public class BitMask implements Serializable {
            private static final long serialVersionUID = 5219910978691368646L;
	
	/**
	 * Index i holds bit i, from 0 to 62. A null entry means the bit is unset, which is distinct
	 * from FALSE. Bit 63, the sign bit of a long, has no slot.
	 */
	private Boolean[] bitmask;

	/**
	 * Constructor for BitMask, creates a BitMask with
	 * all values initially NULL.
	 */
	public BitMask() {
		bitmask = new Boolean[63];
	}

    /**
     * Constructor for Bitmask.  Initializes a bitmask from
     * a String representation of the bitmask.  
     * 
     * For example:
     * 
     * BitMask bitmask = new BitMask( "00110" );
     * 
     * creates a bitmask with bit 0 off, bits 1 and 2 on
     * and bits 3 and 4 off (the last character is bit 0).
     * 
     * @param bitmaskString the string representation of a bit mask.
     */
	public BitMask(String bitmaskString) {

		this();
		// The last character is bit 0. Characters other than '0' and '1' leave their bit null, so
		// "1-0" sets bit 2, leaves bit 1 unset and clears bit 0. Strings longer than 63 characters
		// throw ArrayIndexOutOfBoundsException.
		for ( int i = 0; i < bitmaskString.length() ; i++){
			char c = bitmaskString.charAt(i);
			int index = bitmaskString.length() - i - 1;
			if ( ((Character)c).charValue() == '1'){
				this.bitmask[index] = Boolean.TRUE;
			} else if (((Character)c).charValue() == '0') {
				this.bitmask[index] = Boolean.FALSE;
			}
		}
	}
	
    /**
     * Constructor for BitMask.  Initializes a bitmask
     * from a Number.
     * 
     * @param bitmaskNumber the number representation of a
     * bit mask.
     */
    public BitMask(Number bitmaskNumber) {
    	this();
    	long l = bitmaskNumber.longValue();
                                               
    	// Every bit gets TRUE or FALSE, never null. Powers of two up to 2^62 are exact as doubles,
    	// so the divisor is exact. For example, 6 sets bits 1 and 2.
    	for ( int i = 0; i < 63; i++){ 
    		Double denominator = new Double(Math.pow(2,i)); //denominator ranges from 1 to 2^62
    		boolean set = l/denominator.longValue()%2 == 1;
    		this.bitmask[i] = Boolean.valueOf(set);
    	}
	}

        /**
         * Copy constructor
         */
        public BitMask(BitMask bitmask) {
          this();
          // Boolean entries are immutable, so sharing them keeps the copy independent of the
          // source.
          System.arraycopy(bitmask.bitmask, 0, this.bitmask, 0, this.bitmask.length);
        }

	/**
	 * Sets the appropriate bit to TRUE in this BitMask. 
	 * 
	 * @param bit bit offset in this mask.
	 */
	public void turnOnBit(int bit) {
		// Offsets of 63 or more are ignored. A negative offset throws
		// ArrayIndexOutOfBoundsException.
		if ( bit < this.bitmask.length) this.bitmask[bit] = true;
	}
	
	/**
	 * Sets the appropriate bit to FALSE in this BitMask.
	 * 
	 * @param bit bit offset in this mask.
	 */
	public void turnOffBit(int bit) {
		// Same bounds rule as turnOnBit.
		if (bit < this.bitmask.length) this.bitmask[bit] = false;
	}


	/**
	 * Sets the appropriate bits to TRUE in this BitMask.
	 * 
	 * @param bits bit offset positions
	 */
	public void turnOnBits(int[] bits){
		for (int i = 0; i < bits.length; i++) {
			turnOnBit(bits[i]);	
		}
		
	}
	
	/**
	 * Sets the appropriate bits to FALSE in this BitMask.
	 * 
	 * @param bits bit offset positions
	 */
	public void turnOffBits(int[] bits){
		for (int i = 0; i < bits.length; i++) {
			turnOffBit(bits[i]);	
		}
	}

	/**
	 * Gets the value of the requested bit in this
	 * BitMask.
	 * 
     * @param bit bit offset position
	 * @return the boolean value of the mask at this position.
	 */
	public Boolean getBit(int bit) {
		// Returns null both for an unset bit and for an offset of 63 or more.
		return (bit < bitmask.length) ? bitmask[bit] : null;
	}
	
	/**
	 * Gets the string representation of this mask.
	 * 
	 * @return the string mask
	 */
	public String toString(){
		String val = "";
		// The highest index goes leftmost and unset bits print as '-'. Leading '-' characters are
		// then dropped, so bit 0 TRUE, bit 1 null and bit 2 FALSE give "0-1". An all-unset mask
		// gives an empty string.
		for (int i = 0; i < bitmask.length ; i++){
			if (bitmask[i] == null)
				val = "-" + val;
			else if (!bitmask[i].booleanValue())
				val = "0" + val;
			else
				val = "1" + val;				
		}
		while (val.startsWith("-"))
				val = val.substring(1);
		
		return val;
	}

	/**
	 * Gets the long value for this mask.
     * 
	 * @return the mask value as a long.
	 */
    public Long toLong() {
		long l = 0;
		// Unset bits count as 0, so "1-1" yields 5.
		for ( int i = 0; i < this.bitmask.length ; i++){
			if ((bitmask[i] != null) && (bitmask[i].booleanValue() )) {
				l += new Double(Math.pow(2,i)).longValue();
			}
		}
		return new Long(l);
	}

    /**
     * merges any unset mask values in this bitmask 
     * from a supplied "old" bitmask.
     * 
     * @param oldBitMask
     */
    public void mergeBitMasks(BitMask oldBitMask){
		for (int j=0; j < this.bitmask.length; j++) {
			// Only unset entries take the old value, so an explicit FALSE here is kept. A null
			// oldBitMask throws only if some bit here is unset.
			if (this.bitmask[j] == null) {
				this.bitmask[j] = oldBitMask.bitmask[j];
			}
		}
    }
    
    /**
     * Converts a long to array of BitMasks
     * 
     * @param l the long
     * @param bits bits per mask
     * @return an array of bitmasks
     */
    public static BitMask[] getBitMaskArray(Long l, int bits){
        if ((l == null) || (bits < 1))
            return null;
        // Enough masks to cover 64 positions. With bits = 10 this gives 6 full masks plus one for
        // the remaining 4, so 7.
        int numberOfBitMasks = 64/bits;
        if (64%bits > 0)
            numberOfBitMasks++;
        BitMask [] bmArray = new BitMask[numberOfBitMasks];
        BitMask bm = new BitMask(l);
        for (int i = 0; i < numberOfBitMasks; i++){
            bmArray[i] = new BitMask();
            for (int j = 0; j < bits; j++) {
            	// Positions 63 and above read as null and stay unset in the chunk, so the last
            	// mask can be partly unset.
            	Boolean b = bm.getBit(bits * i + j);
            	if(b!=null) {
            		if(b.booleanValue()){
            			bmArray[i].turnOnBit(j);
            		}else {
            			bmArray[i].turnOffBit(j);
            		}
            	}
            }
        }
        return bmArray;
    }

    /**
     * Converts an array of bitmasks to a long
     * 
     * @param bitmasks the array of bitmasks
     * @param bits bits per mask
     * @return the long value, or null if no array is given
     */
    public static Long getLong(BitMask [] bitmasks, int bits) {
        Long value = null;
        if (bitmasks != null) {
            BitMask bm = new BitMask();
            for (int i = 0; i < bitmasks.length; i++) {
                if (i < bitmasks.length) {
                    for (int j = 0; j < bits; j++) {
                        if (bitmasks[i] != null) {
                            Boolean b = bitmasks[i].getBit(j);
                            if (b != null) {
                                if (b.booleanValue()) {
                                    // Mask i, bit j maps back to position bits*i+j. Positions of
                                    // 63 or more are dropped by turnOnBit.
                                    bm.turnOnBit(bits * i + j);
                                } else {
                                    bm.turnOffBit(bits * i + j);
                                }
                            }
                        }
                    }
                }
            }
            value = bm.toLong();
        }
        return value;
    }
}
