package com.tencent.app.ocr.model;

import java.util.List;

/**
 * The app's channel config: for each channel, whether it has the trial and ads.
 */
public class AppInfo {

    private List<ChannelInfo> channel;

    public List<ChannelInfo> getChannel() {
        return channel;
    }

    public static class ChannelInfo {

        private String channelId;
        private boolean trial;
        private boolean ad;

        public String getChannelId() {
            return channelId;
        }

        public boolean isTrial() {
            return trial;
        }

        public boolean isAd() {
            return ad;
        }
    }
}
