/*
 * Search-box autocomplete. BaseActivity.getAutocompleteJson calls buildSearchQuery with the typed
 * text; the app POSTs the returned JSON to {search host}{index}/_search and groups the hits by
 * their _type (keywords, brands, models, categories, catbrand, stores), reading from _source the
 * fields keyword, brand, brandmodel, cat, brandcat, name, slug and logo.
 */
function buildSearchQuery(keyword) {
    var query = {
        size: 20,
        query: {
            multi_match: {
                query: String(keyword),
                type: "phrase_prefix",
                fields: ["keyword", "brand", "brandmodel", "cat", "brandcat", "name"]
            }
        }
    };
    return JSON.stringify(query);
}
