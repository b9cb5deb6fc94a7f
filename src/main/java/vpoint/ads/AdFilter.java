package vpoint.ads;

/**
 * Request settings for AdManager. Store and platform ids are read on every request. The category
 * is copied on refresh and switched on and off as impressions accumulate.
 */
public class AdFilter {
    private String storeId;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCategoryFilter() {
        return categoryFilter;
    }

    public void setCategoryFilter(String categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    /**
     * A null field leaves its parameter out of the request.
     */
    private String categoryFilter;
    private String platformId;

    /**
     * filter for ads
     *
     * @param storeId        The store id sent with the request, null to omit it
     * @param categoryFilter The category id sent with the request,
     *                       null to request ads of all categories
     * @param platformId     The platform id sent with the request, null to omit it
     */
    public AdFilter(String storeId, String categoryFilter, String platformId) {
        this.storeId = storeId;
        this.categoryFilter = categoryFilter;
        this.platformId = platformId;
    }
}
