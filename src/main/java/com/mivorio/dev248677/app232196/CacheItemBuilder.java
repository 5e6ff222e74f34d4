package com.mivorio.dev248677.app232196;

public final class CacheItemBuilder {
    /**
     * Defaults are size 0, a null state, unlocked and an empty key.
     */
    int size;
    CacheState state;
    boolean locked;
    String key = "";

    // Constructs a CacheItemBuilder with default values
    public CacheItemBuilder() {
    }

    // Constructs a CacheItemBuilder copying values from an existing CacheItem
    public CacheItemBuilder(CacheItem item) {
        // item must not be null. All four fields are copied as they are.
        this.size = item.size;
        this.state = item.state;
        this.locked = item.locked;
        this.key = item.key;
    }

    // Constructs a new CacheItem with current settings
    public final CacheItem build() {
        return new CacheItem(this);
    }
}
