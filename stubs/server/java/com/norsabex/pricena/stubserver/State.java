// Stand-in replacement for the app's backend (not the real service): the in-memory state the app's own calls create.
package com.norsabex.pricena.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Sessions, users, favourites, alerts, history, scans, reviews, feed state, push registrations and
 * activity counters. Everything lives in memory and is guarded by the caller (one lock: this object).
 */
final class State {

    static final class TokenRec {
        final String token;
        String device, country, lang, userId, ptoken;
        boolean pushEnabled = true;

        TokenRec(String token) {
            this.token = token;
        }
    }

    static final class User {
        String id, name, email, passwordHash, joined, activationCode, provider, identifier;
        boolean active;
    }

    static final class Alert {
        String guid, owner, pid, email, ptoken, cc, created;
        long threshold, currentPrice;
        int type;
    }

    static final class Scan {
        String guid, owner, barcode, pid, cc, time;
    }

    static final class Review {
        long id;
        String userId, storeId, reviewerName, text, created, reply = "", orderNumber, mobileNumber, productBought;
        int score, statusCode;
        final Map<String, String> answers = new LinkedHashMap<>();
    }

    static final class Mail {
        String to, subject, body, link, time;
    }

    private final SecureRandom random = new SecureRandom();
    final Map<String, TokenRec> tokens = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** SESSION cookie value to user id. */
    final Map<String, String> sessions = new HashMap<>();
    /** owner ("u:ID" or "d:DEVICE") to product id to the time it was added, oldest first. */
    final Map<String, LinkedHashMap<String, Long>> favourites = new HashMap<>();
    final List<Alert> alerts = new ArrayList<>();
    /** device to product id to the time it was last viewed, oldest first. */
    final Map<String, LinkedHashMap<String, Long>> history = new HashMap<>();
    final List<Scan> scans = new ArrayList<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<String, Set<String>> feedRead = new HashMap<>();
    final Map<String, Set<String>> feedDeleted = new HashMap<>();
    /** device to feed type id to "0"/"1". */
    final Map<String, Map<String, String>> feedSettings = new HashMap<>();
    /** device to events counted since the rating prompt was last shown or answered "later". */
    final Map<String, Integer> promptEvents = new HashMap<>();
    final Set<String> promptAnswered = new HashSet<>();
    /** product id to views and store exits, used by the popularity sort. */
    final Map<String, Integer> activity = new HashMap<>();
    final Map<String, Integer> counters = new LinkedHashMap<>();
    final List<Mail> outbox = new ArrayList<>();
    private long nextReviewId = 20000;
    private int nextUserId = 100;

    State(Catalog catalog) {
        for (Catalog.SeedUser su : catalog.seedUsers) {
            User u = new User();
            u.id = su.id;
            u.name = su.name;
            u.email = su.email;
            u.passwordHash = hash(su.password);
            u.joined = su.joined;
            u.active = su.active;
            users.put(u.id, u);
        }
        for (Catalog.SeedReview sr : catalog.seedReviews) {
            Review r = new Review();
            r.id = Long.parseLong(sr.id);
            r.storeId = sr.store;
            r.reviewerName = sr.name;
            r.text = sr.text;
            r.created = sr.date;
            r.reply = sr.reply == null ? "" : sr.reply;
            r.score = sr.score;
            r.statusCode = 2;
            reviews.add(r);
        }
    }

    String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newUserId() {
        return String.valueOf(nextUserId++);
    }

    long newReviewId() {
        return nextReviewId++;
    }

    /** The record of a token; tokens never seen before (or forgotten) become new anonymous records. */
    TokenRec token(String token) {
        if (token == null || token.isEmpty()) {
            return new TokenRec("");
        }
        return tokens.computeIfAbsent(token, TokenRec::new);
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    void count(String what) {
        counters.merge(what, 1, Integer::sum);
    }

    void touch(String pid) {
        activity.merge(pid, 1, Integer::sum);
    }

    void mail(String to, String subject, String body, String link) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        m.link = link;
        m.time = now();
        outbox.add(m);
    }

    /** Moves what a device collected before signing in (favourites, alerts) to the user. */
    void adoptDeviceData(String device, String userId) {
        if (device == null) {
            return;
        }
        LinkedHashMap<String, Long> fav = favourites.remove("d:" + device);
        if (fav != null) {
            favourites.computeIfAbsent("u:" + userId, k -> new LinkedHashMap<>()).putAll(fav);
        }
        for (Alert a : alerts) {
            if (a.owner.equals("d:" + device)) {
                a.owner = "u:" + userId;
            }
        }
    }

    String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("stub-salt:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }
}
