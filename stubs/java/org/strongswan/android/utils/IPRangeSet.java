// Stand-in for strongSwan's Android client (org.strongswan.android), a VPN engine being a device: it
// takes the profile that the app builds and moves through the states that the app's wrapper listens
// for, on the app's own calls (no real tunnel). Only the members the app calls; the in-tree
// data/VpnCertificate, logic/StrongSwan and utils/LogUtil are the library's own and stay.
package org.strongswan.android.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A set of IPv4 and IPv6 addresses kept as sorted, disjoint, non-adjacent ranges.
 */
public class IPRangeSet implements Iterable<IPRange> {

    private final TreeSet<IPRange> mRanges = new TreeSet<>();

    /**
     * @param ranges ranges separated by spaces or commas, e.g. "0.0.0.0/0 ::/1 8000::/1"
     * @return the set, or null when one of the ranges is not valid
     */
    public static IPRangeSet fromString(String ranges) {
        IPRangeSet set = new IPRangeSet();
        if (ranges == null) {
            return null;
        }
        for (String part : ranges.trim().split("[\\s,]+")) {
            if (part.isEmpty()) {
                continue;
            }
            try {
                set.add(new IPRange(part));
            } catch (Exception e) {
                return null;
            }
        }
        return set;
    }

    /**
     * Joins the range with every range it overlaps or touches.
     */
    public void add(IPRange range) {
        BigInteger from = range.from();
        BigInteger to = range.to();
        List<IPRange> joined = new ArrayList<>();
        for (IPRange r : mRanges) {
            if (r.family() != range.family()) {
                continue;
            }
            boolean touches = r.from().compareTo(to.add(BigInteger.ONE)) <= 0
                    && r.to().add(BigInteger.ONE).compareTo(from) >= 0;
            if (touches) {
                joined.add(r);
                from = from.min(r.from());
                to = to.max(r.to());
            }
        }
        mRanges.removeAll(joined);
        mRanges.add(new IPRange(IPRange.toBytes(from, range.family()), IPRange.toBytes(to, range.family())));
    }

    public void add(IPRangeSet ranges) {
        if (ranges == this) {
            return;
        }
        for (IPRange r : new ArrayList<>(ranges.mRanges)) {
            add(r);
        }
    }

    /**
     * Takes the range's addresses out; a range that held them in its middle is split in two.
     */
    public void remove(IPRange range) {
        BigInteger from = range.from();
        BigInteger to = range.to();
        List<IPRange> cut = new ArrayList<>();
        List<IPRange> rest = new ArrayList<>();
        for (IPRange r : mRanges) {
            if (r.family() != range.family() || r.to().compareTo(from) < 0 || r.from().compareTo(to) > 0) {
                continue;
            }
            cut.add(r);
            if (r.from().compareTo(from) < 0) {
                rest.add(new IPRange(IPRange.toBytes(r.from(), r.family()),
                        IPRange.toBytes(from.subtract(BigInteger.ONE), r.family())));
            }
            if (r.to().compareTo(to) > 0) {
                rest.add(new IPRange(IPRange.toBytes(to.add(BigInteger.ONE), r.family()),
                        IPRange.toBytes(r.to(), r.family())));
            }
        }
        mRanges.removeAll(cut);
        mRanges.addAll(rest);
    }

    public void remove(IPRangeSet ranges) {
        if (ranges == this) {
            mRanges.clear();
            return;
        }
        for (IPRange r : new ArrayList<>(ranges.mRanges)) {
            remove(r);
        }
    }

    /**
     * The ranges as subnets, IPv4 first, each in address order.
     */
    public Iterable<IPRange> subnets() {
        List<IPRange> out = new ArrayList<>();
        for (IPRange r : mRanges) {
            out.addAll(r.toSubnets());
        }
        return out;
    }

    public int size() {
        return mRanges.size();
    }

    @Override
    public Iterator<IPRange> iterator() {
        return new ArrayList<>(mRanges).iterator();
    }

    /**
     * The ranges separated by spaces, in the form fromString reads.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (IPRange r : mRanges) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(r);
        }
        return sb.toString();
    }
}
