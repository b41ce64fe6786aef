/*
 * Fetches a URL with a blocking GET and returns the whole body as a string wrapped in a Result,
 * reporting problems through the Result instead of throwing. Bad URLs, timeouts and HTTP error
 * codes all become a failure Result. getHttpContent opens the connection, checks the status code,
 * reads the stream to its end, and then builds either a success Result with body and code or a
 * failure Result with a message.
 */
package com.jalvilix.android.player.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextContentHttpLoader {

    public static Result getHttpContent(String u) {
        Result re = null;
        HttpURLConnection jconn = null;
        try {
            URL url = new URL(u);
            jconn = (HttpURLConnection) url.openConnection();
            jconn.setRequestMethod("GET");
            jconn.setDoOutput(false);
            // Both limits are in milliseconds, so a slow server fails after about two seconds of
            // connecting or two seconds of silence while reading.
            jconn.setConnectTimeout(2000);
            jconn.setReadTimeout(2000);
            jconn.setRequestProperty("http.keepAlive", "false");
            jconn.connect();

            // Integer division groups codes by hundreds: 404 / 100 = 4 and 500 / 100 = 5 land here
            // as failures, while 200 and 302 (302 / 100 = 3) fall through to reading the body.
            if (jconn.getResponseCode() / 100 > 3) {
                re = new Result("Response code wrong:" + jconn.getResponseCode());
                re.setHttp_response_code(jconn.getResponseCode());
                jconn.disconnect();
            } else {
                int i;
                byte[] b = new byte[1024];
                InputStream input = jconn.getInputStream();
                StringBuffer rb = new StringBuffer();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try {
                    // read returns -1 at end of stream, so the loop copies chunks of up to 1024
                    // bytes until the body is exhausted.
                    while ((i = input.read(b)) >= 0) {
                        bo.write(b, 0, i);
                    }
                    // The collected bytes are decoded with the platform default charset.
                    rb.append(new String(bo.toByteArray()));
                } catch (IOException e) {
                    e.printStackTrace();
                    re = new Result(e.toString());
                    re.setHttp_response_code(jconn.getResponseCode());
                    jconn.disconnect();
                    return re;
                }
                // An empty body counts as a failure, and that Result keeps a response code of 0.
                if (rb.length() > 0) {
                    re = new Result(rb.toString(), jconn.getResponseCode());
                } else {
                    re = new Result("content size is 0");
                }
                input.close();
                jconn.disconnect();
            }

        } catch (Exception e) {
            // A message is set here only when nothing earlier built a Result, so a Result made
            // before a later step threw (for example input.close) is returned as it was.
            if (re == null) {
                re = new Result(e.toString());
            }
            if (jconn != null) {
                try {
                    jconn.disconnect();
                } catch (Exception e1) {
                }
            }
        }
        return re;
    }

    /**
     * Carries either content plus status code with success true, or an error message with success
     * false; the setters let callers change any field afterwards.
     */
    public static class Result {
        String content;
        String error_message;
        int http_response_code;
        boolean success;

        public Result(String cont, int httpResponseCode) {
            this.content = cont;
            this.http_response_code = httpResponseCode;
            success = true;
        }

        public Result(String error) {
            this.error_message = error;
            success = false;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getError_message() {
            return error_message;
        }

        public void setError_message(String error_message) {
            this.error_message = error_message;
        }

        public int getHttp_response_code() {
            return http_response_code;
        }

        public void setHttp_response_code(int http_response_code) {
            this.http_response_code = http_response_code;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

}
