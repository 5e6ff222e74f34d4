package com.mivorio.dev248677.app232196;

/**
 * A live stream's status as its SHOUTcast-style server reports it on its status page (7.html), whose body is
 * "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
public final class StreamStatus {
    private static final StreamStatus EMPTY = new StreamStatus(null, new int[6], null);

    private final String streamUrl;
    private final int[] numbers;
    private final String songTitle;

    private StreamStatus(String streamUrl, int[] numbers, String songTitle) {
        this.streamUrl = streamUrl;
        this.numbers = numbers;
        this.songTitle = songTitle;
    }

    /** The shared "nothing usable came back" instance, compared by reference. */
    public static StreamStatus empty() {
        return EMPTY;
    }

    /** Reads the status page of the stream at streamUrl; empty() when the page does not hold the seven fields. */
    static StreamStatus parse(String streamUrl, String page) {
        int start = page.indexOf("<body>");
        int end = page.lastIndexOf("</body>");
        if (start < 0 || end < start) {
            return EMPTY;
        }
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return EMPTY;
        }
        return new StreamStatus(streamUrl, numbers, fields[6]);
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public int getCurrentListeners() {
        return numbers[0];
    }

    /** Nonzero when the stream is online. */
    public int getStatus() {
        return numbers[1];
    }

    public int getPeakListeners() {
        return numbers[2];
    }

    public int getMaxListeners() {
        return numbers[3];
    }

    public int getUniqueListeners() {
        return numbers[4];
    }

    /** In kbit/s. */
    public int getBitrate() {
        return numbers[5];
    }

    public boolean isOnline() {
        return getStatus() != 0;
    }
}
