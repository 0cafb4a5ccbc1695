/*
 * Checks LJS3Api's two synchronous uploads, one of content held in memory and one of a file read
 * from a path, which per the test name are pre-uploaded and then posted to the path returned.
 * StandIn.start() runs first in each test, and each returned path is used to read the stored bytes
 * back from KeEndpoints.
 */
package com.ke.httpserver.s3file;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import standin.server.KeEndpoints;
import testsupport.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LJS3ApiTest {

    /**
     * Builds the API with a debug config and a fixed project and keys; every call site gets a
     * fresh instance.
     */
    private static LJS3Api api() {
        return new LJS3Api(new LJS3ConfigApi() {
            @Override
            public boolean isDebug() {
                return true;
            }

            @Override
            public String getProject() {
                return "vr";
            }

            @Override
            public String getAK() {
                return "ak";
            }

            @Override
            public String getSK() {
                return "sk";
            }
        });
    }

    @Test
    public void contentIsPreUploadedThenPostedToTheReturnedPath() throws Exception {
        StandIn.start();
        String filePath = api().syncUploadFile(MediaType.parse("text/plain"), "note.txt", "hello s3");
        // The returned path is expected to end with the given file name, and the bytes stored
        // under it must equal the content's UTF-8 bytes.
        assertTrue(filePath, filePath.endsWith("/note.txt"));
        assertArrayEquals("hello s3".getBytes(StandardCharsets.UTF_8), KeEndpoints.file(filePath));
    }

    @Test
    public void aFileIsUploadedFromDiskAndAMissingOneIsNot() throws Exception {
        StandIn.start();
        File file = File.createTempFile("trace", ".json");
        Files.write(file.toPath(), "{\"t\":1}".getBytes(StandardCharsets.UTF_8));
        String filePath = api().syncUploadFileWithFile(MediaType.parse("application/json"), file.getName(), file.getPath());
        assertArrayEquals("{\"t\":1}".getBytes(StandardCharsets.UTF_8), KeEndpoints.file(filePath));
        // A path that does not exist on disk makes syncUploadFileWithFile return null instead of a
        // path.
        assertNull(api().syncUploadFileWithFile(MediaType.parse("application/json"), "gone.json", file.getPath() + ".gone"));
    }
}
