/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
 * that keeps its state in memory, seeded from seed.txt beside it, and answers the requests the
 * app (FeedApi, FormsetApi, ImageLoader) and the form page make. Callers are known by the
 * session token CommonApi sends (X-ML-Session-Token); the accounts are issued in seed.txt, as the
 * sign-in service is not rebuilt. Start it from the project's root:
 *     java stubs/server/appserver/AppServer.java [port]
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class AppServer {

    public static final String SEED = "stubs/server/appserver/seed.txt";

    static class User {
        String id, name, token;
        Set<String> following = new HashSet<>();
    }

    static class Post {
        String id, author, createdAt, title, content, address, location, product, mallProduct, images;
        Set<String> likes = new HashSet<>(), favorites = new HashSet<>();
    }

    static class Comment {
        String id, post, author, createdAt, content, commentId, replyId;
        Set<String> likes = new HashSet<>();
    }

    static class Formset {
        String id, user, createdAt, title, status, showScore, score;
    }

    /** An answer other than 200, with its message. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> products = new HashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Formset> formsets = new LinkedHashMap<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, SEED);
        System.out.println("app server stand-in on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, String seedFile) throws IOException {
        final AppServer app = new AppServer();
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                app.seed(line.split("\\|", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> app.handle(exchange));
        server.start();
        return server;
    }

    private void seed(String[] f) {
        switch (f[0]) {
            case "user":
                User user = new User();
                user.id = f[1];
                user.name = f[2];
                user.token = f[3];
                users.put(user.id, user);
                break;
            case "follow":
                users.get(f[1]).following.add(f[2]);
                break;
            case "product":
                products.put(f[1], f);
                break;
            case "post":
                Post post = new Post();
                post.id = f[1];
                post.author = f[2];
                post.createdAt = f[3];
                post.title = f[4];
                post.content = f[5];
                post.address = f[6];
                post.location = f[7];
                post.product = f[8];
                post.mallProduct = f[9];
                post.images = f[10];
                post.likes.addAll(list(f[11]));
                post.favorites.addAll(list(f[12]));
                posts.put(post.id, post);
                break;
            case "comment":
                Comment comment = new Comment();
                comment.id = f[1];
                comment.post = f[2];
                comment.author = f[3];
                comment.createdAt = f[4];
                comment.content = f[5];
                comment.commentId = f[6].isEmpty() ? null : f[6];
                comment.replyId = f[7].isEmpty() ? null : f[7];
                comment.likes.addAll(list(f[8]));
                comments.put(comment.id, comment);
                break;
            case "formset":
                Formset formset = new Formset();
                formset.id = f[1];
                formset.user = f[2];
                formset.createdAt = f[3];
                formset.title = f[4];
                formset.status = f[5];
                formset.showScore = f[6];
                formset.score = f[7];
                formsets.put(formset.id, formset);
                break;
            default:
                throw new IllegalArgumentException("unknown seed line: " + f[0]);
        }
    }

    private static List<String> list(String value) {
        return value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split(","));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            User caller = caller(exchange.getRequestHeaders().getFirst("X-ML-Session-Token"));
            String route = method + " " + exchange.getRequestURI().getPath().replaceFirst("^/(member/formset|\\w+)/[^/]+", "$1/*").replaceFirst("^/", "");
            Object result;
            switch (route) {
                case "GET posts":
                    List<Object> list = new ArrayList<>();
                    for (Post post : posts.values()) {
                        if (query.get("userId") == null || query.get("userId").equals(post.author)) {
                            list.add(post(post, caller, host));
                        }
                    }
                    result = list;
                    break;
                case "POST posts/*/like":
                case "DELETE posts/*/like":
                    result = toggle(post(path[1]).likes, signedIn(caller).id, method);
                    break;
                case "POST posts/*/favorite":
                case "DELETE posts/*/favorite":
                    result = toggle(post(path[1]).favorites, signedIn(caller).id, method);
                    break;
                case "DELETE posts/*":
                    Post post = post(path[1]);
                    own(post.author, signedIn(caller));
                    posts.remove(post.id);
                    comments.values().removeIf(c -> c.post.equals(post.id));
                    result = ok();
                    break;
                case "POST users/*/follow":
                case "DELETE users/*/follow":
                    if (!users.containsKey(path[1])) {
                        throw new Refusal(404, "no such user");
                    }
                    result = toggle(signedIn(caller).following, path[1], method);
                    break;
                case "GET posts/*/comments":
                    List<Object> thread = new ArrayList<>();
                    String postId = post(path[1]).id;
                    for (Comment comment : comments.values()) {
                        if (comment.post.equals(postId) && comment.commentId == null) {
                            thread.add(comment(comment, caller, host, true));
                        }
                    }
                    result = thread;
                    break;
                case "POST posts/*/comments":
                    result = addComment(post(path[1]), signedIn(caller), form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "POST comments/*/like":
                case "DELETE comments/*/like":
                    result = toggle(comment(path[1]).likes, signedIn(caller).id, method);
                    break;
                case "DELETE comments/*":
                    Comment comment = comment(path[1]);
                    own(comment.author, signedIn(caller));
                    comments.values().removeIf(c -> c == comment || comment.id.equals(c.commentId));
                    result = ok();
                    break;
                case "GET formsets":
                    List<Object> forms = new ArrayList<>();
                    for (Formset formset : formsets.values()) {
                        if (formset.user.equals(signedIn(caller).id)) {
                            forms.add(map("objectId", formset.id, "formTitle", formset.title, "createdAt", formset.createdAt,
                                    "status", Integer.parseInt(formset.status), "showScore", Boolean.parseBoolean(formset.showScore),
                                    "score", Integer.parseInt(formset.score)));
                        }
                    }
                    result = forms;
                    break;
                case "GET member/formset/*":
                    result = formPage(path[2], query);
                    type = "text/html; charset=utf-8";
                    break;
                case "GET images/*":
                    result = picture(query);
                    type = "image/png";
                    break;
                default:
                    throw new Refusal(404, "no such request: " + method + " " + exchange.getRequestURI().getPath());
            }
            body = result instanceof byte[] ? (byte[]) result
                    : (result instanceof String ? (String) result : json(result)).getBytes(StandardCharsets.UTF_8);
        } catch (Refusal | RuntimeException e) {
            code = e instanceof Refusal ? ((Refusal) e).code : 400;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private User caller(String token) throws Refusal {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        throw new Refusal(401, "unknown session token");
    }

    private static User signedIn(User caller) throws Refusal {
        if (caller == null) {
            throw new Refusal(401, "login required");
        }
        return caller;
    }

    private static void own(String author, User caller) throws Refusal {
        if (!author.equals(caller.id)) {
            throw new Refusal(403, "not yours");
        }
    }

    private Post post(String id) throws Refusal {
        Post post = posts.get(id);
        if (post == null) {
            throw new Refusal(404, "no such post");
        }
        return post;
    }

    private Comment comment(String id) throws Refusal {
        Comment comment = comments.get(id);
        if (comment == null) {
            throw new Refusal(404, "no such comment");
        }
        return comment;
    }

    private static Map<String, Object> toggle(Set<String> set, String id, String method) {
        if (method.equals("POST")) {
            set.add(id);
        } else {
            set.remove(id);
        }
        return ok();
    }

    private static Map<String, Object> ok() {
        return map("ok", true);
    }

    private Map<String, Object> addComment(Post post, User caller, Map<String, String> form) throws Refusal {
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Refusal(400, "empty comment");
        }
        Comment comment = new Comment();
        comment.id = "n" + nextId++;
        comment.post = post.id;
        comment.author = caller.id;
        comment.content = content;
        comment.commentId = form.get("commentId");
        comment.replyId = form.get("replyId");
        if (comment.commentId != null && !comment.post.equals(comment(comment.commentId).post)
                || comment.replyId != null && !comment.commentId.equals(comment(comment.replyId).commentId)) {
            throw new Refusal(400, "not under this comment");
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        comment.createdAt = iso.format(new Date());
        comments.put(comment.id, comment);
        return map("objectId", comment.id);
    }

    private Map<String, Object> post(Post post, User caller, String host) {
        String me = caller == null ? "" : caller.id;
        User author = users.get(post.author);
        List<Object> images = new ArrayList<>();
        for (String image : list(post.images)) {
            String[] parts = image.split(":");
            images.add(map("url", host + "/images/" + parts[0] + ".png", "width", Integer.parseInt(parts[1]), "height", Integer.parseInt(parts[2])));
        }
        int commentCount = 0;
        List<Object> preview = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.post.equals(post.id)) {
                commentCount++;
                if (comment.commentId == null && preview.size() < 2) {
                    preview.add(comment(comment, caller, host, false));
                }
            }
        }
        Map<String, Object> json = map("objectId", post.id, "authorId", author.id, "authorName", author.name,
                "authorIcon", host + "/images/" + author.id + ".png", "createdAt", post.createdAt,
                "title", post.title, "content", post.content, "images", images, "address", post.address,
                "product", product(post.product, host), "mallProduct", product(post.mallProduct, host),
                "likeCount", post.likes.size(), "like", post.likes.contains(me),
                "favoriteCount", post.favorites.size(), "favorite", post.favorites.contains(me),
                "follow", caller != null && caller.following.contains(author.id),
                "commentCount", commentCount, "comments", preview);
        if (!post.location.isEmpty()) {
            String[] point = post.location.split(",");
            json.put("location", map("latitude", Double.parseDouble(point[0]), "longitude", Double.parseDouble(point[1])));
        }
        return json;
    }

    private Map<String, Object> product(String id, String host) {
        String[] f = products.get(id);
        return f == null ? null : map("id", f[1], "title", f[2], "coverIcon", host + f[3], "price", Double.parseDouble(f[4]));
    }

    private Map<String, Object> comment(Comment comment, User caller, String host, boolean withReplys) {
        User author = users.get(comment.author);
        Comment answered = comment.replyId == null ? null : comments.get(comment.replyId);
        Map<String, Object> json = map("objectId", comment.id, "commenterId", author.id, "commenterName", author.name,
                "commenterIcon", host + "/images/" + author.id + ".png",
                "commentedName", answered == null ? null : users.get(answered.author).name,
                "content", comment.content, "createdAt", comment.createdAt,
                "like", caller != null && comment.likes.contains(caller.id), "likeCount", comment.likes.size(),
                "commentId", comment.commentId, "replyId", comment.replyId);
        if (withReplys) {
            List<Object> replys = new ArrayList<>();
            for (Comment reply : comments.values()) {
                if (comment.id.equals(reply.commentId)) {
                    replys.add(comment(reply, caller, host, false));
                }
            }
            json.put("replys", replys);
        }
        return json;
    }

    /** The form page, for its owner only: the user id and session token it is sent must match. */
    private String formPage(String id, Map<String, String> query) throws Refusal {
        User user = users.get(query.get("maxleap_userid"));
        if (user == null || !user.token.equals(query.get("maxleap_sessiontoken"))) {
            throw new Refusal(401, "unknown session token");
        }
        Formset formset = formsets.get(id);
        if (formset == null || !formset.user.equals(user.id)) {
            throw new Refusal(404, "no such form");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + formset.title + "</title></head><body>"
                + "<h1>" + formset.title + "</h1><form method=\"post\" enctype=\"multipart/form-data\">"
                + "<p><input type=\"file\" name=\"image\" accept=\"image/*\"></p>"
                + "<p><input type=\"file\" name=\"video\" accept=\"video/*\"></p>"
                + "<p><input type=\"file\" name=\"file\"></p></form></body></html>";
    }

    /** A blank picture, of the size asked for (w, h) or 100 pixels a side. */
    private static byte[] picture(Map<String, String> query) throws IOException {
        int width = Integer.parseInt(query.getOrDefault("w", "100"));
        int height = Integer.parseInt(query.getOrDefault("h", query.getOrDefault("w", "100")));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.LIGHT_GRAY);
        graphics.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                out.append(out.length() == 0 ? "[" : ",").append(json(item));
            }
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
