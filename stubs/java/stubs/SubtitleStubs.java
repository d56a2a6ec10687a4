/*
 * Starts the three subtitle replacement servers (OpenSubtitlesStub, PodnapisiStub, BetaSeriesStub)
 * once in this JVM, makes its HTTPS connections trust StubTls' certificate, and points the subtitle
 * managers of AndroidManager.getInstance() at the servers. The tests and the host's start command
 * call start().
 */
package stubs;

import com.pelterio.android.subtitles.manager.AndroidManager;

public final class SubtitleStubs {

    public static OpenSubtitlesStub openSubtitles;
    public static PodnapisiStub podnapisi;
    public static BetaSeriesStub betaSeries;

    private SubtitleStubs() {
    }

    public static synchronized void start() {
        if (openSubtitles == null) {
            try {
                StubTls.trustInThisJvm();
                openSubtitles = new OpenSubtitlesStub();
                podnapisi = new PodnapisiStub();
                betaSeries = new BetaSeriesStub();
            } catch (Exception e) {
                throw new IllegalStateException("The subtitle replacement servers could not start", e);
            }
        }
        AndroidManager manager = AndroidManager.getInstance();
        manager.getOpenSubtitleManager().setUrl(openSubtitles.base() + "xml-rpc");
        manager.getOpenSubtitleManager().setDownloadURL(openSubtitles.base() + "search/");
        manager.getPodnapisiSubtitlesManager().setSearchURL(podnapisi.base() + "ppodnapisi/search");
        manager.getBetaSeriesSubtitleManager().setUrl(betaSeries.base());
    }
}
