package stub.cloud;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud's storage: the seed of data.json (SERVER.md §5.2) and the in-memory state
 * (§5.1). Field names are data.json's keys; GET /_stub/state dumps the whole object.
 */
class Store {
    Config config;
    List<Account> accounts;
    Device robot;
    List<Album> albums;
    List<Pick> cherrypicks;
    Map<Integer, List<String>> likes;
    List<Message> messages;
    List<Feed> feed;
    Release release;
    Map<String, String> sts;
    Map<String, Code> codes = new HashMap<>();
    Map<String, List<Long>> codeTimes = new HashMap<>();
    Map<String, AuthCode> authCodes = new HashMap<>();
    Map<String, Upload> uploads = new HashMap<>();
    int seq = 100;
    int logouts;

    static Store load(File file) {
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Store s = CloudStub.GSON.fromJson(r, Store.class);
            long now = System.currentTimeMillis();
            for (Message m : s.messages) {
                m.created = now - m.ago * 1000;
            }
            for (Feed f : s.feed) {
                f.created = now - f.ago * 1000;
            }
            s.messages.sort(Comparator.comparingLong((Message m) -> m.created).reversed());
            s.feed.sort(Comparator.comparingLong((Feed f) -> f.created).reversed());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Account account(int id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    Account byMobile(String mobile) {
        for (Account a : accounts) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    Album album(String id) {
        for (Album a : albums) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    Album albumOf(String aliId) {
        for (Album a : albums) {
            for (Track t : a.tracks) {
                if (t.ali_id.equals(aliId)) {
                    return a;
                }
            }
        }
        return null;
    }

    Track track(String aliId) {
        Album a = albumOf(aliId);
        if (a != null) {
            for (Track t : a.tracks) {
                if (t.ali_id.equals(aliId)) {
                    return t;
                }
            }
        }
        return null;
    }

    List<String> likes(int account) {
        return likes.computeIfAbsent(account, k -> new ArrayList<>());
    }

    long played(long now) {
        Player p = robot.player;
        return p.playedMs + ("play".equals(p.status) ? now - p.startedAt : 0);
    }

    /** Lazy end of the current track (SERVER.md §7.2). */
    void tick(long now) {
        if ("play".equals(robot.player.status) && played(now) >= length()) {
            end();
        }
    }

    /** The track ends: stop, audioId kept, progress = its length. */
    void end() {
        robot.player.status = "stop";
        robot.player.playedMs = length();
    }

    private long length() {
        Track t = track(robot.player.audioId);
        return (t != null && t.seconds > 0 ? t.seconds : config.trackSeconds) * 1000L;
    }

    static class Config {
        int port, udpPort, tokenSeconds, codeSeconds, codesPerHour, trackSeconds;
        String publicBase, bucket;
    }

    static class Account {
        int id;
        String mobile;
    }

    static class Device {
        String uuid, wifi, lamp, version;
        int owner, online, quality, battery, volume;
        boolean isMute;
        Player player = new Player();
        Sleep sleep = new Sleep();
    }

    static class Player {
        String status = "stop", audioId = "", audioName = "", audioAlbum = "";
        long startedAt, playedMs, replacedAt;
    }

    static class Sleep {
        boolean on;
        int start_volume, duration;
        String tts, source;
        List<String> stories;
    }

    static class Album {
        String id, category, name, cover;
        List<Track> tracks;
    }

    static class Track {
        String ali_id, title;
        int seconds;
    }

    static class Pick {
        String id, name, open_word;
        List<String> albums;
    }

    /** A text message keeps its text in url. */
    static class Message {
        String id, source, type, url;
        int status;
        long size, ago, created;
    }

    static class Feed {
        String id, query, reply;
        long ago, created;
    }

    static class Release {
        String version, file, feature;
    }

    static class Code {
        String code;
        long expiry;
        boolean used;
    }

    static class AuthCode {
        int account;
        long expiry;
        String redeemedBy, ssid;
    }

    static class Upload {
        transient byte[] bytes; // kept out of the state dump
        String contentType;
    }
}
