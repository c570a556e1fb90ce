/*
 * Answers Retrofit requests from raw Android resources instead of the network. execute builds a
 * resource name from the request, first with the apiType prefix and then without it, and returns
 * the matching file as a response with status 200 and no headers.
 */
package hu.sytalin.doculex.bl;

import android.content.Context;

import com.alvetor.basestarter.BaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class LocalStubClient implements Client {

    private Context context;
    private String apiType;

    public LocalStubClient(String apiType) {
        this.context = BaseApp.getContext();
        this.apiType = apiType;
    }

    @Override
    public Response execute(Request request) throws IOException {
        // A lookup result of 0 means no raw resource has that name, which triggers the retry
        // without the prefix.
        String resourceName = createFilename(request, apiType);
        int resourceId = getResourceId(resourceName);

        if (resourceId == 0) {
            // let's try again just with the method and the url and no list type
            resourceName = createFilename(request, null);
            resourceId = getResourceId(resourceName);

            if (resourceId == 0) {
                throw new IOException("Could not find res/raw/" + resourceName + ".stub");
            }
        }

        InputStream inputStream
                = context.getResources().openRawResource(resourceId);

        // May yield null when the content type cannot be recognised from the first bytes.
        String mimeType = URLConnection.guessContentTypeFromStream(inputStream);
        TypedInput input = new TypedInputStream(mimeType, inputStream.available(), inputStream);

        return new Response(request.getUrl(), 200,
                "Stub from res/raw/" + resourceName, new ArrayList<Header>(), input);
    }


    /**
     * Joins the optional apiType prefix, the method, the URL path and, for paths containing mobil,
     * the first header's value, then lower-cases the result and turns slashes and hyphens into
     * underscores to fit resource naming. Example: apiType doc, GET, path /api/mobil/list and
     * first header Active give doc_get_api_mobil_listactive.
     */
    private String createFilename(Request request, String apiType) throws IOException {
        URL url = new URL(request.getUrl());

        String method = request.getMethod();
        String listType = "";
        if (url.getPath().contains("mobil")) {
            List<Header> headers = request.getHeaders();
            // Paths containing mobil need at least one request header, since only the first is
            // read.
            listType = headers.get(0).getValue();
        }
        String filename = (apiType != null ? apiType + "_" : "")
                + method + url.getPath() + listType;
        return filename.replace("/", "_").replace("-", "_").toLowerCase();
    }


    private int getResourceId(String resourceName) {
        return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
    }

    /**
     * Hands the opened resource stream to Retrofit as it is; it is not closed here.
     */
    private static class TypedInputStream implements TypedInput {

        private final String mimeType;
        private final long length;
        private final InputStream stream;

        private TypedInputStream(String mimeType, long length, InputStream stream) {
            this.mimeType = mimeType;
            this.length = length;
            this.stream = stream;
        }

        public String mimeType() {
            return mimeType;
        }

        public long length() {
            return length;
        }

        public InputStream in() throws IOException {
            return stream;
        }
    }
}
