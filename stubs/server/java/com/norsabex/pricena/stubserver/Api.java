// Stand-in replacement for the app's backend (not the real service): the endpoints of PricenaApi.
package com.norsabex.pricena.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static com.norsabex.pricena.stubserver.Json.arr;
import static com.norsabex.pricena.stubserver.Json.num;
import static com.norsabex.pricena.stubserver.Json.obj;
import static com.norsabex.pricena.stubserver.Json.statusMsg;

/**
 * One handler per path of PricenaApi (81 methods, 80 paths), answering from the catalog and the
 * state. Paths are matched without the "{cc}/{lang}/" prefix, case-insensitively and without a
 * trailing slash. Request parameters (query, form and multipart text parts) are merged.
 */
final class Api {

    /** A parsed request. */
    static final class Req {
        /**
         * Country and language context of the call; handlers read its cc, lang and base, and pick
         * English or Arabic text through its t(en, ar) and ar().
         */
        final Catalog.Ctx ctx;
        /**
         * Endpoint path without the country and language prefix. handle lower-cases it only for
         * the lookup, so the path as sent, with its case, appears in the per-call counter and in
         * the 404 message.
         */
        final String path;
        /**
         * Merged parameters; p, p0 and i read only from this map, so a value is found the same way
         * whether it came in the query or the form.
         */
        final Map<String, String> params;
        /**
         * Cookies by name. Of these, only SESSION is read, by user() and logout().
         */
        final Map<String, String> cookies;
        /**
         * Uploaded file parts by part name; vision is the only handler that reads them.
         */
        final Map<String, byte[]> files;
        /**
         * Set-Cookie values filled by signIn and logout during the handler. The list starts empty
         * for each request, and the code that sends the answer has to take them from here.
         */
        final List<String> setCookies = new ArrayList<>();

        /**
         * Keeps the given maps as they are, with no copy, so a handler sees exactly what the
         * parser built.
         */
        Req(Catalog.Ctx ctx, String path, Map<String, String> params, Map<String, String> cookies, Map<String, byte[]> files) {
            this.ctx = ctx;
            this.path = path;
            this.params = params;
            this.cookies = cookies;
            this.files = files;
        }

        /** The first of the keys that has a non-blank value, or null. */
        String p(String... keys) {
            // Keys are tried in the order given, so the first one has priority: p("pid",
            // "productID") takes pid when both are sent and productID only when pid is missing or
            // blank.
            return Catalog.first(params, keys);
        }

        /**
         * Turns a missing or blank parameter into "", so callers can concatenate or compare it
         * with no null check. For example, a call without "pid" gives "" here, where p gives null.
         */
        String p0(String key) {
            String v = p(key);
            return v == null ? "" : v;
        }

        /**
         * Parses through double, so a decimal value is cut toward zero: "2.9" gives 2 and "-1.5"
         * gives -1. A value too large for int is clamped by the cast to Integer.MAX_VALUE, and
         * "NaN" gives 0. A missing or unparseable value gives def.
         */
        int i(String key, int def) {
            try {
                String v = p(key);
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An answer: status code plus JSON, or any other body. */
    static final class Resp {
        /**
         * HTTP status of the answer. Only unknown endpoints and unauthorized() set a code other
         * than 200; handlers that return statusMsg(400, …) still go out as 200.
         */
        final int code;
        /**
         * Content-Type header value sent with the body.
         */
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        /**
         * Serialises the element with Gson's compact toString and encodes it as UTF-8, which
         * matches the charset named in the content type.
         */
        static Resp json(int code, JsonElement e) {
            return new Resp(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Page size for offset-based lists (history, favourites, alerts) and for the user's own
     * reviews.
     */
    private static final int PAGE_32 = 32;
    /**
     * Cards per page of flat search results; pageNumber 2 covers indices 40 to 59.
     */
    private static final int SEARCH_PAGE = 20;
    /**
     * Published store reviews per page in reviewsPage.
     */
    private static final int REVIEWS_PAGE = 20;
    /**
     * Home product groups per page; empty groups are dropped before paging, so only non-empty
     * groups are counted.
     */
    private static final int GROUPS_PER_PAGE = 3;

    private final Catalog cat;
    /**
     * Mutable state shared by all calls (tokens, users, favourites, alerts, reviews, counters).
     * handle's callers hold its lock, so handlers change it with no further locking.
     */
    private final State st;
    /**
     * Handlers keyed by lower-cased path. A handler's result is either a Resp, sent as is, or
     * anything Json.el can turn into JSON, sent with status 200.
     */
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    /** The Android version settings/version reports (the app's own is 4.3.1), and whether updating is forced. */
    String androidVersion = "4.3.1";
    /**
     * Both fields are read each time settings/version is called, so a change takes effect on the
     * next call. Forced is sent as "1" or "0".
     */
    boolean androidForced;

    /**
     * Registers one handler per path. Since on() lower-cases the key, registering two paths that
     * differ only in case would leave only the second.
     */
    Api(Catalog catalog, State state) {
        this.cat = catalog;
        this.st = state;
        // bootstrap and settings
        on("settings/getToken", this::getToken);
        // Only the Android entry follows the fields above; the iOS version and its flag are fixed.
        on("settings/version", r -> obj("android", obj("Version", androidVersion, "Forced", androidForced ? "1" : "0"), "ios", obj("Version", "4.3.1", "Forced", "0")));
        on("settings/config", this::config);
        on("settings/countries", this::countries);
        on("settings/changecountry", this::changeCountry);
        on("settings/ChangeLanguage", this::changeLanguage);
        on("settings/registerPushToken", this::registerPush);
        on("settings/unregisterPushToken", this::unregisterPush);
        // Enable and disable share push(), which also stores a ptoken when one is sent.
        on("settings/enablePushToken", r -> push(r, true));
        on("settings/disablePushToken", r -> push(r, false));
        // Sends pid and sid back as they came, empty when missing, without decoding anything.
        on("settings/DecryptStrings", r -> obj("pid", r.p0("pid"), "sid", r.p0("sid")));
        // home
        on("sliders/mainandads", this::banners);
        on("sliders/getHomepageProductsSlidersWithAds", this::homeGroups);
        on("stores/list", this::storesList);
        // latest stops after 10 promotions; list has no cap in practice, because Integer.MAX_VALUE
        // is never reached.
        on("offers/latest", r -> offers(r, 10));
        on("offers/list", r -> offers(r, Integer.MAX_VALUE));
        on("categories/list", r -> cat.categoryTree(r.ctx, cat.roots));
        // Ad impressions and clicks are only counted under the ad id and answered with a 200
        // status message.
        on("homepageSliderAds/Imp", r -> logged(r, "ad-impression:" + r.p0("id")));
        on("homepageSliderAds/clk", r -> logged(r, "ad-click:" + r.p0("id")));
        // search
        on("search/list", this::search);
        on("search/build_filters", r -> cat.filters(r.ctx, Catalog.Query.from(r.params), r.p("storesNames")));
        on("search/GetSearchSuggestions", this::suggestions);
        on("search/SearchInternationalStores", this::internationalSearch);
        on("search/Favorites", this::favouriteStatuses);
        on("search/getVisionResponse", this::vision);
        // product page
        on("products/get", this::product);
        on("products/Details2", this::details2);
        on("products/Images", r -> withProduct(r, p -> images(p)));
        // Both property endpoints give the same untranslated specs from the catalog.
        on("products/Properties", r -> withProduct(r, p -> cat.specs(r.ctx, p)));
        on("products/getPropertiesTranslation", r -> withProduct(r, p -> cat.specs(r.ctx, p)));
        on("products/TranslateDescription", this::translateDescription);
        on("products/RelatedProductsWithAds", r -> withProduct(r, p -> related(r.ctx, p)));
        on("products/Summary", this::summary);
        // The price graph is built up to today's date on each call.
        on("products/Graph", r -> withProduct(r, p -> cat.graph(p, r.ctx.cc, State.today())));
        on("products/StoresOptions", this::storesOptions);
        on("products/getInterProductsV2", this::interProducts);
        on("products/LogProductView", this::logProductView);
        on("products/GetFavAlert", this::favAlert);
        // store exits
        on("products/goToStore", this::goToStore);
        on("products/validate", r -> logged(r, "validate:" + r.p0("store") + ":" + r.p0("pid")));
        on("products/logCall", this::logCall);
        // stores and reviews
        on("stores/view", this::storeView);
        on("stores/reviews", this::storeReviewsPage);
        on("reviews/isReviewedThisMonth", this::isReviewedThisMonth);
        on("reviews/submit", this::submitReview);
        on("user/profile/reviews", this::myReviews);
        on("user/profile/deleteReview", this::deleteReview);
        // history, favourites, alerts
        on("history/list", this::historyList);
        on("history/remove", this::historyRemove);
        on("history/clear", this::historyClear);
        on("favorites/list", this::favouritesList);
        on("favorites/add", r -> favourite(r, true));
        on("favorites/remove", r -> favourite(r, false));
        on("favorites/clear", this::favouritesClear);
        on("products/Subscribe", this::subscribe);
        on("alerts/list", this::alertsList);
        on("alerts/remove", this::alertRemove);
        on("alerts/clear", this::alertsClear);
        // feed
        on("user/feed/list", this::feedList);
        on("user/feed/MarkRead", this::feedMarkRead);
        on("user/feed/delete", this::feedDelete);
        on("user/feed/settings", this::feedSettings);
        on("user/feed/updateSettings", this::feedUpdateSetting);
        // barcode
        on("barcode/product", this::barcodeProduct);
        on("barcode/international", this::barcodeInternational);
        on("barcode/local", this::barcodeLocal);
        on("barcode/getScans", this::scans);
        on("barcode/deleteUserBarcodeScans", this::deleteScans);
        // account
        on("user/login/submit", this::login);
        on("user/login/AfterSocialLoginV2", this::socialLogin);
        on("user/registration/submit", this::register);
        on("user/profile/get", this::profile);
        on("user/status/isActive", this::isActive);
        on("user/profile/update", this::updateProfile);
        on("user/profile/updatePassword", this::changePassword);
        on("user/profile/sendActivationEmail", this::sendActivation);
        on("user/recovery/forgot", this::forgotPassword);
        on("user/logout", this::logout);
        on("ratings/CheckForReviewPrompt", this::reviewPrompt);
        on("ratings/LogDeviceResponse", this::logRate);
    }

    /**
     * Locale.ROOT keeps the lower-casing independent of the server's default locale; in some
     * locales 'I' would lower-case to a dotless i and no key with an 'i' would match.
     */
    private void on(String path, Function<Req, Object> handler) {
        routes.put(path.toLowerCase(Locale.ROOT), handler);
    }

    /**
     * Counts distinct lower-cased paths, so two methods of the API that share a path count once.
     */
    int routeCount() {
        return routes.size();
    }

    /** Answers one API call; the caller holds the state lock. */
    Resp handle(Req r) {
        // An unknown path is answered with a real HTTP 404 and is not counted.
        Function<Req, Object> h = routes.get(r.path.toLowerCase(Locale.ROOT));
        if (h == null) {
            return Resp.json(404, statusMsg(404, "Unknown endpoint " + r.path));
        }
        // The count happens before the handler runs, so calls that then throw are counted too. The
        // key uses the path as sent, so the same endpoint in different letter cases is counted
        // under separate keys.
        st.count("call:" + r.path);
        Object out = h.apply(r);
        // Anything other than a Resp goes out as HTTP 200. Error results built with statusMsg
        // carry their code only in the JSON body.
        return out instanceof Resp ? (Resp) out : Resp.json(200, Json.el(out));
    }

    // ---------------------------------------------------------------- who is calling

    private State.TokenRec token(Req r) {
        // The record is used with no null check, so calls with no token share whatever record
        // st.token gives for a null key.
        State.TokenRec t = st.token(r.p("token"));
        // A record seen without a country takes the country and language of this call once. Later
        // calls don't change them; only changeCountry and changeLanguage do.
        if (t.country == null) {
            t.country = r.ctx.cc;
            t.lang = r.ctx.lang;
        }
        return t;
    }

    /** The device id: the request's vendorID/vendor/deviceID, else the one its token was seen with. */
    private String device(Req r) {
        State.TokenRec t = token(r);
        // vendorID wins over vendor, which wins over deviceID. The first id seen for a token is
        // stored on it and is not replaced when a later call sends another id, though that call
        // still gets its own id back.
        String v = r.p("vendorID", "vendor", "deviceID");
        if (v != null) {
            if (t.device == null) {
                t.device = v;
            }
            return v;
        }
        // Without any id in the call, the token's stored device is used, else a key made from the
        // token: token "abc" gives "t:abc". scans and deleteScans also accept that form.
        return t.device != null ? t.device : "t:" + t.token;
    }

    /** The signed-in user: bound to the token, else named by the SESSION cookie. */
    private State.User user(Req r) {
        State.TokenRec t = token(r);
        // A user bound to the token wins over the cookie. The containsKey check means a binding to
        // a user no longer in st.users falls through to the cookie.
        if (t.userId != null && st.users.containsKey(t.userId)) {
            return st.users.get(t.userId);
        }
        String sid = r.cookies.get("SESSION");
        String uid = sid == null ? null : st.sessions.get(sid);
        if (uid != null && st.users.containsKey(uid)) {
            // The binding is skipped for an empty token, so a cookie-only sign-in doesn't bind the
            // shared empty-token record, and later calls without a token still need the cookie.
            if (!t.token.isEmpty()) {
                t.userId = uid;
            }
            return st.users.get(uid);
        }
        return null;
    }

    /** Who owns favourites and alerts: the user when signed in, else the device. */
    private String owner(Req r) {
        State.User u = user(r);
        // The prefixes keep user ids and device ids apart: user 7 owns "u:7" and device X owns
        // "d:X". After sign-in the owner changes from the device key to the user key.
        return u != null ? "u:" + u.id : "d:" + device(r);
    }

    /**
     * The only handler answer with a real HTTP status other than 200. It is used by every endpoint
     * that needs a signed-in user.
     */
    private static Resp unauthorized() {
        return Resp.json(401, statusMsg(401, "Please sign in"));
    }

    /**
     * Counts the event and answers with an empty 200 status message.
     */
    private Object logged(Req r, String what) {
        st.count(what);
        return statusMsg(200, "");
    }

    private Catalog.Product productOf(Req r) {
        Catalog.Product p = null;
        // "0" counts as no id. Of a comma list only the first id is looked up: "12,34" gives
        // product 12.
        String pid = r.p("pid", "productID", "ProductID");
        if (pid != null && !"0".equals(pid)) {
            p = cat.product(pid.split(",")[0]);
        }
        // An unknown or missing id falls back to the slug, and that lookup can also give null.
        if (p == null) {
            p = cat.productBySlug(r.p("slug"));
        }
        return p;
    }

    private Object withProduct(Req r, Function<Catalog.Product, Object> f) {
        Catalog.Product p = productOf(r);
        // A missing product gives an empty JSON array, not an error status.
        return p == null ? new JsonArray() : f.apply(p);
    }

    // ---------------------------------------------------------------- bootstrap

    private Object getToken(Req r) {
        // Issues a new token on every call and fixes its country and language from this call's
        // context at once.
        String t = st.newId();
        State.TokenRec rec = st.token(t);
        rec.country = r.ctx.cc;
        rec.lang = r.ctx.lang;
        st.count("token");
        return obj("token", t);
    }

    private Object config(Req r) {
        JsonArray out = new JsonArray();
        for (Catalog.Country c : cat.countries) {
            // Lists every catalog country, whatever country the call is for; only imgHomeUrl comes
            // from the call's context. Search index names are built as "pricena_" plus the country
            // code.
            out.add(obj("countryCode", c.code, "country", c.name_en, "country_ar", c.name_ar, "currency", c.currency_en,
                    "currency_ar", c.currency_ar, "city", c.city_en, "city_ar", c.city_ar, "default_city", c.default_city_en,
                    "default_city_ar", c.default_city_ar, "imgHomeUrl", r.ctx.imgHome(), "enable_barcode", c.barcode_enabled ? "1" : "0",
                    "ESServer_Index", "pricena_" + c.code, "ESServer_AUTH", "stub:stub", "disqusShortName", ""));
        }
        return out;
    }

    private Object countries(Req r) {
        JsonArray out = new JsonArray();
        for (Catalog.Country c : cat.countries) {
            out.add(obj("countryCode", c.code, "country", c.name_en, "country_ar", c.name_ar));
        }
        return out;
    }

    private Object changeCountry(Req r) {
        State.TokenRec t = token(r);
        String to = r.p("new");
        // The "new" parameter must name a known catalog country. Only the token record changes;
        // this call's own context stays as it was.
        if (to == null || cat.country(to) == null) {
            return statusMsg(400, "Unknown country");
        }
        t.country = to;
        return statusMsg(200, "");
    }

    private Object changeLanguage(Req r) {
        // The language comes from the call's context, not from a parameter.
        token(r).lang = r.ctx.lang;
        return statusMsg(200, "");
    }

    private Object registerPush(Req r) {
        State.TokenRec t = token(r);
        String p = r.p("ptoken");
        // A sent ptoken wins, then the one already stored. Only when neither exists is a new
        // server-side one made, as "srv-" plus a new id.
        t.ptoken = p != null ? p : (t.ptoken != null ? t.ptoken : "srv-" + st.newId());
        t.pushEnabled = true;
        return obj("success", 1, "token", t.token, "ptoken", t.ptoken);
    }

    private Object unregisterPush(Req r) {
        State.TokenRec t = token(r);
        // Clears the push token as well as the flag, unlike disablePushToken, which keeps it.
        t.ptoken = null;
        t.pushEnabled = false;
        return obj("success", 1, "token", t.token, "ptoken", "");
    }

    private Object push(Req r, boolean enabled) {
        State.TokenRec t = token(r);
        // The stored ptoken is replaced only when the call sends one, so enabling without a ptoken
        // keeps the old one.
        if (r.p("ptoken") != null) {
            t.ptoken = r.p("ptoken");
        }
        t.pushEnabled = enabled;
        return statusMsg(200, "");
    }

    // ---------------------------------------------------------------- home

    private JsonObject params(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], Json.el(kv[i + 1]));
            }
        }
        return o;
    }

    private Object banners(Req r) {
        Catalog.Ctx c = r.ctx;
        JsonArray out = new JsonArray();
        for (Catalog.Banner b : cat.banners) {
            // Only banners of the call's country are listed.
            if (!c.cc.equals(b.country)) {
                continue;
            }
            JsonObject p;
            Catalog.Product prod = cat.product(b.pid);
            // The target is chosen by the first case that applies: a product still in the catalog,
            // then a category, then an offer, then a keyword. A banner whose product is gone falls
            // through to the next case.
            if (prod != null) {
                p = params("pid", prod.id, "slug", prod.slug, "searchTitle", cat.name(c, prod));
            } else if (b.category != null) {
                p = params("selectedCatid", b.category, "categoryName", cat.catName(c, cat.cat(b.category)),
                        "searchTitle", c.t(b.title_en, b.title_ar), "browsingCategory", true);
            } else if (b.offer != null) {
                p = params("offer", b.offer, "searchTitle", c.t(b.title_en, b.title_ar), "browsingOffers", true);
            } else {
                p = params("keyword", b.keyword, "searchTitle", c.t(b.title_en, b.title_ar));
            }
            out.add(obj("ImagePath", b.image, "params", p, "URL", ""));
        }
        return out;
    }

    private Object homeGroups(Req r) {
        Catalog.Ctx c = r.ctx;
        int page = Math.max(0, r.i("page", 0));
        List<JsonObject> groups = new ArrayList<>();
        for (Catalog.HomeGroup g : cat.homeGroups) {
            // Each group stores its query as parameters, run through the same filter and sort as
            // search, so the group matches what the app shows when the user opens it.
            Catalog.Query q = Catalog.Query.from(g.query);
            List<Catalog.Product> ps = cat.filter(c, q, "");
            cat.sort(c, ps, q, st.activity);
            if (ps.isEmpty()) {
                continue;
            }
            JsonArray cards = new JsonArray();
            // Each group shows at most its first 10 sorted products.
            for (Catalog.Product p : ps.subList(0, Math.min(10, ps.size()))) {
                JsonObject card = cat.card(c, p);
                // A special "1" query shows the product's trend percentage as a drop; an offer
                // query repeats the card's OfferText as the header.
                if ("1".equals(q.special)) {
                    String[] t = cat.trend(p, c.cc);
                    card.addProperty("header", "-" + t[1] + "%");
                } else if (q.offer != null) {
                    card.addProperty("header", card.get("OfferText").getAsString());
                }
                cards.add(card);
            }
            // The group's params are its stored query plus a searchTitle, and a categoryName when
            // the query names a category; the app sends these back to open the full list.
            JsonObject sp = Json.obj();
            for (Map.Entry<String, String> e : g.query.entrySet()) {
                sp.addProperty(e.getKey(), e.getValue());
            }
            sp.addProperty("searchTitle", c.t(g.name_en, g.name_ar));
            if (q.catId != null) {
                sp.addProperty("categoryName", c.t(g.name_en, g.name_ar));
            }
            groups.add(obj("name", c.t(g.name_en, g.name_ar), "title", c.t(g.name_en, g.name_ar), "type", "products",
                    "order", g.order, "id", g.id, "ads", false, "products", cards, "params", sp));
        }
        JsonArray out = new JsonArray();
        // Pages count only the non-empty groups: page 1 with 7 of them gives groups 3, 4 and 5,
        // and page 3 gives nothing. A negative page was clamped to 0 above.
        for (int i = page * GROUPS_PER_PAGE; i < Math.min(groups.size(), (page + 1) * GROUPS_PER_PAGE); i++) {
            out.add(groups.get(i));
        }
        return out;
    }

    /** [score, count] over the published reviews of a store. */
    private double[] storeScore(String storeId) {
        double sum = 0;
        int n = 0;
        for (State.Review rv : st.reviews) {
            if (rv.storeId.equals(storeId) && rv.statusCode == 2) {
                sum += rv.score;
                n++;
            }
        }
        return new double[]{n == 0 ? 0 : Math.round(sum * 10 / n) / 10.0, n};
    }

    private Object storesList(Req r) {
        Catalog.Ctx c = r.ctx;
        JsonArray out = new JsonArray();
        for (Catalog.Store s : cat.storesIn(c.cc)) {
            double[] score = storeScore(s.id);
            // Name2 carries the store's name in the other language from the one of the call.
            out.add(obj("StoreID", s.id, "Name", c.t(s.name_en, s.name_ar), "Name2", c.ar() ? s.name_en : s.name_ar,
                    "StoreLogo", s.logo, "URL", c.base + "store/" + s.id + "/", "ReviewScore", score[0], "NumberOfReviews", (int) score[1],
                    "IsActive", s.active ? "1" : "0", "DeliveryInfo", c.t(s.delivery_en, s.delivery_ar), "ShippingCost", s.shipping,
                    "PaymentMethods", c.t(s.payment_en, s.payment_ar)));
        }
        return out;
    }

    private JsonObject storeOffer(Catalog.Ctx c, Catalog.Promotion p) {
        // Looks up the store of the promotion and combines its name and logo with the promotion's
        // text, id, type and date.
        Catalog.Store s = cat.store(p.store);
        return obj("Name", c.t(s.name_en, s.name_ar), "OfferText", c.t(p.text_en, p.text_ar), "OfferID", p.id, "Logo", s.logo,
                "OfferType", p.type, "StoreID", s.id, "Date", p.date);
    }

    private Object offers(Req r, int limit) {
        JsonArray out = new JsonArray();
        for (Catalog.Promotion p : cat.promotionsIn(r.ctx.cc)) {
            // The limit is checked before each add, so a limit of 10 gives at most 10 offers.
            if (out.size() >= limit) {
                break;
            }
            out.add(storeOffer(r.ctx, p));
        }
        return out;
    }

    // ---------------------------------------------------------------- search

    private Object search(Req r) {
        Catalog.Ctx c = r.ctx;
        Catalog.Query q = Catalog.Query.from(r.params);
        // total counts all matches; results hold only the requested page, with pageNumber starting
        // at 0 and negative values clamped.
        List<Catalog.Product> ps = cat.filter(c, q, "");
        cat.sort(c, ps, q, st.activity);
        int page = Math.max(0, r.i("pageNumber", 0));
        JsonArray results = new JsonArray();
        for (int i = page * SEARCH_PAGE; i < Math.min(ps.size(), (page + 1) * SEARCH_PAGE); i++) {
            // Local results carry no ProductSlug: the app takes a result with one for an
            // international store's offer (FoundProductsAdapter).
            JsonObject card = cat.card(c, ps.get(i));
            card.remove("ProductSlug");
            results.add(card);
        }
        // A grouped answer is built from the whole sorted list, not from the page, so pageNumber
        // doesn't limit it.
        JsonArray grouped = groupsOf(c, q, ps, r.p("viewMode"));
        // Only page 0 counts the keyword, so paging through results adds nothing more, and
        // keywords that differ only in case share one counter.
        if (q.keyword != null && page == 0) {
            st.count("search:" + q.keyword.toLowerCase(Locale.ROOT));
        }
        StringBuilder share = new StringBuilder(c.base + c.cc + "/" + c.lang + "/share/search?");
        // Parameters are sorted by key, skipping token, ts and empty values, so the same search
        // gives the same link. For example, {token: "x", keyword: "tv"} gives
        // ".../share/search?keyword=tv".
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(r.params).entrySet()) {
            if (!e.getKey().equals("token") && !e.getKey().equals("ts") && !e.getValue().isEmpty()) {
                share.append(e.getKey()).append('=').append(urlEncode(e.getValue())).append('&');
            }
        }
        // Dropping the last character removes the trailing '&', or the '?' when no parameter was
        // kept.
        if (grouped != null) {
            return obj("results", grouped, "sponsoredProducts", new JsonArray(), "total", String.valueOf(ps.size()), "groups", 1,
                    "shareUrl", share.substring(0, share.length() - 1), "internationalProductsCount", 0, "pageNumber", page);
        }
        // internationalProductsCount stays 0 here: the app shows that many trailing rows under an
        // "international stores" header, and appends international offers (and sets the count)
        // itself only after a keyword search found nothing (search/SearchInternationalStores).
        return obj("results", results, "sponsoredProducts", new JsonArray(), "total", String.valueOf(ps.size()), "groups", 0,
                "shareUrl", share.substring(0, share.length() - 1), "internationalProductsCount", 0, "pageNumber", page);
    }

    /**
     * Browsing a category that has sub-categories, with nothing else asked, is answered in groups:
     * one per sub-category holding products, each card naming its group (CategoryName, Subcatid2)
     * and a CategoryURL with vm=1, which the app sends back as viewMode=1 for the flat list.
     * Anything else (or viewMode=1) gives null: a flat answer.
     */
    private JsonArray groupsOf(Catalog.Ctx c, Catalog.Query q, List<Catalog.Product> ps, String viewMode) {
        // Answers in groups only when the browsed category has children and no other filter,
        // keyword, price bound, store, brand, property or view mode 1 is given; hiding
        // out-of-stock items also forces the flat answer.
        Catalog.Cat browsed = q.catId == null ? null : cat.cat(q.catId);
        if (browsed == null || browsed.children.isEmpty() || "1".equals(viewMode) || q.keyword != null || q.refine != null
                || q.model != null || q.offer != null || q.special != null || !q.brands.isEmpty() || !q.stores.isEmpty()
                || !q.props.isEmpty() || q.minPrice > 0 || q.maxPrice > 0 || !q.showOutOfStock) {
            return null;
        }
        JsonArray groups = new JsonArray();
        for (Catalog.Cat sub : browsed.children) {
            JsonArray cards = new JsonArray();
            for (Catalog.Product p : ps) {
                // Cards follow the order of the sorted list, at most 10 per sub-category. A
                // product counts for a sub-category when it sits at or below it.
                if (cards.size() < 10 && cat.isAncestorOrSelf(sub.id, p.category)) {
                    JsonObject card = cat.card(c, p);
                    card.addProperty("CategoryName", cat.catName(c, sub));
                    card.addProperty("Subcatid2", sub.id);
                    card.addProperty("CategoryURL", c.base + c.cc + "/" + c.lang + "/" + sub.slug + "?vm=1");
                    cards.add(card);
                }
            }
            // Sub-categories with no cards are left out; when none has any, the answer is an empty
            // array, which still takes the grouped branch in search.
            if (cards.size() > 0) {
                groups.add(cards);
            }
        }
        return groups;
    }

    /**
     * Form encoding: a space becomes "+" and "a&b" becomes "a%26b". Java must always support
     * UTF-8, so the exception can't occur.
     */
    static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object suggestions(Req r) {
        String kw = r.p0("keyword");
        // No correction is tried for an empty keyword.
        String fixed = kw.isEmpty() ? null : cat.correct(kw);
        if (fixed != null) {
            Catalog.Query q = new Catalog.Query();
            q.keyword = fixed;
            // A correction is offered only when it finds at least one product in the call's
            // country; otherwise the answer says there are no suggestions.
            if (!cat.filter(r.ctx, q, "").isEmpty()) {
                return obj("suggestions", true, "suggestedKeyword", fixed, "formatedSuggestedKeyword", "<b><i>" + fixed + "</i></b>",
                        "old_keyword", kw);
            }
        }
        return obj("suggestions", false, "suggestedKeyword", "", "formatedSuggestedKeyword", "", "old_keyword", kw);
    }

    /** Offers of international stores in the country for products matching a keyword. */
    private List<Catalog.Offer> internationalMatches(Catalog.Ctx c, String keyword, double min, double max) {
        List<Catalog.Offer> out = new ArrayList<>();
        for (Catalog.Product p : cat.products) {
            if (cat.score(p, keyword) == 0) {
                continue;
            }
            for (Catalog.Offer o : cat.agg(p, c.cc).intl) {
                // A bound of zero or below means no bound: min 100 with max 0 keeps offers priced
                // 100 or more.
                if ((min <= 0 || o.price >= min) && (max <= 0 || o.price <= max)) {
                    out.add(o);
                }
            }
        }
        // Cheapest first. List.sort is stable, so offers with equal prices keep the catalog order.
        out.sort((a, b) -> Double.compare(a.price, b.price));
        return out;
    }

    private Object internationalSearch(Req r) {
        JsonArray out = new JsonArray();
        String kw = r.p("keyword");
        // Without a keyword the answer is an empty array.
        if (kw != null) {
            for (Catalog.Offer o : internationalMatches(r.ctx, kw, Catalog.parse(r.p("minprice")), Catalog.parse(r.p("maxprice")))) {
                out.add(cat.internationalCard(r.ctx, o));
            }
        }
        return out;
    }

    private Object favouriteStatuses(Req r) {
        // getOrDefault with a fresh map stores nothing, so asking about favourites creates no
        // entry for the owner.
        Map<String, Long> fav = st.favourites.getOrDefault(owner(r), new LinkedHashMap<>());
        JsonArray out = new JsonArray();
        // Gives back the favourited ids among those asked for, in the order asked.
        for (String pid : Catalog.csv(r.p("pids"))) {
            if (fav.containsKey(pid)) {
                out.add(pid);
            }
        }
        return out;
    }

    /** Category groups of some products, as the sliders of barcode and image search answers. */
    private JsonArray categoryGroups(Catalog.Ctx c, List<Catalog.Product> ps) {
        // LinkedHashMap keeps categories in the order their first product appears, and "order"
        // counts from "1".
        Map<String, JsonArray> byCat = new LinkedHashMap<>();
        for (Catalog.Product p : ps) {
            byCat.computeIfAbsent(p.category, k -> new JsonArray()).add(cat.card(c, p));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCat.entrySet()) {
            String name = cat.catName(c, cat.cat(e.getKey()));
            out.add(obj("name", name, "title", name, "type", "category", "order", String.valueOf(out.size() + 1), "id", e.getKey(),
                    "ads", false, "products", e.getValue(),
                    "params", params("selectedCatid", e.getKey(), "categoryName", name, "searchTitle", name)));
        }
        return out;
    }

    /**
     * international cards come only from the products in ps, not from the related list.
     */
    private JsonObject productsAnswer(Catalog.Ctx c, List<Catalog.Product> ps, List<Catalog.Product> related) {
        JsonArray products = new JsonArray();
        JsonArray inter = new JsonArray();
        for (Catalog.Product p : ps) {
            products.add(cat.card(c, p));
            for (Catalog.Offer o : cat.agg(p, c.cc).intl) {
                inter.add(cat.internationalCard(c, o));
            }
        }
        return obj("products", products, "interProducts", inter, "sliders", categoryGroups(c, related));
    }

    private Object vision(Req r) {
        st.count("vision");
        // The "image" part is preferred, else the first uploaded file in map order.
        byte[] upload = r.files.get("image");
        if (upload == null && !r.files.isEmpty()) {
            upload = r.files.values().iterator().next();
        }
        BufferedImage img = upload == null ? null : Images.decode(upload);
        // No upload, or bytes that don't decode as an image, give no matches and so empty products
        // and sliders.
        List<Catalog.Product> found = img == null ? Collections.<Catalog.Product>emptyList() : cat.similarTo(img, r.ctx.cc);
        if (found.size() > 10) {
            found = found.subList(0, 10);
        }
        List<Catalog.Product> related = new ArrayList<>();
        for (Catalog.Product p : cat.products) {
            for (Catalog.Product f : found) {
                // Related products share a category with any match, aren't matches themselves and
                // have some offer in the country; each is added once.
                if (p.category.equals(f.category) && !found.contains(p) && !related.contains(p) && cat.agg(p, r.ctx.cc).any()) {
                    related.add(p);
                }
            }
        }
        List<Catalog.Product> sliders = new ArrayList<>(found);
        sliders.addAll(related);
        return productsAnswer(r.ctx, found, sliders);
    }

    // ---------------------------------------------------------------- product page

    private void viewed(Req r, Catalog.Product p) {
        String d = device(r);
        // Removing before putting moves an already viewed product to the end of insertion order,
        // so newestFirst lists it first again.
        LinkedHashMap<String, Long> h = st.history.computeIfAbsent(d, k -> new LinkedHashMap<>());
        h.remove(p.id);
        h.put(p.id, System.currentTimeMillis());
    }

    private Object product(Req r) {
        Catalog.Ctx c = r.ctx;
        Catalog.Product p = productOf(r);
        if (p == null) {
            return statusMsg(404, c.ar() ? "المنتج غير موجود" : "Product not found");
        }
        // A product page records history only when vendorID is sent; LogProductView records it in
        // the other cases.
        if (r.p("vendorID") != null) {
            viewed(r, p);
        }
        Catalog.Agg a = cat.agg(p, c.cc);
        String owner = owner(r);
        State.Alert alert = alertOf(owner, p.id, c.cc);
        JsonArray videos = new JsonArray();
        if (p.video != null) {
            // The video thumbnail is built under the image host as videos/<id>.png.
            videos.add(obj("name", cat.name(c, p), "img", c.imgHome() + "/videos/" + p.video + ".png", "id", p.video));
        }
        // noProductIDSent is 1 whenever pid is missing or "0", even when the product was found by
        // productID or slug.
        return obj("productHeader", cat.productHeader(c, p), "images", images(p), "videoDetails", videos,
                "productDetails", cat.onlineRows(c, a.online), "productDetailsUsed", cat.onlineRows(c, a.used),
                "productDetailsOffline", cat.offlineRows(c, a.offline), "productsVariations", cat.variations(c, p),
                "productsModelVariations", cat.modelVariations(c, p), "ratingsDetails", ratingSources(c, p),
                "productPriceSummary", cat.summary(c, p), "productIDs", p.id,
                "isFavoriteProduct", st.favourites.getOrDefault(owner, new LinkedHashMap<>()).containsKey(p.id) ? 1 : 0,
                "isAlertProduct", alert != null ? 1 : 0, "isAlertGUID", alert != null ? alert.guid : "",
                "isAlertPrice", alert != null ? alert.threshold : 0, "product_currency", c.currency(),
                "minPriceUsed", a.usedMin, "minPrice", a.min, "maxPrice", a.max, "product_has_price", a.min > 0 ? 1 : 0,
                "minPriceStore", a.minStore == null ? "" : c.t(a.minStore.name_en, a.minStore.name_ar), "showInsightsAndAlerts", 1,
                "isActiveProduct", a.any() ? 1 : 0, "availablestores", a.availableStores, "storeCount", a.storeCount,
                "usedStoreCount", a.usedStoreCount, "noProductIDSent", "0".equals(r.p0("pid")) || r.p("pid") == null ? 1 : 0,
                "review", c.t(p.review_en, p.review_ar), "translateDescription", false);
    }

    private JsonArray ratingSources(Catalog.Ctx c, Catalog.Product p) {
        JsonArray out = new JsonArray();
        // A null list of rating sources is treated as empty; IDs run from "1" in list order.
        for (Map<String, String> m : p.rating_sources == null ? Collections.<Map<String, String>>emptyList() : p.rating_sources) {
            out.add(obj("ID", String.valueOf(out.size() + 1), "title", c.t(m.get("title_en"), m.get("title_ar")), "url", m.get("url"),
                    "srcname", m.get("srcname"), "score", m.get("score"), "total", m.get("total"),
                    "excerpt", c.t(m.get("excerpt_en"), m.get("excerpt_ar")), "srclogo", m.get("srclogo")));
        }
        return out;
    }

    private JsonArray images(Catalog.Product p) {
        JsonArray out = new JsonArray();
        for (String i : cat.productImages(p)) {
            out.add(obj("Image", i));
        }
        return out;
    }

    private Object details2(Req r) {
        Catalog.Ctx c = r.ctx;
        List<Catalog.Product> ps = new ArrayList<>();
        // Unknown ids are skipped, and the remaining products are aggregated together into one set
        // of rows and prices.
        for (String id : Catalog.csv(r.p("pids"))) {
            Catalog.Product p = cat.product(id);
            if (p != null) {
                ps.add(p);
            }
        }
        Catalog.Agg a = cat.agg(ps, c.cc);
        return obj("online", cat.onlineRows(c, a.online), "used", cat.onlineRows(c, a.used), "offline", cat.offlineRows(c, a.offline),
                "minPrice", a.min, "maxPrice", a.max, "minPriceUsed", a.usedMin, "product_has_price", a.min > 0 ? 1 : 0,
                "minPriceStore", a.minStore == null ? "" : c.t(a.minStore.name_en, a.minStore.name_ar));
    }

    private Object translateDescription(Req r) {
        Catalog.Product p = productOf(r);
        // Nothing is translated: the product's description is given in the call's language, or the
        // desc parameter comes back as sent when no product is found.
        return obj("description", p == null ? r.p0("desc") : r.ctx.t(p.desc_en, p.desc_ar));
    }

    private JsonArray related(Catalog.Ctx c, Catalog.Product p) {
        List<Catalog.Product> sameCat = new ArrayList<>();
        List<Catalog.Product> sameBrand = new ArrayList<>();
        for (Catalog.Product q : cat.products) {
            // Skips the product itself and anything not in stock in the country.
            if (q == p || !cat.agg(q, c.cc).inStock()) {
                continue;
            }
            // A product of the same category never also lands in the brand list, because of the
            // else.
            if (q.category.equals(p.category)) {
                sameCat.add(q);
            } else if (q.brand.equals(p.brand)) {
                sameBrand.add(q);
            }
        }
        double ref = cat.agg(p, c.cc).shownPrice();
        // Same-category products are sorted by how close their shown price is to this product's:
        // reference 100 with 90, 130 and 105 gives 105, 90, 130. The brand list keeps catalog
        // order.
        sameCat.sort((a, b) -> Double.compare(Math.abs(cat.agg(a, c.cc).shownPrice() - ref), Math.abs(cat.agg(b, c.cc).shownPrice() - ref)));
        JsonArray out = new JsonArray();
        Catalog.Cat k = cat.cat(p.category);
        if (!sameCat.isEmpty()) {
            String title = c.ar() ? "منتجات مشابهة" : "Similar products";
            out.add(obj("name", title, "title", title, "type", "related", "order", "1", "id", "related-" + p.id, "ads", false,
                    "products", cards(c, sameCat),
                    "params", params("selectedCatid", p.category, "categoryName", cat.catName(c, k), "searchTitle", cat.catName(c, k))));
        }
        if (!sameBrand.isEmpty()) {
            String title = (c.ar() ? "المزيد من " : "More from ") + cat.brandName(c, p);
            out.add(obj("name", title, "title", title, "type", "brand", "order", "2", "id", "brand-" + p.id, "ads", false,
                    "products", cards(c, sameBrand), "params", params("brands", p.brand, "searchTitle", title, "browsingBrand", true)));
        }
        return out;
    }

    private JsonArray cards(Catalog.Ctx c, List<Catalog.Product> ps) {
        JsonArray out = new JsonArray();
        for (Catalog.Product p : ps) {
            JsonObject card = cat.card(c, p);
            // Marks each card as a related item.
            card.addProperty("related", true);
            out.add(card);
        }
        return out;
    }

    private Object summary(Req r) {
        Catalog.Product p = productOf(r);
        String named = r.p("productName");
        // The productName fallback tries it as an id, then as an English name ignoring case, an
        // exact Arabic name or a slug. The loop doesn't stop, so the last match in the catalog
        // wins.
        if (p == null && named != null) {
            p = cat.product(named);
            if (p == null) {
                for (Catalog.Product q : cat.products) {
                    if (q.name_en.equalsIgnoreCase(named) || q.name_ar.equals(named) || q.slug.equals(named)) {
                        p = q;
                    }
                }
            }
        }
        return p == null ? new JsonArray() : cat.summary(r.ctx, p);
    }

    private Object storesOptions(Req r) {
        Catalog.Ctx c = r.ctx;
        String type = r.p0("type").toLowerCase(Locale.ROOT);
        // pid is added to the pids list, and the set drops duplicates while keeping order.
        Set<String> pids = new LinkedHashSet<>(Catalog.csv(r.p("pids")));
        if (r.p("pid") != null) {
            pids.add(r.p("pid"));
        }
        List<Catalog.Product> ps = new ArrayList<>();
        for (String id : pids) {
            if (cat.product(id) != null) {
                ps.add(cat.product(id));
            }
        }
        Catalog.Agg a = cat.agg(ps, c.cc);
        String sid = r.p("sid");
        String bid = "offline".equals(type) ? r.p("bid") : null;
        // type "used" or "offline" chooses its list, and anything else, including no type, gives
        // online offers. The branch filter applies only to offline calls.
        List<Catalog.Offer> src = "used".equals(type) ? a.used : "offline".equals(type) ? a.offline : a.online;
        JsonArray out = new JsonArray();
        for (Catalog.Offer o : src) {
            // offline: the offers at that branch; otherwise all listings of that store
            if (bid != null ? !bid.equals(o.branch) : sid != null && !sid.equals(o.store)) {
                continue;
            }
            JsonObject row = cat.onlineStore(c, o, 0, false);
            // Offline rows take the branch's name as ProductStoreName and add its id.
            if (o.branch != null) {
                Catalog.Branch b = cat.branch(o.branch);
                row.addProperty("ProductStoreName", c.t(b.name_en, b.name_ar));
                row.addProperty("Branchid", b.id);
            }
            out.add(row);
        }
        return out;
    }

    private Object interProducts(Req r) {
        Catalog.Ctx c = r.ctx;
        List<Catalog.Offer> found = new ArrayList<>();
        // A known productID gives that product's international offers; otherwise productName is
        // searched as a keyword with the minPrice and maxPrice bounds.
        Catalog.Product p = cat.product(r.p("productID"));
        if (p != null) {
            found.addAll(cat.agg(p, c.cc).intl);
        } else if (r.p("productName") != null) {
            found.addAll(internationalMatches(c, r.p("productName"), Catalog.parse(r.p("minPrice")), Catalog.parse(r.p("maxPrice"))));
        }
        Map<String, JsonArray> byStore = new LinkedHashMap<>();
        for (Catalog.Offer o : found) {
            // Offers are grouped by store in the order each store first appears.
            byStore.computeIfAbsent(o.store, k -> new JsonArray()).add(cat.internationalStore(c, o));
        }
        return Json.arrOf(byStore.values());
    }

    private Object logProductView(Req r) {
        Catalog.Product p = productOf(r);
        if (p != null) {
            viewed(r, p);
            // Both history and touch need a product, but the rating-prompt count grows on every
            // call, with or without one.
            st.touch(p.id);
        }
        st.promptEvents.merge(device(r), 1, Integer::sum);
        return statusMsg(200, "");
    }

    /**
     * Returns the first alert matching owner, product and country, so alerts are kept apart per
     * country.
     */
    private State.Alert alertOf(String owner, String pid, String cc) {
        for (State.Alert a : st.alerts) {
            if (a.owner.equals(owner) && a.pid.equals(pid) && a.cc.equals(cc)) {
                return a;
            }
        }
        return null;
    }

    private Object favAlert(Req r) {
        String owner = owner(r);
        String pid = r.p0("pid");
        State.Alert a = alertOf(owner, pid, r.ctx.cc);
        // Same favourite and alert flags as the product page, for a product id given as sent.
        return obj("isFavoriteProduct", st.favourites.getOrDefault(owner, new LinkedHashMap<>()).containsKey(pid) ? 1 : 0,
                "isAlertProduct", a != null ? 1 : 0, "isAlertPrice", a != null ? a.threshold : 0, "isAlertGUID", a != null ? a.guid : "");
    }

    // ---------------------------------------------------------------- store exits

    private Object goToStore(Req r) {
        Catalog.Store s = cat.store(r.p("store"));
        Catalog.Product p = cat.product(r.p("pid"));
        // An unknown store is answered in the body with status 404 and empty URLs, and nothing is
        // counted.
        if (s == null) {
            return obj("status", 404, "msg", "Unknown store", "TargetURL", "", "StoreURL", "", "DeepLink", "");
        }
        st.count("exit:" + s.id);
        if (p != null) {
            st.touch(p.id);
        }
        String base = r.ctx.base + "store/" + s.id + "/";
        String target = r.p("targetex");
        // A targetex outside the context's base is not used; the target becomes the store's page
        // plus the product id, or the bare store page when the product is unknown.
        if (target == null || !target.startsWith(r.ctx.base)) {
            target = base + (p == null ? "" : p.id);
        }
        return obj("status", 200, "msg", "", "TargetURL", target, "StoreURL", base, "DeepLink", "");
    }

    private Object logCall(Req r) {
        // the app's argument names are crossed; accept the two fields either way round
        String a = r.p0("pid");
        String b = r.p0("store");
        // If pid names a known product it is the product; otherwise store is taken as the product
        // and pid as the store, whether or not either is known.
        String pid = cat.product(a) != null ? a : b;
        String sid = pid.equals(a) ? b : a;
        st.count("call:" + sid + ":" + pid + ":" + r.p0("bid"));
        return statusMsg(200, "");
    }

    // ---------------------------------------------------------------- stores and reviews

    private List<State.Review> publishedReviews(String storeId) {
        List<State.Review> out = new ArrayList<>();
        for (State.Review rv : st.reviews) {
            if (rv.storeId.equals(storeId) && rv.statusCode == 2) {
                out.add(rv);
            }
        }
        // Newest first, ordered by the created text in descending order.
        out.sort((x, y) -> y.created.compareTo(x.created));
        return out;
    }

    private JsonArray reviewsPage(String storeId, int page) {
        List<State.Review> all = publishedReviews(storeId);
        JsonArray out = new JsonArray();
        // Pages start at 0 with 20 reviews each: page 1 covers reviews 20 to 39.
        for (int i = page * REVIEWS_PAGE; i < Math.min(all.size(), (page + 1) * REVIEWS_PAGE); i++) {
            State.Review rv = all.get(i);
            out.add(obj("Name", rv.reviewerName, "ReviewText", rv.text, "OverAllScore", String.valueOf(rv.score),
                    "CreatedTS", rv.created, "ReplyText", rv.reply));
        }
        return out;
    }

    private Object storeView(Req r) {
        Catalog.Ctx c = r.ctx;
        Catalog.Store s = cat.store(r.p("storeid"));
        if (s == null) {
            // An unknown store gives null store info and no reviews, not an error status.
            return obj("store_info", null, "store_reviews", new JsonArray());
        }
        double[] score = storeScore(s.id);
        boolean hasProducts = false;
        for (Catalog.Offer o : cat.offers) {
            // The "see all products" link shows only when the catalog has an offer of this store
            // in the call's country.
            hasProducts |= o.store.equals(s.id) && o.country.equals(c.cc);
        }
        JsonObject info = obj("Name", c.t(s.name_en, s.name_ar), "StoreLogo", s.logo, "Notes", c.t(s.notes_en, s.notes_ar),
                "URL", c.base + "store/" + s.id + "/", "ContactAddress", c.t(s.address_en, s.address_ar),
                "ReviewScore", num(score[0]), "NumberOfReviews", String.valueOf((int) score[1]),
                "PaymentMethods", c.t(s.payment_en, s.payment_ar), "Payments_URL", c.base + "store/" + s.id + "/payments",
                "Warranties_Duration", c.t(s.warranty_en, s.warranty_ar), "Warranties_Coverage", c.t(s.warranty_en, s.warranty_ar),
                "Warranties_ReturnsPermitted", c.ar() ? "نعم" : "Yes", "Warranties_NoStock", c.ar() ? "استرداد كامل" : "Full refund",
                "Warranties_WhoPaysShipping", c.ar() ? "المتجر" : "Store", "Warranties_URL", c.base + "store/" + s.id + "/warranty",
                "DeliveryInfo", c.t(s.delivery_en, s.delivery_ar), "Delivery_URL", c.base + "store/" + s.id + "/delivery",
                "ShipsFrom", s.ships_from, "ShippingCost", s.shipping, "Returns_Permitted", c.t(s.returns_en, s.returns_ar),
                "Returns_RefundDuration", s.returns_days + (c.ar() ? " يوم" : " days"),
                "Returns_RefundedVsCredit", c.ar() ? "استرداد المبلغ" : "Refund", "Returns_OtherFees", c.ar() ? "لا يوجد" : "None",
                "Returns_WhoPaysShipping", "0".equals(s.shipping) ? (c.ar() ? "المتجر" : "Store") : (c.ar() ? "المشتري" : "Buyer"),
                "Returns_URL", c.base + "store/" + s.id + "/returns", "Warranty", c.t(s.warranty_en, s.warranty_ar),
                "Q_Warranties_Duration", c.ar() ? "ما مدة الضمان؟" : "How long is the warranty?",
                "Q_Warranties_Coverage", c.ar() ? "ما الذي يغطيه الضمان؟" : "What does the warranty cover?",
                "Q_Warranties_ReturnsPermitted", c.ar() ? "هل يمكن الإرجاع خلال الضمان؟" : "Are returns accepted under warranty?",
                "Q_Warranties_NoStock", c.ar() ? "ماذا لو نفد المخزون؟" : "What if the item is out of stock?",
                "Q_Warranties_WhoPaysShipping", c.ar() ? "من يدفع الشحن؟" : "Who pays for shipping?",
                "Q_Returns_Permitted", c.ar() ? "هل الإرجاع مسموح؟" : "Are returns permitted?",
                "Q_Returns_RefundDuration", c.ar() ? "متى يتم الاسترداد؟" : "How long until the refund?",
                "Q_Returns_RefundedVsCredit", c.ar() ? "استرداد أم رصيد؟" : "Refund or store credit?",
                "Q_Returns_WhoPaysShipping", c.ar() ? "من يدفع شحن الإرجاع؟" : "Who pays return shipping?",
                "CustomerSupportPhone", s.phone, "CustomerSupportEmail", s.email, "showSeeAllProducts", hasProducts);
        // The store page embeds the first page (0) of published reviews.
        return obj("store_info", info, "store_reviews", reviewsPage(s.id, 0));
    }

    private Object storeReviewsPage(Req r) {
        Catalog.Store s = cat.store(r.p("storeid"));
        // With no page parameter the default 1 gives the second page, following the page 0 already
        // sent by storeView.
        return s == null ? new JsonArray() : reviewsPage(s.id, Math.max(0, r.i("page", 1)));
    }

    private boolean reviewedThisMonth(String userId, String storeId) {
        // A review counts when its created text starts with the first seven characters of
        // State.today(), whatever its status, pending reviews included.
        String month = State.today().substring(0, 7);
        for (State.Review rv : st.reviews) {
            if (rv.storeId.equals(storeId) && rv.created.startsWith(month) && userId.equals(rv.userId)) {
                return true;
            }
        }
        return false;
    }

    private Object isReviewedThisMonth(Req r) {
        State.User u = user(r);
        // A caller who isn't signed in always gets 0.
        return obj("reviewed", u != null && reviewedThisMonth(u.id, r.p0("storeid")) ? 1 : 0);
    }

    private Object submitReview(Req r) {
        State.User u = user(r);
        // Checks run in order: sign-in (HTTP 401), known store, score 1 to 5, text length, one
        // review per store per month. Each later failure is a 400 in the body only.
        if (u == null) {
            return unauthorized();
        }
        Catalog.Ctx c = r.ctx;
        Catalog.Store s = cat.store(r.p("store"));
        int score = r.i("score", 0);
        String text = r.p0("reviewText");
        if (s == null) {
            return statusMsg(400, c.ar() ? "المتجر غير موجود" : "Unknown store");
        }
        if (score < 1 || score > 5) {
            return statusMsg(400, c.ar() ? "يرجى اختيار تقييم من 1 إلى 5" : "Please choose a score from 1 to 5");
        }
        // Length is counted in Java chars (UTF-16 units), from 20 up to 1500.
        if (text.length() < 20 || text.length() > 1500) {
            return statusMsg(400, c.ar() ? "يجب أن يكون نص المراجعة بين 20 و1500 حرف" : "The review must be 20 to 1500 characters long");
        }
        if (reviewedThisMonth(u.id, s.id)) {
            return statusMsg(400, c.ar() ? "لقد قمت بتقييم هذا المتجر هذا الشهر" : "You have already reviewed this store this month");
        }
        State.Review rv = new State.Review();
        rv.id = st.newReviewId();
        rv.userId = u.id;
        rv.storeId = s.id;
        rv.reviewerName = u.name;
        rv.text = text;
        rv.score = score;
        rv.created = State.now();
        // Status 2 publishes the review at once, so it counts in the store score right away.
        rv.statusCode = 2;
        rv.orderNumber = r.p0("orderNumber");
        rv.mobileNumber = r.p0("mobileNumber");
        rv.productBought = r.p0("productBought");
        // Each answer is stored and also counted per value, so a missing answer is stored and
        // counted as "".
        for (String k : new String[]{"deliveryRating", "communication", "productAsDescribed", "customerServiceRating", "wouldYouBuyAgain"}) {
            rv.answers.put(k, r.p0(k));
            st.count("review:" + k + ":" + r.p0(k));
        }
        st.reviews.add(rv);
        return statusMsg(200, c.ar() ? "شكرًا لك! تم نشر مراجعتك." : "Thank you! Your review has been published.");
    }

    private Object myReviews(Req r) {
        State.User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        List<State.Review> mine = new ArrayList<>();
        for (State.Review rv : st.reviews) {
            if (u.id.equals(rv.userId)) {
                mine.add(rv);
            }
        }
        // Lists the user's reviews of every status, newest first, 32 per page.
        mine.sort((x, y) -> y.created.compareTo(x.created));
        int page = Math.max(0, r.i("page", 0));
        JsonArray out = new JsonArray();
        for (int i = page * PAGE_32; i < Math.min(mine.size(), (page + 1) * PAGE_32); i++) {
            State.Review rv = mine.get(i);
            Catalog.Store s = cat.store(rv.storeId);
            out.add(obj("ID", rv.id, "Name", r.ctx.t(s.name_en, s.name_ar), "ReviewText", rv.text, "OverAllScore", rv.score,
                    "CreatedTS", rv.created, "Status", rv.statusCode == 2 ? (r.ctx.ar() ? "منشورة" : "Published") : (r.ctx.ar() ? "قيد المراجعة" : "Pending"),
                    "StatusCode", rv.statusCode, "StoreLogo", s.logo));
        }
        return out;
    }

    private Object deleteReview(Req r) {
        State.User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        String id = r.p0("ID");
        for (State.Review rv : st.reviews) {
            // The id is compared as text, and only the author's own review is removed. Returning
            // straight after the remove keeps the for-each loop from going on over a changed list.
            if (String.valueOf(rv.id).equals(id) && u.id.equals(rv.userId)) {
                st.reviews.remove(rv);
                return statusMsg(200, r.ctx.ar() ? "تم حذف المراجعة" : "Your review has been deleted");
            }
        }
        return statusMsg(404, r.ctx.ar() ? "المراجعة غير موجودة" : "Review not found");
    }

    // ---------------------------------------------------------------- history, favourites, alerts

    private JsonArray page(Catalog.Ctx c, List<String> pids, int offset) {
        JsonArray out = new JsonArray();
        // Pages by offset, not page number. Unknown ids are skipped, so a page may hold fewer than
        // 32 cards. A negative offset starts at 0 but ends at offset + 32: offset -10 gives items
        // 0 to 21.
        for (int i = Math.max(0, offset); i < Math.min(pids.size(), offset + PAGE_32); i++) {
            Catalog.Product p = cat.product(pids.get(i));
            if (p != null) {
                out.add(cat.card(c, p));
            }
        }
        return out;
    }

    /**
     * Reverses the map's iteration order; with the LinkedHashMaps used here, that puts the last
     * added first. A null map gives an empty list.
     */
    private static List<String> newestFirst(Map<String, Long> m) {
        List<String> ids = new ArrayList<>(m == null ? Collections.<String>emptySet() : m.keySet());
        Collections.reverse(ids);
        return ids;
    }

    private Object historyList(Req r) {
        // History belongs to the device, not to the signed-in user.
        return page(r.ctx, newestFirst(st.history.get(device(r))), r.i("offset", 0));
    }

    private Object historyRemove(Req r) {
        Map<String, Long> h = st.history.get(device(r));
        if (h != null) {
            h.remove(r.p0("pid"));
        }
        return statusMsg(200, "");
    }

    /**
     * Carries the same 200 under three keys, success, status and Status.
     */
    private static JsonObject success() {
        return obj("success", 200, "status", 200, "Status", 200, "msg", "");
    }

    private Object historyClear(Req r) {
        // Removes the whole history of the device at once.
        st.history.remove(device(r));
        return success();
    }

    private Object favouritesList(Req r) {
        return page(r.ctx, newestFirst(st.favourites.get(owner(r))), r.i("offset", 0));
    }

    /**
     * An unknown product is answered with 404 in the body and changes nothing.
     */
    private Object favourite(Req r, boolean add) {
        Catalog.Product p = cat.product(r.p("pid"));
        if (p == null) {
            return statusMsg(404, "Unknown product");
        }
        LinkedHashMap<String, Long> fav = st.favourites.computeIfAbsent(owner(r), k -> new LinkedHashMap<>());
        if (add) {
            // Adding an existing favourite keeps its first timestamp and position.
            if (!fav.containsKey(p.id)) {
                fav.put(p.id, System.currentTimeMillis());
            }
            // Every add request counts toward the rating prompt, repeats included; removing does
            // not.
            st.promptEvents.merge(device(r), 1, Integer::sum);
        } else {
            fav.remove(p.id);
        }
        return statusMsg(200, "");
    }

    private Object favouritesClear(Req r) {
        st.favourites.remove(owner(r));
        return success();
    }

    private Object subscribe(Req r) {
        Catalog.Product p = cat.product(r.p("pid"));
        if (p == null) {
            return obj("GUID", "", "status", 404, "Status", 404, "success", 0, "msg", "Unknown product");
        }
        String owner = owner(r);
        State.Alert a = alertOf(owner, p.id, r.ctx.cc);
        // One alert per owner, product and country; a repeated subscribe updates it and keeps its
        // guid and creation time.
        if (a == null) {
            a = new State.Alert();
            a.guid = st.newId();
            a.owner = owner;
            a.pid = p.id;
            a.cc = r.ctx.cc;
            a.created = State.now();
            st.alerts.add(a);
        }
        a.email = r.p0("email");
        // Prices go through Catalog.parse and are truncated to whole numbers: "99.9" gives 99.
        a.threshold = (long) Catalog.parse(r.p("price"));
        a.currentPrice = (long) Catalog.parse(r.p("current_price"));
        // Type defaults to 1; type 2 alerts are treated as back-in-stock alerts by feedItems and
        // show a price of "0" in alertsList.
        a.type = r.i("type", 1);
        a.ptoken = r.p0("ptoken");
        return obj("GUID", a.guid, "status", 200, "Status", 200, "success", 200, "msg", "");
    }

    private Object alertsList(Req r) {
        Catalog.Ctx c = r.ctx;
        String owner = owner(r);
        List<State.Alert> mine = new ArrayList<>();
        for (State.Alert a : st.alerts) {
            if (a.owner.equals(owner) && a.cc.equals(c.cc)) {
                // Inserting at the front lists the newest alerts first.
                mine.add(0, a);
            }
        }
        int offset = Math.max(0, r.i("offset", 0));
        JsonArray out = new JsonArray();
        // 32 alerts per page, starting at offset, which is clamped at 0.
        for (int i = offset; i < Math.min(mine.size(), offset + PAGE_32); i++) {
            State.Alert a = mine.get(i);
            Catalog.Product p = cat.product(a.pid);
            JsonObject card = cat.card(c, p);
            if (a.type == 2) {
                card.addProperty("price", "0");
            }
            card.addProperty("threshold_price", String.valueOf(a.threshold));
            card.addProperty("guid", a.guid);
            out.add(card);
        }
        return out;
    }

    private Object alertRemove(Req r) {
        String owner = owner(r);
        String guid = r.p("guid");
        String pid = r.p("pid");
        // A guid, when given, picks the alert; otherwise every alert of the owner for that pid, in
        // any country, is removed. With neither, nothing matches.
        st.alerts.removeIf(a -> a.owner.equals(owner) && (guid != null ? a.guid.equals(guid) : a.pid.equals(pid)));
        return statusMsg(200, "");
    }

    private Object alertsClear(Req r) {
        String owner = owner(r);
        // Clears the owner's alerts in every country, not just the call's.
        st.alerts.removeIf(a -> a.owner.equals(owner));
        return success();
    }

    // ---------------------------------------------------------------- feed

    /** The feed is derived: reached alerts, favourites' price drops and offers of their stores. */
    private List<JsonObject> feedItems(Req r) {
        Catalog.Ctx c = r.ctx;
        String owner = owner(r);
        String device = device(r);
        Map<String, String> settings = st.feedSettings.getOrDefault(device, Collections.<String, String>emptyMap());
        Set<String> read = st.feedRead.getOrDefault(device, Collections.<String>emptySet());
        Set<String> deleted = st.feedDeleted.getOrDefault(device, Collections.<String>emptySet());
        List<JsonObject> items = new ArrayList<>();
        for (State.Alert a : st.alerts) {
            if (!a.owner.equals(owner) || !a.cc.equals(c.cc)) {
                continue;
            }
            Catalog.Product p = cat.product(a.pid);
            Catalog.Agg ag = cat.agg(p, c.cc);
            // A back-in-stock alert shows for as long as the product is in stock.
            if (a.type == 2 && ag.inStock()) {
                items.add(feedItem(c, "2-" + a.guid, "2", "4", Catalog.productImage(p), cat.name(c, p),
                        c.ar() ? "المنتج متوفر الآن" : "Back in stock", a.created, ag, params("pid", p.id, "slug", p.slug)));
            } else if (a.type != 2 && ag.min > 0 && ag.min <= a.threshold) {
                items.add(feedItem(c, "1-" + a.guid + "-" + num(ag.min), "1", "4", Catalog.productImage(p), cat.name(c, p),
                        (c.ar() ? "وصل السعر إلى " : "Now ") + num(ag.min) + " " + c.currency()
                                + (c.ar() ? " (تنبيهك: " : " (your alert: ") + a.threshold + ")", a.created, ag,
                        params("pid", p.id, "slug", p.slug)));
            }
        }
        Map<String, Long> fav = st.favourites.getOrDefault(owner, new LinkedHashMap<>());
        Set<String> favStores = new LinkedHashSet<>();
        for (Map.Entry<String, Long> e : fav.entrySet()) {
            Catalog.Product p = cat.product(e.getKey());
            Catalog.Agg ag = cat.agg(p, c.cc);
            // Stores that offer any favourite in the country, collected for the promotion items
            // below.
            for (Catalog.Offer o : cat.offersIn(p, c.cc)) {
                favStores.add(o.store);
            }
            String[] t = cat.trend(p, c.cc);
            // A favourite shows when trend flags a drop ("1" in its first field). The time is the
            // favourite's timestamp, formatted in the server's default time zone.
            if ("1".equals(t[0])) {
                String added = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date(e.getValue()));
                items.add(feedItem(c, "4-" + p.id + "-" + num(ag.min), "4", "4", Catalog.productImage(p), cat.name(c, p),
                        (c.ar() ? "انخفض السعر بنسبة " : "Price dropped by ") + t[1] + "%", added, ag, params("pid", p.id, "slug", p.slug)));
            }
        }
        for (Catalog.Promotion pr : cat.promotionsIn(c.cc)) {
            if (favStores.contains(pr.store)) {
                Catalog.Store s = cat.store(pr.store);
                String text = c.t(pr.text_en, pr.text_ar);
                // Promotion items carry the promotion's date with a fixed time of 09:00:00.
                items.add(feedItem(c, "3-" + pr.id, "3", "1", Catalog.storeLogoPath(s), c.t(s.name_en, s.name_ar), text,
                        pr.date + " 09:00:00", null, params("offer", pr.id, "searchTitle", text, "offerStoreName",
                                c.t(s.name_en, s.name_ar), "browsingOffers", true)));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : items) {
            String id = it.get("ID").getAsString();
            // An item is hidden when deleted or when its type is switched off ("0"); a type with
            // no setting shows.
            if (deleted.contains(id) || "0".equals(settings.get(it.get("NotificationTypeID").getAsString()))) {
                continue;
            }
            it.addProperty("Status", read.contains(id) ? "1" : "0");
            out.add(it);
        }
        // Sorted newest first by comparing the time text.
        out.sort((x, y) -> y.get("notification_time").getAsString().compareTo(x.get("notification_time").getAsString()));
        return out;
    }

    private JsonObject feedItem(Catalog.Ctx c, String id, String type, String urlType, String image, String title, String message,
                                String time, Catalog.Agg ag, JsonObject params) {
        // NotificationText1 and NotificationText2 both carry the title. Items with no aggregate
        // show price and store count as "0".
        return obj("ID", id, "NotificationTypeID", type, "URL", "", "URLType", urlType, "Image", image, "NotificationText1", title,
                "NotificationText2", title, "NotificationText3", message, "notification_time", time,
                "Price", ag == null ? "0" : num(ag.min), "NumberOfStores", ag == null ? "0" : String.valueOf(ag.storeCount), "params", params);
    }

    private Object feedList(Req r) {
        return Json.arrOf(feedItems(r));
    }

    private Object feedMarkRead(Req r) {
        Set<String> read = st.feedRead.computeIfAbsent(device(r), k -> new HashSet<>());
        // Marks every currently visible item as read, not just one ID, since it reads the same
        // derived list as feedList.
        for (JsonObject it : feedItems(r)) {
            read.add(it.get("ID").getAsString());
        }
        return statusMsg(200, "");
    }

    private Object feedDelete(Req r) {
        if (r.p("ID") != null) {
            // Any ID is stored, known or not; the list is filtered by it in feedItems.
            st.feedDeleted.computeIfAbsent(device(r), k -> new HashSet<>()).add(r.p("ID"));
        }
        return statusMsg(200, "");
    }

    private Object feedSettings(Req r) {
        Map<String, String> s = st.feedSettings.getOrDefault(device(r), Collections.<String, String>emptyMap());
        JsonArray out = new JsonArray();
        for (Catalog.FeedType t : cat.feedTypes) {
            // A type with no stored setting is reported as enabled ("1").
            out.add(obj("ID", t.id, "name", r.ctx.t(t.name_en, t.name_ar), "notification_status", s.getOrDefault(t.id, "1"),
                    "Description", r.ctx.t(t.desc_en, t.desc_ar)));
        }
        return out;
    }

    private Object feedUpdateSetting(Req r) {
        String id = r.p("settingID");
        if (id != null) {
            // Any status other than "0", including a missing one, stores "1".
            st.feedSettings.computeIfAbsent(device(r), k -> new HashMap<>()).put(id, "0".equals(r.p("status")) ? "0" : "1");
        }
        return statusMsg(200, "");
    }

    // ---------------------------------------------------------------- barcode

    private Object barcodeProduct(Req r) {
        Catalog.Ctx c = r.ctx;
        String code = r.p0("s");
        Catalog.Product p = cat.productByBarcode(code);
        // Every scan is stored, even for an unknown barcode, with a null pid, under the device
        // key.
        State.Scan s = new State.Scan();
        s.guid = st.newId();
        s.owner = device(r);
        s.barcode = code;
        s.pid = p == null ? null : p.id;
        s.cc = c.cc;
        s.time = State.now();
        st.scans.add(s);
        if (p == null) {
            // An unknown barcode is answered with empty id, name and thumb and the barcode as
            // sent.
            return obj("id", "", "name", "", "thumb", "", "barcode", code);
        }
        JsonObject card = cat.card(c, p);
        // thumb is a full path under the image host, unlike the relative image paths in history
        // and scans.
        card.addProperty("thumb", c.imgHome() + "/" + Catalog.productImage(p));
        card.addProperty("barcode", code);
        return card;
    }

    private Object barcodeInternational(Req r) {
        Catalog.Product p = cat.productByBarcode(r.p("s"));
        JsonArray out = new JsonArray();
        if (p != null) {
            for (Catalog.Offer o : cat.agg(p, r.ctx.cc).intl) {
                out.add(cat.internationalCard(r.ctx, o));
            }
        }
        return out;
    }

    private Object barcodeLocal(Req r) {
        Catalog.Product p = cat.productByBarcode(r.p("s"));
        // A product with no offer in the country gives three empty lists.
        if (p == null || !cat.agg(p, r.ctx.cc).any()) {
            return obj("products", new JsonArray(), "interProducts", new JsonArray(), "sliders", new JsonArray());
        }
        List<Catalog.Product> ps = new ArrayList<>();
        for (Catalog.Product q : cat.groupOf(p)) {
            if (cat.agg(q, r.ctx.cc).any()) {
                ps.add(q);
            }
        }
        ps.remove(p);
        // Group members with an offer in the country are kept, and the scanned product is moved to
        // the front.
        ps.add(0, p);
        List<Catalog.Product> similar = new ArrayList<>();
        for (Catalog.Product q : cat.products) {
            // Sliders hold in-stock products of the same category that aren't already in ps.
            if (q.category.equals(p.category) && !ps.contains(q) && cat.agg(q, r.ctx.cc).inStock()) {
                similar.add(q);
            }
        }
        JsonObject out = productsAnswer(r.ctx, ps, similar);
        // The international list is replaced with the scanned product's own offers, dropping those
        // of other group members that productsAnswer added.
        out.add("interProducts", barcodeInternationalOf(r, p));
        return out;
    }

    private JsonArray barcodeInternationalOf(Req r, Catalog.Product p) {
        JsonArray out = new JsonArray();
        for (Catalog.Offer o : cat.agg(p, r.ctx.cc).intl) {
            out.add(cat.internationalCard(r.ctx, o));
        }
        return out;
    }

    private Object scans(Req r) {
        Catalog.Ctx c = r.ctx;
        State.TokenRec t = token(r);
        String device = device(r);
        JsonArray out = new JsonArray();
        // Walks backwards so the newest scans come first.
        for (int i = st.scans.size() - 1; i >= 0; i--) {
            State.Scan s = st.scans.get(i);
            // Both the device id and "t:" plus the token are matched, so scans stored under the
            // token before a device id was known still show.
            if (!s.owner.equals(device) && !s.owner.equals("t:" + t.token)) {
                continue;
            }
            Catalog.Product p = cat.product(s.pid);
            Catalog.Agg a = p == null ? null : cat.agg(p, c.cc);
            out.add(obj("sessionguid", s.guid, "barcode", s.barcode, "NAME", p == null ? "" : cat.name(c, p),
                    "Price", a == null ? "0" : num(a.shownPrice()), "NumberOfStores", a == null ? "0" : String.valueOf(a.storeCount),
                    "ImagePath", p == null ? "" : Catalog.productImage(p), "Timestamp", s.time, "pid", p == null ? "" : p.id,
                    "slug", p == null ? "" : p.slug));
        }
        return out;
    }

    private Object deleteScans(Req r) {
        State.TokenRec t = token(r);
        String device = device(r);
        String code = r.p0("barcode");
        // Removes every scan of that barcode belonging to the caller, under either owner key.
        st.scans.removeIf(s -> s.barcode.equals(code) && (s.owner.equals(device) || s.owner.equals("t:" + t.token)));
        return statusMsg(200, "");
    }

    // ---------------------------------------------------------------- account

    /** Binds the user to the token and sets the three cookies the app's cookie jar keeps. */
    private void signIn(Req r, State.User u) {
        State.TokenRec t = token(r);
        t.userId = u.id;
        // Each sign-in makes a new session id; earlier sessions stay in st.sessions.
        String sid = st.newId();
        st.sessions.put(sid, u.id);
        // The device sent in the call and the one stored on the token are both passed to
        // adoptDeviceData with the user's id; the sent one may be null.
        st.adoptDeviceData(r.p("vendorID", "deviceID"), u.id);
        if (t.device != null) {
            st.adoptDeviceData(t.device, u.id);
        }
        r.setCookies.add("__cfduid=" + st.newId() + "; Path=/");
        // Only SESSION is read back, by user(); the other two cookies are set and expired but
        // never read.
        r.setCookies.add("SESSION=" + sid + "; Path=/; HttpOnly");
        r.setCookies.add("__id=" + u.id + "; Path=/");
    }

    private static boolean validEmail(String e) {
        return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private Object login(Req r) {
        Catalog.Ctx c = r.ctx;
        State.User u = st.userByEmail(r.p("UserLogin[email]"));
        String pw = r.p0("UserLogin[password]");
        // The same message covers an unknown e-mail, an account with no password (social sign-in
        // only) and a wrong password.
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(State.hash(pw))) {
            return statusMsg(401, c.ar() ? "البريد الإلكتروني أو كلمة المرور غير صحيحة" : "Incorrect e-mail or password.");
        }
        signIn(r, u);
        return statusMsg(200, "");
    }

    private Object socialLogin(Req r) {
        Catalog.Ctx c = r.ctx;
        String email = r.p("userInputEmail", "email");
        if (!validEmail(email)) {
            return obj("status", 400, "msg", "Empty email", "joined", "", "isActive", false);
        }
        State.User u = st.userByEmail(email);
        if (u == null) {
            u = new State.User();
            u.id = st.newUserId();
            u.name = r.p("name") != null ? r.p("name") : email.substring(0, email.indexOf('@'));
            u.email = email;
            u.joined = State.now();
            st.users.put(u.id, u);
        }
        // Provider and identifier are overwritten at every social sign-in, with null when not
        // sent.
        u.provider = r.p("provider");
        u.identifier = r.p("identifier");
        // A social sign-in marks the account active with no activation mail.
        u.active = true;
        signIn(r, u);
        return obj("status", 200, "msg", "", "joined", u.joined, "isActive", u.active);
    }

    private void sendActivationMail(Req r, State.User u) {
        // A new code on every send, so only the newest link activates the account.
        u.activationCode = st.newId();
        String link = r.ctx.base + "activate/" + u.activationCode;
        st.mail(u.email, "Activate your account", "Hello " + u.name + ", open " + link + " to activate your account.", link);
    }

    private Object register(Req r) {
        Catalog.Ctx c = r.ctx;
        String name = r.p0("Profile[firstname]");
        String email = r.p0("RegistrationForm[Email]");
        String pw = r.p0("RegistrationForm[Password]");
        String verify = r.p0("RegistrationForm[verifyPassword]");
        String err = null;
        // The first failing check wins, in this order: name, e-mail form, e-mail taken, password
        // length, passwords match.
        if (name.isEmpty()) {
            err = c.ar() ? "يرجى إدخال الاسم" : "Please enter your name.";
        } else if (!validEmail(email)) {
            err = c.ar() ? "البريد الإلكتروني غير صالح" : "Please enter a valid e-mail address.";
        } else if (st.userByEmail(email) != null) {
            err = c.ar() ? "هذا البريد الإلكتروني مسجل بالفعل" : "This e-mail address is already registered.";
        } else if (pw.length() < 6) {
            err = c.ar() ? "يجب ألا تقل كلمة المرور عن 6 أحرف" : "The password must be at least 6 characters long.";
        } else if (!pw.equals(verify)) {
            err = c.ar() ? "كلمتا المرور غير متطابقتين" : "The passwords do not match.";
        }
        if (err != null) {
            return statusMsg(400, err);
        }
        State.User u = new State.User();
        u.id = st.newUserId();
        u.name = name;
        u.email = email;
        u.passwordHash = State.hash(pw);
        u.joined = State.now();
        st.users.put(u.id, u);
        // The activation mail goes out, and the new account is signed in straight away, before
        // activation.
        sendActivationMail(r, u);
        signIn(r, u);
        return statusMsg(200, c.ar() ? "تم إنشاء حسابك. أرسلنا رسالة تفعيل إلى " + email
                : "Your account has been created. An activation e-mail has been sent to " + email + ".");
    }

    private Object profile(Req r) {
        State.User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        // hasPassword is false for accounts made only by social sign-in.
        return obj("name", u.name, "email", u.email, "joined", u.joined, "isActive", u.active, "hasPassword", u.passwordHash != null);
    }

    private Object isActive(Req r) {
        State.User u = user(r);
        // Signed out counts as not active.
        return obj("active", u != null && u.active);
    }

    private Object updateProfile(Req r) {
        State.User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        Catalog.Ctx c = r.ctx;
        String name = r.p("Profile[firstname]");
        String email = r.p("User[Email]");
        if (email != null && !validEmail(email)) {
            return statusMsg(400, c.ar() ? "البريد الإلكتروني غير صالح" : "Please enter a valid e-mail address.");
        }
        // Looked up even when no e-mail was sent; only another user with the e-mail blocks the
        // change.
        State.User other = st.userByEmail(email);
        if (other != null && other != u) {
            return statusMsg(400, c.ar() ? "هذا البريد الإلكتروني مسجل بالفعل" : "This e-mail address is already registered.");
        }
        if (name != null) {
            u.name = name;
        }
        // A change of case only is not stored. A real change deactivates the account and mails a
        // new activation link.
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            u.email = email;
            u.active = false;
            sendActivationMail(r, u);
        }
        return statusMsg(200, c.ar() ? "تم تحديث ملفك الشخصي" : "Your profile has been updated.");
    }

    private Object changePassword(Req r) {
        State.User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        Catalog.Ctx c = r.ctx;
        String old = r.p0("UserChangePassword[oldPassword]");
        String pw = r.p0("UserChangePassword[password]");
        String verify = r.p0("UserChangePassword[verifyPassword]");
        // The old password is checked only when one exists, so a social-only account can set its
        // first password without one.
        if (u.passwordHash != null && !u.passwordHash.equals(State.hash(old))) {
            return statusMsg(400, c.ar() ? "كلمة المرور الحالية غير صحيحة" : "The current password is incorrect.");
        }
        if (pw.length() < 6) {
            return statusMsg(400, c.ar() ? "يجب ألا تقل كلمة المرور عن 6 أحرف" : "The password must be at least 6 characters long.");
        }
        if (!pw.equals(verify)) {
            return statusMsg(400, c.ar() ? "كلمتا المرور غير متطابقتين" : "The passwords do not match.");
        }
        u.passwordHash = State.hash(pw);
        return statusMsg(200, c.ar() ? "تم تغيير كلمة المرور" : "Your password has been changed.");
    }

    private Object sendActivation(Req r) {
        State.User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        if (u.active) {
            return statusMsg(200, r.ctx.ar() ? "حسابك مفعل بالفعل" : "Your account is already active.");
        }
        sendActivationMail(r, u);
        return statusMsg(200, (r.ctx.ar() ? "تم إرسال رسالة التفعيل إلى " : "An activation e-mail has been sent to ") + u.email);
    }

    private Object forgotPassword(Req r) {
        State.User u = st.userByEmail(r.p("UserRecoveryForm[email]"));
        if (u == null) {
            return statusMsg(404, r.ctx.ar() ? "لا يوجد حساب بهذا البريد الإلكتروني" : "No account was found with this e-mail address.");
        }
        // Replaces the password at once and mails the new one; the old password stops working even
        // before the mail is read.
        String pw = st.randomPassword();
        u.passwordHash = State.hash(pw);
        st.mail(u.email, "Your new password", "Hello " + u.name + ", your new password is " + pw, "");
        return statusMsg(200, (r.ctx.ar() ? "تم إرسال كلمة مرور جديدة إلى " : "A new password has been sent to ") + u.email);
    }

    private Object logout(Req r) {
        State.TokenRec t = token(r);
        // Unbinds the token and drops the session of this cookie, then expires all three cookies
        // with Max-Age=0.
        t.userId = null;
        String sid = r.cookies.get("SESSION");
        if (sid != null) {
            st.sessions.remove(sid);
        }
        for (String name : new String[]{"__cfduid", "SESSION", "__id"}) {
            r.setCookies.add(name + "=; Path=/; Max-Age=0");
        }
        return statusMsg(200, "");
    }

    /** Asks for an app rating after every fifth product view or favourite, until the user answers yes or no. */
    private Object reviewPrompt(Req r) {
        String d = device(r);
        int events = st.promptEvents.getOrDefault(d, 0);
        boolean show = !st.promptAnswered.contains(d) && events >= 5;
        if (show) {
            // Showing resets the count, so with events at 7 the prompt shows and then waits for
            // five more views or favourites.
            st.promptEvents.put(d, 0);
        }
        return obj("showRatingPrompt", show ? "1" : "0");
    }

    private Object logRate(Req r) {
        String d = device(r);
        int rate = r.i("rate", 2);
        // rate 2, the default, resets the count so the prompt comes back later; any other value
        // stops it for the device.
        if (rate == 2) {
            st.promptEvents.put(d, 0);
        } else {
            st.promptAnswered.add(d);
        }
        st.count("rate:" + rate + ":like:" + r.i("like", 0));
        return statusMsg(200, "");
    }

    /** Activates the account of an activation link; true when the code was known. */
    boolean activate(String code) {
        for (State.User u : st.users.values()) {
            // A null code never matches. The code is cleared on success, so a link works only
            // once.
            if (code != null && code.equals(u.activationCode)) {
                u.active = true;
                u.activationCode = null;
                return true;
            }
        }
        return false;
    }
}
