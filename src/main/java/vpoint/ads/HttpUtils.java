package vpoint.ads;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls of the ad library; the client takes the JVM's proxy settings.
 */
public class HttpUtils {

    /**
     * A plain-HTTP client (the ad addresses are http): Android's own older copies of these
     * classes lack what the SSL part of HttpClients.createSystem() needs.
     */
    private static CloseableHttpClient client() {
        // Only the "http" scheme is registered. An https URL has no socket factory here and fails
        // in execute.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        // useSystemProperties reads http.proxyHost and http.proxyPort, which the tests set to
        // route requests through their server.
        return HttpClients.custom().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
    }

    /**
     * POSTs the request's parameters form-encoded to its URL and returns the body.
     */
    public static String submit(AdRequest request) throws ClientProtocolException, IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : request.getParameters().entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        HttpPost post = new HttpPost(request.getUrl());
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        // A new client for each call, closed in finally, so the connection is freed even when
        // execute or the read throws.
        CloseableHttpClient client = client();
        try {
            HttpResponse response = client.execute(post);
            // UTF-8 applies only when the response names no charset of its own.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            client.close();
        }
    }

    /**
     * The image at url, or null when it can't be decoded.
     */
    public static Drawable getDrawable(String url) throws IOException {
        CloseableHttpClient client = client();
        try {
            // The image is decoded from the stream inside the try, before the client closes in
            // finally.
            InputStream in = client.execute(new HttpGet(url)).getEntity().getContent();
            return Drawable.createFromStream(in, url);
        } finally {
            client.close();
        }
    }
}
