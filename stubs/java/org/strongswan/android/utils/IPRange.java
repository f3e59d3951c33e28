// Stand-in for strongSwan's Android client (org.strongswan.android), a VPN engine being a device: it
// takes the profile that the app builds and moves through the states that the app's wrapper listens
// for, on the app's own calls (no real tunnel). Only the members the app calls; the in-tree
// data/VpnCertificate, logic/StrongSwan and utils/LogUtil are the library's own and stay.
package org.strongswan.android.utils;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An inclusive range of IPv4 or IPv6 addresses, from "a.b.c.d/nn", "from-to" or a single address.
 * Only address literals are taken; nothing is looked up.
 */
public class IPRange implements Comparable<IPRange> {

    private static final Pattern IPV4 = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*$");

    private final byte[] mFrom;
    private final byte[] mTo;

    /**
     * @param cidr "192.168.1.5/24" gives 192.168.1.0-192.168.1.255
     * @throws UnknownHostException when an address is not an IPv4 or IPv6 literal
     */
    public IPRange(String cidr) throws UnknownHostException {
        String value = cidr.trim();
        int slash = value.indexOf('/');
        int dash = value.indexOf('-');
        if (slash >= 0) {
            byte[] address = parse(value.substring(0, slash));
            int prefix;
            try {
                prefix = Integer.parseInt(value.substring(slash + 1).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid prefix in " + cidr);
            }
            if (prefix < 0 || prefix > address.length * 8) {
                throw new IllegalArgumentException("Invalid prefix in " + cidr);
            }
            BigInteger mask = hostMask(address.length, prefix);
            BigInteger from = toBig(address).andNot(mask);
            mFrom = toBytes(from, address.length);
            mTo = toBytes(from.or(mask), address.length);
        } else if (dash > 0) {
            byte[] from = parse(value.substring(0, dash));
            byte[] to = parse(value.substring(dash + 1));
            if (from.length != to.length) {
                throw new IllegalArgumentException("Mixed address families in " + cidr);
            }
            if (toBig(from).compareTo(toBig(to)) > 0) {
                throw new IllegalArgumentException("Empty range " + cidr);
            }
            mFrom = from;
            mTo = to;
        } else {
            mFrom = parse(value);
            mTo = mFrom.clone();
        }
    }

    public IPRange(InetAddress from, InetAddress to) {
        this(from.getAddress(), to.getAddress());
    }

    IPRange(byte[] from, byte[] to) {
        if (from.length != to.length) {
            throw new IllegalArgumentException("Mixed address families");
        }
        mFrom = from.clone();
        mTo = to.clone();
    }

    private static byte[] parse(String literal) throws UnknownHostException {
        String value = literal.trim();
        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
        }
        int zone = value.indexOf('%');
        if (zone >= 0) {
            value = value.substring(0, zone);
        }
        if (IPV4.matcher(value).matches()) {
            byte[] out = new byte[4];
            String[] parts = value.split("\\.");
            for (int i = 0; i < 4; i++) {
                int part = Integer.parseInt(parts[i]);
                if (part > 255) {
                    throw new UnknownHostException("Not an address: " + literal);
                }
                out[i] = (byte) part;
            }
            return out;
        }
        if (IPV6.matcher(value).matches()) {
            // A literal is parsed by InetAddress without any lookup
            byte[] out = InetAddress.getByName(value).getAddress();
            if (out.length == 4) {
                // An IPv4-mapped IPv6 address stays IPv6
                byte[] mapped = new byte[16];
                mapped[10] = (byte) 0xff;
                mapped[11] = (byte) 0xff;
                System.arraycopy(out, 0, mapped, 12, 4);
                return mapped;
            }
            return out;
        }
        throw new UnknownHostException("Not an address: " + literal);
    }

    static BigInteger toBig(byte[] address) {
        return new BigInteger(1, address);
    }

    static byte[] toBytes(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[length];
        int copy = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - copy, out, length - copy, copy);
        return out;
    }

    /** The host bits of a prefix: /24 over 4 bytes gives 0.0.0.255. */
    private static BigInteger hostMask(int length, int prefix) {
        return BigInteger.ONE.shiftLeft(length * 8 - prefix).subtract(BigInteger.ONE);
    }

    public InetAddress getFrom() {
        return toInet(mFrom);
    }

    public InetAddress getTo() {
        return toInet(mTo);
    }

    private static InetAddress toInet(byte[] address) {
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 4 for IPv4, 16 for IPv6. */
    int family() {
        return mFrom.length;
    }

    BigInteger from() {
        return toBig(mFrom);
    }

    BigInteger to() {
        return toBig(mTo);
    }

    /**
     * @return the prefix length when this range is exactly one subnet, otherwise -1
     */
    public int getPrefix() {
        BigInteger from = from();
        BigInteger size = to().subtract(from).add(BigInteger.ONE);
        if (size.bitCount() != 1) {
            return -1;
        }
        int hostBits = size.bitLength() - 1;
        if (from.and(hostMask(mFrom.length, mFrom.length * 8 - hostBits)).signum() != 0) {
            return -1;
        }
        return mFrom.length * 8 - hostBits;
    }

    /**
     * The fewest subnets that cover exactly this range: 10.0.0.1-10.0.0.6 gives 10.0.0.1/32,
     * 10.0.0.2/31, 10.0.0.4/31 and 10.0.0.6/32.
     */
    public List<IPRange> toSubnets() {
        List<IPRange> out = new ArrayList<>();
        int bits = mFrom.length * 8;
        BigInteger from = from();
        BigInteger to = to();
        while (from.compareTo(to) <= 0) {
            int hostBits = from.signum() == 0 ? bits : from.getLowestSetBit();
            // Shrink the block until it fits before the end of the range
            while (hostBits > 0 && from.add(BigInteger.ONE.shiftLeft(hostBits)).subtract(BigInteger.ONE).compareTo(to) > 0) {
                hostBits--;
            }
            BigInteger last = from.add(BigInteger.ONE.shiftLeft(hostBits)).subtract(BigInteger.ONE);
            out.add(new IPRange(toBytes(from, mFrom.length), toBytes(last, mFrom.length)));
            from = last.add(BigInteger.ONE);
        }
        return out;
    }

    @Override
    public int compareTo(IPRange other) {
        if (family() != other.family()) {
            return family() < other.family() ? -1 : 1;
        }
        int cmp = from().compareTo(other.from());
        return cmp != 0 ? cmp : to().compareTo(other.to());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IPRange)) {
            return false;
        }
        IPRange other = (IPRange) o;
        return Arrays.equals(mFrom, other.mFrom) && Arrays.equals(mTo, other.mTo);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(mFrom) + Arrays.hashCode(mTo);
    }

    /**
     * "a/prefix" when the range is one subnet, otherwise "from-to". IPv6 is written in the short
     * form ("::/1", "8000::/1").
     */
    @Override
    public String toString() {
        int prefix = getPrefix();
        if (prefix >= 0) {
            return format(mFrom) + "/" + prefix;
        }
        return format(mFrom) + "-" + format(mTo);
    }

    static String format(byte[] address) {
        if (address.length == 4) {
            return (address[0] & 0xff) + "." + (address[1] & 0xff) + "." + (address[2] & 0xff) + "." + (address[3] & 0xff);
        }
        int[] groups = new int[8];
        for (int i = 0; i < 8; i++) {
            groups[i] = ((address[2 * i] & 0xff) << 8) | (address[2 * i + 1] & 0xff);
        }
        // The longest run of two or more zero groups becomes "::"
        int bestStart = -1;
        int bestLength = 1;
        for (int i = 0; i < 8; ) {
            if (groups[i] != 0) {
                i++;
                continue;
            }
            int j = i;
            while (j < 8 && groups[j] == 0) {
                j++;
            }
            if (j - i > bestLength) {
                bestStart = i;
                bestLength = j - i;
            }
            i = j;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (i == bestStart) {
                sb.append("::");
                i += bestLength - 1;
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ':') {
                sb.append(':');
            }
            sb.append(Integer.toHexString(groups[i]));
        }
        return sb.toString();
    }
}
