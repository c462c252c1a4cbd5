// Stand-in for the app's own business server (not in this repository): answers the app's requests
// from the data file /server/data.json, keeps favourites and counters in memory, computes
// distances, free counts and statuses, and serves the files under /server/files/.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Routes: POST /api/logic {"logic":NAME,"param":{...}}, POST /collection/mark and /unmark,
 * /publicUser/getPlateArea, /message/unread, /banner/getBannerApp, /statistics/service/timesplus,
 * and GET /resource/&lt;path&gt; for the files. Requests are handled one at a time on the
 * server's own thread.
 */
public class BusinessServer {

    private static final double EARTH_RADIUS = 6371000.0;

    private final HttpServer mServer;
    private final JSONObject mData;
    private final Map<String, JSONObject> mLots = new LinkedHashMap<>();
    private final Set<String> mFavorites = new LinkedHashSet<>();
    private final Map<String, Integer> mBannerClicks = new HashMap<>();
    // Keyed by "type sta_date".
    private final Map<String, Integer> mStatistics = new HashMap<>();

    public BusinessServer(int port) throws IOException {
        try (InputStream in = BusinessServer.class.getResourceAsStream("/server/data.json")) {
            mData = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        }
        JSONArray lots = mData.getJSONArray("lots");
        for (int i = 0; i < lots.size(); i++) {
            JSONObject lot = lots.getJSONObject(i);
            mLots.put(lot.getString("id"), lot);
        }
        mFavorites.addAll(mData.getJSONArray("favorites").toJavaList(String.class));

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BusinessServer server = new BusinessServer(port);
        server.start();
        System.out.println("Business server on http://localhost:" + server.getPort());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/resource/")) {
            serveFile(ex, path.substring("/resource/".length()));
            return;
        }
        JSONObject body;
        try {
            body = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) {
            body = new JSONObject();
        }
        JSONObject reply;
        switch (path) {
            case "/api/logic":
                reply = logic(body.getString("logic"), param(body));
                break;
            case "/collection/mark":
            case "/collection/unmark":
                reply = mark(body.getString("parking_lot_id"), path.endsWith("/mark"));
                break;
            case "/publicUser/getPlateArea":
                reply = plateArea(body);
                break;
            case "/message/unread":
                reply = ok();
                reply.put("data", mData.getIntValue("unread"));
                break;
            case "/banner/getBannerApp":
                reply = banners(body);
                break;
            case "/statistics/service/timesplus":
                mStatistics.merge(body.getString("type") + " " + body.getString("sta_date"), 1, Integer::sum);
                reply = ok();
                break;
            default:
                sendJson(ex, 404, fail());
                return;
        }
        sendJson(ex, 200, reply);
    }

    private JSONObject logic(String name, JSONObject param) {
        switch (name == null ? "" : name) {
            case "getParkLotByDistanceV2":
                return parkLotsByDistance(param);
            case "getParkingLotDetailByApp":
                return lotSpaces(param.getString("id"));
            case "getParkLotByDistanceOne":
                return lotRemark(param.getString("parking_lot_id"), "usePark");
            case "getParkLotByDistanceImportOnce":
                return lotRemark(param.getString("parking_lot_id"), "importPark");
            case "getParkLotByDistanceThirdOnce":
                return lotRemark(param.getString("parking_lot_id"), "thirdPark");
            case "confirmCollectionByUser": {
                String id = param.getString("parking_lot_id");
                if (!mLots.containsKey(id)) {
                    return fail();
                }
                JSONObject row = new JSONObject();
                row.put("favorite", mFavorites.contains(id));
                return sql(rows(row));
            }
            case "getCollectionParkingLotList":
                return favoriteLots();
            case "getOrderNumByUserV1":
                return orderCount(param.getJSONArray("plate_nos"));
            case "updateClicksApp": {
                String id = param.getString("id");
                if (findBanner(id) == null) {
                    return fail();
                }
                mBannerClicks.merge(id, 1, Integer::sum);
                return ok();
            }
            case "getUserParkCar":
                return sql(mData.getJSONArray("regular_lots"));
            case "getParkingOrderByApp":
                return ongoingOrders();
            case "getNavInfoByAppEfzV1":
                return navInfo();
            case "getBindPlateNoByUid":
                return sql(mData.getJSONArray("plates"));
            case "getClintNavApp": {
                JSONObject app = new JSONObject();
                app.put("app", mData.getJSONArray("client_nav_app"));
                JSONObject inner = new JSONObject();
                inner.put("value", app);
                JSONObject row = new JSONObject();
                row.put("value", inner);
                return sql(rows(row));
            }
            case "getUserUnsenseByapp":
                return sql(mData.getJSONArray("unsense"));
            default:
                return fail();
        }
    }

    /**
     * Lots within param.distance metres of late_latitude/late_longitude whose name matches
     * parking_lot_name, nearest to my_latitude/my_longitude first.
     */
    private JSONObject parkLotsByDistance(JSONObject param) {
        int range = param.getIntValue("distance");
        double lateLat = param.getDoubleValue("late_latitude");
        double lateLng = param.getDoubleValue("late_longitude");
        double myLat = param.getDoubleValue("my_latitude");
        double myLng = param.getDoubleValue("my_longitude");
        String name = param.getString("parking_lot_name");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject lot : mLots.values()) {
            double lat = lot.getDoubleValue("latitude");
            double lng = lot.getDoubleValue("longitude");
            if (distance(lateLat, lateLng, lat, lng) > range
                    || !nameMatches(lot.getString("name"), name)) {
                continue;
            }
            JSONObject m = new JSONObject(true);
            m.put("type", lot.getString("type"));
            m.put("parking_lot_id", lot.getString("id"));
            m.put("parking_lot_name_str", lot.getString("name"));
            m.put("longitude", lot.getString("longitude"));
            m.put("latitude", lot.getString("latitude"));
            m.put("label", lot.getJSONArray("label"));
            m.put("strategy_id", lot.getString("strategy_id"));
            m.put("reference", lot.getString("reference"));
            m.put("billing_strategy_name_str", lot.getString("billing_strategy_name_str"));
            m.put("attach", lot.getJSONArray("attach"));
            m.put("start_time", lot.getString("start_time"));
            m.put("end_time", lot.getString("end_time"));
            putCounts(m, lot);
            double meters = distance(myLat, myLng, lat, lng);
            m.put("distance", formatDistance(meters));
            m.put("distance_raw", Math.round(meters * 10) / 10.0);
            m.put("park_type", lot.getString("park_type"));
            found.add(m);
        }
        found.sort((a, b) -> Double.compare(a.getDoubleValue("distance_raw"), b.getDoubleValue("distance_raw")));
        JSONArray data = new JSONArray();
        data.addAll(found);
        return sql(data);
    }

    private JSONObject lotSpaces(String id) {
        JSONArray data = new JSONArray();
        JSONObject lot = mLots.get(id);
        if (lot != null) {
            JSONArray spaces = lot.getJSONArray("spaces");
            for (int i = 0; i < spaces.size(); i++) {
                JSONObject space = new JSONObject(true);
                space.putAll(spaces.getJSONObject(i));
                space.put("parking_lot_id", id);
                data.add(space);
            }
        }
        return sql(data);
    }

    /**
     * The lot's remark, when the lot is of the park type this logic serves; else no rows.
     */
    private JSONObject lotRemark(String id, String parkType) {
        JSONArray data = new JSONArray();
        JSONObject lot = mLots.get(id);
        if (lot != null && parkType.equals(lot.getString("park_type"))) {
            JSONObject row = new JSONObject(true);
            row.put("parking_lot_id", id);
            row.put("parking_lot_name_str", lot.getString("name"));
            row.put("remark", lot.getString("remark"));
            data.add(row);
        }
        return sql(data);
    }

    private JSONObject favoriteLots() {
        JSONArray data = new JSONArray();
        for (String id : mFavorites) {
            JSONObject lot = mLots.get(id);
            JSONObject row = new JSONObject(true);
            row.put("id", id);
            row.put("name", lot.getString("name"));
            row.put("start_time", lot.getString("start_time"));
            row.put("end_time", lot.getString("end_time"));
            row.put("park_type", lot.getString("park_type"));
            putCounts(row, lot);
            row.put("latitude", lot.getDoubleValue("latitude"));
            row.put("longitude", lot.getDoubleValue("longitude"));
            data.add(row);
        }
        return sql(data);
    }

    private JSONObject mark(String id, boolean favorite) {
        if (!mLots.containsKey(id)) {
            return fail();
        }
        if (favorite) {
            mFavorites.add(id);
        } else {
            mFavorites.remove(id);
        }
        return ok();
    }

    /**
     * Number of ongoing orders whose plate is among plateNos.
     */
    private JSONObject orderCount(JSONArray plateNos) {
        int count = 0;
        JSONArray orders = mData.getJSONArray("orders");
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if ("ongoing".equals(order.getString("status")) && plateNos != null
                    && plateNos.contains(order.getString("plate_no"))) {
                count++;
            }
        }
        JSONObject row = new JSONObject();
        row.put("count", count);
        return sql(rows(row));
    }

    private JSONObject ongoingOrders() {
        JSONArray data = new JSONArray();
        JSONArray orders = mData.getJSONArray("orders");
        for (int i = 0; i < orders.size(); i++) {
            if ("ongoing".equals(orders.getJSONObject(i).getString("status"))) {
                data.add(orders.getJSONObject(i));
            }
        }
        return sql(data);
    }

    /**
     * sql[0] holds the wallet balance, sql[1] the user's plates.
     */
    private JSONObject navInfo() {
        JSONObject balance = new JSONObject();
        balance.put("balance", mData.getString("balance"));
        JSONArray plates = new JSONArray();
        JSONArray bound = mData.getJSONArray("plates");
        for (int i = 0; i < bound.size(); i++) {
            JSONObject row = new JSONObject();
            row.put("plate_no", bound.getJSONObject(i).getString("plate_no"));
            plates.add(row);
        }
        return sql(rows(balance), plates);
    }

    /**
     * The plate areas of the asked province and city.
     */
    private JSONObject plateArea(JSONObject body) {
        JSONArray data = new JSONArray();
        JSONArray areas = mData.getJSONArray("plate_areas");
        for (int i = 0; i < areas.size(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (area.getString("province").equals(body.getString("province"))
                    && area.getString("city").equals(body.getString("city"))) {
                data.add(area);
            }
        }
        return sql(data);
    }

    /**
     * Banners of the asked types whose region, where the banner names one, is the asked region.
     */
    private JSONObject banners(JSONObject body) {
        JSONArray types = body.getJSONArray("banner_type");
        JSONArray data = new JSONArray();
        JSONArray banners = mData.getJSONArray("banners");
        for (int i = 0; i < banners.size(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if (types == null || !types.contains(banner.getString("banner_type"))) {
                continue;
            }
            boolean inRegion = true;
            for (String key : new String[]{"province", "city", "district"}) {
                String value = banner.getString(key);
                if (value != null && !value.equals(body.getString(key))) {
                    inRegion = false;
                }
            }
            if (inRegion) {
                data.add(banner);
            }
        }
        JSONObject reply = ok();
        reply.put("data", data);
        return reply;
    }

    private JSONObject findBanner(String id) {
        JSONArray banners = mData.getJSONArray("banners");
        for (int i = 0; i < banners.size(); i++) {
            if (banners.getJSONObject(i).getString("id").equals(id)) {
                return banners.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Adds the lot's total, free and occupied space counts and the status they give.
     */
    private static void putCounts(JSONObject row, JSONObject lot) {
        JSONArray spaces = lot.getJSONArray("spaces");
        int total = spaces.size();
        int occupied = 0;
        for (int i = 0; i < total; i++) {
            if (spaces.getJSONObject(i).getBooleanValue("occupied")) {
                occupied++;
            }
        }
        int free = total - occupied;
        row.put("enable_space", total);
        row.put("enable_empty_space", free);
        row.put("enable_occupy_space", occupied);
        row.put("parking_space_status", status(free, total));
    }

    /**
     * "full" with no free space, "enough" with at least half free, "crowded" with at least a fifth
     * free, else "almost_full".
     */
    private static String status(int free, int total) {
        if (free == 0) {
            return "full";
        } else if (free * 2 >= total) {
            return "enough";
        } else if (free * 5 >= total) {
            return "crowded";
        }
        return "almost_full";
    }

    /**
     * No pattern or one without % matches names containing it; % in a pattern stands for any run
     * of characters, as in SQL LIKE, so "%%" matches every name.
     */
    private static boolean nameMatches(String name, String pattern) {
        if (pattern == null || pattern.indexOf('%') < 0) {
            return pattern == null || name.contains(pattern);
        }
        String[] parts = pattern.split("%", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(name).matches();
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    // "850m" below a kilometre, else "1.3km".
    private static String formatDistance(double meters) {
        if (meters < 1000) {
            return (int) meters + "m";
        }
        return String.format(Locale.ROOT, "%.1fkm", meters / 1000);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        URL url = BusinessServer.class.getResource("/server/files/" + path);
        if (path.isEmpty() || url == null || !isFile(url)) {
            sendJson(ex, 404, fail());
            return;
        }
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = readAll(in);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(path));
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Folders on the class path are not files.
    private static boolean isFile(URL url) {
        if (!"file".equals(url.getProtocol())) {
            return true;
        }
        try {
            return new File(url.toURI()).isFile();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "apk":
                return "application/vnd.android.package-archive";
            case "json":
                return "application/json; charset=utf-8";
            default:
                return "application/octet-stream";
        }
    }

    private static JSONObject param(JSONObject body) {
        JSONObject param = body.getJSONObject("param");
        return param == null ? new JSONObject() : param;
    }

    private static JSONArray rows(JSONObject row) {
        JSONArray data = new JSONArray();
        data.add(row);
        return data;
    }

    // {"success":true,"sql":[{"data":rows0},{"data":rows1},...]}
    private static JSONObject sql(JSONArray... datas) {
        JSONArray sql = new JSONArray();
        for (JSONArray data : datas) {
            JSONObject entry = new JSONObject();
            entry.put("data", data);
            sql.add(entry);
        }
        JSONObject reply = ok();
        reply.put("sql", sql);
        return reply;
    }

    private static JSONObject ok() {
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        return reply;
    }

    private static JSONObject fail() {
        JSONObject reply = new JSONObject(true);
        reply.put("success", false);
        return reply;
    }

    // Nulls are written out ("remark":null), as the app's parsing expects them.
    private static void sendJson(HttpExchange ex, int code, JSONObject reply) throws IOException {
        byte[] bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
