/*
 * Converts between primitive values and big-endian byte sequences in arrays, parses hex text into
 * bytes, and writes length-prefixed strings. Readers take the most significant byte first at
 * offset, and writers store it the same way, so each store and its matching read round-trip. The
 * unsigned variants widen to a larger type so the top bit is not read as a sign.
 */
package com.jalmeza.midp.toolkit.utils;

public class ByteUtils {

    public static boolean toBoolean(byte value){
        return value!=(byte)0x00 ;
    }

    public static long toLong(byte[] data,int offset){
        // The last byte read is offset+7, so it must lie below data.length. Each byte is masked
        // with 0xFFL so a negative byte does not spread sign bits into the upper positions.
        if (data==null || offset+7 >= data.length){
            throw new ArrayIndexOutOfBoundsException(data.length+offset);
        }
        long value = (data[offset] & 0xFFL) << 56;
        value += (data[offset + 1] & 0xFFL) << 48;
        value += (data[offset + 2] & 0xFFL) << 40;
        value += (data[offset + 3] & 0xFFL) << 32;
        value += (data[offset + 4] & 0xFFL) << 24;
        value += (data[offset + 5] & 0xFFL) << 16;
        value += (data[offset + 6] & 0xFFL) << 8;
        value += (data[offset + 7] & 0xFF);
        return value ;
    }

    public static int toInt(byte[] data,int offset){
        if (data==null || offset+3>= data.length){
            throw new ArrayIndexOutOfBoundsException(data.length+offset);
        }
        // Bytes 01 02 03 04 give 0x01020304, which is 16909060.
        int value = (data[offset] & 0xFF) << 24;
        value += (data[offset + 1] & 0xFF) << 16;
        value += (data[offset + 2] &0xFF) << 8;
        value += (data[offset + 3] &0xFF) ;
        return value ;
    }

    public static short toShort(byte[] data,int offset){
        if (data==null || offset+1 >= data.length){
            throw new ArrayIndexOutOfBoundsException(data.length+offset);
        }
        // Bytes FF FE give 0xFF00 cast to short, which is -256; adding 254 gives -2.
        short value = (short)((data[offset] & 0xFF) << 8);
        value += (short)(data[offset + 1] & 0xFF);
        return value;
    }

    public static long bytesToUnsignedLong(byte[] data,int offset,int nbByte){
        long res = 0 ;
        if (nbByte<=0){
            throw new IllegalArgumentException(String.valueOf(nbByte));
        }
        // i counts the shift in bytes from the highest down while j walks forward, so bytes 01 02
        // 03 with nbByte 3 give 0x010203, which is 66051. The array must hold nbByte bytes from
        // offset.
        for(int i=nbByte-1,j=offset;i>=0;i--){
            res+=(data[j++] & 0xFFL)<<(8*i);
        }        
        return res ;
    }

    public static long toUnsignedInt(byte[] data,int offset){
        if (data==null || offset+3>= data.length){
            throw new ArrayIndexOutOfBoundsException(data.length);
        }
        // Returned as long so FF FF FF FF reads as 4294967295 instead of -1.
        long value = (data[offset] & 0xFFL) << 24;
        value += (data[offset + 1] & 0xFFL) << 16;
        value += (data[offset + 2] & 0xFFL) << 8;
        value += (data[offset + 3] & 0xFFL);
        return value ;
    }

    public static int toUnsignedShort(byte[] data,int offset){
        int value=0 ;

        if (data==null || offset+1 >= data.length){
            throw new ArrayIndexOutOfBoundsException(data.length);
        }
        // Bytes FF FE give 65534 here, where toShort gives -2.
        value = (data[offset] & 0xFF) << 8;
        value += data[offset + 1] & 0xFF;
        return value ;
    }

    public static void storeUnsignedBytes(long value,byte[] buffer,int offset,int nbByte){
        // nbByte is capped at 7 so that 1L<<(8*nbByte) stays a positive bound. value must fit in
        // nbByte bytes, so 300 with nbByte 2 passes and is written as 01 2C.
        if ((nbByte<=0) || (nbByte > 7) || (value >= (1L<<(8*nbByte)))){
            throw new IllegalArgumentException();
        }
        for(int i=nbByte-1,j= offset;i>=0;i--){
            buffer[j++]=(byte)((value>>(8*i))& 0xFFL);
        }
    }

    public static void storeLong(long value,byte[] buffer,int offset){
        if (offset+7 >= buffer.length){
            throw new ArrayIndexOutOfBoundsException(buffer.length);
        }
        buffer[offset]=(byte)((value >>56)& 0xFFL);
        buffer[offset+1]=(byte)((value >>48)& 0xFFL);
        buffer[offset+2]=(byte)((value >>40)& 0xFFL);
        buffer[offset+3]=(byte)((value >>32)& 0xFFL);
        buffer[offset+4]=(byte)((value >>24)& 0xFFL);
        buffer[offset+5]=(byte)((value >>16)& 0xFFL);
        buffer[offset+6]=(byte)((value>>8)& 0xFFL);
        buffer[offset+7]=(byte)(value & 0xFFL);
    }

    public static void storeInt(int value,byte[] buffer,int offset){
        if (offset+3 >= buffer.length){
            throw new ArrayIndexOutOfBoundsException(buffer.length);
        }
        buffer[offset]=(byte)((value >>24)& 0xFF);
        buffer[offset+1]=(byte)((value >>16)& 0xFF);
        buffer[offset+2]=(byte)((value>>8)& 0xFF);
        buffer[offset+3]=(byte)(value & 0xFF);        
    }

    public static void storeShort(short value, byte []buffer, int offset){
        if (offset+1 >= buffer.length){
            throw new ArrayIndexOutOfBoundsException(buffer.length);
        }
        buffer[offset]=(byte)((value >>8)& 0xFF);
        buffer[offset+1]=(byte)(value & 0xFF);        
    }

    public static void storeUnsignedInt(long value, byte []buffer, int offset){
        // Only the upper limit 0xFFFFFFFF is checked; buffer must hold four bytes from offset.
        if (value > 4294967295L){
            throw new IllegalArgumentException(String.valueOf(value));
        }                
        buffer[offset]=(byte)((value >>24)& 0xFFL);
        buffer[offset+1]=(byte)((value >>16)& 0xFFL);
        buffer[offset+2]=(byte)((value>>8)& 0xFFL);
        buffer[offset+3]=(byte)(value & 0xFFL);        
    }

    public static void storeUnsignedShort(int value, byte []buffer, int offset){
        if (value > 65535){
            throw new IllegalArgumentException(String.valueOf(value));
        }        
        buffer[offset]=(byte)((value >>8)& 0xFF);
        buffer[offset+1]=(byte)(value & 0xFF);        
    }

    public static final byte[] asciiToBytes(String asciiContent){
        return asciiToBytes(asciiContent,0);
    }

    public static final byte[] asciiToBytes(String asciiContent,int headerLen){
        byte [] content ;
        if ((asciiContent==null) || (asciiContent.length()==0) || (headerLen<0) || (headerLen>asciiContent.length())){
            throw new IllegalArgumentException();
        }
        int contentLen = asciiContent.length();
        // The part after the header must have an even length, with two hex digits per byte.
        // "AB0aFF" with header 2 copies A and B as raw chars and then gives 0x0A and 0xFF, four
        // bytes in all.
        int len = (contentLen - headerLen)/2 ;
        if (len*2 !=contentLen - headerLen) throw new IllegalArgumentException();
        content = new byte[len+headerLen];
        for(int i=0,j=i;i<headerLen;i++,j++)  content[j] = (byte)(asciiContent.charAt(i));
        for (int i=headerLen,j=i;i<contentLen;){
            byte tmpByte = hexCharToByte(asciiContent.charAt(i++));
            content[j++]=(byte)(((tmpByte & 0xF)<<4) | (hexCharToByte(asciiContent.charAt(i++))));
        }
        return content ;
    }

    /**
     * Maps 0-9 to 0-9 and A-F or a-f to 10-15, so 'c' gives 12; any other character throws.
     */
    public static final byte hexCharToByte(char c) throws IllegalArgumentException{
        byte b = 0 ;
        if (c>='0' && c<='9'){
            b=(byte)((byte)c - (byte)'0') ;
        }else if (c>='A' && c<='F'){
            b=(byte)(((byte)c)-(byte)('A')+(byte)(10)) ;
        }else if (c>='a' && c<='f'){
            b=(byte)(((byte)c)-(byte)('a')+(byte)(10)) ;
        }else {
            throw new IllegalArgumentException(String.valueOf(c));
        }
        return b ;
    }

    /**
     * Writes a one-byte length followed by the bytes of source in the default encoding, and
     * returns the offset just past them. "abc" at offset 0 writes 3, 'a', 'b', 'c' and returns 4.
     * More than 255 bytes do not fit the length byte and throw.
     */
    public static final int storeStringContent(byte [] destination,String source,int offset){
        byte [] srcBytes = source.getBytes();
        int len = srcBytes.length;
        if (len>255) throw new IllegalArgumentException();
        destination[offset++]=(byte)len ;
        System.arraycopy(srcBytes,0,destination,offset,len);
        offset+=len ;
        return offset;
    }
}
