/*
 * Bridges a Resource to a network Request. The constructor accepts only http and https URIs.
 * createRequest builds a Request that forwards completion and failure to this object's
 * FileCallback methods, and gives it a FileResponseParser that stores the body through the
 * manager's fetchers. Subclasses such as the anonymous ones in ResourceManager supply onComplete
 * and onFailure.
 */
package com.renrelor.resource;

import com.renrelor.network.Request;
import com.renrelor.network.StatusCallback;
import com.renrelor.network.parser.ResponseParser;
import com.renrelor.exception.BaseException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpRequest;

/**
 * 用来给Resource创建Request
 * 
 */
public abstract class ResourceRequest implements FileCallback {

    private ResourceManager manager;
    private StatusCallback config;
    private Resource resource;

    public ResourceRequest(ResourceManager manager, Resource resource) throws URISyntaxException {
        this(manager, resource, null);
    }

    public ResourceRequest(ResourceManager manager, Resource resource,
                           StatusCallback config) throws URISyntaxException {
        // The comparison is exact and case-sensitive, so a scheme written as "HTTP" is rejected.
        String scheme = resource.getUri().getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new URISyntaxException(resource.getUri().toString(), "scheme invilidate fail");
        }
        this.manager = manager;
        this.config = config;
        this.resource = resource;
    }

    /**
     * @return the config
     */
    public StatusCallback getConfig() {
        return config;
    }

    public Request<File> createRequest() {
        // The URI is rebuilt from its string form, and URI.create reports a malformed string with
        // IllegalArgumentException.
        Request<File> request = new Request<File>(1, URI.create(resource.getUri().toString()), null) {

            @Override
            public void onFailure(BaseException error) {
                ResourceRequest.this.onFailure(this, error);
            }

            @Override
            public void onComplete(File response) {
                ResourceRequest.this.onComplete(this, response);
            }

            @Override
            public void executing(HttpRequest request) {
            }
        };
        // Set only when given, so the parser reports progress only for requests built with a
        // StatusCallback.
        if (this.config != null) {
            request.setConfig(this.config);
        }
        // A new parser for each request, bound to this resource as the cache key.
        ResponseParser parser = new FileResponseParser(manager, resource);
        request.setParser(parser);
        return request;
    }
}
