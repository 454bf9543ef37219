// Stand-in for the options object of the third-party video-analytics SDK used by the gartefen
// package (no registry serves that SDK). It only holds the values the app sets, under names
// taken from what the app puts in them.
package videoanalytics;

import java.util.Set;

public class AnalyticsOptions {
    private String username;
    private String accountCode;
    private String appName;
    private String appReleaseVersion;
    private String deviceCode;
    private boolean waitForMetadata;
    private Set<String> pendingMetadata;
    private String contentProgram;
    private boolean inAdBreak;
    private boolean adBreakNoTitle;
    private Double contentDuration;
    private String contentCode;
    private boolean contentIsLive;
    private String streamTitle;
    private String resourceTitle;
    private String contentDrm;
    private String contentType;
    private String streamUrl;
    private String resourceHost;
    private String streamingProtocol;
    private String transportProtocol;
    private String drmSystem;
    private String contentDrmSystem;
    private Long volume;
    private String contentTitle;
    private String contentToken;
    private String resource;
    private String requestedUrl;
    private String serverName;
    private String serverStack;
    private String errorMetadata;

    public void setUsername(String value) { username = value; }
    public String getUsername() { return username; }
    public void setAccountCode(String value) { accountCode = value; }
    public String getAccountCode() { return accountCode; }
    public void setAppName(String value) { appName = value; }
    public String getAppName() { return appName; }
    public void setAppReleaseVersion(String value) { appReleaseVersion = value; }
    public String getAppReleaseVersion() { return appReleaseVersion; }
    public void setDeviceCode(String value) { deviceCode = value; }
    // Not a getter: a deviceCode property here would hide, inside the caller's Kotlin scope
    // functions on these options, the deviceCode the caller passes in.
    public String deviceCode() { return deviceCode; }
    public void setWaitForMetadata(boolean value) { waitForMetadata = value; }
    public boolean isWaitForMetadata() { return waitForMetadata; }
    public void setPendingMetadata(Set<String> value) { pendingMetadata = value; }
    public Set<String> getPendingMetadata() { return pendingMetadata; }
    public void setContentProgram(String value) { contentProgram = value; }
    public String getContentProgram() { return contentProgram; }
    public void setInAdBreak(boolean value) { inAdBreak = value; }
    public boolean isInAdBreak() { return inAdBreak; }
    public void setAdBreakNoTitle(boolean value) { adBreakNoTitle = value; }
    public boolean isAdBreakNoTitle() { return adBreakNoTitle; }
    public void setContentDuration(Double value) { contentDuration = value; }
    public Double getContentDuration() { return contentDuration; }
    public void setContentCode(String value) { contentCode = value; }
    public String getContentCode() { return contentCode; }
    public void setContentIsLive(boolean value) { contentIsLive = value; }
    public boolean isContentIsLive() { return contentIsLive; }
    public void setStreamTitle(String value) { streamTitle = value; }
    public String getStreamTitle() { return streamTitle; }
    public void setResourceTitle(String value) { resourceTitle = value; }
    public String getResourceTitle() { return resourceTitle; }
    public void setContentDrm(String value) { contentDrm = value; }
    public String getContentDrm() { return contentDrm; }
    public void setContentType(String value) { contentType = value; }
    public String getContentType() { return contentType; }
    public void setStreamUrl(String value) { streamUrl = value; }
    public String getStreamUrl() { return streamUrl; }
    public void setResourceHost(String value) { resourceHost = value; }
    public String getResourceHost() { return resourceHost; }
    public void setStreamingProtocol(String value) { streamingProtocol = value; }
    public String getStreamingProtocol() { return streamingProtocol; }
    public void setTransportProtocol(String value) { transportProtocol = value; }
    public String getTransportProtocol() { return transportProtocol; }
    public void setDrmSystem(String value) { drmSystem = value; }
    public String getDrmSystem() { return drmSystem; }
    public void setContentDrmSystem(String value) { contentDrmSystem = value; }
    public String getContentDrmSystem() { return contentDrmSystem; }
    public void setVolume(Long value) { volume = value; }
    public Long getVolume() { return volume; }
    public void setContentTitle(String value) { contentTitle = value; }
    public String getContentTitle() { return contentTitle; }
    public void setContentToken(String value) { contentToken = value; }
    public String getContentToken() { return contentToken; }
    public void setResource(String value) { resource = value; }
    public String getResource() { return resource; }
    public void setRequestedUrl(String value) { requestedUrl = value; }
    public String getRequestedUrl() { return requestedUrl; }
    public void setServerName(String value) { serverName = value; }
    public String getServerName() { return serverName; }
    public void setServerStack(String value) { serverStack = value; }
    public String getServerStack() { return serverStack; }
    public void setErrorMetadata(String value) { errorMetadata = value; }
    public String getErrorMetadata() { return errorMetadata; }
}
