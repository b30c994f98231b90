/*
 * Sends a Request through a new DefaultHttpClient and packs the reply into a Response holding the
 * status code, a header map and the body bytes. Any IOException from sending or reading becomes a
 * Response with status 506 and an empty header map and body, so execute never throws it.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class RestClient {
    public static final String PREFIX = "api";
    public static final String VERSION = "v1";
    public static final String FORMAT = "json";

    public static final String PROTOCOL = "https";
    public static final String HOST = "fitness-api.example";

    public Response execute(Request request) {
        Response response;
        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpResponse rawResponse = httpClient.execute(request.getRawRequest());

            // A response without an entity gets an empty byte array and no read is attempted.
            response = new Response(rawResponse.getStatusLine().getStatusCode(),
                    mapHeaders(rawResponse.getAllHeaders()), rawResponse.getEntity() == null ? new byte[0] : readStream(rawResponse.getEntity().getContent()));
        } catch (IOException e) {
            response = new Response(506, new HashMap<String, List<String>>(), new byte[0]);
        }

        return response;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. A zero-length stream yields an
     * empty array.
     */
    private static byte[] readStream(InputStream in) throws IOException{
        byte[] buf = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

        while (true) {
            int count = in.read(buf);

            if (count == -1) {
                return out.toByteArray();
            }

            out.write(buf, 0, count);
        }
    }

    /**
     * Each header becomes a one-element list. If a name repeats, the later header replaces the
     * earlier one in the map.
     */
    private static Map<String, List<String>> mapHeaders(Header[] headers) {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();

        for (Header header : headers) {
            ArrayList<String> values = new ArrayList<String>();

            values.add(header.getValue());
            map.put(header.getName(), values);
        }

        return map;
    }
}
