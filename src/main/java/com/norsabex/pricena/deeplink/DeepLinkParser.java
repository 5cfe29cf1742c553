/*
 * Turns an incoming deep link into a PushMessage whose cc, t and SearchParams fields describe the
 * screen and search to open. toPushMessage trims one trailing slash and then picks one of four
 * private parsers using two tests: whether the scheme is the app's own scheme literal, and whether
 * the URI has a non-empty fragment. The web parsers take cc from the first host label and map path
 * shapes to t codes, store IDs or category IDs, looking names and slugs up in store and category
 * lists from LocalDataStore. The app parsers read marker segments from the path instead. Both
 * fragment parsers then walk the fragment as slash-separated filter tokens that add to the same
 * SearchParams.
 */
package com.norsabex.pricena.deeplink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norsabex.pricena.PricenaApplication_;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.api.entities.PushMessage;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.locale.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Has only static methods and no fields, so calls share no state; each parse builds a fresh
 * PushMessage.
 */
public class DeepLinkParser {

    /**
     * Returns whatever the chosen parser returns. The four scheme and fragment tests below cover
     * every combination, so exactly one parser always runs, and a null result can only come from
     * inside a parser. The trimmed link is a new Uri assigned to the parameter; the caller's Uri
     * is not touched.
     */
    public static PushMessage toPushMessage(Context context, Uri deepLink) {
        // Drop a trailing slash
        if (deepLink.toString().endsWith("/")) {
            // The web parsers test path.endsWith("/stores") and path.endsWith("/offers"), so a
            // link ending in "/stores/" would miss those tests if the slash stayed. Only one slash
            // is removed: "a//" becomes "a/". When a fragment is present, the slash removed is the
            // fragment's own trailing slash.
            deepLink = Uri.parse(deepLink.toString().substring(0, deepLink.toString().length() - 1));
        }

        PushMessage message = null;
        String scheme = deepLink.getScheme();
        String fragment = deepLink.getFragment();
        // TextUtils.isEmpty is true for both null and "", so a link ending in a bare "#" counts as
        // having no fragment and goes to a path parser.
        boolean hasfragment = !TextUtils.isEmpty(fragment);
        // Check App deep link without fragment first
        // scheme://pathSegments[0.. etc.]
        if (TextUtils.equals(scheme, "pricena")
                && !hasfragment) {
            message = parseAppPath(context, deepLink);

            // Then check app deep link with fragment
            // scheme://pathSegments[0.. etc.]#fragment
        } else if (TextUtils.equals(scheme, "pricena")
                && hasfragment) {
            message = parseAppFragment(context, deepLink);
            // Then check http web page deep link without fragment
            // http://webhost.countrycode/pathSegments[0.. etc.]
        } else if (!TextUtils.equals(scheme, "pricena")
                && !hasfragment) {
            // Any scheme other than the app literal is treated as a web page link, including http,
            // https and a null scheme, because TextUtils.equals(null, literal) is false.
            message = parseWebPath(context, deepLink);
            // Then check http web page deep link with fragment
            // http(s)://webhost.countrycode/pathSegments[0.. etc.]#fragment
        } else if (!TextUtils.equals(scheme, "pricena")
                && hasfragment) {
            message = parseWebFragment(context, deepLink);
        }

        return message;
    }

    /**
     * Parses a web link with a fragment in three passes. First the path picks the page and fills t
     * and params. Then the fragment adds filter tokens on top. Last, an s query parameter
     * overrides keyword. The method returns null before reading the fragment in two cases: the
     * store lists are missing on a stores path, or the category branch has no segment or list to
     * use.
     */
    private static PushMessage parseWebFragment(Context context, Uri deepLink) {
        // These are the fragment keywords that end an open brand list or an open property value
        // list. A segment that is not in this list and does not contain "prpt" is treated as a
        // value of whichever list is currently open.
        final List<String> SearchStrings = Arrays.asList("cat", "brand", "sort", "store", "price", "instock", "offer", "pricedrops", "refine", "model", "prpt");

        PushMessage parsedMessage = new PushMessage();
        String host = deepLink.getHost();
        String path = deepLink.getPath();
        String uriString = deepLink.toString();
        String fragment = deepLink.getFragment();
        List<String> pathSegments = deepLink.getPathSegments();

        // The test looks at the whole URI string, not only the path, for "/ar/" or "/en/". When
        // found, every fixed segment index below shifts up by one because the language takes
        // segment 0. For /en/product/x-12 the slug is segment 2; for /product/x-12 it is segment
        // 1.
        boolean isMobile = uriString.contains("/ar/") || uriString.contains("/en/");

        // The dot is escaped because split takes a regex. The first label becomes cc, so a host
        // that starts with "ae." gives cc "ae". A host with no dot yields the whole host as cc.
        String[] hostParts = host.split("\\.");
        String cc = hostParts[0];
        parsedMessage.cc = cc;

        // The tests run top to bottom and the first match wins, so more specific shapes must stay
        // first. For example, /stores together with the reviews segment is tested before plain
        // /stores, and /brands is tested before /brand, which is a prefix of it.
        if (path.contains("/product/")) {
            // Product page
            int slugLocation = isMobile ? 2 : 1;
            String slug = pathSegments.get(slugLocation);
            String[] slugParts = slug.split("-");
            // The product ID is the text after the last hyphen of the slug. For galaxy-s9-1234 the
            // tail is 1234, which is all digits, so pid becomes 1234 and the slug becomes
            // galaxy-s9. For galaxy-s9-plus the tail is not numeric, so pid is "0" and the slug
            // stays whole.
            String p_id = slugParts[slugParts.length - 1];

            parsedMessage.params = new SearchParams();
            if (TextUtils.isDigitsOnly(p_id)) {
                parsedMessage.params.pid = p_id;
                // String.replace removes each occurrence of the hyphen-plus-ID text, not only the
                // trailing one.
                slug = slug.replace(String.format(Locale.ENGLISH, "-%s", p_id), "");
            } else {
                parsedMessage.params.pid = "0";
            }
            parsedMessage.t = "4";

            parsedMessage.params.slug = slug;
        } else if (path.endsWith("/stores")) {
            // Stores page
            parsedMessage.t = "7";
        } else if (path.endsWith("/offers")) {
            // Offers page
            parsedMessage.t = "9";
        } else if ((path.contains("/offers") && !path.endsWith("/offers"))) {
            // Specific offer page
            parsedMessage.t = "5";
            parsedMessage.params = new SearchParams();
            // For /offers/acme/spring-sale the segments are offers, acme and spring-sale. The
            // brand is acme at index 1 and the offer is spring-sale at index 2; with a language
            // prefix both move up by one. The title is the brand followed by the offers string,
            // formatted with the app locale.
            int offerLocation = isMobile ? 3 : 2;
            int brandLocation = isMobile ? 2 : 1;
            String brandName = pathSegments.get(brandLocation);
            String offer = pathSegments.get(offerLocation);
            parsedMessage.params.offer = offer;
            parsedMessage.params.searchTitle = String.format(LocaleUtils.getLocale(), "%s %s", brandName, context.getString(R.string.offers));
        } else if (path.contains("product-releases")) {
            // Upcoming page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.specialQueryID = "2";
            parsedMessage.params.searchTitle = context.getString(R.string.upcoming_products);
        } else if (path.contains("product-reviews-prices")) {
            // Reviewed products page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.specialQueryID = "4";
            parsedMessage.params.searchTitle = context.getString(R.string.reviewed_products);
        } else if (path.contains("featured-products")) {
            // Featured products page
            parsedMessage.params = new SearchParams();
            // This branch and the two below set keyword to a localized string instead of a filter,
            // so the search runs on that text. A later s query parameter replaces it.
            parsedMessage.params.keyword = context.getString(R.string.featured_products);
        } else if (path.contains("search/pricedrops")) {
            // Price drops products page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.keyword = context.getString(R.string.price_drops);
        } else if (path.contains("search/?s=great%20deals")) {
            // Great deals products page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.keyword = context.getString(R.string.great_deals);
        } else if (path.contains("/brands")) {
            // Brand products page
            parsedMessage.params = new SearchParams();
            // The brand is the segment right after /brands: brands/acme gives acme, and
            // en/brands/acme reads index 2.
            int brandLocation = isMobile ? 2 : 1;
            String brand = pathSegments.get(brandLocation);
            parsedMessage.params.brands = brand;
        } else if (path.contains("/stores") && path.contains("/reviews")) {
            // Store's review page
            parsedMessage.params = new SearchParams();
            parsedMessage.t = "8";
            // For a store page with a trailing reviews segment, the store name is the segment just
            // before that last one.
            String storeName = pathSegments.get(pathSegments.size() - 2);

            // Find storeID and store name from the store items
            StoreItem[] storeItems = LocalDataStore.getStoreItems(false);
            // When getStoreItems(false) gives null, the whole parse returns null and the cc
            // already set is discarded.
            if (storeItems == null) {
                return null;
            }
            for (int i = 0; i < storeItems.length; i++) {
                StoreItem item = storeItems[i];

                // Names are compared lowercased with spaces removed, so a Name of "Super Mart"
                // matches the segment supermart. An empty Name or Name2 becomes null, and
                // TextUtils.equals never matches null against the non-null segment.
                String name1 = !TextUtils.isEmpty(item.Name) ? item.Name.toLowerCase().replace(" ", "") : null;
                String name2 = !TextUtils.isEmpty(item.Name2) ? item.Name2.toLowerCase().replace(" ", "") : null;
                if (TextUtils.equals(name1, storeName)
                        || TextUtils.equals(name2, storeName)) {
                    // The loop does not stop on a match, so when several items match, the last
                    // one's ID and name are kept.
                    parsedMessage.params.stores = item.StoreID;
                    parsedMessage.params.offerStoreName = item.Name;
                }
            }
        } else if (path.contains("/stores")) {
            // Store page
            parsedMessage.params = new SearchParams();
            parsedMessage.t = "1";
            // A plain store page takes its store name from the last segment, as in
            // /stores/supermart.
            String storeName = pathSegments.get(pathSegments.size() - 1);

            // Find storeID and store name from the store items
            StoreItem[] storeItems = LocalDataStore.getStoreItems(false);
            if (storeItems == null) {
                return null;
            }
            for (int i = 0; i < storeItems.length; i++) {
                StoreItem item = storeItems[i];

                String name1 = !TextUtils.isEmpty(item.Name) ? item.Name.toLowerCase().replace(" ", "") : null;
                String name2 = !TextUtils.isEmpty(item.Name2) ? item.Name2.toLowerCase().replace(" ", "") : null;
                if (TextUtils.equals(name1, storeName)
                        || TextUtils.equals(name2, storeName)) {
                    parsedMessage.params.stores = item.StoreID;

                    // In left-to-right locales the display name puts the products suffix after the
                    // store name, and in right-to-left locales before it. The suffix comes from
                    // the application instance's resources, not from the passed context.
                    if (!LocaleUtils.isRtl()) {
                        parsedMessage.params.offerStoreName = String.format("%s %s", item.Name, PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix));
                    } else {
                        parsedMessage.params.offerStoreName = String.format("%s %s", PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix), item.Name);
                    }
                }
            }
        } else if (path.contains("/brand")) {
            // Brand page
            parsedMessage.params = new SearchParams();
            // Brand links put a category path before the brand, as in /phones/android/brand/acme.
            // The first segment after any language prefix is matched against the top-level slugs
            // in both arrays.
            Category[] englishCategories = LocalDataStore.getCategories();
            Category[] arabicCategories = LocalDataStore.getCachedCategories();
            // Unlike the store branches, missing category lists do not end the parse here. The
            // category lookup is skipped, but the brand below is still set.
            if (englishCategories != null && arabicCategories != null) {
                // Look for Category id step by step
                int slugCount = 2; // the last two segments hold the brand
                if (isMobile) {
                    slugCount += 1;
                }
                Category primaryCategory = null;
                Category secondaryCategory = null;
                Category category = null;
                Category subCategory = null;

                // Both arrays are read at the same index i, so arabicCategories is read at each
                // index of englishCategories. A match in either array replaces any earlier match,
                // and the arabicCategories match wins within one index, so the last matching slug
                // decides the category.
                for (int i = 0; i < englishCategories.length; i++) {
                    primaryCategory = englishCategories[i];
                    secondaryCategory = arabicCategories[i];
                    if (primaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                        category = primaryCategory;
                    }
                    if (secondaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                        category = secondaryCategory;
                    }
                }

                // branchCount is the number of category levels before the brand. For
                // /phones/android/brand/acme it is 4 segments minus 2, giving 2, so a child of
                // phones with slug android is looked up. With /en/ in front it is 5 minus 3, still
                // 2. Counts other than 1, 2 or 3 set no category.
                long branchCount = pathSegments.size() - slugCount;
                if (branchCount == 1) {
                    // Only Category
                    if (category != null) {
                        parsedMessage.params.selectedCatid = category.id;
                    }
                }
                if (branchCount == 2) {
                    // Category + sub Category
                    if (category != null) {
                        // Children are matched by slug at the second category position. As at the
                        // top level, a later match replaces an earlier one.
                        for (int i = 0; i < category.children.size(); i++) {
                            Category sub = category.children.get(i);
                            if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                                subCategory = sub;
                            }
                        }
                    }
                    // If no child matches, selectedCatid stays unset; it does not fall back to the
                    // parent's ID.
                    if (subCategory != null) {
                        parsedMessage.params.selectedCatid = subCategory.id;
                    }
                }
                if (branchCount == 3) {
                    // Category + sub Category + sub sub Category
                    if (category != null) {
                        for (int i = 0; i < category.children.size(); i++) {
                            Category sub = category.children.get(i);
                            if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                                subCategory = sub;
                            }
                        }
                    }

                    // The third level is searched only under the second-level match, so a miss at
                    // either level leaves selectedCatid unset.
                    Category subSubCategory = null;
                    if (subCategory != null) {
                        for (int i = 0; i < subCategory.children.size(); i++) {
                            Category sub = subCategory.children.get(i);
                            if (sub.slug.equals(pathSegments.get(isMobile ? 3 : 2))) {
                                subSubCategory = sub;
                            }
                        }
                    }

                    if (subSubCategory != null) {
                        parsedMessage.params.selectedCatid = subSubCategory.id;
                    }
                }
            }

            // Brand name is always the last segment
            String brand = pathSegments.get(pathSegments.size() - 1);
            parsedMessage.params.brands = brand;
        } else {
            // Category (or no match, which is in a sense a category ;) )
            Category[] englishCategories = LocalDataStore.getCategories();
            Category[] arabicCategories = LocalDataStore.getCachedCategories();
            // The method returns early when the path has no segment after the language or either
            // category source is missing.
            if (pathSegments.size() <= (isMobile ? 1 : 0) || englishCategories == null || arabicCategories == null) {
                return null;
            }
            // Look for Category id step by step
            int slugCount = 0; // the language segment, if any, is not a category
            if (isMobile) {
                slugCount += 1;
            }

            Category primaryCategory = null;
            Category secondaryCategory = null;
            Category category = null;
            Category subCategory = null;
            Category subSubCategory = null;

            for (int i = 0; i < englishCategories.length; i++) {
                primaryCategory = englishCategories[i];
                secondaryCategory = arabicCategories[i];
                if (primaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                    category = primaryCategory;
                }
                if (secondaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                    category = secondaryCategory;
                }
            }

            // No brand segments are reserved here, so branchCount is the number of category levels
            // in the path. For /en/phones/android it is 3 segments minus 1, giving 2.
            long branchCount = pathSegments.size() - slugCount;
            if (branchCount == 1) {
                // Only Category
                if (category != null) {
                    // In this branch params is created only when a category is found. Otherwise it
                    // stays null here, and the fragment loop below creates an empty one.
                    parsedMessage.params = new SearchParams();
                    parsedMessage.params.selectedCatid = category.id;
                }
            }
            if (branchCount == 2) {
                // Category + sub Category
                if (category != null) {
                    for (int i = 0; i < category.children.size(); i++) {
                        Category sub = category.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                            subCategory = sub;
                        }
                    }
                }
                if (subCategory != null) {
                    parsedMessage.params = new SearchParams();
                    parsedMessage.params.selectedCatid = subCategory.id;
                }
            }
            if (branchCount == 3) {
                // Category + sub Category + sub sub Category
                if (category != null) {
                    for (int i = 0; i < category.children.size(); i++) {
                        Category sub = category.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                            subCategory = sub;
                        }
                    }
                }

                if (subCategory != null) {
                    for (int i = 0; i < subCategory.children.size(); i++) {
                        Category sub = subCategory.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 3 : 2))) {
                            subSubCategory = sub;
                        }
                    }
                }

                if (subSubCategory != null) {
                    parsedMessage.params = new SearchParams();
                    parsedMessage.params.selectedCatid = subSubCategory.id;
                }
            }
        }

        String[] segments = null;
        // The fragment is non-empty here because toPushMessage sends only such links to this
        // method. One trailing slash is stripped so that phones/ does not end in an empty token.
        if (fragment.endsWith("/")) {
            fragment = fragment.substring(0, fragment.length() - 1);
        }
        segments = fragment.split("/");
        // propVals, propKey and propertyID track the property list currently being collected.
        // propertyID counts lists from 1, because it is incremented before the first list is
        // stored.
        ArrayList<String> propVals = null;
        int propertyID = 0;
        String propKey = null;
        // brands is non-null only while a brand list is open.
        ArrayList<String> brands = null;

        for (int i = 0; i < segments.length; i++) {
            // params can still be null after the path pass, for example when the category was not
            // found or the page sets only t. It is created before any token writes to it.
            if (parsedMessage.params == null) {
                parsedMessage.params = new SearchParams();
            }

            if (segments[i].equals("refine")) {
                // refine, cat and sort take the next token as their value through ++i, and the
                // loop's own increment then moves past it. For example, cat/7/sort/2 sets
                // selectedCatid to 7 and sortOption to 2.
                parsedMessage.params.RefineKeywords = segments[++i];
            } else if (segments[i].equals("cat")) {
                parsedMessage.params.selectedCatid = segments[++i];
            } else if (segments[i].equals("sort")) {
                parsedMessage.params.sortOption = segments[++i];
            } else if (segments[i].equals("pricedrops")) {
                // pricedrops, instock and offer are flags that take no value token.
                parsedMessage.params.specialQueryID = "1";
            } else if (segments[i].equals("instock")) {
                parsedMessage.params.instock = "1";
            } else if (segments[i].equals("offer")) {
                parsedMessage.params.offer = "*";  //means any offer
            } else if (segments[i].equals("price")) {
                // price takes exactly two value tokens, minimum then maximum. For example,
                // price/100/500 sets 100 and 500 and then skips both.
                parsedMessage.params.minprice = segments[i + 1];
                parsedMessage.params.maxprice = segments[i + 2];
                i += 2;
            } else if (segments[i].equals("store")) {
                // store reads the following tokens while they parse as integers. The first
                // non-numeric token stops the scan and is then handled as the next keyword. For
                // store/12/34/sort/1 the IDs are 12 and 34, stores becomes "12,34", and i moves
                // past them so that sort is read next.
                ArrayList<String> storeids = new ArrayList<>();
                for (int sid = i + 1; sid < segments.length; sid++) {
                    try {
                        int intValue = Integer.parseInt(segments[sid]);
                        // Integers of zero or less are parsed but not kept.
                        if (intValue > 0) {
                            storeids.add(segments[sid]);
                        }
                    } catch (NumberFormatException e) {
                        break;  //Not an integer, don't add in storeids list.
                    }
                }

                parsedMessage.params.stores = TextUtils.join(",", storeids);
                // The skip equals the number of IDs kept, not the number of tokens scanned.
                i += storeids.size();
            } else if (segments[i].equals("brand")) {
                // "brand" opens a list that collects every following segment until one of the
                // SearchStrings keywords or a "prpt" token appears. "brand/a/b/sort/1" gives brands "a,b".
                brands = new ArrayList<>();
            } else {
                // A token that reaches this branch while a brand list is open is added as a brand
                // unless it is a keyword. Keywords with their own branch above, such as sort,
                // never get here, so they leave the list open. A keyword or prpt token that does
                // get here closes the list, stores it, and then continues to the property handling
                // below.
                if (brands != null) {
                    if (!SearchStrings.contains(segments[i]) && !segments[i].contains("prpt")) {
                        brands.add(segments[i]);
                        continue;
                    }
                    parsedMessage.params.brands = TextUtils.join(",", brands);
                    brands = null;
                }

                // A token containing prpt starts a new property list. Any open list is stored
                // first, the counter goes up, and the key is the token without prpt. For
                // prpt5/red/blue/prpt9/xl the calls are (1, "5", "red,blue") here and later (2,
                // "9", "xl") after the loop.
                if (segments[i].contains("prpt")) {
                    if (propVals != null) {
                        parsedMessage.params.setPropertyValues(propertyID, propKey, TextUtils.join(",", propVals));
                    }
                    propertyID++;
                    propKey = segments[i].replace("prpt", "");
                    propVals = new ArrayList<>();
                } else if (propVals != null) {
                    // Keywords that reach this point, such as model, close the open property list
                    // without starting a new one. Later plain tokens are then ignored until a new
                    // prpt token appears.
                    if (SearchStrings.contains(segments[i])) {
                        parsedMessage.params.setPropertyValues(propertyID, propKey, TextUtils.join(",", propVals));
                        propVals = null;
                    } else {
                        propVals.add(segments[i]);
                    }
                }
            }
        }

        // Lists still open when the tokens run out are stored here, so a fragment that ends in
        // values keeps them.
        if (propVals != null) {
            parsedMessage.params.setPropertyValues(propertyID, propKey, TextUtils.join(",", propVals));
        }

        if (brands != null) {
            parsedMessage.params.brands = TextUtils.join(",", brands);
        }

        // Only the s parameter is read, and it replaces any keyword set from the path.
        // getQueryParameter returns the decoded first value when the name is repeated.
        Set<String> parameterNames = deepLink.getQueryParameterNames();
        for (String queryParam : parameterNames) {
            if (TextUtils.equals(queryParam, "s")) {
                if (parsedMessage.params == null) {
                    parsedMessage.params = new SearchParams();
                }
                parsedMessage.params.keyword = deepLink.getQueryParameter(queryParam);
            }
        }

        return parsedMessage;
    }

    /**
     * Reads an app-scheme link with no fragment by scanning path segments for markers, each
     * followed by its values. product takes slug and pid from the next two segments; category,
     * keyword and brands each take one. The first segment is also stored as cc. For segments ae,
     * product, phone-x, 42 the result has cc ae, t "4", slug phone-x and pid 42. With no segments
     * the message has no params.
     */
    private static PushMessage parseAppPath(Context context, Uri deepLink) {
        PushMessage parsedMessage = new PushMessage();

        List<String> pathSegments = deepLink.getPathSegments();

        if (pathSegments.size() > 0) {
            String cc = pathSegments.get(0);
            parsedMessage.cc = cc;

            parsedMessage.params = new SearchParams();
            // Every index is checked against every marker, so when a marker appears twice the
            // later one wins. Value segments are themselves also checked as markers.
            for (int i = 0; i < pathSegments.size(); i++) {
                if (pathSegments.get(i).equals("product")) {
                    parsedMessage.t = "4";
                    parsedMessage.params.slug = pathSegments.get(i + 1);
                    parsedMessage.params.pid = pathSegments.get(i + 2);
                }

                if (pathSegments.get(i).equals("category")) {
                    // The next segment becomes selectedCatid directly, with no lookup in the
                    // category lists, unlike the web parsers.
                    parsedMessage.params.selectedCatid = pathSegments.get(i + 1);
                }

                if (pathSegments.get(i).equals("keyword")) {
                    parsedMessage.params.keyword = pathSegments.get(i + 1);
                }

                if (pathSegments.get(i).equals("brands")) {
                    parsedMessage.params.brands = pathSegments.get(i + 1);
                }
            }
        }

        return parsedMessage;
    }

    /**
     * Combines the path scan of parseAppPath with the same fragment token walk as
     * parseWebFragment, writing both into one SearchParams. Fragment tokens run second, so a cat
     * token overrides a category path marker and a brand list overrides a brands marker. Query
     * parameters are not read here.
     */
    private static PushMessage parseAppFragment(Context context, Uri deepLink) {
        final List<String> SearchStrings = Arrays.asList("cat", "brand", "sort", "store", "price", "instock", "offer", "pricedrops", "refine", "model", "prpt");
        PushMessage parsedMessage = new PushMessage();

        String host = deepLink.getHost();
        String path = deepLink.getPath();
        String uriString = deepLink.toString();
        String fragment = deepLink.getFragment();
        List<String> pathSegments = deepLink.getPathSegments();

        boolean isMobile = uriString.contains("/ar/") || uriString.contains("/en/");

        String cc = pathSegments.get(0);
        parsedMessage.cc = cc;

        // params is created before the path scan, so every message returned by this method has
        // params, even when nothing sets a field in it.
        parsedMessage.params = new SearchParams();
        for (int i = 0; i < pathSegments.size(); i++) {
            if (pathSegments.get(i).equals("product")) {
                parsedMessage.t = "4";
                parsedMessage.params.slug = pathSegments.get(i + 1);
                parsedMessage.params.pid = pathSegments.get(i + 2);
            }

            if (pathSegments.get(i).equals("category")) {
                parsedMessage.params.selectedCatid = pathSegments.get(i + 1);
            }

            if (pathSegments.get(i).equals("keyword")) {
                parsedMessage.params.keyword = pathSegments.get(i + 1);
            }

            if (pathSegments.get(i).equals("brands")) {
                parsedMessage.params.brands = pathSegments.get(i + 1);
            }
        }

        // The token grammar is the same as in parseWebFragment's fragment pass; keep the two loops
        // matching when either changes. The single trailing slash is stripped so the split does
        // not end in an empty token.
        String[] segments = null;
        if (fragment.endsWith("/")) {
            fragment = fragment.substring(0, fragment.length() - 1);
        }
        segments = fragment.split("/");
        ArrayList<String> propVals = null;
        int propertyID = 0;
        String propKey = null;
        ArrayList<String> brands = null;

        for (int i = 0; i < segments.length; i++) {
            if (parsedMessage.params == null) {
                parsedMessage.params = new SearchParams();
            }

            if (segments[i].equals("refine")) {
                // As in the web version, refine, cat and sort each consume the following token
                // through ++i.
                parsedMessage.params.RefineKeywords = segments[++i];
            } else if (segments[i].equals("cat")) {
                parsedMessage.params.selectedCatid = segments[++i];
            } else if (segments[i].equals("sort")) {
                parsedMessage.params.sortOption = segments[++i];
            } else if (segments[i].equals("pricedrops")) {
                parsedMessage.params.specialQueryID = "1";
            } else if (segments[i].equals("instock")) {
                parsedMessage.params.instock = "1";
            } else if (segments[i].equals("offer")) {
                parsedMessage.params.offer = "*";  //means any offer
            } else if (segments[i].equals("price")) {
                // Reads the minimum and maximum from the next two tokens and skips past both.
                parsedMessage.params.minprice = segments[i + 1];
                parsedMessage.params.maxprice = segments[i + 2];
                i += 2;
            } else if (segments[i].equals("store")) {
                // Collects positive integer IDs until the first non-integer token, then joins them
                // with commas; the skip counts only the IDs kept.
                ArrayList<String> storeids = new ArrayList<>();
                for (int sid = i + 1; sid < segments.length; sid++) {
                    try {
                        int intValue = Integer.parseInt(segments[sid]);
                        if (intValue > 0) {
                            storeids.add(segments[sid]);
                        }
                    } catch (NumberFormatException e) {
                        break;  //Not an integer, don't add in storeids list.
                    }
                }

                parsedMessage.params.stores = TextUtils.join(",", storeids);
                i += storeids.size();
            } else if (segments[i].equals("brand")) {
                // Opens a brand list; following tokens are gathered by the branch below until a
                // keyword or prpt token closes it.
                brands = new ArrayList<>();
            } else {
                if (brands != null) {
                    if (!SearchStrings.contains(segments[i]) && !segments[i].contains("prpt")) {
                        brands.add(segments[i]);
                        continue;
                    }
                    parsedMessage.params.brands = TextUtils.join(",", brands);
                    brands = null;
                }

                // Stores any open property list before starting a new one keyed by the token
                // without prpt; propertyID counts the lists from 1.
                if (segments[i].contains("prpt")) {
                    if (propVals != null) {
                        parsedMessage.params.setPropertyValues(propertyID, propKey, TextUtils.join(",", propVals));
                    }
                    propertyID++;
                    propKey = segments[i].replace("prpt", "");
                    propVals = new ArrayList<>();
                } else if (propVals != null) {
                    if (SearchStrings.contains(segments[i])) {
                        parsedMessage.params.setPropertyValues(propertyID, propKey, TextUtils.join(",", propVals));
                        propVals = null;
                    } else {
                        propVals.add(segments[i]);
                    }
                }
            }
        }

        // Any property or brand list still open at the end is stored here.
        if (propVals != null) {
            parsedMessage.params.setPropertyValues(propertyID, propKey, TextUtils.join(",", propVals));
        }

        if (brands != null) {
            parsedMessage.params.brands = TextUtils.join(",", brands);
        }

        return parsedMessage;
    }

    /**
     * Parses a web link with no fragment. It takes cc from the host, lets the first matching path
     * test set t and params, and finally applies an s query parameter as keyword. The path
     * branches match parseWebFragment's, with two redirect shapes tested first, and a brand page
     * returns null when either category list is missing.
     */
    private static PushMessage parseWebPath(Context context, Uri deepLink) {
        PushMessage parsedMessage = new PushMessage();

        String host = deepLink.getHost();
        String path = deepLink.getPath();
        String uriString = deepLink.toString();
        List<String> pathSegments = deepLink.getPathSegments();

        boolean isMobile = uriString.contains("/ar/") || uriString.contains("/en/");

        String[] hostParts = host.split("\\.");
        String cc = hostParts[0];
        parsedMessage.cc = cc;

        // This test must come before the /product/ test, because /product/go also contains
        // /product/. All values come from query parameters: pid, store into stores, src into slug,
        // and snum, srank and ref into Property1 to Property3. A missing parameter leaves its
        // field null.
        if (path.contains("/product/go"))  {
            parsedMessage.params = new SearchParams();
            parsedMessage.t = "18";
            parsedMessage.params.pid = deepLink.getQueryParameter("pid");
            parsedMessage.params.stores = deepLink.getQueryParameter("store");
            parsedMessage.params.slug = deepLink.getQueryParameter("src");
            parsedMessage.params.Property1 = deepLink.getQueryParameter("snum");
            parsedMessage.params.Property2 = deepLink.getQueryParameter("srank");
            parsedMessage.params.Property3 = deepLink.getQueryParameter("ref");
        }
        else if (path.contains("/goto/"))  {
            parsedMessage.params = new SearchParams();
            // Same fields as above, except the store ID is read from sid instead of store.
            parsedMessage.t = "19";
            parsedMessage.params.pid = deepLink.getQueryParameter("pid");
            parsedMessage.params.stores = deepLink.getQueryParameter("sid");
            parsedMessage.params.slug = deepLink.getQueryParameter("src");
            parsedMessage.params.Property1 = deepLink.getQueryParameter("snum");
            parsedMessage.params.Property2 = deepLink.getQueryParameter("srank");
            parsedMessage.params.Property3 = deepLink.getQueryParameter("ref");
        }
        else if (path.contains("/product/")) {
            // Product page
            int slugLocation = isMobile ? 2 : 1;
            // Same slug rule as the web fragment parser: x-12 gives pid 12 and slug x, and a
            // non-numeric tail gives pid "0".
            String slug = pathSegments.get(slugLocation);
            String[] slugParts = slug.split("-");
            String p_id = slugParts[slugParts.length - 1];

            parsedMessage.params = new SearchParams();
            if (TextUtils.isDigitsOnly(p_id)) {
                parsedMessage.params.pid = p_id;
                slug = slug.replace(String.format(Locale.ENGLISH, "-%s", p_id), "");
            } else {
                parsedMessage.params.pid = "0";
            }
            parsedMessage.t = "4";

            parsedMessage.params.slug = slug;
        } else if (path.endsWith("/stores")) {
            // Stores page
            parsedMessage.t = "7";
        } else if (path.endsWith("/offers")) {
            // Offers page
            parsedMessage.t = "9";
        } else if ((path.contains("/offers") && !path.endsWith("/offers"))) {
            // Specific offer page
            parsedMessage.t = "5";
            parsedMessage.params = new SearchParams();
            // For /offers/acme/spring-sale, brand is acme at index 1 and offer is spring-sale at
            // index 2; a language prefix adds one to each.
            int offerLocation = isMobile ? 3 : 2;
            int brandLocation = isMobile ? 2 : 1;
            String brandName = pathSegments.get(brandLocation);
            String offer = pathSegments.get(offerLocation);
            parsedMessage.params.offer = offer;
            parsedMessage.params.searchTitle = String.format(LocaleUtils.getLocale(), "%s %s", brandName, context.getString(R.string.offers));
        } else if (path.contains("product-releases")) {
            // Upcoming page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.specialQueryID = "2";
            parsedMessage.params.searchTitle = context.getString(R.string.upcoming_products);
        } else if (path.contains("product-reviews-prices")) {
            // Reviewed products page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.specialQueryID = "4";
            parsedMessage.params.searchTitle = context.getString(R.string.reviewed_products);
        } else if (path.contains("featured-products")) {
            // Featured products page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.keyword = context.getString(R.string.featured_products);
        } else if (path.contains("search/pricedrops")) {
            // Price drops products page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.keyword = context.getString(R.string.price_drops);
        } else if (path.contains("search/?s=great%20deals")) {
            // Great deals products page
            parsedMessage.params = new SearchParams();
            parsedMessage.params.keyword = context.getString(R.string.great_deals);
        } else if (path.contains("/brands")) {
            // Brand products page
            parsedMessage.params = new SearchParams();
            // The brand is the segment after /brands, shifted by one when a language segment leads
            // the path.
            int brandLocation = isMobile ? 2 : 1;
            String brand = pathSegments.get(brandLocation);
            parsedMessage.params.brands = brand;
        } else if (path.contains("/stores") && path.contains("/reviews")) {
            // Store's review page
            parsedMessage.params = new SearchParams();
            parsedMessage.t = "8";
            // The store name is the segment before the final one on a store page that ends in the
            // reviews segment.
            String storeName = pathSegments.get(pathSegments.size() - 2);

            // Find storeID and store name from the store items
            StoreItem[] storeItems = LocalDataStore.getStoreItems(false);
            // When the store list is missing, the parse returns null and drops the cc already set.
            if (storeItems == null) {
                return null;
            }

            for (int i = 0; i < storeItems.length; i++) {
                StoreItem item = storeItems[i];

                // Matching is the same as in parseWebFragment: names are lowercased with spaces
                // removed, empty names become null and never match, and because the loop has no
                // break the last matching item wins.
                String name1 = null;
                if (!TextUtils.isEmpty(item.Name)) {
                    name1 = item.Name.toLowerCase().replace(" ", "");
                }
                String name2 = null;
                if (!TextUtils.isEmpty(item.Name2)) {
                    name2 = item.Name2.toLowerCase().replace(" ", "");
                }

                if (TextUtils.equals(name1, storeName)
                    || TextUtils.equals(name2, storeName)) {
                    parsedMessage.params.stores = item.StoreID;
                    parsedMessage.params.offerStoreName = item.Name;
                }
            }
        } else if (path.contains("/stores")) {
            // Store page
            parsedMessage.params = new SearchParams();
            parsedMessage.t = "1";
            // A plain store page takes its name from the last segment.
            String storeName = pathSegments.get(pathSegments.size() - 1);

            // Find storeID and store name from the store items
            StoreItem[] storeItems = LocalDataStore.getStoreItems(false);
            if (storeItems == null) {
                return null;
            }

            for (int i = 0; i < storeItems.length; i++) {
                StoreItem item = storeItems[i];

                String name1 = null;
                if (!TextUtils.isEmpty(item.Name)) {
                    name1 = item.Name.toLowerCase().replace(" ", "");
                }
                String name2 = null;
                if (!TextUtils.isEmpty(item.Name2)) {
                    name2 = item.Name2.toLowerCase().replace(" ", "");
                }

                if (TextUtils.equals(name1, storeName)
                    || TextUtils.equals(name2, storeName)) {
                    parsedMessage.params.stores = item.StoreID;

                    // The suffix goes after the name in left-to-right locales and before it in
                    // right-to-left ones.
                    if (!LocaleUtils.isRtl()) {
                        parsedMessage.params.offerStoreName = String.format("%s %s", item.Name, PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix));
                    } else {
                        parsedMessage.params.offerStoreName = String.format("%s %s", PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix), item.Name);
                    }
                }
            }
        } else if (path.contains("/brand")) {
            // Brand page
            parsedMessage.params = new SearchParams();
            Category[] englishCategories = LocalDataStore.getCategories();
            Category[] arabicCategories = LocalDataStore.getCachedCategories();
            // Here missing category lists end the parse with null, so no brand is set either.
            if (englishCategories == null || arabicCategories == null) {
                return null;
            }
            // Look for Category id step by step
            int slugCount = 2; // the last two segments hold the brand
            if (isMobile) {
                slugCount += 1;
            }
            Category primaryCategory = null;
            Category secondaryCategory = null;
            Category category = null;
            Category subCategory = null;

            // The two arrays are walked in step by index, and the last slug matching the first
            // category segment, in either array, is kept.
            for (int i = 0; i < englishCategories.length; i++) {
                primaryCategory = englishCategories[i];
                secondaryCategory = arabicCategories[i];
                if (primaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                    category = primaryCategory;
                }
                if (secondaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                    category = secondaryCategory;
                }
            }

            // For /phones/android/brand/acme, 4 segments minus the 2 reserved gives 2, so
            // selectedCatid comes from the android child of phones. A language prefix adds one to
            // both numbers.
            long branchCount = pathSegments.size() - slugCount;
            if (branchCount == 1) {
                // Only Category
                if (category != null) {
                    parsedMessage.params.selectedCatid = category.id;
                }
            }
            if (branchCount == 2) {
                // Category + sub Category
                if (category != null) {
                    for (int i = 0; i < category.children.size(); i++) {
                        Category sub = category.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                            subCategory = sub;
                        }
                    }
                }
                if (subCategory != null) {
                    parsedMessage.params.selectedCatid = subCategory.id;
                }
            }
            if (branchCount == 3) {
                // Category + sub Category + sub sub Category
                if (category != null) {
                    for (int i = 0; i < category.children.size(); i++) {
                        Category sub = category.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                            subCategory = sub;
                        }
                    }
                }

                // The third level is only searched under a found second level; a miss at either
                // level leaves selectedCatid unset.
                Category subSubCategory = null;
                if (subCategory != null) {
                    for (int i = 0; i < subCategory.children.size(); i++) {
                        Category sub = subCategory.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 3 : 2))) {
                            subSubCategory = sub;
                        }
                    }
                }

                if (subSubCategory != null) {
                    parsedMessage.params.selectedCatid = subSubCategory.id;
                }
            }

            // Brand name is always the last segment
            String brand = pathSegments.get(pathSegments.size() - 1);
            parsedMessage.params.brands = brand;
        } else {
            // Category (or no match, which is in a sense a category ;) )
            Category[] englishCategories = LocalDataStore.getCategories();
            Category[] arabicCategories = LocalDataStore.getCachedCategories();
            // With zero segments, as for a bare host, there is nothing to match, so null is
            // returned.
            if (pathSegments.size() == 0 || englishCategories == null || arabicCategories == null) {
                return null;
            }
            // Look for Category id step by step
            int slugCount = 0; // the language segment, if any, is not a category
            if (isMobile) {
                slugCount += 1;
            }

            Category primaryCategory = null;
            Category secondaryCategory = null;
            Category category = null;
            Category subCategory = null;
            Category subSubCategory = null;

            for (int i = 0; i < englishCategories.length; i++) {
                primaryCategory = englishCategories[i];
                secondaryCategory = arabicCategories[i];
                if (primaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                    category = primaryCategory;
                }
                if (secondaryCategory.slug.equals(pathSegments.get(isMobile ? 1 : 0))) {
                    category = secondaryCategory;
                }
            }

            // No segments are reserved except the language one, so /phones/android/smart gives
            // branchCount 3 and a three-level lookup.
            long branchCount = pathSegments.size() - slugCount;
            if (branchCount == 1) {
                // Only Category
                if (category != null) {
                    // params is created only once a category is found, so an unmatched path can
                    // leave params null unless the s parameter below creates it.
                    parsedMessage.params = new SearchParams();
                    parsedMessage.params.selectedCatid = category.id;
                }
            }
            if (branchCount == 2) {
                // Category + sub Category
                if (category != null) {
                    for (int i = 0; i < category.children.size(); i++) {
                        Category sub = category.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                            subCategory = sub;
                        }
                    }
                }
                if (subCategory != null) {
                    parsedMessage.params = new SearchParams();
                    parsedMessage.params.selectedCatid = subCategory.id;
                }
            }
            if (branchCount == 3) {
                // Category + sub Category + sub sub Category
                if (category != null) {
                    for (int i = 0; i < category.children.size(); i++) {
                        Category sub = category.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 2 : 1))) {
                            subCategory = sub;
                        }
                    }
                }

                if (subCategory != null) {
                    for (int i = 0; i < subCategory.children.size(); i++) {
                        Category sub = subCategory.children.get(i);
                        if (sub.slug.equals(pathSegments.get(isMobile ? 3 : 2))) {
                            subSubCategory = sub;
                        }
                    }
                }

                if (subSubCategory != null) {
                    parsedMessage.params = new SearchParams();
                    parsedMessage.params.selectedCatid = subSubCategory.id;
                }
            }
        }

        // s is applied last, so a link with ?s=shoes ends with keyword shoes even when a path
        // branch set a keyword earlier.
        Set<String> parameterNames = deepLink.getQueryParameterNames();
        for (String queryParam : parameterNames) {
            if (TextUtils.equals(queryParam, "s")) {
                if (parsedMessage.params == null) {
                    parsedMessage.params = new SearchParams();
                }
                parsedMessage.params.keyword = deepLink.getQueryParameter(queryParam);
            }
        }

        return parsedMessage;
    }
}
