// Stand-in for the drama SDK's content service, which DramaServer answers. Java, so that the
// plug-in may override the callback with String or String?, Map or MutableMap.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import java.util.List;
import java.util.Map;

public interface IDJXService {
    // The flag's meaning is the real SDK's; this stand-in ignores it.
    void requestAllDrama(int page, int count, boolean flag, IDJXDramaCallback callback);

    void requestDrama(List<Long> ids, IDJXDramaCallback callback);

    void searchDrama(String name, boolean isFuzzy, int page, int count, IDJXDramaCallback callback);

    void getDramaHistory(int page, int count, IDJXDramaCallback callback);

    void requestAllDramaByRecommend(int page, int count, IDJXDramaCallback callback);

    interface IDJXDramaCallback {
        void onError(int code, String msg);

        void onSuccess(List<DJXDrama> dramas, Map<String, Object> extra);
    }
}
