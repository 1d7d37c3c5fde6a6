package com.autonavi.business.pages.framework;

import java.util.HashMap;

/**
 * The values handed to a page at its start, or back with its result.
 */
public class PageParams extends HashMap<String, Object> {
}
