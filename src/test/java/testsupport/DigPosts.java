package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import standin.server.DigEndpoints;

/**
 * Waits for an upload to reach a stand-in collector, running the main looper meanwhile.
 */
public final class DigPosts {
    private DigPosts() {
    }

    /** The first JSON posted to url that contains text. */
    public static String await(String url, String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (DigEndpoints.Post post : DigEndpoints.received(url)) {
                if (post.json.contains(text)) {
                    return post.json;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(text + " not posted to " + url + " (" + DigEndpoints.received(url).size() + " posts)");
    }
}
