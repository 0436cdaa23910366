// Stands in for xUtils' RequestParams: a POST body as form fields, multipart with files, or an entity.
package com.dalrozo.vj.outside.android.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<String[]> fields = new ArrayList<String[]>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private HttpEntity entity;

    public void addBodyParameter(String name, String value) {
        fields.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public void setBodyEntity(HttpEntity entity) {
        this.entity = entity;
    }

    /**
     * xUtils' RequestParams has no such method and hands its Apache HttpClient an HttpEntity
     * instead; here the body is written straight to the connection.
     */
    public void writeTo(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (entity != null) {
            if (entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
        } else if (files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (String[] field : fields) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                        .append(field[1] == null ? "" : URLEncoder.encode(field[1], "UTF-8"));
            }
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
        } else {
            String boundary = "----vj" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (String[] field : fields) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> part : files.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + part.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(part.getValue());
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        }
    }
}
