package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for The Movie Database API v3 as MovieDBManager calls it, over TLS (StubTls) on
 * 127.0.0.1 and a free port. With "Authorization: Bearer {APIKEY}": GET search/movie?query=&year=
 * -> {results:[{id,title,release_date}]}, the movies of the catalogue below whose title holds
 * every word of the query (and released that year when one is given); GET
 * movie/{id}?append_to_response=credits -> the movie with its genres, ratings, money, poster path
 * and credits. GET images/poster/{id}.png -> the poster as a PNG.
 */
public class MovieDbStub {
    /** The key MovieDBManager sends as its bearer token. */
    public static final String APIKEY = "YOUR_MOVIEDB_API_KEY";

    /**
     * id, title, release date ("" when not yet known), IMDb id, overview, genres, rating, votes,
     * runtime, revenue, budget, director, writers, actors; lists split on ", ".
     */
    private static final String[][] MOVIES = {
            {"603", "The Matrix", "1999-03-30", "tt0133093", "A hacker learns that his world is a simulation.",
                    "Action, Science Fiction", "8.2", "24312", "136", "463517383", "63000000",
                    "Lana Wachowski, Lilly Wachowski", "Lana Wachowski, Lilly Wachowski",
                    "Keanu Reeves, Laurence Fishburne, Carrie-Anne Moss, Hugo Weaving"},
            {"604", "The Matrix Reloaded", "2003-05-15", "tt0234215", "Neo and the rebels fight on against the machines.",
                    "Action, Science Fiction", "7.0", "10322", "138", "738599701", "150000000",
                    "Lana Wachowski, Lilly Wachowski", "Lana Wachowski, Lilly Wachowski", "Keanu Reeves, Laurence Fishburne"},
            {"550", "Fight Club", "1999-10-15", "tt0137523", "An office worker and a soap maker start an underground club.",
                    "Drama", "8.4", "27873", "139", "100853753", "63000000", "David Fincher", "Jim Uhls, Chuck Palahniuk",
                    "Brad Pitt, Edward Norton, Helena Bonham Carter"},
            {"530915", "1917", "2019-12-25", "tt8579674", "Two soldiers must cross enemy ground to deliver a message.",
                    "War, Drama", "7.9", "11050", "119", "384915690", "95000000", "Sam Mendes", "Sam Mendes, Krysty Wilson-Cairns",
                    "George MacKay, Dean-Charles Chapman"},
            {"990001", "Nightfall Protocol", "", "tt9900001", "A thriller still in production.",
                    "Thriller", "0", "0", "0", "0", "0", "Ana Lopes", "", "Tom Marsh, Ivy Chen"},
    };

    private final HttpsServer server;

    public MovieDbStub() throws Exception {
        server = StubTls.https(this::handle);
    }

    /** The API base, ending with "/", for MovieDBManager.setUrl. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The poster base, without a final "/", for MovieDBManager.setImageUrl. */
    public String imageUrl() {
        return url() + "images";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/poster/")) {
                String[] movie = find(path.substring("/images/poster/".length()).replace(".png", ""));
                if (movie == null) {
                    SubtitleCatalogue.send(exchange, 404, "text/plain", "Not found");
                } else {
                    SubtitleCatalogue.send(exchange, 200, "image/png", DetailsStubs.png(50, 75, movie[1].hashCode()));
                }
            } else if (!("Bearer " + APIKEY).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                SubtitleCatalogue.send(exchange, 401, "application/json",
                        new JSONObject().put("status_code", 7).put("status_message", "Invalid API key").toString());
            } else if (path.equals("/search/movie")) {
                String[] words = simplify(DetailsStubs.query(exchange, "query")).split(" ");
                String year = DetailsStubs.query(exchange, "year");
                JSONArray results = new JSONArray();
                for (String[] movie : MOVIES) {
                    boolean found = !words[0].isEmpty() && movie[2].startsWith(year);
                    for (String word : words) {
                        found &= (" " + simplify(movie[1]) + " ").contains(" " + word + " ");
                    }
                    if (found) {
                        results.put(new JSONObject().put("id", Integer.parseInt(movie[0])).put("title", movie[1]).put("release_date", movie[2]));
                    }
                }
                SubtitleCatalogue.send(exchange, 200, "application/json", new JSONObject().put("page", 1).put("results", results)
                        .put("total_results", results.length()).toString());
            } else if (path.startsWith("/movie/") && find(path.substring("/movie/".length())) != null) {
                SubtitleCatalogue.send(exchange, 200, "application/json", details(find(path.substring("/movie/".length())),
                        DetailsStubs.query(exchange, "append_to_response").contains("credits")).toString());
            } else {
                SubtitleCatalogue.send(exchange, 404, "application/json",
                        new JSONObject().put("status_code", 34).put("status_message", "The resource you requested could not be found.").toString());
            }
        } catch (JSONException | RuntimeException e) {
            SubtitleCatalogue.send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static JSONObject details(String[] movie, boolean withCredits) throws JSONException {
        JSONObject result = new JSONObject().put("id", Integer.parseInt(movie[0])).put("title", movie[1]).put("release_date", movie[2])
                .put("imdb_id", movie[3]).put("overview", movie[4]).put("genres", names(movie[5], null, null))
                .put("vote_average", Double.parseDouble(movie[6])).put("vote_count", Long.parseLong(movie[7]))
                .put("runtime", Long.parseLong(movie[8])).put("revenue", Long.parseLong(movie[9])).put("budget", Long.parseLong(movie[10]))
                .put("poster_path", "/poster/" + movie[0] + ".png");
        if (withCredits) {
            JSONArray crew = names(movie[11], "Directing", "Director");
            JSONArray writers = names(movie[12], "Writing", "Screenplay");
            for (int idx = 0; idx < writers.length(); idx++) {
                crew.put(writers.get(idx));
            }
            result.put("credits", new JSONObject().put("cast", names(movie[13], null, null)).put("crew", crew));
        }
        return result;
    }

    /** The names as objects {name}, with their department and job for the crew. */
    private static JSONArray names(String names, String department, String job) throws JSONException {
        JSONArray result = new JSONArray();
        for (String name : names.isEmpty() ? new String[0] : names.split(", ")) {
            JSONObject item = new JSONObject().put("name", name);
            if (department != null) {
                item.put("department", department).put("job", job);
            }
            result.put(item);
        }
        return result;
    }

    private static String[] find(String id) {
        for (String[] movie : MOVIES) {
            if (movie[0].equals(id)) {
                return movie;
            }
        }
        return null;
    }

    /** Lower case, letters and digits only, words split by one space. */
    private static String simplify(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
