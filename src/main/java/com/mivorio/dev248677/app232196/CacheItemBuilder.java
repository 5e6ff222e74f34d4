package com.mivorio.dev248677.app232196;

public final class CacheItemBuilder {
    /**
     * Defaults are progress 0, a null state, unavailable and an empty path.
     */
    int progress;
    CacheState state;
    boolean available;
    String path = "";

    // Constructs a CacheItemBuilder with default values
    public CacheItemBuilder() {
    }

    // Constructs a CacheItemBuilder copying values from an existing CacheItem
    public CacheItemBuilder(CacheItem item) {
        // item must not be null. All four fields are copied as they are.
        this.progress = item.progress;
        this.state = item.state;
        this.available = item.available;
        this.path = item.path;
    }

    // Constructs a new CacheItem with current settings
    public final CacheItem build() {
        return new CacheItem(this);
    }
}
