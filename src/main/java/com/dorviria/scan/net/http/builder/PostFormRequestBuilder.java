/*
 * Builds a RequestCall for a form POST and lets callers add, remove or clear the file parts on the
 * held RequestParams beforehand. Every file method does nothing when no params are held, so files
 * added before setRequestParams are dropped.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostFormRequest;
import com.dorviria.scan.net.http.request.RequestCall;

import java.io.File;
import java.util.List;

/**
 * <p> 表单提交建造者</p>
 */

public class PostFormRequestBuilder extends AbstractRequestBuilder {

    public PostFormRequestBuilder(RequestParams params) {
        super(params);
    }

    @Override
    public RequestCall build() {
        return new PostFormRequest(requestParams).build();
    }

    public void addFile(String name, String filename, File file) {
        // Wraps the three values in a PostFile and delegates to the single-file overload.
        addFile(new RequestParams.PostFile(name, filename, file));
    }

    public void addFile(RequestParams.PostFile file) {
        if (requestParams == null) {
            return;
        }

        requestParams.addPostFile(file);
    }

    public void addFiles(List<RequestParams.PostFile> postFiles) {
        // A null or empty list, or no request params, is a no-op.
        if (postFiles == null || postFiles.isEmpty() || requestParams == null) {
            return;
        }

        requestParams.addAllPostFiles(postFiles);
    }

    public void removeFile(RequestParams.PostFile file) {
        // A null file is ignored rather than passed to remove.
        if (file == null || requestParams == null) {
            return;
        }

        requestParams.remove(file);
    }

    public void clearFiles() {
        if (requestParams == null) {
            return;
        }

        requestParams.clearPostFiles();
    }
}
