/*
 * Builds a routing request URL whose query carries a tlv parameter, filled with tag-length-value
 * records by a HexWriter on the inherited query. The constructor adds that parameter and writes
 * fixed tagged integers and flags. When the context gives a default language, it also writes a
 * language record. encodeRoutingMode then appends a traffic record, any public-transport avoidance
 * record, and a bit mask combining transport modes, routing type and avoid options.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.routing.RoutingMode;

import java.io.UnsupportedEncodingException;

/**
 * Class for building an URL to fetch calculated routes.
 */
public final class RouteRequestEncoder extends UrlBuilder {


    /**
     * Public, so callers can append further records after the constructor's.
     */
    public HexWriter tlvWriter;

    /**
     * Constructor
     * @param baseUrl Base URL for all requests
     * @param appContext The application context
     */
    public RouteRequestEncoder(String baseUrl, ApplicationContext appContext) {
        super(baseUrl, appContext);
        addParam("tlv", "");  // empty tlv param
        tlvWriter = new HexWriter(query);
        tlvWriter.writeTaggedInt((byte) 72, 1);
        tlvWriter.writeTaggedInt((byte) 73, 4);
        tlvWriter.writeTaggedInt((byte) 74, 3);
        tlvWriter.writeTaggedInt((byte) 24, 2);
        tlvWriter.writeTaggedInt((byte) 26, 41);
        tlvWriter.writeTaggedInt((byte) 27, 123);

        // tag 0x01 followed by two short values
        tlvWriter.writeByte((byte) 1);
        tlvWriter.writeShort((short) 2);
        tlvWriter.writeShort((short) 2);
        tlvWriter.writeFlag((byte) 99, true);

        tlvWriter.writeFlag((byte) 89, false);
        tlvWriter.writeFlag((byte) 88, false);
        tlvWriter.writeFlag((byte) -100, true);
        tlvWriter.writeFlag((byte) 71, true);

        final String defaultLanguage = appContext.getDefaultLanguage();
        // Without a default language no language record is written; LanguageMapper's result is
        // used when non-null, otherwise the raw language string.
        if (defaultLanguage != null) {
            String languageCode = LanguageMapper.map(defaultLanguage);
            if (languageCode == null) {
                languageCode = defaultLanguage;
            }
            try {
                byte[] data = languageCode.getBytes("UTF-16LE");
                // The length counts the UTF-16LE bytes plus the two-byte terminator. Example: "en"
                // encodes to 4 bytes, so 6 is written.
                int length = data.length;
                tlvWriter.writeByte((byte) 0x78); // language tag
                tlvWriter.writeShort((short) (length + 2)); // data + string termination
                for (int i = 0; i < length; i++) {
                    tlvWriter.writeHexByte(data[i]);
                }
                tlvWriter.writeHexByte(0); // UTF-16 string termination
                tlvWriter.writeHexByte(0);
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException("Could not convert to UTF-16LE"  + ex.getMessage());
            }
        }
    }

    public final void encodeRoutingMode(RoutingMode mode) {
        // Traffic modes enabled, disabled and default (0, 1, 2) are written under tag -85 as 1, 0
        // and 2; any other value writes no traffic record.
        switch (mode.getTrafficMode()) {
            case 2: // default
                tlvWriter.writeTaggedInt((byte) -85, 2);
                break;
            case 1: // disabled
                tlvWriter.writeTaggedInt((byte) -85, 0);
                break;
            case 0: // enabled
                tlvWriter.writeTaggedInt((byte) -85, 1);
                break;
        }
        // Bits are ORed into one value written under tag 35, and some coincide: truck's 5 includes
        // the 1 set by shortest and the 4 set by public transport and avoidMotorway. Example:
        // pedestrian, shortest and avoidTunnel give 2 | 1 | 8 = 11.
        int mask = 0;
        int[] transportModes = mode.getTransportModes();

        for (int i = 0; i < transportModes.length; i++) {
            switch (transportModes[i]) {
                case 0: // car
                    break;
                case 1: // pedestrian
                    mask |= 2;
                    break;
                case 2: // public transport
                    mask |= 4;
                    break;
                case 3: // truck
                    mask |= 5;
                    break;
                case 4: // bicycle
                    mask |= 6;
                    break;
                default:
                    // The traffic record is already written when this throws, so the writer is
                    // left with part of the records.
                    throw new IllegalArgumentException("TransportMode not supported: "
                            + transportModes[i]);
            }
        }

        int routingType = mode.getRoutingType();
        switch (routingType) {
            case 0: // shortest
                mask |= 1;
                break;
            case 1: // fastest
            case 2: // fastest now
            case 3: // direct drive
            case 5: // scenic
                break;
            case 4: // economic
                mask |= 0x400;
                break;
            default:
                throw new IllegalArgumentException("RoutingType not supported: "
                        + routingType);
        }

        // Unrecognized options are ignored; avoidPublicTransport writes its own tag -98 record at
        // once, so it comes before the mask record.
        String[] options = mode.getRoutingOptions();
        for (int i = 0; i < options.length; i++) {
            if ("avoidTollroad".equals(options[i])) {
                mask |= 0x20;
            } else if ("avoidRailFerry".equals(options[i])) {
                mask |= 0x10;
            } else if ("avoidTunnel".equals(options[i])) {
                mask |= 8;
            } else if ("avoidMotorway".equals(options[i])) {
                mask |= 4;
            } else if ("avoidPublicTransport".equals(options[i])) {
                tlvWriter.writeTaggedInt((byte) -98, 14);
            }
        }

        tlvWriter.writeTaggedInt((byte) 35, mask);
        tlvWriter.writeFlag((byte) 71, true);
    }
}
