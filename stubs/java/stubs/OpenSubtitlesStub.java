/*
 * Replacement server for OpenSubtitles, on 127.0.0.1 at a free port. XML-RPC LogIn and LogOut
 * (POST /xml-rpc with the XML bodies aXMLRPC sends), the REST search (GET /search/query-{name}/
 * [season-{s}/episode-{e}/]sublanguageid-{id}/[moviebytesize-{n}/moviehash-{hex}/]: a JSON array
 * whose fields are all strings) and the zip download (GET /download/{id}), from SubtitleCatalogue.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class OpenSubtitlesStub {

    private final HttpServer server;
    /** Tokens of the sessions opened by LogIn and not closed by LogOut. */
    private final Set<String> sessions = ConcurrentHashMap.<String>newKeySet();

    public OpenSubtitlesStub() throws IOException {
        server = SubtitleCatalogue.http(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/xml-rpc")) {
                call(exchange);
            } else if (path.startsWith("/search/")) {
                search(exchange, path.substring("/search/".length()));
            } else if (path.startsWith("/download/") && SubtitleCatalogue.byId("os", path.substring(10)) != null) {
                SubtitleCatalogue.send(exchange, 200, "application/zip", SubtitleCatalogue.byId("os", path.substring(10)).zip());
            } else {
                SubtitleCatalogue.send(exchange, 404, "text/plain", "Not found");
            }
        });
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int openSessions() {
        return sessions.size();
    }

    private void call(HttpExchange exchange) throws IOException {
        String method;
        NodeList params;
        try {
            Document call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(SubtitleCatalogue.body(exchange).getBytes(StandardCharsets.UTF_8)));
            method = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
            params = call.getElementsByTagName("param");
        } catch (Exception e) {
            SubtitleCatalogue.send(exchange, 400, "text/plain", "Not an XML-RPC call");
            return;
        }
        Map<String, String> answer = new HashMap<String, String>();
        if (method.equals("LogIn") && params.getLength() == 4) {
            boolean known = SubtitleCatalogue.LOGIN.equals(params.item(0).getTextContent().trim())
                    && SubtitleCatalogue.OPENSUBTITLES_PASSWORD.equals(params.item(1).getTextContent().trim());
            String token = known ? UUID.randomUUID().toString().replace("-", "") : "";
            if (known) {
                sessions.add(token);
            }
            answer.put("token", token);
            answer.put("status", known ? "200 OK" : "401 Unauthorized");
        } else if (method.equals("LogOut") && params.getLength() == 1) {
            answer.put("status", sessions.remove(params.item(0).getTextContent().trim()) ? "200 OK" : "406 No session");
        } else {
            answer.put("status", "405 Method not allowed");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param><value><struct>");
        for (Map.Entry<String, String> member : answer.entrySet()) {
            xml.append("<member><name>").append(member.getKey()).append("</name><value><string>")
                    .append(SubtitleCatalogue.xml(member.getValue())).append("</string></value></member>");
        }
        SubtitleCatalogue.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</struct></value></param></params></methodResponse>").toString());
    }

    private void search(HttpExchange exchange, String criteria) throws IOException {
        Map<String, String> terms = new HashMap<String, String>();
        for (String segment : criteria.split("/")) {
            int dash = segment.indexOf('-');
            if (dash > 0) {
                terms.put(segment.substring(0, dash), segment.substring(dash + 1));
            }
        }
        String lang = SubtitleCatalogue.lang(1, terms.get("sublanguageid"));
        String hash = terms.get("moviehash");
        StringBuilder json = new StringBuilder("[");
        for (SubtitleCatalogue.Sub sub : SubtitleCatalogue.find("os", hash == null ? terms.get("query") : null, lang)) {
            boolean found = hash != null
                    ? hash.equals(sub.hash) && (!terms.containsKey("moviebytesize") || terms.get("moviebytesize").equals(sub.size + ""))
                    : String.valueOf(sub.season).equals(terms.containsKey("season") ? terms.get("season") : "0")
                        && String.valueOf(sub.episode).equals(terms.containsKey("episode") ? terms.get("episode") : "0");
            if (found) {
                json.append(json.length() > 1 ? "," : "").append('{');
                String[] fields = {"IDSubMovieFile", sub.id, "MovieName", sub.title, "SeriesSeason", sub.season + "",
                    "SeriesEpisode", sub.episode + "", "SubAddDate", sub.date, "ZipDownloadLink", base() + "download/" + sub.id,
                    "MovieReleaseName", sub.release, "MovieYear", sub.year + "", "SubLanguageID", terms.get("sublanguageid"),
                    "SubDownloadsCnt", sub.downloads + "", "MatchedBy", hash != null ? "moviehash" : "fulltext",
                    "SubHearingImpaired", sub.flags.contains("n") ? "1" : "0", "SubHD", sub.flags.contains("h") ? "1" : "0"};
                for (int i = 0; i < fields.length; i += 2) {
                    json.append(i > 0 ? "," : "").append(SubtitleCatalogue.json(fields[i])).append(':').append(SubtitleCatalogue.json(fields[i + 1]));
                }
                json.append('}');
            }
        }
        SubtitleCatalogue.send(exchange, 200, "application/json; charset=utf-8", json.append(']').toString());
    }
}
