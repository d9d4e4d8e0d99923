package com.garbenor.bfm.http;

import com.garbenor.core.http.XHttpRunner;

/**
 * The app's base for HTTP runners; all the work is XHttpRunner's.
 */
public abstract class BFMXHttpRunner extends XHttpRunner {
}
