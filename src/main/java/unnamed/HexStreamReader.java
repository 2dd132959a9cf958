package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class for handling data encoded as a hex string.
 */
public final class HexStreamReader
{
    private final InputStream input;

    /**
     * Initializes a new hex reader with the given data stream.
     * 
     * @param inputStream the stream that the hex reader reads
     */
    public HexStreamReader(InputStream inputStream) 
    {
        input = inputStream;
    }

    /**
     * Skips certain amount of bytes from the current position.
     * 
     * @param count number of bytes to be skipped
     */
    public final void skipBytes(int count)
        throws IOException
    {
        for (int i = 0; i < count; ++i)
        {
            readByte();
        }
    }

    /**
     * Reads a single byte from the stream.
     * 
     * @return a byte read from the stream
     */
    public final byte readByte()
        throws IOException
    {
        // Two hex characters per byte, high nibble first. Example: "3f" is 0x3F.
        byte ret = (byte)(readHexNibble() << 4 & 0xF0);
        ret |= readHexNibble();
        return ret;
    }

    /**
     * Reads an unsigned short value from the stream.
     * 
     * @return an unsigned short
     */
    public final int readUnsignedShort()
        throws IOException
    {
        byte[] data = new byte[2];

        for (int i = 0; i < data.length; ++i)
        {
            data[i] = readByte();
        }

        // Little-endian. Example: bytes 0x34,0x12 give 0x1234, always in 0..65535.
        return (data[0] & 0xFF) | (data[1] << 8 & 0xFF00);
    }

    /**
     * Reads a little-endian four byte value from the stream.
     * 
     * @return the value read
     */
    public long readUnsignedInt()
        throws IOException
    {
        byte[] data = new byte[4];

        for (int i = 0; i < data.length; ++i)
        {
            data[i] = readByte();
        }

        // Little-endian. Example: bytes 78 56 34 12 give 0x12345678.
        return (data[0] & 0xFF) +
               ((data[1] & 0xFF) << 8) +
               ((data[2] & 0xFF) << 16) +
               ((long)(data[3] & 0xFF) << 24);
    }

    /**
     * Reads an integer value from the stream.
     * 
     * @return an integer
     */
    public final int readInt()
        throws IOException
    {
        return (int) readUnsignedInt();
    }

    /**
     * Reads a hexadecimal character and returns how much it represents in 
     * decimal base.
     * 
     * @return hexadecimal character at a point in stream
     */
    private byte readHexNibble()
        throws IOException
    {
        // End of stream and any character other than 0-9, A-F or a-f raise IOException; both
        // letter cases are accepted.
        int ret = input.read();

        if (ret < 0)
        {
            throw new IOException("Unexcepted eof");
        }

        if ('0' <= ret && ret <= '9')
        {
            return (byte)(ret - '0' & 0xF);
        }
        else if ('A' <= ret && ret <= 'F')
        {
            return (byte)(ret - 'A' + 10 & 0xF);
        }
        else if ('a' <= ret && ret <= 'f')
        {
            return (byte)(ret - 'a' + 10 & 0xF);
        }

        throw new IOException("Malformed input");
    }

    /**
     * Reads a UTF-16LE string from the stream.
     * 
     * @param lengthWithTerminator length of the string in bytes including the
     *                      two-byte null terminator
     * @return a Unicode string, or null if the length is 0
     */
    public final String readUtf16String(int lengthWithTerminator)
        throws IOException
    {
        // The length counts data bytes plus the two terminator bytes. Example: 6 reads 4 data
        // bytes (two UTF-16 units) and then skips 2. The terminator bytes are not checked.
        if (lengthWithTerminator == 0)
        {
            return null;
        }

        byte[] data = new byte[lengthWithTerminator - 2]; // exclude null-termination

        // UTF-16LE
        for (int i = 0; i < data.length; ++i)
        {
            data[i] = readByte();
        }

        readByte(); // null-termination to UTF-16
        readByte(); // null-termination to UTF-16

        // UnsupportedEncodingException is an IOException, so it passes through the declared
        // throws.
        return new String(data, "UTF-16LE");
    }
}// end HexStreamReader
