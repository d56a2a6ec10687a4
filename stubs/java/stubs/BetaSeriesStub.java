/*
 * Replacement server for BetaSeries, on 127.0.0.1 at a free port: POST members/auth (form login and
 * MD5 password, gives a token), GET shows/search?title=, GET episodes/search?show_id=&number=S01E05
 * &subtitles=true&access_token= (the episode's subtitles), and the subtitle files (GET
 * /subtitles/{id}: a zip when the file name ends in zip, else the .srt itself). Answers from
 * SubtitleCatalogue.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BetaSeriesStub {

    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.<String>newKeySet();

    public BetaSeriesStub() throws IOException {
        server = SubtitleCatalogue.http(this::handle);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Tokens handed out by members/auth (the app forgets its token without telling the server). */
    public int openSessions() {
        return tokens.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = SubtitleCatalogue.params(exchange.getRequestURI().getRawQuery());
        // No API key is checked here, while the public BetaSeries API requires one with every
        // request.
        if (path.equals("/members/auth") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = SubtitleCatalogue.params(SubtitleCatalogue.body(exchange));
            if (SubtitleCatalogue.LOGIN.equals(form.get("login")) && md5(SubtitleCatalogue.BETASERIES_PASSWORD).equals(form.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                SubtitleCatalogue.send(exchange, 200, JSON, "{\"user\":{\"login\":" + SubtitleCatalogue.json(form.get("login")) + "},\"token\":\"" + token + "\"}");
            } else {
                error(exchange, 400, 4003, "Wrong login or password");
            }
        } else if (path.equals("/shows/search") && query.containsKey("title")) {
            StringBuilder json = new StringBuilder("{\"shows\":[");
            for (String[] show : SubtitleCatalogue.SHOWS) {
                if (SubtitleCatalogue.named(show[1], query.get("title"))) {
                    json.append(json.length() > 10 ? "," : "").append("{\"id\":").append(show[0]).append(",\"title\":").append(SubtitleCatalogue.json(show[1])).append('}');
                }
            }
            SubtitleCatalogue.send(exchange, 200, JSON, json.append("]}").toString());
        } else if (path.equals("/episodes/search")) {
            episode(exchange, query);
        } else if (path.startsWith("/subtitles/") && SubtitleCatalogue.byId("bs", path.substring(11)) != null) {
            SubtitleCatalogue.Sub sub = SubtitleCatalogue.byId("bs", path.substring(11));
            if (sub.release.endsWith("zip")) {
                SubtitleCatalogue.send(exchange, 200, "application/zip", sub.zip());
            } else {
                SubtitleCatalogue.send(exchange, 200, "text/plain; charset=utf-8", sub.srt());
            }
        } else {
            error(exchange, 404, 4001, "Unknown request");
        }
    }

    private void episode(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!tokens.contains(query.get("access_token"))) {
            error(exchange, 401, 2001, "Invalid token");
            return;
        }
        String title = "";
        for (String[] show : SubtitleCatalogue.SHOWS) {
            title = show[0].equals(query.get("show_id")) ? show[1] : title;
        }
        Matcher number = Pattern.compile("S(\\d+)E(\\d+)").matcher(query.containsKey("number") ? query.get("number") : "");
        StringBuilder subtitles = new StringBuilder();
        for (String[] language : SubtitleCatalogue.LANGUAGES) {
            for (SubtitleCatalogue.Sub sub : SubtitleCatalogue.find("bs", title, language[0])) {
                if (number.matches() && sub.title.equals(title) && sub.season == Integer.parseInt(number.group(1))
                        && sub.episode == Integer.parseInt(number.group(2))) {
                    subtitles.append(subtitles.length() > 0 ? "," : "").append("{\"id\":").append(sub.id).append(",\"language\":\"").append(language[3])
                            .append("\",\"file\":").append(SubtitleCatalogue.json(sub.release)).append(",\"url\":\"").append(base()).append("subtitles/")
                            .append(sub.id).append("\",\"date\":\"").append(sub.date).append("\"}");
                }
            }
        }
        if (subtitles.length() == 0) {
            error(exchange, 404, 4001, "No episode found");
        } else {
            SubtitleCatalogue.send(exchange, 200, JSON, "{\"episode\":{\"code\":\"" + number.group() + "\",\"title\":" + SubtitleCatalogue.json(title)
                    + ",\"subtitles\":[" + ("true".equals(query.get("subtitles")) ? subtitles : "") + "]}}");
        }
    }

    private static void error(HttpExchange exchange, int status, int code, String text) throws IOException {
        SubtitleCatalogue.send(exchange, status, JSON, "{\"errors\":[{\"code\":" + code + ",\"text\":" + SubtitleCatalogue.json(text) + "}]}");
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
