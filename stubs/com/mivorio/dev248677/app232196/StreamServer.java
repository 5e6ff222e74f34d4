// Stand-in for the stations' SHOUTcast-style stream servers, which can't be had here. It listens on this machine
// only and serves, from the small MP3 files in its folder: each file as a live stream at /live/<name> (its bytes in
// a loop, at its bitrate) with a SHOUTcast v1 status page at /live/<name>/7.html, M3U playlists of its streams at
// /playlists/<name>.m3u ("all" lists every stream), and the files themselves at /files/<file>.
package com.mivorio.dev248677.app232196;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class StreamServer {
    public static final int PORT = 8765;
    public static final String BASE_URL = "http://localhost:" + PORT;
    /** The audio files it holds; each file <name>.mp3 is also the live stream <name>. */
    public static final File FOLDER = new File("stubs/media");
    private static final int MAX_LISTENERS = 32;

    private static ServerSocket server;
    private static Thread acceptor;
    private static final Map<String, Stream> streams = new HashMap<>();

    private StreamServer() {
    }

    /** A live stream's state: its open listener connections, their peak, and whether its source is on air. */
    private static final class Stream {
        final List<Socket> listeners = new ArrayList<>();
        int peak;
        volatile boolean onAir = true;
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        server = socket;
        acceptor = daemon(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    daemon(() -> serve(client));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
    }

    public static synchronized void stop() throws IOException, InterruptedException {
        if (server != null) {
            server.close();
            server = null;
            // A thread blocked in accept() keeps the port open, and may still take a connection, until it returns.
            acceptor.join();
        }
        for (Stream stream : streams.values()) {
            for (Socket listener : stream.listeners) {
                listener.close();
            }
        }
        streams.clear();
    }

    /** Takes the stream's source off air or back on; off air, its status page says offline and it has no stream. */
    public static synchronized void setOnAir(String name, boolean onAir) {
        stream(name).onAir = onAir;
    }

    private static Thread daemon(Runnable job) {
        Thread thread = new Thread(job, "StreamServer");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static Stream stream(String name) {
        Stream stream = streams.get(name);
        if (stream == null) {
            stream = new Stream();
            streams.put(name, stream);
        }
        return stream;
    }

    /** The file of that name that the server holds, or null. */
    private static File held(String name) {
        File file = new File(FOLDER, name);
        return name.contains("/") || !file.isFile() ? null : file;
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) {
                // the headers change nothing
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            String path = parts.length > 1 ? parts[1] : "";
            OutputStream out = c.getOutputStream();
            if (path.startsWith("/live/") && path.endsWith("/7.html")) {
                statusPage(out, path.substring(6, path.length() - 7));
            } else if (path.startsWith("/live/")) {
                live(c, path.substring(6));
            } else if (path.startsWith("/playlists/") && path.endsWith(".m3u")) {
                playlist(out, path.substring(11, path.length() - 4));
            } else if (path.startsWith("/files/") && held(path.substring(7)) != null) {
                File file = held(path.substring(7));
                answer(out, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                answer(out, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void answer(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Service Unavailable")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "m3u":
                return "audio/x-mpegurl";
            case "html":
                return "text/html";
            case "txt":
                return "text/plain";
            default:
                return "application/octet-stream";
        }
    }

    /** SHOUTcast v1: current listeners, stream status, peak, max, unique listeners, bitrate, song title. */
    private static void statusPage(OutputStream out, String name) throws IOException {
        File file = held(name + ".mp3");
        if (file == null) {
            answer(out, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Track track = Track.read(Files.readAllBytes(file.toPath()));
        String body;
        synchronized (StreamServer.class) {
            Stream stream = stream(name);
            HashSet<InetAddress> unique = new HashSet<>();
            for (Socket listener : stream.listeners) {
                unique.add(listener.getInetAddress());
            }
            body = stream.listeners.size() + "," + (stream.onAir ? 1 : 0) + "," + stream.peak + "," + MAX_LISTENERS
                    + "," + unique.size() + "," + track.bitrate + "," + track.songTitle();
        }
        answer(out, 200, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the file's audio frames in a loop at its bitrate, for as long as the listener stays. */
    private static void live(Socket client, String name) throws IOException {
        File file = held(name + ".mp3");
        OutputStream out = client.getOutputStream();
        Stream stream;
        synchronized (StreamServer.class) {
            stream = file == null ? null : stream(name);
            if (stream == null || !stream.onAir || stream.listeners.size() >= MAX_LISTENERS) {
                answer(out, stream == null ? 404 : 503, "text/plain", "No stream\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            stream.listeners.add(client);
            stream.peak = Math.max(stream.peak, stream.listeners.size());
        }
        try {
            Track track = Track.read(Files.readAllBytes(file.toPath()));
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + name + "\r\nicy-br: "
                    + track.bitrate + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] tenth = new byte[track.bitrate * 1000 / 8 / 10];
            int position = track.audioStart;
            while (stream.onAir) {
                for (int i = 0; i < tenth.length; i++) {
                    tenth[i] = track.data[position];
                    position = position + 1 < track.data.length ? position + 1 : track.audioStart;
                }
                out.write(tenth);
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // the server is going away
        } finally {
            synchronized (StreamServer.class) {
                stream.listeners.remove(client);
            }
        }
    }

    private static void playlist(OutputStream out, String name) throws IOException {
        List<String> names = new ArrayList<>();
        String[] files = FOLDER.list();
        for (String file : files == null ? new String[0] : files) {
            String stream = file.endsWith(".mp3") ? file.substring(0, file.length() - 4) : null;
            if (stream != null && ("all".equals(name) || stream.equals(name))) {
                names.add(stream);
            }
        }
        if (names.isEmpty()) {
            answer(out, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Collections.sort(names);
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String stream : names) {
            Track track = Track.read(Files.readAllBytes(new File(FOLDER, stream + ".mp3").toPath()));
            m3u.append("#EXTINF:-1,").append(track.songTitle()).append('\n');
            m3u.append(BASE_URL).append("/live/").append(stream).append('\n');
        }
        answer(out, 200, "audio/x-mpegurl", m3u.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** What an MP3 file says of itself: its ID3v2 text tags, and bitrate and duration from its MPEG-1 Layer III frames. */
    public static final class Track {
        private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final Charset[] ENCODINGS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
                StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};

        public final String title;
        public final String artist;
        public final String album;
        public final String year;
        /** In kbit/s. */
        public final int bitrate;
        public final long durationMs;
        final byte[] data;
        final int audioStart;

        private Track(byte[] data, Map<String, String> tags, int audioStart) {
            this.data = data;
            this.audioStart = audioStart;
            title = tags.get("TIT2");
            artist = tags.get("TPE1");
            album = tags.get("TALB");
            year = tags.containsKey("TYER") ? tags.get("TYER") : tags.get("TDRC");
            bitrate = audioStart + 2 < data.length ? BITRATES[(data[audioStart + 2] >> 4) & 0x0F] : 0;
            durationMs = bitrate == 0 ? 0 : (data.length - audioStart) * 8L / bitrate;
        }

        public static Track read(byte[] data) {
            Map<String, String> tags = new HashMap<>();
            int audioStart = 0;
            if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                audioStart = 10 + syncsafe(data, 6);
                for (int at = 10; at + 10 < audioStart && data[at] != 0; ) {
                    String id = new String(data, at, 4, StandardCharsets.ISO_8859_1);
                    int size = data[3] == 4 ? syncsafe(data, at + 4) : (data[at + 4] & 0xFF) << 24
                            | (data[at + 5] & 0xFF) << 16 | (data[at + 6] & 0xFF) << 8 | data[at + 7] & 0xFF;
                    if (id.startsWith("T") && size > 1 && (data[at + 10] & 0xFF) < ENCODINGS.length) {
                        String text = new String(data, at + 11, size - 1, ENCODINGS[data[at + 10]]);
                        tags.put(id, text.replace("\u0000", ""));
                    }
                    at += 10 + size;
                }
            }
            return new Track(data, tags, audioStart);
        }

        private static int syncsafe(byte[] data, int at) {
            return (data[at] & 0x7F) << 21 | (data[at + 1] & 0x7F) << 14 | (data[at + 2] & 0x7F) << 7 | data[at + 3] & 0x7F;
        }

        /** "Artist - Title", as a stream source announces its song. */
        String songTitle() {
            return artist == null ? String.valueOf(title) : artist + " - " + title;
        }
    }
}
