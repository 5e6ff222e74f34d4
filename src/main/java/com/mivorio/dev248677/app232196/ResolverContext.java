package com.mivorio.dev248677.app232196;

/**
 * The owner that AppRanker keeps a reference to; AppRanker asks nothing of it.
 */
interface ResolverContext {
}
