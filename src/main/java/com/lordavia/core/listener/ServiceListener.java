/*
 * Callback that is handed a BaseService once that service is ready for use.
 */
package com.lordavia.core.listener;

import com.lordavia.e.service.BaseService;

public interface ServiceListener {
    void onServiceReady(BaseService service);
}
