// Stand-in for the BBCode processor library (org.brarora.bb), written from the app's callers
// (activities/GeneralMessageActivity.kt). Only the members the app calls are here.
package org.brarora.bb;

import org.brarora.bb.util.Exceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Turns BBCode into HTML. Tags (names in any case): [b] [i] [u] [s] [url] [url=..] [img] [color=..]
 * [size=..] [quote] [quote=..] [code] [list] [list=1|a|A|i|I] with [*] items, and [br]. Text is
 * HTML-escaped and line breaks become {@code <br/>}. Unknown tags, tags with a bad value, unsafe
 * link targets and tags that are never closed stay as text.
 */
public final class BBProcessor {

    private static final Pattern COLOR = Pattern.compile("#[0-9a-fA-F]{3}|#[0-9a-fA-F]{6}|#[0-9a-fA-F]{8}|[a-zA-Z]{1,20}");
    private static final Pattern SIZE = Pattern.compile("[0-9]{1,3}(px|pt|em|%)?");
    private static final Pattern LIST_TYPE = Pattern.compile("[1aAiI]");

    /** A text run (name == null) or a tag with its children. */
    private static final class Node {
        final String name;
        final String value;
        final String raw;     // the opening tag as written, or the text of a text run
        String content;       // the literal content of [code], [img] and [url] without a value
        boolean closed;
        final List<Node> children = new ArrayList<>();

        Node(String name, String value, String raw) {
            this.name = name;
            this.value = value;
            this.raw = raw;
        }
    }

    public String process(CharSequence text) {
        Exceptions.nullArgument("text", text);
        String s = text.toString().replace("\r\n", "\n").replace('\r', '\n');
        Node root = parse(s);
        StringBuilder out = new StringBuilder();
        renderChildren(root, out);
        return out.toString();
    }

    // --- parsing ---

    private static Node parse(String s) {
        Node root = new Node("", null, "");
        List<Node> stack = new ArrayList<>();
        stack.add(root);
        int pos = 0;
        while (pos < s.length()) {
            int open = s.indexOf('[', pos);
            if (open < 0) {
                addText(top(stack), s.substring(pos));
                break;
            }
            addText(top(stack), s.substring(pos, open));
            int close = s.indexOf(']', open + 1);
            int nextOpen = s.indexOf('[', open + 1);
            int newline = s.indexOf('\n', open + 1);
            if (close < 0 || (nextOpen >= 0 && nextOpen < close) || (newline >= 0 && newline < close)) {
                addText(top(stack), "[");
                pos = open + 1;
                continue;
            }
            String raw = s.substring(open, close + 1);
            int next = handleTag(s, raw, close + 1, stack);
            if (next < 0) {
                addText(top(stack), raw);
                next = close + 1;
            }
            pos = next;
        }
        while (stack.size() > 1) pop(stack, false);
        return root;
    }

    /**
     * Applies one [tag] or [/tag] that ends just before pos; returns where parsing goes on, or -1
     * when the tag is to stay as text.
     */
    private static int handleTag(String s, String raw, int pos, List<Node> stack) {
        String inner = raw.substring(1, raw.length() - 1);
        if (inner.startsWith("/")) {
            String name = inner.substring(1).trim().toLowerCase(Locale.ROOT);
            if (name.equals("*")) {
                if (!top(stack).name.equals("*")) return -1;
                pop(stack, true);
                return pos;
            }
            for (int k = stack.size() - 1; k > 0; k--) {
                if (stack.get(k).name.equals(name)) {
                    while (stack.size() - 1 > k) {
                        // An open item is closed by its list's end; anything else was never closed.
                        pop(stack, name.equals("list") && top(stack).name.equals("*"));
                    }
                    pop(stack, true);
                    return pos;
                }
            }
            return -1;
        }

        int eq = inner.indexOf('=');
        String name = (eq < 0 ? inner : inner.substring(0, eq)).trim().toLowerCase(Locale.ROOT);
        String value = eq < 0 ? null : unquote(inner.substring(eq + 1).trim());
        if (!validValue(name, value)) return -1;

        Node node = new Node(name, value, raw);
        switch (name) {
            case "br":
                node.closed = true;
                top(stack).children.add(node);
                return pos;
            case "*": {
                int list = -1;
                for (int k = stack.size() - 1; k > 0 && list < 0; k--) {
                    if (stack.get(k).name.equals("list")) list = k;
                }
                if (list < 0) return -1;
                while (stack.size() - 1 > list) pop(stack, top(stack).name.equals("*"));
                break;
            }
            case "code":
            case "img":
            case "url": {
                if (value != null) break;
                // The content is taken as written, up to the closing tag.
                int end = indexOfIgnoreCase(s, "[/" + name + "]", pos);
                if (end < 0) return -1;
                node.content = s.substring(pos, end);
                if (!name.equals("code") && !safeUrl(node.content)) return -1;
                node.closed = true;
                top(stack).children.add(node);
                return end + name.length() + 3;
            }
            default:
                break;
        }
        top(stack).children.add(node);
        stack.add(node);
        return pos;
    }

    private static boolean validValue(String name, String value) {
        switch (name) {
            case "b": case "i": case "u": case "s": case "code": case "img": case "br": case "*":
                return value == null;
            case "url":
                return value == null || safeUrl(value);
            case "quote":
                return true;
            case "list":
                return value == null || LIST_TYPE.matcher(value).matches();
            case "color":
                return value != null && COLOR.matcher(value).matches();
            case "size":
                return value != null && SIZE.matcher(value).matches();
            default:
                return false;
        }
    }

    private static void pop(List<Node> stack, boolean closed) {
        Node node = stack.remove(stack.size() - 1);
        node.closed = closed;
        if (node.name.equals("list")) {
            // Items render as list items only inside a list that was closed.
            for (Node child : node.children) {
                if ("*".equals(child.name)) child.closed = closed;
            }
        }
    }

    private static Node top(List<Node> stack) {
        return stack.get(stack.size() - 1);
    }

    private static void addText(Node parent, String text) {
        if (text.isEmpty()) return;
        Node node = new Node(null, null, text);
        node.closed = true;
        parent.children.add(node);
    }

    // --- rendering ---

    private static void renderChildren(Node parent, StringBuilder out) {
        boolean afterBlock = false;
        for (Node child : parent.children) {
            if (child.name == null) {
                String text = child.raw;
                if (afterBlock && text.startsWith("\n")) text = text.substring(1);
                if ("list".equals(parent.name) && parent.closed && text.trim().isEmpty()) text = "";
                out.append(escape(text).replace("\n", "<br/>"));
            } else {
                render(child, out);
            }
            afterBlock = child.closed && isBlock(child.name);
        }
    }

    private static void render(Node node, StringBuilder out) {
        if (!node.closed) {
            out.append(escape(node.raw));
            renderChildren(node, out);
            return;
        }
        String v = node.value;
        switch (node.name) {
            case "b": case "i": case "u": case "s":
                wrap(node, out, "<" + node.name + ">", "</" + node.name + ">");
                break;
            case "br":
                out.append("<br/>");
                break;
            case "url":
                if (node.content != null) {
                    String url = node.content.trim();
                    out.append("<a href=\"").append(escape(url)).append("\">").append(escape(url)).append("</a>");
                } else {
                    wrap(node, out, "<a href=\"" + escape(v) + "\">", "</a>");
                }
                break;
            case "img":
                out.append("<img src=\"").append(escape(node.content.trim())).append("\" alt=\"\"/>");
                break;
            case "code":
                out.append("<pre><code>").append(escape(node.content)).append("</code></pre>");
                break;
            case "color":
                wrap(node, out, "<span style=\"color:" + v + "\">", "</span>");
                break;
            case "size":
                if (v.matches("[1-7]")) {
                    wrap(node, out, "<font size=\"" + v + "\">", "</font>");
                } else {
                    String css = Character.isDigit(v.charAt(v.length() - 1)) ? v + "px" : v;
                    wrap(node, out, "<span style=\"font-size:" + css + "\">", "</span>");
                }
                break;
            case "quote":
                out.append(v == null ? "<blockquote>" : "<blockquote><cite>" + escape(v) + "</cite><br/>");
                out.append(renderTrimmed(node)).append("</blockquote>");
                break;
            case "list":
                wrap(node, out, v == null ? "<ul>" : v.equals("1") ? "<ol>" : "<ol type=\"" + v + "\">", v == null ? "</ul>" : "</ol>");
                break;
            case "*":
                out.append("<li>").append(renderTrimmed(node)).append("</li>");
                break;
            default:
                out.append(escape(node.raw));
                renderChildren(node, out);
        }
    }

    private static void wrap(Node node, StringBuilder out, String before, String after) {
        out.append(before);
        renderChildren(node, out);
        out.append(after);
    }

    /** The node's children without line breaks at their start and end. */
    private static String renderTrimmed(Node node) {
        StringBuilder inner = new StringBuilder();
        renderChildren(node, inner);
        return inner.toString().replaceAll("^(<br/>)+|(<br/>)+$", "");
    }

    private static boolean isBlock(String name) {
        return "quote".equals(name) || "list".equals(name) || "code".equals(name);
    }

    // --- helpers ---

    private static String unquote(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '"' || first == '\'') && last == first) return value.substring(1, value.length() - 1).trim();
        }
        return value;
    }

    /** False for link targets that would run script or read local data in the WebView. */
    private static boolean safeUrl(String url) {
        StringBuilder compact = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ') compact.append(Character.toLowerCase(c));
        }
        String u = compact.toString();
        if (u.isEmpty()) return false;
        int colon = u.indexOf(':');
        if (colon < 0) return true;
        String scheme = u.substring(0, colon);
        if (scheme.contains("/") || scheme.contains("?") || scheme.contains("#")) return true;
        return !(scheme.equals("javascript") || scheme.equals("vbscript") || scheme.equals("data") || scheme.equals("file"));
    }

    private static int indexOfIgnoreCase(String s, String needle, int from) {
        for (int i = Math.max(from, 0); i + needle.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, needle, 0, needle.length())) return i;
        }
        return -1;
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
