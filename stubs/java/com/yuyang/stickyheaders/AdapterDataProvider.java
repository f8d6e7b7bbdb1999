/*
 * Stand-in for the sticky-headers library's data provider (the library is not served here).
 */
package com.yuyang.stickyheaders;

import java.util.List;

public interface AdapterDataProvider {
    List<?> getAdapterData();
}
