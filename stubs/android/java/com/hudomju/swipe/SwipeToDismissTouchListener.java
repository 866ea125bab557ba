package com.hudomju.swipe;

/**
 * Stand-in for com.hudomju:swipe's SwipeToDismissTouchListener, which is not available here. The
 * app only declares a field of this type and never builds one, so nothing more is needed.
 */
public class SwipeToDismissTouchListener<SomeCollectionView> {
}
