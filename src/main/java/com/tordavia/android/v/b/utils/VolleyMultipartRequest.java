/*
 * Builds a multipart/form-data body in memory and hands the raw NetworkResponse to the listener
 * without parsing it. getBody writes each text field from getParams(), then each file part from
 * getByteData(), then the closing delimiter. The boundary is fixed for each instance, so
 * getBodyContentType and getBody agree. Callers override the two map methods to supply the parts.
 */
package com.tordavia.android.v.b.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A multipart/form-data request: the text fields come from getParams() and the files from
 * getByteData(). A null text value is sent as an empty field.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Made once from the clock when the request is built. Each request keeps its own value for
     * both the header and the body.
     */
    private final String boundary = "volley" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts, by field name. Subclasses override it; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's default getParams() returns null. A request with neither map overridden
            // writes only the closing delimiter.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // For example, with boundary B, key group_name and value Chess, this writes
                    // "--B\r\nContent-Disposition: form-data; name="group_name"\r\n\r\nChess\r\n".
                    // Keys and values go in as given.
                    write(bos, TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + LINE_END + value + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A file part gets the same opening as a text field, plus a filename attribute
                    // and an optional Content-Type line. A blank line then separates these headers
                    // from the raw bytes.
                    write(bos, TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END
                            + (part.getType() != null ? "Content-Type: " + part.getType() + LINE_END : "")
                            + LINE_END);
                    // A null content still writes the headers and the trailing line end, so the
                    // server receives an empty part.
                    if (part.getContent() != null) {
                        bos.write(part.getContent());
                    }
                    write(bos, LINE_END);
                }
            }
            // The body ends with the boundary framed by two hyphens on each side, e.g.
            // "--B--\r\n".
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so a write failure is wrapped in that type.
            throw new AuthFailureError("Cannot build the multipart body", e);
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        // Every header and text value is encoded as UTF-8. File bytes are written unchanged.
        bos.write(s.getBytes(UTF8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unchanged apart from its parsed cache headers. The listener
        // reads the status code, headers and data itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: its name on the server, its bytes and its MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
