/*
 * Builds a paged app-list GET address from the AppStore's type, page size and page index, then
 * sends it with the member token as Authorization. On a 200 reply the JSON array body becomes Apps
 * objects, which are appended to the AppStore's own list before success is reported. An empty
 * array is reported as MSG_GET_APPSTORE_EMPTY instead. A 400 reply goes through BaseProxy's NBD
 * error parsing, which reads the result field this listener sets first; any other code forwards
 * the raw body as a failure.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IAppStoreRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.AppStore;
import cn.drabenor.glassmanager.models.Apps;
import cn.drabenor.glassmanager.models.GMMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreImpl extends BaseProxy implements IAppStoreRequest,
    HttpMessage {

  /**
   * 根据APP类型 获取APP应用列表 此方法用于类型为 全部应用更多和我的应用更多
   **/
  @Override
  public void getAppStoreList(final IResponseListener callback,
      final AppStore appStore) {
    StringBuilder url = new StringBuilder(256);
    // For a type other than All or My, neither branch runs and the builder stays empty.
    if (appStore.getAppType() == AppStore.APPType.All) {
      url.append(GMHttpUrl.developList);
      url.append("?pagesize=" + appStore.getPageSize());
      url.append("&page=" + appStore.getPageIndex());
      // Only the All list adds the adapter_type filter; the My list is paged the same way but
      // unfiltered.
      url.append("&adapter_type=C100"); 
    } else if (appStore.getAppType() == AppStore.APPType.My) {
      url.append(GMHttpUrl.developMineList);
      url.append("?pagesize=" + appStore.getPageSize());
      url.append("&page=" + appStore.getPageIndex());
    }

    Log.i("xing", "getAppStoreList() " + url.toString());
    GMHttpService.getInstance().sendHttpGetRequest(
        url.toString(),
        new GMHttpRequestParameters().addRequestProperty("Authorization",
            GMMember.getInstance().getToken()), new RequestListener(callback) {
          
          @Override
          public void onResponse(int code, Object value) {
            super.onResponse(code, value);
            
            // Must run before AnalysisNBDError in the 400 case, because that method parses the
            // inherited result field rather than taking the body as an argument.
            AppStoreImpl.this.result = AppStoreImpl.this.handleResponseValue(value);

            switch (code) {

              case 200:
                try {
                  // New items are appended to the list the AppStore already holds, so pages add
                  // up: page 1 of size 10 followed by page 2 leaves 20 entries.
                  ArrayList<Apps> list_apps = appStore.getList_appsinfo();
                  JSONArray jarray = new JSONArray(AppStoreImpl.this.result);
                  // An empty page reports MSG_GET_APPSTORE_EMPTY with no data instead of success,
                  // which callers can read as no more pages.
                  if (jarray.length() == 0) {
                    callback.onRequestResponse(MSG_GET_APPSTORE_EMPTY, null);
                    return;
                  }

                  for (int i = 0; i <= jarray.length() - 1; i++) {
                    JSONObject obj = jarray.getJSONObject(i);
                    Apps app = new Apps();
                    app.initApps(obj);
                    app.setAppType(appStore.getAppType());
                    list_apps.add(app);
                  }

                  appStore.setList_appsinfo(list_apps);
                  callback.onRequestResponse(MSG_GET_APPSTORE_SUCCESS, appStore);
                } catch (JSONException e) {
                  // A body that is not a JSON array, or an element that is not an object, lands
                  // here and reports a fixed parse-error message instead of the body.
                  callback.onRequestResponse(MSG_GET_APPSTORE_FAILED, "分析数据错误");
                }

                break;

              case 400:
                AnalysisNBDError(callback, MSG_GET_APPSTORE_FAILED);
                break;

              default:
                // Codes other than 200 and 400 pass the raw body text through as the failure
                // value.
                if (callback != null)
                  callback.onRequestResponse(MSG_GET_APPSTORE_FAILED, AppStoreImpl.this.result);
            }
          }
        });
  }


}
