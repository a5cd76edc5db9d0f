/*
 * Grows a byte sequence in power-of-two chunks without moving stored bytes: bin 0 holds B =
 * 2^baseExponent bytes, and bin i > 0 holds B << (i-1) bytes starting at index B << (i-1).
 * binForIndex and getBinStartIndex turn a logical index into a bin and an offset. expand raises
 * size and capacity, and increaseCapacity allocates the bins still missing. Indices below size can
 * be read and overwritten, and append writes past size.
 */
package net.dalviza.client.utilities.io;

public class ExpandableByteArray {
    /**
     * Bin slots; only the first binCount are allocated, and each keeps its bytes in place when
     * later bins are added.
     */
    private byte[][] buffer;
    private int binCount;
    /**
     * After any growth this is the index just past the last allocated bin; the constructor keeps
     * the requested value, e.g. 33 with a 64-byte first bin.
     */
    private int capacity;
    private int size;
    private int baseExponent;
    
    public ExpandableByteArray(int capacity) {
        if(capacity < 0) {
            throw new IllegalArgumentException();
        }
        
        if(capacity <= 0) {
            capacity = 1;
        }
        
        this.capacity = capacity;
        baseExponent = 1;
        // The loop and the check below give baseExponent = ceil(log2(capacity)): 32 gives 5 (an
        // exact power, so it is decremented), 33 gives 6 and a 64-byte first bin, and 1 gives 0.
        while(capacity > 1) {
            capacity >>= 1;
            baseExponent++;
        }
        
        if((1 << (baseExponent - 1)) == this.capacity) {
            --baseExponent;
        }
        
        // The last slot ends at index 2^30; e.g. baseExponent 5 gives 26 slots, and bin 25 covers
        // [2^29, 2^30).
        buffer = new byte[31 - baseExponent][];
        
        // Create the first buffer
        binCount = 0;
        // With binCount 0 this allocates bin 0 only, since capacity is at most B and capacity - 1
        // maps to bin 0.
        increaseCapacity();
    }
    
    public ExpandableByteArray() { this(32); }
    
    public byte get(int index) {
        if(index >= size) {
            throw new IndexOutOfBoundsException();
        }
        
        // Example with B = 32: index 100 maps to bin 2, which starts at 64, so the byte is
        // buffer[2][36].
        int bin = binForIndex(index, baseExponent);
        
        int binStart = 0;
        if(bin > 0) {
            binStart = (1 << (bin - 1)) << baseExponent;
        } 
        
        return buffer[bin][index - binStart];
    }
    
    /**
     * Overwrites an existing position only and returns the byte that was there.
     */
    public byte set(int index, byte value) {
        if(index >= size) {
            throw new IndexOutOfBoundsException();
        }
        
        int bin = binForIndex(index, baseExponent);
        
        int binStart = 0;
        if(bin > 0) {
            binStart = (1 << (bin - 1)) << baseExponent;
        } 
        
        byte prev = buffer[bin][index - binStart];
        buffer[bin][index - binStart] = value;

        return prev;
    }
    
    public void get(int index, byte[] bytes) {
        get(index, bytes, 0, bytes.length);
    }
    
    /**
     * The range check keeps index + length within size, so every bin the loop visits is allocated.
     */
    public void get(int index, byte[] bytes, int offset, int length) {
        if((index + length) > size || index < 0 || offset < 0 || (offset + length) > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        
        // Identify the base index of the first buffer that we'll need to copy from.
        int bin = binForIndex(index, baseExponent);
        
        // Get the start index of the buffer
        int binStart = getBinStartIndex(bin, baseExponent);
        int binLength = buffer[bin].length;
        
        int bytesCopied = 0;
        int binOffset = index - binStart;
        for(bin = bin; bin < binCount; bin++) {
            binLength = buffer[bin].length;

            // The first bin is entered at index - binStart and later bins at 0, each giving as
            // much as remains; once length is reached, the remaining iterations copy zero bytes.
            int lengthToCopy = Math.min(length - bytesCopied, binLength - binOffset);
            System.arraycopy(buffer[bin], binOffset, bytes, offset + bytesCopied, lengthToCopy);
            bytesCopied += lengthToCopy;
            
            binStart += binLength;
            binOffset = 0;
        }
    }
    
    public void set(int index, byte[] bytes) {
        set(index, bytes, 0, bytes.length);
    }
    
    /**
     * Mirror of the bulk get with the copy direction reversed; only positions below size can be
     * written, so growth has to go through append.
     */
    public void set(int index, byte[] bytes, int offset, int length) {
        if((index + length) > size || index < 0 || offset < 0 || (offset + length) > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        
        // Identify the base index of the first buffer that we'll need to copy from.
        int bin = binForIndex(index, baseExponent);
        
        // Get the start index of the buffer
        int binStart = getBinStartIndex(bin, baseExponent);
        int binLength = buffer[bin].length;
        
        int bytesCopied = 0;
        int binOffset = index - binStart;
        for(bin = bin; bin < binCount; bin++) {
            binLength = buffer[bin].length;

            int lengthToCopy = Math.min(length - bytesCopied, binLength - binOffset);
            System.arraycopy(bytes, offset + bytesCopied, buffer[bin], binOffset, lengthToCopy);
            bytesCopied += lengthToCopy;
            
            binStart += binLength;
            binOffset = 0;
        }
    }
    
    /**
     * expand has already raised size, so the new byte goes at size - 1. That index always lies in
     * the last bin, because bins are added only when size passes capacity.
     */
    public int append(byte value) {
        expand(size + 1);
        
        int binStart = getBinStartIndex(binCount - 1, baseExponent);
        
        buffer[binCount - 1][size - 1 - binStart] = value;
        
        return size - 1;
    }
    
    public int append(byte[] value) {
        return append(value, 0, value.length);
    }
    
    /**
     * Example with B = 32, size 30 and length 40: expand(70) grows to three bins (capacity 128); 2
     * bytes fill bin 0, the loop fills all 32 of bin 1, and the last 6 go to the start of bin 2 at
     * index 64. Returns the index of the first appended byte.
     */
    public int append(byte[] value, int offset, int length) {
        if((offset + length) > value.length) {
            throw new IndexOutOfBoundsException();
        }
        
        // The old last bin is captured before expand adds bins, because the copy starts in it; if
        // that bin was exactly full, the first copy moves zero bytes.
        int currentBinCount = binCount;
        int index = size;
        
        // Expand buffers.
        expand(size + length);
        
        // Copy the data into the current buffer
        int bin = currentBinCount - 1;
        int binStart = getBinStartIndex(bin, baseExponent);
        int binLength = buffer[bin].length;
        
        int copyOffset = offset;
        int bytesWritten = Math.min(length, binLength - (index - binStart));
        System.arraycopy(value, copyOffset, buffer[bin], index - binStart, bytesWritten);
        
        // Keep copying
        copyOffset += bytesWritten;
        if(bytesWritten < length) {
            // Fills the whole bins that lie strictly between the old last bin and the new one;
            // after the loop, bin names the final bin, which takes the remainder.
            for(bin = bin + 1; bin < binCount - 1; bin++) {
                binLength = buffer[bin].length;
                
                System.arraycopy(value, copyOffset, buffer[bin], 0, binLength);
                bytesWritten += binLength;
                copyOffset += binLength;
            }
            
            // Copy any remaining data.
            if(bytesWritten < length) {
                System.arraycopy(value, copyOffset, buffer[bin], 0, length - bytesWritten);
            }
        }
        
        return index;
    }
    
    public int size() {
        return size;
    }
    
    public int capacity() {
        return capacity;
    }
    
    /**
     * Rounds capacity up to the end of the bin holding newSize - 1, e.g. B = 32 and newSize 70
     * give bin 2 and capacity 32 << 2 = 128; a smaller newSize changes nothing.
     */
    private void expand(int newSize) {
        if(newSize <= size) {
            return;
        }
        
        if(newSize > capacity) {
            // Calculate how many bins will be required.
            int newBinCount = binForIndex(newSize - 1, baseExponent) + 1;
            
            int baseBlockSize = (1 << baseExponent);
            capacity = (newBinCount > 1) ? (baseBlockSize << (newBinCount - 1)) : baseBlockSize;
            
            // Allocate the new buffer(s)
            increaseCapacity();
        }
        
        size = newSize;
    }
    
    /**
     * Allocates bins from binCount through the one holding capacity - 1 and leaves existing bins
     * alone; if capacity is unchanged, nothing is allocated.
     */
    public void increaseCapacity() {
        int baseBlockSize = (1 << baseExponent);
        int newBinCount = binForIndex(capacity - 1, baseExponent) + 1;
        for(int i = binCount; i < newBinCount; i++) {
            int blockSize = baseBlockSize;
            if(i > 0) {
                blockSize = (baseBlockSize << (i - 1));
            }
            
            buffer[i] = new byte[blockSize];
        }
        
        binCount = newBinCount;
    }
    
    private static int getBinStartIndex(int bin, int baseExponent) {
        return bin > 0 ? 
                    ((1 << (bin - 1))) << baseExponent : 
                    0;
    }
    
    /**
     * Divides by B, smears the highest set bit downward, then isolates it with bin & ~(bin >>> 1);
     * the result is that bit's position plus one, or 0 for a quotient of 0. E.g. quotients 2 and 3
     * give 2, and 4 to 7 give 3. A negative index leaves only the sign bit, which matches no case,
     * so it returns -1.
     */
    private static int binForIndex(int index, int baseExponent) {
        int bin = index >> baseExponent;
        bin |= bin >> 1;
        bin |= bin >> 2;
        bin |= bin >> 4;
        bin |= bin >> 8;
        bin |= bin >> 16;
        switch(bin & ~(bin >>> 1)) {
            case 0x00000000:            return 0;
            case 0x00000001:            return 1;
            case 0x00000002:            return 2;
            case 0x00000004:            return 3;
            case 0x00000008:            return 4;
            case 0x00000010:            return 5;
            case 0x00000020:            return 6;
            case 0x00000040:            return 7;
            case 0x00000080:            return 8;
            case 0x00000100:            return 9;
            case 0x00000200:            return 10;
            case 0x00000400:            return 11;
            case 0x00000800:            return 12;
            case 0x00001000:            return 13;
            case 0x00002000:            return 14;
            case 0x00004000:            return 15;
            case 0x00008000:            return 16;
            case 0x00010000:            return 17;
            case 0x00020000:            return 18;
            case 0x00040000:            return 19;
            case 0x00080000:            return 20;
            case 0x00100000:            return 21;
            case 0x00200000:            return 22;
            case 0x00400000:            return 23;
            case 0x00800000:            return 24;
            case 0x01000000:            return 25;
            case 0x02000000:            return 26;
            case 0x04000000:            return 27;
            case 0x08000000:            return 28;
            case 0x10000000:            return 29;
            case 0x20000000:            return 30;
            case 0x40000000:            return 31;
        }
        
        return -1;
    }
}
