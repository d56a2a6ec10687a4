/*
 * Answers the TVDB v2 calls that TVDBManager makes, but only from the four shows in SHOWS, unlike
 * the real service with its full catalogue. Login accepts just the one fixed account below and
 * hands out random tokens, which this stub keeps valid until the server stops. Search matches a
 * case-insensitive substring of the series name, and an empty name finds nothing.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the TVDB API v2 as TVDBManager calls it, over TLS (StubTls) on 127.0.0.1 and a
 * free port: POST login {apikey,userkey,username} -> {token}; with "Authorization: Bearer token",
 * GET search/series?name= -> {data:[{id,seriesName}]} (404 when nothing matches) and GET
 * series/{id} -> {data:{...}}; GET banners/{banner} -> the show's banner as a PNG. Answers come
 * from the small catalogue below, searched by name.
 */
public class TvdbStub {
    /** The one account: the keys and user name that TVDBManager sends. */
    public static final String APIKEY = "YOUR_TVDB_API_KEY";
    public static final String USERKEY = "YOUR_TVDB_USER_KEY";
    public static final String USERNAME = "example-user";

    /** id, name, first aired, IMDb id, overview; the banner is "graphical/{id}-g.png". */
    private static final String[][] SHOWS = {
            {"73244", "The Office", "2005-03-24", "tt0386676", "A mockumentary on a group of typical office workers."},
            {"81189", "Breaking Bad", "2008-01-20", "tt0903747", "A chemistry teacher turns to making and selling drugs."},
            {"79168", "Friends", "1994-09-22", "tt0108778", "Six friends share their lives in New York."},
            {"80379", "The Big Bang Theory", "2007-09-24", "tt0898266", "Two physicists meet the actress who moves in across the hall."},
    };

    private final HttpsServer server;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    public TvdbStub() throws Exception {
        server = StubTls.https(this::handle);
    }

    /** The API base, ending with "/", for TVDBManager.setUrl. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The banner base, for TVDBManager.setBannerUrl. */
    public String bannerUrl() {
        return url() + "banners/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/login") && "POST".equals(exchange.getRequestMethod())) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (APIKEY.equals(decode(body.optString("apikey"))) && USERKEY.equals(decode(body.optString("userkey")))
                        && USERNAME.equals(decode(body.optString("username")))) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    SubtitleCatalogue.send(exchange, 200, "application/json", new JSONObject().put("token", token).toString());
                } else {
                    SubtitleCatalogue.send(exchange, 401, "application/json", new JSONObject().put("Error", "API Key Required").toString());
                }
            } else if (path.startsWith("/banners/graphical/")) {
                String[] show = find(path.substring("/banners/graphical/".length()).replace("-g.png", ""));
                if (show == null) {
                    SubtitleCatalogue.send(exchange, 404, "text/plain", "Not found");
                } else {
                    SubtitleCatalogue.send(exchange, 200, "image/png", DetailsStubs.png(190, 35, show[0].hashCode()));
                }
            } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
                SubtitleCatalogue.send(exchange, 401, "application/json", new JSONObject().put("Error", "Not Authorized").toString());
            } else if (path.equals("/search/series")) {
                String name = DetailsStubs.query(exchange, "name").toLowerCase(Locale.ROOT).trim();
                JSONArray data = new JSONArray();
                for (String[] show : SHOWS) {
                    if (!name.isEmpty() && show[1].toLowerCase(Locale.ROOT).contains(name)) {
                        data.put(new JSONObject().put("id", Integer.parseInt(show[0])).put("seriesName", show[1]).put("firstAired", show[2]));
                    }
                }
                SubtitleCatalogue.send(exchange, data.length() > 0 ? 200 : 404, "application/json",
                        data.length() > 0 ? new JSONObject().put("data", data).toString() : "{\"Error\":\"Resource not found\"}");
            } else if (path.startsWith("/series/") && find(path.substring("/series/".length())) != null) {
                String[] show = find(path.substring("/series/".length()));
                JSONObject data = new JSONObject().put("id", Integer.parseInt(show[0])).put("seriesName", show[1]).put("firstAired", show[2])
                        .put("imdbId", show[3]).put("overview", show[4]).put("banner", "graphical/" + show[0] + "-g.png");
                SubtitleCatalogue.send(exchange, 200, "application/json", new JSONObject().put("data", data).toString());
            } else {
                SubtitleCatalogue.send(exchange, 404, "application/json", "{\"Error\":\"Resource not found\"}");
            }
        } catch (JSONException | RuntimeException e) {
            SubtitleCatalogue.send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static String[] find(String id) {
        for (String[] show : SHOWS) {
            if (show[0].equals(id)) {
                return show;
            }
        }
        return null;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
