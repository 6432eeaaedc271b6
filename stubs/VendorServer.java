/*
 * Replaces the vendor's HTTP servers for local runs: the data server (applet_list_new.phtml,
 * applet_save_new.phtml, applet_data_rt.cgi, applet_trades_push.cgi, applet_ticks.cgi, search,
 * applet_img.phtml, applet_email.phtml, exports), the push server (applet_push.cgi, applet_push_init.cgi),
 * the lines plug-in script (applet_lines.cgi), the DEMO/VIRTUAL broker scripts (applet_broker.cgi,
 * applet_order.cgi, applet_account.cgi, (un)subscribe_account.cgi, applet_log.cgi,
 * orderwarningvalidation.cgi) and, as a stand-in that always refuses, the session-key server
 * (start_session.phtml).
 *
 * Start: java stubs/VendorServer.java PORT [KEY]   (serves on 127.0.0.1; KEY defaults to "local")
 * Settings: -Dstubs.data=FILE (default stubs/instruments.txt), -Dstubs.store=DIR (default stubs/store).
 * Quotes are a deterministic random walk per instrument, with true dates up to the clock's now.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;

/**
 * Serves the client's data, push, lines plug-in and DEMO/VIRTUAL broker requests from one local
 * HTTP server, with markets and instruments read once at start from a pipe-separated file and
 * quotes generated as a random walk seeded by instrument and date from a fixed start day. handle
 * picks the reply by the last path segment, merges POST form fields into the query, refuses a
 * foreign key for most scripts and wraps some replies in the ITFINANCE gzip envelope. Workspaces,
 * images and exports are written under the store directory, while broker accounts, orders and push
 * subscriptions exist only in memory.
 */
public class VendorServer {
    static final LocalDate START = LocalDate.of(2016, 1, 4);
    static final String PUSH_SALT = "(c) Example Co";
    static String key;
    static Path store;
    static final Map<String, Market> markets = new LinkedHashMap<>();
    static final Map<String, Inst> insts = new LinkedHashMap<>();

    record Market(String id, String name, String currency, int gmt, int delay, int open, int close,
                  int breakStart, int breakEnd, boolean derivative) {}

    static final class Inst {
        String id, ticker, name, type, mid, isin; int dec; double p0, vol; long meanVol; int expdate;
        Market m;
        final TreeMap<Integer, double[]> days = new TreeMap<>(); // yyyymmdd -> o,h,l,c,v (whole past days)
    }

    record Tick(int sec, double price, long vol) {}

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        key = args.length > 1 ? args[1] : "local";
        System.setProperty("stubs.port", args[0]);
        store = Paths.get(System.getProperty("stubs.store", "stubs/store"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.data", "stubs/instruments.txt")))) {
            String[] f = line.split("\\|");
            if (f[0].equals("M"))
                markets.put(f[1], new Market(f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                        Integer.parseInt(f[6]), Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9]), f[10].equals("t")));
            else if (f[0].equals("I")) {
                Inst i = new Inst();
                i.id = f[1]; i.ticker = f[2]; i.name = f[3]; i.type = f[4]; i.mid = f[5]; i.dec = Integer.parseInt(f[6]);
                i.isin = f[7]; i.p0 = Double.parseDouble(f[8]); i.vol = Double.parseDouble(f[9]);
                i.meanVol = Long.parseLong(f[10]); i.expdate = Integer.parseInt(f[11]); i.m = markets.get(i.mid);
                insts.put(i.id, i);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", VendorServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("VendorServer on http://127.0.0.1:" + port + "/ key=" + key + " store=" + store.toAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            boolean post = ex.getRequestMethod().equals("POST");
            byte[] raw = post ? ex.getRequestBody().readAllBytes() : new byte[0];
            if (post && !script.equals("applet_img.phtml")) q.putAll(params(new String(raw, StandardCharsets.UTF_8)));
            if (script.equals("start_session.phtml")) { reply(ex, "REFUSED"); return; } // never hands out a key
            if (script.equals("applet_push.cgi") && !post) { pushStream(ex); return; }
            if (script.equals("applet_broker.cgi")) { Broker.stream(ex, q); return; }
            if (script.equals("applet_img.phtml") && !post && q.containsKey("id")) { image(ex, q.get("id")); return; }
            if (script.equals("broker_logo.png")) { logo(ex); return; }
            boolean compressed = Set.of("applet_list_new.phtml", "applet_trades_push.cgi", "applet_data_rt.cgi",
                    "applet_ticks.cgi", "applet_lines.cgi").contains(script);
            String k = q.get("key");
            boolean mail = post && script.isEmpty() && q.containsKey("language"); // the console's report, keyed by the USER uid
            if (k != null && !k.equals(key) && !script.equals("applet_order.cgi") && !mail) {
                send(ex, error(3, "Unknown key"), compressed);
                return;
            }
            String body;
            switch (script) {
                case "applet_list_new.phtml": body = Workspace.list(k); break;
                case "applet_trades_push.cgi": case "applet_data_rt.cgi": body = Quotes.reply(script, q); break;
                case "applet_ticks.cgi": body = Quotes.tickPage(q); break;
                case "applet_lines.cgi": body = Lines.reply(q); break;
                case "applet_save_new.phtml": body = Workspace.save(k, q.get("data")); break;
                case "applet_push_init.cgi": body = Push.init(q); break;
                case "applet_push.cgi": body = Push.subscribe(q); break;
                case "applet_img.phtml": body = saveImage(raw); break;
                case "applet_email.phtml":
                    body = Files.exists(store.resolve("images").resolve(q.getOrDefault("id", "x").replaceAll("\\D", "") + ".png"))
                            ? "OK" : error(17, "Unknown image");
                    break;
                case "applet_order.cgi": body = Broker.order(q); break;
                case "applet_account.cgi": case "subscribe_account.cgi": case "unsubscribe_account.cgi":
                    body = Broker.account(script, q); break;
                case "applet_log.cgi": body = Broker.log(q); break;
                case "orderwarningvalidation.cgi": body = Broker.warning(q); break;
                case "": if (post && q.getOrDefault("data", "").startsWith("<")) { body = exportData(k, q.get("data")); break; } // else as default
                default: body = q.containsKey("search") ? search(q) : "OK"; // log, keep-alive
            }
            send(ex, body, compressed);
        } catch (Exception e) {
            e.printStackTrace();
            try { reply(ex, "FAILED"); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int e = p.indexOf('=');
            m.put(dec(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : dec(p.substring(e + 1)));
        }
        return m;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    static void reply(HttpExchange ex, String s) throws IOException { send(ex, s, false); }

    static void send(HttpExchange ex, String s, boolean compressed) throws IOException {
        byte[] b = compressed ? envelope(s) : s.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    /** "ITFINANCE" + gzip(text) with its first 16 bytes scrambled (the client undoes it from 15 down to 0). */
    static byte[] envelope(String text) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (GZIPOutputStream g = new GZIPOutputStream(z)) { g.write(text.getBytes(StandardCharsets.UTF_8)); }
        byte[] c = z.toByteArray();
        for (int i = 0; i < 16; i++)
            for (int k = 0; k < 16; k++)
                if (k != i) c[i] = (byte) (c[i] ^ (c[k] + (i ^ k) + k));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("ITFINANCE".getBytes(StandardCharsets.US_ASCII));
        out.write(c);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- section documents

    static String error(int num, String msg) { return section("ERROR", "num,$message", List.of(num + ",\"" + msg + "\"")); }

    static String section(String name, String def, List<String> rows) { return open(name, def, rows) + "</" + name + ">\n"; }

    /** Opening tag and data of a section, without its end tag (for nesting). */
    static String open(String name, String def, List<String> rows) {
        StringBuilder b = new StringBuilder("<").append(name).append(" def=\"").append(def).append("\">\n<DATA>\n");
        for (String r : rows) b.append(r).append('\n');
        return b.append("</DATA>\n").toString();
    }

    /** Parses a section document into name -> [def, row, row, ...] (top-level sections only). */
    static Map<String, List<String>> parse(String doc) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        int pos = 0;
        while ((pos = doc.indexOf('<', pos)) >= 0) {
            int sp = doc.indexOf(' ', pos), gt = doc.indexOf('>', pos);
            if (sp < 0 || gt < 0 || sp > gt) { pos = gt < 0 ? doc.length() : gt + 1; continue; }
            String name = doc.substring(pos + 1, sp);
            int q1 = doc.indexOf('"', sp), q2 = doc.indexOf('"', q1 + 1);
            int d0 = doc.indexOf("<DATA>", gt), d1 = doc.indexOf("</DATA>", d0);
            List<String> l = new ArrayList<>();
            l.add(doc.substring(q1 + 1, q2));
            for (String r : doc.substring(d0 + 6, d1).split("\n")) if (!r.isBlank()) l.add(r);
            m.put(name, l);
            int end = doc.indexOf("</" + name + ">", d1);
            pos = end < 0 ? d1 + 7 : end + name.length() + 3;
        }
        return m;
    }

    /** Splits a data row into cells the way the client reads it (quoted cells keep no quotes). */
    static List<String> cells(String def, String row) {
        String[] cols = def.split(",");
        List<String> out = new ArrayList<>();
        String v = row;
        for (int i = 0; i < cols.length; i++) {
            if (v.startsWith(",") && i > 0) v = v.substring(1);
            if (cols[i].startsWith("$")) {
                int c = v.indexOf('"', 1);
                out.add(v.substring(1, c));
                v = v.substring(c + 1);
            } else if (i == cols.length - 1) out.add(v);
            else {
                int c = v.indexOf(',');
                out.add(c < 0 ? v : v.substring(0, c));
                v = c < 0 ? "" : v.substring(c);
            }
        }
        return out;
    }

    static int col(String def, String name) {
        String[] cols = def.split(",");
        for (int i = 0; i < cols.length; i++) if (cols[i].replace("$", "").equals(name)) return i;
        return -1;
    }

    static String fmt(double v, int dec) { return String.format(Locale.ROOT, "%." + dec + "f", v); }

    static String ymd(LocalDate d) { return String.format("%02d%02d%02d", d.getYear() % 100, d.getMonthValue(), d.getDayOfMonth()); }

    static String hms(int sec) { return String.format("%02d%02d%02d", sec / 3600, sec / 60 % 60, sec % 60); }

    static int secs(int hhmmss) { return hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100; }

    static int dateInt(LocalDate d) { return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth(); }

    static LocalDate date(int yyyymmdd) { return LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100); }

    /** Client form yymmdd[:hhmmss] or yyyymmdd -> market-local date-time (null when absent or 0). */
    static LocalDateTime parseClientTime(String s) {
        if (s == null || s.isEmpty()) return null;
        String[] p = s.split(":");
        int d = Integer.parseInt(p[0]);
        if (d == 0) return null;
        if (d < 1000000) d += (d / 10000 > 27 ? 19000000 : 20000000);
        int t = p.length > 1 && !p[1].isEmpty() ? Integer.parseInt(p[1]) : 0;
        return date(d).atTime(t / 10000, t / 100 % 100, t % 100);
    }

    // ---------------------------------------------------------------- search

    static String search(Map<String, String> q) {
        String text = q.getOrDefault("search", "").trim().toUpperCase(Locale.ROOT);
        int mode = Integer.parseInt(q.getOrDefault("mode", "2"));
        String mid = q.get("mid"), type = q.get("type");
        List<String> rows = new ArrayList<>();
        for (Inst i : insts.values()) {
            if (mid != null && !mid.isEmpty() && !mid.equals(i.mid)) continue;
            if (type != null && !type.isEmpty() && !type.equals(i.type)) continue;
            boolean hit = false;
            for (String f : new String[] { i.ticker, i.name, i.isin, i.id }) {
                String u = f.toUpperCase(Locale.ROOT);
                hit |= mode == 0 ? u.equals(text) : mode == 1 ? u.startsWith(text) : u.contains(text);
            }
            if (hit) rows.add(i.id + "," + i.ticker + ",\"" + i.name + "\"," + i.mid + "," + i.isin + "," + i.type + ","
                    + i.dec + ",t," + i.m.open() + "," + i.m.close() + ","
                    + i.m.breakStart() + "," + i.m.breakEnd() + "," + i.expdate);
        }
        return section("RESULTS", "stockid,ticker,$stockname,marketid,isin,type,decimals,longintra,opentime,closetime,breakstart,breakend,expdate", rows);
    }

    // ---------------------------------------------------------------- images (print preview, mail)

    static String saveImage(byte[] png) throws IOException {
        Path dir = Files.createDirectories(store.resolve("images"));
        long id = System.currentTimeMillis();
        Files.write(dir.resolve(id + ".png"), png);
        return "applet_img.phtml?id=" + id;
    }

    /** The broker logo named in the list reply: a blank 16x16 image. */
    static void logo(HttpExchange ex) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", b);
        ex.sendResponseHeaders(200, b.size());
        ex.getResponseBody().write(b.toByteArray());
        ex.close();
    }

    static void image(HttpExchange ex, String id) throws IOException {
        Path p = store.resolve("images").resolve(id.replaceAll("\\D", "") + ".png");
        byte[] b = Files.exists(p) ? Files.readAllBytes(p) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    // ---------------------------------------------------------------- quotes

    static LocalDateTime now(Market m) { return LocalDateTime.now(ZoneOffset.UTC).plusHours(m.gmt()); }

    static boolean tradingDay(LocalDate d) { return d.getDayOfWeek().getValue() < 6; }

    /** The trades of one day, seeded by instrument and date, starting from the previous close. */
    static List<Tick> dayTicks(Inst in, LocalDate d, double prevClose) {
        Random r = new Random(new SplittableRandom(Long.parseLong(in.id) * 1_000_003L + dateInt(d)).nextLong());
        Market m = in.m;
        int open = secs(m.open()), close = secs(m.close()), bs = secs(m.breakStart()), be = secs(m.breakEnd());
        int minutes = (close - open) / 60 - (be > bs ? (be - bs) / 60 : 0);
        double tick = Math.pow(10, -in.dec), sig = in.vol / Math.sqrt(minutes);
        double lp = Math.log(prevClose) + in.vol * 0.5 * r.nextGaussian() - 0.01 * Math.log(prevClose / in.p0);
        List<Tick> out = new ArrayList<>();
        for (int s = open; s < close; s += 60) {
            if (be > bs && s >= bs && s < be) continue;
            int n = 1 + r.nextInt(3);
            int[] at = new int[n];
            for (int k = 0; k < n; k++) at[k] = s + r.nextInt(60);
            Arrays.sort(at);
            for (int k = 0; k < n; k++) {
                lp += sig / Math.sqrt(n) * r.nextGaussian();
                double p = Math.max(tick, Math.round(Math.exp(lp) / tick) * tick);
                long v = in.meanVol == 0 ? 0 : Math.max(1, Math.round(in.meanVol / (double) minutes / n * (0.3 + 1.4 * r.nextDouble())));
                out.add(new Tick(at[k], p, v));
            }
        }
        return out;
    }

    static double[] ohlcv(List<Tick> ts) {
        double[] a = { ts.get(0).price(), 0, Double.MAX_VALUE, ts.get(ts.size() - 1).price(), 0 };
        for (Tick t : ts) { a[1] = Math.max(a[1], t.price()); a[2] = Math.min(a[2], t.price()); a[4] += t.vol(); }
        return a;
    }

    /** Daily bars of every whole trading day before the given local date (cached). */
    static synchronized TreeMap<Integer, double[]> pastDays(Inst in, LocalDate before) {
        LocalDate d = in.days.isEmpty() ? START : date(in.days.lastKey()).plusDays(1);
        double prev = in.days.isEmpty() ? in.p0 : in.days.lastEntry().getValue()[3];
        for (; d.isBefore(before); d = d.plusDays(1)) {
            if (!tradingDay(d)) continue;
            double[] a = ohlcv(dayTicks(in, d, prev));
            in.days.put(dateInt(d), a);
            prev = a[3];
        }
        return in.days;
    }

    static double closeBefore(Inst in, LocalDate d) {
        Map.Entry<Integer, double[]> e = pastDays(in, d).lowerEntry(dateInt(d));
        return e == null ? in.p0 : e.getValue()[3];
    }

    /** Ticks of a day up to now (all of them for a past day). */
    static List<Tick> ticksOf(Inst in, LocalDate d) {
        List<Tick> all = dayTicks(in, d, closeBefore(in, d));
        LocalDateTime now = now(in.m);
        if (!d.equals(now.toLocalDate())) return all;
        int s = now.toLocalTime().toSecondOfDay();
        all.removeIf(t -> t.sec() > s);
        return all;
    }

    /** The latest trading day that has trades by now (today once the market opened). */
    static LocalDate lastDay(Inst in) {
        LocalDateTime now = now(in.m);
        LocalDate d = now.toLocalDate();
        if (!tradingDay(d) || now.toLocalTime().toSecondOfDay() < secs(in.m.open()) + 60) d = d.minusDays(1);
        while (!tradingDay(d)) d = d.minusDays(1);
        return d;
    }

    static LocalDate prevDay(LocalDate d) {
        do d = d.minusDays(1); while (!tradingDay(d));
        return d;
    }

    static String tradeRow(Inst in, LocalDate d, Tick t) {
        String p = fmt(t.price(), in.dec);
        return ymd(d) + ":" + hms(t.sec()) + "," + p + "," + p + "," + p + "," + p + "," + p + "," + t.vol();
    }

    static String barRow(Inst in, String dt, double[] a) {
        return dt + "," + fmt(a[0], in.dec) + "," + fmt(a[1], in.dec) + "," + fmt(a[2], in.dec) + "," + fmt(a[3], in.dec) + "," + (long) a[4];
    }

    static final String TRADES_DEF = "datetime,price,open,high,low,close,ivolume";

    static final class Quotes {
        /** applet_trades_push.cgi and applet_data_rt.cgi: one nested STOCK per requested id. */
        static String reply(String script, Map<String, String> q) {
            String mode = q.getOrDefault("mode", "");
            StringBuilder b = new StringBuilder(section("CONFIGURE", "refreshrate", List.of("5")));
            String msg = System.getProperty("stubs.message"); // a server notice (MESSAGE id,mid,$body): the client shows a new id once
            if (msg != null) b.append(section("MESSAGE", "id,mid,$body", List.of("1,0,\"" + msg + "\"")));
            int found = 0;
            for (Map.Entry<String, String> e : q.entrySet()) {
                String k = e.getKey();
                if (!k.matches("id[a-z]?\\d+")) continue;
                String n = k.replaceAll("\\D", ""), kind = k.substring(2, k.length() - n.length());
                String id = e.getValue().split(",")[0];
                Inst in = insts.get(id);
                if (in == null) continue;
                found++;
                LocalDate last = lastDay(in);
                List<Tick> today = ticksOf(in, last);
                double[] cur = today.isEmpty() ? new double[] { 0, 0, 0, 0, 0 } : ohlcv(today);
                double prev = closeBefore(in, last);
                b.append(open("STOCK", "id,prev,sid,last,date,open,high,low,volume", List.of(id + "," + fmt(prev, in.dec) + ","
                        + today.size() + "," + fmt(cur[3], in.dec) + "," + ymd(last) + ":" + hms(today.isEmpty() ? 0 : today.get(today.size() - 1).sec())
                        + "," + fmt(cur[0], in.dec) + "," + fmt(cur[1], in.dec) + "," + fmt(cur[2], in.dec) + "," + (long) cur[4])));
                LocalDateTime from = parseClientTime(q.get("from" + n));
                LocalDateTime fromd = parseClientTime(q.get("fromd" + n));
                List<String> daily = new ArrayList<>();
                boolean refresh = script.equals("applet_data_rt.cgi") && (mode.equals("1") || mode.equals("3"));
                if (!refresh && !kind.equals("b") && (!kind.equals("c") || fromd != null)) {
                    int fromInt = fromd != null ? dateInt(fromd.toLocalDate()) : q.containsKey("fromyear")
                            ? Integer.parseInt(q.get("fromyear")) * 10000 : 0;
                    for (Map.Entry<Integer, double[]> d : pastDays(in, last).tailMap(fromInt).entrySet())
                        daily.add(barRow(in, ymd(date(d.getKey())), d.getValue()));
                }
                if (!today.isEmpty())
                    daily.add(barRow(in, ymd(last) + ":" + hms(today.get(today.size() - 1).sec()), cur));
                b.append(section("QUOTES", "date,open,high,low,close,volume", daily));
                if (script.equals("applet_data_rt.cgi") && !refresh)
                    b.append(section("INTRADAYQUOTES", "datetime,open,high,low,close,ivolume", intraday(in, last, from)));
                List<String> trades = new ArrayList<>();
                if (script.equals("applet_trades_push.cgi") && kind.equals("c") && (q.containsKey("x" + n) || q.containsKey("v" + n))) {
                    boolean byVol = q.containsKey("v" + n);
                    long size = Long.parseLong(q.getOrDefault(byVol ? "v" + n : "x" + n, "1"));
                    int xlast = groups(in, last, size, byVol, trades);
                    b.append(section("XTICKS", "xlast", List.of(String.valueOf(xlast))));
                } else if (kind.equals("c") || refresh || script.equals("applet_trades_push.cgi")) { // the trades script's plain id: tick by tick and the trades windows
                    LocalDate d = from != null ? from.toLocalDate() : last;
                    int s = from != null ? from.toLocalTime().toSecondOfDay() : -1;
                    for (; !d.isAfter(last); d = d.plusDays(1)) {
                        if (!tradingDay(d)) continue;
                        for (Tick t : ticksOf(in, d))
                            if (!d.equals(from == null ? null : from.toLocalDate()) || t.sec() > s) trades.add(tradeRow(in, d, t));
                    }
                }
                b.append(section("TRADES", TRADES_DEF, trades)).append("</STOCK>\n");
            }
            return found == 0 ? error(17, "No data") : b.toString();
        }

        /** 5-minute bars for the last five trading days, hourly bars for twenty days before; bar-end times. */
        static List<String> intraday(Inst in, LocalDate last, LocalDateTime from) {
            List<LocalDate> ds = new ArrayList<>();
            for (LocalDate d = last; ds.size() < 25; d = prevDay(d)) ds.add(0, d);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < ds.size(); i++) {
                LocalDate d = ds.get(i);
                if (from != null && d.isBefore(from.toLocalDate())) continue;
                int step = i >= ds.size() - 5 ? 300 : 3600;
                TreeMap<Integer, List<Tick>> bars = new TreeMap<>();
                for (Tick t : ticksOf(in, d)) bars.computeIfAbsent(t.sec() / step * step + step, x -> new ArrayList<>()).add(t);
                for (Map.Entry<Integer, List<Tick>> e : bars.entrySet())
                    rows.add(barRow(in, ymd(d) + ":" + hms(e.getKey()), ohlcv(e.getValue())));
            }
            return rows;
        }

        /** Bars of N trades (or N volume) over the last three trading days; returns the trades in the last bar. */
        static int groups(Inst in, LocalDate last, long size, boolean byVol, List<String> rows) {
            List<Tick> ts = new ArrayList<>();
            List<LocalDate> ds = new ArrayList<>();
            for (LocalDate d = prevDay(prevDay(last)); !d.isAfter(last); d = d.plusDays(1))
                if (tradingDay(d)) for (Tick t : ticksOf(in, d)) { ts.add(t); ds.add(d); }
            List<Tick> bar = new ArrayList<>();
            long acc = 0;
            for (int i = 0; i < ts.size(); i++) {
                bar.add(ts.get(i));
                acc += byVol ? ts.get(i).vol() : 1;
                if (acc >= size || i == ts.size() - 1 || !ds.get(i + 1).equals(ds.get(i))) {
                    rows.add(ymd(ds.get(i)) + ":" + hms(ts.get(i).sec()) + "," + fmt(ts.get(i).price(), in.dec) + ","
                            + barRow(in, "", ohlcv(bar)).substring(1));
                    if (i < ts.size() - 1) { bar = new ArrayList<>(); acc = 0; }
                }
            }
            return bar.size();
        }

        /**
         * applet_ticks.cgi: the trades of the trading day before "until" (the client prepends them as
         * older), in bars of x trades (mode 0) or of x volume (mode 1, the N-volume scale).
         */
        static String tickPage(Map<String, String> q) {
            Inst in = insts.get(q.get("id"));
            LocalDateTime until = parseClientTime(q.get("until"));
            if (in == null || until == null) return error(17, "No data");
            LocalDate d = prevDay(until.toLocalDate());
            if (d.isBefore(START) || d.isAfter(lastDay(in))) return section("XTICKS", "xlast", List.of("0")) + section("TRADES", TRADES_DEF, List.of());
            long x = Math.max(1, Long.parseLong(q.getOrDefault("x", "1")));
            boolean byVol = q.getOrDefault("mode", "0").equals("1");
            List<String> rows = new ArrayList<>();
            List<Tick> ts = ticksOf(in, d), g = new ArrayList<>();
            long acc = 0;
            for (int i = 0; i < ts.size(); i++) {
                g.add(ts.get(i));
                acc += byVol ? ts.get(i).vol() : 1;
                if (acc >= x || i == ts.size() - 1) {
                    Tick t = g.get(g.size() - 1);
                    rows.add(ymd(d) + ":" + hms(t.sec()) + "," + fmt(t.price(), in.dec) + "," + barRow(in, "", ohlcv(g)).substring(1));
                    if (i < ts.size() - 1) { g = new ArrayList<>(); acc = 0; }
                }
            }
            return section("XTICKS", "xlast", List.of(String.valueOf(acc < x ? g.size() : 0))) + section("TRADES", TRADES_DEF, rows);
        }
    }

    // ---------------------------------------------------------------- lines plug-in

    static final class Lines {
        /** Support/resistance (horizontal) and trend (oblique) lines from the swing points of the last 120 daily bars. */
        static String reply(Map<String, String> q) {
            List<String> rows = new ArrayList<>();
            for (Map.Entry<String, String> e : q.entrySet()) {
                String id = e.getValue(); // the reply's stockid is the id asked for, an instrument id or its ISIN
                Inst in = !e.getKey().matches("id\\d+") ? null : insts.values().stream().filter(i -> i.id.equals(id) || i.isin.equals(id)).findFirst().orElse(null);
                if (in == null) continue;
                List<Map.Entry<Integer, double[]>> bars = new ArrayList<>(pastDays(in, lastDay(in)).entrySet());
                bars = bars.subList(Math.max(0, bars.size() - 120), bars.size());
                double last = bars.get(bars.size() - 1).getValue()[3];
                List<Integer> highs = new ArrayList<>(), lows = new ArrayList<>();
                for (int i = 5; i < bars.size() - 5; i++) {
                    boolean hi = true, lo = true;
                    for (int k = i - 5; k <= i + 5; k++) {
                        hi &= bars.get(k).getValue()[1] <= bars.get(i).getValue()[1];
                        lo &= bars.get(k).getValue()[2] >= bars.get(i).getValue()[2];
                    }
                    if (hi) highs.add(i);
                    if (lo) lows.add(i);
                }
                int lineId = 0;
                for (List<Integer> pts : List.of(highs, lows)) {
                    boolean up = pts == lows;
                    for (int i = pts.size() - 1; i >= 0 && i >= pts.size() - 2; i--) { // horizontal: the last two swings
                        Map.Entry<Integer, double[]> b = bars.get(pts.get(i));
                        String v = fmt(b.getValue()[up ? 2 : 1], in.dec), d1 = ymd(date(b.getKey())) + ":000001";
                        String d2 = ymd(date(bars.get(bars.size() - 1).getKey())) + ":000001";
                        rows.add(id + ",11," + ++lineId + ",0," + d1 + "," + v + "," + d2 + "," + v + "," + (last > Double.parseDouble(v) ? 16 : 17) + ",t,t");
                    }
                    if (pts.size() >= 2) { // oblique: through the last two swings
                        Map.Entry<Integer, double[]> a = bars.get(pts.get(pts.size() - 2)), b = bars.get(pts.get(pts.size() - 1));
                        double va = a.getValue()[up ? 2 : 1], vb = b.getValue()[up ? 2 : 1];
                        rows.add(id + ",11," + ++lineId + ",0," + ymd(date(a.getKey())) + ":000001," + fmt(va, in.dec) + ","
                                + ymd(date(b.getKey())) + ":000001," + fmt(vb, in.dec) + "," + (vb >= va ? 16 : 17) + ",f,t");
                    }
                }
            }
            return section("LINES", "stockid,graphid,lineid,period,datetime1,value1,datetime2,value2,color,extension1,extension2", rows);
        }
    }

    // ---------------------------------------------------------------- list (login) and saved workspace

    static final class Workspace {
        static final Map<String, String> DEFS = Map.of("TEMPLATES", "id,$name,static", "SETTINGS", "tid,id,type,$value",
                "TEMPLATESTOCKS", "tid,num,stockid");

        static Path file(String k) { return store.resolve(k.replaceAll("[^A-Za-z0-9_.-]", "_")).resolve("workspace.txt"); }

        static synchronized Map<String, List<String>> load(String k) throws IOException {
            Path f = file(k);
            return Files.exists(f) ? parse(Files.readString(f)) : new LinkedHashMap<>();
        }

        /** applet_list_new.phtml: markets, futures, plug-ins, brokers and what this key saved. */
        static String list(String k) throws IOException {
            StringBuilder b = new StringBuilder();
            List<String> rows = new ArrayList<>();
            for (Market m : markets.values())
                rows.add(m.id() + ",\"" + m.name() + "\"," + m.currency() + ",t,t," + m.gmt() + "," + m.delay() + "," + m.open() + ","
                        + m.close() + "," + m.breakStart() + "," + m.breakEnd() + "," + (m.derivative() ? "t" : "f") + ",t,1");
            b.append(section("MARKETS", "id,$name,currency,allowed,intraday,gmt,delay,opentime,closetime,breakstart,breakend,derivative,intradaycharts,bbalevel", rows));
            rows = new ArrayList<>();
            for (Inst i : insts.values())
                if (i.type.equals("FUT"))
                    rows.add(i.id + "," + i.ticker + ",\"" + i.name + "\"," + i.dec + "," + i.mid + "," + i.isin + "," + i.m.open() + ","
                            + i.m.close() + ",t," + i.expdate + "," + i.id + ",0,0");
            b.append(section("FUTURES", "stockid,ticker,$name,decimals,marketid,isin,opentime,closetime,longintra,expdate,current_code,next_code,chgtime", rows));
            String plugins = System.getProperty("stubs.plugins", "RalviDor,JalmeLia");
            if (!plugins.isEmpty()) {
                rows = new ArrayList<>();
                for (String p : plugins.split(",")) rows.add(p + ",1");
                b.append(section("PLUGINS", "name,level", rows));
            }
            String port = System.getProperty("stubs.port");
            b.append(section("BROKERS", "url,port,id,$name,imgurl,currency,loginform,useportfolio,usecashhistory,useorderhistory",
                    List.of("http://127.0.0.1," + port + ",VIRTUAL,\"Virtual portfolio\",http://127.0.0.1:" + port + "/broker_logo.png,EUR,f,t,t,t",
                            "http://127.0.0.1," + port + ",DEMO,\"Demo broker\",http://127.0.0.1:" + port + "/broker_logo.png,EUR,t,t,t,t")));
            Map<String, List<String>> ws = load(k);
            List<String> t = ws.get("TEMPLATES");
            if (t != null && t.size() > 1) {
                b.append(open("TEMPLATES", t.get(0), t.subList(1, t.size())));
                List<String> st = ws.getOrDefault("SETTINGS", List.of("tid,id,type,$value"));
                b.append(section("SETTINGS", st.get(0), st.subList(1, st.size())));
                rows = new ArrayList<>();
                List<String> ts = ws.getOrDefault("TEMPLATESTOCKS", List.of(DEFS.get("TEMPLATESTOCKS")));
                for (String r : ts.subList(1, ts.size())) {
                    List<String> c = cells(ts.get(0), r);
                    Inst i = insts.get(c.get(2));
                    if (i != null) rows.add(c.get(0) + "," + c.get(1) + "," + stockRow(i));
                }
                b.append(section("STOCKS", "tid,num," + STOCK_DEF, rows)).append("</TEMPLATES>\n");
            }
            for (String n : List.of("INDICATORS", "BACKTESTS", "LINES", "TEXTS", "OBJECTS", "STUDIES", "ALERTS", "DEFINEDORDERS"))
                if (ws.containsKey(n) && ws.get(n).size() > 1) b.append(section(n, ws.get(n).get(0), ws.get(n).subList(1, ws.get(n).size())));
            List<String> bs = ws.get("BROKERSETTINGS"); // the client posts id and login; the server keeps the order settings (defaults here)
            if (bs != null && bs.size() > 1) {
                rows = new ArrayList<>();
                for (String r : bs.subList(1, bs.size())) {
                    List<String> c = cells(bs.get(0), r);
                    rows.add("\"" + c.get(0) + "\",\"" + c.get(1) + "\"," + String.join(",", Broker.settings.getOrDefault(k + "|" + c.get(0), "0,0,f,f,f,f,f,f,all".split(","))));
                }
                b.append(section("BROKERSETTINGS", "$brokerid,$login,maxamount,maxlots,orderbookvalidation,orderticketvalidation,"
                        + "alertordersvalidation,lineordersvalidation,cancelordersvalidation,closepositionvalidation,orderstateinfo", rows));
            }
            List<String> so = ws.get("SOFTORDERS");
            if (so != null && so.size() > 1) {
                b.append(open("SOFTORDERS", so.get(0), so.subList(1, so.size())));
                rows = new ArrayList<>();
                for (String id : new TreeSet<>(column(so, "stockid"))) if (insts.containsKey(id)) rows.add(stockRow(insts.get(id)));
                b.append(section("STOCKS", STOCK_DEF, rows)).append("</SOFTORDERS>\n");
            }
            return b.toString();
        }

        static List<String> column(List<String> sec, String name) {
            List<String> out = new ArrayList<>();
            int c = col(sec.get(0), name);
            for (String r : sec.subList(1, sec.size())) out.add(cells(sec.get(0), r).get(c));
            return out;
        }

        /** applet_save_new.phtml: merges the posted sections into what this key saved before. */
        static synchronized String save(String k, String data) throws IOException {
            if (data == null) return error(1, "No data");
            Map<String, List<String>> in = parse(data), ws = load(k);
            List<String> t = in.get("TEMPLATES");
            if (t != null) {
                List<String> have = ws.computeIfAbsent("TEMPLATES", x -> new ArrayList<>(List.of(DEFS.get("TEMPLATES"))));
                for (String r : t.subList(1, t.size())) {
                    List<String> c = cells(t.get(0), r);
                    String tid = c.get(col(t.get(0), "id")), name = c.get(col(t.get(0), "name"));
                    have.removeIf(x -> x != have.get(0) && cells(have.get(0), x).get(0).equals(tid));
                    if (!c.get(col(t.get(0), "static")).equals("r")) have.add(tid + ",\"" + name + "\",f"); // "r": the model was deleted (its rows go below)
                    for (String n : List.of("SETTINGS", "TEMPLATESTOCKS")) {
                        List<String> mine = ws.computeIfAbsent(n, x -> new ArrayList<>(List.of(DEFS.get(n))));
                        mine.removeIf(x -> x != mine.get(0) && cells(mine.get(0), x).get(0).equals(tid));
                        List<String> posted = in.getOrDefault(n, List.of(DEFS.get(n)));
                        for (String p : posted.subList(1, posted.size()))
                            if (cells(posted.get(0), p).get(col(posted.get(0), "tid")).equals(tid)) mine.add(p);
                    }
                }
            }
            for (String n : List.of("INDICATORS", "BACKTESTS")) { // rows by id, with action ADD, UPD or DEL
                List<String> p = in.get(n);
                if (p == null || p.size() < 2) continue;
                String def = p.get(0).replaceFirst("^action,", "");
                List<String> mine = ws.computeIfAbsent(n, x -> new ArrayList<>(List.of(def)));
                for (String r : p.subList(1, p.size())) {
                    String action = r.substring(0, r.indexOf(',')), row = r.substring(r.indexOf(',') + 1);
                    String id = cells(def, row).get(col(def, "id"));
                    mine.removeIf(x -> x != mine.get(0) && cells(def, x).get(col(def, "id")).equals(id));
                    if (!action.equals("DEL")) mine.add(row);
                }
            }
            for (String n : List.of("LINES", "TEXTS", "OBJECTS", "STUDIES")) { // the full set of each posted instrument
                List<String> p = in.get(n);
                if (p == null || p.size() < 2) continue;
                List<String> mine = ws.computeIfAbsent(n, x -> new ArrayList<>(List.of(p.get(0))));
                Set<String> ids = new HashSet<>(column(p, "stockid"));
                mine.removeIf(x -> x != mine.get(0) && ids.contains(cells(mine.get(0), x).get(col(mine.get(0), "stockid"))));
                int g = col(p.get(0), "graphid");
                for (String r : p.subList(1, p.size())) if (g < 0 || !cells(p.get(0), r).get(g).equals("-1")) mine.add(r);
            }
            List<String> al = in.get("ALERTS"); // always the full list; a single row with aid -1 means none
            if (al != null) {
                List<String> mine = new ArrayList<>(List.of(al.get(0)));
                for (String r : al.subList(1, al.size())) if (!cells(al.get(0), r).get(col(al.get(0), "aid")).equals("-1")) mine.add(r);
                ws.put("ALERTS", mine);
            }
            for (String n : List.of("SOFTORDERS", "DEFINEDORDERS", "BROKERSETTINGS")) // posted in full while a broker is on
                if (in.containsKey(n) && in.containsKey("DEFINEDORDERS")) ws.put(n, in.get(n));
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, List<String>> e : ws.entrySet())
                out.append(section(e.getKey(), e.getValue().get(0), e.getValue().subList(1, e.getValue().size())));
            Files.createDirectories(file(k).getParent());
            Files.writeString(file(k), out);
            return "OK";
        }
    }

    /** The export script (no name in the client: it posts to the data server's base URL): each exported model, indicator or backtest is kept as posted. */
    static synchronized String exportData(String k, String data) throws IOException {
        Path f = Workspace.file(k).resolveSibling("exports.txt");
        Files.createDirectories(f.getParent());
        Files.writeString(f, data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "OK";
    }

    static final String STOCK_DEF = "stockid,ticker,type,$name,decimals,marketid,isin,opentime,closetime,longintra,breakstart,breakend";

    static String stockRow(Inst i) {
        return i.id + "," + i.ticker + "," + i.type + ",\"" + i.name + "\"," + i.dec + "," + i.mid + "," + i.isin + "," + i.m.open() + ","
                + i.m.close() + ",t," + i.m.breakStart() + "," + i.m.breakEnd();
    }

    // ---------------------------------------------------------------- DEMO / VIRTUAL broker

    static final class Broker {
        static final class Account {
            String id, name, key; double cash = 100000, deposits = 100000; int nextOrder = 1; // cash = deposits + trades
            final Map<String, double[]> positions = new TreeMap<>(); // stockid -> volume, average price
            final List<String[]> orders = new ArrayList<>(); // ORDER_DEF columns
            final List<String> cash_history = new ArrayList<>();
        }
        static final String ORDER_DEF = "orderid,accountid,datetime,untildate,status,direction,qty,stockid,limit,stop,type,$usertype,doneqty,avgprice,convertedprice,tax,$reason,srd";
        static final Map<String, Account> accounts = new ConcurrentHashMap<>(); // broker|login -> account
        static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
        static int nextSession = 1;

        record Session(Account account, BlockingQueue<String> out) {}
        static final Set<Session> cashSent = ConcurrentHashMap.newKeySet(); // the client adds each CASHHISTORY row it gets: once per session

        static final Map<String, String[]> settings = new ConcurrentHashMap<>(); // key|broker -> the BROKERSETTINGS values after brokerid,login
        static final Map<String, Map<String, String>> warned = new ConcurrentHashMap<>(); // session|reqid -> an order held until the user answers its ORDERWARNING

        /** applet_log.cgi: the trading options are kept when sent (maxamount, confirmation, orderstateinfo); other logs are only acknowledged. */
        static String log(Map<String, String> q) {
            String[] v = settings.computeIfAbsent(q.get("key") + "|" + q.get("broker"), x -> "0,0,f,f,f,f,f,f,all".split(","));
            switch (q.getOrDefault("type", "")) {
                case "maxamount": v[0] = q.get("amount"); v[1] = q.get("lots"); break;
                case "confirmation": int i = 2; for (String n : List.of("orderbook", "orderticket", "alertorders", "lineorders", "cancelorders", "closeposition")) v[i++] = q.get(n); break;
                case "orderstateinfo": v[8] = q.get("status"); break;
                default:
            }
            return "OK";
        }

        static String now() { LocalDateTime n = LocalDateTime.now(); return ymd(n.toLocalDate()) + ":" + hms(n.toLocalTime().toSecondOfDay()); }

        /** applet_broker.cgi: the broker stream; each message is its length on a line, then the text. */
        static void stream(HttpExchange ex, Map<String, String> q) throws IOException {
            if (!key.equals(q.get("key"))) { reply(ex, error(3, "Unknown key")); ex.close(); return; }
            String login = q.getOrDefault("login", "").isEmpty() ? "user" : q.get("login");
            Account a = accounts.computeIfAbsent(q.get("broker") + "|" + login, x -> {
                Account n = new Account();
                n.id = (q.get("broker") + login).replaceAll("\\W", "");
                n.name = q.get("broker") + " " + login;
                n.key = q.get("key") + "|" + q.get("broker"); // its trading options in settings
                n.cash_history.add(n.id + ",1," + now() + ",100000,\"Opening balance\"");
                return n;
            });
            Account b = accounts.computeIfAbsent(q.get("broker") + "|" + login + "|2", x -> { // a second account of the login: ACCOUNTS may list several, the user picks one
                Account n = new Account();
                n.id = a.id + "2"; n.name = a.name + " 2"; n.key = a.key;
                n.cash_history.add(n.id + ",1," + now() + ",100000,\"Opening balance\"");
                return n;
            });
            int sid;
            synchronized (Broker.class) { sid = nextSession++; }
            Session s = new Session(a, new LinkedBlockingQueue<>());
            sessions.put(sid, s);
            s.out.add(section("SESSION", "id", List.of(String.valueOf(sid)))); // the client reads ACCOUNTS only in a message without SESSION
            s.out.add(section("ACCOUNTS", "id,currency,$name,moneyportfolio,srd", List.of(a.id + ",EUR,\"" + a.name + "\",f,f", b.id + ",EUR,\"" + b.name + "\",f,f")));
            try {
                ex.sendResponseHeaders(200, 0);
                Writer w = new OutputStreamWriter(ex.getResponseBody(), StandardCharsets.UTF_8);
                while (true) {
                    String m = s.out.poll(3, TimeUnit.SECONDS);
                    if (m == null) {
                        boolean changed = false;
                        for (String[] o : new ArrayList<>(a.orders)) changed |= fill(a, o);
                        m = changed ? state(a, "orders") : "ping";
                    }
                    w.write(m.length() + "\n" + m);
                    w.flush();
                }
            } catch (Exception e) {
                // client gone
            } finally {
                sessions.remove(sid); cashSent.remove(s);
                ex.close();
            }
        }

        static Session session(Map<String, String> q) {
            try { return sessions.get(Integer.parseInt(q.getOrDefault("session", "0"))); } catch (NumberFormatException e) { return null; }
        }

        /** (un)subscribe_account.cgi and applet_account.cgi: the asked data follows on the stream. */
        static String account(String script, Map<String, String> q) {
            Session s = session(q);
            if (s == null) return "FAILED";
            String what = q.getOrDefault("get", "all");
            if (what.equals("all") && !cashSent.add(s)) what = "orders";
            Account a = accounts.values().stream().filter(x -> x.key.equals(s.account.key) && x.id.equals(q.get("accountid"))).findFirst().orElse(s.account); // the asked one
            if (what.equals("statushistory")) s.out.add(statusHistory(a, q.getOrDefault("orderid", "")));
            if (!script.equals("unsubscribe_account.cgi")) s.out.add(state(a, what));
            return "OK";
        }

        /** get=statushistory: the order's states (ProOrderManager.handleStatusHistory): PENDING when placed, then its end state. */
        static synchronized String statusHistory(Account a, String orderid) {
            List<String> rows = new ArrayList<>();
            for (String[] o : a.orders)
                if (o[0].equals(orderid)) {
                    rows.add(o[0] + "," + o[2] + ",PENDING,0,0");
                    if (!o[4].equals("PENDING")) rows.add(o[0] + "," + o[2] + "," + o[4] + "," + o[12] + "," + o[13]);
                }
            return section("STATUSHISTORY", "orderid,datetime,status,doneqty,price", rows);
        }

        static synchronized String state(Account a, String what) {
            StringBuilder b = new StringBuilder(section("ACCOUNT", "id,balance,cover", List.of(a.id + "," + fmt(a.cash - a.deposits, 2) + "," + fmt(a.cash, 2))));
            Set<String> ids = new TreeSet<>(a.positions.keySet());
            for (String[] o : a.orders) ids.add(o[7]);
            List<String> rows = new ArrayList<>();
            for (String id : ids) if (insts.containsKey(id)) rows.add(stockRow(insts.get(id)));
            b.append(section("STOCKS", STOCK_DEF, rows));
            rows = new ArrayList<>();
            for (Map.Entry<String, double[]> p : a.positions.entrySet())
                rows.add(a.id + "," + p.getKey() + ",f," + fmt(p.getValue()[0], 0) + "," + fmt(p.getValue()[1], 4));
            b.append(section("POSITIONS", "accountid,stockid,srd,volume,price", rows));
            rows = new ArrayList<>(); // the fills, sent again with each state (the client keeps one per date, volume and side)
            for (String[] o : a.orders) if (o[4].equals("DONE")) rows.add(a.id + "," + o[2] + "," + o[12] + "," + o[13] + "," + o[14] + "," + o[15] + "," + o[7] + "," + o[5] + "," + o[17]);
            b.append(section("TRANSACTIONS", "accountid,date,volume,entryprice,convertedprice,tax,stockid,direction,srd", rows));
            if (what.equals("cashhistory") || what.equals("all")) // deposits (Account.getCashBalance = balance + these); pushes after orders ("orders") leave it out
                b.append(section("CASHHISTORY", "accountid,transactionid,date,amount,$description", a.cash_history));
            List<String> cur = new ArrayList<>(), past = new ArrayList<>();
            for (String[] o : a.orders) {
                String r = String.join(",", Arrays.copyOfRange(o, 0, 11)) + ",\"" + o[11] + "\"," + String.join(",", Arrays.copyOfRange(o, 12, 16))
                        + ",\"" + o[16] + "\"," + o[17];
                (o[4].equals("PENDING") ? cur : past).add(r);
            }
            String h = a.id.startsWith("VIRTUAL") ? "" : "-"; // VIRTUAL's AccountSynchronizer parses PASTORDERS (CURRENT-ORDERS in the base class)
            b.append(section("CURRENT-ORDERS", ORDER_DEF, cur));
            if (what.equals("pastorders") || what.equals("all") || what.equals("orders") || what.equals("statushistory")) b.append(section("PAST" + h + "ORDERS", ORDER_DEF, past));
            return b.toString();
        }

        static double lastPrice(Inst in) {
            LocalDate d = lastDay(in);
            List<Tick> ts = ticksOf(in, d);
            return ts.isEmpty() ? closeBefore(in, d) : ts.get(ts.size() - 1).price();
        }

        /** Fills a pending order whose condition the last trade meets; true when it changed. */
        static synchronized boolean fill(Account a, String[] o) {
            if (!o[4].equals("PENDING")) return false;
            Inst in = insts.get(o[7]);
            double last = lastPrice(in), qty = Double.parseDouble(o[6]);
            boolean buy = o[5].equals("BUY");
            double lim = o[8].isEmpty() ? 0 : Double.parseDouble(o[8]), stp = o[9].isEmpty() ? 0 : Double.parseDouble(o[9]);
            String type = o[10];
            boolean hit = type.equals("MKT") || type.equals("ATP") || (type.equals("LIM") && (buy ? last <= lim : last >= lim))
                    || (type.startsWith("STP") && (buy ? last >= stp : last <= stp));
            if (!hit) return false;
            if (buy && qty * last > a.cash) { o[4] = "INSUFFICIENT"; o[16] = "Insufficient cash"; return true; }
            double[] p = a.positions.computeIfAbsent(in.id, x -> new double[2]);
            double v = p[0] + (buy ? qty : -qty);
            p[1] = v == 0 ? 0 : (buy == p[0] >= 0) ? (p[0] * p[1] + (buy ? qty : -qty) * last) / v : p[1];
            p[0] = v;
            if (v == 0) a.positions.remove(in.id);
            a.cash += buy ? -qty * last : qty * last;
            o[4] = "DONE"; o[12] = o[6]; o[13] = fmt(last, in.dec); o[14] = o[13];
            return true;
        }

        /** applet_order.cgi: NEW, UPD or DEL of one order; with test=t only the check. Market orders fill at the last trade. */
        static synchronized String order(Map<String, String> q) {
            Session s = session(q);
            if (s == null) return "FAILED";
            if (!key.equals(q.get("key"))) return error(3, "Unknown key");
            Map<String, List<String>> doc = parse(q.getOrDefault("data", ""));
            List<String> ord = doc.get("ORDER");
            if (ord == null || ord.size() < 2) return error(1, "No order");
            Account a = s.account;
            for (String r : ord.subList(1, ord.size())) {
                List<String> c = cells(ord.get(0), r);
                java.util.function.Function<String, String> f = n -> c.get(col(ord.get(0), n));
                String reqid = f.apply("reqid"), action = f.apply("action"), type = f.apply("type");
                Inst in = insts.get(f.apply("stockid"));
                if (action.equals("DEL") || action.equals("UPD")) {
                    String replaced = ""; // UPD is cancel/replace: ORDERID gives the new order's id (ProOrderManager.handleOrderId)
                    for (String[] o : new ArrayList<>(a.orders))
                        if (o[0].equals(f.apply("orderid")) && o[4].equals("PENDING")) {
                            o[4] = "CANCELLED";
                            if (action.equals("UPD")) {
                                String[] n = o.clone(); n[0] = a.id + "-" + a.nextOrder++; n[2] = now(); n[4] = "PENDING";
                                n[6] = f.apply("qty"); n[8] = f.apply("limit"); n[9] = f.apply("stop");
                                a.orders.add(n);
                                fill(a, n);
                                replaced = section("ORDERID", "reqid,orderid,transactime,margin,amount", List.of(reqid + "," + n[0] + "," + n[2] + ",0,0"));
                            }
                        }
                    s.out.add(replaced + state(a, "orders"));
                    continue;
                }
                if (in == null) { s.out.add(section("ORDERERROR", "reqid,$message", List.of(reqid + ",\"Unknown instrument\""))); continue; }
                double last = lastPrice(in);
                double qty = Double.parseDouble(f.apply("qty"));
                boolean buy = f.apply("direction").equals("BUY");
                double max = Double.parseDouble(settings.getOrDefault(a.key, new String[] {"0"})[0]); // maxamount (applet_log.cgi), 0: none
                int lots = Integer.parseInt(settings.getOrDefault(a.key, new String[] {"0", "0"})[1]); // maxlots, for futures
                if (in.type.equals("FUT") && lots > 0 && qty > lots) { s.out.add(section("ORDERERROR", "reqid,$message", List.of(reqid + ",\"Quantity above the maximum lots " + lots + "\""))); continue; }
                if (max > 0 && qty * last > max) { s.out.add(section("ORDERERROR", "reqid,$message", List.of(reqid + ",\"Order value above the maximum amount " + fmt(max, 2) + "\""))); continue; }
                if ("t".equals(q.get("test"))) {
                    boolean ok = !buy || qty * last <= a.cash;
                    s.out.add(section("TESTORDER", "reqid,allowed,$message,price,buypow,untildate",
                            List.of(reqid + "," + (ok ? "t" : "f") + ",\"" + (ok ? "" : "Insufficient cash") + "\"," + fmt(last, in.dec) + "," + fmt(a.cash, 2) + ",-1")));
                    continue;
                }
                if (buy && qty * last > a.cash / 2 && !q.containsKey("warned")) { // held until orderwarningvalidation.cgi answers
                    warned.put(q.get("session") + "|" + reqid, q);
                    s.out.add(section("ORDERWARNING", "reqid,msgid,$message", List.of(reqid + ",halfcash,\"<b>Large order</b><br>This order uses more than half of your cash.\"")));
                    continue;
                }
                String id = a.id + "-" + a.nextOrder++;
                String[] o = { id, a.id, now(), f.apply("untildate"), "PENDING", buy ? "BUY" : "SELL", fmt(qty, 0), in.id,
                        f.apply("limit"), f.apply("stop"), type, f.apply("usertype"), "0", "0", "0", "0", "", f.apply("srd") };
                a.orders.add(o);
                fill(a, o);
                s.out.add(section("ORDERID", "reqid,orderid,transactime,margin,amount", List.of(reqid + "," + id + "," + o[2] + ",0," + fmt(qty * last, 2))) + state(a, "orders"));
            }
            return "OK";
        }

        /** orderwarningvalidation.cgi: value 0 places the held order, any other value refuses it. */
        static synchronized String warning(Map<String, String> q) {
            Map<String, String> held = warned.remove(q.get("session") + "|" + q.get("reqid"));
            Session s = held == null ? null : session(held);
            if (s == null) return "FAILED";
            if (!"0".equals(q.get("value"))) {
                s.out.add(section("ORDERERROR", "reqid,$message", List.of(q.get("reqid") + ",\"Refused after the warning\"")));
                return "OK";
            }
            held.put("warned", "t");
            return order(held);
        }
    }

    // ---------------------------------------------------------------- push

    static final Map<String, Set<String>> pushSubs = new ConcurrentHashMap<>(); // ckey -> ids

    static final class Push {
        static String init(Map<String, String> q) throws Exception {
            String c = q.getOrDefault("ckey", "");
            return pushSubs.containsKey(c) && md5(key + PUSH_SALT + c).equals(q.get("vkey")) ? "OK" : error(3, "Bad push session");
        }

        static String subscribe(Map<String, String> q) {
            Set<String> ids = pushSubs.get(q.getOrDefault("ckey", ""));
            if (ids == null) return error(3, "Unknown push session");
            StringBuilder b = new StringBuilder();
            for (String l : q.getOrDefault("data", "").split("\n")) {
                if (l.isBlank()) continue;
                String id = l.substring(1).split(" ")[0];
                if (l.startsWith("D")) { ids.remove(id); b.append(l).append(" OK\n"); }
                else { ids.add(id); b.append(l.trim()).append(l.trim().indexOf(' ') < 0 ? " 1" : "").append(" OK\n"); }
            }
            return b.toString();
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static void le(ByteArrayOutputStream o, long v, int n) { for (int i = 0; i < n; i++) o.write((int) (v >> (8 * i)) & 0xFF); }

    static byte[] frame(ByteArrayOutputStream body) {
        byte[] b = body.toByteArray();
        for (int i = 0; i < Math.min(b.length, PUSH_SALT.length()); i++) b[i] ^= (byte) PUSH_SALT.charAt(i);
        byte[] f = new byte[b.length + 1];
        f[0] = (byte) b.length;
        System.arraycopy(b, 0, f, 1, b.length);
        return f;
    }

    /** The order book of an instrument with volume: five bid (0x41) and five ask (0x42) levels around its last price. */
    static void book(OutputStream out, Inst in) throws IOException {
        LocalDate d = lastDay(in);
        List<Tick> ts = ticksOf(in, d);
        double last = ts.isEmpty() ? closeBefore(in, d) : ts.get(ts.size() - 1).price(), tick = Math.pow(10, -in.dec);
        Random r = new Random(Long.parseLong(in.id) * 31 + System.currentTimeMillis() / 1000);
        for (int side = 0x41; side <= 0x42; side++)
            for (int level = 1; level <= 5; level++) {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(side); le(o, Long.parseLong(in.id), 3); o.write(0xF0 | level); // orders, quantity, price, time
                le(o, 1 + r.nextInt(9), 3);
                le(o, Math.round((last + (side == 0x41 ? -level : level) * tick) / tick), 4);
                le(o, Integer.parseInt(hms(now(in.m).toLocalTime().toSecondOfDay())), 4);
                le(o, Math.max(1, in.meanVol / 1000) * (1 + r.nextInt(10)), 4);
                out.write(frame(o));
            }
    }

    /** The push stream: OK + session id, then trade (0x20) and day-statistics (0x45) frames as trades happen, the book of each instrument with volume and a ping (0x50) each second. */
    static void pushStream(HttpExchange ex) throws IOException {
        String ckey = UUID.randomUUID().toString().replace("-", "");
        Set<String> ids = ConcurrentHashMap.newKeySet();
        pushSubs.put(ckey, ids);
        Map<String, Integer> sent = new HashMap<>(); // id -> seconds of the last trade sent
        try {
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(("OK\n" + ckey).getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (true) {
                for (String id : ids) {
                    Inst in = insts.get(id);
                    if (in == null) continue;
                    if (in.meanVol > 0) book(out, in);
                    LocalDate last = lastDay(in);
                    if (!last.equals(now(in.m).toLocalDate())) continue;
                    List<Tick> ts = ticksOf(in, last);
                    int from = sent.getOrDefault(id, now(in.m).toLocalTime().toSecondOfDay() - 1);
                    long scale = (long) Math.pow(10, in.dec);
                    boolean first = !sent.containsKey(id), traded = false;
                    for (int serial = 1; serial <= ts.size(); serial++) {
                        Tick t = ts.get(serial - 1);
                        if (t.sec() <= from) continue;
                        traded = true;
                        ByteArrayOutputStream o = new ByteArrayOutputStream();
                        o.write(0x20); le(o, Integer.parseInt(hms(t.sec())), 3); le(o, serial, 2); le(o, Long.parseLong(id), 3);
                        le(o, Math.round(t.price() * scale), 4); le(o, t.vol(), 4);
                        out.write(frame(o));
                        sent.put(id, t.sec());
                    }
                    sent.putIfAbsent(id, from);
                    if (!ts.isEmpty() && (first || traded)) {
                        double[] a = ohlcv(ts);
                        ByteArrayOutputStream o = new ByteArrayOutputStream();
                        o.write(0x45); le(o, Long.parseLong(id), 3); o.write(0x7F);
                        for (int i = 0; i < 4; i++) le(o, Math.round(a[i] * scale), 4);
                        le(o, Math.round(closeBefore(in, last) * scale), 4); le(o, (long) a[4], 4);
                        out.write(frame(o));
                    }
                }
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(0x50); le(o, Integer.parseInt(hms(LocalTime.now(ZoneOffset.UTC).toSecondOfDay())), 3);
                out.write(frame(o));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // client gone
        } finally {
            pushSubs.remove(ckey);
            ex.close();
        }
    }
}
