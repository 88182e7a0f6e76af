/* Stand-in for the unserved SmartRefreshLayout 1.x library: the layout type handed to OnRefreshListener. */
package com.scwang.smartrefresh.layout.api;

/**
 * This interface declares no methods, unlike the library's RefreshLayout, which offers
 * finishRefresh and the layout's other calls.
 */
public interface RefreshLayout {
}
