/*
 * Appends binary tag-length-value records to a StringBuffer as lowercase hex text, two characters
 * per byte. Multi-byte values go in little-endian order. Each tagged writer puts out a one-byte
 * tag, a two-byte payload length and then the payload.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;

public final class HexWriter
{
    private final StringBuffer out;
    
    public HexWriter(StringBuffer buffer)
    {
        out = buffer;
    }

    public final void writeFlag(final byte tag, final boolean flag)
    {
        writeByte(tag);
        writeShort((short)1);
        // A flag is a single payload byte of ff for true or 00 for false.
        writeHexByte(flag ? 255 : 0);
    }

    public final void writeTaggedInt(final byte tag, final int value)
    {
        writeByte(tag);
        writeShort((short)4);
        writeInt(value);
    }

    public void writeShort(final short value)
    {
        writeHexByte(value & 0xFF);
        writeHexByte(value >>> 8 & 0xFF);
    }

    private void writeInt(final int value)
    {
        writeHexByte(value & 0xFF);
        writeHexByte(value >>> 8 & 0xFF);
        writeHexByte(value >>> 16 & 0xFF);
        writeHexByte((value & 0xFF000000) >>> 24);
    }

    private static int toAngleUnits(final float value)
    {
        // Maps 0 to 360 degrees onto the full unsigned 32-bit range, so 90 degrees gives about
        // 2^30. Results above 2^31 - 1 are shifted down by 2^32, so the int cast keeps the same
        // two's-complement bit pattern.
        float angled = (0xFFFFFFFFL * value) / 360.0f;

        if (angled > 0x7FFFFFFFL)
        {
            angled -= 0x100000000L;
        }

        return (int)angled;
    }

    public final void writeCoordinate(final byte tag, final GeoCoordinate coord)
    {
        writeByte(tag);
        writeShort((short)8);
        // Latitude is shifted by 90 and longitude by 180 so that both are non-negative angles
        // before conversion.
        writeInt(toAngleUnits((float)coord.getLatitude() + 90.0f));
        writeInt(toAngleUnits((float)coord.getLongitude() + 180.0f));
    }

    public void writeHexByte(final int value)
    {
        // Single-digit values are padded so that every byte takes exactly two characters: 10 is
        // written "0a".
        if (value < 0x10)
        {
            out.append('0');
        }

        out.append(Integer.toHexString(value));
    }

    public void writeByte(final byte value)
    {
        writeHexByte(value & 0xFF);
    }
}
