// Stand-in for ics-openvpn (de.blinkt.openvpn), a VPN engine being a device: it takes the profile
// that the app builds and moves through the states that the app's wrapper listens for, on the
// app's own calls (no real tunnel). Only the members the app calls.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads an OpenVPN client config (options one per line, "#"/";" comments, quoted arguments and
 * inline blocks such as &lt;ca&gt;...&lt;/ca&gt;) and turns it into a VpnProfile.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    /** Options that need no field in the profile: the engine behaves like this anyway. */
    private static final Set<String> IGNORED = new HashSet<>(Arrays.asList(
            "client", "tls-client", "pull", "nobind", "persist-key", "persist-tun",
            "mute-replay-warnings", "verb", "mute", "resolv-retry", "reneg-sec", "tls-version-min",
            "remote-random", "float", "auth-nocache", "setenv", "connect-retry",
            "connect-retry-max", "ping", "ping-restart", "explicit-exit-notify", "comp-lzo",
            "redirect-gateway", "script-security", "data-ciphers", "ncp-ciphers"));

    /** Every option with each of its occurrences; an occurrence is the option name and its arguments. */
    private final Map<String, List<List<String>>> options = new LinkedHashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = br.readLine()) != null) {
            lineNo++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
                continue;
            }
            if (trimmed.startsWith("<") && trimmed.endsWith(">") && !trimmed.startsWith("</")) {
                String tag = trimmed.substring(1, trimmed.length() - 1);
                StringBuilder content = new StringBuilder();
                String inner;
                boolean closed = false;
                while ((inner = br.readLine()) != null) {
                    lineNo++;
                    if (inner.trim().equals("</" + tag + ">")) {
                        closed = true;
                        break;
                    }
                    content.append(inner).append('\n');
                }
                if (!closed) {
                    throw new ConfigParseError("No closing </" + tag + "> for the block opened before line " + lineNo);
                }
                addOption(Arrays.asList(tag, VpnProfile.INLINE_TAG + content));
                continue;
            }
            List<String> args = tokenize(trimmed);
            // A line of stray quotes gives an empty option name: there is nothing to set
            if (args.isEmpty() || args.get(0).isEmpty()) {
                continue;
            }
            String name = args.get(0);
            if (name.startsWith("--")) {
                args.set(0, name.substring(2));
            }
            addOption(args);
        }
    }

    private void addOption(List<String> args) {
        String name = args.get(0).toLowerCase(Locale.ENGLISH);
        List<List<String>> list = options.get(name);
        if (list == null) {
            list = new ArrayList<>();
            options.put(name, list);
        }
        list.add(new ArrayList<>(args));
    }

    /**
     * Splits on blanks, keeping "double quoted" text together; a backslash escapes the next
     * character. A quote left open runs to the end of the line.
     */
    private static List<String> tokenize(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        boolean hasToken = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '\\' && i + 1 < line.length()) {
                current.append(line.charAt(++i));
                hasToken = true;
            } else if (ch == '"') {
                inQuotes = !inQuotes;
                hasToken = true;
            } else if (!inQuotes && Character.isWhitespace(ch)) {
                if (hasToken) {
                    out.add(current.toString());
                    current.setLength(0);
                    hasToken = false;
                }
            } else if (!inQuotes && (ch == '#' || ch == ';') && !hasToken) {
                break;
            } else {
                current.append(ch);
                hasToken = true;
            }
        }
        if (hasToken) {
            out.add(current.toString());
        }
        return out;
    }

    private List<String> last(String option) {
        List<List<String>> list = options.get(option);
        return list == null ? null : list.get(list.size() - 1);
    }

    private static String arg(List<String> option, int index, String fallback) {
        return option != null && option.size() > index ? option.get(index) : fallback;
    }

    private static boolean isUdp(String proto) throws ConfigParseError {
        String p = proto.toLowerCase(Locale.ENGLISH);
        if (p.startsWith("udp")) return true;
        if (p.startsWith("tcp")) return false;
        throw new ConfigParseError("Unsupported protocol " + proto);
    }

    private static String checkPort(String port) throws ConfigParseError {
        try {
            int value = Integer.parseInt(port);
            if (value >= 1 && value <= 65535) return port;
        } catch (NumberFormatException ignored) {
        }
        throw new ConfigParseError("Invalid port " + port);
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        VpnProfile profile = new VpnProfile("converted Profile");

        List<String> dev = last("dev");
        if (dev != null && !arg(dev, 1, "tun").startsWith("tun")) {
            throw new ConfigParseError("Only tun devices are supported, not " + arg(dev, 1, ""));
        }

        List<String> proto = last("proto");
        if (proto != null) {
            if (proto.size() < 2) throw new ConfigParseError("proto needs an argument");
            profile.mUseUdp = isUdp(proto.get(1));
        }

        String defaultPort = checkPort(arg(last("port"), 1, "1194"));
        List<List<String>> remotes = options.get("remote");
        if (remotes == null || remotes.isEmpty()) {
            throw new ConfigParseError("No remote server in the config");
        }
        // Only the first remote line becomes the profile's server in this stub, and any later
        // remote lines are dropped, unlike ics-openvpn, which turns each remote line into a
        // connection of the profile.
        List<String> remote = remotes.get(0);
        if (remote.size() < 2) throw new ConfigParseError("remote needs a server");
        profile.mServerName = remote.get(1);
        profile.mServerPort = checkPort(arg(remote, 2, defaultPort));
        if (remote.size() > 3) {
            profile.mUseUdp = isUdp(remote.get(3));
        }

        if (options.containsKey("auth-user-pass")) {
            profile.mAuthenticationType = VpnProfile.TYPE_USERPASS;
        }

        List<String> ca = last("ca");
        if (ca != null) profile.mCaFilename = arg(ca, 1, null);

        List<String> tlsAuth = last("tls-auth");
        if (tlsAuth != null) {
            profile.mUseTLSAuth = true;
            profile.mTLSAuthFilename = arg(tlsAuth, 1, null);
            profile.mTLSAuthDirection = arg(tlsAuth, 2, "");
        }
        List<String> keyDirection = last("key-direction");
        if (keyDirection != null) profile.mTLSAuthDirection = arg(keyDirection, 1, "");

        List<String> cipher = last("cipher");
        if (cipher != null) profile.mCipher = arg(cipher, 1, "");
        List<String> auth = last("auth");
        if (auth != null) profile.mAuth = arg(auth, 1, "");

        List<String> verifyName = last("verify-x509-name");
        if (verifyName != null) {
            profile.mRemoteCN = arg(verifyName, 1, "");
            profile.mCheckRemoteCN = true;
        }
        List<String> remoteCertTls = last("remote-cert-tls");
        if (remoteCertTls != null) {
            if (!"server".equals(arg(remoteCertTls, 1, ""))) {
                throw new ConfigParseError("remote-cert-tls must be server");
            }
            profile.mExpectTLSCert = true;
        }

        StringBuilder custom = new StringBuilder();
        for (Map.Entry<String, List<List<String>>> entry : options.entrySet()) {
            String name = entry.getKey();
            if (IGNORED.contains(name)) continue;
            switch (name) {
                case "dev": case "proto": case "port": case "remote": case "auth-user-pass":
                case "ca": case "tls-auth": case "key-direction": case "cipher": case "auth":
                case "verify-x509-name": case "remote-cert-tls":
                    continue;
                default:
                    for (List<String> occurrence : entry.getValue()) {
                        custom.append(String.join(" ", occurrence)).append('\n');
                    }
            }
        }
        profile.mCustomConfigOptions = custom.toString();
        return profile;
    }
}
