/*
 * Holds the video details as plain nullable fields, each with a getter and a setter, and none of
 * them is validated. videoDuration is a boxed Long, so it can stay unset.
 */
package com.mux.stats.sdk.core.model;

/** Stand-in for Mux's CustomerVideoData: what the app tells Mux about the video. */
public class CustomerVideoData {
    private String videoLanguageCode;
    private String videoContentType;
    private String videoId;
    private String videoTitle;
    private String videoSeries;
    /**
     * toString prints this with an "ms" suffix, so an unset duration shows as "null ms".
     */
    private Long videoDuration;
    private String videoStreamType;
    private String videoProducer;

    public String getVideoLanguageCode() { return videoLanguageCode; }
    public void setVideoLanguageCode(String videoLanguageCode) { this.videoLanguageCode = videoLanguageCode; }
    public String getVideoContentType() { return videoContentType; }
    public void setVideoContentType(String videoContentType) { this.videoContentType = videoContentType; }
    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getVideoTitle() { return videoTitle; }
    public void setVideoTitle(String videoTitle) { this.videoTitle = videoTitle; }
    public String getVideoSeries() { return videoSeries; }
    public void setVideoSeries(String videoSeries) { this.videoSeries = videoSeries; }
    public Long getVideoDuration() { return videoDuration; }
    public void setVideoDuration(Long videoDuration) { this.videoDuration = videoDuration; }
    public String getVideoStreamType() { return videoStreamType; }
    public void setVideoStreamType(String videoStreamType) { this.videoStreamType = videoStreamType; }
    public String getVideoProducer() { return videoProducer; }
    public void setVideoProducer(String videoProducer) { this.videoProducer = videoProducer; }

    /**
     * Only the id, the quoted title and the duration reach the text that the analytics constructor
     * logs. For example, id "42", title "Pilot" and duration 1500 give: video 42 "Pilot" 1500 ms.
     * The language, content type, series, stream type and producer are left out.
     */
    @Override
    public String toString() {
        return "video " + videoId + " \"" + videoTitle + "\" " + videoDuration + " ms";
    }
}
