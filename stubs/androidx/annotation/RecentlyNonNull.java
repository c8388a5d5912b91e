// Stand-in for the SDK-only androidx.annotation.RecentlyNonNull, which no served jar holds.
package androidx.annotation;

public @interface RecentlyNonNull {}
