package stubs;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Starts the video-details replacements (TvdbStub and MovieDbStub) once in this JVM, makes it
 * trust their certificate and points AndroidManager's TVDB and movie database managers at them.
 * Also holds the small helpers both stubs share.
 */
public final class DetailsStubs {
    private static TvdbStub tvdb;
    private static MovieDbStub movieDb;

    private DetailsStubs() {
    }

    public static synchronized void start() throws Exception {
        if (tvdb == null) {
            tvdb = new TvdbStub();
            movieDb = new MovieDbStub();
        }
        StubTls.trustInThisJvm();
        AndroidManager manager = AndroidManager.getInstance();
        manager.getTvdbManager().setUrl(tvdb.url());
        manager.getTvdbManager().setBannerUrl(tvdb.bannerUrl());
        manager.getImdbManager().setUrl(movieDb.url());
        manager.getImdbManager().setImageUrl(movieDb.imageUrl());
    }

    /** A decoded query parameter ("+" as a space), or "" when absent. */
    static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** A PNG of one solid colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
