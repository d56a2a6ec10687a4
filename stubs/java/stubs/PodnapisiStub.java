/*
 * Replacement server for Podnapisi, on 127.0.0.1 at free ports. The search (GET
 * /ppodnapisi/search?sK={name}&sJ={language ids}&sTS={season}&sTE={episode}&sXML=1: XML <results>
 * of <subtitle>) over HTTP; the zip download (GET /subtitles/{id}/download) over HTTPS with
 * StubTls' certificate, as the app turns the subtitles' http:// addresses into https://.
 * Answers from SubtitleCatalogue.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

public final class PodnapisiStub {

    private final HttpServer search;
    private final HttpsServer downloads;

    public PodnapisiStub() throws Exception {
        search = SubtitleCatalogue.http(this::search);
        downloads = StubTls.https(exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            SubtitleCatalogue.Sub sub = path.length == 4 && path[3].equals("download") ? SubtitleCatalogue.byId("pn", path[2]) : null;
            if (sub != null) {
                SubtitleCatalogue.send(exchange, 200, "application/zip", sub.zip());
            } else {
                SubtitleCatalogue.send(exchange, 404, "text/plain", "Not found");
            }
        });
    }

    public String base() {
        return "http://127.0.0.1:" + search.getAddress().getPort() + "/";
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = SubtitleCatalogue.params(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestURI().getPath().equals("/ppodnapisi/search") || !"1".equals(query.get("sXML"))) {
            SubtitleCatalogue.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        String season = query.containsKey("sTS") ? query.get("sTS") : "0";
        String episode = query.containsKey("sTE") ? query.get("sTE") : "0";
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><results>");
        String ids = query.containsKey("sJ") ? query.get("sJ") : "2,8,5";
        for (String id : ids.split(",")) {
            for (SubtitleCatalogue.Sub sub : SubtitleCatalogue.find("pn", query.get("sK"), SubtitleCatalogue.lang(2, id))) {
                if (String.valueOf(sub.season).equals(season) && String.valueOf(sub.episode).equals(episode)) {
                    long time;
                    try {
                        time = date.parse(sub.date).getTime() / 1000;
                    } catch (java.text.ParseException e) {
                        throw new IOException(e);
                    }
                    xml.append("<subtitle><id>").append(sub.id).append("</id><title>").append(SubtitleCatalogue.xml(sub.title))
                            .append("</title><year>").append(sub.year).append("</year><release>").append(SubtitleCatalogue.xml(sub.release))
                            .append("</release><url>http://127.0.0.1:").append(downloads.getAddress().getPort()).append("/subtitles/").append(sub.id)
                            .append("</url><languageId>").append(id).append("</languageId><time>").append(time)
                            .append("</time><tvSeason>").append(sub.season).append("</tvSeason><tvEpisode>").append(sub.episode)
                            .append("</tvEpisode><downloads>").append(sub.downloads).append("</downloads><flags>").append(sub.flags)
                            .append("</flags></subtitle>");
                }
            }
        }
        SubtitleCatalogue.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</results>").toString());
    }
}
