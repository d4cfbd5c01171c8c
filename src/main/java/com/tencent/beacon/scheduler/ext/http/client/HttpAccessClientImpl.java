/*
 * Sends an HTTP GET or POST for a domain by trying a list of addresses in turn, with retries,
 * manual redirects and per-attempt reports. The two create methods build the request, and
 * doRequest times executeRequest. executeRequest puts the scheduler's addresses for the domain
 * first, inserts the domain itself with each port, then loops over attempts. It picks an address
 * by retry number modulo list size, maps the HTTP status or exception to a retCode, and starts a
 * ReportTask thread after every attempt. ReportTask reads the scheduler field that
 * initAccessScheduler sets, so that call has to come before any request runs.
 */
package com.tencent.beacon.scheduler.ext.http.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.protocol.ReportSamplingInfo;
import com.tencent.beacon.scheduler.AccessIP;
import com.tencent.beacon.scheduler.AccessScheduler;
import com.tencent.beacon.scheduler.SchedulerFactory;
import com.tencent.beacon.scheduler.core.SchedulerConfig;
import com.tencent.beacon.scheduler.core.report.ReportManager;
import com.tencent.beacon.scheduler.core.report.ReportUploader;
import com.tencent.beacon.scheduler.common.ContextHolder;
import com.tencent.beacon.scheduler.util.BeaconLogger;
import com.tencent.beacon.scheduler.util.NetworkUtil;
import com.tencent.beacon.scheduler.exception.SchedulerInitException;
import com.tencent.beacon.scheduler.ext.http.HttpAccessClient;
import com.tencent.beacon.scheduler.ext.http.HttpAccessRequest;
import com.tencent.beacon.scheduler.ext.http.HttpAccessResponse;
import com.tencent.beacon.scheduler.ext.http.HttpRequestInfo;
import com.tencent.beacon.scheduler.ext.http.exception.AccessRequestCreateException;

import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpAccessClientImpl implements HttpAccessClient {
  /**
   * Limit on consecutive redirects followed within one retry: the seventh jump in a row ends that
   * retry with retCode -5.
   */
  private static final int MAX_JUMP_TIMES = 6;
  /**
   * Set only by initAccessScheduler when the factory returns a scheduler; ReportTask reads its
   * sampling settings.
   */
  private AccessScheduler scheduler;

  /**
   * Shared by both public factories; the GET factory passes null post data.
   */
  private static HttpAccessRequest createRequest(boolean isHttpGet, String domain, int[] ports, String resource, byte[] postData)
  {
    HttpAccessRequest request = new HttpAccessRequestImpl(domain, ports);
    request.setIsHttpGet(isHttpGet);
    request.setResource(resource);
    request.setPostData(postData);
    return request;
  }

  /**
   * Returns null whenever the request is found cancelled; otherwise returns the result of the
   * successful attempt or of the last failed one.
   */
  private HttpAccessResult executeRequest(HttpAccessRequest request)
  {
    AccessScheduler accessScheduler;
    try {
      // The scheduler is fetched from SchedulerFactory with SchedulerConfig values rather than
      // from the field; if initialisation fails, the list holds only the domain entries.
      accessScheduler = SchedulerFactory.getAccessScheduler(SchedulerConfig.getContext(), SchedulerConfig.getAppId(), SchedulerConfig.getAppVersion(), SchedulerConfig.getUuid());
    } catch (SchedulerInitException e) {
      e.printStackTrace();
      accessScheduler = null;
    }
    List accessIPList = new ArrayList();
    int schedulerIPCount;
    if (accessScheduler != null) {
      BeaconLogger.info("HttpAccessClientImplByHC", "got accessScheduler");
      List schedulerIPList = accessScheduler.getAccessIPListByDomainname(request.getDomain());
      if ((schedulerIPList != null) && (schedulerIPList.size() > 0)) {
        accessIPList.addAll(schedulerIPList);
        // The first schedulerIPCount list positions are treated as scheduler addresses when
        // isPrimary is worked out for each attempt.
        schedulerIPCount = schedulerIPList.size();
        BeaconLogger.debug("HttpAccessClientImplByHC", "got access ip list num:" + schedulerIPCount + ",domain:" + request.getDomain());
      } else {
        BeaconLogger.debug("HttpAccessClientImplByHC", "no access ip list for domain:" + request.getDomain());
        schedulerIPCount = 0;
      }
    } else {
      BeaconLogger.warn("HttpAccessClientImplByHC", "no accessScheduler");
      schedulerIPCount = 0;
    }

    // the plain domain entries go in at the retry limit so that they are still tried within the retries
    int[] ports = request.getPorts();
    if ((ports != null) && (ports.length > 0)) {
      for (int port : ports) {
        AccessIP domainIP = new AccessIP(request.getDomain(), port);
        // Example: 4 scheduler addresses and maxRetryTimes 2 give s0, s1, domain:port, s2, s3.
        // With several ports each goes in at the same index, so later ports end up before earlier
        // ones; a shorter list gets them appended.
        if (accessIPList.size() > request.getMaxRetryTimes())
          accessIPList.add(request.getMaxRetryTimes(), domainIP);
        else
          accessIPList.add(domainIP);
      }
    } else {
      // With no ports given, the domain is tried on port 80.
      AccessIP domainIP = new AccessIP(request.getDomain(), 80);
      if (accessIPList.size() > request.getMaxRetryTimes())
        accessIPList.add(request.getMaxRetryTimes(), domainIP);
      else
        accessIPList.add(domainIP);
    }
    // At least one domain entry is always added, so the list is never empty and the modulo below
    // never divides by zero.
    request.setAccessIPList(accessIPList);
    Iterator iterator = accessIPList.iterator();
    while (iterator.hasNext()) {
      BeaconLogger.debug("HttpAccessClientImplByHC", "accessList:" + (AccessIP)iterator.next());
    }
    // These headers are stored on the request once, and each attempt copies them onto its own HTTP
    // request.
    request.addHttpHeader("Host", request.getDomain());
    request.addHttpHeader("x-tx-host", request.getDomain());
    request.addHttpHeader("Halley-ua", "sdk" + SchedulerConfig.getSdkVersion());

    // One result object is reused by every attempt and is reset at the start of each one.
    HttpAccessResult result = new HttpAccessResult(request);
    int ipCount = accessIPList.size();
    String jumpUrl = null;
    int retry = 0;
    int jumpCount = 0;
    // Retries run from 0 to maxRetryTimes + 1. For example, a maxRetryTimes of 2 allows four
    // retries, while followed redirects repeat the same retry number.
    while (retry <= request.getMaxRetryTimes() + 1) {
      if (request.isCancel()) {
        BeaconLogger.warn("HttpAccessClientImplByHC", "request is cancel.");
        return null;
      }
      // Clears values from the previous attempt so a failure cannot carry over an earlier response
      // or timing.
      result.retCode = 0;
      result.connectTime = 0;
      result.exception = null;
      result.readTime = 0;
      result.response = null;
      result.data = null;
      result.retryIndex = retry;
      HttpRequestInfo requestInfo = new HttpRequestInfo();
      boolean isPrimary = false;
      DefaultHttpClient client = null;
      try {
        // Wraps around the list: with 3 addresses, retry 4 uses index 1.
        int index = retry % ipCount;
        isPrimary = index < schedulerIPCount;
        AccessIP accessIP = (AccessIP)accessIPList.get(index);
        requestInfo.accessIp = accessIP;
        String url;
        if (TextUtils.isEmpty(jumpUrl))
        {
          String baseUrl;
          if (accessIP.getIp().toLowerCase().startsWith("http://")) {
            baseUrl = accessIP.getIp() + ":" + accessIP.getPort();
          } else
            baseUrl = "http://" + accessIP.getIp() + ":" + accessIP.getPort();

          url = baseUrl;
          String resource = request.getResource();
          if (!TextUtils.isEmpty(resource)) {
            if (resource.startsWith("/"))
              url = baseUrl + resource;
            else
              url = baseUrl + "/" + resource;
          }
          requestInfo.isJump = false;
        } else {
          // A redirect target is used for one attempt only and then cleared, so the next attempt
          // goes back to the address list unless another redirect sets it again.
          url = jumpUrl;
          jumpUrl = null;
          requestInfo.isJump = true;
        }
        requestInfo.url = url;
        BeaconLogger.debug("HttpAccessClientImplByHC", "retry:" + retry + ",url:" + requestInfo.url + ",isJump:" + requestInfo.isJump + ",accessIP:" + requestInfo.accessIp);
        int connectTimeout = request.getConnectTimeout();
        int readTimeout = request.getReadTimeout();
        Log.d("HttpAccessClientImplByHC", "try createHttpClient... connectTimeout:" + connectTimeout + ",readTimeout:" + readTimeout);
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Automatic redirects are turned off so 3xx responses reach the status handling below,
        // where jumps are counted and may be returned to the caller.
        HttpClientParams.setRedirecting(params, false);
        client = new DefaultHttpClient(params);
        NetworkUtil.configureClient(client);

        HttpUriRequest httpRequest = request.getIsHttpGet() ? new HttpGet(url) : new HttpPost(url);

        Map httpHeaders = request.getHttpHeaders();
        if ((httpHeaders != null) && (httpHeaders.size() > 0)) {
          Iterator headerIterator = httpHeaders.keySet().iterator();
          while (headerIterator.hasNext()) {
            String headerName = (String)headerIterator.next();
            httpRequest.setHeader(headerName, (String)httpHeaders.get(headerName));
          }
          // The port comes from the chosen address, while the host part stays the original domain.
          httpRequest.setHeader("X-Online-Host", request.getDomain() + ":" + accessIP.getPort());
        }
        if (!request.getIsHttpGet()) {
          byte[] postData = request.getPostData();

          if ((postData != null) && (postData.length > 0)) {
            ((HttpPost)httpRequest).setEntity(new ByteArrayEntity(postData));
          }
        }

        long startTime = System.currentTimeMillis();
        // connectTime covers the whole execute call, up to the arrival of the response headers.
        HttpResponse response = client.execute(httpRequest);
        long endTime = System.currentTimeMillis();
        result.connectTime = ((int)(endTime - startTime));
        BeaconLogger.debug("HttpAccessClientImplByHC", "connectTime:" + result.connectTime);
        int statusCode = response.getStatusLine().getStatusCode();
        result.response = response;
        requestInfo.connectTime = result.connectTime;
        requestInfo.waitTime = 0;
        if (statusCode == 200) {
          InputStream content = response.getEntity().getContent();
          if (request.getIsReadToBuffer()) {
            int maxResponseDataSize = request.getMaxResponseDataSize();
            // The body is read into a buffer of maxResponseDataSize bytes until end of stream or
            // until the buffer is full.
            byte[] buffer = new byte[maxResponseDataSize];
            int readLength = 0;
            startTime = System.currentTimeMillis();
            while (readLength < maxResponseDataSize) {
              int read = content.read(buffer, readLength, maxResponseDataSize - readLength);
              if (read == -1)
                break;
              readLength += read;
            }
            endTime = System.currentTimeMillis();
            result.readTime = ((int)(endTime - startTime));
            requestInfo.readTime = result.readTime;
            BeaconLogger.debug("HttpAccessClientImplByHC", "readTime:" + result.readTime + ", readLen:" + readLength + ", buffSize:" + maxResponseDataSize);
            // A full buffer counts as too large (-1) because the code cannot tell whether more
            // data followed. With a limit of 1024, a body of exactly 1024 bytes also gets -1, and
            // an empty body gets -2; both lead on to the next retry.
            if (readLength >= maxResponseDataSize) {
              result.retCode = -1;
            }
            else if (readLength == 0) {
              result.retCode = -2;
            } else {
              result.retCode = 0;
              result.data = new byte[readLength];
              System.arraycopy(buffer, 0, result.data, 0, readLength);
            }
            try
            {
              content.close();
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            BeaconLogger.info("HttpAccessClientImplByHC", "not read to buffer, get inputstream...");
            // In streaming mode the open stream goes to the caller, and the finally block leaves
            // this client running so the stream stays readable.
            result.inputStream = content;
            result.retCode = 0;
          }
          // A nonzero retCode falls through to the finally block and the next retry.
          if (result.retCode == 0) {
            return request.isCancel() ? null : result;
          }
        } else if ((statusCode == 301) || (statusCode == 302) || (statusCode == 303) || (statusCode == 307)) {
          // The header lookup is case-insensitive, so a "Location" header is found.
          Header locationHeader = response.getFirstHeader("location");
          if (locationHeader != null) {
            jumpUrl = locationHeader.getValue();
            BeaconLogger.info("HttpAccessClientImplByHC", "jumpUrl:" + jumpUrl);
          } else {
            BeaconLogger.warn("HttpAccessClientImplByHC", "no locationHeader");
          }
          // A missing or empty Location gives -6 and advances the retry. A usable one with auto
          // redirection leaves jumpUrl set, so the next attempt follows it on the same retry.
          if (TextUtils.isEmpty(jumpUrl))
          {
            jumpUrl = null;
            result.retCode = -6;
          } else if (!request.getIsAutoRedirection()) {
            BeaconLogger.info("HttpAccessClientImplByHC", "no auto redirection, return jump url");
            // Without auto redirection the caller gets the jump URL and code -7 instead of a
            // followed redirect.
            result.retCode = -7;
            result.jumpUrl = jumpUrl;
            return request.isCancel() ? null : result;
          }
        } else if ((statusCode == 408) || (statusCode == 502) || (statusCode == 503) || (statusCode == 504)) {
          result.retCode = statusCode;
          BeaconLogger.info("HttpAccessClientImplByHC", "sleep 3s for http code:" + statusCode);
          try {
            Thread.sleep(3000L);
          } catch (Exception e) {
          }
        } else {
          result.retCode = statusCode;
        }
      }
      catch (Exception e)
      {
        BeaconLogger.info("HttpAccessClientImplByHC", "exception...", e);
        requestInfo.exceptionName = e.getClass().getSimpleName();
        result.exception = e;
        // -3 marks an exception while the network reports as available, and -4 an exception with
        // no network.
        if (NetworkUtil.isNetworkAvailable())
          result.retCode = -3;
        else
          result.retCode = -4;
        // Connection-level exceptions wait 3 seconds only while retry is below maxRetryTimes, so
        // the final attempts do not pause.
        if ((retry < request.getMaxRetryTimes()) && (
                (e instanceof UnknownHostException) ||
                (e instanceof HttpHostConnectException) ||
                (e instanceof SocketException))) {
          try {
            Thread.sleep(3000L);
          } catch (Exception sleepException) {
          }
        }
      }
      finally
      {
        // a followed redirect stays on the same retry until too many jumps in a row
        if (TextUtils.isEmpty(jumpUrl)) {
          retry++;
          jumpCount = 0;
        } else if (++jumpCount > MAX_JUMP_TIMES) {
          retry++;
          result.retCode = -5;
          jumpUrl = null;
          jumpCount = 0;
        }
        // This runs even when the try block returns, so successful and redirect-returning attempts
        // are recorded and reported too.
        requestInfo.retCode = result.retCode;
        request.addTriedAccessIPInfo(requestInfo);
        // Each attempt gets its own thread. The retry value passed is the one after this attempt's
        // increment, and retCode is copied into requestInfo first so later resets of result do not
        // affect the report.
        new Thread(new ReportTask(request, result, retry, requestInfo, isPrimary)).start();
        if (client != null) {
          // The client is kept open only for a successful, uncancelled, unbuffered response with
          // no pending jump, which is the streaming case whose stream the caller still reads.
          if ((request.isCancel()) || (request.getIsReadToBuffer()) || (result.retCode != 0) || (!TextUtils.isEmpty(jumpUrl)))
            client.getConnectionManager().shutdown();
        }
      }
    }
    // Reached when all retries fail; result holds the last attempt's code, exception and response.
    if (request.isCancel()) {
      return null;
    }
    return result;
  }

  @Override
  public final HttpAccessRequest createHttpGetRequest(String domain, int[] ports, String resource)
          throws AccessRequestCreateException
  {
    // An empty domain is rejected, while null ports or resource are accepted and handled in
    // executeRequest.
    BeaconLogger.info("HttpAccessClientImplByHC", "createHttpGetRequest...domain:" + domain + ",ports:" + ports + ",res:" + resource);
    if (TextUtils.isEmpty(domain)) {
      throw new AccessRequestCreateException("domain is empty.");
    }
    return createRequest(true, domain, ports, resource, null);
  }

  @Override
  public final HttpAccessRequest createHttpPostRequest(String domain, int[] ports, String resource, byte[] postData)
          throws AccessRequestCreateException
  {
    BeaconLogger.info("HttpAccessClientImplByHC", "createHttpPostRequest...domain:" + domain + ",ports:" + ports + ",res:" + resource);
    // Same check as the GET factory; postData may be null, and then no entity is attached.
    if (TextUtils.isEmpty(domain)) {
      throw new AccessRequestCreateException("domain is empty.");
    }
    return createRequest(false, domain, ports, resource, postData);
  }

  @Override
  public final HttpAccessResponse doRequest(HttpAccessRequest request)
  {
    BeaconLogger.info("HttpAccessClientImplByHC", "doRequest...");
    long startTime = System.currentTimeMillis();
    HttpAccessResult result = executeRequest(request);
    long endTime = System.currentTimeMillis();
    // A cancelled request returns null and gets no total time.
    if (result == null) {
      return result;
    }
    // totalTime spans the scheduler lookup, every attempt, and any 3-second waits.
    result.totalTime = (int)(endTime - startTime);
    return result;
  }

  @Override
  public final AccessScheduler initAccessScheduler(Context context, String appId, String appVersion, String uuid, List domainList)
          throws SchedulerInitException
  {
    AccessScheduler accessScheduler = SchedulerFactory.getAccessScheduler(context, appId, appVersion, uuid);
    // The context holder is set only if it has no context yet, so an existing one is kept.
    if (ContextHolder.getContext() == null) {
      ContextHolder.init(context);
    }
    ReportManager.getInstance();
    // When the factory returns null, the scheduler field keeps its previous value and no domains
    // are registered.
    if (accessScheduler != null) {
      this.scheduler = accessScheduler;
      accessScheduler.registerDomainname(domainList);
    }
    return accessScheduler;
  }

  /**
   * Reports one attempt from a background thread, using the per-attempt requestInfo rather than
   * the shared result for codes and timings.
   */
  final class ReportTask
          implements Runnable
  {
    private boolean isPrimary;
    private HttpAccessRequest request;
    private HttpAccessResult result;
    private int retryCount;
    private HttpRequestInfo requestInfo;

    ReportTask(HttpAccessRequest request, HttpAccessResult result, int retryCount, HttpRequestInfo requestInfo, boolean isPrimary)
    {
      this.request = request;
      this.result = result;
      this.retryCount = retryCount;
      this.requestInfo = requestInfo;
      this.isPrimary = isPrimary;
    }

    @Override
    public final void run()
    {
      int retCode = this.requestInfo.retCode;
      // Uses the scheduler saved by initAccessScheduler for this client instance.
      ReportSamplingInfo samplingInfo = HttpAccessClientImpl.this.scheduler.getReportSamplingInfo();
      int report;
      // only a sampled share is reported, with a rate per return code or the default rate
      if ((samplingInfo != null) && (samplingInfo.sampleRates != null)) {
        // Rates are looked up by return code and fall back to defaultRate. Since the sample is
        // below 100, a rate of 100 or more always reports, and lower rates report in proportion.
        Byte codeRate = (Byte)samplingInfo.sampleRates.get(retCode);
        int rate = codeRate == null ? samplingInfo.defaultRate : codeRate.byteValue();
        double sample = Math.random() * 100.0D;
        if (sample <= rate) {
          report = 1;
        } else {
          report = 0;
        }
      } else {
        report = 1;
      }
      // Requests can opt out of reporting through isDoReport, whatever the sampling decides.
      if ((report != 0) && (this.request.isDoReport())) {
        if ((retCode == 0) || (retCode == -4)) {
          report = 1;
        } else {
          report = 0;
        }
        ReportUploader.ReportRecord record = new ReportUploader.ReportRecord();
        SchedulerConfig.getAppId();
        SchedulerConfig.getChannel();
        SchedulerConfig.getDeviceModel();
        record.sdkVersion = SchedulerConfig.getSdkVersion();
        SchedulerConfig.getUuid();
        record.networkType = NetworkUtil.getNetworkType();
        // The network name goes into the record only when the network type is 1.
        if (record.networkType == 1) {
          record.networkName = NetworkUtil.getNetworkName();
        } else {
          NetworkUtil.getNetworkName();
        }
        NetworkUtil.getApn();
        record.domain = this.request.getDomain();
        // String concatenation turns a missing address into the text "null" instead of failing.
        record.accessIp = (this.requestInfo.accessIp + "");
        record.networkAvailable = (NetworkUtil.isNetworkAvailable() ? 1 : 0);
        record.retCode = retCode;
        record.errorInfo = "";
        if (this.requestInfo.exceptionName != null) {
          record.exceptionName = this.requestInfo.exceptionName;
        }
        record.dnsTime = 0;
        record.connectTime = this.requestInfo.connectTime;
        record.waitTime = this.requestInfo.waitTime;
        record.readTime = this.requestInfo.readTime;
        // Post data length is filled in only when the request has post data, which GET requests
        // from createHttpGetRequest never do.
        if (this.request.getPostData() != null) {
          record.postDataLength = this.request.getPostData().length;
        }
        record.requestKey = this.request.getRequestUniqueKey();
        record.url = this.requestInfo.url;
        record.retryCount = this.retryCount;
        // isBackup is 1 when the attempt used a list position at or past the scheduler address
        // count, such as an inserted domain entry.
        record.isBackup = (!this.isPrimary ? 1 : 0);
        ReportUploader.getInstance();
        ReportUploader.upload(record);
        BeaconLogger.info("HttpAccessClientImplByHC", "finish report");
      }
    }
  }
}
