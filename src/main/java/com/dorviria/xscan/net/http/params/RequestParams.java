/*
 * Carries the data of one request, namely its URL, tag, form fields, headers and multipart files.
 * The nested Builder writes straight into a single RequestParams and hands that same instance out
 * from build. It has no setter for tag or headers, so both stay null when built through it.
 */
package com.dorviria.xscan.net.http.params;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * What one request sends: its URL, form fields, files, headers and tag.
 */
public class RequestParams {

    private String url;
    private Object tag;
    private Map<String, String> params;
    private Map<String, String> headers;
    private List<PostFile> postFiles;

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public List<PostFile> getPostFiles() {
        return postFiles;
    }

    /**
     * One file of a multipart form: the field name, the file name sent and the file.
     */
    public static class PostFile {
        public final String name;
        public final String filename;
        public final File file;

        public PostFile(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }

    public static class Builder {
        /**
         * build returns this very object, not a copy, so one Builder yields one instance and later
         * builder calls change it.
         */
        private final RequestParams requestParams = new RequestParams();

        public Builder url(String url) {
            requestParams.url = url;
            return this;
        }

        /**
         * The map is stored as given, not copied.
         */
        public Builder params(Map<String, String> params) {
            requestParams.params = params;
            return this;
        }

        /**
         * A null or empty list makes PostFormRequest send a plain URL-encoded form instead of a
         * multipart one.
         */
        public Builder postFiles(List<PostFile> postFiles) {
            requestParams.postFiles = postFiles;
            return this;
        }

        public RequestParams build() {
            return requestParams;
        }
    }
}
