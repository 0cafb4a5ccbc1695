/*
 * Builds Retrofit services through HttpServiceFactory against a route for notes.example on the
 * StandIn server. Together the tests cover the dependency's interceptors, JSON conversion, and the
 * Observable, Completable and HttpCall call adapters. The route keeps posted bodies in the static
 * NOTES map, so a note saved in one call can be read by later calls. It also echoes back the
 * X-Client header the interceptor adds. A dependency with no call adapter factories must be
 * refused at creation.
 */
package com.cydetec.httpservice.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydetec.httpservice.adapter.call.HttpCall;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Response;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Completable;
import rx.Observable;
import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceFactoryTest {
    /**
     * Shared by the tests and the server's request handling, hence a concurrent map. Notes persist
     * for the whole class.
     */
    private static final Map<String, String> NOTES = new ConcurrentHashMap<>();

    /**
     * Filled by the JSON converter. client carries the header value the server echoes back.
     */
    static class Note {
        String id;
        String text;
        String client;
    }

    interface NotesApi {
        @POST("notes/{id}")
        Observable<Note> save(@Path("id") String id, @Body Note note);

        @GET("notes/{id}")
        Observable<Note> load(@Path("id") String id);

        /**
         * HttpCall<String> yields the body as raw text rather than a parsed Note.
         */
        @GET("notes/{id}")
        HttpCall<String> raw(@Path("id") String id);

        /**
         * Only success or failure matters here; the body is ignored.
         */
        @GET("notes/{id}")
        Completable exists(@Path("id") String id);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the route stays registered for every test.
        StandInServer server = StandIn.start();
        // Stores posted notes by id and answers them back with the client header it saw.
        server.route("notes.example", "*", "/notes/*", request -> {
            // The id is whatever follows /notes/, e.g. n1 for /notes/n1.
            String id = request.path.substring("/notes/".length());
            if ("POST".equals(request.method)) {
                NOTES.put(id, request.bodyText());
            }
            String stored = NOTES.get(id);
            if (stored == null) {
                return StandInServer.Response.text(404, "no note " + id);
            }
            // Inserts id and client fields before the final closing brace. A stored body ending in
            // "}" comes back ending in ,"id":"n1","client":"sdk-test"}.
            return StandInServer.Response.json(200, stored.replaceFirst("\\}$",
                    ",\"id\":\"" + id + "\",\"client\":\"" + request.headers.get("x-client") + "\"}"));
        });
    }

    private static DefaultCommonDependency dependency() {
        return new DefaultCommonDependency() {
            @Override
            public boolean isLogEnabled() {
                return true;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return Collections.<Interceptor>singletonList(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Adds X-Client to every request; the server echoing sdk-test shows the
                        // dependency's interceptors are installed.
                        return chain.proceed(chain.request().newBuilder().header("X-Client", "sdk-test").build());
                    }
                });
            }
        };
    }

    @Test
    public void serviceSendsThroughItsInterceptorsAndConvertsTheAnswer() throws Exception {
        // The components are registered under the name notes, and getDefault must return that same
        // instance.
        HttpServiceFactory.ClientComponents components = HttpServiceHolder.createForCurrentLoader("notes", dependency());
        assertSame(components, HttpServiceHolder.getDefault("notes"));
        NotesApi api = HttpServiceFactory.createService(null, components.retrofitBuilder, NotesApi.class,
                "https://notes.example/");

        Note note = new Note();
        note.text = "south-facing";
        // Blocks until the single Note is emitted.
        Note saved = api.save("n1", note).toBlocking().single();
        assertEquals("n1", saved.id);
        assertEquals("south-facing", saved.text);
        assertEquals("sdk-test", saved.client);

        // A String answer comes back as the raw body text.
        retrofit2.Response<String> raw = api.raw("n1").execute();
        assertTrue(raw.body().contains("\"text\":\"south-facing\""));
        // Completable.get() blocks and returns null on completion, or the error otherwise.
        assertNull(api.exists("n1").get());
    }

    @Test
    public void errorsSurfaceAsTheAdaptersDefine() throws Exception {
        // Built straight from create, not through the holder.
        NotesApi api = HttpServiceFactory.createService(null,
                HttpServiceFactory.create(dependency()).retrofitBuilder, NotesApi.class, "https://notes.example/");
        try {
            api.load("missing").toBlocking().single();
            fail();
        } catch (RuntimeException e) {
            // The Observable adapter surfaces the 404 as an HttpException, which toBlocking wraps
            // in a RuntimeException.
            assertEquals(404, ((HttpException) e.getCause()).code());
        }
        Throwable error = api.exists("missing").get();
        assertEquals(404, ((HttpException) error).code());
        // HttpCall does not throw on 404; the status is read from the Response instead.
        assertEquals(404, api.raw("missing").execute().code());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aDependencyWithoutAdaptersIsRefused() {
        HttpServiceFactory.create(new DefaultCommonDependency() {
            @Override
            public boolean isLogEnabled() {
                return false;
            }

            @Override
            public List<retrofit2.CallAdapter.Factory> callAdapterFactories() {
                // An empty adapter list must make create throw IllegalArgumentException.
                return Collections.emptyList();
            }
        });
    }
}
