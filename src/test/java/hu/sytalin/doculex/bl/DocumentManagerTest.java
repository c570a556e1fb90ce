/*
 * Runs DocumentManager.download against a local HttpServer that serves queued JSON answers, one
 * per request, under the path the processing calls use. answerLocally starts it on a free port,
 * sets doculex.docs.url to it and puts a fresh ApiService into its singleton field by reflection;
 * stopAnswering stops it and restores the URL of AppTest's server. Each request's auth_token
 * header is recorded, so tests can check which token each call carried.
 */
package hu.sytalin.doculex.bl;

import static hu.sytalin.doculex.ui.DocumentFixtures.addReference;
import static hu.sytalin.doculex.ui.DocumentFixtures.seed;
import static hu.sytalin.doculex.ui.DocumentFixtures.signUp;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvetor.basestarter.bl.PrefManager;
import com.sun.net.httpserver.HttpServer;

import hu.sytalin.doculex.AppTest;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.Reference;
import hu.sytalin.doculex.bo.TokenException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * DocumentManager.download against answers the stand-in server never gives (law references,
 * unknown states): a small local HTTP server plays the processing server, one queued answer per
 * request; logins still go to the stand-in.
 */
public class DocumentManagerTest extends AppTest {

    private HttpServer docs;
    /**
     * Filled by each test before calling download; once empty, remove throws inside the handler
     * and the extra request gets no answer.
     */
    private final Queue<String> answers = new ConcurrentLinkedQueue<>();
    /**
     * A request without the header is recorded as the text null, through String.valueOf.
     */
    private final List<String> authTokens = new CopyOnWriteArrayList<>();

    @Before
    public void answerLocally() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        docs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        docs.createContext("/DocuBridge/ws/rs/get/", exchange -> {
            authTokens.add(String.valueOf(exchange.getRequestHeaders().getFirst("auth_token")));
            byte[] body = answers.remove().getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        docs.start();
        System.setProperty("doculex.docs.url", "http://127.0.0.1:" + docs.getAddress().getPort() + "/");
        // The instance is built after the property is set and replaces ApiService's ourInstance.
        Constructor<ApiService> constructor = ApiService.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(ApiService.class, "ourInstance", constructor.newInstance());
    }

    @After
    public void stopAnswering() {
        docs.stop(0);
        System.setProperty("doculex.docs.url", server.url());
    }

    /**
     * lawRef("x", "Mt.") gives one lawRefs element with lawID x and mainTitle Mt.; subTitle and
     * text are fixed.
     */
    private static String lawRef(String id, String title) {
        return "{\"lawID\":\"" + id + "\",\"mainTitle\":\"" + title + "\",\"subTitle\":\"alcím\",\"text\":\"bekezdés\"}";
    }

    /**
     * The first answer reports the stored token lejart as expired; download must renew the
     * session, repeat the request and store the docx result. Three lawRefs share two ids, so two
     * references are expected, in order of first appearance, the first keeping the title Ptk. 6:1.
     */
    @Test
    public void expiredSessionIsRenewedAndEachLawIsStoredOnce() throws Throwable {
        signUp();
        PrefManager.getInstance().setToken("lejart");
        Document doc = seed("Szerződés", "processing", 1);
        answers.add("{\"state\":\"token_expired\",\"message\":\"\"}");
        answers.add("{\"state\":\"success\",\"message\":\"\",\"format\":\"docx\",\"base64Rtf\":\""
                + Base64.getEncoder().encodeToString("docx".getBytes(UTF_8)) + "\",\"lawRefs\":["
                + lawRef("https://law.example/ptk", "Ptk. 6:1") + "," + lawRef("https://law.example/mt", "Mt.") + ","
                + lawRef("https://law.example/ptk", "Ptk. 6:2") + "]}");

        assertTrue(DocumentManager.download("munka", doc));
        String renewed = ApiService.getInstance().getCurrentToken();
        assertNotEquals("lejart", renewed);
        // Exactly two requests reached the server: the first with the old token, the second with
        // the renewed one.
        assertEquals(Arrays.asList("lejart", renewed), authTokens);
        Document stored = Document.updateAll().get(0);
        assertEquals("finished", stored.status);
        // The result file is named uid plus the answer's format, here docx.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RTF Dokumentumok/" + doc.uid + ".docx");
        assertArrayEquals("docx".getBytes(UTF_8), Files.readAllBytes(file.toPath()));
        Reference.updateAll();
        List<Reference> refs = stored.getReferences();
        assertEquals(2, refs.size());
        assertEquals("Ptk. 6:1", refs.get(0).title);
        assertEquals("Mt.", refs.get(1).title);
    }

    /**
     * The three answers serve the three calls in turn: token_not_found throws TokenException and
     * clears the stored token. error throws UnknownError carrying the server message, and waiting
     * returns false.
     */
    @Test
    public void unknownJobFailureAndWaitingAnswers() throws Throwable {
        Document doc = seed("Szerződés", "processing", 1);
        // Saving a token first lets the test see it replaced by an empty string.
        doc.token = "munka";
        doc.updateInDb();
        answers.add("{\"state\":\"token_not_found\",\"message\":\"\"}");
        answers.add("{\"state\":\"error\",\"message\":\"olvashatatlan\"}");
        answers.add("{\"state\":\"waiting\",\"message\":\"\"}");

        try {
            DocumentManager.download("munka", doc);
            fail();
        } catch (TokenException e) {
            assertEquals("", Document.updateAll().get(0).token);
        }
        try {
            DocumentManager.download("munka", doc);
            fail();
        } catch (UnknownError e) {
            assertTrue(e.getMessage().contains("olvashatatlan"));
        }
        assertFalse(DocumentManager.download("munka", doc));
    }

    @Test
    public void firstDocumentAfterARestartKeepsTheStoredPagesAndReferences() throws Throwable {
        Document stored = seed("Régi", "finished", 1);
        addReference(stored, "https://law.example/ptk", "Ptk.");
        // A new process: nothing is loaded before the next document is created and processed.
        for (Class<?> c : new Class<?>[]{Document.class, hu.sytalin.doculex.bo.File.class, Reference.class}) {
            // Nulling the static data field of each of the three classes makes their next access
            // start from nothing loaded.
            setStatic(c, "data", null);
        }
        int id = new DocumentManager(RuntimeEnvironment.getApplication()).createDocument(Collections.singletonList("uj.jpg"));
        answers.add("{\"state\":\"success\",\"message\":\"\",\"format\":\"rtf\",\"base64Rtf\":\"\",\"lawRefs\":["
                + lawRef("https://law.example/mt", "Mt.") + "]}");
        // Processing the new document must leave the stored one intact: 2 documents, with 1 page
        // and 1 reference on the old one.
        assertTrue(DocumentManager.download("munka", Document.getById(id)));

        assertEquals(2, Document.getAll().size());
        assertEquals(1, Document.getById(stored.id).getPageCount());
        assertEquals(1, Document.getById(stored.id).getReferences().size());
    }

    @Test
    public void resultThatCannotBeWrittenFailsTheDownload() throws Throwable {
        Document doc = seed("Szerződés", "processing", 1);
        // A file takes the results folder's name, so the result cannot be written.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "RTF Dokumentumok").createNewFile();
        answers.add("{\"state\":\"success\",\"message\":\"\",\"format\":\"rtf\",\"base64Rtf\":\"\",\"lawRefs\":["
                + lawRef("https://law.example/ptk", "Ptk.") + "]}");

        // The write fails, download throws IllegalStateException and none of the answer's
        // references is stored.
        assertThrows(IllegalStateException.class, () -> DocumentManager.download("munka", doc));
        assertTrue(doc.getReferences().isEmpty());
    }
}
