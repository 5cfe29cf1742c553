/*
 * Turns an incoming link Uri into a PushMessage payload that carries a country code in cc, a
 * screen type code in t and search parameters in params. parseDeepLink removes one trailing slash
 * and then hands the Uri to one of four parsers, picked by whether the scheme is "pricena" and
 * whether a non-empty fragment is present. The HTTP parsers take cc from the host and match the
 * path against fixed substrings, looking up store and category slugs in lists read from
 * PreferencesManager. The custom-scheme parsers take cc from the first path segment and read
 * marker/value pairs from the segments. Both fragment-aware parsers then read the fragment as a
 * slash-separated filter list, and the HTTP parsers finally copy an "s" query parameter into the
 * keyword.
 */
package com.norsabex.pricena.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norsabex.pricena.PricenaApplication_;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.api.entities.PushMessage;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.helpers.SystemHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Deep linking URL parsing utilities
 */
public class DeepLinkingUtils {


    /**
     * Exactly one of the four branches matches, because the two flags cover every combination. The
     * result is therefore null only when the chosen parser itself returns null. For example, an
     * http link with path /en/mobiles and fragment brand/x goes to parseHTTPURLWithHash.
     */
    public static PushMessage parseDeepLink(Context context, Uri uri) {

        // Only one trailing slash is removed, and it is cut from the whole string. So a path like
        // .../stores/ still satisfies the endsWith("/stores") test later, and a fragment or query
        // that ends the link also loses its final slash.
        if(uri.toString().endsWith("/")){
            uri = Uri.parse(uri.toString().substring(0, uri.toString().length() - 1));
        }
        PushMessage payload = null;
        // TextUtils.equals accepts null, so a Uri with no scheme counts as not "pricena" and goes
        // to an HTTP parser.
        boolean isPricena = TextUtils.equals(uri.getScheme(), "pricena");
        // TextUtils.isEmpty is true for both a null and an empty fragment, so a link ending in a
        // bare "#" is parsed as having no fragment.
        boolean hasFragment =!TextUtils.isEmpty(uri.getFragment());
        if(isPricena && !hasFragment) {
            payload=parsePricenaURLWithoutHash(context, uri);
        }
        else if(isPricena && hasFragment){
            payload= parsePricenaURLWithHash(context, uri);
        }
        else if(!isPricena && !hasFragment) {
            payload=parseHTTPURLWithoutHash(context, uri);
        }
        else if(!isPricena && hasFragment){
            payload= parseHTTPURLWithHash(context, uri);
        }

        return payload;
    }



    /**
     * Reads the path with the same ordered else-if chain as parseHTTPURLWithoutHash, with three
     * differences. It has no /product/go case. Its /brand branch skips the category lookup instead
     * of returning null when a category list is missing. Its category fallback tolerates an empty
     * path. After the path, fragment filters are layered onto params, then the "s" query
     * parameter. The first matching branch wins, so the order of the chain decides how a path
     * matching several substrings is read.
     */
    private static PushMessage parseHTTPURLWithHash(Context context, Uri uri){

        // These are the keywords of the fragment grammar. In the fallback branch of the loop
        // below, a token from this list closes an open brand or property value list.
        List<String> s = Arrays.asList("cat", "brand", "sort", "store", "price", "instock", "offer", "pricedrops", "refine","model","prpt");

        PushMessage deepLinkingPayload = new PushMessage();
        String host = uri.getHost();
        String path = uri.getPath();
        String uriStr = uri.toString();
        String uriFragment = uri.getFragment();
        List<String> segments = uri.getPathSegments();
        // 1 when the path starts with a language code
        int i0;
        // The test is a substring match on the full URI string. With i0 = 1, every fixed segment
        // index below moves up by one, so the product slug is read from index 2 instead of 1.
        if(uriStr.contains("/ar/") || uriStr.contains("/en/")){
            i0 = 1;
        }
        else{
            i0 = 0;
        }
        // cc is the first dot-separated label of the host; for a host of the form xx.domain.tld it
        // becomes "xx".
        deepLinkingPayload.cc = host.split("\\.")[0];
        if(path.contains("/product/")){
            // The slug segment is read at index i0 + 1, and its last dash-separated part is taken
            // as the product id. Example: segments [en, product, phone-x-1234] with i0 = 1 give
            // the segment phone-x-1234, pid 1234 and slug phone-x.
            String lastPathSegment = segments.get(i0==0?1:2);
            String[] parts = lastPathSegment.split("-");
            String pid = parts[parts.length-1];
            deepLinkingPayload.params=new SearchParams();
            // When the last part is not all digits, pid becomes "0" and the slug keeps the whole
            // segment unchanged.
            if(TextUtils.isDigitsOnly(pid)) {
                deepLinkingPayload.params.pid=pid;
                // String.replace removes every occurrence of "-<pid>", not only the trailing one.
                // For example, a-12-b-12 becomes a-b.
                lastPathSegment = lastPathSegment.replace(String.format(Locale.ENGLISH, "-%s", pid),"");
            }
            else{
                deepLinkingPayload.params.pid="0";
            }
            deepLinkingPayload.t= "4";
            deepLinkingPayload.params.slug=lastPathSegment;
        }
        else if(path.endsWith("/stores")){
            deepLinkingPayload.t= "7";
        }
        else if(path.endsWith("/offers")){
            deepLinkingPayload.t= "9";
        }
        else if(path.contains("/offers") && !path.endsWith("/offers")){
            deepLinkingPayload.t= "5";
            deepLinkingPayload.params=new SearchParams();
            // The offer slug is read at segment i0 + 2, and the segment at i0 + 1 becomes the
            // first word of the title. Example: with i0 = 0 and segments [offers, acme, summer],
            // offer is "summer" and the title is "acme" followed by the localized offers string.
            deepLinkingPayload.params.offer= segments.get(i0 == 0 ? 2 : 3);
            deepLinkingPayload.params.searchTitle=String.format(SystemHelpers.getCurrentAppLocale(),"%s %s",segments.get(i0 == 0 ? 1 : 2),context.getString(R.string.offers));
        }
        else if (path.contains("product-releases")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.specialQueryID="2";
            deepLinkingPayload.params.searchTitle=context.getString(R.string.upcoming_products);
        }
        else if (path.contains("product-reviews-prices")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.specialQueryID="4";
            deepLinkingPayload.params.searchTitle=context.getString(R.string.reviewed_products);
        }
        else if (path.contains("featured-products")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.keyword=context.getString(R.string.featured_products);
        }
        else if (path.contains("search/pricedrops")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.keyword=context.getString(R.string.price_drops);
        }
        else if (path.contains("search/?s=great%20deals")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.keyword=context.getString(R.string.great_deals);
        }
        else if (path.contains("/brands")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.brands=segments.get(i0==0?1:2);
        }
        else if(path.contains("/stores") && path.contains("/reviews")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.t= "8";
            String storeName = segments.get(segments.size() - 2);
            // With no cached store list the whole link yields null rather than a payload with an
            // empty store.
            StoreItem[] stores = PreferencesManager.getStores(false);
            if(stores==null)
                return null;
            for(int i=0;i<stores.length;i++){
                StoreItem c =stores[i];
                String name2=null;
                // Store names are normalized by lowercasing and removing spaces, so "Store A"
                // matches the slug "storea". Either Name or Name2 may match. The loop does not
                // stop at a match, so when several stores match, the last one in the array wins.
                String name1 = !TextUtils.isEmpty(c.Name) ? c.Name.toLowerCase().replace(" ","") : null;
                if(!TextUtils.isEmpty(c.Name2)){
                    name2=c.Name2.toLowerCase().replace(" ","");
                }
                if(TextUtils.equals(name1,storeName) || TextUtils.equals(name2,storeName)){
                    deepLinkingPayload.params.stores=c.StoreID;
                    deepLinkingPayload.params.offerStoreName=c.Name;
                }
            }

        }
        else if(path.contains("/stores")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.t= "1";
            // For a plain store page, the store slug is read from the last path segment.
            String storeName = segments.get(segments.size() - 1);
            StoreItem[] stores = PreferencesManager.getStores(false);
            if(stores==null)
                return null;
            for(int i=0;i<stores.length;i++){
                StoreItem c =stores[i];
                String name2=null;
                String name1 = !TextUtils.isEmpty(c.Name) ? c.Name.toLowerCase().replace(" ","") : null;
                if(!TextUtils.isEmpty(c.Name2)){
                    name2=c.Name2.toLowerCase().replace(" ","");
                }
                if(TextUtils.equals(name1,storeName) || TextUtils.equals(name2,storeName)){
                    deepLinkingPayload.params.stores=c.StoreID;
                    // For left-to-right layouts the products suffix follows the store name; for
                    // right-to-left layouts it comes before it.
                    if(!SystemHelpers.isRTL())
                        deepLinkingPayload.params.offerStoreName=String.format("%s %s",c.Name, PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix));
                    else
                        deepLinkingPayload.params.offerStoreName=String.format("%s %s", PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix),c.Name);
                }
            }

        }
        else if(path.contains("/brand")){
            // Every segment except the last two is treated as the category path, and the brand is
            // always the last segment. Example: [en, mobiles, brand, acme] with i0 = 1 gives depth
            // 4 - 2 - 1 = 1, so the top-level category "mobiles" is looked up and brands becomes
            // "acme".
            deepLinkingPayload.params=new SearchParams();
            Category[] categories = PreferencesManager.getCategories();
            Category[] categoriesAR = PreferencesManager.getCategoriesAr();
            // If either category list is missing, the category step is skipped, but the brand on
            // the last segment is still set.
            if(categories!=null && categoriesAR!=null) {
                Category selectedCategory =null;
                long lengthOfPathSegmentFromLanguageCodeToProduct = segments.size()-2-i0;
                // categoriesAR is indexed in step with categories, so it must hold at least as
                // many entries. Both slug lists are compared with segment i0. The second list is
                // checked after the first, and the loop does not break, so the last match found
                // wins.
                for (int i=0;i<categories.length;i++) {
                    Category cat = categories[i];
                    Category catAR= categoriesAR[i];
                    if(cat.slug.equals(segments.get(i0)))
                        selectedCategory=cat;
                    if(catAR.slug.equals(segments.get(i0)))
                        selectedCategory=catAR;
                }
                if(lengthOfPathSegmentFromLanguageCodeToProduct==1 && selectedCategory!=null){
                    deepLinkingPayload.params.selectedCatid=selectedCategory.id;
                }
                // At depth 2, the child of the matched top category whose slug equals segment i0 +
                // 1 is selected. With no matching top category or child, selectedCatid stays
                // unset.
                if(lengthOfPathSegmentFromLanguageCodeToProduct==2){
                    Category selectedCategory2nd =null;
                    if(selectedCategory!=null){
                        for(int i=0;i<selectedCategory.children.size();i++){
                            Category c2nd = selectedCategory.children.get(i);
                            if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                                selectedCategory2nd=c2nd;
                        }
                    }
                    if(selectedCategory2nd!=null){
                        deepLinkingPayload.params.selectedCatid=selectedCategory2nd.id;
                    }

                }
                // At depth 3, the child at segment i0 + 1 and then its child at segment i0 + 2 are
                // looked up. Deeper paths leave selectedCatid unset.
                if(lengthOfPathSegmentFromLanguageCodeToProduct==3){
                    Category selectedCategory2nd =null;
                    Category selectedCategory3rd =null;
                    if(selectedCategory!=null){
                        for(int i=0;i<selectedCategory.children.size();i++){
                            Category c2nd = selectedCategory.children.get(i);
                            if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                                selectedCategory2nd=c2nd;
                        }
                        if(selectedCategory2nd!=null){
                            for(int u=0; u<selectedCategory2nd.children.size();u++){
                                Category c3rd = selectedCategory2nd.children.get(u);
                                if(c3rd.slug.equals(segments.get(i0==0?2:3)))
                                    selectedCategory3rd=c3rd;
                            }
                        }
                    }
                    if(selectedCategory3rd!=null){
                        deepLinkingPayload.params.selectedCatid=selectedCategory3rd.id;
                    }

                }
            }
            deepLinkingPayload.params.brands=segments.get(segments.size() - 1); // last path segment
        }
        else{
            // The fallback treats the whole path as a category slug path. Here missing category
            // lists make the result null.
            Category[] categories = PreferencesManager.getCategories();
            Category[] categoriesAR = PreferencesManager.getCategoriesAr();
            if(categories==null || categoriesAR==null)
                return null;
            Category selectedCategory =null;

            // Depth counts the segments after the optional language code. For example, [en,
            // mobiles, phones] with i0 = 1 gives depth 2.
            long lengthOfPathSegmentFromLanguageCodeToProduct = segments.size()-i0;
            for (int i=0;i<categories.length && segments.size()>i0;i++) {
                Category cat = categories[i];
                Category catAR= categoriesAR[i];
                // The loop runs only when segments.get(i0) exists, so an empty path still reaches
                // the fragment handling below.
                if(cat.slug.equals(segments.get(i0)))
                    selectedCategory=cat;
                if(catAR.slug.equals(segments.get(i0)))
                    selectedCategory=catAR;
            }

            // params is created only when a category matches. An unmatched path leaves it null
            // until the fragment loop or the query step creates it.
            if(lengthOfPathSegmentFromLanguageCodeToProduct==1 && selectedCategory!=null){

                deepLinkingPayload.params=new SearchParams();
                deepLinkingPayload.params.selectedCatid=selectedCategory.id;
            }
            if(lengthOfPathSegmentFromLanguageCodeToProduct==2){
                Category selectedCategory2nd =null;
                if(selectedCategory!=null){
                    for(int i=0;i<selectedCategory.children.size();i++){
                        Category c2nd = selectedCategory.children.get(i);
                        if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                            selectedCategory2nd=c2nd;
                    }
                }
                if(selectedCategory2nd!=null){
                    deepLinkingPayload.params=new SearchParams();
                    deepLinkingPayload.params.selectedCatid=selectedCategory2nd.id;
                }

            }
            if(lengthOfPathSegmentFromLanguageCodeToProduct==3){
                Category selectedCategory2nd =null;
                Category selectedCategory3rd =null;
                if(selectedCategory!=null){
                    for(int i=0;i<selectedCategory.children.size();i++){
                        Category c2nd = selectedCategory.children.get(i);
                        if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                            selectedCategory2nd=c2nd;
                    }
                    if(selectedCategory2nd!=null){
                        for(int u=0; u<selectedCategory2nd.children.size();u++){
                            Category c3rd = selectedCategory2nd.children.get(u);
                            if(c3rd.slug.equals(segments.get(i0==0?2:3)))
                                selectedCategory3rd=c3rd;
                        }
                    }
                }
                if(selectedCategory3rd!=null){
                    deepLinkingPayload.params=new SearchParams();
                    deepLinkingPayload.params.selectedCatid=selectedCategory3rd.id;
                }

            }

        }

        // The caller routes here only when the fragment is non-empty, so uriFragment is not null
        // at this point.
        if(uriFragment.endsWith("/")){
            uriFragment=uriFragment.substring(0,uriFragment.length()-1);
        }

        // The fragment is a slash-separated token list. Example:
        // brand/acme/zeta/price/100/500/instock gives brands "acme,zeta", minprice 100, maxprice
        // 500 and instock "1".
        String[] keyValues=uriFragment.split("/");
        String currentRefineOption=null;
        List<String> PRPTData = null;
        List<String> brandvalues = null;
        int index=0;
        for(int i=0; i<keyValues.length;i++) {
            // This makes sure params exists even when the path branch left it null, so a fragment
            // alone can produce search parameters.
            if (deepLinkingPayload.params == null)
                deepLinkingPayload.params = new SearchParams();

            if (keyValues[i].equals("refine")) {
                // The marker consumes the following token as its value. ++i moves the loop past
                // it, so the value is never read as a marker.
                deepLinkingPayload.params.RefineKeywords=keyValues[++i];
            }
            else if (keyValues[i].equals("cat")) {
                deepLinkingPayload.params.selectedCatid=keyValues[++i];
            }
            else if (keyValues[i].equals("sort")) {
                deepLinkingPayload.params.sortOption=keyValues[++i];
            }
            else if(keyValues[i].equals("pricedrops")){
                deepLinkingPayload.params.specialQueryID="1";
            }
            else if(keyValues[i].equals("instock")){
                deepLinkingPayload.params.instock="1";
            }
            else if(keyValues[i].equals("offer")){
                deepLinkingPayload.params.offer="*";
            }
            else if(keyValues[i].equals("price")){
                // "price" consumes the next two tokens, minimum first and then maximum. For
                // example, price/100/500 sets 100 and 500 and leaves i on the 500.
                deepLinkingPayload.params.minprice=keyValues[++i];
                deepLinkingPayload.params.maxprice=keyValues[++i];
            }
            else if (keyValues[i].equals("store")) {

                // This collects the consecutive integer tokens after "store" and stops at the
                // first token that is not an integer; an integer too large for int also stops it,
                // because parseInt throws. Ids of zero or below are not kept.
                List<String> storeIds = new ArrayList<>();
                for (int j = i+1; j < keyValues.length; j++){
                    try{
                        int id = Integer.parseInt(keyValues[j]);
                        if(id>0)
                            storeIds.add(keyValues[j]);
                    }
                    catch (NumberFormatException e){
                        break;
                    }
                }
                deepLinkingPayload.params.stores = TextUtils.join(",",storeIds);
                // i advances by the number of ids kept. For example, store/12/40/sort/1 gives
                // stores "12,40", and the loop continues at "sort".
                i = i+storeIds.size();
            }

            else if (keyValues[i].equals("brand")) {
                // "brand" opens a list. Following non-keyword tokens are collected until a keyword,
                // a property key or the end of the fragment.
                brandvalues= new ArrayList<>();
            }
            else {
                // Markers that have their own branch above, such as price, cat or sort, never
                // reach this point. The brand list therefore stays open across them. For example,
                // brand/a/sort/2/b gives brands "a,b". Only "model" or a token containing "prpt"
                // closes the list here.
                if (brandvalues!=null){
                    if (!s.contains( keyValues[i]) && !keyValues[i].contains("prpt")){
                        brandvalues.add(keyValues[i]);
                        continue;
                    }
                    // a keyword ends the brand list and is handled below
                    deepLinkingPayload.params.brands=TextUtils.join(",",brandvalues);
                    brandvalues = null;
                }
                // A token containing "prpt" opens a new property list and first flushes the
                // previous one. The option is the token with "prpt" removed, and index counts from
                // 1. Example: prpt7/red/blue/prpt9/xl calls setPropertyValues(1, "7", "red,blue")
                // and then, at the end, setPropertyValues(2, "9", "xl").
                if (keyValues[i].contains("prpt")){


                    if(PRPTData!=null)
                    {
                        deepLinkingPayload.params.setPropertyValues(index,currentRefineOption,TextUtils.join(",",PRPTData));
                    }

                    currentRefineOption=keyValues[i].replace("prpt","");
                    index++;
                    PRPTData = new ArrayList<>();
                }
                else if (PRPTData!=null){
                    // A keyword from the list that reaches this point, such as "model", flushes
                    // the open property list under the current index and is otherwise ignored.
                    // Other tokens are added to the property list.
                    if (s.contains( keyValues[i])){
                        deepLinkingPayload.params.setPropertyValues(index,currentRefineOption,TextUtils.join(",",PRPTData));
                        PRPTData = null;
                    }
                    else{
                        PRPTData.add(keyValues[i]);
                    }
                }
            }

        }
        // This flushes a property list that was still open when the fragment ended.
        if(PRPTData!=null){
            deepLinkingPayload.params.setPropertyValues(index,currentRefineOption,TextUtils.join(",",PRPTData));

        }
        // A brand list that was still open at the end is joined into brands. This overwrites any
        // value that a "/brands" or "/brand" path branch set earlier.
        if(brandvalues!=null)
            deepLinkingPayload.params.brands=TextUtils.join(",",brandvalues);

        // An "s" query parameter sets keyword last, so it overrides a keyword chosen from the
        // path, such as the featured-products string.
        for (String queryParam:uri.getQueryParameterNames()) {
            if (TextUtils.equals(queryParam, "s")) {
                if (deepLinkingPayload.params == null)
                    deepLinkingPayload.params = new SearchParams();
                deepLinkingPayload.params.keyword = uri.getQueryParameter(queryParam);
            }
        }

        return deepLinkingPayload;
    }

    /**
     * Routes the path through the same ordered substring tests as parseHTTPURLWithHash and adds a
     * /product/go case; there is no fragment to read. The result is null when a store or category
     * list needed by the matched branch is missing, or when the fallback gets an empty path.
     * Otherwise it returns the payload, whose params may still be null for an unmatched category
     * path with no "s" query parameter.
     */
    private static PushMessage parseHTTPURLWithoutHash(Context context, Uri uri) {
        PushMessage deepLinkingPayload = new PushMessage();
        String host = uri.getHost();
        String path = uri.getPath();
        String uriStr = uri.toString();
        List<String> segments = uri.getPathSegments();
        // 1 when the path starts with a language code
        final int i0;
        if(uriStr.contains("/ar/") || uriStr.contains("/en/")){
            i0 = 1;
        }
        else{
            i0 = 0;
        }
        deepLinkingPayload.cc = host.split("\\.")[0];
        // "/product/go" must be tested before "/product/", because it contains that substring. Its
        // values come from query parameters rather than path segments: pid, store, src into the
        // slug, and snum, srank and ref into Property1 to Property3.
        if(path.contains("/product/go")) {
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.t= "18";
            deepLinkingPayload.params.pid=uri.getQueryParameter("pid");
            deepLinkingPayload.params.stores=uri.getQueryParameter("store");
            deepLinkingPayload.params.slug=uri.getQueryParameter("src");
            deepLinkingPayload.params.Property1=uri.getQueryParameter("snum");
            deepLinkingPayload.params.Property2=uri.getQueryParameter("srank");
            deepLinkingPayload.params.Property3=uri.getQueryParameter("ref");
        }
        else if(path.contains("/product/")){
            // This uses the same slug and id split as the fragment variant. Example: phone-x-1234
            // gives pid 1234 and slug phone-x; a non-numeric last part gives pid "0".
            String lastPathSegment = segments.get(i0==0?1:2);
            String[] parts = lastPathSegment.split("-");
            String pid = parts[parts.length-1];
            deepLinkingPayload.params=new SearchParams();
            if(TextUtils.isDigitsOnly(pid)) {
                deepLinkingPayload.params.pid=pid;
                lastPathSegment = lastPathSegment.replace(String.format(Locale.ENGLISH, "-%s",pid),"");
            }
            else{
                deepLinkingPayload.params.pid="0";
            }
            deepLinkingPayload.t= "4";
            deepLinkingPayload.params.slug=lastPathSegment;
        }
        else if(path.endsWith("/stores")){
            deepLinkingPayload.t= "7";
        }
        else if(path.endsWith("/offers")){
            deepLinkingPayload.t= "9";
        }
        else if(path.contains("/offers") && !path.endsWith("/offers")){
            deepLinkingPayload.t= "5";
            deepLinkingPayload.params=new SearchParams();
            // The segment at i0 + 1 becomes the first word of the title, and the segment at i0 + 2
            // becomes the offer slug.
            String brand = segments.get(i0==0?1:2);
            deepLinkingPayload.params.offer= segments.get(i0==0?2:3);
            deepLinkingPayload.params.searchTitle=String.format(SystemHelpers.getCurrentAppLocale(),"%s %s",brand,context.getString(R.string.offers));
        }
        else if (path.contains("product-releases")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.specialQueryID="2";
            deepLinkingPayload.params.searchTitle=context.getString(R.string.upcoming_products);
        }
        else if (path.contains("product-reviews-prices")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.specialQueryID="4";
            deepLinkingPayload.params.searchTitle=context.getString(R.string.reviewed_products);
        }
        else if (path.contains("featured-products")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.keyword=context.getString(R.string.featured_products);
        }
        else if (path.contains("search/pricedrops")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.keyword=context.getString(R.string.price_drops);
        }
        else if (path.contains("search/?s=great%20deals")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.keyword=context.getString(R.string.great_deals);
        }
        else if (path.contains("/brands")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.params.brands=segments.get(i0==0?1:2);
        }
        else if(path.contains("/stores") && path.contains("/reviews")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.t= "8";
            // The store slug is the second-to-last segment. This branch must stay ahead of the
            // plain "/stores" branch.
            String storeName = segments.get(segments.size() - 2);
            StoreItem[] stores = PreferencesManager.getStores(false);
            if(stores==null)
                return null;

            for(int i=0;i<stores.length;i++){
                StoreItem c =stores[i];
                String name2=null;
                String name1=null;
                if (!TextUtils.isEmpty(c.Name))
                    name1= c.Name.toLowerCase().replace(" ","");
                if(!TextUtils.isEmpty(c.Name2)){
                    name2=c.Name2.toLowerCase().replace(" ","");
                }
                // Both normalized names are compared. Without a break, the last matching store in
                // the array wins.
                if(TextUtils.equals(name1,storeName) || TextUtils.equals(name2,storeName)){
                    deepLinkingPayload.params.stores=c.StoreID;
                    deepLinkingPayload.params.offerStoreName=c.Name;}
            }
        }
        else if(path.contains("/stores")){
            deepLinkingPayload.params=new SearchParams();
            deepLinkingPayload.t= "1";
            String storeName = segments.get(segments.size() - 1);
            StoreItem[] stores = PreferencesManager.getStores(false);
            if(stores==null)
                return null;

            for(int i=0;i<stores.length;i++){
                StoreItem c =stores[i];
                String name2=null;
                String name1=null;
                if (!TextUtils.isEmpty(c.Name))
                    name1= c.Name.toLowerCase().replace(" ","");
                if(!TextUtils.isEmpty(c.Name2)){
                    name2=c.Name2.toLowerCase().replace(" ","");
                }
                if(TextUtils.equals(name1,storeName) || TextUtils.equals(name2,storeName)){
                    deepLinkingPayload.params.stores=c.StoreID;
                    if(!SystemHelpers.isRTL())
                    deepLinkingPayload.params.offerStoreName=String.format("%s %s", c.Name,PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix));
                    else
                    deepLinkingPayload.params.offerStoreName=String.format("%s %s", PricenaApplication_.getInstance().getResources().getString(R.string.products_suffix), c.Name);
                    }
            }

        }
        else if(path.contains("/brand")){
            deepLinkingPayload.params=new SearchParams();
            Category[] categories = PreferencesManager.getCategories();
            Category[] categoriesAR = PreferencesManager.getCategoriesAr();
            // Unlike the fragment variant, a missing category list here discards the whole
            // payload, including the brand.
            if(categories==null || categoriesAR==null)
                return null;
            Category selectedCategory =null;
            // Every segment except the final two is the category path. With i0 = 0, [mobiles,
            // brand, acme] gives depth 1.
            long lengthOfPathSegmentFromLanguageCodeToProduct = segments.size()-2-i0;
            // categoriesAR is read with the same index as categories, so it must be at least as
            // long.
            for (int i=0;i<categories.length;i++) {
                Category cat = categories[i];
                Category catAR= categoriesAR[i];
                if(cat.slug.equals(segments.get(i0)))
                    selectedCategory=cat;
                if(catAR.slug.equals(segments.get(i0)))
                    selectedCategory=catAR;
            }
            if(lengthOfPathSegmentFromLanguageCodeToProduct==1 && selectedCategory!=null){
                deepLinkingPayload.params.selectedCatid=selectedCategory.id;
            }
            if(lengthOfPathSegmentFromLanguageCodeToProduct==2){
                Category selectedCategory2nd =null;
                if(selectedCategory!=null){
                    for(int i=0;i<selectedCategory.children.size();i++){
                        Category c2nd = selectedCategory.children.get(i);
                        if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                            selectedCategory2nd=c2nd;
                    }
                }
                if(selectedCategory2nd!=null){
                    deepLinkingPayload.params.selectedCatid=selectedCategory2nd.id;
                }

            }
            if(lengthOfPathSegmentFromLanguageCodeToProduct==3){
                Category selectedCategory2nd =null;
                Category selectedCategory3rd =null;
                if(selectedCategory!=null){
                    for(int i=0;i<selectedCategory.children.size();i++){
                        Category c2nd = selectedCategory.children.get(i);
                        if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                            selectedCategory2nd=c2nd;
                    }
                    if(selectedCategory2nd!=null){
                        for(int u=0; u<selectedCategory2nd.children.size();u++){
                            Category c3rd = selectedCategory2nd.children.get(u);
                            if(c3rd.slug.equals(segments.get(i0==0?2:3)))
                                selectedCategory3rd=c3rd;
                        }
                    }
                }
                if(selectedCategory3rd!=null){
                    deepLinkingPayload.params.selectedCatid=selectedCategory3rd.id;
                }

            }
            deepLinkingPayload.params.brands=segments.get(segments.size() - 1); // last path segment
        }
        else{
            Category[] categories = PreferencesManager.getCategories();
            Category[] categoriesAR = PreferencesManager.getCategoriesAr();
            // The empty-path check is needed because the loop below reads segments.get(i0) with no
            // bound check of its own.
            if(segments.size()==0 || categories==null || categoriesAR==null)
                return null;
            Category selectedCategory =null;

            // Depth 1 selects a top-level category, depth 2 its child at segment i0 + 1, and depth
            // 3 the grandchild at i0 + 2. Any other depth leaves params null.
            long lengthOfPathSegmentFromLanguageCodeToProduct = segments.size()-i0;
            for (int i=0;i<categories.length;i++) {
                Category cat = categories[i];
                Category catAR= categoriesAR[i];
                if(cat.slug.equals(segments.get(i0)))
                    selectedCategory=cat;
                if(catAR.slug.equals(segments.get(i0)))
                    selectedCategory=catAR;
            }

            if(lengthOfPathSegmentFromLanguageCodeToProduct==1 && selectedCategory!=null){

                deepLinkingPayload.params=new SearchParams();
                deepLinkingPayload.params.selectedCatid=selectedCategory.id;
            }
            if(lengthOfPathSegmentFromLanguageCodeToProduct==2){
                Category selectedCategory2nd =null;
                if(selectedCategory!=null){
                    for(int i=0;i<selectedCategory.children.size();i++){
                        Category c2nd = selectedCategory.children.get(i);
                        if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                            selectedCategory2nd=c2nd;
                    }
                }
                if(selectedCategory2nd!=null){
                    deepLinkingPayload.params=new SearchParams();
                    deepLinkingPayload.params.selectedCatid=selectedCategory2nd.id;
                }

            }
            if(lengthOfPathSegmentFromLanguageCodeToProduct==3){
                Category selectedCategory2nd =null;
                Category selectedCategory3rd =null;
                if(selectedCategory!=null){
                    for(int i=0;i<selectedCategory.children.size();i++){
                        Category c2nd = selectedCategory.children.get(i);
                        if(c2nd.slug.equals(segments.get(i0==0?1:2)))
                            selectedCategory2nd=c2nd;
                    }
                    if(selectedCategory2nd!=null){
                        for(int u=0; u<selectedCategory2nd.children.size();u++){
                            Category c3rd = selectedCategory2nd.children.get(u);
                            if(c3rd.slug.equals(segments.get(i0==0?2:3)))
                                selectedCategory3rd=c3rd;
                        }
                    }
                }
                if(selectedCategory3rd!=null){
                    deepLinkingPayload.params=new SearchParams();
                    deepLinkingPayload.params.selectedCatid=selectedCategory3rd.id;
                }

            }

        }

        // The "s" query parameter is applied last and overrides any keyword set from the path.
        for (String queryParam:uri.getQueryParameterNames()) {
            if (TextUtils.equals(queryParam, "s")) {
                if (deepLinkingPayload.params == null)
                    deepLinkingPayload.params = new SearchParams();
                deepLinkingPayload.params.keyword = uri.getQueryParameter(queryParam);
            }
        }

        return deepLinkingPayload;
    }
    /**
     * Reads "pricena" links that have no fragment. cc comes from the first path segment, so at
     * least one segment is required. Each marker is followed by its value: "product" by slug and
     * then pid (t becomes "4"), and "category", "keyword" and "brands" by one value each. Example:
     * [ae, product, phone-x, 55] gives cc "ae", slug "phone-x" and pid "55". Values are not
     * skipped, so a value spelled like a marker is also read as one. A repeated marker overwrites
     * the earlier value, and params is never null.
     */
    private static PushMessage parsePricenaURLWithoutHash(Context context,Uri uri) {
        PushMessage deepLinkingPayload = new PushMessage();
        List<String> segments = uri.getPathSegments();
        deepLinkingPayload.cc = segments.get(0);
        deepLinkingPayload.params=new SearchParams();
        for (int i = 0; i < segments.size(); i++) {
            // The two segments after "product" must exist, because they are read without a bound
            // check.
            if(segments.get(i).equals("product")){
                deepLinkingPayload.t= "4";
                deepLinkingPayload.params.slug=segments.get(i+1);
                deepLinkingPayload.params.pid=segments.get(i+2);
            }
            if(segments.get(i).equals("category")){
                deepLinkingPayload.params.selectedCatid=segments.get(i+1);
            }
            if(segments.get(i).equals("keyword")){
                deepLinkingPayload.params.keyword=segments.get(i+1);
            }
            if(segments.get(i).equals("brands")){
                deepLinkingPayload.params.brands=segments.get(i+1);
            }

        }
        return deepLinkingPayload;
    }
    /**
     * Reads the path segments exactly as parsePricenaURLWithoutHash does. It then applies the same
     * fragment grammar as parseHTTPURLWithHash, so fragment filters are added to the values taken
     * from the path. Because brand and category markers in the fragment are applied after the path
     * loop, they overwrite the values that the "brands" and "category" path markers set.
     */
    private static PushMessage parsePricenaURLWithHash(Context context, Uri uri) {

        int i0 = 0;
        List<String> s = Arrays.asList("cat", "brand", "sort", "store", "price", "instock", "offer", "pricedrops", "refine","model","prpt");
        PushMessage deepLinkingPayload = new PushMessage();
        String host = uri.getHost();
        String path = uri.getPath();
        String uriStr = uri.toString();
        String uriFragment = uri.getFragment();
        List<String> segments = uri.getPathSegments();
        if(uriStr.contains("/ar/") || uriStr.contains("/en/")){
            i0 = 1;
        }


        // cc is the first path segment, as in the variant without a fragment, not a label of the
        // host.
        deepLinkingPayload.cc = segments.get(0);
        deepLinkingPayload.params=new SearchParams();
        for (int i = 0; i < segments.size(); i++) {
            if(segments.get(i).equals("product")){
                deepLinkingPayload.t= "4";
                deepLinkingPayload.params.slug=segments.get(i+1);
                deepLinkingPayload.params.pid=segments.get(i+2);
            }
            if(segments.get(i).equals("category")){
                deepLinkingPayload.params.selectedCatid=segments.get(i+1);
            }
            if(segments.get(i).equals("keyword")){
                deepLinkingPayload.params.keyword=segments.get(i+1);
            }
            if(segments.get(i).equals("brands")){
                deepLinkingPayload.params.brands=segments.get(i+1);
            }

        }

        // The caller routes here only with a non-empty fragment, so uriFragment is not null.
        if(uriFragment.endsWith("/")){
            uriFragment=uriFragment.substring(0,uriFragment.length()-1);
        }

        // Example: cat/15/prpt3/red/sort/2 gives selectedCatid "15", sortOption "2" and, at the
        // end, setPropertyValues(1, "3", "red"). The sort marker has its own branch, so it does
        // not close the property list.
        String[] keyValues=uriFragment.split("/");
        String currentRefineOption=null;
        List<String> PRPTData = null;
        List<String> brandvalues = null;
        int index=0;
        for(int i=0; i<keyValues.length;i++) {
            if (deepLinkingPayload.params == null)
                deepLinkingPayload.params = new SearchParams();

            if (keyValues[i].equals("refine")) {
                deepLinkingPayload.params.RefineKeywords=keyValues[++i];
            }
            else if (keyValues[i].equals("cat")) {
                deepLinkingPayload.params.selectedCatid=keyValues[++i];
            }
            else if (keyValues[i].equals("sort")) {
                deepLinkingPayload.params.sortOption=keyValues[++i];
            }
            else if(keyValues[i].equals("pricedrops")){
                deepLinkingPayload.params.specialQueryID="1";
            }
            else if(keyValues[i].equals("instock")){
                deepLinkingPayload.params.instock="1";
            }
            else if(keyValues[i].equals("offer")){
                deepLinkingPayload.params.offer="*";
            }
            else if(keyValues[i].equals("price")){
                deepLinkingPayload.params.minprice=keyValues[++i];
                deepLinkingPayload.params.maxprice=keyValues[++i];
            }
            else if (keyValues[i].equals("store")) {

                // This collects the consecutive integer ids after "store" and stops at the first
                // non-integer token or at an int overflow. Only positive ids are kept.
                List<String> storeIds = new ArrayList<>();
                for (int j = i+1; j < keyValues.length; j++){
                    try{
                        int id = Integer.parseInt(keyValues[j]);
                        if(id>0)
                            storeIds.add(keyValues[j]);
                    }
                    catch (NumberFormatException e){
                        break;
                    }
                }
                deepLinkingPayload.params.stores = TextUtils.join(",",storeIds);
                // i jumps past the kept ids. For example, store/5/9/instock gives "5,9", and the
                // loop continues at "instock".
                i = i+storeIds.size();
            }

            else if (keyValues[i].equals("brand")) {
                brandvalues= new ArrayList<>();
            }
            else {
                if (brandvalues!=null){
                    // Tokens that are neither keywords nor property keys extend the open brand list
                    // and skip all other handling.
                    if (!s.contains( keyValues[i]) && !keyValues[i].contains("prpt")){
                        brandvalues.add(keyValues[i]);
                        continue;
                    }
                    // a keyword ends the brand list and is handled below
                    deepLinkingPayload.params.brands=TextUtils.join(",",brandvalues);
                    brandvalues = null;
                }
                // The option key is the token with "prpt" removed, and index increases before the
                // new list starts, so the first flushed list uses index 1.
                if (keyValues[i].contains("prpt")){


                    if(PRPTData!=null)
                    {
                        deepLinkingPayload.params.setPropertyValues(index,currentRefineOption,TextUtils.join(",",PRPTData));
                    }

                    currentRefineOption=keyValues[i].replace("prpt","");
                    index++;
                    PRPTData = new ArrayList<>();
                }
                else if (PRPTData!=null){
                    // A list keyword that reaches here, such as "model", flushes the open property
                    // list without starting a new one.
                    if (s.contains( keyValues[i])){
                        deepLinkingPayload.params.setPropertyValues(index,currentRefineOption,TextUtils.join(",",PRPTData));
                        PRPTData = null;
                    }
                    else{
                        PRPTData.add(keyValues[i]);
                    }
                }
            }

        }
        // Lists that are still open when the fragment ends are flushed, the property list first
        // and then the brand list.
        if(PRPTData!=null){
            deepLinkingPayload.params.setPropertyValues(index,currentRefineOption,TextUtils.join(",",PRPTData));

        }
        if(brandvalues!=null)
            deepLinkingPayload.params.brands=TextUtils.join(",",brandvalues);
        return deepLinkingPayload;


    }

}
