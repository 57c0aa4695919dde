/* Stand-in for the billing SDK's native library libmegjb.so, which can't be had here: ZApplication
 * only loads it, so an empty library is enough. */
