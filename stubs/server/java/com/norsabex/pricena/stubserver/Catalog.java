// Stand-in replacement for the app's backend (not the real service): the seed data and what is computed from it.
package com.norsabex.pricena.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.norsabex.pricena.stubserver.Json.arr;
import static com.norsabex.pricena.stubserver.Json.num;
import static com.norsabex.pricena.stubserver.Json.obj;

/**
 * The seed (stubs/server/seed.json) and every answer that is a pure function of it and of the
 * request's country and language: product cards, offers, aggregates, search, filter facets, price
 * trends, summaries, suggestions and autocomplete.
 */
final class Catalog {

    // ---------------------------------------------------------------- seed model (Gson-mapped)

    static final class Country {
        String code, name_en, name_ar, currency_en, currency_ar, city_en, city_ar, default_city_en, default_city_ar, timezone;
        boolean barcode_enabled;
    }

    static final class Cat {
        String id, parent, slug, name_en, name_ar;
        transient List<Cat> children = new ArrayList<>();
    }

    static final class Brand {
        String name, name_ar;
    }

    static final class Prop {
        int id;
        String name;
    }

    static final class Branch {
        String id, name_en, name_ar, city_en, city_ar, address_en, address_ar, phone, phone2, hours, friday;
        double lat, lng;
    }

    static final class Store {
        String id, country, name_en, name_ar, logo, phone, email, address_en, address_ar, delivery_en, delivery_ar, shipping,
                payment_en, payment_ar, warranty_en, warranty_ar, returns_en, returns_ar, returns_days, notes_en, notes_ar, ships_from;
        List<String> countries;
        boolean local, active;
        List<Branch> branches;

        boolean servesCountry(String cc) {
            return cc.equals(country) || (countries != null && countries.contains(cc));
        }
    }

    static final class Product {
        String id, slug, name_en, name_ar, brand, category, group, video, added, desc_en, desc_ar, barcode, review_en, review_ar;
        List<List<String>> specs;
        /** External rating sources: srcname, url, score, total, srclogo, title_en/_ar, excerpt_en/_ar. */
        List<Map<String, String>> rating_sources;
        LinkedHashMap<String, String> variation;
        double rating;
        int ratings, images, pop;
    }

    static final class Offer {
        String product, store, country, condition, branch, title_en, title_ar, note_en, note_ar;
        double price;
        boolean in_stock;

        boolean online() {
            return branch == null;
        }

        boolean used() {
            return "used".equals(condition);
        }
    }

    static final class History {
        String product, country;
        List<List<Object>> points;
    }

    static final class Promotion {
        String id, store, country, type, date, text_en, text_ar;
        double discount;
        List<String> products;
    }

    static final class Banner {
        String country, image, pid, category, offer, keyword, title_en, title_ar;
    }

    static final class HomeGroup {
        String id, order, name_en, name_ar;
        Map<String, String> query;
    }

    static final class SeedReview {
        String id, store, name, text, date, reply;
        int score;
    }

    static final class SeedUser {
        String id, name, email, password, joined;
        boolean active;
    }

    static final class FeedType {
        String id, name_en, name_ar, desc_en, desc_ar;
    }

    static final class Seed {
        List<Country> countries;
        List<Cat> categories;
        List<Brand> brands;
        List<Prop> properties;
        Map<String, String> translations;
        List<Store> stores;
        List<Product> products;
        List<Offer> offers;
        List<History> history;
        List<Promotion> promotions;
        List<Banner> banners;
        List<HomeGroup> home_groups;
        List<SeedReview> reviews;
        List<SeedUser> users;
        List<FeedType> feed_types;
    }

    /** What a request is answered for: its country, language and the server's own address. */
    static final class Ctx {
        final Country country;
        final String cc;
        final String lang;
        final String base;

        Ctx(Country country, String lang, String base) {
            this.country = country;
            this.cc = country.code;
            this.lang = "ar".equals(lang) ? "ar" : "en";
            this.base = base;
        }

        boolean ar() {
            return "ar".equals(lang);
        }

        String t(String en, String ar) {
            return ar() && ar != null && !ar.isEmpty() ? ar : (en == null ? "" : en);
        }

        /** The image host handed to the app as imgHomeUrl (no trailing slash; the app adds "/..."). */
        String imgHome() {
            return base + "img";
        }

        String currency() {
            return t(country.currency_en, country.currency_ar);
        }
    }

    /** One dated point of a product's price history in one country. */
    static final class Point {
        final String date;
        final double min;
        final double avg;

        Point(String date, double min, double avg) {
            this.date = date;
            this.min = min;
            this.avg = avg;
        }
    }

    /** A product's offers in one country, grouped and summed up. */
    static final class Agg {
        final List<Offer> online = new ArrayList<>();
        final List<Offer> used = new ArrayList<>();
        final List<Offer> offline = new ArrayList<>();
        final List<Offer> intl = new ArrayList<>();
        double min, max, avg, usedMin, offlineMin, anyMin;
        int storeCount, usedStoreCount, availableStores;
        Store minStore;

        boolean any() {
            return !online.isEmpty() || !used.isEmpty() || !offline.isEmpty() || !intl.isEmpty();
        }

        boolean inStock() {
            return availableStores > 0;
        }

        /** The price shown on cards: the cheapest new offer in stock, else the cheapest at all. */
        double shownPrice() {
            return min > 0 ? min : anyMin;
        }
    }

    final List<Country> countries;
    final List<Cat> categories;
    final List<Cat> roots = new ArrayList<>();
    final List<Prop> properties;
    final Map<String, String> translations;
    final List<Store> stores;
    final List<Product> products;
    final List<Offer> offers;
    final List<Promotion> promotions;
    final List<Banner> banners;
    final List<HomeGroup> homeGroups;
    final List<SeedReview> seedReviews;
    final List<SeedUser> seedUsers;
    final List<FeedType> feedTypes;
    private final Map<String, Country> countryByCode = new LinkedHashMap<>();
    private final Map<String, Cat> catById = new HashMap<>();
    private final Map<String, String> brandAr = new HashMap<>();
    private final Map<String, Store> storeById = new HashMap<>();
    private final Map<String, Branch> branchById = new HashMap<>();
    private final Map<String, Store> storeOfBranch = new HashMap<>();
    private final Map<String, Product> productById = new HashMap<>();
    private final Map<String, Product> productBySlug = new HashMap<>();
    private final Map<String, List<Offer>> offersByProduct = new HashMap<>();
    private final Map<String, List<Point>> historyByKey = new HashMap<>();
    private final Map<String, Promotion> promotionById = new HashMap<>();
    private final Map<String, long[]> imageFeatures = new HashMap<>();

    Catalog(String seedJson) {
        Seed s = new Gson().fromJson(seedJson, Seed.class);
        countries = s.countries;
        categories = s.categories;
        properties = s.properties;
        translations = s.translations == null ? Collections.<String, String>emptyMap() : s.translations;
        stores = s.stores;
        products = s.products;
        offers = s.offers;
        promotions = s.promotions;
        banners = s.banners;
        homeGroups = s.home_groups;
        seedReviews = s.reviews;
        seedUsers = s.users;
        feedTypes = s.feed_types;
        for (Country c : countries) {
            countryByCode.put(c.code, c);
        }
        for (Cat c : categories) {
            catById.put(c.id, c);
        }
        for (Cat c : categories) {
            Cat parent = c.parent == null ? null : catById.get(c.parent);
            if (parent == null) {
                roots.add(c);
            } else {
                parent.children.add(c);
            }
        }
        for (Brand b : s.brands) {
            brandAr.put(b.name, b.name_ar);
        }
        for (Store st : stores) {
            storeById.put(st.id, st);
            if (st.branches != null) {
                for (Branch b : st.branches) {
                    branchById.put(b.id, b);
                    storeOfBranch.put(b.id, st);
                }
            }
        }
        for (Product p : products) {
            productById.put(p.id, p);
            productBySlug.put(p.slug, p);
        }
        for (Offer o : offers) {
            offersByProduct.computeIfAbsent(o.product, k -> new ArrayList<>()).add(o);
        }
        for (History h : s.history) {
            List<Point> pts = new ArrayList<>();
            for (List<Object> p : h.points) {
                pts.add(new Point(String.valueOf(p.get(0)), ((Number) p.get(1)).doubleValue(), ((Number) p.get(2)).doubleValue()));
            }
            pts.sort(Comparator.comparing(p -> p.date));
            historyByKey.put(h.product + "|" + h.country, pts);
        }
        for (Promotion p : promotions) {
            promotionById.put(p.id, p);
        }
    }

    // ---------------------------------------------------------------- look-ups

    Country country(String code) {
        return countryByCode.get(code);
    }

    Country defaultCountry() {
        return countries.get(0);
    }

    Cat cat(String id) {
        return id == null ? null : catById.get(id);
    }

    Store store(String id) {
        return id == null ? null : storeById.get(id.trim());
    }

    Branch branch(String id) {
        return id == null ? null : branchById.get(id.trim());
    }

    Store storeOfBranch(String id) {
        return id == null ? null : storeOfBranch.get(id.trim());
    }

    Product product(String id) {
        return id == null ? null : productById.get(id.trim());
    }

    Product productBySlug(String slug) {
        return slug == null ? null : productBySlug.get(slug.trim());
    }

    Product productByBarcode(String code) {
        if (code == null) {
            return null;
        }
        String digits = code.trim();
        for (Product p : products) {
            if (p.barcode.equals(digits) || p.barcode.equals("0" + digits) || ("0" + p.barcode).equals(digits)) {
                return p;
            }
        }
        return null;
    }

    Promotion promotion(String id) {
        return id == null ? null : promotionById.get(id);
    }

    List<Point> history(Product p, String cc) {
        List<Point> h = historyByKey.get(p.id + "|" + cc);
        return h == null ? Collections.<Point>emptyList() : h;
    }

    /** Stores visible in a country: its own and the international ones that ship there. */
    List<Store> storesIn(String cc) {
        List<Store> out = new ArrayList<>();
        for (Store s : stores) {
            if (s.servesCountry(cc)) {
                out.add(s);
            }
        }
        return out;
    }

    List<Promotion> promotionsIn(String cc) {
        List<Promotion> out = new ArrayList<>();
        for (Promotion p : promotions) {
            if (cc.equals(p.country)) {
                out.add(p);
            }
        }
        out.sort((a, b) -> b.date.compareTo(a.date));
        return out;
    }

    List<Promotion> promotionsFor(Product p, String cc) {
        List<Promotion> out = new ArrayList<>();
        for (Promotion pr : promotionsIn(cc)) {
            if (pr.products.contains(p.id)) {
                out.add(pr);
            }
        }
        return out;
    }

    /** The products sharing a product's variation group (itself included), cheapest first. */
    List<Product> groupOf(Product p) {
        List<Product> out = new ArrayList<>();
        if (p.group == null) {
            out.add(p);
            return out;
        }
        for (Product q : products) {
            if (p.group.equals(q.group)) {
                out.add(q);
            }
        }
        return out;
    }

    String tr(Ctx c, String en) {
        return c.ar() && translations.containsKey(en) ? translations.get(en) : en;
    }

    String brandName(Ctx c, Product p) {
        return c.t(p.brand, brandAr.get(p.brand));
    }

    String name(Ctx c, Product p) {
        return c.t(p.name_en, p.name_ar);
    }

    String catName(Ctx c, Cat cat) {
        return cat == null ? "" : c.t(cat.name_en, cat.name_ar);
    }

    /** Image paths, relative to imgHomeUrl. */
    static String productImage(Product p) {
        return "products/" + p.slug + ".png";
    }

    static String storeLogoPath(Store s) {
        return "images/stores/" + s.logo;
    }

    List<String> productImages(Product p) {
        List<String> out = new ArrayList<>();
        out.add(productImage(p));
        for (int i = 2; i <= Math.max(1, p.images); i++) {
            out.add("products/" + p.slug + "-" + i + ".png");
        }
        return out;
    }

    boolean isAncestorOrSelf(String ancestorId, String catId) {
        Cat c = catById.get(catId);
        while (c != null) {
            if (c.id.equals(ancestorId)) {
                return true;
            }
            c = catById.get(c.parent);
        }
        return false;
    }

    /** The product's category chain from the top level down to its own category. */
    List<Cat> catPath(Product p) {
        List<Cat> path = new ArrayList<>();
        Cat c = catById.get(p.category);
        while (c != null) {
            path.add(0, c);
            c = catById.get(c.parent);
        }
        return path;
    }

    // ---------------------------------------------------------------- offers and aggregates

    List<Offer> offersIn(Product p, String cc) {
        List<Offer> out = new ArrayList<>();
        for (Offer o : offersByProduct.getOrDefault(p.id, Collections.<Offer>emptyList())) {
            if (cc.equals(o.country)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingDouble(o -> o.price));
        return out;
    }

    Agg agg(Collection<Product> ps, String cc) {
        Agg a = new Agg();
        Set<String> stock = new HashSet<>();
        Set<String> usedStores = new HashSet<>();
        Set<String> available = new HashSet<>();
        double sum = 0;
        int n = 0;
        for (Product p : ps) {
            for (Offer o : offersIn(p, cc)) {
                Store s = store(o.store);
                if (s == null) {
                    continue;
                }
                if (!s.local) {
                    a.intl.add(o);
                    continue;
                }
                if (!o.online()) {
                    a.offline.add(o);
                } else if (o.used()) {
                    a.used.add(o);
                } else {
                    a.online.add(o);
                }
                if (a.anyMin == 0 || o.price < a.anyMin) {
                    a.anyMin = o.price;
                }
                if (!o.in_stock) {
                    continue;
                }
                available.add(s.id);
                if (!o.online()) {
                    a.offlineMin = a.offlineMin == 0 ? o.price : Math.min(a.offlineMin, o.price);
                } else if (o.used()) {
                    a.usedMin = a.usedMin == 0 ? o.price : Math.min(a.usedMin, o.price);
                    usedStores.add(s.id);
                } else {
                    stock.add(s.id);
                    sum += o.price;
                    n++;
                    if (a.min == 0 || o.price < a.min) {
                        a.min = o.price;
                        a.minStore = s;
                    }
                    a.max = Math.max(a.max, o.price);
                }
            }
        }
        a.avg = n == 0 ? 0 : sum / n;
        a.storeCount = stock.size();
        a.usedStoreCount = usedStores.size();
        a.availableStores = available.size();
        return a;
    }

    Agg agg(Product p, String cc) {
        return agg(Collections.singletonList(p), cc);
    }

    /** A coupon of the offer's store that covers the product, applied to its price; 0 when none. */
    double couponPrice(Offer o) {
        double best = 0;
        for (Promotion pr : promotions) {
            if (pr.discount > 0 && pr.store.equals(o.store) && pr.country.equals(o.country) && pr.products.contains(o.product)) {
                double v = Math.round(o.price * (100 - pr.discount)) / 100.0;
                best = best == 0 ? v : Math.min(best, v);
            }
        }
        return best;
    }

    String promotionText(Ctx c, Offer o) {
        for (Promotion pr : promotionsIn(o.country)) {
            if (pr.store.equals(o.store) && pr.products.contains(o.product)) {
                return c.t(pr.text_en, pr.text_ar);
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- price history and trend

    /** [trend, percent]: "1" down, "2" up, "0" stable, compared with the last dated point. */
    String[] trend(Product p, String cc) {
        List<Point> h = history(p, cc);
        double cur = agg(p, cc).min;
        if (h.isEmpty() || cur <= 0) {
            return new String[]{"0", "0"};
        }
        double prev = h.get(h.size() - 1).min;
        long pct = Math.round(Math.abs(cur - prev) * 100 / prev);
        if (cur < prev && pct >= 1) {
            return new String[]{"1", String.valueOf(pct)};
        }
        if (cur > prev && pct >= 1) {
            return new String[]{"2", String.valueOf(pct)};
        }
        return new String[]{"0", "0"};
    }

    double drop(Product p, String cc) {
        List<Point> h = history(p, cc);
        double cur = agg(p, cc).min;
        return h.isEmpty() || cur <= 0 ? 0 : h.get(h.size() - 1).min - cur;
    }

    double dropPercent(Product p, String cc) {
        List<Point> h = history(p, cc);
        double cur = agg(p, cc).min;
        return h.isEmpty() || cur <= 0 ? 0 : (h.get(h.size() - 1).min - cur) * 100 / h.get(h.size() - 1).min;
    }

    /** GraphValue[]: the dated points, then today's minimum and average when there are offers. */
    JsonArray graph(Product p, String cc, String today) {
        JsonArray out = new JsonArray();
        List<Point> h = history(p, cc);
        if (h.isEmpty()) {
            return out;
        }
        for (Point pt : h) {
            out.add(obj("MinPrice", num(pt.min), "AvgPrice", num(pt.avg), "price_date", pt.date));
        }
        Agg a = agg(p, cc);
        if (a.min > 0 && today.compareTo(h.get(h.size() - 1).date) > 0) {
            out.add(obj("MinPrice", num(a.min), "AvgPrice", num(a.avg), "price_date", today));
        }
        return out;
    }

    /** PriceSummary[]: cheapest offer (1), change against the last point (2), range and history (3). */
    JsonArray summary(Ctx c, Product p) {
        JsonArray out = new JsonArray();
        Agg a = agg(p, c.cc);
        String cur = c.currency();
        if (a.min > 0) {
            out.add(obj("SummaryType", "1", "Description", c.ar()
                    ? "أقل سعر هو <b>" + num(a.min) + " " + cur + "</b> لدى <b>" + c.t(a.minStore.name_en, a.minStore.name_ar) + "</b>."
                    : "The lowest price is <b>" + num(a.min) + " " + cur + "</b> at <b>" + a.minStore.name_en + "</b>."));
        }
        List<Point> h = history(p, c.cc);
        if (!h.isEmpty() && a.min > 0) {
            Point last = h.get(h.size() - 1);
            String[] t = trend(p, c.cc);
            String text;
            if ("1".equals(t[0])) {
                text = c.ar() ? "انخفض السعر بنسبة <b>" + t[1] + "%</b> منذ " + last.date + " (كان " + num(last.min) + " " + cur + ")."
                        : "The price dropped by <b>" + t[1] + "%</b> since " + last.date + " (it was " + num(last.min) + " " + cur + ").";
            } else if ("2".equals(t[0])) {
                text = c.ar() ? "ارتفع السعر بنسبة <b>" + t[1] + "%</b> منذ " + last.date + " (كان " + num(last.min) + " " + cur + ")."
                        : "The price went up by <b>" + t[1] + "%</b> since " + last.date + " (it was " + num(last.min) + " " + cur + ").";
            } else {
                text = c.ar() ? "السعر مستقر منذ " + last.date + "." : "The price has been stable since " + last.date + ".";
            }
            out.add(obj("SummaryType", "2", "Description", text));
            Point low = h.get(0);
            for (Point pt : h) {
                if (pt.min < low.min) {
                    low = pt;
                }
            }
            out.add(obj("SummaryType", "3", "Description", c.ar()
                    ? "متوفر في <b>" + a.storeCount + "</b> متجر بأسعار من " + num(a.min) + " إلى " + num(a.max) + " " + cur
                    + ". أقل سعر مسجل كان " + num(Math.min(low.min, a.min)) + " " + cur + "."
                    : "Available in <b>" + a.storeCount + "</b> stores from " + num(a.min) + " to " + num(a.max) + " " + cur
                    + ". The lowest recorded price was " + num(Math.min(low.min, a.min)) + " " + cur
                    + (low.min < a.min ? " on " + low.date : " (today)") + "."));
        }
        return out;
    }

    // ---------------------------------------------------------------- JSON pieces

    /** The Product card used by search, home sliders, history, favourites, alerts. */
    JsonObject card(Ctx c, Product p) {
        Agg a = agg(p, c.cc);
        Cat cat = cat(p.category);
        double price = a.shownPrice();
        List<Promotion> promos = promotionsFor(p, c.cc);
        JsonObject o = obj("id", p.id, "id2", p.id, "name", name(c, p), "slug", p.slug, "ProductSlug", p.slug,
                "img", productImage(p), "ImagePath", productImage(p), "price", num(price), "FromPrice", num(price),
                "Brand", brandName(c, p), "rating", p.rating > 0 ? num(p.rating) : "",
                "stores", String.valueOf(a.storeCount), "NumberofStores", String.valueOf(a.storeCount),
                "availability", a.inStock() ? "1" : "0", "OfferText", promos.isEmpty() ? "" : c.t(promos.get(0).text_en, promos.get(0).text_ar),
                "offer", promos.isEmpty() ? "" : promos.get(0).id,
                "used_price", a.usedMin > 0 ? num(a.usedMin) : "", "nearby_price", a.offlineMin > 0 ? num(a.offlineMin) : "",
                "Video", p.video != null ? "1" : "0", "CPCCharge_Featured", "0", "show_go_to_store", "1", "header", "",
                "subcatid", p.category, "Subcatid2", p.category, "CategoryName", catName(c, cat),
                "CategoryURL", cat == null ? "" : cat.slug, "DeliveryCharge", "", "Suggested_Price", "", "threshold_price", "0");
        if (a.storeCount == 1 && a.minStore != null) {
            o.addProperty("StoreName", c.t(a.minStore.name_en, a.minStore.name_ar));
            o.addProperty("StoreID", a.minStore.id);
            o.addProperty("StoreLogo", a.minStore.logo);
        } else {
            o.addProperty("StoreName", "");
            o.addProperty("StoreID", "");
        }
        return o;
    }

    JsonObject onlineStore(Ctx c, Offer o, int options, boolean highlight) {
        Store s = store(o.store);
        Product p = product(o.product);
        double shipping = parse(s.shipping);
        double coupon = couponPrice(o);
        String note = c.t(o.note_en, o.note_ar);
        return obj("StoreName", c.t(s.name_en, s.name_ar), "Storelogo", s.logo, "slug", p.slug, "price", num(o.price),
                "ShipsFrom", s.ships_from, "ProductID", p.id, "PromotionText", promotionText(c, o), "OfferText", promotionText(c, o),
                "isactive", "1", "TotalPrice", num(o.price + shipping), "NumberOfReviews", "", "ReviewScore", "",
                "PaymentMethods", c.t(s.payment_en, s.payment_ar), "Warranty", c.t(s.warranty_en, s.warranty_ar),
                "Notes", note.isEmpty() ? c.t(s.notes_en, s.notes_ar) : note, "DeliveryInfo", c.t(s.delivery_en, s.delivery_ar),
                "Availability", o.in_stock ? (c.ar() ? "متوفر" : "In stock") : (c.ar() ? "غير متوفر" : "Out of stock"),
                "ShippingCost", s.shipping, "DeliveryCharge", s.shipping, "CPCCharge_Featured", highlight ? "1" : "0",
                "Featured", highlight ? "1" : "0", "OfferPrice", coupon > 0 ? num(coupon) : "", "storeid", s.id,
                "ProductStoreName", o.title_en != null ? c.t(o.title_en, o.title_ar) : name(c, p),
                "options", options, "highlight", highlight ? 1 : 0);
    }

    /** OnlineStore[] with one row per store (its cheapest listing) and the rest counted as options. */
    JsonArray onlineRows(Ctx c, List<Offer> list) {
        Map<String, List<Offer>> byStore = new LinkedHashMap<>();
        for (Offer o : list) {
            byStore.computeIfAbsent(o.store, k -> new ArrayList<>()).add(o);
        }
        List<List<Offer>> rows = new ArrayList<>(byStore.values());
        // in-stock rows first, each ordered by price
        rows.sort(Comparator.comparing((List<Offer> r) -> !r.get(0).in_stock).thenComparingDouble(r -> r.get(0).price));
        JsonArray out = new JsonArray();
        boolean first = true;
        for (List<Offer> r : rows) {
            out.add(onlineStore(c, r.get(0), r.size() - 1, first && r.get(0).in_stock));
            first = false;
        }
        return out;
    }

    JsonObject offlineStore(Ctx c, Offer o) {
        Store s = store(o.store);
        Branch b = branch(o.branch);
        Product p = product(o.product);
        String[] week = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        JsonObject j = obj("StoreName", c.t(s.name_en, s.name_ar), "OfflineStoreName", c.t(b.name_en, b.name_ar),
                "price", num(o.price), "City", c.t(b.city_en, b.city_ar), "Address", c.t(b.address_en, b.address_ar),
                "Branchid", b.id, "Storelogo", s.logo, "PhoneNumber1", b.phone, "PhoneNumber2", b.phone2 == null ? "" : b.phone2,
                "GoogleMap", b.lat + "," + b.lng,
                "Availability", o.in_stock ? (c.ar() ? "متوفر" : "In stock") : (c.ar() ? "غير متوفر" : "Out of stock"),
                "ProductID", p.id, "ProductStoreName", name(c, p), "storeid", s.id);
        for (String d : week) {
            j.addProperty("WorkingHours_" + d, hoursOn(b, d));
        }
        ZoneId zone = ZoneId.of(c.country.timezone == null ? "UTC" : c.country.timezone);
        ZonedDateTime now = ZonedDateTime.now(zone);
        String today = now.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH);
        String hours = hoursOn(b, today);
        boolean open = isOpen(hours, now.toLocalTime());
        j.addProperty("currentDayWorkingHours", hours);
        j.addProperty("currentWorkingStatus", open ? (c.ar() ? "مفتوح الآن" : "Open now") : (c.ar() ? "مغلق الآن" : "Closed now"));
        j.addProperty("currentWorkingStatusSummary", open ? (c.ar() ? "مفتوح" : "Open") : (c.ar() ? "مغلق" : "Closed"));
        j.addProperty("workingHoursPerWeek", (c.ar() ? "السبت - الخميس " : "Sat - Thu ") + b.hours + (c.ar() ? "، الجمعة " : ", Fri ") + b.friday);
        return j;
    }

    private static String hoursOn(Branch b, String day) {
        return DayOfWeek.FRIDAY.getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH).equals(day)
                ? (b.friday == null ? "n/a" : b.friday) : (b.hours == null ? "n/a" : b.hours);
    }

    private static boolean isOpen(String hours, LocalTime now) {
        try {
            String[] se = hours.split("-");
            LocalTime start = LocalTime.parse(se[0].trim());
            LocalTime end = LocalTime.parse(se[1].trim());
            return !now.isBefore(start) && now.isBefore(end);
        } catch (RuntimeException e) {
            return false;
        }
    }

    JsonArray offlineRows(Ctx c, List<Offer> list) {
        JsonArray out = new JsonArray();
        for (Offer o : list) {
            out.add(offlineStore(c, o));
        }
        return out;
    }

    /** InternationalStore rows of one international store. */
    JsonObject internationalStore(Ctx c, Offer o) {
        Store s = store(o.store);
        Product p = product(o.product);
        return obj("StoreID", s.id, "StoreName", c.t(s.name_en, s.name_ar), "name", o.title_en != null ? c.t(o.title_en, o.title_ar) : name(c, p), "price", o.price,
                "url", c.base + "store/" + s.id + "/" + p.id, "Storelogo", s.logo, "ShipsFrom", s.ships_from,
                "Warranty", c.t(s.warranty_en, s.warranty_ar), "DeliveryInfo", c.t(s.delivery_en, s.delivery_ar),
                "Notes", c.t(s.notes_en, s.notes_ar), "preorder", 0);
    }

    /** A Product card for an offer of an international store (E22, E65). */
    JsonObject internationalCard(Ctx c, Offer o) {
        Store s = store(o.store);
        Product p = product(o.product);
        JsonObject j = card(c, p);
        j.addProperty("price", num(o.price));
        j.addProperty("FromPrice", num(o.price));
        j.addProperty("StoreName", c.t(s.name_en, s.name_ar));
        j.addProperty("StoreID", s.id);
        j.addProperty("StoreLogo", s.logo);
        j.addProperty("stores", "1");
        j.addProperty("NumberofStores", "1");
        j.addProperty("ProductSlug", c.base + "store/" + s.id + "/" + p.id);
        j.addProperty("used_price", "");
        j.addProperty("nearby_price", "");
        return j;
    }

    JsonObject productHeader(Ctx c, Product p) {
        List<Cat> path = catPath(p);
        Cat cat = cat(p.category);
        Cat parent = path.size() > 1 ? path.get(path.size() - 2) : cat;
        String[] t = trend(p, c.cc);
        boolean intl = !agg(p, c.cc).intl.isEmpty();
        String desc = c.t(p.desc_en, p.desc_ar);
        return obj("id", p.id, "slug", p.slug, "ProductName", name(c, p), "ProductName_en", p.name_en,
                "brand", brandName(c, p), "brand_en", p.brand, "subcatid", p.category,
                "ParentCatID", parent == null ? "" : parent.id, "ParentCatName", catName(c, parent),
                "SubcatName", catName(c, cat), "SubcatSEOValue", cat == null ? "" : cat.slug, "UPC", p.barcode,
                "IsModel", p.group != null ? "1" : "0", "InternationalStoresLookup", intl ? "1" : "0",
                "MappedCategory_Amazon", "", "MappedCategory_Ebay", "", "Ratings_score", p.rating > 0 ? num(p.rating) : "0",
                "NumberOfRatings", String.valueOf(p.ratings), "Price_trend", t[0], "Price_trend_percent", t[1],
                "OneLineDescription", desc, "DescriptionStore", desc, "DescriptionSEO", desc, "ProductDescription", desc,
                "GoogleIndex", "1", "isactive", "1");
    }

    /** [{name, properties:[{propertyName, propertyValue}]}] grouped by spec group, in the request's language. */
    JsonArray specs(Ctx c, Product p) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        groups.put(tr(c, "General"), new JsonArray());
        groups.get(tr(c, "General")).add(obj("propertyName", c.ar() ? "العلامة التجارية" : "Brand", "propertyValue", brandName(c, p)));
        for (List<String> s : p.specs) {
            groups.computeIfAbsent(tr(c, s.get(0)), k -> new JsonArray())
                    .add(obj("propertyName", tr(c, s.get(1)), "propertyValue", tr(c, s.get(2))));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            out.add(obj("name", e.getKey(), "properties", e.getValue()));
        }
        return out;
    }

    JsonArray variations(Ctx c, Product p) {
        JsonArray out = new JsonArray();
        // A model product (variations of several properties) has its choices in
        // productsModelVariations only: with both lists the app treats it as a product of plain
        // variations, and its nearby filter then takes the model's option lists for the city
        // list (the City row fails).
        if (p.group == null || p.variation.size() > 1) {
            return out;
        }
        for (Product q : groupOf(p)) {
            StringBuilder sb = new StringBuilder();
            for (String v : q.variation.values()) {
                sb.append(sb.length() == 0 ? "" : ", ").append(tr(c, v));
            }
            out.add(obj("FromPrice", num(agg(q, c.cc).shownPrice()), "ProductSlug", q.slug, "variationstring", sb.toString(),
                    "CurrentProductvariation", q.id.equals(p.id) ? "1" : "0", "ProductID", q.id));
        }
        return out;
    }

    JsonArray modelVariations(Ctx c, Product p) {
        JsonArray out = new JsonArray();
        if (p.group == null) {
            return out;
        }
        for (Product q : groupOf(p)) {
            JsonArray mv = new JsonArray();
            for (Map.Entry<String, String> e : q.variation.entrySet()) {
                mv.add(obj("name", tr(c, e.getKey()), "value", tr(c, e.getValue()), "value_en", e.getValue()));
            }
            Agg a = agg(q, c.cc);
            String[] t = trend(q, c.cc);
            out.add(obj("productids", arr(q.id), "price", num(a.shownPrice()), "NumberOfStores", String.valueOf(a.storeCount),
                    "Price_trendint", t[0], "Price_trend_percent", t[1], "IncludeInAllOptionsMenu", a.any() ? "1" : "0",
                    "model_variations", mv));
        }
        return out;
    }

    // ---------------------------------------------------------------- search

    /** The search/list and search/build_filters parameters the server understands. */
    static final class Query {
        String keyword, refine, model, catId, offer, special, sort;
        Set<String> brands = new LinkedHashSet<>();
        Set<String> stores = new LinkedHashSet<>();
        Map<Integer, Set<String>> props = new TreeMap<>();
        double minPrice, maxPrice;
        boolean showOutOfStock = true;

        static Query from(Map<String, String> p) {
            Query q = new Query();
            q.keyword = first(p, "keyword", "Keyword");
            q.refine = first(p, "RefineKeywords", "refineKeywords");
            q.model = first(p, "Model", "model");
            q.catId = first(p, "selectedCatid", "categoryid");
            q.offer = first(p, "offer");
            q.special = first(p, "specialQueryID");
            q.sort = first(p, "sortOption");
            q.brands = csv(first(p, "brands"));
            q.stores = csv(first(p, "stores"));
            q.minPrice = parse(first(p, "minprice"));
            q.maxPrice = parse(first(p, "maxprice"));
            q.showOutOfStock = !"0".equals(first(p, "showOutOfStock"));
            for (int i = 1; i <= 10; i++) {
                String id = first(p, "Property" + i);
                Set<String> values = csv(first(p, "Property" + i + "Values"));
                if (id != null && !values.isEmpty()) {
                    try {
                        q.props.computeIfAbsent(Integer.parseInt(id.trim()), k -> new LinkedHashSet<>()).addAll(values);
                    } catch (NumberFormatException ignored) {
                        // an id that is not a number selects nothing
                    }
                }
            }
            if ("3".equals(q.special)) {
                // "you might be interested in": popular products of the country, nothing else applies
                Query popular = new Query();
                popular.special = "3";
                popular.sort = q.sort == null || "rank".equals(q.sort) ? "pop" : q.sort;
                return popular;
            }
            return q;
        }
    }

    static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    static Set<String> csv(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) {
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return out;
    }

    static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9\\u0600-\\u06ff]+", "-").replaceAll("^-|-$", "");
    }

    static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) {
            for (String t : s.toLowerCase(Locale.ROOT).split("[\\s,;:/()\\-+\"'&]+")) {
                if (!t.isEmpty()) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Everything a keyword is matched against: names, brand, categories and spec values, both languages. */
    String text(Product p) {
        StringBuilder sb = new StringBuilder();
        sb.append(p.name_en).append(' ').append(p.name_ar).append(' ').append(p.brand).append(' ')
                .append(brandAr.getOrDefault(p.brand, "")).append(' ').append(p.slug).append(' ').append(p.barcode);
        for (Cat c : catPath(p)) {
            sb.append(' ').append(c.name_en).append(' ').append(c.name_ar);
        }
        for (List<String> s : p.specs) {
            sb.append(' ').append(s.get(2)).append(' ').append(translations.getOrDefault(s.get(2), ""));
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    static boolean tokenIn(String token, String text) {
        if (text.contains(token)) {
            return true;
        }
        if (token.length() > 3 && token.endsWith("s") && text.contains(token.substring(0, token.length() - 1))) {
            return true;
        }
        return token.length() > 4 && token.startsWith("ال") && text.contains(token.substring(2));
    }

    /** 0 when a token is missing, else a relevance score (name matches weigh most). */
    double score(Product p, String keyword) {
        List<String> ts = tokens(keyword);
        if (ts.isEmpty()) {
            return 1;
        }
        String all = text(p);
        String name = (p.name_en + " " + p.name_ar).toLowerCase(Locale.ROOT);
        String brand = (p.brand + " " + brandAr.getOrDefault(p.brand, "")).toLowerCase(Locale.ROOT);
        double score = 0;
        for (String t : ts) {
            if (!tokenIn(t, all)) {
                return 0;
            }
            score += 1 + (tokenIn(t, name) ? 3 : 0) + (tokenIn(t, brand) ? 2 : 0);
        }
        return score;
    }

    static String specValue(Product p, String propName) {
        for (List<String> s : p.specs) {
            if (s.get(1).equalsIgnoreCase(propName)) {
                return s.get(2);
            }
        }
        return null;
    }

    Prop prop(int id) {
        for (Prop pr : properties) {
            if (pr.id == id) {
                return pr;
            }
        }
        return null;
    }

    boolean hasPromotion(Product p, String cc, String offer) {
        for (Promotion pr : promotionsIn(cc)) {
            if (pr.products.contains(p.id) && ("*".equals(offer) || pr.id.equals(offer))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The products of the country matching the query. {@code skip} leaves one facet's own filter
     * out ("brand", "store", "cat", "price", "trend", "offer", "prop:ID") so that facet can be
     * counted over the rest.
     */
    List<Product> filter(Ctx c, Query q, String skip) {
        List<Product> out = new ArrayList<>();
        for (Product p : products) {
            Agg a = agg(p, c.cc);
            if (!a.any()) {
                continue;
            }
            if (q.keyword != null && score(p, q.keyword) == 0) {
                continue;
            }
            if (q.refine != null && score(p, q.refine) == 0) {
                continue;
            }
            if (q.model != null && !text(p).contains(q.model.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (!"cat".equals(skip) && q.catId != null && !isAncestorOrSelf(q.catId, p.category)) {
                continue;
            }
            if (!"brand".equals(skip) && !q.brands.isEmpty() && !q.brands.contains(p.brand.toLowerCase(Locale.ROOT))
                    && !q.brands.contains(brandAr.getOrDefault(p.brand, "").toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (!"store".equals(skip) && !q.stores.isEmpty() && !soldBy(p, c.cc, q.stores)) {
                continue;
            }
            double price = a.shownPrice();
            if (!"price".equals(skip) && ((q.minPrice > 0 && price < q.minPrice) || (q.maxPrice > 0 && price > q.maxPrice))) {
                continue;
            }
            if (!"offer".equals(skip) && q.offer != null && !hasPromotion(p, c.cc, q.offer)) {
                continue;
            }
            if (!"trend".equals(skip) && "1".equals(q.special) && !"1".equals(trend(p, c.cc)[0])) {
                continue;
            }
            if (!q.showOutOfStock && !a.inStock()) {
                continue;
            }
            boolean propsOk = true;
            for (Map.Entry<Integer, Set<String>> e : q.props.entrySet()) {
                if (("prop:" + e.getKey()).equals(skip)) {
                    continue;
                }
                Prop pr = prop(e.getKey());
                String v = pr == null ? null : specValue(p, pr.name);
                if (v == null || !e.getValue().contains(slug(v))) {
                    propsOk = false;
                    break;
                }
            }
            if (propsOk) {
                out.add(p);
            }
        }
        return out;
    }

    private boolean soldBy(Product p, String cc, Set<String> storeIds) {
        for (Offer o : offersIn(p, cc)) {
            if (storeIds.contains(o.store)) {
                return true;
            }
        }
        return false;
    }

    /** Orders a result list by the app's sort options; {@code live} adds views and clicks to popularity. */
    void sort(Ctx c, List<Product> list, Query q, Map<String, Integer> live) {
        String sort = q.sort == null ? "rank" : q.sort;
        Map<String, Double> key = new HashMap<>();
        for (Product p : list) {
            double pop = p.pop + live.getOrDefault(p.id, 0) * 5;
            double v;
            switch (sort) {
                case "lth":
                    v = agg(p, c.cc).shownPrice();
                    v = v <= 0 ? Double.MAX_VALUE : v;
                    break;
                case "htl":
                    v = -agg(p, c.cc).shownPrice();
                    break;
                case "drop":
                    v = -drop(p, c.cc);
                    break;
                case "perc":
                    v = -dropPercent(p, c.cc);
                    break;
                case "pop":
                    v = -pop;
                    break;
                case "new":
                    v = -Double.parseDouble(p.added.replace("-", ""));
                    break;
                case "rating":
                    v = -(p.rating * 1000 + p.ratings);
                    break;
                default:
                    v = -(q.keyword == null ? 0 : score(p, q.keyword) * 1000) - pop;
            }
            key.put(p.id, v);
        }
        list.sort(Comparator.comparingDouble((Product p) -> key.get(p.id)).thenComparing(p -> p.id));
    }

    /** The facets of search/build_filters, each counted over the query without its own filter. */
    JsonObject filters(Ctx c, Query q, String storesNames) {
        JsonObject out = new JsonObject();
        // brands
        Map<String, Integer> brandCount = new TreeMap<>();
        for (Product p : filter(c, q, "brand")) {
            brandCount.merge(p.brand, 1, Integer::sum);
        }
        JsonArray brands = new JsonArray();
        for (Map.Entry<String, Integer> e : brandCount.entrySet()) {
            String shown = c.t(e.getKey(), brandAr.get(e.getKey()));
            boolean sel = q.brands.contains(e.getKey().toLowerCase(Locale.ROOT)) || q.brands.contains(shown.toLowerCase(Locale.ROOT));
            brands.add(obj("FilterValue", shown, "ValueCount", e.getValue(), "isSelected", sel ? 1 : 0));
        }
        out.add("Brand", brands);
        // stores
        Map<String, Integer> storeCount = new LinkedHashMap<>();
        for (Product p : filter(c, q, "store")) {
            Set<String> seen = new HashSet<>();
            for (Offer o : offersIn(p, c.cc)) {
                if (seen.add(o.store)) {
                    storeCount.merge(o.store, 1, Integer::sum);
                }
            }
        }
        JsonArray storesJ = new JsonArray();
        for (Store s : stores) {
            Integer n = storeCount.get(s.id);
            if (n != null) {
                storesJ.add(obj("FilterValue", c.t(s.name_en, s.name_ar), "FilterValueID", s.id, "ValueCount", n,
                        "isSelected", q.stores.contains(s.id) ? 1 : 0));
            }
        }
        out.add("Store", storesJ);
        // categories (3 levels)
        Map<String, Integer> catCount = new HashMap<>();
        for (Product p : filter(c, q, "cat")) {
            for (Cat k : catPath(p)) {
                catCount.merge(k.id, 1, Integer::sum);
            }
        }
        out.add("Category", catFacet(c, roots, catCount, q.catId, true));
        // prices
        List<Product> priced = filter(c, q, "price");
        double lo = 0;
        double hi = 0;
        for (Product p : priced) {
            double v = agg(p, c.cc).shownPrice();
            if (v > 0) {
                lo = lo == 0 ? v : Math.min(lo, v);
                hi = Math.max(hi, v);
            }
        }
        if (hi > 0) {
            out.add("MinPrice", obj("FilterValueID", String.valueOf((long) Math.floor(lo)),
                    "selectedValue", q.minPrice > 0 ? num(q.minPrice) : "0", "ValueCount", String.valueOf(priced.size())));
            out.add("MaxPrice", obj("FilterValueID", String.valueOf((long) Math.ceil(hi)),
                    "selectedValue", q.maxPrice > 0 ? num(q.maxPrice) : "0", "ValueCount", String.valueOf(priced.size())));
        } else {
            out.add("MinPrice", new JsonArray());
            out.add("MaxPrice", new JsonArray());
        }
        int drops = 0;
        for (Product p : filter(c, q, "trend")) {
            if ("1".equals(trend(p, c.cc)[0])) {
                drops++;
            }
        }
        out.add("PriceTrend", obj("FilterValue", "1", "ValueCount", String.valueOf(drops), "isSelected", "1".equals(q.special) ? 1 : 0));
        int withOffer = 0;
        for (Product p : filter(c, q, "offer")) {
            if (hasPromotion(p, c.cc, "*")) {
                withOffer++;
            }
        }
        out.add("HasOffer", obj("FilterValue", "*", "ValueCount", String.valueOf(withOffer), "isSelected", q.offer != null ? 1 : 0));
        // properties: the ones the matching products have, in id order, as Property1..10
        int slot = 1;
        for (Prop pr : properties) {
            if (slot > 10) {
                break;
            }
            Map<String, Integer> counts = new TreeMap<>();
            Map<String, String> shown = new HashMap<>();
            for (Product p : filter(c, q, "prop:" + pr.id)) {
                String v = specValue(p, pr.name);
                if (v != null) {
                    counts.merge(slug(v), 1, Integer::sum);
                    shown.put(slug(v), tr(c, v));
                }
            }
            if (counts.isEmpty()) {
                continue;
            }
            Set<String> sel = q.props.getOrDefault(pr.id, Collections.<String>emptySet());
            JsonArray values = new JsonArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                values.add(obj("FilterValue", shown.get(e.getKey()), "Slug", e.getKey(), "ValueCount", e.getValue(),
                        "isSelected", sel.contains(e.getKey()) ? 1 : 0));
            }
            out.add("Property" + slot++, obj("id", pr.id, "name", tr(c, pr.name), "values", values));
        }
        Promotion promo = promotion(q.offer);
        Store promoStore = promo == null ? null : store(promo.store);
        out.addProperty("selectedCatid", q.catId);
        out.addProperty("Keyword", q.keyword);
        out.addProperty("Model", q.model);
        out.addProperty("offer", q.offer);
        out.addProperty("specialQueryID", q.special);
        out.addProperty("offerStoreName", promoStore == null ? storesNames : c.t(promoStore.name_en, promoStore.name_ar));
        out.addProperty("instock", q.showOutOfStock ? "0" : "1");
        out.addProperty("refineKeywords", q.refine);
        return out;
    }

    /**
     * Below the top level, a category without children has no "children" at all: the app's
     * sub-category picker takes any children list, even an empty one, for a level to open, and
     * lets only a category without one be chosen (FilterCategoriesChildAdapter).
     */
    private JsonArray catFacet(Ctx c, List<Cat> level, Map<String, Integer> counts, String selected, boolean top) {
        JsonArray out = new JsonArray();
        for (Cat k : level) {
            Integer n = counts.get(k.id);
            if (n == null) {
                continue;
            }
            JsonArray children = catFacet(c, k.children, counts, selected, false);
            JsonObject o = obj("id", Integer.parseInt(k.id), "name", catName(c, k), "ValueCount", n,
                    "isSelected", k.id.equals(selected) ? 1 : 0);
            if (top || children.size() > 0) {
                o.add("children", children);
            }
            out.add(o);
        }
        return out;
    }

    JsonArray categoryTree(Ctx c, List<Cat> level) {
        JsonArray out = new JsonArray();
        for (Cat k : level) {
            out.add(obj("id", k.id, "name", catName(c, k), "slug", k.slug, "children", categoryTree(c, k.children)));
        }
        return out;
    }

    // ---------------------------------------------------------------- suggestions, autocomplete

    private Set<String> vocabulary() {
        Set<String> v = new LinkedHashSet<>();
        for (Product p : products) {
            v.addAll(tokens(p.name_en));
            v.addAll(tokens(p.name_ar));
            v.addAll(tokens(p.brand));
        }
        for (Cat c : categories) {
            v.addAll(tokens(c.name_en));
            v.addAll(tokens(c.name_ar));
        }
        v.removeIf(t -> t.length() < 3);
        return v;
    }

    static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1];
        int[] cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    /** The keyword with each unknown word replaced by the closest known one, or null when nothing fits. */
    String correct(String keyword) {
        Set<String> vocab = vocabulary();
        List<String> out = new ArrayList<>();
        boolean changed = false;
        for (String t : tokens(keyword)) {
            boolean known = false;
            for (Product p : products) {
                if (tokenIn(t, text(p))) {
                    known = true;
                    break;
                }
            }
            if (known) {
                out.add(t);
                continue;
            }
            String best = null;
            int bestD = Integer.MAX_VALUE;
            for (String v : vocab) {
                int d = distance(t, v);
                if (d < bestD) {
                    bestD = d;
                    best = v;
                }
            }
            if (best == null || bestD > Math.max(1, t.length() / 3)) {
                return null;
            }
            out.add(best);
            changed = true;
        }
        return changed ? String.join(" ", out) : null;
    }

    /** Elasticsearch-style hits for a typed prefix: models, brands, categories, catbrand, stores, keywords. */
    JsonObject autocomplete(Ctx c, String keyword) {
        JsonArray hits = new JsonArray();
        List<String> ts = tokens(keyword);
        if (ts.isEmpty()) {
            return obj("hits", obj("total", 0, "hits", hits));
        }
        List<Product> models = new ArrayList<>();
        Set<String> brands = new LinkedHashSet<>();
        Map<String, Integer> cats = new LinkedHashMap<>();
        Set<String> words = new LinkedHashSet<>();
        for (Product p : products) {
            if (!agg(p, c.cc).any()) {
                continue;
            }
            String txt = text(p);
            boolean all = true;
            for (String t : ts) {
                if (!prefixIn(t, txt)) {
                    all = false;
                    break;
                }
            }
            if (!all) {
                continue;
            }
            models.add(p);
            if (prefixIn(ts.get(0), (p.brand + " " + brandAr.getOrDefault(p.brand, "")).toLowerCase(Locale.ROOT))) {
                brands.add(p.brand);
            }
            cats.merge(p.category, 1, Integer::sum);
            String last = ts.get(ts.size() - 1);
            for (String w : tokens(name(c, p))) {
                if (w.startsWith(last) && w.length() > last.length() && w.length() > 2) {
                    words.add(w);
                }
            }
        }
        models.sort(Comparator.comparingInt((Product p) -> -p.pop));
        int n = 0;
        for (Product p : models) {
            if (n++ == 5) {
                break;
            }
            Cat cat = cat(p.category);
            hits.add(obj("_id", p.id, "_type", "models", "_source", obj("brandmodel", name(c, p), "name", name(c, p),
                    "slug", p.slug, "brand", brandName(c, p), "cat", catName(c, cat))));
        }
        for (String b : brands) {
            hits.add(obj("_id", slug(b), "_type", "brands", "_source", obj("brand", c.t(b, brandAr.get(b)))));
            for (Map.Entry<String, Integer> e : cats.entrySet()) {
                Cat cat = cat(e.getKey());
                hits.add(obj("_id", b + "_" + cat.id, "_type", "catbrand", "_source", obj("brandcat",
                        c.t(b, brandAr.get(b)) + " " + catName(c, cat), "cat", catName(c, cat), "brand", c.t(b, brandAr.get(b)))));
            }
        }
        for (Cat cat : categories) {
            String names = (cat.name_en + " " + cat.name_ar).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String t : ts) {
                all &= prefixIn(t, names);
            }
            if (all || (cats.containsKey(cat.id) && brands.isEmpty())) {
                hits.add(obj("_id", cat.id, "_type", "categories", "_source", obj("cat", catName(c, cat))));
            }
        }
        for (Store s : storesIn(c.cc)) {
            String names = (s.name_en + " " + s.name_ar).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String t : ts) {
                all &= prefixIn(t, names);
            }
            if (all) {
                hits.add(obj("_id", s.id, "_type", "stores", "_source", obj("name", c.t(s.name_en, s.name_ar),
                        "logo", c.imgHome() + "/" + storeLogoPath(s))));
            }
        }
        n = 0;
        for (String w : words) {
            if (n++ == 5) {
                break;
            }
            String kw = ts.size() > 1 ? String.join(" ", ts.subList(0, ts.size() - 1)) + " " + w : w;
            hits.add(obj("_id", "kw-" + slug(kw), "_type", "keywords", "_source", obj("keyword", kw)));
        }
        return obj("took", 1, "timed_out", false, "hits", obj("total", hits.size(), "hits", hits));
    }

    private static boolean prefixIn(String token, String text) {
        for (String w : text.split("[\\s,;:/()\\-+]+")) {
            if (w.startsWith(token) || (token.length() > 3 && token.startsWith("ال") && w.startsWith(token.substring(2)))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- image search

    /** Products whose main placeholder image looks like the given picture, nearest first. */
    List<Product> similarTo(BufferedImage img, String cc) {
        long[] f = Images.features(img);
        List<Product> out = new ArrayList<>();
        Map<String, Double> dist = new HashMap<>();
        for (Product p : products) {
            if (!agg(p, cc).any()) {
                continue;
            }
            long[] pf;
            synchronized (imageFeatures) {
                pf = imageFeatures.computeIfAbsent(p.id, k -> Images.features(Images.render(productImage(p))));
            }
            double d = Images.distance(f, pf);
            if (d >= 0) {
                out.add(p);
                dist.put(p.id, d);
            }
        }
        out.sort(Comparator.comparingDouble(p -> dist.get(p.id)));
        return out;
    }
}
