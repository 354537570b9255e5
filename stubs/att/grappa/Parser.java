/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a graph in the dot language: quoted strings with escapes and backslash-newline
 * continuations, attribute lists, graph/node/edge default statements, edge chains and
 * name=value graph attributes. Subgraphs, comments and HTML strings are not read.
 */
public class Parser
{
    private PushbackReader in;
    private Graph graph;
    private String token;
    private boolean quoted;
    private Map nodeDefaults = new HashMap();
    private Map edgeDefaults = new HashMap();

    public Parser(InputStream input)
    {
        in = new PushbackReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    public Graph getGraph()
    {
        return graph;
    }

    public void parse() throws IOException
    {
        advance();
        if (at("strict")) advance();
        if (!at("digraph") && !at("graph")) throw error("graph expected");
        advance();
        // In this stub strict is skipped, and graph and digraph alike build the same directed
        // Graph. Grappa keeps the strict and directed flags of the graph it reads.
        graph = new Graph(at("{") ? "" : id());
        expect("{");
        while (!at("}")) {
            if (at(";") || at(",")) {
                advance();
            }
            else if (at("graph") || at("node") || at("edge")) {
                String kind = token;
                advance();
                Map attrs = attributeLists();
                if (kind.equals("graph")) setAttributes(graph, attrs);
                else (kind.equals("node") ? nodeDefaults : edgeDefaults).putAll(attrs);
            }
            else {
                String name = id();
                if (at("=")) {
                    advance();
                    graph.setAttribute(name, id());
                    continue;
                }
                List chain = new ArrayList();
                chain.add(node(name));
                while (at("->") || at("--")) {
                    advance();
                    chain.add(node(id()));
                }
                Map attrs = attributeLists();
                if (chain.size() == 1) setAttributes((Node)chain.get(0), attrs);
                for (int i = 0; i + 1 < chain.size(); i++) {
                    Edge edge = new Edge(graph, (Node)chain.get(i), (Node)chain.get(i + 1));
                    setDefaults(edge, edgeDefaults);
                    setAttributes(edge, attrs);
                }
            }
        }
    }

    private Node node(String name)
    {
        Node node = graph.findNodeByName(name);
        if (node == null) {
            node = new Node(graph, name);
            setDefaults(node, nodeDefaults);
        }
        return node;
    }

    private Map attributeLists() throws IOException
    {
        Map attrs = new HashMap();
        while (at("[")) {
            advance();
            while (!at("]")) {
                if (at(",") || at(";")) {
                    advance();
                    continue;
                }
                String name = id();
                String value = "true";
                if (at("=")) {
                    advance();
                    value = id();
                }
                attrs.put(name, value);
            }
            advance();
        }
        return attrs;
    }

    static void setAttributes(Element e, Map attrs)
    {
        for (Iterator i = attrs.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            e.setAttribute((String)entry.getKey(), entry.getValue());
        }
    }

    private static void setDefaults(Element e, Map attrs)
    {
        for (Iterator i = attrs.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            e.setDefaultAttribute((String)entry.getKey(), entry.getValue());
        }
    }

    private boolean at(String s)
    {
        return token != null && !quoted && token.equals(s);
    }

    private void expect(String s) throws IOException
    {
        if (!at(s)) throw error(s + " expected");
        advance();
    }

    /** Takes a name or value: a quoted string, a word or a number. */
    private String id() throws IOException
    {
        if (token == null || (!quoted && "{}[];,=->--".indexOf(token) >= 0)) {
            throw error("name expected");
        }
        String id = token;
        advance();
        return id;
    }

    private IOException error(String what)
    {
        return new IOException("dot syntax: " + what + ", found " + token);
    }

    private void advance() throws IOException
    {
        quoted = false;
        int c = in.read();
        while (c != -1 && Character.isWhitespace(c)) c = in.read();
        if (c == -1) {
            token = null;
            return;
        }
        StringBuffer s = new StringBuffer();
        if (c == '"') {
            quoted = true;
            while ((c = in.read()) != '"') {
                if (c == -1) throw error("end of string");
                if (c == '\\') {
                    int d = in.read();
                    if (d == '\r') d = in.read();
                    if (d == '"') s.append('"');
                    else if (d != '\n' && d != -1) s.append('\\').append((char)d);
                }
                else s.append((char)c);
            }
        }
        else if ("{}[];,=".indexOf(c) >= 0) {
            s.append((char)c);
        }
        else {
            int d = in.read();
            if (c == '-' && (d == '>' || d == '-')) {
                s.append('-').append((char)d);
            }
            else {
                s.append((char)c);
                while (d != -1 && (Character.isLetterOrDigit(d) || d == '_' || d == '.')) {
                    s.append((char)d);
                    d = in.read();
                }
                if (d != -1) in.unread(d);
            }
        }
        token = s.toString();
    }
}
