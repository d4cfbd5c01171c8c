/*
 * Response parser that turns an HTTP entity into a cached File. It asks the ResourceManager for
 * the fetcher that matches the entity's content type, has that fetcher save the body under the
 * resource, and returns whatever that fetcher's getCachedFile gives back. The gzip variants first
 * wrap the content in GZIPInputStream. The variants that take a config report progress when the
 * config is also a StatusCallback, and call consumeContent after saving; the plain variants do
 * neither. Headers are ignored.
 */
package com.renrelor.resource;

import com.renrelor.network.RequestConfig;
import com.renrelor.network.StatusCallback;
import com.renrelor.network.parser.ResponseParser;
import com.renrelor.exception.InternalException;
import com.renrelor.exception.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Stores the response entity through the matching fetcher and returns the cached file.
 */
public class FileResponseParser implements ResponseParser {
    /**
     * Supplies selectFetcher, so the content type decides which cache stores the body.
     */
    private ResourceManager manager;
    /**
     * Every save and lookup in this parser is keyed by this resource.
     */
    private Resource resource;

    public FileResponseParser(ResourceManager manager, Resource resource) {
        this.resource = resource;
        this.manager = manager;
    }

    public File readFile(HttpEntity entity) throws IOException, ParseException {
        InputStream stream = entity.getContent();
        // The result can be null, for example when FileResourceFetcher has no cache or the
        // resource has no URI.
        File cachedFile = writeStream(this.manager.selectFetcher(entity), stream);
        return cachedFile;
    }

    private File writeStreamWithProgress(ResourceFetcher fetcher
                                         , InputStream stream
                                         , long contentLen
                                         , StatusCallback listener) throws IOException {
        fetcher.saveWithProgress(resource, stream, contentLen, listener);
        // save returns nothing, so the stored file is read back from the same fetcher under the
        // same resource.
        return fetcher.getCachedFile(resource);
    }

    private File writeStream(ResourceFetcher fetcher, InputStream stream)
            throws IOException {
        fetcher.save(resource, stream);
        return fetcher.getCachedFile(resource);
    }

    public File readFileWithConfig(HttpEntity entity, RequestConfig<?> config) throws IOException,
            ParseException {
        File retVal = null;
        // When the config also implements StatusCallback it doubles as the listener, with the
        // entity's declared content length as the total.
        if (config instanceof StatusCallback) {
            retVal = writeStreamWithProgress(
                                             this.manager.selectFetcher(entity),
                                             entity.getContent(),
                                             entity.getContentLength(), (StatusCallback) config);
        } else {
            retVal = writeStream(this.manager.selectFetcher(entity), entity.getContent());
        }

        // Runs after the save, so the fetcher has already read the stream; readFile skips this
        // step.
        entity.consumeContent();

        return retVal;
    }

    @Override
    public Object parse(HttpEntity entity) throws IOException, ParseException, InternalException {
        return readFile(entity);
    }

    @Override
    public Object parse(HttpEntity entity, RequestConfig config) throws IOException,
            ParseException, InternalException {
        return readFileWithConfig(entity, config);
    }

    @Override
    public Object parseGzip(HttpEntity entity) throws IOException,
            ParseException, InternalException {
        return readGzipFile(entity);
    }

    @Override
    public Object parseGzip(HttpEntity entity, RequestConfig config)
            throws IOException, ParseException, InternalException {
        return readGzipFileWithConfig(entity, config);
    }

    @Override
    public void processHeaders(Header[] headers) {
        return;
    }

    public File readGzipFile(HttpEntity entity) throws IOException,
            ParseException, InternalException {
        // The body is decompressed while the fetcher reads it, so the cache stores the
        // uncompressed bytes.
        InputStream stream = new GZIPInputStream(entity.getContent());
        return writeStream(this.manager.selectFetcher(entity), stream);
    }

    public File readGzipFileWithConfig(HttpEntity entity, RequestConfig<?> config)
            throws IOException, ParseException, InternalException {
        File retVal = null;
        if (config instanceof StatusCallback) {
            // The total is -1 because the wrapper counts decompressed bytes, which do not match
            // the compressed content length.
            retVal = writeStreamWithProgress(
                                             this.manager.selectFetcher(entity),
                                             new GZIPInputStream(entity.getContent()),
                                             -1, (StatusCallback) config);
        } else {
            retVal = writeStream(
                                 this.manager.selectFetcher(entity),
                                 new GZIPInputStream(entity.getContent()));
        }
        entity.consumeContent();
        return retVal;
    }

}
