/* Stand-in for libYvImSdk, the voice SDK's native library: AppActivity only loads it. */
