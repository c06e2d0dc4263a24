/*
 * Sends HTTP requests and wraps each response in an HttpResult with the status code, message, body
 * text and elapsed time. postJson signs the JSON text, splices the signature into it, gzips long
 * bodies, writes them and reads the reply; get only reads the reply. Both go through readBody,
 * share the same timing and error handling, and return null on any exception. Every header value,
 * method name and log text comes from decodeString entries.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class HttpClient {

    public static HttpResult postJson(JSONObject json, String url) {
        HttpResult result = null;
        HttpURLConnection httpConn = null;
        long startTime;
        int status;
        String msg;
        String body;

        try {
            URL urlObj = new URL(url);
            httpConn = (HttpURLConnection) urlObj.openConnection();
            // The method name and the request property below come from table entries rather than
            // literals.
            httpConn.setRequestMethod(decodeString(95, 4, '\0').intern());
            httpConn.setRequestProperty(decodeString(99, 12, '\uD187').intern(), decodeString(111, 31, '\0').intern());
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setConnectTimeout(60000);
            httpConn.setReadTimeout(60000);

            String jsonText = json.toString();
            String signature = AdIds.sign(jsonText);
            // The signature is spliced in before the final closing brace: for {"a":1} the body
            // becomes {"a":1 + first entry + signature + second entry. A JSON object's text always
            // ends in '}', so lastIndexOf never returns -1 here.
            String signedBody = jsonText.substring(0, jsonText.lastIndexOf('}'))
                    + decodeString(167, 7, '\0').intern() + signature + decodeString(174, 2, '\u4521').intern();
            byte[] data = signedBody.getBytes(decodeString(70, 5, '\0').intern());

            // The threshold counts characters, not encoded bytes: a 300-char body is gzipped and
            // sent with an extra request property, a 256-char one goes as is.
            boolean isGzipped = signedBody.length() > 256;
            if (isGzipped) {
                httpConn.setRequestProperty(decodeString(75, 16, '\0').intern(), decodeString(91, 4, '\uACD9').intern());
                data = gzip(data);
            }

            // Timing starts before connect, so the elapsed value covers connecting, writing and
            // reading the reply.
            startTime = AdIds.elapsedTime();
            DataOutputStream writer = null;
            try {
                httpConn.connect();
                writer = new DataOutputStream(httpConn.getOutputStream());
                writer.write(data);
                writer.flush();
            } catch (Exception e) {
                // exceptions go straight to the outer handler, leaving the writer open
                throw e;
            } catch (Throwable t) {
                try {
                    if (null != writer) writer.close();
                } catch (Exception ignored) {
                }
                throw t;
            }
            try {
                // Reached only if the write block finished without throwing, so writer is non-null
                // here.
                writer.close();
            } catch (Exception ignored) {
            }

            // The body is read before the status, and HttpURLConnection throws from getInputStream
            // on 4xx/5xx replies. readBody catches that, so error responses still yield a result,
            // with a null body.
            body = readBody(httpConn);
            status = httpConn.getResponseCode();
            msg = httpConn.getResponseMessage();
            boolean serverError = status >= 400;
            if (serverError) {
                // Only error responses are disconnected; successful connections are left for
                // reuse.
                httpConn.disconnect();
            }

            result = new HttpResult(body, status, msg,
                    AdIds.elapsedTime() - startTime);
        } catch (Exception e) {
            // Any failure, including a bad URL or a gzip error rethrown as RuntimeException, is
            // logged and turned into null, so callers must check the result.
            LogUtils.LogError(decodeString(0, 15, '\0').intern(), decodeString(15, 28, '\0').intern() + e.getLocalizedMessage(), e);
            return null;
        }

        return result;
    }

    public static HttpResult get(String url) {
        HttpResult result = null;
        HttpURLConnection httpConn = null;
        long startTime;
        int status;
        String msg;
        String body;

        try {
            URL urlObj = new URL(url);
            httpConn = (HttpURLConnection) urlObj.openConnection();
            httpConn.setRequestMethod(decodeString(142, 3, '\0').intern());

            startTime = AdIds.elapsedTime();
            body = readBody(httpConn);
            status = httpConn.getResponseCode();
            msg = httpConn.getResponseMessage();
            boolean serverError = status >= 400;
            if (serverError) {
                httpConn.disconnect();
            }

            result = new HttpResult(body, status, msg,
                    AdIds.elapsedTime() - startTime);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, 15, '\0').intern(), decodeString(43, 27, '\uC137').intern() + e.getLocalizedMessage(), e);
            return null;
        }

        return result;
    }

    /**
     * Returns the reply's lines joined by '\r', dropping their original terminators; "a\nb\n"
     * gives "a\rb". An empty reply gives "", and a failure is logged and gives null.
     */
    private static String readBody(HttpURLConnection conn) {
        InputStream is = null;
        BufferedReader in = null;
        String result = null;

        try {
            is = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(is));
            StringBuffer buf = new StringBuffer();
            String line;
            while (true) {
                line = in.readLine();
                if (null == line) {
                    break;
                }
                if (buf.length() > 0) {
                    buf.append('\r');
                }
                buf.append(line);
            }
            result = buf.toString();
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, 15, '\0').intern(), decodeString(145, 22, '\u0D0E').intern(), e);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    private static byte[] gzip(final byte[] data) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        byte[] result;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.flush();
            // The stream is closed before toByteArray so that the gzip trailer is in the returned
            // bytes.
            gzip.close();
            result = bos.toByteArray();
        } catch (final Exception e) {
            // Wrapped unchecked so that postJson's catch of Exception still turns it into a null
            // result.
            throw new RuntimeException(e);
        } finally {
            try {
                if (null != gzip) gzip.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static String extractBody(HttpResult result) {
        // Lets callers pass postJson or get output straight through without a null check.
        return null == result ? null : result.getBody();
    }

    // scrambling state touched while decoding; it has no effect on the result
    private static int shuffleState = 0;
    private static int shuffleSeed = 1;
    private static char[] encodedChars = {};
    /**
     * Mixed into every decoded character, multiplied by its position in the entry.
     */
    private static long decodeKey = 8282267400098203416L;

    // decodes an entry of the scrambled string table
    private static String decodeString(int start, int length, char mid) {
        char[] decodedChars = new char[length];
        int counter = 0;
        while (counter < length) {
            shuffleState = (shuffleSeed + 75) % 128;
            // The long product is cut to its low 16 bits by the char cast, then XORed with the
            // entry's mid value, so each position in an entry gets its own mask.
            decodedChars[counter] =
                    (char) ((encodedChars[counter + start] ^ (counter * decodeKey)) ^ mid);
            ++counter;
            shuffleState = (shuffleSeed + 41) % 128;
        }
        return new String(decodedChars);
    }
}
