package com.zhihu.matisse.engine;

/** Stand-in for Matisse's ImageEngine: the system picker used here loads its own thumbnails. */
public interface ImageEngine {
}
