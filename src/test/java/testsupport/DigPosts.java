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

    /** The first JSON posted to url that contains all the texts. */
    public static String await(String url, String... texts) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (DigEndpoints.Post post : DigEndpoints.received(url)) {
                boolean all = true;
                for (String text : texts) {
                    all &= post.json.contains(text);
                }
                if (all) {
                    return post.json;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(java.util.Arrays.toString(texts) + " not posted to " + url
                + " (" + DigEndpoints.received(url).size() + " posts)");
    }
}
